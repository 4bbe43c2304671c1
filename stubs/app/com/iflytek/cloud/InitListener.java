/*
 * Stand-in for the iFlytek speech SDK (a vendor cloud service that cannot be had here).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
