/*
 * Shows a disclaimer text fetched from the server. onCreate binds the views and starts getTipsTask
 * at once. The task runs the request on a background thread and puts either the returned text or a
 * failure message into tipsTv.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

public class DisclaimerActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private TextView tipsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_disclaimer);
		BaseApplication.addActivity(activity);
		initView();
		getTipsTask();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("免责声明");
		tipsTv = (TextView) findViewById(R.id.tipsTv);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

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

	private void getTipsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// Shown in onPreExecute and dismissed before the result is inspected, so it closes on
			// every outcome.
			private ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取数据中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... arg0) {
				ResultMsg result = null;
				try {

					// The tip is requested by a fixed key; any exception becomes a null result.
					result = JsonHelper.instance().getTips("cl05");
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();

				// A null result and a missing code both fall to the failure text, so the success
				// comparison only runs on a non-null code.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						tipsTv.setText(""+result.Content.value);
					} else {
						// Both branches set the same failure text, so a server message is not
						// shown here.
						if (result.Msg != null && !result.Msg.equals("")) {
							tipsTv.setText("获取失败");
						} else {
							tipsTv.setText("获取失败");
						}
					}
				} else {
					tipsTv.setText("获取失败");
				}
			}
		};
		task.execute();
	}

	
}
