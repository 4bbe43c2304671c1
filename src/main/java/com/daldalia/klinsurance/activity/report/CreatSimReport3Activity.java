/*
 * Android screen for the last step of building a simple report (briefing). It loads the briefing
 * named in the launching intent and fills in its fields: the main surveyor, any number of extra
 * surveyors, and the site manager, each picked through SearchContactActivity; the next-work text,
 * from a template list or a recording dialog; and the word template. onCreate must run its setup
 * in the order shown, because later steps read the briefing, views and list set up earlier. The
 * complete button saves the briefing locally as finished and hands off with type 1 through
 * onSubmitFormDataListener. executeSubmitFormData uploads the briefing and marks its loss rows as
 * synced, and saveDatalocality reports the outcome and closes the screen on success.
 */
package com.daldalia.klinsurance.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.CreatSimReport3Adapter;
import com.daldalia.klinsurance.activity.report.service.UploadSimpleReport;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.model.WordTemplate;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
import com.daldalia.klinsurance.ui.WordTemelateDialog;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建简报界面－3
 * 
 */
public class CreatSimReport3Activity extends HaiTaoBaseFormActivity implements View.OnClickListener{
	//界面UI
	private ImageView btnBack;
	private Button btnComplete;
	private RelativeLayout btnAddAssesser;
	private ImageView  btnAddOtherAssesser;
	private RelativeLayout btnAddSecurityCheck;
	private EditText editAssesser;
	private EditText editSecurityCheck;
	private EditText stepWorkPlanEdit;
	private ImageView stepWorkPlanAddBtn;
	private ImageView stepWorkPlanRecordBtn;
	private TextView textAssesser;
	private TextView textOtherAsseser;
	private TextView textSecurityCheck;
	//更多更多简报类型（word下拉）
	private RelativeLayout  selectChoiceModuleRela;
	private TextView  showChooseMoudle;//简报模板
	private List<WordTemplate> wordTemList;//简报类型集合
	private WordTemelateDialog dialog;
	/****************************************************************************/
	//简报对象以及主勘人id,现场负责人id
	private Briefing briefing;
	private String briefingId;
	private Boolean isEdite = false;
	private String mainSurveyor;
	private String manager;
	//次勘人多个一起在listView中显示
	private ListView mListView;
	private CreatSimReport3Adapter mAdapter;
	private List<Map<String,String>> otherAssesserList;
	private RecordAlertDialog recordAlertDialog;
	/**
	 * Public and static, so it outlives this instance. It is cleared on each onCreate and set to
	 * true after a successful local save or upload.
	 */
	public static boolean isCloseFrontActivity = false;

