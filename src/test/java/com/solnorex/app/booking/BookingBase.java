/*
 * Shared steps for the booking tests, built on AppTestBase. They give tomorrow's date text, drag a
 * WheelView to an item, and walk from a technician's schedule to the duration screen. They also
 * answer the no-room dialog by time or by shop, choose a pay mode and place an order. Both no-room
 * helpers wait for the same dialog, told apart by its time list, and each must follow a tap that
 * runs the room check.
 */
package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.Technician;
import com.solnorex.app.ui.OrderConfirmationActivity;
import com.solnorex.app.ui.SelectServiceTimeActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;

import java.time.LocalDate;
import java.time.ZoneId;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the booking tests share: wheels, the no-room dialog, pay modes, and booking a technician's slot tomorrow. */
abstract class BookingBase extends AppTestBase {

	/** Tomorrow in the server's zone, as the date wheel and suggested times begin: "MM-dd". */
	static String tomorrow() {
		// LocalDate.toString is ISO yyyy-MM-dd, so substring(5) drops the year and its dash and
		// leaves MM-dd.
		return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).toString().substring(5);
	}

	/** Drags the wheel by whole items until it shows the first item starting with `prefix`. */
	static void spin(WheelView w, String prefix) {
		int index = 0;
		// The first matching item wins, so a short prefix stops at the earliest item that begins
		// with it.
		while (!w.getAdapter().getItem(index).startsWith(prefix)) {
			index++;
		}
		// One item is taken as twice 18sp in pixels, cut to whole pixels.
		float item = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, w.getResources().getDisplayMetrics()) * 2);
		// Dragging up moves to later items. From y 500 the finger goes to 500 - (index - current)
		// * item; current 0, index 3 and item 72 give 284.
		float from = 500, to = from - (index - w.getCurrentItem()) * item;
		long t = SystemClock.uptimeMillis();
		// Down, move and up a second apart, at a fixed x of 10.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
		// Proves the drag landed on exactly the wanted item.
		assertEquals(index, w.getCurrentItem());
	}

	/** Technician detail → tomorrow's slot starting at `hour` → arrival wheels (minute `min`) → duration screen. */
	ActivityController<SelectServiceTimeActivity> slot(long techId, String hour, String min) {
		Technician t = new Technician();
		// Only Id is set; the wait below covers the fetched name and the shown schedule.
		t.Id = techId;
		TechnicianDetailActivity detail = open(TechnicianDetailActivity.class,
				new Intent(app, TechnicianDetailActivity.class).putExtra("storeInfo", t));
		waitFor("technician", () -> !text(detail, R.id.technicianNameIv).isEmpty()
				&& detail.findViewById(R.id.techScheduleLinear).getVisibility() == View.VISIBLE);
		tap(detail, R.id.towLinear);
		ListView slots = detail.findViewById(R.id.scheduleListView);
		int i = 0;
		// The first schedule row whose time begins with hour.
		while (!text(row(slots, i), R.id.timeTv).startsWith(hour)) {
			i++;
		}
		row(slots, i).findViewById(R.id.keyuyue).performClick();
		waitFor("arrival wheels", () -> popup() != null);
		// Only the minute wheel is spun; date and hour come from the chosen slot.
		spin((WheelView) popup().findViewById(R.id.mins), min);
		tap(popup(), R.id.bottomTv);
		ActivityController<SelectServiceTimeActivity> c = start(detail, SelectServiceTimeActivity.class);
		waitFor("durations", () -> !text(c.get(), R.id.serviceTimeTv).isEmpty());
		return c;
	}

	private static Dialog noRoomDialog() {
		// The time list is what marks the no-room dialog, so other dialogs such as progress
		// dialogs are not taken for it.
		waitFor("no-room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.timeLv) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the no-room dialog, takes its first suggested time, which closes it, and returns that time. */
	static String suggestedTime() {
		Dialog noRoom = noRoomDialog();
		ListView times = noRoom.findViewById(R.id.timeLv);
		String time = text(row(times, 0), R.id.timeTv);
		// Choosing closes the dialog, which the assertion checks.
		row(times, 0).findViewById(R.id.chooseBtn).performClick();
		assertFalse(noRoom.isShowing());
		return time;
	}

	/** Waits for the no-room dialog, selects the offered shop `name`, closes the dialog and returns the offered shops, "a;b;". */
	static String otherShop(String name) {
		Dialog noRoom = noRoomDialog();
		ListView shops = noRoom.findViewById(R.id.storeLv);
		StringBuilder offered = new StringBuilder();
		// Records every offered shop and taps choose on the one named, then closes the dialog.
		for (int i = 0; i < shops.getAdapter().getCount(); i++) {
			offered.append(text(row(shops, i), R.id.storeNameTv)).append(';');
			if (text(row(shops, i), R.id.storeNameTv).equals(name)) {
				row(shops, i).findViewById(R.id.chooseStoreBtn).performClick();
			}
		}
		noRoom.findViewById(R.id.closeTv).performClick();
		assertFalse(noRoom.isShowing());
		return offered.toString();
	}

	/** Picks a pay mode in the confirmation's pay-type dialog and closes it, which fetches the price again. */
	static void payMode(OrderConfirmationActivity o, int row) {
		tap(o, R.id.choosePayTypeRelativeLayout);
		dialogTap(row);
		// Closing the pay-type dialog is what fetches the price again.
		dialogTap(R.id.closeChoosePayTypeLayout);
	}

	/** 立即下单 on the duration screen, through the room check and the new order, to the confirmation. */
	static OrderConfirmationActivity order(SelectServiceTimeActivity s) {
		tap(s, R.id.lijixiadan);
		// The order is created before the confirmation starts, so the screen is awaited.
		await(s, OrderConfirmationActivity.class);
		return next(s, OrderConfirmationActivity.class);
	}
}
