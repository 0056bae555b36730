/*
 * Lets a signed-in user pick a service length for one technician at one store, then book it.
 * onCreate reads the technician, store and arrival time from the intent and starts
 * serviceTimeTask, which loads the allowed lengths into time; the +/- buttons move pos through
 * that array. Tapping 立即下单 runs checkRoomTask, then createOrderTask, then nextPage. A no-room
 * reply opens a dialog that can replace the arrival time or the static store. A login-expired
 * reply triggers a silent re-login with the saved account, which then repeats the step that
 * failed.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.NoRoomStoreListItemAdapter;
import com.solnorex.app.adapter.NoRoomTimeItemAdapter;
import com.solnorex.app.callback.ChooseTimeCallBack;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.callback.SelectStoreCallBack;
import com.solnorex.app.customview.MyListView;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.BookCheck;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.NoRoomTime;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务时长页
 */
public class SelectServiceTimeActivity extends Activity implements OnClickListener {

	private Activity activity;

	private TextView serviceTimeTv;
	private TextView allMoneyTv;
	private TextView storeNameTv;
	private TextView storeRegionalTv;
	private TextView storeAddressTv;
	private TextView quguoTv;
	private TextView storeDistanceTv;
	private TextView daojianshijianTv;
	private RoundedImageView storeIconIv;
	private TextView danjiaTv;
	private LinearLayout genhuanmendianLinearLayout;

	private TextView huiYuanMoneyTv;
	private TextView keyuyueTimeTipsTv;

	NoRoomTimeItemAdapter noRoomTimeItemAdapter; // 弹框时间adapter
	NoRoomStoreListItemAdapter noRoomStoreListItemAdapter;
	Dialog dialog;

	BookCheck bookCheck;

	private Technician technician;

	/**
	 * Being static, this value outlives the activity instance. onCreate overwrites it from the
	 * intent, and onResume redraws from whatever it holds on each return.
	 */
	public static Store store = null;

	/**
	 * Allowed service lengths in minutes, in the order the server sent them. It stays null until
	 * the first successful fetch, and every later success replaces it.
	 */
	private int[] time;

	/**
	 * Starts true and is set false only by a non-empty fetch result. While it is true, the +/-
	 * buttons re-fetch instead of moving pos.
	 */
	private boolean getTimeFaile = true;

	/**
	 * Arrival-time text sent with every request and shown on screen; a time chosen in the no-room
	 * dialog replaces it.
	 */
	private String daodianshiijian = "";

	List<NoRoomTime> LocalShopTimes;

	/**
	 * Kept in the server's unit (seconds) and divided by 60 only when written into the tip text.
	 */
	private int maxTime = 0;
	private int minTime = 0;

	/**
	 * Shop picked in the no-room dialog but not yet applied; it becomes store only when the close
	 * button is pressed.
	 */
	Store xuanzestore;

	/**
	 * Index into time of the length currently shown; it is reset to 0 after every successful
	 * fetch.
	 */
	private int pos = 0;

	/**
	 * Filled from a successful createOrder reply and handed to the confirmation page.
	 */
	private String orderNum = "";

