// Stand-in for the Baidu LBS cloud search class com.baidu.mapapi.cloud.CloudPoiInfo
// (part of the old BaiduLBS_Android.jar, not served by any registry here): one place found.
package com.baidu.mapapi.cloud;

import java.util.Map;

public class CloudPoiInfo {

	public String city;
	/** The geotable's own columns, as the JSON gave them (Integer, Long, Double, String...). */
	public Map<String, Object> extras;
}
