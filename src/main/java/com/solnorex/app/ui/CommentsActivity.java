/*
 * Collects a feedback text and a feedback category from the user and submits the text to the
 * server. onClick checks the input and starts yiJianTask. If the server answers with the login
 * code, checkAccInfo either opens LoginActivity or runs loginTask with the stored credentials, and
 * a successful login calls yiJianTask again with the same text. The category popup writes
 * typeOfAdvice and refreshes its label through setYijianType. Network calls run on AsyncTask
 * background threads, while UI and state changes happen in onPreExecute and onPostExecute on the
 * main thread.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class CommentsActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private TextView yijianTypeTv;
	private EditText yijianEt;
	private PopupWindow pop;
	/**
	 * Default category, shown by onCreate before the user opens the popup; the popup replaces it
	 * with one of five fixed labels.
	 */
	private String typeOfAdvice = "功能意见";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_comments);
		BaseApplication.addActivity(activity);
		initView();
		// Must follow initView, which binds the yijianTypeTv that this call writes into.
		setYijianType();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("意见反馈");
		yijianTypeTv = (TextView) findViewById(R.id.yijianTypeTv);
		yijianEt = (EditText) findViewById(R.id.yijianEt);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.submitTvBtn).setOnClickListener(this);
		findViewById(R.id.yijianTypeLayout).setOnClickListener(this);
	}
	
	private void setYijianType()
	{
		yijianTypeTv.setText(""+typeOfAdvice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitTvBtn:
			// The empty check runs first, so an empty field gets its own prompt instead of the
			// length message.
			if(yijianEt.getText().toString().equals(""))
			{
				BaseApplication.showToast(activity, "请输入意见内容");
				break;
			}
			// Bounds are inclusive and counted in String.length() units: 9 characters shows the
			// length toast, 10 and 1000 are submitted, and 1001 is rejected. The contact is sent
			// as an empty string.
			if (yijianEt.getText().toString().length()>=10&&yijianEt.getText().toString().length()<=1000) {
				
				yiJianTask(yijianEt.getText().toString(), "");
			} else {
				BaseApplication.showToast(activity, "内容长度必须在10到1000字之间");
			}
			
			break;
		case R.id.yijianTypeLayout:
			popup();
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
		// Analytics resume and pause reporting are both gated by the same application flag.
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

	/**
	 * Each call inflates a fresh layout and PopupWindow and overwrites pop, so the dismiss handler
	 * below closes whichever popup was created last.
	 */
	private void popup() {
		View popupWindow_view = LayoutInflater.from(activity).inflate(
				R.layout.type_of_advice_layout, null);
		RadioGroup radioGroup = (RadioGroup) popupWindow_view
				.findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// A checked id outside these five leaves typeOfAdvice as it was, but the
						// label is still refreshed.
						if (checkedId == R.id.gongnengyijianChexkBox) {
							typeOfAdvice = "功能意见";
						} else if (checkedId == R.id.fuwuwentiChexkBox) {
							typeOfAdvice = "服务问题";
						} else if (checkedId == R.id.caozuowentiChexkBox) {
							typeOfAdvice = "操作问题";
						} else if (checkedId == R.id.jiemianwentiChexkBox) {
							typeOfAdvice = "界面问题";
						} else if (checkedId == R.id.xinxuqiuChexkBox) {
							typeOfAdvice = "新需求";
						}
						setYijianType();
					}
				});
		// Tapping this area closes the popup; the choice itself is applied as soon as a radio
		// button is checked, without closing it.
		popupWindow_view.findViewById(R.id.trLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		
		pop = PopupWindowUtils.popupWindowWithNoBg(
				activity, popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.showAsDropDown(findViewById(R.id.allLayout));
	}

	private void yiJianTask(final String comment,final String contact) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// Created on the main thread along with the task object, shown in onPreExecute and
			// dismissed first thing in onPostExecute, so every outcome closes it.
			private ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在提交反馈意见...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... arg0) {
				ResultMsg result = null;
				// Any exception becomes a null result, which onPostExecute reports with the
				// generic failure toast.
				try {

					result = JsonHelper.instance().feedback(comment, contact);
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();

				if(result != null){
					// Success shows a toast and finishes the activity. The login code routes to
					// checkAccInfo with the same comment and contact so the submission can be
					// retried after logging in.
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						Toast.makeText(activity, "提交意见成功", Toast.LENGTH_SHORT).show();
						activity.finish();

					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						checkAccInfo(comment, contact);
					}else{
						// A non-empty server message is preferred over the fixed failure text.
						if(result.Msg != null && !result.Msg.equals("")){
							Toast.makeText(activity, "" + result.Msg , Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "提交意见失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, "提交意见失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	private void checkAccInfo(String comment, String contact){
		
		String account = SharePreferenceManager.instance().getAccount(activity);
		String pwd = SharePreferenceManager.instance().getPassword(activity);
		
		// If either stored value is empty, the user is sent to LoginActivity and the feedback is
		// not resubmitted from here. If both are present, an automatic login runs with them.
		if(account.equals("") ||	pwd.equals("")){
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
		}else{
			loginTask(comment, contact);
		}
		
		
	}
	
	private void loginTask(final String comment,final String contact) {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			private ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "登陆中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected LoginMsg doInBackground(Void... arg0) {
				LoginMsg result = null;
				try {

					// Reads the credentials again from preferences rather than reusing the values
					// checkAccInfo checked.
					result = JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity), SharePreferenceManager.instance().getPassword(activity));
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();

				if(result != null){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){

						// A successful login updates the shared login state in BaseApplication
						// before the feedback is submitted again.
						BaseApplication.blance = result.Content.user.Balance;

						BaseApplication.isLogin = true;
						
						BaseApplication.phoneNum = result.Content.user.PhoneNumber;

						yiJianTask(comment, contact);

					}else{
						if(result.Msg != null && !result.Msg.equals("")){
							Toast.makeText(activity, "" + result.Msg , Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();

				}
			}
		};
		loginTask.execute();
	}
	
}
