/*
 * Lists the survey records of one project, newest first, and starts new ones. The project id comes
 * from the intent. addListData refills mList from the database on every onResume, so records
 * changed in later screens show up on return. The add button inserts a new unsynced SurveyRecord
 * for the logged-in user and opens SurveyRecordAddActivity for it. Tapping a row only reveals a
 * layout inside that row.
 */
package com.daldalia.klinsurance.activity.surveyRecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.surveyRecord.adapter.SurveyRecordAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 勘察记录 list
 *
 */
public class SurveyRecordListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView btnBack;
	private TextView  btnAdd;
	private ListView mListView;
	private SurveyRecordAdapter mAdapter;
	private List<SurveyRecord>  mList;
	private SurveyRecord  surveyRecord;
	private List<SurveyRecord> useResetList;
	private String projectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_record_list);
		projectId = getIntent().getStringExtra("projectId");
		initView();
		initAdapter();
	}

	
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.listView);
		btnAdd = (TextView) findViewById(R.id.btnAdd);
		mListView.setOnItemClickListener(this);
		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * The adapter is given mList itself. addListData then clears and refills that same list in
	 * place before notifying the adapter.
	 */
	private void initAdapter() {
		mList = new ArrayList<SurveyRecord>();
		mAdapter = new SurveyRecordAdapter(mList, this,getIntent().getStringExtra("projectName"));
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		addListData();
	}
	/***
	 * 得到list数据
	 */
	@SuppressLint("ShowToast") 
	private void addListData() {
		mList.clear();
		// Without a project id no query runs, and the list stays empty after the toast.
		if (projectId == null || projectId.equals("")) {
			Toast.makeText(this, getResources().
					getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
			
		}else {
			List<SurveyRecord> dbList =
			HaiTaoDBService.list(this, SurveyRecord.class, 
					"select * from Survey_Record where project_id="+DatabaseUtils.sqlEscapeString(projectId)+" order by create_time desc ");
			mList.addAll(dbList);
		}
		useResetList = new ArrayList<SurveyRecord>();
		useResetList.addAll(mList);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		// This also follows onCreate, so on first start the list is loaded twice: once from
		// initAdapter and once here.
		super.onResume();
		addListData();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnAdd:
			saveSurveyRecord();
			break;
			
		default:
			break;
		}
	}
	
	private void saveSurveyRecord() {
		surveyRecord = new SurveyRecord();
		Date theDate = new Date();
		surveyRecord.setCreateTime(theDate);
		surveyRecord.setProjectId(projectId);
		
		surveyRecord.setSurveyRecordId(HaiTaoCommonStrTools.createUUID(false));
		// Looks up the logged-in user by the id held in the application's SpUtil. get(0) requires
		// that user row to exist.
		List<User> whoList = HaiTaoDBService.list(this, User.class,
				"select * from User where user_id="+
		DatabaseUtils.sqlEscapeString(String.valueOf(MyApplication.getInstance().getSpUtil().getUserId())));
		User who = whoList.get(0);
		surveyRecord.setUserId(who.getUserId());
		surveyRecord.setSynced(false);
		// The record number is the creation time down to the millisecond. For example, a time of
		// 15:04:05.123 makes the number end in 150405123, after the eight date digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String surveyRecordNo = sdf.format(theDate);
		surveyRecord.setSurveyRecordNo(surveyRecordNo);
		
		boolean res = HaiTaoDBService.saveOrUpdate(this, surveyRecord);
			// Only a successful save opens the loss selection screen. No "isEdite" extra is sent,
			// so that screen starts with every loss checked.
			if (res) {
				Intent intent = new Intent(this, SurveyRecordAddActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("surveyRecordId", surveyRecord.getSurveyRecordId());
				startActivity(intent);
			}
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Makes the tapped row's btn_relat layout visible; nothing in this class hides it again.
		RelativeLayout relativeLayout  = (RelativeLayout) view.findViewById(R.id.btn_relat);
		relativeLayout.setVisibility(View.VISIBLE);
	}
}
