/*
 * Shows a scrolling list of technicians for the shop id passed in the launching intent, fetched
 * from the server through JsonHelper on a background AsyncTask. A sorting popup and a separate
 * screening screen change the query fields, and each change triggers a full reload that replaces
 * the rows. Reaching the bottom of the list appends the next page, using the lastId cursor
 * returned by the previous response. The flags isloading, isAll and isSearch are shared between
 * the scroll listener and the task callbacks, and they decide whether another page may be
 * requested. The view setup must run before the first load, and the sorting popup must be built
 * before any sort option is applied.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.TechnicianListItemAdapter;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.data.TechnicianList;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺技师
 */
public class ShopTechnicianListActivity extends Activity implements OnClickListener {

    /**
     * Extra key under which onItemClick passes the tapped Technician to TechnicianDetailActivity.
     */
    public static final String storeInfo = "storeInfo";
    public static final String technicianListKey = "technicianListKey";

    /**
     * Static, so it is shared by every instance. It is overwritten with the task's search argument
     * on each successful response, and while it is true the scroll listener requests no further
     * pages.
     */
    public static boolean isSearch = false;

    /**
     * Minimum number of rows the list must hold before reaching its bottom triggers a page load.
     * It is static and therefore shared across instances.
     */
    public static int count = 5;

    private Activity activity;

    /**
     * Code of the current sort option, using showHidden's numbering. setSelected reads it to
     * re-mark the chosen row each time the sorting popup is rebuilt.
     */
    private int choosed = 1;
    private String shopId = "";
    /**
     * Query fields that doInBackground reads at the moment it runs. selectOrder is set by
     * showHidden and the rest by onActivityResult, and each filter value is null if its extra was
     * absent.
     */
    private String selectOrder = "";
    private String selectSkill = "";
    private String selectTime = "";
    private String selectSex = "";
    private String selectAge = "";
    private String selectWworkAge = "";

    private boolean isScrolling = false;
    /**
     * True from onPreExecute until onPostExecute, so the scroll listener cannot start an
     * overlapping page request. Full reloads started by sorting or filtering do not check it.
     */
    private boolean isloading = false;
    /**
     * Set when a paged request reports that no more rows remain, which stops scroll-triggered
     * loads. Only a full reload clears it again.
     */
    private boolean isAll = false;
    private int loadNumber = 10;
    /**
     * Paging cursor taken from the last successful response and sent as lastId with the next
     * appended page. Full reloads send an empty cursor instead.
     */
    private long loadlastId = 0;

    private ListView technicianListView;
    private TechnicianListItemAdapter shopTechnicianListItemAdapter;
    private ArrayList<Technician> technicianList;
    private ProgressDialog progressDialog;
    private LinearLayout progressLayout;

    private ImageView morenSortingIv;
    private ImageView pricesHighintheEndIv;
    private ImageView pricesEndintheHighIv;
    private ImageView evaluationIv;
    private ImageView seniorityRankingIv;
    private TextView sortingTypeTv;

