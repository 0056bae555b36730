/*
 * Verifies a phone number by SMS code. The get-code button checks the phone field, swaps itself
 * for a countdown label, and starts a chain of one-second AsyncTasks that counts the shared time
 * field from 60 to 0; it also asks JsonHelper.getPhoneCode to send a code. The submit button
 * checks both fields and sends the code to JsonHelper.verifyPhoneCode; on success it sets the
 * static SelectTechnicianListActivity.showNext flag and finishes. Toolbar back and the hardware
 * back key both open LoginActivityTow, and the top-right link opens RegistrationActivity.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class FreeLandingBookingActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private EditText zhuceInputPhoneNumEt, zheceyanzhengmaEt;
	private TextView topRightTv, getsVerificationCodeIv, getsVerificationCodeAginTv;
	/**
	 * Seconds left in the resend countdown. Every tick of setTimeTask shares this field,
	 * decrements it once, and resets it to 60 when it reaches zero.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_registration_free_landing_booking);
		BaseApplication.addActivity(activity);
		initView();

	}

	private void initView() {
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		zhuceInputPhoneNumEt = (EditText) findViewById(R.id.zhuceInputPhoneNumEt);
		zheceyanzhengmaEt = (EditText) findViewById(R.id.zheceyanzhengmaEt);
		((TextView) findViewById(R.id.topTitleTv)).setText("免登陆预约");
		topRightTv = (TextView) findViewById(R.id.topRightTv);
		topRightTv.setText("注册");
		topRightTv.setOnClickListener(this);
		getsVerificationCodeIv = (TextView) findViewById(R.id.getsVerificationCodeIv);
		getsVerificationCodeAginTv = (TextView) findViewById(R.id.getsVerificationCodeAginTv);
		getsVerificationCodeIv.setOnClickListener(this);
		findViewById(R.id.lijiyueyueTv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRightTv:
			startActivity(new Intent(activity, RegistrationActivity.class));
			break;
		case R.id.getsVerificationCodeIv:
			checkInputInfo(true);
			break;
		case R.id.lijiyueyueTv:
			checkInputInfo(false);
			break;
		case R.id.topBackBtn:
			startActivity(new Intent(activity, LoginActivityTow.class));
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	// 手机虚拟返回按钮
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is consumed here, and it leads to LoginActivityTow just as the
		// toolbar back button does.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				startActivity(new Intent(activity, LoginActivityTow.class));
				activity.finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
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

	private void showCountdown() {
		// Hiding the get-code button while the label shows keeps a second countdown chain from
		// starting until the current one ends.
		getsVerificationCodeAginTv.setVisibility(View.VISIBLE);
		getsVerificationCodeIv.setVisibility(View.GONE);
	}

	private void checkInputInfo(boolean isgetPhoneCode) {
		if (zhuceInputPhoneNumEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "手机号不能为空");
		} else {
			if (isgetPhoneCode) {
				showCountdown();
				// The countdown starts before and apart from the code request, so it runs its full
				// 60 ticks even when the request fails.
				setTimeTask();
				getYanZhengMaTask();
			} else {
				// The code is checked only when submitting. The phone number must still be
				// non-empty, though it is not sent with the verification.
				if (zheceyanzhengmaEt.getText().toString().equals("")) {
					BaseApplication.showToast(activity, "验证码不能为空");
				} else {
					verifyPhoneCodeTask(zheceyanzhengmaEt.getText().toString());
				}
			}
		}
	}

	/* 重新发送验证码的倒计时,每秒更新一次 */
	private void setTimeTask() {
		AsyncTask<Void, Void, String> countdownTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Each task only waits one second off the UI thread. The counting happens in
					// onPostExecute on the UI thread, so time is only touched there.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A finished screen ends the chain.
				if (activity.isFinishing()) {
					return;
				}
				// The first tick turns 60 into 59 and shows 59. The sixtieth tick shows 0, after
				// which time goes back to 60 and the get-code button returns, about sixty seconds
				// after the press.
				time--;
				getsVerificationCodeAginTv.setText(time + "秒后\n重新发送");
				if (time != 0) {
					// Each tick schedules the next by starting a new task, so the chain continues
					// only while time is non-zero.
					setTimeTask();
				} else {
					time = 60;
					getsVerificationCodeAginTv.setVisibility(View.GONE);
					getsVerificationCodeIv.setVisibility(View.VISIBLE);
				}
			}
		};
		countdownTask.execute();
	}

	private void getYanZhengMaTask() {
		AsyncTask<Void, Void, ResultMsg> phoneCodeTask = new AsyncTask<Void, Void, ResultMsg>() {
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
					// The phone number is read from the field when the request runs, not when the
					// button was pressed.
					msg = JsonHelper.instance().getPhoneCode(zhuceInputPhoneNumEt.getText().toString(), "4");
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// Only a success code confirms sending. Any other code shows the server's Msg
					// if it is non-empty, else a generic toast, and the countdown keeps running
					// either way.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						Toast.makeText(activity, "验证码已发送到您的手机,请查收", Toast.LENGTH_SHORT).show();

					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		phoneCodeTask.execute();
	}

	private void verifyPhoneCodeTask(final String code) {
		AsyncTask<Void, Void, ResultMsg> verifyTask = new AsyncTask<Void, Void, ResultMsg>() {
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
					if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// A successful check sets the static showNext flag and finishes without
						// returning an intent result.
						SelectTechnicianListActivity.showNext=true;
						activity.finish();

					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "验证短信验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "验证短信验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		verifyTask.execute();
	}

}
