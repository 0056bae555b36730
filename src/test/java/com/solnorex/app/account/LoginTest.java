/*
 * Drives the login screens by typing, tapping and waiting, then checks the login state in
 * BaseApplication, the next started activity and the saved preferences. The demo account logs in
 * with a balance of 500 and 13900000000 with 200, so the balance also shows which account was
 * accepted. Remembered credentials must come back on the next LoginActivity and log in with no
 * tap. A lost session must be renewed from them.
 */
package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.LoginActivityTow;
import com.solnorex.app.ui.MainActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginWithRememberOpensMainAndKeepsCredentials() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.telphoneEt, DEMO_PHONE);
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		((CheckBox) login.findViewById(R.id.saveAccCheckBox)).setChecked(true);
		tap(login, R.id.loginTv);
		// The login answer arrives asynchronously, so the flag is awaited before the finish and
		// the next activity are checked.
		waitFor("login", () -> BaseApplication.isLogin);
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DEMO_PHONE, BaseApplication.phoneNum);
		assertEquals(500f, BaseApplication.blance, 0.001);

		// After a remembered login, a second LoginActivity must show the saved phone, the saved
		// password and the ticked box, and then finish by itself.
		LoginActivity again = open(LoginActivity.class);
		assertEquals(DEMO_PHONE, text(again, R.id.telphoneEt));
		assertEquals(DEMO_PASSWORD, text(again, R.id.pwdEt));
		assertTrue(((CheckBox) again.findViewById(R.id.saveAccCheckBox)).isChecked());
		waitFor("automatic login", again::isFinishing);
	}

	@Test
	public void bookingLoginWithoutRememberJustCloses() {
		LoginActivityTow login = open(LoginActivityTow.class);
		type(login, R.id.telphoneEt, "13900000000");
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		((CheckBox) login.findViewById(R.id.saveAccCheckBox)).setChecked(false);
		tap(login, R.id.loginTv);
		waitFor("login", () -> BaseApplication.isLogin);
		assertTrue(login.isFinishing());
		// Unlike LoginActivity, LoginActivityTow starts no screen after success; it only finishes
		// and returns to its caller.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(200f, BaseApplication.blance, 0.001);
		// With the box unticked nothing is kept, so both stored values read back as empty strings.
		assertEquals("", SharePreferenceManager.instance().getAccount(app));
		assertEquals("", SharePreferenceManager.instance().getPassword(app));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.loginTv);
		assertEquals("账号不能为空", toast());
		type(login, R.id.telphoneEt, DEMO_PHONE);
		tap(login, R.id.loginTv);
		assertEquals("密码不能为空", toast());
		type(login, R.id.pwdEt, "654321");
		tap(login, R.id.loginTv);
		// 654321 is not the demo password, so the login is refused; the flag stays false and the
		// screen stays open.
		waitFor("refusal", () -> "手机号或密码错误".equals(toast()));
		assertFalse(BaseApplication.isLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void lostSessionIsRenewedSilentlyOrSendsToLogin() {
		PersonalCenterActivity center = open(PersonalCenterActivity.class);
		await(center, LoginActivity.class);
		Intent i = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// With no session the center sends the user to LoginActivity with the LOGIN extra set to
		// ONE.
		assertEquals(BaseApplication.ONE, i.getStringExtra(BaseApplication.LOGIN));
		// no profile loaded: the rows that show it open nothing
		tap(center, R.id.balanceLayout);
		tap(center, R.id.accInfoLayout);
		tap(center, R.id.integralLayout);
		assertNull(shadowOf(center).getNextStartedActivity());

		// Logs in so the credentials are saved, then drops the session and clears the flag, so
		// only a silent renewal can bring the profile back without a login screen.
		login();
		JsonHelper.instance().loginOut();
		BaseApplication.isLogin = false;
		PersonalCenterActivity again = open(PersonalCenterActivity.class);
		waitFor("profile", () -> DEMO_PHONE.equals(text(again, R.id.accTelphoneTv)));
		assertEquals("张三", text(again, R.id.accNameTv));
		assertTrue(BaseApplication.isLogin);
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
