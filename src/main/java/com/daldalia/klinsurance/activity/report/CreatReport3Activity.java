/*
 * Final form step for a report: loads one Report row by the reportId extra, lets the user edit its
 * fifteen text fields, and saves them back. When the isEdite extra is true the fields start from
 * the stored report. The accident, survey place and survey case fields can also be filled from the
 * briefings linked to the report through Report_Briefing. Each field can be filled from a template
 * screen, started for result with a per-field request code, or through one shared
 * RecordAlertDialog. executeSubmitFormData uploads the report and sets the inherited result, which
 * saveDatalocality then reads to mark rows synced, show an error, or send the user back to login.
 */
package com.daldalia.klinsurance.activity.report;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.service.UploadReport;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.daldalia.klinsurance.util.EditScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * Form screen that also serves as the click listener for every button it wires up, so all taps go
 * through a single switch on the view id.
 */
public class CreatReport3Activity extends HaiTaoBaseFormActivity implements View.OnClickListener {
	private ImageView btnBack;
	private Button btnNext;
	private ImageView insuranceTimeLimitRecord;
	/**
	 * Fifteen editable fields, each copied one-to-one into a Report setter by creatReport;
	 * insurance time limit and deductible have no template button, and deductible has no record
	 * button either.
	 */
	private EditText insuranceTimeLimitEdit, surveyCaseEdit, deductible_excessEdit, prefaceContentEdit,
			underlyingSituationEdit, claim_situatioEdit, policy_responsibilityEdit, nuclear_damage_accordingEdit,
			nuclear_damage_processEdit, double_insurancesEdit, third_party_liabilityEdit, franchise_salvage_valueEdit,
			adjustment_of_lossEdit,accidentPassEdit,surveyPlaceEdit;
	/**
	 * Created lazily on the first record-button tap and then reused for every field, so at most
	 * one instance exists per activity.
	 */
	private RecordAlertDialog recordAlertDialog;

	private ImageView prefaceContentAddBtn, underlyingSituationAddBtn, claim_situatioAddBtn, policy_responsibilityAddBtn,
			nuclear_damage_accordingAddBtn, nuclear_damage_processAddBtn, double_insuranceAddBtn,
			third_party_liabilityAddBtn, franchise_salvage_valueAddBtn, adjustment_of_lossAddBtn,surveyPlaceAddBtn,accidentPassAddBtn,surveyCaseAddBtn;
	private ImageView surveyPlaceRecordBtn,accidentPassRecordBtn,surveyCaseRecordBtn;
	/**
	 * Loaded by getReport; onCreate reads it, creatReport writes every field into it, and
	 * saveDatalocality saves it again after a successful upload.
	 */
	private Report report;
	/**
	 * Static, so its value outlives this activity instance; onCreate resets it to false and
	 * saveDatalocality sets it to true just before finishing.
	 */
	public static boolean isCloseFrontAcitivity = false;
	/**
	 * Read from the launching intent; only decides whether the stored report values are copied
	 * into the fields on create.
	 */
	private Boolean isEdite = false;
	private ImageView prefaceContentRecordBtn, underlyingSituationRecordBtn, claim_situatioRecordBtn,
			policy_responsibilityRecordBtn, nuclear_damage_accordingRecordBtn, nuclear_damage_processRecordBtn,
			double_insuranceRecordBtn, third_party_liabilityRecordBtn, franchise_salvage_valueRecordBtn, adjustment_of_lossRecordBtn;
	/**
	 * Replaced in executeSubmitFormData by the report's rows from Report_Briefing;
	 * saveDatalocality marks each one synced after a successful upload.
	 */
	private List<ReportBriefing> reportBriefingList = new ArrayList<ReportBriefing>();

