/*
 * Lists stores the user can switch to. Each row shows the name, region, address, a visited mark, a
 * select button, the distance from the user and a store image. Tapping the button hands the Store
 * to SelectStoreCallBack. The adapter never flips isSelected itself, so the caller updates the
 * flag and refreshes to change the button. Distance is computed on each bind from the store's
 * Position string and the coordinates held in BaseApplication, and the image is applied when the
 * AsyncImageLoader callback fires.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.callback.SelectStoreCallBack;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Store;
import com.solnorex.app.utils.AsyncImageLoader;
import com.solnorex.app.utils.CommonUtils;

import java.util.ArrayList;

public class ReplacementStoreListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Store> storeList;
	private SelectStoreCallBack selectStoreCallBack;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * This is a field rather than a local, so it holds the holder of whichever row was bound last;
	 * getView assigns it before every use.
	 */
	ItemLayout itemLayout;
	private Context context;

	public ReplacementStoreListItemAdapter(Context context,ArrayList<Store> storeList,
			SelectStoreCallBack selectStoreCallBack) {
		this.storeList = storeList;
		this.selectStoreCallBack = selectStoreCallBack;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Store store = (Store) getItem(position);

		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.replacement_store_list_item_layout, parent, false);
			itemLayout.storeNameTv = (TextView) convertView
					.findViewById(R.id.storeNameTv);
			itemLayout.storeRegionalTv = (TextView) convertView
					.findViewById(R.id.storeRegionalTv);
			itemLayout.storeAddressTv = (TextView) convertView
					.findViewById(R.id.storeAddressTv);
			itemLayout.storeDistanceTv = (TextView) convertView
					.findViewById(R.id.storeDistanceTv);
			itemLayout.selectedTv = (TextView) convertView
					.findViewById(R.id.selectedTv);
			itemLayout.quguoTv = (TextView) convertView
					.findViewById(R.id.quguoTv);
			itemLayout.storeHeadIv = (RoundedImageView) convertView
					.findViewById(R.id.storeHeadIv);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		itemLayout.storeNameTv.setText("" + store.Name);
		itemLayout.storeRegionalTv.setText("" + store.Region);
		itemLayout.storeAddressTv.setText("" + store.Address);

		// Only Been equal to 1 shows the visited label; any other value hides it, which also
		// clears the label on recycled rows.
		if (store.Been == 1) {
			itemLayout.quguoTv.setVisibility(View.VISIBLE);
		} else {
			itemLayout.quguoTv.setVisibility(View.GONE);
		}

		// The second setBackgroundResource in each branch replaces the first, so the selector
		// drawable is what the button ends up with.
		if (store.isSelected) {
			itemLayout.selectedTv.setBackgroundResource(R.drawable.btn_assist_press);
			itemLayout.selectedTv.setText("已选择");
			itemLayout.selectedTv.setTextColor(context.getResources().getColor(R.color.white));
			itemLayout.selectedTv.setBackgroundResource(R.drawable.commonly_btn_selector);
		} else {
			itemLayout.selectedTv.setBackgroundResource(R.drawable.btn_assist_normal);
			itemLayout.selectedTv.setText("选择");
			itemLayout.selectedTv.setTextColor(context.getResources().getColor(R.color.wen_zi_color));
			itemLayout.selectedTv.setBackgroundResource(R.drawable.assist_btn_selector);
		}

		itemLayout.selectedTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStoreCallBack.selectStore(store);
			}
		});

		// A null Position becomes "null" after concatenation, contains no "|", and falls to the
		// empty-text branch.
		if (!"".equals(store.Position)
				&& (""+store.Position)
						.indexOf("|") != -1) {
			// split takes a regex, so the bar is escaped; unescaped, it would match the empty
			// string and split between every character.
			String[] s = store.Position
					.split("\\|");

			// A value with an empty side, such as "|39.91", splits into two parts but fails the
			// emptiness check and clears the distance.
			if (s != null && s.length == 2 && !s[0].equals("")
					&& !s[1].equals("")) {
				// Position holds the longitude first: "116.40|39.91" gives latitude 39.91 and
				// longitude 116.40.
				LatLng p1 = new LatLng(Double.parseDouble(s[1]),
						Double.parseDouble(s[0]));
				LatLng p2 = new LatLng(BaseApplication.latitude,
						BaseApplication.longitude);
				// DistanceUtil returns metres, and dividing by 1000 gives kilometres. For example,
				// 2350 m becomes 2.35, which is formatted by CommonUtils.chuliTime before the "km"
				// suffix is added.
				double juli = DistanceUtil.getDistance(p1, p2) / 1000;
				itemLayout.storeDistanceTv.setText(CommonUtils.chuliTime(juli + "") + "km");
			} else {
				itemLayout.storeDistanceTv.setText("");
			}
		} else {
			itemLayout.storeDistanceTv.setText("");
		}

		// The image arrives later through a callback, which sets it on this row's own view. A null
		// drawable falls back to the default icon.
		final RoundedImageView storeHeadIv = itemLayout.storeHeadIv;
		asyncImageLoader.loadDrawable(""+store.ShopImage,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							storeHeadIv
									.setImageDrawable(imageDrawable);
						} else {
							storeHeadIv.setImageDrawable(context.getResources().getDrawable(R.drawable.home_jishi_icon_1));
						}
					}
				});

		return convertView;
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ItemLayout {
		public TextView storeNameTv;// 店名
		public TextView storeRegionalTv;// 地区
		public TextView storeAddressTv;// 地址
		public TextView storeDistanceTv;// 距离
		public TextView selectedTv;// 已经/选择
		public TextView quguoTv;// 去过
		public RoundedImageView storeHeadIv;// 店名图标
	}
}
