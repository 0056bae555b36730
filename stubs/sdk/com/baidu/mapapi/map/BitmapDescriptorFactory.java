/*
 * Stand-in for the Baidu map SDK (a map renderer): makes map icons. Needs no Context, so it works
 * in a field initializer before any Activity exists.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
