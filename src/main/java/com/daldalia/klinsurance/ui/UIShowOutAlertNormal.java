/*
 * A confirm dialog for logging out. Its confirm button clears the stored user id and name, closes
 * the dialog and moves to the login screen with a fade. It shares the two-button layout used by
 * the download dialog.
 */
package com.daldalia.klinsurance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;

public class UIShowOutAlertNormal extends BaseDialog implements DialogInterface{
	
	public View view;
	
	public TextView textViewTitle;
	public Button cancle_btn;
	public Button message_btn;
	public Context ctx;
	public float textSize;
	public boolean outSideClose;
	public String title;
	
	public UIShowOutAlertNormal(Context context,String title) {
		super(context);
		this.ctx = context;
		textSize = 18f;
		this.title = title;
	}
	
	public void showDialog(){
		try {
			show();
			
			// createView runs here rather than in the constructor, and it must run before the
			// title is set because it assigns textViewTitle.
			setContentView(createView());
			
			this.setCanceledOnTouchOutside(outSideClose);
			textViewTitle.setText(Html.fromHtml(title));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public View createView(){
		if(view== null){
			// The layout is inflated on the first call only; the title view and both listeners are
			// bound on every call.
			view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_synce_nomarl, null);
		}
		textViewTitle = (TextView)view.findViewById(R.id.title);
		
		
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
				// log out: clear the stored user and return to login
				MyApplication.getInstance().getSpUtil().setUserId("");
				MyApplication.getInstance().getSpUtil().setUserName("");
				// The dialog is closed before the transition starts. The context must be an
				// Activity for this cast.
				dismiss();
				ActivityAnimationUtils.commonTransition(
						(Activity) ctx, LoginActivity.class,
						Constants.Animation.FADE);
			}
		});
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
			// Errors while dismissing are swallowed.
			super.dismiss();
		} catch (Exception e) {
		}
	}
}
