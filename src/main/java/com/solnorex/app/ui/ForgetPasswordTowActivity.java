/*
 * Lets the user enter a new password and submits it to JsonHelper.resetPassword on a background
 * task, reporting the outcome by toast. On success the screen finishes, and
 * BaseApplication.cancellationLanding is also called only when the launching intent carried
 * "isFinsh" equal to "1". A LOGIN_CODE answer hands off to checkAccInfo. That method either logs
 * in again with the saved account and password and then re-runs the reset with the same new
 * password, or opens LoginActivity when nothing is saved. The toolbar back button returns to
 * ForgetPasswordActivity.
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
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswordTowActivity extends Activity implements View.OnClickListener {

    private EditText pwdEt;

    private Activity activity;

    /**
     * onCreate overwrites this with the intent extra. When the extra is absent the field becomes
     * null, which the "1".equals check after a successful reset treats the same as "0".
     */
    private String isFinsh = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	activity = this;
	setContentView(R.layout.activity_forgerpwd);
	BaseApplication.addActivity(activity);
	isFinsh = getIntent().getStringExtra("isFinsh");
	initView();
    }

    private void initView() {
	((TextView) findViewById(R.id.topTitleTv)).setText("找回密码");
	findViewById(R.id.topBackBtn).setOnClickListener(this);
	pwdEt = ((EditText) findViewById(R.id.pwdEt));
	findViewById(R.id.topRightTv).setVisibility(View.GONE);
	findViewById(R.id.submitBtnTv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.submitBtnTv:
	    checkInputInfo(false);
	    break;
	case R.id.topBackBtn:
	    // The toolbar back starts ForgetPasswordActivity anew and then finishes this screen.
	    startActivity(new Intent(activity, ForgetPasswordActivity.class));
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

    private void checkInputInfo(boolean isgetPhoneCode) {
	// Only an empty field is rejected; any non-empty text, including spaces, is sent as it is.
	if (pwdEt.getText().toString().equals("")) {
	    BaseApplication.showToast(activity, "新密码不能为空");
	} else {
	    resetPasswordTask(pwdEt.getText().toString());
	}
    }

    /**
     * 重置密码
     * 
     * @param pwd
     */
    private void resetPasswordTask(final String pwd) {
	AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
	    ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在重置密码...");

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	    }

	    @Override
	    protected ResultMsg doInBackground(Void... params) {
		// Any exception from the request leaves msg null, which onPostExecute reports with the
		// generic failure toast.
		ResultMsg msg = null;
		try {
		    msg = JsonHelper.instance().resetPassword(pwd);
		} catch (Exception e) {
		}
		return msg;
	    }

	    @Override
	    protected void onPostExecute(ResultMsg result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result != null) {
		    // A null Code skips both branches below, since LOGIN_CODE.equals(null) is false, and
		    // falls through to the message toast.
		    if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
			Toast.makeText(activity, "新密码设置成功", Toast.LENGTH_SHORT).show();
			activity.finish();
			if ("1".equals(isFinsh)) {
			    BaseApplication.cancellationLanding();
			}
		    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
			// The rejected new password is carried through checkAccInfo and loginTask so the reset
			// can be retried once a login succeeds.
			checkAccInfo(pwd);
		    } else {
			if (result.Msg != null && !result.Msg.equals("")) {
			    Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(activity, "重置密码失败", Toast.LENGTH_SHORT).show();
			}
		    }
		} else {
		    Toast.makeText(activity, "重置密码失败", Toast.LENGTH_SHORT).show();
		}
	    }
	};
	task.execute();
    }

    /**
     * 没有用户登陆信息,现在进行登陆操作
     * 
     * @param pwd
     */
    private void checkAccInfo(String pwd) {
	// Both saved values must be non-empty to try an automatic login. Otherwise the user is sent to
	// LoginActivity and the reset is not retried from here.
	if (!SharePreferenceManager.instance().getAccount(activity).equals("") && !SharePreferenceManager.instance().getPassword(activity).equals("")) {
	    loginTask(pwd);
	} else {
	    Intent intent = new Intent(activity, LoginActivity.class);
	    intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
	    intent.putExtra("formPersonOrfar", BaseApplication.ONE);
	    startActivity(intent);
	}
    }

    /**
     * 登陆操作
     */
    private void loginTask(final String pwd) {
	AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
	    ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "登陆中...");

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	    }

	    @Override
	    protected LoginMsg doInBackground(Void... params) {
		LoginMsg msg = null;
		try {
		    // This logs in with the stored credentials, not with pwd; pwd is only held for the
		    // reset call that follows.
		    msg = JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity), SharePreferenceManager.instance().getPassword(activity));
		} catch (Exception e) {
		}
		return msg;
	    }

	    @Override
	    protected void onPostExecute(LoginMsg result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result != null) {
		    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
			// The balance and login flag are set before the retry, so the retried reset runs with
			// the application marked as logged in.
			BaseApplication.blance = result.Content.user.Balance;
			BaseApplication.isLogin = true;
			resetPasswordTask(pwd);
		    } else {
			if (result.Msg != null && !result.Msg.equals("")) {
			    Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
			}
		    }
		} else {
		    Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
		}
	    }
	};
	loginTask.execute();
    }

}
