/*
 * Full-screen splash that opens the database, waits two seconds and then routes the user. It goes
 * to the guide screen on first launch, to BlockActivity when exactly one local User row matches
 * the saved user id, and to login otherwise. When the network is up, it also logs in again in the
 * background with the saved name and password and checks the app version. A successful login
 * stores the returned user and token. A rejected one clears the user id and goes to login. Both
 * background threads post their results back to the UI thread through a Handler.
 */
package com.daldalia.klinsurance.activity.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.BlockActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.activity.user.service.LoginService;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBHepler;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
import com.daldalia.klinsurance.tools.CheckVersionTools;

import java.util.List;

public class WelcomeActivity extends HaiTaoBaseFormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_index);
		initWelcome();
		
		// Without a network, neither the background login nor the version check runs, but the
		// splash still routes from local data.
		if(checkNetWork()){
			getLoginUser();
			CheckVersionTools.checkVersion(this);
		}
	}

	private void initWelcome() {
		try {

			final Handler handler = new Handler();
			final Runnable callBack = new Runnable() {
				public void run() {
					// The activity may have closed during the delay, and routing is then skipped.
					if (isFinishing()) {
						return;
					}
					if (MyApplication.getInstance().getSpUtil().isFirstLoading()) {
						// The first-launch flag is cleared before going to the guide, so the guide
						// shows only once.
						MyApplication.getInstance().getSpUtil().setFirstLoading();
						ActivityAnimationUtils.commonTransition(
								WelcomeActivity.this, GuidAcitivity.class,
								Constants.Animation.FADE);
					}

					else {
					
						List<User> user = HaiTaoDBService.list(WelcomeActivity.this, User.class,
								"select * from User where user_id='"
								+ MyApplication.getInstance().getSpUtil().getUserId() + "'");

						// Exactly one matching row is required. No rows, or duplicate rows, fall
						// back to login.
						if (user != null && user.size()==1) {
							ActivityAnimationUtils.commonTransition(
									WelcomeActivity.this, BlockActivity.class,
									Constants.Animation.FADE);
						}
						else{
							ActivityAnimationUtils.commonTransition(
									WelcomeActivity.this, LoginActivity.class,
									Constants.Animation.FADE);
						}	
						
					}
				}
			};
			Thread thread = new Thread() {
				public void run() {
					try {
						// 初始化数据库
						new HaiTaoDBHepler(WelcomeActivity.this);
						sleep(2000);
					} catch (Exception e) {
					}
					handler.post(callBack);
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	
	private void getLoginUser(){
		try {
			
			final Handler handler = new Handler();
			final Runnable callBack = new Runnable() {
				public void run() {
					
					// result is the inherited field set by the login thread. If no name or
					// password is saved, it is not set here, and the callback then does nothing
					// when result is null.
					if(result!=null&&result.isSuccess()){
						User user=(User) result.getData();
						HaiTaoDBService.saveOrUpdate(WelcomeActivity.this, user);
						MyApplication.getInstance().getSpUtil().setUserId(user.getUserId());
						MyApplication.getInstance().getSpUtil().setToken(user.getUserToken());
						
					}else if(result!=null&&!result.isSuccess()){
						// A rejected login shows the server's error message, clears the saved user
						// id and goes to login.
						Toast.makeText(WelcomeActivity.this, result.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
						MyApplication.getInstance().getSpUtil().setUserId("");
						ActivityAnimationUtils.commonTransition(WelcomeActivity.this, LoginActivity.class, Constants.Animation.FADE);
					}

				}
			};
			Thread thread = new Thread() {
				public void run() {
					try {
	
						// Login is tried only when both a saved name and a saved password are
						// non-empty.
						if(!MyApplication.getInstance().getSpUtil().getUserName().equals("")&&!MyApplication.getInstance().getSpUtil().getUserPsw().equals("")){
							result=new LoginService().Login(WelcomeActivity.this, MyApplication.getInstance().getSpUtil().getUserName(),MyApplication.getInstance().getSpUtil().getUserPsw());
						}
						
						
					} catch (Exception e) {
					}
					handler.post(callBack);
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
