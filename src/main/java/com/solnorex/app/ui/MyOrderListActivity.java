/*
 * Shows the signed-in user's orders in five status tabs and handles each order action the list
 * adapter reports: navigation to the shop, cancel, delete, review and repay. Tab clicks and
 * onResume call showOrderList, which styles the tabs and starts ordersTask. ordersTask refills
 * orderList, which the adapter was built with, and re-logs in through loginTask when the server
 * asks for login. Navigation is a chain: daoHang stores the order, location() starts the Baidu
 * location client, and the listener reads the shop coordinates and opens a popup. That popup
 * launches app or web navigation. Repay can lead to a payment activity whose outcome comes back
 * through onActivityResult.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.MyOrderListItemAdapter;
import com.solnorex.app.callback.DaoHangCallBack;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.AlertDialogUtils;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Title : 我的订单列表
 */
public class MyOrderListActivity extends Activity implements View.OnClickListener {

	public static final String pendingPayment = "pendingPayment";
	/**
	 * Current tab, 1 to 5. It is read from the "index" extra with a default of 1 and changed by
	 * tab clicks. onResume and the adapter's getOrderList callback both reuse it, so reloads stay
	 * on the same tab.
	 */
	private int selectIndex;
	// 我的订单数据集合
	private ListView orderListView;
	/**
	 * The same list object is passed to the adapter. Every change made to it here is followed by
	 * notifyDataSetChanged on that adapter.
	 */
	private ArrayList<Order> orderList = new ArrayList<Order>();
	// 我的订单适配器
	private MyOrderListItemAdapter myOrderListItemAdapter;
	private Activity activity;
	// Popupwindow弹出层
	PopupWindow pop;

	// 无订单时显示的布局
	private LinearLayout noOrderLayout;

	/**
	 * The one..five fields match tab indexes 1..5. showOrderList colours one text view and shows
	 * one indicator view for the chosen tab.
	 */
	private TextView oneTv, towTv, threeTv, fourTv, fiveTv;
	private View oneView, towView, threeView, fourView, fiveView;

	/**
	 * Created anew in location() for each navigation request. It is stopped after the first
	 * location fix and again in onDestroy.
	 */
	private LocationClient mLocClient;
	MapView mMapView;
	BaiduMap mBaiduMap;
	boolean isFirstLoc = true;// 是否首次定位
	BitmapDescriptor mCurrentMarker; // 定位图标
	Button requestLocButton; // 请求定位图标
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * Shown in daoHang just before location() and dismissed by the listener once a fix arrives.
	 */
	private ProgressDialog locatingDialog;
	/**
	 * The order being navigated to. It must be set before location() because MyLocationListenner
	 * reads its Shop.Position.
	 */
	private Order order;

	// 支付请求码
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Opened in a browser by the download button of downBankDlg.
	 */
	private static final String unionPayPlugDownUrl = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		activity = this;
		// Registers this activity in the application-wide activity list.
		BaseApplication.activityList.add(this);
		// UI
		initView();
		// listview
		initListView();

