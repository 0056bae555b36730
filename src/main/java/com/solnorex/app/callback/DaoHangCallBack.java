/*
 * Callback for order actions: each method gets the Order acted on, except getOrderList, which
 * takes none.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.Order;

public interface DaoHangCallBack {
	public void getOrderList();
	public void daoHang(Order order);
	public void delOrder(Order order);
	public void cancel(Order order);
	public void repay(Order order);
	public void evaluationOrder(Order order);
}
