/*
 * Hosts the app's four main tabs in a TabHost, each backed by its own activity intent, and runs
 * startup work: a silent login with stored credentials, a text-size choice from screen width, and
 * a location lookup. A receiver for "com.show.homepage" selects the first tab; onCreate registers
 * it after the tabs exist, and it is unregistered on the double-back exit or in onDestroy.
 * Location results go into BaseApplication and the saved city name. onRestart repeats the lookup
 * once more than ten minutes of uptime have passed since the last one started.
 */
package com.solnorex.app.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.solnorex.app.utils.SharePreferenceManager;

/**
 * 主页
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	/**
	 * Static so the receiver can reach it; initUI sets it before regBro registers that receiver.
	 */
	private static TabHost mTabHost;

	private Intent intent;

	private LayoutInflater inflater;

	/**
	 * Time of the last back press that only warned; starting at 0 makes the first press always
	 * warn.
	 */
	private long exitTime = 0;

	private boolean locationScc = false;

	/**
	 * Uptime in milliseconds when baiDuLocation last started; onRestart measures the ten-minute
	 * gap from it.
	 */
	private long startScan = 0;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mTabHost.setCurrentTab(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BaseApplication.activityList.add(this);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// checkAccInfo only starts an async request, so the tabs are built at once; regBro must
		// follow initUI because the receiver uses mTabHost.
		checkAccInfo();
		initUI();
		regBro();
		setTextSizeForScreen();

		baiDuLocation();
	}

	private void regBro() {
		IntentFilter iff = new IntentFilter();
		iff.addAction("com.show.homepage");
		iff.setPriority(Integer.MAX_VALUE);// 设置最高优先级
		registerReceiver(receiver, iff);
	}

	/**
	 * 获取大小
	 */
	private void setTextSizeForScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		// Examples: 480 px wide gives 22, 720 gives 32, 1080 gives 48, and anything wider than
		// 1080 falls back to 32.
		if (screenWidth < 640) {
			BaseApplication.text_size = 22;
		} else if (screenWidth >= 640 && screenWidth <= 720) {
			BaseApplication.text_size = 32;
		} else if (720 < screenWidth && screenWidth <= 1080) {
			BaseApplication.text_size = 48;
		} else {
			BaseApplication.text_size = 32;
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last warning warns again; a closer one exits.
			// Presses at 10000 and 11500 exit, while presses at 10000 and 12500 just warn twice.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				try {
					// Guarded because onDestroy unregisters the same receiver again, and
					// unregisterReceiver throws IllegalArgumentException for a receiver that is no
					// longer registered.
					unregisterReceiver(receiver);
				} catch (Exception e) {

				}
				SharePreferenceManager.instance().saveIsFirstUse(this, false);
				finish();
				BaseApplication.exit();
			}

			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initUI() {
		mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// 首页
		intent = new Intent(this, HomeActivity.class);
		setupTab(new TextView(this), "首页",
				R.drawable.tab_home_selector_bg, intent, 0);
		// 电话预约
		intent = new Intent(this, TelephoneAppointmentActivity.class);
		setupTab(new TextView(this), "电话预约",
				R.drawable.tab_telephone_appointment_selector_bg, intent, 1);
		// 我的收藏
		intent = new Intent(this, FavoritesListActivity.class);
		setupTab(new TextView(this), "我的收藏",
				R.drawable.tab_my_collection_selector_bg, intent, 2);
		// 个人中心
		intent = new Intent(this, PersonalCenterActivity.class);
		setupTab(new TextView(this), "个人中心",
				R.drawable.tab_individual_center_selector_bg, intent, 3);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The label text doubles as the tab's tag, and the given activity intent becomes the tab
	 * content.
	 */
	private void setupTab(View v, String text, int resId, Intent intent,
			int i) {
		View view = createTabView(text, resId, i);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(text).setIndicator(view)
				.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	private View createTabView(String text, int resId, int index) {

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(text);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(resId);
		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	private void baiDuLocation() {
		startScan = SystemClock.uptimeMillis();
		// The shared locator reports through this callback. Each report broadcasts
		// "get.location.scc", stores coordinates and city in BaseApplication, calls destroy on the
		// locator and saves the city through SharePreferenceManager.
		MyBaiBuLocation.instance().location(this, new LocationCallBack() {

			@Override
			public void location(double latitudeValue, double longitudeValue,
					String city) {

				if (!locationScc) {
					Intent i = new Intent("get.location.scc");
					MainActivity.this.sendBroadcast(i);

					BaseApplication.latitude = latitudeValue;
					BaseApplication.longitude = longitudeValue;
					MyBaiBuLocation.instance().destroy();

					BaseApplication.city = city;

					SharePreferenceManager.instance().saveCityName(
							MainActivity.this, city);
				}

			}
		});
	}

	private void checkAccInfo() {
		// Auto-login runs only when both account and password are stored; an empty either one, as
		// left by saving with the box unticked, skips it.
		if (SharePreferenceManager.instance().getAccount(this).equals("")
				|| SharePreferenceManager.instance().getPassword(this)
						.equals("")) {

		} else {
			loginTask();
		}

	}

	private void loginTask() {
		// Runs with no dialog and no messages: only a SUCCESS_CODE reply changes state, storing
		// the balance and setting isLogin, while any other reply or a thrown exception leaves both
		// untouched.
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg msg = null;
				try {
					// Credentials are read from preferences when the task runs, not from any
					// on-screen field.
					msg = JsonHelper
							.instance()
							.login(SharePreferenceManager.instance().getAccount(
									MainActivity.this),
									SharePreferenceManager.instance()
											.getPassword(MainActivity.this));
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						BaseApplication.blance = result.Content.user.Balance;
						BaseApplication.isLogin = true;

					} else if (result.Msg != null && result.Msg.equals("")) {

					} else {

					}
				} else {

				}
			}

		};

		loginTask.execute();
	}

	protected void onRestart() {
		super.onRestart();
		
		long endTime = SystemClock.uptimeMillis();

		// Measured in uptime, which does not advance during deep sleep. A restart 4 minutes after
		// the last lookup does nothing, while one after 12 minutes starts a new lookup that resets
		// startScan.
		if (endTime - startScan > 600000) {
			// 距上次定位超过10分钟，重新定位
			baiDuLocation();
		}
	}

}
