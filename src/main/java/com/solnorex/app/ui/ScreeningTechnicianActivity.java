/*
 * Lets the user pick filters for a technician search (gender, years of service, a start and end
 * time, and skills from a fixed grid) and hands them back to the calling screen. The working
 * values sit in this activity's string fields. They are seeded from static fields of
 * BaseApplication on creation and written back there, and into a result intent, when the confirm
 * button is pressed. The grid shows a hard-coded list of eight skills. The Ids returned are server
 * Ids, fetched once in the background and matched to the local entries by name. Times come from a
 * popup of three wheels: date, hour and minute.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.NumericWheelAdapter;
import com.solnorex.app.adapter.SkillGridViewItemAdapter;
import com.solnorex.app.callback.SelectSkillCallBack;
import com.solnorex.app.customview.ArrayWheelAdapter;
import com.solnorex.app.customview.MyGridView;
import com.solnorex.app.customview.OnWheelScrollListener;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Skill;
import com.solnorex.app.data.SkillInfo;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.DateUtil;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 筛选技师
 */
public class ScreeningTechnicianActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Assigned at the end of showChooseTimePopup. The popup's click handlers dismiss it, and they
	 * can only fire after it is shown, so pop is set by then. Each opening of the popup replaces
	 * it.
	 */
	private PopupWindow pop;
	private Activity activity;
	private TextView startTimeTv,endTimeTv;
	
	private MyGridView gridView;
	/**
	 * Built by initData. The local Ids 1 to 8 are only used to find the toggled entry and are
	 * never returned to the caller.
	 */
	private ArrayList<Skill> skillList = new ArrayList<Skill>();
	private SkillGridViewItemAdapter skillGridViewItemAdapter;
	
	private TextView xinbieBuxianTv,xinbieNanTv,xinbieNvTv;
	private TextView gonglinOneTv,gonglinTowTv,gonglinThreeTv,gonglinFourTv;
	
	//technique接口返回数据
	private List<SkillInfo> list = new ArrayList<SkillInfo>();
	
	
	/**
	 * Working copies of the filters. An empty string highlights the first button of a group and
	 * shows an empty time. skill holds comma-separated server Ids, such as "21,23". age is not
	 * changed by any control here; it is carried from BaseApplication into the result.
	 */
	private String sex = "";
	private String age = "";
	private String workAge = "";
	private String skill = "";
	private String startTime = "";
	private String endTime ="";

	private String skillName = ""; // 用于显示的名字
	
    /**
     * initLastData must run before initSex, initLengthService and the two time methods, because
     * they read the restored fields. getJiFaTask may start earlier: its onPostExecute, which calls
     * initSkills and reads skill, is delivered on the main thread and cannot run until onCreate
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screening_technician);
        activity = this;
        BaseApplication.addActivity(activity);
        initView();
        initData();
        initGridViewAdapter();
        getJiFaTask();
        initLastData();//恢复上次的筛选条件
        initSex();
        initLengthService();
        initStartTime();
        initEndTime();
    }
    
    /**
     * Restores the filters saved by the last confirm. Within this class, the BaseApplication
     * fields are written only by the confirm and reset buttons.
     */
    private void initLastData(){
    	sex = BaseApplication.sex;
    	age = BaseApplication.age;
    	workAge = BaseApplication.workAge;
    	skill = BaseApplication.skill;
    	startTime = BaseApplication.startTime;
    	endTime = BaseApplication.endTime;
    }
    
    /**
     * Reports the screen to Umeng analytics only when the application flag is set. onPause mirrors
     * this.
     */
    @Override
    protected void onResume(){
    	super.onResume();
    	if (BaseApplication.use_youmeng_Statistics) {
    		MobclickAgent.onResume(activity);
		}
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	if (BaseApplication.use_youmeng_Statistics) {
    		MobclickAgent.onPause(activity);
		}
    }

    private void initView(){
    	((TextView)findViewById(R.id.topTitleTv)).setText("筛选技师");
    	// With the back button hidden, the top-right cancel text is the visible way to leave
    	// without confirming.
    	findViewById(R.id.topBackBtn).setVisibility(View.GONE);
    	TextView topRightTv = (TextView) findViewById(R.id.topRightTv);
    	topRightTv.setVisibility(View.VISIBLE);
    	topRightTv.setOnClickListener(this);
    	topRightTv.setText("取消");
    	
    	startTimeTv = (TextView) findViewById(R.id.startTimeTv);
    	endTimeTv = (TextView) findViewById(R.id.endTimeTv);
    	startTimeTv.setOnClickListener(this);
    	endTimeTv.setOnClickListener(this);
    	findViewById(R.id.screeningOkbtn).setOnClickListener(this);
    	findViewById(R.id.resetBtn).setOnClickListener(this);

    	gridView = (MyGridView) findViewById(R.id.gridView);
    	
    	xinbieBuxianTv = (TextView) findViewById(R.id.xinbieBuxianTv);
    	xinbieNanTv = (TextView) findViewById(R.id.xinbieNanTv);
    	xinbieNvTv = (TextView) findViewById(R.id.xinbieNvTv);
    	xinbieBuxianTv.setOnClickListener(this);
    	xinbieNanTv.setOnClickListener(this);
    	xinbieNvTv.setOnClickListener(this);
    	
    	gonglinOneTv = (TextView) findViewById(R.id.gonglinOneTv);
    	gonglinTowTv = (TextView) findViewById(R.id.gonglinTowTv);
    	gonglinThreeTv = (TextView) findViewById(R.id.gonglinThreeTv);
    	gonglinFourTv = (TextView) findViewById(R.id.gonglinFourTv);
    	gonglinOneTv.setOnClickListener(this);
    	gonglinTowTv.setOnClickListener(this);
    	gonglinThreeTv.setOnClickListener(this);
    	gonglinFourTv.setOnClickListener(this);
	}
    
    /**
     * 本地技能列表
     */
    private void initData(){
    	// Every entry starts unselected. initSkills later selects entries from the saved Ids once
    	// the server skills arrive.
    	Skill skill1 = new Skill();
    	skill1.Id = 1;
    	skill1.Name = "全息足疗";
    	skill1.selected = false;
    	skill1.isChooseIconId = R.drawable.ic_quanxizuliao_selected;
    	skill1.notChooseIconId = R.drawable.ic_quanxizuliao_normal;
    	skillList.add(skill1);
    	
    	Skill skill2 = new Skill();
    	skill2.Id = 2;
    	skill2.Name = "整脊踩跷";
    	skill2.selected = false;
    	skill2.isChooseIconId = R.drawable.ic_zhengjicaiqiao_selected;
    	skill2.notChooseIconId = R.drawable.ic_zhengjicaiqiao_normal;
    	skillList.add(skill2);
    	
    	Skill skill3 = new Skill();
    	skill3.Id = 3;
    	skill3.Name = "天应推拿";
    	skill3.selected = false;
    	skill3.isChooseIconId = R.drawable.ic_tianyingtuina_selected;
    	skill3.notChooseIconId = R.drawable.ic_tianyingtuina_normal;
    	skillList.add(skill3);
    	
    	Skill skill4 = new Skill();
    	skill4.Id = 4;
    	skill4.Name = "扶阳艾灸";
    	skill4.selected = false;
    	skill4.isChooseIconId = R.drawable.ic_fuyangaijiu_selected;
    	skill4.notChooseIconId = R.drawable.ic_fuyangaijiu_normal;
    	skillList.add(skill4);
    	
    	Skill skill5 = new Skill();
    	skill5.Id = 5;
    	skill5.Name = "经络刮痧";
    	skill5.selected = false;
    	skill5.isChooseIconId = R.drawable.ic_jingluoguasha_selected;
    	skill5.notChooseIconId = R.drawable.ic_jingluoguasha_normal;
    	skillList.add(skill5);
    	
    	Skill skill6 = new Skill();
    	skill6.Id = 6;
    	skill6.Name = "松劲拔罐";
    	skill6.selected = false;
    	skill6.isChooseIconId = R.drawable.ic_songjingbaguan_selected;
    	skill6.notChooseIconId = R.drawable.ic_songjngbaguan_normal;
    	skillList.add(skill6);
    	
    	Skill skill7 = new Skill();
    	skill7.Id = 7;
    	skill7.Name = "采耳";
    	skill7.selected = false;
    	skill7.isChooseIconId = R.drawable.ic_caier_selected;
    	skill7.notChooseIconId = R.drawable.ic_caier_normal;
    	skillList.add(skill7);
    	
    	Skill skill8 = new Skill();
    	skill8.Id = 8;
    	skill8.Name = "修脚";
    	skill8.selected = false;
    	skill8.isChooseIconId = R.drawable.ic_xiujiao_selected;
    	skill8.notChooseIconId = R.drawable.ic_xiujiao_normal;
    	skillList.add(skill8);
    }
    
    private void initGridViewAdapter() {
		skillGridViewItemAdapter = new SkillGridViewItemAdapter(activity, skillList, new SelectSkillCallBack(){
			@Override
			public void SelectSkill(Skill obj) {
				// Flips selected on the entry whose Id matches the tapped skill, then redraws the
				// grid. A second tap on the same skill returns it to unselected.
				int size = skillList.size();
				for (int i = 0; i < size; i++) {
					if(obj.Id == skillList.get(i).Id){
						boolean selected = skillList.get(i).selected;
						if(selected){
							skillList.get(i).selected = false;
						}else{
							skillList.get(i).selected = true;
						}
					}
				}
				skillGridViewItemAdapter.notifyDataSetChanged();
			}
		});
		gridView.setAdapter(skillGridViewItemAdapter);
		// This listener does nothing. Selection changes come only through SelectSkill above.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
    
    /**
     * 获取选中的技能
     * @return
     */
    private String getSkill(){
    	// Local skills are tied to server skills by Name only. A local name the server does not
    	// return is left out. If list is still empty (the skills request failed) nothing can be
    	// matched, so the saved skill Ids are kept as they are.
    	String specialtyIds = "";
    	// Ids follow the order of the local list, not the order of tapping. Example: 全息足疗 and 天应推拿
    	// are selected, and the server returns them with Ids 21 and 23. The result is "21,23", and
    	// skillName becomes "全息足疗,天应推拿".
    	int size = skillList.size();
    	int serverSkillCount = list.size();
    	if(serverSkillCount > 0){
    		for (int i = 0; i < size; i++) {
    			if(skillList.get(i).selected){
    				for (int j = 0; j < serverSkillCount; j++) {
    					if(skillList.get(i).Name.equals(list.get(j).Name)){
    						specialtyIds += (list.get(j).Id + ",");
    						skillName += skillList.get(i).Name + ",";
    					}
    				}
    			}
    		}
    	}else{
    		return skill;
    	}
    	// Drops the trailing comma. With nothing matched the string is empty, so substring(0, -1)
    	// throws StringIndexOutOfBoundsException. The catch leaves "", and no skill filter is
    	// returned.
    	try{
    		specialtyIds = specialtyIds.substring(0, specialtyIds.length()-1);
    	}catch(Exception e){}
    	try{
    		skillName = skillName.substring(0, skillName.length()-1);
    	}catch(Exception e){}
    	return specialtyIds;
    }

    
    /**
     * 根据 skill 中的 id 选中对应的技能
     */
    private void initSkills(){
    	// Maps saved server Ids back to local entries: Id to server entry, then server entry to
    	// the local entry with the same Name. "21,23" splits into two Ids. A lone "21" has no
    	// comma and becomes a one-element array. An Id missing from list selects nothing. Because
    	// this method only ever sets selected to true, callers wanting a cleared grid must clear
    	// it first, as reset does.
    	if(!skill.equals("")){
    		String [] skillIds = null;
    		if(skill.indexOf(",") == -1){
    			skillIds = new String[]{skill};
    		}else{
    			skillIds = skill.split(",");
    		}
    		int sLength = skillIds.length;
    		int serverSkillCount = list.size();
    		int size = skillList.size();
    		for (int i = 0; i < sLength; i++) {
    			for (int j = 0; j < serverSkillCount; j++) {
    				if(skillIds[i].equals(""+list.get(j).Id)){
    					for (int j2 = 0; j2 < size; j2++) {
    						if(skillList.get(j2).Name.equals(list.get(j).Name)){
    							skillList.get(j2).selected = true;
    						}
    					}
    				}
    			}
    		}
    	}
    	// Runs even when skill is empty, which is how reset's cleared selections reach the grid.
    	skillGridViewItemAdapter.notifyDataSetChanged();
    }
    
    private void initSex(){
    	setXingbieBg();
    	// "Male" and "Female" highlight their own buttons. Any other value, including "",
    	// highlights the first button.
    	if(sex.equals("Male")){
    		xinbieNanTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		xinbieNanTv.setTextColor(getResources().getColor(R.color.white));
    	}else if(sex.equals("Female")){
    		xinbieNvTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		xinbieNvTv.setTextColor(getResources().getColor(R.color.white));
    	}else{
    		xinbieBuxianTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		xinbieBuxianTv.setTextColor(getResources().getColor(R.color.white));
    	}
    }
    
    private void initLengthService(){
    	gonglingBg();
    	// Codes "1", "2" and "3" highlight the second to fourth buttons. Any other value
    	// highlights the first button, whose click stores "".
    	if(workAge.equals("1")){
    		gonglinTowTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		gonglinTowTv.setTextColor(getResources().getColor(R.color.white));
    	}else if(workAge.equals("2")){
    		gonglinThreeTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		gonglinThreeTv.setTextColor(getResources().getColor(R.color.white));
    	}else if(workAge.equals("3")){
    		gonglinFourTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		gonglinFourTv.setTextColor(getResources().getColor(R.color.white));
    	}else{
    		gonglinOneTv.setBackgroundResource(R.drawable.btn_commonly_press);
    		gonglinOneTv.setTextColor(getResources().getColor(R.color.white));
    	}
    }

	@Override
	public void onClick(View v) {
		// Each button case in the gender and service groups first resets its whole group, then
		// highlights the tapped button and stores that button's code. Nothing is saved until
		// confirm.
		switch (v.getId()) {
		case R.id.startTimeTv://开始时间
			showChooseTimePopup(true);
			break;
		case R.id.endTimeTv://结束时间
			showChooseTimePopup(false);
			break;
		case R.id.xinbieBuxianTv:
			setXingbieBg();
			xinbieBuxianTv.setBackgroundResource(R.drawable.btn_commonly_press);
			xinbieBuxianTv.setTextColor(getResources().getColor(R.color.white));
			sex = "";
			break;
		case R.id.xinbieNanTv:
			setXingbieBg();
			xinbieNanTv.setBackgroundResource(R.drawable.btn_commonly_press);
			xinbieNanTv.setTextColor(getResources().getColor(R.color.white));
			sex = "Male";
			break;
		case R.id.xinbieNvTv:
			setXingbieBg();
			xinbieNvTv.setBackgroundResource(R.drawable.btn_commonly_press);
			xinbieNvTv.setTextColor(getResources().getColor(R.color.white));
			sex = "Female";
			break;
		case R.id.gonglinOneTv:
			gonglingBg();
			gonglinOneTv.setBackgroundResource(R.drawable.btn_commonly_press);
			gonglinOneTv.setTextColor(getResources().getColor(R.color.white));
			workAge = "";
			break;
		case R.id.gonglinTowTv:
			gonglingBg();
			gonglinTowTv.setBackgroundResource(R.drawable.btn_commonly_press);
			gonglinTowTv.setTextColor(getResources().getColor(R.color.white));
			workAge = "1";
			break;
		case R.id.gonglinThreeTv:
			gonglingBg();
			gonglinThreeTv.setBackgroundResource(R.drawable.btn_commonly_press);
			gonglinThreeTv.setTextColor(getResources().getColor(R.color.white));
			workAge = "2";
			break;
		case R.id.gonglinFourTv:
			gonglingBg();
			gonglinFourTv.setBackgroundResource(R.drawable.btn_commonly_press);
			gonglinFourTv.setTextColor(getResources().getColor(R.color.white));
			workAge = "3";
			break;
		case R.id.screeningOkbtn://完成
			// getSkill must run before skillName is read below, since it builds that name. The
			// BaseApplication fields are written first, so the next opening restores these
			// choices.
			BaseApplication.skill = getSkill();
			BaseApplication.sex = sex;
			BaseApplication.age = age;
			BaseApplication.workAge = workAge;
			BaseApplication.startTime = startTime;
			BaseApplication.endTime = endTime;
			
			Intent intent=new Intent();
			intent.putExtra("skill", "" + BaseApplication.skill);
			// Start and end joined by "|". Either side may be empty, so with no times chosen the
			// extra is just "|".
			intent.putExtra("time", BaseApplication.startTime + "|" + BaseApplication.endTime);
			intent.putExtra("sex", "" + BaseApplication.sex);
			intent.putExtra("age", "" + BaseApplication.age);
			intent.putExtra("workAge", "" + BaseApplication.workAge);
			intent.putExtra("skillName", "" + skillName);
			// The result code 10, not RESULT_OK, is what the caller receives with these extras.
			setResult(10, intent);
			activity.finish();
			break;
		case R.id.resetBtn://重置
			// Clears both the saved and the working copies at once, so a reset still holds if the
			// user then cancels.
			BaseApplication.skill = "";
			BaseApplication.sex = "";
			BaseApplication.age = "";
			BaseApplication.workAge = "";
			BaseApplication.startTime = "";
			BaseApplication.endTime = "";
			
			skill = "";
			sex = "";
			age = "";
			workAge = "";
			startTime = "";
			endTime = "";
			
			initSex();
			initStartTime();
			initEndTime();
			initLengthService();
			
			int size = skillList.size();
			for (int i = 0; i < size; i++) {
				skillList.get(i).selected = false;
			}
			// skill is now empty, so initSkills only redraws the grid with the selections cleared
			// above.
			initSkills();
			break;
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.topRightTv:
			// Closes without setResult, so the caller gets the default cancelled result. The saved
			// filters stay as they were unless reset was pressed.
			activity.finish();
			break;
		
		default:
			break;
		}
	}
	
	private void setXingbieBg(){
		// Puts every gender button back to the normal background and text color before one is
		// highlighted. gonglingBg does the same for the service buttons.
		xinbieBuxianTv.setBackgroundResource(R.drawable.btn_assist_normal);
		xinbieNanTv.setBackgroundResource(R.drawable.btn_assist_normal);
		xinbieNvTv.setBackgroundResource(R.drawable.btn_assist_normal);
		xinbieBuxianTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
		xinbieNanTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
		xinbieNvTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
	}
	
	private void gonglingBg(){
		gonglinOneTv.setBackgroundResource(R.drawable.btn_assist_normal);
		gonglinTowTv.setBackgroundResource(R.drawable.btn_assist_normal);
		gonglinThreeTv.setBackgroundResource(R.drawable.btn_assist_normal);
		gonglinFourTv.setBackgroundResource(R.drawable.btn_assist_normal);
		gonglinOneTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
		gonglinTowTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
		gonglinThreeTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
		gonglinFourTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
	}
	
	private void initStartTime(){
		// Shows only the first ten characters, the date part that chuLiDate puts at the front. A
		// non-empty value shorter than ten makes subSequence throw, and the time is shown as
		// empty.
		if(startTime.equals("")){
			startTimeTv.setText("");
		}else{
			try{
				startTimeTv.setText(startTime.subSequence(0, 10));
			}catch(Exception e){
				startTimeTv.setText("");
			}
		}
	}
	
	private void initEndTime(){
		if(endTime.equals("")){
			endTimeTv.setText("");
		}else{
			try{
				endTimeTv.setText(endTime.subSequence(0, 10));
			}catch(Exception e){
				endTimeTv.setText("");
			}
		}
	}

	/**
	 * 选择日期、小时和分钟的弹窗
	 * isStartTime 为 true 时设置开始时间，否则设置结束时间
	 */
	private void showChooseTimePopup(final boolean isStartTime){
		// Builds a new popup on each call. The date wheel lists the DateUtil.dateToWeek entries,
		// and the hour and minute wheels run 0 to 23 and 0 to 59, printed with two digits.
		final String data[] = DateUtil.dateToWeek();
		
		View view = LayoutInflater.from(activity).inflate(R.layout.choose_to_shop_time_popup_layout, null);
		final WheelView date = (WheelView) view.findViewById(R.id.date);
		date.setAdapter(new ArrayWheelAdapter<String>(data));
		date.setLabel("");
		final WheelView hours = (WheelView) view.findViewById(R.id.hour);
		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		hours.setLabel("");
		mins.setLabel("");
		hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The returned date part is not stored. The confirm handler recomputes it from the
				// current date item.
				chuLiDate(data[date.getCurrentItem()]) ;
			}
		};
		
		date.setSelected(true);
		hours.setSelected(true);
		mins.setSelected(true);
		date.addScrollingListener(scrollListener);
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
		
		view.findViewById(R.id.bottomTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Wheel indices are padded to two digits by hand: index 7 gives "07", and 12 stays
				// "12".
				String h  = hours.getCurrentItem() + "";
				if(h.length() == 1){
					h = "0" + h;
				}
				String m  = mins.getCurrentItem() + "";
				if(m.length() == 1){
					m = "0" +m;
				}
				
				String datePart = chuLiDate(data[date.getCurrentItem()]);
				
				// Example: hour index 9 and minute index 5 give the date part, a space, then
				// "09:05:00". Only startTime or endTime changes, according to isStartTime.
				String ret = datePart + h + ":" + m + ":00";
				if(isStartTime){
					startTime = ret;
					initStartTime();
				}else{
					endTime = ret;
					initEndTime();
				}
				
			}
		});
		// Tapping outside the wheels closes the popup without changing either time.
		view.findViewById(R.id.othoreLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = PopupWindowUtils.popupWindowWithNoBg(activity, view, -1, -1);
		pop.showAsDropDown(findViewById(R.id.lineView));
	}
	
	/**
	 * Takes the first ten characters of a date item and appends the space that separates the date
	 * from the hour. An item shorter than ten characters would throw here.
	 */
	private String chuLiDate(String v){
		return v.substring(0, 10) + " ";
	}
	
	/**
	 * 请求技能数据
	 */
	private void getJiFaTask(){
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>(){
			// The dialog is created when the task is constructed in onCreate, on the main thread.
			// It is shown in onPreExecute and dismissed in onPostExecute.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在获取信息...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
			
			@Override
			protected ResultMsg doInBackground(Void... params) {
				// Any exception from the request becomes null, which onPostExecute ignores. list
				// then stays empty, and getSkill falls back to the saved Ids.
				ResultMsg result = null;
				try {
					result = JsonHelper.instance().techniques();
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(result == null || result.Code == null)return;
				if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
					// An empty skills reply leaves list and the grid unchanged.
					if (result.Content.skills == null || result.Content.skills.size() <= 0) return;
					list.clear();
                    list.addAll(result.Content.skills);
					initSkills();//技能处理
				} else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
					// The login code opens LoginActivity with the LOGIN extra set to ONE. This
					// screen is not finished and stays behind it.
					Intent intent = new Intent(activity,LoginActivity.class);
					intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
					startActivity(intent);
				}
			}
		};
		task.execute();
	}
	
}
