/*
 * Robolectric tests of the order list: its status tabs, the actions each row offers, cancelling
 * with a refund, deleting, and countdowns that run on after one order expires. center keeps the
 * personal center that orders opened, so a test can reopen the list from it once the list
 * finishes. shows waits for an exact sequence of order numbers. scroll moves the list by finger so
 * rows reused after scrolling can be checked.
 */
package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnorex.app.R;
import com.solnorex.app.ui.MyOrderListActivity;
import com.solnorex.app.ui.OrderEvaluationActivity;
import com.solnorex.app.ui.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MyOrdersTest extends BookingBase {

	/**
	 * Set by orders(); later taps reopen the list from this screen after the list has finished.
	 */
	private PersonalCenterActivity center;

	private MyOrderListActivity orders(int entry) {
		// Tab 3 of the main screen is the personal center.
		center = tab(3, PersonalCenterActivity.class);
		tap(center, entry);
		return next(center, MyOrderListActivity.class);
	}

	/** Waits for the list to show exactly these orders, and returns the first row. */
	private static View shows(MyOrderListActivity a, String... nums) {
		ListView list = a.findViewById(R.id.orderListView);
		waitFor("orders " + String.join(",", nums), () -> {
			// The count must match first, then each row's number in order, so extra, missing or
			// reordered rows keep it waiting.
			if (list.getAdapter().getCount() != nums.length) {
				return false;
			}
			for (int i = 0; i < nums.length; i++) {
				if (!text(row(list, i), R.id.orderNumberTv).equals("预约单号:" + nums[i])) {
					return false;
				}
			}
			return true;
		});
		// null when no orders are expected, as there is no row to return.
		return nums.length == 0 ? null : row(list, 0);
	}

	@Test
	public void ordersByStatus() {
		login();
		MyOrderListActivity a = orders(R.id.myOrderLayout);
		// The four seeded orders, in number order.
		shows(a, "100001", "100002", "100003", "100004");

		tap(a, R.id.towLayout);
		View unpaid = shows(a, "100001");
		assertEquals("待付款", text(unpaid, R.id.statusTv));
		unpaid.findViewById(R.id.fukuanBtn).performClick();
		payThroughChannel(a);
		assertEquals("取消支付", confirmAlert());
		assertEquals(0, server.order("100001").get("Status").getAsInt());

		tap(a, R.id.threeLayout);
		// The booked order's navigation opens the route popup, and the web route starts an
		// ACTION_VIEW intent.
		shows(a, "100002").findViewById(R.id.daohangBtn).performClick();
		waitFor("navigation", () -> popup() != null);
		tap(popup(), R.id.startWebNavigationAppBtn);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		tap(a, R.id.fourLayout);
		shows(a, "100003").findViewById(R.id.pingjiaBtn).performClick();
		assertEquals(OrderEvaluationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		tap(a, R.id.fiveLayout);
		View done = shows(a, "100004");
		assertEquals("已完成", text(done, R.id.statusTv));
		done.findViewById(R.id.shanchuBtn).performClick();
		// Deleting finishes the list; reopening the completed tab must show no rows and the empty
		// layout.
		waitFor("deleted", a::isFinishing);
		assertEquals("订单已删除", toast());
		tap(center, R.id.yiwangchengLayout);
		MyOrderListActivity again = next(center, MyOrderListActivity.class);
		shows(again);
		assertEquals(View.VISIBLE, again.findViewById(R.id.noOrderLayout).getVisibility());
	}

	private static String actions(View row) {
		String shown = "";
		// A fixed order of ids keeps the result string predictable.
		for (int id : new int[] {R.id.fukuanBtn, R.id.daohangBtn, R.id.quxiaoyuyueBtn, R.id.pingjiaBtn, R.id.shanchuBtn}) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				// Entry names make the result read as the buttons' ids, e.g. "daohangBtn
				// quxiaoyuyueBtn".
				shown += row.getResources().getResourceEntryName(id) + " ";
			}
		}
		return shown.trim();
	}

	@Test
	public void actionsByStatusAndCancelRefunds() {
		login();
		MyOrderListActivity a = orders(R.id.myOrderLayout);
		shows(a, "100001", "100002", "100003", "100004");
		ListView list = a.findViewById(R.id.orderListView);
		// One status per row: unpaid, booked, to rate, done.
		assertEquals("fukuanBtn", actions(row(list, 0)));
		assertEquals("daohangBtn quxiaoyuyueBtn", actions(row(list, 1)));
		assertEquals("pingjiaBtn", actions(row(list, 2)));
		assertEquals("shanchuBtn", actions(row(list, 3)));

		row(list, 1).findViewById(R.id.quxiaoyuyueBtn).performClick();
		dialogTap(R.id.okTV);
		waitFor("cancelled", a::isFinishing);
		// The cancelled order goes to status 4 and the demo balance comes to 657.0.
		assertEquals(4, server.order("100002").get("Status").getAsInt());
		assertEquals(657.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);
		tap(center, R.id.myOrderLayout);
		// The cancelled order no longer appears in the full list.
		shows(next(center, MyOrderListActivity.class), "100001", "100003", "100004");
	}

	/** Scrolls the list (about one order high on this screen) by finger, row by row to the given order, and returns its row. */
	private static View scroll(ListView list, int position) {
		// A finger on the screen puts the window in touch mode, where the list keeps where it was scrolled to.
		ReflectionHelpers.callInstanceMethod(list.getRootView().getParent(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		// One step is a row plus its divider, so each scrollListBy moves about one order.
		int step = list.getChildAt(0).getHeight() + list.getDividerHeight();
		// Steps down while the target is below the first visible row, or up while it is above; at
		// most one loop runs.
		for (int i = list.getFirstVisiblePosition(); i < position; i++) {
			list.scrollListBy(step);
		}
		for (int i = list.getFirstVisiblePosition(); i > position; i--) {
			list.scrollListBy(-step);
		}
		idle();
		// After the scroll the target is the first visible row, found by its offset from the first
		// visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void countdownsAndPayButtonsGoOnAfterAnOrderExpires() {
		login();
		// Two more unpaid orders, with technicians 1 and 2 at 12:00.
		order(slot(1, "12:00", "00").get());
		order(slot(2, "12:00", "00").get());
		// 100001 is left eight seconds to pay, the two new orders some minutes
		server.advanceClock((server.order("100001").get("EffectPayTime").getAsInt() - 8) * 1000L);
		MyOrderListActivity a = orders(R.id.daifukuanLayout);
		ListView list = a.findViewById(R.id.orderListView);
		waitFor("three unpaid orders", () -> list.getAdapter().getCount() == 3);
		// 100001 sits last, so it is scrolled into view just as it runs out.
		assertEquals("预约单号:100001", text(scroll(list, 2), R.id.orderNumberTv));
		waitFor("100001 expired", () -> list.getAdapter().getCount() == 2);
		// Walks back up through both remaining rows, checking each still has an enabled pay button
		// and a countdown that changes.
		for (int i = 1; i >= 0; i--) {
			View row = scroll(list, i);
			assertTrue(row.findViewById(R.id.fukuanBtn).isEnabled());
			String left = text(row, R.id.countdownTv);
			waitFor("countdown", () -> !text(row, R.id.countdownTv).equals(left));
		}
		back(a);
	}
}
