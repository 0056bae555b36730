/*
 * Shows a second login screen whose leaving and successful login both simply finish it, returning
 * to whatever started it. Besides the login, register and forgot-password entries, it has a layout
 * that opens FreeLandingBookingActivity. onResume fills the fields and checkbox from
 * SharePreferenceManager but never submits them, so a request starts only from the login button.
 * checkInputInfo guards empty fields, loginTask calls JsonHelper.login on a background thread, and
 * on SUCCESS_CODE the balance is stored and saveAccInfo writes or clears the saved credentials
 * before closing.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class LoginActivityTow extends Activity implements View.OnClickListener {

	private Activity activity;

	private EditText telphoneEt, pwdEt;

	private TextView topRightTv;

	private CheckBox saveAccCheckBox;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_login_tow);
		BaseApplication.addActivity(activity);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.loginTv).setOnClickListener(this);
		this.findViewById(R.id.freeReservationLoginLayout)
				.setOnClickListener(this);
		this.findViewById(R.id.topBackBtn).setOnClickListener(this);
		telphoneEt = (EditText) this.findViewById(R.id.telphoneEt);
		pwdEt = (EditText) this.findViewById(R.id.pwdEt);
		topRightTv = (TextView) this.findViewById(R.id.topRightTv);
		topRightTv.setText("注册");
		topRightTv.setOnClickListener(this);
		topRightTv.setVisibility(View.VISIBLE);
		this.findViewById(R.id.forgetPasswordTv).setOnClickListener(this);

		saveAccCheckBox = (CheckBox) this.findViewById(R.id.saveAccCheckBox);
		saveAccCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.forgetPasswordTv:
			Intent i = new Intent(activity, ForgetPasswordActivity.class);
			i.putExtra("isFinsh", "0");
			startActivity(i);
			break;

		case R.id.loginTv:
			checkInputInfo();
			break;

		// Opens the booking flow on top of this screen; this screen stays in the back stack
		// underneath.
		case R.id.freeReservationLoginLayout:
			startActivity(new Intent(activity,FreeLandingBookingActivity.class));
			break;

		case R.id.topBackBtn:
			goBack();
			break;

		case R.id.topRightTv:
			startActivity(new Intent(activity, RegistrationActivity.class));
			break;
		}

	}

	/**
	 * Back is consumed on key-down and handled by goBack, keeping the hardware key and the top
	 * back button identical; other events go to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Only this screen closes; the app keeps running with whatever activity lies underneath.
	 */
	private void goBack() {
		activity.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}

		telphoneEt.setText(SharePreferenceManager.instance().getAccount(
				activity));
		pwdEt.setText(SharePreferenceManager.instance()
				.getPassword(activity));
		// The box is ticked exactly when an account is stored, since saveAccInfo stores empty
		// strings whenever it was unticked at the last successful login.
		if (telphoneEt.getText().toString().equals("")) {
			saveAccCheckBox.setChecked(false);
		} else {
			saveAccCheckBox.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}

	private void checkInputInfo() {
		// Account is checked first, then password; each empty case shows one toast and starts no
		// request.
		if (telphoneEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "账号不能为空");
		} else if (pwdEt.getText().toString().equals("")) {
			BaseApplication.showToast(activity, "密码不能为空");
		} else {
			loginTask();
		}

	}

	private void loginTask() {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			// Created on the UI thread with the task so the same dialog is shown before the
			// request and dismissed after it.
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "登陆中...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected LoginMsg doInBackground(Void... params) {
				// An exception during the request leaves msg null, which onPostExecute turns into
				// the generic failure toast.
				LoginMsg msg = null;
				try {
					msg = JsonHelper
							.instance()
							.login(LoginActivityTow.this.telphoneEt.getText()
									.toString(),
									LoginActivityTow.this.pwdEt.getText()
											.toString());
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// SUCCESS_CODE is the only success case; a non-empty server message is shown
					// as is, anything else gets the generic failure text.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {

						BaseApplication.blance = result.Content.user.Balance;

						saveAccInfo();

					} else if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(LoginActivityTow.this.activity,
								"" + result.Msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivityTow.this.activity, "登陆失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivityTow.this.activity, "登陆失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		loginTask.execute();
	}

	private void saveAccInfo() {
		BaseApplication.isLogin = true;
		BaseApplication.phoneNum = this.telphoneEt.getText().toString();

		// Ticked stores the entered account and password for the next onResume and for
		// MainActivity.checkAccInfo; unticked stores empty strings so neither treats a login as
		// saved.
		if (saveAccCheckBox.isChecked()) {
			SharePreferenceManager.instance().saveAccount(activity,
					telphoneEt.getText().toString());
			SharePreferenceManager.instance().savePassword(activity,
					pwdEt.getText().toString());
		} else {
			SharePreferenceManager.instance().saveAccount(activity, "");
			SharePreferenceManager.instance().savePassword(activity, "");
		}

		// Success always returns to the caller, whatever opened this screen.
		activity.finish();

	}

}
