/*
 * Shows the details of one store. onCreate reads the Store passed in as "storeInfo" and starts
 * shopInfoTask. On success, that task's onPostExecute fills the header, address, hours, phone line
 * and up to three technician cards, and stores the reply in shopInfo, phoneNumber, ShopHours and
 * techSummarys. The click handlers read that shared state, so the map, technician list, booking,
 * image and collect buttons depend on the load having succeeded. collectionStoreTask switches the
 * favourite state on the server and copies the result into shopInfo.IsLove and the button
 * background. A failed load, or a reply that asks for login, finishes the activity.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.baidu.location.BaiDuMapLocation;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.ShopDetailInfo;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 门店详情页
 * 
 */
public class StoreDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept so that the anonymous listeners and tasks can pass the activity as a Context.
	 */
	private Activity activity;
	/**
	 * Store handed in by the caller. Only its Id is used to load the details, and the object is
	 * passed on unchanged as "storeContext" to the technician screens.
	 */
	private Store store;
	/**
	 * Empty until the detail load succeeds, so dialling before then builds a tel: URI with no
	 * number.
	 */
	private String phoneNumber = "";
	/**
	 * Copied from the loaded details and handed to the booking screen. It stays empty until the
	 * load finishes.
	 */
	private String ShopHours = "";
	/**
	 * Null until the load succeeds. The three card listeners read indexes 0 to 2, and their catch
	 * blocks turn a null list or a missing index into the data error toast.
	 */
	private List<Technician> techSummarys;

	/**
	 * Views of the three technician preview cards, numbered one to three in list order.
	 */
	private RoundedImageView oneIv;
	private RoundedImageView towIv;
	private RoundedImageView threeIv;
	private TextView oneTv;
	private TextView towTv;
	private TextView threeTv;
	private RatingBar oneBb;
	private RatingBar towBb;
	private RatingBar threeBb;
	private TextView allJishiTv;
	private TextView storeNameTv;
	private TextView quguoTv;
	private TextView storeBusinessHoursTv;
	private TextView storeDetailAddressTv;
	private TextView storeDetailTelphoneTv;
	private LinearLayout oneLinear;
	private LinearLayout towLinear;
	private LinearLayout threeLinear;

	private ImageView storeIcon;
	private TextView topRightTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		activity = this;
		// The extras and a Store under "storeInfo" must be present. Without them, getExtras()
		// returning null, the cast or store.Id throws before anything is shown.
		store = (Store) getIntent().getExtras().getSerializable("storeInfo");
		// Added to the shared activity list here and removed in onDestroy, so the two calls must
		// stay paired.
		BaseApplication.activityList.add(this);
		initView();
		// The request takes the shop id as text, so the Id is turned into a string by
		// concatenation.
		shopInfoTask("" + store.Id);
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("门店详情");
		topRightTv = (TextView) findViewById(R.id.topRightTv);
		topRightTv.setOnClickListener(this);

		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.storeAddressLayout).setOnClickListener(this);
		findViewById(R.id.StoreTelphoneLayout).setOnClickListener(this);
		findViewById(R.id.storeDeailTiaoLiJiShi).setOnClickListener(this);
		findViewById(R.id.storeDetailOnlineBookingTv).setOnClickListener(this);
		findViewById(R.id.storeIcon).setOnClickListener(this);

		storeIcon = (ImageView) findViewById(R.id.storeIcon);
		storeDetailAddressTv = (TextView) findViewById(R.id.storeDetailAddressTv);
		storeBusinessHoursTv = (TextView) findViewById(R.id.storeBusinessHoursTv);
		oneTv = (TextView) findViewById(R.id.oneTv);
		towTv = (TextView) findViewById(R.id.towTv);
		threeTv = (TextView) findViewById(R.id.threeTv);
		oneIv = (RoundedImageView) findViewById(R.id.oneIv);
		towIv = (RoundedImageView) findViewById(R.id.towIv);
		threeIv = (RoundedImageView) findViewById(R.id.threeIv);
		oneBb = (RatingBar) findViewById(R.id.oneBb);
		towBb = (RatingBar) findViewById(R.id.towBb);
		threeBb = (RatingBar) findViewById(R.id.threeBb);
		allJishiTv = (TextView) findViewById(R.id.allJishiTv);
		storeNameTv = (TextView) findViewById(R.id.storeNameTv);
		quguoTv = (TextView) findViewById(R.id.quguoTv);
		storeDetailTelphoneTv = (TextView) findViewById(R.id.storeDetailTelphoneTv);

		oneLinear = (LinearLayout) findViewById(R.id.oneLinear);
		towLinear = (LinearLayout) findViewById(R.id.towLinear);
		threeLinear = (LinearLayout) findViewById(R.id.threeLinear);

		// Each card opens TechnicianDetailActivity for the technician at its own index. It passes
		// that Technician under the key "storeInfo" and the caller's Store as "storeContext". If
		// the list is null or too short, the exception is caught and a toast is shown instead.
		oneLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(activity,
							TechnicianDetailActivity.class);
					intent.putExtra("storeInfo", techSummarys.get(0));
					intent.putExtra("storeContext", store);
					startActivity(intent);
				} catch (Exception e) {
					BaseApplication.showToast(activity, "数据有误");
				}
			}
		});

		towLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(activity,
							TechnicianDetailActivity.class);
					intent.putExtra("storeInfo", techSummarys.get(1));
					intent.putExtra("storeContext", store);
					startActivity(intent);
				} catch (Exception e) {
					BaseApplication.showToast(activity, "数据有误");
				}
			}
		});

		threeLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(activity,
							TechnicianDetailActivity.class);
					intent.putExtra("storeInfo", techSummarys.get(2));
					intent.putExtra("storeContext", store);
					startActivity(intent);
				} catch (Exception e) {
					BaseApplication.showToast(activity, "数据有误");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking runs only when the application-wide flag is on, and onResume
		// and onPause are gated the same way so they stay paired.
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
		BaseApplication.activityList.remove(this);
	}

	/**
	 * Detail record from the server, set by shopInfoTask on success. Every click case except back
	 * and phone dereferences it, and collectionStoreTask updates its IsLove in place.
	 */
	private Store shopInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRightTv:
			// IsLove equal to 1 means the store is already collected, so a click removes it. Any
			// other value adds it.
			if (shopInfo.IsLove == 1)
				collectionStoreTask(false);
			else
				collectionStoreTask(true);
			break;
		case R.id.topBackBtn:
			finish();
			break;
		// 地图标注
		case R.id.storeAddressLayout:
			// The map screen reads the static BaiDuMapLocation.storeList, so it is set to a
			// one-element list before that activity starts.
			ArrayList<Store> list = new ArrayList<Store>();
			list.add(shopInfo);
			BaiDuMapLocation.storeList = list;
			startActivity(new Intent(activity, BaiDuMapLocation.class));
			break;
		// 电话预约
		case R.id.StoreTelphoneLayout:
			takePhone(phoneNumber);
			break;
		// 全部技师
		case R.id.storeDeailTiaoLiJiShi:
			Intent techniciansIntent = new Intent(activity,
					ShopTechnicianListActivity.class);
			techniciansIntent.putExtra("shopId", "" + shopInfo.Id);
			techniciansIntent.putExtra("storeContext", store);
			startActivity(techniciansIntent);
			break;
		// 在线预约
		case R.id.storeDetailOnlineBookingTv:
			Intent bookingIntent = new Intent(activity,
					StoreOnlineBookingActivity.class);
			// The booking screen gets shopInfo inside a nested Bundle under "bundle", which is
			// stored in the extra "intent", along with the raw hours string.
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle", shopInfo);
			bookingIntent.putExtra("intent", bundle);
			bookingIntent.putExtra("ShopHours", ShopHours);
			startActivity(bookingIntent);
			break;
		case R.id.storeIcon: // 门店图片
			// A null or empty banner list shows a toast and returns without opening the image
			// screen.
			if (shopInfo.Banners == null || shopInfo.Banners.size() <= 0) {
				BaseApplication.showToast(activity, "没有店铺图片");
				return;
			}
			Intent intent = new Intent(activity, StoreImageActivity.class);
			Bundle bannersBundle = new Bundle();
			// The cast throws ClassCastException if the banner list's runtime class does not
			// implement Serializable.
			bannersBundle.putSerializable("bundle",
					(Serializable) shopInfo.Banners);
			intent.putExtra("intent", bannersBundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void takePhone(String TelNo) {
		try {
			// The CALL action dials straight away instead of opening the dialer. Any exception
			// from building the intent or from startActivity is caught and shown as a toast.
			Intent phoneIntent = new Intent(
					"android.intent.action.CALL",
					Uri.parse("tel:" + TelNo));
			startActivity(phoneIntent);
		} catch (Exception e) {
			BaseApplication.showToast(activity, "调用拨打电话失败");
		}
	}

	/** 获取门店详情 */
	private void shopInfoTask(final
			String shopId) {
		AsyncTask<Void, Void, ShopDetailInfo> task = new AsyncTask<Void, Void, ShopDetailInfo>() {
			// The dialog is built together with the task, shown in onPreExecute, and dismissed
			// first thing in onPostExecute whatever the outcome.
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity,
							"获取门店详情中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ShopDetailInfo doInBackground(Void... params) {
				ShopDetailInfo resultMsg = null;
				// Any exception leaves resultMsg null. onPostExecute treats that like a reply with
				// no code: it shows a toast and finishes.
				try {
					resultMsg = JsonHelper.instance().shopInfo(shopId);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ShopDetailInfo result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				
				// There are three outcomes. SUCCESS_CODE fills the screen. LOGIN_CODE opens
				// LoginActivity and closes this screen. Any other code shows the server message,
				// or a default text if the message is empty, and closes the screen.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						shopInfo = result.Content.ShopInfo;
						phoneNumber = result.Content.ShopInfo.PhoneNumber;

						// The image is chosen in order: a non-empty ShopImage, then the first
						// banner's Img, then an empty string. For example, a null ShopImage with
						// banners [a, b] displays a. The empty case falls back to the placeholder
						// bitmap.
						String imgUrl = result.Content.ShopInfo.ShopImage == null ? ""
								: "" + result.Content.ShopInfo.ShopImage;
						if (imgUrl == null || imgUrl.equals("")) {
							if (result.Content.ShopInfo.Banners != null
									&& result.Content.ShopInfo.Banners.size() > 0) {
								imgUrl = "" + result.Content.ShopInfo.Banners.get(0).Img;
							}
						}
						// The same bitmap serves as both the loading placeholder and the failure
						// image.
						Bitmap laodfailBitmap = BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.home_jishi_icon_1);
						// FinalBitmap caches downloaded images in a hidden folder on external
						// storage.
						FinalBitmap finalBitmap = FinalBitmap.create(
								activity,
								Environment.getExternalStorageDirectory().getPath() + "/"
										+ ".changleImageCaches/ads");
						finalBitmap.display(storeIcon, "" + imgUrl,
								laodfailBitmap, laodfailBitmap);

						// The button background shows the current favourite state.
						// collectionStoreTask switches it the same way after a change.
						if (result.Content.ShopInfo.IsLove == 1)
							topRightTv
									.setBackgroundResource(R.drawable.ic_headercollect_pressed);
						else
							topRightTv
									.setBackgroundResource(R.drawable.ic_headercollect_normal);
						storeDetailAddressTv.setText(result.Content.ShopInfo.Address);
						storeBusinessHoursTv.setText("营业时间\t"
								+ result.Content.ShopInfo.ShopHours);
						ShopHours = result.Content.ShopInfo.ShopHours;
						storeNameTv.setText("" + result.Content.ShopInfo.Name
								+ "(" + result.Content.ShopInfo.Region + ")");

						// quguoTv is shown only when Been is exactly 1.
						if (result.Content.ShopInfo.Been == 1)
							quguoTv.setVisibility(View.VISIBLE);
						else
							quguoTv.setVisibility(View.GONE);

						storeDetailTelphoneTv.setText("电话预约\t"
								+ result.Content.ShopInfo.PhoneNumber);
						// A null list becomes an empty one, so after success the count label shows
						// 0 and the card listeners never read null.
						if (result.Content.ShopInfo.TechSummarys == null) {
							techSummarys = new ArrayList<Technician>();
						} else {
							techSummarys = result.Content.ShopInfo.TechSummarys;
						}

						allJishiTv.setText("本地亚健康调理技师  （" + techSummarys.size()
								+ "名）");
						// Each card reads the server list directly. If that list is null or
						// shorter than the card's index, get throws and the catch hides the card.
						// For example, two technicians leave cards one and two visible and hide
						// card three.
						try {
							oneTv.setText(result.Content.ShopInfo.TechSummarys
											.get(0).Name);
							oneBb.setRating(CommonUtils.getRatingBar(result.Content.ShopInfo.TechSummarys.get(0).AvgStar));

							// A null or empty HeadImg shows the default icon instead of starting a
							// load.
							if (result.Content.ShopInfo.TechSummarys.get(0).HeadImg != null
									&& !result.Content.ShopInfo.TechSummarys
											.get(0).HeadImg.equals("")) {
								CommonUtils
										.loadTchHead(
												activity,
												oneIv,
												""
														+ result.Content.ShopInfo.TechSummarys
																.get(0).HeadImg);
							} else {
								oneIv.setImageResource(R.drawable.home_jishi_icon_1);
							}
						} catch (Exception e) {
							oneLinear.setVisibility(View.GONE);
						}

						try {
							towTv.setText(result.Content.ShopInfo.TechSummarys
											.get(1).Name);
							towBb.setRating(CommonUtils.getRatingBar(result.Content.ShopInfo.TechSummarys.get(1).AvgStar));

							if (result.Content.ShopInfo.TechSummarys.get(1).HeadImg != null
									&& !result.Content.ShopInfo.TechSummarys
											.get(1).HeadImg.equals("")) {
								CommonUtils
										.loadTchHead(
												activity,
												towIv,
												""
														+ result.Content.ShopInfo.TechSummarys
																.get(1).HeadImg);
							} else {
								towIv.setImageResource(R.drawable.home_jishi_icon_1);
							}
						} catch (Exception e) {
							towLinear.setVisibility(View.GONE);
						}

						try {
							threeTv.setText(result.Content.ShopInfo.TechSummarys
											.get(2).Name);
							threeBb.setRating(CommonUtils.getRatingBar(result.Content.ShopInfo.TechSummarys.get(2).AvgStar));

							if (result.Content.ShopInfo.TechSummarys.get(2).HeadImg != null
									&& !result.Content.ShopInfo.TechSummarys
											.get(2).HeadImg.equals("")) {
								CommonUtils
										.loadTchHead(
												activity,
												threeIv,
												""
														+ result.Content.ShopInfo.TechSummarys
																.get(2).HeadImg);
							} else {
								threeIv.setImageResource(R.drawable.home_jishi_icon_1);
							}
						} catch (Exception e) {
							threeLinear.setVisibility(View.GONE);
						}
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// The login screen is opened with the LOGIN extra set to ONE, and this
						// screen then finishes because it has nothing to show.
						Intent intent = new Intent(activity,
								LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN,
								BaseApplication.ONE);
						startActivity(intent);
						activity.finish();
					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "获取门店详情失败",
									Toast.LENGTH_SHORT).show();
						}
						activity.finish();
					}
				} else {
					Toast.makeText(activity, "获取门店详情失败", Toast.LENGTH_SHORT)
							.show();
					activity.finish();
				}
			}
		};
		task.execute();
	}

	/** 收藏/取消收藏 */
	private void collectionStoreTask(final
			boolean add) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils
					.creat(activity);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				String str = "收藏中...";
				if (!add)
					str = "取消收藏....";
				progressDialog.setMessage(str);
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					// Sends the shop id, a fixed "1" argument and the add flag. shopInfo must
					// already be loaded, because this reads its Id on the background thread.
					resultMsg = JsonHelper.instance()
						.collectionStore(
								shopInfo.Id + "",
								"1", add);
				} catch (Exception e) {
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					// Only SUCCESS_CODE changes shopInfo.IsLove and the button, so a failed call
					// leaves the displayed state unchanged.
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						if (add) {
							shopInfo.IsLove = 1;
							Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT)
									.show();
							topRightTv
									.setBackgroundResource(R.drawable.ic_headercollect_pressed);
						} else {
							shopInfo.IsLove = 0;
							Toast.makeText(activity, "取消收藏成功",
									Toast.LENGTH_SHORT).show();
							topRightTv
									.setBackgroundResource(R.drawable.ic_headercollect_normal);
						}
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						// Unlike the detail load, this path opens LoginActivity without finishing,
						// so the user comes back to this screen afterwards.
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
							if (add)
								Toast.makeText(activity, "收藏失败",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(activity, "取消收藏失败",
										Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// A null result, from an exception or an empty reply, falls back to the
					// failure toast that matches the add flag.
					if (add)
						Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT)
								.show();
				}
			}
		};
		task.execute();
	}
}