	String xuanzeTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service_time);
		activity = this;
		BaseApplication.activityList.add(this);

		// technician must be present, because its Id and Price are read unguarded right after.
		technician = (Technician) getIntent().getSerializableExtra("technicianInfo");
		store = (Store) getIntent().getSerializableExtra("storeContext");
		daodianshiijian = getIntent().getStringExtra("daodianshiijian");

		// initView must run before the fetch, because the fetch's onPostExecute writes into the
		// views it looks up.
		initView();

		serviceTimeTask("" + technician.Id, daodianshiijian);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
		// This runs on every resume, so the store info and distance are refreshed from whatever
		// the static store holds at that moment; with no store at all they stay blank.
		if (store == null) {
			// Falls back to the technician's first shop only when no store was passed or set; with
			// no shops, store stays null.
			if (technician.Shops != null && technician.Shops.size() > 0) {
				store = technician.Shops.get(0);
			}
		}
		if (store != null) {
			setStoreInfo();
			baiDuLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}

	/** 百度定位，获取到经纬度 */
	private void baiDuLocation() {
		// The callback may run after a later resume, so setJuLi reads store as it is at that
		// moment.
		MyBaiBuLocation.instance().location(activity, new LocationCallBack() {
			@Override
			public void location(double latitude, double longitude, String city) {
				setJuLi(latitude, longitude);
			}
		});
	}

	/**
	 * 设置距离
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	private void setJuLi(double latitude, double longitude) {
		// A null Position passes this check but becomes "null" below, which has no '|', so the
		// distance is cleared.
		if (!"".equals(store.Position)) {
			if (("" + store.Position).indexOf("|") == -1) {// 没有分隔符
				storeDistanceTv.setText("");
				return;
			}
			// Position is split as "longitude|latitude": "116.40|39.90" gives LatLng(39.90,
			// 116.40). Anything other than exactly two non-empty parts clears the text.
			String[] lngLat = store.Position.split("\\|");
			if (lngLat == null || lngLat.length != 2 || lngLat[0].equals("") || lngLat[1].equals("")) {
				storeDistanceTv.setText("");
				return;
			}
			LatLng shopLatLng = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
			LatLng userLatLng = new LatLng(latitude, longitude);
			// DistanceUtil returns metres, so 2534.7 becomes 2.5347 before formatting and the "km"
			// suffix.
			double juli = DistanceUtil.getDistance(shopLatLng, userLatLng);
			juli /= 1000;
			String distanceText = CommonUtils.chuliTime("" + juli);
			storeDistanceTv.setText("" + distanceText + "km");
		} else {
			storeDistanceTv.setText("");
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("选择服务时长");

		serviceTimeTv = (TextView) findViewById(R.id.serviceTimeTv);
		allMoneyTv = (TextView) findViewById(R.id.allMoneyTv);
		daojianshijianTv = (TextView) findViewById(R.id.daojianshijianTv);
		danjiaTv = (TextView) findViewById(R.id.danjiaTv);
		keyuyueTimeTipsTv = (TextView) findViewById(R.id.keyuyueTimeTipsTv);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.lijixiadan).setOnClickListener(this);
		findViewById(R.id.genghuanmendian).setOnClickListener(this);
		findViewById(R.id.minusTvBtn).setOnClickListener(this);
		findViewById(R.id.addTvBtn).setOnClickListener(this);

		daojianshijianTv.setText("" + daodianshiijian);
		// The pattern has no integer digit, so 88 shows as "88.00" and 0.5 as ".50".
		DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		danjiaTv.setText("" + decimalFormat.format(technician.Price));

		storeIconIv = (RoundedImageView) findViewById(R.id.storeIconIv);
		storeNameTv = (TextView) findViewById(R.id.storeNameTv);
		storeRegionalTv = (TextView) findViewById(R.id.storeRegionalTv);
		storeAddressTv = (TextView) findViewById(R.id.storeAddressTv);
		quguoTv = (TextView) findViewById(R.id.quguoTv);
		storeDistanceTv = (TextView) findViewById(R.id.storeDistanceTv);
		genhuanmendianLinearLayout = (LinearLayout) findViewById(R.id.genhuanmendianLinearLayout);
	}

	/**
	 * 设置门店信息
	 */
	private void setStoreInfo() {
		storeNameTv.setText("" + store.Name);
		storeRegionalTv.setText("" + store.Region);
		storeAddressTv.setText("" + store.Address);
		// Only Been == 1 shows the 去过 label; any other value hides it.
		if (store.Been == 1) {
			quguoTv.setVisibility(View.VISIBLE);
		} else {
			quguoTv.setVisibility(View.GONE);
		}
		CommonUtils.loadTchHead(activity, storeIconIv, "" + store.ShopImage);
		// The change-store row is shown only when the technician has more than one shop, since
		// with one there is nothing to switch to.
		if (technician.Shops == null || technician.Shops.size() <= 1) {
			genhuanmendianLinearLayout.setVisibility(View.GONE);
		} else {
			genhuanmendianLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置服务时长
	 */
	private void setServiceTime() {
		// Requires time to be non-null and pos in range. The price is minutes times unit price,
		// e.g. 90 × 3.5 = 315.0, before chuliTime formats it.
		serviceTimeTv.setText("" + time[pos] + "分钟");
		allMoneyTv.setText("￥" + CommonUtils.chuliTime("" + (time[pos] * technician.Price)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lijixiadan:
			// With no lengths loaded, booking is replaced by a fresh fetch, so the user taps again
			// once it succeeds.
			if (time == null || time.length < 1) {
				serviceTimeTask("" + technician.Id, daodianshiijian);
				return;
			}
			if (BaseApplication.isLogin == false) {
				startActivity(new Intent(activity, LoginActivityTow.class));
			} else {
				checkRoomTask();
			}
			break;
		case R.id.genghuanmendian:
			if (technician.Shops == null || technician.Shops.size() <= 0) {
				BaseApplication.showToast(activity, "无更多门店");
				return;
			}
			// The technician travels inside a Bundle stored under the extra "intent", with the
			// technician itself under the key "bundle".
			Intent intent2 = new Intent(activity, ReplacementStoreActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle", technician);
			intent2.putExtra("intent", bundle);
			startActivity(intent2);
			break;
		case R.id.minusTvBtn:
			if (getTimeFaile) {
				serviceTimeTask("" + technician.Id, daodianshiijian);
				return;
			}
			// pos never goes below 0; at the first entry the tap does nothing.
			if (pos != 0) {
				pos--;
				setServiceTime();
			}
			break;
		case R.id.addTvBtn:
			if (getTimeFaile) {
				serviceTimeTask("" + technician.Id, daodianshiijian);
				return;
			}
			if (time != null) {
				// pos stops at the last index. The view is redrawn even when pos did not move.
				if (pos < time.length - 1) {
					pos++;
				}
				setServiceTime();
			}
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取预计服务时长
	 * 
	 * @param techId
	 */
	private void serviceTimeTask(final String techId, final String arriveTime) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取服务时长中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				// Any exception leaves msg null, which onPostExecute treats the same as a failed
				// request.
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().prepareServiceTimes(techId, arriveTime);
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null || result.Code == null) {
					getTimeFaile = true;
					Toast.makeText(activity, "获取服务时长失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
					// On success the code also assumes Content is non-null; an empty or null list
					// counts as a failure and keeps getTimeFaile true.
					if (result.Content.intServiceTimes != null && result.Content.intServiceTimes.size() > 0) {
						getTimeFaile = false;
						maxTime = result.Content.intServiceTimes.get(0);
						minTime = result.Content.intServiceTimes.get(0);
						// 提示中的可预约范围取列表中的最小值和最大值
						for (Integer t : result.Content.intServiceTimes) {
							maxTime = Math.max(maxTime, t);
							minTime = Math.min(minTime, t);
						}
						// Example: seconds [5400, 3600, 7200] give the tip "60-120分钟" and time
						// [90, 60, 120]. pos resets to 0, so 90 minutes is shown first, because
						// the server order is kept, not sorted.
						int timelenght = result.Content.intServiceTimes.size();
						keyuyueTimeTipsTv.setText("温馨提示：当前可预约的服务时长为" + (minTime / 60) + "-" + (maxTime / 60) + "分钟");
						time = new int[timelenght];
						for (int j = 0; j < timelenght; j++) {
							time[j] = result.Content.intServiceTimes.get(j) / 60;
						}
						pos = 0;
						setServiceTime();
					} else {
						getTimeFaile = true;
						BaseApplication.showToast(activity, "获取服务时长为空");
					}
				} else {
					getTimeFaile = true;
					if (result.Msg != null && !result.Msg.equals("")) {
						Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取服务时长失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 检查门店是否有房间
	 */
	private void checkRoomTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在检查是否有房间...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					// The length is converted back to seconds (90 → "5400") to match the unit the
					// fetch returned; the store, technician and arrival time are read when the
					// task runs.
					msg = JsonHelper.instance().bookingCheck("" + store.Id, "1", "" + technician.Id, "",
							daodianshiijian, "" + (time[pos] * 60));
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
						// A successful check goes straight on to create the order with the same
						// arrival time, length, shop and technician.
						createOrderTask(daodianshiijian, "" + (time[pos] * 60), "" + store.Id, "" + technician.Id);
						return;
					}
					// This code's reply carries bookCheck, which supplies the alternative times
					// and shops shown in the dialog.
					if ("119".equals(result.Code)) {
						bookCheck = result.Content.bookCheck;
						showNoRoomDialog();
					} else {
						// A login-expired reply triggers checkAccInfo, whose silent login re-runs
						// this check on success.
						if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
							checkAccInfo();
							return;
						}
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "检查是否有房间失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "检查是否有房间失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/**
	 * 创建订单
	 * 
	 * @param arriveTime
	 * @param serviceTime
	 * @param shopId
	 * @param techIds
	 */
	private void createOrderTask(final String arriveTime, final String serviceTime, final String shopId,
			final String techIds) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在创建订单...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg msg = null;
				try {
					msg = JsonHelper.instance().createOrder(arriveTime, serviceTime, shopId, techIds);
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// A null result, whether from a caught exception or no reply, shows the generic
				// failure toast.
				if (result == null || result.Code == null) {
					Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
					orderNum = result.orderNum;
					// Login is checked again, since the user might have been signed out between
					// booking and order creation.
					if (BaseApplication.isLogin == false) {
						startActivity(new Intent(activity, LoginActivityTow.class));
					} else {
						nextPage();
					}
				} else {
					// The detailed error sits under Content.error. If any part of that path is
					// missing, the catch falls back to the generic toast.
					if (result.Code.equals("110")) {
						try {
							Toast.makeText(activity, "" + result.Content.error.Faultstring, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
						}
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// The same four arguments are retried after re-login, so the order uses
						// the values captured on the first attempt.
						loginTaskTow(arriveTime, serviceTime, shopId, techIds);// 登录成功后创建订单
					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 跳转到下一页
	 */
	private void nextPage() {
		// The next page expects a list of technicians, so the single technician is wrapped in a
		// one-element ArrayList.
		ArrayList<Technician> list = new ArrayList<Technician>();
		list.add(technician);
		Intent intent = new Intent(activity, OrderConfirmationActivity.class);
		intent.putExtra("yuyuerenshu", "1");
		intent.putExtra("arriveTime", daodianshiijian);
		// The service length is recomputed from time[pos] in seconds, the same way the room check
		// and order request built it.
		intent.putExtra("serviceTime", "" + (time[pos] * 60));
		intent.putExtra("shopId", "" + store.Id);
		intent.putExtra("Region", "" + store.Region);
		intent.putExtra("name", store.Name);
		intent.putExtra("Position", store.Position);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("chooseTechnician", list);
		startActivity(intent);
	}

	/**
	 * 显示没房间弹框
	 */
	private void showNoRoomDialog() {
		// A new dialog is built on each no-room reply, and the field is reassigned so the
		// callbacks below dismiss the current one.
		dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.no_room_dialog_layout);

		TextView yuyuetimeLv = (TextView) (dialog.findViewById(R.id.yuyuetimeLv));
		yuyuetimeLv.setText("" + bookCheck.RecommendedTime);

		MyListView timeLv = (MyListView) dialog.findViewById(R.id.timeLv);
		MyListView storeLv = (MyListView) dialog.findViewById(R.id.storeLv);

		// Each server time string is wrapped in a fresh, unselected NoRoomTime, so no earlier
		// choice appears pre-selected.
		if (bookCheck.LocalShopTimes != null && bookCheck.LocalShopTimes.size() > 0) {
			LocalShopTimes = new ArrayList<>();
			for (int i = 0; i < bookCheck.LocalShopTimes.size(); i++) {
				NoRoomTime noRoomTime = new NoRoomTime();
				noRoomTime.isSeleck = false;
				noRoomTime.str = bookCheck.LocalShopTimes.get(i);
				LocalShopTimes.add(noRoomTime);
			}
			noRoomTimeItemAdapter = new NoRoomTimeItemAdapter(activity, LocalShopTimes, new ChooseTimeCallBack() {
				@Override
				public void chooseTime(NoRoomTime chosenTime) {
					// The chosen time is shown and sent with the room check and the order.
					daodianshiijian = chosenTime.str;
					daojianshijianTv.setText("" + chosenTime.str);
					dialog.dismiss();
				}
			});
			timeLv.setAdapter(noRoomTimeItemAdapter);
		}

		if (bookCheck.RecommendedShops != null && bookCheck.RecommendedShops.size() > 0) {
			noRoomStoreListItemAdapter = new NoRoomStoreListItemAdapter(activity, bookCheck.RecommendedShops,
					new SelectStoreCallBack() {
						@Override
						public void selectStore(Store store) {
							// Here `store` is the callback parameter, which shadows the static
							// field. Tapping the selected shop deselects it and clears
							// xuanzestore; tapping another selects it and deselects the rest, with
							// matching done by Id.
							int size = bookCheck.RecommendedShops.size();
							for (int i = 0; i < size; i++) {
								if (bookCheck.RecommendedShops.get(i).Id == store.Id) {
									if (bookCheck.RecommendedShops.get(i).isSelected) {
										bookCheck.RecommendedShops.get(i).isSelected = false;
										xuanzestore = null;
									} else {
										bookCheck.RecommendedShops.get(i).isSelected = true;
										xuanzestore = store;
									}
								} else {
									bookCheck.RecommendedShops.get(i).isSelected = false;
								}
							}
							noRoomStoreListItemAdapter.notifyDataSetChanged();
						}
					});
			storeLv.setAdapter(noRoomStoreListItemAdapter);
		}

		dialog.findViewById(R.id.closeTv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A shop selected in the list becomes the booking's shop, as a 更换门店 result does.
				if (xuanzestore != null) {
					store = xuanzestore;
					setStoreInfo();
				}
				dialog.dismiss();
			}
		});
		// Touching outside or pressing back cannot dismiss the dialog. Only the close button or
		// picking a time does, and picking a time leaves xuanzestore unapplied.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 判断登录逻辑
	 */
	private void checkAccInfo() {
		// Both a saved account and a saved password must be non-empty for a silent retry;
		// otherwise the login page opens with LOGIN set to ONE.
		if (!SharePreferenceManager.instance().getAccount(activity).equals("")
				&& !SharePreferenceManager.instance().getPassword(activity).equals("")) {
			loginTask();
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
			startActivity(intent);
		}
	}

	/**
	 * 用保存的账号重新登录，成功后检查房间
	 */
	private void loginTask() {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				// As in the other tasks, an exception leaves the result null.
				LoginMsg msg = null;
				try {
					msg = JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity),
							SharePreferenceManager.instance().getPassword(activity));
				} catch (Exception e) {
				}

				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				// On success the global balance and login flag are updated before the room check
				// is repeated. Any other result ends the flow without a message.
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						BaseApplication.blance = result.Content.user.Balance;
						BaseApplication.isLogin = true;
						checkRoomTask();
					} else if (result.Msg != null && result.Msg.equals("")) {
					}
				}
			}
		};
		loginTask.execute();
	}

	/**
	 * 登录成功后继续提交订单
	 * 
	 * @param techIds
	 * @param shopId
	 * @param serviceTime
	 * @param arriveTime
	 */
	private void loginTaskTow(final String arriveTime, final String serviceTime, final String shopId,
			final String techIds) {
		AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected LoginMsg doInBackground(Void... params) {
				LoginMsg msg = null;
				try {
					msg = JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity),
							SharePreferenceManager.instance().getPassword(activity));
				} catch (Exception e) {
				}
				return msg;
			}

			@Override
			protected void onPostExecute(LoginMsg result) {
				super.onPostExecute(result);
				if (result != null) {
					// Same login as loginTask, but on success the order creation is retried with
					// the arguments it was given instead of the room check.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						BaseApplication.blance = result.Content.user.Balance;
						BaseApplication.isLogin = true;
						createOrderTask(arriveTime, serviceTime, shopId, techIds);
					} else if (result.Msg != null && result.Msg.equals("")) {
					}
				}
			}
		};
		loginTask.execute();
	}

}
