/*
 * Shows a screen with a single button that places a call to a fixed service number. takePhone
 * sends an android.intent.action.CALL intent with a tel: URI and shows a toast if starting it
 * throws. Analytics sessions are reported in onResume and onPause when enabled.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 电话预约的activity
 */
public class TelephoneAppointmentActivity extends Activity implements
		OnClickListener {
	private Activity activity;
	/**
	 * Number appended to "tel:" when the call intent is built.
	 */
	private static final String teiphoneNo ="400 000 0000";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telephone_appointment);
		activity =this;
		BaseApplication.addActivity(this);
		initView();
	}
	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("拨打电话");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		// The back button is hidden, so this screen offers no on-screen way back.
		findViewById(R.id.topBackBtn).setVisibility(View.GONE);
		findViewById(R.id.dialTelephoneBtn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialTelephoneBtn:
			takePhone();
			break;

		default:
			break;
		}
	}
	
	private void takePhone(){
		try {
			// The CALL action places the call directly rather than opening the dialer; any
			// exception from building or starting the intent, such as a missing call permission or
			// no handling activity, ends in the failure toast.
			Intent phoneIntent = new Intent("android.intent.action.CALL",  
			 		Uri.parse("tel:"+teiphoneNo));
             //启动
             startActivity(phoneIntent); 
		} catch (Exception e) {
			BaseApplication.showToast(activity, "调用拨打电话失败");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(BaseApplication.use_youmeng_Statistics)MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics)MobclickAgent.onPause(this);
	}

}
