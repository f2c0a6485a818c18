// Stand-in for the Baidu Location SDK interface com.baidu.location.BDLocationListener
// (the SDK is not served by any registry here as a plain jar).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
