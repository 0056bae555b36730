/*
 * Shows each BusinessDistricts of the given list as one text row. The list is read directly on
 * every getCount, getItem and getView call, so the list view sees changes to it the next time it
 * asks. Rows reuse regions_list_item_layout with its icon hidden. Each inflated row carries an
 * ItemLayout holder in its tag, so recycled rows skip the findViewById lookups.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.data.BusinessDistricts;

import java.util.List;

/**
 * 商区列表，与 RegionsListItemAdapter 同一行布局。Keeps the list it is given, so a refill of that
 * list shows after the adapter is set again.
 */
public class RegionsListTowItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<BusinessDistricts> list;

	public RegionsListTowItemAdapter(Context context, List<BusinessDistricts> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BusinessDistricts district = (BusinessDistricts) getItem(position);
		ItemLayout itemLayout;
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = inflater.inflate(R.layout.regions_list_item_layout, parent, false);
			itemLayout.regionsNameTv = (TextView) convertView.findViewById(R.id.regionsNameTv);
			// The icon is hidden once, when the row is inflated. A recycled row was built here, so
			// it keeps that state.
			convertView.findViewById(R.id.regionsNameIv).setVisibility(View.GONE);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		// Concatenating with "" turns a null Name into the text "null" instead of passing null to
		// setText.
		itemLayout.regionsNameTv.setText("" + district.Name);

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
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	private class ItemLayout {
		public TextView regionsNameTv;// 商区名称
	}
}
