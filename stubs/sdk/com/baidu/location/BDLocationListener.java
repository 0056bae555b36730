/*
 * Stand-in for the Baidu location SDK (a device): the listener LocationClient calls with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
