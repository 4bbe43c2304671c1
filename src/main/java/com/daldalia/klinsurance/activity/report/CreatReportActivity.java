/*
 * Screen where the user picks which briefings of one project go into a report and which Word
 * template it uses, then moves on to CreatReport2Activity. onCreate runs initView, getReport,
 * initAdapter and initPullDownAdapter in that order; getReport must run before the last two,
 * because they read the report's project id, report id and template id. In edit mode the report is
 * loaded by reportId; otherwise a new one is built from the current user and the project. Ticks
 * live only in mList until complete() rewrites the Report_Briefing links and saves the report.
 */
package com.daldalia.klinsurance.activity.report;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.ReportAdapter;
import com.daldalia.klinsurance.activity.report.fragment.ReportInfo;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.model.WordTemplate;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.WordTemelateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description 报告创建与编辑页面逻辑
 * 
 */
public class CreatReportActivity extends HaiTaoBaseFormActivity implements View.OnClickListener {
	/**
	 * One row per listed briefing of the project; the isChecked flag of each row is the selection
	 * that complete() writes out.
	 */
	private List<ReportInfo> mList;
	private List<WordTemplate> wordTemList;
	private Report report;
	private ListView mListView;
	private ReportAdapter mAdapter;
	private List<ReportBriefing> reportBriefingList = new ArrayList<ReportBriefing>();
	/**
	 * Read from the isEdite extra; it chooses between loading an existing report and building a
	 * new one, and it is passed on to the next step.
	 */
	private Boolean isEdite = false;
	private WordTemelateDialog dialog;
	private TextView showChooseMoudle;
	private RelativeLayout clickPullDownRela;
	private ImageView btnBack;
	private Button btnComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_report1);
		// An exception here is only printed, so the remaining setup steps are skipped while the
		// activity stays on screen.
		try {
			initView();
			getReport();
			initAdapter();
			initPullDownAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getReport() {
		// Callers must put extras on the intent; getBoolean gives false when isEdite is absent
		// from the bundle.
		isEdite = getIntent().getExtras().getBoolean("isEdite");
		// 如果是编辑传递报告Id
		String reportId = getIntent().getExtras().getString("reportId");
		// An edit request without a non-empty reportId falls through to the new-report branch.
		if (isEdite && HaiTaoCommonStrTools.isNotEmpty(reportId)) {
			report = HaiTaoDBService.singleLoadBySQL(CreatReportActivity.this, Report.class, "select * from Report where report_id="
					+ sqlValue(reportId));

		} else {
			// 如果是新建
			String projectId = getIntent().getExtras().getString("projectId");

			report = new Report();

			report.setCreateTime(new Date());
			// The new report's id is also the key later used for its Report_Briefing rows.
			report.setReportId(HaiTaoCommonStrTools.createUUID(false));
			report.setProjectId(projectId);

			List<User> user = HaiTaoDBService.list(CreatReportActivity.this, User.class,
					"select * from User where user_id='" + MyApplication.getInstance().getSpUtil().getUserId() + "'");
			// Takes the first matching user, so at least one row must exist or get(0) throws.
			User who = user.get(0);

			List<Project> list2 = HaiTaoDBService.list(
					CreatReportActivity.this, Project.class,
					"select * from project where project_id="
							+ sqlValue(report.getProjectId()));
			Project project = list2.get(0);

			// The report keeps its own copy of the project's insurance type, insurer id, insurer
			// name and deadline.
			report.setUserId(who.getUserId());
			report.setInsureType(project.getInsureName());
			report.setInsurer(project.getInsurerId());
			report.setInsurerName(project.getInsurerName());
			report.setInsureDeadline(project.getInsureDeadline());

			Date date = new Date();

			// The report number is 17 digits: year, month, day, hour, minute, second and
			// millisecond of creation.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

			String reportNo = sdf.format(date);

			report.setReportNo(reportNo);

		}

	}

	/**
	 * 初始化模板下拉
	 */
	private void initPullDownAdapter() {
		// Only templates with type '2' that are checked are offered; the same list feeds the
		// template dialog.
		wordTemList = HaiTaoDBService.list(CreatReportActivity.this, WordTemplate.class,
				"select * from Word_Template where type='2' and is_checked=1 ");
		// 获取模板列表
		if (isEdite) {
			// In edit mode the stored template is kept and only its name is shown; if the id
			// matches no template, the label is left unchanged.
			WordTemplate wt = HaiTaoDBService.singleLoadBySQL(CreatReportActivity.this, WordTemplate.class,
					"select * from Word_template where word_template_id='"
							+ report.getWordTemplateId() + "'");
			if (wt != null) {
				showChooseMoudle.setText(wt.getName());
			}
		} else {
			// A new report defaults to the first template in query order; with an empty list
			// get(0) throws into onCreate's catch.
			showChooseMoudle.setText(wordTemList.get(0).getName());
			report.setWordTemplateId(wordTemList.get(0).getWordTemplateId());

		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);

		showChooseMoudle = (TextView) findViewById(R.id.showChooseMoudle);
		clickPullDownRela = (RelativeLayout) findViewById(R.id.clickPullDownRela);
		clickPullDownRela.setOnClickListener(this);

	}

	/**
	 * 简报适配器
	 */
	private void initAdapter() {

		// mList is created before addArrData fills it, and the adapter wraps that same list, so
		// item clicks and complete() see the rows on screen.
		mListView = (ListView) findViewById(R.id.repListView);
		mListView.setOnItemClickListener(new ListViewItemClick());
		mList = new ArrayList<ReportInfo>();
		addArrData();
		mAdapter = new ReportAdapter(CreatReportActivity.this, mList, 1, true);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 添加简报信息
	 */
	private void addArrData() {
		// 得到已经添加的简报
		List<Briefing> list = HaiTaoDBService.list(CreatReportActivity.this, Briefing.class,
				"select * from  briefing  where project_id=" + sqlValue(report.getProjectId()) + " and briefing_file <>''  order by create_time desc");
		Project project = HaiTaoDBService.singleLoadBySQL(
				CreatReportActivity.this, Project.class,
				"select * from Project where project_id="
						+ sqlValue(report.getProjectId()));

		// Only briefings with a non-empty briefing_file are listed, newest first; a row starts
		// ticked when a Report_Briefing row already links it to this report.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// 查询是否已经选中
				ReportBriefing rb = HaiTaoDBService.singleLoadBySQL(CreatReportActivity.this, ReportBriefing.class,
						"select * from Report_Briefing where briefing_id='" + list.get(i).getBriefingId() + "' and report_id='"
								+ report.getReportId() + "'  order by create_time desc");
				boolean ischecked = false;
				if (rb != null) {
					ischecked = true;
				}
				// ReportInfo's report-named fields carry briefing data: its reportId holds the
				// briefing id, and the title joins the project name, 简报_ and the briefing number,
				// e.g. project P with number 3 gives P简报_3.
				mList.add(new ReportInfo(list.get(i).getBriefingId(), list.get(i).getBriefingNo(), project.getProjectName() + "简报_"
						+ list.get(i).getBriefingNo(), null, list.get(i).getCreateTime(), ischecked, list
						.get(i).getBriefingFile()));

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.clickPullDownRela:// 显示模板选择
			// 输出dialog
			if (dialog == null) { // 第一次加载的时候创建一个dialog
				// Created on the first tap and reused, so later opens show the template list
				// loaded in initPullDownAdapter.
				dialog = new WordTemelateDialog(CreatReportActivity.this, wordTemList);
			}// 直接调用showReportDialog显示模板dialog
			dialog.showReportDialog(showChooseMoudle, report);
			break;
		case R.id.btnComplete:
			complete();

			break;
		default:
			break;
		}

	}

	/**
	 * 继续以下步骤
	 */
	private void complete() {
		// Links are rebuilt on each tap: all old rows for this report are deleted, then one new
		// row is saved per ticked briefing, so repeated taps do not stack duplicates.
		reportBriefingList.clear();
		// 删除已经存在的关系
		HaiTaoDBService.deleteAll(CreatReportActivity.this, "delete from  Report_Briefing where report_id='" + report.getReportId() + "'");
		// 讲选中的简报加入中间表
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getIsChecked()) {
				ReportBriefing rb = new ReportBriefing();
				rb.setBriefingId(mList.get(i).getReportId());
				rb.setCreateTime(new Date());
				rb.setReportBriefingId(HaiTaoCommonStrTools.createUUID(false));
				rb.setReportId(report.getReportId());
				rb.setSynced(false);
				reportBriefingList.add(rb);
				HaiTaoDBService.saveOrUpdate(CreatReportActivity.this, rb);

			}
		}

		// The links are already written before these checks, so with nothing ticked the old links
		// are gone and only a toast is shown; a missing template likewise leaves the new links
		// saved.
		if (reportBriefingList.size() <= 0) {

			Toast.makeText(CreatReportActivity.this, getResources().getString(R.string.checked_jianbao), Toast.LENGTH_SHORT).show();
		} else {
			// 提示选择模板
			if (!HaiTaoCommonStrTools.isNotEmpty(report.getWordTemplateId())) {

				Toast.makeText(CreatReportActivity.this, getResources().getString(R.string.checked_muban), Toast.LENGTH_SHORT).show();
			} else {

				// The report row is saved only once at least one briefing is ticked and a template
				// id is set; the next step then gets its id and the edit flag.
				boolean success = HaiTaoDBService.saveOrUpdate(CreatReportActivity.this, report);

				if (success) {

					Intent intentCreatReport2Activity = new Intent(CreatReportActivity.this, CreatReport2Activity.class);

					intentCreatReport2Activity.putExtra("reportId", report.getReportId());
					intentCreatReport2Activity.putExtra("isEdite", isEdite);
					startActivity(intentCreatReport2Activity);

				}
			}
		}

	}

	/** 列表点击事件 */
	class ListViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row is replaced by a copy with the flag flipped rather than changed in place;
			// notifyDataSetChanged then redraws the list.
			if (mList.get(position).getIsChecked()) {
				mList.set(position, new ReportInfo(mList.get(position).getReportId(), mList
						.get(position).getReportNo(), mList.get(position).getReportTitle(), mList
						.get(position).getReportDetile(), mList.get(position).getCreateTime(), false,
						mList.get(position).getReportFile()));
			} else {

				mList.set(position, new ReportInfo(mList.get(position).getReportId(), mList
						.get(position).getReportNo(), mList.get(position).getReportTitle(), mList
						.get(position).getReportDetile(), mList.get(position).getCreateTime(), true,
						mList.get(position).getReportFile()));
			}
			mAdapter.notifyDataSetChanged();// 更新列表
		}
	}

	private static String sqlValue(String value) {
		// String.valueOf turns null into the text null; sqlEscapeString wraps the value in single
		// quotes and doubles inner quotes, e.g. O'B becomes 'O''B'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 关闭之前的页面
		if (CreatReport3Activity.isCloseFrontAcitivity) {
			finish();
			CreatReport3Activity.isCloseFrontAcitivity = false;

		}

	}

}
