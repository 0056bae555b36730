/*
 * Displays one order fetched by its order number, shows a state label with only the actions its
 * status allows, and counts down the seconds left to pay. onCreate takes the number from a
 * serialized Order or a plain string extra, and each onResume refetches it. A successful fetch
 * runs setHideAndShow and then initData, which restarts the countdown. Pay, cancel and delete each
 * run as an AsyncTask whose result may lead to a reload, a new screen or login, with failures
 * shown as toasts. Navigation waits for one location fix, then offers app or web routing from that
 * fix to the shop coordinates stored as "longitude|latitude".
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.AlertDialogUtils;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * The activity is the click listener for the top back button and for the five action views, until
 * setHideAndShow gives the views of the current status their own listeners.
 */
public class PendingPaymentOrderActivity extends Activity implements
        OnClickListener {
    /**
     * Detail views bound by id in initView and refilled by initData after every successful fetch.
     * The ids do not follow the field names; for example arriveTimeTv is R.id.towTv.
     */
    private TextView arriveTimeTv, serviceTimeTv, shopNameTv, techNamesTv, orderNoTv, appendTv, orderAmountTv, scoreDeductionTv, xiadanshijianTv, expireTimeTv, orderStateTv;
    private TextView quxiaoyuyueBtn, pingjiaBtn, daohangBtn, shanchuBtn;
    private Button fukuanBtn;
    private LinearLayout tipsLayout;
    private TextView payModeTv, paidAmountTv;
    /**
     * Shown when navigation starts locating and dismissed by MyLocationListenner on the first fix.
     */
    private ProgressDialog locatingDialog;

    private Activity activity;

    /**
     * Order number sent to every detail fetch. Both onCreate paths append "", so a missing string
     * extra becomes the text "null" rather than a null reference.
     */
    private String oredrNum = "";
    /**
     * Seconds left to pay. The countdown thread decrements it while the handler reads it on the
     * main thread, so it is volatile.
     */
    private volatile int countdown = 0;
    /**
     * Loop flag of the countdown thread. It is cleared on the back key, the top back button,
     * onDestroy and by the handler at zero. Nothing sets it back to true, so after it is cleared a
     * later setCountdown starts a thread whose loop exits at once.
     */
    private volatile boolean countdownRunning = true;

    /**
     * The order shown. It is set from the intent when onCreate finds a serialized Order, and
     * otherwise stays null until the first successful fetch replaces it. The action handlers all
     * read it.
     */
    private Order orderInfo;

    BitmapDescriptor mCurrentMarker;
    /**
     * Replaced by each location() call and stopped by the listener on its first fix, or by
     * onDestroy.
     */
    private LocationClient mLocClient;
    MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * Holds the navigation popup so each of its buttons can dismiss it.
     */
    PopupWindow pop;
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    Button requestLocButton;
    boolean isFirstLoc = true;// 是否首次定位

    // 支付相关
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Payment channel codes, compared with PayModeInfo for the label and with PayMode for the
     * amounts. CHANNEL_YE ("balance") is the member-card mode that shows the member price and the
     * score deduction.
     */
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_UPMP = "upmp";
    private static final String CHANNEL_YE = "balance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous listeners and AsyncTasks can use the activity as their
        // Context.
        activity = PendingPaymentOrderActivity.this;
        setContentView(R.layout.activity_pending_payment_order);
        BaseApplication.addActivity(activity);
        // Must follow setContentView, since every findViewById in initView looks in that layout.
        initView();

        // The main path expects extras holding a Bundle under "intent", which holds a serialized
        // Order under "bundle". That is the same shape the evaluation button sends. A missing
        // extra or bundle throws here and falls through to the catch.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            Bundle abundle = bundle.getBundle("intent");
            orderInfo = (Order) abundle.getSerializable("bundle");
            oredrNum = orderInfo.OrderNum + "";
        } catch (Exception e) {
            // Fallback for callers that pass only the order number as a string. orderInfo is not
            // set here.
            oredrNum = getIntent().getStringExtra("pendingPayment")+"";
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.topTitleTv)).setText("订单详情");
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);

        orderStateTv = (TextView) findViewById(R.id.orderStateTv);
        tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
        quxiaoyuyueBtn = (TextView) findViewById(R.id.quxiaoyuyueBtn);
        pingjiaBtn = (TextView) findViewById(R.id.pingjiaBtn);
        fukuanBtn = (Button) findViewById(R.id.fukuanBtn);
        shanchuBtn = (TextView) findViewById(R.id.shanchuBtn);
        daohangBtn = (TextView) findViewById(R.id.daohangBtn);
        payModeTv = (TextView) findViewById(R.id.payModeTv);

        // Every action starts hidden. Only a successful fetch, through setHideAndShow, shows the
        // ones for the order's status.
        pingjiaBtn.setVisibility(View.GONE);
        fukuanBtn.setVisibility(View.GONE);
        shanchuBtn.setVisibility(View.GONE);
        quxiaoyuyueBtn.setVisibility(View.GONE);
        daohangBtn.setVisibility(View.GONE);
        pingjiaBtn.setOnClickListener(this);
        fukuanBtn.setOnClickListener(this);
        shanchuBtn.setOnClickListener(this);
        quxiaoyuyueBtn.setOnClickListener(this);
        daohangBtn.setOnClickListener(this);

        arriveTimeTv = (TextView) findViewById(R.id.towTv);
        serviceTimeTv = (TextView) findViewById(R.id.fourTv);
        shopNameTv = (TextView) findViewById(R.id.sixTv);
        techNamesTv = (TextView) findViewById(R.id.eightTv);
        orderNoTv = (TextView) findViewById(R.id.orderNoTv);
        appendTv = (TextView) findViewById(R.id.appendTv);
        orderAmountTv = (TextView) findViewById(R.id.one);
        scoreDeductionTv = (TextView) findViewById(R.id.three);
        xiadanshijianTv = (TextView) findViewById(R.id.xiadanshijianTv);
        paidAmountTv = (TextView) findViewById(R.id.oneTvTv);
        expireTimeTv = (TextView) findViewById(R.id.expireTimeTv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking runs only when the application flag is set. onPause checks the same flag,
        // so the calls stay paired.
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onResume(this);
        }
        // Fetching in onResume rather than onCreate reloads the status and actions whenever the
        // screen returns, such as after login or evaluation. Each call builds a new task and
        // progress dialog.
        getOrderDetailTask(oredrNum);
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
        // Ends the countdown and the locating however the screen was closed.
        countdownRunning = false;
        // mLocClient is null unless navigation has started locating.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // A back-key down is consumed here and never reaches super. Clearing countdownRunning ends the
        // countdown loop. The stop call is wrapped because it can throw, including
        // when no countdown ever started and thread is null.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            countdownRunning = false;
            try {
                thread.stop();
            } catch (Exception e) {
            }
            activity.finish();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Shows the state label and the actions allowed for orderInfo.Status: 0 pay, 1 navigate or
     * cancel, 2 and 3 evaluate, 5 delete. Any other value shows only "未知". All actions are hidden
     * first, so a refetch whose status changed drops those of the old status.
     */
    private void setHideAndShow() {
        pingjiaBtn.setVisibility(View.GONE);
        fukuanBtn.setVisibility(View.GONE);
        shanchuBtn.setVisibility(View.GONE);
        quxiaoyuyueBtn.setVisibility(View.GONE);
        daohangBtn.setVisibility(View.GONE);

        if (orderInfo.Status == 0) {// 等待付款
            // The tips layout shows only for an unpaid order; every other branch hides it.
            tipsLayout.setVisibility(View.VISIBLE);
            orderStateTv.setText("待付款");
            fukuanBtn.setVisibility(View.VISIBLE);
            // This replaces the activity as the listener, so a tap goes straight to repay.
            fukuanBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    repay();
                }
            });

        } else if (orderInfo.Status == 1) {// 预约成功
            tipsLayout.setVisibility(View.GONE);
            orderStateTv.setText("预约成功");
            daohangBtn.setVisibility(View.VISIBLE);
            daohangBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same coordinate checks as daohang(); see there for how a malformed position
                    // is caught.
                    if (!orderInfo.Shop.Position.equals("")&&(orderInfo.Shop.Position+"").indexOf("|")!= -1) {
                        String pos = orderInfo.Shop.Position;
                        String[] coor = pos.split("\\|");
                        try {
                            if (coor!=null) {
                                if (!coor[0].equals("")&&!coor[1].equals("")) {
                                    // The dialog stays up until MyLocationListenner receives a
                                    // non-null fix.
                                    locatingDialog = ProgressDialogUtils
                                            .creatWithMsg(activity, "正在定位");
                                    locatingDialog.show();
                                    location();
                                }else {
                                    BaseApplication.showToast(activity,
                                            "服务店铺坐标数据有误,不能导航");
                                }
                            }else {
                                BaseApplication.showToast(activity,
                                        "服务店铺坐标数据有误,不能导航");
                            }
                        }catch (Exception e){
                            BaseApplication.showToast(activity,
                                    "服务店铺坐标数据有误,不能导航");
                        }
                    }else {
                        BaseApplication.showToast(activity,
                                "服务店铺坐标数据有误,不能导航");
                    }
                }
            });

            // Cancelling is offered only for a confirmed booking (status 1), and it goes through a
            // confirmation dialog first.
            quxiaoyuyueBtn.setVisibility(View.VISIBLE);
            quxiaoyuyueBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelOrderDialog();
                }
            });
        } else if (orderInfo.Status == 2 || orderInfo.Status == 3) {// 待评价
            tipsLayout.setVisibility(View.GONE);
            orderStateTv.setText("待评价");
            pingjiaBtn.setVisibility(View.VISIBLE);
            pingjiaBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The order travels in the same nested bundle shape onCreate reads, so the
                    // evaluation screen gets the freshly fetched order.
                    Intent intent = new Intent(activity,
                            OrderEvaluationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle", orderInfo);
                    intent.putExtra("intent", bundle);
                    startActivity(intent);
                }
            });
        } else if (orderInfo.Status == 5) {//已完成
            tipsLayout.setVisibility(View.GONE);
            orderStateTv.setText("已完成");
            shanchuBtn.setVisibility(View.VISIBLE);
            shanchuBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike cancel, delete starts its request at once with no confirmation.
                    deleteOrderTask();
                }
            });
        }
        else {
            tipsLayout.setVisibility(View.GONE);
            orderStateTv.setText("未知");
        }
    }

    private void cancelOrderDialog() {
        // With cancel and outside taps disabled below, only the dialog's two buttons close it. OK
        // dismisses first, so the dialog is gone before the progress dialog of cancelOrderTask
        // appears.
        final Dialog dialog = new Dialog(activity, R.style.myDialog);
        dialog.setContentView(R.layout.cancel_order_dialog_layout);
        dialog.findViewById(R.id.okTV).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cancelOrderTask();
                    }
                });
        dialog.findViewById(R.id.cancelTv).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Fills the detail views from orderInfo and ends by restarting the countdown. It is called
     * only from a successful fetch, right after setHideAndShow.
     */
    private void initData() {
        orderNoTv.setText(orderInfo.OrderNum + "");
        arriveTimeTv.setText(orderInfo.ArriveTime + "");
        serviceTimeTv.setText(orderInfo.ServiceTime + "分钟");
        shopNameTv.setText(orderInfo.Shop.Name + "");

        String techNames = "";
        // Each technician name is followed by a comma; for example A and B give "A,B,". The
        // trailing comma is cut below.
        int length = orderInfo.Tech.size();
        for (int i = 0; i < length; i++) {
            techNames += orderInfo.Tech.get(i).Name + ",";
        }
        try {
            // Drops the trailing comma. With no technicians techNames is "", substring(0, -1) throws,
            // and the catch leaves it empty.
            techNames = techNames.substring(0, techNames.length() - 1);
        } catch (Exception e) {
        }
        techNamesTv.setText(techNames + "");

        xiadanshijianTv.setText("下单时间  " + orderInfo.CreateAt);
        orderAmountTv.setText(orderInfo.Price + "");
        String tempString = "";
        // Additional services get a comma only between names; for example A and B give "A,B". With
        // none the text is "无".
        int seriLength = orderInfo.AddServices.size();
        for (int i = 0; i < seriLength; i++) {
            tempString += orderInfo.AddServices.get(i).Name;
            if (i != seriLength - 1) {
                tempString += ",";
            }
        }
        if (seriLength == 0) {
            tempString = "无";
        }
        appendTv.setText(tempString);

        // Known channel codes map to labels, and both "balance" and "余额" show as the member card.
        // Any other non-empty value is shown as is, and an empty one as "未知".
        if (!orderInfo.PayModeInfo.equals("")) {
            tempString = orderInfo.PayModeInfo + "";

            if (orderInfo.PayModeInfo.equals(CHANNEL_YE)) {
                tempString = "常乐会员卡支付";
            } else if (orderInfo.PayModeInfo.equals(CHANNEL_ALIPAY)) {
                tempString = "支付宝支付";
            } else if (orderInfo.PayModeInfo.equals(CHANNEL_WECHAT)) {
                tempString = "微信支付";
            } else if (orderInfo.PayModeInfo.equals(CHANNEL_UPMP)) {
                tempString = "银联支付";
            } else if (orderInfo.PayModeInfo.equals("余额")) {
                tempString = "常乐会员卡支付";
            } else {
                tempString = orderInfo.PayModeInfo + "";
            }
            payModeTv.setText(tempString);

        } else {
            payModeTv.setText("未知");
        }

        // PayMode, not PayModeInfo, picks the amounts. In the balance mode the paid amount is
        // VipPrice, and the deduction row shows DecreseScore divided by 10 as a float, so 150
        // shows "-15.0". Otherwise the paid amount is Price and both deduction views are hidden.
        if (orderInfo.PayMode.equals(CHANNEL_YE)){
            findViewById(R.id.jifenzhekou).setVisibility(View.VISIBLE);
            findViewById(R.id.three).setVisibility(View.VISIBLE);
            paidAmountTv.setText(orderInfo.VipPrice+"");
            scoreDeductionTv.setText("-"+orderInfo.DecreseScore/10f);
        }else {
            paidAmountTv.setText(orderInfo.Price+"");
            findViewById(R.id.jifenzhekou).setVisibility(View.GONE);
            findViewById(R.id.three).setVisibility(View.GONE);
        }
        // EffectPayTime is taken as seconds, since the handler formats countdown with /60 and %60.
        // Each fetch resets the value, and a thread still running keeps counting from the new
        // number.
        countdown = orderInfo.EffectPayTime;
        setCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pingjiaBtn:
                Intent intent = new Intent(activity,
                        OrderEvaluationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle", orderInfo);
                intent.putExtra("intent", bundle);
                startActivity(intent);
                break;
            // Once setHideAndShow shows fukuanBtn, it also gives the button its own listener,
            // which likewise calls repay().
            case R.id.fukuanBtn:
                repay();
                break;
            case R.id.daohangBtn:
                daohang();
                break;
            // Same exit as the back key in dispatchKeyEvent: the countdown flag is cleared before
            // finishing.
            case R.id.topBackBtn:
                countdownRunning = false;
                try {
                    thread.stop();
                } catch (Exception e) {
                }
                activity.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Compares VipPrice with the stored balance whatever the pay mode. For example, VipPrice 120
     * against a balance of 100 opens the short-balance dialog, while 80 against 100 sends the
     * payment request.
     */
    private void repay() {
        if (orderInfo.VipPrice>BaseApplication.blance){
            showCallDialog();
        }else {
            orderPay(orderInfo.OrderNum+"");
        }
    }

    /**
     * Shown when the balance is short. With cancel and outside taps disabled, only its two buttons
     * close it.
     */
    private void showCallDialog() {
        final Dialog dialog = new Dialog(activity,R.style.myDialog);
        dialog.setContentView(R.layout.yue_buzu_dialog_layout);
        dialog.findViewById(R.id.callTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.notCallTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Accepts Position only when it is non-empty and contains "|". The split takes a regex, so the
     * pipe is escaped, and "121.47|31.23" gives two parts. "121.47|" splits to one part, so
     * coor[1] throws and the catch shows the same toast as the other failures. A valid position
     * shows the locating dialog and starts location().
     */
    private void daohang(){
        if (!orderInfo.Shop.Position.equals("")&&(orderInfo.Shop.Position+"").indexOf("|")!= -1) {
            String pos = orderInfo.Shop.Position;
            String[] coor = pos.split("\\|");
            try {
                if (coor!=null) {
                    if (!coor[0].equals("")&&!coor[1].equals("")) {
                        locatingDialog = ProgressDialogUtils
                                .creatWithMsg(activity, "正在定位");
                        locatingDialog.show();
                        location();
                    }else {
                        BaseApplication.showToast(activity,
                                "服务店铺坐标数据有误,不能导航");
                    }
                }else {
                    BaseApplication.showToast(activity,
                            "服务店铺坐标数据有误,不能导航");
                }
            }catch (Exception e){
                BaseApplication.showToast(activity,
                        "服务店铺坐标数据有误,不能导航");
            }
        }else {
            BaseApplication.showToast(activity,
                    "服务店铺坐标数据有误,不能导航");
        }
    }

    /**
     * Sends the cancel request off the main thread, and a thrown exception becomes a null result
     * reported as "取消订单失败". Success finishes the screen. The login code opens LoginActivity with
     * the LOGIN extra and leaves this screen underneath.
     */
    private void cancelOrderTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            // Created with the task and shown in onPreExecute. onPostExecute dismisses it on every
            // outcome before reading the result.
            ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "取消订单中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }


            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().cancelOrder(
                            orderInfo.OrderNum + "", orderInfo.OrderNum + "");
                } catch (Exception ex) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        activity.finish();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, result.Msg + "",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "取消订单失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "取消订单失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        task.execute();

    }

    /**
     * Fetches the order by number. A null result or a null Code fails with a toast. Success
     * replaces orderInfo, using an empty Order when the content holds none.
     */
    private void getOrderDetailTask(final String orderNum) {
        AsyncTask<Void, Void, Order> task = new AsyncTask<Void, Void, Order>() {
            ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "正在获取订单详情...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }


            @Override
            protected Order doInBackground(Void... params) {
                Order order = null;
                try {
                    order = JsonHelper.instance().orderDetail(orderNum);
                } catch (Exception ex) {
                }
                return order;
            }

            @Override
            protected void onPostExecute(Order result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        if (result.Content.order != null) {
                            orderInfo = result.Content.order;
                        } else {
                            orderInfo = new Order();
                        }
                        // setHideAndShow resets the actions before initData fills the views and
                        // restarts the countdown.
                        setHideAndShow();
                        initData();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, result.Msg,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取订单详情失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(activity, "获取订单详情失败", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        };
        task.execute();

    }

    /**
     * Requests payment for the shown order. On success it toasts the server message and refetches
     * by oredrNum, so the status and actions update.
     */
    private void repayTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "订单支付中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().repay(
                            orderInfo.OrderNum + "");
                } catch (Exception ex) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Toast.makeText(activity, result.Msg+"",
                                Toast.LENGTH_SHORT).show();
                        getOrderDetailTask(oredrNum);
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, result.Msg + "",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "订单支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "订单支付失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();

    }

    /**
     * Uses the same repay request as repayTask but reads the reply differently. A non-empty charge
     * is handed to the payment activity through pingPay, and success without a charge goes
     * straight to the success page. Code "118" shows the server message, falling back to "支付失败" if
     * that toast throws.
     */
    private void orderPay(final String orderNum) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "支付中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }


            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().repay(orderNum);
                } catch (Exception ex) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // A null result or a null Code counts as failure and shows "支付失败".
                if (result != null && result.Code != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // charge is checked for null before equals, so a missing charge takes the
                        // success-page path.
                        if (result.charge!=null&&!result.charge.equals("")){
                            pingPay(result.charge+"");
                        }else {
                            intoPaySccPage();
                        }
                    } else if (result.Code.equals("118")) {
                        try {
                            Toast.makeText(activity, result.Msg,
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, result.Msg + "",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Starts the payment entry activity in this app's own package by explicit component, passing
     * the charge under the payment SDK's extra key. The outcome returns to onActivityResult under
     * REQUEST_CODE_PAYMENT.
     */
    private void pingPay(String charge) {
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        ComponentName componentName = new ComponentName(
                packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is read for pay_result. Other result codes and unknown pay_result
            // values show nothing. The code passed to showPayResult is 0 only for success.
            if (resultCode == Activity.RESULT_OK) {
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    showPayResult(0, "支付成功");
                } else if (result.equals("fail")) {
                    showPayResult(-1, "支付失败");
                } else if (result.equals("cancel")) {
                    showPayResult(-1, "取消支付");
                } else if (result.equals("invalid")) {
                    showPayResult(-1, "未找到支付控件");
                }
            }
        }
    }

    /**
     * Shows the outcome text in an alert built by AlertDialogUtils. resultCode is final so the OK
     * callback can read it.
     */
    private void showPayResult(final int resultCode, String result) {
        AlertDialogUtils.setAlertDialog(activity, result, false,
                new AlertDialogUtils.DialogOkBtnCallBack() {

                    @Override
                    public void callBack() {
                        if (resultCode == 0) {
                        }
                    }
                });
    }

    /**
     * Picks the paid amount the same way initData does: VipPrice for the balance mode, Price
     * otherwise. The success page gets the order number, amount, pay mode code and shop position,
     * and this screen finishes so back does not return to it.
     */
    private void intoPaySccPage() {
        String payMoney = "";
        if (orderInfo.PayMode.equals(CHANNEL_YE)){
            payMoney = orderInfo.VipPrice+"";
        }else {
            payMoney = orderInfo.Price+"";
        }
        Intent intent = new Intent(activity, PaySccActivity.class);
        intent.putExtra("orderNum", orderInfo.orderNum + "");
 	        intent.putExtra("payMoney", payMoney+"");
		        intent.putExtra("type", orderInfo.PayModeInfo + "");
        intent.putExtra("coordinate", orderInfo.Shop.Position+"");
        startActivity(intent);
        activity.finish();
    }



    /**
     * Each call builds a new client with the listener, GPS on, bd09ll coordinates, a 1000 ms scan
     * span and address lookup, then starts it.
     */
    private void location() {
        // A client still waiting for its fix is stopped before it is replaced.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 初始化定位
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms span asks for a fix every second. The listener stops the client on the first
        // non-null fix, so the popup opens once per tap.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Inflates the three-choice popup: app navigation, web navigation or close. Each choice
     * dismisses pop before acting. The popup wraps its width, fills the height and is anchored to
     * the bottom of lineView.
     */
    private void navigationPopup(double orderLong,double orderLat,double myLong,double myLat){
        View popupView = LayoutInflater.from(activity).inflate(R.layout.navigation_popup, null);
        popupView.findViewById(R.id.startBaiDuNavigationAppBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                startAppNavi(orderLong,orderLat,myLong,myLat);
            }
        });
        popupView.findViewById(R.id.startWebNavigationAppBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                startWebNavi(orderLong,orderLat,myLong,myLat);
            }
        });
        popupView.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop = PopupWindowUtils.popupWindowWithNoBg(activity, popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.showAtLocation((View) findViewById(R.id.lineView), Gravity.BOTTOM, 0, 0);
    }

    /**
     * LatLng takes latitude first, so the arguments are reordered as (lat, long). When the map app
     * cannot navigate, BaiduMapAppNotSupportNaviException is caught and the dialog offers to fetch
     * the latest app.
     */
    public void startAppNavi(double orderLong,double orderLat,double myLong,double myLat) {
        // 点击启动百度地图导航
        // 构建 导航参数
        LatLng pt1 = new LatLng(myLat, myLong);
        LatLng pt2 = new LatLng(orderLat, orderLong);

        NaviPara para = new NaviPara();
        para.startPoint = pt1;
        para.startName = "从这里开始";
        para.endPoint = pt2;
        para.endName = "到这里结束";
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaiduMapNavigation.getLatestBaiduMapApp(activity);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Uses the same start and end points as startAppNavi, without names, and opens them as web
     * navigation.
     */
    public void startWebNavi(double orderLong,double orderLat,double myLong,double myLat) {
        // 点击启动百度地图导航
        // 构建 导航参数
        LatLng pt1 = new LatLng(myLat, myLong);
        LatLng pt2 = new LatLng(orderLat, orderLong);
        NaviPara para = new NaviPara();
        para.startPoint = pt1;
        para.endPoint = pt2;
        BaiduMapNavigation.openWebBaiduMapNavi(para, this);
    }

    /**
     * Deletes the order; success toasts the server message and finishes. A thrown request gives a
     * null result and the "删除订单失败" toast. Other non-login codes toast result.Msg as text.
     */
    private void deleteOrderTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils
                    .creatWithMsg(activity, "删除订单中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }


            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    resultMsg = JsonHelper.instance().delete(
                            orderInfo.OrderNum + "");
                } catch (Exception ex) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Toast.makeText(activity, result.Msg+"",
                                Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else {
                        if (result.Msg != null && !result.Msg.equals("")) {
                            Toast.makeText(activity, result.Msg + "",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, result.Msg + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "删除订单失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();

    }

    /**
     * Starts only when countdown is positive and no worker is running; a running one goes on
     * with the new countdown. The worker decrements once per second and posts message 1, and all
     * view changes happen in the handler.
     */
    private void setCountdown() {
        if (countdown > 0 && (thread == null || !thread.isAlive())) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (countdownRunning) {
                        try {
                            // An interrupted sleep is logged and the loop still decrements, so
                            // that step can be shorter than a second.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The loop runs until countdownRunning is cleared; the handler clears it when
                        // countdown reaches 0.
                        countdown = countdown - 1;
                        // The handler was built on the main thread, so message 1 moves the view
                        // updates there.
                        handler.sendEmptyMessage(1);

                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Current countdown worker, kept so setCountdown can check isAlive() and the exit paths can
     * stop it.
     */
    Thread thread;
    /**
     * Created in a field initializer during construction on the main thread, so its messages run
     * there and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (msg.what == 1) {
                // Formats minutes and seconds to at least two digits: 125 gives "02分钟05秒", 59
                // gives "00分钟59秒", and 6000 gives "100分钟00秒".
                if (countdown > 0) {
                    String m = countdown/60+"";
                    if (m.length()<2){
                        m = "0"+m;
                    }
                    String s = countdown%60+"";
                    if (s.length()<2){
                        s = "0"+s;
                    }
                    expireTimeTv.setText(m+"分钟"+ s+"秒");
                } else {
                    countdownRunning = false;
                    try {
                        thread.stop();
                    } catch (Exception e) {
                    }
                    fukuanBtn.setEnabled(false);
                }
                // Returning true marks message 1 as handled; other what values return false.
                result = true;
            }
            return result;
        }
    });

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the client keeps running and the locating dialog stays up.
            if (location == null)
                return;
            // Stopped on the first fix so the later one-second updates do not open more popups.
            mLocClient.stop();
            if (locatingDialog != null && locatingDialog.isShowing()) {
                locatingDialog.dismiss();
            }
            double myLong = location.getLongitude();
            double myLat = location.getLatitude();

            // Reads the shop position again as longitude then latitude, matching the checks
            // daohang made before locating. For example, "121.47|31.23" gives 121.47 and 31.23.
            String pos = orderInfo.Shop.Position;
            String[] coor = (pos+"").split("\\|");
            double orderLong = Double.parseDouble(coor[0]);
            double orderLat = Double.parseDouble(coor[1]);

            navigationPopup(orderLong, orderLat, myLong, myLat);

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
