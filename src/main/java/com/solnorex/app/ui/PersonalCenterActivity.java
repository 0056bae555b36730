/*
 * Shows the signed-in user's personal center: name, phone, balance, score, avatar, four
 * order-count badges and the app version. Each onResume first fills name and balance from the
 * static userCenter kept from an earlier reply, then starts centerTask for the profile and
 * ordersCountTask for the badge counts. Each AsyncTask calls JsonHelper on a background thread and
 * touches views only in onPostExecute, on the UI thread. A LOGIN_CODE profile reply leads to a
 * silent re-login through loginTask, or to LoginActivity when no credentials are stored.
 * userCenter and BaseApplication.blance are the state shared with the click handlers and other
 * screens.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.appupdate.AppDownUtils;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.CheckNewVersion;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.UserCenter;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

public class PersonalCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and null until centerTask gets a "200" reply; the rows that read it do nothing
	 * before then.
	 */
	public static UserCenter userCenter;
	private Activity activity;
	private TextView accNameTv,accTelphoneTv,accBlanceTv,accIntegralTv;
	/**
	 * Order-count badges. initView hides them, and they become visible only when a count is
	 * positive.
	 */
	private TextView daifukuanCountTv,yuyuechenggongCountTv,daipingjiaCountTv,yiwanchengCountTv;
	private TextView versionTv;
	private RoundedImageView userHeadIv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		activity = this;
		BaseApplication.addActivity(this);
		initView();
		// Must run after initView, because versionTv is bound there; calling it first would
		// dereference a null field.
		setVersion();
	}
	private void initView(){
		((TextView)this.findViewById(R.id.topTitleTv)).setText("个人中心");
		this.findViewById(R.id.topRightTv).setVisibility(View.GONE);
		this.findViewById(R.id.topBackBtn).setVisibility(View.GONE);
		accNameTv = (TextView) this.findViewById(R.id.accNameTv);
		accTelphoneTv = (TextView) this.findViewById(R.id.accTelphoneTv);
		accBlanceTv = (TextView) this.findViewById(R.id.accBlanceTv);
		accIntegralTv = (TextView) this.findViewById(R.id.accIntegralTv);
		daifukuanCountTv = (TextView) this.findViewById(R.id.daifukuanCountTv);
		yuyuechenggongCountTv = (TextView) this.findViewById(R.id.yuyuechenggongCountTv);
		daipingjiaCountTv = (TextView) this.findViewById(R.id.daipingjiaCountTv);
		yiwanchengCountTv = (TextView) this.findViewById(R.id.yiwanchengCountTv);
		versionTv = (TextView) this.findViewById(R.id.versionTv);
		userHeadIv = (RoundedImageView) this.findViewById(R.id.userHeadIv);
		
		this.findViewById(R.id.accountRechargeBtn).setOnClickListener(this);
		this.findViewById(R.id.myOrderLayout).setOnClickListener(this);
		this.findViewById(R.id.accInfoLayout).setOnClickListener(this);
		this.findViewById(R.id.aboutChangLeLayout).setOnClickListener(this);
		this.findViewById(R.id.integralLayout).setOnClickListener(this);
		this.findViewById(R.id.feedbackLayout).setOnClickListener(this);
		this.findViewById(R.id.balanceLayout).setOnClickListener(this);
		this.findViewById(R.id.moreLayout).setOnClickListener(this);
		this.findViewById(R.id.accSafeLayout).setOnClickListener(this);
		this.findViewById(R.id.loginOutBtn).setOnClickListener(this);
		this.findViewById(R.id.disclaimerLayout).setOnClickListener(this);
		this.findViewById(R.id.daifukuanLayout).setOnClickListener(this);
		this.findViewById(R.id.yueyuchenggoLayout).setOnClickListener(this);
		this.findViewById(R.id.daipingjiaLayout).setOnClickListener(this);
		this.findViewById(R.id.yiwangchengLayout).setOnClickListener(this);
		
		// Badges start hidden, so no number shows before ordersCountTask returns.
		daifukuanCountTv.setVisibility(View.GONE);
		yuyuechenggongCountTv.setVisibility(View.GONE);
		daipingjiaCountTv.setVisibility(View.GONE);
		yiwanchengCountTv.setVisibility(View.GONE);
	}
	private void setVersion(){
		// For example, a version string of "1.2.0" is displayed as "V1.2.0".
		versionTv.setText("V"+CommonUtils.getVersion(activity));
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
		// On the first visit userCenter is null, so the dereference throws NullPointerException.
		// The empty catch swallows it, the text stays as laid out, and centerTask fills it in
		// later.
		try {
			accNameTv.setText(""+userCenter.User.Name);
		} catch (Exception e) {
		}
		try {
			// Unlike setData, which shows getSmallBalance, this cached path shows the raw Balance
			// field and also copies it into BaseApplication.blance.
			accBlanceTv.setText(""+userCenter.User.Balance);
			BaseApplication.blance = userCenter.User.Balance;
		} catch (Exception e) {
		}
		// Both requests start on every resume, so coming back from recharge or order screens
		// refreshes the page. They run independently, and either may finish first.
		centerTask();
		ordersCountTask();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountRechargeBtn:
				activity.startActivity(new Intent(activity, AccountRechargeActivity.class));
			break;
		case R.id.balanceLayout:
			// These rows need profile data, so a tap before the first successful centerTask does
			// nothing.
			if(userCenter==null) break;
			Intent balanceIntent = new Intent(activity, AccountBalanceActivity.class);
			balanceIntent.putExtra("money",""+userCenter.User.Balance);
			activity.startActivity(balanceIntent);
			break;
		case R.id.myOrderLayout:
			Intent intent = new Intent(activity,MyOrderListActivity.class);
			// The index extra tells MyOrderListActivity which entry was tapped: 1 for the full
			// list, 2 to 5 for the four badge rows below.
			intent.putExtra("index", 1);
			activity.startActivity(intent);
			break;
		case R.id.daifukuanLayout:
			Intent unPayIntent = new Intent(activity,MyOrderListActivity.class);
			unPayIntent.putExtra("index", 2);
			activity.startActivity(unPayIntent);
			break;
		case R.id.yueyuchenggoLayout:
			Intent successIntent = new Intent(activity,MyOrderListActivity.class);
			successIntent.putExtra("index", 3);
			activity.startActivity(successIntent);
			break;
		case R.id.daipingjiaLayout:
			Intent unCommentIntent = new Intent(activity,MyOrderListActivity.class);
			unCommentIntent.putExtra("index", 4);
			activity.startActivity(unCommentIntent);
			break;
		case R.id.yiwangchengLayout:
			Intent doneIntent = new Intent(activity,MyOrderListActivity.class);
			doneIntent.putExtra("index", 5);
			activity.startActivity(doneIntent);
			break;
		case R.id.accInfoLayout:
			if(userCenter==null) break;
			Intent infoIntent = new Intent(activity, PersonalInfoActivity.class);
			// Concatenating with "" turns a null field into the text "null" rather than a null
			// extra.
			infoIntent.putExtra("name",""+userCenter.User.Name);
			infoIntent.putExtra("sex",""+userCenter.User.Sex);
			infoIntent.putExtra("age",""+userCenter.User.Age);
			infoIntent.putExtra("head",""+userCenter.User.HeadImg);
			activity.startActivity(infoIntent);
			break;
		case R.id.accSafeLayout:
			activity.startActivity(new Intent(activity, AccSafeActivity.class)); 
			break;
		case R.id.aboutChangLeLayout:
			activity.startActivity(new Intent(activity,AboutChangLeActivity.class));
			break;
		case R.id.integralLayout:
			if(userCenter==null) break;
			Intent integralIntent = new Intent(activity, IntegralListActivity.class);
			integralIntent.putExtra("score",""+userCenter.User.getSmallScore());
			activity.startActivity(integralIntent);
			break;
		case R.id.feedbackLayout:
			activity.startActivity(new Intent(activity, CommentsActivity.class));
			break;
		case R.id.disclaimerLayout:
			activity.startActivity(new Intent(activity, DisclaimerActivity.class));
			break;
		case R.id.moreLayout:
			// This row starts a version check with the installed version instead of opening a
			// screen.
			String cur_version = CommonUtils.getVersion(activity);
			checkNewVersionTask(cur_version);
			break;
		case R.id.loginOutBtn:
			loginOutTask();
			break;
		}
	}
	/**
	 * Requires userCenter to be non-null. centerTask calls this only right after assigning it from
	 * a "200" reply.
	 */
	private void setData(){
		accNameTv.setText(""+userCenter.User.Name);
		accTelphoneTv.setText(""+userCenter.User.PhoneNumber);
		accBlanceTv.setText(""+userCenter.User.getSmallBalance());
		accIntegralTv.setText(""+userCenter.User.getSmallScore());
		BaseApplication.blance = userCenter.User.Balance;
		// The avatar is loaded from HeadImg converted to a string, so a null value arrives as
		// "null".
		CommonUtils.loadTchHead(activity, userHeadIv, ""+userCenter.User.HeadImg);
	}
	/**
	 * Tallies order Status values into the badges: 0 to daifukuan, 1 to yuyuechenggong, 2 or 3 to
	 * daipingjia, 5 to yiwancheng. Any other status, such as 4, is not counted. Example: statuses
	 * [0,2,3,4,5,5] give 1, 0, 2, 2, so the yuyuechenggong badge is hidden.
	 */
	private void setOrderInfo(ResultMsg result){
		int daifukuanSize = 0;
		int yuyuechengongSize = 0;
		int daipingjiaSize = 0;
		int yiwanchengSize = 0;
		// Requires result.Content.orders to be non-null; an empty list hides every badge.
		int size = result.Content.orders.size();
		Order order;
		for(int i=0;i<size;i++){
			order = result.Content.orders.get(i);
			if(order.Status==0){
				daifukuanSize++;
			}else if(order.Status==1){
				yuyuechengongSize++;
			}else if(order.Status==2 || order.Status==3){
				daipingjiaSize++;
			}else if(order.Status==5){
				yiwanchengSize++;
			}
		}
		// A count of zero hides the badge instead of showing "0".
		if(daifukuanSize==0){
			daifukuanCountTv.setVisibility(View.GONE);
		}else{
			daifukuanCountTv.setText(""+daifukuanSize);
			daifukuanCountTv.setVisibility(View.VISIBLE);
		}
		if(yuyuechengongSize==0){
			yuyuechenggongCountTv.setVisibility(View.GONE);
		}else{
			yuyuechenggongCountTv.setText(""+yuyuechengongSize);
			yuyuechenggongCountTv.setVisibility(View.VISIBLE);
		}
		if(daipingjiaSize==0){
			daipingjiaCountTv.setVisibility(View.GONE);
		}else{
			daipingjiaCountTv.setText(""+daipingjiaSize);
			daipingjiaCountTv.setVisibility(View.VISIBLE);
		}
		if(yiwanchengSize==0){
			yiwanchengCountTv.setVisibility(View.GONE);
		}else{
			yiwanchengCountTv.setText(""+yiwanchengSize);
			yiwanchengCountTv.setVisibility(View.VISIBLE);
		}
	}
	private void centerTask(){
		AsyncTask<Void, Void,ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			// The dialog is built when the task object is created, on the calling thread, before
			// execute runs.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取个人信息...");
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Any exception leaves result null, which onPostExecute reports as a failure
					// toast.
					result = JsonHelper.instance().center();
				} catch (Exception e) {}
				return result;
			}
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result!=null){
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						userCenter = result.Content.UserCenter;
						setData();
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						String userName = SharePreferenceManager.instance().getAccount(PersonalCenterActivity.this);
						String password = SharePreferenceManager.instance().getPassword(PersonalCenterActivity.this);
						// With no stored account or password there is nothing to log in with, so
						// the login screen is opened with LOGIN and formPersonOrfar set to ONE.
						// These equals calls expect non-null strings from SharePreferenceManager.
						if (userName.equals("") || password.equals("")) {
							Intent intent = new Intent(
									activity,
									LoginActivity.class);
							intent.putExtra(BaseApplication.LOGIN,
									BaseApplication.ONE);
							intent.putExtra("formPersonOrfar",
									BaseApplication.ONE);
							startActivity(intent);
						}else{
							// On success, loginTask calls centerTask again, so the profile is
							// fetched a second time with the new session.
							loginTask();
						}
					}else{
						// A non-empty server message is shown as is; otherwise a generic failure
						// text is shown.
						if(result.Msg!=null && !result.Msg.equals("")){
							Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "获取个人信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, "获取个人信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
	//登录
		private void loginTask() {
			// Runs without a progress dialog; the centerTask that triggered it has already
			// dismissed its own.
			AsyncTask<Void, Void, LoginMsg> task = new AsyncTask<Void, Void, LoginMsg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected LoginMsg doInBackground(Void... params) {
					LoginMsg result = null;
					try {
						result = JsonHelper.instance().login(
								SharePreferenceManager.instance().getAccount(
										PersonalCenterActivity.this),
								SharePreferenceManager.instance().getPassword(
										PersonalCenterActivity.this));
					} catch (Exception e) {
					}
					return result;
				}
				@Override
				protected void onPostExecute(LoginMsg result) {
					super.onPostExecute(result);
					if (result != null) {
						if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
							// Balance and login state are updated before the profile is fetched
							// again.
							BaseApplication.blance = result.Content.user.Balance;
							BaseApplication.isLogin = true;
							centerTask();
						}else{
							// A non-success reply and a null result, in the else below, both fall
							// back to the login screen with the same extras.
							Intent intent = new Intent(
									activity,
									LoginActivity.class);
							intent.putExtra(BaseApplication.LOGIN,
									BaseApplication.ONE);
							intent.putExtra("formPersonOrfar",
									BaseApplication.ONE);
							startActivity(intent);
						}
					}else{
						Intent intent = new Intent(
								activity,
								LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						intent.putExtra("formPersonOrfar",
								BaseApplication.ONE);
						startActivity(intent);
					}
				}
			};
			task.execute();
		}
	//退登录
		private void loginOutTask(){
			AsyncTask<Void, Void,ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
				// The dialog covers the whole request, and the local state is changed only after
				// the request finishes.
				ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "退出账号中...");
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.show();
				}
				@Override
				protected ResultMsg doInBackground(Void... params) {
					ResultMsg result = null;
					try {
						result = JsonHelper.instance().loginOut();
					} catch (Exception e) {}
					return result;
				}
				@Override
				protected void onPostExecute(ResultMsg result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					// Local credentials are cleared whatever the server returned, since result is
					// never checked. The password is always blanked, while the account is blanked
					// only if the password was already empty. Example: account "a" and password
					// "p" leave "a" and "".
					String pass = SharePreferenceManager.instance().getPassword(activity);
					if(pass.equals("")){
						SharePreferenceManager.instance().saveAccount(activity,"");
					}
					SharePreferenceManager.instance().savePassword(activity,"");
					// Called last, after the stored credentials are cleared.
					BaseApplication.cancellationLanding();
				}
			};
			task.execute();
		}
		private void ordersCountTask(){ 
			// Runs silently with no dialog, so a failed count request gives no visible message.
			AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					result = JsonHelper.instance().ordersCount();
				} catch (Exception e) {}
				return result;
			}
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
					// Only a success reply updates the badges; a null result, a null code or
					// another code takes the else branch.
					if(result!=null&&result.Code!=null&&JsonHelper.SUCCESS_CODE.equals(result.Code)){
						// Counts come precomputed from the server: UnPay, Success, UnComment and
						// Done map to the four badges in layout order.
						if(result.Content.orderCount.UnPay>0){
							daifukuanCountTv.setText(""+result.Content.orderCount.UnPay);
							daifukuanCountTv.setVisibility(View.VISIBLE);
						}else{
							daifukuanCountTv.setVisibility(View.GONE);
						}
						if(result.Content.orderCount.Success>0){
							yuyuechenggongCountTv.setText(""+result.Content.orderCount.Success);
							yuyuechenggongCountTv.setVisibility(View.VISIBLE);
						}else{
							yuyuechenggongCountTv.setVisibility(View.GONE);
						}
						if(result.Content.orderCount.UnComment>0){
							daipingjiaCountTv.setText(""+result.Content.orderCount.UnComment);
							daipingjiaCountTv.setVisibility(View.VISIBLE);
						}else{
							daipingjiaCountTv.setVisibility(View.GONE);
						}
						if(result.Content.orderCount.Done>0){
							yiwanchengCountTv.setText(""+result.Content.orderCount.Done);
							yiwanchengCountTv.setVisibility(View.VISIBLE);
						}else{
							yiwanchengCountTv.setVisibility(View.GONE);
						}
					}else{
						// On failure every badge is hidden rather than left showing an older
						// number.
						daifukuanCountTv.setVisibility(View.GONE);
						yuyuechenggongCountTv.setVisibility(View.GONE);
						daipingjiaCountTv.setVisibility(View.GONE);
						yiwanchengCountTv.setVisibility(View.GONE);
					}
				}
			};
			task.execute();
		}
		/**
		 * cur_version is final so the anonymous task can capture it.
		 */
		private void checkNewVersionTask(final String cur_version) {
			AsyncTask<Void, Void, CheckNewVersion> task = new AsyncTask<Void, Void, CheckNewVersion>() {
				ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
						activity, "检查更新中...");

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.show();
				}

				@Override
				protected CheckNewVersion doInBackground(Void... params) {
					CheckNewVersion result = null;
					try {
						result = JsonHelper.instance().checknew(cur_version);
					} catch (Exception e) {
					}
					return result;
				}

				@Override
				protected void onPostExecute(CheckNewVersion result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					if (result != null) {
						// An update is offered only when a non-empty download URL comes back
						// together with newversion true. Any other reply shows the "no new
						// version" toast.
						if (result.androidurl != null
								&& !result.androidurl.equals("")
								&& result.newversion) {
							// Passes the download URL, app name, logo and prompt text to
							// AppDownUtils. The callback below ends the app once installation
							// starts.
							AppDownUtils
									.updateAppVersion(
											activity ,
											result.androidurl,
											getString(R.string.app_name) ,
											R.drawable.app_logo ,
											AppDownUtils.ZERO ,
											"有新版本发布，是否下载安装?",
											new AppDownUtils.InstallationCallBack() {
												@Override
												public void installation() {
													BaseApplication.exit();
												}

												@Override
												public void downloadUpdate() {

												}

												@Override
												public void cancel() {
												}
											});
						} else
							Toast.makeText(
									activity,
									"没有新版本发布",
									Toast.LENGTH_SHORT).show();
					}else{
						// A null result, from an exception or no reply, is reported as a failed
						// check.
						Toast.makeText(
								activity,
								"检查更新失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			};
			task.execute();
		}
}
