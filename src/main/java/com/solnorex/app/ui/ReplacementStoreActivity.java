/*
 * Lets the user choose another store from the shops of a Technician passed in through the intent.
 * The Technician's Shops fill a list that the ReplacementStoreListItemAdapter displays. Picking a
 * row triggers the adapter's SelectStoreCallBack, which stores the choice in the static
 * SelectServiceTimeActivity.store and closes the screen. That static field is how the choice
 * reaches the caller.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.ReplacementStoreListItemAdapter;
import com.solnorex.app.callback.SelectStoreCallBack;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ReplacementStoreActivity extends Activity implements OnClickListener {
	private Activity activity;
	private ListView storeListView;
	private ReplacementStoreListItemAdapter replacementStoreListItemAdapter;
	/**
	 * Backing list shared by reference with the adapter; refilling it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<Store> list =new ArrayList<Store>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_store_list);
		activity =this;
		BaseApplication.activityList.add(this);
		list.clear();
		initView();
		// initListView must run before initListViewData, which calls notifyDataSetChanged on the
		// adapter that initListView creates.
		initListView();
		initListViewData();
	}
   
	private void initView(){
		((TextView)findViewById(R.id.topTitleTv)).setText("更换门店");
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		storeListView =(ListView)findViewById(R.id.storeListViewLv);
	}
	private void initListViewData(){
		list.clear();
		// Expects the caller to put a Bundle under "intent" that holds a Serializable Technician
		// under "bundle"; its Shops become the rows.
		Bundle bundle =getIntent().getExtras().getBundle("intent");
	Technician	technician =(Technician)bundle.getSerializable("bundle");	
		list.addAll(technician.Shops);
		replacementStoreListItemAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			// 统计代码
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			// 统计代码
			MobclickAgent.onPause(this);

		}
	}
	private void initListView() {
		replacementStoreListItemAdapter=new ReplacementStoreListItemAdapter(activity, list, new SelectStoreCallBack() {
			
			@Override
			public void selectStore(Store store) {
				// The choice goes back through the static SelectServiceTimeActivity.store rather
				// than a result intent, and then this screen closes.
				SelectServiceTimeActivity.store=store;
				activity.finish();
			}
		});

		storeListView.setAdapter(replacementStoreListItemAdapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topBackBtn:
			activity.finish();
			break;
		}
		
	}

}
