/*
 * Base for form screens that submit data without blocking the UI thread. A subclass overrides
 * executeSubmitFormData for the background work, submitFormDataCallBack for the UI update
 * afterwards, and saveDatalocality for local saving. onSubmitFormDataListener checks connectivity
 * first. When connected, newThreadToSubmit shows the loading dialog, runs the work on a new thread
 * and posts the follow-up back through a Handler. When offline, it shows a toast and calls
 * saveDatalocality(1). The shared alert dialog is created in onCreate, so any submission must come
 * after that.
 */
package com.daldalia.klinsurance.comm.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.ui.UILoadingNormal;

public abstract class HaiTaoBaseFormActivity extends Activity {
	
	protected FrameLayout netErrorParentView;

	protected String formSumitTipTitle;

	protected String formSumitTipContent;

	protected DataBean result;
	
	/**
	 * Text shown in the loading dialog by showLoad; a subclass can change it before submitting.
	 */
	protected String submitHintMsg = "正在提交请求";
	protected UILoadingNormal alert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
			alert =  new UILoadingNormal(this);
		} catch(Exception e){

		}
	}
	
	public void showLoad(){
		alert.updateViewByLoading(submitHintMsg);
		alert.showDialog();
	}
	
	public void executeSubmitFormData(){
		
	}
	public void submitFormDataCallBack(){
		
	}
	
	// Runs executeSubmitFormData on a worker thread, then the callback on the UI thread
	public void newThreadToSubmit(){
		try{
			showLoad();
			// The Handler binds to the looper of the calling thread, so this method must be called
			// from the UI thread for the callback to run there.
			final Handler handler = new Handler();

			final Runnable callBack = new Runnable() {

				@Override
				public void run() {
					try{
						if (alert != null) {
							alert.cancel();
						}
						submitFormDataCallBack();
						// Status 2 marks the after-submit case; the offline path passes 1 instead.
						saveDatalocality(2);
					}catch(Exception e){
						// If the callback throws, the dialog is dismissed and saveDatalocality(2)
						// is skipped.
						if(alert!=null){
							alert.dismiss();
						}
					}
				}
			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						executeSubmitFormData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The callback is posted even when the work threw, so the dialog still gets
					// closed and the subclass callback still runs.
					handler.post(callBack);
				}

			};
			thread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void saveDatalocality(Integer status){
		
	};

	public void onSubmitFormDataListener(Integer flag) {
		try{
			if (checkNetWork()) {
				newThreadToSubmit();
			} else {
				Toast.makeText(HaiTaoBaseFormActivity.this, getResources().getString(R.string.net_erro) , Toast.LENGTH_SHORT).show();
				saveDatalocality(1);
			}
		}catch(Exception e){
			Log.i("Systemout",e.toString());
			e.printStackTrace();
		}
	}
	
	public boolean checkNetWork() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both checks are needed
		// before reporting true.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
