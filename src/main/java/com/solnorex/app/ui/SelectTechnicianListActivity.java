/*
 * Lists a store's technicians for a booking, lets the user pick exactly as many as the booked head
 * count, and keeps a running selected count and total price in the bottom bar. onCreate reads the
 * booking extras and starts a full load. A scroll listener then appends further pages, using the
 * cursor returned by the last response. The sort popup and the screening screen change the shared
 * filter fields and trigger a full reload, which also clears the selection. On confirm,
 * checkRoomTask checks availability, then createOrderTask creates the order, and only on success
 * does nextPage forward the selection and order number to the confirmation screen.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.SelectTechnicianListItemAdapter;
import com.solnorex.app.callback.SelectTechnicianCallBack;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.data.TechnicianList;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择技师列表页
 */
public class SelectTechnicianListActivity extends Activity implements OnClickListener {
	
	//门店信息的bundleKey
	public static final String storeInfo = "storeInfo";
	/**
	 * Public static so code outside this instance can set it; onCreate resets it to false, and
	 * while it is true every onResume reruns the availability check and so continues the booking
	 * flow.
	 */
	public static boolean showNext = false;
	/**
	 * Copied from the search argument on each successful load; while true, the scroll listener
	 * requests no further pages.
	 */
	public static boolean isSearch = false;
	/**
	 * Minimum number of rows before scroll paging can start; with fewer than 5 rows, reaching the
	 * bottom loads nothing.
	 */
	public static int count = 5;

	/**
	 * This instance, kept so that the anonymous listeners and tasks can use it as the Context.
	 */
	private Activity activity;

	/**
	 * 排序弹窗
	 */
	private PopupWindow pop;

	/**
	 * 全部技师listview
	 */
	private ListView technicianListView;
	/**
	 * Only full reloads use this field: their onPreExecute assigns a new dialog and their
	 * onPostExecute dismisses it. The check and order tasks each keep their own dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Footer indicator, shown only while a paged load is running.
	 */
	private LinearLayout progressLayout;

	/**
	 * 默认排序、价格高到底、 价格低到高、评价优先、年龄排序、接单量
	 */
	private TextView sortingTypeTv, selectedCountTv, totalPriceTv,priceTitle;
	/**
	 * Check marks inside the sorting popup; they are reassigned every time the popup is inflated,
	 * so setSelected and showHidden always change the popup currently shown.
	 */
	private ImageView morenSortingIv, pricesHighintheEndIv, pricesEndintheHighIv, evaluationIv, seniorityRankingIv;
	private LinearLayout bottomLayout;

	/**
	 * 预约人数  时间  到达时间   服务总时间  belong 门店
	 */
	private String yuyuerenshu;
	/**
	 * Booked head count parsed from yuyuerenshu; it is both the upper limit for selection and the
	 * exact number confirmation requires.
	 */
	private int renshhu = 0;
	/**
	 * serviceTime divided by 60 with integer division, used to multiply each technician's price;
	 * for example "120" gives 2 and "90" gives 1.
	 */
	private int time = 0;
	private String arriveTime = "";
	private String serviceTime = "";
	private Store shop;

	/**
	 * Number of selected technicians, kept between 0 and renshhu by the selection callback and
	 * reset to 0 by a full reload.
	 */
	private int allPerson = 0;
	/**
	 * Running total: the sum of VipPrice (when logged in) or Price, times time, over the selected
	 * rows.
	 */
	private float money = 0;

	/**
	 * 选择排序的项
	 */
	private int choosed = 1; 
	
	/**
	 * True while the list is dragged or flung, false once it is idle.
	 */
	private boolean isScrolling = false;
	
	/**
	 * True from a list load's onPreExecute to its onPostExecute, so onScroll, which fires
	 * repeatedly at the bottom, starts only one page request at a time.
	 */
	private boolean isloading = false;
	
	/**
	 * Page size sent on paged loads; full reloads send an empty string instead.
	 */
	private int loadNumber = 10;
	/**
	 * Cursor taken from the latest successful response and sent as lastId for the next page.
	 */
	private long loadlastId = 0l;
	
	/**
	 * Set when a paged load returns code "100" with a message, which stops paging until a full
	 * reload clears it.
	 */
	private boolean isAll = false;
	
