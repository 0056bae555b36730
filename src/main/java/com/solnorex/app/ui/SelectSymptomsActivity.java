/*
 * Lets the user pick symptoms on a touchable turnplate wheel and passes the choice to the
 * technician list. On creation it reads the last saved comma-joined string from preferences into
 * symptomsList, shows it in a summary strip and hands the same list to the wheel. Each touched
 * wheel position toggles that name in symptomsList and redraws the strip. Confirming joins the
 * list back into a string, saves it and sets TechnicianListActivity.isSearch before opening that
 * screen.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.customview.TurnplateView;
import com.solnorex.app.customview.TurnplateView.OnTurnplateListener;
import com.solnorex.app.customview.TurnplateView.Point;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectSymptomsActivity extends Activity implements OnClickListener,
		OnTurnplateListener {
	private Activity activity;
	/**
	 * Names currently selected, in touch order; the strip, the wheel and the saved string all use
	 * this list.
	 */
	ArrayList<String> symptomsList = new ArrayList<String>();
	private LinearLayout symptomsLinear;
	private LayoutInflater inflater;
	private TurnplateView turnplateView;
	
	private ArrayList<String> symptoms = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_select_symptoms);
		BaseApplication.addActivity(activity);
		inflater = LayoutInflater.from(this);
		// initView must run before setSymptoms because addView fills symptomsLinear, and
		// setSymptoms runs before setImage so the wheel receives the restored list.
		initView();
		setSymptomsList();
		setSymptoms();
		setImage();
	}

	private void initView() {
		//返回
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		//标题
		((TextView) findViewById(R.id.topTitleTv)).setText("亚健康状态");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		//确定
		findViewById(R.id.selectOkBtn).setOnClickListener(this);
		findViewById(R.id.noSelectOkBtn).setOnClickListener(this);

		symptomsLinear = (LinearLayout) findViewById(R.id.symptomsLinear);
	}


	private void setImage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		turnplateView = (TurnplateView) findViewById(R.id.turnplateView);
		// The wheel is centred on the screen and sized by the screen width: on a 1080x1920 display
		// the centre is (540, 960) and 1080 is passed.
		turnplateView.setData(getApplicationContext(), width / 2, height / 2,
				width, symptomsList);
		turnplateView.setOnTurnplateListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackBtn:
			Intent intent2 = new Intent(activity, TechnicianListActivity.class);
			startActivity(intent2);
			finish();
			activity.finish();
			break;
		case R.id.selectOkBtn:
			// Joins the selection with commas and strips the last comma, so ["A","B"] gives "A,B";
			// an empty selection saves an empty string, which setSymptoms reads back as nothing
			// chosen.
			String str = "";
			int size = symptomsList.size();
			for(int i=0;i<size;i++){
				str = str +symptomsList.get(i)+",";
			}
			if(str.endsWith(",")){
				str = str.substring(0, str.length()-1);
			}
			// Set only on this path; the no-selection button opens the list without setting it or
			// saving anything.
			TechnicianListActivity.isSearch = true;
			SharePreferenceManager.instance().saveSymptoms(activity, str);
			
			Intent intent = new Intent(activity, TechnicianListActivity.class);
			startActivity(intent);
			finish();
			break;
			case R.id.noSelectOkBtn:
				Intent intent1 = new Intent(activity, TechnicianListActivity.class);
				startActivity(intent1);
				finish();
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls are paired with onPause and run only when the
		// application-wide flag is on.
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * 得到上次搜索的症状
	 */
	private void setSymptoms() {
		symptomsList.clear();
		String symptmos = SharePreferenceManager.instance().getSymptoms(activity);
		if(!symptmos.equals("")){
			// split drops trailing empty strings but keeps inner ones, so "A,,B," yields A, an
			// empty string and B, and the check below skips the empty one.
			if(symptmos.indexOf(",") != -1){
				String[] symptomNames = symptmos.split(",");
				int size = symptomNames.length;
				for(int i=0;i<size;i++){
					if(!symptomNames[i].equals("")){
						symptomsList.add(symptomNames[i]);
					}
				}
			}else{
				symptomsList.add(symptmos);
			}
		}
		
		addView();
	}

	private void setSymptomsList(){
		symptoms.add("头颈肩痛");
		symptoms.add("四肢疼痛");
		symptoms.add("疲惫乏力");
		symptoms.add("失眠紧张");
		symptoms.add("肠胃不适");
		symptoms.add("腰酸背痛");
	}
	/**
	 * 增加或移除症状
	 * 
	 * @param point
	 */
	private void addSymptoms(Point point,int pos) {
		// Only positions 0 to 5 toggle a name; any other position returns before the strip is
		// redrawn.
		if(pos == 0 || pos == 1 || pos == 2 || pos ==3 || pos ==4 || pos ==5){
			int length = symptomsList.size();
			boolean flagSymptoms = false;
			for(int i=0;i<length;i++){
				if(point.name.equals(symptomsList.get(i))){
					flagSymptoms = true;
					// remove(Object) drops the first equal entry, so touching a selected name
					// again deselects it; an unselected name is appended at the end.
					symptomsList.remove(point.name);
					break;
				}
			}
			if(!flagSymptoms){
				symptomsList.add(point.name);
			}
		}else{
			return;
		}
		addView();
	}
	
	private void addView(){
		// The strip is rebuilt from scratch on each call so old views never accumulate.
		symptomsLinear.removeAllViews();
		int length = symptomsList.size();
		// Two or fewer names are shown in full; with three or more, only the first two appear,
		// followed by an end marker view.
		if(length<=2){
			for (int i = 0; i < length; i++) {
				TextView view = (TextView) inflater.inflate(
						R.layout.symptoms_text_layout, symptomsLinear, false);
				view.setText(symptomsList.get(i));
				symptomsLinear.addView(view);
			}
		}else{
			// 超过两个症状时只显示前两个和一个结尾项
			TextView view = (TextView) inflater.inflate(
					R.layout.symptoms_text_layout, symptomsLinear, false);
			view.setText(symptomsList.get(0));
			symptomsLinear.addView(view);
			
			TextView view2 = (TextView) inflater.inflate(
					R.layout.symptoms_text_layout, symptomsLinear, false);
			view2.setText(symptomsList.get(1));
			symptomsLinear.addView(view2);
			
			TextView view3 = (TextView) inflater.inflate(
					R.layout.symptoms_text_end_layout, symptomsLinear, false);
			symptomsLinear.addView(view3);
		}
		
	}

	@Override
	public void onPointTouch(Point item,int flag) {
		// The wheel is told about the touched position before the selection changes, even for
		// positions that addSymptoms ignores.
		turnplateView.setDataChange(flag);
		addSymptoms(item,flag);
	}

}