    /**
     * Read from the "storeContext" extra, then handed to the adapter and forwarded to each detail
     * screen. It stays null when the extra is absent.
     */
    public Store storeContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_technician_list);
        activity = this;
        BaseApplication.activityList.add(this);
        storeContext = (Store) getIntent().getSerializableExtra("storeContext");
        shopId = getIntent().getExtras().getString("shopId");
        // Order matters: initView looks up technicianListView, initListView binds the adapter to
        // it, and only then can the first load fill the list.
        initView();
        initListView();
        // The first load passes isShow false, so it shows the modal dialog and replaces the rows
        // rather than appending to them.
        getTechnicianListTask(false, false, "", "");
        initTechnicianListViewOnScrollListener();

    }

    private void initView() {
        TextView topTitleTv = (TextView) findViewById(R.id.topTitleTv);
        topTitleTv.setText("调理技师");

        // The button is hidden, so its search listener can fire only if some other code makes it
        // visible again.
        findViewById(R.id.topRightTv).setVisibility(View.GONE);
        findViewById(R.id.topRightTv).setBackgroundResource(R.drawable.btn_search_normal);
        findViewById(R.id.topRightTv).setOnClickListener(this);

        sortingTypeTv = (TextView) findViewById(R.id.sortingTypeTv);

        technicianListView = (ListView) findViewById(R.id.technicianListView);

        findViewById(R.id.topBackBtn).setOnClickListener(this);

        findViewById(R.id.sortingLinearLayout).setOnClickListener(this);
        findViewById(R.id.screeningLayout).setOnClickListener(this);
        findViewById(R.id.quanchengLinear).setOnClickListener(this);
        findViewById(R.id.xuanzhezhengzhuangLinear).setOnClickListener(this);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics pause and resume calls are paired under the same flag, so both run or
        // neither does.
        if (BaseApplication.use_youmeng_Statistics)
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BaseApplication.use_youmeng_Statistics)
            MobclickAgent.onPause(this);
    }

    private void initListView() {
        technicianList = new ArrayList<Technician>();
        // The adapter is given this very list instance. Rows change only by mutating
        // technicianList and calling notifyDataSetChanged, so reassigning the field would cut the
        // adapter off from later updates.
        shopTechnicianListItemAdapter = new TechnicianListItemAdapter(activity, technicianList, technicianListView);
        technicianListView.setAdapter(shopTechnicianListItemAdapter);
        shopTechnicianListItemAdapter.storeContext = storeContext;
        technicianListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, TechnicianDetailActivity.class);
                // position indexes technicianList directly. The cast throws if the element at
                // runtime is not Serializable.
                intent.putExtra(storeInfo, (Serializable) technicianList.get(position));
                intent.putExtra("storeContext", storeContext);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBackBtn:
                activity.finish();
                break;
            case R.id.sortingLinearLayout:
                showSortingPopup();
                break;
            case R.id.screeningLayout:
                Intent intent = new Intent(activity, ScreeningTechnicianActivity.class);
                // Request code 5 is the value onActivityResult checks before it applies the
                // returned filters.
                startActivityForResult(intent, 5);
                break;
            case R.id.topRightTv:
                showSearchPopup();
                break;
            default:
                break;
        }
    }

    private PopupWindow pop;

    /**
     * Each call inflates a fresh popup and rebinds the five icon fields. showHidden writes to
     * those fields, so a sort option can be applied only after this method has run at least once.
     */
    private void showSortingPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.sorting_popup, null);
        morenSortingIv = (ImageView) view.findViewById(R.id.morenSortingIv);
        pricesHighintheEndIv = (ImageView) view.findViewById(R.id.pricesHighintheEndIv);
        pricesEndintheHighIv = (ImageView) view.findViewById(R.id.pricesEndintheHighIv);
        evaluationIv = (ImageView) view.findViewById(R.id.evaluationIv);
        seniorityRankingIv = (ImageView) view.findViewById(R.id.seniorityRankingIv);

        pop = PopupWindowUtils.popupWindow(activity, view, R.drawable.app_logo, -1, -1);
        pop.showAsDropDown(findViewById(R.id.sortingLinearLayout));
        view.findViewById(R.id.morenSortingLayout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHidden(1);
                    }
                }
        );
        view.findViewById(R.id.pricesHighintheEndLayout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHidden(2);
                    }
                }
        );
        view.findViewById(R.id.pricesEndintheHighLayout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHidden(3);
                    }
                }
        );
        view.findViewById(R.id.evaluationLayout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHidden(4);
                    }
                }
        );
        view.findViewById(R.id.seniorityRankingLayout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The seniority row passes 6, not 5. Option 5 has no row in this popup and
                        // no icon.
                        showHidden(6);
                    }
                }
        );
        setSelected();
    }

    private void initTechnicianListViewOnScrollListener() {
        // The scroll state changes only toggle isScrolling. Page loading is driven entirely from
        // onScroll.
        technicianListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    // 正在滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    // 手指飞快的滑动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前总条目数是否大于等于5条
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (!isSearch && !isloading && !isAll && totalItemCount >= count) {
                        getTechnicianListTask(false, true, loadlastId + "", loadNumber + "");
                    }
                }
            }
        });
    }

    /**
     * Hides all five marks and then shows the one matching choosed. Any value outside 1–4 and 6,
     * such as 5, leaves every mark hidden.
     */
    private void setSelected() {
        morenSortingIv.setVisibility(View.GONE);
        pricesHighintheEndIv.setVisibility(View.GONE);
        pricesEndintheHighIv.setVisibility(View.GONE);
        evaluationIv.setVisibility(View.GONE);
        seniorityRankingIv.setVisibility(View.GONE);
        switch (choosed) {
            case 1:
                morenSortingIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                pricesHighintheEndIv.setVisibility(View.VISIBLE);
                break;
            case 3:
                pricesEndintheHighIv.setVisibility(View.VISIBLE);
                break;
            case 4:
                evaluationIv.setVisibility(View.VISIBLE);
                break;
            case 6:
                seniorityRankingIv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Maps a sort option to its label and the order code sent to the server: 1 maps to "", 2 to
     * "3", 3 to "2", 4 to "1", 5 to "4" and 6 to "5". It then records the option, closes the popup
     * and reloads the list.
     */
    private void showHidden(final int i) {
        String orderby = "";
        morenSortingIv.setVisibility(View.GONE);
        pricesHighintheEndIv.setVisibility(View.GONE);
        pricesEndintheHighIv.setVisibility(View.GONE);
        evaluationIv.setVisibility(View.GONE);
        seniorityRankingIv.setVisibility(View.GONE);
        String type = "默认排序";
        switch (i) {
            case 1:
                morenSortingIv.setVisibility(View.VISIBLE);
                type = "默认排序";
                orderby = "";
                break;
            case 2:
                pricesHighintheEndIv.setVisibility(View.VISIBLE);
                type = "价格高到低";
                orderby = "3";
                break;
            case 3:
                pricesEndintheHighIv.setVisibility(View.VISIBLE);
                type = "价格低到高";
                orderby = "2";
                break;
            case 4:
                evaluationIv.setVisibility(View.VISIBLE);
                type = "评价排序";
                orderby = "1";
                break;
            case 5:
                type = "年龄排序";
                orderby = "4";
                break;
            case 6:
                seniorityRankingIv.setVisibility(View.VISIBLE);
                type = "工龄排序";
                orderby = "5";
                break;
            default:
                break;
        }

        sortingTypeTv.setText(type + "");
        // Saved so that setSelected marks the same option the next time the popup opens.
        choosed = i;
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }

        selectOrder = orderby;

        // A full reload with an empty cursor and page size. On success the rows are replaced and
        // paging starts over from the newly returned lastId.
        getTechnicianListTask(false, false, "", "");
    }

    private void sortTech(int i) {

        if (i == 1) {

        } else if (i == 2) {//2、按价格从高到低排序
            int le = technicianList.size();
            for (int ii = 0; ii < le; ii++) {
                for (int j = ii + 1; j < le; j++) {
                    if (technicianList.get(ii).Price < technicianList.get(j).Price) {
                        Technician technician = technicianList.get(ii);
                        technicianList.set(ii, technicianList.get(j));
                        technicianList.set(j, technician);
                    }
                }
            }
            shopTechnicianListItemAdapter.notifyDataSetChanged();
        } else if (i == 3) {//3、按价格从低到高排序


            int le = technicianList.size();
            for (int ii = 0; ii < le; ii++) {
                for (int j = ii + 1; j < le; j++) {
                    if (technicianList.get(ii).Price > technicianList.get(j).Price) {
                        Technician technician = technicianList.get(ii);
                        technicianList.set(ii, technicianList.get(j));
                        technicianList.set(j, technician);
                    }
                }
            }
            shopTechnicianListItemAdapter.notifyDataSetChanged();
        } else if (i == 4) {//4、按评价数排序
            int len = technicianList.size();
            for (int ii = 0; ii < len; ii++) {
                for (int j = ii + 1; j < len; j++) {
                    if (technicianList.get(ii).RemarkCount > technicianList.get(j).RemarkCount) {
                        Technician technician = technicianList.get(ii);
                        technicianList.set(ii, technicianList.get(j));
                        technicianList.set(j, technician);
                    }
                }
            }
            shopTechnicianListItemAdapter.notifyDataSetChanged();

        } else if (i == 5) {//5、按年龄排序
            int le = technicianList.size();
            for (int ii = 0; ii < le; ii++) {
                for (int j = ii + 1; j < le; j++) {
                    if (technicianList.get(ii).Age > technicianList.get(j).Age) {
                        Technician technician = technicianList.get(ii);
                        technicianList.set(ii, technicianList.get(j));
                        technicianList.set(j, technician);
                    }
                }
            }
            shopTechnicianListItemAdapter.notifyDataSetChanged();
        } else if (i == 6) {//6、按工龄排序
            int le = technicianList.size();
            for (int ii = 0; ii < le; ii++) {
                for (int j = ii + 1; j < le; j++) {
                    if (technicianList.get(ii).LenOfSevc > technicianList.get(j).LenOfSevc) {
                        Technician technician = technicianList.get(ii);
                        technicianList.set(ii, technicianList.get(j));
                        technicianList.set(j, technician);
                    }
                }
            }
            shopTechnicianListItemAdapter.notifyDataSetChanged();

        }
    }

    private PopupWindow popupWindow;

    /**
     * Builds a new popup on every call. Tapping searchIv only dismisses it.
     */
    private void showSearchPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_technician_popup_layout, null);
        view.findViewById(R.id.searchIv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = PopupWindowUtils.popupWindow(activity, view, R.drawable.app_logo, -1, -1);
        // Anchored to the title view's window, centred horizontally with zero offsets.
        popupWindow.showAtLocation((View) findViewById(R.id.topTitleTv), Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5 together with result code 10 applies filters. Any other result, such
        // as backing out of the screen, keeps the previous filters, and in the matching case data
        // is expected to carry extras.
        if (requestCode == 5 && resultCode == 10) {
            String skill = data.getExtras().getString("skill");
            String time = data.getExtras().getString("time");
            String sex = data.getExtras().getString("sex");
            String age = data.getExtras().getString("age");
            String workAge = data.getExtras().getString("workAge");

            String skillName = data.getExtras().getString("skillName");

            // The new values replace all previous filters together rather than merging with them,
            // and the reload below sends them to the server.
            selectSkill = skill;
            selectTime = time;
            selectSex = sex;
            selectAge = age;
            selectWworkAge = workAge;

            getTechnicianListTask(false, false, "", "");
        }

    }

    private void ScreeningTechnician(String skill, String time, String sex, String age, String workAge) {
        ArrayList<Technician> tlistwo = new ArrayList<Technician>();
        tlistwo.clear();
        ArrayList<Technician> tlistThrid = new ArrayList<Technician>();
        tlistThrid.clear();
        if (!workAge.equals("")) {
            for (int i = 0, len = technicianList.size(); i < len; i++) {
                if (workAge.equals("1")) {
                    if (technicianList.get(i).LenOfSevc < 12) {
                        tlistwo.add(technicianList.get(i));
                    }
                } else if (workAge.equals("2")) {
                    if (technicianList.get(i).LenOfSevc >= 12 && technicianList.get(i).LenOfSevc <= 36) {
                        tlistwo.add(technicianList.get(i));
                    }
                } else if (workAge.equals("3")) {
                    if (technicianList.get(i).LenOfSevc > 36) {
                        tlistwo.add(technicianList.get(i));
                    }
                }
            }
        } else {
            tlistwo.clear();
            tlistwo.addAll(technicianList);
        }

        if (!age.equals("")) {
            for (int i = 0, len = tlistwo.size(); i < len; i++) {
                if (age.equals("1")) {
                    if (tlistwo.get(i).Age > 18 && tlistwo.get(i).Age <= 25) {
                        tlistThrid.add(tlistwo.get(i));
                    }
                } else if (age.equals("2")) {
                    if (tlistwo.get(i).Age >= 26 && tlistwo.get(i).Age <= 30) {
                        tlistThrid.add(tlistwo.get(i));
                    }
                } else if (age.equals("3")) {
                    if (tlistwo.get(i).Age > 30) {
                        tlistThrid.add(tlistwo.get(i));
                    }
                }
            }
        } else {
            tlistThrid.clear();
            tlistThrid.addAll(tlistwo);
        }
        tlistwo.clear();

        if (!sex.equals("")) {
            for (int i = 0, len = tlistThrid.size(); i < len; i++) {

                if (tlistThrid.get(i).Sex.equals(sex)) {
                    tlistwo.add(tlistThrid.get(i));
                } else if (tlistThrid.get(i).Sex.equals(sex)) {
                    tlistwo.add(tlistThrid.get(i));
                }
            }
        } else {
            tlistwo.clear();
            tlistwo.addAll(tlistThrid);
        }
        tlistThrid.clear();

        if (!skill.equals("")) {
            String[] skills = skill.split(",");
            int skillLen = skills.length;

            for (int i = 0, len = tlistwo.size(); i < len; i++) {
                int matchedCount = 0;
                String[] techSkills = tlistwo.get(i).Skills.split(",");

                for (int j = 0; j < skillLen; j++) {
                    for (int k = 0; k < techSkills.length; k++) {
                        if (skills[j].equals(techSkills[k])) {
                            matchedCount = matchedCount + 1;
                            break;
                        }
                    }
                }
                if (matchedCount == skillLen) {
                    tlistThrid.add(tlistwo.get(i));
                }
            }
        } else {
            tlistThrid.clear();
            tlistThrid.addAll(tlistwo);
        }

        technicianList.clear();
        technicianList.addAll(tlistThrid);

        shopTechnicianListItemAdapter.notifyDataSetChanged();
    }

    /**
     * search is copied into isSearch on success. isShow selects append mode (inline progress bar,
     * rows kept) or full-reload mode (modal dialog, rows replaced, isAll reset). lastId and number
     * are the paging cursor and page size as strings. Each call creates and runs its own task,
     * because an AsyncTask can execute only once.
     */
    private void getTechnicianListTask(final boolean search, final boolean isShow, final String lastId, final String number) {
        AsyncTask<Void, Void, TechnicianList> listTask = new AsyncTask<Void, Void, TechnicianList>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set on the UI thread before the background work starts, so scroll callbacks see
                // the load as already in progress.
                isloading = true;
                if (isShow) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressDialog = ProgressDialogUtils.creatWithMsg(activity, "加载技师中...");
                    progressDialog.show();
                }
            }

            @Override
            protected TechnicianList doInBackground(Void... params) {
                TechnicianList tl = null;
                try {
                    // Reads the selection fields when the worker thread runs, not when the task
                    // was created. Any exception leaves tl null, which onPostExecute reports with
                    // the generic failure toast.
                    tl = JsonHelper.instance().TechnicianList("", "" + shopId,
                            selectSkill, "", "", selectSex, selectAge, selectWworkAge, selectOrder, lastId, number, "", "");
                } catch (Exception e) {

                }
                return tl;
            }

            @Override
            protected void onPostExecute(final TechnicianList result) {
                super.onPostExecute(result);
                // Cleared before the result is examined, so a failed request still lets a later
                // scroll try again.
                isloading = false;

                if (isShow) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    // isAll is reset only on full reloads. In append mode it keeps its value until
                    // the code "100" branch sets it.
                    isAll = false;
                    progressDialog.dismiss();
                }

                // A response whose Code is null is handled the same way as no response at all.
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // isSearch changes only on a success response. Failures keep the previous
                        // value.
                        isSearch = search;
                        if (result.Content.technicians != null) {
                            // The cursor advances even when the page holds no rows.
                            loadlastId = result.Content.lastId;
                            // Existing rows are dropped on every full reload, even one that
                            // returned no rows. Appended pages add to them.
                            if (!isShow) {
                                technicianList.clear();
                            }
                            if (result.Content.technicians.size() > 0) {
                                technicianList.addAll(result.Content.technicians);
                            } else {
                                BaseApplication.showToast(activity, "没有技师");
                            }
                            shopTechnicianListItemAdapter.notifyDataSetChanged();
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // A login response opens the login screen and leaves the current rows
                        // untouched.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (!(result.Msg == null) && !result.Msg.equals("")) {
                            // Code "100" with a non-empty message during an appended page means
                            // nothing more remains, so isAll is set to stop further scroll loads.
                            // The same code during a full reload instead shows the server's
                            // message.
                            if (result.Code.equals("100") && isShow) {
                                isAll = true;
                                Toast.makeText(activity, "所有技师已经加载", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when the request threw or returned no code.
                    Toast.makeText(activity, "获取技师失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        listTask.execute();
    }

}
