/*
 * Shows a paged list of technicians, filtered by the user's stored symptoms and optionally by a
 * sort order, screening filters or a name search. On creation it draws the stored symptom names.
 * getSymptoTask then turns those names into server ids in the symptom field and, when it finishes,
 * starts the first list request. Every list request goes through getTechnicianListTask, which
 * reads the select* fields and symptom at background time, so callers must set those fields before
 * calling it. Scrolling to the bottom appends further pages keyed by loadlastId, while sorting,
 * screening and searching replace the list.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.TechnicianListItemAdapter;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Technician;
import com.solnorex.app.data.TechnicianList;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 技师列表
 */
public class TechnicianListActivity extends Activity implements OnClickListener {
	private Activity activity;
	private ListView technicianListView;
	private List<Technician> technicianList;
	private TechnicianListItemAdapter technicianListItemAdapter;
	private TextView sortingTypeTv;// 排序文本
	private LinearLayout symptomsLinear;// 症状
	/**
	 * Comma-joined server ids built by getSymptoTask from the stored symptom names; it stays empty
	 * until that task matches at least one name.
	 */
	private String symptom="";// 症状id

	private PopupWindow pop;// 排序pop
	private PopupWindow popupWindow;// 搜索pop
	private LayoutInflater inflater;

	private ImageView morenSortingIv;// 默认排序
	private ImageView pricesHighintheEndIv;// 价格高低
	private ImageView pricesEndintheHighIv;// 价格低高
	private ImageView evaluationIv;// 评价排序
	private ImageView seniorityRankingIv;// 接单量排序
	private ProgressDialog progressDialog;
	private LinearLayout progressLayout;

