/*
 * Lets the user choose which of a project's loss items belong to one survey record, then opens the
 * signature screen. It loads every Loss row for the project and builds checkList, one boolean per
 * loss at the same index, which the adapter and item clicks share. For a new record every item
 * starts checked. In edit mode only losses already linked in Survey_Record_Loss start checked.
 * Next replaces the record's links with the checked items and starts SurveyRecordAdd2Activity. The
 * static needFinish flag lets that screen close this one after a submit.
 */
package com.daldalia.klinsurance.activity.surveyRecord;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.surveyRecord.adapter.SurveyRecordAddAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.SurveyRecordLoss;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 勘察记录 添加或删除 损失项目of this report
 *
 */

public class SurveyRecordAddActivity extends Activity implements View.OnClickListener{

	private ImageView btnBack;
	private Button btnNext ;
	private ListView mListView;
	private List<Loss> dataList;
	private SurveyRecordAddAdapter mAdapter;
	//有没有选中
	private List<Boolean> checkList;
	private String projectId,surveyRecordId;
	private boolean isEdite;
	/**
	 * Static so that SurveyRecordAdd2Activity can set it. It is reset in onCreate and checked in
	 * onResume.
	 */
	public static boolean needFinish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_record_add);
		projectId = getIntent().getStringExtra("projectId");
		surveyRecordId = getIntent().getStringExtra("surveyRecordId");
		isEdite = getIntent().getBooleanExtra("isEdite", false);
		needFinish=false;
		
		getProjectData();
		initView();
		initAdapter();
	}
	private void initAdapter() {
		mAdapter = new SurveyRecordAddAdapter(dataList,this,checkList);
		mListView.setAdapter(mAdapter);
		
	}

	private void getProjectData() {
		dataList = new ArrayList<Loss>();
		
		List<Loss> dblist = HaiTaoDBService.list(this, 
				Loss.class, "select * from Loss where project_id="+DatabaseUtils.sqlEscapeString(String.valueOf(projectId)));
		dataList.addAll(dblist);
		//全选
		checkList = new ArrayList<Boolean>();
		if (isEdite) {
			List<SurveyRecordLoss> recordLossList =
				HaiTaoDBService.list(this, SurveyRecordLoss.class, 
						"select * from Survey_Record_Loss where survey_record_id="+DatabaseUtils.sqlEscapeString(String.valueOf(surveyRecordId)));
			
			// For each loss, scans the saved links for the same loss id. For example, losses A, B,
			// C with one link to C give false, false, true.
			for (int i = 0; i < dblist.size(); i++) {
				boolean needCheck = false;
				String pid = dblist.get(i).getLossId();
				for(int j= 0;j <recordLossList.size();j++){
					String uid = recordLossList.get(j).getLossId();
					if (uid.equals(pid)) {
						needCheck = true;
						break;
					}
				}
				checkList.add(needCheck);
			}
		}
		else {
			for (int i = 0; i < dblist.size(); i++) {
				checkList.add(true);
			}
		}
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnNext = (Button)findViewById(R.id.btnNextStep);
		btnNext.setOnClickListener(this);
		mListView =(ListView)findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tapped item and redraws the list so its checked state shows.
				if (checkList.get(position))
					checkList.set(position, false);
				else
					checkList.set(position, true);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnNextStep:
			saveData();
			break;
	
		default:
			break;
		}
		
	}
	
	/***
	 * 保存数据，跳转
	 */
	private void saveData() {
		//只需要初始化DB
		HaiTaoDBService.deleteAll(this, 
				"delete from Survey_Record_Loss where survey_record_id="+DatabaseUtils.sqlEscapeString(String.valueOf(surveyRecordId)));
		
		// The delete above runs first, so each press of Next rewrites the links rather than adding
		// duplicates. Every checked index gets a new unsynced row with a fresh UUID.
		for(int i = 0 ; i < checkList.size() ;i ++){
			if (checkList.get(i)) {
				SurveyRecordLoss surveyRecordLoss = new SurveyRecordLoss();
				surveyRecordLoss.setCreateTime(new Date());
				//loss id
				surveyRecordLoss.setLossId(dataList.get(i).getLossId());
				surveyRecordLoss.setSurveyRecordId(surveyRecordId);
				surveyRecordLoss.setSurveyRecordLossId(HaiTaoCommonStrTools.createUUID(false));
				surveyRecordLoss.setSynced(false);
				HaiTaoDBService.saveOrUpdate(this, surveyRecordLoss);
			}
		}
		Intent intent = new Intent(this, SurveyRecordAdd2Activity.class);
		intent.putExtra("surveyRecordId", surveyRecordId);
		// Passed on under the key "isEdit", the name that SurveyRecordAdd2Activity reads.
		intent.putExtra("isEdit",isEdite );
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True after the signature screen's complete button, so returning here after a submit also
		// closes this step.
		if(needFinish){
			finish();
		}
	}
}
