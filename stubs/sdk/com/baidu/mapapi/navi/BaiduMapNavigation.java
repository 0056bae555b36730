/*
 * Stand-in for the Baidu map SDK (a map renderer): navigation. No Baidu Maps app exists here, so
 * app navigation always throws; web navigation and the app download page are handed to the system
 * as ACTION_VIEW intents (nothing here fetches them).
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	private static final String APP_DOWNLOAD_URL = "http://map.baidu.com/zt/client/index/";

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
	}

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		String url = "http://api.map.baidu.com/direction?origin=" + point(para.startPoint, para.startName)
				+ "&destination=" + point(para.endPoint, para.endName)
				+ "&mode=driving&output=html";
		view(context, url);
	}

	public static void getLatestBaiduMapApp(Context context) {
		view(context, APP_DOWNLOAD_URL);
	}

	private static String point(LatLng p, String name) {
		return "latlng:" + p.latitude + "," + p.longitude + "|name:" + Uri.encode(name == null ? "" : name);
	}

	private static void view(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
