/*
 * Lists technicians to choose from. Each row shows the name, star rating, age, months of service,
 * unit price, head image, up to two skill chips followed by an ellipsis chip, and a select button.
 * Tapping the button passes the Technician to SelectTechnicianCallBack. The button's look follows
 * technician.isSelected, which the adapter never changes, so the caller sets the flag and
 * refreshes.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.SelectTechnicianCallBack;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.Technician;
import com.solnorex.app.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SelectTechnicianListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Technician> technicianList;
	private Context context;
	private SelectTechnicianCallBack selectTechnicianCallBack;

	public SelectTechnicianListItemAdapter(Context context,
			ArrayList<Technician> technicianList, ListView lv,SelectTechnicianCallBack selectTechnicianCallBack) {
		this.context = context;
		this.technicianList = technicianList;
		this.selectTechnicianCallBack = selectTechnicianCallBack;
		this.inflater = LayoutInflater.from(context);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Technician technician = (Technician) getItem(position);
		ItemLayout itemLayout;

		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.select_technician_list_item_layout, parent, false);
			// The name text view is looked up by the id technicianNameIv.
			itemLayout.technicianNameTv = (TextView) convertView
					.findViewById(R.id.technicianNameIv);
			itemLayout.technicianRatingbar = (RatingBar) convertView
					.findViewById(R.id.technicianRatingbar);
			itemLayout.pingjiaShuTv = (TextView) convertView
					.findViewById(R.id.pingjiaShuTv);
			itemLayout.ageTv = (TextView) convertView.findViewById(R.id.ageTv);
			itemLayout.gonglingTv = (TextView) convertView
					.findViewById(R.id.gonglingTv);
			itemLayout.unitPriceTv = (TextView) convertView
					.findViewById(R.id.unitPriceTv);
			itemLayout.technicianHeadIv = (RoundedImageView) convertView
					.findViewById(R.id.technicianHeadIv);
			itemLayout.selectTechnicianBtn = (Button) convertView
					.findViewById(R.id.selectTechnicianBtn);
			itemLayout.jinengLinear = (LinearLayout) convertView
					.findViewById(R.id.jinengLinear);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		itemLayout.technicianNameTv.setText("" + technician.Name);
		itemLayout.technicianRatingbar.setRating(CommonUtils.getRatingBar(technician.AvgStar));

		// Cleared on every bind, so a recycled row never shows a leftover count.
		itemLayout.pingjiaShuTv.setText("");
		itemLayout.ageTv.setText(technician.Age + "岁");
		itemLayout.gonglingTv.setText(technician.LenOfSevc + "个月工龄");
		// The ".00" pattern keeps exactly two decimals and forces no integer digit: 12.5 gives
		// "12.50" and 0.5 gives ".50".
		DecimalFormat decimalFormat=new DecimalFormat(".00");
		itemLayout.unitPriceTv.setText(""+decimalFormat.format(technician.Price));

		CommonUtils.loadTchHead(context, itemLayout.technicianHeadIv,""+technician.HeadImg);
		
		try
		{
			// A null Skills makes split throw, and the catch turns that into an empty, hidden
			// skills row. Java's split drops trailing empty strings, so "a,b," yields two entries.
			String[] skills = technicianList.get(position).Skills.split(",");
			int size = skills.length;
			
			// Chips are cleared before new ones are added, so a recycled row does not keep the
			// previous technician's skills.
			itemLayout.jinengLinear.removeAllViews();
			
			for (int i = 0; i < size; i++) {
				if(skills[i] == null || skills[i].equals(""))
				{
					continue;
				}
				// The index counts positions in the split array, including skipped empty entries.
				// "a,b,c,d" shows a, b and "...": at i == 2 the ellipsis chip replaces c and the
				// loop stops. "a,,b" shows a and "...", because b sits at index 2.
				if (i < 2) {
					LayoutInflater inflater = LayoutInflater.from(context);
					TextView tv = (TextView) inflater.inflate(
							R.layout.jineng_item_layout,
							itemLayout.jinengLinear, false);
					tv.setText(""+skills[i]);
					itemLayout.jinengLinear.addView(tv);
				} else if (i == 2) {
					LayoutInflater inflater = LayoutInflater.from(context);
					TextView tv = (TextView) inflater.inflate(
							R.layout.jineng_item_layout,
							itemLayout.jinengLinear, false);
					tv.setText("...");
					tv.setTextColor(context.getResources().getColor(
							R.color.wen_zi_color));
					tv.setBackgroundColor(context.getResources().getColor(
							R.color.white));
					itemLayout.jinengLinear.addView(tv);
					break;
				} else {
					break;
				}
			}
			// Made visible again here because an earlier failed bind on this recycled row may have
			// set it GONE.
			itemLayout.jinengLinear.setVisibility(View.VISIBLE);
		}catch(Exception e){
			itemLayout.jinengLinear.removeAllViews();
			itemLayout.jinengLinear.setVisibility(View.GONE);
		}
		
		// Only the button's text, color and background depend on isSelected. The listener below is
		// rebound each time, so it always carries this row's technician.
		if(technician.isSelected)
		{
			itemLayout.selectTechnicianBtn.setText("已选择");
			itemLayout.selectTechnicianBtn.setTextColor(context.getResources().getColor(R.color.white));
			itemLayout.selectTechnicianBtn.setBackgroundResource(R.drawable.commonly_btn_selector);
		}else
		{
			itemLayout.selectTechnicianBtn.setText("选择");
			itemLayout.selectTechnicianBtn.setBackgroundResource(R.drawable.assist_btn_selector);
			itemLayout.selectTechnicianBtn.setTextColor(context.getResources().getColor(R.color.wen_zi_color));
		}
		
		itemLayout.selectTechnicianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTechnicianCallBack.selectTechnician(technician);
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
		public TextView technicianNameTv;// 技师名称
		public RatingBar technicianRatingbar;
		public TextView pingjiaShuTv; // 评价数目
		public TextView ageTv; // 岁
		public TextView gonglingTv; // 工龄
		public TextView storeAddressTv;
		public TextView storeDistanceTv;
		public TextView storeRegionalTv;
		public TextView unitPriceTv;// 项目单价
		public RoundedImageView technicianHeadIv;// 技师头像
		public Button selectTechnicianBtn;// 选择/已选择（按钮）
		public LinearLayout jinengLinear;
	}
}
