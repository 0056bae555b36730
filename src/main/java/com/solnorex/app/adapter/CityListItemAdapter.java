/*
 * Lists City entries by Name and shows a check image only where the entry's isChoose flag is true.
 * Rows are inflated once, and their views are cached in an ItemLayout tag.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.data.City;

import java.util.ArrayList;

/***
 * 城市列表适配器
 */
public class CityListItemAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;

	private ArrayList<City> cityList;
	
	
	public CityListItemAdapter(Context context, ArrayList<City> cityList) {
		inflater = LayoutInflater.from(context);
		this.cityList = cityList;
	}
	
	private class ItemLayout {
		public TextView cityNameTv;//城市名称
		public ImageView cityChooseIv;//选中
	}

	public int getCount() {
		return cityList.size();
	}

	public Object getItem(int position) {
		return  cityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		City city = (City) getItem(position);

		ItemLayout itemLayout;

		if (view == null) {
			itemLayout = new ItemLayout();

			view = (RelativeLayout) inflater.inflate(R.layout.city_list_item_layout, parent, false);

			itemLayout.cityNameTv = (TextView) view.findViewById(R.id.cityNameTv);
			itemLayout.cityChooseIv = (ImageView) view.findViewById(R.id.cityChooseIv);
		
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		itemLayout.cityNameTv.setText(""+city.Name);
		
		// Both branches set the visibility because a recycled row may still show the check image
		// of the city it displayed before.
		if(city.isChoose){
			itemLayout.cityChooseIv.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden image takes up no space in the row.
			itemLayout.cityChooseIv.setVisibility(View.GONE);

		}
		
		return view;

	}

}
