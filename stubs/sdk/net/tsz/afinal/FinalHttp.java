/*
 * Stand-in for the afinal library (image and HTTP helpers): downloads a URL into a file on a
 * background thread, reporting to the AjaxCallBack on the main thread. The file is always
 * overwritten (isResume is ignored).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
	private static final long PROGRESS_INTERVAL = 500; // ms between onLoading calls

	/**
	 * Returns nothing, unlike afinal's download, which returns an HttpHandler that can stop the
	 * transfer, so a download started here cannot be cancelled.
	 */
	public void download(final String url, final String target, boolean isResume, final AjaxCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					code = conn.getResponseCode();
					if (code >= 400) {
						throw new IOException("HTTP " + code);
					}
					long total = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					long current = 0;
					long last = 0;
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (now - last >= PROGRESS_INTERVAL) {
								last = now;
								postLoading(handler, callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					postLoading(handler, callBack, total, current);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new File(target));
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static void postLoading(Handler handler, final AjaxCallBack<File> callBack, long total, final long current) {
		final long count = total > 0 ? total : Math.max(current, 1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