	/**
	 * Builds the form and fills it. Every step runs inside one try block, so an exception from any
	 * of them is only printed and the steps after it are skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_report3);
		// getExtras() is dereferenced directly, so the launching intent is expected to carry
		// extras; a missing isEdite key yields false.
		isEdite = this.getIntent().getExtras().getBoolean("isEdite");
		isCloseFrontAcitivity = false;
		try{
			// initView must run before getReport, because getReport writes into
			// insuranceTimeLimitEdit, which only exists once the views are bound.
			initView();
			getReport();
			// When editing, every stored field replaces the blank text. Otherwise only the
			// insurance deadline (set in getReport) and any briefing prefill below appear.
			if (isEdite) {
				insuranceTimeLimitEdit.setText(report.getInsureDeadline());
				deductible_excessEdit.setText(report.getDeductible());
				prefaceContentEdit.setText(report.getForewordContent());
				underlyingSituationEdit.setText(report.getObjectDescription());
				claim_situatioEdit.setText(report.getClaimantDescription());
				policy_responsibilityEdit.setText(report.getIorderLiability());
				nuclear_damage_accordingEdit.setText(report.getVerifyLossGist());
				nuclear_damage_processEdit.setText(report.getVerifyLossProcess());
				double_insurancesEdit.setText(report.getRepeatInsure());
				third_party_liabilityEdit.setText(report.getThirdLiability());
				franchise_salvage_valueEdit.setText(report.getDeductibleSalvage());
				adjustment_of_lossEdit.setText(report.getLossAdjustment());
				accidentPassEdit.setText(report.getAccidentPass());
				surveyPlaceEdit.setText(report.getSurveyPlace());
				surveyCaseEdit.setText(report.getSurveyCase());
			}
			// Prefill empty fields from the briefings linked to this report
			if(!HaiTaoCommonStrTools.isNotEmpty(report.getAccidentPass()) || !HaiTaoCommonStrTools.isNotEmpty(report.getSurveyPlace())){
		        // The subquery collects the briefing ids linked to this report, and the outer
		        // query loads those briefings. The id is passed through sqlEscapeString, so it
		        // reaches SQL as a quoted literal.
		        List<Briefing> breList = HaiTaoDBService.list(this, Briefing.class,
		                "select * from Briefing where  briefing_id in (select briefing_id from Report_Briefing where Report_Briefing.report_id = "+DatabaseUtils.sqlEscapeString(report.getReportId())+")");
		        if (breList != null) {
		        	// Each of the three strings gathers one line per briefing, each followed by a
		        	// tab and a newline; for two briefings with accident descriptions A and B,
		        	// accidentPass becomes "A\t\nB\t\n", and with no briefings it stays "".
		        	String accidentPass="";
		        	String surveyPlace="";
		        	String surveyCase="";
	                for (int i = 0; i < breList.size(); i++) {
	                	accidentPass+=breList.get(i).getAccidentDescription()+"\t\n";
	                	surveyPlace+=breList.get(i).getSurveyPlace()+"\t\n";
	                	surveyCase+=breList.get(i).getLossDescription()+"\t\n";
	                }
	                // Each field is replaced only when the report's own value is empty, so text
	                // already stored is kept even after the combined briefing text has been built.
	                if(!HaiTaoCommonStrTools.isNotEmpty(report.getAccidentPass())){
	                	accidentPassEdit.setText(accidentPass);
	                }
	                if(!HaiTaoCommonStrTools.isNotEmpty(report.getSurveyPlace())){
	                	surveyPlaceEdit.setText(surveyPlace);
	                }
	                if(!HaiTaoCommonStrTools.isNotEmpty(report.getSurveyPlace())){
	                	surveyPlaceEdit.setText(surveyPlace);
	                }
	                // surveyCase is only reached when the outer test passed, that is, when the
	                // accident or survey place field was empty; an empty survey case alone does
	                // not trigger the briefing query.
	                if(!HaiTaoCommonStrTools.isNotEmpty(report.getSurveyCase())){
	                	surveyCaseEdit.setText(surveyCase);
	                }
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		

	}

	/**
	 * Fetches the report whose report_id equals the reportId extra and keeps the first row. It
	 * then always shows the insurance deadline, whatever isEdite says.
	 */
	private void getReport() {
		report = HaiTaoDBService.list(this, Report.class,
				"select * from report where report_id=" + DatabaseUtils.sqlEscapeString(this.getIntent().getExtras().getString("reportId")))
				.get(0);
		insuranceTimeLimitEdit.setText(report.getInsureDeadline());

	}

