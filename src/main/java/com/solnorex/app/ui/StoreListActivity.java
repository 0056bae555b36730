/*
 * Lists stores fetched from the server, lets the user filter them by region and business district
 * or sort them by distance, and opens either a store's detail screen or a map of the listed
 * stores. Control runs from searchShopsTask to baiDuLocation, whose callback runs
 * computeDistances, so distances exist only after both the fetch and a location fix have
 * completed. storeList is what the adapter shows and what sort() reorders, while storeListYuanshi
 * keeps the server order so the default sort can restore it. The region popup fetches regions
 * through regionsTask each time it opens and fills its district column through showRegionsData.
 * Choosing a district starts a new search.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.RegionsListItemAdapter;
import com.solnorex.app.adapter.RegionsListTowItemAdapter;
import com.solnorex.app.adapter.SortRegionsListItemAdapter;
import com.solnorex.app.adapter.StoreListItemAdapter;
import com.solnorex.app.baidu.location.BaiDuMapLocation;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.data.BusinessDistricts;
import com.solnorex.app.data.Regions;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Shops;
import com.solnorex.app.data.SortingData;
import com.solnorex.app.data.Store;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends Activity implements View.OnClickListener{

	/**
	 * Intent extra key under which a tapped Store is passed to StoreDetailActivity.
	 */
	public static final String storeInfo = "storeInfo";
	/**
	 * Comma-separated Ids of stores whose distance is at least BaseApplication.diitance, built by
	 * computeDistances and emptied in onCreate; being static, it is shared by every instance of
	 * this class.
	 */
	public static String storeId = "";
	
	private TextView sortNameTv;
	private TextView regionsNameTv;
	
	private ListView storeListView;
	
	/**
	 * The list the adapter displays; sort() reorders it in place and each successful search
	 * replaces its contents.
	 */
	private ArrayList<Store> storeList;
	
	/**
	 * Server order of the latest search, used to undo distance sorting.
	 */
	private ArrayList<Store> storeListYuanshi = new ArrayList<Store>();
	
	private StoreListItemAdapter storeListItemAdapter;
	
	private Activity activity;
	
	/**
	 * -1 marks that no location fix has arrived yet; computeDistances() checks the longitude for this value.
	 */
	private double latitudeValue = -1;

	private double longitudeValue = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		activity = this;
		BaseApplication.activityList.add(this);
		storeId = "";
		initView();
		initListView();
		// Empty region and district codes request the first list; the rest of the loading order
		// follows from searchShopsTask.
		searchShopsTask("", "");
	}
	
	private void initView(){
		((TextView)findViewById(R.id.topTitleTv)).setText("门店");
		sortNameTv = (TextView)findViewById(R.id.sortNameTv);
		regionsNameTv = (TextView)findViewById(R.id.regionsNameTv);
	    findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.topRightTv).setBackgroundResource(R.drawable.store_list_top_right_icon);
		findViewById(R.id.topRightTv).setOnClickListener(this);
		storeListView = (ListView)findViewById(R.id.storeListView);
		findViewById(R.id.showRegionalPopup).setOnClickListener(this);
		findViewById(R.id.sortingLayout).setOnClickListener(this);
	}
	
	private void initListView(){
		storeList = new ArrayList<Store>();
		storeListItemAdapter = new StoreListItemAdapter(activity, storeList,storeListView);
		storeListView.setAdapter(storeListItemAdapter);
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(activity, StoreDetailActivity.class);
				// Reads the displayed list, so the position matches the current sort order.
				intent.putExtra(storeInfo, (Serializable)storeList.get(position));
				startActivity(intent);
			}
			
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		BaseApplication.activityList.remove(this);
	}
   
   @Override
   public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.sortingLayout:
		showSortingPopup();
		   break;
	   case R.id.showRegionalPopup:
		   showRegionalPopup();
		   break;
	   case R.id.topBackBtn:
		   activity.finish();
		   break;
	   case R.id.topRightTv:
		   // Hands the map screen this same list object through a static field, so it sees the
		   // current contents and order.
		   BaiDuMapLocation.storeList = storeList;
		   startActivity(new Intent(activity, BaiDuMapLocation.class));
		   break;
	default:
		break;
	}
   }
   
	private void showRegionalPopup() {
		
	     View view = LayoutInflater.from(activity).inflate(R.layout.choose_regional_popup, null);
	     // The popup is rebuilt on each open; its adapters start on whatever regions and
	     // topDistrictList already hold and are refreshed when regionsTask returns.
	     regionOneLv = (ListView) view.findViewById(R.id.regionOneLv);
	     regionTowLv = (ListView) view.findViewById(R.id.regionTowLv);
	     view.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {  
	            
	            @Override  
	            public void onClick(View v) {  
	                   // pop is assigned further down, before the popup is shown, so it is set by
	                   // the time this listener can run.
	                   pop.dismiss();  
	            }  
	        });  
	     regionsListItemAdapter = new RegionsListItemAdapter(activity, regions);
	     regionOneLv.setAdapter(regionsListItemAdapter);
	     regionOneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				regionsListItemAdapter.setChecked(position);
				regionsListItemAdapter.notifyDataSetChanged();
				
				// Fills the second column with the business districts of the tapped region.
				showRegionsData(position);
				
			}
		});
	     
	     regionsListTowItemAdapter = new RegionsListTowItemAdapter(activity, topDistrictList);
		 regionTowLv.setAdapter(regionsListTowItemAdapter);
		 
		 regionTowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				pop.dismiss();
				// The region name and code come from the checked row of the first column; the
				// tapped district supplies only its Code.
				regionsNameTv.setText(""+regions.get(regionsListItemAdapter.getChecked()).Name);
				searchShopsTask(regions.get(regionsListItemAdapter.getChecked()).Code, ""+topDistrictList.get(position).Code);
			}
		});
	     pop = PopupWindowUtils.popupWindowWithNoBg(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	     pop.showAsDropDown(findViewById(R.id.showRegionalPopup));
	     // Regions are fetched again on every open; a success replaces the list and shows the
	     // districts of the first region.
	     regionsTask();
	}
	
	private PopupWindow sortingPopup;
	private ListView sortingOneLv;
	
	private void showSortingPopup(){
	     View view = LayoutInflater.from(activity).inflate(R.layout.choose_sorting_popup, null);
	     sortingOneLv = (ListView) view.findViewById(R.id.sortingOneLv);
	     view.findViewById(R.id.tvTv).setOnClickListener(new View.OnClickListener() {  
	            
	            @Override  
	            public void onClick(View v) {  
	            	sortingPopup.dismiss();  
	            }  
	        });  
	     
	     final List<SortingData> list = new ArrayList<SortingData>();
	     SortingData sortingData = new SortingData();
	     sortingData.name = "默认排序";
	     list.add(sortingData);
	     
	     SortingData sortingData1 = new SortingData();
	     sortingData1.name = "距离排序";
	     list.add(sortingData1);
	     
	     final SortRegionsListItemAdapter sortRegionsListItemAdapter = new SortRegionsListItemAdapter(activity, list);
	     sortingOneLv.setAdapter(sortRegionsListItemAdapter);
	     sortingOneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps once the popup is no longer showing.
				if (sortingPopup != null && sortingPopup.isShowing()) {
					sortNameTv.setText(""+list.get(position).name);
					
					sortRegionsListItemAdapter.setChecked(position);
					sortRegionsListItemAdapter.notifyDataSetChanged();
					
					sortingPopup.dismiss();
					// Positions match the two entries built above: 0 is the default order, 1 is
					// distance order.
					sort(position);
				}
			}
		});
	     sortingPopup = PopupWindowUtils.popupWindow(activity, view, R.drawable.app_logo , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	     sortingPopup.showAsDropDown(findViewById(R.id.sortingLayout));
	}
	
	/**
	 * index   0  默认排序  1  距离排序
	 * @param index
	 */
	private void sort(int index){
		// Restores the server order from storeListYuanshi. Both lists hold the same Store objects,
		// so distances written by computeDistances() stay visible.
		if (index == 0) {
			storeList.clear();
			storeList.addAll(storeListYuanshi);
			storeListItemAdapter.notifyDataSetChanged();
		}else if (index == 1) {
			int size = storeList.size();
            // Swap-based sort ascending by Distance, in which equal distances may change their
            // relative order. Stores without a usable position have Distance 0 and so come first.
            // For example, distances 3.2, 0, 1.5 become 0, 3.2, 1.5 after the first pass and 0,
            // 1.5, 3.2 after the second.
            for(int i = 0; i < size - 1; i++){
                for(int j = i + 1; j < size; j++){
                    if(storeList.get(i).Distance > storeList.get(j).Distance){
                    	Store temp = storeList.get(i);
	                     storeList.set(i, storeList.get(j));
	                     storeList.set(j, temp);
                    }
                }
            }
            storeListItemAdapter.notifyDataSetChanged();
		}
	}
	
	 /**
     * 读取当前定位方位
     */
    private void baiDuLocation(){
    	// The callback stores the fix, gives it to the adapter and only then computes distances,
    	// so computeDistances sees the new coordinates.
    	MyBaiBuLocation.instance().location(activity, new LocationCallBack() {
			
 			@Override
 			public void location(double latitude, double longitude, String city) {
 				latitudeValue = latitude;
 				longitudeValue = longitude;
 				storeListItemAdapter.setLocation(latitude, longitude);
 				storeListItemAdapter.notifyDataSetChanged();
 				computeDistances();
 			}
 		});
    }
    
    private void computeDistances(){
    	// Without a fix only a toast is shown and no store's distance is changed.
    	if(longitudeValue == -1 ){
    		BaseApplication.showToast(activity, "请等待定位完成");
    	}else {
    		storeId = "";
    		/*计算各门店距离 */
    		int size = storeList.size();
    		for(int i = 0 ; i < size ; i ++){
    			Store store = storeList.get(i);
    			// Position is read as "longitude|latitude": the part after the bar becomes the
    			// latitude of the LatLng below.
    			if(!store.Position.equals("") && (store.Position+"").indexOf("|")!=-1){
    				String[] lngLat = store.Position.split("\\|");
    				if(lngLat != null && lngLat.length == 2 && !lngLat[0].equals("") && !lngLat[1].equals("")){
    					LatLng storePoint = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
       			        LatLng myPoint = new LatLng(latitudeValue, longitudeValue);
       			        // DistanceUtil returns meters, so dividing by 1000 gives kilometers.
       			        double juli = DistanceUtil.getDistance(storePoint, myPoint) / 1000;
       			        String distanceText = CommonUtils.chuliTime(""+juli);
       			        double distance =  Double.parseDouble(distanceText);
       			        storeList.get(i).Distance = distance;
       			        // Stores at or beyond the server's distance threshold are collected into
       			        // storeId; for example, with diitance 5, stores at 3.0, 5.0 and 8.2 km
       			        // with Ids 7, 9 and 12 give "9,12,".
       			        if(BaseApplication.diitance <= storeList.get(i).Distance) {
       			        	storeId = storeId + storeList.get(i).Id + ",";
       			        }
    				}else {
		    			storeList.get(i).Distance = 0;
		    		}
    			}else {
	    			// Stores without a usable position get 0, so distance sorting still has a
	    			// value for them.
	    			storeList.get(i).Distance = 0;
	    		}
    		}
    	}
    	try {
			// Drops the trailing comma, so "9,12," becomes "9,12"; when storeId is empty,
			// substring(0, -1) throws and the catch leaves it empty.
			storeId = storeId.substring(0, storeId.length()-1);
		} catch (Exception e) {
		}
    }
	
	private void searchShopsTask(final String regionCode, final String businessDistrictCode) {
		AsyncTask<Void, Void, Shops> task = new AsyncTask<Void, Void, Shops>(){
			// Created when the task object is built, shown in onPreExecute and dismissed in
			// onPostExecute whatever the result.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"获取门店中...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected Shops doInBackground(Void... params) {
				Shops shops = null;
				try {
					shops = JsonHelper.instance().searchShops(regionCode, businessDistrictCode);
				} catch (Exception e) {}
				return shops;
			}

			@Override
			protected void onPostExecute(Shops result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result != null){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						// Saved before distances are computed, because computeDistances compares
						// each store against it.
						BaseApplication.diitance = result.Content.Distance;
						
						// Each search replaces both lists, so any earlier sort is discarded and
						// the list shows server order again.
						storeList.clear();
						storeListYuanshi.clear();
						storeListYuanshi.addAll(result.Content.shopSummarys);
						storeList.addAll(result.Content.shopSummarys);
						storeListItemAdapter.notifyDataSetChanged();
						
						// Location is requested after every successful search so the newly loaded
						// stores get distances.
						baiDuLocation();
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						// The login code sends the user to LoginActivity with the LOGIN flag and
						// leaves the current list unchanged.
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,BaseApplication.ONE);
						startActivity(intent);
					}else if(result.Msg != null && !result.Msg.equals("")){
						Toast.makeText(activity,""+result.Msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity,"获取门店失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "获取门店失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		task.execute();
			
	}
	
	private PopupWindow pop;
	private ListView regionOneLv;
	private ListView regionTowLv;
	private RegionsListItemAdapter regionsListItemAdapter;
	private RegionsListTowItemAdapter regionsListTowItemAdapter;
	private List<BusinessDistricts> topDistrictList = new ArrayList<BusinessDistricts>();

	private List<Regions> regions = new ArrayList<Regions>();
	private void regionsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>(){
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"获取中...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					resultMsg = JsonHelper.instance().regions();
				} catch (Exception e) {}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result != null){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						// A missing or empty region list keeps the previous regions and only shows
						// a toast.
						if(result.Content != null && result.Content.regions !=null && result.Content.regions.size() > 0){
							regions.clear();
							regions.addAll(result.Content.regions);
							// After a fresh load, the second column shows the first region's
							// districts.
							showRegionsData(0);
						}else{
							Toast.makeText(activity,"数据为空", Toast.LENGTH_SHORT).show();
						}
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,BaseApplication.ONE);
						startActivity(intent);
					}else if(result.Msg != null && !result.Msg.equals("")){
						Toast.makeText(activity,""+result.Msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity,"获取失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity,"获取失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		task.execute();
		
	}
	
	private void showRegionsData(int pos){
		topDistrictList.clear();
        // pos must index regions; callers pass either a tapped row or 0 after a non-empty load.
        topDistrictList.addAll(regions.get(pos).BusinessDistricts);
        // Refreshes the first column so its checked row is redrawn.
        regionsListItemAdapter.notifyDataSetChanged();
		// Setting the adapter again redraws the second column from the refilled topDistrictList.
		regionTowLv.setAdapter(regionsListTowItemAdapter);
	}
	
}
