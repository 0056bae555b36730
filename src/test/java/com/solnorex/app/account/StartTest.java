/*
 * Starts the home tab with and without a location fix and a saved city. It checks the silent
 * login, the city shown and the shops loaded for it. noFix holds location back until giveFix
 * supplies coordinates and a city name. The main looper is then idled one second before the waits,
 * so work queued on it runs.
 */
package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.ui.ChooseCityActivity;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.MainActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

	@Test
	public void startLogsInSilentlyAndTheFixSetsTheCity() {
		// Saved credentials make startup log in without a login screen.
		SharePreferenceManager.instance().saveAccount(app, DEMO_PHONE);
		SharePreferenceManager.instance().savePassword(app, DEMO_PASSWORD);
		noFix();
		HomeActivity home = tab(0, HomeActivity.class);
		waitFor("silent login", () -> BaseApplication.isLogin);
		assertEquals(500f, BaseApplication.blance, 0.001);
		giveFix(29.56, 106.55, "重庆市");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The located city has one shop, so the count reads 1 once that city's data loads.
		waitFor("the located city's shops", () -> "1".equals(text(home, R.id.storeNumTv)));
		assertEquals("重庆市", text(home, R.id.topCityNameTv));
		assertEquals("重庆市", SharePreferenceManager.instance().getCityName(app));
		assertEquals(29.56, BaseApplication.latitude, 1e-6);
	}

	@Test
	public void firstStartGivesTheFixToTheCityChooserAndToHome() {
		noFix();
		ActivityController<HomeActivity> c = tabScreen(0, HomeActivity.class);
		HomeActivity home = c.get();
		// On a first start home opens the chooser; pausing home puts it behind the chooser, as on
		// a device.
		c.pause();
		ChooseCityActivity chooser = next(home, ChooseCityActivity.class);
		giveFix(30.66, 104.06, "成都市");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor("the chooser's fix", () -> "成都市".equals(text(chooser, R.id.orientationCity)));
		tap(chooser, R.id.topBackBtn);
		// Resuming home after the chooser closes is when the fix is expected to reach it.
		c.resume();
		waitFor("home's shops", () -> !text(home, R.id.recommended_shop_one_distance).isEmpty());
		assertEquals(30.66, BaseApplication.latitude, 1e-6);
		// The nearest shop is 2.07 km from the given fix.
		assertEquals("足道(春熙路店) 2.07km", text(home, R.id.recommended_shop_one_name) + " " + text(home, R.id.recommended_shop_one_distance));
	}

	@Test
	public void restartWithASavedCityShowsThatCitysData() {
		SharePreferenceManager.instance().saveCityName(app, "重庆市");
		giveFix(29.56, 106.55, "重庆市");
		HomeActivity home = tab(0, HomeActivity.class);
		// With a saved city the data follows that city: one shop, so the second recommended slot
		// stays hidden.
		waitFor("the saved city's shops", () -> "足道(解放碑店)".equals(text(home, R.id.recommended_shop_one_name)));
		assertTrue(home.findViewById(R.id.recommended_shop_one_name).isShown());
		assertFalse(home.findViewById(R.id.recommended_shop_tow_name).isShown());
		assertEquals("重庆市", text(home, R.id.topCityNameTv));
		assertEquals("1", text(home, R.id.storeNumTv));
		assertEquals("3", text(home, R.id.techNumTv));
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.mViewFliper_vf)).getChildCount());
	}

	@Test
	public void firstBackOnlyAsksForASecondOne() {
		MainActivity main = open(MainActivity.class);
		// One back press only shows the exit hint; the activity does not finish.
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
	}
}
