/*
 * Stand-in for the Baidu location SDK (a device): one fix as LocationClient hands it on, with the
 * coordinates the device gave (no bd09 conversion).
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
	}

	/**
	 * The Baidu SDK returns latitude and longitude in the coordinate type set on the client, such
	 * as bd09ll.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Locality of the first Geocoder address, or null when no address was asked for or found. */
	public String getCity() {
		return city;
	}
}
