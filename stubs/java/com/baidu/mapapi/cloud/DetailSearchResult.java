// Stand-in for the Baidu LBS cloud search class com.baidu.mapapi.cloud.DetailSearchResult
// (part of the old BaiduLBS_Android.jar, not served by any registry here). Only named by the app.
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
}
