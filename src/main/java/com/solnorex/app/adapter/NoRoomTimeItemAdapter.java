/*
 * Binds a list of NoRoomTime entries into rows that each show the entry's str text and a choose
 * button, which passes that entry to the ChooseTimeCallBack.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.ChooseTimeCallBack;
import com.solnorex.app.data.NoRoomTime;

import java.util.List;

public class NoRoomTimeItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<NoRoomTime> list;
	private ChooseTimeCallBack chooseTimeCallBack;

	public NoRoomTimeItemAdapter(Context context, List<NoRoomTime> list,ChooseTimeCallBack chooseTimeCallBack) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.chooseTimeCallBack = chooseTimeCallBack;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final NoRoomTime noRoomTime = (NoRoomTime) getItem(position);
		ItemLayout itemLayout = null;
		// Views are looked up once per inflated row and reused through the tag.
		if (view == null) {
			itemLayout = new ItemLayout();
			view = (RelativeLayout) inflater.inflate(R.layout.choose_no_time_layout, parent, false);

			itemLayout.timeTv = (TextView) view.findViewById(R.id.timeTv); 
			itemLayout.chooseBtn = (TextView) view.findViewById(R.id.chooseBtn); 
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		// A null str is shown as the text "null".
		itemLayout.timeTv.setText(noRoomTime.str+"");
		
		// The listener is replaced on every bind so that a recycled row reports its current entry,
		// looked up by position at click time.
		itemLayout.chooseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseTimeCallBack.chooseTime(list.get(position));
			}
		});
 		
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	private class ItemLayout {
		public TextView timeTv; 
		public TextView chooseBtn; 
	}
}
