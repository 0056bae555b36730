/*
 * Robolectric tests of booking a single technician. BookingBase.slot opens a slot for tomorrow and
 * leads to the duration screen. There the duration, price and shop can be changed before 立即下单 runs
 * the room check. toYulin swaps the shop through the replacement-store list under a paused
 * controller. The tests cover a suggested time, a shop picked in the no-room dialog, and ordering
 * after a mid-flow login once the server has lost its session.
 */
package com.solnorex.app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.ui.LoginActivityTow;
import com.solnorex.app.ui.OrderConfirmationActivity;
import com.solnorex.app.ui.ReplacementStoreActivity;
import com.solnorex.app.ui.SelectServiceTimeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BookTechnicianTest extends BookingBase {

	@Test
	public void bookTechnicianAtAnotherStoreAtASuggestedTime() {
		login();
		// Technician 3, the slot starting 21:00, arrival minute 30.
		ActivityController<SelectServiceTimeActivity> c = slot(3, "21:00", "30");
		SelectServiceTimeActivity s = c.get();
		assertEquals(tomorrow() + " 21:30", text(s, R.id.daojianshijianTv).substring(5));
		assertEquals("温馨提示：当前可预约的服务时长为60-90分钟", text(s, R.id.keyuyueTimeTipsTv));
		assertEquals("60分钟", text(s, R.id.serviceTimeTv));
		assertEquals("￥150.00", text(s, R.id.allMoneyTv));
		// Minus right after one add returns to 60, the lowest allowed. A further add gives 90, and
		// the price scales from ￥150 for 60 minutes to ￥225 for 90.
		tap(s, R.id.addTvBtn);
		tap(s, R.id.minusTvBtn);
		assertEquals("60分钟", text(s, R.id.serviceTimeTv));
		tap(s, R.id.addTvBtn);
		assertEquals("90分钟", text(s, R.id.serviceTimeTv));
		assertEquals("￥225.00", text(s, R.id.allMoneyTv));

		assertEquals("足道(春熙路店)", text(s, R.id.storeNameTv));
		toYulin(c);
		assertEquals("足道(玉林店)", text(s, R.id.storeNameTv));

		// This first attempt only raises the no-room dialog; order(s) taps again after the time is
		// taken.
		tap(s, R.id.lijixiadan);
		String time = suggestedTime();
		assertEquals(time, text(s, R.id.daojianshijianTv));

		OrderConfirmationActivity o = order(s);
		assertEquals(time, text(o, R.id.towTv));
		assertEquals("90", text(o, R.id.fourTv));
		assertEquals("足道(玉林店)(武侯区)", text(o, R.id.sixTv));
		JsonObject order = server.order(o.getIntent().getStringExtra("orderNum"));
		assertEquals(time, order.get("ArriveTime").getAsString());
		assertEquals(2, order.get("ShopId").getAsInt());
		// The order keeps technician 3 and starts at status 0.
		assertEquals(3, order.get("TechId").getAsInt());
		assertEquals(0, order.get("Status").getAsInt());
	}

	private static Drawable picture(ListView list, int position) {
		// getChildAt counts visible children, so position is a row on screen, not an adapter
		// index.
		return ((ImageView) list.getChildAt(position).findViewById(R.id.storeHeadIv)).getDrawable();
	}

	/** 更换门店 → 足道(玉林店), the technician's second shop. */
	private static void toYulin(ActivityController<SelectServiceTimeActivity> c) {
		tap(c.get(), R.id.genghuanmendian);
		// Paused while the shop list is on top and resumed after it finishes, so the new shop
		// shows on return.
		c.pause();
		ReplacementStoreActivity other = next(c.get(), ReplacementStoreActivity.class);
		ListView shops = other.findViewById(R.id.storeListViewLv);
		// each shop's picture, loaded after both rows are shown, lands in its own row
		waitFor("shop pictures", () -> picture(shops, 0) != null && picture(shops, 1) != null);
		// Row 1 is the technician's second shop.
		row(shops, 1).findViewById(R.id.selectedTv).performClick();
		assertTrue(other.isFinishing());
		c.resume();
	}

	@Test
	public void noRoomBooksTheTechnicianAtTheShopPickedInstead() {
		login();
		ActivityController<SelectServiceTimeActivity> c = slot(3, "21:00", "30");
		SelectServiceTimeActivity s = c.get();
		toYulin(c);
		// The room check at the new shop raises the no-room dialog.
		tap(s, R.id.lijixiadan);
		// 玉林 closes at 22:00; of the technician's shops only 春熙路 is open then
		assertEquals("足道(春熙路店)(锦江区);", otherShop("足道(春熙路店)(锦江区)"));
		assertEquals("足道(春熙路店)", text(s, R.id.storeNameTv));

		OrderConfirmationActivity o = order(s);
		assertEquals("足道(春熙路店)(锦江区)", text(o, R.id.sixTv));
		assertEquals(1, server.order(o.getIntent().getStringExtra("orderNum")).get("ShopId").getAsInt());
	}

	@Test
	public void createOrderWithoutLogin() {
		// A morning slot, 10:00, so no room check interferes.
		ActivityController<SelectServiceTimeActivity> c = slot(3, "10:00", "00");
		SelectServiceTimeActivity s = c.get();
		tap(s, R.id.lijixiadan);
		// Paused while the login screen is on top.
		c.pause();
		LoginActivityTow login = next(s, LoginActivityTow.class);
		type(login, R.id.telphoneEt, DEMO_PHONE);
		type(login, R.id.pwdEt, DEMO_PASSWORD);
		((CheckBox) login.findViewById(R.id.saveAccCheckBox)).setChecked(true);
		tap(login, R.id.loginTv);
		waitFor("login", login::isFinishing);
		assertTrue(BaseApplication.isLogin);
		c.resume();

		// the server forgets the session (as on its restart); the app still counts itself logged in
		server.reset();
		OrderConfirmationActivity o = order(s);
		// The order is still filed under user 1, the demo account logged in above.
		assertEquals(1, server.order(o.getIntent().getStringExtra("orderNum")).get("UserId").getAsInt());
	}
}
