/*
 * Edits one profile field, either the user's name or age, depending on the "modifyName" extra: "1"
 * means name, "0" means age. The other profile values arrive as extras so each update request can
 * resend them unchanged. On save, the typed text goes to JsonHelper.update on a background task. A
 * success writes the new value into PersonalCenterActivity.userCenter and closes the screen. A
 * LOGIN_CODE reply goes through checkAccInfo, which either opens LoginActivity or logs in with the
 * stored credentials and then repeats the same update.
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

public class ChangeTelPhoneTowActivity extends Activity implements
		View.OnClickListener{

	private EditText nameEt;
	private Activity activity;
	/**
	 * Holds the "modifyName" extra, where "1" means edit the name and "0" means edit the age; with
	 * any other value, save passes the blank check but sends nothing.
	 */
	private String flag;
	/**
	 * The unchanged name, sex and age are forwarded so that the update request carries every
	 * field, not just the edited one.
	 */
	private String name;
	private String sex;
	private String age;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		activity = this;
		BaseApplication.addActivity(activity);
		flag = getIntent().getStringExtra("modifyName");
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		initView();
	}

	private void initView() {
		TextView topTitleTv = (TextView) this.findViewById(R.id.topTitleTv);
		this.findViewById(R.id.topRightTv).setVisibility(View.GONE);
		this.findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		this.findViewById(R.id.topBackBtn).setOnClickListener(this);
		this.findViewById(R.id.saveBtnTv).setOnClickListener(this);
		nameEt = (EditText) this.findViewById(R.id.nameEt);
		TextView tv = (TextView) this.findViewById(R.id.tv);
		// The hint, label and title are set only for the two known flag values.
		if (flag.equals("1")) {
			nameEt.setHint("请输入新姓名");
			tv.setText("姓名");
			topTitleTv.setText("姓名");
		} else if (flag.equals("0")) {
			nameEt.setHint("请输入年龄");
			tv.setText("年龄");
			topTitleTv.setText("年龄");
		}
	}

	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.saveBtnTv:
			// replaceAll removes every space, not only the ends, so " Li Lei " is sent as "LiLei"
			// and input made only of spaces counts as empty.
			if (nameEt.getText().toString().replaceAll(" ", "").equals("")) {
				BaseApplication.showToast(activity, "请输入新姓名");
			} else{
				if (flag.equals("1")) {
					// The arguments follow update(age, headPic, sex, userName): a name edit keeps
					// the age extra and sends the typed name, and headPic is always empty.
					modifyUserInfoTask(age, "", sex, nameEt.getText().toString()
							.replaceAll(" ", ""));
				} else if (flag.equals("0")) {
					// An age edit sends the typed text as the age and keeps the original name.
					modifyUserInfoTask(nameEt.getText().toString().replaceAll(" ", ""),
							"", sex, name);
				}
			}
			break;
		}
	}

	private void modifyUserInfoTask(final String age, final String headPic,
			final String sex, final String userName) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

			// The dialog is built when the task object is created on the UI thread, shown before
			// the request and dismissed on every outcome in onPostExecute.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "正在修改...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected ResultMsg doInBackground(Void... params) {
				// Any exception from the request leaves msg null, which onPostExecute reports as a
				// generic failure toast.
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().update(age, headPic, sex,
							userName);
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
						Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT)
								.show();
						if (flag.equals("1")) {
							// Writes into the static userCenter object so the personal centre's
							// copy matches what the server accepted.
							PersonalCenterActivity.userCenter.User.Name = userName;
						} else if (flag.equals("0")) {
							try{
								// If the text does not parse as an int (for example "abc"), the
								// stored age stays as it was, but the toast has already shown and
								// the screen still finishes.
								PersonalCenterActivity.userCenter.User.Age = Integer.parseInt(age);
							}catch(Exception e){
								
							}
						}
						activity.finish();
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// The server reported the session as not logged in; the original arguments
						// are passed on so the same update can be retried after logging in.
						checkAccInfo(age, headPic, sex, userName);
					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute();
	}

	private void checkAccInfo(String age, String headPic,
			String sex, String userName) {
		// 判断SharePreference存放的账号密码是否存在
		if (SharePreferenceManager.instance().getAccount(activity).equals("")
				|| SharePreferenceManager.instance().getPassword(activity)
						.equals("")) {
			// With no stored account or password there is nothing to log in with, so the user is
			// sent to LoginActivity and this update is not retried.
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
		} else {
			loginTask(age, headPic, sex, userName);
		}

	}

	private void loginTask(final String age, final String headPic,
			final String sex, final String userName) {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "登陆中...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg result = null;
				try {
					// Logs in again with the account and password saved in SharePreferenceManager.
					result = JsonHelper.instance().login(
							SharePreferenceManager.instance().getAccount(
									activity),
							SharePreferenceManager.instance().getPassword(
									activity));
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT)
							.show();
				} else if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
					BaseApplication.blance = result.Content.user.Balance;
					BaseApplication.isLogin = true;
					// After a successful login the same update is sent again; each further
					// LOGIN_CODE reply starts another login-and-retry round.
					modifyUserInfoTask(age, headPic, sex, userName);
				} else {
					if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		loginTask.execute();
	}

}
