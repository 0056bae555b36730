/*
 * Second step of registration: it takes the phone number handed over by RegistrationActivity,
 * collects a name and a password, and calls JsonHelper.registration in an AsyncTask behind a
 * progress dialog. On success it saves the phone number as the account and the password through
 * SharePreferenceManager, then opens RegistrationSccActivity, which logs in with those saved
 * values. The back arrow goes back to a fresh first step.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class RegistrationActivityTow extends Activity implements OnClickListener {
	private Activity activity;
	/**
	 * Phone number from step one; getStringExtra gives null when the extra is missing.
	 */
	private String telphone="";
	private EditText nameEt,passwordEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_registration_tow);
		BaseApplication.addActivity(activity);
		telphone=getIntent().getStringExtra("telphone");
		initView();
	}

	private void initView() {
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		nameEt=(EditText) findViewById(R.id.nameEt);
		passwordEt=(EditText) findViewById(R.id.passwordEt);
		((TextView) findViewById(R.id.topTitleTv)).setText("注册");
		// The title-bar right action is hidden here; only the back arrow and the register button
		// respond.
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.registrationTv).setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.registrationTv:
			checkInputInfo();
			break;
		case R.id.topBackBtn:
			// Back opens a new first step rather than just closing, so the user must verify a code
			// again.
			startActivity(new Intent(activity, RegistrationActivity.class));
			activity.finish();
			break;

		}
	}
	/**
	 * Name is checked before password; the first empty field shows its own toast and stops the
	 * submit.
	 */
	private void checkInputInfo(){
		if(nameEt.getText().toString().equals("")){
			BaseApplication.showToast(activity, "姓名不能空");
			return;
		}
		if(passwordEt.getText().toString().equals("")){
			BaseApplication.showToast(activity, "登陆密码不能空");
			return;
		}
		// All ASCII spaces are removed, including inner ones, so "Li Lei" is sent as "LiLei"; the
		// checks above run on the unstripped text.
		registrationTask(nameEt.getText().toString().replaceAll(" ", ""),passwordEt.getText().toString().replaceAll(" ", ""));
	}
	

	/***
	 * 注册
	 */
	private void registrationTask(final String name,final String password) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "正在注册...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// Only the name and password are sent; an exception leaves msg null, which is
					// shown as the fixed failure toast.
					msg = JsonHelper.instance().registration(name, password);

				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// The phone from step one becomes the saved account, stored with the
						// stripped password; RegistrationSccActivity reads both back to log in, so
						// they are saved before it starts.
						SharePreferenceManager.instance().saveAccount(activity, telphone);
						SharePreferenceManager.instance().savePassword(activity, password);
						Intent intent = new Intent(activity,
								RegistrationSccActivity.class);
						startActivity(intent);
						finish();
						
					} else if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
				}

			}
		};
		task.execute();
	}

}
