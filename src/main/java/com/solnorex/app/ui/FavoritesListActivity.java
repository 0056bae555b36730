/*
 * Shows the user's favorites as two tabs, technicians and stores, each with its own ListView,
 * adapter and empty-state layout. onCreate builds the views and the adapters over the two
 * ArrayList fields, then selects the technician tab. Every onResume fetches the favorites in the
 * background and refills both lists in place. showJishiList is the one place that switches tab
 * colors, underline views and which list or placeholder is visible, and it runs again after each
 * successful load. If the server answers with the login code, the stored credentials are used to
 * log in again and the fetch is repeated; without stored credentials the login screen is opened.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.StoreListItemAdapter;
import com.solnorex.app.adapter.TechnicianListItemAdapter;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoritesListActivity extends Activity implements View.OnClickListener {
	
	private Activity activity;
	private LinearLayout jishiLayout, mendianLayout;
	private TextView leftTv, rightTv;
    private View leftView, rightView;
	
	private ListView favoritesJishiListView,favoritesStoreListView;
    private TechnicianListItemAdapter technicianListItemAdapter;
    private StoreListItemAdapter storeListItemAdapter;
    
    private LinearLayout noJishiLayout, noStoreLayout;

    /**
     * Both lists are created once and passed to their adapters. Loads clear and refill these same
     * objects rather than assigning new ones, and item clicks index into them.
     */
    private ArrayList<Store> storeList = new ArrayList<Store>();
    private ArrayList<Technician> technicianList = new ArrayList<Technician>();
    
    /**
     * Intent extra key used for both the technician and the store passed to the detail screens.
     */
    public static final String storeInfo ="storeInfo";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_list);
		activity=this;
		// Registered in the shared activity list here and removed again in onDestroy.
		BaseApplication.activityList.add(this);
		initView();
		initListView();
		// Both lists are still empty at this point, so the technician tab first shows its
		// empty-state layout until the load started in onResume finishes.
		showJishiList(true);
	}
	
	private void initView() {
		((TextView)findViewById(R.id.topTitleTv)).setText("我的收藏");
		findViewById(R.id.topBackBtn).setVisibility(View.GONE);
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
	
		findViewById(R.id.leftLayout).setOnClickListener(this);
		findViewById(R.id.leftLayout).setOnClickListener(this);
		
		findViewById(R.id.rightLinearLayout).setOnClickListener(this);
		
		leftTv = (TextView) findViewById(R.id.leftTv);
		rightTv = (TextView) findViewById(R.id.rightTv);
		leftView = findViewById(R.id.leftView);
        rightView = findViewById(R.id.rightView);
        
		favoritesJishiListView = (ListView)findViewById(R.id.favoritesJishiListView);
		favoritesStoreListView = (ListView)findViewById(R.id.favoritesStoreListView);
		
		noJishiLayout = (LinearLayout) findViewById(R.id.noJishiLayout);
        noStoreLayout = (LinearLayout) findViewById(R.id.noStoreLayout);
        jishiLayout = (LinearLayout) findViewById(R.id.jishiLayout);
        mendianLayout = (LinearLayout) findViewById(R.id.mendianLayout);
	}
	
	private void initListView(){
		//技师
		technicianListItemAdapter=new TechnicianListItemAdapter(activity, technicianList, favoritesJishiListView);
		favoritesJishiListView.setAdapter(technicianListItemAdapter);
		favoritesJishiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(activity,TechnicianDetailActivity.class);
            	// position is used directly as an index into technicianList, so rows must follow
            	// that list's order. The cast requires the element to be Serializable, or it
            	// throws ClassCastException.
            	intent.putExtra(storeInfo, (Serializable) technicianList.get(position));
            	startActivity(intent);
            }
        });
		
		//门店
		storeListItemAdapter=new StoreListItemAdapter(activity, storeList, favoritesStoreListView);
		favoritesStoreListView.setAdapter(storeListItemAdapter);
		favoritesStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(activity,StoreDetailActivity.class);
            	// Same lookup as the technician list, by position into storeList, under the same
            	// extra key.
            	intent.putExtra(storeInfo, (Serializable) storeList.get(position));
            	startActivity(intent);
            }
        });
	}
	
	/**
	 * true shows the technician tab and false the store tab. The chosen label gets the highlight
	 * color and its underline view is shown while the other's is hidden. The matching list or its
	 * empty layout becomes visible depending on whether that list has entries. The visibility of
	 * jishiLayout also records which tab is selected; the load callback reads it back.
	 */
	private void showJishiList(boolean jishiSelected) {
		jishiLayout = (LinearLayout) findViewById(R.id.jishiLayout);
        mendianLayout = (LinearLayout) findViewById(R.id.mendianLayout);
        if (jishiSelected) {
			leftTv.setTextColor(getResources()
					.getColor(R.color.shoucang_wenzi_color));
			rightTv.setTextColor(getResources().getColor(
					R.color.black));
			leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
            
            favoritesJishiListView.setVisibility(View.VISIBLE);
			favoritesStoreListView.setVisibility(View.GONE);
			mendianLayout.setVisibility(View.GONE);
	        jishiLayout.setVisibility(View.VISIBLE);
			
			// Overrides the VISIBLE set just above when the list is empty; for example, zero
			// technicians hides the list and shows noJishiLayout.
			if(technicianList.size() > 0){
			    favoritesJishiListView.setVisibility(View.VISIBLE);
	            noJishiLayout.setVisibility(View.GONE);
			}else{
			    favoritesJishiListView.setVisibility(View.GONE);
	            noJishiLayout.setVisibility(View.VISIBLE);
			}
		}else{
			leftTv.setTextColor(getResources().getColor(
					R.color.black));
			rightTv.setTextColor(getResources().getColor(
					R.color.shoucang_wenzi_color));
			leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
			
			favoritesJishiListView.setVisibility(View.GONE);
			favoritesStoreListView.setVisibility(View.VISIBLE);
			// Each switch to the store tab passes the current application-wide coordinates to the
			// adapter and redraws it, so rows use the latest latitude and longitude.
			storeListItemAdapter.setLocation(BaseApplication.latitude, BaseApplication.longitude);
			storeListItemAdapter.notifyDataSetChanged();
			mendianLayout.setVisibility(View.VISIBLE);
	        jishiLayout.setVisibility(View.GONE);
			if(storeList.size() > 0){
			    favoritesStoreListView.setVisibility(View.VISIBLE);
	            noStoreLayout.setVisibility(View.GONE);
			}else{
			    noStoreLayout.setVisibility(View.VISIBLE);
			    favoritesStoreListView.setVisibility(View.GONE);
			}
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
		// Runs on every resume, including the first one after onCreate, so the lists are reloaded
		// each time the screen returns to the foreground. The three fixed arguments go unchanged
		// to JsonHelper.favoritesList.
		getFavoritesListTask("3","0","10000");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.activityList.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.leftLayout:
            showJishiList(true);
            break;
        case R.id.rightLinearLayout:
            showJishiList(false);
            break;
        default:
            break;
		}
	}
	
  //获取收藏列表
    private void getFavoritesListTask(final String type,final String currNum,final String nextNum){
        AsyncTask<Void,Void,ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            // The dialog is built together with the task object, shown in onPreExecute and
            // dismissed first in onPostExecute on every path.
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "数据获取中...");
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }
            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg msg = null;
                try {
                    msg=JsonHelper.instance().favoritesList(type,currNum,nextNum);
                } catch (Exception e) {
                }
                return msg;
            }
            
            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result==null||result.Code==null) {
                    Toast.makeText(activity, "获取收藏列表失败",
                            Toast.LENGTH_SHORT).show();
                }else if(JsonHelper.SUCCESS_CODE.equals(result.Code)){
                	// Each list is replaced by the response's entries; an empty or absent array
                	// empties it.
                	technicianList.clear();
                	if (result.Content.Collection.TechSummarys!=null) {
                		technicianList.addAll(result.Content.Collection.TechSummarys);
					}
                	technicianListItemAdapter.notifyDataSetChanged();
                	storeList.clear();
                	if (result.Content.Collection.ShopSummarys!=null) {
                		storeList.addAll(result.Content.Collection.ShopSummarys);
					}
                	storeListItemAdapter.notifyDataSetChanged();
                	// After every successful load the selected tab is redrawn.
                	showJishiList(jishiLayout.getVisibility() == View.VISIBLE);
                }else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                    checkAccInfo(type,currNum,nextNum);
                }else if(result.Msg!= null && !result.Msg.equals("")){
                    Toast.makeText(activity, ""+result.Msg,
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity, "获取收藏列表失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Recovers from the login code. If the stored account or password is an empty string, the
     * login screen opens with ONE under both extras and no retry happens here. Otherwise a
     * background login uses the stored values.
     */
    private void checkAccInfo(final String type,final String currNum,final String nextNum) {
        if(SharePreferenceManager.instance().
                getAccount(activity).equals("")||
                SharePreferenceManager.instance().
                getPassword(activity).equals("")){
            Intent intent=new Intent(activity, LoginActivity.class);
            intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
            intent.putExtra("formPersonOrfar",  BaseApplication.ONE);
            startActivity(intent);
        }else{
            loginTask(type,currNum,nextNum);
        }
        
    }
    
    /**
     * Logs in with the stored account and password. On success it updates the application-wide
     * balance and login flag before calling getFavoritesListTask again with the original
     * arguments. A null result, from a thrown exception or no response, and a non-success code
     * each end in a toast with no retry.
     */
    private void loginTask(final String type,final String currNum,final String nextNum) {
        AsyncTask<Void,Void,LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "登陆中...");
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }
            @Override
            protected LoginMsg doInBackground(Void... params) {
                LoginMsg msg = null;
                try {
                    msg=JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity), SharePreferenceManager.instance().getPassword(activity));
                } catch (Exception e) {
                }
                return msg;
            }
            
            @Override
            protected void onPostExecute(final LoginMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result!=null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // These are static fields on BaseApplication, so the refreshed balance and
                        // login state are shared application-wide.
                        BaseApplication.blance=result.Content.user.Balance;
                        BaseApplication.isLogin= true;
                        getFavoritesListTask(type,currNum,nextNum);
                    }else if(result.Msg != null && !result.Msg.equals("")){
                        Toast.makeText(activity, ""+result.Msg,
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "登陆失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, "登陆失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        loginTask.execute();
    }
}
