/*
 * Shows one point, read from the "coordinate" intent extra, as a marker on a Baidu map while
 * tracking the device's own position, and lets the user start navigation from one to the other.
 * onCreate binds the click targets, starts a LocationClient that reports bd09ll fixes every 1000
 * ms, and adds the marker through showLocation. MyLocationListenner writes each fix into
 * mLat1/mLon1, while tapping the marker parses the same string into mLat2/mLon2 and shows
 * toGoHereLayout. startAppNavi and startWebNavi read both pairs as start and end, so until the
 * marker is tapped the end point stays at the default 0.0, 0.0.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.solnorex.app.R;
import com.solnorex.app.utils.PopupWindowUtils;

public class BaiDuMapLocationTow extends Activity  implements View.OnClickListener 
{
	String coordinate;
	Activity activity;
	/**
	 * Updated on every location fix; used as the navigation start point.
	 */
	double mLat1 ;//纬度
	double mLon1 ;//经度

	/**
	 * Destination, filled only in the marker click handler.
	 */
	double mLat2 ;
	double mLon2 ;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	MapView mMapView ;
	BaiduMap mBaiduMap ;
	
	// UI相关
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	
	RelativeLayout  chooseRelative;
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Cleared by the first fix so the camera is animated to the user only once; later fixes move
	 * the dot but leave the view where the user panned it.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	TextView storeNameTv,storeAddressTv;
	LinearLayout toGoHereLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		activity = this;
		coordinate = getIntent().getStringExtra("coordinate");
		storeNameTv = (TextView) findViewById(R.id.storeNameTv);
		storeAddressTv = (TextView) findViewById(R.id.storeAddressTv);

		
		toGoHereLayout = (LinearLayout) findViewById(R.id.toGoHereLayout);
		
		findViewById(R.id.toHereLayBtn).setOnClickListener(this);
		findViewById(R.id.mapBackLayout).setOnClickListener(this);
		findViewById(R.id.mapMayLocationLayout).setOnClickListener(this);
		
		findViewById(R.id.startBaiDuNavigationAppBtn).setOnClickListener(this);
		findViewById(R.id.startWebNavigationAppBtn).setOnClickListener(this);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		hideZoomControls();
		initMyLocationMarker();
		showLocation();
	}
	
	/**
	 * Scans only the MapView's direct children; INVISIBLE hides the zoom buttons but keeps their
	 * layout space.
	 */
	private void hideZoomControls() {
		// 隐藏缩放控件
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void initMyLocationMarker() {
		// 修改定位数据后刷新图层生效
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_my_position);
		// Replaces the default location dot with ic_my_position in NORMAL mode, so the camera does
		// not follow the user.
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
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
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes the location listener drop any fix that arrives after
		// destruction.
		mMapView = null;
		super.onDestroy();
		
		// Runs after super.onDestroy; the icon is no longer needed once the map is gone.
		markerIcon.recycle();
	}
	
	/**
	 * Initialised when the activity object is constructed, before onCreate, so showLocation can
	 * use it straight away.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_mark_normal);
	
	private void showLocation() {
		
		// An absent or empty extra leaves the map without a marker, but the click listener is
		// still installed.
		if(coordinate != null  && !coordinate.equals("") ){
			try {
				// The string is "longitude|latitude"; the pipe is escaped because split takes a
				// regex. For "116.40|39.91", args[0] is 116.40 and args[1] is 39.91, giving
				// LatLng(39.91, 116.40). A missing part or an unparsable number is caught below,
				// and no marker is added.
				String args[] = coordinate.split("\\|");
				LatLng p = new LatLng(Double.parseDouble(args[1]),Double.parseDouble(args[0]));

				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(p)
						.icon(markerIcon).zIndex(0).draggable(true);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
				
			} catch (Exception e) {
				System.out.println("");
			}
		}
		markerClickListener();
	}
	
	private void markerClickListener(){
        // Any marker tap re-parses coordinate into the destination and shows the route panel;
        // returning true consumes the click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				String args[] = coordinate.split("\\|");
				mLat2 =Double.parseDouble(args[1]) ;
				mLon2 =Double.parseDouble(args[0]) ;
			    storeNameTv.setText(coordinate+"("+coordinate+")");
			    storeAddressTv.setText(coordinate);
			    if(!toGoHereLayout.isShown()){
			    	toGoHereLayout.setVisibility(View.VISIBLE);
			    }
				return true;
			}
		});
	}
	/**
	 * 清除所有覆盖物
	 * 
	 * @param v
	 */
	public void clearOverlay(View v) {
		mBaiduMap.clear();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix radius, but the heading is fixed at 100 degrees rather
			// than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			mLat1=location.getLatitude();
			mLon1=location.getLongitude();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;

				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.mapBackLayout:
			activity.finish();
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
		// Turns the location layer back on without recentring, because isFirstLoc is already
		// false.
		case R.id.mapMayLocationLayout:
			mBaiduMap.setMyLocationEnabled(true);
			break;
		default:
			
			break;
		}
	}
	
	PopupWindow pop ;
	
	/**
	 * Inflates a new popup on every tap; pop is a field so the two buttons can dismiss it before
	 * navigating.
	 */
	private void navigationPopup(){
		View view = LayoutInflater.from(activity).inflate(R.layout.navigation_popup, null);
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
		// Anchored to the window of toGoHereLayout and shown at the bottom edge.
		pop = PopupWindowUtils.popupWindowWithNoBg(activity, view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		pop.showAtLocation((View) findViewById(R.id.toGoHereLayout), Gravity.BOTTOM , 0, 0);
	}
	
	/**
	 * Uses the last fix as the start and the tapped marker as the end; openBaiduMapNavi throws
	 * when the Baidu Map app is absent or too old, and the dialog then offers to fetch the latest
	 * app.
	 */
	public void startAppNavi() {
		LatLng pt1 = new LatLng(mLat1, mLon1);
		LatLng pt2 = new LatLng(mLat2, mLon2);

		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";

		try {

			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation
									.getLatestBaiduMapApp(BaiDuMapLocationTow.this);
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.create().show();
		}

	}

	/**
	 * 启动web百度地图导航功能
	 */
	public void startWebNavi() {
		// Same start and end as startAppNavi, but opens the web navigation page without point
		// names, so no installed app is needed.
		LatLng pt1 = new LatLng(mLat1, mLon1);
		LatLng pt2 = new LatLng(mLat2, mLon2);
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;

		BaiduMapNavigation.openWebBaiduMapNavi(para, this);

	}
}
