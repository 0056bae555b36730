/*
 * Binds Xiaofeijilu records to rows of chongzhi_list_item_layout, showing each record's CreateAt,
 * Channel and Number. getView inflates a row only when no recycled view is given and caches its
 * three TextViews in an ItemLayout stored as the view tag; a recycled row reuses that holder.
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

/***
 * 消费记录列表适配器
 */
public class ChongzhijiluListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<Xiaofeijilu> list;

	public ChongzhijiluListItemAdapter(Context context, List<Xiaofeijilu> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	private class ItemLayout {
		public TextView timeTv;//消费时间
		public TextView channclTv;//消费渠道
		public TextView moneyTv;//消费金额
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The id is the row position, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Xiaofeijilu item = (Xiaofeijilu) getItem(position);

		ItemLayout itemLayout;

		// findViewById runs only for a newly inflated row, because a recycled row already carries
		// its ItemLayout in its tag.
		if (view == null) {
			itemLayout = new ItemLayout();

			view = (LinearLayout) inflater.inflate(R.layout.chongzhi_list_item_layout, parent, false);

			itemLayout.timeTv = (TextView) view.findViewById(R.id.timeTv);
			itemLayout.channclTv = (TextView) view.findViewById(R.id.channclTv);
			itemLayout.moneyTv = (TextView) view.findViewById(R.id.moneyTv);
			

			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		// Prefixing "" turns each field into text, and a null field shows as the word "null".
		itemLayout.timeTv.setText(""+item.CreateAt);
		itemLayout.channclTv.setText(""+item.Channel);
		itemLayout.moneyTv.setText(""+item.Number);
		

		return view;

	}

}
