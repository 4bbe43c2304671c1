/*
 * Loads the loss items whose loss_id matches the "loss_id" extra and lets the user tick rows by
 * tapping them. On confirm it saves one BriefingLossItem per ticked row, linked to the
 * "briefingLossId" extra. checkList runs parallel to lossItemList by index and starts all false.
 * Only after every save succeeds does it set SurveyPositionActivity.isCloseSelf and close.
 */
package com.daldalia.klinsurance.activity.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.AddLossItemAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 添加标的物资产
 */
public class AddLossItemActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView btnBack;
	private TextView btnSure;
	private ListView mListView;
	private List<LossItem> lossItemList;
	private AddLossItemAdapter mAdapter;
	/**
	 * Same size and order as lossItemList; entry i is true when row i is ticked. It is public and
	 * static, so it outlives this screen instance.
	 */
	public static List<Boolean> checkList;
	private BriefingLossItem lossItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loss_item);
		// Must run before initAdapter, which builds the adapter from lossItemList.
		getLossItemList();
		initView();
		initAdapter();
	}
	
	//初始化adapter
	private void initAdapter(){
		mAdapter=new AddLossItemAdapter(lossItemList, this);
		mListView.setAdapter(mAdapter);
	}

	private void getLossItemList() {
		lossItemList=HaiTaoDBService.list(this, LossItem.class, getSqlString());
		checkList=new ArrayList<Boolean>();
		for(int i=0;i<lossItemList.size();i++){
			checkList.add(false);
		}
	}

	private String getSqlString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("SELECT * FROM ");
		sbf.append("loss_item");
		sbf.append(" where loss_id = '");
		// Quotes are doubled so the id stays inside the SQL string. A missing extra appends the
		// text null, so the query then matches loss_id 'null'.
		String lossId = getIntent().getExtras().getString("loss_id");
		sbf.append(lossId == null ? null : lossId.replace("'", "''"));
		sbf.append("'");
		return sbf.toString();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSure = (TextView) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnSure:
			saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// The index moves forward only after a successful save. A failed save stops here and leaves
		// the screen open, as the other steps do when their save fails.
		for (int i = 0; i < lossItemList.size();) {
			if (checkList.get(i)) {
				// Each ticked row gets a fresh UUID, the current time, the source loss item's id,
				// and a not-yet-synced flag.
				lossItem = new BriefingLossItem();
				lossItem.setBriefingLossId(getIntent().getExtras().getString(
						"briefingLossId"));
				lossItem.setBriefingLossItemId(HaiTaoCommonStrTools.createUUID(false));
				lossItem.setCreateTime(new Date());
				lossItem.setLossItemId(lossItemList.get(i).getLossItemId());
				lossItem.setSynced(false);
				boolean saved = HaiTaoDBService.saveOrUpdate(AddLossItemActivity.this,
						lossItem);
				if (saved) {
					i++;
				} else {
					return;
				}
            }else{
            	i++;
            }
		}
		// Reached only when every ticked row has saved.
		SurveyPositionActivity.isCloseSelf = true;
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A plain ListView has no header row, so position indexes checkList and lossItemList
		// directly. Each tap flips that row's flag.
		if (checkList.get(position)) {
			checkList.set(position, false);
		} else {
			checkList.set(position, true);
		}
		// Redraws the rows so a ticked row's new state shows right away.
		mAdapter.notifyDataSetChanged();
	}
}
