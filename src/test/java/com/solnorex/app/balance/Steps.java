package com.solnorex.app.balance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.wxapi.WXPayEntryActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the tests of this package share. */
abstract class Steps extends AppTestBase {

	/** Opens the 个人中心 tab and waits until it shows the logged-in user. */
	PersonalCenterActivity center(String phone) {
		PersonalCenterActivity center = tab(3, PersonalCenterActivity.class);
		waitFor("personal center", () -> text(center, R.id.accTelphoneTv).equals(phone));
		return center;
	}

	static String cell(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Confirms the latest alert dialog and returns what it said. */
	static String confirmAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** Runs the payment screen the given one started for a result, and hands its answer back. */
	static void payThroughChannel(Activity from) {
		Intent pay = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		WXPayEntryActivity channel = open(WXPayEntryActivity.class, pay);
		shadowOf(from).receiveResult(pay, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps a button of the navigation popup last shown. */
	static void popup(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
		idle();
	}
}
