/*
 * Binds a list of Store records to ListView rows showing name, region, address, a visited label, a
 * head image and the distance from a location given through setLocation. Each row's views are
 * found once and cached in a holder in the view's tag, so recycled rows are refilled rather than
 * re-inflated. Distance is computed again on every bind from the store's position string using the
 * Baidu DistanceUtil. After setLocation, rows bound from then on use the new point.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.R;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Store;
import com.solnorex.app.utils.CommonUtils;

import java.util.ArrayList;

public class StoreListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Store> storeList;
	private Context context;

	/**
	 * Both stay 0.0 until setLocation is called, so distances before that are measured from
	 * latitude 0, longitude 0.
	 */
	private double latitude;
	private double longitude;

	public StoreListItemAdapter(Context context, ArrayList<Store> storeList,
			ListView lv) {
		this.context = context;
		this.storeList = storeList;
		inflater = LayoutInflater.from(context);
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemLayout itemLayout = null;
		final Store storeInfo = (Store) getItem(position);
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.store_list_item_layout, parent, false);
			itemLayout.quguoTv = (TextView) convertView
					.findViewById(R.id.quguoTv);
			itemLayout.storeNameTv = (TextView) convertView
					.findViewById(R.id.storeNameTv);
			itemLayout.storeRegionalTv = (TextView) convertView
					.findViewById(R.id.storeRegionalTv);
			itemLayout.storeAddressTv = (TextView) convertView
					.findViewById(R.id.storeAddressTv);
			itemLayout.storeDistanceTv = (TextView) convertView
					.findViewById(R.id.storeDistanceTv);
			itemLayout.storeHeadIv = (RoundedImageView) convertView
					.findViewById(R.id.storeHeadIv);

			convertView.setTag(itemLayout);

		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		itemLayout.storeNameTv.setText("" + storeInfo.Name);

		itemLayout.storeRegionalTv.setText("" + storeInfo.Region);

		itemLayout.storeAddressTv.setText("" + storeInfo.Address);
		// Position is "longitude|latitude"
		if (!storeInfo.Position.equals("") && ("" + storeInfo.Position).indexOf("|") != -1) {
			String[] s = storeInfo.Position.split("\\|");
			// Needs exactly two non-empty parts, and both must be numeric for parseDouble. The
			// parts are swapped into LatLng, so "121.5|31.2" becomes latitude 31.2, longitude
			// 121.5.
			if (s != null&&s.length==2&&!s[0].equals("")&&!s[1].equals("")) {
				LatLng p1 = new LatLng(Double.parseDouble(s[1]),
						Double.parseDouble(s[0]));
				LatLng p2 = new LatLng(latitude, longitude);
				// DistanceUtil returns metres, so dividing by 1000 gives kilometres: 2350 m
				// becomes 2.35 before it is formatted and "km" is appended.
				double juli = DistanceUtil.getDistance(p1, p2)/1000;
				itemLayout.storeDistanceTv.setText(CommonUtils.chuliTime(""+juli) + "km");
			}else{
				itemLayout.storeDistanceTv.setText("");
			}
		}else{
			itemLayout.storeDistanceTv.setText("");
		}
		// Only a Been value of 1 shows the visited label; any other value hides it.
		if (storeInfo.Been==1) {
			itemLayout.quguoTv.setVisibility(View.VISIBLE);
		}else{
			itemLayout.quguoTv.setVisibility(View.GONE);
		}
		// Runs on every bind so a recycled row's image is replaced with this store's image.
		CommonUtils.loadTchHead(context, itemLayout.storeHeadIv,
				"" + storeInfo.ShopImage);
		
		return convertView;
	}

	public int getCount() {
		return storeList.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return storeList.get(position);
	}

	/**
	 * Holder stored in each row's tag, so the six findViewById lookups run only when a row is
	 * first inflated.
	 */
	private class ItemLayout {
		public TextView storeNameTv;
		public TextView storeRegionalTv;
		public TextView storeAddressTv;
		public TextView storeDistanceTv;
		public RoundedImageView storeHeadIv;
		public TextView quguoTv;

	}

}
