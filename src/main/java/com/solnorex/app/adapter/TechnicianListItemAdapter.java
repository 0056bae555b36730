/*
 * Binds a list of Technician records to ListView rows showing a head image, star rating, name, a
 * served-you label, service length, price, the shops served and up to two skill chips. Row views
 * are cached in a holder in the view's tag, so each bind resets anything a previous item may have
 * left. That is why the skill container is cleared and each visibility is set in both branches.
 * Tapping a row opens TechnicianDetailActivity with the technician and the storeContext field
 * passed as extras.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.ui.TechnicianDetailActivity;
import com.solnorex.app.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

public class TechnicianListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Technician> technicianList;
	private Context context;
	/**
	 * Set by the caller and read only when a row is clicked, so a later change also reaches rows
	 * already on screen. It is null until set and is then passed along as null.
	 */
	public Store storeContext = null;
	
	public TechnicianListItemAdapter(Context context,
			List<Technician> technicianList, ListView lv) {
		this.context = context;
		this.technicianList = technicianList;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemLayout itemLayout = null;
		final Technician technicianInfo = (Technician) getItem(position);
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.technician_list_item_layout, parent, false);
			itemLayout.technicianHeadIv = (RoundedImageView) convertView
					.findViewById(R.id.technicianHeadIv);

			itemLayout.technicianRatingbar = (RatingBar) convertView
					.findViewById(R.id.technicianRatingbar);

			itemLayout.technicianNameTv = (TextView) convertView
					.findViewById(R.id.technicianNameIv);

			itemLayout.isServerForYou = (TextView) convertView
					.findViewById(R.id.isServerForYou);

			itemLayout.pingjiaTv = (TextView) convertView
					.findViewById(R.id.pingjiaTv);

			itemLayout.gonglinTv = (TextView) convertView
					.findViewById(R.id.gonglinTv);

			itemLayout.fuwudianmianTv = (TextView) convertView
					.findViewById(R.id.fuwudianmianTv);

			itemLayout.unitPriceTv = (TextView) convertView
					.findViewById(R.id.unitPriceTv);

			itemLayout.jinengLinear = (LinearLayout) convertView
					.findViewById(R.id.jinengLinear);
			
			itemLayout.fuwudianmianLinear = (LinearLayout) convertView
					.findViewById(R.id.fuwudianmianLinear);

			convertView.setTag(itemLayout);

		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		CommonUtils.loadTchHead(context, itemLayout.technicianHeadIv,
				"" + technicianInfo.HeadImg);
		itemLayout.technicianRatingbar
				.setRating(CommonUtils.getRatingBar(technicianInfo.AvgStar));
		itemLayout.technicianNameTv.setText(technicianInfo.Name);
		// Been 0 hides the label; any other value shows it.
		if (technicianInfo.Been == 0) {
			itemLayout.isServerForYou.setVisibility(View.GONE);
		} else {
			itemLayout.isServerForYou.setVisibility(View.VISIBLE);
			
		}
		// Cleared on every bind so a recycled row never shows another technician's text.
		itemLayout.pingjiaTv.setText("");
		// Service length is a month count with the unit text appended.
		itemLayout.gonglinTv.setText(technicianInfo.LenOfSevc + "个月工龄");
		// The pattern always prints two decimals and forces no integer digit: 88.5 shows as
		// "88.50" and 0.5 as ".50".
		DecimalFormat    decimalFormat=new DecimalFormat(".00"); 
		itemLayout.unitPriceTv.setText(""+ decimalFormat.format(technicianInfo.Price));

		// A null or empty shop list hides the whole shop row instead of showing an empty label.
		if(technicianInfo.Shops!=null&&technicianInfo.Shops.size()>0){
			String mShops = "";
			for (int i = 0; i < technicianInfo.Shops.size(); i++) {
				// For shops A and B this builds "A,B,"; the substring below drops the final comma
				// to give "A,B".
				mShops += technicianInfo.Shops.get(i).Name+",";
			}
			try {
				mShops = mShops.substring(0,mShops.length()-1);
			} catch (Exception e) {
			}
			itemLayout.fuwudianmianTv.setText(""+mShops);
			itemLayout.fuwudianmianLinear.setVisibility(View.VISIBLE);
		}else{
			itemLayout.fuwudianmianLinear.setVisibility(View.GONE);
		}

		try {
			// A null Skills value throws here and lands in the catch, which empties and hides the
			// chip row.
			String[] jinengString = technicianList.get(position).Skills.split(",");
			int maxPosition = jinengString.length;
			// Recycled rows still hold chips from their last item, so these are removed before new
			// ones are added.
			itemLayout.jinengLinear.removeAllViews();
			// Show the first two skills, then "..." in place of the third
			for (int i = 0; i < maxPosition; i++) {
				// The limits go by split index, not by how many entries are non-empty. "a,b,c,d"
				// shows a, b and "...", and an empty entry at any index adds nothing.
				if (jinengString[i]!=null&&!jinengString[i].equals("")) {
					if (i < 2) {
						LayoutInflater inflater = LayoutInflater.from(context);
						TextView tv = (TextView) inflater.inflate(R.layout.jineng_item_layout, itemLayout.jinengLinear, false);
						tv.setText("" + jinengString[i]);
						itemLayout.jinengLinear.addView(tv);
					}else{
						if(i==2){
							LayoutInflater inflater = LayoutInflater.from(context);
							TextView tv = (TextView) inflater.inflate(R.layout.jineng_item_layout, itemLayout.jinengLinear, false);
							tv.setText("...");
							// The ellipsis reuses the chip layout but replaces its text colour and
							// background with app colours.
							tv.setTextColor(context.getResources().getColor(R.color.wen_zi_color));
							tv.setBackgroundColor(context.getResources().getColor(R.color.white));
							itemLayout.jinengLinear.addView(tv);
						}
					}
				}
			}
			itemLayout.jinengLinear.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			itemLayout.jinengLinear.removeAllViews();
			itemLayout.jinengLinear.setVisibility(View.GONE);
		}

		// The listener is set again on every bind so a recycled row opens the technician it now
		// shows, not the one it first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TechnicianDetailActivity.class);
				// The technician goes under the key "storeInfo" and the storeContext field under
				// "storeContext"; the detail screen reads them by these keys.
				intent.putExtra("storeInfo", technicianInfo);
				intent.putExtra("storeContext", storeContext);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public int getCount() {
		return technicianList.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return technicianList.get(position);
	}

	private class ItemLayout {
		public RoundedImageView technicianHeadIv;
		public RatingBar technicianRatingbar;
		public TextView technicianNameTv;
		public TextView isServerForYou;
		public TextView pingjiaTv;
		public TextView gonglinTv;
		public TextView fuwudianmianTv;
		public TextView unitPriceTv;
		public LinearLayout jinengLinear;
		public LinearLayout fuwudianmianLinear;
	}

}
