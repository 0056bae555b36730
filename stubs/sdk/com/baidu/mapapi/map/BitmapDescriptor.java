/*
 * Stand-in for the Baidu map SDK (a map renderer): an icon for the map. Nothing is drawn, so it
 * holds nothing and is never decoded.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public void recycle() {
	}
}