	/**
	 * Backing list shared with the adapter; it is only ever changed in place, so each
	 * notifyDataSetChanged shows the new contents.
	 */
	private ArrayList<Technician> technicianList;
	private SelectTechnicianListItemAdapter selectTechnicianListItemAdapter;
	
	/**
	 * Filter and sort values sent with every list request; an empty string means no filter or the
	 * default order.
	 */
	private String selectOrder = "";
	private String selectSkill = "";
	private String selectTime = "";
	private String selectSex = "";
	private String selectAge = "";
	private String selectWworkAge = "";
	
	/**
	 * Set from a successful createOrder response just before nextPage forwards it.
	 */
	private String orderNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_technician_list);
		activity = this;
		BaseApplication.activityList.add(this);

		// Clears a true value left behind, so the first onResume does not start an availability
		// check.
		showNext = false;

		// initView must run before initListView, because it looks up technicianListView, which the
		// adapter is bound to.
		initView();

		initListView();
		
		// Runs before the first load, whose request reads shop.Id, arriveTime and serviceTime.
		getIntentData();
		
		getTechnicianListTask(false, false, "", "");
		
		initTechnicianListViewOnScrollListener();
	}
	
	/**
	 * 获取传入的数据
	 */
	private void getIntentData() {
		// All of these extras are required: a missing extras Bundle or missing inner "bundle"
		// throws, and yuyuerenshu and serviceTime must be integer strings or parseInt throws.
		yuyuerenshu = getIntent().getExtras().getString("yuyuerenshu");
		arriveTime = getIntent().getExtras().getString("arriveTime"); 	 //到达时间
		serviceTime = getIntent().getExtras().getString("serviceTime");

		shop = (Store)getIntent().getExtras().getBundle("bundle").getSerializable("shopDetailInfo");
		
		renshhu = Integer.parseInt(yuyuerenshu);
		time = Integer.parseInt(serviceTime)/60;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
		// Only when showNext is set does returning to this screen go straight on to the
		// availability check.
		if (showNext) {
			checkRoomTask();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}
	
	private void initView() {
		

		((TextView) findViewById(R.id.topTitleTv)).setText("选择调理技师");
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.confirmationPaymentBtn).setOnClickListener(this);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);

		// fourTv shows the selected count, towTv the total price and oneTv the price label.
		selectedCountTv = (TextView) findViewById(R.id.fourTv);
		totalPriceTv = (TextView) findViewById(R.id.towTv);
		priceTitle = (TextView) findViewById(R.id.oneTv);
		technicianListView = (ListView) findViewById(R.id.technicianListView);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		bottomLayout.setVisibility(View.VISIBLE);

		findViewById(R.id.sortingLayout).setOnClickListener(this);
		findViewById(R.id.shaixuanlayout).setOnClickListener(this);

		sortingTypeTv = (TextView)findViewById(R.id.sortingTypeTv);
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		
		// Logged-in users see the member price label, which matches the VipPrice used in the
		// totals.
		if (BaseApplication.isLogin) {
			priceTitle.setText("会员价");
		}
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		technicianList = new ArrayList<Technician>();
		// The adapter passes in a technician; rows are matched by Id, and the loop does not stop
		// at the first match, so every row with that Id toggles. Deselecting needs allPerson above
		// 0, and selecting needs room below renshhu, otherwise a toast explains the limit.
		selectTechnicianListItemAdapter = new SelectTechnicianListItemAdapter(activity, technicianList, technicianListView, new SelectTechnicianCallBack() {
			@Override
			public void selectTechnician(Technician technician) {
				for (int i = 0; i < technicianList.size(); i++) {
					if (technicianList.get(i).Id == technician.Id) {   
						if (technicianList.get(i).isSelected) {     //已经选择 取消
							if (allPerson > 0) {
								allPerson -= 1;
								technicianList.get(i).isSelected = false;
								if (BaseApplication.isLogin) {
									money -= (technicianList.get(i).VipPrice*time);
								}else{
									money -= (technicianList.get(i).Price*time);
								}
							}
						} else {
							if (allPerson < renshhu) {
								allPerson += 1;
								technicianList.get(i).isSelected = true;
								if (BaseApplication.isLogin) {
									money += (technicianList.get(i).VipPrice*time);
								}else {
									money += (technicianList.get(i).Price*time);
								}
							} else {
								BaseApplication.showToast(activity,"您预约"+renshhu+"人，已选择"+renshhu+"人");
							}
						}
					}
				}

				// The total is formatted from the float's string form, cut to two decimals without
				// rounding: 12.5 gives "12.50", 176.0 gives "176.00", and 59.999 gives "59.99".
				if (money == 0) {
					totalPriceTv.setText("￥0.00");
				} else {
					String price = "" + money;
					if (price.indexOf(".") != -1) {// 这个数存在 "."
						String decimals = price.substring(price.indexOf(".") + 1,
								price.length());
						int length = decimals.length();

						if (length == 1) {
							price = price + "0";
						} else if (length >= 2) {
							price = price.substring(0, price.indexOf(".") + 3);
						}

					} else {
						price = price + ".00";
					}
					totalPriceTv.setText("￥" + price);
				}
				selectedCountTv.setText(allPerson + "");
				
				// Redraws the rows so each one's checked state follows isSelected.
				selectTechnicianListItemAdapter.notifyDataSetChanged();
			}
		});
		technicianListView.setAdapter(selectTechnicianListItemAdapter);
		// A tap opens the detail screen and passes the tapped technician under the storeInfo key.
		technicianListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(activity, TechnicianDetailActivity.class);
				intent.putExtra(storeInfo, technicianList.get(index));
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs only after createOrder succeeds. It forwards the booking extras, the store fields,
	 * orderNum and the selected technicians in list order.
	 */
	private void nextPage() {
		Intent intent = new Intent(activity, OrderConfirmationActivity.class);
		intent.putExtra("yuyuerenshu",yuyuerenshu);
		intent.putExtra("arriveTime",arriveTime);
		intent.putExtra("serviceTime",serviceTime);
		intent.putExtra("shopId",""+shop.Id);
		intent.putExtra("Region",shop.Region);
		intent.putExtra("name",shop.Name);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("Position",shop.Position);
		intent.putExtra("chooseTechnician",getChooseTes());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sortingLayout:
			showSortingPopup();
			break;
		case R.id.shaixuanlayout:
			// Request code 5 pairs with onActivityResult, which accepts only result code 10 for
			// it.
			startActivityForResult(new Intent(activity, ScreeningTechnicianActivity.class),5);
			break;
		case R.id.confirmationPaymentBtn:
			// Selection can never go above renshhu, so this test passes only when exactly renshhu
			// technicians are chosen.
			if (allPerson<renshhu) {
				BaseApplication.showToast(activity, "您预约的人数为"+renshhu+"人,请选择"+renshhu+"位服务技师");
			}else {
				if (!BaseApplication.isLogin) {
					// Without a login, this opens the login screen and does not check availability
					// now.
					startActivity(new Intent(activity,LoginActivityTow.class));	
				}else {
					checkRoomTask();
				}
			}
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		}
	}
	
	/**
	 * 获取选中的技师数组
	 * @return
	 */
	private ArrayList<Technician> getChooseTes(){
		// Keeps the selected rows in the order they are shown.
		ArrayList<Technician> chooseTe = new ArrayList<>();
		for(int i=0;i<technicianList.size();i++) {
			if (technicianList.get(i).isSelected) {
				chooseTe.add(technicianList.get(i));
			}
		}
		return chooseTe;
	}
	
	/**
	 * 检查是否有房间
	 */
	private void checkRoomTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			
			// The dialog is created along with the task object on the calling thread, before
			// execute runs.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在检查是否有空闲技师...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
				
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				
				String techIds = "";
				
				// Joins the selected Ids, so Ids 7 and 12 give "7,12,". The substring then drops
				// the trailing comma. With nothing selected, substring(0, -1) throws, the
				// exception is swallowed, and techIds stays "".
				for (int i = 0; i < technicianList.size(); i++) {
					if (technicianList.get(i).isSelected) {
						techIds = techIds + technicianList.get(i).Id+",";
					}
				}
				try {
					techIds = techIds.substring(0, techIds.length()-1);
				} catch (Exception e) {
				}
				
				try {
					// Any exception leaves resultMsg null, which onPostExecute reports with the
					// generic failure toast.
					resultMsg = JsonHelper.instance().bookingCheck(""+shop.Id, ""+yuyuerenshu, techIds, "", arriveTime, serviceTime);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {

						// Builds the same comma-joined Id string again, this time on the UI
						// thread, to pass on to order creation.
						String techIds = "";
						
						for (int i = 0; i < technicianList.size(); i++) {
							if (technicianList.get(i).isSelected) {
								techIds = techIds + technicianList.get(i).Id+",";
							}
						}
						try {
							techIds = techIds.substring(0, techIds.length()-1);
						} catch (Exception e) {
						}
						
						//创建订单
						createOrderTask(arriveTime, serviceTime, ""+shop.Id, techIds);
						
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// A login-required code sends the user to LoginActivityTow; the selection
						// stays in place.
						Intent intent = new Intent(activity, LoginActivityTow.class);
						startActivity(intent);
					} else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
						}else {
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
	 */
	private void createOrderTask(final String arriveTime,final String serviceTime,final String shopId,final String techIds) {
		// Takes its inputs as final parameters so the anonymous task can capture them.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在创建订单...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
				
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				
				try {
					resultMsg = JsonHelper.instance().createOrder(arriveTime, serviceTime, shopId, techIds);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null&&result.Code!=null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// orderNum must be stored before nextPage, because nextPage reads the
						// field.
						orderNum = result.orderNum;
						nextPage();
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);
					} else{
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 显示排序菜单
	 */
	private void showSortingPopup() {
		// A new popup view is inflated on every open, so the check-mark fields are rebound to it
		// each time.
		View popupView = LayoutInflater.from(activity).inflate(R.layout.sorting_popup, null);
		
		morenSortingIv = (ImageView) popupView.findViewById(R.id.morenSortingIv);
		pricesHighintheEndIv = (ImageView) popupView.findViewById(R.id.pricesHighintheEndIv);
		pricesEndintheHighIv = (ImageView) popupView.findViewById(R.id.pricesEndintheHighIv);
		evaluationIv = (ImageView) popupView.findViewById(R.id.evaluationIv);
		seniorityRankingIv = (ImageView) popupView.findViewById(R.id.seniorityRankingIv);
		
		// A height of -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
		pop = PopupWindowUtils.popupWindow(activity, popupView, R.drawable.app_logo, ViewGroup.LayoutParams.MATCH_PARENT, -1);
		pop.showAsDropDown(findViewById(R.id.sortingLayout));
		
		// Tapping outside the sort rows dismisses the popup without changing the sort.
		popupView.findViewById(R.id.otherLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		popupView.findViewById(R.id.morenSortingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(1);			
			}
		});
		popupView.findViewById(R.id.pricesHighintheEndLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(2);	
			}
		});
		popupView.findViewById(R.id.pricesEndintheHighLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(3);	
			}
		});
		popupView.findViewById(R.id.evaluationLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(4);	
			}
		});
		popupView.findViewById(R.id.seniorityRankingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup offers indices 1, 2, 3, 4 and 6, so index 5 never comes from here.
				showHidden(6);	
			}
		});

		setSelected();
	}
	
	/**
	 * 全部技师listview   滚动监听
	 */
	private void initTechnicianListViewOnScrollListener() {
		technicianListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						isScrolling = false;
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						isScrolling = true;
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isScrolling = true;
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads only when the last row is visible, the list has at least
				// count rows, and it is not in search mode, loading or fully loaded. For example,
				// with 10 rows, firstVisibleItem 4 and visibleItemCount 6, 4 + 6 = 10 starts a
				// page of loadNumber rows after loadlastId.
				if (totalItemCount > 0  && firstVisibleItem + visibleItemCount == totalItemCount && !isSearch && !isloading && !isAll && totalItemCount >= count) {
					getTechnicianListTask(false, true, ""+loadlastId, ""+loadNumber);
	            }
			}
		});
	}
	
	/**
	 * 设置 选中
	 */
	private void setSelected() {
		// Hides every mark and then shows the one for choosed; any other value leaves all marks
		// hidden.
		morenSortingIv.setVisibility(View.GONE);
		pricesHighintheEndIv.setVisibility(View.GONE);
		pricesEndintheHighIv.setVisibility(View.GONE);
		evaluationIv.setVisibility(View.GONE);
		seniorityRankingIv.setVisibility(View.GONE);

		switch (choosed) {
		case 1:
			morenSortingIv.setVisibility(View.VISIBLE);
			break;
		case 2:
			pricesHighintheEndIv.setVisibility(View.VISIBLE);
			break;
		case 3:
			pricesEndintheHighIv.setVisibility(View.VISIBLE);
			break;
		case 4:
			evaluationIv.setVisibility(View.VISIBLE);
			break;
		case 6:
			seniorityRankingIv.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 隐藏显示排序
	 * @param index
	 */
	private void showHidden(int index){
		// Maps a popup index to its label and to the order value sent to the server. Case 5 sets a
		// label and an order but has no check image.
		String order = "";
		morenSortingIv.setVisibility(View.GONE);
		pricesHighintheEndIv.setVisibility(View.GONE);
		pricesEndintheHighIv.setVisibility(View.GONE);
		evaluationIv.setVisibility(View.GONE);
		seniorityRankingIv.setVisibility(View.GONE);

		String type = "默认排序";
		
		switch (index) {
		case 1:
			morenSortingIv.setVisibility(View.VISIBLE);
			type = "默认排序";
			order = "";
			break;
		case 2:
			pricesHighintheEndIv.setVisibility(View.VISIBLE);
			type = "价格高到低";
			order = "3";
			break;
		case 3:
			pricesEndintheHighIv.setVisibility(View.VISIBLE);
			type = "价格低到高";
			order = "2";
			break;
		case 4:
			evaluationIv.setVisibility(View.VISIBLE);
			type = "好评优先";
			order = "1";
			break;
		case 5:
			type = "年龄排序";
			order = "4";
			break;
		case 6:
			seniorityRankingIv.setVisibility(View.VISIBLE);
			type = "接单量";
			order = "6";
			break;
		}

		// Saves the choice for setSelected, then starts a full reload with the new order, which
		// also clears the selection and the totals.
		choosed = index;
		sortingTypeTv.setText(""+type);
		
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		
		selectOrder = order;
		getTechnicianListTask(false, false, "", "");
	}
	
	/**
	 * 排序
	 * @param index
	 */
	private void sortTech(int index) {
		// Sorts technicianList in place with pairwise swaps, which costs O(n²). Index 2 sorts
		// Price high to low; 3, 4, 5 and 6 sort Price, RemarkCount, Age and LenOfSevc low to high;
		// 1 leaves the order unchanged. For example, index 2 on prices [3, 5, 4] gives [5, 3, 4]
		// and then [5, 4, 3].
		if (index == 1) {

		}else if(index == 2) {   // 价格高到底
			int length = technicianList.size();
			
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					if (technicianList.get(i).Price < technicianList.get(j).Price) {
						Technician technician = technicianList.get(i);
						technicianList.set(i, technicianList.get(j));
						technicianList.set(j, technician);
					}
				}
			}
			
			selectTechnicianListItemAdapter.notifyDataSetChanged();
		}else if (index == 3) {   // 价格底到高
			int length = technicianList.size();
			
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					if (technicianList.get(i).Price > technicianList.get(j).Price) {
						Technician technician = technicianList.get(i);
						technicianList.set(i, technicianList.get(j));
						technicianList.set(j, technician);
					}
				}
			}
			
			selectTechnicianListItemAdapter.notifyDataSetChanged();
		}else if (index == 4) {    //好评优先
			int length = technicianList.size();
			
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					if (technicianList.get(i).RemarkCount > technicianList.get(j).RemarkCount) {
						Technician technician = technicianList.get(i);
						technicianList.set(i, technicianList.get(j));
						technicianList.set(j, technician);
					}
				}
			}
			
			selectTechnicianListItemAdapter.notifyDataSetChanged();
		}else if (index == 5) {    //年龄
			int length = technicianList.size();
			
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					if (technicianList.get(i).Age > technicianList.get(j).Age) {
						Technician technician = technicianList.get(i);
						technicianList.set(i, technicianList.get(j));
						technicianList.set(j, technician);
					}
				}
			}
			
			selectTechnicianListItemAdapter.notifyDataSetChanged();
		}else if (index == 6) { //接单量
			int length = technicianList.size();
			
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					if (technicianList.get(i).LenOfSevc > technicianList.get(j).LenOfSevc) {
						Technician technician = technicianList.get(i);
						technicianList.set(i, technicianList.get(j));
						technicianList.set(j, technician);
					}
				}
			}
			
			selectTechnicianListItemAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a screening result (request 5, result 10) is handled, and its extras must be
		// present.
		if(requestCode == 5&&resultCode==10){
			
			String skill = data.getExtras().getString("skill");
			data.getExtras().getString("time");
			String sex = data.getExtras().getString("sex");
			String age = data.getExtras().getString("age");
			String workAge = data.getExtras().getString("workAge");
			data.getExtras().getString("skillName");
			String time = "";
			
			selectSkill = skill;
			selectTime = time;
			selectSex = sex;
			selectAge = age;
			selectWworkAge = workAge;
			
			// A full reload with the new filters, which also clears the selection and resets the
			// totals.
			getTechnicianListTask(false, false, "", "");
		}
	}
	
	
	
	/**
	 * 筛选技师   根据 年龄 性别 服务时间  技能
	 * @param skill
	 * @param time
	 * @param sex
	 * @param age
	 * @param workAge 
	 */
	private void ScreeningTechnician(String skill, String time, String sex, String age, String workAge){
		/**
		 * 按服务时间 筛选
		 */
		ArrayList<Technician> lenOfSevcList = new ArrayList<>();
		lenOfSevcList.clear();
		
		ArrayList<Technician> ageList = new ArrayList<>();
		ageList.clear();  
		
		if (!workAge.equals("")){
			// Keeps the store's technicians by LenOfSevc: "1" keeps values below 12, "2" keeps 12
			// to 36 inclusive, and "3" keeps values above 36; any other non-empty value keeps
			// none.
			int workLength = shop.TechSummarys.size();
			
			for (int i = 0; i < workLength; i++) {
				if (workAge.equals("1")) { //1年以内
					if (shop.TechSummarys.get(i).LenOfSevc < 12) {
						lenOfSevcList.add(shop.TechSummarys.get(i));
					}
				}else if (workAge.equals("2")) {   //一到三年
					if (shop.TechSummarys.get(i).LenOfSevc >= 12 && shop.TechSummarys.get(i).LenOfSevc <= 36) {
						lenOfSevcList.add(shop.TechSummarys.get(i));
					}
				}else if (workAge.equals("3")) {   // 3年以上
					if (shop.TechSummarys.get(i).LenOfSevc > 36) {
						lenOfSevcList.add(shop.TechSummarys.get(i));
					}
				}
			}
			
		}else {
			lenOfSevcList.clear();
			lenOfSevcList.addAll(shop.TechSummarys);
		}
		
		/**
		 * 按年龄筛选
		 */
		if (!age.equals("")) {
			int ageLength = lenOfSevcList.size();
			
			
			for (int i = 0; i < ageLength; i++) {
				if (workAge.equals("1")) { //18-25
					if (lenOfSevcList.get(i).Age > 18 && lenOfSevcList.get(i).Age<=25) {
						ageList.add(lenOfSevcList.get(i));
					}
				}else if (workAge.equals("2")) {   //26-30
					if (lenOfSevcList.get(i).Age>=26 && lenOfSevcList.get(i).Age<=30) {
						ageList.add(lenOfSevcList.get(i));
					}
				}else if (workAge.equals("3")) {   // 30以上
					if (lenOfSevcList.get(i).Age > 30) {
						ageList.add(lenOfSevcList.get(i));
					}
				}
			}
		}else {
			ageList.clear();
			ageList.addAll(lenOfSevcList);
		}
		
		// The two lists take turns as input and output, so each stage clears the list it is about
		// to refill.
		lenOfSevcList.clear();
		
		/**
		 * 按技师性别 筛选
		 */
		if (!sex.equals("")) {
			int sexLength = ageList.size();
			
			for (int i = 0; i < sexLength; i++) {
				// Keeps technicians whose Sex equals the chosen value exactly.
				if (ageList.get(i).Sex.equals(sex)) {
					lenOfSevcList.add(ageList.get(i));
				}else if (ageList.get(i).Sex.equals(sex)) {
					lenOfSevcList.add(ageList.get(i));
				}
			}
		}else {
			lenOfSevcList.clear();
			lenOfSevcList.addAll(ageList);
		}
		
		ageList.clear();
		
		/**
		 * 按技能筛选
		 */
		if (!skill.equals("")) {
			String[] skills = skill.split(",");  //选择的技能数组
			
			int skillLength = skills.length;
			int listLength = lenOfSevcList.size();
			
			for (int i = 0; i < listLength; i++) {
				int matchedCount = 0;
				// A technician is kept only when every chosen skill appears among their
				// comma-separated Skills. For example, choosing "a,b" keeps "b,c,a" (2 of 2
				// matched) but drops "a,c" (1 of 2).
				String[] techSkills = lenOfSevcList.get(i).Skills.split(",");
				for (int j = 0; j < skillLength; j++) {
					for (int k = 0; k < techSkills.length; k++) {
						if (skills[j].equals(techSkills[k])) {
							matchedCount++;
							break;
						}
					}
				}
				if (matchedCount  == skillLength) {
					ageList.add(lenOfSevcList.get(i));
				}
			}
		}else {
			ageList.clear();
			ageList.addAll(lenOfSevcList);
		}
		
		
		// Replaces the shown rows with the filtered result.
		technicianList.clear();
		technicianList.addAll(ageList);
		selectTechnicianListItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取技师列表
	 */
	private void getTechnicianListTask(final boolean search,final boolean isShow,final String lastId,final String number) {   // isShow 为滑动加载时显示底部进度条，否则显示加载对话框并刷新列表
		// With isShow true, this is a paged load: it shows the footer and appends rows. With
		// isShow false, it shows a dialog, clears isAll, and on success replaces the rows and
		// clears the selection.
		AsyncTask<Void, Void, TechnicianList> listTask = new AsyncTask<Void, Void, TechnicianList>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isloading = true;
				if (isShow) {
					progressLayout.setVisibility(View.VISIBLE);
				}else {
					progressDialog = ProgressDialogUtils.creatWithMsg(activity, "加载技师中...");
					progressDialog.show();
				}
			}
			
			@Override
			protected TechnicianList doInBackground(Void... params) {
				// This local variable shadows the field, so inside doInBackground technicianList
				// is the response and not the list that is shown.
				TechnicianList technicianList = null;
				
				try {
					// Sends the shop Id, the current filters and sort, the cursor and page size
					// (empty on a full reload), and the booking times; any exception returns null.
					technicianList = JsonHelper.instance().TechnicianList("",""+shop.Id,selectSkill,"","",selectSex,selectAge,selectWworkAge,selectOrder,lastId,number,arriveTime,serviceTime);
				} catch (Exception e) {
				}
				return technicianList;
			}
			
			@Override
			protected void onPostExecute(TechnicianList result) {
				super.onPostExecute(result);
				isloading = false;
				if (isShow) {
					progressLayout.setVisibility(View.GONE);
				}else {
					isAll = false;
					progressDialog.dismiss();
				}
				
				if (result != null&&result.Code!=null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						// isSearch and the cursor change only on a successful response.
						isSearch = search;
						
						loadlastId = result.Content.lastId;
						
						if (result.Content.technicians!= null) {
							if (!isShow) {
								// Only a full reload clears the list, even when it returns no
								// rows, and the selection goes with the old rows. Paged results
								// are appended after the existing rows.
								technicianList.clear();
								allPerson = 0;
								money = 0;
								selectedCountTv.setText("0");
								totalPriceTv.setText("￥0.00");
							}
							if (result.Content.technicians.size()>0) {
								technicianList.addAll(result.Content.technicians);
							}else {
								BaseApplication.showToast(activity, "没有技师");
							}
							selectTechnicianListItemAdapter.notifyDataSetChanged();
						}
					}else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						Intent intent = new Intent(activity,LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);
					}
					else {
						if (result.Msg != null && !result.Msg.equals("")) {
							// On a paged load, code "100" with a message marks every technician as
							// loaded and stops further paging.
							if (result.Code.equals("100") && isShow) {
								isAll = true;
								Toast.makeText(activity, "所有技师已经加载", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(activity, ""+result.Msg, Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		listTask.execute();
	}
	
	
}
