/*
 * Checks the balance and points screens opened from the personal center, recharge by card and by a
 * payment channel, and paging of records. The demo user starts at 500, and each accepted card adds
 * to the server balance. The totals therefore show how many recharges went through. Record lists
 * load from the server and are awaited by their row count, and paging is driven by scrolling to
 * the last row.
 */
package com.solnorex.app.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.ui.AccountBalanceActivity;
import com.solnorex.app.ui.AccountRechargeActivity;
import com.solnorex.app.ui.IntegralListActivity;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.ui.RechargeSccActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BalanceTest extends AppTestBase {

	private static void scrollToEnd(ListView list) {
		// Assumes the list already has rows; with none the index would be -1.
		list.setSelection(list.getCount() - 1);
		// Measuring at an exact 480 by 400 and laying out make the selection take effect on
		// screen, and idling then lets any load it triggers run.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		idle();
	}

	/** The screen an entry of the 个人中心 tab opens, once the tab shows the logged-in user. */
	private <T extends Activity> T fromCenter(String phone, int entry, Class<T> cls) {
		PersonalCenterActivity center = center(phone);
		tap(center, entry);
		return next(center, cls);
	}

	@Test
	public void balanceShowsConsumptionAndRechargeRecords() {
		login();
		AccountBalanceActivity balance = fromCenter(DEMO_PHONE, R.id.balanceLayout, AccountBalanceActivity.class);
		assertEquals("￥500.0", text(balance, R.id.balanceTv));
		ListView consume = balance.findViewById(R.id.xiaofeijilListView);
		// The demo user has 3 consumption records, and the first row shows 157.
		waitFor("consumption records", () -> consume.getAdapter().getCount() == 3);
		assertEquals("157", text(row(consume, 0), R.id.moneyTv));

		// rightLayout switches to the recharge records, whose list and rightLinear then show.
		tap(balance, R.id.rightLayout);
		ListView charge = balance.findViewById(R.id.chongzhijiluListView);
		waitFor("recharge records", () -> charge.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, balance.findViewById(R.id.rightLinear).getVisibility());
		assertEquals("充值卡", text(row(charge, 0), R.id.channclTv));
		assertEquals("500", text(row(charge, 0), R.id.moneyTv));
		assertEquals("alipay", text(row(charge, 1), R.id.channclTv));
	}

	@Test
	public void rechargeByCardAndByChannel() {
		login();
		AccountRechargeActivity recharge = fromCenter(DEMO_PHONE, R.id.accountRechargeBtn, AccountRechargeActivity.class);
		// The amount starts at 100, and one tap on addBtn raises it to 200.
		waitFor("preset amounts", () -> text(recharge, R.id.renshuNumTv).equals("100"));
		tap(recharge, R.id.addBtn);
		assertEquals("200", text(recharge, R.id.renshuNumTv));
		recharge.findViewById(R.id.zhifubaoPayChexkBox).performClick();
		tap(recharge, R.id.payTvBtn);
		// The channel payment is cancelled, so the server balance stays at 500.
		payThroughChannel(recharge);
		assertEquals("取消支付", confirmAlert());
		assertEquals(500.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);

		tap(recharge, R.id.rightLinearLayout);
		type(recharge, R.id.rechargeCardNumTv, "8800000001");
		type(recharge, R.id.rechargeCardPwdTv, "111111");
		tap(recharge, R.id.rechargeCardPayTv);
		RechargeSccActivity done = next(recharge, RechargeSccActivity.class);
		// Card 8800000001 adds 200, so 500 + 200 = 700, shown here and stored on the server.
		waitFor("new balance", () -> text(done, R.id.yueTv).equals("￥700.0"));
		assertEquals("￥200.0", text(done, R.id.rechargeMoneyTv));
		assertEquals("充值卡", text(done, R.id.payTpyeTv));
		assertEquals("充值成功！余额可用于支付所有门店的服务。", text(done, R.id.tipsTv));
		assertEquals(700.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);
	}

	@Test
	public void pointsHistoryFromPersonalCenter() {
		login();
		IntegralListActivity points = fromCenter(DEMO_PHONE, R.id.integralLayout, IntegralListActivity.class);
		assertEquals("100.0", text(points, R.id.sorceTv));
		ListView list = points.findViewById(R.id.integralListView);
		waitFor("points records", () -> list.getAdapter().getCount() == 2);
		assertEquals("订单100004积分抵扣", text(row(list, 0), R.id.integralExplain));
		assertEquals("-50", text(row(list, 0), R.id.integralShouruZhichu));
		assertEquals("新用户注册赠送积分", text(row(list, 1), R.id.integralExplain));
	}

	@Test
	public void pointsLoadAfterTheLoginALostSessionAsksFor() {
		login();
		PersonalCenterActivity center = center(DEMO_PHONE);
		// The session is dropped before the points row is tapped, so IntegralListActivity first
		// sends the user to LoginActivity.
		JsonHelper.instance().loginOut();
		tap(center, R.id.integralLayout);
		ActivityController<IntegralListActivity> points = start(center, IntegralListActivity.class);
		LoginActivity again = next(points.get(), LoginActivity.class);
		waitFor("login with the saved account", again::isFinishing);
		// Once the login screen finishes, pausing and resuming the points screen makes it load
		// again with the new session.
		points.pause().resume();
		ListView list = points.get().findViewById(R.id.integralListView);
		waitFor("points records", () -> list.getAdapter().getCount() == 2);
	}

	/**
	 * Opens recharge from the center, switches to the card tab and submits; the caller checks the
	 * outcome.
	 */
	private AccountRechargeActivity payByCard(PersonalCenterActivity center, String cardNo, String password) {
		tap(center, R.id.accountRechargeBtn);
		AccountRechargeActivity recharge = next(center, AccountRechargeActivity.class);
		tap(recharge, R.id.rightLinearLayout);
		type(recharge, R.id.rechargeCardNumTv, cardNo);
		type(recharge, R.id.rechargeCardPwdTv, password);
		tap(recharge, R.id.rechargeCardPayTv);
		return recharge;
	}

	@Test
	public void rechargeCardRefusedWhenWrongOrUsed() {
		login();
		PersonalCenterActivity center = center(DEMO_PHONE);
		AccountRechargeActivity wrong = payByCard(center, "8800000002", "000000");
		assertEquals("充值卡号或密码错误", confirmAlert());
		assertFalse(wrong.isFinishing());
		// The right password is accepted and reaches RechargeSccActivity, and the same card is
		// then refused as used.
		next(payByCard(center, "8800000002", "222222"), RechargeSccActivity.class);
		payByCard(center, "8800000002", "222222");
		assertEquals("该充值卡已使用", confirmAlert());
		// Only the one accepted use counts: 500 + 500 = 1000.
		assertEquals(1000.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);
	}

	@Test
	public void recordPagesLoadOnScrollAndStopPastTheEnd() {
		// 13900000000 logs in through the screen without remember.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.telphoneEt, "13900000000");
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		tap(login, R.id.loginTv);
		AccountBalanceActivity balance = fromCenter("13900000000", R.id.balanceLayout, AccountBalanceActivity.class);
		tap(balance, R.id.rightLayout);
		ListView charge = balance.findViewById(R.id.chongzhijiluListView);
		// The first page holds 20 records and the second 2 more, 22 in all.
		waitFor("first page", () -> charge.getAdapter().getCount() == 20);
		scrollToEnd(charge);
		waitFor("second page", () -> charge.getAdapter().getCount() == 22);
		scrollToEnd(charge);
		// Shown dialogs count the loads: a scroll past the last page must not add one, and the
		// rows stay at 22.
		int loads = ShadowDialog.getShownDialogs().size();
		scrollToEnd(charge);
		assertEquals(loads, ShadowDialog.getShownDialogs().size());
		assertEquals(22, charge.getAdapter().getCount());
	}
}
