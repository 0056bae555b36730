/*
 * Lists MoreService entries with icon, name, price, description and chosen count, plus + and −
 * buttons to change the count. The buttons leave the adapter's own list alone and instead read and
 * write the element at the same position in the static MoreServicesActivity.addServices. That
 * count is held between 0 and MoreServicesActivity.yuyuerenshu, and each change is reported
 * through SelectMoreServiceCallBack. numberTv is filled from the adapter's list, so it changes
 * only when getView binds the row again.
 */
package com.solnorex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.SelectMoreServiceCallBack;
import com.solnorex.app.data.MoreService;
import com.solnorex.app.ui.MoreServicesActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/***
 * 更多 服务列表
 */
public class MoreServicesListItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Called with the addServices entry after each accepted + or − click, and not called when a
	 * click is refused at a bound.
	 */
	private SelectMoreServiceCallBack selectMoreServiceCallBack;//选择更多服务回调

	private List<MoreService> list;

	private Bitmap laodfailBitmap;
	private FinalBitmap finalBitmap;;

	public MoreServicesListItemAdapter(Context context, List<MoreService> list,SelectMoreServiceCallBack selectMoreServiceCallBack) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.selectMoreServiceCallBack=selectMoreServiceCallBack;
		laodfailBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.home_jishi_icon_1);
		finalBitmap = FinalBitmap.create(context);
	}

	private class ItemLayout {
		public ImageView serviceIconIv;//图标
		public TextView serviceNameTv;//名称
		public TextView servicePriceTv;//价格
		public TextView serviceDesTv;//描述
		public TextView numberTv;//数量
		public ImageView jiaIv;//+
		public ImageView minusIv;//-
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listeners can capture it. New listeners are set on every
	 * bind, replacing any left on a recycled row from an earlier position.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		
		final  MoreService moreService  = (MoreService) getItem(position);

		ItemLayout itemLayout;

		if (view == null) {
			itemLayout = new ItemLayout();
			
			view = (LinearLayout) inflater.inflate(R.layout.more_services_item_layout, parent, false);

			itemLayout.serviceNameTv = (TextView) view.findViewById(R.id.serviceNameIv);
			itemLayout.servicePriceTv = (TextView) view.findViewById(R.id.servicePriceIv);
			itemLayout.serviceDesTv = (TextView) view.findViewById(R.id.serviceDesIv);
			itemLayout.numberTv = (TextView) view.findViewById(R.id.numberTv);
			itemLayout.serviceIconIv= (ImageView) view.findViewById(R.id.serviceIconIv);
			itemLayout.jiaIv= (ImageView) view.findViewById(R.id.jiaIv);
			itemLayout.minusIv= (ImageView) view.findViewById(R.id.minusIv);
			
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}
		
		// Loads Img into the icon, passing the fallback bitmap for both bitmap arguments.
		finalBitmap.display(itemLayout.serviceIconIv, moreService.Img ,laodfailBitmap,laodfailBitmap);
		itemLayout.serviceNameTv.setText(""+moreService.Name);
		itemLayout.servicePriceTv.setText(""+moreService.Price);
		itemLayout.serviceDesTv.setText(""+moreService.Description);
		// number comes from this adapter's list entry, not from addServices.
		itemLayout.numberTv.setText(""+moreService.number);
		
		itemLayout.jiaIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Precondition: addServices is non-null and has at least position + 1 entries.
				// BaseApplication's exit, cancellationLanding and toHomePage set it to null.
				MoreService  more =MoreServicesActivity.addServices.get(position);
				// The count rises only while it is below yuyuerenshu: with yuyuerenshu 3, counts
				// 0, 1 and 2 go up, while a count of 3 stays and no callback is made.
				if(more.number<MoreServicesActivity.yuyuerenshu){
				MoreServicesActivity.addServices.get(position).number=MoreServicesActivity.addServices.get(position).number+1;
				selectMoreServiceCallBack.SelectService(more);
				}
			}
		});
		
		itemLayout.minusIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			MoreService  more =MoreServicesActivity.addServices.get(position);	
			// The count never goes below 0; at 0 the click does nothing and the callback is
			// skipped.
			if(more.number>0){
					MoreServicesActivity.addServices.get(position).number=MoreServicesActivity.addServices.get(position).number-1;
					selectMoreServiceCallBack.SelectService(more);
				}
			}
		});

		return view;

	}

}
