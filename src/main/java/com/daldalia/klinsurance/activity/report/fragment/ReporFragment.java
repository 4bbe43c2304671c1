/*
 * Lists the briefings (type 1) or reports (type 2) of one project, read from the local database
 * and wrapped as ReportInfo rows for ReportAdapter. The type and project id travel in the fragment
 * arguments, so onCreateView can restore them after the system recreates the fragment through the
 * no-arg constructor. changeDateLesen reloads and refreshes the list; it needs onCreateView to
 * have run first, since mList and mAdapter are created there. Tapping a row reveals that row's
 * button area.
 */
package com.daldalia.klinsurance.activity.report.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.ReportAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.Report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReporFragment extends Fragment {

	private int type;
	private List<ReportInfo> mList;
	private ListView mListView;
	private ReportAdapter mAdapter;
	private Context context;
	private String projectId;

	public ReporFragment() {
	}

	/**
	 * These field values are overwritten in onCreateView from the arguments, and context there
	 * becomes the host activity.
	 */
	public ReporFragment(int type, String projectId, Context context) {
		this.type = type;
		this.context = context;
		this.projectId = projectId;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("projectId", projectId);
		setArguments(args);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 系统重建页面时用无参构造，类型和项目从参数中取回
		context = getActivity();
		// Arguments must have been set, by the three-argument constructor or by the caller, before
		// the view is created.
		type = getArguments().getInt("type");
		projectId = getArguments().getString("projectId");
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.fragment_simple_report, null);		
		
		this.mListView = (ListView)rootView.findViewById(R.id.simRepListView);
		// The adapter keeps this same list object, so addArrData refilling it in place is what
		// changeDateLesen relies on.
		mList = new ArrayList<ReportInfo>();
				
		addArrData();
		mAdapter = new ReportAdapter(context, mList, type, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new listItemListener());
		return rootView;
	}
	/**
	 * Clears and refills mList in place; a null or empty projectId leaves it empty, and a type
	 * other than 1 or 2 leaves it untouched.
	 */
	private void addArrData() {
		if(type == 1){
			mList.clear();			
			if(projectId != null && !projectId.equals("")){
				// 转义单引号，防止拼接SQL被注入
				String safeId = projectId.replace("'", "''");
				// The project supplies the title prefix, so its row must exist whenever briefings
				// exist for the id.
				Project project=HaiTaoDBService.singleLoadBySQL(context, Project.class, "select * from Project where project_id='"+safeId+"'");
				List<Briefing> briefingList = HaiTaoDBService.list(context, Briefing.class, "select * from Briefing where project_id='"+safeId+"' order by create_time desc ");
				if(briefingList!=null&&briefingList.size()>0){
					for(int i=0;i<briefingList.size();i++){
						// Example: project "Alpha" with briefing number "3" gives the title
						// "Alpha简报_3"; the detail is null and the row starts unchecked.
						mList.add(new ReportInfo(briefingList.get(i).getBriefingId(), briefingList.get(i).getBriefingNo(), project.getProjectName()+"简报_"+briefingList.get(i).getBriefingNo(),null,briefingList.get(i).getCreateTime(),false,briefingList.get(i).getBriefingFile()));
					}
				}
				
			}
		}else if(type == 2){
			mList.clear();
			if(projectId != null && !projectId.equals("")){
				String safeId = projectId.replace("'", "''");
				Project project=HaiTaoDBService.singleLoadBySQL(context, Project.class, "select * from Project where project_id='"+safeId+"'");
				List<Report> reportList = HaiTaoDBService.list(context, Report.class, "select * from Report where project_id='"+safeId+"' order by create_time desc ");
				if(reportList!=null&&reportList.size()>0){
					// For reports the reportNo slot receives the creation time formatted to the
					// minute, using the default locale and time zone, while the title uses the
					// report number.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					for(int i=0;i<reportList.size();i++){
						mList.add(new ReportInfo(reportList.get(i).getReportId(), sdf.format(reportList.get(i).getCreateTime()), project.getProjectName()+"报告_"+reportList.get(i).getReportNo(),null,reportList.get(i).getCreateTime(),false,reportList.get(i).getReportFile()));
					}
				}
				
			}
		}
	}
	/**
	 * Reloads from the database, then tells the adapter to redraw with the refilled list.
	 */
	public void changeDateLesen(){
		addArrData();
		mAdapter.notifyDataSetChanged();
	}
	/***
	 * listItem的点事件
	 * 
	 */
	class listItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The button area is looked up inside the tapped row; this listener only shows it and
			// never hides it.
			RelativeLayout relatBtn = (RelativeLayout)view.findViewById(R.id.btn_relat);
			relatBtn.setVisibility(View.VISIBLE);
		}
	}
}
