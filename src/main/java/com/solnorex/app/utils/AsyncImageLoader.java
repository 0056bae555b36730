/*
 * Loads images by URL through three layers: a static map of soft references shared by all
 * instances, a JPEG file cache on external storage keyed by the URL's last path segment, and a
 * download on a five-thread pool. A miss returns null at once. The downloaded drawable is later
 * delivered on the handler's thread through ImageCallback and then written to the file cache. Only
 * downloads fill the memory map, so a file hit is decoded from disk again on every call.
 */
package com.solnorex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    private ExecutorService executorService = null;// 固定五个线程来执行任务
    /**
     * Cached files go in the "image" folder under this directory.
     */
    private final String path = Environment.getExternalStorageDirectory().getPath() + "/.changleImageCaches";
    /**
     * Static so every loader shares one map; the first constructor creates it.
     */
    private static ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;// 下载线程写入，UI线程读取
    private final Handler handler;

    // 构造函数
    public AsyncImageLoader() {
        executorService = Executors.newFixedThreadPool(5);
        // The Handler binds to the looper of the thread that builds the loader. The loader must
        // therefore be built on the thread that should receive imageLoaded, normally the UI
        // thread.
        handler = new Handler();
        if (imageCache == null) {
            imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
        }
    }

    /**
     * Interrupts running downloads and drops queued ones. It leaves executorService null, so it
     * belongs after the last loadDrawable call that may need a download.
     */
    public void shutDownThread() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    // 对外界开放的回调函数，根据要load的imageUrl返回一个Drawable，如果已经下载过，那么就立即返回一个Drawable，如果没有，会设置一个null，然后重新开启一个线程来下载
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        Drawable drawable = null;
        // A key can still be present after its drawable has been reclaimed; get() then returns
        // null and the lookup falls through to the file cache.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            drawable = softReference.get();
        }
        // softReference的get方法，如果soft reference所引用的对象被收集器回收，会返回null
        // 如果我们每次开启一个线程之前我们先在sdcard缓存文件中寻找
        // 免去重新下载，浪费流量，浪费时间
        if (drawable == null) {
            drawable = loadImageFromSDCard(imageUrl);
        }
        if (drawable == null) {
            executorService.submit(new Runnable() {
                public void run() {
                    try {
                        // If the download fails, loadImageFromUrl returns null and that null is
                        // still posted to the callback, so imageLoaded must accept a null
                        // drawable.
                        final Drawable drawable = loadImageFromUrl(imageUrl);
                        handler.post(new Runnable() {
                            public void run() {
                                imageCallback.imageLoaded(drawable, imageUrl);
                            }
                        });
                        // 保存文件
                        saveFile(drawable, imageUrl);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Null means the image is not ready yet; the result comes later through imageCallback.
            return null;
        } else {
            return drawable;
        }
    }

    // 通过url外面网络图片来得到一个Drawable对象
    private Drawable loadImageFromUrl(String iconUrl) {
        URL url;
        Drawable drawable = null;
        try {
            url = new URL(iconUrl);
            // An exception anywhere before put leaves the map unchanged and makes the method
            // return null.
            InputStream inputStream = (InputStream) url.getContent();
            drawable = Drawable.createFromStream(inputStream, "src");
            inputStream.close();
            SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
            imageCache.put(iconUrl, softReference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 把Drawable保存到sdcard缓存
     * @param drawable
     * @param url
     */
    public void saveFile(Drawable drawable, String url) {
        try {
            // drawable must be a BitmapDrawable. Anything else, including null, throws, and the
            // empty catch below ignores it.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bm = bd.getBitmap();
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length()).toLowerCase();
            File file = new File(path + "/image/" + fileName);
            // When storage is not mounted, no folders are made and opening the stream fails into
            // the catch, so nothing is saved.
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (sdCardExist) {
                File dir = new File(path);
                File imageDir = new File(path + "/image");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The file is always JPEG at quality 100, whatever the URL's extension, so
            // transparency is not kept.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
        }
    }

    /**
     * 去sd卡找有没有这个图片缓存
     * @param imageUrl
     * @return
     */
    public Drawable loadImageFromSDCard(String imageUrl) {
        BitmapDrawable drawable = null;
        // Uses the same name rule as saveFile, so both methods resolve a URL to the same file.
        String imageSDCardPath = path + "/image/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()).toLowerCase();
        File file = new File(imageSDCardPath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageSDCardPath, null);
            // 图片解析成Bitmap对象
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

}
