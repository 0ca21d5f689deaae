// Stand-in for the Baidu location SDK's listener interface; LocationClient calls it on the
// main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
