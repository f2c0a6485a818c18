// Stand-in for the Baidu Location SDK class com.baidu.location.LocationClient
// (the SDK is not served by any registry here as a plain jar). A device stand-in: the position
// is the one given by the system property standin.location = "lat,lng,province,city,district,street"
// (e.g. "30.27,120.15,浙江省,杭州市,西湖区,文三路"). Without it there is no fix: the listener gets
// a location with locType 62 and no address, as the SDK reports when locating fails.
// Each start() reports one fix to the registered listeners, on the main thread, after start()
// returns (every caller stops the client at its first fix, so repeats by scan span are not made).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {

	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			// Only isNeedAddress is read from the option; scan span, GPS and mode settings, which
			// steer the real SDK's fixes, change nothing here.
			BDLocation location = currentLocation(mOption.isNeedAddress);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored; the real client uses it to bind the SDK's location service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private static BDLocation currentLocation(boolean withAddress) {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String setting = System.getProperty("standin.location");
		if (setting == null || setting.trim().length() == 0) {
			return location;
		}
		String[] parts = setting.split(",", -1);
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		location.locType = BDLocation.TypeNetWorkLocation;
		if (withAddress) {
			location.province = part(parts, 2);
			location.city = part(parts, 3);
			StringBuilder addr = new StringBuilder();
			for (String s : new String[] { location.province, location.city, part(parts, 4), part(parts, 5) }) {
				if (s != null) {
					addr.append(s);
				}
			}
			location.addrStr = addr.length() > 0 ? addr.toString() : null;
		}
		return location;
	}

	private static String part(String[] parts, int i) {
		if (i >= parts.length || parts[i].trim().length() == 0) {
			return null;
		}
		return parts[i].trim();
	}
}
