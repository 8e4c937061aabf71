// Stand-in for the Baidu location SDK (a location device is not rebuilt): the options are
// accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setPriority(int priority) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}
