/*
 * Stand-in for the Baidu map SDK (a map renderer): an icon for the map. Nothing is drawn, so it
 * only keeps the drawable resource id and is never decoded.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
