/*
 * A one-button message dialog that shows a title and a message, both rendered as HTML, and closes
 * when the button is pressed. The constructor only stores the strings; showDialog builds the view
 * and fills it after showing.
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

public class UIShowMessageAlertNormal extends BaseDialog implements DialogInterface{
	
	public View view;
	
	public TextView textViewMessage;
	public TextView textViewTitle;
	public Button message_btn;
	public Context ctx;
	public float textSize = 18f;
	public boolean outSideClose;
	public String message;
	public String title;
	
	public UIShowMessageAlertNormal(Context context,String title,String message) {
		super(context);
		this.message = message;
		this.title = title;
	}
	
	public void showDialog(){
		try {
			show();
			
			// The view must be installed before the text views are filled, because createView
			// assigns them.
			setContentView(createView());
			
			this.setCanceledOnTouchOutside(outSideClose);
			// Html.fromHtml renders tags such as line breaks and bold in the message and title.
			textViewMessage.setText(Html.fromHtml(message));
			textViewTitle.setText(Html.fromHtml(title));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public View createView(){
		// The layout is inflated once, and the text views and button listener are looked up again
		// on each call.
		if(view== null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.ui_show_message_nomarl, null);
		}
		textViewMessage = (TextView)view.findViewById(R.id.message);
		textViewTitle = (TextView)view.findViewById(R.id.title);
		message_btn = (Button)view.findViewById(R.id.message_btn);
		
		message_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	
	@Override
	public void cancel() {
		try {
			// Cancel errors are ignored.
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
