/*
 * Requests a position fix from the Baidu location client and passes city, latitude and longitude
 * to the caller's LocationCallBack. The singleton holds no state. Each location call makes its own
 * LocationClient and listener, and that listener stops its client after the first non-null result.
 */
package com.solnorex.app.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnorex.app.callback.LocationCallBack;

public class MyBaiBuLocation {
    /**
     * 单例模式
     */
    private static MyBaiBuLocation instance;

    private MyBaiBuLocation() {
    }

    /*
     * 单例模式
     */
    public synchronized static MyBaiBuLocation instance() {
        if (instance == null) {
            instance = new MyBaiBuLocation();
        }
        return instance;
    }

    /**
     * Each call starts an independent client, so two calls give two callbacks.
     */
    public void location(Context context, LocationCallBack locationCallBack) {
        LocationClient mLocClient = new LocationClient(context); // 声明LocationClient类
        mLocClient.registerLocationListener(new MyLocationListenner(mLocClient, locationCallBack));
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        // This second setScanSpan replaces the 1000 set above, so the option carries 1.
        option.setScanSpan(1);

        mLocClient.setLocOption(option);
        // Results arrive later through MyLocationListenner.onReceiveLocation, not as a return
        // value.
        mLocClient.start();
    }

    /** Each client is stopped by its own listener once it has a position, so no other screen's client is stopped here. */
    public void destroy() {
    }

    /**
     * 监听函数，有新位置时停止自己的定位，并把城市和经纬度回调给注册它的界面
     */
    public class MyLocationListenner implements BDLocationListener {
        private final LocationClient mLocClient;
        private final LocationCallBack locationCallBack;

        public MyLocationListenner(LocationClient mLocClient, LocationCallBack locationCallBack) {
            this.mLocClient = mLocClient;
            this.locationCallBack = locationCallBack;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, and the client keeps running until a non-null one
            // arrives.
            if (location != null) {
                // The concatenation turns a null city into the string "null".
                String city = "" + location.getCity();
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                // The client is stopped before the callback, so it is not left running if the
                // callback throws.
                mLocClient.stop();
                locationCallBack.location(latitude, longitude, city);

            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
