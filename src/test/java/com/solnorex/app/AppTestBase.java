package com.solnorex.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solnorex.app.ui.MainActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	protected static BackendServer server;
	protected Context app;
	private ExecutorService tasks;

	@Before
	public void startBackend() {
		if (server == null) {
			server = BackendServer.start();
			System.setProperty("solnorex.server", server.baseUrl());
			System.setProperty("solnorex.checknew", server.checknewUrl());
		}
		server.reset();
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = RuntimeEnvironment.getApplication();
		BaseApplication.isLogin = false;
		BaseApplication.phoneNum = "";
		BaseApplication.blance = 0;
		BaseApplication.city = "成都市";
		// An alert left open by an earlier test would keep every later one from showing.
		try {
			java.lang.reflect.Field f = com.solnorex.app.utils.AlertDialogUtils.class.getDeclaredField("alertDialog");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		giveFix(30.66, 104.06, "成都市");
	}

	@After
	public void settle() {
		idle();
		// What a test leaves running (countdowns, a pending login) must not reach the next one.
		tasks.shutdownNow();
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
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** The device has no position yet. */
	protected void noFix() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
	}

	/** Runs the main looper until the background work and what it posts back are done. */
	protected static void idle() {
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Idles until the condition holds, failing after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	/** Opens the screen that the given one started last, from the intent it started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", i);
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i.getComponent().getClassName() + ", not " + expected.getName());
		}
		return open(expected, i);
	}

	/** Starts the app from its launcher and opens the given tab's screen from the tab's intent. */
	protected <T extends Activity> T tab(int index, Class<T> cls) {
		MainActivity main = open(MainActivity.class);
		TabHost host = main.findViewById(android.R.id.tabhost);
		host.setCurrentTab(index);
		return open(cls, shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen as the seed's demo user, with "remember" on. */
	protected void login() {
		com.solnorex.app.ui.LoginActivity login = open(com.solnorex.app.ui.LoginActivity.class);
		type(login, R.id.telphoneEt, DEMO_PHONE);
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		((android.widget.CheckBox) login.findViewById(R.id.saveAccCheckBox)).setChecked(true);
		tap(login, R.id.loginTv);
		waitFor("login", () -> BaseApplication.isLogin);
	}

	protected static final String DEMO_PHONE = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";
}
