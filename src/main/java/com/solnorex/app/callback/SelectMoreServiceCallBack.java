/*
 * Callback that passes one selected MoreService object to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.MoreService;

public interface SelectMoreServiceCallBack {
	public void SelectService(MoreService moreservice);
}
