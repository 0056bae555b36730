package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.Technician;
import com.solnorex.app.ui.OrderConfirmationActivity;
import com.solnorex.app.ui.SelectServiceTimeActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;
import com.solnorex.app.wxapi.WXPayEntryActivity;

import java.time.LocalDate;
import java.time.ZoneId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps the booking tests share: wheels, list rows, popups, and booking a technician's slot tomorrow. */
abstract class BookingBase extends AppTestBase {

	/** Tomorrow in the server's zone, as the date wheel and suggested times begin: "MM-dd". */
	static String tomorrow() {
		return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).toString().substring(5);
	}

	/** Logs in as the demo user and forgets the home screen the login screen starts. */
	@Override
	protected void login() {
		super.login();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until `from` has started a screen of the given class. */
	static void await(Activity from, Class<?> cls) {
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
				&& cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
	}

	/** Waits until `from` has started a screen of the given class for a result, and returns its intent. */
	static Intent startedForResult(Activity from, Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName(), () -> {
			for (IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				if (cls.getName().equals(r.intent.getComponent().getClassName())) {
					found[0] = r.intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the screen `from` started last and keeps its controller, to pause and resume it. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		idle();
		return c;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	/** Drags the wheel by whole items until it shows the first item starting with `prefix`. */
	static void spin(WheelView w, String prefix) {
		int index = 0;
		while (!w.getAdapter().getItem(index).startsWith(prefix)) {
			index++;
		}
		float item = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, w.getResources().getDisplayMetrics()) * 2);
		float from = 500, to = from - (index - w.getCurrentItem()) * item;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
		assertEquals(index, w.getCurrentItem());
	}

	/** Technician detail → tomorrow's slot starting at `hour` → arrival wheels (minute `min`) → duration screen. */
	ActivityController<SelectServiceTimeActivity> slot(long techId, String hour, String min) {
		Technician t = new Technician();
		t.Id = techId;
		TechnicianDetailActivity detail = open(TechnicianDetailActivity.class,
				new Intent(app, TechnicianDetailActivity.class).putExtra("storeInfo", t));
		waitFor("technician", () -> !text(detail, R.id.technicianNameIv).isEmpty()
				&& detail.findViewById(R.id.techScheduleLinear).getVisibility() == View.VISIBLE);
		tap(detail, R.id.towLinear);
		ListView slots = detail.findViewById(R.id.scheduleListView);
		int i = 0;
		while (!text(row(slots, i), R.id.timeTv).startsWith(hour)) {
			i++;
		}
		row(slots, i).findViewById(R.id.keyuyue).performClick();
		waitFor("arrival wheels", () -> popup() != null);
		spin((WheelView) popup().findViewById(R.id.mins), min);
		popup().findViewById(R.id.bottomTv).performClick();
		ActivityController<SelectServiceTimeActivity> c = start(detail, SelectServiceTimeActivity.class);
		waitFor("durations", () -> !text(c.get(), R.id.serviceTimeTv).isEmpty());
		return c;
	}

	static Dialog noRoomDialog() {
		waitFor("no-room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.timeLv) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void dialogTap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Picks a pay mode in the confirmation's pay-type dialog and closes it, which fetches the price again. */
	static void payMode(OrderConfirmationActivity o, int row) {
		tap(o, R.id.choosePayTypeRelativeLayout);
		dialogTap(row);
		dialogTap(R.id.closeChoosePayTypeLayout);
	}

	/** Hands the payment intent `from` started for a result to the payment screen, and its answer back. */
	static void handOnPayment(Activity from) {
		Intent i = startedForResult(from, WXPayEntryActivity.class);
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
		shadowOf(from).receiveResult(i, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		idle();
	}

	/** Reads the alert the app shows and taps its 确定. */
	static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(a).getMessage().toString();
		a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return msg;
	}

	/** 立即下单 on the duration screen, through the room check and the new order, to the confirmation. */
	static OrderConfirmationActivity order(SelectServiceTimeActivity s) {
		tap(s, R.id.lijixiadan);
		await(s, OrderConfirmationActivity.class);
		return next(s, OrderConfirmationActivity.class);
	}
}
