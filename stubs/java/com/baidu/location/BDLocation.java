// Stand-in for the Baidu Location SDK class com.baidu.location.BDLocation
// (the SDK is not served by any registry here as a plain jar): one location fix.
package com.baidu.location;

public class BDLocation {

	/** Network fix (the SDK's TypeNetWorkLocation). */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be made (the SDK's TypeCriteriaException). */
	public static final int TypeCriteriaException = 62;

	/**
	 * The stub LocationClient sets these fields directly; the real class fills them through
	 * setters.
	 */
	int locType = TypeCriteriaException;
	/** What the SDK reports when there is no fix. */
	double latitude = 4.9E-324;
	double longitude = 4.9E-324;
	String province;
	String city;
	String addrStr;
	String time;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getTime() {
		return time;
	}
}
