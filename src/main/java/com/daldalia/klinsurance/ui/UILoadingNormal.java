/*
 * A loading dialog showing a progress spinner and a message. The caller sets the message with
 * updateViewByLoading before showDialog, and createView then reads it.
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.comm.Constants;

public class UILoadingNormal extends BaseDialog implements DialogInterface{
	
	public View view;
	
	public ProgressBar progressBar;
	public ImageView iconView;
	public TextView  messageView;
	public Context ctx;
	/**
	 * Applied in scaled pixels, so the message follows the user's font-size setting.
	 */
	public float textSize = 18f;
	public String message;
	
	public int icon;
	public boolean isLoading;
	public int showTime;
	
	public int contentAlpha;
	public float alpha;
	public boolean outSideClose;
	
	public UILoadingNormal(Context context) {
		super(context);
	}
	
	/**
	 * Builds the content on every call, so the latest message set by updateViewByLoading is shown;
	 * errors are only printed.
	 */
	public void showDialog(){
		try {
			show();
			
			setContentView(createView());
			
			this.setCanceledOnTouchOutside(outSideClose);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only records state; it has no effect on screen until the next showDialog, which rebuilds the
	 * content from these fields.
	 */
	public void updateViewByLoading(String message){
		isLoading = true;
		this.message = message;
		icon = 0;
		showTime = 0;
	}
	
	public View createView(){
		// Inflation and view lookups happen only the first time; later calls only refresh the text
		// and visibility.
		if(view== null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.ui_loading_nomarl, null);
			// Sets the background's transparency from a shared constant.
			view.findViewById(com.daldalia.klinsurance.R.alert.backGround).getBackground().setAlpha(Constants.UIConstant.ALERT_BACKRGOUND_ALPHA);
			
			messageView = (TextView)view.findViewById(com.daldalia.klinsurance.R.alert.message);
			iconView= (ImageView)view.findViewById(com.daldalia.klinsurance.R.alert.icon);
			progressBar= (ProgressBar) view.findViewById(com.daldalia.klinsurance.R.alert.progressBar);
		
		}
		
		messageView.setText(message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		// The spinner is always shown and the icon always hidden here, whatever the icon field
		// holds.
		progressBar.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}
	
	
}
