// Stand-in for the location SDK's LocationClientOption: holds the options the app sets.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean needAddress, openGps, locationNotify, needLocationDescribe, needPoiList,
			ignoreKillProcess, ignoreCacheException, enableSimulateGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setLocationNotify(boolean notify) {
		locationNotify = notify;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		needLocationDescribe = need;
	}

	public void setIsNeedLocationPoiList(boolean need) {
		needPoiList = need;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		ignoreKillProcess = ignore;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		ignoreCacheException = ignore;
	}

	public void setEnableSimulateGps(boolean enable) {
		enableSimulateGps = enable;
	}
}
