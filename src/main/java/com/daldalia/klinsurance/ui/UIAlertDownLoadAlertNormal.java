/*
 * A two-button dialog announcing a new version, whose confirm button starts a download in
 * MainActivity. The view is inflated in the constructor, and showDialog then shows the dialog,
 * installs that view and fills the title as HTML.
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.welcome.MainActivity;

public class UIAlertDownLoadAlertNormal extends BaseDialog implements DialogInterface{
	
	public View view;
	
	public TextView textViewTitle;
	public Button cancle_btn;
	public Button message_btn;
	public Context ctx;
	public float textSize;
	/**
	 * Defaults to false, so a touch outside keeps the dialog open unless a caller sets this before
	 * showDialog.
	 */
	public boolean outSideClose;
	
	public String title;
	
	public TextView warnning;
	
	public UIAlertDownLoadAlertNormal(Context context,String title) {
		super(context);
		this.ctx = context;
		textSize = 18f;
		this.title = title;
		createView();
	}
	
	public void showDialog(){
		try {
			// show() runs before setContentView so the inflated view replaces the dialog's content
			// once it exists; any exception is only printed.
			show();
			
			setContentView(view);
			
			this.setCanceledOnTouchOutside(outSideClose);
			textViewTitle.setText(Html.fromHtml(title));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public View createView(){
		// Inflates the layout only once; later calls reuse it but still look up the views and
		// reattach the listeners.
		if(view== null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_synce_nomarl, null);
		}
		textViewTitle = (TextView)view.findViewById(R.id.title);
		warnning = (TextView)view.findViewById(R.id.warnning);
		warnning.setText("新版本");
		
		cancle_btn = (Button)view.findViewById(R.id.cancel_btn);
		message_btn = (Button)view.findViewById(R.id.message_btn);
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		message_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)ctx).downLoad();
				dismiss();
			}
		});
		return view;
	}
	
	@Override
	public void cancel() {
		try {
			// Any exception from closing, for example when the window is already gone, is
			// swallowed.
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
