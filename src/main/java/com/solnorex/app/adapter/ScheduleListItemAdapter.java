/*
 * Lists the time slots of one technician's day from TechSchedule.Schedules and marks each slot as
 * bookable or already booked. A bookable slot shows a button that hands the Schedules entry and
 * the day, as a string, to ScheduleTimeItemCallBack. A booked slot shows the booked label instead.
 * The row count follows the list inside techSchedule, so replacing that list needs
 * notifyDataSetChanged.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.ScheduleTimeItemCallBack;
import com.solnorex.app.data.Schedules;
import com.solnorex.app.data.TechSchedule;

public class ScheduleListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private TechSchedule techSchedule;
	private Context context;
	private ScheduleTimeItemCallBack scheduleTimeItemCallBack;

	public ScheduleListItemAdapter(Context context, TechSchedule techSchedule,ScheduleTimeItemCallBack scheduleTimeItemCallBack) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.techSchedule = techSchedule;
		this.context = context;
		this.scheduleTimeItemCallBack = scheduleTimeItemCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Schedules schedules = (Schedules) getItem(position);
		ItemLayout itemLayout;
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (RelativeLayout) inflater.inflate(R.layout.schedule_list_item_layout, parent,false);
			itemLayout.yiBeiYuYue = (TextView) convertView.findViewById(R.id.yiBeiYuYue);
			itemLayout.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			itemLayout.biaojiIv = (ImageView) convertView.findViewById(R.id.biaojiIv);
			itemLayout.keyuyue = (Button) convertView.findViewById(R.id.keyuyue);
			itemLayout.shuXianView = convertView.findViewById(R.id.shuXianView);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		itemLayout.timeTv.setText(""+schedules.Schedule);
		
		// Ordered equal to 0 is the only bookable case; any other value takes the booked branch.
		if(schedules.Ordered == 0)
		{
			itemLayout.timeTv.setTextColor(context.getResources().getColor(R.color.huise_hei_ziti_color));
			itemLayout.biaojiIv.setBackgroundResource(R.drawable.ic_timeallowed);
			itemLayout.keyuyue.setVisibility(View.VISIBLE);
			itemLayout.yiBeiYuYue.setVisibility(View.GONE);
			
			// The listener is set only here. In the booked branch the button is GONE, so a
			// listener left on a recycled row cannot be tapped.
			itemLayout.keyuyue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// techSchedule.Day is read when the button is clicked, not when the row is
					// bound.
					scheduleTimeItemCallBack.scheduleTimeItem(schedules, ""+techSchedule.Day);
				}
			});
		}else
		{
			itemLayout.timeTv.setTextColor(context.getResources().getColor(R.color.huise_ziti_color));
			itemLayout.biaojiIv.setBackgroundResource(R.drawable.ic_timeforbid);
			itemLayout.keyuyue.setVisibility(View.GONE);
			itemLayout.yiBeiYuYue.setVisibility(View.VISIBLE);
		}
		
		// shuXianView is hidden only on the final row; with 5 slots, that is position 4. Every
		// other row sets it visible again, so recycled views stay correct.
		if(position == techSchedule.Schedules.size()-1)
		{
			itemLayout.shuXianView.setVisibility(View.GONE);
		}else
		{
			itemLayout.shuXianView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return techSchedule.Schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return techSchedule.Schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ItemLayout {
		public TextView yiBeiYuYue;// 已被预约
		public TextView timeTv;// 时间
		public ImageView biaojiIv;// 标记
		public Button keyuyue;// 可预约
		public View shuXianView;// 竖线
	}
}
