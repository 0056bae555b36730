/*
 * Binds a list of Order objects into rows that show the shop, the order number, the amount paid,
 * one sub-row per technician and the action buttons for the order's Status. Every action goes to
 * the DaoHangCallBack, and a row click opens PendingPaymentOrderActivity. Unpaid orders (Status 0)
 * get a payment countdown: setCountdown registers the row's TextView and pay button in two maps
 * keyed by the order and starts a single background thread. That thread sleeps a second,
 * decrements EffectPayTime on every registered order and posts a message. The Handler then redraws
 * the remaining time or, at zero, disables the button and passes the order to delOrder.
 * timeTaskCancel stops the thread and empties both maps, and a later setCountdown starts a fresh
 * thread.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.DaoHangCallBack;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.Technician;
import com.solnorex.app.ui.PendingPaymentOrderActivity;
import com.solnorex.app.utils.CommonUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @category 个人中心我的预约默认列表
 */
public class MyOrderListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Click listeners look the order up here by position at click time, so the list must still
	 * hold it at that index.
	 */
	private ArrayList<Order> list;
	/**
	 * Receives the repay, daoHang, cancel, evaluationOrder and delOrder calls, including the
	 * delOrder the countdown makes on expiry.
	 */
	private DaoHangCallBack daoHangCallBack; // 导航回调

	/**
	 * flag is set true here, but no ticker runs until the first unpaid order is bound through
	 * setCountdown.
	 */
	public MyOrderListItemAdapter(Context context, ArrayList<Order> list,
			DaoHangCallBack daoHangCallBack) {
		this.context = context;
		this.list = list;
		this.daoHangCallBack = daoHangCallBack;
		inflater = LayoutInflater.from(context);
		daojishi = true;
		flag = true;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View view, ViewGroup parent) {
		final Order order = (Order) getItem(position);
		ItemLayout itemLayout = null;
		// Views are found only when a row is first inflated; recycled rows reuse the ItemLayout
		// stored as the tag.
		if (view == null) {
			itemLayout = new ItemLayout();
			view = (LinearLayout) inflater.inflate(
					R.layout.myorder_list_item_layout, parent, false);

			itemLayout.storeName = (TextView) view
					.findViewById(R.id.storeName);
			itemLayout.statusTv = (TextView) view.findViewById(R.id.statusTv);
			itemLayout.orderNumberTv = (TextView) view
					.findViewById(R.id.orderNumberTv);

			itemLayout.shijieMoneyTv = (TextView) view
					.findViewById(R.id.shijieMoneyTv);
			itemLayout.pingjiaBtn = (TextView) view
					.findViewById(R.id.pingjiaBtn);
			itemLayout.fukuanBtn = (Button) view.findViewById(R.id.fukuanBtn);
			itemLayout.shanchuBtn = (TextView) view
					.findViewById(R.id.shanchuBtn);
			itemLayout.quxiaoyuyueBtn = (TextView) view
					.findViewById(R.id.quxiaoyuyueBtn);
			itemLayout.daohangBtn = (TextView) view
					.findViewById(R.id.daohangBtn);
			itemLayout.countdownTv = (TextView) view
					.findViewById(R.id.countdownTv);

			itemLayout.techListLayout = (LinearLayout) view
					.findViewById(R.id.techListLayout);
			itemLayout.techListLayout.removeAllViews();
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}

		// A recycled row still shows the buttons of the order it held before. All actions are
		// hidden here, and each status branch below shows only its own; a pay button disabled on
		// an earlier order's expiry is enabled again.
		itemLayout.pingjiaBtn.setVisibility(View.GONE);
		itemLayout.fukuanBtn.setVisibility(View.GONE);
		itemLayout.fukuanBtn.setEnabled(true);
		itemLayout.shanchuBtn.setVisibility(View.GONE);
		itemLayout.quxiaoyuyueBtn.setVisibility(View.GONE);
		itemLayout.daohangBtn.setVisibility(View.GONE);
		itemLayout.countdownTv.setVisibility(View.GONE);

		// String concatenation shows a null Name as the text "null" instead of throwing.
		itemLayout.storeName.setText(order.Shop.Name + "");
		itemLayout.orderNumberTv.setText("预约单号:" + order.OrderNum);
		// PayModeInfo must be non-null, since equals is called on it. Balance payments show
		// VipPrice, and any other mode shows Price.
		if (order.PayModeInfo.equals("balance") || order.PayModeInfo.equals("余额")
				|| order.PayModeInfo.equals("余额 + 积分")) {
			itemLayout.shijieMoneyTv.setText(CommonUtils
					.chuliTime(order.VipPrice + ""));
		} else {
			itemLayout.shijieMoneyTv.setText(CommonUtils
					.chuliTime(order.Price + ""));
		}

		// A recycled row still holds the technician sub-rows of its previous order, so they are
		// cleared and rebuilt on every bind.
		itemLayout.techListLayout.removeAllViews();
		// TechAndServe is read at the same index as Tech, so it needs at least as many entries as
		// Tech.
		int size = order.Tech.size();
		for (int i = 0; i < size; i++) {
			Technician te = order.Tech.get(i);
			LinearLayout techview = (LinearLayout) inflater.inflate(
					R.layout.order_item_tech_item_layout, parent, false);
			RoundedImageView techHeadIv = (RoundedImageView) techview
					.findViewById(R.id.techHeadIv);
			TextView techNameTv = (TextView) techview
					.findViewById(R.id.techNameTv);
			TextView techOrderNumTv = (TextView) techview
					.findViewById(R.id.techAgeTv);
			TextView orderPriceTv = (TextView) techview
					.findViewById(R.id.orderPriceTv);
			TextView orderTimeLenghtTv = (TextView) techview
					.findViewById(R.id.orderTimeLenghtTv);
			TextView orderMoneyTv = (TextView) techview
					.findViewById(R.id.orderMoneyTv);
			CommonUtils.loadTchHead(context, techHeadIv, te.HeadImg + "");
			techNameTv.setText(te.Name + "");
			techOrderNumTv.setText(te.OrderNum + "单");

			// A Service Id above zero marks an added service, shown by name and price. Otherwise
			// the row shows the technician's per-minute price, the duration and their product.
			// orderPriceTv is written only in the second case, which works because each sub-row is
			// freshly inflated.
			if (order.TechAndServe.get(i).Service.Id > 0) {
				orderTimeLenghtTv.setText("附加服务：" + order.TechAndServe.get(i).Service.Name);
				orderMoneyTv.setText("价格：￥" + order.TechAndServe.get(i).Service.Price + "");
			} else {
				// The pattern requires no integer digit: 2.5 formats as "2.50" and 0.5 as ".50".
				DecimalFormat df = new DecimalFormat(".00");
				orderPriceTv.setText("单价" + df.format(te.Price) + "/分钟");
				orderTimeLenghtTv.setText("时长：" + order.ServiceTime + "分钟");
				// For example, 60 minutes at 2.5 per minute gives 150.0, passed on as the string
				// "150.0".
				float moneyFloat = order.ServiceTime * te.Price;
				orderMoneyTv.setText("总计：￥"
						+ CommonUtils.chuliTime(moneyFloat + ""));
			}

			itemLayout.techListLayout.addView(techview);
		}

		// Status 0 offers payment, 1 and 2 both read as booked with navigate and cancel, 3 offers
		// evaluation and 5 offers deletion; any other value shows no action button.
		if (order.Status == 0) {
			itemLayout.statusTv.setText("待付款");
			itemLayout.fukuanBtn.setVisibility(View.VISIBLE);
			itemLayout.fukuanBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.repay(list.get(position)); // 重新付款
				}
			});
		} else if (order.Status == 1) {
			itemLayout.statusTv.setText("预约成功");

			itemLayout.daohangBtn.setVisibility(View.VISIBLE);
			itemLayout.daohangBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.daoHang(list.get(position));// 导航
				}
			});

			itemLayout.quxiaoyuyueBtn.setVisibility(View.VISIBLE);
			itemLayout.quxiaoyuyueBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.cancel(list.get(position));// 取消预约
				}
			});

		} else if (order.Status == 2) {
			itemLayout.statusTv.setText("预约成功");

			itemLayout.daohangBtn.setVisibility(View.VISIBLE);
			itemLayout.daohangBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.daoHang(list.get(position));// 导航
				}
			});

			itemLayout.quxiaoyuyueBtn.setVisibility(View.VISIBLE);
			itemLayout.quxiaoyuyueBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.cancel(list.get(position));// 取消预约
				}
			});
		} else if (order.Status == 3) {
			itemLayout.statusTv.setText("待评价");
			itemLayout.pingjiaBtn.setVisibility(View.VISIBLE);
			itemLayout.pingjiaBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.evaluationOrder(list.get(position));// 评价
				}
			});
		} else if (order.Status == 5) {
			itemLayout.statusTv.setText("已完成");
			itemLayout.shanchuBtn.setVisibility(View.VISIBLE);
			itemLayout.shanchuBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					daoHangCallBack.delOrder(list.get(position));// 删除订单
				}
			});
		}

		// Any other status frees this TextView from the countdown map, so the ticker stops writing
		// into a row that now shows a different order.
		if (order.Status == 0) {
			itemLayout.countdownTv.setVisibility(View.VISIBLE);
			setCountdown(list.get(position), itemLayout.countdownTv,
					itemLayout.fukuanBtn);
		} else {
			invalidTextView(itemLayout.countdownTv);
		}
		
		// The cast requires Order to be Serializable; the detail screen gets the order under the
		// "bundle" key inside the "intent" extra.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PendingPaymentOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", (Serializable) list.get(position));
				intent.putExtra("intent", bundle);
				context.startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	/**
	 * Holds the row's views so getView looks them up once per inflated row.
	 */
	private class ItemLayout {
		public TextView storeName;
		public TextView statusTv;
		public TextView orderNumberTv;

		public TextView shijieMoneyTv; // 实际支付金额
		public TextView countdownTv; // 支付剩余时间

		public TextView quxiaoyuyueBtn; // 取消预约
		public TextView daohangBtn; // 到这里去导航
		public TextView pingjiaBtn; // 评价
		public Button fukuanBtn; // 付款
		public TextView shanchuBtn; // 删除订单

		public LinearLayout techListLayout;
	}

	/**
	 * Static, so every adapter instance shares it: the constructor sets it true and timeTaskCancel
	 * sets it false.
	 */
	public static boolean daojishi = true;
	/**
	 * Loop condition of the ticker thread; setCountdown sets it true when it starts a thread, and
	 * timeTaskCancel sets it false.
	 */
	private boolean flag = false;
	// The ticker thread walks this map while getView changes it on the main thread.
	private ConcurrentHashMap<Order, TextView> map = new ConcurrentHashMap<Order, TextView>(); // 待付款订单
	/**
	 * Holds each unpaid order's pay button beside its TextView in map; getView and the Handler use
	 * it, while the ticker thread does not.
	 */
	private HashMap<Order, Button> buttonMap = new HashMap<Order, Button>(); // 待付款订单

	/**
	 * Setting flag false ends the ticker loop, and the interrupt cuts its current sleep short: the
	 * InterruptedException is printed, the cleared map sends no message, and the loop exits.
	 * Nulling thread lets the next setCountdown start a new one.
	 */
	public void timeTaskCancel() {
		flag = false;
		map.clear();
		buttonMap.clear();
		if (thread != null) {
			// Kept so the thread can still be interrupted after the field is cleared.
			Thread dummy = thread;
			try {
				thread = null;
			} catch (Exception e) {
			}
			try {
				dummy.interrupt();
			} catch (Exception e) {
			}
		}
		try {
			daojishi = false;
			// Any exception here is swallowed so that the remaining cleanup still runs.
			task.cancel(true);
		} catch (Exception e) {
		}
		try {
			task = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Compares by identity and removes the first order bound to this TextView, leaving its
	 * buttonMap entry in place. ConcurrentHashMap allows removal while its entry set is being
	 * iterated.
	 */
	private void invalidTextView(TextView timeTextView) {
		if (map.size() > 0) {
			Iterator<Entry<Order, TextView>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Order, TextView> entry = iter.next();
				TextView val = entry.getValue();
				if (val == timeTextView) {
					map.remove(entry.getKey());
					break;
				}
			}
		}
	}

	/**
	 * This keeps exactly one TextView and Button per order, replacing whatever a previous getView
	 * registered, and frees the TextView from the order a recycled row held before. Keys follow
	 * Order's equals/hashCode.
	 */
	private void setCountdown(Order order, TextView tv, Button button) {
		invalidTextView(tv);
		if (map.containsKey(order)) {
			map.remove(order);
			buttonMap.remove(order);
		}
		if (!map.containsKey(order)) {
			map.put(order, tv);
			buttonMap.put(order, button);
		}
		// One ticker serves the whole adapter; later unpaid rows just join the maps it already
		// walks.
		if (thread == null) {
			flag = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (flag) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (map.size() > 0) {
							Iterator<Entry<Order, TextView>> iter = map
									.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Order, TextView> entry = iter.next();
								Order key = entry.getKey();
								// EffectPayTime counts seconds; it is decremented here on the
								// ticker thread and read by the Handler.
								key.EffectPayTime--;
							}
							// While the map is empty, the thread keeps sleeping and posts nothing.
							handler.sendEmptyMessage(msgWath);
						}
					}
				}
			});
			thread.start();
		}
	}

	private Thread thread;
	private AsyncTask<Void, Void, String> task;
	private static final int msgWath = 100;
	/**
	 * Built without an explicit Looper, so messages run on the Looper of the thread that
	 * constructed the adapter.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 循环替换时间
			if (msg.what == msgWath) {
				Iterator<Entry<Order, TextView>> iter = map.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<Order, TextView> entry = iter.next();
					Order key = entry.getKey();
					// For example, 125 seconds shows as 2分5秒, with no leading zero on either part.
					if (key.EffectPayTime > 0) {
						TextView val = entry.getValue();
						if (val != null) {
							val.setVisibility(View.VISIBLE);
							val.setText("剩余支付时间:" + key.EffectPayTime / 60 + "分"
									+ key.EffectPayTime % 60 + "秒");
						}
						if (map.size() == 0) {
							flag = false;
						}
					} else {
						// On expiry the pay button is disabled, the zero time is shown, and the
						// order is handed to delOrder; the ticker goes on for the other orders. The
						// loop breaks because the map was just changed.
						map.remove(key);
						// setCountdown always registers the button together with the TextView, so
						// the lookup finds it. Orders after the expired one in iteration order are
						// redrawn on the next tick.
						Button button = buttonMap.get(key);
						button.setEnabled(false);
						TextView val = entry.getValue();
						val.setVisibility(View.VISIBLE);
						val.setText("剩余支付时间: 00 分 00秒");
						daoHangCallBack.delOrder(key);
						break;
					}
				}
				return true;
			}
			// Other message codes fall through to the Handler's default handling.
			return false;
		}
	});

}
