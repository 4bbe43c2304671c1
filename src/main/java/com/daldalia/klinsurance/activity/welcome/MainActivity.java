/*
 * Home screen that routes taps on six image buttons to the survey, record, report, template and
 * sync screens or to a logout dialog, and runs the upload sync through the base form's submit
 * hooks. On create it checks the stored app version. If SyncService reports pending data and the
 * network is up, it also shows a sync prompt. executeSubmitFormData finds the logged-in user and
 * the last sync time, calls SyncService.putPhoneDate and stores the reply in syncResult.
 * submitFormDataCallBack reads that field, so it depends on the submit step having run first.
 */
package com.daldalia.klinsurance.activity.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.project.ChoiceProjectActivity;
import com.daldalia.klinsurance.activity.sync.MessageSyncActivity;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.MobileAppVersion;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
import com.daldalia.klinsurance.tools.CheckVersionTools;
import com.daldalia.klinsurance.ui.UIShowOutAlertNormal;
import com.daldalia.klinsurance.ui.UIShowSynceAlertNormal;

import java.util.Date;
import java.util.List;

public class MainActivity extends HaiTaoBaseFormActivity implements View.OnClickListener {

	private ImageView main_kancha, main_baogao, main_jilu, main_tongbu,
			main_moban, out;

	/**
	 * Written by executeSubmitFormData and read by submitFormDataCallBack. It is left unchanged
	 * (null on a first run) when no local user list is found, and the callback then reports a sync
	 * error.
	 */
	private DataBean<String> syncResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		main_kancha = (ImageView) findViewById(R.id.kancha);
		main_kancha.setOnClickListener(this);
		main_baogao = (ImageView) findViewById(R.id.baogao);
		main_baogao.setOnClickListener(this);
		main_jilu = (ImageView) findViewById(R.id.jilu);
		main_jilu.setOnClickListener(this);
		main_tongbu = (ImageView) findViewById(R.id.tongbu);
		main_tongbu.setOnClickListener(this);
		main_moban = (ImageView) findViewById(R.id.moban);
		main_moban.setOnClickListener(this);

		out = (ImageView) findViewById(R.id.out);
		out.setOnClickListener(this);

		try {
			// Compares against the version record kept in the local database. Any failure here,
			// like one in the sync check below, is only logged, so the screen still opens.
			CheckVersionTools.checkVersionByDB(this);

			// The prompt appears only when both checks pass. The inherited submitHintMsg is set to
			// a syncing message for the submit that follows.
			if (isCanSynce() && super.checkNetWork()) {
				final UIShowSynceAlertNormal myAlert = new UIShowSynceAlertNormal(
						this, getResources().getString(R.string.can_synce_message));
				myAlert.showDialog();
				submitHintMsg = "正在同步数据";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tongbu:// 同步
			Intent intentToMessageSyncActivity = new Intent(this,
					MessageSyncActivity.class);
			startActivity(intentToMessageSyncActivity);
			break;
		case R.id.kancha:// 现场勘察
			Intent intentToSiteSurveyChoiceProjectActivity = new Intent(this,
					ChoiceProjectActivity.class);
			// ChoiceProjectActivity serves three flows, told apart by the type extra: 1 for
			// survey, 2 for report and 3 for record.
			intentToSiteSurveyChoiceProjectActivity.putExtra("type", "1");
			startActivity(intentToSiteSurveyChoiceProjectActivity);
			break;
		case R.id.jilu:// 记录
			Intent intentToJLMainActivity = new Intent(this,
					ChoiceProjectActivity.class);
			intentToJLMainActivity.putExtra("type", "3");
			startActivity(intentToJLMainActivity);
			break;
		case R.id.baogao:// 报告
			Intent intentToReportMainActivity = new Intent(this,
					ChoiceProjectActivity.class);
			intentToReportMainActivity.putExtra("type", "2");
			startActivity(intentToReportMainActivity);
			break;
		case R.id.moban:// 模板管理
			Intent intentToTemplateManagementActivity = new Intent(this,
					TemplateManagementActivity.class);
			startActivity(intentToTemplateManagementActivity);
			break;
		case R.id.out:
			// Logout is not done here; it first asks for confirmation through a dialog.
			final UIShowOutAlertNormal myAlert = new UIShowOutAlertNormal(this,
					"确认要退出登录？");
			myAlert.showDialog();
			break;
		default:
			break;
		}
	}

	public boolean isCanSynce() {
		return SyncService.isCanSynce(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void executeSubmitFormData() {

		// Looks up the local User row that matches the user id kept in the preference helper. A
		// null list is treated as a lost login: only a toast is shown and no sync is sent.
		List<User> userList = HaiTaoDBService
				.list(this,
						User.class,
						"select * from User where user_id='"
								+ MyApplication.getInstance().getSpUtil()
										.getUserId() + "'");

		if (userList != null) {

			// The newest project_sync_log row by create_time gives the last sync time. With no log
			// yet, null is passed to SyncService.
			ProjectSyncLog projectSyncLog = HaiTaoDBService
					.singleLoadBySQL(this, ProjectSyncLog.class,
							"select * from project_sync_log order by create_time desc");
			Date lastSyncTime = null;
			if (projectSyncLog != null) {
				lastSyncTime = projectSyncLog.getCreateTime();
			}
			this.syncResult = SyncService.putPhoneDate(this, userList.get(0)
					.getUserId(), lastSyncTime);
		}

		else {
			Toast.makeText(this,
					getResources().getString(R.string.lose_login_user),
					Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void submitFormDataCallBack() {
		// There are three outcomes. Success refreshes local data through SyncService. An error
		// message equal to error_token clears the stored user id and name and goes to login.
		// Anything else, including a null syncResult, shows the generic sync error.
		if (syncResult != null && syncResult.isSuccess()) {
			SyncService.updateLocalData(this);

			Toast.makeText(this,
					getResources().getString(R.string.sub_success),
					Toast.LENGTH_SHORT).show();
		} else  if (syncResult != null && !syncResult.isSuccess() && syncResult.getErrorMsg()!=null && syncResult.getErrorMsg().toString().equals("error_token")) {
			Toast.makeText(this,
					getResources().getString(R.string.token_erro),
					Toast.LENGTH_SHORT).show();
			MyApplication.getInstance().getSpUtil().setUserId("");
			MyApplication.getInstance().getSpUtil().setUserName("");
			ActivityAnimationUtils.commonTransition(this,
					LoginActivity.class, Constants.Animation.FADE);
		}else {
			Toast.makeText(this,
					getResources().getString(R.string.mess_sync_erro),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	public void downLoad(){
		// Starts UpdateService with the stored version record, which the service reads from the
		// App extra. With no Mobile_App_Version row, nothing is started.
		MobileAppVersion storedVersion = HaiTaoDBService.singleLoadBySQL(this,
				MobileAppVersion.class, "select * from Mobile_App_Version");
		if(storedVersion!=null){
			Intent updateIntent = new Intent(this, UpdateService.class);
			updateIntent.putExtra("App", storedVersion);
			startService(updateIntent);
		}
	}

}
