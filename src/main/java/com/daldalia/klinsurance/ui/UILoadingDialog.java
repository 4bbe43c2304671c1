/*
 * Shows a non-cancelable dialog whose image spins while it is visible: the constructor inflates
 * the layout and sets the message, show starts the rotation once the dialog is up, and dismiss
 * stops it before the dialog closes.
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;

/**
 * 加载中对话框：旋转的图片加提示文字
 */
public class UILoadingDialog extends BaseDialog {

	private ImageView loadingIv;

	public UILoadingDialog(Context context, String message) {
		super(context);
		View view = View.inflate(context, R.layout.ui_loading_dialog, null);
		loadingIv = (ImageView) view.findViewById(R.id.loadingIv);
		loadingIv.setImageResource(R.drawable.publicloading);
		((TextView) view.findViewById(R.id.loadingTv)).setText(message);
		setContentView(view);
		// Neither the back key nor an outside touch closes it, so the caller must call dismiss
		// itself.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		loadingIv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
	}

	@Override
	public void dismiss() {
		loadingIv.clearAnimation();
		super.dismiss();
	}
}
