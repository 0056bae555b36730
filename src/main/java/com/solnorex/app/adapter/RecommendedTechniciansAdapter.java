/*
 * Feeds a list or grid of recommended technicians from a caller-owned ArrayList, one row per
 * Technician in list order. getView fills each row with the name, star rating and head image, and
 * makes the whole row open TechnicianDetailActivity for that technician. getCount and getItem read
 * the list directly, so the caller must call notifyDataSetChanged after changing it.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Technician;
import com.solnorex.app.ui.TechnicianDetailActivity;
import com.solnorex.app.utils.CommonUtils;

import java.util.ArrayList;

public class RecommendedTechniciansAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<Technician> technicianList;

	public RecommendedTechniciansAdapter(Context context,
			ArrayList<Technician> technicianList) {
		this.context = context;
		this.technicianList = technicianList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The final local is captured by the click listener below, so the row opens the technician
		// it was last bound to, even after the view has been recycled.
		final Technician technician = (Technician) getItem(position);

		ItemLayout itemLayout;
		// Views are looked up only when a new row is inflated; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.recommended_technicians_layout, parent, false);
			itemLayout.headImgIv = (RoundedImageView) convertView
					.findViewById(R.id.headImgIv);
			itemLayout.NameTv = (TextView) convertView.findViewById(R.id.NameTv);
			itemLayout.homeRatingbar = (RatingBar) convertView
					.findViewById(R.id.homeRatingbar);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		// Concatenating with "" turns a null Name into the text "null" rather than throwing.
		itemLayout.NameTv.setText("" + technician.Name);
		itemLayout.homeRatingbar.setRating(CommonUtils.getRatingBar(technician.AvgStar));

		CommonUtils.loadTchHead(context, itemLayout.headImgIv,""+technician.HeadImg);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						TechnicianDetailActivity.class);
				// Passing an object to putExtra needs Technician to be Serializable or Parcelable;
				// the detail screen reads it back under the key "storeInfo".
				intent.putExtra("storeInfo", technician);
				// No FLAG_ACTIVITY_NEW_TASK is added, so the adapter needs an Activity context to
				// start the screen.
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return technicianList.size();
	}

	@Override
	public Object getItem(int position) {
		return technicianList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ItemLayout {
		public RoundedImageView headImgIv;// 技师头像
		public TextView NameTv;// 技师名称
		public RatingBar homeRatingbar;// 技师星级
	}
}
