// Stand-in for the Baidu LBS cloud search interface com.baidu.mapapi.cloud.CloudListener
// (part of the old BaiduLBS_Android.jar, not served by any registry here).
package com.baidu.mapapi.cloud;

public interface CloudListener {

	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}
