/*
 * Stand-in for the Baidu location SDK (a device): reports the device's last known fix from
 * Android's LocationManager (the newest of any provider that has one) and, when
 * setIsNeedAddress(true), the city from android.location.Geocoder. Listeners are called on the
 * main thread: once for a scan span under 1000 ms, else every scan span until stop(). Without a fix
 * nothing is called and the client looks again a second later.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private static Geocoder geocoder;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (!started) {
						return; // stopped by an earlier listener
					}
					listener.onReceiveLocation(location);
				}
			}
			if (!started) {
				return;
			}
			// When no fix is found, the Baidu SDK still calls the listeners, passing a BDLocation
			// whose getLocType() holds an error code.
			if (option.scanSpan >= 1000 || location == null) {
				handler.postDelayed(this, Math.max(option.scanSpan, 1000));
			} else {
				started = false;
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** The one geocoder the clients ask, so that what the device's geocoder answers can be set on it. */
	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location fix = null;
		try {
			// The Baidu SDK works out its own fix and converts it to the option's coorType, while
			// this loop only reads the positions the device has cached.
			for (String provider : manager.getProviders(false)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (fix == null) {
			return null;
		}
		String city = null;
		if (option.isNeedAddress) {
			try {
				List<Address> addresses = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), city);
	}
}
