/*
 * Shows the newest local sync log and lets the user request a data sync for the logged-in user.
 * Pressing the sync button calls the inherited newThreadToSubmit. executeSubmitFormData calls the
 * sync service and stores its reply in the jsonObject field. submitFormDataCallBack later reads
 * that field to update local data, save and display the returned log, or handle a token error.
 */
package com.daldalia.klinsurance.activity.sync;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;
import com.daldalia.klinsurance.ui.UIShowMessageAlertNormal;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageSyncActivity extends HaiTaoBaseFormActivity {
	private TextView last_sync_message;
	private TextView last_sync_date;
	private Button syncButton;
	private ImageView btnBack;
	/**
	 * Hand-off between executeSubmitFormData and submitFormDataCallBack; it is only assigned when
	 * the user list is non-null, so otherwise the callback sees its previous value, which is null
	 * on the first run.
	 */
	private JsonObject jsonObject;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_log);
		initView();
	}

	public void initView() {
		last_sync_message = (TextView) findViewById(R.id.last_sync_message);
		last_sync_date = (TextView) findViewById(R.id.last_sync_date);
		syncButton = (Button) findViewById(R.id.btn_sync);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		
		setSyncData();
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitHintMsg = "正在提交请求";
				newThreadToSubmit();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setSyncData(){
		// Ordering by create_time descending makes the single loaded row the newest log, and its
		// content is rendered as HTML; with no log, both views show the same "no sync" string.
		ProjectSyncLog projectSyncLog = HaiTaoDBService.singleLoadBySQL(this, ProjectSyncLog.class, "select * from project_sync_log order by create_time desc");
		if (null != projectSyncLog) {
			last_sync_message.setText(Html.fromHtml(projectSyncLog.getContent()));
			last_sync_date.setText(HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd HH:mm:ss ", projectSyncLog.getCreateTime()));
		} else {
			last_sync_message.setText(getResources().getString(R.string.mess_sync_null));
			last_sync_date.setText(getResources().getString(R.string.mess_sync_null));
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void executeSubmitFormData() {
		// The user id comes from stored preferences; the list must hold at least one row, since
		// only null is checked before get(0).
		List<User> userList = HaiTaoDBService.list(this, User.class, "select * from User where user_id='"+MyApplication.getInstance().getSpUtil().getUserId()+"'");
		if (null != userList) {
			
			ProjectSyncLog projectSyncLog = HaiTaoDBService.singleLoadBySQL(this, ProjectSyncLog.class, "select * from project_sync_log order by create_time desc");
			// With no earlier log, lastSyncTime stays null and is passed that way to the sync
			// call.
			Date lastSyncTime = null;
			if (null != projectSyncLog) {
				lastSyncTime = projectSyncLog.getCreateTime();
			}
			
			jsonObject = SyncService.sync(this, userList.get(0).getUserId(), lastSyncTime);
		}
		
	}

	@Override
	public void submitFormDataCallBack() {
		// toString of a JSON boolean true is "true", while a JSON string "true" would give
		// "\"true\"", so only a boolean success flag passes this test.
		if((null != jsonObject) && jsonObject.has("success") && jsonObject.get("success").toString().equals("true")){
			

			// Local data is updated before the returned log is parsed or saved.
			SyncService.updateLocalData(this);
			
			String data = jsonObject.get("data").toString();
			
			Map retData = HtGson.fromJson(data, new TypeToken<Map>() {});
			
			// The map value is re-serialized to JSON and parsed again, turning the generic map
			// entry into a ProjectSyncLog.
			ProjectSyncLog projectSyncLog = HtGson
					.fromJson(HtGson.getGson().toJson(retData.get("projectSyncLog")), new TypeToken<ProjectSyncLog>() {
					});
			// Only a log flagged successful is saved, so the last-sync view and the next
			// lastSyncTime stay unchanged when the server reports nothing new.
			if (projectSyncLog.getIsSuccess()) {
				HaiTaoDBService.saveOrUpdate(this, projectSyncLog);
				
				UIShowMessageAlertNormal showmeMessageAlertNormal = new UIShowMessageAlertNormal(
						this, "本次同步数据：", projectSyncLog.getContent());
				showmeMessageAlertNormal.showDialog();
			} else {
				UIShowMessageAlertNormal showmeMessageAlertNormal = new UIShowMessageAlertNormal(
						this, "暂无最新数据需要同步", "");
				showmeMessageAlertNormal.showDialog();
			}
			setSyncData();
		}else if ( null != jsonObject) {
			// The escaped quotes are needed because toString of a JSON string primitive keeps
			// them, e.g. the value error_token prints as "\"error_token\"".
			if ((jsonObject.has("data")&& jsonObject.get("data").toString().equals("\"error_token\""))) {
					Toast.makeText(this,getResources().getString(R.string.token_erro),Toast.LENGTH_SHORT).show();
					// The stored user id and name are cleared before the login screen opens, so
					// the old login is not reused.
					MyApplication.getInstance().getSpUtil().setUserId("");
					MyApplication.getInstance().getSpUtil().setUserName("");
					ActivityAnimationUtils.commonTransition(this,LoginActivity.class, Constants.Animation.FADE);	
			}else{
				Toast.makeText(this, getResources().getString(R.string.mess_sync_erro), Toast.LENGTH_SHORT).show();
			}

		}else{
			Toast.makeText(this, getResources().getString(R.string.mess_sync_erro), Toast.LENGTH_SHORT).show();
		}
		
	}

	
	
}
