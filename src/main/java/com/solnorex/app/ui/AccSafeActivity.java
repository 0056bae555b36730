/*
 * Shows the account security screen, which displays BaseApplication.phoneNum. Taps open
 * ChangeTelPhoneActivity or ForgetPasswordActivity, and back finishes the screen. initView must
 * run before initData, because initData writes into the TextView that initView looks up; if the
 * order were reversed, telPhoneTv would still be null.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.umeng.analytics.MobclickAgent;

public class AccSafeActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private TextView telPhoneTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_acc_safe);
		BaseApplication.addActivity(activity);
		initView();
		initData();
	}

	// 初始化界面
	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("账户安全");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		telPhoneTv = (TextView) findViewById(R.id.telPhoneTv);
		findViewById(R.id.modifyPhoneNumLayout)
				.setOnClickListener(this);
		findViewById(R.id.modifyPwdLayout).setOnClickListener(this);
	}

	// 赋值
	private void initData() {
		// Copied once when the screen is created; onResume leaves this text as it is.
		telPhoneTv.setText(BaseApplication.phoneNum);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.modifyPhoneNumLayout:
			// Each tap starts a new screen on top of this one, which stays in the back stack.
			startActivity(new Intent(activity, ChangeTelPhoneActivity.class));
			break;
		case R.id.modifyPwdLayout:
			Intent intent = new Intent(activity,
					ForgetPasswordActivity.class);
			// The extra is stored as a String, so the receiving screen can read "1" only through
			// getStringExtra, not through a boolean or int getter.
			intent.putExtra("isFinsh", "1");
			startActivity(intent);
			break;

		}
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
}
