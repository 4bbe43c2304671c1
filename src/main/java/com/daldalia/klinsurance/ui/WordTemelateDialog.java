/*
 * Pops up single-choice lists in an AlertDialog. The rows are either the given word templates,
 * whose pick sets a Briefing's or Report's template id, or two fixed liability labels, whose pick
 * only fills a TextView. The choice is kept in ischeckList, one Boolean per row, and starts with
 * the first row chosen. Row taps rebuild the list so that at most one entry is true, and the
 * confirm button copies the first true row to the caller. Each show method puts a fresh dialog and
 * adapter into the shared fields.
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
import com.daldalia.klinsurance.activity.report.adapter.PullDownAdapter;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.WordTemplate;

import java.util.ArrayList;
import java.util.List;

public class WordTemelateDialog {

	private Context context;

	private List<WordTemplate> list;

	private ListView mPullDownListView; 	
	private PullDownAdapter pullDownAdapter;
	private AlertDialog dialogTemplete;

	/**
	 * Each instance keeps its own selection state; its PullDownAdapter reads it from here.
	 */
	public List<Boolean> ischeckList;
	private List<String> insureList;

	/**
	 * 初始化 加载理赔类型的 弹出框
	 * @param context
	 */
	public WordTemelateDialog(Context context) {
		this.context = context;
		insureList = new ArrayList<String>();
		
		// These two labels are the rows for showInsuranceLiabilityDialog, and list stays null with
		// this constructor.
		insureList.add(context.getResources().getString(R.string.insurance_liability));
		insureList.add(context.getResources().getString(R.string.not_insurance_liability));

		ischeckList = new ArrayList<Boolean>();
		for (int i = 0; i < insureList.size(); i++) {
			ischeckList.add(false);
		}
		// The first row starts chosen, so confirming without a tap picks index 0.
		ischeckList.set(0, true);
		
	}
	/**
	 * 初始化 加载模板的 弹出框
	 * @param context
	 * @param list
	 */
	public WordTemelateDialog(Context context, List<WordTemplate> list) {
		this.context = context;
		this.list = list;

		ischeckList = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			ischeckList.add(false);
		}

		// This same preselection means the template list needs at least one entry, since set(0) on
		// an empty list throws IndexOutOfBoundsException.
		ischeckList.set(0, true);
	}

	/**
	 * 重置 list选择
	 */
	private void resetCheckList4List() {
		// Builds a new all-false list instead of clearing the old one, and a null list leaves it
		// empty.
		ischeckList = new ArrayList<Boolean>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ischeckList.add(false);
			}
		}
	}
	/**
	 * The same reset, sized to the two liability labels, used by the liability dialog's row taps.
	 */
	private void resetCheckList4insureList() {
		ischeckList = new ArrayList<Boolean>();
		if (insureList != null) {
			for (int i = 0; i < insureList.size(); i++) {
				ischeckList.add(false);
			}
		}
	}
	
	public void showBriefingDialog(final TextView showChooseMoudle, final Briefing briefing) {

		dialogTemplete = new AlertDialog.Builder(context).create();
		dialogTemplete.show();
		dialogTemplete.getWindow().setContentView(R.layout.alert_choice_word_templete);

		mPullDownListView = (ListView)dialogTemplete.findViewById(R.id.alertListView);
		pullDownAdapter = new PullDownAdapter(list, context, this);
		mPullDownListView.setAdapter(pullDownAdapter);
		mPullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the chosen row clears every choice, and tapping another row leaves only
				// that row chosen. For example, [true,false] becomes [false,true] after a tap on
				// row 1, and a second tap on row 1 gives [false,false].
				if (ischeckList.get(position)) {
					resetCheckList4List();
					ischeckList.set(position, false);
				} else {
					resetCheckList4List();
					ischeckList.set(position, true);
				}
				// Redraws the rows so they show the rebuilt choices.
				pullDownAdapter.notifyDataSetChanged(); 

			}
		});

		Button button = (Button) dialogTemplete.findViewById(R.id.btSure);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Takes the first true entry. If none is true, the text and the template id keep
				// their old values, and the dialog still closes.
				for (int i = 0; i < ischeckList.size(); i++) {
					if (ischeckList.get(i)) {
						showChooseMoudle.setText(list.get(i).getName());
						briefing.setWordTemplateId(list.get(i).getWordTemplateId());
						break;
					}
				}
				dialogTemplete.dismiss();
			}
		});
		button = (Button) dialogTemplete.findViewById(R.id.btClose);//取消
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTemplete.dismiss();
			}
		});
	}

	/**
	 * Works the same way as showBriefingDialog, except that the chosen template id is written to
	 * the Report.
	 */
	public void showReportDialog(final TextView showChooseMoudle, final Report report) {

		dialogTemplete = new AlertDialog.Builder(context).create();
		dialogTemplete.show();
		dialogTemplete.getWindow().setContentView(R.layout.alert_choice_word_templete);

		mPullDownListView = (ListView)dialogTemplete.findViewById(R.id.alertListView);
		pullDownAdapter = new PullDownAdapter(list, context, this);
		mPullDownListView.setAdapter(pullDownAdapter);
		mPullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (ischeckList.get(position)) {
					resetCheckList4List();
					ischeckList.set(position, false);
				} else {
					resetCheckList4List();
					ischeckList.set(position, true);
				}
				pullDownAdapter.notifyDataSetChanged(); 

			}
		});

		Button button = (Button) dialogTemplete.findViewById(R.id.btSure);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < ischeckList.size(); i++) {
					if (ischeckList.get(i)) {
						showChooseMoudle.setText(list.get(i).getName());
						report.setWordTemplateId(list.get(i).getWordTemplateId());
						break;
					}
				}
				dialogTemplete.dismiss();
			}
		});
		button = (Button) dialogTemplete.findViewById(R.id.btClose);//取消
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTemplete.dismiss();
			}
		});
	}
	public void showInsuranceLiabilityDialog(final TextView showChooseMoudle) {

		dialogTemplete = new AlertDialog.Builder(context).create();
		dialogTemplete.show();
		dialogTemplete.getWindow().setContentView(R.layout.alert_choice_word_templete);

		mPullDownListView = (ListView)dialogTemplete.findViewById(R.id.alertListView);
		pullDownAdapter = new PullDownAdapter(context,insureList,this);
		mPullDownListView.setAdapter(pullDownAdapter);
		mPullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (ischeckList.get(position)) {
					resetCheckList4insureList();
					ischeckList.set(position, false);
				} else {
					resetCheckList4insureList();
					ischeckList.set(position, true);
				}
				pullDownAdapter.notifyDataSetChanged(); 

			}
		});

		Button button = (Button) dialogTemplete.findViewById(R.id.btSure);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < ischeckList.size(); i++) {
					if (ischeckList.get(i)) {
						// The label comes from the adapter's label list, at the same index as in
						// ischeckList.
						showChooseMoudle.setText(pullDownAdapter.getInsureList().get(i));
						break;
					}
				}
				dialogTemplete.dismiss();
			}
		});
		button = (Button) dialogTemplete.findViewById(R.id.btClose);//取消
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogTemplete.dismiss();
			}
		});
	}
	

}
