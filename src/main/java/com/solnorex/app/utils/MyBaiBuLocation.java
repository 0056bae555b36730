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
    private static MyBaiBuLocation preManager;
    private LocationCallBack locationCallBack;
    private LocationClient mLocClient;

    private MyBaiBuLocation() {
    }

    /*
     * 单例模式
     */
    public synchronized static MyBaiBuLocation instance() {
        if (preManager == null) {
            preManager = new MyBaiBuLocation();
        }
        return preManager;
    }

    public void location(Context context, LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
        mLocClient = new LocationClient(context); // 声明LocationClient类
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setScanSpan(1);

        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public void destroy() {
        mLocClient.stop();
    }

    /**
     * 监听函数，有新位置时停止定位，并回调城市和经纬度
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String city = "" + location.getCity();
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                mLocClient.stop();
                locationCallBack.location(latitude, longitude, city);

            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
