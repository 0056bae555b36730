/*
 * Shows a Baidu map with the device's live position and a marker for each store in the static
 * storeList, and lets the user pick a store by its marker and navigate to it. onCreate wires the
 * buttons, hides the zoom controls, starts a LocationClient that reports every second, and adds
 * the markers. The location listener keeps mLat1/mLon1 current and centres the map on the first
 * fix. A marker tap records targetStore and targetPoint, and naviPara combines them with the
 * current position for either the Baidu Map app or web navigation. storeList must be set before
 * onCreate, because markers are added only there.
 */
package com.solnorex.app.baidu.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.solnorex.app.R;
import com.solnorex.app.data.Store;
import com.solnorex.app.utils.PopupWindowUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 门店地图：显示当前位置和 storeList 中每家门店的标记，点标记显示该门店并设为导航终点。
 * Callers set storeList and then start this screen with no extras.
 */
public class BaiDuMapLocation extends Activity implements View.OnClickListener {

	/**
	 * Read once, in onCreate. Changing it later does not add or remove markers.
	 */
	public static List<Store> storeList;

	/** 当前位置（导航起点），首次定位前为 0.0 */
	double mLat1;
	double mLon1;
	/** 点过的门店（导航终点），点标记前为 null */
	Store targetStore;
	/**
	 * Parsed again from targetStore.Position on each marker tap. Both fields stay set until
	 * another marker is tapped.
	 */
	LatLng targetPoint;

	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	boolean isFirstLoc = true;// 是否首次定位
	TextView storeNameTv, storeAddressTv;
	View toGoHereLayout;
	PopupWindow pop;
	/**
	 * Maps each added marker back to its store, so the click listener can tell which one was
	 * tapped.
	 */
	HashMap<Marker, Store> markerStores = new HashMap<Marker, Store>();
	/**
	 * One icon is shared by every store marker and released in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_normal);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		storeNameTv = (TextView) findViewById(R.id.storeNameTv);
		storeAddressTv = (TextView) findViewById(R.id.storeAddressTv);
		toGoHereLayout = findViewById(R.id.toGoHereLayout);
		findViewById(R.id.toHereLayBtn).setOnClickListener(this);
		findViewById(R.id.mapBackLayout).setOnClickListener(this);
		findViewById(R.id.mapMayLocationLayout).setOnClickListener(this);
		findViewById(R.id.startBaiDuNavigationAppBtn).setOnClickListener(this);
		findViewById(R.id.startWebNavigationAppBtn).setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 隐藏缩放控件
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			// The zoom control is one of the MapView's own children, so the children are scanned.
			// INVISIBLE keeps its space in the layout.
			if (mMapView.getChildAt(i) instanceof ZoomControls) {
				mMapView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode shows the position without following it, so the map moves by itself only on
		// the first fix.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
				true, BitmapDescriptorFactory.fromResource(R.drawable.ic_my_position)));

		// 定位初始化，每秒一次
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests Baidu's bd09ll latitude/longitude, the form in which the fix is then handed to
		// the map.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Markers do not depend on a fix, so they are added right after the client starts, without
		// waiting for one.
		showStores();
	}

	/**
	 * Store.Position 为 "经度|纬度"；解析不了的门店不加标记
	 */
	private static LatLng toLatLng(String position) {
		try {
			// For example, "104.06|30.66" splits into longitude 104.06 and latitude 30.66, and
			// LatLng takes latitude first. Every failure gives null: a missing separator (index
			// out of bounds), a non-number, or a null position.
			String args[] = position.split("\\|");
			return new LatLng(Double.parseDouble(args[1]), Double.parseDouble(args[0]));
		} catch (Exception e) {
			return null;
		}
	}

	private void showStores() {
		if (storeList != null) {
			for (Store store : storeList) {
				LatLng p = toLatLng(store.Position);
				if (p != null) {
					Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(p).icon(bdA).zIndex(0));
					markerStores.put(marker, store);
				}
			}
		}
		// The listener is set even with no stores. A marker not in markerStores returns false, so
		// the map handles that tap itself.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Store store = markerStores.get(marker);
				if (store == null) {
					return false;
				}
				targetStore = store;
				targetPoint = toLatLng(store.Position);
				storeNameTv.setText("" + store.Name);
				storeAddressTv.setText("" + store.Address);
				toGoHereLayout.setVisibility(View.VISIBLE);
				// Returning true marks the tap as consumed.
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// The client is stopped first so no new fixes arrive. The listener also checks mMapView,
		// which is cleared below.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes a fix that is already queued get dropped by the listener's null
		// check.
		mMapView = null;
		super.onDestroy();
		// The icon is recycled last, after the map that drew it has been destroyed.
		bdA.recycle();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不再处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Kept as the navigation start point. Until the first fix these are 0.0, and naviPara
			// uses them as they are.
			mLat1 = location.getLatitude();
			mLon1 = location.getLongitude();
			mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(mLat1).longitude(mLon1).build());
			// Only the first fix moves the camera, so later fixes do not pull the map back while
			// the user pans.
			if (isFirstLoc) {
				isFirstLoc = false;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLat1, mLon1)));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onClick(View v) {
		// The two navigation buttons are also in the activity layout, so they can start navigation
		// without the popup.
		switch (v.getId()) {
		case R.id.mapBackLayout:
			finish();
			break;
		case R.id.toHereLayBtn:
			navigationPopup();
			break;
		case R.id.startBaiDuNavigationAppBtn:
			startAppNavi();
			break;
		case R.id.startWebNavigationAppBtn:
			startWebNavi();
			break;
		case R.id.mapMayLocationLayout:
			// Turns the my-location layer back on. It does not recentre the map.
			mBaiduMap.setMyLocationEnabled(true);
			break;
		default:
			break;
		}
	}

	private void navigationPopup() {
		// The popup inflates its own copies of the buttons. Their listeners dismiss it first and
		// do not go through onClick.
		View view = LayoutInflater.from(this).inflate(R.layout.navigation_popup, null);
		view.findViewById(R.id.startBaiDuNavigationAppBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				startAppNavi();
			}
		});
		view.findViewById(R.id.startWebNavigationAppBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				startWebNavi();
			}
		});
		// The popup is content width and full height, anchored at the bottom of the window through
		// toGoHereLayout.
		pop = PopupWindowUtils.popupWindowWithNoBg(this, view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		pop.showAtLocation(toGoHereLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 从当前位置到点过的门店；还没点门店时为 null
	 */
	private NaviPara naviPara() {
		// targetPoint is set only from a tapped marker, and markers exist only for positions that
		// parsed. So null here means no store has been chosen yet.
		if (targetPoint == null) {
			return null;
		}
		NaviPara para = new NaviPara();
		// Uses the last fix received, which is 0.0, 0.0 before the first one.
		para.startPoint = new LatLng(mLat1, mLon1);
		para.startName = "从这里开始";
		para.endPoint = targetPoint;
		// targetStore is set in the same tap as targetPoint, so it is non-null here.
		para.endName = "" + targetStore.Name;
		return para;
	}

	public void startAppNavi() {
		NaviPara para = naviPara();
		if (para == null) {
			return;
		}
		try {
			// If this throws BaiduMapAppNotSupportNaviException, the dialog below offers to get
			// the latest Baidu Map app.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(BaiDuMapLocation.this);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 启动web百度地图导航
	 */
	public void startWebNavi() {
		NaviPara para = naviPara();
		if (para != null) {
			// Navigation opens on the web instead of in the app. Without a chosen store, nothing
			// happens.
			BaiduMapNavigation.openWebBaiduMapNavi(para, this);
		}
	}
}
