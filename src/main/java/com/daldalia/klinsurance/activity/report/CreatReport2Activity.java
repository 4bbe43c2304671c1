/*
 * Second step of report creation: loads a stored report and its project, fills an insurance and
 * accident form, and writes the edited values back to the same report before opening step three.
 * onCreate calls initView first, because getReport writes into the edit fields. Project data fills
 * the fields first; in edit mode the report's own values then overwrite them. An empty survey time
 * is filled from the first briefing linked to the report, along with a surveyor taken from those
 * briefings. Client and assessor pickers return JSON through onActivityResult, keeping the chosen
 * ids in clientId and surveyorId until the save in creatReport.
 */
package com.daldalia.klinsurance.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.ShowToast;
import com.daldalia.klinsurance.ui.WordTemelateDialog;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.daldalia.klinsurance.ui.timepicker.DiteilCalenderChoice;
import com.daldalia.klinsurance.util.EditScroll;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @Description:: 创建报告(第二步)。<br>
 */
public class CreatReport2Activity extends Activity implements OnClickListener {

	private ImageView btnBack, accidentPositionRecord, accidentReasonRecord;
	private EditText insuranceNumEdit, insurancePriceEdit, accidentTimeEdit,
			accidentPositionEdit, accidentReasonEdit, amountOfLossEdit,
			nuclearDamageAmountEdit, adjustmentAmountEdit, assessorEdit,
			clientEdit, cardNumEdit, insuredOnBehalfOfEdit, insuranceTypeEdit,
			insurerNameEdit, surveyTimeEdit;
	private Button btnNext;
	private TextView liabilityAffirmEdit;
	private RelativeLayout showChooseDialog;
	/**
	 * One pattern is used both to show dates in the form and to parse them back in creatReport, so
	 * a time typed in any other shape fails to save.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Report report;
	private Project project;
	private DiteilCalenderChoice diteilCalenderChoice;
	private RecordAlertDialog recordAlertDialog;
	/**
	 * Ids of the chosen client and surveyor. They come from the stored report in edit mode, from a
	 * briefing, or from a picker result, and creatReport copies them to the report even when null.
	 */
	private String clientId, surveyorId;
	private ImageView btnAddAssessor, btnAddClient;
	private TextView  clientTv, assessorEditTv;
	private WordTemelateDialog dialogShow; // 选择保险责任的Dialog
	/**
	 * Read from the launching intent and passed on to step three unchanged.
	 */
	private Boolean isEdite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_report2);
		// Must be read before initView and getReport run, since it decides whether stored report
		// values overwrite the defaults taken from the project.
		isEdite = getIntent().getExtras().getBoolean("isEdite");
		initView();
		getReport();
		// In edit mode the stored report values replace the accident time, place and cause that
		// getReport copied from the project. Null amounts are skipped so the field stays empty
		// instead of showing the text "null".
		if (isEdite) {
			insuranceNumEdit.setText(report.getInsureCode());
			if (report.getInsureAmount() != null) {
				insurancePriceEdit.setText(report.getInsureAmount() + "");
			}
			if (report.getReportedLossAmount() != null) {
				amountOfLossEdit.setText(report.getReportedLossAmount() + "");
			}
			if (report.getVerifyLossAmount() != null) {
				nuclearDamageAmountEdit.setText(report.getVerifyLossAmount()
						+ "");
			}
			if (report.getAdjustmentAmount() != null) {
				adjustmentAmountEdit
						.setText(report.getAdjustmentAmount() + "");
			}
			accidentTimeEdit.setText(HaiTaoCommonDateTools.getFormatDate(
					"yyyy-MM-dd HH:mm", report.getAccidentTime()));
			accidentReasonEdit.setText(report.getAccidentCause());
			accidentPositionEdit.setText(report.getAccidentPlace());
			// 初始化公估人
			if (report.getSurveyor() != null) {
				// The surveyor id is kept even when no matching User row exists; only the
				// displayed name is then left blank.
				User user = HaiTaoDBService.singleLoadBySQL(this,
						User.class, "select * from User where user_id ="
								+ sqlLiteral(report.getSurveyor()));
				if (user != null) {
					assessorEdit.setText(user.getName());
				}
				surveyorId = report.getSurveyor();
			}
			// 初始化客户
			if (report.getClientId() != null) {
				Customer customer = HaiTaoDBService.singleLoadBySQL(
						this, Customer.class,
						"select * from Customer where customer_id ="
								+ sqlLiteral(report.getClientId()));
				if (customer != null) {
					clientEdit.setText(customer.getName());
				}
				clientId = report.getClientId();
			}

			cardNumEdit.setText(report.getCertificateCode());
			insuredOnBehalfOfEdit.setText(report.getInsurerRepresentative());
			liabilityAffirmEdit.setText(report.getLiabilityAffirm());
			surveyTimeEdit.setText(HaiTaoCommonDateTools.getFormatDate(
					"yyyy-MM-dd HH:mm", report.getSurveyTime()));
		}
		// Runs in both modes whenever the survey time is still blank, so a stored survey time in
		// edit mode prevents the briefing lookup.
		if (!HaiTaoCommonStrTools.isNotEmpty(surveyTimeEdit.getText()
				.toString())) {
			List<Briefing> breList = HaiTaoDBService
					.list(this, Briefing.class,
							"select * from Briefing where " + " briefing_id"
									+ " in (select briefing_id from "
									+ "Report_Briefing" + " where "
									+ "Report_Briefing" + ".report_id = "
									+ sqlLiteral(report.getReportId()) + ")");// 根据reportId查询
			if (breList != null) {
				// The survey time always comes from the first briefing in the list, whichever
				// briefing supplies the surveyor.
				surveyTimeEdit.setText(HaiTaoCommonDateTools.getFormatDate(
						"yyyy-MM-dd HH:mm", breList.get(0).getSurveyTime()));
				String surveySurveyorStr = "";
				// 取breList中第一个有效的MainSurveyor，查出对应的User作为公估人
				for (int i = 0; i < breList.size(); i++) {
					if (breList.get(i).getMainSurveyor() != null
							&& !surveySurveyorStr.contains(breList.get(i)
									.getMainSurveyor())) {
						User user = HaiTaoDBService
								.singleLoadBySQL(this, User.class,
										"select * from User where user_id ="
												+ sqlLiteral(breList.get(i)
														.getMainSurveyor()));
						if (user != null) {
							report.setSurveyor(user.getUserId());
							assessorEdit.setText(user.getName());
						}
						surveyorId = report.getSurveyor();
						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the report named by the "reportId" extra and its project, keeping both in fields for
	 * later use. It then copies the project's accident time, place, cause, insurance name and
	 * insurer name into the form as defaults.
	 */
	private void getReport() {
		List<Report> list = HaiTaoDBService
				.list(this, Report.class,
						"select * from report where report_id="
								+ sqlLiteral(getIntent().getExtras()
										.getString("reportId")));
		report = list.get(0);
		List<Project> list2 = HaiTaoDBService.list(this,
				Project.class, "select * from project where project_id="
						+ sqlLiteral(report.getProjectId()));
		project = list2.get(0);
		accidentTimeEdit.setText(format.format(project.getAccidentTime()));
		accidentPositionEdit.setText(project.getAccidentSite().toString());
		accidentReasonEdit.setText(project.getAccidentCause().toString());
		insuranceTypeEdit.setText(project.getInsureName());
		insurerNameEdit.setText(project.getInsurerName());
	}

	/**
	 * Turns any value into a quoted SQL literal for the queries built by string joining. For
	 * example 42 becomes '42' and a'b becomes 'a''b'. A null value becomes the literal 'null',
	 * because String.valueOf returns that text.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/***
	 * 初始化视图
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		accidentPositionRecord = (ImageView) findViewById(R.id.accidentPositionRecord);
		accidentPositionRecord.setOnClickListener(this);
		accidentReasonRecord = (ImageView) findViewById(R.id.accidentReasonRecord);
		accidentReasonRecord.setOnClickListener(this);
		btnAddAssessor = (ImageView) findViewById(R.id.btnAddAssessor);
		btnAddAssessor.setOnClickListener(this);
		btnAddClient = (ImageView) findViewById(R.id.btnAddClient);
		btnAddClient.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		insuranceNumEdit = (EditText) findViewById(R.id.insuranceNumEdit);
		insurancePriceEdit = (EditText) findViewById(R.id.insurancePriceEdit);
		accidentTimeEdit = (EditText) findViewById(R.id.accidentTimeEdit);
		accidentTimeEdit.setOnClickListener(this);
		accidentPositionEdit = (EditText) findViewById(R.id.accidentPositionEdit);
		accidentReasonEdit = (EditText) findViewById(R.id.accidentReasonEdit);
		amountOfLossEdit = (EditText) findViewById(R.id.amountOfLossEdit);
		nuclearDamageAmountEdit = (EditText) findViewById(R.id.nuclearDamageAmountEdit);
		adjustmentAmountEdit = (EditText) findViewById(R.id.adjustmentAmountEdit);
		assessorEdit = (EditText) findViewById(R.id.assessorEdit);
		clientEdit = (EditText) findViewById(R.id.clientEdit);
		cardNumEdit = (EditText) findViewById(R.id.cardNumEdit);
		insuredOnBehalfOfEdit = (EditText) findViewById(R.id.insuredOnBehalfOfEdit);
		insuranceTypeEdit = (EditText) findViewById(R.id.insuranceTypeEdit);
		insurerNameEdit = (EditText) findViewById(R.id.insurerNameEdit);
		surveyTimeEdit = (EditText) findViewById(R.id.surveyTimeEdit);
		surveyTimeEdit.setOnClickListener(this);
		liabilityAffirmEdit = (TextView) findViewById(R.id.liabilityAffirmEdit);
		showChooseDialog = (RelativeLayout) findViewById(R.id.showChooseDialog);
		// The liability dialog is created on first tap and reused, and it writes the chosen text
		// into liabilityAffirmEdit.
		showChooseDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == dialogShow) {
					dialogShow = new WordTemelateDialog(CreatReport2Activity.this);
				}
				dialogShow
						.showInsuranceLiabilityDialog(liabilityAffirmEdit);
			}
		});
		// 滑动监听
		EditScroll.addScrollTouch(insuranceNumEdit);
		EditScroll.addScrollTouch(insurancePriceEdit);
		EditScroll.addScrollTouch(accidentTimeEdit);
		EditScroll.addScrollTouch(accidentPositionEdit);
		EditScroll.addScrollTouch(accidentReasonEdit);
		EditScroll.addScrollTouch(amountOfLossEdit);
		EditScroll.addScrollTouch(nuclearDamageAmountEdit);
		EditScroll.addScrollTouch(adjustmentAmountEdit);
		EditScroll.addScrollTouch(assessorEdit);
		EditScroll.addScrollTouch(cardNumEdit);
		EditScroll.addScrollTouch(insuredOnBehalfOfEdit);
		EditScroll.addScrollTouch(insuranceTypeEdit);
		EditScroll.addScrollTouch(insurerNameEdit);
		EditScroll.addScrollTouch(surveyTimeEdit);
		EditScroll.addScrollTouch(clientEdit);

		clientTv = (TextView) findViewById(R.id.clientTv);
		assessorEditTv = (TextView) findViewById(R.id.assessorEditTv);
		
	}

	@Override
	public void onClick(View v) {
		// Pickers and dialogs are created lazily and kept for reuse. One RecordAlertDialog serves
		// both the place and the cause fields, each call naming its target field.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAddClient:
			Intent intentSearchContactActivity = new Intent(this,
					SearchContactActivity.class);
			intentSearchContactActivity.putExtra("type", 1);
			intentSearchContactActivity.putExtra("headText", clientTv.getText());
			// Request code 1 marks a client pick, and onActivityResult relies on it to route the
			// returned JSON to the client field.
			startActivityForResult(intentSearchContactActivity, 1);
			break;
		case R.id.accidentTimeEdit:
			if (diteilCalenderChoice == null) {
				diteilCalenderChoice = new DiteilCalenderChoice(this);
			}
			diteilCalenderChoice.startDialog(accidentTimeEdit);
			break;
		case R.id.accidentPositionRecord:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(accidentPositionEdit);
			break;
		case R.id.accidentReasonRecord:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(this);
			}
			recordAlertDialog.startRecordDialog(accidentReasonEdit);
			break;
		case R.id.surveyTimeEdit:
			if (diteilCalenderChoice == null) {
				diteilCalenderChoice = new DiteilCalenderChoice(this);
			}
			diteilCalenderChoice.startDialog(surveyTimeEdit);
			break;
		case R.id.btnAddAssessor:
			Intent intentToSearchContactActivity = new Intent(this,SearchContactActivity.class);
			intentToSearchContactActivity.putExtra("type", 3);
			intentToSearchContactActivity.putExtra("clickId", 1);
			intentToSearchContactActivity.putExtra("headText", assessorEditTv.getText());
			// Request code 101 marks an assessor pick. It must match the case in onActivityResult,
			// or the returned surveyor is ignored.
			startActivityForResult(intentToSearchContactActivity, 101);
			break;
		case R.id.btnNext:
			toNextStep();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data intent, so nothing changes. The "data" extra is
		// expected to be a JSON object with "name" and "id" members; an empty string is ignored.
		if (data != null) {

			String str = data.getExtras().getString("data");
			switch (requestCode) {
			case 1:
				if (str != null && str.length() > 0) {
					String returnName;
					Gson gson = new Gson();
					JsonObject jsobj = gson.fromJson(str, JsonObject.class);
					returnName = jsobj.get("name").getAsString();
					clientEdit.setText(returnName);
					clientId = jsobj.get("id").getAsString();
				}
				break;
			case 101:
				if (str != null && str.length() > 0) {
					Gson gson = new Gson();
					JsonObject jsObj = gson.fromJson(str, JsonObject.class);
					assessorEdit.setText(jsObj.get("name").getAsString());
					surveyorId = jsObj.get("id").getAsString();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 下一步
	 */
	private void toNextStep() {
		creatReport();
	}

	/**
	 * 创建报告
	 */
	private void creatReport() {
		// Fields are copied into the in-memory report one by one. On a bad amount or time the
		// method returns early, so earlier setters have already changed the object but nothing is
		// saved.
		report.setInsureCode(insuranceNumEdit.getText().toString());
		try {
			// The amount setters take raw text. Any exception they throw, such as for non-numeric
			// input, shows the price error toast and stops the save.
			report.setInsureAmount(insurancePriceEdit.getText().toString());
			report.setReportedLossAmount(amountOfLossEdit.getText().toString());
			report.setVerifyLossAmount(nuclearDamageAmountEdit.getText()
					.toString());
			report.setAdjustmentAmount(adjustmentAmountEdit.getText()
					.toString());
		} catch (Exception e) {
			ShowToast
					.showToast(
							this,
							getResources().getString(
									R.string.your_input_the_price_is_wrong));
			return;
		}
		try {
			// The danger time is parsed from the survey time field, so both always hold the same
			// value. A field holding only a day, without hours and minutes, fails the pattern and
			// shows the time error toast.
			report.setAccidentTime(format.parse(accidentTimeEdit.getText()
					.toString()));
			report.setSurveyTime(format.parse(surveyTimeEdit.getText()
					.toString()));
			report.setDangerTime(format.parse(surveyTimeEdit.getText()
					.toString()));
		} catch (ParseException e) {
			ShowToast
					.showToast(this,
							getResources().getString(
									R.string.your_input_the_time_is_wrong));
			return;
		}
		report.setClientId(clientId);
		report.setAccidentCause(accidentReasonEdit.getText().toString());
		report.setAccidentPlace(accidentPositionEdit.getText().toString());
		// Danger case and place copy the accident cause and place, so the form edits both pairs at
		// once.
		report.setDangerCase(accidentReasonEdit.getText().toString());
		report.setDangerPlace(accidentPositionEdit.getText().toString());
		report.setSurveyor(surveyorId);
		report.setCertificateCode(cardNumEdit.getText().toString());
		report.setInsurerRepresentative(insuredOnBehalfOfEdit.getText()
				.toString());
		report.setLiabilityAffirm(liabilityAffirmEdit.getText().toString());
		// Step three is opened only when the save succeeds. This activity stays on the back stack
		// and onResume decides later whether it closes.
		boolean success = HaiTaoDBService.saveOrUpdate(this, report);
		if (success) {
			Intent intentCreatReport3Activity = new Intent(this,
					CreatReport3Activity.class);
			intentCreatReport3Activity.putExtra("reportId",
					report.getReportId());
			intentCreatReport3Activity.putExtra("isEdite", isEdite);
			startActivity(intentCreatReport3Activity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Step three sets this static flag, so coming back to this screen after the flow has
		// finished closes it instead of showing the form again.
		if (CreatReport3Activity.isCloseFrontAcitivity) {
			finish();
		}
	}
}
