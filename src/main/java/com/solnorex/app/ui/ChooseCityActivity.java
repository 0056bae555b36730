/*
 * Lets the user choose the current city from a server-provided list or from the device's located
 * city. On creation the screen shows the stored city name, or a placeholder if none is stored, and
 * starts a location lookup. The location callback stores the located name and loads the city list
 * for it. Tapping a list item marks it, stores its name and reloads the list with that city's id,
 * and the screen closes once the reload succeeds. cityList is shared by the adapter, the click
 * handlers and the task callbacks, and every change to it is followed by notifyDataSetChanged. A
 * LOGIN_CODE reply triggers a re-login with the stored credentials and then the same list request.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.CityListItemAdapter;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.data.City;
import com.solnorex.app.data.CityList;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChooseCityActivity extends Activity implements View.OnClickListener{

	private ListView cityListView;
	private Activity activity;
	private TextView orientationCity;
	/**
	 * Backs the list adapter; it is only cleared, refilled or re-flagged in place, never
	 * reassigned.
	 */
	private ArrayList<City> cityList = new ArrayList<City>();
	private CityListItemAdapter cityListItemAdapter;
	/**
	 * Check mark for the located-city row; it is shown when that row is chosen and hidden when a
	 * list item is chosen, so that only one kind of selection appears at a time.
	 */
	private ImageView nowCityChooseIv;
	/**
	 * Shown only when the server reports notFoundCity == 1 on a successful list reply.
	 */
	private LinearLayout locationLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city_list);
		activity = this;
		BaseApplication.activityList.add(this);
		initView();
		initListView();
		baiDuLocation();
	}

	/**
	 * 百度定位
	 */
	private void baiDuLocation() {
		MyBaiBuLocation.instance().location(activity, new LocationCallBack() {
			
			@Override
			public void location(double latitudeValue, double longitudeValue, String city) {
				// The locator is destroyed inside its callback; the located name is then saved and
				// read back as the argument for the list request.
				MyBaiBuLocation.instance().destroy();
				orientationCity.setText(city);
				SharePreferenceManager.instance().saveCityName(activity, city);
				// An empty cityId and isCheckCity false make this a plain load: the message says
				// it is fetching cities and the screen stays open.
				cityListTask(SharePreferenceManager.instance().getCityName(activity),"",false);
			}
		});
		
	}
	
	protected void onResume() {
		super.onResume();
		if(BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onPause(this);
	}
	
	private void initView() {
		TextView topTitleTv = (TextView) this.findViewById(R.id.topTitleTv);
		orientationCity = (TextView) this.findViewById(R.id.orientationCity);
		topTitleTv.setText("选择城市");
		locationLayout = (LinearLayout) this.findViewById(R.id.locationLayout);
		this.findViewById(R.id.topBackBtn).setOnClickListener(this);
		this.findViewById(R.id.nowCityLayout).setOnClickListener(this);
		this.findViewById(R.id.topRightTv).setVisibility(View.GONE);
		cityListView = (ListView) this.findViewById(R.id.cityListView);
		nowCityChooseIv = (ImageView) this.findViewById(R.id.nowCityChooseIv);
		// An empty stored name means no city has been saved yet, so a placeholder shows until the
		// location callback fills in the name.
		if(SharePreferenceManager.instance().getCityName(activity).equals("")){
			orientationCity.setText("定位中...");
		}else{
			orientationCity.setText(SharePreferenceManager.instance().getCityName(activity));
		}
	}

	private void initListView() {
		cityListItemAdapter = new CityListItemAdapter(activity, cityList);
		cityListView.setAdapter(cityListItemAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items are matched by name rather than position, so every entry sharing the
				// tapped name is marked as chosen.
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).Name.equals(cityList.get(position).Name)) {
						cityList.get(i).isChoose = true;
					} else {
						cityList.get(i).isChoose = false;
					}
				}
				// The chosen name is saved at once, before the server replies to the switch
				// request.
				SharePreferenceManager.instance().saveCityName(activity,cityList.get(position).Name);
				nowCityChooseIv.setVisibility(View.GONE);
				cityListItemAdapter.notifyDataSetChanged();
				// The numeric Id becomes a string, and isCheckCity true selects the switching
				// message and makes a successful reply close the screen.
				cityListTask(cityList.get(position).Name,
						cityList.get(position).Id + "",true);
			}
		});
	}
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.activityList.remove(this);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.nowCityLayout:
			// Choosing the located row clears every list mark and saves whatever text the row
			// shows at that moment.
			for(int i=0;i<cityList.size();i++){
				cityList.get(i).isChoose = false;
			}
			nowCityChooseIv.setVisibility(View.VISIBLE);
			cityListItemAdapter.notifyDataSetChanged();
			SharePreferenceManager
					.instance()
					.saveCityName(activity, orientationCity.getText().toString());
			break;
		}
	}
	
	private void cityListTask(final String cityName,final String cityId,final boolean isCheckCity) {
		AsyncTask<Void, Void, CityList> task = new AsyncTask<Void, Void, CityList>() {

			// Created in onPreExecute rather than at construction because its message depends on
			// isCheckCity.
			ProgressDialog progressDialog;

			protected void onPreExecute() {
				super.onPreExecute();
				String str = "获取城市中...";
				if(isCheckCity){
					str = "正在切换城市...";
				}
				progressDialog = ProgressDialogUtils.creatWithMsg(activity,
						str);
				progressDialog.show();
			};

			@Override
			protected CityList doInBackground(Void... params) {
				CityList msg = null;
				try {
					msg = JsonHelper.instance().getCityList(cityName);
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(CityList result) {
				super.onPostExecute(result);
				// The isShowing check keeps dismiss from running on a dialog that is not on
				// screen.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						if(result.Content != null && result.Content.notFoundCity == 1){
							locationLayout.setVisibility(View.VISIBLE);
						}else{
							locationLayout.setVisibility(View.GONE);
						}
						// The list is replaced only when the reply contains cities; otherwise the
						// previous entries stay on screen.
						if (result.Content != null
								&& result.Content.cities != null) {
							cityList.clear();
							cityList.addAll(result.Content.cities);
							cityListItemAdapter.notifyDataSetChanged();
							int size = result.Content.cities.size();
							// Saves the given cityId whenever the requested name appears in the
							// returned list; the loop does not stop early, so duplicate names just
							// save the same id again.
							for(int i=0;i<size;i++){
								if(cityName.equals(result.Content.cities.get(i).Name)){
									SharePreferenceManager.instance().saveCityId(activity, cityId);
								}
							}
							// finish() does not return, so the loop below still runs for a screen
							// that is closing.
							if(isCheckCity){
								ChooseCityActivity.this.finish();	
							}
							// The first city flagged IsLocal == 1 replaces the located-row text,
							// and return skips any later matches.
							for(int i=0;i<result.Content.cities.size();i++){
								if(result.Content.cities.get(i).IsLocal == 1){
									orientationCity.setText(""+result.Content.cities.get(i).Name);
									return;
								}
							}
						}
					}  else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// The server reported the session as not logged in; the same request
						// arguments are handed on for a retry after logging in.
						checkAccInfo(cityName,cityId,isCheckCity);
					} else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "获取城市列表失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "获取城市列表失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute();
	}
	
	private void checkAccInfo(String cityName, String cityId, boolean isCheckCity) {
		// 判断SharePreference存放的账号密码是否存在
		if (SharePreferenceManager.instance().getAccount(activity).equals("")
				|| SharePreferenceManager.instance().getPassword(activity)
						.equals("")) {
			// With no stored credentials the user is sent to LoginActivity and the list request is
			// not retried.
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
		} else {
			loginTask(cityName,cityId,isCheckCity);
		}

	}
	
	private void loginTask(final String cityName, final String cityId,final boolean isCheckCity) {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "登陆中...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg result = null;
				try {
					result = JsonHelper.instance().login(
							SharePreferenceManager.instance().getAccount(
									activity),
							SharePreferenceManager.instance().getPassword(
									activity));
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT)
							.show();
				} else if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
					// Caches the balance, the logged-in flag and the phone number from the login
					// reply in BaseApplication statics before retrying.
					BaseApplication.blance = result.Content.user.Balance;
					BaseApplication.isLogin = true;
					BaseApplication.phoneNum = result.Content.user.PhoneNumber;
					// The list request is repeated with its original name, id and isCheckCity, so
					// a switch still closes the screen when it succeeds.
					cityListTask(cityName,cityId,isCheckCity);
				} else {
					if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		loginTask.execute();
	}
}
