/*
 * Stand-in for the Baidu location SDK (a device): the options of a LocationClient.
 * Only the scan span and the address flag change what the stand-in does; GPS and coordinate type
 * are kept but unused (fixes are handed on as the device gives them).
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Under 1000 ms: one fix only; otherwise a fix every scanSpan ms until stop(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
