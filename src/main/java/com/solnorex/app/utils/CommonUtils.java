/*
 * Small stateless helpers: truncating a number string to two decimals, loading pictures with a
 * default image, reading the version name, and wrappers for the SD card check and chmod.
 */
package com.solnorex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solnorex.app.R;
import com.solnorex.app.appupdate.AppDownUtils;

import net.tsz.afinal.FinalBitmap;

import java.io.IOException;
import java.math.BigDecimal;

public class CommonUtils {

	/**
	 * 保留两位小数（截断，不四舍五入）："150.0" → "150.00"，"12.345" → "12.34"。
	 * The result has no unit, grouping or exponent; input that is not a number is returned as it is.
	 */
	public static String chuliTime(String num) {
		try {
			// BigDecimal keeps the exact digits and ROUND_DOWN truncates towards zero, so "-1.239"
			// gives "-1.23". toPlainString avoids forms such as "1E+2". A null input throws inside
			// the try and is returned as null.
			return new BigDecimal(num.trim()).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
		} catch (Exception e) {
			return num;
		}
	}

	/**
	 * 异步加载头像/门店图片，加载中和失败时显示默认图片。
	 */
	public static void loadTchHead(Context context, ImageView imageView, String url) {
		// Decoded on every call, and shown both while loading and when loading fails.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_jishi_icon_1);
		FinalBitmap.create(context).display(imageView, url, defaultBitmap, defaultBitmap);
	}

	/**
	 * AvgStar is already on the RatingBar's 0-5 scale.
	 */
	public static float getRatingBar(float avgStar) {
		return avgStar;
	}

	/**
	 * 当前版本名称，取不到时为 ""。
	 */
	public static String getVersion(Context context) {
		String version = AppDownUtils.getVersion(context);
		// A null from AppDownUtils becomes "", so callers can concatenate without checking.
		return version == null ? "" : version;
	}

	public static boolean isExistsSDCard() {
		return FileUtils.isExistsSDCard();
	}

	/**
	 * 修改文件权限，让安装程序能读取APK
	 */
	public static void chmod(String permission, String path) {
		try {
			// Does not wait for the process, and reads neither its exit status nor its output.
			// Only a failure to start it is logged.
			Runtime.getRuntime().exec("chmod " + permission + " " + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
