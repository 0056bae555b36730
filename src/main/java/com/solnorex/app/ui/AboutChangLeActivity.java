/*
 * Shows a fixed about screen titled 关于常乐 whose only action is a back button that finishes it. On
 * creation the activity registers itself with BaseApplication. It reports resume and pause to
 * MobclickAgent only while BaseApplication.use_youmeng_Statistics is true.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.umeng.analytics.MobclickAgent;

public class AboutChangLeActivity extends Activity implements
		View.OnClickListener {
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_about_changle);
		BaseApplication.addActivity(activity);
		initView();
	}

	// 初始化界面
	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("关于常乐");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button gets this listener in initView, so any other id falls through and
		// does nothing.
		case R.id.topBackBtn:
			activity.finish();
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
