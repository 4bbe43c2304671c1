/*
 * Lists the losses recorded for a project, newest first, and filters them by place as the user
 * types. mList is the list handed to the adapter, and useResetList is a copy of the full load.
 * Each search first restores mList from that copy and then removes the rows whose place does not
 * contain the search text. The list is reloaded from the local loss table on every resume. Tapping
 * a row opens AssessLossActivity for that loss. The static instance field lets AssessLossActivity
 * finish this screen.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.adapter.SiteSurveyPAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;

import java.util.ArrayList;
import java.util.List;

public class SiteSurveyPositionActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	private ListView mListView;
	private ImageView btnBack,btnRecord;
	private TextView btnAdd;
	private SiteSurveyPAdapter mAdapter;
	/**
	 * mList is filtered in place for display. useResetList holds the unfiltered rows from the last
	 * load.
	 */
	private List<Loss> mList,useResetList;
	private EditText editSearch;
	private Button btnSearch;
	private String projectId;
	/**
	 * Set in onCreate. AssessLossActivity reads it to finish this screen when the user switches
	 * project.
	 */
	public static SiteSurveyPositionActivity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_survey_position);
		projectId = getIntent().getStringExtra("projectId");
		instance = this;
		initView();
		initAdapter();
	}
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		editSearch = (EditText)findViewById(R.id.searchEdit);
		btnRecord = (ImageView)findViewById(R.id.recordImg);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		mListView = (ListView)findViewById(R.id.listView);
		btnAdd = (TextView)findViewById(R.id.btnAdd);
		mListView.setOnItemClickListener(this);
		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		editSearch.addTextChangedListener(this);
	}
	private void initAdapter() {
		// 初始化adapter
		mList = new ArrayList<Loss>();
		mAdapter = new SiteSurveyPAdapter(mList, SiteSurveyPositionActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		addListData();
	}
	/**
	 * 添加列表数据
	 */
	@SuppressLint("ShowToast") 
	public void addListData() {
		mList.clear();
		// Without a project id, the data error is shown and both lists end up empty.
		if(projectId==null||projectId.equals("")){
			Toast.makeText(SiteSurveyPositionActivity.this, getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
		}else{
			List<Loss> lossList = HaiTaoDBService.list(this, Loss.class,
					"select * from loss where project_id="+DatabaseUtils.sqlEscapeString(projectId)+" order by create_time desc ");
			mList.addAll(lossList);
		}
		// A fresh copy is taken after each load, so filtering after a reload starts from the new
		// rows.
		useResetList = new ArrayList<Loss>();
		useResetList.addAll(mList);
		
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		addListData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnAdd:
			Intent intent = new Intent(this,SiteSurveyPositionAddActivity.class);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			break;
		case R.id.btnSearch:
			// The search button runs the same steps as typing: restore the full list, filter when
			// there is text, then refresh.
			resetMList();
			if(editSearch.getText()!=null&&editSearch.getText().length()>0){
				searching(editSearch.getText().toString());
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke filters from the full copy, so deleting characters widens the list
		// again. Empty text shows all rows.
		resetMList();
		if(s!=null&&s.length()>0){
			searching(s.toString());
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,AssessLossActivity.class);
		intent.putExtra("projectId", projectId);
		// position indexes the filtered mList, which is the list the adapter shows, so the loss of
		// the tapped row is opened.
		intent.putExtra("lossId", mList.get(position).getLossId());
		startActivity(intent);
	}
	
	private void searching(String searchStr){
		for(int i=0;i<mList.size();){
			// Matching is a plain substring test. Searching "楼" keeps a place "三号楼" and drops
			// "仓库".
			if(mList.get(i).getPlace().indexOf(searchStr)==-1){
				// The index only moves forward when a row is kept, because removing a row shifts
				// the next one into position i.
				mList.remove(i);
				continue;
			}
			i++;
		}
	}
	
	/**
	 * 重置数据源
	 */
	private void resetMList(){
		// Only mList changes here. useResetList stays intact for the next search.
		mList.clear();
		mList.addAll(useResetList);
	}
}