	//初始化操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getBriefing must come before initPullDownAdapter and initData, which read the briefing;
		// initView must come before initAdapter, which needs mListView; initAdapter must come
		// before initData, which fills otherAssesserList.
		super.onCreate(savedInstanceState);
		isCloseFrontActivity = false;
		setContentView(R.layout.activity_creat_simple_report3);
		getBriefing();//获取简报对象
		initView();//初始化ui
		initAdapter();//初始化adapte
		initPullDownAdapter();
		initData();//初始化数据
	}

	private void initPullDownAdapter() {
		// Only checked templates of type '1' are offered. The briefing's stored template, when it is
		// one of them, stays the choice; otherwise the first row becomes the default choice.
		wordTemList = HaiTaoDBService.list(this, WordTemplate.class, "select * from Word_Template where type='1' and is_checked=1  ");
		WordTemplate chosen = wordTemList.get(0);
		for (WordTemplate t : wordTemList) {
			// A briefing with no stored template id never matches, so the first row is kept.
			if (t.getWordTemplateId().equals(briefing.getWordTemplateId())) {
				chosen = t;
			}
		}
		showChooseMoudle.setText(chosen.getName());//设置初始内容
		// The chosen template id goes onto the briefing at once, so saving without opening the
		// template dialog still stores one.
		briefing.setWordTemplateId(chosen.getWordTemplateId());
	}
	//获取简报对象
	private void getBriefing(){
		// The launching intent must carry extras with a "briefingId" string; the briefing is then
		// loaded from the local database by that id.
		briefingId = getIntent().getExtras().getString("briefingId");
		briefing =	HaiTaoDBService.load(this, Briefing.class, new Briefing(), briefingId);
	}
		//初始化adapter
	private void initAdapter() {
		otherAssesserList = new ArrayList<Map<String,String>>();
		// The adapter is given this same list object, so later adds followed by
		// notifyDataSetChanged show up in the ListView.
		mAdapter = new CreatSimReport3Adapter(otherAssesserList, this);
		mListView.setAdapter(mAdapter);
	}

	//初始化ui
	private void initView(){
		//返回按钮
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		//主勘人
		btnAddAssesser = (RelativeLayout)findViewById(R.id.btnAddAssesser);
		btnAddAssesser.setOnClickListener(this);
		//其他人
		btnAddOtherAssesser = (ImageView)findViewById(R.id.btnAddOtherAssesser);
		btnAddOtherAssesser.setOnClickListener(this);
		//负责人
		btnAddSecurityCheck = (RelativeLayout)findViewById(R.id.btnAddSecurityCheck);
		btnAddSecurityCheck.setOnClickListener(this);
		//下一步计划
		stepWorkPlanAddBtn = (ImageView)findViewById(R.id.stepWorkPlanAddBtn);
		stepWorkPlanAddBtn.setOnClickListener(this);
		//下一步计划录音
		stepWorkPlanRecordBtn = (ImageView)findViewById(R.id.stepWorkPlanRecordBtn);
		stepWorkPlanRecordBtn.setOnClickListener(this);
		//完成按钮
		btnComplete = (Button)findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);
		//主勘人  
		editAssesser = (EditText)findViewById(R.id.editAssesser);
		//负责人
		editSecurityCheck = (EditText)findViewById(R.id.editSecurityCheck);
		//安全落实
		stepWorkPlanEdit = (EditText)findViewById(R.id.stepWorkPlanEdit);
		//简报模板
		showChooseMoudle  = (TextView)findViewById(R.id.showChooseMoudle);
		mListView = (ListView)findViewById(R.id.otherAsseserListView);
		selectChoiceModuleRela =(RelativeLayout)findViewById(R.id.selectChoiceModuleRela);
		selectChoiceModuleRela.setOnClickListener(this);
		textAssesser = (TextView)findViewById(R.id.textAssesser);
		textOtherAsseser = (TextView)findViewById(R.id.textOtherAsseser);
		textSecurityCheck = (TextView)findViewById(R.id.textSecurityCheck);
	}

	//初始化数据(编辑时显示已有数据)
	private void initData(){
		// Only in edit mode are stored values copied into the form; otherwise the fields, ids and
		// list stay empty.
		isEdite = getIntent().getExtras().getBoolean("isEdite");
		//数据库中数据，需要显示在界面
		if(isEdite){
			//下一步安全落实工作
			stepWorkPlanEdit.setText(briefing.getNextWork());
			//主勘人
			if(briefing.getMainSurveyor()!=null){
				User user  = HaiTaoDBService.singleLoadBySQL(this, User.class, "select * from User where user_id ='"+ briefing.getMainSurveyor() +"'");
				if(user!=null){
					editAssesser.setText(user.getName());
					// The id is kept only if its User row exists; otherwise mainSurveyor stays
					// null and saveData writes null over the stored value.
					mainSurveyor = briefing.getMainSurveyor();
				}
			}
			//负责人
			if(briefing.getManager()!=null){
				User user  = HaiTaoDBService.singleLoadBySQL(this, User.class, "select * from User where user_id ='" + briefing.getManager() +"'");
				if(user!=null){
					editSecurityCheck.setText(user.getName());
					manager = briefing.getManager();
				}
			}
			if(briefing.getSubSurveyor()!=null){
				// Sub-surveyors are stored as comma-joined ids, e.g. "7,9" gives two lookups. Ids
				// with no User row are dropped from the list and are therefore lost on the next
				// save.
				String[] strs = briefing.getSubSurveyor().split(",");
				for(int i =0;i<strs.length;i++){
					User user  =HaiTaoDBService.singleLoadBySQL(this, User.class, "select * from User where user_id ='"+ strs[i] +"'");
					if(user!=null){
						Map<String,String> hMap = new HashMap<String, String>();
						hMap.put("id", strs[i]);
						hMap.put("name", user.getName());
						otherAssesserList.add(hMap);
					}
				}
			}
			mAdapter.notifyDataSetChanged();

		}
		
	}

	//按钮点击事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
			//完成保持引用对象和保存成功
		case R.id.btnComplete:
			saveData();
			break;
			//主勘人
		case R.id.btnAddAssesser:
			/**
			 * 启动联系人界面获取返回数据
			 */
			intent = new Intent(this, SearchContactActivity.class);
			// Each contact pick uses its own clickId (1, 2, 3) and request code (101, 102, 103);
			// onActivityResult uses the request code to decide which field the returned contact
			// fills.
			intent.putExtra("type", 3);
			intent.putExtra("clickId", 1);
			intent.putExtra("headText", textAssesser.getText());
			startActivityForResult(intent, 101);
			break;
			//其他勘察人
		case R.id.btnAddOtherAssesser:
			/**
			 * 启动联系人界面获取返回数据
			 */
			intent = new Intent(this, SearchContactActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("clickId", 2);
			intent.putExtra("headText", textOtherAsseser.getText());
			startActivityForResult(intent, 102);
			break;
			//现场负责人
		case R.id.btnAddSecurityCheck:
			/**
			 * 启动联系人界面获取返回数据
			 */
			intent = new Intent(this, SearchContactActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("clickId", 3);
			intent.putExtra("headText", textSecurityCheck.getText());
			startActivityForResult(intent, 103);
			break;
			//下一步工作
		case R.id.stepWorkPlanAddBtn:
			//打开模板列表
			intent = new Intent(this, TemplateManagementActivity.class);
			// Request code 5 routes the chosen template text back into stepWorkPlanEdit in
			// onActivityResult.
			intent.putExtra("type", 5); //5：安全落实
			startActivityForResult(intent, 5);
			break;
		case R.id.stepWorkPlanRecordBtn:
			// Created once and reused on later taps.
			if(recordAlertDialog == null){
				recordAlertDialog = new RecordAlertDialog(this);
			}

			recordAlertDialog.startRecordDialog(stepWorkPlanEdit);

			break;
		case R.id.selectChoiceModuleRela:
			// Built once from the template list loaded in initPullDownAdapter; later taps show the
			// same dialog with the current briefing.
			if(dialog==null){
				dialog = new WordTemelateDialog(this,wordTemList);
			}
			dialog.showBriefingDialog(showChooseMoudle,briefing);
			break;
			default:
			break;
		}
	}
	//startAcitivtyForResult是数据因返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an intent are ignored; resultCode is not checked, so any returned intent
		// with data is applied.
		if(data!=null){
			if(requestCode==101){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String str = bundle.getString("data");
					if(str!=null&&str.length()>0){
						// The contact screen returns JSON with "name" and "id"; the name is shown
						// and the id is kept for saveData.
						JsonObject jsObj = new Gson().fromJson(str, JsonObject.class);
						editAssesser.setText(jsObj.get("name").getAsString());
						mainSurveyor = jsObj.get("id").getAsString();
					}
				}
			}else if(requestCode==102){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String str = bundle.getString("data");
					if(str!=null&&str.length()>0){
						JsonObject jsObj = new Gson().fromJson(str, JsonObject.class);	
						Map<String,String> otherList = new HashMap<String, String>();
						otherList.put("name", jsObj.get("name").getAsString());
						otherList.put("id", jsObj.get("id").getAsString());
						// Each pick appends, so picking the same contact twice adds two rows and
						// saveData then writes that id twice, e.g. "7,7".
						otherAssesserList.add(otherList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}else if(requestCode==103){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String str = bundle.getString("data");
					if(str!=null&&str.length()>0){
						JsonObject jsObj = new Gson().fromJson(str, JsonObject.class);
						editSecurityCheck.setText(jsObj.get("name").getAsString());
						manager = jsObj.get("id").getAsString();
					}
				}
			}else if(requestCode==5){ //从安全落实模板列表返回
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String str = bundle.getString("data");
					if(str!=null&&str.length()>0){
						stepWorkPlanEdit.setText(str);
					}
				}
			}
		}
	}

	//编辑简报对象,完成按钮保存数据
	private void saveData(){
		// Field values are copied onto the briefing only here, so picks made after opening the
		// screen exist only in memory until complete is pressed.
		briefing.setNextWork(stepWorkPlanEdit.getText().toString());
		briefing.setMainSurveyor(mainSurveyor);
		StringBuffer sbf = new StringBuffer();
		// Ids are joined with commas and no trailing comma: ids 7 and 9 give "7,9"; an empty list
		// gives "".
		for(int i =0;i<otherAssesserList.size();i++){
			sbf.append(otherAssesserList.get(i).get("id"));
			if(i!=otherAssesserList.size()-1){
				sbf.append(",");
			}
		}
		briefing.setSubSurveyor(sbf.toString());
		briefing.setManager(manager);
		// The briefing file is cleared, and executeSubmitFormData fills it in again only after a
		// successful upload.
		briefing.setBriefingFile("");
		briefing.setRemark("");
		briefing.setFinish(true);//简报标志完成，显示在完成简报中；
		boolean saved = HaiTaoDBService.saveOrUpdate(this, briefing);
		// If the local save fails, nothing is shown and the screen stays open.
		if(saved){
			onSubmitFormDataListener(1);
			isCloseFrontActivity = true;
		}
		
	}
	@Override
    public void executeSubmitFormData() {

        try {
            // result is a field not declared in this class; saveDatalocality reads it later to
            // pick its message.
            result = new UploadSimpleReport().uploadTemplate(this, briefing);
			if (result != null && result.isSuccess()) {
				briefing.setSynced(true);
				// The upload's returned data is stored as the briefing file, and the briefing is
				// saved again so that and the synced flag persist.
				briefing.setBriefingFile(result.getData().toString());
				HaiTaoDBService.saveOrUpdate(this,briefing);
				// Related rows are marked synced by following the briefing id: first
				// Briefing_Loss, then its images and items through briefing_loss_id, then Loss
				// through loss_id, and last Loss_Item through the loss ids found in
				// Briefing_Loss_Item.
				HaiTaoDBService.executeSQL(this,
						"update Briefing_Loss set is_synced=1 where briefing_id ='" + briefing.getBriefingId() + "'");
				HaiTaoDBService.executeSQL(this,
						"update Briefing_Loss_Image set is_synced=1 where briefing_loss_id in " +
								"(select briefing_loss_id from Briefing_Loss where briefing_id ='" + briefing.getBriefingId() + "')");
				HaiTaoDBService.executeSQL(this,
						"update Briefing_Loss_Item set is_synced=1 where briefing_loss_id in " +
								"(select briefing_loss_id from Briefing_Loss where briefing_id ='" + briefing.getBriefingId() + "')");
				HaiTaoDBService.executeSQL(this,
						"update  Loss set is_synced=1 where loss_id in " +
								"(select loss_id from Briefing_Loss where briefing_id ='" + briefing.getBriefingId() + "')");
				HaiTaoDBService.executeSQL(this,
						"update  Loss_Item set is_synced=1 where loss_id in " +
								"(select loss_id from Briefing_Loss_Item where briefing_loss_id in " +
								"(select briefing_loss_id from Briefing_Loss where briefing_id ='" + briefing.getBriefingId() + "'))");
			}
        } catch (Exception e) {
            // Any exception, including one from the upload itself, is only printed; result keeps
            // whatever value it had before, and no rows are marked synced after the failing step.
            e.printStackTrace();
        }

    }

	@SuppressLint("ShowToast")
	@Override
	public void saveDatalocality(Integer type) {
		super.saveDatalocality(type);
		// Type 1 is the value saveData hands to onSubmitFormDataListener; for it, success is shown
		// and the screen closes without checking result.
		if(type == 1){
			Toast.makeText(CreatSimReport3Activity.this, getResources().getString(R.string.sub_success), Toast.LENGTH_SHORT).show();//提示
			isCloseFrontActivity = true;
			finish();
		}else if(null != result && result.isSuccess()) {
			Toast.makeText(this, getResources().getString(R.string.sub_success), Toast.LENGTH_SHORT).show();//提示
			isCloseFrontActivity = true;
			finish();
		}else if(null != result && !result.isSuccess() && result.getErrorMsg() != null && result.getErrorMsg().toString().equals("error_token")) {
			Toast.makeText(this, getResources().getString(R.string.token_erro), Toast.LENGTH_SHORT).show();//提示
			MyApplication.getInstance().getSpUtil().setUserId("");
			MyApplication.getInstance().getSpUtil().setUserName("");
			ActivityAnimationUtils.commonTransition(this, LoginActivity.class, Constants.Animation.FADE);
		}else {
			// Any other outcome, including a null result, only shows the failure message and
			// leaves the screen open so the user can retry.
			Toast.makeText(CreatSimReport3Activity.this, "简报生成失败，请稍后再试", Toast.LENGTH_SHORT).show();//提示
		}
	}
}
