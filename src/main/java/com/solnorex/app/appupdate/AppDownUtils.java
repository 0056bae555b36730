/*
 * Static helpers that run the app-update flow from an Activity. updateAppVersion deletes any
 * cached APK named after the last URL segment, then either shows a toast that the address is
 * unusable or shows an update dialog whose install button hands the download to the
 * DownLoadNotifiTool singleton, saving into the app cache directory. installationDialog asks about
 * installing a file that is already downloaded, and openApk starts a package-archive view intent
 * on that cached file. In both dialogs the cancel button appears only when forcedUpdate equals
 * ZERO, and results are reported through InstallationCallBack.
 */
package com.solnorex.app.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * <b>描 述：</b><em>下载APK相关操作工具类</em><br/>
 * @see AppDownUtils
 */
public class AppDownUtils {
	/**
	 * Marks an optional update; any other forcedUpdate string hides the cancel button. The check
	 * is forcedUpdate.equals(ZERO), so forcedUpdate must be non-null.
	 */
	public static final String ZERO = "0";

	/**
     * <b>描 述：</b><em>得到当前版本名称</em><br/>.
     */
	public static String getVersion(Context context) {
		// Stays empty if the package lookup throws, so callers get an empty string instead of an
		// exception.
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
     * <b>描 述：</b><em>将位图压缩为JPEG并转换为Base64字符串</em><br/>.
     * @param bit 位图
     */
	public static String BitmapStrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();//新建一个字节数组输出流
        // Quality 100 keeps the most detail. Base64 output is about four thirds of the JPEG byte
        // count, and the DEFAULT flag wraps lines every 76 characters.
        bit.compress(Bitmap.CompressFormat.JPEG,100,bos);//压缩位图
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);//将字节数组输出流转化为字节数组byte[]，再转化为string
	}

	/**
     * <b>描 述：</b><em>判断当前的更新文件是否存在</em><br/>.
     * @param context 上下文对象
     * @param apkName apk文件名称
     */
	public static boolean isExitUpFile(Context context,String apkName){
		// The cache directory plus apkName is the same location that openApk, updateAppVersion and
		// the download save path use.
		File file = new File(context.getCacheDir().getAbsolutePath()+"/"+apkName);
        return file.exists();
	}
	/**
     * <b>描 述：</b><em>得到下载文件的文件名称</em><br/>.
     * @param url 文件下载路径
     */
	private static String getFileName(String url) {
		// Keeps everything after the last slash, so "a/b/app-v2.apk" gives "app-v2.apk". A URL
		// with no slash has lastIndexOf equal to -1, so the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}
	/** 
     * 安装提示框 
     */  
	public static void installationDialog(final Activity context,String url,String forcedUpdate,final InstallationCallBack installationCallBack){
		final String appName = url.substring(url.lastIndexOf("/") + 1, url.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		   builder.setTitle("温馨提醒");
		   builder.setMessage("该应用已下载,是否安装！");
		   builder.setPositiveButton("安装", new DialogInterface.OnClickListener() { 
			   public void onClick(DialogInterface dialog, int which) {
				   // The installer intent starts before the callback runs, so the callback cannot
				   // stop the installer from opening.
				   openApk(context,appName);
				   installationCallBack.installation();
			   } 
		   });  
		   if(forcedUpdate.equals(ZERO)){
			   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				   public void onClick(DialogInterface dialog, int which) {
					   installationCallBack.cancel();
				   } 
		   });  
		   }
		   // This also blocks the back key, so when the update is forced, install is the only way
		   // to close the dialog.
		   builder.setCancelable(false);//设置点击对话框以外的区域不会对话框消失(True可以消失)
		   builder.create().show(); 
	}
	

	/** 
     * 唤醒打开/安装app 
     * @param appName 文件名称
     */  
	public static void openApk(Context context,String appName) { 
        Intent intent = new Intent();  
        // Required because the Context may not be an Activity, and starting an activity from a
        // non-Activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // 执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        // 执行的数据类型  
        File file = new File(context.getCacheDir().getAbsoluteFile()+"/"+appName);  
        // This MIME type routes the view intent to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    } 
	
	
	/** 
     * 更新提示框 
     */  
	public static void updateDialog(final Activity activity,final String url,final String notifiName, final int notifiIconId,final String forcedUpdate,String dialogMessage,final InstallationCallBack installationCallBack){
		   AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
		   builder.setTitle("温馨提醒");
		   builder.setMessage(dialogMessage);
		   builder.setPositiveButton("安装", new DialogInterface.OnClickListener() { 
			   public void onClick(DialogInterface dialog, int which) {
				   // The file name is worked out only when the button is clicked, using the same
				   // last-segment rule as getFileName.
				   final String appName = getFileName(url);
				   // savePath ends with a slash because downLoadThing joins savePath and saveName
				   // directly.
				   DownLoadNotifiTool.instance(activity).updateAppVersion(url, appName,
					activity.getCacheDir().getAbsolutePath()+"/", notifiName,
					notifiIconId, forcedUpdate); //在后台下载最新的APK
			   	// The download runs asynchronously, so this callback fires as soon as the download
			   	// starts, not when it finishes.
			   	installationCallBack.downloadUpdate();
			   } 
		   });  
		   if(forcedUpdate.equals(ZERO)){//等于0时不强制更新，允许取消
			   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				   public void onClick(DialogInterface dialog, int which) {
					   installationCallBack.cancel();
				   } 
		   });  
		   }
		   builder.setCancelable(false);
		   builder.create().show(); 
	}
	
	/** 
     * 更新APP版本 
     */  
	public static void updateAppVersion(final Activity activity,String url,String notifiName, int notifiIconId,String forcedUpdate,String dialogMessage,final InstallationCallBack installationCallBack) {//删除旧的APK后弹出更新提示框
		final String appName = getFileName(url);
		try {
		   // Removes a stale APK of the same name so an earlier download is never offered again.
		   // Any exception from the delete is ignored.
		   if(isExitUpFile(activity, appName)){
			   File file = new File(activity.getCacheDir().getAbsolutePath()+"/" + appName); 
			   file.delete();
		    }
		} catch (Exception e) { 
		   
		}
		// The cached file is deleted even when the URL is empty. An empty URL shows only a toast
		// and no dialog.
		if(url.equals("")){
			Toast.makeText(activity,"下载地址不可用", Toast.LENGTH_SHORT).show();
		}else{
			updateDialog(activity,url,notifiName, notifiIconId,forcedUpdate,dialogMessage,installationCallBack);
		}
	}
	
	
	/**
	 * downloadUpdate follows the start of a download, cancel follows the cancel button, and
	 * installation follows openApk in installationDialog.
	 */
	public interface InstallationCallBack{
		void downloadUpdate();
		void cancel();
		void installation();
	}
}
