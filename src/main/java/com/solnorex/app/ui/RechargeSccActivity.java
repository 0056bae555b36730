/*
 * Confirms a finished recharge by showing the amount, the payment type, a timestamp and the new
 * balance, plus a tip supplied by the server. onCreate reads the money and payType extras, then
 * starts two independent background requests. loginTask fetches the user record and fills the
 * views through setData only on success. getTipsTask fills tipsTv on its own. The app-wide
 * BaseApplication.blance is both read as the previous balance and overwritten here.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.DateUtil;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

public class RechargeSccActivity extends Activity implements OnClickListener{

	private Activity activity ;
	private TextView yueTv,rechargeMoneyTv,rechargeTimeTv,payTpyeTv,tipsTv;
	/**
	 * Either extra may be absent; a null money is derived later in loginTask from the change in
	 * balance.
	 */
	private String money,payType; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this ;
		setContentView(R.layout.activity_recharge_scc);
		BaseApplication.addActivity(activity);
		getIntentData();
		initView();
		loginTask();
		getTipsTask();
	}
	
	
	private void initView(){
		((TextView)findViewById(R.id.topTitleTv)).setText("充值成功");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		rechargeMoneyTv = (TextView)findViewById(R.id.rechargeMoneyTv);
		rechargeTimeTv = (TextView)findViewById(R.id.rechargeTimeTv);
		payTpyeTv = (TextView)findViewById(R.id.payTpyeTv);
		yueTv = (TextView)findViewById(R.id.yueTv);
		tipsTv = (TextView)findViewById(R.id.tipsTv);
	}	
	
	private void getIntentData(){
		money  = getIntent().getStringExtra("money");
		payType = getIntent().getStringExtra("payType");
	}
	
	/**
	 * Runs only after a successful balance fetch, so on failure these views keep their layout
	 * text; the time shown is taken when the reply arrives.
	 */
	private void setData(){
		rechargeMoneyTv.setText("￥" + money);
		payTpyeTv.setText(""+payType);
		rechargeTimeTv.setText(DateUtil.getSystemDate());
		yueTv.setText("￥" + BaseApplication.blance);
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// The back key is consumed on its down event and closes the screen; its up event and all
		// other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.finish();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onPause(this);
	}
	

	/**
	 * 获取登录用户信息（余额）
	 */
	private void loginTask() {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			// Only the balance fetch shows a progress dialog; the tips request shows none.
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(
							activity, "获取信息中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg userData = null;
				// Exceptions are swallowed, leaving null and leading to the failure toast below.
				try {
					userData = JsonHelper.instance().isLogin();
				} catch (Exception e) {

				}
				return userData;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// A card recharge passes no amount: it is what the balance grew by since it
						// was last read. Then the app-wide balance that setData displays is updated.
						if (money == null) {
							// For example, a stored balance of 50 and a returned 150 give a
							// displayed amount of 100. This must run before the next line
							// overwrites the stored balance.
							money = "" + (result.Content.user.Balance - BaseApplication.blance);
						}
						BaseApplication.blance = result.Content.user.Balance;
						setData();
					} else {
						BaseApplication.showToast(activity,"获取数据失败");
					}
				} else {
					Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginTask.execute();
	}
	
	
	/**
	 * 获取提示
	 */
	private void getTipsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					resultMsg = JsonHelper.instance().getTips("cl11");
				} catch (Exception e) {

				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				// Only a success code changes tipsTv; a null result, a missing Code or any other
				// code leaves it as the layout set it.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						tipsTv.setText(""+result.Content.value);
					} else if(result.Msg !=null && result.Msg.equals("")){
					}
				}
			}
		};
		task.execute();
	}

	

}
