/*
 * Binds a list of Store objects into rows showing the name with its region, the address and a
 * distance label, plus a choose button whose background reflects the store's isSelected flag.
 * Tapping the button hands that store to the SelectStoreCallBack. setLocation only records
 * coordinates in fields.
 */
package com.solnorex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorex.app.R;
import com.solnorex.app.callback.SelectStoreCallBack;
import com.solnorex.app.data.Store;

import java.util.List;

/**
 * @category 无房预约门店选择列表适配器
 */
public class NoRoomStoreListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<Store> storeList;
	/**
	 * Receives the store whose choose button was tapped.
	 */
	private SelectStoreCallBack selectStoreCallBack;
	
	public NoRoomStoreListItemAdapter(Context context,List<Store> storeList,SelectStoreCallBack selectStoreCallBack) {
		this.context = context;
		this.storeList = storeList;
		this.selectStoreCallBack = selectStoreCallBack;
		inflater = LayoutInflater.from(context);
	}

	private double latitude;
	private double longitude;
	/**
	 * Records the coordinates without refreshing the list.
	 */
	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View view, ViewGroup parent) {
		final Store store = (Store) getItem(position);
		ItemLayout itemLayout = null;
		// Views are looked up once per inflated row and cached as its tag.
		if (view == null) {
			itemLayout = new ItemLayout();
			view = (RelativeLayout) inflater.inflate(R.layout.no_room_store_list_item_layout, parent, false);
			itemLayout.chooseStoreBtn = (TextView) view
					.findViewById(R.id.chooseStoreBtn);
			itemLayout.storeNameTv = (TextView) view.findViewById(R.id.storeNameTv);
			itemLayout.storeAddTv = (TextView) view
					.findViewById(R.id.storeAddTv);
			itemLayout.storeJuliTv = (TextView) view
					.findViewById(R.id.storeJuliTv);
			view.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) view.getTag();
		}

		// A store named A in region B shows as "A(B)".
		itemLayout.storeNameTv.setText(store.Name+"("+store.Region+")");
		itemLayout.storeAddTv.setText(store.Address + "");
		// The distance label is the fixed text "1km" for every store.
		itemLayout.storeJuliTv.setText("1km");
		
		// Both branches set the background, so a recycled row never keeps the previous store's
		// selection state.
		if(store.isSelected){
			itemLayout.chooseStoreBtn.setBackgroundResource(R.drawable.btn_assist_press);
		}else{
			itemLayout.chooseStoreBtn.setBackgroundResource(R.drawable.btn_assist_normal);
		}
		
		// Each bind replaces the listener a recycled row had; the store is read by position at
		// click time.
		itemLayout.chooseStoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStoreCallBack.selectStore(storeList.get(position));
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return storeList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	private class ItemLayout {
		public TextView chooseStoreBtn;
		public TextView storeNameTv; 
		public TextView storeAddTv; 
		public TextView storeJuliTv; 
	}
}
