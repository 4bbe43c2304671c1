/*
 * Shows a gesture lock screen for the current user. If the user has no stored lock key, the user
 * draws a pattern twice to set one. Otherwise the pattern must match the stored key. A reset link
 * first checks the old pattern and then falls back to set-up mode. Each successful set-up or
 * unlock moves to MainActivity with a fade.
 */
package com.daldalia.klinsurance.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.paintview.LocusPassWordView;
import com.daldalia.klinsurance.activity.welcome.MainActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;

import java.util.List;

/**
 * @Description 密码锁
 */
public class BlockActivity extends Activity {

	private LocusPassWordView mPwdView;
	private TextView tvShow, tvResetLock;
	/**
	 * Holds the first pattern while setting one up. An empty string means no first entry has been
	 * taken yet.
	 */
	private String firstInput;
	/**
	 * True while in set-up mode, where two matching entries are needed.
	 */
	private boolean isfirst;
	/**
	 * True after the reset link is tapped, until the old pattern is entered correctly.
	 */
	private boolean isChangeLock = false;
	private User who;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_block);
		firstInput = "";
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
		tvShow = (TextView) findViewById(R.id.tvShow);
		tvResetLock = (TextView) findViewById(R.id.resetTv);
		// Loads the user whose id is stored in preferences. At least one row must come back, or
		// get(0) throws.
		List<User> user = HaiTaoDBService.list(this,
				User.class, "select * from User where user_id='"
						+ MyApplication.getInstance().getSpUtil().getUserId()
						+ "'");
		who = user.get(0);
		// An empty stored key means no lock has been set for this user, so set-up mode starts.
		if (MyApplication.getInstance().getSpUtil().getLockKey(who).equals("")) {
			isfirst = true;
		} else {
			isfirst = false;
		}
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				boolean isSubLock = false;
				// The key is read again on each completion, so a key saved earlier in this screen
				// is used.
				String perpassword = MyApplication.getInstance().getSpUtil()
						.getLockKey(who);
				if (isChangeLock) {// 现在是更改手势密码。
					// A correct old pattern switches to set-up mode without unlocking. The user
					// must then draw the new pattern twice.
					if (perpassword.equals(mPassword)) {// 密码正确，改手势密码
						tvShow.setText("请输入新密码");
						mPwdView.reset();// 初始状态
						isChangeLock = false;
						isfirst = true;
					} else {
						tvShow.setText("旧密码输入错误，请重新输入");
						mPwdView.markError();
					}
				} else {
					if (isfirst) {// 第一次使用手势密码或者更改手势密码
						// A completion equal to this literal on the first entry shows the
						// too-short message and keeps firstInput empty.
						if (mPassword.equals("短") && firstInput.equals("")) {
							tvShow.setText("密码太短，请重新输入");
						} else if (firstInput.equals("")) {// 第一次输入手势密码
							firstInput = mPassword;
							mPwdView.reset();// 初始状态
							tvShow.setText("请再次输入密码");
						} else if (firstInput.equals(mPassword)) {// 第2次输入手势密码一样，成功了
							MyApplication.getInstance().getSpUtil()
									.setLockKey(mPassword, who);
							isSubLock = true;
						} else {
							// 两次输入手势密码不一样
							tvShow.setText("前后密码不一致，请重新输入");
							// On a mismatch both entries are dropped, so set-up starts over from
							// the first entry.
							firstInput = "";
							mPwdView.reset();// 初始状态
						}
					} else {// 后面进入不是第一次，跟以前设置的密码比较
						if (perpassword.equals(mPassword)) {
							isSubLock = true;
						} else {
							mPwdView.markError();
							tvShow.setText("密码错误，请再次输入");
						}
					}
					// Reached only outside change mode, so checking the old pattern never leaves
					// the screen.
					if (isSubLock) {
						ActivityAnimationUtils.commonTransition(BlockActivity.this,
								MainActivity.class, Constants.Animation.FADE);
					}
				}
			}
		});
		tvResetLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored key there is nothing to change, so the link only shows a toast.
				if(MyApplication.getInstance().getSpUtil().getLockKey(who).equals("")){
					Toast.makeText(BlockActivity.this, "暂未设置密码，无需更改",Toast.LENGTH_LONG).show();
				}else{
					isChangeLock = true;
					// The link is hidden after being used, so change mode can be entered only once
					// per screen.
					v.setVisibility(View.GONE);
					tvShow.setText("请输入旧密码");
				}
			}
		});
	}
}
