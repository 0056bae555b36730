package com.solnorex.app.callback;

public interface LocationCallBack {
	/**
	 * Parameter order is longitude first, then latitude, then an address string.
	 */
	public void location(double lon, double lat, String address);
}
