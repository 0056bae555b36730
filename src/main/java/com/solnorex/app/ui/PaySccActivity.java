/*
 * Shows the payment-success screen for an order: the amount, order number and payment type arrive
 * as intent extras and are written straight into the views, and a background task fills in a
 * notice text fetched from the server. The title bar's right button finishes the screen, while the
 * image buttons go to the home page, open the order's detail screen, or open map navigation to the
 * passed coordinate. initView must run before getIntentData, which writes into the views it binds.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付成功界面
 *
 */
public class PaySccActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private TextView payMoneyTv,orderNumTv,payNoticeTv;
	private String orderNum,coordinate;
	private TextView payType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_pay_scc);
		BaseApplication.addActivity(activity);
		initView();
		getIntentData();
		getTipsTask();
	}
	
	private void initView() {
		// No back arrow here; the screen is left through the "完成" button or the image buttons.
		findViewById(R.id.topBackBtn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.topTitleTv)).setText("支付成功");
		TextView rightTv=(TextView)findViewById(R.id.topRightTv);
		rightTv.setText("完成");
		rightTv.setOnClickListener(this);
		rightTv.setVisibility(View.VISIBLE);
		payMoneyTv=(TextView)findViewById(R.id.payMoneyTv);
		orderNumTv=(TextView)findViewById(R.id.orderNumTv);
		payType=(TextView)findViewById(R.id.payType);
		payNoticeTv=(TextView)findViewById(R.id.payNotice);
		findViewById(R.id.pay_scs_back_btn_iv).setOnClickListener(this);
		findViewById(R.id.pay_scc_vieworder_iv).setOnClickListener(this);
		findViewById(R.id.pay_scc_navigation_iv).setOnClickListener(this);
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
	 * orderNum and coordinate are kept in fields because the click handlers forward them later;
	 * the money and type are only displayed.
	 */
	private void getIntentData(){
		String money=getIntent().getStringExtra("payMoney");
		orderNum=getIntent().getStringExtra("orderNum");
		String type=getIntent().getStringExtra("type");
		coordinate=getIntent().getStringExtra("coordinate");
		payMoneyTv.setText(""+money);
		orderNumTv.setText(""+orderNum);
		payType.setText(""+type);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rightTv:
			activity.finish();
			break;
		case R.id.topRightTv:
			activity.finish();
			break;
		case R.id.pay_scs_back_btn_iv:
			// Goes to the home page through BaseApplication; this handler does not call finish
			// itself.
			BaseApplication.toHomePage();
			break;
		case R.id.pay_scc_vieworder_iv:
			// The order number goes under the key pendingPayment, and this screen finishes after
			// the launch so back does not return to it.
			Intent intent=new Intent(activity,PendingPaymentOrderActivity.class);
			intent.putExtra("pendingPayment", orderNum);
			startActivity(intent);
			activity.finish();
			break;
		case R.id.pay_scc_navigation_iv:
			// The coordinate is passed through unchanged under the coordinate key, and this screen
			// finishes after the map opens.
			Intent intent2=new Intent(activity,BaiDuMapLocationTow.class);
			intent2.putExtra("coordinate", coordinate);
			startActivity(intent2);
			activity.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * getTipsTask:获取支付页面的提示模块的内容. <br/>
	 * 
	 */
	private void getTipsTask(){
		AsyncTask<Void, Void, ResultMsg> task=new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result=null;
				try {
					result=JsonHelper.instance().getTips("cl12");
				} catch (Exception e) {
				}

				return result;
			}
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				// Only a success reply with a Code sets the notice from result.Content.value;
				// every other outcome leaves a single space.
				if (result!=null&&result.Code!=null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {

						payNoticeTv.setText(""+result.Content.value);

					} else {
						if (result.Msg!=null&&!result.Msg.equals("")) {
							payNoticeTv.setText(" ");
						} else {
							payNoticeTv.setText(" ");
						}
					}
				}else{
					payNoticeTv.setText(" ");
				}
			}
		};
		task.execute();
	}
}
