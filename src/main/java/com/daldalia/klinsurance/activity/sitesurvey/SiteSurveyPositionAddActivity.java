/*
 * Lets the surveyor enter a survey place by typing it, tapping one of the ten most recent saved
 * places, or starting the location service, and then saves it as a new Loss for the project.
 * onCreate builds the views, fills the recent-places list and starts locating, in that order. When
 * Next is pressed, a non-empty place becomes a Loss with a timestamp place number, a UUID, the
 * intent's project id and the matching user id, stored as not synced. The place is then cached in
 * Local_Message and the screen closes. The edit box is held in a public static field that
 * onDestroy clears.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.localMessgae.adapter.LocalMessageAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.util.location.BaiduMapLocationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查勘定损-新增查勘地点
 *
 */
public class SiteSurveyPositionAddActivity extends Activity {
	/**
	 * 返回按钮
	 */
	private ImageView btnBack;
	/**
	 * 下步按钮
	 */
	private Button btnNextStep;

	/**
	 * Read once from the "projectId" intent extra in onCreate and copied onto every Loss this
	 * screen saves; it stays null if the extra is absent.
	 */
	private String projectId;
	/**
	 * 查勘地点编辑框
	 */
	public static EditText locationEdit;

	private ListView listView;
	private ImageView btnLocation;
	/**
	 * Recent places shown in the list; initAdapter replaces this reference with the query result,
	 * so the adapter holds the new list.
	 */
	List<LocalMessage> list = new ArrayList<LocalMessage>();
	private LocalMessageAdapter mAdapter;
	private BaiduMapLocationService locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_survey_position_add);
		projectId = getIntent().getStringExtra("projectId");
		// initView must run before initAdapter, because initAdapter sets the adapter and click
		// listener on listView, which initView looks up.
		initView();
		initAdapter();
		startLocation();
	}

	/**
	 * Creates the location service only on the first call and re-runs initLocation on every call,
	 * so the location icon can restart locating with the same instance.
	 */
	private void startLocation() {
		if (locationService == null) {
			locationService = new BaiduMapLocationService();
		}
		locationService.initLocation(getApplicationContext(), true);
	}

	private void initAdapter() {
		list.clear();
		// Loads up to ten type '1' messages, newest first: "limit 0,10" means offset 0 and at most
		// 10 rows.
		list = HaiTaoDBService
				.list(this,
						LocalMessage.class,
						"select * from Local_Message where type='1' order by create_time desc limit 0,10");
		mAdapter = new LocalMessageAdapter(this, list);
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Tapping a row copies that row's place text into the edit box; nothing is saved until
		// Next is pressed.
		listView.setOnItemClickListener(new MessageItemListener());
	}

	public void initView() {

		listView = (ListView) findViewById(R.id.listView);
		btnLocation = (ImageView) findViewById(R.id.clickLocation);
		btnLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
		// 编辑框
		locationEdit = (EditText) findViewById(R.id.locationEdit);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		// 返回按钮监听
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 下一步按钮
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// 获取查勘地点的编辑框内容
				String locationMessage = locationEdit.getText().toString();
				// 判断是否有获取地点
				if (locationMessage == null || locationMessage.equals("")) {
					Toast.makeText(
							SiteSurveyPositionAddActivity.this,
							getResources().getString(
									R.string.check_data_location), Toast.LENGTH_SHORT).show();
				} else {
					Date date = new Date();
					// The place number is 17 digits: the 8-digit day followed by the time to the
					// millisecond, so 14:05:09.123 ends in 140509123.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					String placeNo = sdf.format(date);
					Loss loss = new Loss();
					loss.setCreateTime(new Date());
					loss.setLossId(HaiTaoCommonStrTools.createUUID(false));
					loss.setPlace(locationMessage);
					loss.setPlaceNo(placeNo);
					loss.setProjectId(projectId);
					// Looks up the User row for the id stored in app preferences; if no row
					// matches, the Loss is saved without a user id.
					List<User> user = HaiTaoDBService.list(
							SiteSurveyPositionAddActivity.this, User.class,
							"select * from User where user_id='"+MyApplication.getInstance().getSpUtil().getUserId()+"'");
					if (user != null && user.size() > 0) {
						loss.setUserId(user.get(0).getUserId());
					}
					loss.setSynced(false);
					HaiTaoDBService.saveOrUpdate(
							SiteSurveyPositionAddActivity.this, loss);
					

					//本地缓存地点记录
					List<LocalMessage> list = HaiTaoDBService.list(
							SiteSurveyPositionAddActivity.this, LocalMessage.class,
							"select * from Local_Message where type='1' order by create_time desc limit 0,1;");
					// Caches the place only when it differs from the newest cached one. For
					// example, if the last entry is "A", saving "A" again adds nothing, but saving
					// "B" adds a row; an older "B" further down does not prevent this.
					if(list ==null  || list.size() == 0 ||(list !=null && list.size() >0 && 
							(list.get(0).getValues1() ==null || !list.get(0).getValues1().equals(loss.getPlace())))){
						LocalMessage ms = new LocalMessage();
						ms.setCreateTime(new Date());
						ms.setLocalMessageId(HaiTaoCommonStrTools.createUUID(false));
						ms.setType("1");
						ms.setValues1(loss.getPlace());
						HaiTaoDBService.saveOrUpdate(SiteSurveyPositionAddActivity.this,ms); 
					}
					// Closes the screen after the Loss is saved; no result is passed back to the
					// caller.
					finish();
				}
			}

		});
	}

	/**
	 * Fills the edit box from the acciName text of the tapped list row.
	 */
	class MessageItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 获取被点击的条目中的组件

			TextView mesage = (TextView) view.findViewById(R.id.acciName);
			locationEdit.setText(mesage.getText().toString());

		}
	}

	/**
	 * Clears the static reference when the screen is destroyed, so the field no longer holds this
	 * screen's view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态引用随界面关闭释放，以免留住整个界面
		locationEdit = null;
	}
}
