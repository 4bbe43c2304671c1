/*
 * Shows and fills the first step of a simple survey report: a blank form, or one prefilled from a
 * stored Briefing when the intent carries a briefingId and isEdite is true. Buttons open picker
 * screens whose results onActivityResult writes into fields by request code, or they open record
 * and date-time dialogs or restart location. On next step, creatBriefing copies the fields into
 * useSaveSim, the linkman text is kept as a type-3 local message, and the briefing is saved before
 * the second step opens with its id. onResume closes this screen once the third step has set its
 * static flag.
 */
package com.daldalia.klinsurance.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.localMessgae.LocalMessageActivity;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.daldalia.klinsurance.ui.timepicker.DiteilCalenderChoice;
import com.daldalia.klinsurance.util.EditScroll;
import com.daldalia.klinsurance.util.location.BaiduMapLocationManager;
import com.daldalia.klinsurance.util.location.BaiduMapLocationService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 创建简易报告
 */
public class CreatSimReportAcitivty extends HaiTaoBaseFormActivity implements
		View.OnClickListener {
	private ImageView btnBack;
	private DiteilCalenderChoice diteilCalenderChoice;
	private RelativeLayout choiceSurveyTime;
	private TextView tvShowSurveyTime;
	/**
	 * Static, so it is shared by every instance of this screen and reachable without one; each
	 * onCreate overwrites it with the newest view.
	 */
	public static EditText locationEdit;
	private EditText nameEdit;
	private EditText numberEdit;
	private EditText applicanterInfoEdit;
	private EditText accidentDisribeEdit;
	private EditText lossSituationEdit;

	private EditText linkManEdit;

	private ImageView clickLocation;
	private ImageView clickAddPerson;
	private ImageView applicanterInfoAddBtn;
	private ImageView accidentDisribeAddBtn;
	private ImageView accidentDisribeRecordBtn;
	private ImageView lossSituationAddBtn;
	private ImageView lossSituationRecordBtn;
	private ImageView AddlocalMessage;

	private RecordAlertDialog recordAlertDialog;
	private Button btnNextStep;

	private TextView nameTv;

	private BaiduMapLocationService locationService;

	/**
	 * The briefing being written: null for a new report until creatBriefing creates it, after
	 * which later next-step presses reuse the same object and id.
	 */
	private Briefing useSaveSim;
	/**
	 * Read from the intent in initData and forwarded unchanged to the second step.
	 */
	private Boolean isEdite=false;
	// 被保险人id
	private String insurerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_creat_simple_report);

		initView();

		initData();

		startLocation();
	}

	private void initView() {
		choiceSurveyTime = (RelativeLayout) findViewById(R.id.clickChoiceSurveyTime);
		choiceSurveyTime.setOnClickListener(this);
		tvShowSurveyTime = (TextView) findViewById(R.id.surveyTimeTv);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		locationEdit = (EditText) findViewById(R.id.locationEdit);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		numberEdit = (EditText) findViewById(R.id.numberEdit);
		applicanterInfoEdit = (EditText) findViewById(R.id.applicanterInfoEdit);
		accidentDisribeEdit = (EditText) findViewById(R.id.accidentDisribeEdit);
		lossSituationEdit = (EditText) findViewById(R.id.lossSituationEdit);
		linkManEdit = (EditText) findViewById(R.id.linkManEdit);

		clickLocation = (ImageView) findViewById(R.id.clickLocation);
		clickLocation.setOnClickListener(this);

		clickAddPerson = (ImageView) findViewById(R.id.clickAddPerson);
		clickAddPerson.setOnClickListener(this);

		applicanterInfoAddBtn = (ImageView) findViewById(R.id.applicanterInfoAddBtn);
		applicanterInfoAddBtn.setOnClickListener(this);

		accidentDisribeAddBtn = (ImageView) findViewById(R.id.accidentDisribeAddBtn);
		accidentDisribeAddBtn.setOnClickListener(this);

		accidentDisribeRecordBtn = (ImageView) findViewById(R.id.accidentDisribeRecordBtn);
		accidentDisribeRecordBtn.setOnClickListener(this);

		lossSituationAddBtn = (ImageView) findViewById(R.id.lossSituationAddBtn);
		lossSituationAddBtn.setOnClickListener(this);

		lossSituationRecordBtn = (ImageView) findViewById(R.id.lossSituationRecordBtn);
		lossSituationRecordBtn.setOnClickListener(this);

		AddlocalMessage = (ImageView) findViewById(R.id.AddlocalMessage);
		AddlocalMessage.setOnClickListener(this);
		
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnNextStep.setOnClickListener(this);

		// 解决和scrollView的嵌套问题
		EditScroll.addScrollTouch(locationEdit);
		EditScroll.addScrollTouch(nameEdit);
		EditScroll.addScrollTouch(numberEdit);
		EditScroll.addScrollTouch(applicanterInfoEdit);
		EditScroll.addScrollTouch(accidentDisribeEdit);
		EditScroll.addScrollTouch(lossSituationEdit);
		EditScroll.addScrollTouch(linkManEdit);

		nameTv = (TextView) findViewById(R.id.nameTv);

	}

	public void initData() {
		// getExtras() must be non-null, so every caller has to put at least one extra on the
		// intent or this line throws.
		String briefingId = getIntent().getExtras().getString("briefingId");
		
		isEdite=getIntent().getExtras().getBoolean("isEdite");
		
		// Both conditions are needed; otherwise the form starts empty and useSaveSim stays null
		// until creatBriefing builds a new one.
		if (briefingId != null&&isEdite) {
			
			
			useSaveSim = HaiTaoDBService.load(this, Briefing.class,
					new Briefing(), briefingId);
			
			locationEdit.setText(useSaveSim.getSurveyPlace());
			// Uses the same two-space pattern that creatBriefing parses back, so an unchanged time
			// round-trips.
			tvShowSurveyTime.setText(HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd  HH:mm",
							useSaveSim.getSurveyTime()));
			// The linkman field holds the stored insurer name; the name field is not stored on the
			// briefing and is looked up below from the Customer row.
			linkManEdit.setText(useSaveSim.getInsurerName());
			numberEdit.setText(useSaveSim.getInsurerPhone());
			
			applicanterInfoEdit.setText(useSaveSim.getSurveyor());
			accidentDisribeEdit.setText(useSaveSim.getAccidentDescription());
			lossSituationEdit.setText(useSaveSim.getLossDescription());
			
			insurerId =useSaveSim.getInsurer();
			
			if (insurerId != null) {
				// Single quotes in the id are doubled so it stays inside the SQL string literal.
				Customer cu = HaiTaoDBService.singleLoadBySQL(this, Customer.class, "select * from Customer where customer_id='" + insurerId.replace("'", "''") + "'");
				if (cu != null) {
					if (HaiTaoCommonStrTools.isNotEmpty(cu.getName())) {
						nameEdit.setText(cu.getName());
					}
				}
			}
			
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// Request codes used here and matched in onActivityResult: 1 insured contact, 2 surveyor
		// contact, 3 accident template, 4 loss template, 1990 local message.
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();

			break;
		case R.id.accidentDisribeRecordBtn:
			// Created on first use and shared by both record buttons; each call passes the field
			// that receives the text.
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(accidentDisribeEdit);
			break;
		case R.id.accidentDisribeAddBtn:
			// The same number serves as the template type extra and as the request code.
			int type = 3;
			Intent intentTemplateManagementActivity = new Intent(this,
					TemplateManagementActivity.class);
			intentTemplateManagementActivity.putExtra("type", type);
			this.startActivityForResult(intentTemplateManagementActivity, type);
			break;
		case R.id.clickLocation:
			startLocation();
			break;
		case R.id.clickChoiceSurveyTime:
			if (diteilCalenderChoice == null) {
				diteilCalenderChoice = new DiteilCalenderChoice(this);
			}
			diteilCalenderChoice.startDialog(tvShowSurveyTime);
			break;
		case R.id.clickAddPerson:
			int customerType = 1;
			Intent intentSearchContactActivity = new Intent(this,
					SearchContactActivity.class);
			intentSearchContactActivity.putExtra("type", customerType);
			// Passes the label currently shown beside the name field to the search screen.
			intentSearchContactActivity.putExtra("headText", nameTv.getText());
			this.startActivityForResult(intentSearchContactActivity, customerType);
			break;
		case R.id.AddlocalMessage:

			// 跳转到本地消息管理
			Intent intentToAddPicActivity = new Intent(this,
					LocalMessageActivity.class);
			// Sent as the string "3", the same type that pushToNextActivity queries and writes in
			// Local_Message.
			intentToAddPicActivity.putExtra("type", "3");
			startActivityForResult(intentToAddPicActivity, 1990);
			break;
		case R.id.applicanterInfoAddBtn:
			// Reuses the local declared in the accidentDisribeAddBtn case, since all cases share
			// one switch scope; it must be assigned here before use.
			type = 2;
			Intent intentSearchContactActivity1 = new Intent(this,
					SearchContactActivity.class);
			intentSearchContactActivity1.putExtra("type", type);
			intentSearchContactActivity1.putExtra("headText",
					getResources().getString(R.string.assessor));
			this.startActivityForResult(intentSearchContactActivity1, type);
			break;
		case R.id.lossSituationAddBtn:
			type = 4;
			Intent intentTemplateManagementActivity1 = new Intent(this,
					TemplateManagementActivity.class);
			intentTemplateManagementActivity1.putExtra("type", type);
			this.startActivityForResult(intentTemplateManagementActivity1, type);
			break;
		case R.id.lossSituationRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(lossSituationEdit);
			break;
		case R.id.btnNextStep:
			pushToNextActivity();
			break;
		default:
			break;
		}
	}

	private void startLocation() {
		if (locationService == null) {
			locationService = new BaiduMapLocationService();
		}
		// initLocation runs on every call, even when the service already exists; creatBriefing
		// later reads the coordinates from the location manager's static fields.
		locationService.initLocation(getApplicationContext(), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picker that returns no intent changes nothing; when data is present it must carry
		// extras, or getExtras() throws.
		if (data == null) {
			return;
		}
		String resultData = data.getExtras().getString("data");
		// Only case 2 uses this buffer.
		StringBuffer sbBuffer = new StringBuffer();
		switch (requestCode) {

		// 保险人
		case 1:
			// The JSON must hold name, phoneNumber, linkman and id; Gson's get returns null for a
			// missing key and getAsString would then throw.
			if (resultData != null && resultData.length() > 0) {
				JsonObject jsobj = new Gson().fromJson(resultData,
						JsonObject.class);
				String returnName = jsobj.get("name").getAsString();
				String returnPhoneNumber = jsobj.get("phoneNumber")
						.getAsString();
				String linkman = jsobj.get("linkman").getAsString();
				nameEdit.setText(returnName);
				numberEdit.setText(returnPhoneNumber);

				linkManEdit.setText(linkman);
				// Kept so creatBriefing stores it as the briefing's insurer.
				insurerId = jsobj.get("id").getAsString();
			}
			break;
		case 4:
			if (resultData != null && resultData.length() > 0) {
				lossSituationEdit.setText(resultData);
			}
			break;
		case 3:
			if (resultData != null && resultData.length() > 0) {
				accidentDisribeEdit.setText(resultData);
			}
			break;
		case 2:
			if (resultData != null && resultData.length() > 0) {
				JsonObject jsobj = new Gson().fromJson(resultData,
						JsonObject.class);
				String returnName = jsobj.get("name").getAsString();
				String returnPhoneNumber = jsobj.get("phoneNumber")
						.getAsString();

				// Appends to the existing text, so picking surveyors A (123) then B (456) gives
				// "A\t123\nB\t456\n".
				sbBuffer.append(applicanterInfoEdit.getText().toString());
				sbBuffer.append(returnName);
				sbBuffer.append("\t");
				sbBuffer.append(returnPhoneNumber);
				sbBuffer.append("\n");

				applicanterInfoEdit.setText(sbBuffer.toString());
			}
			break;

		case 1990:
			// Replaces the linkman text with the chosen local message, with no empty check.
			linkManEdit.setText(data.getStringExtra("localMessage"));
			break;
		default:
			break;
		}
	}

	private void pushToNextActivity() {
		// Must run first so useSaveSim is non-null and holds the current field values before it is
		// saved.
		creatBriefing();

		// Fetches only the newest type-3 message: newest first, limit 0,1.
		List<LocalMessage> list=HaiTaoDBService.list(this, LocalMessage.class, "select * from "
				+ "Local_Message where type='3' order by create_time desc limit 0,1;");
		// A new message is written when none exists or the newest one's values1 is null or differs
		// from the linkman text, so pressing next twice with the same name stores it once.
		if (list==null||list.size()==0||(list!=null&&list.size()>0&&(list.get(0).getValues1()==null||!list.get(0).getValues1().equals(linkManEdit.getText().toString())))) {
			// 保存临时消息
			LocalMessage ms = new LocalMessage();
			// 创建日期
			ms.setCreateTime(new Date());
			// 关联id
			ms.setLocalMessageId(HaiTaoCommonStrTools.createUUID(false));
			// 类型为3
			ms.setType("3");
			// 输入联系人名字
			ms.setValues1(linkManEdit.getText().toString());
			HaiTaoDBService.saveOrUpdate(this, ms);
		}
		
		
		// The second step opens only when this save reports success; otherwise the screen stays as
		// it is.
		boolean saved = HaiTaoDBService.saveOrUpdate(this, useSaveSim);

		if (saved) {

			Intent intentToCreatSimReport2Activity = new Intent(this,
					CreatSimReport2Activity.class);
			intentToCreatSimReport2Activity.putExtra("briefingId",useSaveSim.getBriefingId());
			intentToCreatSimReport2Activity.putExtra("projectId", useSaveSim.getProjectId());
			intentToCreatSimReport2Activity.putExtra("isEdite", isEdite);
			startActivity(intentToCreatSimReport2Activity);
		}
	}

	/**
	 * 创建查勘记录
	 */
	@SuppressLint("SimpleDateFormat")
	private void creatBriefing() {
		// The same instant feeds briefingNo and the creation time.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Seventeen digits from year to milliseconds; a time of 09:05:03.007 ends in 090503007.
		String briefingNo = sdf.format(date);

		// Only a new briefing gets an id, number, creation time, user and project; an edited one
		// keeps its stored values.
		if (useSaveSim == null) {
			useSaveSim = new Briefing();
			useSaveSim.setBriefingId(HaiTaoCommonStrTools.createUUID(false));
			useSaveSim.setCreateTime(date);
			useSaveSim.setBriefingNo(briefingNo);

			// Looks up the user whose id is kept in the app's preferences; get(0) needs at least
			// one matching row.
			List<User> user = HaiTaoDBService.list(this,
					User.class, "select * from User where user_id='"
							+ MyApplication.getInstance().getSpUtil()
									.getUserId() + "'");
			// 从本地数据库获取编辑报告的人
			User who = user.get(0);
			// 用户编号
			useSaveSim.setUserId(who.getUserId());
			// 案件标识
			useSaveSim.setProjectId(getIntent().getExtras()
					.getString("projectId"));
		}
		
		// Set on every rebuild, edits included.
		useSaveSim.setSynced(false);
		
		// 查勘时间
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// If the label does not parse, such as when no time was picked, the trace is printed and
		// the survey time keeps its earlier value, null for a new briefing.
		try {
			useSaveSim.setSurveyTime(sdf2.parse((tvShowSurveyTime.getText()
					.toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		useSaveSim.setSurveyPlace(locationEdit.getText().toString());
		useSaveSim.setInsurer(insurerId);
		useSaveSim.setInsurerName(linkManEdit.getText().toString());
		useSaveSim.setInsurerPhone(numberEdit.getText().toString());
		useSaveSim.setSurveyor(applicanterInfoEdit.getText().toString());
		useSaveSim.setAccidentDescription(accidentDisribeEdit.getText()
				.toString());
		useSaveSim.setLossDescription(lossSituationEdit.getText().toString());

		// Coordinates are copied only when a nonzero latitude exists; otherwise any earlier ones
		// stay. Longitude is not checked.
		if (BaiduMapLocationManager.latitude != null
				&& BaiduMapLocationManager.latitude != 0) {
			// 纬度
			useSaveSim.setSurveyLat(BaiduMapLocationManager.latitude + "");
			// 经度
			useSaveSim.setSurveyLng(BaiduMapLocationManager.longitude + "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before finishing, so it closes only one screen.
		if (CreatSimReport3Activity.isCloseFrontActivity) {
			CreatSimReport3Activity.isCloseFrontActivity = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态引用随界面关闭释放，以免留住整个界面
		locationEdit = null;
	}

}
