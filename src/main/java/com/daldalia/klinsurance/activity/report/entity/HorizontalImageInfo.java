/*
 * Holds an image reference, kept as a String, together with its description text, both set at
 * construction and replaceable through setters.
 */
package com.daldalia.klinsurance.activity.report.entity;

public class HorizontalImageInfo {
	private String bitMap;
	private String discrib;
	public String getBitMap() {
		return bitMap;
	}
	public void setBitMap(String bitMap) {
		this.bitMap = bitMap;
	}
	public String getDiscrib() {
		return discrib;
	}
	public void setDiscrib(String discrib) {
		this.discrib = discrib;
	}
	public HorizontalImageInfo(String bitMap,String discrib){
		this.bitMap=bitMap;
		this.discrib=discrib;
	}
}
