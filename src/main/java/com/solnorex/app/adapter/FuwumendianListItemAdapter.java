/*
 * Lists Store entries with name, address and distance from a reference point given through
 * setLocation. Position is expected as two numbers joined by "|", longitude first. When Position
 * is empty, has no separator or has an empty half, the distance text is cleared. Otherwise the
 * Baidu DistanceUtil result in metres is divided by 1000, passed through CommonUtils.chuliTime,
 * and followed by "km".
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.R;
import com.solnorex.app.data.Store;
import com.solnorex.app.utils.CommonUtils;

import java.util.List;

/***
 * 服务店列表适配器
 */
public class FuwumendianListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<Store> list;
	
	/**
	 * Both stay 0 until setLocation is called, so distances are measured from latitude 0,
	 * longitude 0 until then.
	 */
	private double latitude;//纬度
    private double longitude;//经度

	public FuwumendianListItemAdapter(Context context, List<Store> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	private class ItemLayout {
		public TextView storeNameTv;// 服务店名字
		public TextView storeJuliTv;// 服务店 距离
		public TextView storeAddTv;//服务店 地址
	}
	
	/**
	 * Only stores the point; rows already on screen keep their old distance until getView binds
	 * them again.
	 */
	public void setLocation(double latitude,double longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Store store = (Store) getItem(position);

		ItemLayout itemLayout;

		if (view == null) {
			itemLayout = new ItemLayout();
			view = (RelativeLayout) inflater.inflate(R.layout.fuwumendianlist_item_layout, parent, false);

			itemLayout.storeNameTv = (TextView) view.findViewById(R.id.storeNameTv);
			itemLayout.storeJuliTv = (TextView) view.findViewById(R.id.storeJuliTv);
			itemLayout.storeAddTv = (TextView) view.findViewById(R.id.storeAddTv);

			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}

		itemLayout.storeNameTv.setText("" + store.Name);
		itemLayout.storeAddTv.setText("" + store.Address);
		
		// A null Position becomes "null" here, which has no "|", so it takes this branch too.
		// Clearing the text matters because a recycled row may still show another store's
		// distance.
		if("".equals(store.Position) || ("" + store.Position).indexOf("|") == -1){
			itemLayout.storeJuliTv.setText("");
			return view;
		}
		
		// The pipe is escaped because split takes a regular expression, and a bare "|" would match
		// the empty string.
		String []s = store.Position.split("\\|");
		if(s == null || s.length != 2 || s[0].equals("") || s[1].equals("")){
			itemLayout.storeJuliTv.setText("");
			return view;
		}
		
		// s[1] is the latitude and s[0] the longitude, so "104.06|30.67" gives LatLng(30.67,
		// 104.06). A half that is not a number makes parseDouble throw NumberFormatException.
		LatLng p1 = new LatLng(Double.parseDouble(s[1]), Double.parseDouble(s[0]));
		LatLng p2 = new LatLng(latitude,longitude);
		// 转换为千米
		double juli =DistanceUtil.getDistance(p1, p2)/ 1000;
		
		// For a distance of 2345.6 m, juli is 2.3456; chuliTime receives its string form, and "km"
		// is appended to the result.
		itemLayout.storeJuliTv.setText(""+CommonUtils.chuliTime("" + juli)+"km");

		return view;

	}

}
