/*
 * Keeps the most recent position reported by the Baidu location SDK through a LocationService.
 * initLocation must run first: it creates the service, registers the listener and applies the
 * default options; startLocation and stopLocation otherwise throw on the null service. Each
 * accepted fix overwrites the stored fields and copies the address into the static location fields
 * of two activities when those are present. stopLocation clears all values and unregisters the
 * listener, so starting again needs another initLocation. Latitude and longitude are static and
 * shared by every instance; the other values belong to each instance.
 */
package com.daldalia.klinsurance.util.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionAddActivity;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

public class BaiduMapLocationManager {

	private String cityString =null;
	private LocationService locationService;
	private int backType;
	private String address = null;
	private String province = null;
	private String district = null;
	private String locationCityCode =null;

	/**
	 * Static, so any instance or setter that writes these changes the values seen by all
	 * instances.
	 */
	public static Double latitude = null;
	public static Double longitude = null;

	public void initLocation(Context context) {
		// 获取locationservice实例
		locationService = new LocationService(context);
		locationService.registerListener(mListener); // 注册监听
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
	}

	/**
	 * 开始定位
	 */
	public void startLocation(){
		locationService.start();
	}
	/**
	 * 停止定位
	 */
	public void stopLocation() {
		this.cityString=null;
		// These clear the class-wide coordinates, not just this instance's.
		this.latitude =null;
		this.longitude=null;
		this.address = null;
		this.province = null;
		this.district = null;
		this.locationCityCode =null;
		// After this, startLocation alone restarts the service with no listener; call initLocation
		// again to get updates.
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
	}
	/***
	 * 定位的监听器，异步监听
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results and server-error fixes are ignored, so the fields keep their previous
			// values.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				backType = location.getLocType();
				cityString = location.getCity();
				latitude =location.getLatitude();// 获取纬度信息
				longitude =location.getLongitude();// 获取经度信息
				address = location.getAddrStr();
				province = location.getProvince();
				district = location.getDistrict(); // 区域
				locationCityCode = location.getCityCode();

				// The report screen's field is filled only while it is empty, so a user's edit is
				// not overwritten; the site-survey field below is replaced on every fix.
				if(CreatSimReportAcitivty.locationEdit!=null
						&&!HaiTaoCommonStrTools.isNotEmpty(CreatSimReportAcitivty.locationEdit.getText().toString())){
					CreatSimReportAcitivty.locationEdit.setText(address);
				}
				if(SiteSurveyPositionAddActivity.locationEdit!=null){
					SiteSurveyPositionAddActivity.locationEdit.setText(address);
				}
			}
		}

	};

	public int getBackType() {
		return backType;
	}

	public String getCityString() {
		return cityString;
	}

	public Double getLatitude() {
		return latitude;
	}

	/**
	 * Writes the static field, changing the value for every instance.
	 */
	public void setLatitude(Double latitude) {
		BaiduMapLocationManager.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		BaiduMapLocationManager.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLocationCityCode() {
		return locationCityCode;
	}

	public void setLocationCityCode(String locationCityCode) {
		this.locationCityCode = locationCityCode;
	}
}
