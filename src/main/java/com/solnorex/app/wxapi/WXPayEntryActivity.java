package com.solnorex.app.wxapi;

/**
 * Started by name (getPackageName()+".wxapi.WXPayEntryActivity") with the Ping++ charge; all the
 * work is PaymentActivity's.
 */
public class WXPayEntryActivity extends com.pingplusplus.android.PaymentActivity {
}
