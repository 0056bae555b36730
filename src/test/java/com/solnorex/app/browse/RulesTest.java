/*
 * Covers rules behind the list screens. These are district filtering of stores, technician sort
 * orders combined with screening, where paging stops for technicians and for reviews, and a
 * relogin from saved credentials on the favourites screen. Rows and popups are read through the
 * helpers in StoreTest and TechnicianTest.
 */
package com.solnorex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.ui.EvaluationListActivity;
import com.solnorex.app.ui.FavoritesListActivity;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.StoreDetailActivity;
import com.solnorex.app.ui.StoreListActivity;
import com.solnorex.app.ui.TechnicianListActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends AppTestBase {

	@Test
	public void storesFilterByTheDistrictOfTheCheckedRegion() {
		StoreListActivity stores = open(StoreListActivity.class);
		ListView list = stores.findViewById(R.id.storeListView);
		waitFor("stores", () -> list.getAdapter().getCount() == 3);
		StoreTest.pickDistrict(stores, "武侯区", "桐梓林");
		waitFor("no store in 桐梓林", () -> list.getAdapter().getCount() == 0);
		// With null the region is not tapped, so 春熙路 must already be listed among the districts
		// the popup shows; the region label afterwards reads 锦江区.
		StoreTest.pickDistrict(stores, null, "春熙路");
		waitFor("春熙路", () -> list.getAdapter().getCount() == 1);
		assertEquals("锦江区", text(stores, R.id.regionsNameTv));
		assertEquals("足道(春熙路店) 2.07km;", StoreTest.rows(list));
	}

	@Test
	public void technicianSortOrdersAndScreeningBySexAndWorkAge() {
		TechnicianListActivity techs = open(TechnicianListActivity.class);
		ListView list = techs.findViewById(R.id.technicianListView);
		waitFor("technicians", () -> list.getAdapter().getCount() == 8);
		assertEquals("王芳,李娜,张伟,刘洋,陈静,杨敏,赵强,黄丽,", TechnicianTest.names(list));
		tap(techs, R.id.sortingLinearLayout);
		tap(popup(), R.id.pricesHighintheEndLayout);
		assertEquals("赵强,张伟,王芳,陈静,刘洋,杨敏,李娜,黄丽,", TechnicianTest.names(list));
		tap(techs, R.id.sortingLinearLayout);
		tap(popup(), R.id.pricesEndintheHighLayout);
		assertEquals("黄丽,李娜,杨敏,刘洋,王芳,陈静,张伟,赵强,", TechnicianTest.names(list));
		tap(techs, R.id.sortingLinearLayout);
		tap(popup(), R.id.evaluationLayout);
		assertEquals("陈静,赵强,王芳,张伟,李娜,刘洋,杨敏,黄丽,", TechnicianTest.names(list));

		TechnicianTest.screen(techs, -1, R.id.xinbieNvTv, R.id.gonglinThreeTv);
		assertEquals("陈静,杨敏,", TechnicianTest.names(list));
		// another sort keeps the screening
		tap(techs, R.id.sortingLinearLayout);
		tap(popup(), R.id.pricesHighintheEndLayout);
		assertEquals("陈静,杨敏,", TechnicianTest.names(list));
		// screen taps reset first, so this screening drops the earlier female choice and keeps
		// only gonglinTowTv.
		TechnicianTest.screen(techs, -1, R.id.gonglinTowTv);
		assertEquals("李娜,黄丽,", TechnicianTest.names(list));
	}

	@Test
	public void pagingEndsWithTheLastTechnicianAndTheLastReview() {
		TechnicianListActivity techs = open(TechnicianListActivity.class);
		ListView list = techs.findViewById(R.id.technicianListView);
		waitFor("technicians", () -> list.getAdapter().getCount() == 8);
		// Selecting the last of the eight rows asks for another page; none exists, so a toast
		// reports the end and the count stays at 8.
		list.setSelection(7);
		waitFor("end of paging", () -> "所有技师已经加载".equals(toast()));
		assertEquals(8, list.getAdapter().getCount());

		EvaluationListActivity reviews = open(EvaluationListActivity.class,
				new Intent(app, EvaluationListActivity.class).putExtra("technicianId", "11"));
		ListView rows = reviews.findViewById(R.id.evaluationListView);
		// Reviews arrive ten per page, so the eleven for technician "11" take two pages; selecting
		// the last row after that must not send a third request.
		waitFor("first page", () -> rows.getAdapter().getCount() == 10);
		rows.setSelection(9);
		waitFor("second page", () -> rows.getAdapter().getCount() == 11);
		rows.setSelection(10);
		idle();
		assertEquals(2, pageRequests());
		assertEquals(11, rows.getAdapter().getCount());
	}

	/**
	 * Counts every progress dialog shown so far whose message is the review-loading text, which is
	 * one per page request.
	 */
	private static int pageRequests() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && "获取评价中...".equals(shadowOf((ProgressDialog) d).getMessage().toString())) n++;
		}
		return n;
	}

	@Test
	public void favouritesNeedALoginAndReloginSilently() {
		StoreListActivity stores = open(StoreListActivity.class);
		ListView list = stores.findViewById(R.id.storeListView);
		waitFor("stores", () -> list.getAdapter().getCount() == 3);
		// Opens the second store while logged out; its favourite button leads to the login screen
		// and leaves the server's LoveShops at its single entry.
		list.performItemClick(list.getChildAt(1), 1, 1);
		StoreDetailActivity shop = next(stores, StoreDetailActivity.class);
		waitFor("store", () -> !text(shop, R.id.storeNameTv).isEmpty());
		tap(shop, R.id.topRightTv);
		next(shop, LoginActivity.class);
		assertEquals(1, server.user(DEMO_PHONE).getAsJsonArray("LoveShops").size());

		// With the account and password saved, opening favourites logs in again without showing
		// the login screen and lists one technician.
		SharePreferenceManager.instance().saveAccount(app, DEMO_PHONE);
		SharePreferenceManager.instance().savePassword(app, DEMO_PASSWORD);
		FavoritesListActivity fav = open(FavoritesListActivity.class);
		ListView techs = fav.findViewById(R.id.favoritesJishiListView);
		waitFor("favourites after relogin", () -> techs.getAdapter().getCount() == 1);
		assertTrue(BaseApplication.isLogin);
		assertEquals("王芳,", TechnicianTest.names(techs));
	}
}
