/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here): the request
 * options, kept as given.
 */
package com.baidu.location;

public class LocationClientOption {
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
