/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and
 * submits it for verification. Requesting a code swaps the request button for a countdown label. A
 * chain of one-second AsyncTasks sharing the time field drives the countdown, and the request
 * button returns when it reaches zero. A verified code opens ForgetPasswordTowActivity with the
 * phone number and the isFinsh value received from the caller, then finishes this screen.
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

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	private Activity activity;
	private EditText zhuceInputPhoneNumEt, zheceyanzhengmaEt;
	private TextView getsVerificationCodeIv, getsVerificationCodeAginTv;
	/**
	 * Seconds left in the resend countdown. It is 60 while idle, drops by one per tick and goes
	 * back to 60 when a countdown ends. Setting it to 0 from outside stops the chain at its next
	 * tick.
	 */
	private int time = 60;
	/**
	 * Overwritten in onCreate by the caller's extra, which is null when the intent carries none.
	 * It is only passed on to the next step.
	 */
	private String isFinsh="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_forgerpassword);
		BaseApplication.addActivity(activity);
		isFinsh=getIntent().getStringExtra("isFinsh");
		initView();
	}

	private void initView() {
	    findViewById(R.id.topBackBtn).setOnClickListener(this);
		zhuceInputPhoneNumEt = (EditText) findViewById(R.id.zhuceInputPhoneNumEt);
		zheceyanzhengmaEt = (EditText) findViewById(R.id.zheceyanzhengmaEt);

		((TextView) findViewById(R.id.topTitleTv)).setText("找回密码");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);

		getsVerificationCodeIv = (TextView) findViewById(R.id.getsVerificationCodeIv);
		getsVerificationCodeAginTv = (TextView) findViewById(R.id.getsVerificationCodeAginTv);

		getsVerificationCodeIv.setOnClickListener(this);

		findViewById(R.id.yanzhengTv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getsVerificationCodeIv:
			checkInputInfo(true);
			break;
		case R.id.yanzhengTv:
			checkInputInfo(false);
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		default:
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes a running countdown stop on its next tick, as after a verified code.
		time = 0;
	}

	private void showCountdown() {
		getsVerificationCodeAginTv.setVisibility(View.VISIBLE);
		getsVerificationCodeIv.setVisibility(View.GONE);
	}

	// 验证
	private void checkInputInfo(boolean isgetPhoneCode) {
		if (zhuceInputPhoneNumEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "手机号不能为空");
		} else {
			if (isgetPhoneCode) {
				showCountdown();
				setTimeTask();
				getYanZhengMaTask();
			} else {

				if (zheceyanzhengmaEt.getText().toString().equals("")) {
					BaseApplication.showToast(activity, "验证码不能为空");
				} else {
					verifyPhoneCodeTask(
							zheceyanzhengmaEt.getText().toString()
							);
				}
			}
		}
	}

	// 计时60S
	private void setTimeTask() {
		// Each task sleeps one second in the background, then on the main thread decrements time
		// and either schedules the next task or ends the chain. Starting from 60, the label reads
		// 59 after one second. After 60 ticks time is 0, the label hides and the button reappears.
		// If time was set to 0 meanwhile, the tick makes it -1, which also ends the chain and
		// resets it to 60.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				time--;
				getsVerificationCodeAginTv.setText(time + "秒后\n重新发送");
				if (time > 0) {
					setTimeTask();
				} else {
					time = 60;
					getsVerificationCodeAginTv.setVisibility(View.GONE);
					getsVerificationCodeIv.setVisibility(View.VISIBLE);
				}
			}
		};
		task.execute();
	}

	// 获取验证码
	private void getYanZhengMaTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "正在获取验证码...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// The number is read from the input at request time, and the second argument
					// goes unchanged to JsonHelper.getPhoneCode.
					msg = JsonHelper
							.instance()
							.getPhoneCode(
									zhuceInputPhoneNumEt.getText().toString(),
									"2");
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
						Toast.makeText(activity, "验证码已发送到您的手机,请查收",
								Toast.LENGTH_SHORT).show();
					} else if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute();
	}

	// 验证验证码
	private void verifyPhoneCodeTask(final String code) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "正在验证验证码...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// Only the entered code is sent; the phone number is not part of this request.
					msg = JsonHelper.instance().verifyPhoneCode(
							code);
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {

						Intent intent = new Intent(activity,
								ForgetPasswordTowActivity.class);
						intent.putExtra("telphone", zhuceInputPhoneNumEt
								.getText().toString());
						intent.putExtra("isFinsh", isFinsh);
						startActivity(intent);
						// Ends the running countdown at its next tick instead of letting it keep
						// rescheduling after this screen finishes.
						time = 0;
						activity.finish();
					} else if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "验证短信验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "验证短信验证码失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
}
