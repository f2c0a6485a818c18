// Stand-in for the Baidu LBS cloud search class com.baidu.mapapi.cloud.LocalSearchInfo
// (part of the old BaiduLBS_Android.jar, not served by any registry here): a search in one region.
package com.baidu.mapapi.cloud;

public class LocalSearchInfo {

	public String ak;
	public int geoTableId;
	public String region;
	public String sortby;
	public int pageIndex = 0;
	public int pageSize = 10;
}
