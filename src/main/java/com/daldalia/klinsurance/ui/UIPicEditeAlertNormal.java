/*
 * A style-picking dialog anchored near the bottom of the screen with two groups of radio buttons,
 * one for line and one for colour. Each pick maps to a number from 1 to 5 and is passed by
 * reflection to the hosting context's onLineTypeChanceListener or onColorTypeChanceListener, if
 * that context's class declares it.
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daldalia.klinsurance.R;

import java.lang.reflect.Method;

public class UIPicEditeAlertNormal extends BaseDialog implements DialogInterface{
	
	public View view;
	
	private FlowRadioGroup lineGroup;
	private FlowRadioGroup colorGroup;
	
	private Integer line;
	private Integer color;
	
	public Context ctx;
	public UIPicEditeAlertNormal(Context context) {
		super(context, R.style.CommDialog);
		this.ctx = context;
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, y counts upward from the bottom edge, so the dialog sits 200 pixels
        // above it.
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);  
        lp.y = 200;
        dialogWindow.setAttributes(lp);
	}
	
	public void showDialog(){
		try {
			show();
			
			setContentView(createView());
			
			// Touching outside always closes this dialog, unlike the others, which read a field.
			this.setCanceledOnTouchOutside(true);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public View createView(){
		if(view== null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.ui_pic_edite_nomarl, null);
		}
		lineGroup = (FlowRadioGroup) view.findViewById(R.id.line_group);
		colorGroup = (FlowRadioGroup) view.findViewById(R.id.color_group);
		lineGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				// An id outside the five buttons leaves line at its previous value, which is null
				// before any pick.
				if (checkedId == R.id.radio_line1) {
					line = 1;
				} else if (checkedId == R.id.radio_line2) {
					line = 2;
				} else if (checkedId == R.id.radio_line3) {
					line = 3;
				} else if (checkedId == R.id.radio_line4) {
					line = 4;
				} else if (checkedId == R.id.radio_line5) {
					line = 5;
				}
				
				// the hosting context handles the change, if it declares the callback
				if(ctx !=null){
					try {
						// getMethod finds only public methods taking an Integer; if none exists,
						// the exception is printed and the pick still stays in line.
						Method cMethod = ctx.getClass().getMethod("onLineTypeChanceListener",
								Integer.class);
						cMethod.invoke(ctx, line);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		colorGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(FlowRadioGroup group,  int checkedId) {
				// Same mapping as for the line group: radio_color1 to radio_color5 become 1 to 5,
				// and any other id keeps the previous colour, which starts as null.
				if (checkedId == R.id.radio_color1) {
					color = 1;
				} else if (checkedId == R.id.radio_color2) {
					color = 2;
				} else if (checkedId == R.id.radio_color3) {
					color = 3;
				} else if (checkedId == R.id.radio_color4) {
					color = 4;
				} else if (checkedId == R.id.radio_color5) {
					color = 5;
				}
				
				if(ctx !=null){
					try {
						Method cMethod = ctx.getClass().getMethod("onColorTypeChanceListener",
								Integer.class);
						// Calls the colour callback with a boxed Integer, which may be null. A
						// missing or failing method is printed, not rethrown.
						cMethod.invoke(ctx, color);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return view;
	}
	
	@Override
	public void cancel() {
		try {
			// Exceptions while cancelling are swallowed.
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
