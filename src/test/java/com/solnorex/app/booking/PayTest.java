/*
 * Drives booking through to payment against the test server object, one flow per test. Each test
 * logs in and books a slot with the BookingBase helpers. It waits until the confirmation screen
 * has loaded its prices, then pays from the balance, starts a channel payment, or is refused for
 * lack of funds. It then checks both the screens and the user and order the server stored. Each
 * waitFor loops until asynchronous network work has updated the views, so the assertions after it
 * read settled values.
 */
package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.ui.AccountRechargeActivity;
import com.solnorex.app.ui.BaiDuMapLocationTow;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.MoreServicesActivity;
import com.solnorex.app.ui.OrderConfirmationActivity;
import com.solnorex.app.ui.PaySccActivity;
import com.solnorex.app.ui.PendingPaymentOrderActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.ui.SelectServiceTimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends BookingBase {

	@Before
	public void noExtraServicesLoadedYet() {
		// The field is static, so it is cleared before each test; extra services picked in one
		// test would otherwise still count toward the next test's price.
		MoreServicesActivity.addServices = null;
	}

	@Test
	public void confirmAndPayFromBalance() {
		login();
		OrderConfirmationActivity o = order(slot(1, "12:00", "00").get());
		String num = o.getIntent().getStringExtra("orderNum");
		waitFor("price", () -> text(o, R.id.yueJinTv).equals("￥108.0"));
		assertEquals("￥120.0", text(o, R.id.shijijine));
		assertEquals("当前余额:500.0", text(o, R.id.zhekouzhiTv));
		assertEquals("使用100.0积分抵用￥10.0", text(o, R.id.jifedikouTv));
		waitFor("tips", () -> text(o, R.id.tipsTv).startsWith("订单提交后"));

		tap(o, R.id.gengDuoFuWuLayout);
		// Robolectric never really runs a screen started for a result, so the test opens the
		// recorded intent itself and hands the result back with receiveResult.
		Intent i = startedForResult(o, MoreServicesActivity.class);
		MoreServicesActivity more = open(MoreServicesActivity.class, i);
		row((ListView) more.findViewById(R.id.moreServiceLv), 0).findViewById(R.id.jiaIv).performClick();
		// One tap on the plus of the first extra service gives ￥60.00, and the confirmation price
		// then moves from ￥108.0 to ￥158.0.
		assertEquals("￥60.00", text(more, R.id.totalAmountTv));
		tap(more, R.id.confirmationPaymentBtnTv);
		shadowOf(o).receiveResult(i, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		waitFor("price with the extra service", () -> text(o, R.id.yueJinTv).equals("￥158.0"));
		assertEquals("精油开背*1", text(o, R.id.moreServiceTv));

		((CheckBox) o.findViewById(R.id.useCheckBox)).performClick();
		// idle runs the work queued by the checkbox click before the pay button is tapped.
		idle();
		tap(o, R.id.confirmationPaymentBtnTv);
		// The pay button first opens a dialog that restates the amount; payment goes ahead on the
		// tap of its confirm button.
		assertEquals("您预约的服务消费￥158.0是否确定支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipsTv)).getText().toString());
		dialogTap(R.id.popopConfirmBtn);
		await(o, PaySccActivity.class);
		Intent paid = shadowOf(o).getNextStartedActivity();
		PaySccActivity scc = open(PaySccActivity.class, paid);
		waitFor("tips", () -> text(scc, R.id.payNotice).startsWith("预约成功"));
		assertEquals("￥158.0", text(scc, R.id.payMoneyTv));
		assertEquals(num, text(scc, R.id.orderNumTv));
		assertEquals("余额支付+积分", text(scc, R.id.payType));
		// The stored balance of 352.0 fits 500.0 less 148.0, which is the ￥158.0 total minus the
		// ￥10.0 covered by the 100 points spent; Score drops to 0 and the order's Status becomes
		// 1.
		JsonObject user = server.user(DEMO_PHONE);
		assertEquals(352.0, user.get("Balance").getAsDouble(), 0.001);
		assertEquals(0, user.get("Score").getAsInt());
		assertEquals(1, server.order(num).get("Status").getAsInt());

		tap(scc, R.id.pay_scc_vieworder_iv);
		assertEquals(num, next(scc, PendingPaymentOrderActivity.class).getIntent().getStringExtra("pendingPayment"));
		// A second success screen is opened from the same intent, so the navigation button is
		// checked on a fresh instance after the first one started the order screen.
		PaySccActivity again = open(PaySccActivity.class, paid);
		tap(again, R.id.pay_scc_navigation_iv);
		Intent nav = shadowOf(again).getNextStartedActivity();
		assertEquals(BaiDuMapLocationTow.class.getName(), nav.getComponent().getClassName());
		assertEquals("104.0815|30.6575", nav.getStringExtra("coordinate"));
	}

	@Test
	public void channelPriceAndUnpaidChannelPayment() {
		login();
		OrderConfirmationActivity o = order(slot(1, "12:00", "00").get());
		String num = o.getIntent().getStringExtra("orderNum");
		waitFor("price", () -> text(o, R.id.yueJinTv).equals("￥108.0"));
		assertEquals(View.VISIBLE, o.findViewById(R.id.jifendikouLayout).getVisibility());
		// Choosing zhifubaoLl hides the points layout and the balance line, and the price shows
		// ￥120.0, the same figure shijijine held.
		payMode(o, R.id.zhifubaoLl);
		waitFor("channel price", () -> text(o, R.id.yueJinTv).equals("￥120.0"));
		assertEquals("支付宝支付", text(o, R.id.oneTv));
		assertEquals(View.GONE, o.findViewById(R.id.jifendikouLayout).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.zhekouzhiTv).getVisibility());

		tap(o, R.id.confirmationPaymentBtnTv);
		dialogTap(R.id.popopConfirmBtn);
		// After the channel step the alert reads 取消支付; the order stays unpaid at Status 0, with
		// the channel saved as its PayMode.
		payThroughChannel(o);
		assertEquals("取消支付", confirmAlert());
		assertFalse(o.isFinishing());
		assertEquals(0, server.order(num).get("Status").getAsInt());
		assertEquals("alipay", server.order(num).get("PayMode").getAsString());

		// Back plus callTV in the dialog closes the screen, and the server then moves the order to
		// Status 4 in the background, hence the wait.
		tap(o, R.id.topBackBtn);
		dialogTap(R.id.callTV);
		assertTrue(o.isFinishing());
		waitFor("payment cancelled", () -> server.order(num).get("Status").getAsInt() == 4);
	}

	@Test
	public void lostSessionThenPaidWhileTheOrderDetailIsOpen() {
		login();
		OrderConfirmationActivity o = order(slot(1, "12:00", "00").get());
		String num = o.getIntent().getStringExtra("orderNum");
		waitFor("price", () -> text(o, R.id.yueJinTv).equals("￥108.0"));
		// With the session gone, the checkbox click opens the login screen, which signs in again
		// with the saved account and finishes itself.
		JsonHelper.instance().loginOut();
		((CheckBox) o.findViewById(R.id.useCheckBox)).performClick();
		await(o, LoginActivity.class);
		LoginActivity again = next(o, LoginActivity.class);
		waitFor("login with the saved account", again::isFinishing);
		payMode(o, R.id.yuePayLl);
		waitFor("price with points", () -> o.findViewById(R.id.jifendikouLayout).getVisibility() == View.VISIBLE);

		// The order detail screen is built directly from the order number and paused while payment
		// happens; after it resumes it must show the new state.
		ActivityController<PendingPaymentOrderActivity> detail = Robolectric.buildActivity(PendingPaymentOrderActivity.class,
				new Intent(app, PendingPaymentOrderActivity.class).putExtra("pendingPayment", num)).setup();
		waitFor("unpaid", () -> text(detail.get(), R.id.orderStateTv).equals("待付款"));
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.fukuanBtn).getVisibility());
		detail.pause();
		tap(o, R.id.confirmationPaymentBtnTv);
		dialogTap(R.id.popopConfirmBtn);
		await(o, PaySccActivity.class);
		// Twelve idle passes must leave the countdown text unchanged once payment has succeeded.
		String left = text(o, R.id.daojishiTv);
		for (int i = 0; i < 12; i++) {
			idle();
		}
		assertEquals("the finished page's countdown", left, text(o, R.id.daojishiTv));

		detail.resume();
		waitFor("booked", () -> text(detail.get(), R.id.orderStateTv).equals("预约成功"));
		assertEquals(View.GONE, detail.get().findViewById(R.id.fukuanBtn).getVisibility());
	}

	@Test
	public void balanceTooLow() {
		login();
		// The first two-hour order costs ￥264.0 and is paid from the 500.0 balance, leaving 236.0,
		// which is short of the second order's ￥264.0.
		OrderConfirmationActivity first = order(twoHours("10:00"));
		waitFor("price", () -> text(first, R.id.yueJinTv).equals("￥264.0"));
		tap(first, R.id.confirmationPaymentBtnTv);
		dialogTap(R.id.popopConfirmBtn);
		await(first, PaySccActivity.class);
		assertEquals(236.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);

		OrderConfirmationActivity o = order(twoHours("13:00"));
		String num = o.getIntent().getStringExtra("orderNum");
		waitFor("price", () -> text(o, R.id.yueJinTv).equals("￥264.0"));
		assertTrue(o.findViewById(R.id.confirmationPaymentBtnTv).isEnabled());
		tap(o, R.id.confirmationPaymentBtnTv);
		dialogTap(R.id.popopConfirmBtn);
		// The refusal arrives as a toast; the order stays at Status 0 and the balance does not
		// change.
		waitFor("refusal", () -> "余额不足，请先充值".equals(toast()));
		assertEquals(0, server.order(num).get("Status").getAsInt());
		assertEquals(236.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);

		// Visiting the personal tab updates BaseApplication.blance to 236. After that, the
		// confirmation screen switched back to balance payment disables its pay button and shows
		// chongzhiLayout.
		tab(3, PersonalCenterActivity.class);
		waitFor("balance", () -> BaseApplication.blance == 236f);
		payMode(o, R.id.yuePayLl);
		((CheckBox) o.findViewById(R.id.useCheckBox)).performClick();
		idle();
		waitFor("price", () -> !o.findViewById(R.id.confirmationPaymentBtnTv).isEnabled());
		assertEquals(View.VISIBLE, o.findViewById(R.id.chongzhiLayout).getVisibility());
		tap(o, R.id.chongzhiLayout);
		next(o, AccountRechargeActivity.class);
		// Switching to weixinLl enables paying again and hides the recharge layout.
		payMode(o, R.id.weixinLl);
		waitFor("channel price", () -> o.findViewById(R.id.confirmationPaymentBtnTv).isEnabled());
		assertEquals(View.GONE, o.findViewById(R.id.chongzhiLayout).getVisibility());
	}

	/**
	 * Two taps on addTvBtn lengthen the service to the asserted 120分钟, which the balance test
	 * prices at ￥264.0.
	 */
	private SelectServiceTimeActivity twoHours(String hour) {
		SelectServiceTimeActivity s = slot(3, hour, "00").get();
		tap(s, R.id.addTvBtn);
		tap(s, R.id.addTvBtn);
		assertEquals("120分钟", text(s, R.id.serviceTimeTv));
		return s;
	}
}
