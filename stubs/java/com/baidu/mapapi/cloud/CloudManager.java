// Stand-in for the Baidu LBS cloud search class com.baidu.mapapi.cloud.CloudManager
// (part of the old BaiduLBS_Android.jar, not served by any registry here). Searches for real:
// localSearch asks the LBS cloud's geosearch v3 "local" API over HTTP on a background thread
// (GET http://api.map.baidu.com/geosearch/v3/local?ak=&geotable_id=&q=&region=&page_index=&page_size=
// [&sortby=]) and answers the listener registered with init() on the main thread.
package com.baidu.mapapi.cloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.Web;

public class CloudManager {

	private static final String LOCAL_SEARCH_URL = "http://api.map.baidu.com/geosearch/v3/local";

	/** The fields every geotable row has; all other fields are the table's own columns (extras). */
	private static final List<String> STANDARD_FIELDS = Arrays.asList("uid", "geotable_id", "title",
			"address", "province", "city", "district", "location", "coord_type", "type", "tags",
			"distance", "weight", "create_time", "modify_time", "direction");

	private static CloudManager sInstance;

	private CloudListener mListener;

	public static synchronized CloudManager getInstance() {
		if (sInstance == null) {
			sInstance = new CloudManager();
		}
		return sInstance;
	}

	public void init(CloudListener listener) {
		mListener = listener;
	}

	/**
	 * Starts the search; the answer comes through CloudListener.onGetSearchResult(result, error):
	 * error 0 with the page's places, the service's status when it refused, -1 when it could not
	 * be asked.
	 */
	public boolean localSearch(LocalSearchInfo info) {
		final CloudListener listener = mListener;
		final String url;
		try {
			StringBuilder sb = new StringBuilder(LOCAL_SEARCH_URL);
			sb.append("?ak=").append(enc(info.ak));
			sb.append("&geotable_id=").append(info.geoTableId);
			// q is always sent empty; the real SDK sends LocalSearchInfo's q keyword, which this
			// stub's LocalSearchInfo lacks.
			sb.append("&q=");
			sb.append("&region=").append(enc(info.region));
			sb.append("&page_index=").append(info.pageIndex);
			sb.append("&page_size=").append(info.pageSize);
			if (info.sortby != null) {
				sb.append("&sortby=").append(enc(info.sortby));
			}
			url = sb.toString();
		} catch (IOException e) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CloudSearchResult result = null;
				int error;
				try {
					JSONObject json = new JSONObject(Web.request(url, null));
					error = json.getInt("status");
					if (error == 0) {
						result = parse(json);
					}
				} catch (IOException e) {
					error = -1;
				} catch (JSONException e) {
					error = -1;
				}
				final CloudSearchResult answer = result;
				final int answerError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetSearchResult(answer, answerError);
						}
					}
				});
			}
		}, "CloudManager").start();
		return true;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static CloudSearchResult parse(JSONObject json) throws JSONException {
		CloudSearchResult result = new CloudSearchResult();
		result.poiList = new ArrayList<CloudPoiInfo>();
		JSONArray contents = json.optJSONArray("contents");
		for (int i = 0; contents != null && i < contents.length(); i++) {
			JSONObject content = contents.getJSONObject(i);
			// Only city and the extras are kept; the real SDK's CloudPoiInfo also carries title,
			// address, uid and location, which are dropped here.
			CloudPoiInfo poi = new CloudPoiInfo();
			poi.city = content.optString("city", null);
			poi.extras = new HashMap<String, Object>();
			Iterator<?> keys = content.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object value = content.get(key);
				if (!STANDARD_FIELDS.contains(key) && value != JSONObject.NULL) {
					poi.extras.put(key, value);
				}
			}
			result.poiList.add(poi);
		}
		return result;
	}
}
