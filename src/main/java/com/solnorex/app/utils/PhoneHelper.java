/*
 * Wraps TelephonyManager to read SIM and device identifiers and the line number, and maps the
 * subscriber ID's prefix to a short operator code. The lazily made singleton keeps the
 * TelephonyManager from the first context passed; later contexts are ignored.
 */
package com.solnorex.app.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 *手机硬件信息的获取(IMEI,ICCID,PhoneNumber,IMSI)
 */
public class PhoneHelper {
    private TelephonyManager telManager;
    private static PhoneHelper instance;

    private PhoneHelper(Context context) {
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Not synchronized, so concurrent first calls may each build an instance, and only the last
     * one is kept.
     */
    public static PhoneHelper instance(Context context) {
        if (instance == null)
            instance = new PhoneHelper(context);
        return instance;
    }

    /**
     * Returns the unique serial number for the SIM card. Return null if it
     * is unavailable.
     * (Requires Permission: READ_PHONE_STATE)
     *
     */
    public  String getICCID() {
        return telManager.getSimSerialNumber();
    }

    /**
     * Returns the unique device ID, for example, the IMEI for GSM and the MEID
     * or ESN for CDMA phones.
     * (Requires Permission: READ_PHONE_STATE)
     *
     */
    public  String getIMEI() {
        /** 取出IMEI */
        return telManager.getDeviceId();
    }

    /**
     * Returns the phone number string for line 1, for example, the MSISDN for a
     * GSM phone, or an empty string if it is unavailable.
     * <p>
     * Requires Permission: READ_PHONE_STATE
     *
     */
    public  String getPhoneNumber() {
        String numer = telManager.getLine1Number();

        // Turns null into "", so callers always get a non-null string.
        if (numer == null || numer.equals(""))
            numer = "";
        return numer;
    }

    /**
     * 根据手机IMSI码返回运营商编号
     * */
    public  String getSubscriberId() {

        String imsi = telManager.getSubscriberId();

        // A missing or empty subscriber ID gives "0000".
        if (imsi == null || imsi.equals(""))
            imsi = "0000";
        else {

            // Known prefixes become four-character codes; for example, "460011234567890" gives
            // "0001". Any other ID is returned whole, so callers can get either form.
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))
            {
                imsi = "0000";
            } else if (imsi.startsWith("46001")) {
                imsi = "0001";
            } else if (imsi.startsWith("46003")) {
                imsi = "0002";
            }
        }

        return imsi;
    }
}
