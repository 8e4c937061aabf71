// Stand-in for the Baidu location SDK (a location device is not rebuilt).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
