/*
 * Stores login, city, first-use and symptom values as key-value pairs in the app's default
 * SharedPreferences. The singleton holds no state; each call fetches the preferences through the
 * given context. Saves use commit, which writes to disk synchronously before returning, so they
 * should not run on a thread that must stay responsive.
 */
package com.solnorex.app.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharePreferenceManager {

    private static SharePreferenceManager preManager;

    private SharePreferenceManager() {
    }

    /**
     * Synchronized so that only one instance is made even when several threads call it first.
     */
    public synchronized static SharePreferenceManager instance() {
        if (preManager == null) {
            preManager = new SharePreferenceManager();
        }
        return preManager;
    }

    /**
     * 保存账号
     * 
     * @param context
     * @param account
     */
    public void saveAccount(Context context, String account) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("account_pre_key", account).commit();
    }

    /**
     * 获取账号
     * 
     * @param context
     * @return
     */
    public String getAccount(Context context) {
        // An account that was never saved reads as "", so callers cannot tell an empty account
        // from no account.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("account_pre_key", "");
    }

    /**
     * 保存密码
     * 
     * @param context
     * @param password
     */
    public void savePassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("password_pre_key", password).commit();
    }

    /**
     * 获取密码
     * 
     * @param context
     * @return
     */
    public String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("password_pre_key", "");
    }

    /**
     * 保存城市名字
     * 
     * @param context
     * @param cityName
     */
    public void saveCityName(Context context, String cityName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city_name_pre_key", cityName).commit();
    }

    /**
     * 获取城市名字
     * 
     * @param context
     * @return
     */
    public String getCityName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("city_name_pre_key", "");
    }

    /**
     * 保存城市cityId
     * 
     * @param context
     * @param cityId
     */
    public void saveCityId(Context context, String cityId) {
        // City name and city id are stored under separate keys, so callers must save both to keep
        // them matching.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city_id_pre_key", cityId).commit();
    }

    /**
     * 获取城市Id
     * 
     * @param context
     * @return
     */
    public String getCityId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("city_id_pre_key", "");
    }

    /**
     * 首次使用App
     * 
     * @param context
     * @param isFirst
     */
    public void saveIsFirstUse(Context context, boolean isFirst) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_use_pre_key", isFirst).commit();
    }

    /**
     * 获取是否首次
     * 
     * @param context
     * @return
     */
    public boolean getIsFirstUse(Context context) {
        // Defaults to true, so a fresh install reads as first use until saveIsFirstUse is called
        // with false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_use_pre_key", true);
    }

    /**
     * 保存症状输入
     */
    public void saveSymptoms(Context context, String symptoms) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("symptoms_pre_key", symptoms).commit();
    }

    /**
     * 获取症状输入
     */
    public String getSymptoms(Context context) {
        // Returns "" when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("symptoms_pre_key", "");
    }

}
