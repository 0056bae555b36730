/*
 * Walks the store screens. First the list reached from the home tab, with its distance sort, map
 * view and district filter. Then a store's detail with its technicians, photos, call, map and
 * favourite toggle. Other test classes reuse the static helpers: rows turns a list into one
 * comparable string, and pickDistrict drives the region popup by visible names rather than
 * positions.
 */
package com.solnorex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.baidu.location.BaiDuMapLocation;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.ShopTechnicianListActivity;
import com.solnorex.app.ui.StoreDetailActivity;
import com.solnorex.app.ui.StoreImageActivity;
import com.solnorex.app.ui.StoreListActivity;

import org.junit.Test;

public class StoreTest extends AppTestBase {

	/** Each row's name and distance, "name distance;". */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			b.append(text(row, R.id.storeNameTv)).append(' ').append(text(row, R.id.storeDistanceTv)).append(';');
		}
		return b.toString();
	}

	/**
	 * Finds a popup row by its regionsNameTv text and returns -1 when it is absent, which is why
	 * callers wait until it appears before clicking.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.regionsNameTv))) return i;
		}
		return -1;
	}

	/** Opens the region popup, taps the region (unless null) and then the district, by name. */
	static void pickDistrict(StoreListActivity stores, String region, String district) {
		tap(stores, R.id.showRegionalPopup);
		ListView regions = popup().findViewById(R.id.regionOneLv);
		ListView districts = popup().findViewById(R.id.regionTowLv);
		if (region != null) {
			waitFor(region, () -> indexOf(regions, region) >= 0);
			// performItemClick gets no view here, so the list's click handling works from the
			// position alone.
			regions.performItemClick(null, indexOf(regions, region), 0);
		}
		waitFor(district, () -> indexOf(districts, district) >= 0);
		districts.performItemClick(null, indexOf(districts, district), 0);
		// idle runs the work queued by the district click before the caller asserts.
		idle();
	}

	private StoreListActivity openStores() {
		HomeActivity home = tab(0, HomeActivity.class);
		tap(home, R.id.homeStoreBtnLayout);
		StoreListActivity stores = next(home, StoreListActivity.class);
		ListView list = stores.findViewById(R.id.storeListView);
		// The three stores load asynchronously, so the helper returns only once all of them are
		// listed.
		waitFor("stores", () -> list.getAdapter().getCount() == 3);
		return stores;
	}

	private static BaiduMap map(BaiDuMapLocation screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void browseStoresSortedByDistanceOnTheMapAndByDistrict() {
		StoreListActivity stores = openStores();
		ListView list = stores.findViewById(R.id.storeListView);
		// The default order is not by distance: 2.07km, 2.33km, then 1.20km.
		assertEquals("足道(春熙路店) 2.07km;足道(玉林店) 2.33km;足道(宽窄巷子店) 1.20km;", rows(list));

		tap(stores, R.id.sortingLayout);
		((ListView) popup().findViewById(R.id.sortingOneLv)).performItemClick(null, 1, 1);
		assertEquals("距离排序", text(stores, R.id.sortNameTv));
		assertEquals("足道(宽窄巷子店) 1.20km;足道(春熙路店) 2.07km;足道(玉林店) 2.33km;", rows(list));

		tap(stores, R.id.topRightTv);
		BaiDuMapLocation screen = next(stores, BaiDuMapLocation.class);
		BaiduMap map = map(screen);
		// There is one marker per store. The route layout stays hidden until a marker is clicked,
		// and overlay 2 belongs to 足道(玉林店), the last row of the distance-sorted list.
		assertEquals(3, map.getOverlays().size());
		assertEquals(View.GONE, screen.findViewById(R.id.toGoHereLayout).getVisibility());
		map.performMarkerClick((Marker) map.getOverlays().get(2));
		assertEquals("足道(玉林店)", text(screen, R.id.storeNameTv));
		assertEquals("成都市武侯区玉林西路55号", text(screen, R.id.storeAddressTv));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.toGoHereLayout).getVisibility());

		pickDistrict(stores, "武侯区", "玉林");
		waitFor("district", () -> list.getAdapter().getCount() == 1);
		// Picking a district also closes the popup.
		assertNull(popup());
		assertEquals("武侯区", text(stores, R.id.regionsNameTv));
		assertEquals("足道(玉林店) 2.33km;", rows(list));
	}

	@Test
	public void storeDetailShowsInfoAndOpensTechniciansPhotosCallMapAndFavourite() {
		login();
		StoreListActivity stores = openStores();
		ListView list = stores.findViewById(R.id.storeListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		StoreDetailActivity d = next(stores, StoreDetailActivity.class);
		waitFor("detail", () -> !text(d, R.id.storeNameTv).isEmpty());
		assertEquals("足道(春熙路店)(锦江区)", text(d, R.id.storeNameTv));
		assertEquals("成都市锦江区春熙路北段8号", text(d, R.id.storeDetailAddressTv));
		assertEquals("营业时间\t10:00-23:00", text(d, R.id.storeBusinessHoursTv));
		assertEquals("电话预约\t02886660001", text(d, R.id.storeDetailTelphoneTv));
		assertEquals("本地亚健康调理技师  （3名）", text(d, R.id.allJishiTv));
		assertEquals("王芳 李娜 张伟", text(d, R.id.oneTv) + " " + text(d, R.id.towTv) + " " + text(d, R.id.threeTv));

		tap(d, R.id.storeDeailTiaoLiJiShi);
		ShopTechnicianListActivity all = next(d, ShopTechnicianListActivity.class);
		ListView techs = all.findViewById(R.id.technicianListView);
		waitFor("technicians", () -> techs.getAdapter().getCount() > 0);
		assertEquals("王芳,李娜,张伟,", TechnicianTest.names(techs));
		// screening that none of them meets empties the list
		TechnicianTest.screen(all, -1, R.id.xinbieNvTv, R.id.gonglinThreeTv);
		assertEquals("", TechnicianTest.names(techs));

		tap(d, R.id.storeIcon);
		StoreImageActivity photos = next(d, StoreImageActivity.class);
		ViewPager pager = photos.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// the banner without an image is skipped; the first page shows the first photo, not the placeholder
		ImageView first = pager.getChildAt(0).findViewById(R.id.storeIv);
		waitFor("first photo", () -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 160);

		// The phone layout starts an ACTION_CALL intent carrying the number shown on the detail's
		// phone line.
		tap(d, R.id.StoreTelphoneLayout);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02886660001", call.getData().toString());

		tap(d, R.id.storeAddressLayout);
		BaiDuMapLocation screen = next(d, BaiDuMapLocation.class);
		map(screen).performMarkerClick((Marker) map(screen).getOverlays().get(0));
		assertEquals("足道(春熙路店)", text(screen, R.id.storeNameTv));

		// The store starts as the demo user's favourite, so the first tap removes it and the
		// second adds it back.
		tap(d, R.id.topRightTv);
		waitFor("favourite off", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveShops").size() == 0);
		assertEquals("取消收藏成功", toast());
		tap(d, R.id.topRightTv);
		waitFor("favourite on", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveShops").size() == 1);
		assertEquals("收藏成功", toast());
		// After being added back, the favourite is stored as the integer 1.
		assertEquals(1, server.user(DEMO_PHONE).getAsJsonArray("LoveShops").get(0).getAsInt());
	}
}
