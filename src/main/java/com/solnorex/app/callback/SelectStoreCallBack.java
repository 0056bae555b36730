/*
 * Callback that passes one selected Store object to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.Store;

public interface SelectStoreCallBack {
	public void selectStore (Store store);
}
