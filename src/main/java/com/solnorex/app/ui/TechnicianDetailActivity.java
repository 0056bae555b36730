/*
 * Shows one technician's profile, skills, serving shops, latest review and up to seven days of
 * schedule, and lets the user favorite the technician and pick an arrival time. onCreate reads the
 * Technician and Store passed in the Intent, binds the views, then starts three background
 * requests, and each request fills its own part of the screen. Tapping a schedule slot runs
 * prepareTimesTask, whose day, hour and minute tree fills shopSelectTimes and opens a three-wheel
 * popup. Confirming the popup passes the chosen DateFormat string, the technician and the store to
 * SelectServiceTimeActivity. The technician field starts as the Intent copy and is replaced by the
 * server's summary once detail loading succeeds.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.FuwumendianListItemAdapter;
import com.solnorex.app.adapter.ScheduleListItemAdapter;
import com.solnorex.app.callback.LocationCallBack;
import com.solnorex.app.callback.ScheduleTimeItemCallBack;
import com.solnorex.app.customview.ArrayWheelAdapter;
import com.solnorex.app.customview.MyListView;
import com.solnorex.app.customview.OnWheelScrollListener;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.customview.WheelView;
import com.solnorex.app.data.Evaluation;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Schedules;
import com.solnorex.app.data.ShopSelectTimesList;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.TechSchedule;
import com.solnorex.app.data.Technician;
import com.solnorex.app.data.TechnicianDetailInfo;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.MyBaiBuLocation;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 技师详情
 */
