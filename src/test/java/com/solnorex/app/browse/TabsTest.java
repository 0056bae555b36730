/*
 * Exercises two tabs. The favourites tab lists technicians and stores that open detail screens,
 * where both favourites are removed; pausing and resuming the tab reloads it, after which both
 * lists show their empty placeholders. The phone booking tab has a button that starts a call.
 */
package com.solnorex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.ui.FavoritesListActivity;
import com.solnorex.app.ui.StoreDetailActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;
import com.solnorex.app.ui.TelephoneAppointmentActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TabsTest extends AppTestBase {

	@Test
	public void favouritesListTechniciansAndStoresThatOpenTheirDetails() {
		login();
		ActivityController<FavoritesListActivity> c = tabScreen(2, FavoritesListActivity.class);
		FavoritesListActivity fav = c.get();
		ListView techs = fav.findViewById(R.id.favoritesJishiListView);
		// Both lists sit on one screen; leftLayout and rightLinearLayout switch which one is
		// visible, with technicians shown first.
		ListView shops = fav.findViewById(R.id.favoritesStoreListView);
		waitFor("favourites", () -> techs.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, techs.getVisibility());
		assertEquals("王芳,", TechnicianTest.names(techs));
		techs.performItemClick(techs.getChildAt(0), 0, 0);
		TechnicianDetailActivity tech = next(fav, TechnicianDetailActivity.class);
		waitFor("technician", () -> text(tech, R.id.technicianNameIv).equals("王芳"));
		// The server drops the favourite at once, while the tab's list keeps its row until the
		// pause and resume below reload it.
		tap(tech, R.id.topRightTv);
		waitFor("technician favourite off", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveTechs").size() == 0);

		tap(fav, R.id.rightLinearLayout);
		assertEquals(View.VISIBLE, shops.getVisibility());
		assertEquals(View.GONE, techs.getVisibility());
		assertEquals("足道(春熙路店) 2.07km;", StoreTest.rows(shops));
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		StoreDetailActivity shop = next(fav, StoreDetailActivity.class);
		waitFor("store", () -> text(shop, R.id.storeNameTv).equals("足道(春熙路店)(锦江区)"));
		tap(shop, R.id.topRightTv);
		waitFor("store favourite off", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveShops").size() == 0);

		// back on the tab, both lists are empty and show their placeholders
		c.pause().resume();
		waitFor("technicians removed", () -> techs.getAdapter().getCount() == 0);
		tap(fav, R.id.leftLayout);
		assertEquals(View.VISIBLE, fav.findViewById(R.id.noJishiLayout).getVisibility());
		tap(fav, R.id.rightLinearLayout);
		// The store list is checked through its adapter, since it has no row left to read.
		assertEquals(0, shops.getAdapter().getCount());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.noStoreLayout).getVisibility());
	}

	@Test
	public void phoneBookingCallsTheServiceNumber() {
		TelephoneAppointmentActivity phone = tab(1, TelephoneAppointmentActivity.class);
		tap(phone, R.id.dialTelephoneBtn);
		Intent call = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The service number keeps its spaces in the tel: URI.
		assertEquals("tel:400 000 0000", call.getData().toString());
	}
}
