/*
 * Shows the balance passed in by the caller, along with two paged lists of consumption and
 * recharge records that the top tabs switch between. Each list keeps its own loading flag, last-id
 * cursor and more-pages flag. A page is fetched by xiaoFeiTask or chongZhiTask when a tab is
 * selected or when that list is scrolled to its last row, and each successful page is appended to
 * the adapter's backing list. If the server answers with JsonHelper.LOGIN_CODE, checkAccInfo
 * either logs in again with the saved credentials and repeats the same request, or opens
 * LoginActivity.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.ChongzhijiluListItemAdapter;
import com.solnorex.app.adapter.XiaofeijiluListItemAdapter;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Xiaofeijilu;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccountBalanceActivity extends Activity implements
		View.OnClickListener {

	private Activity activity;
	
	private LinearLayout chongzhishujuLayout;
	private LinearLayout xiaofeishujuLayout;
	
	/**
	 * Page size sent as a string with every request; the first consumption request is therefore
	 * consume("0", "20").
	 */
	private String count = "20";
	private TextView leftTv, rightTv, balanceTv;
	private View leftView, rightView;

	/**
	 * The adapter is built over this same list object, so new rows appear by appending here and
	 * calling notifyDataSetChanged.
	 */
	private List<Xiaofeijilu> xiaofeijilu = new ArrayList<Xiaofeijilu>(); // 消费纪录列表
	/**
	 * Same arrangement for recharge rows, backing ChongzhijiluListItemAdapter.
	 */
	private List<Xiaofeijilu> chognzhijilu = new ArrayList<Xiaofeijilu>(); // 充值纪录列表
	private ListView xiaofeijilListView, chongzhijiluListView;
	private XiaofeijiluListItemAdapter xiaofeijiluListItemAdapter;
	private ChongzhijiluListItemAdapter chongzhijiluListItemAdapter;

	/**
	 * leftLinear and rightLinear hold each tab's list, while leftAllLayout and rightAllLayout are
	 * swapped by whichever task finished last.
	 */
	private LinearLayout leftLinear, rightLinear, leftAllLayout,
			rightAllLayout; // 界面
	private boolean isScrolling = false; // 是否处于滚动状态

	/**
	 * Set in onPreExecute and cleared in onPostExecute, so it stays true for the whole request and
	 * the scroll listener won't start a second one.
	 */
	private boolean xiaofeiisloading = false; //是否正在加载消费记录
	/**
	 * Cursor sent as lastId. It starts at "0" and is replaced by the server's Content.lastId after
	 * each successful page; if the first page returns lastId 57, the next request is consume("57",
	 * "20").
	 */
	private String xiaofeiLastId = "0";
	/**
	 * True while more pages may exist. A successful page with zero logs sets it to false, after
	 * which reaching the bottom no longer sends a request.
	 */
	private boolean xiaofeiOver = true;
	
	
	/**
	 * Recharge counterparts of the three consumption fields above, updated by chongZhiTask in the
	 * same way.
	 */
	private boolean chongzhiisloading = false; //是否正在加载充值记录
	private String chongzhiLastId = "0";
	private boolean chongzhiOver = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		activity = this;
		BaseApplication.activityList.add(this);

		// Order matters: initView looks up the views used by the following calls, the adapters are
		// attached before the first page arrives, and showRecordList(true) starts the first
		// consumption request.
		initView();
		initXiaofeijiluListView();
		initChongzhijiluListView();
		showRecordList(true);
		// The balance is not fetched here; it comes from the "money" extra of the starting Intent
		// and is shown with a ￥ prefix.
		String money = getIntent().getStringExtra("money");
		balanceTv.setText("￥" + money);	
		
		// The listeners are attached after the first request has been started, so they only add
		// later pages.
		initXiaofeiScrollListener();
		initchognZhiScrollListener();
	}

	// 初始化界面
	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("账户余额");
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.leftLayout).setOnClickListener(this);
		findViewById(R.id.rightLayout).setOnClickListener(this);
		findViewById(R.id.topBackBtn).setOnClickListener(this);

		findViewById(R.id.rechancebalanceTv).setOnClickListener(this);// 充值按钮
		leftTv = (TextView) findViewById(R.id.leftTv);
		rightTv = (TextView) findViewById(R.id.rightTv);
		leftView = findViewById(R.id.leftView);
		rightView = findViewById(R.id.rightView);
		balanceTv = (TextView) findViewById(R.id.balanceTv);
		
		xiaofeijilListView = (ListView) findViewById(R.id.xiaofeijilListView);
		chongzhijiluListView = (ListView) findViewById(R.id.chongzhijiluListView);

		leftLinear = (LinearLayout) findViewById(R.id.leftLinear);
		rightLinear = (LinearLayout) findViewById(R.id.rightLinear);
		leftAllLayout = (LinearLayout) findViewById(R.id.leftAllLayout);
		rightAllLayout = (LinearLayout) findViewById(R.id.rightAllLayout);
		
		chongzhishujuLayout = (LinearLayout) findViewById(R.id.chongzhishujuLayout);
		xiaofeishujuLayout = (LinearLayout) findViewById(R.id.xiaofeishujuLayout);
	}

	//消费记录滚动监听
	private void initXiaofeiScrollListener() {
		xiaofeijilListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires when the last row is visible. onScroll runs many times while that
				// holds, so the loading flag keeps it to one request at a time. totalItemCount > 0
				// keeps an empty list from loading here; the first page comes from showRecordList
				// instead.
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					// The request uses the cursor saved by the previous success. Once xiaofeiOver
					// is false because a page came back empty, further bottom hits are ignored.
					if (!xiaofeiisloading && xiaofeiOver) {	
						xiaoFeiTask(true, xiaofeiLastId, count);
					}
				}
			}
		});
	}
	
	//充值记录滚动监听
	private void initchognZhiScrollListener() {
		chongzhijiluListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Mirrors the consumption listener: the next recharge page is fetched when the
				// last row is visible, the list isn't empty, no recharge request is running and
				// the previous page wasn't empty.
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					if (!chongzhiisloading && chongzhiOver) {	
						chongZhiTask(chongzhiLastId, count);
					}
				}
			}
		});
	}

	// 消费纪录 充值纪录切换
	private void showRecordList(boolean isShow) {
		// true selects the consumption tab and false the recharge tab; the method swaps the
		// highlight colour and underline, shows that tab's list container and hides the other one.
		if (isShow) {
			leftTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			rightTv.setTextColor(getResources().getColor(R.color.black));
			leftTv.setVisibility(View.VISIBLE);
			rightTv.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
			leftLinear.setVisibility(View.VISIBLE);
			rightLinear.setVisibility(View.GONE);
			// The request starts from the stored cursor, so a tap after the first load asks for
			// the page after the one already shown, and its rows are appended. Unlike the scroll
			// listener, this call doesn't consult xiaofeiisloading or xiaofeiOver.
			xiaoFeiTask(false, xiaofeiLastId, count);
		} else {
			leftTv.setTextColor(getResources().getColor(R.color.black));
			rightTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			leftTv.setVisibility(View.VISIBLE);
			rightTv.setVisibility(View.VISIBLE);
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.VISIBLE);		
			leftLinear.setVisibility(View.GONE);		
			rightLinear.setVisibility(View.VISIBLE);
			// The first time the recharge tab opens, chongzhiLastId is still "0", so the first
			// recharge page is requested.
			chongZhiTask(chongzhiLastId, count);
		}
	}

	// 初始化消费纪录列表视图
	private void initXiaofeijiluListView() {
		xiaofeijiluListItemAdapter = new XiaofeijiluListItemAdapter(activity, xiaofeijilu);
		xiaofeijilListView.setAdapter(xiaofeijiluListItemAdapter);
	}

	// 初始化充值纪录列表视图
	private void initChongzhijiluListView() {
		chongzhijiluListItemAdapter = new ChongzhijiluListItemAdapter(activity, chognzhijilu);
		chongzhijiluListView.setAdapter(chongzhijiluListItemAdapter);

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
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// leftLayout and rightLayout switch tabs and fetch a page; rechancebalanceTv opens the
		// recharge screen; back finishes this one.
		switch (v.getId()) {
		case R.id.rechancebalanceTv:
			startActivity(new Intent(activity, AccountRechargeActivity.class));
			break;
		case R.id.leftLayout:
			showRecordList(true);
			break;
		case R.id.rightLayout:
			showRecordList(false);
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		}
	}

	/**
	 * 消费记录
	 */
	private void xiaoFeiTask(final boolean isShow, final String lastId, final String number) {
		// Each call builds a new task. Its ProgressDialog is created by the field initializer when
		// the task object is constructed on the calling thread, shown in onPreExecute, and
		// dismissed in onPostExecute on every path.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "获取数据中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
				xiaofeiisloading = true;
				if (isShow) {
				}
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				// Any exception from consume is dropped and null is returned, which onPostExecute
				// handles as a failed request.
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().consume(lastId, number);
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				if (isShow) {
				}
				progressDialog.dismiss();
				xiaofeiisloading = false;
				// The consumption container is made visible whatever the result.
				leftAllLayout.setVisibility(View.VISIBLE);
				rightAllLayout.setVisibility(View.GONE);
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// Content.lastId is turned into a string by concatenation, whatever its
						// type, and becomes the cursor for the next page.
						xiaofeiLastId = result.Content.lastId + "";
						// An empty page marks the end of the records; addAll with zero logs leaves
						// the list as it was.
						if(result.Content.logs.size() == 0){
							xiaofeiOver = false;
						}
						xiaofeijilu.addAll(result.Content.logs);
						xiaofeijiluListItemAdapter.notifyDataSetChanged();
						leftLinear.setVisibility(View.VISIBLE);
						xiaofeishujuLayout.setVisibility(View.GONE);
					}
					else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						// The session was rejected. flag 0 makes a successful re-login repeat this
						// consumption request with the same lastId and number.
						checkAccInfo(0, lastId, number);
					}
					else {
						// The server's message is preferred, with a fixed text as fallback; in
						// both cases the list is hidden and xiaofeishujuLayout is shown instead.
						if (result.Msg != null && !result.Msg.equals("")) {
							// 其他失败的错误提示
							Toast.makeText(activity, result.Msg + "", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(activity, "获取消费记录失败", Toast.LENGTH_SHORT)
									.show();
						}
						leftLinear.setVisibility(View.GONE);
						xiaofeishujuLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Reached when the call threw, which gives a null result, or when the response
					// has no Code.
					Toast.makeText(activity, "获取消费记录失败", Toast.LENGTH_SHORT)
							.show();
					leftLinear.setVisibility(View.GONE);
					xiaofeishujuLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		task.execute();
	}

	/**
	 * 充值记录
	 */
	private void chongZhiTask(final String lastId, final String number) {
		// Same shape as xiaoFeiTask, except that it calls charge, takes no isShow argument and
		// uses flag 1 for the login retry.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "获取数据中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
				chongzhiisloading = true;
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().charge(lastId, number);
				} catch (Exception e) {

				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();			
				chongzhiisloading = false;
				// Swaps the visible container to the recharge side whatever the result.
				leftAllLayout.setVisibility(View.GONE);
				rightAllLayout.setVisibility(View.VISIBLE);
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						chongzhiLastId = result.Content.lastId + "";
						if(result.Content.logs.size() == 0){
							chongzhiOver = false;
						}
						chognzhijilu.addAll(result.Content.logs);
						chongzhijiluListItemAdapter.notifyDataSetChanged();
						rightLinear.setVisibility(View.VISIBLE);	
						chongzhishujuLayout.setVisibility(View.GONE);
						
					}
					else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						// flag 1 sends the retry after login to chongZhiTask with the same cursor
						// and page size.
						checkAccInfo(1, lastId, number);
					}
					else {
						if (result.Msg != null && !result.Msg.equals("")) {
							// 其他失败的错误提示
							Toast.makeText(activity, result.Msg + "", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(activity, "获取消费记录失败", Toast.LENGTH_SHORT)
									.show();
						}
						rightLinear.setVisibility(View.GONE);
						chongzhishujuLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(activity, "获取消费记录失败", Toast.LENGTH_SHORT)
							.show();
					rightLinear.setVisibility(View.GONE);
					chongzhishujuLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		task.execute();
	}
	
	
		
	/**
	 * 判断是否已有用户登录号
	 */
	private void checkAccInfo(int flag, String lastId, String number){
		// 获取登录成功的用户账号密码
		if (!SharePreferenceManager.instance().getAccount(activity).equals(
				"")
				&& !SharePreferenceManager.instance().getPassword(activity)
						.equals("")) {
			// A silent re-login needs both the saved account and the saved password to be
			// non-empty.
			loginTask(flag, lastId, number);
		}else{
			// Without saved credentials, LoginActivity is opened with BaseApplication.LOGIN set to
			// BaseApplication.ONE, and the rejected page is not retried from here.
			Intent intent = new Intent(activity,LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN , BaseApplication.ONE);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 登录, 成功后重新加载记录
	 */
	private void loginTask(final int flag, final String lastId,final String number) {
		// The credentials are read again from SharePreferenceManager inside doInBackground; an
		// exception gives null, which leads to the 登陆失败 toast.
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(
					activity, "登陆中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg msg = null;
				try {
					msg = JsonHelper.instance().login(
							SharePreferenceManager.instance().getAccount(activity),
							SharePreferenceManager.instance().getPassword(activity));
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {// 登录成功
						// 更新余额 更新登录状态
						BaseApplication.blance = result.Content.user.Balance;

						// The balance and login state are updated before the retry, so other
						// screens reading BaseApplication see the new session.
						BaseApplication.isLogin = true;
						// The retry uses the arguments of the rejected request, so the same page
						// is asked for again, not the next one; flag 0 reruns xiaoFeiTask and any
						// other value runs chongZhiTask.
						if(flag == 0){
							xiaoFeiTask(false, lastId, number);
						}else{
							chongZhiTask(lastId, number);
						}
					} else                     
					if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginTask.execute();
	}
}
