/*
 * Shows region names in a list and paints one row, the checked position, with the popup
 * background, while every other row gets white. The checked index starts at 0, so the first row is
 * highlighted until setChecked is called. setChecked only stores the index; the caller must call
 * notifyDataSetChanged for the highlight to move.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.data.Regions;

import java.util.List;

public class RegionsListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Regions> list;
	private int checked = 0;
	private Context context;
	
	public RegionsListItemAdapter(Context context, List<Regions> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	/**
	 * 设置选中项
	 * @param position
	 */
	public void setChecked(int position){
		this.checked = position;
	}
	
	/**
	 * 获取选中项
	 */
	public int getChecked(){
		return checked;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Regions regions = (Regions) getItem(position);
		ItemLayout itemLayout;
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(R.layout.regions_list_item_layout, parent,false);
			itemLayout.regionsNameTv = (TextView) convertView.findViewById(R.id.regionsNameTv);
			// Hidden once at inflation; recycled rows keep it gone, so no reset is needed on each
			// bind.
			convertView.findViewById(R.id.regionsNameIv).setVisibility(View.GONE);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}
		
		itemLayout.regionsNameTv.setText(""+regions.Name);
		
		// Both branches set a color so a recycled row never keeps its old highlight. For example,
		// with checked at 2, the view recycled from position 2 to position 9 turns white.
		if(position == checked)
		{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.popup_bg_color));
		}else
		{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ItemLayout {
		public TextView regionsNameTv;// 区域名称
	}
}
