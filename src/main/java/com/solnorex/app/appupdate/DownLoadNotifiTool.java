/*
 * Downloads an update APK with FinalHttp and shows its progress in one ongoing notification with
 * id 0. downLoadThing deletes any existing target file, then starts the download. Each onLoading
 * call rebuilds the notification with the new percentage. onSuccess makes the notification
 * auto-cancel, points its tap at the installer and also opens the installer at once, while
 * onFailure removes the notification. The notification, its views, the manager and isDownOver are
 * static, so every instance and every call share them. isDownOver lets other code poll the state:
 * -1 idle or failed, 0 downloading, 1 finished.
 */
package com.solnorex.app.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.solnorex.app.R;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * <b>描 述：</b><em>通知控制管理器</em><br/>
 * @see DownLoadNotifiTool
 */
public class DownLoadNotifiTool {
    /**
     * Ticker text passed to the Notification constructor.
     */
    private static final String NOTIFICATIONMSG = "DnwoLoadManager"; 
    private Context context;
    /**
     * After a success this stays 1 until the next download's first progress event or a failure
     * changes it.
     */
    public static int isDownOver = -1;//等于1下载完标志,等于0下载中，等于-1为默认值
    private static RemoteViews contentView;
    private static NotificationManager notificationMrg;
    private static Notification notification;
    private static DownLoadNotifiTool instance;
    /**
     * Passed as FinalHttp's resume flag. It is always false here, and the target file is deleted
     * first, so every download starts from byte zero.
     */
    private static boolean isResume = false;
    private static Intent  notificationIntent= null ; 
    /**
     * The first caller's Context is stored for the rest of the process. Context arguments passed
     * on later calls are ignored.
     */
    public static synchronized DownLoadNotifiTool instance(Context context){
        if(instance == null){
            instance = new DownLoadNotifiTool(context);
        }
        return instance;
    }
    
    /**
     * An instance made directly still shares all static notification state with the singleton.
     */
    public DownLoadNotifiTool(Context context) {
        this.context = context;
    }
    /**
     * <b>描 述：</b><em>得到自定义notification:设置为固定显示，用于显示下载进度</em><br/>.
     */
    @SuppressWarnings("deprecation")
	private void setNotification(NotificationManager notificationMrg, int barsize,String notifiName,int notifiIconId) {
    	// An empty intent with no target, used only so the notification has a contentIntent while
    	// progress is shown.
    	notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        
        notification = new Notification(notifiIconId, NOTIFICATIONMSG, System.currentTimeMillis());
        // Ongoing, so the user cannot swipe the notification away while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout);
        contentView.setTextViewText(R.id.n_title, notifiName+"下载提示");
             // A barsize of 42 gives "当前进度：42% ", and exactly 100 gives the completed text.
             contentView.setTextViewText(R.id.n_text,(barsize == 100 ? "当前进度：已完成"
                     : "当前进度：" + barsize + "% "));
             contentView.setProgressBar(R.id.n_progress, 100, barsize, false);
        contentView.setImageViewResource(R.id.notifiIcon, notifiIconId);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        // Id 0 replaces the previous progress notification instead of adding a new one. onSuccess
        // and onFailure use the same id.
        notificationMrg.notify(0, notification);
    }

    /**
     * <b>描 述：</b><em>自动更新app操作(下载)</em><br/>.
     * @param downLoadPath 下载路径
     * @param apkName 文件名
     * @param savePath 保存路径 
     * @param notifiName 程序名
     * @param notifiIconId 图标id
     * @param forcedUpdate 是否强制更新(此处未使用)
     */
	public void updateAppVersion(String downLoadPath, String apkName,
        String savePath, String notifiName, int notifiIconId,
        String forcedUpdate) {
        	// forcedUpdate is ignored, and apkName becomes the saved file name.
        	downLoadThing(downLoadPath, savePath, apkName, notifiName, notifiIconId);
    }
	