public class TechnicianDetailActivity extends Activity implements
        OnClickListener {

    /**
     * Holds this Activity so the anonymous listeners and tasks can pass it as a Context.
     */
    private Activity activity;
    private ScheduleListItemAdapter scheduleListItemAdapter;
    private FuwumendianListItemAdapter fuwumendianListItemAdapter;
    private ScrollView scrollView;
    private LinearLayout techScheduleLinear;
    private LinearLayout pingjiaLinearLayout;
    private LinearLayout jinengLinear;
    private RoundedImageView technicianHeadIv;
    private TextView technicianNameTv;
    private TextView fuWuMenDianTv;
    private TextView gonglinTv;
    private TextView unitPriceTv;
    private TextView fuWuMenDianShuliangTv;
    private TextView shangchangtiaoliTv;
    private TextView pingjiashuTv;
    private TextView fuwuguoniTv;
    /**
     * Starts as the object passed under "storeInfo" and is replaced in technicianInfoTask on
     * success; favorite clicks read and flip its IsLove.
     */
    private Technician technician;
    /**
     * Only forwarded unchanged to SelectServiceTimeActivity when a time is confirmed.
     */
    private Store storeContext;
    private RatingBar technicianRatingbar;
    private TextView ageTv;
    private ImageView downIv;
    private TextView fuwupingjiaTv;


    private MyListView fuwumenddianListView;
    private MyListView scheduleListView;
    /**
     * Header right view used as the favorite toggle; its background switches between the pressed
     * and normal collect icons.
     */
    private TextView shoucangIv;

    /**
     * Day labels for the seven schedule tabs; label n shows datas.get(n - 1).Day, or is hidden
     * when that day is absent.
     */
    private TextView oneTv;
    private TextView towTv;
    private TextView threeTv;
    private TextView fourTv;
    private TextView fiveTv;
    private TextView sixTv;
    private TextView sevenTv;

    /**
     * Selection indicators under the seven tabs; setShow hides all of them and then shows the one
     * for the tapped tab.
     */
    private View oneView;
    private View towView;
    private View threeView;
    private View fourView;
    private View fiveView;
    private View sixView;
    private View sevenView;
    /**
     * Clickable containers of the tabs; tab n calls setShow(n).
     */
    private LinearLayout oneLinear;
    private LinearLayout towLinear;
    private LinearLayout threeLinear;
    private LinearLayout fourLinear;
    private LinearLayout fiveLinear;
    private LinearLayout sixLinear;
    private LinearLayout sevenLinear;

    /**
     * 技师的排期
     */
    private TechSchedule techSchedule;
    /**
     * Schedule days in tab order: index 0 backs tab one, up to index 6 for tab seven. It is
     * cleared and refilled in place, so setShow and setTechSchedule always read the latest
     * response through the same list.
     */
    private List<TechSchedule> datas = new ArrayList<TechSchedule>();
    /**
     * Day, hour and minute tree from prepareTimesTask; the wheel arrays are rebuilt from it, and
     * the confirm button reads DateFormat from the selected minute entry.
     */
    public List<ShopSelectTimesList> shopSelectTimes = new ArrayList<ShopSelectTimesList>();
    /**
     * 选择到店时间
     */
    private PopupWindow pop;
    /**
     * Wheel contents: all day labels, the hours of the selected day, and the minutes of the
     * selected hour; initData, initHour and initMin rebuild them before each setAdapter call.
     */
    String[] chooseTimeData;
    String[] chooseTimeHour;
    String[] chooseTimeMin;

    String[] schedulesData;
    ArrayList<String> hourTimeList = new ArrayList<String>();
    ArrayList<String> minsTimeList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras must be present, because getExtras() and the casts are used without checks
        // and technician.Id is needed at once for the three requests.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_detail);

        activity = this;
        // Registered in the shared list here and removed again in onDestroy.
        BaseApplication.activityList.add(this);

        technician = (Technician) getIntent().getExtras().getSerializable("storeInfo");
        storeContext = (Store) getIntent().getExtras().getSerializable("storeContext");

        // Views must be bound before the tasks start, because their onPostExecute handlers write
        // to these fields.
        this.initView();
        this.initDayTabs();
        setTextSizeForScreen();
        // The three requests run independently and each writes mainly its own section; both
        // technicianInfoTask and evaluationListTask set fuwupingjiaTv.
        this.technicianInfoTask(technician.Id);
        this.evaluationListTask(technician.Id + "");
        this.techScheduleTask(technician.Id + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired between onResume and onPause and runs only when the
        // global flag is on.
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
     * Binds the header and profile views and routes the back, favorite, review and shop-list
     * clicks to onClick; the schedule tab views are bound separately in initDayTabs.
     */
    private void initView() {
        ((TextView) findViewById(R.id.topTitleTv)).setText("技师详情");
        shoucangIv = (TextView) findViewById(R.id.topRightTv);
        shoucangIv.setOnClickListener(this);
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        findViewById(R.id.serviceEvaluationLayout)
                .setOnClickListener(this);
        findViewById(R.id.showFuWumendian).setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        techScheduleLinear = (LinearLayout) findViewById(R.id.techScheduleLinear);
        pingjiaLinearLayout = (LinearLayout) findViewById(R.id.pingjiaLinearLayout);
        jinengLinear = (LinearLayout) findViewById(R.id.jinengLinear);
        technicianHeadIv = (RoundedImageView) findViewById(R.id.technicianHeadIv);
        downIv = (ImageView) findViewById(R.id.downIv);
        technicianNameTv = (TextView) findViewById(R.id.technicianNameIv);
        fuWuMenDianTv = (TextView) findViewById(R.id.fuWuMenDianTv);
        fuwuguoniTv = (TextView) findViewById(R.id.fuwuguoniTv);
        technicianRatingbar = (RatingBar) findViewById(R.id.technicianRatingbar);
        pingjiashuTv = (TextView) findViewById(R.id.pingjiashuTv);
        ageTv = (TextView) findViewById(R.id.ageTv);
        gonglinTv = (TextView) findViewById(R.id.gonglinTv);
        unitPriceTv = (TextView) findViewById(R.id.unitPriceTv);
        fuWuMenDianShuliangTv = (TextView) findViewById(R.id.fuWuMenDianShuliangTv);
        shangchangtiaoliTv = (TextView) findViewById(R.id.shangchangtiaoliTv);
        fuwupingjiaTv = (TextView) findViewById(R.id.fuwupingjiaTv);
        fuwumenddianListView = (MyListView) findViewById(R.id.fuwumenddianListView);
        findViewById(R.id.fuwumendianLayout).setOnClickListener(this);
    }

    /**
     * Writes the shared BaseApplication.text_size from the screen width in pixels. For example,
     * 600 px gives 22, 720 gives 32, 1080 gives 56, and 1440 falls to the last branch and gives
     * 32.
     */
    private void setTextSizeForScreen() {  // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        if (width < 640) {
            BaseApplication.text_size = 22;
        } else if (width >= 640 && width <= 720) {
            BaseApplication.text_size = 32;
        } else if (720 < width && width <= 1080) {
            BaseApplication.text_size = 56;
        } else {
            BaseApplication.text_size = 32;
        }
    }


    /**
     * Binds the seven schedule tabs; each click handler passes its 1-based position to setShow.
     */
    private void initDayTabs() {
        scheduleListView = (MyListView) findViewById(R.id.scheduleListView);
        oneTv = (TextView) findViewById(R.id.oneTv);
        towTv = (TextView) findViewById(R.id.towTv);
        threeTv = (TextView) findViewById(R.id.threeTv);
        fourTv = (TextView) findViewById(R.id.fourTv);
        fiveTv = (TextView) findViewById(R.id.fiveTv);
        sixTv = (TextView) findViewById(R.id.sixTv);
        sevenTv = (TextView) findViewById(R.id.sevenTv);
        oneView = findViewById(R.id.oneView);
        towView = findViewById(R.id.towView);
        threeView = findViewById(R.id.threeView);
        fourView = findViewById(R.id.fourView);
        fiveView = findViewById(R.id.fiveView);
        sixView = findViewById(R.id.sixView);
        sevenView = findViewById(R.id.sevenView);

        oneLinear = (LinearLayout) findViewById(R.id.oneLinear);
        towLinear = (LinearLayout) findViewById(R.id.towLinear);
        threeLinear = (LinearLayout) findViewById(R.id.threeLinear);
        fourLinear = (LinearLayout) findViewById(R.id.fourLinear);
        fiveLinear = (LinearLayout) findViewById(R.id.fiveLinear);
        sixLinear = (LinearLayout) findViewById(R.id.sixLinear);
        sevenLinear = (LinearLayout) findViewById(R.id.sevenLinear);

        oneLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(1);
            }
        });
        towLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(2);
            }
        });
        threeLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(3);
            }
        });
        fourLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(4);
            }
        });
        fiveLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(5);
            }
        });
        sixLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(6);
            }
        });
        sevenLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setShow(7);
            }
        });
    }

    /**
     * Switches the schedule list to day pos (1 to 7) by showing that tab's indicator and taking
     * datas.get(pos - 1). When that day is missing, get throws, the exception is swallowed and
     * techSchedule stays null, so the new adapter below is built with null.
     */
    private void setShow(int pos) {
        oneView.setVisibility(View.GONE);
        towView.setVisibility(View.GONE);
        threeView.setVisibility(View.GONE);
        fourView.setVisibility(View.GONE);
        fiveView.setVisibility(View.GONE);
        sixView.setVisibility(View.GONE);
        sevenView.setVisibility(View.GONE);
        // Cleared first so that a failed lookup below leaves no earlier day selected.
        techSchedule = null;
        if (pos == 1) {
            oneView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(0);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 2) {
            towView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(1);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 3) {
            threeView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(2);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 4) {
            fourView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(3);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 5) {
            fiveView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(4);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 6) {
            sixView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(5);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else if (pos == 7) {
            sevenView.setVisibility(View.VISIBLE);
            try {
                techSchedule = datas.get(6);
                scheduleListItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }


        // A fresh adapter is built on every tab change. Tapping a slot strips all spaces from its
        // Schedule text and asks the server for bookable times; for example, "10:00 - 11:00"
        // becomes "10:00-11:00".
        scheduleListItemAdapter = new ScheduleListItemAdapter(activity, techSchedule, new ScheduleTimeItemCallBack() {

            @Override
            public void scheduleTimeItem(Schedules schedules, String date) {
                String time = schedules.Schedule.replaceAll(" ", "");
                prepareTimesTask(technician.Id + "", date, time);
            }
        });
        scheduleListView.setAdapter(scheduleListItemAdapter);
        // Keeps the list from taking focus inside the ScrollView.
        scheduleListView.setFocusable(false);
    }

    /**
     * Fills the date column with every day's Day value and, for day index, fills the hour column
     * and the minutes of that day's first hour. Example: with two days and index 0, chooseTimeData
     * has two labels, chooseTimeHour lists day 0's hours and chooseTimeMin lists the minutes under
     * day 0's first hour. If index matches no day, the hour and minute arrays keep their previous
     * contents; a day with no hours gives an empty hour array and leaves the minutes unchanged.
     */
    private void initData(int index) {
        int size = this.shopSelectTimes.size();
        chooseTimeData = new String[size];
        for (int i = 0; i < size; i++) {
            // Concatenating with "" turns Day into a String whatever its declared type.
            chooseTimeData[i] = shopSelectTimes.get(i).Day + "";
            if (i == index) {
                int hourSize = this.shopSelectTimes.get(i).Hours.size();
                chooseTimeHour = new String[hourSize];
                for (int j = 0; j < hourSize; j++) {
                    chooseTimeHour[j] = this.shopSelectTimes.get(i).Hours.get(j).Hour + "";
                    if (j == 0) {
                        int minSize = this.shopSelectTimes.get(i).Hours.get(j).Minutes.size();
                        chooseTimeMin = new String[minSize];
                        for (int k = 0; k < minSize; k++) {
                            chooseTimeMin[k] = this.shopSelectTimes.get(i).Hours.get(j).Minutes.get(k).Min + "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the hour column for the chosen day and resets the minute column to that day's first
     * hour, so the minutes match the first entry of the new hour list.
     */
    private void initHour(int dataIndex) {
        int hourSize = shopSelectTimes.get(dataIndex).Hours.size();
        chooseTimeHour = new String[hourSize];
        for (int i = 0; i < hourSize; i++) {
            chooseTimeHour[i] = shopSelectTimes.get(dataIndex).Hours.get(i).Hour;
            if (i == 0) {
                int minSiez = shopSelectTimes.get(dataIndex).Hours.get(i).Minutes.size();
                chooseTimeMin = new String[minSiez];
                for (int j = 0; j < minSiez; j++) {
                    chooseTimeMin[j] = shopSelectTimes.get(dataIndex).Hours.get(i).Minutes.get(j).Min;
                }
            }

        }
    }

    /**
     * Rebuilds only the minute column for one day and hour; both indexes come from the wheels'
     * current items, so they must lie within shopSelectTimes.
     */
    private void initMin(int dataIndex, int hourIndex) {
        int minSize = shopSelectTimes.get(dataIndex).Hours.get(hourIndex).Minutes.size();
        chooseTimeMin = new String[minSize];
        for (int k = 0; k < minSize; k++) {
            chooseTimeMin[k] = shopSelectTimes.get(dataIndex).Hours.get(hourIndex).Minutes.get(k).Min + "";
        }
    }

    /**
     * Opens a full-screen popup with three linked wheels built from shopSelectTimes, which must
     * already be filled; initData(0) starts the wheels from the first day.
     */
    private void showChooseTimePopup() {
        initData(0);
        View view = LayoutInflater.from(activity).inflate(R.layout.choose_to_shop_time_popup_layout, null);
        final WheelView date = (WheelView) view.findViewById(R.id.date);
        date.setAdapter(new ArrayWheelAdapter<String>(chooseTimeData));
        date.setLabel("");
        final WheelView hours = (WheelView) view.findViewById(R.id.hour);
        hours.setAdapter(new ArrayWheelAdapter<String>(chooseTimeHour));
        hours.setLabel("");
        final WheelView mins = (WheelView) view.findViewById(R.id.mins);
        mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
        mins.setLabel("");

        // When the date wheel stops, the hour column is rebuilt for the new day and the minute
        // column for that day's first hour, so the hour and minute wheels follow the new day.
        OnWheelScrollListener dataScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                initHour(date.getCurrentItem());
                hours.setAdapter(new ArrayWheelAdapter<String>(chooseTimeHour));
                mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
            }
        };
        // When the hour wheel stops, only the minutes are rebuilt for the current day and hour.
        OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                initMin(date.getCurrentItem(), hours.getCurrentItem());
                mins.setAdapter(new ArrayWheelAdapter<String>(chooseTimeMin));
            }
        };

        // Minutes have no dependent column, so nothing is rebuilt when this wheel stops.
        OnWheelScrollListener minsScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        };

        date.addScrollingListener(dataScrollListener);
        hours.addScrollingListener(hourScrollListener);
        mins.addScrollingListener(minsScrollListener);

        date.setSelected(true);
        hours.setSelected(true);
        mins.setSelected(true);

        date.setClickable(true);
        hours.setClickable(true);
        mins.setClickable(true);

        // Confirm walks shopSelectTimes by the three wheel positions to the chosen minute entry
        // and sends its DateFormat under "daodianshiijian", together with the technician and
        // store, to SelectServiceTimeActivity.
        view.findViewById(R.id.bottomTv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // pop is assigned further down before the popup is shown, so it is set by the time
                // either click handler can run.
                pop.dismiss();
                String time = shopSelectTimes.get(date.getCurrentItem()).Hours.get(hours.getCurrentItem()).Minutes.get(mins.getCurrentItem()).DateFormat;
                Intent intent = new Intent(activity, SelectServiceTimeActivity.class);
                intent.putExtra("daodianshiijian", time);
                intent.putExtra("technicianInfo", technician);
                intent.putExtra("storeContext", storeContext);
                startActivity(intent);
            }
        });

        // Tapping the surrounding area closes the popup without choosing a time.
        view.findViewById(R.id.othoreLayout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Sized MATCH_PARENT in both directions and shown below lineView.
        pop = PopupWindowUtils.popupWindowWithNoBg(activity, view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.showAsDropDown(findViewById(R.id.lineView));
    }

    /**
     * Copies the loaded technician's fields into the profile views; it runs only after technician
     * has been replaced by the server copy.
     */
    private void initTechnicianInfo() {
        CommonUtils.loadTchHead(activity, technicianHeadIv, "" + technician.HeadImg);
        // Been == 0 hides fuwuguoniTv; any other value shows it.
        if (technician.Been == 0) {
            fuwuguoniTv.setVisibility(View.GONE);
        } else {
            fuwuguoniTv.setVisibility(View.VISIBLE);
        }
        technicianNameTv.setText("" + technician.Name);
        pingjiashuTv.setText("(" + technician.RemarkCount + "个评价)");
        // Placeholder count; evaluationListTask also writes the total to this view.
        fuwupingjiaTv.setText("服务评价（0条）");
        gonglinTv.setText(technician.OrderNum + "单");
        // The pattern ".00" always gives two decimals and no forced leading digit, so 12.5 shows
        // "12.50" and 0.5 shows ".50".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        unitPriceTv.setText("" + decimalFormat.format(technician.Price));
        technicianRatingbar.setRating(technician.AvgStar);
        technicianRatingbar.setVisibility(View.VISIBLE);
        shangchangtiaoliTv.setText("" + technician.Symptoms);
        // Only the first shop's name is shown here; the full list is in fuwumenddianListView.
        if (technician.Shops != null && technician.Shops.size() > 0) {
            fuWuMenDianTv.setText("" + technician.Shops.get(0).Name);
        }
        // The count label is hidden when no shop name was set or the list is empty; otherwise one
        // shop reads "1个门店" and three shops read "等3个门店".
        if (fuWuMenDianTv.getText().toString().equals("")) {
            fuWuMenDianShuliangTv.setVisibility(View.GONE);
        } else if (technician.Shops.size() == 0) {
            fuWuMenDianShuliangTv.setVisibility(View.GONE);
        } else if (technician.Shops.size() == 1) {
            fuWuMenDianShuliangTv.setText(technician.Shops.size() + "个门店");
            fuWuMenDianShuliangTv.setVisibility(View.VISIBLE);
        } else {
            fuWuMenDianShuliangTv.setText("等" + technician.Shops.size() + "个门店");
            fuWuMenDianShuliangTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits Skills on commas and adds a tag for positions 0 and 1 when they are non-empty; a
     * non-empty position 2 becomes a "..." tag and ends the loop. Positions count empty entries
     * too, so "a,,b,c" gives the tags "a" and "...".
     */
    private void setTechnicianJineng() {
        String[] skills = technician.Skills.split(",");
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && !skills[i].equals("")) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated with jinengLinear as parent so its layout params apply, but attached
                // only by the addView calls below.
                TextView view = (TextView) inflater.inflate(R.layout.jineng_item_layout, jinengLinear, false);
                if (i < 2) {
                    view.setText("" + skills[i]);
                    jinengLinear.addView(view);
                }
                if (i == 2) {
                    // Restyles the third tag with wen_zi_color text on a white background and
                    // shows "..." in place of the skill.
                    view.setTextColor(activity.getResources().getColor(R.color.wen_zi_color));
                    view.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    view.setText("...");
                    jinengLinear.addView(view);
                    break;
                }
            }
        }
        jinengLinear.setVisibility(View.VISIBLE);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.activityList.remove(this);
    }

    /**
     * Both the shop row and its arrow toggle the shop list. The favorite button chooses add or
     * remove from technician.IsLove; the value 1 is what a successful add stores.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fuwumendianLayout:
                showFuwumendianListView();
                break;
            case R.id.showFuWumendian:
                showFuwumendianListView();
                break;
            case R.id.serviceEvaluationLayout:
                Intent intent = new Intent(activity, EvaluationListActivity.class);
                intent.putExtra("technicianId", "" + technician.Id);
                startActivity(intent);
                break;
            case R.id.topBackBtn:
                activity.finish();
                break;
            case R.id.topRightTv:
                if (technician.IsLove == 1) {
                    this.collectionTechnicianTask(false);
                } else {
                    this.collectionTechnicianTask(true);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Must run before baiDuLocation, which writes the location into this adapter.
     */
    private void fuwumendian() {
        fuwumendianListItemAdapter = new FuwumendianListItemAdapter(activity, technician.Shops);
        fuwumenddianListView.setAdapter(fuwumendianListItemAdapter);
    }

    /**
     * Toggles the shop list and its divider and swaps the arrow between xia and shang; with a null
     * or empty shop list it does nothing.
     */
    private void showFuwumendianListView() {
        if (technician.Shops != null && technician.Shops.size() > 0) {
            if (fuwumenddianListView.isShown()) {
                findViewById(R.id.lineIv).setVisibility(View.GONE);
                fuwumenddianListView.setVisibility(View.GONE);
                fuwumenddianListView.setVisibility(View.GONE);
                downIv.setBackgroundResource(R.drawable.xia);
            } else {
                fuwumenddianListView.setVisibility(View.VISIBLE);
                findViewById(R.id.lineIv).setVisibility(View.VISIBLE);
                downIv.setBackgroundResource(R.drawable.shang);
            }
        }
    }

    /**
     * Fills the single review card in the layout from one evaluation and then reveals it; the name
     * and phone share one line as Name(PhoneNumber).
     */
    private void setComment(Evaluation evaluation) {
        RoundedImageView criticsHead = (RoundedImageView) findViewById(R.id.criticsHead);// 头像
        CommonUtils.loadTchHead(activity, criticsHead, "" + evaluation.HeadImg);
        TextView nameAndPhoneTv = (TextView) findViewById(R.id.nameAndPhoneTv);// 名字和手机号
        nameAndPhoneTv.setText(evaluation.Name + "(" + evaluation.PhoneNumber + ")");
        RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingbar);// 星级
        ratingbar.setRating(evaluation.Star);
        TextView evaluationContentTv = (TextView) findViewById(R.id.evaluationContentTv);// 评价内容
        evaluationContentTv.setText("" + evaluation.Comment);
        TextView evaluationTimeTv = (TextView) findViewById(R.id.evaluationTimeTv);// 评价时间
        evaluationTimeTv.setText("" + evaluation.CreateAt);

        pingjiaLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Labels the tabs from datas and hides the label of any day beyond the list; for example, five
     * days leave sixTv and sevenTv hidden. datas must be non-empty, because the datas.get(0) below
     * has no catch; techScheduleTask calls this only after a non-empty response.
     */
    private void setTechSchedule() {
        try {
            oneTv.setText(datas.get(0).Day);
        } catch (Exception e) {
            oneTv.setVisibility(View.GONE);
        }
        try {
            towTv.setText(datas.get(1).Day);
        } catch (Exception e) {
            towTv.setVisibility(View.GONE);
        }
        try {
            threeTv.setText(datas.get(2).Day);
        } catch (Exception e) {
            threeTv.setVisibility(View.GONE);
        }
        try {
            fourTv.setText(datas.get(3).Day);
        } catch (Exception e) {
            fourTv.setVisibility(View.GONE);
        }
        try {
            fiveTv.setText(datas.get(4).Day);
        } catch (Exception e) {
            fiveTv.setVisibility(View.GONE);
        }
        try {
            sixTv.setText(datas.get(5).Day);
        } catch (Exception e) {
            sixTv.setVisibility(View.GONE);
        }
        try {
            sevenTv.setText(datas.get(6).Day);
        } catch (Exception e) {
            sevenTv.setVisibility(View.GONE);
        }
        // Starts the list on the first day's schedule.
        techSchedule = datas.get(0);
        scheduleListItemAdapter = new ScheduleListItemAdapter(activity, techSchedule, new ScheduleTimeItemCallBack() {

            @Override
            public void scheduleTimeItem(Schedules schedules, String date) {
                String time = schedules.Schedule.replaceAll(" ", "");
                prepareTimesTask(technician.Id + "", date, time);
            }
        });
        scheduleListView.setAdapter(scheduleListItemAdapter);
        scheduleListView.setFocusable(false);
        // Scrolls back to the top once the schedule list is filled.
        scrollView.smoothScrollTo(0, 0);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Asks MyBaiBuLocation for the current position, passes it to the shop adapter and redraws the
     * list; the adapter must already exist.
     */
    private void baiDuLocation() {

        MyBaiBuLocation.instance().location(activity, new LocationCallBack() {

            @Override
            public void location(double latitude, double longitude, String city) {
                fuwumendianListItemAdapter.setLocation(latitude, longitude);
                fuwumendianListItemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds (add true) or removes the technician as a favorite on the server while a progress
     * dialog is shown. Exceptions from the request are swallowed, so a network failure reaches
     * onPostExecute as null and shows the failure toast. On success, IsLove and the header icon
     * are flipped, so the next click sends the opposite request; a login code opens LoginActivity
     * and changes nothing else.
     */
    private void collectionTechnicianTask(final boolean add) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            // Created when the task object is built on the UI thread, then shown in onPreExecute.
            ProgressDialog progressDialog = ProgressDialogUtils.creat(activity);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String str = "收藏中...";
                if (!add) {
                    str = "取消收藏中...";
                }
                progressDialog.setMessage(str);
                progressDialog.show();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;

                try {
                    resultMsg = JsonHelper.instance().collectionStore(technician.Id + "", "2", add);
                } catch (Exception e) {

                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null && result.Code != null) {
                    // Success and login are told apart by comparing Code with JsonHelper's
                    // constants; any other code shows the server's Msg when it is non-empty, and
                    // otherwise a fixed failure text.
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        if (add) {
                            technician.IsLove = 1;
                            Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                            shoucangIv.setBackgroundResource(R.drawable.ic_headercollect_pressed);
                        } else {
                            technician.IsLove = 0;
                            Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            shoucangIv.setBackgroundResource(R.drawable.ic_headercollect_normal);

                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // 请登录
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (add) {
                                Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    if (add) {
                        Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * 技师详情
     */
    private void technicianInfoTask(final long technicianId) {
        // Loads the full technician record. On success it replaces technician and fills the
        // profile, skills and shops in that order, then requests the location, which needs the
        // adapter made by fuwumendian. Any failure other than a login code shows a toast and
        // closes the screen; a login code opens LoginActivity and leaves this screen open.
        AsyncTask<Void, Void, TechnicianDetailInfo> task = new AsyncTask<Void, Void, TechnicianDetailInfo>() {
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取技师详情中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected TechnicianDetailInfo doInBackground(Void... params) {
                TechnicianDetailInfo resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().techInfo(technicianId + "");
                } catch (Exception e) {

                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(TechnicianDetailInfo result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // From here on, technician is the server's copy, so later clicks and the
                        // favorite state use it.
                        technician = result.Content.techSummary;
                        initTechnicianInfo();
                        setTechnicianJineng();
                        fuwumendian();
                        baiDuLocation();
                        if (technician.IsLove == 1) {
                            findViewById(R.id.topRightTv).setBackgroundResource(R.drawable.ic_headercollect_pressed);
                        } else {
                            findViewById(R.id.topRightTv).setBackgroundResource(R.drawable.ic_headercollect_normal);
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // 请登录
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, "获取技师详情失败", Toast.LENGTH_SHORT).show();
                        }
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, "获取技师详情失败", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        };
        task.execute();
    }

    /**
     * 技师评价
     */
    private void evaluationListTask(final String technicianId) {
        // Loads reviews without a dialog. Only the count and the first comment are shown, and the
        // review card is hidden on an empty, error or null result; the full list opens in
        // EvaluationListActivity.
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().evaluationList(technicianId, 0L, "");
                } catch (Exception e) {

                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        if (result.Content.comments != null && result.Content.comments.size() > 0) {

                            fuwupingjiaTv.setText("服务评价(" + result.Content.count + "条)");
                            setComment(result.Content.comments.get(0));
                        } else {
                            fuwupingjiaTv.setText("服务评价(" + result.Content.count + "条)");
                            pingjiaLinearLayout.setVisibility(View.GONE);
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // 请登录
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        pingjiaLinearLayout.setVisibility(View.GONE);
                        if (result.Msg != null && result.Msg.equals("")) {
                        }
                    }
                } else {
                    pingjiaLinearLayout.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }

    /**
     * 技师排期
     */
    private void techScheduleTask(final String technicianId) {
        // Loads the schedule days. The section stays hidden until a non-empty list arrives, and
        // any error leaves it hidden.
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

            @Override
            protected void onPreExecute() {
                techScheduleLinear.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().techSchedule(technicianId);
                } catch (Exception e) {

                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        if (result.Content.days != null && result.Content.days.size() > 0) {
                            // Cleared and refilled in place, because setShow and setTechSchedule
                            // read this same list.
                            datas.clear();
                            datas.addAll(result.Content.days);
                            techScheduleLinear.setVisibility(View.VISIBLE);
                            setTechSchedule();
                        } else {
                            techScheduleLinear.setVisibility(View.GONE);
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // 请登录
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        techScheduleLinear.setVisibility(View.GONE);
                    }
                } else {
                    techScheduleLinear.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }

    /**
     * 准备时间
     */
    private void prepareTimesTask(final String techId, final String day, final String time) {
        // Fetches bookable arrival times for one technician, day and slot. On success,
        // shopSelectTimes is replaced before the picker opens, because showChooseTimePopup builds
        // its wheels from it.
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg msg = null;
                try {
                    msg = JsonHelper.instance().prepareTimes(techId, day, time);
                } catch (Exception e) {

                }
                return msg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        shopSelectTimes.clear();
                        shopSelectTimes.addAll(result.Content.ShopSelectTimes);
                        showChooseTimePopup();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // 请登录
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        BaseApplication.showToast(activity, "" + result.Msg);
                    }
                } else {
                    // A null result is what doInBackground returns when the request throws.
                    BaseApplication.showToast(activity, "获取服务时长失败");
                }
            }
        };
        task.execute();
    }

}
