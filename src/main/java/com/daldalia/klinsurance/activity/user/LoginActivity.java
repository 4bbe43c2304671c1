/*
 * Shows the login form. It checks that both fields are non-blank and then starts the inherited
 * form-submit flow. executeSubmitFormData calls the login service and stores its reply in the
 * inherited result field. submitFormDataCallBack reads that reply: on success it saves the user,
 * id, name, encoded password and token, then opens BlockActivity. On failure it shows an error.
 * Pressing Back twice within two seconds exits the app.
 */
package com.daldalia.klinsurance.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.service.LoginService;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;

/**
 * 登录
 */
public class LoginActivity extends HaiTaoBaseFormActivity {

	private EditText loginName;

	private EditText loginPsw;

	private Button sub;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_submit_info);
		initView();
	}

	/**
	 * Time of the last Back press that showed the exit toast. Starting at 0 means the first press
	 * only shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * 初始化
	 */
	public void initView() {
		loginName = (EditText) findViewById(R.id.login_name);
		loginPsw = (EditText) findViewById(R.id.login_psw);
		sub = (Button) findViewById(R.id.btnSub);
		sub.setOnClickListener(new subListener());
	}

	class subListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Blank input, meaning empty or whitespace only, stops the submit with a toast. The
			// name is checked before the password.
			if (loginName.getText() == null
					|| loginName.getText().toString().trim().equals("")) {
				Toast.makeText(
						LoginActivity.this,
						LoginActivity.this.getResources().getString(
								R.string.login_name_empty), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (loginPsw.getText() == null
					|| loginPsw.getText().toString().trim().equals("")) {
				Toast.makeText(LoginActivity.this, LoginActivity.this
						.getResources().getString(R.string.login_psw_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Hands off to the inherited submit flow, which is where executeSubmitFormData and
			// submitFormDataCallBack are overridden.
			LoginActivity.this.onSubmitFormDataListener(1);
		}

	}

	@Override
	public void executeSubmitFormData() {
		try {
			// The password is sent as Base64 of its UTF-8 bytes: "abc" becomes "YWJj". The name is
			// sent as typed, without trimming.
			result = new LoginService().Login(LoginActivity.this, loginName
					.getText().toString(), org.kobjects.base64.Base64
					.encode(loginPsw.getText().toString().getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitFormDataCallBack() {
		try {
			// A null result means the service call failed or threw, which the else branch shows as
			// a network error.
			if (result != null && result.isSuccess()) {
				User user = (User) result.getData();
				// The user row is saved locally, so BlockActivity can later load it by the user id
				// stored next.
				HaiTaoDBService.saveOrUpdate(LoginActivity.this, user);
				MyApplication.getInstance().getSpUtil()
						.setUserId(user.getUserId());
				MyApplication.getInstance().getSpUtil()
						.setUserName(loginName.getText().toString());
				// Stores the same Base64 form that was sent to the server, not the plain text.
				MyApplication.getInstance().getSpUtil()
						.setUserPsw(org.kobjects.base64.Base64.encode(loginPsw
								.getText().toString().getBytes("utf-8")));
				MyApplication.getInstance().getSpUtil()
						.setToken(user.getUserToken());
				// Every successful login goes to the gesture lock screen, which handles both
				// setting and checking the lock.
				ActivityAnimationUtils.commonTransition(LoginActivity.this,
						BlockActivity.class, Constants.Animation.FADE);
				Toast.makeText(
						this,
						this.getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, result == null ? "网络异常，请稍后再试"
						: result.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(LoginActivity.this, result.getErrorMsg().toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Presses more than 2000 ms apart only show the toast and restart the timer: presses
			// at t and t+1500 exit, but presses at t and t+2500 show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the process after finishing the activity, rather than only closing this
				// screen.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
