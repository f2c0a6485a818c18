// Stand-in for the Baidu LBS cloud search class com.baidu.mapapi.cloud.CloudSearchResult
// (part of the old BaiduLBS_Android.jar, not served by any registry here): one page of places.
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {

	public List<CloudPoiInfo> poiList;
}