	/**
	 * Set while a list request runs; the scroll listener checks it so that reaching the bottom
	 * does not start a second page request.
	 */
	private boolean isloading=false;// 是否加载中
	private boolean isScrolling =false;// 是否滑动中
	/**
	 * Static, so every instance of this screen shares it; it is set from the search argument after
	 * a successful request, and while it is true the scroll listener does not page.
	 */
	public static boolean  isSearch =false; // 是否搜索
	/**
	 * Page size sent as the number argument for scroll-triggered loads.
	 */
	private int loadNumber =10; // 加载多少条数据
	/**
	 * Minimum item count before bottom-of-list paging starts; with fewer rows than this, reaching
	 * the end loads nothing more.
	 */
	public static int count =5;  // 每页从要显示几条数据
	/**
	 * Last id returned by the server, sent with the next page request so the server continues
	 * after it.
	 */
	private long loadlastId =0;//最后一个id号,初始0
	/**
	 * Intent extra key under which the tapped Technician is passed to TechnicianDetailActivity.
	 */
	public static final String storeInfo  ="storeInfo";
	/**
	 * Current sort and screening values; getTechnicianListTask queries with these fields, not with
	 * its own skill, time, sex, age, workAge and orderBy arguments.
	 */
	private String selectOrder="",selectSkill="",selectTime="",selectSex="",selectAge="",selectWworkAge="";// 选择排序,技能,时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_list);
		activity=this;
		BaseApplication.activityList.add(this);
		inflater = LayoutInflater.from(this);
		initView();
		initListView();
		setSymptoms();
		// Symptom ids must be resolved before the first list request, so that request is started
		// from this task's onPostExecute rather than here.
		getSymptoTask();
		initTechnicianListViewOnScrollListener();
	}
	private void initView() {
		((TextView)findViewById(R.id.topTitleTv)).setText("调理技师");
		findViewById(R.id.topRightTv).setVisibility(View.VISIBLE);
		findViewById(R.id.topRightTv).setBackgroundResource(R.drawable.btn_search_normal);
		findViewById(R.id.topRightTv).setOnClickListener(this);
		sortingTypeTv =(TextView) findViewById(R.id.sortingTypeTv);
		technicianListView =(ListView) findViewById(R.id.technicianListView);
		symptomsLinear =(LinearLayout) findViewById(R.id.symptomsLinear);
		progressLayout =(LinearLayout) findViewById(R.id.progressLayout);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		findViewById(R.id.sortingLinearLayout).setOnClickListener(this);
		findViewById(R.id.screeningLayout).setOnClickListener(this);
		findViewById(R.id.xuanzhezhengzhuangLinear).setOnClickListener(this);
	}

	/**
	 * 初始化适配器
	 */
	private void initListView() {
		technicianList =new ArrayList<Technician>();
		technicianListItemAdapter =new TechnicianListItemAdapter(activity, technicianList, technicianListView);
		technicianListView.setAdapter(technicianListItemAdapter);
		technicianListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =new Intent(activity, TechnicianDetailActivity.class);
				// position indexes technicianList directly, which lines up with the rows because
				// the adapter was given this same list instance.
				intent.putExtra(storeInfo, technicianList.get(position));
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(BaseApplication.use_youmeng_Statistics)MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(BaseApplication.use_youmeng_Statistics)MobclickAgent.onPause(this);
	}
	/**
	 * 滚动监听
	 */
	private void initTechnicianListViewOnScrollListener() {
		technicianListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否滚动到底部
				if(totalItemCount>0 &&(firstVisibleItem + visibleItemCount == totalItemCount) && !isSearch && !isloading    && totalItemCount>=count){
					getTechnicianListTask(false,true,"","","","","","",selectOrder,loadlastId+"",loadNumber+"");
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isScrolling only records the scroll state here; loading decisions are made in
				// onScroll.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling=false;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling=true;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					isScrolling=true;
					break;

				default:
					break;
				}
				
			}
		});
	}

	/**
	 * 设置症状
	 */
	private void setSymptoms(){
		// Cleared first so that repeated calls do not stack views.
		symptomsLinear.removeAllViews();
		String symptmos =SharePreferenceManager.instance().getSymptoms(activity);
		if(!symptmos.equals("")){
			TextView view;
			if(symptmos.indexOf(",")!=-1){
				String  []symptomNames =symptmos.split(",");
				// More than two names shows only the first two plus the end layout: "A,B,C" gives
				// A, B and the trailing view, while "A,B" shows both names.
				if(symptomNames.length>2){
					view =(TextView) inflater.inflate(R.layout.symptoms_text_layout, symptomsLinear, false);
					view.setText(symptomNames[0]);
					symptomsLinear.addView(view);
					 view =(TextView) inflater.inflate(R.layout.symptoms_text_layout, symptomsLinear, false);
					view.setText(symptomNames[1]);
					symptomsLinear.addView(view);
					view =(TextView) inflater.inflate(R.layout.symptoms_text_end_layout, symptomsLinear, false);
					symptomsLinear.addView(view);
				}else{
					for (int i = 0; i < symptomNames.length; i++) {
						view =(TextView) inflater.inflate(R.layout.symptoms_text_layout,symptomsLinear, false);
						view.setText(symptomNames[i]);
						symptomsLinear.addView(view);
					}
				}
			}else{
				// No comma means a single name, which is shown whole.
				view =(TextView) inflater.inflate(R.layout.symptoms_text_layout, symptomsLinear, false);
				view.setText(symptmos+"");
				symptomsLinear.addView(view);
			}
		}
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sortingLinearLayout:
			showSortingPopup();
			break;
		case R.id.screeningLayout:
			// Request code 5; onActivityResult acts only when it comes back with result code 10.
			startActivityForResult(new Intent(activity,ScreeningTechnicianActivity.class), 5);
			break;
		case R.id.xuanzhezhengzhuangLinear:
			startActivity(new Intent(activity,SelectSymptomsActivity.class));
			// This screen is finished rather than left under the symptom picker.
			activity.finish();
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.topRightTv:
			showSearchPopup();
			break;
		}
	}

	/**
	 * 显示排序弹窗
	 */
	private void showSortingPopup(){
		// Inflated anew on each opening, so the ImageView fields always point at the icons of the
		// newest popup, which showHidden toggles.
		View  view=LayoutInflater.from(activity).inflate(R.layout.sorting_popup, null);
		morenSortingIv =(ImageView) view.findViewById(R.id.morenSortingIv);
		pricesHighintheEndIv=(ImageView) view.findViewById(R.id.pricesHighintheEndIv);
		pricesEndintheHighIv =(ImageView) view.findViewById(R.id.pricesEndintheHighIv);
		evaluationIv =(ImageView) view.findViewById(R.id.evaluationIv);
		seniorityRankingIv =(ImageView) view.findViewById(R.id.seniorityRankingIv);
		pop =PopupWindowUtils.popupWindow(activity, view, R.drawable.app_logo,-1  ,-1);
		pop.showAsDropDown(findViewById(R.id.sortingLinearLayout));
		// Tapping outside the option rows dismisses the popup without changing the sort.
		view.findViewById(R.id.otherLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		view.findViewById(R.id.morenSortingLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(1);
			}
		});
		view.findViewById(R.id.pricesHighintheEndLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(2);
			}
		});
		view.findViewById(R.id.pricesEndintheHighLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(3);
			}
		});
		view.findViewById(R.id.evaluationLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(4);
			}
		});
		view.findViewById(R.id.seniorityRankingLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidden(6);
			}
		});
	}
	/**
	 * 显示隐藏选中项目
	 * @param index 1:默认排序2:价格高低3:价格低高4：评论排序5：年龄排序6：接单 
	 */
	private void showHidden(int index){
		// Maps the option to the server's order code: 1→"" default, 2→"3" price high to low, 3→"2"
		// price low to high, 4→"1" rating, 5→"4" age, 6→"6" order count. All icons are hidden
		// first so only the chosen one stays visible.
		String orderBy="";
		morenSortingIv.setVisibility(View.GONE);
		pricesHighintheEndIv.setVisibility(View.GONE);
		pricesEndintheHighIv.setVisibility(View.GONE);
		evaluationIv.setVisibility(View.GONE);
		seniorityRankingIv.setVisibility(View.GONE);
		String sortName="默认排序";
		switch (index) {
		case 1:
			morenSortingIv.setVisibility(View.VISIBLE);
			sortName="默认排序";
			orderBy="";
			break;
		case 2:
			pricesHighintheEndIv.setVisibility(View.VISIBLE);
			sortName="价格高到低";
			orderBy="3";
			break;
		case 3:
			pricesEndintheHighIv.setVisibility(View.VISIBLE);
			sortName="价格低到高";
			orderBy="2";
			break;
		case 4:
			evaluationIv.setVisibility(View.VISIBLE);
			sortName="评价排序";
			orderBy="1";
			break;
		case 5:
			sortName="年龄排序";
			orderBy="4";
			break;
		case 6:
			seniorityRankingIv.setVisibility(View.VISIBLE);
			sortName="接单量";
			orderBy="6";
			break;
		}
		sortingTypeTv.setText(sortName+"");
		if(pop!=null && pop.isShowing())pop.dismiss();
		// selectOrder must be set before the request, because the background query reads the
		// field, not orderBy.
		selectOrder=orderBy;
		// isShow false shows a dialog and replaces the list, and the empty lastId restarts from
		// the first page.
		getTechnicianListTask(false,false,"","","","","","",orderBy,"","");
	}
	/**
	 * 显示搜索界面
	 */
	private void showSearchPopup(){
		View view =LayoutInflater.from(activity).inflate(R.layout.search_technician_popup_layout, null);
		final EditText et =(EditText) view.findViewById(R.id.et);
		view.findViewById(R.id.searchIv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The typed text is passed as name; on success isSearch becomes true and paging
				// stops until a non-search request succeeds.
				getTechnicianListTask(true,false,et.getText().toString(),"","","","","","","","");
			}
		});
		view.findViewById(R.id.othreLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow= PopupWindowUtils.popupWindow(activity, view, R.drawable.app_logo, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		//显示
		popupWindow.showAtLocation((View) findViewById(R.id.topTitleTv), Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 请求技师列表
	 * @param search 是否搜索
	 * @param isShow   是否显示加载中界面
	 * @param name  昵称
	 * @param skill  技能
	 * @param time  时间段
	 * @param sex  性别
	 * @param age 年龄
	 * @param workAge  工作年限
	 * @param orderBy 排序
	 * @param lastId 最后一个，第一次为空
	 * @param number 获取数据的条数
	 */
	private void getTechnicianListTask(final boolean search,final boolean isShow,final String name,final String skill,
			final String time,final String sex,final String age,final String workAge,final String orderBy,final String lastId,final String number){
		AsyncTask<Void, Void, TechnicianList> listTask=new AsyncTask<Void, Void, TechnicianList>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// With isShow true the inline progressLayout is shown; with false a modal dialog
				// is stored in the shared progressDialog field, which onPostExecute dismisses.
				isloading=true;
				if(isShow){
					progressLayout.setVisibility(View.VISIBLE);
				}else{
					progressDialog=ProgressDialogUtils.creatWithMsg(activity, "加载技师中...");
					progressDialog.show();
				}
			}
			@Override
			protected TechnicianList doInBackground(Void... params) {
				TechnicianList obj =null;
				try {
					// Only name, lastId and number come from the arguments; the filters are read
					// from the fields at this moment. Any exception leaves obj null, which
					// onPostExecute treats as failure.
					obj =JsonHelper.instance().TechnicianList(name, "",
							selectSkill, symptom, selectTime,
							selectSex, selectAge, selectWworkAge, selectOrder,lastId, number, "","");
				} catch (Exception e) {}
				return obj;
			}
			
			@Override
            protected void onPostExecute(TechnicianList result) {
				super.onPostExecute(result);
				isloading=false;
				if(isShow){progressLayout.setVisibility(View.GONE);}else{progressDialog.dismiss();}
				// A null result covers both a thrown exception and a response without a code.
				if (result == null|| result.Code ==null) {
					Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
					isSearch=search;
					// Saved before the list is checked, so the next scroll page continues from the
					// server's lastId.
					loadlastId=result.Content.lastId;
					if(result.Content.technicians!=null){
						if(result.Content.technicians.size()>0){
							// Requests with isShow false replace the list, and paging requests
							// append to it; an empty page keeps the existing rows and shows a
							// toast.
							if(!isShow)technicianList.clear();
							technicianList.addAll(result.Content.technicians);
							technicianListItemAdapter.notifyDataSetChanged();	
						}else{
							BaseApplication.showToast(activity, "没有技师");
						}
					}
				}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
					// A login code opens LoginActivity with the LOGIN extra set to ONE.
					Intent intent=new 	Intent(activity,LoginActivity.class);
					intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
					startActivity(intent);
				}else if (result.Msg != null && !result.Msg.equals("")) {
					Toast.makeText(activity, result.Msg + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		listTask.execute();
	}
	/**
	 * 获取症状任务
	 */
	private void getSymptoTask(){
		AsyncTask<Void, Void, ResultMsg> task =new AsyncTask<Void, Void, ResultMsg>() {
			// This task has its own dialog, separate from the field used by list requests.
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog=ProgressDialogUtils.creatWithMsg(activity, "正在获取信息...");
				progressDialog.show();
			}
			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg obj =null;
				try {
					obj =JsonHelper.instance().symptom();
				} catch (Exception e) {}
				return obj;
			}
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null && result.Code != null) {
					if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
						if(result.Content.symptoms!=null  && result.Content.symptoms.size()>0){
							String symptmos =SharePreferenceManager.instance().getSymptoms(activity);// 获取症状名字
							// For example, stored "A,B" with server symptoms {Id 3, Name "A"} and
							// {Id 7, Name "B"} builds "3,7,", and the trailing comma is then cut
							// to give "3,7". Names with no server match add nothing.
							if(!symptmos.equals("")){
								String []symptomNames =null;
								try {
									symptomNames =symptmos.split(",");//获取症状名字
								} catch (Exception e) {}
								int symptomsSize;
								for (int j = 0; j < symptomNames.length; j++) {
									symptomsSize =result.Content.symptoms.size();
									for (int i = 0; i < symptomsSize; i++) {
										if(symptomNames[j].equals(result.Content.symptoms.get(i).Name)){
											symptom=symptom+result.Content.symptoms.get(i).Id+",";//拼接id
										}
									}
								}
								try {
									// If nothing was appended and symptom is empty,
									// substring(0,-1) throws and the catch leaves symptom empty.
									symptom=symptom.substring(0, symptom.length()-1);// 去掉最后一个逗号
								} catch (Exception e) {}
							}else{
								symptom="";
							}
						}
					}else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						Intent intent=new 	Intent(activity,LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);
					}
				}
				// Runs for every outcome, including a null result, so the list gets its first load
				// with whatever symptom ids were resolved.
				getTechnicianListTask(false,false,"","","","","","",selectOrder,"","");
			}
		};
		task.execute();
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the screening result is handled; its extras are copied into the select* fields
		// first, because the request reads those fields.
		if(requestCode==5 && resultCode==10){
			String skill=data.getExtras().getString("skill");
			String time=data.getExtras().getString("time");
			String sex=data.getExtras().getString("sex");
			String age=data.getExtras().getString("age");
			String workAge=data.getExtras().getString("workAge");
			time="";
			selectSkill=skill;
			selectTime=time;
			selectSex=sex;
			selectAge=age;
			selectWworkAge=workAge;
			// The orderBy argument is empty, but the query still uses selectOrder, so the current
			// sort is kept.
			getTechnicianListTask(false,false,"",skill,time,sex,age,workAge,"","","");
		}
	}
}
