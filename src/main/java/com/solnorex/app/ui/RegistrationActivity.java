/*
 * First step of registration: the user enters a phone number, asks for an SMS code, then submits
 * the code for verification. Requesting a code swaps the request button for a countdown label,
 * starts a chain of one-second AsyncTasks and calls JsonHelper.getPhoneCode in the background. The
 * countdown chain shares the time field. Verifying calls JsonHelper.verifyPhoneCode; on success it
 * opens RegistrationActivityTow with the phone number and finishes this screen. Umeng page
 * statistics are reported in onResume and onPause only when BaseApplication.use_youmeng_Statistics
 * is set.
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
import com.umeng.analytics.MobclickAgent;

public class RegistrationActivity extends Activity implements OnClickListener {
	private Activity activity;
	/**
	 * Phone number input and SMS code input; both are read as plain text, and an empty string
	 * counts as missing.
	 */
	private EditText zhuceInputPhoneNumEt, zheceyanzhengmaEt;
	/**
	 * getsVerificationCodeIv is the tappable request-code button; getsVerificationCodeAginTv is
	 * the countdown label shown in its place while a resend is blocked.
	 */
	private TextView getsVerificationCodeIv, topRightTv,
			getsVerificationCodeAginTv;
	/**
	 * Seconds left in the resend countdown; setTimeTask decrements it once per tick and puts it
	 * back to 60 when it reaches 0, so it is 60 whenever no countdown is running.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_registration);
		BaseApplication.addActivity(activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		zhuceInputPhoneNumEt = (EditText) findViewById(R.id.zhuceInputPhoneNumEt);
		zheceyanzhengmaEt = (EditText) findViewById(R.id.zheceyanzhengmaEt);

		((TextView) findViewById(R.id.topTitleTv)).setText("注册");
		topRightTv = (TextView) findViewById(R.id.topRightTv);
		topRightTv.setText("登录");
		topRightTv.setOnClickListener(this);

		getsVerificationCodeIv = (TextView) findViewById(R.id.getsVerificationCodeIv);
		getsVerificationCodeAginTv = (TextView) findViewById(R.id.getsVerificationCodeAginTv);

		getsVerificationCodeIv.setOnClickListener(this);
		findViewById(R.id.yanzhengTv).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requesting a code passes true, so only the phone field is checked.
		case R.id.getsVerificationCodeIv:		
			checkInputInfo(true);

			break;
		case R.id.yanzhengTv:
			checkInputInfo(false);
			break;
		// Both the back arrow and the login text only close this screen.
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.topRightTv:
			activity.finish();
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

	/**
	 * Swaps the request button for the countdown label; while the button is GONE it cannot be
	 * tapped, so it cannot start a second countdown chain until the current one ends.
	 */
	private void showCountdown() {
		getsVerificationCodeAginTv.setVisibility(View.VISIBLE);
		getsVerificationCodeIv.setVisibility(View.GONE);
	}

	/***
	 * 检查输入框电话号码和验证码
	 */
	private void checkInputInfo(boolean isgetPhoneCode) {
		// Order of checks: the phone comes first for both actions; the code field is checked only
		// when verifying, so a code can be requested with it empty.
		if (zhuceInputPhoneNumEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "手机号不能为空");
		}else if(isgetPhoneCode){
			// The countdown starts before the request returns, so it runs even if sending the code
			// fails.
			showCountdown();
			setTimeTask();
			getYanZhengMaTask();
		} else if (zheceyanzhengmaEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "验证码不能为空");
		} else {
			// Only the entered code is sent for verification; the phone number is used later, when
			// forwarding to the next step.
			verifyPhoneCodeTask(zheceyanzhengmaEt.getText().toString());
		}
	}

	/***
	 * 重新发送倒计时
	 */
	private void setTimeTask() {
		// Each task sleeps one second off the main thread, then on the main thread decrements
		// time, updates the label and, unless time is zero, starts the next task. Trace: from 60
		// the first tick shows 59 with the resend text; sixty ticks later time hits 0, is reset to
		// 60 and the request button returns.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// An interrupted sleep just ends the tick early, and the tick still counts.
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				time--;
				getsVerificationCodeAginTv.setText(time + "秒后" + "\n" + "重新发送");
				if (time != 0) {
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

	/***
	 * 获取验证码
	 */
	private void getYanZhengMaTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// The dialog is built when the task is constructed on the calling thread, shown before
			// the background work and dismissed in onPostExecute on every path.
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
					// The phone number is read from the field at this moment; any exception leaves
					// msg null, which onPostExecute reports with the generic failure text.
					msg = JsonHelper.instance().getPhoneCode(
							zhuceInputPhoneNumEt.getText().toString(),"0");
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// A success code means the SMS was sent; otherwise the server's Msg is shown
					// when it is non-empty, else a fixed failure text.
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
					Toast.makeText(activity, "获取验证码失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/***
	 * 验证验证码
	 */
	private void verifyPhoneCodeTask(final String code) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "正在验证验证码...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().verifyPhoneCode(code);
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// On success the phone number is passed to RegistrationActivityTow under the
					// extra key "telphone", which that screen reads in onCreate, and this screen
					// is finished so Back does not return to it.
					if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						Intent intent=new Intent(activity, RegistrationActivityTow.class);
						intent.putExtra("telphone", zhuceInputPhoneNumEt.getText().toString());
					 startActivity(intent);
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
