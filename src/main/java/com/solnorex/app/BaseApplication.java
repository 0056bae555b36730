/*
 * Holds process-wide state in static fields and offers static helpers over it. onCreate creates
 * activityList and context, renames an old external cache folder, starts the Baidu map SDK and
 * asks once for a location whose callback fills latitude, longitude and cityName. Activities
 * register through addActivity, and exit, cancellationLanding and toHomePage walk that list to
 * finish all or some of them. Each of those three also resets the selection state held in
 * MoreServicesActivity. The static helpers rely on onCreate having run, since activityList and
 * context are null before it.
 */
package com.solnorex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.MoreServicesActivity;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/***
 * 基类
 */
public class BaseApplication extends Application {
	
	public static ArrayList<Activity> activityList;
	
	/**
	 * Set to the base context in onCreate; cancellationLanding starts LoginActivity with it and
	 * exit hands it to MobclickAgent.
	 */
	private static Context context;
	
	public static boolean isLogin=false;
	public static String  phoneNum="";
	/**
	 * Read by getSmallBalance, which truncates it to two decimal places.
	 */
	public static float  blance=0;
	public static int text_size=32;
	public static double latitude=0d;//纬度
	public static double longitude=0d;//经度
	public static String cityName="";//城市名称
	
	//筛选过滤条件
	public static String sex="";
	public static String age="";
	public static String workAge="";//工作年限
	public static String skill="";
	public static String startTime="";
	public static String endTime="";
	
	public static String LOGIN="login";//注销登录

	public static String   ONE="1";//标记
	
	public static String   ZERO="0";//标记
	
	public static int diitance=1;//标记范围
	
	public static boolean use_youmeng_Statistics = true ;//友盟统计
	
	public static boolean isFirst = true ;//程序是否是 第一次启动
	public static String city="成都市";//当前城市
	
	/**
	 * Replaces the context stored by onCreate, so later calls to cancellationLanding and exit use
	 * the new one.
	 */
	public static void setContext(Context context) {
		BaseApplication.context = context;
	}
	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		activityList = new ArrayList<Activity>();
		context = getBaseContext();
		// If the old folder exists, it is renamed to a dot-prefixed name, which Unix-style
		// listings hide; the boolean result of renameTo is ignored.
		String  oldpath=  Environment.getExternalStorageDirectory().getPath()+"/asynccaches";
    	File f   =   new   File(oldpath);
    	if ( f.exists() ){
    		String path =  Environment.getExternalStorageDirectory().getPath()+"/.changleImageCaches";
    		f.renameTo(new   File(path));
    	} 
		// The map SDK is initialized before baiDuLocation asks the locator for a fix.
		SDKInitializer.initialize(this);
		baiDuLocation();
	}
	
	
	/**
	 * Throws NullPointerException if called before onCreate has created activityList.
	 */
	public static void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	/***
	 * 退出
	 */
	public static void exit(){
		// Finishes every registered activity and clears MoreServicesActivity's selected services
		// and count. It then ends the Umeng session when use_youmeng_Statistics is true and kills
		// the app's own process.
		for(Activity ac:activityList){
			if(ac != null)
				ac.finish();
		}	
		MoreServicesActivity.addServices=null;
		MoreServicesActivity.yuyuerenshu=0;
		if (use_youmeng_Statistics) {
			MobclickAgent.onKillProcess(context); //退出程序时结束统计
		}
		android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
		System.exit(0);//常规java、c的标准退出法，返回值为0代表正常退出
	}
	
	public static void  cancellationLanding(){
		for(Activity ac:activityList){
			if(ac != null)
				ac.finish();
		}
		MoreServicesActivity.addServices=null;
		MoreServicesActivity.yuyuerenshu=0;
		// FLAG_ACTIVITY_NEW_TASK is required because context is the application's base context,
		// not an Activity, and Android needs a new task to start an activity from a non-activity
		// context.
		Intent i = new Intent(context, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public static void  toHomePage(){
		MoreServicesActivity.addServices=null;
		MoreServicesActivity.yuyuerenshu=0;
		for(Activity ac:activityList){
			if(ac != null){
				// getLocalClassName gives the class name relative to the application package, so
				// "ui.MainActivity" matches MainActivity in the ui package. The five listed
				// screens stay open, and every other registered activity is finished.
				String name=ac.getLocalClassName();
				if(!name.equals("ui.MainActivity") && !name.equals("ui.HomeActivity") && !name.equals("ui.TelephoneAppointmentActivity") 
						  && !name.equals("ui.FavoritesListActivity") && !name.equals("ui.PersonalCenterActivity")){
				ac.finish();
				}
			}
		}
	}
	
	public static void showToast(Context context,String str){
		// A null or empty message is replaced by a fixed placeholder text, so a toast always
		// appears.
		if(str !=null && !str.equals("")){
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, "正在建设中...", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/***
	 * 调用百度地图SDK
	 */
	private void baiDuLocation(){
		MyBaiBuLocation.instance().location(context, new LocationCallBack() {
			
			@Override
			public void location(double latitude,double longitude,String cityName) {
				// The callback copies the fix into the static fields and then calls destroy on the
				// shared locator, so only the first reported fix is stored.
				BaseApplication.cityName=cityName;
				BaseApplication.latitude =latitude;
				BaseApplication.longitude =longitude;
				MyBaiBuLocation.instance().destroy();
			}
		});
	}
	/***
	 * 保留两位小数
	 * @return
	 */
	public static float getSmallBalance(){
		// The float's decimal string is cut, so 0.29 stays 0.29 although the float lies just below
		// it. ROUND_DOWN truncates toward zero, e.g. 12.349 becomes 12.34 and -1.239 becomes -1.23.
		BigDecimal   b   =   new   BigDecimal(String.valueOf(BaseApplication.blance));  
		// Casting back to float can again give the nearest float rather than an exact two-decimal
		// value.
		return (float)	b.setScale(2,   BigDecimal.ROUND_DOWN ).doubleValue();

	}
	
}
