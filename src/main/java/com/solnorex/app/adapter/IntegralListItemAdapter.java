/*
 * Shows Xiaofeijilu records as points history rows, with CreateAt as the time, Number as the
 * income or expense figure and Description as its explanation. Rows are inflated once and reused
 * through an ItemLayout kept in the view tag.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.data.Xiaofeijilu;

import java.util.ArrayList;

/***
 * 积分 收支记录
 */
public class IntegralListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private ArrayList<Xiaofeijilu> list;

	public IntegralListItemAdapter(Context context, ArrayList<Xiaofeijilu> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	private class ItemLayout {
		public TextView integralTime;//时间
		public TextView integralShouruZhichu;// 收入支出
		public TextView integralExplain;//金额说明
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Uses the same record type as the recharge list adapter, but this row shows Description
		// where that one shows Channel.
		final  Xiaofeijilu item  = (Xiaofeijilu) getItem(position);

		ItemLayout itemLayout;

		// Inflation and findViewById happen only when no recycled view is given; otherwise the
		// holder comes from the tag.
		if (view == null) {
			itemLayout = new ItemLayout();

			view = (LinearLayout) inflater.inflate(R.layout.integral_list_item_layout, parent, false);

			itemLayout.integralTime = (TextView) view.findViewById(R.id.integralTime);
			itemLayout.integralShouruZhichu = (TextView) view.findViewById(R.id.integralShouruZhichu);
			itemLayout.integralExplain = (TextView) view.findViewById(R.id.integralExplain);
			
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		itemLayout.integralTime.setText(""+item.CreateAt);
		// Each field is turned into text with a "" prefix, so a null value shows as "null".
		itemLayout.integralShouruZhichu.setText(""+item.Number);
		itemLayout.integralExplain.setText(""+item.Description);

		return view;

	}

}
