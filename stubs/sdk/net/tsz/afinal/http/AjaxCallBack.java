/*
 * Stand-in for the afinal library (image and HTTP helpers): the callbacks of a FinalHttp request,
 * all called on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public AjaxCallBack() {
	}

	public void onStart() {
	}

	/** count is always > 0: the content length, or the bytes read so far when it is unknown. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
