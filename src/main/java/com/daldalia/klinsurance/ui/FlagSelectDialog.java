/*
 * Presents a two-row single-choice list in an AlertDialog. On confirm it writes the chosen row's
 * name into a caller's TextView and its id into the hosting activity's flagCode. The constructor
 * builds the rows and the selection state, and showInsuranceLiabilityDialog wires row taps and the
 * two buttons to that state. The selection list is static, so all instances share it and each new
 * instance resets it.
 */
package com.daldalia.klinsurance.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.FlagSelectAdapter;
import com.daldalia.klinsurance.activity.sitesurvey.AddLossItemDictActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlagSelectDialog {
	private AlertDialog dialogTemplete;
	private List<Map<String, String>> insureList;
	private FlagSelectAdapter flagSelectAdapter;
	private ListView mPullDownListView;
	/**
	 * One flag per row of insureList, in the same order, and at most one is true after any tap.
	 * Each reset replaces the list object instead of clearing it, so readers must go through this
	 * field and not keep a reference.
	 */
	public static List<Boolean> ischeckList;
	private Context context;

	public FlagSelectDialog(Context context) {

		this.context = context;
		insureList = new ArrayList<Map<String, String>>();
		Map<String, String> hMap = new HashMap<String, String>();
		hMap.put("id", "1");
		hMap.put("name", "计算");
		insureList.add(hMap);
		Map<String, String> hMap1 = new HashMap<String, String>();
		hMap1.put("id", "0");
		hMap1.put("name", "不计算");
		insureList.add(hMap1);
		ischeckList = new ArrayList<Boolean>();
		for (int i = 0; i < insureList.size(); i++) {
			ischeckList.add(false);
		}
		// The first row (id "1") starts selected, so confirming without tapping picks it.
		ischeckList.set(0, true);

	}

	/**
	 * Replaces the selection with an all-false list sized to insureList, so the caller can then
	 * set just the tapped row.
	 */
	private void resetCheckList4insureList() {
		ischeckList = new ArrayList<Boolean>();
		if (insureList != null) {
			for (int i = 0; i < insureList.size(); i++) {
				ischeckList.add(false);
			}

		}
	}

	/**
	 * 初始化insuranceLiability弹出式菜单
	 */
	public void showInsuranceLiabilityDialog(final TextView showChooseMoudle) {
		dialogTemplete = new AlertDialog.Builder(context).create();
		// show() runs before setContentView so that the custom layout replaces the one AlertDialog
		// installs when it is created, and findViewById can then find the list and the buttons.
		dialogTemplete.show();
		dialogTemplete.getWindow().setContentView(
				R.layout.alert_choice_word_templete);
		mPullDownListView = (ListView) dialogTemplete
				.findViewById(R.id.alertListView);
		flagSelectAdapter = new FlagSelectAdapter(context, insureList);
		mPullDownListView.setAdapter(flagSelectAdapter);
		mPullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the selected row leaves nothing selected, and tapping another row
				// selects only that row; e.g. [true,false], tap row 1 → [false,true], tap row 1
				// again → [false,false].
				if (ischeckList.get(position)) {

					resetCheckList4insureList();
					ischeckList.set(position, false);
				} else {
					resetCheckList4insureList();
					ischeckList.set(position, true);
				}
				flagSelectAdapter.notifyDataSetChanged();
			}

		});
		Button btSure = (Button) dialogTemplete.findViewById(R.id.btSure);
		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Uses the first selected row; with none selected nothing is written and the
				// dialog just closes. The cast requires the context to be an
				// AddLossItemDictActivity.
				for(int i=0;i<ischeckList.size();i++){
					if(ischeckList.get(i)){
						showChooseMoudle.setText(flagSelectAdapter.getInsureList().get(i).get("name"));
						((AddLossItemDictActivity)context).flagCode = flagSelectAdapter.getInsureList().get(i).get("id");
						break;
					}
				}
				
				dialogTemplete.dismiss();
				
			}
		});
		Button btClose = (Button) dialogTemplete.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogTemplete.dismiss();
			}
		});
	}

}
