/*
 * Shows skills in a grid, each cell an icon and a name, with the icon chosen by the skill's
 * selected flag. Tapping any cell passes its Skill to SelectSkillCallBack. The adapter does not
 * toggle selected, so the caller changes the flag and calls notifyDataSetChanged to swap the icon.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.SelectSkillCallBack;
import com.solnorex.app.data.Skill;

import java.util.ArrayList;

/**
 * 选择技能item在adapter
 */
public class SkillGridViewItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Skill> list;
	private SelectSkillCallBack selectSkillCallBack;

	public SkillGridViewItemAdapter(Context context, ArrayList<Skill> list,SelectSkillCallBack selectSkillCallBack) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.selectSkillCallBack = selectSkillCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Skill skill = (Skill) getItem(position);
		ItemLayout itemLayout;
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = (LinearLayout) inflater.inflate(R.layout.skill_item_layout, parent,false);
			itemLayout.shillName = (TextView) convertView.findViewById(R.id.shillName);
			itemLayout.shillIv = (ImageView) convertView.findViewById(R.id.shillIv);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}
		
		// Each Skill carries its own pair of drawable ids, isChooseIconId and notChooseIconId, so
		// a cell's two looks come from the Skill object and not from the adapter. One of them is
		// set as the background on every bind.
		if(skill.selected){
			itemLayout.shillIv.setBackgroundResource(skill.isChooseIconId);
		}else{
			itemLayout.shillIv.setBackgroundResource(skill.notChooseIconId);
		}
		
		itemLayout.shillName.setText(""+skill.Name);
		
		// The listener covers the whole cell and is replaced on every bind, so a recycled cell
		// reports the skill at its new position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSkillCallBack.SelectSkill(skill);
			}
		});
		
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
		return position;
	}

	private class ItemLayout {
		public TextView shillName;// 技能名称
		public ImageView shillIv;// 技能图标
	}
}
