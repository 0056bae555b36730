package com.solnorex.app.callback;

public interface LocationCallBack {
	/**
	 * Parameter order is latitude first, then longitude, then the city name.
	 */
	public void location(double lat, double lon, String city);
}
