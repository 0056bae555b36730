/*
 * Runs a booking form for one store. The visitor sets a party size, picks an arrival time from a
 * three-wheel date/hour/minute popup and a duration from a wheel panel, then a server room check
 * decides whether to open technician selection. The arrival-time and duration text views hold the
 * form's state, and the validation and the requests read them back. Each server call runs in an
 * AsyncTask whose onPostExecute updates views on the UI thread. When no room is free, a dialog
 * offers other times and stores, and choosing one rewrites the arrival text or the current store.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.NoRoomStoreListItemAdapter;
import com.solnorex.app.adapter.NoRoomTimeItemAdapter;
import com.solnorex.app.callback.ChooseTimeCallBack;
import com.solnorex.app.callback.SelectStoreCallBack;
import com.solnorex.app.customview.ArrayWheelAdapter;
import com.solnorex.app.customview.MyListView;
import com.solnorex.app.customview.OnWheelScrollListener;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.BookCheck;
import com.solnorex.app.data.Minutes;
import com.solnorex.app.data.NoRoomTime;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.ServiceTimes;
import com.solnorex.app.data.ShopSelectTimesList;
import com.solnorex.app.data.Store;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreOnlineBookingActivity extends Activity implements View.OnClickListener{

	/**
	 * Same object as this, kept so anonymous listeners and tasks can pass it as the Context.
	 */
	private Activity activity;
	private ListView serviceTimeLv;
	private TextView fuwushichangIv;
	private TextView tipsTv;
	private TextView renshuTv;
	private LinearLayout chooseServiceTimeLayout;
	private TextView storeBusinessHoursIv;
	/**
	 * Duration in the server's unit, which the screen divides by 60 for display, so 1800 shows as
	 * "30". Stays 0 until a duration list arrives, then is sent to bookingCheck and to the
	 * technician screen.
	 */
	public int chooseServiceTime=0;
	private TextView storeNamTv;
	private LinearLayout noRoomRemindlayout,noTechnicianlayout;
	/**
	 * Party size, starting at 1; onClick keeps it from going below 1.
	 */
	private int renshuCount=1;
	WheelView serviceTime;
	/**
	 * Listener currently attached to the serviceTime wheel, kept so the next showServiceTimeView
	 * can detach it; null before the first list is shown.
	 */
	OnWheelScrollListener serviceTimeScrollListener;
	private ArrayList<String> serviceTimeList = new ArrayList<String>();
	private Store shopInfo;
	private String ShopHours = "";
	Dialog dialog;
	/**
	 * Day, hour and minute tree from the server, with empty hours and days removed; each wheel's
	 * current index is an index into this tree.
	 */
	public List<ShopSelectTimesList> shopSelectTimes = new  ArrayList<ShopSelectTimesList>();
	/**
	 * Store toggled on in the no-room dialog; closeTv turns it into shopInfo.
	 */
	Store xuanzestore;
	ArrayList<String> hourTimeList = new ArrayList<String>();
	ArrayList<String> minsTimeList = new ArrayList<String>();
	int fenzhong1=0;
	int fenzhong2=0;
	BookCheck bookCheck;
	
	/**
	 * Label arrays for the date, hour and minute wheels, rebuilt by initData, initHour and initMin
	 * from shopSelectTimes.
	 */
	String[] chooseTimeData;
	String[] chooseTimeHour;
	String[] chooseTimeMin;
	/**
	 * Arrival-time popup, assigned in showChooseTimePopup before any of its buttons can be tapped.
	 */
	private PopupWindow pop;
	/**
	 * Wrappers for the suggested times shown in the no-room dialog, each starting unselected.
	 */
	List<NoRoomTime> LocalShopTimes;
	/**
	 * 无房间提示
	 */
	NoRoomTimeItemAdapter noRoomTimeItemAdapter;
	NoRoomStoreListItemAdapter noRoomStoreListItemAdapter;
	
	String xuanzeTime="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_online_booking);
		activity = this;
		BaseApplication.activityList.add(this);
		// The launching intent must carry a Bundle under "intent" holding the Store under
		// "bundle"; otherwise this line or setData throws.
		Bundle bundle = getIntent().getExtras().getBundle("intent");
		shopInfo=(Store) bundle.getSerializable("bundle");
		ShopHours=getIntent().getStringExtra("ShopHours");
		// initView must run before setData, because setData writes into storeNamTv.
		initView();
		initListView();
		setData();
		// Loads the tips text in the background with no progress dialog.
		getTipsTask();
		// Writes a static shared through BaseApplication, so other screens that read text_size see
		// the new value.
		setTextSizeForScreen();
	}

	private void initView() {
		((TextView)findViewById(R.id.topTitleTv)).setText("在线预约");
		renshuTv=(TextView)findViewById(R.id.renshuTv);
		// Shows the starting party size of 1 before any tap.
		renshuTv.setText(""+renshuCount);
		storeNamTv=(TextView)findViewById(R.id.storeNamTv);
		fuwushichangIv=(TextView)findViewById(R.id.fuwushichangIv);
		tipsTv=(TextView)findViewById(R.id.tipsTv);
		storeBusinessHoursIv=(TextView)findViewById(R.id.storeBusinessHoursIv);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		serviceTimeLv=(ListView)findViewById(R.id.serviceTimeLv);
		chooseServiceTimeLayout=(LinearLayout)findViewById(R.id.chooseServiceTimeLayout);
		
		noRoomRemindlayout=(LinearLayout)findViewById(R.id.noRoomRemindlayout);
		noTechnicianlayout=(LinearLayout)findViewById(R.id.noTechnicianlayout);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.daoDianTime).setOnClickListener(this);
		findViewById(R.id.fuWuTime).setOnClickListener(this);
		findViewById(R.id.selectTechnicianBtn).setOnClickListener(this);
		findViewById(R.id.serviceTimeBottomTv).setOnClickListener(this);
		findViewById(R.id.closeTipLayout).setOnClickListener(this);
		findViewById(R.id.closeNoTechnicianTipLayout).setOnClickListener(this);
		findViewById(R.id.renshuJiaIv).setOnClickListener(this);
		findViewById(R.id.renshuJianIv).setOnClickListener(this);
    }
    
    
    private void setData(){
    	// A non-empty Region is appended in parentheses: Name "A" and Region "B" show as "A(B)".
    	// Also called again when the no-room dialog swaps the store.
    	if(shopInfo.Region!=null && !shopInfo.Region.equals("")){
    		storeNamTv.setText(shopInfo.Name+"("+shopInfo.Region+")");
    	}else{
    		storeNamTv.setText(""+shopInfo.Name);
    	}
    }
    
	//得到设备的信息
	private void setTextSizeForScreen() {
		DisplayMetrics dm = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int maxWidth = dm.widthPixels; 
        // Width buckets: below 640 gives 22, 640 to 720 gives 32, 721 to 1080 gives 56, and
        // anything wider falls back to 32. A 1080-pixel screen gets 56; a 1440-pixel screen gets
        // 32.
        if(maxWidth<640){
        	BaseApplication.text_size=22;
        }else if(maxWidth>=640&&maxWidth<=720){
        	BaseApplication.text_size=32;
        }else if(720<maxWidth&&maxWidth<=1080){
        	BaseApplication.text_size=56;
        }else{
        	BaseApplication.text_size=32;
        }
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are reported only when the app-wide flag is on; onPause mirrors this
		// check.
		if(BaseApplication.use_youmeng_Statistics){
    		MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			// While the duration panel is visible, back only hides it and consumes the key, so the
			// activity stays open.
			if (chooseServiceTimeLayout.isShown()) {
				chooseServiceTimeLayout.setVisibility(View.GONE);
				return true;
			} else {
				super.onKeyDown(keyCode, event);
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renshuJiaIv:
			// This button lowers the count. At 1 it shows a toast and leaves the count unchanged.
			if(renshuCount==1){
				BaseApplication.showToast(activity, "至少要预约1人");
			   }else{
				renshuCount--;
				renshuTv.setText(""+renshuCount);
			}
			break;
		case R.id.renshuJianIv:
			// This button raises the count with no upper bound.
			renshuCount++;
			renshuTv.setText(""+renshuCount);
			break;
		case R.id.daoDianTime:
			// Uses the current shopInfo, which the no-room dialog may have replaced.
			getPrepareTimesTask(""+shopInfo.Id);
			break;
		case R.id.fuWuTime://服务时长
			getDurationTask();
			break;
		case R.id.selectTechnicianBtn:
			// Checks run in order against the visible texts, not the fields: party size, then an
			// empty arrival time, then an empty or "0" duration. The room check starts only when
			// all three pass.
			if(renshuTv.getText().toString().equals("0")){
				BaseApplication.showToast(activity, "请选择预约人数");
			}else if(storeBusinessHoursIv.getText().toString().equals("")){
				BaseApplication.showToast(activity, "请选择到店时间");
			}else if(fuwushichangIv.getText().toString().equals("")||fuwushichangIv.getText().toString().equals("0")){
				BaseApplication.showToast(activity, "请选择服务时长");
			}else{
				checkRoomTask();
			}
			break;
		case R.id.serviceTimeBottomTv:
			chooseServiceTimeLayout.setVisibility(View.GONE);
			break;
		case R.id.closeTipLayout:
			noRoomRemindlayout.setVisibility(View.GONE);
			break;
		case R.id.closeNoTechnicianTipLayout:
			noTechnicianlayout.setVisibility(View.GONE);
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		default:
			break;
		}
	}
	
	private void selectTechnician(){
		// Reached only after a successful room check. Passes the count and arrival time as shown,
		// plus the duration in the server's unit rather than the displayed minutes.
		Intent intent = new Intent(activity, SelectTechnicianListActivity.class);
		intent.putExtra("yuyuerenshu", renshuTv.getText().toString());
		intent.putExtra("arriveTime", storeBusinessHoursIv.getText().toString());
		intent.putExtra("serviceTime", ""+chooseServiceTime);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopDetailInfo", shopInfo);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	
	private void showServiceTimeView(final List<ServiceTimes> list) {
		String[] dataList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Labels use integer division, so 5400 shows as "90" and 1000 as "16".
			dataList[i] = "" + list.get(i).Time/60;
		}
		serviceTime = (WheelView) findViewById(R.id.serviceTime);
		serviceTime.setAdapter(new ArrayWheelAdapter<String>(dataList));
		serviceTime.setLabel("");
		serviceTime.setSelected(true);
		// Replaces the 30-minute preset from getDurationTask with the item the wheel currently
		// points at, so the field and the label match the wheel.
		chooseServiceTime=list.get(serviceTime.getCurrentItem()).Time;
		fuwushichangIv.setText(""+list.get(serviceTime.getCurrentItem()).Time/60);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// The closure reads the list passed to this call, so the wheel index and the list
				// must come from the same response.
				chooseServiceTime=list.get(serviceTime.getCurrentItem()).Time;
				fuwushichangIv.setText(""+list.get(serviceTime.getCurrentItem()).Time/60);
			}
		};

		// Replaces the listener of an earlier list, which would read that list's indexes.
		serviceTime.removeScrollingListener(serviceTimeScrollListener);
		serviceTimeScrollListener = scrollListener;
		serviceTime.addScrollingListener(scrollListener);
		// Hidden again by serviceTimeBottomTv or by the back key.
		chooseServiceTimeLayout.setVisibility(View.VISIBLE);
	}
	
	private void initListView() {
		serviceTimeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Labels the duration view with the serviceTimeList entry at the tapped row plus a
				// minutes suffix.
				fuwushichangIv.setText(serviceTimeList.get(position) + "分钟");
			}
		});
		serviceTimeLv
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
	}
	
	/**
	 * Builds labels for every day. Hour labels come only from day i, and minute labels only from
	 * day i's first hour. For example, with days [D1, D2], D1's hours [10, 11] and hour 10's
	 * minutes [00, 30], initData(0) gives [D1, D2], [10, 11] and [00, 30].
	 */
	private void initData(int i){
		int dataSize = shopSelectTimes.size();
		chooseTimeData = new String[dataSize];
		for(int j=0;j<dataSize;j++){
   		 	chooseTimeData[j] = "" + shopSelectTimes.get(j).Day;
   		 	if(j==i){
  		 		int hourSize = shopSelectTimes.get(i).Hours.size();
   				chooseTimeHour = new String[hourSize];
   				for (int m = 0; m < hourSize; m++) {
   					chooseTimeHour[m] = ""+shopSelectTimes.get(j).Hours.get(m).Hour;
   					if(m==0){
   						int minSize =shopSelectTimes.get(j).Hours.get(m).Minutes.size();
   						chooseTimeMin = new String[minSize];
   						for(int k=0;k<minSize;k++){
   							chooseTimeMin[k] =""+shopSelectTimes.get(j).Hours.get(m).Minutes.get(k).Min;
   						}
   					}
   				}
   		 	}
   	}
	}
	
	/**
	 * Called after the date wheel stops. Rebuilds the hours for that day and the minutes for its
	 * first hour, so both lower wheels match the new day.
	 */
	private void initHour(int position){
		int hourSize = shopSelectTimes.get(position).Hours.size();
		chooseTimeHour = new String[hourSize];
		for (int i = 0; i < hourSize; i++) {
			chooseTimeHour[i] = shopSelectTimes.get(position).Hours.get(i).Hour;
			if(i==0){
				int minSiez = shopSelectTimes.get(position).Hours.get(i).Minutes.size();
				chooseTimeMin = new String[minSiez];
				for(int j=0;j<minSiez;j++){
					chooseTimeMin[j] = shopSelectTimes.get(position).Hours.get(i).Minutes.get(j).Min;
				}
			}
		}
	}
	
	/**
	 * Called after the hour wheel stops. Only the minute labels change, and the date and hour
	 * labels stay as they are.
	 */
	private void initMin(int dataPosition,int hourPosition){
		int minSize = shopSelectTimes.get(dataPosition).Hours.get(hourPosition).Minutes.size();
		chooseTimeMin = new String[minSize];
		for(int k=0;k<minSize;k++){
			chooseTimeMin[k] =""+shopSelectTimes.get(dataPosition).Hours.get(hourPosition).Minutes.get(k).Min;
		}
	}
	
	 private void showChooseTimePopup() {
		 // Fills the three label arrays from the first day; the caller guarantees shopSelectTimes
		 // is non-empty.
		 initData(0);
		 	View view = LayoutInflater.from(activity).inflate(R.layout.choose_to_shop_time_popup_layout, null);
		 	final WheelView date = (WheelView)view.findViewById(R.id.date);
		 	date.setAdapter(new ArrayWheelAdapter<String>(chooseTimeData));
		 	date.setLabel("");
		 	final WheelView hour = (WheelView)view.findViewById(R.id.hour);
		 	if(chooseTimeHour!=null){
		 		hour.setAdapter(new ArrayWheelAdapter<String>(chooseTimeHour));
		 	}
		 	hour.setLabel("");
		 	final WheelView mins = (WheelView)view.findViewById(R.id.mins);
		 	if(chooseTimeMin!=null){
		 		mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
	    	}
		 	mins.setLabel("");
	        OnWheelScrollListener dataScrollListener = new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
	            	// Hour and minute indexes are read after the new adapters are set, and the
	            	// text comes from the chosen minute's DateFormat, not from the wheel labels.
	            	int dateIndex=date.getCurrentItem();
	    			initHour(dateIndex);
	    			if(chooseTimeHour!=null){
	    		 		hour.setAdapter(new ArrayWheelAdapter<String>(chooseTimeHour));
	    		 	}
	    	        if(chooseTimeMin!=null){
	    	        	mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
	    	        }
	    			int hourIndex =hour.getCurrentItem();
	    			int minsIndex =mins.getCurrentItem();
	            	String time = shopSelectTimes.get(dateIndex).Hours.get(hourIndex).Minutes.get(minsIndex).DateFormat;
	    			storeBusinessHoursIv.setText(time);
	            }
	        };
	        
	        OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
	            	// Only the minute wheel is refilled here; the date wheel's labels stay as they
	            	// are.
	            	int dateIndex=date.getCurrentItem();
	    			int hourIndex =hour.getCurrentItem();
	    			initMin(dateIndex,hourIndex);
	    	        if(chooseTimeMin!=null){
	    	        	mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
	    	        }
	    			int minsIndex =mins.getCurrentItem();
	            	String time = shopSelectTimes.get(dateIndex).Hours.get(hourIndex).Minutes.get(minsIndex).DateFormat;
	    			storeBusinessHoursIv.setText(time);
	            }
	        };
	        
	        OnWheelScrollListener minsScrollListener = new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
	            	// A minute change needs no refill, only a new lookup of DateFormat.
	            	int dateIndex=date.getCurrentItem();
	    			int hourIndex =hour.getCurrentItem();
	    			int minsIndex =mins.getCurrentItem();
	            	String time = shopSelectTimes.get(dateIndex).Hours.get(hourIndex).Minutes.get(minsIndex).DateFormat;
	    			storeBusinessHoursIv.setText(time);
	            }
	        };
	        date.addScrollingListener(dataScrollListener);
	        hour.addScrollingListener(hourScrollListener);
	        mins.addScrollingListener(minsScrollListener);
	        date.setSelected(true);
	        hour.setSelected(true);
	        mins.setSelected(true);
	        date.setClickable(true);
	        hour.setClickable(true);
	        mins.setClickable(true);
	        view.findViewById(R.id.bottomTv).setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
		        	// Confirming writes the time even without any scrolling, so the wheels'
		        	// starting position becomes the arrival time.
		        	pop.dismiss();
		        	int dateIndex=date.getCurrentItem();
	    			int hourIndex =hour.getCurrentItem();
	    			int minsIndex =mins.getCurrentItem();
	            	String time = shopSelectTimes.get(dateIndex).Hours.get(hourIndex).Minutes.get(minsIndex).DateFormat;
	    			storeBusinessHoursIv.setText(time);
				}
			});
	        view.findViewById(R.id.othoreLayout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping outside the panel closes the popup and keeps the earlier arrival
					// text.
					pop.dismiss();
				}
	        });
	        // Full-screen popup anchored below lineView; pop is assigned here, before any button
	        // can call dismiss on it.
	        pop = PopupWindowUtils.popupWindowWithNoBg(activity, view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	        pop.showAsDropDown(findViewById(R.id.lineView));
	 }
	
	
	
	/**
	 * 获取服务时长列表
	 */
	private void getDurationTask(){
		AsyncTask<Void, Void, ResultMsg> task  = new AsyncTask<Void, Void, ResultMsg>(){
			// Each call builds its own progress dialog, which the task captures.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"获取数据中...");
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Any exception leaves result null, which ends in the generic failure toast.
					result  = JsonHelper.instance().serviceTime();
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result!=null && null!=result.Code){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						if(result.Content.serviceTimes!=null && result.Content.serviceTimes.size()>0){
							// Presets 30 minutes, which is 1800 in the server's unit, before the
							// wheel is shown; showServiceTimeView then syncs both to the wheel.
							chooseServiceTime=30*60;
							fuwushichangIv.setText("30");
							showServiceTimeView(result.Content.serviceTimes);
						}else{
							Toast.makeText(activity, "数据为空", Toast.LENGTH_SHORT).show();
						}
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						Intent intent = new Intent(activity,LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						startActivity(intent);
					}else{
						if(result.Msg!=null && !result.Msg.equals("")){
							Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
	
	
	/**
	 * 检查是否有房间
	 */
	private void checkRoomTask(){
		AsyncTask<Void, Void, ResultMsg> task  = new AsyncTask<Void, Void, ResultMsg>(){
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"正在检查是否有房间...");
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Sends the store id, party size, an empty string, StoreListActivity's static
					// storeId, the arrival text and the raw duration, all as strings.
					result  = JsonHelper.instance().bookingCheck(""+shopInfo.Id,""+renshuCount,"",StoreListActivity.storeId,storeBusinessHoursIv.getText().toString(),""+chooseServiceTime);
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result!=null && null!=result.Code){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						selectTechnician();
					}else if(result.Code.equals("119")){
						bookCheck=result.Content.bookCheck;
						showNoRoomDialog();
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						Intent intent = new Intent(activity,LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,BaseApplication.ONE);
						startActivity(intent);
					}else{
						if(result.Msg!=null && !result.Msg.equals("")){
							Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "检查是否有房间失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, "检查是否有房间失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
	//取日期部分（前10个字符）并加一个空格
	private String chuLiDate(String s){
	 	// Input must be at least 10 characters, or substring throws. For example, "abcdefghijkl"
	 	// becomes "abcdefghij " with the trailing space.
	 	return s.substring(0,10)+" ";
	}
	
	/**
	 * This local dialog, not the field, is what the listeners close. It ignores back and outside
	 * taps, so only closeTv or picking a suggested time dismisses it. A store selected when closeTv
	 * is tapped becomes the booking's store.
	 */
	private void showNoRoomDialog() {
		 Dialog dialog = new Dialog(activity, R.style.myDialog);
		 dialog.setContentView(R.layout.no_room_dialog_layout);
		 TextView yuyuetimeLv = (TextView)dialog.findViewById(R.id.yuyuetimeLv);
		 // The server's recommended time is shown as text only; tapping it does not change the
		 // form.
		 yuyuetimeLv.setText(""+bookCheck.RecommendedTime);
		 MyListView timeLv = (MyListView)dialog.findViewById(R.id.timeLv);
		 MyListView storeLv = (MyListView)dialog.findViewById(R.id.storeLv);
		 
		 // Each list gets an adapter only when it has entries; otherwise it stays empty.
		 if(bookCheck.LocalShopTimes!=null && bookCheck.LocalShopTimes.size()>0){
			// Rebuilt each time the dialog opens, so earlier selections do not carry over.
			LocalShopTimes = new ArrayList<NoRoomTime>();
			for(int i=0;i<bookCheck.LocalShopTimes.size();i++){
			 	NoRoomTime noRoomTime = new NoRoomTime();
			 	noRoomTime.isSeleck=false;
			 	noRoomTime.str = bookCheck.LocalShopTimes.get(i);
			 	LocalShopTimes.add(noRoomTime);
			 }
			
			noRoomTimeItemAdapter = new NoRoomTimeItemAdapter(activity,LocalShopTimes, new ChooseTimeCallBack() {
				@Override
				public void chooseTime(NoRoomTime chosenTime) {
					// Picking a time rewrites the arrival text and closes the dialog without
					// touching the store.
					storeBusinessHoursIv.setText(""+chosenTime.str);
					dialog.dismiss();
				}
			});
			timeLv.setAdapter(noRoomTimeItemAdapter);
		 }
		 
		 if(bookCheck.RecommendedShops!=null && bookCheck.RecommendedShops.size()>0){
			 noRoomStoreListItemAdapter = new NoRoomStoreListItemAdapter(activity,bookCheck.RecommendedShops,new SelectStoreCallBack() {
					@Override
					public void selectStore(Store store) {
						// Matches by Id and keeps at most one store selected. If A is selected and
						// B is tapped, A is cleared, B is set and xuanzestore becomes B. Tapping B
						// again clears it and sets xuanzestore to null.
						int size = bookCheck.RecommendedShops.size();
						for(int i=0;i<size;i++){
							if(bookCheck.RecommendedShops.get(i).Id==store.Id){
								if(bookCheck.RecommendedShops.get(i).isSelected){
									bookCheck.RecommendedShops.get(i).isSelected =false;
									xuanzestore = null;
								}else{
									bookCheck.RecommendedShops.get(i).isSelected =true;
									xuanzestore = store;
								}
							}else{
								bookCheck.RecommendedShops.get(i).isSelected = false;
							}
						}
						noRoomStoreListItemAdapter.notifyDataSetChanged();
					}
			 });
			 storeLv.setAdapter(noRoomStoreListItemAdapter);
		 }
		 
		dialog.findViewById(R.id.closeTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(xuanzestore!=null){
					// Later arrival-time requests and room checks use the new store's Id.
					shopInfo=xuanzestore;
					setData();
				}
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	private void getTipsTask(){
		AsyncTask<Void, Void, ResultMsg> task  = new AsyncTask<Void, Void, ResultMsg>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Uses a fixed key; whatever comes back, success text or error text, is
					// written into tipsTv, never a toast.
					result  = JsonHelper.instance().getTips("cl01");
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				if(result!=null && null!=result.Code){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						// Content.value holds the tip text on success.
						tipsTv.setText(""+result.Content.value);
					}else{
						if(result.Msg!=null && !result.Msg.equals("")){
							tipsTv.setText(""+result.Msg);
						}else{
							tipsTv.setText("获取信息失败");
						}
					}
				}else{
					tipsTv.setText("获取信息失败");
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 获取到店时间列表
	 */
	private void getPrepareTimesTask(final String shopId){
		// shopId is captured as a final String, so a later change to shopInfo does not affect a
		// running request.
		AsyncTask<Void, Void, ResultMsg> task  = new AsyncTask<Void, Void, ResultMsg>(){
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"获取时间中...");
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result  = JsonHelper.instance().getArriveShopTime(""+shopId);
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result!=null && null!=result.Code){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						 // Hours with an empty Minutes list are dropped, then days left with an
						 // empty Hours list. Otherwise the wheel handlers would call get on an
						 // empty list and throw. With no day left the popup is not shown.
						 shopSelectTimes.clear();
						 // Clearing first drops the previous response's days, so only this
						 // response's data is indexed.
						 shopSelectTimes.addAll(result.Content.ShopSelectTimes);
	        			 Iterator<ShopSelectTimesList> it = shopSelectTimes.iterator();
	        			 while(it.hasNext()){
	        			 	ShopSelectTimesList day = it.next();
	        			 	// Walks the hours backward so each removal does not shift hours not
	        			 	// yet visited; whole days are dropped through the iterator to avoid a
	        			 	// ConcurrentModificationException.
	        			 	for(int h=day.Hours.size()-1;h>=0;h--){
	        			 		if(day.Hours.get(h).Minutes.size()==0){
	        			 			day.Hours.remove(h);
	        			 		}
	        			 	}
	        			 	if(day.Hours.size()==0){
	        			 		it.remove();
	        			 	}
	        			 }
						 if(shopSelectTimes.size()>0){
							 showChooseTimePopup();
						 }else{
							 BaseApplication.showToast(activity, "数据为空");
						 }
					}else{
						// This request has no login branch, so any non-success code becomes a
						// toast.
						if(result.Msg!=null && !result.Msg.equals("")){
							BaseApplication.showToast(activity, ""+result.Msg);
						}else{
							BaseApplication.showToast(activity, "获取失败");
						}
					}
				}else{
					BaseApplication.showToast(activity, "获取失败");
				}
			}
		};
		task.execute();
	}
}
