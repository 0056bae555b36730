/*
 * Gives every UI test the same starting state, plus helpers that act as the user: opening screens,
 * tapping, typing, reading text, following started intents, answering dialogs, and going through
 * SMS and login. Before each test it resets the shared backend to its seed, sends AsyncTask work
 * to a fresh single-thread executor, resets static login and location state, and gives the device
 * a fix in 成都市. After each test it drains and stops that executor. Helpers that act call idle(),
 * so background replies and main-looper posts land before the test looks at the screen.
 */
package com.solnorex.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solnorex.app.ui.MainActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.wxapi.WXPayEntryActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Drives the app's own screens as a user would, against the backend replacement, which runs once for
 * the whole test run (HttpNet keeps the address it first reads) and starts each test from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so it is started once and shared by every test class in the run.
	 */
	protected static BackendServer server;
	protected Context app;
	/**
	 * One thread, so AsyncTask bodies run one after another in the order they were started.
	 */
	private ExecutorService tasks;

	@Before
	public void startBackend() {
		if (server == null) {
			server = BackendServer.start();
			// Set only on the first start, so every test in the run sees the same address.
			System.setProperty("solnorex.server", server.baseUrl());
			System.setProperty("solnorex.checknew", server.checknewUrl());
		}
		// Every test starts from the seed data, whatever earlier tests changed.
		server.reset();
		tasks = Executors.newSingleThreadExecutor();
		// A new executor for each test, because settle() shuts down the previous one.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = RuntimeEnvironment.getApplication();
		// These statics persist between tests in the same process, so they are put back to a
		// logged-out state.
		BaseApplication.isLogin = false;
		BaseApplication.phoneNum = "";
		BaseApplication.blance = 0;
		BaseApplication.city = "成都市";
		BaseApplication.latitude = 0;
		BaseApplication.longitude = 0;
		PersonalCenterActivity.userCenter = null;
		// An alert left open by an earlier test would keep every later one from showing.
		try {
			// The field is private, so it is cleared through reflection.
			java.lang.reflect.Field f = com.solnorex.app.utils.AlertDialogUtils.class.getDeclaredField("alertDialog");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			// If the field is missing, setup fails at once instead of carrying stale state
			// forward.
			throw new AssertionError(e);
		}
		// Every test starts with a fix. Tests that need none call noFix() after this.
		giveFix(30.66, 104.06, "成都市");
	}

	@After
	public void settle() throws InterruptedException {
		// Lets pending posts run before the executor is stopped.
		idle();
		// What a test leaves running (countdowns, a pending login) ends here, before the main looper
		// is cleared, and does not reach the next test.
		tasks.shutdownNow();
		// shutdownNow interrupts running tasks, and waiting up to 10 s lets them end before the
		// next test starts.
		tasks.awaitTermination(10, TimeUnit.SECONDS);
	}

	/** Gives the device a position and the address the geocoder finds there. */
	protected void giveFix(double lat, double lng, String city) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setLatitude(lat);
		a.setLongitude(lng);
		// The shadow geocoder answers with this address for any coordinates it is asked about, not
		// only these.
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** The device has no position yet. */
	protected void noFix() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
	}

	/** Runs the main looper until the background work and what it posts back are done. */
	protected static void idle() {
		// Five rounds of a 40 ms pause and a main-looper drain, about 200 ms in all, so executor
		// work can finish and what it posts can run.
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends idling early without failing the test.
				return;
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Idles until the condition holds, failing after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// A condition that is already true returns without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The condition is checked again only after each idle round of about 200 ms.
			idle();
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so it is ready to
		// be tapped.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		// An explicit intent with no extras.
		return open(cls, new Intent(app, cls));
	}

	/** Opens the screen that the given one started last, from the intent it started. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		return start(from, expected).get();
	}

	/** As next(), keeping the controller, to pause and resume the screen. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
		// Takes the intent off the queue, so the next call sees the one started after it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", i);
		// A screen of a different class fails the test, naming both classes.
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i.getComponent().getClassName() + ", not " + expected.getName());
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, i).setup();
		idle();
		return c;
	}

	/** Waits until `from` has started a screen of the given class. */
	protected static void await(Activity from, Class<?> cls) {
		// peek leaves the intent queued, so next() or start() can still open it.
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
				&& cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
	}

	/** Waits until `from` has started a screen of the given class for a result, and returns its intent. */
	protected static Intent startedForResult(Activity from, Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName(), () -> {
			// Takes queued results off one by one until one matches. The ones that do not match
			// are discarded.
			for (IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				if (cls.getName().equals(r.intent.getComponent().getClassName())) {
					// An array cell, because the lambda cannot assign a local variable.
					found[0] = r.intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Hands the payment intent `from` started for a result to the payment screen, and its answer back. */
	protected static void payThroughChannel(Activity from) {
		Intent i = startedForResult(from, WXPayEntryActivity.class);
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
		// The payment screen's result code and intent, as they stand after setup, are delivered to
		// from as the answer to that request.
		shadowOf(from).receiveResult(i, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		idle();
	}

	/** Starts the app from its launcher and opens the given tab's screen from the tab's intent. */
	protected <T extends Activity> T tab(int index, Class<T> cls) {
		return tabScreen(index, cls).get();
	}

	/** As tab(), keeping the controller, to pause and resume the screen. */
	protected <T extends Activity> ActivityController<T> tabScreen(int index, Class<T> cls) {
		// Each call opens a new MainActivity from scratch.
		MainActivity main = open(MainActivity.class);
		TabHost host = main.findViewById(android.R.id.tabhost);
		// The TabHost switches tabs but no activity is started, so the tab's intent is built into
		// one here.
		host.setCurrentTab(index);
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent()).setup();
		idle();
		return c;
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// performClick runs the listener at once. idle then lets whatever it started finish.
		idle();
	}

	/** Taps a view inside the given one, e.g. tap(popup(), id). */
	protected static void tap(View root, int id) {
		// There is no null check, so a missing id fails with a NullPointerException.
		root.findViewById(id).performClick();
		idle();
	}

	protected static void back(Activity a) {
		// Only ACTION_DOWN is sent and no idle follows, so callers idle or wait themselves.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static View row(AbsListView list, int position) {
		// No convertView is passed, so each call builds a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Reads the latest alert and taps its 确定. */
	protected static String confirmAlert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before tapping, because the tap may dismiss the dialog.
		String message = shadowOf(a).getMessage().toString();
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** Taps a view of the latest dialog. */
	protected static void dialogTap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** The content of the latest popup, or null if it is not showing. */
	protected static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that has been dismissed counts as none.
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	/** Asks for an SMS code for `phone` (typed in where the screen has a field for it), types it in and taps `verify`. */
	protected static void verifySms(Activity a, String phone, int verify) {
		// Screens without a phone field already hold the number.
		if (a.findViewById(R.id.zhuceInputPhoneNumEt) != null) {
			type(a, R.id.zhuceInputPhoneNumEt, phone);
		}
		tap(a, R.id.getsVerificationCodeIv);
		// The backend records the code it sends to each phone, and the test reads it from there.
		waitFor("sms code", () -> server.smsCode(phone) != null);
		type(a, R.id.zheceyanzhengmaEt, server.smsCode(phone));
		tap(a, verify);
	}

	/** Logs in through the login screen as the seed's demo user, with "remember" on. */
	protected void login() {
		login(true);
	}

	protected void login(boolean remember) {
		com.solnorex.app.ui.LoginActivity login = open(com.solnorex.app.ui.LoginActivity.class);
		type(login, R.id.telphoneEt, DEMO_PHONE);
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		((android.widget.CheckBox) login.findViewById(R.id.saveAccCheckBox)).setChecked(remember);
		tap(login, R.id.loginTv);
		// Waits on the static flag rather than on the screen, which may close or move on.
		waitFor("login", () -> BaseApplication.isLogin);
		// Forgets the home screen the login screen starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Opens the 个人中心 tab and waits until it shows the logged-in user. */
	protected PersonalCenterActivity center(String phone) {
		PersonalCenterActivity center = tab(3, PersonalCenterActivity.class);
		// The center loads the user after it opens, so this waits for the shown phone to match.
		waitFor("personal center", () -> text(center, R.id.accTelphoneTv).equals(phone));
		return center;
	}

	/**
	 * Must match the user in the backend seed.
	 */
	protected static final String DEMO_PHONE = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";
}
