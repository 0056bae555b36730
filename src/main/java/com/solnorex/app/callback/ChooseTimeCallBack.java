/*
 * Callback that passes one chosen NoRoomTime value to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.NoRoomTime;

public interface ChooseTimeCallBack {
	public void chooseTime (NoRoomTime noroomtime);
}
