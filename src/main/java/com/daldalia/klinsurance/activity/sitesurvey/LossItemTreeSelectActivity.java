/*
 * Shows the loss-item dictionary from the local database as a tree and either returns a picked
 * node to the caller or lets the user add a new entry. The "type" extra picks the mode: without it
 * the mode is "1", which returns only leaf nodes, while "add" hides the add button and returns any
 * tapped node. The tree data and its adapter are rebuilt in every onResume, so an entry created in
 * AddLossItemDictActivity shows when the user comes back. Results go back as the node id in text
 * form under "resultCod" and its name under "resultName".
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.ui.tree.SimpleTreeAdapter;
import com.daldalia.klinsurance.ui.tree.bean.FileBean;
import com.daldalia.klinsurance.ui.tree.bean.Node;
import com.daldalia.klinsurance.ui.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class LossItemTreeSelectActivity extends Activity {
	private TreeListViewAdapter mAdapter;
	private List<LossItemDict> lossItemDict;
	private List<FileBean> mDatas2 = new ArrayList<FileBean>();
	private ListView mTree;
	private ImageView btnBack;
	/**
	 * Holds "1", "add" or whatever the caller sent. Both onResume and the click listener compare
	 * against it.
	 */
	private String type;
	private TextView btnAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tree_list);
		btnAdd = (TextView)findViewById(R.id.btnAdd);
		if(getIntent().getStringExtra("type")!=null){
			type = getIntent().getStringExtra("type");
		}else{
			type = "1";
		}
		// Any value other than "add" keeps the add button visible. However, a type that is neither
		// "1" nor "add" gets no click handling in onResume.
		if(type.equals("add")){
			btnAdd.setVisibility(View.GONE);
		}else{
			btnAdd.setVisibility(View.VISIBLE);			
		}
		mTree = (ListView) findViewById(R.id.id_tree);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LossItemTreeSelectActivity.this.finish();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentToAddLossItemDictActivity = new Intent(LossItemTreeSelectActivity.this,AddLossItemDictActivity.class);
				LossItemTreeSelectActivity.this.startActivity(intentToAddLossItemDictActivity);
			}
		});
	}
	private void initDatas() {
		lossItemDict = HaiTaoDBService.list(this, LossItemDict.class);
		// With a null or empty dictionary, mDatas2 is not cleared, so it keeps whatever an earlier
		// resume loaded.
		if (lossItemDict != null && lossItemDict.size() > 0) {
			mDatas2.clear();
			for (int i = 0; i < lossItemDict.size(); i++) {
				// Each FileBean takes the entry's id, parent id, name and dictionary number, in
				// that order.
				mDatas2.add(new FileBean(lossItemDict.get(i).getLossItemDictId(), lossItemDict.get(i).getLossItemDictPid(), lossItemDict.get(i).getName(), lossItemDict.get(i).getLossItemDictNo()));
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
		try {
			if(type.equals("1")){
				// Mode "1" passes 0 as the last adapter argument. Every other mode passes 4.
				mAdapter= new SimpleTreeAdapter<FileBean>(mTree, LossItemTreeSelectActivity.this, mDatas2, 0);
			}else{
				mAdapter= new SimpleTreeAdapter<FileBean>(mTree, LossItemTreeSelectActivity.this, mDatas2, 4);
			}
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if(type.equals("1")){
						// In mode "1", tapping an inner node does nothing. Only a leaf sets the
						// result and ends the screen.
						if (node.isLeaf()) {
							Intent resultData = new Intent();
							resultData.putExtra("resultCod", node.getId() + "");
							resultData.putExtra("resultName", node.getName());
							// The key "resultCod" must stay spelled as AddLossItemDictActivity reads it.
							LossItemTreeSelectActivity.this.setResult(RESULT_OK, resultData);
							LossItemTreeSelectActivity.this.finish();
						}
					}else if(type.equals("add")){
						// In "add" mode, any node, leaf or not, can be chosen as the parent of a
						// new entry.
						Intent resultData = new Intent();
						resultData.putExtra("resultCod", node.getId() + "");
						resultData.putExtra("resultName", node.getName());
						LossItemTreeSelectActivity.this.setResult(RESULT_OK, resultData);
						LossItemTreeSelectActivity.this.finish();
					}
				}
			});
		} catch (Exception e) {
			// If building the adapter throws, mAdapter keeps the adapter from the previous resume.
			e.printStackTrace();
		}
		
		
		mTree.setAdapter(mAdapter);
		mTree.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
}
