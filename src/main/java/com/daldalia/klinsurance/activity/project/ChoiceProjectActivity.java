/*
 * Shows a paged list of projects from the local database, narrows it by a project-name search, and
 * opens a follow-up screen for the tapped project. Every text edit reloads page one, either from
 * the plain paged list or from a LIKE query on project_name. Pulling up at the end of the list
 * appends the next page of whichever mode isSearching names. After each append, an AsyncTask puts
 * the list back at its saved first visible row and keeps the refresh indicator showing for about a
 * second. A tap sends the project's id and name to the screen chosen by the "type" extra.
 */
package com.daldalia.klinsurance.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.ReportMainActivity;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionActivity;
import com.daldalia.klinsurance.activity.sitesurvey.adapter.SiteSurveyCPAdapter;
import com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordListActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择项目页面
 */
public class ChoiceProjectActivity extends Activity implements
		android.view.View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	private ImageView btnBack;
	private EditText editSearch;
	private ImageView btnRecord;
	private Button btnSearch;
	private PullToRefreshListView mListView;
	private RecordAlertDialog recordAlertDialog;
	/**
	 * pager and count page the full list; searchPager and searchCount page search results. Pages
	 * start at 1 and count is rows per page, so search page 3 reads 10 rows from offset 20.
	 */
	private int pager, count, searchPager, searchCount;
	private List<Project> mList;
	private SiteSurveyCPAdapter mAdapter;
	/**
	 * Decides which query a pull-up appends from, and which page counter it advances.
	 */
	private boolean isSearching;
	private String searchString;
	private int selector;// 刷新时第一个可见的位置
	/**
	 * onCreate replaces this default with the intent's "type" extra.
	 */
	private String type = "1";// 判断哪个模块跳转过来，1为定位，2为勘察，3为记录，

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_survey_choice_project);
		type = getIntent().getStringExtra("type");
		pager = 1;
		count = 10;
		searchPager = 1;
		searchCount = 10;
		isSearching = false;
		initView();
		initAdapter();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		editSearch = (EditText) findViewById(R.id.searchEdit);
		btnRecord = (ImageView) findViewById(R.id.recordImg);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		editSearch.addTextChangedListener(this);
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		mList = new ArrayList<Project>();
		mAdapter = new SiteSurveyCPAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// Only pulling from the end is enabled, which is why onPullDownToRefresh can stay empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Page one is loaded before the refresh listener is attached, so the screen opens with
		// data.
		addListData();
		mListView.setOnRefreshListener(new ListViewRefreshListener());
	}

	/**
	 * 添加listView数据
	 */
	private void addListData() {
		// Clearing first makes this a fresh load of the current page, not an append.
		mList.clear();
		List<Project> list = HaiTaoDBService.list(this,
				Project.class, pager, count);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mList.add(list.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.recordImg:
			// The dialog is built on first use and reused afterwards; it is handed the search
			// field.
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(editSearch);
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
		searchString = s.toString();
		// Any edit restarts both pagings. Empty text reloads page 1 and clears
		// isSearching, so later pull-ups page the full list again.
		pager = 1;
		searchPager = 1;
		isSearching = true;
		if (searchString.length() == 0) {
			addListData();
			isSearching = false;// 重新搜索要重新设为false
		} else {
			searchData();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 搜索数据
	 */
	private void searchData() {
		mList.clear();
		// Doubling single quotes keeps a typed apostrophe inside the SQL string, so it's becomes
		// it''s. The offset is (searchPager - 1) * searchCount, so page 1 starts at row 0.
		List<Project> list = HaiTaoDBService
				.list(this,
						Project.class,
						"SELECT * FROM Project where project_name like '%"
								+ searchString.replace("'", "''") + "%' limit " + searchCount
								+ " offset " + (searchPager - 1) * searchCount);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mList.add(list.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Listview上拉加载更多
	 */
	class ListViewRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isSearching) {
				// The counter is raised before the query, so the first pull-up after a search
				// reads offset 10 with 10 rows. Rows are added to mList without clearing it.
				searchPager++;
				List<Project> list = HaiTaoDBService
						.list(ChoiceProjectActivity.this,
								Project.class,
								"SELECT * FROM Project where project_name like '%"
										+ searchString.replace("'", "''") + "%' limit "
										+ searchCount + " offset " + (searchPager - 1) * searchCount);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
					}
				}
			} else {
				// Same appending step for the unfiltered list, using the next plain page.
				pager++;
				List<Project> list = HaiTaoDBService.list(
						ChoiceProjectActivity.this, Project.class, pager, count);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			// Saved after the adapter is notified, so FinishRefresh can put the list back at this
			// row.
			selector = mListView.getRefreshableView()
					.getFirstVisiblePosition();
			new FinishRefresh().execute();
		}

	}

	/**
	 * 上拉刷新的Task
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Posting puts setSelection on the list view's UI queue, because doInBackground
				// runs off the main thread. onPostExecute then closes the refresh on the main
				// thread. If the sleep is interrupted, the task returns early and the refresh
				// still completes.
				final ListView listV = mListView.getRefreshableView();
				listV.postDelayed(new Runnable() {
					@Override
					public void run() {
						listV.setSelection(selector);
					}
				}, 0);
				Thread.sleep(1000);// 保证至少有1秒的刷新时间

			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// "1" opens the position screen, "2" the report screen and "3" the survey record list.
		if (type.equals("1")) {
			intent = new Intent(ChoiceProjectActivity.this,
					SiteSurveyPositionActivity.class);
		} else if (type.equals("2")) {
			intent = new Intent(ChoiceProjectActivity.this,
					ReportMainActivity.class);
		} else if (type.equals("3")) {
			intent = new Intent(ChoiceProjectActivity.this,
					SurveyRecordListActivity.class);
		}
		// The pull-to-refresh list counts one header row ahead of the adapter's rows, so position
		// 1 maps to mList index 0.
		intent.putExtra("projectId",
				mList.get(position - 1).getProjectId());
		intent.putExtra("projectName", mList.get(position - 1)
				.getProjectName());
		startActivity(intent);
	}
}
