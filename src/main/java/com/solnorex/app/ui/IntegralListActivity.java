/*
 * Shows the user's points total from the launching intent's "score" extra, with a list of records
 * fetched from JsonHelper.integral below it. dataList is shared with the adapter: each successful
 * fetch replaces its contents in place and notifies the adapter. A LOGIN_CODE answer opens
 * LoginActivity; other failures show a toast.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.IntegralListItemAdapter;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Xiaofeijilu;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class IntegralListActivity extends Activity implements View.OnClickListener {

    private Activity activity;

    /**
     * The adapter holds this same list, so it must be changed in place with clear and addAll.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Xiaofeijilu> dataList = new ArrayList<Xiaofeijilu>();

    private IntegralListItemAdapter integralListItemAdapter;

    private ListView integralListView;

    private TextView sorceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	activity = this;
	setContentView(R.layout.activity_integral_list);
	BaseApplication.addActivity(activity);
	// initView must run first, because initListView needs integralListView and getInetntData needs
	// sorceTv, both looked up there.
	initView();
	initListView();
	getInetntData();
    }

    private void initView() {
	((TextView) findViewById(R.id.topTitleTv)).setText("个人积分");
	sorceTv = (TextView) findViewById(R.id.sorceTv);
	findViewById(R.id.topRightTv).setVisibility(View.GONE);
	findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
	findViewById(R.id.topBackBtn).setOnClickListener(this);
	integralListView = (ListView) findViewById(R.id.integralListView);
    }

    private void initListView() {
	integralListItemAdapter = new IntegralListItemAdapter(activity, dataList);
	integralListView.setAdapter(integralListItemAdapter);
    }

    private void getInetntData() {
	String score = getIntent().getStringExtra("score");
	// A missing "score" extra shows as the text "null", because string concatenation turns null
	// into that word.
	sorceTv.setText("" + score);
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
	if (BaseApplication.use_youmeng_Statistics) {
	    MobclickAgent.onResume(this);
	}
	// Each resume, the first after onCreate and the one after a login too, requests the records
	// with lastId "0" and number "100". No call loads more records.
	integralTask("0", "100");
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (BaseApplication.use_youmeng_Statistics) {
	    MobclickAgent.onPause(this);
	}
    }

    private void integralTask(final String lastId, final String number) {
	AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
	    ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在获取积分...");

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	    }

	    @Override
	    protected ResultMsg doInBackground(Void... params) {
		ResultMsg msg = null;
		try {
		    // Any exception leaves msg null and produces the generic failure toast below.
		    msg = JsonHelper.instance().integral(lastId, number);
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
			// When logs is null the previous records stay on screen unchanged; only a non-null
			// list replaces them.
			if (result.Content.logs != null) {
			    dataList.clear();
			    dataList.addAll(result.Content.logs);
			    integralListItemAdapter.notifyDataSetChanged();
			}

		    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {

			// Code 108 opens LoginActivity on top of this screen. Returning here reloads the records
			// in onResume.
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
		    } else {
			// Other codes show the server's Msg when it is non-empty and the generic text
			// otherwise, and the list is left as it was.
			if (result.Msg != null && !result.Msg.equals("")) {
			    Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
			} else {
			    Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
			}
		    }
		} else {
		    Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
		}
	    }
	};
	// Each call creates its own task and progress dialog, so every resume shows a fresh dialog
	// while the request runs.
	task.execute();
    }

}
