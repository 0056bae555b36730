/*
 * Robolectric tests of booking at a store. Each runs the store-detail flow through party size,
 * arrival time, duration and the technician picker to an order confirmation, whose server record
 * is then checked. booking fills in the shared form. technicians opens the picker under a
 * controller so a test can pause it while login screens run. checkRoom and orderWith split the
 * flow around the no-room dialog answered through BookingBase. The tests cover booking without
 * login, re-sorting the picker, and both no-room outcomes: a suggested time or another shop.
 */
package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnorex.app.R;
import com.solnorex.app.browse.TechnicianTest;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.Store;
import com.solnorex.app.ui.FreeLandingBookingActivity;
import com.solnorex.app.ui.LoginActivityTow;
import com.solnorex.app.ui.OrderConfirmationActivity;
import com.solnorex.app.ui.SelectTechnicianListActivity;
import com.solnorex.app.ui.StoreDetailActivity;
import com.solnorex.app.ui.StoreOnlineBookingActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BookStoreTest extends BookingBase {

	/** Store 1's detail → 在线预约 → party size, arrival tomorrow at `hour`:00, the first duration. */
	private StoreOnlineBookingActivity booking(int party, String hour) {
		// Only Id is set; the detail screen loads the rest, which is why the next step waits for a
		// name.
		Store shop = new Store();
		shop.Id = 1;
		StoreDetailActivity detail = open(StoreDetailActivity.class, new Intent(app, StoreDetailActivity.class).putExtra("storeInfo", shop));
		waitFor("store", () -> !text(detail, R.id.storeNameTv).isEmpty());
		tap(detail, R.id.storeDetailOnlineBookingTv);
		StoreOnlineBookingActivity b = next(detail, StoreOnlineBookingActivity.class);
		// At one person this tap gives the minimum toast, so renshuJiaIv lowers the count and
		// renshuJianIv raises it.
		tap(b, R.id.renshuJiaIv);
		assertEquals("至少要预约1人", toast());
		// Starting from one, party-1 raises reach party; party 3 taps twice.
		for (int i = 1; i < party; i++) {
			tap(b, R.id.renshuJianIv);
		}
		tap(b, R.id.daoDianTime);
		waitFor("arrival wheels", () -> popup() != null);
		spin((WheelView) popup().findViewById(R.id.date), tomorrow());
		spin((WheelView) popup().findViewById(R.id.hour), hour);
		spin((WheelView) popup().findViewById(R.id.mins), "00");
		tap(popup(), R.id.bottomTv);
		// The first five characters are dropped, so only month, day and time are compared.
		assertEquals(tomorrow() + " " + hour + ":00", text(b, R.id.storeBusinessHoursIv).substring(5));
		tap(b, R.id.fuWuTime);
		// Tapping fuWuTime loads the durations; the field stays empty until one is shown.
		waitFor("durations", () -> !text(b, R.id.fuwushichangIv).isEmpty());
		return b;
	}

	private static ActivityController<SelectTechnicianListActivity> technicians(StoreOnlineBookingActivity b) {
		tap(b, R.id.selectTechnicianBtn);
		// await waits for the picker to be started before start() builds its controller.
		await(b, SelectTechnicianListActivity.class);
		ActivityController<SelectTechnicianListActivity> c = start(b, SelectTechnicianListActivity.class);
		ListView techs = c.get().findViewById(R.id.technicianListView);
		waitFor("technicians", () -> techs.getAdapter().getCount() > 0);
		return c;
	}

	private static void pick(SelectTechnicianListActivity select, int... rows) {
		ListView techs = select.findViewById(R.id.technicianListView);
		for (int i : rows) {
			// Each index taps that row's select button in turn. A pick beyond the party size is
			// refused with a toast, as bookAtStoreWithoutLogin shows.
			row(techs, i).findViewById(R.id.selectTechnicianBtn).performClick();
		}
	}

	/** Logged in, a booking for `party` at `hour`:00 with the first duration, and 选择技师, which checks the room. */
	private StoreOnlineBookingActivity checkRoom(int party, String hour) {
		login();
		StoreOnlineBookingActivity b = booking(party, hour);
		// Confirms the duration first; the next tap then runs the room check, so callers next
		// answer the no-room dialog.
		tap(b, R.id.serviceTimeBottomTv);
		tap(b, R.id.selectTechnicianBtn);
		return b;
	}

	/** 选择技师 → the technicians in the given rows → 确认, to the new order's confirmation. */
	private static OrderConfirmationActivity orderWith(StoreOnlineBookingActivity b, int... rows) {
		ActivityController<SelectTechnicianListActivity> c = technicians(b);
		pick(c.get(), rows);
		tap(c.get(), R.id.confirmationPaymentBtn);
		// Confirming creates the order before the confirmation screen starts, so the screen is
		// awaited.
		await(c.get(), OrderConfirmationActivity.class);
		return next(c.get(), OrderConfirmationActivity.class);
	}

	@Test
	public void bookAtStoreWithoutLogin() {
		StoreOnlineBookingActivity b = booking(2, "11");
		assertEquals("2", text(b, R.id.renshuTv));
		waitFor("tips", () -> text(b, R.id.tipsTv).startsWith("请提前15分钟到店"));
		// 90 minutes; the confirmation and the order must carry the same value.
		spin((WheelView) b.findViewById(R.id.serviceTime), "90");
		assertEquals("90", text(b, R.id.fuwushichangIv));
		tap(b, R.id.serviceTimeBottomTv);
		// Kept to compare with the confirmation and the server's ArriveTime.
		String arrive = text(b, R.id.storeBusinessHoursIv);

		ActivityController<SelectTechnicianListActivity> c = technicians(b);
		SelectTechnicianListActivity select = c.get();
		ListView techs = select.findViewById(R.id.technicianListView);
		// An item click opens the technician's detail; only the row's button selects.
		techs.performItemClick(row(techs, 0), 0, 0);
		TechnicianDetailActivity tech = next(select, TechnicianDetailActivity.class);
		waitFor("technician", () -> text(tech, R.id.technicianNameIv).equals("王芳"));
		// Three picks for a party of two: the third is refused, leaving 2 selected for ￥315.00 at
		// this duration.
		pick(select, 0, 1, 2);
		assertEquals("您预约2人，已选择2人", toast());
		assertEquals("2", text(select, R.id.fourTv));
		assertEquals("￥315.00", text(select, R.id.towTv));

		tap(select, R.id.confirmationPaymentBtn);
		// The picker is paused for the login screens and resumed after; the confirmation is then
		// awaited from the picker itself.
		c.pause();
		LoginActivityTow login = next(select, LoginActivityTow.class);
		tap(login, R.id.freeReservationLoginLayout);
		FreeLandingBookingActivity free = next(login, FreeLandingBookingActivity.class);
		String phone = "13700000001";
		// A phone new to the server, verified by SMS code, becomes the order's user.
		verifySms(free, phone, R.id.lijiyueyueTv);
		waitFor("verified", free::isFinishing);
		assertTrue(ShadowToast.showedToast("验证码已发送到您的手机,请查收"));
		tap(login, R.id.topBackBtn);
		c.resume();

		await(select, OrderConfirmationActivity.class);
		OrderConfirmationActivity o = next(select, OrderConfirmationActivity.class);
		assertEquals(arrive, text(o, R.id.towTv));
		assertEquals("90", text(o, R.id.fourTv));
		assertEquals("足道(春熙路店)(锦江区)", text(o, R.id.sixTv));
		JsonObject order = server.order(o.getIntent().getStringExtra("orderNum"));
		// The order belongs to the account created by that verification.
		assertEquals(server.user(phone).get("Id").getAsInt(), order.get("UserId").getAsInt());
		assertEquals(arrive, order.get("ArriveTime").getAsString());
		assertEquals(2, order.getAsJsonArray("Tech").size());
	}

	@Test
	public void anotherSortReloadsTheTechniciansUnselected() {
		login();
		StoreOnlineBookingActivity b = booking(2, "11");
		tap(b, R.id.serviceTimeBottomTv);
		SelectTechnicianListActivity select = technicians(b).get();
		ListView techs = select.findViewById(R.id.technicianListView);
		pick(select, 0, 1);
		tap(select, R.id.sortingLayout);
		// Re-sorting reloads the list with every selection cleared: count 0 and ￥0.00.
		tap(popup(), R.id.pricesHighintheEndLayout);
		assertEquals("张伟,王芳,李娜,", TechnicianTest.names(techs));
		assertEquals("0", text(select, R.id.fourTv));
		assertEquals("￥0.00", text(select, R.id.towTv));

		pick(select, 0, 2);
		// Rows 0 and 2 of the new order total ￥210.00.
		assertEquals("￥210.00", text(select, R.id.towTv));
		tap(select, R.id.confirmationPaymentBtn);
		await(select, OrderConfirmationActivity.class);
		OrderConfirmationActivity o = next(select, OrderConfirmationActivity.class);
		assertEquals(2, server.order(o.getIntent().getStringExtra("orderNum")).getAsJsonArray("Tech").size());
	}

	@Test
	public void noRoomSuggestsATimeThatBooks() {
		// Three people at 19:00 find no room; the first suggested time replaces the arrival time.
		StoreOnlineBookingActivity b = checkRoom(3, "19");
		String time = suggestedTime();
		assertEquals(time, text(b, R.id.storeBusinessHoursIv));

		OrderConfirmationActivity o = orderWith(b, 0, 1, 2);
		assertEquals(time, text(o, R.id.towTv));
		assertEquals(time, server.order(o.getIntent().getStringExtra("orderNum")).get("ArriveTime").getAsString());
	}

	@Test
	public void noRoomBooksAtTheShopPickedInstead() {
		// Two at 14:00 find no room; two other shops are offered, and picking one replaces the
		// store.
		StoreOnlineBookingActivity b = checkRoom(2, "14");
		assertEquals("足道(玉林店)(武侯区);足道(宽窄巷子店)(青羊区);", otherShop("足道(玉林店)(武侯区)"));
		assertEquals("足道(玉林店)(武侯区)", text(b, R.id.storeNamTv));

		OrderConfirmationActivity o = orderWith(b, 0, 1);
		assertEquals("足道(玉林店)(武侯区)", text(o, R.id.sixTv));
		// The order goes to the picked shop, id 2.
		assertEquals(2, server.order(o.getIntent().getStringExtra("orderNum")).get("ShopId").getAsInt());
	}
}
