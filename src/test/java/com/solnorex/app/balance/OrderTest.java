/*
 * Robolectric tests of the order screens: the pay-success page, the order detail, the evaluation
 * form and the order lists opened from the personal center. Each test drives them by taps and then
 * reads the test server's order and user records back. The helpers chain the screens: paid opens
 * the success page with the extras a balance payment passes, and detail taps on from there to the
 * order detail. detail waits until the order detail shows the requested number. orders opens one
 * status tab of the list and waits for an exact row count. Every test but the map-navigation one
 * calls login() first.
 */
package com.solnorex.app.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.ui.BaiDuMapLocationTow;
import com.solnorex.app.ui.EvaluationListActivity;
import com.solnorex.app.ui.MyOrderListActivity;
import com.solnorex.app.ui.OrderEvaluationActivity;
import com.solnorex.app.ui.PaySccActivity;
import com.solnorex.app.ui.PendingPaymentOrderActivity;
import com.solnorex.app.ui.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestBase {

	/**
	 * Shop position as the success page receives it; the marker assertions below read the first
	 * value back as longitude and the second as latitude.
	 */
	private static final String SHOP1 = "104.0815|30.6575";

	/** The success page as OrderConfirmationActivity opens it after a balance payment. */
	private PaySccActivity paid(String orderNum) {
		// Amount and pay type are fixed, so callers differ only in the order number.
		Intent i = new Intent(app, PaySccActivity.class);
		i.putExtra("orderNum", orderNum);
		i.putExtra("payMoney", "157.0");
		i.putExtra("type", "余额");
		i.putExtra("coordinate", SHOP1);
		return open(PaySccActivity.class, i);
	}

	/** 查看订单 on the success page. */
	private PendingPaymentOrderActivity detail(String orderNum) {
		PaySccActivity paid = paid(orderNum);
		tap(paid, R.id.pay_scc_vieworder_iv);
		PendingPaymentOrderActivity d = next(paid, PendingPaymentOrderActivity.class);
		// Waiting on the order number rather than on the start alone means the assertions that
		// follow see the fetched order, not an empty layout.
		waitFor("order detail", () -> text(d, R.id.orderNoTv).equals(orderNum));
		return d;
	}

	/**
	 * entry is the personal-center tile to tap and rows the exact number of orders its tab must
	 * list. A wrong or partly loaded tab times out instead of passing.
	 */
	private MyOrderListActivity orders(int entry, int rows) {
		PersonalCenterActivity center = center(DEMO_PHONE);
		tap(center, entry);
		MyOrderListActivity list = next(center, MyOrderListActivity.class);
		ListView lv = list.findViewById(R.id.orderListView);
		waitFor("orders", () -> lv.getAdapter().getCount() == rows);
		return list;
	}

	private static View row(MyOrderListActivity list, int pos) {
		return row((ListView) list.findViewById(R.id.orderListView), pos);
	}

	private static int secondsLeft(PendingPaymentOrderActivity d) {
		// The countdown reads like "11分钟42秒". Splitting on either unit leaves minutes then
		// seconds, so that text gives 11*60+42 = 702.
		String[] t = text(d, R.id.expireTimeTv).split("分钟|秒");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	private static boolean shown(PendingPaymentOrderActivity d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void orderDetailCountsDownAndPays() {
		login();
		MyOrderListActivity list = orders(R.id.daifukuanLayout, 1);
		row(list, 0).performClick();
		// A controller, not next(), so the detail's lifecycle can be cycled below.
		ActivityController<PendingPaymentOrderActivity> c = start(list, PendingPaymentOrderActivity.class);
		PendingPaymentOrderActivity d = c.get();
		back(list);
		waitFor("order detail", () -> text(d, R.id.orderNoTv).equals("100001"));
		assertEquals("待付款", text(d, R.id.orderStateTv));
		assertEquals("支付宝支付", text(d, R.id.payModeTv));
		assertEquals("足道(春熙路店)", text(d, R.id.sixTv));
		// Accepts 11 or 12 minutes left, so the seeded expiry and the load time may straddle a
		// minute.
		waitFor("countdown", () -> text(d, R.id.expireTimeTv).matches("1[12]分钟\\d\\d秒"));
		// Coming back to the screen twice still counts down one second a second.
		c.pause().resume();
		c.pause().resume();
		// Each resume fetches the detail again behind a dialog; waiting for it to close keeps
		// network delay out of the timing below.
		waitFor("detail fetched again", () -> !ShadowDialog.getLatestDialog().isShowing());
		long start = System.currentTimeMillis();
		int left = secondsLeft(d);
		// Fifteen idle passes let the looper run any due countdown ticks while wall time is
		// measured around them.
		for (int i = 0; i < 15; i++) {
			idle();
		}
		int counted = left - secondsLeft(d);
		// Catches the display dropping faster than the clock, as several timers ticking at once
		// would cause. The one extra second covers a tick on a boundary, e.g. 3 s elapsed allows
		// at most 4 counted.
		assertTrue(counted + " counted", counted <= (System.currentTimeMillis() - start) / 1000 + 1);

		tap(d, R.id.fukuanBtn);
		// The channel payment is cancelled, so the server must still hold the order at status 0.
		payThroughChannel(d);
		assertEquals("取消支付", confirmAlert());
		assertEquals(0, server.order("100001").get("Status").getAsInt());
		back(d);
		assertTrue(d.isFinishing());
	}

	@Test
	public void evaluatingAnOrderFinishesItAndAddsTheReview() {
		login();
		MyOrderListActivity list = orders(R.id.daipingjiaLayout, 1);
		row(list, 0).performClick();
		PendingPaymentOrderActivity d = next(list, PendingPaymentOrderActivity.class);
		waitFor("order detail", () -> text(d, R.id.orderStateTv).equals("待评价"));
		tap(d, R.id.pingjiaBtn);
		OrderEvaluationActivity e = next(d, OrderEvaluationActivity.class);
		// The hint is set once the form is ready; typing before it could be lost.
		waitFor("hint", () -> "说说技师的服务吧（10-500字）".equals(String.valueOf(((EditText) e.findViewById(R.id.evaluationEt)).getHint())));
		((RatingBar) e.findViewById(R.id.evaluationRatingbar)).setRating(4);
		assertEquals("4.0分", text(e, R.id.scoreTv));
		type(e, R.id.evaluationEt, "艾灸做得很到位，两位技师都很专业。");
		tap(e, R.id.submitTvBtn);
		waitFor("evaluation sent", e::isFinishing);
		assertEquals("评价成功", toast());
		// An accepted review moves order 100003 from status 3 to 5.
		assertEquals(5, server.order("100003").get("Status").getAsInt());

		// Reviews of technician 4; the new review must be the first of two rows, ahead of the
		// existing one.
		Intent i = new Intent(app, EvaluationListActivity.class).putExtra("technicianId", "4");
		EvaluationListActivity reviews = open(EvaluationListActivity.class, i);
		ListView lv = reviews.findViewById(R.id.evaluationListView);
		waitFor("reviews", () -> lv.getAdapter().getCount() == 2);
		assertEquals("艾灸做得很到位，两位技师都很专业。", text(row(lv, 0), R.id.evaluationContent));
	}

	@Test
	public void navigateToTheShopFromThePaySuccessPage() {
		PaySccActivity paid = paid("100002");
		tap(paid, R.id.pay_scc_navigation_iv);
		BaiDuMapLocationTow map = next(paid, BaiDuMapLocationTow.class);
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Wait until the map has its own location, latitude 30.66; the only overlay is the shop
		// marker built from SHOP1.
		waitFor("own position", () -> bm.getMyLocationData() != null);
		assertEquals(30.66, bm.getMyLocationData().latitude, 1e-6);
		assertEquals(1, bm.getOverlays().size());
		Marker shop = (Marker) bm.getOverlays().get(0);
		assertEquals(30.6575, shop.getPosition().latitude, 1e-6);
		assertEquals(104.0815, shop.getPosition().longitude, 1e-6);

		// A marker click reveals the go-here layout that holds the route button.
		bm.performMarkerClick(shop);
		assertEquals(View.VISIBLE, map.findViewById(R.id.toGoHereLayout).getVisibility());
		tap(map, R.id.toHereLayBtn);
		// With no Baidu map app present the app shows an install prompt, and an ACTION_VIEW intent
		// is then started.
		tap(popup(), R.id.startBaiDuNavigationAppBtn);
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", confirmAlert());
		assertEquals(Intent.ACTION_VIEW, shadowOf(map).getNextStartedActivity().getAction());

		tap(map, R.id.toHereLayBtn);
		// The web route puts latitude first in both ends: own position as origin, the shop as
		// destination.
		tap(popup(), R.id.startWebNavigationAppBtn);
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("origin=latlng:30.66,104.06"));
		assertTrue(web.getDataString(), web.getDataString().contains("destination=latlng:30.6575,104.0815"));
	}

	@Test
	public void navigateFromTheOrderListAndTheOrderDetail() {
		login();
		// That tab lists just order 100002, whose row has its own navigation button.
		MyOrderListActivity list = orders(R.id.yueyuchenggoLayout, 1);
		row(list, 0).findViewById(R.id.daohangBtn).performClick();
		// Lets the navigation popup show before it is tapped.
		idle();
		tap(popup(), R.id.startWebNavigationAppBtn);
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("destination=latlng:30.6575,104.0815"));

		// From the detail, the map-app route ends at the same install prompt as on the map screen.
		PendingPaymentOrderActivity d = detail("100002");
		tap(d, R.id.daohangBtn);
		tap(popup(), R.id.startBaiDuNavigationAppBtn);
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", confirmAlert());
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
	}

	@Test
	public void evaluationUnderTenOrOverFiveHundredCharsIsRefused() {
		login();
		PendingPaymentOrderActivity d = detail("100003");
		tap(d, R.id.pingjiaBtn);
		OrderEvaluationActivity e = next(d, OrderEvaluationActivity.class);
		// Boundaries: empty text gets its own prompt; nine characters and 501 characters are both
		// refused with the length message.
		for (String[] c : new String[][] {{"", "请输入您的评论"}, {"九个字的评价内容呀", "评论字数限制在10-500字"},
				{"好".repeat(501), "评论字数限制在10-500字"}}) {
			type(e, R.id.evaluationEt, c[0]);
			tap(e, R.id.submitTvBtn);
			assertEquals(c[1], toast());
		}
		// After three refusals the order is still at status 3.
		assertEquals(3, server.order("100003").get("Status").getAsInt());
		// Exactly ten characters, the lowest accepted length.
		type(e, R.id.evaluationEt, "十个字的评价内容好的");
		tap(e, R.id.submitTvBtn);
		waitFor("evaluation sent", e::isFinishing);
		assertEquals(5, server.order("100003").get("Status").getAsInt());
	}

	@Test
	public void detailOffersCancelAndDeleteByStatus() {
		login();
		// An unpaid order offers paying only: no cancel, no delete.
		PendingPaymentOrderActivity unpaid = detail("100001");
		assertTrue(shown(unpaid, R.id.fukuanBtn));
		assertFalse(shown(unpaid, R.id.quxiaoyuyueBtn) || shown(unpaid, R.id.shanchuBtn));
		back(unpaid);
		PendingPaymentOrderActivity toRate = detail("100003");
		assertTrue(shown(toRate, R.id.pingjiaBtn));
		assertFalse(shown(toRate, R.id.quxiaoyuyueBtn) || shown(toRate, R.id.shanchuBtn));

		// A booked order can be cancelled but not deleted; confirming the cancel finishes the
		// detail, sets status 4 and brings the demo balance to 657.0.
		PendingPaymentOrderActivity booked = detail("100002");
		assertFalse(shown(booked, R.id.shanchuBtn));
		tap(booked, R.id.quxiaoyuyueBtn);
		dialogTap(R.id.okTV);
		waitFor("cancelled", booked::isFinishing);
		assertEquals(4, server.order("100002").get("Status").getAsInt());
		assertEquals(657.0, server.user(DEMO_PHONE).get("Balance").getAsDouble(), 0.001);

		// A finished order offers delete but not cancel.
		PendingPaymentOrderActivity done = detail("100004");
		assertFalse(shown(done, R.id.quxiaoyuyueBtn));
		tap(done, R.id.shanchuBtn);
		waitFor("deleted", done::isFinishing);
		assertEquals("订单已删除", toast());
		// Opening the deleted number directly gets the not-found toast.
		open(PendingPaymentOrderActivity.class, new Intent(app, PendingPaymentOrderActivity.class).putExtra("pendingPayment", "100004"));
		waitFor("gone", () -> "订单不存在".equals(toast()));
	}
}
