/*
 * Drives the booking confirmation step: booking details arrive as Intent extras, the chosen
 * technicians are listed, and price() asks the server for the amount under the current payType,
 * isUseScore and extraIdsStr, running again after each of those changes. Its reply sets
 * IsAddService, the shown amounts, the channel labels and whether confirming is allowed.
 * Confirming calls orderPayTask, which opens PaySccActivity for balance payments or hands the
 * returned charge to a payment activity whose answer arrives in onActivityResult. A chain of
 * one-second tasks counts Time down and closes the page at zero, and backing out sends a silent
 * cancel request first.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.MoreServiceList;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.Technician;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.AlertDialogUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

// 订单确认页面
public class OrderConfirmationActivity extends Activity implements OnClickListener {
    /**
     * 订单id
     */
    private String orderNum = "";
    /**
     * 位置坐标
     */
    private String Position = "";
    /**
     * Same object as this; the anonymous listeners and AsyncTask callbacks below use it as their
     * Context and to call finish().
     */
    private Activity activity;
    /**
     * 更多服务是否可用 0 不可用 1 可用
     */
    private int IsAddService = 0;
    /**
     * 倒计时的剩余秒数
     */
    private int Time = 599 - 300;
    /**
     * 支付参数
     */
    private String technicianId = "";// 技师id用，连接的字符串
    // 服务人数
    private String yuyuerenshu;
    // 到达时间
    private String arriveTime;
    // 服务时长
    private String serviceTime;
    // 店铺id
    private String shopId;
    // 商圈
    private String Region;
    // 店铺名
    private String name;
    /**
     * 技师
     */
    private ArrayList<Technician> chooseTechnician;

    // 更多服务
    private static final int REQUEST_CODE_GRT_MORE = 5;
    // 已选更多服务名称
    private TextView moreServiceTv;

    /**
     * 温馨提示
     */
    private TextView tipsTv;
    /**
     * 确认按钮
     */
    private Button confirmationPaymentBtnTv;
    /**
     * 到达时间
     */
    private TextView arriveTimeTv;
    /**
     * 服务时长
     */
    private TextView serviceTimeTv;
    /**
     * 技师组
     */
    private LinearLayout chooseTechnicianRelativeLayout;
    /**
     * 店铺名及商圈
     */
    private TextView shopNameTv;
    /**
     * 服务价格1
     */
    private TextView dazhejineTv;
    /**
     * 服务价格2
     */
    private TextView yueJinTv;
    /**
     * 折扣/余额支付
     */
    private TextView zhekouzhiTv;
    /**
     * 支付方式名称
     */
    private TextView payModeNameTv;
    /**
     * 倒计时
     */
    private TextView daojishiTv;
    /**
     * 充值布局
     */
    private RelativeLayout chongzhiLayout;
    /**
     * 积分抵扣布局
     */
    private RelativeLayout jifendikouLayout;
    /**
     * 积分抵扣总布局
     */
    private LinearLayout showJifenDikouLayout;
    /**
     * 是否使用积分抵扣复的
     */
    private CheckBox useCheckBox;
    /**
     * 积分抵扣
     */
    private TextView jifedikouTv;
    /**
     * 支付方式
     */
    private String payType = "";
    /**
     * 支付的订单号
     */
    private String payOrderNum = "";
    /**
     * 存放额外服务id的字符串
     */
    private String extraIdsStr = "";

    /**
     * 购买金额
     */
    private float amoney = 0f;

    /**
     * 是否使用了积分抵扣,0/1
     */
    private String isUseScore = "0";

    /**
     * 当前余额
     */
    private TextView dangqianyueTv;

    /**
     * 实际金额
     */
    private TextView shijijine;

    /**
     * 余额支付
     */
    private TextView yuezhifu;

    /**
     * 1余额支付勾选
     */
    ImageView yuePayIv;
    /**
     * 2银联支付勾选
     */
    ImageView yinLianIv;
    /**
     * 3支付宝支付勾选
     */
    ImageView zhifubaoIv;
    /**
     * 4微信支付勾选
     */
    ImageView weixinIv;// 微信支付

    /**
     * Channel codes sent to the server as payType; setChoose, price() and orderPayTask compare
     * payType against them, and onCreate starts it at CHANNEL_YE.
     */
    private static final String CHANNEL_UPMP = "upacp";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_YE = "balance";
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_BFB = "bfb";

    // 支付页面请求码
    private static final int REQUEST_CODE_PAYMENT = 1;

    public static String moreServiceString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_order_confirmation);
        BaseApplication.addActivity(activity);
        inflater = LayoutInflater.from(this);
        // Balance is the starting channel, so the first price() call and the marks in the pay-type
        // dialog assume CHANNEL_YE until the user picks another.
        payType = CHANNEL_YE;//付款方式默认余额

        // The order matters: initView fills the view fields that initData writes to, getIntentData
        // loads the extras initData reads, and initData builds technicianId before price() sends
        // it. price() and getTipsTask use execute(), which queues them on AsyncTask's serial
        // executor, so the tips request starts after the price request ends.
        initView();
        getIntentData();
        initData();
        timeTask();
        price();
        getTipsTask();
    }

    /**
     * Looks up every view field used later and makes this activity the click handler for the back
     * button, the more-services row, the pay-type row, the recharge row and the confirm button;
     * onClick dispatches on the view id.
     */
    private void initView() {
        TextView tv = (TextView) findViewById(R.id.topTitleTv);
        tv.setText("订单确认");
        shijijine = (TextView) findViewById(R.id.shijijine);
        tipsTv = (TextView) findViewById(R.id.tipsTv);
        moreServiceTv = (TextView) findViewById(R.id.moreServiceTv);
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        findViewById(R.id.gengDuoFuWuLayout).setOnClickListener(this);
        confirmationPaymentBtnTv = (Button) findViewById(R.id.confirmationPaymentBtnTv);
        confirmationPaymentBtnTv.setOnClickListener(this);
        findViewById(R.id.choosePayTypeRelativeLayout).setOnClickListener(this);
        findViewById(R.id.chongzhiLayout).setOnClickListener(this);
        chooseTechnicianRelativeLayout = (LinearLayout) findViewById(R.id.chooseTechnicianRelativeLayout);
        // arriveTimeTv, serviceTimeTv, shopNameTv and payModeNameTv are bound to the ids towTv,
        // fourTv, sixTv and oneTv; initData and price() fill them.
        arriveTimeTv = (TextView) findViewById(R.id.towTv);
        serviceTimeTv = (TextView) findViewById(R.id.fourTv);
        shopNameTv = (TextView) findViewById(R.id.sixTv);
        dazhejineTv = (TextView) findViewById(R.id.dazhejineTv);
        yueJinTv = (TextView) findViewById(R.id.yueJinTv);
        yuezhifu = (TextView) findViewById(R.id.yuezhifu);
        zhekouzhiTv = (TextView) findViewById(R.id.zhekouzhiTv);
        payModeNameTv = (TextView) findViewById(R.id.oneTv);
        daojishiTv = (TextView) findViewById(R.id.daojishiTv);
        showJifenDikouLayout = (LinearLayout) findViewById(R.id.showJifenDikouLayout);
        useCheckBox = (CheckBox) findViewById(R.id.useCheckBox);
        jifendikouLayout = (RelativeLayout) findViewById(R.id.jifendikouLayout);
        chongzhiLayout = (RelativeLayout) findViewById(R.id.chongzhiLayout);
        // setFlags replaces the paint's flags with strike-through plus anti-alias; price() writes
        // orderPrice.Price into this view next to the VipPrice amounts.
        shijijine.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        jifedikouTv = (TextView) findViewById(R.id.jifedikouTv);
        // Toggling the checkbox switches isUseScore between "1" and "0" and requests the price
        // again, so the amounts and the balance check follow the choice.
        useCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isUseScore = "1";
                } else {
                    isUseScore = "0";
                }
                price();
            }
        });
    }

    /**
     * getExtras() must return a bundle here, and chooseTechnician must hold a list because
     * initData iterates it; a missing string extra leaves its field null.
     */
    private void getIntentData() {
        yuyuerenshu = getIntent().getExtras().getString("yuyuerenshu");
        arriveTime = getIntent().getExtras().getString("arriveTime");
        serviceTime = getIntent().getExtras().getString("serviceTime");
        shopId = getIntent().getExtras().getString("shopId");
        Region = getIntent().getExtras().getString("Region");
        name = getIntent().getExtras().getString("name");
        orderNum = getIntent().getExtras().getString("orderNum");
        Position = getIntent().getExtras().getString("Position");
        // The cast is unchecked, so a list holding other element types would fail only when
        // initData reads an element.
        chooseTechnician = (ArrayList<Technician>) getIntent().getExtras().getSerializable("chooseTechnician");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics hooks run only when BaseApplication.use_youmeng_Statistics is set; onPause
        // checks the same flag, so each resume report has a matching pause report.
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

    private LayoutInflater inflater;

    // 初始化显示的数据
    private void initData() {
        // Fixed starting text for the countdown; timeTask overwrites it after the first tick with
        // the value of Time.
        daojishiTv.setText("5分" + "" + "00秒");
        try {
            // serviceTime is divided by 60 with integer division, so "90" shows 1 and "150" shows
            // 2.
            int time = Integer.parseInt(serviceTime) / 60;
            serviceTimeTv.setText("" + time);
        } catch (Exception e) {
            // A null or non-numeric serviceTime makes parseInt throw NumberFormatException, and
            // the raw text is shown instead; null shows as "null".
            serviceTimeTv.setText("" + serviceTime);
        }
        arriveTimeTv.setText("" + arriveTime);
        // The shop line reads name(Region); a missing extra shows as "null" in it.
        shopNameTv.setText(name + "(" + Region + ")");
        // Builds technicianId as the comma-joined Ids while adding one row per technician, e.g.
        // Ids 12 and 34 give "12,34," before the trailing comma is cut below.
        for (int i = 0; i < chooseTechnician.size(); i++) {
            technicianId += chooseTechnician.get(i).Id + ",";
            // attachToRoot is false so the row gets the container's layout params without being
            // attached yet; addView below attaches it once.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_jishi_layout, chooseTechnicianRelativeLayout, false);
            TextView nameTv = (TextView) layout.findViewById(R.id.nameTv);
            TextView priceTv = (TextView) layout.findViewById(R.id.priceTv);
            nameTv.setText("" + chooseTechnician.get(i).Name);
            priceTv.setText("￥" + chooseTechnician.get(i).Price);
            chooseTechnicianRelativeLayout.addView(layout);
        }
        try {
            // Drops the trailing comma, "12,34," becoming "12,34". With no technicians the string
            // is empty, substring(0, -1) throws, and the empty value is kept.
            technicianId = technicianId.substring(0, technicianId.length() - 1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBackBtn:
                showExitDialog();
                break;
            case R.id.gengDuoFuWuLayout:
                // IsAddService stays 0 until a successful price() reply sets it, so before that
                // the more-services row only shows a toast; values other than 0 and 1 do nothing.
                if (IsAddService == 0) {
                    BaseApplication.showToast(activity, "当前不允许选择更多服务");
                } else if (IsAddService == 1) {
                    // MoreServicesActivity.addServices works as a static cache: when it is already
                    // filled the list is reused without a request; otherwise getMoreServiceTask
                    // fetches it and opens the screen itself.
                    if (MoreServicesActivity.addServices == null) {
                        getMoreServiceTask(shopId);
                    } else {
                        Intent intent = new Intent(activity, MoreServicesActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GRT_MORE);
                    }
                }
                break;
            //选择支付方式弹框调用
            case R.id.choosePayTypeRelativeLayout:
                showChoosePayTypeDialog();
                break;
            case R.id.chongzhiLayout:
                //调出充值页面
                Intent intent = new Intent(activity, AccountRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.confirmationPaymentBtnTv:
                if (payType.equals("")) {
                    BaseApplication.showToast(activity, "请选择支付方式");
                } else {
                    // Nothing is charged here; the confirm button of showOkDialog is what starts
                    // orderPayTask.
                    showOkDialog();
                }
                break;
            default:
                break;
        }
    }

    //选择支付方式，不勾点击
    private void setChoose() {
        // Requires the four ImageView fields, which are assigned only inside
        // showChoosePayTypeDialog, so it may be called only after that dialog is built. All marks
        // are cleared first and then the one matching payType is set, leaving one mark for any of
        // the four handled channels.
        yuePayIv.setBackgroundResource(R.drawable.btn_checkbox_normal);
        yinLianIv.setBackgroundResource(R.drawable.btn_checkbox_normal);
        zhifubaoIv.setBackgroundResource(R.drawable.btn_checkbox_normal);
        weixinIv.setBackgroundResource(R.drawable.btn_checkbox_normal);
        if (payType.equals(CHANNEL_YE)) {
            yuePayIv.setBackgroundResource(R.drawable.btn_checkbox_selectd);
        } else if (payType.equals(CHANNEL_UPMP)) {
            yinLianIv.setBackgroundResource(R.drawable.btn_checkbox_selectd);
        } else if (payType.equals(CHANNEL_ALIPAY)) {
            zhifubaoIv.setBackgroundResource(R.drawable.btn_checkbox_selectd);
        } else if (payType.equals(CHANNEL_WECHAT)) {
            weixinIv.setBackgroundResource(R.drawable.btn_checkbox_selectd);
        }
    }

    /**
     * 选择支付方式的布局,,点击后重新切换支付方式，并通过price接口得到服务价格，显示在余额和截取的价格里
     */
    private void showChoosePayTypeDialog() {
        // Each open builds a new dialog and rebinds the four mark fields to its views, so
        // setChoose paints the newest dialog.
        final Dialog dialog = new Dialog(OrderConfirmationActivity.this, R.style.myDialog);
        dialog.setContentView(R.layout.choose_pay_type_layout);
        TextView dangqianyueTv = (TextView) dialog.findViewById(R.id.dangqianyueTv);
        // The balance text is BaseApplication.blance as read when the dialog opens; it is not
        // refreshed while the dialog is up.
        dangqianyueTv.setText("(当前余额:" + BaseApplication.blance + ")");
        yuePayIv = (ImageView) dialog.findViewById(R.id.yuePayIv);
        yinLianIv = (ImageView) dialog.findViewById(R.id.yinLianIv);
        zhifubaoIv = (ImageView) dialog.findViewById(R.id.zhifubaoIv);
        weixinIv = (ImageView) dialog.findViewById(R.id.weixinIv);
        setChoose();
        dialog.findViewById(R.id.yuePayLl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Row clicks only change payType and the marks; the price is not requested again
                // until the dialog is closed.
                payType = CHANNEL_YE;
                setChoose();
            }
        });
        dialog.findViewById(R.id.yinLianLl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = CHANNEL_UPMP;
                setChoose();
            }
        });
        dialog.findViewById(R.id.zhifubaoLl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = CHANNEL_ALIPAY;
                setChoose();
            }
        });
        dialog.findViewById(R.id.weixinLl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = CHANNEL_WECHAT;
                setChoose();
            }
        });
        dialog.findViewById(R.id.closeChoosePayTypeLayout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel and outside taps are disabled below, so this button is the only way out,
                // and price() runs on every close whether or not the channel changed, refreshing
                // labels and the confirm button.
                dialog.dismiss();
                price();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 确认支付弹框
     */
    private void showOkDialog() {
        final Dialog dialog = new Dialog(OrderConfirmationActivity.this, R.style.myDialog);
        dialog.setContentView(R.layout.determine_payment_layout);
        TextView tipsTv = (TextView) dialog.findViewById(R.id.tipsTv);
        // The amount quoted is the text of yueJinTv, the VipPrice with its currency sign as
        // written by the last successful price() reply.
        String amount = yueJinTv.getText().toString();
        tipsTv.setText("您预约的服务消费" + amount + "是否确定支付");
        dialog.findViewById(R.id.popopConfirmBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {// 确定按钮
                dialog.dismiss();
                // Sends payType, orderNum, isUseScore and extraIdsStr as they stand at the moment
                // of confirming.
                orderPayTask(payType, orderNum, isUseScore, extraIdsStr);
            }
        });
        dialog.findViewById(R.id.popopCancelBtn).setOnClickListener(new OnClickListener() {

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
     * 计时后在ui线程改变计时
     */
    private void timeTask() {
        // Each tick sleeps one second in the background and then, on the UI thread, either ends
        // the page or subtracts one from Time and queues the next tick, until the page finishes.
        // Time starts at 599 - 300 = 299, so the page closes after 299 seconds. The ticks run on
        // the thread pool, so they neither wait for nor hold up the price and payment requests.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // At zero the confirm button is disabled first so no payment can start, then the
                // page finishes and the home page is shown; each step has its own try so a failure
                // in one still lets the other run.
                if (Time <= 0) {//结束
                    try {
                        confirmationPaymentBtnTv.setClickable(false);
                        confirmationPaymentBtnTv.setEnabled(false);
                        activity.finish();
                    } catch (Exception e) {
                    }
                    try {
                        BaseApplication.toHomePage();
                    } catch (Exception e) {
                    }
                } else if (!activity.isFinishing()) {
                    // Only reached while the page is not finishing; after a payment, an exit or
                    // the timeout no further tick is queued, which ends the chain.
                    Time--;
                    timeTask();
                }
                // Minutes and seconds come from integer division and remainder, e.g. Time 125
                // shows 2分5秒; the seconds are not zero-padded.
                daojishiTv.setText((Time / 60) + "分" + (Time % 60) + "秒");
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取更多服务
     * @param shopId 店铺id
     */
    private void getMoreServiceTask(final String shopId) {
        AsyncTask<Void, Void, MoreServiceList> task = new AsyncTask<Void, Void, MoreServiceList>() {
            // The progress dialog is created when the task object is built on the calling UI
            // thread, and shown in onPreExecute.
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取更多服务中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected MoreServiceList doInBackground(Void... params) {
                MoreServiceList resultMsg = null;
                try {
                    // Any exception from the request leaves resultMsg null, which onPostExecute
                    // reports with the failure toast.
                    resultMsg = JsonHelper.instance().getMoreService(shopId);
                } catch (Exception e) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(MoreServiceList result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (null != result && null != result.Code) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // A success reply with a non-empty list fills the static cache in
                        // MoreServicesActivity, so later clicks skip the request. result.Content
                        // must be non-null on success, and yuyuerenshu must hold a decimal
                        // integer, since Integer.parseInt reads it here.
                        if (result.Content.addServices != null && result.Content.addServices.size() > 0) {
                            Intent intent = new Intent(activity, MoreServicesActivity.class);
                            MoreServicesActivity.addServices = result.Content.addServices;
                            MoreServicesActivity.yuyuerenshu = Integer.parseInt(yuyuerenshu);
                            startActivityForResult(intent, REQUEST_CODE_GRT_MORE);
                        } else {
                            Toast.makeText(activity, "没有更多服务", Toast.LENGTH_SHORT).show();
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // A login-required code opens LoginActivity with LOGIN set to ONE; unlike
                        // price(), this path does not check the session again first.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else if (null != result.Msg && !result.Msg.equals("")) {
                        Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * 2 获取订单号的相应处理
     *
     * @param payMode    支付方式，
     * @param orderId    订单id
     * @param isUseScore 是否使用积分抵扣，
     * @param ExtraIds   额外服务的id
     */
    private void orderPayTask(final String payMode, final String orderId, final String isUseScore, final String ExtraIds) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在创建订单...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    // Exceptions are swallowed, so a failed request reaches onPostExecute as null
                    // and shows the generic failure toast.
                    resultMsg = JsonHelper.instance().orderPay(payMode, orderId, isUseScore, ExtraIds);
                } catch (Exception e) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (null != result && null != result.Code) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // payOrderNum keeps the order number from this reply; intoPaySccPage reads
                        // it later, including after the payment activity returns.
                        payOrderNum = "" + result.orderNum;
                        // Branches on the field payType, not the payMode argument; they hold the
                        // same value because showOkDialog passes payType.
                        if (payType.equals(CHANNEL_YE)) {
                            intoPaySccPage();
                        } else {
                            // Any other channel needs the charge from the reply, turned into a
                            // string and handed to pingPay.
                            pingPay("" + result.charge);
                        }
                    } else if (result.Code.equals("110")) {
                        try {
                            // For this code the message sits in Content.error.Faultstring; if any
                            // link in that chain is null the exception is caught and the generic
                            // text shown.
                            Toast.makeText(activity, "" + result.Content.error.Faultstring, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        startActivity(intent);
                    } else if (null != result.Msg && !result.Msg.equals("")) {
                        Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "网络异常，订单支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * 跳到ping++的支付页面
     *
     * @param charge ping++返回的charge
     */
    private void pingPay(String charge) {
        Intent intent = new Intent();
        String packageName = getPackageName();
        // Targets the activity named packageName + ".wxapi.WXPayEntryActivity" inside this app,
        // with the charge under the extra key of the Ping++ payment activity; its answer comes
        // back to onActivityResult under REQUEST_CODE_PAYMENT.
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * ping++的支付后及更多服务选择后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled, and then data must carry extras with a pay_result string,
            // since both are used without a null check. Other result codes leave the page as it
            // is.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                if (result.equals("success")) {
                    // Code 0 makes the alert's OK button continue to the success page; the -1
                    // results only show their text.
                    showPayResult(0, "支付成功");
                } else if (result.equals("fail")) {
                    showPayResult(-1, "支付失败");
                } else if (result.equals("cancel")) {
                    showPayResult(-1, "取消支付");
                } else if (result.equals("invalid")) {
                    // An "invalid" result for CHANNEL_UPMP offers the plugin download dialog
                    // instead of a plain message.
                    if (payType.endsWith(CHANNEL_UPMP)) {
                        cancelOrderDialog();
                    } else {
                        showPayResult(-1, "未找到支付控件");
                    }
                }

            }
        }

        //更多服务返回方法
        if (requestCode == REQUEST_CODE_GRT_MORE) {
            // Runs for any result code: when the screen returns without data, data is null, the
            // exception is swallowed, and the previous extras and price stay. Otherwise the ids go
            // into extraIdsStr for price() and the payment request, and the names into
            // moreServiceTv.
            try {
                extraIdsStr = data.getExtras().getString("extraIdsStr");
                String extraNamesStr = data.getExtras().getString("extraNamesStr");
                moreServiceTv.setText("" + extraNamesStr);
                price();
            } catch (Exception e) {
            }

        }
    }

    /**
     * 银联支付控件下载地址
     */
    private static final String unionPayPlugDownUrl = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";

    /**
     * 未找到银联控件，下载弹框
     */
    private void cancelOrderDialog() {
        final Dialog dialog = new Dialog(activity, R.style.myDialog);// 创建自定义样式dialog
        dialog.setContentView(R.layout.union_pay_plug_dialog_layout);
        dialog.findViewById(R.id.downTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens unionPayPlugDownUrl with ACTION_VIEW in whichever app handles it; neither
                // button changes the order.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(unionPayPlugDownUrl));
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new OnClickListener() {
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
     * 弹结果框，根据结果
     *
     * @param resulteCode 0 表示支付成功
     * @param result      提示文字
     */
    private void showPayResult(final int resulteCode, String result) {
        // The false argument is passed on to AlertDialogUtils.setAlertDialog unchanged; the
        // callback runs on its OK button, and only resulteCode 0 continues to intoPaySccPage.
        AlertDialogUtils.setAlertDialog(activity, result, false, new AlertDialogUtils.DialogOkBtnCallBack() {
            @Override
            public void callBack() {
                if (resulteCode == 0) {
                    intoPaySccPage();
                }
            }
        });
    }

    /**
     * 跳到支付结果页面
     */
    private void intoPaySccPage() {
        // Passes the order number from orderPayTask, the shown VipPrice text, the pay-mode label
        // and Position; "type" gets "+积分" appended when the score deduction is on, e.g. "余额支付+积分".
        Intent intent = new Intent(activity, PaySccActivity.class);
        intent.putExtra("orderNum", "" + payOrderNum);
        intent.putExtra("payMoney", "" + yueJinTv.getText().toString());
        if (isUseScore.equals("0")) {
            intent.putExtra("type", "" + payModeNameTv.getText().toString());
        } else {
            intent.putExtra("type", "" + payModeNameTv.getText().toString() + "+积分");
        }
        intent.putExtra("coordinate", "" + Position);
        startActivity(intent);
        // Finishing here also ends the countdown chain, whose next tick sees isFinishing().
        activity.finish();
    }

    /**
     * 3 得到服务价格的相应价格
     */
    private void price() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            // Each call builds its own progress dialog, so overlapping calls from the checkbox,
            // the pay-type dialog and the more-services return each show and dismiss their own.
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取订单价格中...");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    // The inputs are read from fields when the background step runs, not when
                    // price() is called, so a field changed in between is sent with its new value.
                    resultMsg = JsonHelper.instance().price(payType, isUseScore, shopId, serviceTime, technicianId, extraIdsStr);
                } catch (Exception e) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null != result && null != result.Code) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        // IsAddService from this reply is what later opens the more-services row;
                        // amoney, dazhejineTv and yueJinTv take VipPrice, while the struck-through
                        // shijijine takes Price.
                        IsAddService = result.Content.orderPrice.IsAddService;
                        amoney = result.Content.orderPrice.VipPrice;
                        dazhejineTv.setText("￥" + result.Content.orderPrice.VipPrice);
                        yueJinTv.setText("￥" + result.Content.orderPrice.VipPrice);
                        shijijine.setText("￥" + result.Content.orderPrice.Price);
                        // ShowScore 0 hides the score row and 1 shows it; any other value leaves
                        // the row as it was.
                        if (result.Content.orderPrice.ShowScore == 0) {
                            jifendikouLayout.setVisibility(View.GONE);
                        } else if (result.Content.orderPrice.ShowScore == 1) {
                            jifendikouLayout.setVisibility(View.VISIBLE);
                        }
                        jifedikouTv.setText("使用" + result.Content.orderPrice.Score + "积分抵用￥" + result.Content.orderPrice.ScorePrice);
                        //添加支付方式
                        if (payType.equals(CHANNEL_UPMP)) {
                            yuezhifu.setText("银联在线支付");
                            payModeNameTv.setText("银联在线支付");
                        } else if (payType.equals(CHANNEL_ALIPAY)) {
                            yuezhifu.setText("支付宝支付");
                            payModeNameTv.setText("支付宝支付");
                        } else if (payType.equals(CHANNEL_WECHAT)) {
                            yuezhifu.setText("微信支付");
                            payModeNameTv.setText("微信支付");
                        } else if (payType.equals(CHANNEL_YE)) {
                            yuezhifu.setText("余额支付");
                            payModeNameTv.setText("余额支付");
                        }
                        //是否展示余额显示
                        if (payType.equals(CHANNEL_YE)) {
                            zhekouzhiTv.setVisibility(View.VISIBLE);
                            zhekouzhiTv.setText("当前余额:" + BaseApplication.getSmallBalance());
                        } else {
                            zhekouzhiTv.setVisibility(View.GONE);
                        }
                        //余额支付时，判断余额是否够，不够提示充值
                        if (payType.equals(CHANNEL_YE)) {
                            // Worked case: VipPrice 100, blance 80, ScorePrice 30. Without score,
                            // 100 > 80 disables confirming and shows the recharge row; with score,
                            // 100 > 110 is false, so confirming is enabled and the recharge row
                            // hidden.
                            if ((isUseScore.equals("0") && result.Content.orderPrice.VipPrice > BaseApplication.blance)
                                    || (isUseScore.equals("1") && result.Content.orderPrice.VipPrice > (BaseApplication.blance + result.Content.orderPrice.ScorePrice))) {
                                confirmationPaymentBtnTv.setClickable(false);
                                confirmationPaymentBtnTv.setEnabled(false);
                                confirmationPaymentBtnTv.setBackgroundResource(R.drawable.btn_secondary_normal);
                                chongzhiLayout.setVisibility(View.VISIBLE);
                            } else {
                                chongzhiLayout.setVisibility(View.GONE);
                                confirmationPaymentBtnTv.setBackgroundResource(R.drawable.btn_special_press);
                                confirmationPaymentBtnTv.setEnabled(true);
                                confirmationPaymentBtnTv.setClickable(true);
                            }
                        } else {
                            // Other channels are not limited by the balance, so a successful reply
                            // enables confirming and hides the recharge row.
                            chongzhiLayout.setVisibility(View.GONE);
                            confirmationPaymentBtnTv.setBackgroundResource(R.drawable.btn_special_press);
                            confirmationPaymentBtnTv.setEnabled(true);
                            confirmationPaymentBtnTv.setClickable(true);
                        }
                        //积分抵扣
                        if (result.Content.orderPrice.ShowScore == 0 && !payType.equals(CHANNEL_YE)) {//不展示
                            chongzhiLayout.setVisibility(View.GONE);
                        } else if (result.Content.orderPrice.ShowScore == 1 && payType.equals(CHANNEL_YE)) {
                            if ((isUseScore.equals("0") && result.Content.orderPrice.VipPrice <= BaseApplication.blance)
                                    || (isUseScore.equals("1") && result.Content.orderPrice.VipPrice <= (BaseApplication.blance + result.Content.orderPrice.ScorePrice))) {
                                chongzhiLayout.setVisibility(View.GONE);
                            } else {
                                chongzhiLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // loginTask calls price() again only when the login check answers 200;
                        // otherwise it opens the login screen.
                        loginTask();
                    } else if (result.Code.equals("118")) {
                        try {
                            // Code 118 shows result.Msg as it stands, with the generic price
                            // failure text as a fallback if showing it throws.
                            Toast.makeText(activity, result.Msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "获取订单价格失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (null != result.Msg && !result.Msg.equals("")) {
                        Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取订单价格失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取订单价格失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * 获取温馨提示
     */
    private void getTipsTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    // Requests the tip by the fixed key passed here; its only output is the text
                    // placed in tipsTv.
                    resultMsg = JsonHelper.instance().getTips("cl02");
                } catch (Exception e) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (null != result && null != result.Code) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        tipsTv.setText("" + result.Content.value);
                    } else if (null != result.Msg && !result.Msg.equals("")) {
                        // Failures never toast here; the tips area itself shows the server message
                        // or a fixed failure text.
                        tipsTv.setText("" + result.Msg);
                    } else {
                        tipsTv.setText("获取信息失败");
                    }
                } else {
                    tipsTv.setText("获取信息失败");
                }
            }
        };
        task.execute();
    }

    /**
     * 检查登录状态后重新获取价格
     */
    private void loginTask() {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                LoginMsg loginMsg = null;
                try {
                    // isLogin returns a LoginMsg, handed back as the ResultMsg the task is typed
                    // for; only its Code is read.
                    loginMsg = JsonHelper.instance().isLogin();
                } catch (Exception e) {
                }
                return loginMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                if (null != result && null != result.Code) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        price();
                        // The return skips the login screen below; the retried price() can reach
                        // loginTask again if the server still answers with the login code.
                        return;
                    }
                }
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                startActivity(intent);
            }
        };
        task.execute();
    }

    /**
     * 拦截返回键，弹框确认退出页面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // 监控/拦截/屏蔽返回键
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Only the back key's down event is consumed, opening the exit dialog instead of
            // leaving; every other event, including the back key's up event, goes to the default
            // dispatch.
            showExitDialog();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * 静默退出订单
     */
    private void orderPayTaskSilent(final String payMode, final String orderId, final String isUseScore, final String ExtraIds) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResultMsg doInBackground(Void... params) {
                ResultMsg resultMsg = null;
                try {
                    // Sends cancelOrderPay with the same arguments orderPayTask would use; errors
                    // are swallowed and onPostExecute ignores the reply, so the caller never
                    // learns the outcome.
                    resultMsg = JsonHelper.instance().cancelOrderPay(payMode, orderId, isUseScore, ExtraIds);
                } catch (Exception e) {
                }
                return resultMsg;
            }

            @Override
            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
            }
        };
        // Started just before the page finishes; its result touches no view, so the request can
        // complete after the activity is gone.
        task.execute();
    }

    /**
     * Shared by the back button and the back key; cancel and outside taps are disabled, so one of
     * its two buttons must be pressed.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(activity, R.style.myDialog);
        dialog.setContentView(R.layout.back_dialog_layout);
        dialog.findViewById(R.id.callTV).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm the cancel request is queued first, reading payType and the other
                // fields while they still hold this page's values, then the dialog closes, the
                // page finishes, SelectTechnicianListActivity.showNext is cleared and the home
                // page opens.
                orderPayTaskSilent(payType, orderNum, isUseScore, extraIdsStr);//静默取消订单
                dialog.dismiss();
                activity.finish();
                SelectTechnicianListActivity.showNext = false;
                BaseApplication.toHomePage();
            }
        });
        dialog.findViewById(R.id.notCallTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }
}
