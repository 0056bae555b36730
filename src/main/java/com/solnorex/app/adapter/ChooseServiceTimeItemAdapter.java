/*
 * Shows each string in timeList as a duration row with a fixed minute label beside it. Rows are
 * inflated once and reused through an ItemLayout kept in the view tag.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorex.app.R;

import java.util.ArrayList;

/***
 * 选择服务时间以分钟为单位的适配器
 */
public class ChooseServiceTimeItemAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;

	private ArrayList<String> timeList;

	private int select=0;//选中的哪个
	
	
	public ChooseServiceTimeItemAdapter(Context context, ArrayList<String> timeList) {
		inflater = LayoutInflater.from(context);
		this.timeList = timeList;
	}
	
	private class ItemLayout {
		public TextView serviceTimeTv;//服务时长
		public TextView serviceTimeFenZhongTv;//分钟
	}

	public int getCount() {
		return timeList.size();
	}

	public Object getItem(int position) {
		return this.timeList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		// Each item is a plain String taken straight from timeList at this position.
		final  String  time  = (String) getItem(position);

		ItemLayout itemLayout;

		if (view == null) {
			itemLayout = new ItemLayout();

			view = inflater.inflate(R.layout.choose_service_time_list_item_layout, parent, false);

			itemLayout.serviceTimeTv = (TextView) view.findViewById(R.id.serviceTimeTv);
			itemLayout.serviceTimeFenZhongTv = (TextView) view.findViewById(R.id.serviceTimeFenZhongTv);
			
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		// The time string is shown as given, and a null entry shows as "null" because of the ""
		// prefix.
		itemLayout.serviceTimeTv.setText(""+time);
		// The label is set on every bind, so a recycled row and a new row look the same.
		itemLayout.serviceTimeFenZhongTv.setText("分钟");
		
		if(select==position){
		}
		return view;

	}

}
