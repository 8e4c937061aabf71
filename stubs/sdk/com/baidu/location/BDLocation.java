// Stand-in for the Baidu location SDK (a location device is not rebuilt): wraps an Android
// Location as it is (no bd09ll conversion, no address lookup).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private final Location location;
	private final int locType;

	BDLocation(Location location, int locType) {
		this.location = location;
		this.locType = locType;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public long getTime() {
		return location.getTime();
	}

	public int getLocType() {
		return locType;
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getSpeed() {
		return location.getSpeed();
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}
}
