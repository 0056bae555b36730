/*
 * Shows a list of Store objects as rows with the store name and an image loaded from its ShopImage
 * address through FinalBitmap, with a bundled default picture used while loading and on failure.
 * The constructor asks MyBaiBuLocation for the device position. When the callback fires,
 * setLocation computes each store's Distance in kilometres from its Position string and refreshes
 * the list. Until then, Distance keeps whatever value the stores arrived with.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.R;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.data.Store;
import com.solnorex.app.utils.MyBaiBuLocation;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * @category 推荐店铺列表
 */
public class RecommendedShopsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<Store> storeList;

	public RecommendedShopsAdapter(Context context, ArrayList<Store> storeList) {
		this.context = context;
		this.storeList = storeList;
		inflater = LayoutInflater.from(context);
		// The location request starts at construction, and distances are filled in later by the
		// callback.
		baiDuLocation();
	}

	// 百度异步定位
	private void baiDuLocation() {
		MyBaiBuLocation.instance().location(context, new LocationCallBack() {
			@Override
			public void location(double latitude, double longitude, String city) {
				setLocation(latitude, longitude);
			}
		});
	}

	/**
	 * Public, so a caller that already has a position can compute distances without waiting for
	 * the location callback.
	 */
	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		
		// Distance is in kilometres from the device to each store's Position, "longitude|latitude";
		// a malformed Position leaves it unchanged.
		int size = storeList.size();
		for (int i = 0; i < size; i++) {
			// Concatenation turns a null Position into "null", which splits into one piece and is
			// skipped. "116.4|39.9" gives longitude 116.4 and latitude 39.9. Non-numeric parts
			// make parseDouble throw NumberFormatException.
			String[] s = ("" + storeList.get(i).Position).split("\\|");
			if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
				// DistanceUtil returns metres, so 2500 m becomes 2.5.
				storeList.get(i).Distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(s[1]),
						Double.parseDouble(s[0])), new LatLng(latitude, longitude)) / 1000;
			}
		}
		// The stores are changed in place, so the list is told to redraw.
		notifyDataSetChanged();
	}
	
	private double latitude;
	private double longitude;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Store store = (Store) getItem(position);
		ItemLayout itemLayout = null;
		// Views are looked up once per inflated row and cached as its tag.
		if (view == null) {
			itemLayout = new ItemLayout();
			view = (LinearLayout) inflater.inflate(
					R.layout.recommended_shops_layout, parent, false);
			itemLayout.recommended_shop_Iv = (ImageView) view
					.findViewById(R.id.recommended_shop_Iv);
			itemLayout.recommended_shop_name = (TextView) view
					.findViewById(R.id.recommended_shop_name);
			itemLayout.recommended_shop_distance = (TextView) view
					.findViewById(R.id.recommended_shop_distance);

			itemLayout.recommended_shop_distance = (TextView) view
					.findViewById(R.id.recommended_shop_distance);
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}

		itemLayout.recommended_shop_name.setText(store.Name + "");

		// 设置默认图片
		Bitmap laodfailBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.default_banner);

		// 加载网络图片
		FinalBitmap finalBitmap = FinalBitmap.create(context,
				Environment.getExternalStorageDirectory().getPath()
						+ "/.changleImageCaches/shops");
		// The default_banner bitmap is decoded, and a FinalBitmap caching under the external
		// storage directory is created, on every bind. The same default serves as both the loading
		// and the failure image.
		finalBitmap.display(itemLayout.recommended_shop_Iv, store.ShopImage,
				laodfailBitmap, laodfailBitmap);
		 
		return view;
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return storeList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	private class ItemLayout {
		public ImageView recommended_shop_Iv;
		public TextView recommended_shop_name;
		public TextView recommended_shop_distance;
	}
}
