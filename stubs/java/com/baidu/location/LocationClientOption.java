// Stand-in for the Baidu Location SDK class com.baidu.location.LocationClientOption
// (the SDK is not served by any registry here as a plain jar).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	boolean isNeedAddress = false;

	/**
	 * Ignored here; the real SDK converts fixes to this type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
