/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here). start() reports,
 * on the main thread, the fix that the system properties give: baidu.location.latitude,
 * baidu.location.longitude, baidu.location.address (and optionally .province, .city, .cityCode,
 * .district). With no fix set it reports a location of type TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation currentFix() {
		String lat = System.getProperty("baidu.location.latitude");
		String lng = System.getProperty("baidu.location.longitude");
		if (lat == null || lng == null) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null, null, null);
		}
		boolean address = option.isNeedAddress();
		return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(lat), Double.parseDouble(lng),
				address ? System.getProperty("baidu.location.address") : null,
				address ? System.getProperty("baidu.location.province") : null,
				address ? System.getProperty("baidu.location.city") : null,
				address ? System.getProperty("baidu.location.cityCode") : null,
				address ? System.getProperty("baidu.location.district") : null);
	}
}
