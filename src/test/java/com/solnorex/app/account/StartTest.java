package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.MainActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

	@Test
	public void startLogsInSilentlyAndTheFixSetsTheCity() {
		SharePreferenceManager.instance().saveAccount(app, DEMO_PHONE);
		SharePreferenceManager.instance().savePassword(app, DEMO_PASSWORD);
		noFix();
		HomeActivity home = tab(0, HomeActivity.class);
		waitFor("silent login", () -> BaseApplication.isLogin);
		assertEquals(500f, BaseApplication.blance, 0.001);
		giveFix(29.56, 106.55, "重庆市");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor("the located city's shops", () -> "1".equals(text(home, R.id.storeNumTv)));
		assertEquals("重庆市", text(home, R.id.topCityNameTv));
		assertEquals("重庆市", SharePreferenceManager.instance().getCityName(app));
		assertEquals(29.56, BaseApplication.latitude, 1e-6);
	}

	@Test
	public void firstBackOnlyAsksForASecondOne() {
		MainActivity main = open(MainActivity.class);
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
	}
}
