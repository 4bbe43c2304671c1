/*
 * Shows a paged list of historical prices for the loss item named by the "lossItemName" extra.
 * Each load shows a loading dialog, runs the LossService query for the current page on a
 * background thread, appends results on the main thread, and then switches between the list and
 * the empty image. Pulling up asks for the next page; pulling down does nothing.
 */
package com.daldalia.klinsurance.activity.report;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.HistotyLossItemAdapter;
import com.daldalia.klinsurance.activity.sitesurvey.service.LossService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.model.LossItemHistoryPrice;
import com.daldalia.klinsurance.ui.UILoadingNormal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史损失项目界面
 */
public class HistoryLossItemActivity extends Activity {
	private ImageView btnBack;
	private PullToRefreshListView mListView;
	private ImageView noInfoIv;
	/**
	 * One-based page of the history query; onCreate sets it to 1.
	 */
	private int page;
	protected UILoadingNormal alert = null;
	
	/**历史损失项目数据集*/
	private List<LossItemHistoryPrice> mList;
	
	private HistotyLossItemAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_history_loss_item);
		page = 1;
		this.alert = new UILoadingNormal(this);
		
		
		initView();
		
		initAdapter();
		
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		//初始化集合
		mList=new ArrayList<LossItemHistoryPrice>();

		// The adapter holds this same list, so appended rows appear after notifyDataSetChanged.
		mAdapter= new HistotyLossItemAdapter(mList,this);
		
		mListView.setAdapter(mAdapter);
		
		httpHandler();
		
	}
	private void initView() {
		
		noInfoIv = (ImageView) findViewById(R.id.no_info);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-from-end is enabled, matching the paging in onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new ListViewRefreshListener());

		btnBack = (ImageView) findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					HistoryLossItemActivity.this.finish();
				
			}

		});

		// The empty image shows until the first load returns rows.
		noInfoIv.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	/**
	 * 刷新listview
	 * 
	 */
	class ListViewRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page number is set before its request is made; a failed request sets it back.
			page++;
			

			httpHandler();
		}
	}
	private void httpHandler() {
		if (alert == null) {
			alert = new UILoadingNormal(this);
		}
		alert.updateViewByLoading("正在提交请求");
		alert.showDialog();
		final Handler handler = new Handler();
		
		//请求结束后更新界面
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				alert.dismiss();
					// If no rows have arrived yet, only the empty image is shown and the list
					// stays hidden.
					if (mList != null && mList.size() > 0) {
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						noInfoIv.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					} else {
						noInfoIv.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
			}
		};

		// The query runs off the main thread. Results are appended to mList on the main thread, so
		// pages accumulate, and the UI update is posted back through handler after them.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				LossService lossService = new LossService();
				DataBean dataBean  = lossService
				.findLossItemHistoryPriceByName(HistoryLossItemActivity.this, page,HistoryLossItemActivity.this.getIntent().getExtras().getString("lossItemName"));
				if (dataBean != null && dataBean.isSuccess()) {
					// 获取数据集合，在主线程追加，列表布局时不会见到未通知的变化
					final List<LossItemHistoryPrice>  list = dataBean.getDataList();
					handler.post(new Runnable() {
						public void run() {
							mList.addAll(list);
						}
					});
				} else {
					// 请求失败时页码退回，下次上拉重新请求这一页
					page--;
				}
				handler.post(runnable);
			}
		});
		mThread.start();
	}
}
