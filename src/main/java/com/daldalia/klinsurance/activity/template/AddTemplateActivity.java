/*
 * Shows a form for creating a text template or, when started with the needChange extra, for
 * editing the one whose id arrives in whatTemplate. onCreate runs in a fixed order: the edited
 * template and its tags are loaded, then all tags, then the views are filled, then the tag grid is
 * built with that template's tags preselected, so each step reads fields set by the one before.
 * Grid clicks toggle entries in tagList and rewrite the tag box with their names, while saving
 * stores their codes. A save writes the record locally and then calls onSubmitFormDataListener;
 * the overridden executeSubmitFormData uploads it through AddTemplateService, and the callbacks
 * mark it synced on success and close the screen.
 */
package com.daldalia.klinsurance.activity.template;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.template.adapter.GridAdapter;
import com.daldalia.klinsurance.activity.template.entity.GridItemInfo;
import com.daldalia.klinsurance.activity.template.entity.TagsInfo;
import com.daldalia.klinsurance.activity.template.service.AddTemplateService;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.TextTemplateTag;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.AutoGridView;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.daldalia.klinsurance.util.EditScroll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 添加模板界面 */
@SuppressLint("ShowToast")
public class AddTemplateActivity extends HaiTaoBaseFormActivity implements
		View.OnClickListener {

	private ImageView btnBack;

	private EditText templateNameEdit;
	private ImageView templateNameRecord;
	private EditText templateDetilEdit;
	private ImageView templateDetilRecord;
	private EditText templateTagEdit;
	private Button btnSave;
	private AutoGridView mGridView;
	private GridAdapter mgridAdapter;
	private CheckBox is_shared;
	/**
	 * One grid cell per entry of tagsList, in the same order, so a grid position indexes both
	 * lists.
	 */
	private List<GridItemInfo> data_list;
	/**
	 * Every tag stored in the database, loaded by getTemplateData.
	 */
	private List<TextTemplateTag> tagsList;

	/**
	 * True only in edit mode; it decides whether the fields are prefilled, whether the saved id is
	 * reused and which upload flag is sent.
	 */
	private boolean needSetData;
	/**
	 * Record built by the latest save click, later read by the upload and by both callbacks.
	 */
	private TextTemplate saveTemplate;
	/**
	 * Template being edited; set only in edit mode.
	 */
	private TextTemplate template;
	/**
	 * Selected tags in the order they were chosen; in add mode it stays null until the first grid
	 * click creates it.
	 */
	private List<TagsInfo> tagList;

	/**
	 * Created on the first record click and reused by both record buttons.
	 */
	private RecordAlertDialog recordAlertDialog;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_template);
		needSetData = false;
		getWhatTemplate();
		getTemplateData();
		initView();
		initAdapter();

	}

	/**
	 * Without extras the screen stays in add mode and needSetData keeps the false set in onCreate.
	 */
	private void getWhatTemplate() {
		if (getIntent().getExtras() == null)
			return;
		if (getIntent().getExtras().getBoolean("needChange")) {
			needSetData = true;
			tagList = new ArrayList<TagsInfo>();
			String templateId = getIntent().getExtras()
					.getString("whatTemplate");
			if (templateId != null) {
				// 转义单引号，避免输入破坏sql语句
				templateId = templateId.replace("'", "''");
			}
			// get(0) requires a stored row with this id.
			template = HaiTaoDBService
					.list(this,
							TextTemplate.class,
							"select * from text_template where text_template_id ='"
									+ templateId + "'").get(0);

			// The stored tags are comma-separated codes; each is matched against all tags, and a
			// code with no matching tag is skipped. Example: tags "b,a" with tags a and b present
			// gives tagList [B(b), A(a)].
			String[] tempLateTags = template.getTags().split(",");
			List<TextTemplateTag> allTextTemplateTagList = HaiTaoDBService
					.list(this, TextTemplateTag.class);
			String theTag;
			for (int i = 0; i < tempLateTags.length; i++) {
				theTag = tempLateTags[i];
				for (int j = 0; j < allTextTemplateTagList.size(); j++) {
					String code = allTextTemplateTagList.get(j).getCode();
					if (code.equals(theTag)) {
						tagList.add(new TagsInfo(allTextTemplateTagList.get(j)
								.getName(), allTextTemplateTagList.get(j)
								.getCode()));
					}
				}
			}
		}

	}

	/** 获得模板数据 */
	private void getTemplateData() {
		tagsList = HaiTaoDBService.list(this,
				TextTemplateTag.class);
	}

	/** 初始化View和控件 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		templateNameRecord = (ImageView) findViewById(R.id.templateNameRecord);
		templateNameRecord.setOnClickListener(this);
		templateDetilRecord = (ImageView) findViewById(R.id.templateDetilRecord);
		templateDetilRecord.setOnClickListener(this);
		templateNameEdit = (EditText) findViewById(R.id.templateNameEdit);
		templateDetilEdit = (EditText) findViewById(R.id.templateDetilEdit);
		templateTagEdit = (EditText) findViewById(R.id.templateTagEdit);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		mGridView = (AutoGridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(new GridItemClick());
		is_shared = (CheckBox) findViewById(R.id.is_shared);

		// Tag names are joined with commas in tagList order, e.g. [A, B] gives "A,B".
		if (needSetData) {
			templateNameEdit.setText(template.getName());
			templateDetilEdit.setText(template.getContent());
			is_shared.setChecked(template.isShared());
			StringBuffer sbf = new StringBuffer();
			for (int i = 0; i < tagList.size(); i++) {
				if (i == 0) {
					sbf.append(tagList.get(i).getTagName());
				} else {
					sbf.append(",");
					sbf.append(tagList.get(i).getTagName());
				}
			}
			templateTagEdit.setText(sbf.toString());
		}
		EditScroll.addScrollTouch(templateNameEdit);
		EditScroll.addScrollTouch(templateDetilEdit);
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// Each tag becomes an unselected cell; in edit mode the cell is replaced by a selected one
		// when its code is in tagList.
		data_list = new ArrayList<GridItemInfo>();
		for (int i = 0; i < tagsList.size(); i++) {
			String code = tagsList.get(i).getCode();
			data_list.add(new GridItemInfo(false, tagsList.get(i).getName()));
			if (needSetData) {
				for (int j = 0; j < tagList.size(); j++) {
					String needSelctCode = tagList.get(j).getTagCode();
					if (code.equals(needSelctCode)) {
						data_list.set(i, new GridItemInfo(true, tagsList.get(i)
								.getName()));
					}
				}

			}
		}
		mgridAdapter = new GridAdapter(data_list,this,true);
		mGridView.setAdapter(mgridAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			// Checks name, then detail, then tag text; the first empty one shows a toast and break
			// leaves without saving.
			if (templateNameEdit.getText().toString().length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.please_input_template_name), Toast.LENGTH_LONG).show();
				break;
			}
			if (templateDetilEdit.getText().toString().length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.please_input_template_detile), Toast.LENGTH_LONG).show();
				break;
			}
			if (templateTagEdit.getText().toString().length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.please_choice_template_tag), Toast.LENGTH_LONG).show();
				break;
			}
			// 拼接保存的tag
			StringBuffer showTag = new StringBuffer();
			// Codes, not names, are joined here, e.g. [A(a), B(b)] gives "a,b", the format
			// getWhatTemplate splits on load.
			for (int i = 0; i < tagList.size(); i++) {
				if (i == 0) {
					showTag.append(tagList.get(i).getTagCode());
				} else {
					showTag.append(",");
					showTag.append(tagList.get(i).getTagCode());
				}
			}
			saveTemplate = new TextTemplate();
			saveTemplate.setContent(templateDetilEdit.getText().toString());
			// The list screen sorts templates newest first by this time.
			saveTemplate.setCreateTime(new Date());
			saveTemplate.setName(templateNameEdit.getText().toString());
			// Stays false until an upload succeeds and a callback sets it.
			saveTemplate.setSynced(false);
			saveTemplate.setTags(showTag.toString());
			if (is_shared.isChecked()) {
				saveTemplate.setShared(true);
			} else {
				saveTemplate.setShared(false);
			}
			// 修改模板时沿用原模板的id
			if (needSetData) {
				saveTemplate.setTextTemplateId(template
						.getTextTemplateId());
			} else {
				saveTemplate.setTextTemplateId(HaiTaoCommonStrTools
						.createUUID(false));
			}
			// The form submission starts only when the local save succeeds; on failure the screen
			// stays open with no message.
			boolean saved = HaiTaoDBService.saveOrUpdate(this, saveTemplate);

			if (saved) {
				onSubmitFormDataListener(1);
			}
			break;
		case R.id.templateNameRecord:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(templateNameEdit);
			break;
		case R.id.templateDetilRecord:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(templateDetilEdit);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles one cell and keeps tagList and the tag text box in step with it.
	 */
	class GridItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (data_list.get(position).isSelected()) {
				data_list.set(position, new GridItemInfo(false, data_list.get(
						position).getText()));
			} else {
				data_list.set(position, new GridItemInfo(true, data_list.get(
						position).getText()));
			}
			// Cells are replaced rather than changed, then the adapter is told to redraw.
			mgridAdapter.notifyDataSetChanged();
			StringBuffer showTag = new StringBuffer();
			String tagCode = tagsList.get(position).getCode();
			String tagName = tagsList.get(position).getName();
			// With text present, tagList is searched for this code: a match is removed, otherwise
			// the tag is appended once the last entry has been checked. Example: [A(a), B(b)] plus
			// a click on b gives "A"; a click on c gives "A,B,C".
			if (templateTagEdit.getText().toString().length() != 0) {

				for (int i = 0; i < tagList.size(); i++) {
					if (tagList.get(i).getTagCode().equals(tagCode)) {
						tagList.remove(i);
						break;
					} else {
						if (i == tagList.size() - 1) {
							tagList.add(new TagsInfo(tagName, tagCode));
							break;
						}
					}
				}
				for (int i = 0; i < tagList.size(); i++) {
					if (i == 0) {
						showTag.append(tagList.get(i).getTagName());
					} else {
						showTag.append(",");
						showTag.append(tagList.get(i).getTagName());
					}
				}
			} else {
				// With the text box empty a fresh list holding only this tag replaces whatever
				// tagList held.
				tagList = new ArrayList<TagsInfo>();
				tagList.add(new TagsInfo(tagName, tagCode));
				showTag.append(tagList.get(0).getTagName());
			}
			templateTagEdit.setText(showTag.toString());
		}

	}

	/**
	 * Uploads the record built by the last save, flagged true in edit mode and false in add mode;
	 * an exception is only printed and result is not assigned here.
	 */
	@Override
	public void executeSubmitFormData() {
		try {
			if (needSetData) {
				result = new AddTemplateService().uploadTemplate(this,
						saveTemplate, true);
			} else {
				result = new AddTemplateService().uploadTemplate(this,
						saveTemplate, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitFormDataCallBack() {
		// The toast appears before result is checked, so it shows even when the upload failed.
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		// On success the local row is saved again with synced set; the screen closes either way.
		if (result != null && result.isSuccess()) {
			saveTemplate.setSynced(true);
			HaiTaoDBService.saveOrUpdate(this, saveTemplate);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Type 1 only closes the screen; any other type repeats the synced update done by
	 * submitFormDataCallBack.
	 */
	@Override
	public void saveDatalocality(Integer type) {
		super.saveDatalocality(type);
		if(type == 1){
			finish();
		}else{
			if (result != null && result.isSuccess()) {
				saveTemplate.setSynced(true);
				HaiTaoDBService.saveOrUpdate(this, saveTemplate);
				finish();
			} else {
				finish();
			}
		}
	}

}
