/*
 * Hosts the More screen: it sets up the shared title bar, wires click handlers and offers a manual
 * check for a newer app version. A click on the check-update row reads the installed version and
 * hands it to a background task that asks the server, which then starts the download prompt,
 * reports no update or reports failure. The activity registers itself with BaseApplication on
 * creation and reports resume and pause to the analytics agent only while the application-wide
 * flag enables it.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.appupdate.AppDownUtils;
import com.solnorex.app.data.CheckNewVersion;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多界面
 * 
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field so the anonymous listeners and the async task can use the activity as their
	 * Context.
	 */
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_more);
		BaseApplication.addActivity(activity);
		initView();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.topTitleTv)).setText("更多");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		
		findViewById(R.id.checkUploadLayout).setOnClickListener(this);
		findViewById(R.id.pingjiaLayout).setOnClickListener(this);
		findViewById(R.id.useHelpLayout).setOnClickListener(this);
		
		CheckBox jieshoutongzhiCheckBox=(CheckBox) findViewById(R.id.jieshoutongzhiCheckBox);
		// The notification checkbox only shows a toast naming the new state; nothing is stored
		// here.
		jieshoutongzhiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					BaseApplication.showToast(activity, "接收通知");
					
				} else {
					BaseApplication.showToast(activity, "不接收通知");
					
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//检查更新
		case R.id.checkUploadLayout:
			// The installed version string is what the server compares against to decide whether a
			// newer build exists.
			String cur_version=CommonUtils.getVersion(activity);
			checkNewVersionTask(cur_version);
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
	/**
	 * 
	 * checkNewVersionTask:检查是否有新版本. <br/>
	 * 
	 */
	private void checkNewVersionTask(final String cur_version){
		// The progress dialog is built when the task object is created, shown before the
		// background call and dismissed first thing in onPostExecute, so it closes on every
		// outcome.
		AsyncTask<Void, Void, CheckNewVersion> task=new AsyncTask<Void, Void, CheckNewVersion>() {
			ProgressDialog progressDialog=ProgressDialogUtils.creatWithMsg(activity, "检查更新中...");
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			@Override
			protected CheckNewVersion doInBackground(Void... params) {
				CheckNewVersion result=null;
				try {
					// Any exception leaves result null, which onPostExecute reports as a failed
					// check.
					result=JsonHelper.instance().checknew(cur_version);
				} catch (Exception e) {
				}
				return result;
			}
			@Override
			protected void onPostExecute(CheckNewVersion result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result!=null){
					// An update is offered only when the server sends a non-empty download URL and
					// newversion is true; any other non-null reply counts as up to date.
					if (result.androidurl!=null&&!result.androidurl.equals("")&&result.newversion) {
						AppDownUtils.updateAppVersion(activity, result.androidurl,getString(R.string.app_name), R.drawable.app_logo, AppDownUtils.ZERO,
								"有新版本发布，是否下载安装?",new AppDownUtils.InstallationCallBack() {
							@Override
							public void installation() {
								// Choosing installation calls BaseApplication.exit(); the download
								// and cancel callbacks need no action here.
								BaseApplication.exit();
							}
							@Override
							public void downloadUpdate() {
							}
							@Override
							public void cancel() {
							}
						});
					} else {
						Toast.makeText(activity, "没有新版本发布", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
}
