/*
 * Shows a full-screen swipeable gallery of store images passed in through the launching Intent,
 * with a row of dots under it marking the current page. initView builds one page view and one dot
 * for each banner that has an image address, in the same loop, so page index i and dot index i
 * always refer to the same banner. MyAdapter loads a page's image through FinalBitmap only when
 * the pager asks for that page. MyListener moves the highlight between the dots as pages change.
 * Tapping the title area, the bottom area or the back button closes the screen.
 */
package com.solnorex.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ShopBanners;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class StoreImageActivity extends Activity {


	/**
	 *  定义滑动的ViewPager
	 */
	private ViewPager view_pager;

	/**
	 * 下部圆点ImageView
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	
	/**
	 * 界面布局Item
	 */
	private View item;
	
	/**
	 * 界面布局view
	 */
	private LayoutInflater inflater;
	
	/**
	 * 适配器
	 */
	private MyAdapter adapter;
	
	/**
	 * finalBitmap 加载器
	 */
	private FinalBitmap finalBitmap;

	/**
	 * Shown both while an image loads and when loading fails; it is decoded once in initView and
	 * shared by every page.
	 */
	private Bitmap laodfailBitmap;
	
	/**
	 * 数据
	 */
	private List<ShopBanners> banners;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_image_layout);
		// Registered in the application-wide activity list; onDestroy removes it again.
		BaseApplication.activityList.add(this);
		initView();
	}

	private void initView(){

		((TextView)findViewById(R.id.topTitleTv)).setText("门店图片");
		
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		
		findViewById(R.id.ttLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.bottomLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.topBackBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout bottomRatioLy = (LinearLayout)findViewById(R.id.bottomRatioLy);
		// Cleared first so no dot left in the layout shifts the dot indexes away from the page
		// indexes.
		bottomRatioLy.removeAllViews();
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		List<View> list = new ArrayList<View>();
		//从布局文件中 使用LayoutInflater加载出页面布局
		inflater = LayoutInflater.from(this);
		// Expects the extras to hold a Bundle under "intent" whose "bundle" entry is the
		// serialized banner list.
		banners = (List<ShopBanners>) getIntent().getExtras().getBundle("intent").getSerializable("bundle");
		//遍历门店图片数据
		for(int i=0;i<banners.size();i++){
			// Banners with a null or empty Img get neither a page nor a dot; for example, banners
			// a, "" and c give two pages and two dots, for a and c.
			if(banners.get(i).Img!=null&&!banners.get(i).Img.equals("")){
				//加载门店图片
				item = inflater.inflate(R.layout.activity_store_image_item_layout, null);
				// The page keeps its own banner's image, as pages skip the banners without one.
				item.setTag(banners.get(i).Img);
				list.add(item);
				//加载圆点列表
				View dotView = inflater.inflate(R.layout.home_ad_ratio_img, bottomRatioLy, false);
				ImageView dotIv = (ImageView) dotView.findViewById(R.id.home_ratio_img_01);
				// Only the first dot starts highlighted, matching the first page the pager shows.
				if(imageViewList.size()==0){
					dotIv.setBackgroundResource(R.drawable.home_img_ratio_selected);
				}else {
					dotIv.setBackgroundResource(R.drawable.home_img_ratio);
				}
				bottomRatioLy.addView(dotView);
				imageViewList.add(dotIv);
			}
		}
		
		adapter = new MyAdapter(list);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());

		// instantiateItem reads both of these fields, so they must be set before the pager builds
		// its first page.
		laodfailBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.home_jishi_icon_1);
		finalBitmap = FinalBitmap.create(this);
	}
	
	 
	
	@Override
	protected void onResume() {
		super.onResume();
		if(BaseApplication.use_youmeng_Statistics){
		MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics){
		MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.activityList.remove(this);
	}

	private class MyListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Walks every dot so the one highlighted before is reset; only the dot whose index
			// equals the selected page gets the selected drawable.
			for(int i=0;i<imageViewList.size();i++){
				if(position == i){
					imageViewList.get(i).findViewById(R.id.home_ratio_img_01).setBackgroundResource(R.drawable.home_img_ratio_selected);
				}else{
					imageViewList.get(i).findViewById(R.id.home_ratio_img_01).setBackgroundResource(R.drawable.home_img_ratio);
				}
			}
		}
	}
	 private class MyAdapter extends PagerAdapter{

			private List<View> mList;
			
			public MyAdapter(List<View> list){
				mList = list;
			}
			
			@Override
			public int getCount() {
				// One page per banner that had an image, not one per entry in banners.
				return mList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages stay in mList, so a page removed here can be attached again later by
				// instantiateItem.
				container.removeView(mList.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView storeIv = (ImageView) mList.get(position).findViewById(R.id.storeIv);
				// The tag holds the image address set in initView; the same fallback bitmap covers
				// both the loading state and the failed state.
				finalBitmap.display(storeIv, (String) mList.get(position).getTag(),laodfailBitmap,laodfailBitmap);
				// Removing before adding keeps addView from throwing when the same page view is
				// still attached to the container.
				container.removeView(mList.get(position));
				container.addView(mList.get(position));
				return mList.get(position);
			}
		}
	 
	 
}