	/**
     * <b>描 述：</b><em>得到文件名称</em><br/>.
     * @param url 下载地址
     */
	private String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}
	/**
     * <b>描 述：</b><em>下载数据</em><br/>.
     * @param downLoadPath 下载路径
     * @param savePath 保存路径 
     * @param saveName 保存名称
     * @param notifiName 程序名
     * @param notifiIconId 图标id
     */
	public void downLoadThing(final String downLoadPath, final String savePath, final String saveName, final String notifiName, final int notifiIconId) { 

    	// Deleting first, together with isResume being false, makes the saved file hold only this
    	// download's bytes.
    	delFileIfExists(savePath + saveName);
        // Kept in a static field so the callbacks below can reach it.
        notificationMrg = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        FinalHttp fh = new FinalHttp();
        fh.download(downLoadPath, savePath + saveName, isResume,
                new AjaxCallBack<File>() {

                    @Override
                    public void onLoading(long count, long current) {
                        // The multiplication is done in long, so 3000000 of 12000000 bytes gives
                        // 300000000 / 12000000 = 25 with no int overflow.
                        int bar = (int) (current * 100 / count);// 得到当前的下载百分比
                        // Each progress event builds a new Notification and a new RemoteViews
                        // rather than updating the existing ones.
                        setNotification(notificationMrg, bar,notifiName,notifiIconId);
                        isDownOver = 0; //表示文件下载中
                    }

					@Override
					public void onSuccess(File t) {
						isDownOver = 1; //表示文件下载完成  
						if (notification != null) {
							// Assigning the flags replaces them, which clears FLAG_ONGOING_EVENT.
							// The finished notification can be swiped away and clears itself when
							// tapped.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// 点击通知打开安装界面
							notification.contentIntent = PendingIntent.getActivity(context, 0, installApkIntent(saveName), 0);
							notificationMrg.notify(0, notification);
							// 下载完毕后变换通知形式
							}
						
						    // The permission argument is not used. Mode 644 gives the owner
						    // read-write access and everyone else read-only access.
						    chmod("", savePath+saveName);
							// Uses the full savePath plus saveName path, unlike the notification
							// intent.
							openApk(savePath+saveName);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						isDownOver = -1; //下载失败，恢复默认值
						notificationMrg.cancel(0); //移除下载进度通知
					}

                });
    }


    /**
     * The parameter is a full file path, not a directory.
     */
    private static void delFileIfExists(String savePath) {
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }
    

    /** 
     * 生成打开/安装缓存目录中app的Intent 
     * @param apkName 文件名称
     */  
    private Intent installApkIntent(String apkName) {  
        Intent intent = new Intent();   
          
        // setFlags replaces any existing flags, while openApk uses addFlags to add to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // 执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        // 执行的数据类型  
        File file = new File(context.getCacheDir().getAbsoluteFile()+"/"+apkName);  
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        
        return intent;  
    }  
    /** 
     * 修改文件权限为644
     * @param permission 未使用
     * @param path 文件路径
     */ 
    private void chmod(String permission, String path) {  
        try {  
          // The command is split on whitespace, so the path must contain no spaces.
          String command = "chmod " + "644" + " " + path;  //修改权限
          Runtime runtime = Runtime.getRuntime();  
          // exec returns once the process starts and does not wait for it. The success message
          // only means chmod was launched.
          runtime.exec(command);//通过runtime执行命令
          System.out.println("修改权限成功");
        } catch (IOException e) {  
        	System.out.println("修改权限失败");
          e.printStackTrace();  
        }  
    } 
    
    /** 
     * 唤醒打开/安装app 
     * @param appPath 文件路径
     */  
	private void openApk(String appPath) { 
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // 执行动作  
        intent.setAction(Intent.ACTION_VIEW);//允许用户查看某些数据
        // 执行的数据类型  
        File file = new File(appPath);  
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Uses the Context stored by the singleton, which the intent's NEW_TASK flag allows even
        // when that Context is not an Activity.
        context.startActivity(intent);
    } 
	
	
}
