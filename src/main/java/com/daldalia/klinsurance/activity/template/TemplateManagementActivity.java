/*
 * Lists stored text templates newest first and narrows them by tag cells in a grid and by a name
 * search box. tagList holds the tags picked in the grid; makeSql toggles one tag in it, builds a
 * LIKE query with one condition per selected tag and copies the list to saveTagList, which
 * searchData later uses to rebuild tagList. lvDataList is the single list the ListView adapter
 * shows, so every filter clears and refills it in place before notifying. Tapping a template
 * returns its content to the caller when extras were passed in, or otherwise opens
 * AddTemplateActivity to edit it, and onResume reloads the full list so edits show on return.
 */
package com.daldalia.klinsurance.activity.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.template.adapter.GridAdapter;
import com.daldalia.klinsurance.activity.template.adapter.TemplateManagerAdapter;
import com.daldalia.klinsurance.activity.template.entity.GridItemInfo;
import com.daldalia.klinsurance.activity.template.entity.TagsInfo;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.TextTemplateTag;
import com.daldalia.klinsurance.ui.imagechoice.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 模板管理界面
 * 
 */
public class TemplateManagementActivity extends Activity implements
		View.OnClickListener {
	private ImageView btnBack;
	private RelativeLayout btnPullDown;
	private TextView btnAdd;
	private EditText searchEdit;
	private Button btnSearch;
	private ImageView btnRecord;
	private GridView mGridView;
	private GridAdapter mgridAdapter;

	private ListView mListView;
	private TemplateManagerAdapter mAdapter;
	/**
	 * One cell per tagsList entry in the same order, so a grid position indexes both lists.
	 */
	private List<GridItemInfo> data_list;

	private List<TextTemplateTag> tagsList;
	private ImageView pullDownImg;
	/**
	 * Expanded state of the grid, passed to GridAdapter and toggled by btnPullDown.
	 */
	private boolean gridIsPullDown;
	/**
	 * Shared with TemplateManagerAdapter and never reassigned after getTemplateData, only refilled
	 * in place, so the adapter keeps seeing the current rows.
	 */
	private List<TextTemplate> lvDataList;
	/**
	 * Selected tags; entries are added only in makeSql and resetTagList, so a non-empty list means
	 * makeSql has run and saveTagList is set.
	 */
	private List<TagsInfo> tagList;
	/**
	 * Copy of tagList taken at the end of each makeSql.
	 */
	private List<TagsInfo> saveTagList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_management);
		getTemplateData();
		gridIsPullDown = false;
		initView();
		initAdapter();
	}

	/** 获得模板数据 */
	private void getTemplateData() {
		// Both lists must exist before resetLvData fills lvDataList.
		lvDataList = new ArrayList<TextTemplate>();
		tagList = new ArrayList<TagsInfo>();
		resetLvData();
		tagsList = HaiTaoDBService.list(this,
				TextTemplateTag.class);
	}

	/**
	 * 重置模板列表数据
	 */
	private void resetLvData() {
		// Replaces the contents with every stored template, whatever tags or search text are
		// active.
		lvDataList.clear();
		List<TextTemplate> lvList = HaiTaoDBService.list(this,
				TextTemplate.class);
		for (int i = 0; i < lvList.size(); i++) {
			lvDataList.add(lvList.get(i));
		}
		// 对List进行排序，最新的在上面。
		Collections.sort(lvDataList, new Comparator<TextTemplate>() {

			@Override
			public int compare(TextTemplate lhs, TextTemplate rhs) {
				// Comparing rhs to lhs reverses the natural date order, so a template created
				// later sorts before an earlier one.
				Date date1 = lhs.getCreateTime();
				Date date2 = rhs.getCreateTime();
				return date2.compareTo(date1);
			}
		});
	}

	/** 初始化View和控件 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(new SearchTextChange());
		btnRecord = (ImageView) findViewById(R.id.recordImg);
		btnRecord.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnPullDown = (RelativeLayout) findViewById(R.id.btnPullDown);
		btnPullDown.setOnClickListener(this);
		btnAdd = (TextView) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		pullDownImg = (ImageView) findViewById(R.id.pullDownImg);
		mGridView = (GridView) findViewById(R.id.gridView);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new ListViewItemClick());
		mGridView.setOnItemClickListener(new GridItemClick());
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		getGridData();
		mAdapter = new TemplateManagerAdapter(lvDataList, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获得GridView数据
	 */
	public void getGridData() {
		// Every cell starts unselected, whatever tagList holds.
		data_list = new ArrayList<GridItemInfo>();
		for (int i = 0; i < tagsList.size(); i++) {
			data_list.add(new GridItemInfo(false, tagsList.get(i).getName()));
		}
		mgridAdapter = new GridAdapter(data_list, TemplateManagementActivity.this,
				gridIsPullDown);
		mGridView.setAdapter(mgridAdapter);
	}

	/**
	 * 根据选中的标签拼接sql语句
	 */
	private String makeSql(String code, String name) {
		// Toggles the tag in tagList, matching on code or name: a match is removed, otherwise it
		// is appended after the last entry is checked. Example: tagList [A(a)] plus a click on b
		// gives "SELECT * FROM text_template where tags like '%a%' and tags like '%b%'"; clicking
		// a again leaves [B(b)].
		StringBuffer sbuff = new StringBuffer();
		if (tagList.size() != 0) {
			for (int i = 0; i < tagList.size(); i++) {
				if (tagList.get(i).getTagCode().equals(code)
						|| tagList.get(i).getTagName().equals(name)) {
					tagList.remove(i);
					break;
				} else {
					if (i == tagList.size() - 1) {
						tagList.add(new TagsInfo(name, code));
						break;
					}
				}
			}
			for (int i = 0; i < tagList.size(); i++) {
				if (i == 0) {
					sbuff.append("SELECT * FROM ");
					sbuff.append("text_template");
					sbuff.append(" where tags like '%");
					sbuff.append(tagList.get(0).getTagCode());
					sbuff.append("%'");
				} else {
					sbuff.append(" and tags like '%");
					sbuff.append(tagList.get(i).getTagCode());
					sbuff.append("%'");
				}
			}
		} else {
			// With nothing selected, the clicked tag alone forms the query and becomes the first
			// entry.
			sbuff.append("SELECT * FROM ");
			sbuff.append("text_template");
			sbuff.append(" where tags like '%");
			sbuff.append(code);
			sbuff.append("%'");
			tagList.add(new TagsInfo(name, code));
		}
		// When the last selected tag was just removed the buffer is still empty, so the query
		// returns every template.
		if (tagList.size() == 0) {
			sbuff.append("SELECT * FROM ");
			sbuff.append("text_template");
		}
		saveTagList =new ArrayList<TagsInfo>();
		for (int i = 0; i < tagList.size(); i++) {
			saveTagList.add(tagList.get(i));
		}
		return sbuff.toString();
	}

	/**
	 * Appends rather than replaces, so callers clear tagList first, as searchData does.
	 */
	private void resetTagList() {
		for (int i = 0; i < saveTagList.size(); i++) {
			tagList.add(saveTagList.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// 返回
			finish();
			break;
		case R.id.btnAdd:
			// 添加
			Intent intentToAddTemplateActivity = new Intent(
					TemplateManagementActivity.this, AddTemplateActivity.class);
			startActivity(intentToAddTemplateActivity);
			break;
		case R.id.btnSearch:
			searchData(searchEdit.getText().toString());
			break;
		case R.id.btnPullDown:
			// The grid expands only when there are more than four tags; otherwise a toast says
			// there are no more.
			if (tagsList.size() > 4) {
				if (gridIsPullDown) {
					gridIsPullDown = false;
					pullDownImg.setImageResource(R.drawable.dropdown);
				} else {
					gridIsPullDown = true;
					ImageUtil.romateImg(this, pullDownImg);
				}
				mgridAdapter.setGridIsPullDown(gridIsPullDown);
				mgridAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.not_have_more_tags), Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询
	 */
	private void searchData(String str) {
		// With no tags selected, all templates are reloaded and those whose name lacks str are
		// dropped; i advances only when a row is kept, so a removal does not skip the next row. An
		// empty str keeps everything, since indexOf("") is 0.
		StringBuffer sbuff = new StringBuffer();
		if (tagList.size() == 0) {
			lvDataList.clear();
			resetLvData();
			int i = 0;
			while (i < lvDataList.size()) {
				if (lvDataList.get(i).getName().indexOf(str) == -1) {
					lvDataList.remove(i);
				} else {
					i++;
				}
			}
		} else {
			// With tags selected, tagList is rebuilt from the snapshot and the name condition is
			// repeated after each tag condition, all joined by and. Example: tags a and b with "x"
			// gives "... where tags like '%a%' and name like '%x%' and tags like '%b%' and name
			// like '%x%'".
			tagList.clear();
			resetTagList();
			if (str.length() > 0) {
				// 转义单引号，避免输入破坏sql语句
				String keyword = str.replace("'", "''");
				for (int i = 0; i < tagList.size(); i++) {
					if (i == 0) {
						sbuff.append("SELECT * FROM ");
						sbuff.append("text_template");
						sbuff.append(" where tags like '%");
						sbuff.append(tagList.get(0).getTagCode());
						sbuff.append("%'");
						sbuff.append(" and name like '%");
						sbuff.append(keyword);
						sbuff.append("%'");
					} else {
						sbuff.append(" and tags like '%");
						sbuff.append(tagList.get(i).getTagCode());
						sbuff.append("%'");
						sbuff.append(" and name like '%");
						sbuff.append(keyword);
						sbuff.append("%'");
					}
				}
				List<TextTemplate> lvData = HaiTaoDBService
						.list(this, TextTemplate.class, sbuff.toString());
				lvDataList.clear();
				for (int i = 0; i < lvData.size(); i++) {
					lvDataList.add(lvData.get(i));
				}
			} else {
				// Empty search text queries by the selected tags alone.
				lvDataList.clear();
				for (int i = 0; i < tagList.size(); i++) {
					if (i == 0) {
						sbuff.append("SELECT * FROM ");
						sbuff.append("text_template");
						sbuff.append(" where tags like '%");
						sbuff.append(tagList.get(0).getTagCode());
						sbuff.append("%'");
					} else {
						sbuff.append(" and tags like '%");
						sbuff.append(tagList.get(i).getTagCode());
						sbuff.append("%'");
					}
				}
				List<TextTemplate> lvData = HaiTaoDBService
						.list(this, TextTemplate.class, sbuff.toString());
				lvDataList.clear();
				for (int i = 0; i < lvData.size(); i++) {
					lvDataList.add(lvData.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return, showing the full unfiltered list even if grid
		// tags are still selected.
		resetLvData();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 搜索框内容改变事件
	 */
	class SearchTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit of the search box filters at once, the same way btnSearch does.
			searchData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * GridView的item中获取的数据放到listView中
	 * 
	 */
	class GridItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the cell, then makeSql updates tagList and builds the query; this path
			// ignores the search text.
			if (data_list.get(position).isSelected()) {
				data_list.set(position, new GridItemInfo(false, data_list.get(
						position).getText()));
			} else {
				data_list.set(position, new GridItemInfo(true, data_list.get(
						position).getText()));
			}
			mgridAdapter.notifyDataSetChanged();
			TextTemplateTag tag = tagsList.get(position);
			String code = tag.getCode();
			String name = tag.getName();
			List<TextTemplate> lvData = HaiTaoDBService
					.list(TemplateManagementActivity.this, TextTemplate.class,
							makeSql(code, name));
			lvDataList.clear();
			for (int i = 0; i < lvData.size(); i++) {
				lvDataList.add(lvData.get(i));
			}
			// The adapter is set again on the list before the redraw.
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}

	}

	class ListViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// With extras, the template content goes back under "data" with the "type" extra as
			// result code, which Bundle.getInt gives as 0 when absent.
			String returnString = lvDataList.get(position).getContent();
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int type = bundle.getInt("type");
				Intent resultIntent = new Intent();
				resultIntent.putExtra("data", returnString);
				setResult(type, resultIntent);
				TemplateManagementActivity.this.finish();
			} else {
				// Without extras, the editor opens in edit mode; needChange and whatTemplate are
				// the keys AddTemplateActivity.getWhatTemplate reads.
				Intent intentAddTemplateActivity = new Intent(
						TemplateManagementActivity.this,
						AddTemplateActivity.class);
				intentAddTemplateActivity.putExtra("needChange", true);
				intentAddTemplateActivity.putExtra("whatTemplate", lvDataList
						.get(position).getTextTemplateId());
				startActivity(intentAddTemplateActivity);
			}
		}
	}
}
