/*
 * Runs the first step of changing the account phone number: it shows BaseApplication.phoneNum,
 * asks the server to text a code, checks the code the user types, and opens RegistrationActivity
 * when the check succeeds. Both server calls use an AsyncTask that shows a progress dialog in
 * onPreExecute, calls JsonHelper off the UI thread, turning any exception into a null result, and
 * dismisses the dialog in onPostExecute. A failed call shows the server's Msg if it has one, and a
 * fixed message otherwise. Umeng statistics are reported on resume and pause only when
 * BaseApplication.use_youmeng_Statistics is set.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

public class ChangeTelPhoneActivity extends Activity implements View.OnClickListener
{
	private Activity activity;
	private TextView telPhoneTv ;
	private EditText zheceyanzhengmaEt ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_change_telphone);
		// Registers the activity with the application's activity list.
		BaseApplication.addActivity(activity);
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("更换手机号");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		
		telPhoneTv = (TextView) findViewById(R.id.telPhoneTv);
		zheceyanzhengmaEt = (EditText) findViewById(R.id.zheceyanzhengmaEt);
		
		findViewById(R.id.getsVerificationCodeIv).setOnClickListener(this);
		findViewById(R.id.nextBtnTv).setOnClickListener(this);
	}
	
	private void initData() {
		telPhoneTv.setText("手机号："+BaseApplication.phoneNum);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.getsVerificationCodeIv:
			getYanZhengMaTask();
			break;
		case R.id.nextBtnTv:
			String code = zheceyanzhengmaEt.getText().toString();
			// Only an empty field is rejected; a code made of spaces is still sent to the server.
			if(code.equals("")){
				BaseApplication.showToast(activity, "请输入短信验证码");
				return ;
			}
			verifyPhoneCodeTask(code);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onPause(this);
	}
	
	/**
	 * 发送短信获取验证码
	 */
	private void getYanZhengMaTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// The dialog is created when the task object is built, on the UI thread, before
			// execute is called.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在获取验证码...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// The code is requested for the logged-in user's number, which 个人中心 loaded
					// before 账户安全 opened. The second argument "3" is passed unchanged.
					msg = JsonHelper.instance().getPhoneCode(PersonalCenterActivity.userCenter.User.PhoneNumber, "3");
				} catch (Exception e) {
					msg = null;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);

				progressDialog.dismiss();

				if (result != null) {
					// Any non-success code falls through to the server message, and a blank
					// message falls back to the fixed failure text.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						Toast.makeText(activity, "验证码已发送到您的手机,请查收", Toast.LENGTH_SHORT).show();
					}else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 验证短信验证码
	 */
	private void verifyPhoneCodeTask(final String code) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在验证验证码...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// The server call receives only the typed code, so it relies on the earlier
					// send request to know which number the code belongs to.
					msg = JsonHelper.instance().verifyPhoneCode(code);
				} catch (Exception e) {
					msg = null;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// This screen is not finished, so Back from RegistrationActivity returns
						// here.
						startActivity(new Intent(activity,RegistrationActivity.class));
					}else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "验证短信验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "验证短信验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
}
