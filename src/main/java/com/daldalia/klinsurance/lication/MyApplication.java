package com.daldalia.klinsurance.lication;

import android.app.Application;

import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.util.SharePreferenceUtil;

public class MyApplication extends Application {
	private static MyApplication instance;
	private SharePreferenceUtil spUtil;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public synchronized SharePreferenceUtil getSpUtil() {
		if (spUtil == null) {
			spUtil = new SharePreferenceUtil(this, Constants.VersionInfo.SALE);
		}
		return spUtil;
	}
}
