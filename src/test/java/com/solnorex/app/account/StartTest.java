package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startLogsInSilentlyAndShowsHome() {
		SharePreferenceManager.instance().saveAccount(app, DEMO_PHONE);
		SharePreferenceManager.instance().savePassword(app, DEMO_PASSWORD);
		giveFix(29.56, 106.55, "重庆市");
		HomeActivity home = tab(0, HomeActivity.class);
		waitFor("silent login", () -> BaseApplication.isLogin);
		waitFor("home counts", () -> !text(home, R.id.storeNumTv).isEmpty());
		assertEquals(500f, BaseApplication.blance, 0.001);
		assertEquals("重庆市", BaseApplication.city);
		assertEquals(29.56, BaseApplication.latitude, 1e-6);
		System.out.println("CITY " + text(home, R.id.topCityNameTv)+" shops "+text(home, R.id.storeNumTv));
	}
}
