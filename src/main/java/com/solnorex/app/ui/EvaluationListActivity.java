/*
 * Shows a technician's evaluations as a list loaded page by page. onCreate reads the technician id
 * from the intent and requests the first page with lastId 0. Each successful page appends its
 * comments to evaluationList, which the adapter shares, and stores the server's lastId and total
 * count for the next request. The scroll listener requests another page when the last row is
 * visible, no request is in flight and fewer rows than count are held. A login response leads
 * through checkAccInfo and loginTask back to evaluationListTask for the same page.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.EvaluationListItemAdapter;
import com.solnorex.app.data.Evaluation;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EvaluationListActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    private EvaluationListItemAdapter evaluationListItemAdapter;
    private ListView evaluationListView;
    /**
     * The same list object is handed to the adapter, so rows are added here and the adapter is
     * only notified.
     */
    private ArrayList<Evaluation> evaluationList;
    private boolean isScrolling = false;
    /**
     * Paging cursor sent with each request; 0 asks for the first page, and each non-empty response
     * replaces it with the server's value.
     */
    private long lastId;
    /**
     * Total number of evaluations reported by the server. It stays 0 until a non-empty page
     * arrives, which keeps onScroll from requesting more.
     */
    private long count;
    private String curTechId;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so the scroll
     * listener does not start a second request while one is running.
     */
    private boolean isloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_list);
        activity = this;
        // Registered in the shared activity list here and removed in onDestroy.
        BaseApplication.activityList.add(this);
        initView();
        initListView();
        initEvaluationListViewOnScrollListener();
        // Read before the first request; the same id is reused by every later page and by the
        // login retry.
        curTechId = getIntent().getStringExtra("technicianId");
        lastId=0;
        evaluationListTask(curTechId);
    }

    private void initView() {
        ((TextView) findViewById(R.id.topTitleTv)).setText("评论详情");
        findViewById(R.id.topRightTv).setVisibility(View.GONE);
        evaluationListView = (ListView) findViewById(R.id.evaluationListView);
        findViewById(R.id.topBackBtn).setOnClickListener(this);

    }

    private void initListView() {
        evaluationList = new ArrayList<Evaluation>();
        evaluationListItemAdapter = new EvaluationListItemAdapter(activity, evaluationList,
                evaluationListView);
        evaluationListView.setAdapter(evaluationListItemAdapter);
        evaluationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.activityList.remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBackBtn:
                activity.finish();
                break;
            default:
                break;
        }
    }


    private void evaluationListTask(final String technicianId) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            private ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取评价中...");

            @Override
            protected void onPreExecute() {
                // Set before the dialog shows, so onScroll calls made while this page loads are
                // ignored.
                isloading=true;
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg result = null;
                try {
                    // The third argument is sent as an empty string; any exception becomes a null
                    // result, which is handled by the failure toast.
                    result = JsonHelper.instance().evaluationList(technicianId, lastId, "");
                } catch (Exception e) {

                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                isloading=false;
                progressDialog.dismiss();
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // An empty or missing page leaves lastId, count and the list untouched.
                        if (result.Content.comments != null && result.Content.comments.size() > 0) {
                            lastId = result.Content.lastId;
                            count = result.Content.count;
                            evaluationList.addAll(result.Content.comments);
                            evaluationListItemAdapter.notifyDataSetChanged();
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // Code 108 leads to a login and then a reload of the same page. A null
                        // result or any other code leaves the list as it is and shows a message.
                        checkAccInfo(technicianId);
                    } else {
                        // A non-empty server message is shown; otherwise the fixed failure text is
                        // used.
                        Toast.makeText(activity, result.Msg != null && !result.Msg.equals("") ? result.Msg : "获取评价失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取评价失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    private void checkAccInfo(final String technicianId) {
        String account = SharePreferenceManager.instance().getAccount(activity);
        String pwd = SharePreferenceManager.instance().getPassword(activity);

        // If either stored credential is empty, the user is sent to LoginActivity and the page is
        // not reloaded from here. Otherwise an automatic login runs with the stored values.
        if (account.equals("") || pwd.equals("")) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
            startActivity(intent);
        } else {
            loginTask(technicianId);
        }
    }

    private void initEvaluationListViewOnScrollListener() {
        evaluationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isScrolling is true during a touch scroll or fling and false once the list is
                // idle.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到底部且当前没有在加载时，加载下一页
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isloading) {
                    // count is the technician's total: a page is requested while fewer rows are held.
                    if (totalItemCount < count) {
                        // Example: with count 25 and 10 rows held, and rows 3 to 9 visible, 3 + 7
                        // = 10 equals totalItemCount and 10 < 25, so the next page starts. Once 25
                        // rows are held, the check fails and loading stops.
                        evaluationListTask(curTechId);
                    }
                }
            }
        });

    }

    private void loginTask(final String technicianId) {
        AsyncTask<Void, Void, LoginMsg> loginTask = new AsyncTask<Void, Void, LoginMsg>() {
            // Dismissed before the result is inspected, so it closes on every outcome.
            private ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "登陆中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected LoginMsg doInBackground(Void... params) {
                LoginMsg result = null;
                try {
                    // The credentials are read again from preferences inside the background
                    // thread.
                    result = JsonHelper.instance().login(SharePreferenceManager.instance().getAccount(activity), SharePreferenceManager.instance().getPassword(activity));
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(LoginMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {


                        // Updates the shared balance and login flag before repeating the page
                        // request with the same technician id and the current lastId.
                        BaseApplication.blance = result.Content.user.Balance;

                        BaseApplication.isLogin = true;

                        evaluationListTask(technicianId);


                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "登陆失败", Toast.LENGTH_SHORT).show();

                }
            }
        };
        loginTask.execute();
    }

}
