/*
 * Runs the first step of a password change: the user enters a phone number, asks for an SMS code,
 * and submits the code to be checked. Taps go through onClick to checkInputInfo, which validates
 * the fields and then starts one of three AsyncTask flows: a one-second countdown that schedules
 * itself again, a request for the code, and a check of the typed code. The countdown and the check
 * share the time field, so a successful check also stops the countdown. Only after the server
 * accepts the code does the screen pass the phone number and the isFinsh value to
 * ForgetPasswordTowActivity and close.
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

/**
 * 修改密码第一页
 */
public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
    /**
     * 当前Activity
     */
    private Activity activity;
    /**
     * 手机号
     */
    private EditText zhuceInputPhoneNumEt;
    /**
     * 验证码
     */
    private EditText zheceyanzhengmaEt;
    /**
     * 获取验证码
     */
    private TextView getsVerificationCodeIv;
    /**
     * 重新发送倒计时提示
     */
    private TextView getsVerificationCodeAginTv;
    /**
     * 从Intent取得并传给下一页的isFinsh标记
     */
    private String isFinsh = "0";
    /**
     * 获取验证码倒计时
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is kept so the anonymous tasks and the click handler can use this screen when
        // they build toasts, dialogs and intents.
        activity = this;
        setContentView(R.layout.activity_modify_password);
        BaseApplication.addActivity(activity);
        // Overwrites the "0" default; getStringExtra returns null when the starting Intent has no
        // isFinsh extra, and whatever value lands here is forwarded unchanged to step two.
        isFinsh = getIntent().getStringExtra("isFinsh");
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        zhuceInputPhoneNumEt = (EditText) findViewById(R.id.zhuceInputPhoneNumEt);
        zheceyanzhengmaEt = (EditText) findViewById(R.id.zheceyanzhengmaEt);
        ((TextView) findViewById(R.id.topTitleTv)).setText("修改密码");
        findViewById(R.id.topRightTv).setVisibility(View.GONE);
        getsVerificationCodeIv = (TextView) findViewById(R.id.getsVerificationCodeIv);
        getsVerificationCodeAginTv = (TextView) findViewById(R.id.getsVerificationCodeAginTv);
        getsVerificationCodeIv.setOnClickListener(this);
        findViewById(R.id.yanzhengTv).setOnClickListener(this);
    }

    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getsVerificationCodeIv://倒计时
                // true asks checkInputInfo to request a code; the verify button below passes false
                // so it checks the typed code instead.
                checkInputInfo(true);
                break;
            case R.id.yanzhengTv://验证手机验证码是否正确
                checkInputInfo(false);
                break;
            case R.id.topBackBtn:
                activity.finish();
                BaseApplication.exit();
                break;
            case R.id.topRightTv:
                activity.finish();
                break;
            default:
                break;
        }
    }

    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onResume(this);
        }
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 倒数时显示
     */
    private void showCountdown() {
        getsVerificationCodeAginTv.setVisibility(View.VISIBLE);
        getsVerificationCodeIv.setVisibility(View.GONE);
    }

    /**
     * 发送验证码与验证验证码时的校验
     */
    private void checkInputInfo(boolean isgetPhoneCode) {
        // The phone field is checked first in both modes, so an empty number blocks both sending
        // and verifying; the text is not trimmed, so a number made only of spaces passes.
        if (zhuceInputPhoneNumEt.getText().toString().equals("")) {
            BaseApplication.showToast(activity, "手机号不能为空");
        } else if (isgetPhoneCode) {
            // The resend button is hidden and the countdown started once the number is given.
            showCountdown();
            // The countdown starts before the request returns and keeps running whether or not the
            // code is actually sent.
            setTimeTask();
            getYanZhengMaTask();
        } else if (zheceyanzhengmaEt.getText().toString().equals("")) {
            BaseApplication.showToast(activity, "验证码不能为空");
        } else {
            // The code is read here on the UI thread and handed to the task as a final argument.
            verifyPhoneCodeTask(zheceyanzhengmaEt.getText().toString());
        }
    }

    /**
     * 获取短信验证码倒计时
     */
    private void setTimeTask() {
        // Each task sleeps one second off the UI thread, then on the UI thread lowers time and
        // schedules the next task, so the chain of tasks forms the countdown. From 60 the first
        // tick shows 59, and the sixtieth tick brings time to 0, which resets it to 60 and swaps
        // the two labels back, about 60 seconds after the tap.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // An interrupted sleep is ignored, so that tick just ends early and the
                    // countdown carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                time -= 1;
                getsVerificationCodeAginTv.setText(time + "秒后\n重新发送");
                // verifyPhoneCodeTask sets time to 0 on success; the next tick lowers it to -1,
                // which also fails this test, so the chain ends through the reset branch.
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

    /**
     * 根据手机号 获取验证码
     */
    private void getYanZhengMaTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在获取验证码...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                // Any exception from the request leaves msg null, which onPostExecute reports with
                // the generic failure toast.
                ResultMsg msg = null;
                try {
                    msg = JsonHelper.instance().getPhoneCode(zhuceInputPhoneNumEt.getText().toString(), "2");
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    // "200" is the success code. Comparing from the constant's side keeps a null Code
                    // on the failure path.
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Toast.makeText(activity, "验证码已发送到您的手机,请查收", Toast.LENGTH_SHORT).show();
                    } else if (result.Msg == null || result.Msg.equals("")) {
                        Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();

    }

    /**
     * 验证验证码任务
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
                // As with the code request, an exception leaves msg null and ends in the 验证短信验证码失败
                // toast.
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
                    // On success step two gets the phone number as the telphone extra and the
                    // isFinsh value taken in onCreate.
                    if (result.Code != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity, ForgetPasswordTowActivity.class);
                        intent.putExtra("telphone", zhuceInputPhoneNumEt.getText().toString());
                        intent.putExtra("isFinsh", isFinsh);
                        startActivity(intent);
                        // Zeroing time makes the countdown that may still be running stop on its
                        // next tick, because each tick tests time after decrementing it.
                        time = 0;
                        // Finishing removes this screen from the back stack, so going back from
                        // step two does not return here.
                        activity.finish();
                    } else {
                        if (result.Msg == null || result.Msg.equals("")) {
                            Toast.makeText(activity, "验证短信验证码失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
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