		// No list is requested here. onResume runs after onCreate and loads the tab held in
		// selectIndex, so this value only needs to be set before then.
		Bundle bundle = getIntent().getExtras();
		selectIndex = bundle.getInt("index", 1);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// Sets up the title bar with the back button shown and the right text hidden. The five tab
		// layouts and the back button all share this activity's onClick.
		TextView titleTv = (TextView) findViewById(R.id.topTitleTv);
		titleTv.setText("我的订单");
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);

		findViewById(R.id.topBackBtn).setOnClickListener(this);

		findViewById(R.id.oneLayout).setOnClickListener(this);
		findViewById(R.id.towLayout).setOnClickListener(this);

		findViewById(R.id.threeLayout).setOnClickListener(this);
		findViewById(R.id.fourLayout).setOnClickListener(this);
		findViewById(R.id.fiveLayout).setOnClickListener(this);

		oneTv = (TextView) findViewById(R.id.oneTv);
		towTv = (TextView) findViewById(R.id.towTv);
		threeTv = (TextView) findViewById(R.id.threeTv);
		fourTv=(TextView) findViewById(R.id.fourTv);
		fiveTv=(TextView) findViewById(R.id.fiveTv);

		oneView = findViewById(R.id.oneView);
		towView = findViewById(R.id.towView);
		threeView = findViewById(R.id.threeView);
		fourView = findViewById(R.id.fourView);
		fiveView = findViewById(R.id.fiveView);

		orderListView = (ListView) findViewById(R.id.orderListView);
		noOrderLayout = (LinearLayout) findViewById(R.id.noOrderLayout);
	}

	/**
	 * 初始化 listview
	 */
	private void initListView() {
		// The callback object below is how list rows report user actions back to this activity.
		myOrderListItemAdapter = new MyOrderListItemAdapter(activity,
				orderList, new DaoHangCallBack() {

					@Override
					public void daoHang(Order order) {
						// 服务店铺坐标数据格式: 经度|纬度
						if (!order.Shop.Position.equals("")
								&& ("" + order.Shop.Position).indexOf("|") != -1) {
							// The split uses an escaped bar because split takes a regex. Data such
							// as "113.2|" splits into one element, since trailing empty strings
							// are dropped. coor[1] then throws, the catch swallows it, and the toast
							// below is shown instead of starting location.
							String[] coor = order.Shop.Position.split("\\|");
							// Location starts only when both the longitude part and the latitude
							// part are non-empty. The early return keeps the error toast below
							// from also showing on that path.
							try {
								if (coor != null && !coor[0].equals("") && !coor[1].equals("")) {
									// 开始定位
									locatingDialog = ProgressDialogUtils.creatWithMsg(activity,
											"正在定位");
									locatingDialog.show();
									// The order is stored before location() because the location
									// listener has no other way to reach the shop coordinates.
									MyOrderListActivity.this.order=order;
									location();
									return;
								}
							} catch (Exception e) {
							}
							BaseApplication.showToast(activity, "服务店铺坐标数据有误,不能导航");
						} else {
							BaseApplication.showToast(activity, "服务店铺坐标数据有误,不能导航");
						}

					}


					@Override
					public void delOrder(Order order) {
						// A finished order is deleted on the server; an expired unpaid one only here.
						if(order.Status==5){
							deleteOrderTask(order);
							return;
						}
						// Any status other than 5 is removed by matching Id. The loop breaks at
						// the first match, so the size cached before the removal is never used
						// after it.
						int size=orderList.size();
						for(int i=0;i<size;i++){
							if(order.Id==orderList.get(i).Id){
								orderList.remove(i);
								break;
							}
						}
						myOrderListItemAdapter.notifyDataSetChanged();
					}

					/**
					 * 评论订单
					 */
					@Override
					public void evaluationOrder(Order order) {
						Intent intent = new Intent(activity,
								OrderEvaluationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle", order);
						intent.putExtra("intent", bundle);
						startActivity(intent);

					}

					// 取消订单
					@Override
					public void cancel(Order order) {
						cancelOrderDialog(order);

					}

					// 重新支付
					@Override
					public void repay(Order order) {
						// Compares against the balance cached in BaseApplication.blance, which
						// loginTask refreshes. If the price is higher, only the balance dialog
						// appears and no request is sent.
						if (order.VipPrice > BaseApplication.blance) {
							showCallDialog();
						} else {
							repayTask(order);
						}

					}

					@Override
					public void getOrderList() {
						// The adapter countdown is cancelled and the daojishi flag is set to true
						// before the reload. The same pair of steps also follows every list change
						// in ordersTask.
						myOrderListItemAdapter.timeTaskCancel();
						MyOrderListItemAdapter.daojishi=true;
						// 获取订单数据
						showOrderList(selectIndex);

					}
				});
		orderListView.setAdapter(myOrderListItemAdapter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a back key ACTION_DOWN is consumed. Back ACTION_UP and every other key go to
		// super.dispatchKeyEvent.
		int keyCode = event.getKeyCode();
		boolean onkey = false; // 若终处理此事件 - true; 若需传递此事件 - false.
		int action = event.getAction();
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// Cancels the adapter timer and sets daojishi to false before finishing, whereas
				// the reload paths set it to true.
				myOrderListItemAdapter.timeTaskCancel();
				MyOrderListItemAdapter.daojishi=false;
				activity.finish();
				onkey = true;
				break;
			default:
				break;
			}
			break;
		case KeyEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return onkey ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * 取消订单对话框
	 */
	private void cancelOrderDialog(final Order order) {
		// The dialog cannot be closed by touching outside it or by pressing back; only its two
		// buttons close it. OK dismisses it first and then starts the cancel request.
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.cancel_order_dialog_layout);
		dialog.findViewById(R.id.okTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 取消订单
						cancelOrderTask(order);

					}
				});

		dialog.findViewById(R.id.cancelTv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showCallDialog() {
		// Shown when the order price exceeds the cached balance. Both buttons only dismiss it.
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.yue_buzu_dialog_layout);
		dialog.findViewById(R.id.callTV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.notCallTv).setOnClickListener(
				new View.OnClickListener() {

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
	 * 获取订单列表
	 * @param tabIndex
	 */
	private void showOrderList(int tabIndex) {
		// A tabIndex outside 1..5 leaves every tab's styling as it was and requests with an empty
		// status.
		String status="";
		// Each branch colours its own tab with shoucang_wenzi_color, shows only that tab's
		// indicator, and picks the status string for the request. The mapping is: tab 1 gives
		// "9999", 2 gives "0", 3 gives "1", 4 gives "3" and 5 gives "5".
		if (tabIndex == 1) {
			oneTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			towTv.setTextColor(getResources().getColor(R.color.black));
			threeTv.setTextColor(getResources().getColor(R.color.black));
			fourTv.setTextColor(getResources().getColor(R.color.black));
			fiveTv.setTextColor(getResources().getColor(R.color.black));
			
			oneView.setVisibility(View.VISIBLE);
			towView.setVisibility(View.GONE);
			threeView.setVisibility(View.GONE);
			fourView.setVisibility(View.GONE);
			fiveView.setVisibility(View.GONE);

			status="9999";
		} else if (tabIndex == 2) {

			oneTv.setTextColor(getResources().getColor(R.color.black));
			towTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			threeTv.setTextColor(getResources().getColor(R.color.black));
			fourTv.setTextColor(getResources().getColor(R.color.black));
			fiveTv.setTextColor(getResources().getColor(R.color.black));

			oneView.setVisibility(View.GONE);
			towView.setVisibility(View.VISIBLE);
			threeView.setVisibility(View.GONE);
			fourView.setVisibility(View.GONE);
			fiveView.setVisibility(View.GONE);

			
			status="0";

		} else if (tabIndex == 3) {
			oneTv.setTextColor(getResources().getColor(R.color.black));
			towTv.setTextColor(getResources().getColor(R.color.black));
			threeTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			fourTv.setTextColor(getResources().getColor(R.color.black));
			fiveTv.setTextColor(getResources().getColor(R.color.black));

			oneView.setVisibility(View.GONE);
			towView.setVisibility(View.GONE);
			threeView.setVisibility(View.VISIBLE);
			fourView.setVisibility(View.GONE);
			fiveView.setVisibility(View.GONE);

			
			status="1";

		} else if (tabIndex == 4) {
			oneTv.setTextColor(getResources().getColor(R.color.black));
			towTv.setTextColor(getResources().getColor(R.color.black));
			threeTv.setTextColor(getResources().getColor(R.color.black));
			fourTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));
			fiveTv.setTextColor(getResources().getColor(R.color.black));

			oneView.setVisibility(View.GONE);
			towView.setVisibility(View.GONE);
			threeView.setVisibility(View.GONE);
			fourView.setVisibility(View.VISIBLE);
			fiveView.setVisibility(View.GONE);

			
			status="3";

		}

		else if (tabIndex == 5) {
			oneTv.setTextColor(getResources().getColor(R.color.black));
			towTv.setTextColor(getResources().getColor(R.color.black));
			threeTv.setTextColor(getResources().getColor(R.color.black));
			fourTv.setTextColor(getResources().getColor(R.color.black));
			fiveTv.setTextColor(getResources().getColor(R.color.shoucang_wenzi_color));

			oneView.setVisibility(View.GONE);
			towView.setVisibility(View.GONE);
			threeView.setVisibility(View.GONE);
			fourView.setVisibility(View.GONE);
			fiveView.setVisibility(View.VISIBLE);

			
			status="5";

		}
		// Requests with lastId "0" and number "30". This activity only ever calls ordersTask with
		// these values, directly or when loginTask retries.
		ordersTask(status, "0", "30");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session callbacks are made only when the application flag enables them, and
		// onPause keeps the same pairing.
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
		// Because the load happens here, the list is fetched on first start and again every time
		// the activity returns to the foreground.
		showOrderList(selectIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
		// pop stays null until the first navigation popup is built, so the dismiss is wrapped to
		// absorb that case.
		try {
			pop.dismiss();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // mLocClient is null if navigation was never requested.
        if (mLocClient != null)
        	try{
    			mLocClient.stop();
        	}catch (Exception e) {
			}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets selectIndex before loading, so later reloads from onResume or the adapter
		// stay on that tab.
		switch (v.getId()) {

		case R.id.oneLayout:
			selectIndex = 1;
			showOrderList(1);
			break;
		case R.id.towLayout:
			selectIndex = 2;
			showOrderList(2);
			break;
		case R.id.threeLayout:
			selectIndex = 3;
			showOrderList(3);
			break;
		case R.id.fourLayout:
			selectIndex = 4;
			showOrderList(4);
			break;
			
		case R.id.fiveLayout:
			selectIndex = 5;
			showOrderList(5);
			break;	
		case R.id.topBackBtn:
			activity.finish();

			break;

		default:
			break;
		}
	}

	/**
	 * 导航弹出框
	 */
	private void navigationPopup(final double orderLong,final double orderLat,final double myLong ,final double myLat) {
		// Parameters come longitude first, shop pair then device pair. The full-screen popup is
		// kept in pop so that onPause and both navigation methods can dismiss it.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.navigation_popup, null);
		view.findViewById(R.id.startBaiDuNavigationAppBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						//导航操作
						startAppNavi(orderLong, orderLat, myLong, myLat);
					}
				});

		view.findViewById(R.id.startWebNavigationAppBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						startWebNavi(orderLong, orderLat, myLong, myLat);
					}
				});

		view.findViewById(R.id.other).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		pop = PopupWindowUtils.popupWindowWithNoBg(activity, view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Anchored to lineView at the bottom with no offset.
		pop.showAtLocation((View) findViewById(R.id.lineView), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 调启百度地图app
	 */
	public void startAppNavi(double orderLong,double orderLat,double myLong ,double myLat) {
		// Both popup buttons have already dismissed pop before calling here. The repeated dismiss
		// is wrapped so that a null pop cannot stop navigation.
		try{pop.dismiss();}catch (Exception e) {
		}
		// LatLng takes latitude first, so each longitude-first pair is swapped. For example,
		// myLong 113.3 with myLat 23.1 becomes LatLng(23.1, 113.3).
		LatLng pt1 = new LatLng(myLat, myLong);
		LatLng pt2 = new LatLng(orderLat, orderLong);

		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始"; // 起点名称
		para.endPoint = pt2;
		para.endName = "到这里结束"; // 终点名称
		// If the SDK throws BaiduMapAppNotSupportNaviException, a dialog appears instead. Its
		// confirm button calls getLatestBaiduMapApp and its cancel button only closes it.
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(MyOrderListActivity.this);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 调启百度地图网页
	 */
	public void startWebNavi(double orderLong,double orderLat,double myLong ,double myLat) {
		try{pop.dismiss();}catch (Exception e) {
		}
		LatLng pt1 = new LatLng(myLat, myLong);
		LatLng pt2 = new LatLng(orderLat, orderLong);
		// Uses the same swapped LatLng pairs as startAppNavi but sets no start or end names.
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}

	/**
	 * 取消订单异步请求
	 */
	private void cancelOrderTask(final Order order) {
		// The progress dialog is created when the task object is built on the UI thread.
		// doInBackground turns any exception into a null result, and a null result ends with the
		// generic failure toast.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "取消订单中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					// The order number is stringified and passed as both arguments.
					resultMsg = JsonHelper.instance().cancelOrder(
							"" + order.OrderNum, "" + order.OrderNum);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					String code = result.Code;
					if (JsonHelper.SUCCESS_CODE.equals(code)) {
						// On success the order is removed by Id and the adapter is refreshed, and
						// then the activity finishes.
						int size=orderList.size();

						for(int i=0;i<size;i++){
							if(order.Id==orderList.get(i).Id){
								orderList.remove(i);
								break;
							}
						}
						myOrderListItemAdapter.timeTaskCancel();
						MyOrderListItemAdapter.daojishi=true;
						myOrderListItemAdapter.notifyDataSetChanged();
						activity.finish();
					} else if (JsonHelper.LOGIN_CODE.equals(code)) {
						// 去登陆界面
						Intent intent = new Intent(activity,
								LoginActivity.class);
						// A login code opens LoginActivity with the LOGIN extra set to ONE, the
						// same flag used by the other tasks.
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						startActivity(intent);

					} else {
						if (result.Msg != null&& !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "取消订单失败",Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "取消订单失败", Toast.LENGTH_SHORT).show();
				}

			}

		};
		task.execute();

	}



	// 获取当前位置
	private void location() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		// A new client and a new listener are created on each call. The option below uses bd09ll
		// coordinates and asks for address data.
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span requests repeated fixes. The listener stops the client at the first
		// non-null fix, so each request produces one popup.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 订单信息
	 */
	private void ordersTask(final String status,final String lastId,final String number) {
		AsyncTask<Void,Void,ResultMsg> task=new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取订单信息...");

			protected void onPreExecute() {
				super.onPreExecute();
				// The show call is wrapped so that a failure to display the dialog does not
				// prevent the request from running.
				try {
					progressDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					// 获取集合
					resultMsg = JsonHelper.instance().orders(status,lastId,number);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// There are three outcomes. SUCCESS_CODE replaces the list. LOGIN_CODE re-logs
					// in without notice and repeats the same request. Any other code empties the
					// list, shows the empty layout and toasts the server message.
					String code = result.Code;
					if (JsonHelper.SUCCESS_CODE.equals(code)) {
						orderList.clear();

						if (result.Content.orders != null&& result.Content.orders.size() > 0) {
							noOrderLayout.setVisibility(View.GONE);
							int size=result.Content.orders.size();
							Order item;
							orderList.clear();
							// 去除已过支付时效的待支付订单
							for (int i = 0; i < size; i++) {
								item = result.Content.orders.get(i);
								if (item.Status == 0&& item.EffectPayTime <=1) {
									result.Content.orders.remove(i);
									i--;
									size--;
								}
							}
							orderList.addAll(result.Content.orders);

						}else {
							// 无订单
							noOrderLayout.setVisibility(View.VISIBLE);
						}
						// Every path that changes orderList in this task cancels the countdown and
						// sets daojishi before notifying the adapter.
						myOrderListItemAdapter.timeTaskCancel();
						MyOrderListItemAdapter.daojishi=true;
						myOrderListItemAdapter.notifyDataSetChanged();
					} else if (JsonHelper.LOGIN_CODE.equals(code)) {
						// 重新登录
						loginTask(status,lastId,number);

					} else {
						orderList.clear();
						myOrderListItemAdapter.timeTaskCancel();
						MyOrderListItemAdapter.daojishi=true;
						myOrderListItemAdapter.notifyDataSetChanged();
						noOrderLayout.setVisibility(View.VISIBLE);
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "获取获取订单失败",Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// A null result leaves the current list and layout unchanged and only shows a
					// toast.
					Toast.makeText(activity, "获取订单失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
		
	}
	
	/**
	 * 重新登陆登陆
	 */
	private void loginTask(final String status,final String lastId,final String number) {
		// Logs in again with the stored account and password, without showing a progress dialog.
		// Any non-success code or a null result opens LoginActivity instead of retrying.
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg loginMsg = null;
				try {
					loginMsg = JsonHelper
							.instance()
							.login(SharePreferenceManager.instance().getAccount(activity),
									SharePreferenceManager.instance().getPassword(activity));
				} catch (Exception e) {
				}
				return loginMsg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				if (result != null) {
					String code = result.Code;
					if (JsonHelper.SUCCESS_CODE.equals(code)) {
						// Refreshes the cached balance that the repay callback compares against,
						// then retries the same order request.
						BaseApplication.blance=result.Content.user.Balance;
						BaseApplication.isLogin=true;
						ordersTask(status, lastId, number);

					} else {
						// 去登陆界面
						Intent intent = new Intent(activity,
								LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						startActivity(intent);

					}
				} else {
					// 去登陆界面
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
					startActivity(intent);
				}
			}

		};
		loginTask.execute();
	}
	
	/**
	 * 支付
	 */
	private void repayTask(final Order order) {
		// Sends the order number to the server. Exceptions become a null result, which shows the
		// generic payment failure toast.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity,"订单支付中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					resultMsg = JsonHelper.instance().repay("" + order.OrderNum);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					String code = result.Code;
					if (JsonHelper.SUCCESS_CODE.equals(code)) {
						// A non-empty charge string starts the payment activity. Without one, the
						// server message is toasted and the activity finishes.
						if (result.charge != null&& !result.charge.equals("")) {
							pingPay("" + result.charge);
						} else {
							Toast.makeText(activity, "" + result.Msg,Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					} else if (JsonHelper.LOGIN_CODE.equals(code)) {
						// 去登陆界面
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);

					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "订单支付失败",Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "订单支付失败", Toast.LENGTH_SHORT).show();
				}

			}

		};
		task.execute();
	}
	
	/**
	 * ping++支付
	 * @param charge
	 */
	private void pingPay(String charge) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		// The target is built from this app's package name; for package com.solnorex.app it
		// becomes com.solnorex.app.wxapi.WXPayEntryActivity. That activity must be declared in
		// the manifest or startActivityForResult throws.
		ComponentName componentName = new ComponentName(packageName,packageName + ".wxapi.WXPayEntryActivity");
		// Sets the target explicitly, so no intent resolution happens.
		intent.setComponent(componentName);
		// The charge travels under this extra key. The outcome returns to onActivityResult under
		// REQUEST_CODE_PAYMENT.
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and it is mapped through the "pay_result" extra. "success"
		// passes 0 to showPayResult, and "fail", "cancel" and "invalid" pass -1 with their own
		// messages. Any other string, or any other result code, shows nothing.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// 检查支付结果
				if (result.equals("success")) {
					showPayResult(0, "支付成功");
				} else if (result.equals("fail")) {
					showPayResult(-1, "支付失败");
				} else if (result.equals("cancel")) {
					showPayResult(-1, "取消支付");
				} else if (result.equals("invalid")) {
					showPayResult(-1, "未找到支付控件");
				}
			}
		}

	}

	/**
	 * 银联支付控件下载对话框
	 */
	private void downBankDlg() {
		// The download button dismisses the dialog and opens unionPayPlugDownUrl through
		// ACTION_VIEW. The dialog cannot be closed by touching outside it or by pressing back.
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.union_pay_plug_dialog_layout);
		dialog.findViewById(R.id.downTv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(unionPayPlugDownUrl));
						startActivity(intent);
					}
				});

		dialog.findViewById(R.id.cancelTv).setOnClickListener(
				new View.OnClickListener() {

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
	 * 提示信息
	 * 
	 * @param resultCode
	 * @param msg
	 */
	private void showPayResult(final int resultCode, String msg) {
		// Shows msg in a dialog built with false as its flag argument. The callback only tests
		// resultCode for 0 and does nothing further in either case.
		AlertDialogUtils.setAlertDialog(activity, msg, false,
				new AlertDialogUtils.DialogOkBtnCallBack() {
					@Override
					public void callBack() {
						//支付成功
						if (resultCode == 0) {
							
						}
					}
				});
	}
	
	/**
	 * 删除订单异步请求
	 */
	private void deleteOrderTask(final Order order) {
		// Unlike the local removal path in delOrder, a successful server delete does not edit
		// orderList; it toasts the server message and finishes the activity.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "删除订单中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					resultMsg = JsonHelper.instance().delete(
							"" + order.OrderNum);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					String code = result.Code;
					if (JsonHelper.SUCCESS_CODE.equals(code)) {
						Toast.makeText(activity, "" + result.Msg,
								Toast.LENGTH_SHORT).show();
						activity.finish();
					} else if (JsonHelper.LOGIN_CODE.equals(code)) {
						// 去登陆界面
						Intent intent = new Intent(activity,
								LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						startActivity(intent);

					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "删除订单失败", Toast.LENGTH_SHORT).show();
				}

			}

		};
		task.execute();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null fix is ignored and the client keeps running, so a later fix can still arrive.
			if (location == null)
				return;
			// Stopping the client first ensures the 1000 ms scan span cannot trigger more popups
			// for this request.
			mLocClient.stop();
			if (locatingDialog != null && locatingDialog.isShowing()) {
				locatingDialog.dismiss();
			}
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// 店铺坐标: 经度|纬度
			String[] coor = (order.Shop.Position + "").split("\\|");
			double shopLong = Double.parseDouble(coor[0]);
			double shopLat = Double.parseDouble(coor[1]);
			// Shop coordinates are passed first and device coordinates second, matching
			// navigationPopup's parameter order.
			navigationPopup(shopLong, shopLat,
					longitude, latitude);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
