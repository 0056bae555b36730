/*
 * Shows the extra services held in the static addServices list, keeps a running total price and
 * unit count, and returns the selection to the caller. The caller must fill addServices before
 * starting this screen, because initAdapter, initData and the confirm handler all read it
 * directly. Each selection change reported by the adapter recomputes the totals and refreshes the
 * list. The confirm button encodes the choices into result extras and finishes with result code 3.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.MoreServicesListItemAdapter;
import com.solnorex.app.callback.SelectMoreServiceCallBack;
import com.solnorex.app.data.MoreService;
import com.solnorex.app.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 更多服务界面
 *
 */
public class MoreServicesActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Static so the caller can set it before launch; the same list is handed to the adapter and
	 * read again for totals and for the result.
	 */
	public static List<MoreService> addServices;
	private TextView totalAmountTv,severalTv;
	private MoreServicesListItemAdapter moreServicesListItemAdapter;
	private ListView moreServiceLv;	
	//预约人数
	public static int yuyuerenshu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_more_services);
		BaseApplication.addActivity(activity);
		initView();
		initAdapter();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}
	
	private void initView() {
		((TextView)findViewById(R.id.topTitleTv)).setText("更多服务");
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		totalAmountTv=(TextView) findViewById(R.id.totalAmountTv);
		severalTv=(TextView) findViewById(R.id.severalTv);

		findViewById(R.id.confirmationPaymentBtnTv).setOnClickListener(this);
		moreServiceLv=(ListView) findViewById(R.id.moreServiceLv);
	}
	private void initAdapter(){
		moreServicesListItemAdapter=new MoreServicesListItemAdapter(activity,addServices,new SelectMoreServiceCallBack() {
			@Override
			public void SelectService(MoreService service) {
				initData();
				moreServicesListItemAdapter.notifyDataSetChanged();
			}
		});
		moreServiceLv.setAdapter(moreServicesListItemAdapter);
	}
	/**
	 * Example: one service priced 50 with number 2 and one priced 30 with number 1 give count 3
	 * and amount 130.0, passed on as the strings "130.0" and "3".
	 */
	private void initData() {
		int count=0;
		float amount=0;
		int size=addServices.size();
		for(int i=0;i<size;i++){
			count+=addServices.get(i).number;

			float itemAmount=addServices.get(i).Price*((float)addServices.get(i).number);
			amount+=itemAmount;
		}
		setTotalAmount(""+amount,""+count);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.confirmationPaymentBtnTv:
			String extraIdsStr="";
			String extraNamesStr="";
			int size=addServices.size();
			// Each Id is repeated once per unit while each name appears once with its quantity, so
			// Id 7 with number 2 and Id 9 with number 1 give "7,7,9," and "A*2,B*1,"; a service
			// with number 0 adds nothing.
			for(int i=0;i<size;i++){
			   boolean firstOfService=true;
				for(int u=0;u<addServices.get(i).number;u++){
					 extraIdsStr+=addServices.get(i).Id+",";
					if(firstOfService){
						firstOfService=false;
						extraNamesStr+=addServices.get(i).Name+"*"+addServices.get(i).number+",";
					}

				}

			}
			try{
				// Drops the trailing comma; when every number is zero both strings are empty,
				// substring throws, and the empty strings are sent as they are.
				extraIdsStr=extraIdsStr.substring(0, extraIdsStr.length()-1);
				extraNamesStr=extraNamesStr.substring(0, extraNamesStr.length()-1);

			}catch (Exception e){
			}
			Intent data = new Intent();
			data.putExtra("extraIdsStr", extraIdsStr);
			// The total is taken from the displayed text, so it carries the currency prefix added
			// in setTotalAmount.
			data.putExtra("totalAmount", totalAmountTv.getText().toString());
			data.putExtra("extraNamesStr", extraNamesStr);
			setResult(3, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置总价格,和人数
	 * 
	 */
	private void setTotalAmount(String totalAmount,String severalStr){
		totalAmountTv.setText("￥"+CommonUtils.chuliTime(totalAmount));
		severalTv.setText(""+severalStr);
	}
	
}
