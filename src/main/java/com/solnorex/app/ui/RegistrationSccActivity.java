/*
 * Screen shown after a successful registration. On creation it fetches a tip text through
 * JsonHelper.getTips and shows it in tipsTv, leaving it blank on any failure. One button logs in
 * with the account and password that RegistrationActivityTow saved, updates BaseApplication.blance
 * on success and always moves on to MainActivity. Another button opens AccountRechargeActivity.
 * Both background calls swallow exceptions and hand null to onPostExecute.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class RegistrationSccActivity extends Activity implements
		OnClickListener {
	private Activity activity;
	/**
	 * Holds the tip text fetched in getTipsTask; it is blank after any failure.
	 */
	private TextView tipsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_registration_scc);
		BaseApplication.addActivity(activity);
		initView();
		// The tip request is started only after initView, because its result is written to tipsTv.
		getTipsTask();
	}

	private void initView() {
		// Both title-bar actions are hidden, so the screen is left only through its own buttons.
		findViewById(R.id.topBackBtn).setVisibility(View.GONE);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.topTitleTv)).setText("注册成功");

		tipsTv = (TextView) findViewById(R.id.tipsTv);

		findViewById(R.id.registration_scs__change_iv).setOnClickListener(this);
		findViewById(R.id.registration_scs_back_btn_iv).setOnClickListener(
				this);
		findViewById(R.id.egistration_scc_vieworder_iv).setOnClickListener(
				this);
		findViewById(R.id.registration_scc_navigation_iv).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Recharge opens AccountRechargeActivity and keeps this screen on the back stack.
		case R.id.registration_scs__change_iv:
			startActivity(new Intent(activity, AccountRechargeActivity.class));
			break;
		// This button logs in with the saved credentials and then moves on to MainActivity.
		case R.id.registration_scs_back_btn_iv:
			loginTask();
			break;
		case R.id.egistration_scc_vieworder_iv:
			BaseApplication.showToast(activity, "");
			break;
		case R.id.registration_scc_navigation_iv:
			BaseApplication.showToast(activity, "");
			break;
		}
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

	/***
	 * 登录
	 */
	private void loginTask() {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "正在进入首页...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg msg = null;
				try {
					// The credentials are the ones RegistrationActivityTow saved in
					// SharePreferenceManager.
					msg = JsonHelper.instance().login(
							SharePreferenceManager.instance().getAccount(
									activity),
							SharePreferenceManager.instance().getPassword(
									activity));

				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// Only a successful login updates the shared balance; a failed or null result
					// leaves BaseApplication.blance unchanged.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						BaseApplication.blance=result.Content.user.Balance;
					} 
				} 
				// MainActivity opens on every outcome, including a failed login, and this screen
				// is finished.
				startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			}
		};
		loginTask.execute();
	}

	/***
	 * 获取推荐消息文案
	 */
	private void getTipsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().getTips("cl06");
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				// A missing Code counts as failure; every non-success path leaves the tip blank,
				// whatever Msg says.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						tipsTv.setText("" + result.Content.value);
					} else if (result.Msg != null && !result.Msg.equals("")) {
						tipsTv.setText("");
					} else {
						tipsTv.setText("");
					}
				} else {
					tipsTv.setText("");
				}

			}
		};
		task.execute();
	}
}