	/**
	 * Binds each view and registers this activity as the click listener for back, next and every
	 * add and record button; the EditTexts need no listener because their text is read only on
	 * Next.
	 */
	private void initView() {

		btnBack = (ImageView) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		insuranceTimeLimitRecord = (ImageView) this.findViewById(R.id.insuranceTimeLimitRecord);
		insuranceTimeLimitRecord.setOnClickListener(this);

		prefaceContentAddBtn = (ImageView) this.findViewById(R.id.prefaceContentAddBtn);
		prefaceContentAddBtn.setOnClickListener(this);
		prefaceContentRecordBtn = (ImageView) this.findViewById(R.id.prefaceContentRecordBtn);
		prefaceContentRecordBtn.setOnClickListener(this);

		underlyingSituationAddBtn = (ImageView) this.findViewById(R.id.underlyingSituationAddBtn);
		underlyingSituationAddBtn.setOnClickListener(this);
		underlyingSituationRecordBtn = (ImageView) this.findViewById(R.id.underlyingSituationRecordBtn);
		underlyingSituationRecordBtn.setOnClickListener(this);

		claim_situatioAddBtn = (ImageView) this.findViewById(R.id.claim_situatioAddBtn);
		claim_situatioAddBtn.setOnClickListener(this);
		claim_situatioRecordBtn = (ImageView) this.findViewById(R.id.claim_situatioRecordBtn);
		claim_situatioRecordBtn.setOnClickListener(this);

		policy_responsibilityAddBtn = (ImageView) this.findViewById(R.id.policy_responsibilityAddBtn);
		policy_responsibilityAddBtn.setOnClickListener(this);
		policy_responsibilityRecordBtn = (ImageView) this.findViewById(R.id.policy_responsibilityRecordBtn);
		policy_responsibilityRecordBtn.setOnClickListener(this);

		nuclear_damage_accordingAddBtn = (ImageView) this.findViewById(R.id.nuclear_damage_accordingAddBtn);
		nuclear_damage_accordingAddBtn.setOnClickListener(this);
		nuclear_damage_accordingRecordBtn = (ImageView) this.findViewById(R.id.nuclear_damage_accordingRecordBtn);
		nuclear_damage_accordingRecordBtn.setOnClickListener(this);

		nuclear_damage_processAddBtn = (ImageView) this.findViewById(R.id.nuclear_damage_processAddBtn);
		nuclear_damage_processAddBtn.setOnClickListener(this);
		nuclear_damage_processRecordBtn = (ImageView) this.findViewById(R.id.nuclear_damage_processRecordBtn);
		nuclear_damage_processRecordBtn.setOnClickListener(this);

		double_insuranceAddBtn = (ImageView) this.findViewById(R.id.double_insuranceAddBtn);
		double_insuranceAddBtn.setOnClickListener(this);
		double_insuranceRecordBtn = (ImageView) this.findViewById(R.id.double_insuranceRecordBtn);
		double_insuranceRecordBtn.setOnClickListener(this);

		third_party_liabilityAddBtn = (ImageView) this.findViewById(R.id.third_party_liabilityAddBtn);
		third_party_liabilityAddBtn.setOnClickListener(this);
		third_party_liabilityRecordBtn = (ImageView) this.findViewById(R.id.third_party_liabilityRecordBtn);
		third_party_liabilityRecordBtn.setOnClickListener(this);

		franchise_salvage_valueAddBtn = (ImageView) this.findViewById(R.id.franchise_salvage_valueAddBtn);
		franchise_salvage_valueAddBtn.setOnClickListener(this);
		franchise_salvage_valueRecordBtn = (ImageView) this.findViewById(R.id.franchise_salvage_valueRecordBtn);
		franchise_salvage_valueRecordBtn.setOnClickListener(this);

		adjustment_of_lossAddBtn = (ImageView) this.findViewById(R.id.adjustment_of_lossAddBtn);
		adjustment_of_lossAddBtn.setOnClickListener(this);
		adjustment_of_lossRecordBtn = (ImageView) this.findViewById(R.id.adjustment_of_lossRecordBtn);
		adjustment_of_lossRecordBtn.setOnClickListener(this);

		insuranceTimeLimitEdit = (EditText) this.findViewById(R.id.insuranceTimeLimitEdit);
		surveyCaseEdit = (EditText) this.findViewById(R.id.surveyCaseEdit);
		deductible_excessEdit = (EditText) this.findViewById(R.id.deductible_excessEdit);
		prefaceContentEdit = (EditText) this.findViewById(R.id.prefaceContentEdit);
		underlyingSituationEdit = (EditText) this.findViewById(R.id.underlyingSituationEdit);
		claim_situatioEdit = (EditText) this.findViewById(R.id.claim_situatioEdit);
		policy_responsibilityEdit = (EditText) this.findViewById(R.id.policy_responsibilityEdit);
		nuclear_damage_accordingEdit = (EditText) this.findViewById(R.id.nuclear_damage_accordingEdit);
		nuclear_damage_processEdit = (EditText) this.findViewById(R.id.nuclear_damage_processEdit);
		double_insurancesEdit = (EditText) this.findViewById(R.id.double_insurancesEdit);
		third_party_liabilityEdit = (EditText) this.findViewById(R.id.third_party_liabilityEdit);
		franchise_salvage_valueEdit = (EditText) this.findViewById(R.id.franchise_salvage_valueEdit);
		adjustment_of_lossEdit = (EditText) this.findViewById(R.id.adjustment_of_lossEdit);
		accidentPassEdit = (EditText) this.findViewById(R.id.accidentPassEdit);
		surveyPlaceEdit = (EditText) this.findViewById(R.id.surveyPlaceEdit);

		// Next is the only path that saves the form; it leads through toNextStep to creatReport.
		btnNext = (Button) this.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		surveyPlaceRecordBtn = (ImageView) this.findViewById(R.id.surveyPlaceRecordBtn);
		surveyPlaceRecordBtn.setOnClickListener(this);
		surveyPlaceAddBtn = (ImageView) this.findViewById(R.id.surveyPlaceAddBtn);
		surveyPlaceAddBtn.setOnClickListener(this);
		
		accidentPassAddBtn = (ImageView) this.findViewById(R.id.accidentPassAddBtn);
		accidentPassAddBtn.setOnClickListener(this);
		accidentPassRecordBtn = (ImageView) this.findViewById(R.id.accidentPassRecordBtn);
		accidentPassRecordBtn.setOnClickListener(this);
		
		surveyCaseAddBtn = (ImageView) this.findViewById(R.id.surveyCaseAddBtn);
		surveyCaseAddBtn.setOnClickListener(this);
		surveyCaseRecordBtn = (ImageView) this.findViewById(R.id.surveyCaseRecordBtn);
		surveyCaseRecordBtn.setOnClickListener(this);
		
		// Applied to all fifteen edit fields, including the three filled from briefings.
		EditScroll.addScrollTouch(insuranceTimeLimitEdit);
		EditScroll.addScrollTouch(deductible_excessEdit);
		EditScroll.addScrollTouch(prefaceContentEdit);
		EditScroll.addScrollTouch(underlyingSituationEdit);
		EditScroll.addScrollTouch(claim_situatioEdit);
		EditScroll.addScrollTouch(policy_responsibilityEdit);
		EditScroll.addScrollTouch(nuclear_damage_accordingEdit);
		EditScroll.addScrollTouch(nuclear_damage_processEdit);
		EditScroll.addScrollTouch(double_insurancesEdit);
		EditScroll.addScrollTouch(third_party_liabilityEdit);
		EditScroll.addScrollTouch(franchise_salvage_valueEdit);
		EditScroll.addScrollTouch(adjustment_of_lossEdit);
		EditScroll.addScrollTouch(accidentPassEdit);
		EditScroll.addScrollTouch(surveyPlaceEdit);
		EditScroll.addScrollTouch(surveyCaseEdit);

	}

