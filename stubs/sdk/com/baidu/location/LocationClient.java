// Stand-in for the Baidu location SDK (a location device is not rebuilt): start() hands the
// device's last known position (GPS, else network) to the listeners once, on the main thread;
// with no position or no permission nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			int type = BDLocation.TypeGpsLocation;
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
			if (loc == null) {
				return;
			}
			final BDLocation location = new BDLocation(loc, type);
			handler.post(() -> {
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			});
		} catch (SecurityException e) {
		}
	}

	/** Drops a fix not yet delivered. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
