/*
 * Shows a confirmation dialog with an HTML title. Cancel only closes it, while confirm asks the
 * hosting activity to start its submit thread and then closes it. showDialog calls show() first,
 * then sets the layout that createView inflates once and wires up.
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
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;

public class UIShowSynceAlertNormal extends BaseDialog implements DialogInterface{
	public View view;// 视图
	/**
	 * The constructor never sets this, so it stays false unless assigned before showDialog, and a
	 * touch outside the dialog then leaves it open.
	 */
	public boolean outSideClose;// 点击窗体外时是否关闭
	public Button cancle_btn;// 取消按钮
	public Button message_btn;// 确认按钮
	public TextView textViewTitle;// 标题
	public Context ctx;
	public float textSize;// 文本尺寸
	public String title;

	public UIShowSynceAlertNormal(Context mContext,String title) {
		super(mContext);
		this.ctx = mContext;
		textSize = 18f; 
		this.title = title;
	}

	/**
	 * 显示并建立对话框视图
	 */
	public void showDialog(){
		try{
			show();
			setContentView(createView());
			setCanceledOnTouchOutside(outSideClose);
			// This must run after setContentView, because createView is what assigns
			// textViewTitle.
			textViewTitle.setText(Html.fromHtml(this.title));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 创建视图
	 * @return 视图
	 */
	public View createView() {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.ui_show_synce_nomarl, null);
		}
		textViewTitle=(TextView) view.findViewById(R.id.title);
		cancle_btn = (Button) view.findViewById(R.id.cancel_btn);
		message_btn = (Button) view.findViewById(R.id.message_btn);
		// 取消
		cancle_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();		
			}
		});
		//确认
		message_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((HaiTaoBaseFormActivity)ctx).newThreadToSubmit();
				dismiss();		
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
		// Any exception from the base dismiss is swallowed here, the same way cancel above
		// swallows its own.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}
	
}
