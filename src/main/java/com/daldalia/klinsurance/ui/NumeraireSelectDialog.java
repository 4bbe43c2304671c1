/*
 * Shows a fixed list of seven units in an AlertDialog and lets the user pick one, using the same
 * single-selection scheme as the flag dialog but with its own static selection list. On confirm,
 * the chosen name goes into a caller's TextView. The last entry (id "7") is treated differently
 * from the other six: instead of setting the activity's numeraireCode, it reveals a
 * caller-supplied layout, which presumably holds a free-form entry. Picking any other unit hides
 * that layout again.
 */
package com.daldalia.klinsurance.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.NumeraireSelectAdapter;
import com.daldalia.klinsurance.activity.sitesurvey.AddLossItemDictActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumeraireSelectDialog {
	private AlertDialog dialogTemplete;
	private List<Map<String, String>> insureList;
	private NumeraireSelectAdapter numeraireSelectAdapter;
	private ListView mPullDownListView;
	/**
	 * Selection flags parallel to insureList. The list is static, so every instance of this class
	 * shares it, and each reset swaps in a new list object.
	 */
	public static List<Boolean> ischeckList;
	private Context context;

	public NumeraireSelectDialog(Context context) {

		this.context = context;
		insureList = new ArrayList<Map<String, String>>();
		Map<String, String> hMap = new HashMap<String, String>();
		hMap.put("id", "1");
		hMap.put("name", "m³");
		insureList.add(hMap);
		// The same local is reused for each new map; every row is a separate HashMap with ids "1"
		// to "7" in display order.
		hMap = new HashMap<String, String>();
		hMap.put("id", "2");
		hMap.put("name", "㎡");
		insureList.add(hMap);
		hMap = new HashMap<String, String>();
		hMap.put("id", "3");
		hMap.put("name", "m");
		insureList.add(hMap);
		hMap = new HashMap<String, String>();
		hMap.put("id", "4");
		hMap.put("name", "个");
		insureList.add(hMap);
		hMap = new HashMap<String, String>();
		hMap.put("id", "5");
		hMap.put("name", "根");
		insureList.add(hMap);
		hMap = new HashMap<String, String>();
		hMap.put("id", "6");
		hMap.put("name", "吨");
		insureList.add(hMap);
		hMap = new HashMap<String, String>();
		hMap.put("id", "7");
		hMap.put("name", "其他");
		insureList.add(hMap);
		ischeckList = new ArrayList<Boolean>();
		for (int i = 0; i < insureList.size(); i++) {
			ischeckList.add(false);
		}
		// Starts with id "1" selected, so confirming straight away picks the first unit.
		ischeckList.set(0, true);

	}

	/**
	 * Rebuilds the flags as all false, one per row, before the tap handler sets the tapped
	 * position.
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
	public void showInsuranceLiabilityDialog(final TextView showChooseMoudle,
			final RelativeLayout r_numeraireCode) {
		dialogTemplete = new AlertDialog.Builder(context).create();
		// The dialog is shown before its content is replaced, so the custom layout and its views
		// exist when they are looked up.
		dialogTemplete.show();
		dialogTemplete.getWindow().setContentView(
				R.layout.alert_choice_word_templete);
		mPullDownListView = (ListView) dialogTemplete
				.findViewById(R.id.alertListView);
		numeraireSelectAdapter = new NumeraireSelectAdapter(context, insureList);
		mPullDownListView.setAdapter(numeraireSelectAdapter);
		mPullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row and clears every other row; tapping an already-selected
				// row leaves no selection.
				if (ischeckList.get(position)) {

					resetCheckList4insureList();
					ischeckList.set(position, false);
				} else {
					resetCheckList4insureList();
					ischeckList.set(position, true);
				}
				numeraireSelectAdapter.notifyDataSetChanged();
			}

		});
		Button btSure = (Button) dialogTemplete.findViewById(R.id.btSure);
		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Takes the first selected row, and does nothing but close if none is selected.
				// E.g. selecting row 2 (id "3") sets the text, sets numeraireCode to "3" and hides
				// r_numeraireCode. Selecting row 6 (id "7") sets the text, leaves numeraireCode
				// unchanged and shows r_numeraireCode.
				for(int i=0;i<ischeckList.size();i++){
					if(ischeckList.get(i)){
						showChooseMoudle.setText(numeraireSelectAdapter.getInsureList().get(i).get("name"));
						if(!numeraireSelectAdapter.getInsureList().get(i).get("id").equals("7")){
							((AddLossItemDictActivity)context).numeraireCode = numeraireSelectAdapter.getInsureList().get(i).get("id");
							
							r_numeraireCode.setVisibility(View.GONE);
						}else{
							r_numeraireCode.setVisibility(View.VISIBLE);
						}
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
