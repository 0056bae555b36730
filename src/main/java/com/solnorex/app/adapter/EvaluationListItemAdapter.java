/*
 * Shows Evaluation entries with name, phone, comment, time, a star rating and a head image loaded
 * from HeadImg by FinalBitmap. The constructor decodes one fallback bitmap and creates one
 * FinalBitmap, and every row shares both. getView reuses recycled rows through an ItemLayout tag
 * and rebinds all six views on each call, so no value from an earlier row is left behind.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.data.Evaluation;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/***
 * 评论列表Adapter
 */
public class EvaluationListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private ArrayList<Evaluation> evaluationList;
	
	private Context  context;

	/**
	 * Decoded once in the constructor from home_jishi_icon_1 rather than once per row.
	 */
	private Bitmap laodfailBitmap;
	/**
	 * Created once per adapter with FinalBitmap.create and used for each row's head image.
	 */
	private FinalBitmap finalBitmap;;

	/**
	 * The inflater, the fallback bitmap and the loader are all built from the given context here.
	 */
	public EvaluationListItemAdapter(Context context, ArrayList<Evaluation> evaluationList,ListView lv) {
		this.context=context;
		this.evaluationList = evaluationList;
		inflater = LayoutInflater.from(context);
		laodfailBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.home_jishi_icon_1);
		finalBitmap = FinalBitmap.create(context);
	}

	private class ItemLayout {
		public ImageView evaluationHead;//头像
		public RatingBar evaluationRatingbar;//等级
		public TextView evaluationName;//名字
		public TextView evaluationPhone;//电话
		public TextView evaluationContent;//评论内容
		public TextView evaluationTime;//时间
	}

	public int getCount() {
		return evaluationList.size();
	}

	public Object getItem(int position) {
		return this.evaluationList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The annotation silences the lint warning about SimpleDateFormat; the body does no date
	 * formatting and shows CreateAt as given.
	 */
	@SuppressLint("SimpleDateFormat") public View getView(int position, View view, ViewGroup parent) {
		
		final  Evaluation item  = (Evaluation) getItem(position);

		ItemLayout itemLayout;

		if (view == null) {
			itemLayout = new ItemLayout();
			
			view = (LinearLayout) inflater.inflate(R.layout.evaluation_list_item_layout, parent, false);

			itemLayout.evaluationHead = (ImageView) view.findViewById(R.id.evaluationHead);
			itemLayout.evaluationRatingbar = (RatingBar) view.findViewById(R.id.evaluationRatingbar);
			itemLayout.evaluationName = (TextView) view.findViewById(R.id.evaluationName);
			itemLayout.evaluationPhone = (TextView) view.findViewById(R.id.evaluationPhone);
			itemLayout.evaluationContent = (TextView) view.findViewById(R.id.evaluationContent);
			itemLayout.evaluationTime = (TextView) view.findViewById(R.id.evaluationTime);

			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		itemLayout.evaluationName.setText(""+item.Name);
		itemLayout.evaluationPhone.setText(""+item.PhoneNumber);
		itemLayout.evaluationContent.setText(""+item.Comment);
		itemLayout.evaluationTime.setText(""+item.CreateAt);
		// Star is cast because RatingBar.setRating takes a float.
		itemLayout.evaluationRatingbar.setRating((float) (item.Star));
		// The same fallback bitmap is passed for both bitmap arguments. display runs on every
		// bind, so a recycled ImageView is pointed at the current row's HeadImg.
		finalBitmap.display(itemLayout.evaluationHead, item.HeadImg,laodfailBitmap,laodfailBitmap);

		return view;

	}

}
