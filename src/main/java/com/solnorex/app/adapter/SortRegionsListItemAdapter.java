/*
 * Feeds a ListView of region names from a list of SortingData and marks one row as checked with an
 * icon. Row views are inflated once and recycled through a holder kept in the view's tag. Each
 * bind compares the row position with a single static index to decide whether that row's icon
 * shows.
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
import com.solnorex.app.data.SortingData;

import java.util.List;

public class SortRegionsListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<SortingData> list;
	/**
	 * Static, so every instance of this adapter shares one checked index; it starts at row 0.
	 */
	private static int pos = 0;

	public SortRegionsListItemAdapter(Context context, List<SortingData> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only stores the index; a row's icon changes the next time getView runs for that row.
	 */
	public void setChecked(int pos) {
		this.pos = pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemLayout itemLayout = null;

		final SortingData sortingData = (SortingData) getItem(position);
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.regions_list_item_layout, parent, false);

			itemLayout.regionsNameTv = (TextView) convertView
					.findViewById(R.id.regionsNameTv);

			itemLayout.regionsNameIv = (ImageView) convertView
					.findViewById(R.id.regionsNameIv);

			convertView.setTag(itemLayout);

		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}
		// Concatenating with "" turns a null name into the text "null" rather than passing null to
		// setText.
		itemLayout.regionsNameTv.setText("" + sortingData.name);
		// At most one row shows the icon, and only when pos falls inside the list. The other rows
		// are set to GONE, so a recycled row never keeps an old checkmark.
		if (pos == position) {
			itemLayout.regionsNameIv.setVisibility(View.VISIBLE);
		} else {
			itemLayout.regionsNameIv.setVisibility(View.GONE);
		}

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

	private class ItemLayout {
		public TextView regionsNameTv;
		public ImageView regionsNameIv;

	}

}
