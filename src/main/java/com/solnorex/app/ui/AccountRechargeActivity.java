/*
 * Lets the user top up an account balance in one of two ways: pick a preset amount and pay through
 * a payment channel, or redeem a recharge card by number and password. onCreate fetches the preset
 * amounts in the background. The minus and plus buttons then move index through that list, and
 * payType follows the checked radio button. The pay button asks the server for a charge object and
 * opens a payment activity in this app's package. That activity's outcome returns through
 * onActivityResult. If either server call replies with the login code, checkAccInfo and loginTask
 * log in again with the stored credentials and repeat the same call with the same two values.
 * showPayResult reads the shared index, amounts and payType to build the success screen.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.AlertDialogUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccountRechargeActivity extends Activity implements
		OnClickListener {

	private Activity activity;

	private LinearLayout rechargeableCardLayout;
	private LinearLayout accRechargeLayout;

	private TextView leftTv, rightTv;
	private View leftView, rightView;

	private TextView amountTv;

	private EditText rechargeCardNumTv, rechargeCardPwdTv;

	/**
	 * Position in amounts of the amount on screen. The minus and plus handlers keep it between 0
	 * and size-1 once the list is filled, and it stays 0 while the list is empty.
	 */
	private int index = 0;
	
	private static final String unionPayPlugDownUrl = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";
	
	/**
	 * Filled only by a successful chargeAmoutsTask reply. It is empty until then, which is why the
	 * pay button shows a toast instead of sending a request.
	 */
	private List<Integer> amounts = new ArrayList<Integer>();
	
	/**
	 * Matched in onActivityResult to recognise the reply from the payment activity started in
	 * getPingChargeInfoTask.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final String CHANNEL_WECHAT = "wx";  //微信
	private static final String CHANNEL_ALIPAY = "alipay";  //支付宝
	private static final String CHANNEL_UPMP = "upacp";  //银联
	/**
	 * Sent to the server as the payment channel and read again by showPayResult to label the
	 * success page. onCreate sets it to the UnionPay channel to match the radio button that
	 * initView checks.
	 */
	private String payType = "";
	
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_recharge);
		activity = this;
		BaseApplication.activityList.add(this);
		initView();

		showRechargeMode(true);
		payType = CHANNEL_UPMP;
		
		// The amount list arrives asynchronously. Until the reply comes, amountTv keeps its layout
		// text and the pay button refuses to send.
		chargeAmoutsTask();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText(("账户充值"));
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.leftLayout).setOnClickListener(this);
		findViewById(R.id.leftLayout).setOnClickListener(this);
		findViewById(R.id.rightLinearLayout).setOnClickListener(this);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.rechargeCardPayTv).setOnClickListener(this);

		rechargeCardNumTv = (EditText) findViewById(R.id.rechargeCardNumTv);
		rechargeCardPwdTv = (EditText) findViewById(R.id.rechargeCardPwdTv);

		leftTv = (TextView) findViewById(R.id.leftTv);
		rightTv = (TextView) findViewById(R.id.rightTv);
		leftView = findViewById(R.id.leftView);
		rightView = findViewById(R.id.rightView);

		// Displays the value at amounts[index], written only by setRecharge.
		amountTv = (TextView) findViewById(R.id.renshuNumTv);

		accRechargeLayout = (LinearLayout) findViewById(R.id.accRechargeLayout);
		rechargeableCardLayout = (LinearLayout) findViewById(R.id.rechargeableCardLayout);

		findViewById(R.id.minBtn).setOnClickListener(this);
		findViewById(R.id.addBtn).setOnClickListener(this);
		findViewById(R.id.payTvBtn).setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// check() is called before the listener is registered, so no callback fires here; payType
		// gets its matching starting value in onCreate instead.
		radioGroup.check(R.id.yinlinPayChexkBox);
		// Maps each channel radio button to its channel code. Any other id leaves payType
		// unchanged.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.yinlinPayChexkBox) { // 银联支付
					payType = CHANNEL_UPMP;
				} else if (checkedId == R.id.zhifubaoPayChexkBox) { // 支付宝支付
					payType = CHANNEL_ALIPAY;
				}else if(checkedId == R.id.weixinPayChexkBox){  //微信
					payType = CHANNEL_WECHAT;
				}
			}
		});
	}

	/**
	 * 充值方式切换
	 * 
	 * @param leftFlag true：显示账户充值页面；false：显示充值卡页面
	 */

	private void showRechargeMode(boolean leftFlag) {
		if (leftFlag) {
			leftTv.setTextColor(getResources()
					.getColor(R.color.shoucang_wenzi_color));
			rightTv.setTextColor(getResources().getColor(R.color.black));
			leftTv.setVisibility(View.VISIBLE);
			rightTv.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
			accRechargeLayout.setVisibility(View.VISIBLE);
			rechargeableCardLayout.setVisibility(View.GONE);
		} else {
			leftTv.setTextColor(getResources().getColor(R.color.black));
			rightTv.setTextColor(getResources().getColor(
					R.color.shoucang_wenzi_color));
			leftTv.setVisibility(View.VISIBLE);
			rightTv.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.VISIBLE);
			rechargeableCardLayout.setVisibility(View.VISIBLE);
			accRechargeLayout.setVisibility(View.GONE);

			// Switching to the card tab clears both fields, so text typed earlier does not carry
			// over into a new card attempt.
			rechargeCardNumTv.setText("");
			rechargeCardPwdTv.setText("");
		}
	}
	 
	/**
	 * 金额设置
	 */
	private void setRecharge(){
		// Before the amounts arrive the size is 0, so nothing is shown and get() is never called
		// on an empty list.
		if(index < amounts.size()){
			amountTv.setText("" +String.valueOf(amounts.get(index)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls run only when the application flag is on, and they are paired
		// between onResume and onPause.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftLayout:
			showRechargeMode(true);
			break;
		case R.id.rightLinearLayout:
			showRechargeMode(false);
			break;
		case R.id.minBtn:
			if (index > 0) {
				index--;
				setRecharge();
			}
			break;
		// With amounts [50, 100, 200] and index 0, each press moves index to 1 and then 2, showing
		// 100 and then 200. A further press fails index < 2 and changes nothing.
		case R.id.addBtn:
			int size = amounts.size();
			if(index < size-1){
				index++;
				setRecharge();
			}
			break;
		case R.id.payTvBtn:
			int amountSize = amounts.size();
			if(amountSize > 0){
				// Sends the selected amount as a decimal string. For example, amounts [50, 100]
				// with index 1 sends "100".
				getPingChargeInfoTask(payType, "" +String.valueOf(amounts.get(index)));
			}else{
				BaseApplication.showToast(activity, "充值金额不能为空");
			}
			break;
		case R.id.rechargeCardPayTv:
			// Spaces are removed before the emptiness check, so input made only of spaces counts
			// as empty. The same stripped strings are what get sent.
			if (rechargeCardNumTv.getText().toString()
					.replaceAll(" ", "")
					.equals("")) {
				BaseApplication.showToast(activity, "请输入充值卡卡号");
				return;
			}
			if (rechargeCardPwdTv.getText().toString()
					.replaceAll(" ", "")
					.equals("")) {
				BaseApplication.showToast(activity, "请输入充值卡密码");
				return;
			}
			rechargeCardPayTask(
					rechargeCardNumTv.getText().toString()
							.replaceAll(" ", ""),
							rechargeCardPwdTv
									.getText()
									.toString()
									.replaceAll(" ", ""));
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 充值卡支付
	 * 
	 * @param num 卡号
	 * @param pwd 密码
	 */
	private void rechargeCardPayTask(final String num, final String pwd) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// Created when the task is built on the UI thread, shown in onPreExecute and dismissed
			// at the start of onPostExecute on every path.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "正在充值...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// Any exception leaves msg null, which onPostExecute reports as a plain
					// failure toast.
					msg = JsonHelper.instance().chargeByCard(num, pwd);
				} catch (Exception e) {
				}
				return msg;
			}

			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// A success code goes to the success page with flag 1. The login code logs in
				// again and retries with the same card number and password. Other codes show the
				// server message, or a default text if it is empty, in an alert dialog.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(
							result.Code)) {
						showPayResult("" +result.Msg, 1);
					} else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						// 未登录，重新登录后再充值
						checkAccInfo(1, num, pwd);
					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							showPayResult("" +result.Msg, -1);
						} else {
							showPayResult("充值失败", -1);
						}
					}
				} else {
					Toast.makeText(activity,
							"充值失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute();
	}
	/**
	 * 获取Ping++支付对象
	 * 
	 * @param type 支付渠道
	 * @param moeny 金额
	 */
	private void getPingChargeInfoTask(final String type, final String moeny) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "获取充值信息...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().getPingChargeInfo(type, moeny);
				} catch (Exception e) {
				}
				return msg;
			}

			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(
							result.Code)) {
						// Opens the payment activity by its explicit class name inside this app's
						// package and passes the server's charge object under the extra key that
						// activity reads. Its result comes back to onActivityResult with
						// REQUEST_CODE_PAYMENT.
						Intent intent = new Intent();
						String packageName = getPackageName();
						ComponentName componentName = new ComponentName(
								packageName, packageName
										+ ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result.charge);
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						return;
					} else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						// 未登录，重新登录后再获取
						checkAccInfo(2, type, moeny);
						return;
					}else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity,
									"" +result.Msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(activity,
									"获取充值信息失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
			
				} else {
					Toast.makeText(activity,
							"获取充值信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The pay_result string picks the branch. Only "success" reaches the success page,
				// with flag 0, and "fail" and "cancel" show an alert. "invalid" offers the plug-in
				// download dialog when the channel is UnionPay and a plain error otherwise.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值 
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				System.out.println("--result---->"+ result);
				System.out.println("--errorMsg---->"+errorMsg);
				System.out.println("--extraMsg---->"+extraMsg);
				if(result.equals("success")){
					showPayResult("支付成功", 0);
				}else if(result.equals("fail")){
					showPayResult("支付失败", -1);
					return;
				}else if(result.equals("cancel")){
					showPayResult("取消支付", -1);
					return;
				}else if(result.equals("invalid")){
					//当前手机没有安装银联
					if(payType.endsWith(CHANNEL_UPMP)){
						cancelOrderDialog();
					}else{
						showPayResult("未找到支付控件", -1);
						return;
					}
					
				}
			}
		}
	}
	
	/**
	 * 提示下载银联手机控件
	 */
	
	private void cancelOrderDialog(){
		// Closing by touching outside and by the back key is turned off, so only the two buttons
		// dismiss the dialog. The download button opens the plug-in address in whichever app
		// handles ACTION_VIEW for it.
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		
		dialog.setContentView(R.layout.union_pay_plug_dialog_layout);
		
		dialog.findViewById(R.id.downTv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(unionPayPlugDownUrl));
				
				startActivity(intent);
			}
		});
		
		dialog.findViewById(R.id.cancelTv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 支付结果提示：成功时跳转充值成功页面，否则弹框提示
	 * 
	 * @param message 描述信息
	 * @param resultFlag 0：支付成功；1：充值卡充值成功；其他：失败
	 **/
	private void showPayResult(final String message, final int resultFlag) {
		// Flags 0 and 1 open the success screen and finish this activity. A negative flag shows an
		// alert whose OK callback does nothing, leaving the user on this screen.
		if (resultFlag >= 0) {
			Intent intent = new Intent(activity, RechargeSccActivity.class);
			// A channel payment shows the selected preset amount and its channel. A card recharge
			// passes no amount: the success page works it out from the balance.
			if (resultFlag == 0) {
				// The amount is read from amounts[index] at the moment of the result, so it
				// depends on index still pointing at the amount that was paid.
				intent.putExtra("money", "" +String.valueOf(amounts.get(index)));
			}
			// A channel payment is labelled from payType. If payType matches none of the three
			// channels, no payType extra is added.
			if (resultFlag == 1) {
				intent.putExtra("payType", "充值卡");
			} else if(payType.equals(CHANNEL_UPMP)){
				intent.putExtra("payType", "银联支付");
			}else 	if(payType.equals(CHANNEL_WECHAT)){
				intent.putExtra("payType", "微信支付");
			}else 	if(payType.equals(CHANNEL_ALIPAY)){
				intent.putExtra("payType", "支付宝支付");
			}
			startActivity(intent);
			activity.finish();
		} else {
			
			AlertDialogUtils.setAlertDialog(activity, message, false,new AlertDialogUtils.DialogOkBtnCallBack() {
				
				@Override
				public void callBack() {
				}
			});
		}
	}
	
	/**
	 * flag 1 retries card payment with the two values as card number and password. Any other
	 * flag retries the Ping++ request with them as channel and amount. With no stored account or
	 * password the login screen opens, and nothing is retried.
	 */
	private void checkAccInfo(final int flag, final String cardNumOrChannel, final String pwdOrAmount) {

		// If either stored credential is empty, the login screen opens and the original request is
		// dropped. The user must press pay again after logging in.
		if (SharePreferenceManager.instance().getAccount(activity).equals("")
				|| SharePreferenceManager.instance().getPassword(
						activity).equals("")) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
			return;
		}
		loginTask(flag, cardNumOrChannel,
				pwdOrAmount);

	}

	private void loginTask(final int flag, final String cardNumOrChannel, final String pwdOrAmount) {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "登陆中...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg msg = null;
				try {
					msg = JsonHelper.instance().login(
							SharePreferenceManager.instance().getAccount(
									activity),
							SharePreferenceManager.instance().getPassword(
									activity));
				} catch (Exception e) {
				}
				return msg;
			}

			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// On success the app-wide balance, login flag and phone number are updated before
				// the original request is repeated. If the server answers that repeat with the
				// login code again, another login round starts.
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(
							result.Code)) {
						BaseApplication.blance = result.Content.user.Balance;
						BaseApplication.isLogin = true;
						BaseApplication.phoneNum = result.Content.user.PhoneNumber;
						
						if(flag == 1){  //充值卡支付
							rechargeCardPayTask(cardNumOrChannel, pwdOrAmount);
						}else{  //ping++支付
							getPingChargeInfoTask(cardNumOrChannel, pwdOrAmount);
						}
						
					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									"登陆失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity,
							"登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginTask.execute();
	}
	
	
	/**
	 * 获取可选充值金额
	 */
	private void chargeAmoutsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "加载中...");

			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			};

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().chargeAmouts();
				} catch (Exception e) {
				}
				return msg;
			}

			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// A success reply replaces the whole list and refreshes the display. Any failure
				// keeps the previous list and only shows a toast.
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(
							result.Code)) {
						amounts.clear();
						amounts.addAll(result.Content.amounts);
						setRecharge();
					}  else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" +result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									"加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity,
							"加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

}
