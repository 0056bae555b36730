/*
 * Shows a list of Xiaofeijilu records as ListView rows with four text fields: begin time, service
 * time, people count and the Number amount. Views are found once per inflated row and cached in a
 * holder in the tag. Every bind overwrites all four fields, so recycled rows show no stale values.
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

import java.util.List;

public class XiaofeijiluListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Xiaofeijilu> list;

	public XiaofeijiluListItemAdapter(Context context, List<Xiaofeijilu> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemLayout itemLayout = null;

		final Xiaofeijilu xiaofeijilu = (Xiaofeijilu) getItem(position);
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.xiaofei_list_item_layout, parent, false);

			itemLayout.timeTv = (TextView) convertView
					.findViewById(R.id.timeTv);
			
			itemLayout.timeLenghtTv = (TextView) convertView
					.findViewById(R.id.timeLenghtTv);
			
			itemLayout.renshuTv = (TextView) convertView
					.findViewById(R.id.renshuTv);
			
			itemLayout.moneyTv = (TextView) convertView
					.findViewById(R.id.moneyTv);
			
			convertView.setTag(itemLayout);

		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}
		// Each value is concatenated with "" so any field type becomes text, and a null reference
		// shows as "null".
		itemLayout.timeTv.setText(""+xiaofeijilu.BeginTime);
		itemLayout.timeLenghtTv.setText(""+xiaofeijilu.ServiceTime);
		itemLayout.renshuTv.setText(""+xiaofeijilu.PeopleCount);
		itemLayout.moneyTv.setText(""+xiaofeijilu.Number);

		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Kept in each row's tag so findViewById runs only when a row is first inflated, not on every
	 * scroll.
	 */
	private class ItemLayout {
		public TextView timeTv;
		public TextView timeLenghtTv;
		public TextView renshuTv;
		public TextView moneyTv;

	}

}
