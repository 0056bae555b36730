/*
 * Runs the home screen: an auto-cycling ad carousel with a row of indicator dots, up to three
 * recommended shops with their distance, and a grid of recommended technicians, plus buttons that
 * open city choice, the store list or the technician flow. onCreate binds views, registers the
 * location receiver and starts a version check. onResume and the receiver compare the saved city
 * with the displayed one; when they differ, setCitytask runs, and its success starts the ad, shop
 * and technician loads, each writing its own lists and views in onPostExecute on the UI thread. A
 * worker thread posts SHOW_NEXT to mHandler every five seconds until isRun is cleared, and the
 * last fling decides the direction.
 */
package com.solnorex.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.adapter.RecommendedTechniciansAdapter;
import com.solnorex.app.appupdate.AppDownUtils;
import com.solnorex.app.customview.MyScrollView;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.AdMsg;
import com.solnorex.app.data.CheckNewVersion;
import com.solnorex.app.data.CityList;
import com.solnorex.app.data.RecommendedShop;
import com.solnorex.app.data.RecommendedTechnicians;
import com.solnorex.app.data.Store;
import com.solnorex.app.data.Technician;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.solnorex.app.utils.SharePreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页
 */
@SuppressLint({"HandlerLeak", "CutPasteId"})
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener {
    // Distances are compared with the horizontal difference between the fling's start and end
    // events. A velocity limit of 0 with a strict ">" only requires that the horizontal speed be
    // non-zero.
    private static final int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;
    // Milliseconds the carousel thread sleeps before each SHOW_NEXT message.
    private static final int TIME = 5000;// 每条广告停留5s
    // Message code posted by the carousel thread and matched in mHandler's switch.
    private final int SHOW_NEXT = 9;//图片自动播放
    // Direction of the automatic slide. onFling sets it to true after a leftward fling and false
    // after a rightward one, so the timer keeps going in the last direction the user swiped.
    private boolean showNext = true;
    private GestureDetector mGestureDetector;
    private Activity activity;
    // Loop flag for the carousel thread, cleared by the back key and by onDestroy. The thread
    // tests it only after each sleep, so one more message can still be posted after it is cleared.
    private boolean isRun = true;
    // Index of the highlighted indicator dot. The next and previous methods wrap it to stay within
    // 0..adSize-1; loadAd resets it to 0.
    private int currentPage = 0;
    // Number of ads built by the last successful loadAd. It stays 0 until ads arrive.
    private int adSize = 0;
    // Shops shown in the three fixed slots; setData reads only indexes 0 to 2. A successful shop
    // load replaces the contents in place.
    private ArrayList<Store> recommendedShopsDataList = new ArrayList<Store>();
    // Handed to the adapter at creation. The technician task refills this same list object and
    // then notifies the adapter, so the field is never reassigned.
    private ArrayList<Technician> recommendedTechniciansDataList = new ArrayList<Technician>();
    private LayoutInflater inflater = null;
    private FinalBitmap finalBitmap;
    // Placeholder used by finalBitmap both while an ad image loads and when it fails.
    private Bitmap laodfailBitmap;
    private TextView topCityNameTv, storeNumTv, techNumTv,
            recommended_shop_one_name, recommended_shop_tow_name, recommended_shop_three_name,
            recommended_shop_one_distance, recommended_shop_tow_distance, recommended_shop_three_distance;
    private RoundedImageView recommended_shop_one_Iv, recommended_shop_tow_Iv, recommended_shop_three_Iv;
    private ViewFlipper viewFlipper;
    private LinearLayout recommendedShopOneLayout, home_date_ratio_ly;// 广告比例
    // Indicator dot images, one per ad and in ad order. displayRatio_selelct indexes them by page
    // number.
    private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
    private MyScrollView viewflipper_scrollview;
    // Handles the "get.location.scc" broadcast registered in regBro. It applies the same city
    // check as setNewData, so the network loads start only when the saved city has changed.
    private BroadcastReceiver getLocationScc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing with the label's text means repeated broadcasts for an unchanged city
            // cause no requests.
            if (!topCityNameTv.getText().toString()
                    .equals(SharePreferenceManager.instance().getCityName(activity))) {
                topCityNameTv.setText(SharePreferenceManager.instance().getCityName(activity));
                setCitytask(SharePreferenceManager.instance().getCityName(activity));
            }
        }
    };
    private GridView recommendedTechniciansGridview;
    private RecommendedTechniciansAdapter recommendedTechniciansAdapter;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };
    ProgressDialog progressDialog;
    // Installed on the scroll view so that touches over it also feed the shared gesture detector
    // and can end in onFling.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };
    // Created with the activity on the main thread, so handleMessage runs there and may change
    // views, which the worker thread cannot do directly.
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NEXT: {
                    // true slides forward, false slides backward, following the last fling.
                    if (showNext) {
                        showNextView();
                    } else {
                        showPreviousView();
                    }
                    break;
                }
            }
        }
    };

    // Started by loadAd the first time ads load; later loads find it alive and leave it running.
    Thread thread = new Thread() {
        @Override
        public void run() {
            while (isRun) {
                try {
                    // The sleep comes before the post, so the first automatic slide happens five
                    // seconds after start, and every later one five seconds after the previous
                    // post.
                    Thread.sleep(TIME);
                    Message msg = new Message();
                    msg.what = SHOW_NEXT;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        // Adds this screen to the application's activity list; onDestroy removes it.
        BaseApplication.addActivity(this);
        regBro();
        initView();
        initRecommendedShopViews();
        initRecommendedTechniciansGridview();
        // With no saved city the user is sent to pick one. This screen stays underneath, and when
        // it resumes setNewData sees the new city and starts the loads.
        if (SharePreferenceManager.instance()
                .getCityName(activity).equals("")) {
            Intent intent = new Intent(activity, ChooseCityActivity.class);
            startActivity(intent);
        }

        // setData dismisses this dialog at its end, and onResume calls setData right after
        // onCreate. The dialog therefore closes on the first resume rather than when the network
        // loads finish.
        progressDialog = ProgressDialogUtils.creatWithMsg(
                activity, "获取数据中...");
        progressDialog.show();
        // The installed version string is sent to the server, which decides whether a newer one
        // exists.
        String cur_version = CommonUtils.getVersion(activity);
        checkNewVersionTask(cur_version);

    }

    private void checkNewVersionTask(final String cur_version) {
        // Checks for a newer app version in the background and, on the UI thread, offers the
        // download when the server reports one.
        AsyncTask<Void, Void, CheckNewVersion> task = new AsyncTask<Void, Void, CheckNewVersion>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected CheckNewVersion doInBackground(
                    Void... params) {
                // Any exception leaves msg null, which onPostExecute treats as "no update".
                CheckNewVersion msg = null;
                try {
                    msg = JsonHelper
                            .instance().checknew(cur_version);
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(
                    final CheckNewVersion result) {
                super.onPostExecute(result);
                // The prompt appears only when the result exists, carries a non-empty download URL
                // and has newversion set.
                if (result != null && result.androidurl != null &&
                        !result.androidurl.equals("") && result.newversion) {
                    AppDownUtils.updateAppVersion(activity, result.androidurl,
                            getString(R.string.app_name), R.drawable.app_logo, AppDownUtils.ZERO,
                            "有新版本发布，是否下载安装?", new AppDownUtils.InstallationCallBack() {

                                @Override
                                public void installation() {
                                    // Choosing to install exits the whole app through
                                    // BaseApplication.exit.
                                    BaseApplication.exit();
                                }

                                @Override
                                public void downloadUpdate() {
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                }

            }
        };
        task.execute();
    }

    private void regBro() {
        // Listens for the custom location action. The registration made here is undone in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get.location.scc");
        // Priority affects only ordered broadcasts, where it places this receiver ahead of those
        // with lower priority.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(getLocationScc, intentFilter);
    }

    private void initRecommendedShopViews() {
        // Binds the three fixed shop slots (image, name, distance) that setData fills by list
        // index.
        home_date_ratio_ly = (LinearLayout) findViewById(R.id.home_date_ratio_ly);
        recommendedShopOneLayout = (LinearLayout) findViewById(R.id.recommendedShopOneLayout);
        recommended_shop_one_Iv = (RoundedImageView) findViewById(R.id.recommended_shop_one_Iv);
        recommended_shop_tow_Iv = (RoundedImageView) findViewById(R.id.recommended_shop_tow_Iv);
        recommended_shop_three_Iv = (RoundedImageView) findViewById(R.id.recommended_shop_three_Iv);

        recommended_shop_one_name = (TextView) findViewById(R.id.recommended_shop_one_name);
        recommended_shop_tow_name = (TextView) findViewById(R.id.recommended_shop_tow_name);
        recommended_shop_three_name = (TextView) findViewById(R.id.recommended_shop_three_name);

        recommended_shop_one_distance = (TextView) findViewById(R.id.recommended_shop_one_distance);
        recommended_shop_tow_distance = (TextView) findViewById(R.id.recommended_shop_tow_distance);
        recommended_shop_three_distance = (TextView) findViewById(R.id.recommended_shop_three_distance);
    }

    private void initView() {
        // All five button layouts share this activity's onClick, which dispatches on view id.
        topCityNameTv = (TextView) findViewById(R.id.topCityNameTv);
        storeNumTv = (TextView) findViewById(R.id.storeNumTv);
        techNumTv = (TextView) findViewById(R.id.techNumTv);
        recommendedTechniciansGridview = (GridView) findViewById(R.id.recommendedTechniciansGridview);
        viewflipper_scrollview = (MyScrollView) findViewById(R.id.viewflipper_scrollview);
        findViewById(R.id.homeStoreBtnLayout).setOnClickListener(this);
        findViewById(R.id.homeTechnicianBtnLayout)
                .setOnClickListener(this);
        findViewById(R.id.topChooseCityLinearLayout)
                .setOnClickListener(this);
        findViewById(R.id.tuijianmendianLayoout)
                .setOnClickListener(this);
        findViewById(R.id.jishilistLayout).setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.mViewFliper_vf);
        // The activity itself is the gesture listener, so onFling here receives flings from both
        // the flipper and the scroll view.
        mGestureDetector = new GestureDetector(this);
        viewFlipper.setOnTouchListener(this);
        // onDown returns false, so the detector does not consume the down event. Being
        // long-clickable makes the flipper consume it itself, which keeps the later move and up
        // events coming to onTouch so a fling can be detected.
        viewFlipper.setLongClickable(true);
        viewFlipper.setOnClickListener(clickListener);
        // This finds the same view already stored in viewflipper_scrollview. The view gets the
        // detector both as a touch listener and through setGestureDetector.
        MyScrollView scrollView = (MyScrollView) findViewById(R.id.viewflipper_scrollview);
        scrollView.setOnTouchListener(onTouchListener);
        scrollView.setGestureDetector(mGestureDetector);
    }

    private void initRecommendedTechniciansGridview() {
        // The adapter receives the list that recommendedTechniciansTask later refills.
        recommendedTechniciansAdapter = new
                RecommendedTechniciansAdapter(activity, recommendedTechniciansDataList);
        recommendedTechniciansGridview.setAdapter(recommendedTechniciansAdapter);
        recommendedTechniciansGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is ignored; every tile opens the same flow as the
                // technician button.
                startSelectSymptoms();
            }
        });
    }

    // Returns the distance in kilometres between a shop and the app-wide current location, as text
    // formatted by CommonUtils.chuliTime. Position is "longitude|latitude". For example,
    // "116.40|39.90" builds LatLng(39.90, 116.40). The method returns "0" when Position is empty,
    // has no '|', does not split into exactly two parts, or has an empty part. A null Position or
    // an unparsable number throws, and setData's catch then hides that slot.
    private String Juli(Store store) {
        String distanceText = "0";
        if (!store.Position.equals("")) {
            if ((store.Position + "").indexOf("|") != -1) {
                // split takes a regular expression, so the pipe is escaped. "a|b|c" yields three
                // parts and falls through to "0".
                String nearPoiLngLat[] = store.Position.split("\\|");
                if (nearPoiLngLat != null &&
                        nearPoiLngLat.length == 2 && !nearPoiLngLat[0].equals("") && !nearPoiLngLat[1].equals("")) {
                    LatLng dst = new LatLng(Double.parseDouble(nearPoiLngLat[1]),
                            Double.parseDouble(nearPoiLngLat[0]));
                    LatLng src = new LatLng(BaseApplication.latitude, BaseApplication.longitude);
                    // getDistance gives metres, so dividing by 1000 gives kilometres. For example,
                    // 2350 m becomes 2.35, which is passed to chuliTime as "2.35".
                    double distance = DistanceUtil.getDistance(dst, src);
                    distance = distance / 1000;
                    distanceText = CommonUtils.chuliTime(distance + "");
                }
            }
        }
        return distanceText;
    }

    // Fills the three shop slots from recommendedShopsDataList by index. A list shorter than three
    // makes get throw IndexOutOfBoundsException, and the matching catch hides that slot. With
    // isRefresh false the distance shows "0km"; every caller in this class passes true.
    private void setData(boolean isRefresh) {
        laodfailBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.home_jishi_icon_1);
        finalBitmap = FinalBitmap.create(activity,
                Environment.getExternalStorageDirectory().getPath() + "/.changleImageCaches/ads");
        // For the first shop, failure hides recommendedShopOneLayout. An empty list therefore
        // hides that layout through this catch.
        try {
            CommonUtils.loadTchHead(activity,
                    recommended_shop_one_Iv, recommendedShopsDataList.get(0).ShopImage + "");
            recommended_shop_one_name.setText(recommendedShopsDataList.get(0).Name + "");
            if (isRefresh) {
                recommended_shop_one_distance.setText(Juli(recommendedShopsDataList.get(0)) + "km");
            } else {
                recommended_shop_one_distance.setText("0km");
            }
            recommendedShopOneLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            recommendedShopOneLayout.setVisibility(View.GONE);
        }

        try {
            CommonUtils.loadTchHead(activity,
                    recommended_shop_tow_Iv, recommendedShopsDataList.get(1).ShopImage + "");
            recommended_shop_tow_name.setText(recommendedShopsDataList.get(1).Name + "");
            if (isRefresh) {
                recommended_shop_tow_distance.setText(Juli(recommendedShopsDataList.get(1)) + "km");
            } else {
                recommended_shop_tow_distance.setText("0km");
            }
            ((View) recommended_shop_tow_Iv.getParent()).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ((View) recommended_shop_tow_Iv.getParent()).setVisibility(View.GONE);
        }

        try {
            CommonUtils.loadTchHead(activity,
                    recommended_shop_three_Iv, recommendedShopsDataList.get(2).ShopImage + "");
            recommended_shop_three_name.setText(recommendedShopsDataList.get(2).Name + "");
            if (isRefresh) {
                recommended_shop_three_distance.setText(Juli(recommendedShopsDataList.get(2)) + "km");
            } else {
                recommended_shop_three_distance.setText("0km");
            }
            // The first block decides the whole layout; the second and third show or hide only
            // their own shop, so fewer than three shops still show those that came.
            ((View) recommended_shop_three_Iv.getParent()).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ((View) recommended_shop_three_Iv.getParent()).setVisibility(View.GONE);
        }


        // Runs on every call, after all three slots are settled.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking runs only when the application-wide flag is on; onPause makes
        // the matching call.
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onResume(this);
        }

        // Runs on every return to the front, including the first show right after onCreate.
        setNewData();
    }

    private void setNewData() {
        // Ads, shops and technicians reload, through setCitytask, which first tells the server the
        // city, only when the saved city differs from the displayed one. Returning from another
        // screen with the same city just redraws the current shop list.
        if (!topCityNameTv.getText().toString()
                .equals(SharePreferenceManager.instance().getCityName(activity))) {
            topCityNameTv.setText(SharePreferenceManager.instance().getCityName(activity));
            setCitytask(SharePreferenceManager.instance().getCityName(activity));
        }

        // Returns the page to the top each time the screen comes back.
        viewflipper_scrollview.scrollTo(0, 0);

        setData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topChooseCityLinearLayout:
                startActivity(new Intent(activity, ChooseCityActivity.class));
                break;
            case R.id.homeStoreBtnLayout:
                startActivity(new Intent(activity, StoreListActivity.class));
                break;
            case R.id.homeTechnicianBtnLayout:
                startSelectSymptoms();
                break;
            case R.id.tuijianmendianLayoout:
                startActivity(new Intent(activity, StoreListActivity.class));
                break;
            case R.id.jishilistLayout:
                startSelectSymptoms();
                break;
            default:
                break;
        }
    }

    private void startSelectSymptoms() {
        // The stored first-use flag chooses between symptom selection and the technician list.
        boolean isFirstUser = SharePreferenceManager.instance()
                .getIsFirstUse(activity);
        if (isFirstUser) {
            startActivity(new Intent(activity, SelectSymptomsActivity.class));
        } else {
            startActivity(new Intent(activity, TechnicianListActivity.class));
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // A left swipe wider than 50 px shows the next ad, and a right swipe shows the previous one.
    // For example, a start x of 300 and an end x of 200 give 100 > 50, so the next ad slides in.
    // Either way showNext records the direction for the timer. Returning false leaves the event
    // unconsumed.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.e("view", "onFling");
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            Log.e("fling", "left");
            showNextView();
            showNext = true;
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            Log.e("fling", "right");
            showPreviousView();
            showNext = false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    // Slides to the next ad with left-push animations and moves the dot forward, wrapping at
    // adSize. For example, with 3 ads, page 2 becomes 3, which equals adSize, so the page resets
    // to 0.
    private void showNextView() {

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_out));

        viewFlipper.showNext();// 切换界面，自动滚动
        currentPage++;
        if (currentPage == adSize) {
            currentPage = 0;
            displayRatio_selelct(currentPage);
        } else {
            displayRatio_selelct(currentPage);
        }
        Log.e("currentPage", currentPage + "");

    }

    // Slides to the previous ad with right-push animations and moves the dot back. For example,
    // with 3 ads, page 0 becomes -1, which wraps to 2. The wrap uses the flipper's child count,
    // which equals adSize after loadAd because it adds one child per ad.
    private void showPreviousView() {
        // Re-highlights the current dot before moving; the call after the decrement then
        // highlights the new one.
        displayRatio_selelct(currentPage);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_out));
        viewFlipper.showPrevious();// 切换界面，自动滚动
        currentPage--;
        if (currentPage == -1) {
            currentPage = viewFlipper.getChildCount() - 1;
            displayRatio_selelct(currentPage);
        } else {
            displayRatio_selelct(currentPage);
        }
        Log.e("currentPage", currentPage + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the carousel loop and finishes the screen; super still receives the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRun = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // failure is swallowed.
        try {
            unregisterReceiver(getLocationScc);
        } catch (Exception e) {
        }
        // Stops the carousel thread once its current sleep ends.
        isRun = false;
        BaseApplication.activityList.remove(this);
        this.finish();
        super.onDestroy();
    }

    // Loads ads and the shop and technician counts. Whenever a Code is present, the counts are
    // written before the code is checked, so they also update on a non-success code. Success
    // rebuilds the carousel, LOGIN_CODE does nothing here, and any other outcome shows a toast
    // with the server message or a default text.
    private void loadAdTask() {
        AsyncTask<Void, Void, AdMsg> task = new AsyncTask<Void, Void, AdMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected AdMsg doInBackground(
                    Void... params) {
                AdMsg msg = null;
                try {
                    msg = JsonHelper
                            .instance().Advertisement();
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(
                    AdMsg result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {
                    storeNumTv.setText(result.Content.shopCount + "");
                    techNumTv.setText(result.Content.techCount + "");
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        loadAd(result);
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {

                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(
                                    activity,
                                    result.Msg + "",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(
                                    activity,
                                    "获取广告失败",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(
                            activity,
                            "获取广告失败",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        task.execute();
    }

    // Marks dot position as selected and all others as plain. Each list entry is itself the image
    // with id home_ratio_img_01, so findViewById on it returns the entry. A position outside
    // 0..size-1 leaves every dot plain.
    private void displayRatio_selelct(int position) {
        int size = imageViewList.size();
        for (int i = 0; i < size; i++) {
            if (position == i) {
                ((imageViewList.get(i).findViewById(R.id.home_ratio_img_01)))
                        .setBackgroundResource(R.drawable.home_img_ratio_selected);
            } else {
                ((imageViewList.get(i).findViewById(R.id.home_ratio_img_01)))
                        .setBackgroundResource(R.drawable.home_img_ratio);
            }
        }
    }

    private void loadAd(AdMsg msg) {
        // With no ads the method returns before touching the views, so the previous carousel and
        // dots stay as they were, and the thread is not started.
        if (msg.Content.Ads == null || msg.Content.Ads.size() == 0) {
            return;
        }
        laodfailBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.home_jishi_icon_1);
        // Ad images are cached on external storage under the given directory.
        finalBitmap = FinalBitmap.create(activity,
                Environment.getExternalStorageDirectory().getPath() + "/.changleImageCaches/ads");
        inflater = LayoutInflater.from(activity);
        int size = msg.Content.Ads.size();
        // Clearing the views and the dot list first means a repeated load rebuilds rather than
        // appends.
        viewFlipper.removeAllViews();//移除图片
        home_date_ratio_ly.removeAllViews();//移除比例
        imageViewList.clear();
        View view = null;
        int i;
        for (i = 0; i < size; i++) {
            // Inflating with the parent but attach set to false gives the view the parent's layout
            // params without attaching it; it is added explicitly below. The first dot starts
            // selected to match currentPage 0.
            view = inflater.inflate(R.layout.home_ad_ratio_img, viewFlipper, false);
            ImageView imageView01 = (ImageView) view.findViewById(R.id.home_ratio_img_01);
            if (i == 0) {
                imageView01.setBackgroundResource(R.drawable.home_img_ratio_selected);
            } else {
                imageView01.setBackgroundResource(R.drawable.home_img_ratio);
            }
            home_date_ratio_ly.addView(view);
            imageViewList.add(imageView01);
        }

        for (i = 0; i < size; i++) {
            ImageView imageView = (ImageView) inflater
                    .inflate(R.layout.ad_item_layout, viewFlipper,
                            false);
            // Loads the ad image asynchronously, showing the placeholder bitmap while it loads and
            // if it fails.
            finalBitmap.display(
                    imageView,
                    msg.Content.Ads.get(i).Img,
                    laodfailBitmap, laodfailBitmap);
            viewFlipper.addView(imageView);
        }

        // Page state resets here, after the views are rebuilt, so the dot index and the ad count
        // match the new children.
        adSize = size;
        currentPage = 0;

        // Only the first load starts the thread; later loads reuse the one already running.
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    private void recommendedShopTask() {
        // Fetches recommended shops. Success replaces the list and redraws the slots through
        // setData. LOGIN_CODE opens LoginActivity with the LOGIN extra set to ONE. Any other code,
        // or no result, shows a toast.
        AsyncTask<Void, Void, RecommendedShop> task = new AsyncTask<Void, Void, RecommendedShop>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected RecommendedShop doInBackground(
                    Void... params) {
                RecommendedShop msg = null;
                try {
                    msg = JsonHelper
                            .instance().recommendedShop();
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(
                    RecommendedShop result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {

                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        recommendedShopsDataList.clear();
                        recommendedShopsDataList.addAll(result.Content.shopSummarys);
                        setData(true);
                        viewflipper_scrollview.scrollTo(0, 0);
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(
                                    activity,
                                    result.Msg + "",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(
                                    activity,
                                    "获取推荐店铺失败",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(
                            activity,
                            "获取推荐店铺失败",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        task.execute();
    }

    private void recommendedTechniciansTask() {
        // Fetches recommended technicians and refills the adapter's list in place. The login and
        // failure handling match the shop task.
        AsyncTask<Void, Void, RecommendedTechnicians> task = new AsyncTask<Void, Void, RecommendedTechnicians>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected RecommendedTechnicians doInBackground(
                    Void... params) {
                RecommendedTechnicians msg = null;
                try {
                    msg = JsonHelper
                            .instance().recommendedTechnicians();
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(
                    RecommendedTechnicians result) {
                super.onPostExecute(result);
                if (result != null && result.Code != null) {

                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        recommendedTechniciansDataList.clear();
                        recommendedTechniciansDataList.addAll(result.Content.TechSummarys);
                        recommendedTechniciansAdapter.notifyDataSetChanged();
                        viewflipper_scrollview.scrollTo(0, 0);
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(
                                    activity,
                                    result.Msg + "",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(
                                    activity,
                                    "获取推荐技师失败",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(
                            activity,
                            "获取推荐技师失败",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        task.execute();
    }

    // Sends the chosen city to the server. Only on a success code does it start the ad, shop and
    // technician loads, then scroll to the top and redraw the current shops while the new ones are
    // fetched. On failure nothing reloads, and because the caller has already set the displayed
    // city, a later resume with the same city will not call this again.
    private void setCitytask(final String cityName) {
        AsyncTask<Void, Void, CityList> task = new AsyncTask<Void, Void, CityList>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected CityList doInBackground(
                    Void... params) {
                CityList msg = null;
                try {
                    msg = JsonHelper
                            .instance().getCityList(cityName);
                } catch (Exception e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(
                    CityList result) {
                super.onPostExecute(result);
                if (result != null && JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                    loadAdTask();
                    recommendedShopTask();
                    recommendedTechniciansTask();
                    viewflipper_scrollview.scrollTo(0, 0);
                    setData(true);
                }
            }
        };
        task.execute();
    }
}