	/**
	 * Back finishes the activity without saving. Next saves. Each record button opens the shared
	 * dialog for its own field, and each add button starts TemplateManagementActivity for result.
	 */
	@Override
	public void onClick(View v) {
		// Built on every click, even when the tapped view is Back or Next and the intent is never
		// used.
		Intent intentTemplateManagementActivity = new Intent(CreatReport3Activity.this,
				TemplateManagementActivity.class);
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnNext:
			toNextStep();
			break;

		case R.id.insuranceTimeLimitRecord:
			// Reuses the dialog if one was already made, so repeated taps across different fields
			// share a single instance and only the target EditText changes.
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(insuranceTimeLimitEdit);
			break;
		case R.id.surveyCaseAddBtn:
			// The same number is sent as the type extra and used as the request code, and
			// onActivityResult matches on that request code to choose which field receives the
			// returned text; 1013 here pairs with surveyCaseEdit.
			intentTemplateManagementActivity.putExtra("type", 1013);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1013);
			break;

		case R.id.surveyCaseRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(surveyCaseEdit);
			break;
		case R.id.surveyPlaceAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1011);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1011);
			break;

		case R.id.surveyPlaceRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(surveyPlaceEdit);
			break;
		case R.id.accidentPassAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1012);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1012);
			break;

		case R.id.accidentPassRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(accidentPassEdit);
			break;
		case R.id.prefaceContentAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1001);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1001);
			break;

		case R.id.prefaceContentRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(prefaceContentEdit);
			break;
		case R.id.underlyingSituationAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1002);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1002);
			break;

		case R.id.underlyingSituationRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(underlyingSituationEdit);
			break;
		case R.id.claim_situatioAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1003);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1003);
			break;

		case R.id.claim_situatioRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(claim_situatioEdit);
			break;
		case R.id.policy_responsibilityAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1004);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1004);
			break;

		case R.id.policy_responsibilityRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(policy_responsibilityEdit);
			break;
		case R.id.nuclear_damage_accordingAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1005);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1005);
			break;

		case R.id.nuclear_damage_accordingRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(nuclear_damage_accordingEdit);
			break;

		case R.id.nuclear_damage_processAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1006);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1006);
			break;

		case R.id.nuclear_damage_processRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(nuclear_damage_processEdit);
			break;
		case R.id.double_insuranceAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1007);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1007);
			break;

		case R.id.double_insuranceRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(double_insurancesEdit);
			break;
		case R.id.third_party_liabilityAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1008);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1008);
			break;

		case R.id.third_party_liabilityRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(third_party_liabilityEdit);
			break;
		case R.id.franchise_salvage_valueAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1009);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1009);
			break;

		case R.id.franchise_salvage_valueRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(franchise_salvage_valueEdit);
			break;
		case R.id.adjustment_of_lossAddBtn:
			intentTemplateManagementActivity.putExtra("type", 1010);
			CreatReport3Activity.this.startActivityForResult(intentTemplateManagementActivity, 1010);
			break;

		case R.id.adjustment_of_lossRecordBtn:
			if (recordAlertDialog == null) {
				recordAlertDialog = new RecordAlertDialog(CreatReport3Activity.this);
			}
			recordAlertDialog.startRecordDialog(adjustment_of_lossEdit);
			break;
		}
	}

	/**
	 * Next has no validation step; it goes straight to saving.
	 */
	private void toNextStep() {
		creatReport();
	}

	/**
	 * Copies every field into the report, including empty text, so clearing a field clears the
	 * stored value.
	 */
	private void creatReport() {

		report.setInsureDeadline(insuranceTimeLimitEdit.getText().toString());
		report.setDeductible(deductible_excessEdit.getText().toString());
		report.setForewordContent(prefaceContentEdit.getText().toString());
		report.setObjectDescription(underlyingSituationEdit.getText().toString());
		report.setClaimantDescription(claim_situatioEdit.getText().toString());
		report.setIorderLiability(policy_responsibilityEdit.getText().toString());
		report.setVerifyLossGist(nuclear_damage_accordingEdit.getText().toString());
		report.setVerifyLossProcess(nuclear_damage_processEdit.getText().toString());
		report.setRepeatInsure(double_insurancesEdit.getText().toString());
		report.setThirdLiability(third_party_liabilityEdit.getText().toString());
		report.setDeductibleSalvage(franchise_salvage_valueEdit.getText().toString());
		report.setLossAdjustment(adjustment_of_lossEdit.getText().toString());
		report.setAccidentPass(accidentPassEdit.getText().toString());
		report.setSurveyPlace(surveyPlaceEdit.getText().toString());
		report.setSurveyCase(surveyCaseEdit.getText().toString());
		// Marks the report finished on every save from this screen, whether it is a new or an
		// edited report.
		report.setFinish(true);

		// The inherited submission starts only when the local save reports success; on failure
		// nothing is shown and the activity stays open.
		boolean success = HaiTaoDBService.saveOrUpdate(this, report);
		if (success) {

			onSubmitFormDataListener(1);

		}
	}

	/**
	 * Puts text returned by the template screen into the field matched by the request code, for
	 * example 1011 fills surveyPlaceEdit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data intent means nothing changes; resultCode is not checked, so any returned intent
		// is read.
		if (data != null) {
			// getExtras() is dereferenced directly, so a returned intent is expected to carry
			// extras; the text is read from the data key.
			String dataSet = data.getExtras().getString("data");
			switch (requestCode) {
			case 1001:
				// Only non-empty text replaces the field, so a null or "" result keeps what the
				// user had typed.
				if (dataSet != null && dataSet.length() > 0) {
					prefaceContentEdit.setText(dataSet);
				}

				break;
			case 1002:
				if (dataSet != null && dataSet.length() > 0) {
					underlyingSituationEdit.setText(dataSet);
				}

				break;
			case 1003:
				if (dataSet != null && dataSet.length() > 0) {
					claim_situatioEdit.setText(dataSet);
				}

				break;
			case 1004:
				if (dataSet != null && dataSet.length() > 0) {
					policy_responsibilityEdit.setText(dataSet);
				}

				break;
			case 1005:
				if (dataSet != null && dataSet.length() > 0) {
					nuclear_damage_accordingEdit.setText(dataSet);
				}

				break;
			case 1006:
				if (dataSet != null && dataSet.length() > 0) {
					nuclear_damage_processEdit.setText(dataSet);
				}

				break;
			case 1007:
				if (dataSet != null && dataSet.length() > 0) {
					double_insurancesEdit.setText(dataSet);
				}

				break;
			case 1008:
				if (dataSet != null && dataSet.length() > 0) {
					third_party_liabilityEdit.setText(dataSet);
				}

				break;
			case 1009:
				if (dataSet != null && dataSet.length() > 0) {
					franchise_salvage_valueEdit.setText(dataSet);
				}

				break;
			case 1010:
				if (dataSet != null && dataSet.length() > 0) {
					adjustment_of_lossEdit.setText(dataSet);
				}

				break;
			case 1011:
				if (dataSet != null && dataSet.length() > 0) {
					surveyPlaceEdit.setText(dataSet);
				}

				break;
			case 1012:
				if (dataSet != null && dataSet.length() > 0) {
					accidentPassEdit.setText(dataSet);
				}

				break;
			case 1013:
				if (dataSet != null && dataSet.length() > 0) {
					surveyCaseEdit.setText(dataSet);
				}

				break;
			}

		}
	}

	/**
	 * Gathers the report's Report_Briefing rows and uploads them with the report. The outcome is
	 * stored in the inherited result field for saveDatalocality to read.
	 */
	@Override
	public void executeSubmitFormData() {

		try {
			reportBriefingList = HaiTaoDBService.list(this, ReportBriefing.class,
					"select * from Report_Briefing where report_id=" + DatabaseUtils.sqlEscapeString(report.getReportId()));
			// If the upload or the query throws, the exception is printed and result keeps
			// whatever value it had before.
			result = new UploadReport().uploadReport(this, report, reportBriefingList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the flow: shows a message, updates sync state on success, and finishes the activity in
	 * every branch.
	 */
	@Override
	public void saveDatalocality(Integer type) {
		
			// The inherited handling runs first, before this class's messages and database
			// updates.
			super.saveDatalocality(type);
			// Type 1 only shows a local-save toast and does not look at result.
			if (type == 1) {
				Toast.makeText(this, "报告本地保存成功", Toast.LENGTH_SHORT).show();
			} else {
				// Success requires a non-null result whose isSuccess is true. A null result falls
				// through to the generic error toast.
				if (result != null && result.isSuccess()) {

					// The returned data object is stored as text in the report's file field, and
					// the report is flagged synced before being saved again.
					report.setReportFile(result.getData().toString());
					report.setSynced(true);
					HaiTaoDBService.saveOrUpdate(this, report);

					// Each Report_Briefing row loaded in executeSubmitFormData is flagged synced
					// and saved one at a time.
					if (reportBriefingList != null) {
						for (int i = 0; i < reportBriefingList.size(); i++) {
							reportBriefingList.get(i).setSynced(true);
							HaiTaoDBService.saveOrUpdate(this, reportBriefingList.get(i));
						}

					}

					Toast.makeText(this, getResources().getString(R.string.sub_success), Toast.LENGTH_SHORT).show();
				} else {
					// The error message must be exactly error_token to take the re-login path; any
					// other failure only shows the generic error toast.
					if (result != null && !result.isSuccess() && result.getErrorMsg() != null
							&& result.getErrorMsg().toString().equals("error_token")) {
						Toast.makeText(this, getResources().getString(R.string.token_erro), Toast.LENGTH_SHORT).show();
						// Clears the stored user id and name before opening the login screen with
						// a fade transition.
						MyApplication.getInstance().getSpUtil().setUserId("");
						MyApplication.getInstance().getSpUtil().setUserName("");
						ActivityAnimationUtils.commonTransition(this, LoginActivity.class, Constants.Animation.FADE);
					} else {
						Toast.makeText(this, "报告生成异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}

				}
			}
			// Set in every branch, success or failure, just before this activity finishes.
			isCloseFrontAcitivity = true;
			this.finish();
		
	}
	
	

}
