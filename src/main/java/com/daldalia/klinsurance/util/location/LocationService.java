/*
 * Wraps a Baidu LocationClient built from the application context, when there is one. Listeners
 * are added or removed, and null is ignored. An option is applied with setLocationOption, and
 * start and stop begin and end location updates.
 */
package com.daldalia.klinsurance.util.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务的简单封装
 */
public class LocationService {

	private LocationClient client;

	public LocationService(Context context) {
		// Prefers the application context so that the long-lived client holds no Activity.
		client = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public void registerListener(BDLocationListener listener) {
		if (listener != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 默认定位参数：百度经纬度坐标，3 秒定位一次，需要地址信息
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// 3000 ms between location fixes.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		return option;
	}

	public void setLocationOption(LocationClientOption option) {
		if (option != null) {
			client.setLocOption(option);
		}
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
