/*
 * Walks the flows that need an SMS code: registration, a password reset from login or from account
 * safety, and a phone change. verifySms gets the screen, the phone and the button that submits the
 * code. The screen must then finish and open the next step. The server records users and issued
 * codes, so tests read them to check results or to build a wrong code.
 */
package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.ui.AccSafeActivity;
import com.solnorex.app.ui.ChangeTelPhoneActivity;
import com.solnorex.app.ui.ForgetPasswordActivity;
import com.solnorex.app.ui.ForgetPasswordTowActivity;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.MainActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.ui.RegistrationActivity;
import com.solnorex.app.ui.RegistrationActivityTow;
import com.solnorex.app.ui.RegistrationSccActivity;

import org.junit.Test;

public class SmsCodeTest extends AppTestBase {

	/**
	 * A phone the server has no user for, so registration can go through.
	 */
	private static final String NEW_PHONE = "13700000000";

	@Test
	public void registerWithSmsCodeThenGoHomeLoggedIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.topRightTv);
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		verifySms(reg, NEW_PHONE, R.id.yanzhengTv);
		waitFor("code verified", reg::isFinishing);

		RegistrationActivityTow two = next(reg, RegistrationActivityTow.class);
		type(two, R.id.nameEt, "王五");
		type(two, R.id.passwordEt, "abc123");
		tap(two, R.id.registrationTv);
		waitFor("registered", two::isFinishing);
		assertEquals("王五", server.user(NEW_PHONE).get("Name").getAsString());
		// The server stores the password exactly as typed.
		assertEquals("abc123", server.user(NEW_PHONE).get("Password").getAsString());

		RegistrationSccActivity scc = next(two, RegistrationSccActivity.class);
		waitFor("tips", () -> !text(scc, R.id.tipsTv).isEmpty());
		assertEquals("注册成功！登录后即可在线预约门店和技师。", text(scc, R.id.tipsTv));
		tap(scc, R.id.registration_scs_back_btn_iv);
		waitFor("home", scc::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(scc).getNextStartedActivity().getComponent().getClassName());
		// The server session now belongs to the new phone, so registering also logged the user in.
		assertEquals(NEW_PHONE, JsonHelper.instance().isLogin().Content.user.PhoneNumber);
	}

	/** From the screen that opened ForgetPasswordActivity: the SMS code for the demo user, then the new password. */
	private static ForgetPasswordTowActivity newPassword(Activity from, String password) {
		// Precondition: the caller has just tapped the control on from that starts
		// ForgetPasswordActivity.
		ForgetPasswordActivity forget = next(from, ForgetPasswordActivity.class);
		verifySms(forget, DEMO_PHONE, R.id.yanzhengTv);
		waitFor("code verified", forget::isFinishing);
		ForgetPasswordTowActivity two = next(forget, ForgetPasswordTowActivity.class);
		type(two, R.id.pwdEt, password);
		tap(two, R.id.submitBtnTv);
		waitFor("new password saved", two::isFinishing);
		// Returned so callers can check which activity the finished screen started.
		return two;
	}

	@Test
	public void registrationRefusesKnownPhoneAndWrongCode() {
		RegistrationActivity reg = open(RegistrationActivity.class);
		type(reg, R.id.zhuceInputPhoneNumEt, DEMO_PHONE);
		tap(reg, R.id.getsVerificationCodeIv);
		waitFor("refusal", () -> "该手机号已注册".equals(toast()));
		// A known phone gets the refusal, and no code is issued for it.
		assertNull(server.smsCode(DEMO_PHONE));

		type(reg, R.id.zhuceInputPhoneNumEt, NEW_PHONE);
		tap(reg, R.id.getsVerificationCodeIv);
		waitFor("sms code", () -> server.smsCode(NEW_PHONE) != null);
		// Picks a code that cannot match: if the server issued 000000 the test types 111111,
		// otherwise 000000.
		type(reg, R.id.zheceyanzhengmaEt, server.smsCode(NEW_PHONE).equals("000000") ? "111111" : "000000");
		tap(reg, R.id.yanzhengTv);
		waitFor("refusal", () -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.forgetPasswordTv);
		// Starting from the login screen, the flow ends with the success toast once the password
		// is saved.
		newPassword(login, "654321");
		assertEquals("新密码设置成功", toast());

		LoginActivity again = open(LoginActivity.class);
		type(again, R.id.telphoneEt, DEMO_PHONE);
		// The old password must now fail and the new one must log in.
		type(again, R.id.pwdEt, DEMO_PASSWORD);
		tap(again, R.id.loginTv);
		waitFor("refusal", () -> "手机号或密码错误".equals(toast()));
		type(again, R.id.pwdEt, "654321");
		tap(again, R.id.loginTv);
		waitFor("login", () -> BaseApplication.isLogin);
	}

	@Test
	public void passwordChangedFromAccountSafetyAsksForANewLogin() {
		login();
		AccSafeActivity safe = open(AccSafeActivity.class);
		tap(safe, R.id.modifyPwdLayout);
		ForgetPasswordTowActivity two = newPassword(safe, "654321");
		assertEquals("654321", server.user(DEMO_PHONE).get("Password").getAsString());
		// From account safety the reset also closes the safety screen and sends the user to
		// LoginActivity.
		assertTrue(safe.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePhoneVerifiesTheCurrentNumberFirst() {
		// without "remember" first, so that no account is saved; then as a user who is remembered
		for (boolean remember : new boolean[] {false, true}) {
			// Each pass starts from a fresh server, so the second login does not see state from
			// the first.
			server.reset();
			login(remember);
			PersonalCenterActivity center = open(PersonalCenterActivity.class);
			tap(center, R.id.accSafeLayout);
			AccSafeActivity safe = next(center, AccSafeActivity.class);
			assertEquals(DEMO_PHONE, text(safe, R.id.telPhoneTv));
			tap(safe, R.id.modifyPhoneNumLayout);
			ChangeTelPhoneActivity change = next(safe, ChangeTelPhoneActivity.class);
			assertEquals("手机号：" + DEMO_PHONE, text(change, R.id.telPhoneTv));
			// The current number is verified first; only then does the flow move to registration
			// for the new number, and the login stays in force.
			verifySms(change, DEMO_PHONE, R.id.nextBtnTv);
			await(change, RegistrationActivity.class);
			next(change, RegistrationActivity.class);
			assertTrue(BaseApplication.isLogin);
		}
	}
}
