/*
 * Shows the customer signature images stored for one survey record and uploads that record.
 * onCreate loads the record by the "surveyRecordId" extra and fills four signature rows from its
 * four comma-separated path fields. Each of the four sign buttons opens PicEditedActivity with
 * request code 1002 and a "who" value from 1 to 4. When that screen returns "update" as true,
 * onResume reloads the record and redraws every row. The complete button calls
 * onSubmitFormDataListener; executeSubmitFormData stores the server reply in result, and
 * submitFormDataCallBack reads it.
 */
package com.daldalia.klinsurance.activity.surveyRecord;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.PicEditedActivity;
import com.daldalia.klinsurance.activity.surveyRecord.service.SurveyRecordService;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;

import java.util.List;

/**
 * 客户签章界面
 *
 */
public class SurveyRecordAdd2Activity extends HaiTaoBaseFormActivity {

	private String imgUri1, imgUri2, imgUri3, imgUri4;
	private LinearLayout signLineV1, signLineV2, signLineV3, signLineV4;
	private SurveyRecord surveyRecord;
	/**
	 * Set from the picture editor's result and read in onResume. Only onCreate resets it to false,
	 * so once it is true every later resume reloads the record.
	 */
	private boolean needUpdate;
	private boolean isEdit;
	/**
	 * Written by executeSubmitFormData and read by submitFormDataCallBack; it is the only link
	 * between the two.
	 */
	protected DataBean result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needUpdate = false;
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		setContentView(R.layout.activity_survey_record_add2);
		getSurveyRecord();
		initView();
	}

	/**
	 * Looks up the record by the id from the intent extras, escaped with sqlEscapeString so quotes
	 * in the id cannot break the query. It takes the first row, so the id must exist in
	 * Survey_Record or get(0) throws. It then copies the four signature path fields into the
	 * imgUri fields.
	 */
	private void getSurveyRecord() {
		String surveyRecordId = getIntent().getExtras().getString(
				"surveyRecordId");
		List<SurveyRecord> dbList = HaiTaoDBService
				.list(this, SurveyRecord.class,
						"select *from Survey_Record where survey_record_id = "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(surveyRecordId)));
		surveyRecord = dbList.get(0);
		getImgUri();
	}

	private void getImgUri() {
		imgUri1 = surveyRecord.getCustomerSignPath();
		imgUri2 = surveyRecord.getCustomerSignPath2();
		imgUri3 = surveyRecord.getCustomerSignPath3();
		imgUri4 = surveyRecord.getCustomerSignPath4();
	}

	private void initView() {
		ImageView backBtn = (ImageView) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnClick();
		signLineV1 = (LinearLayout) findViewById(R.id.signLineV1);
		signLineV2 = (LinearLayout) findViewById(R.id.signLineV2);
		signLineV3 = (LinearLayout) findViewById(R.id.signLineV3);
		signLineV4 = (LinearLayout) findViewById(R.id.signLineV4);
		setImgPic();
	}

	/**
	 * Clears all four rows first, so a redraw after an edit replaces the old images instead of
	 * appending to them. Each field holds file paths joined by commas; for example "a.png,b.png"
	 * inflates two image views in that row. A null or empty field leaves its row blank. If a file
	 * cannot be decoded, decodeFile returns null and the view shows no image.
	 */
	private void setImgPic() {
		signLineV1.removeAllViews();
		signLineV2.removeAllViews();
		signLineV3.removeAllViews();
		signLineV4.removeAllViews();
		if (imgUri1 != null && imgUri1.length() > 0) {
			String[] imgagelist = imgUri1.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(
						R.layout.view_four_sign_image, null);
				ImageView imageView = (ImageView) sginImageView
						.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(imgagelist[i]));

				signLineV1.addView(sginImageView);
			}

		}

		if (imgUri2 != null && imgUri2.length() > 0) {
			String[] imgagelist = imgUri2.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(
						R.layout.view_four_sign_image, null);
				ImageView imageView = (ImageView) sginImageView
						.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(imgagelist[i]));

				signLineV2.addView(sginImageView);
			}

		}

		if (imgUri3 != null && imgUri3.length() > 0) {
			String[] imgagelist = imgUri3.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(
						R.layout.view_four_sign_image, null);
				ImageView imageView = (ImageView) sginImageView
						.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(imgagelist[i]));

				signLineV3.addView(sginImageView);
			}

		}

		if (imgUri4 != null && imgUri4.length() > 0) {
			String[] imgagelist = imgUri4.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(
						R.layout.view_four_sign_image, null);
				ImageView imageView = (ImageView) sginImageView
						.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(imgagelist[i]));

				signLineV4.addView(sginImageView);
			}

		}
	}

	/**
	 * All four buttons share one Intent. Each click overwrites the "who" extra with its row number
	 * just before launching, so only the value from the latest click is sent. Every button uses
	 * request code 1002, the only code that onActivityResult handles.
	 */
	private void btnClick() {
		final Intent intent = new Intent(this, PicEditedActivity.class);
		intent.putExtra("surveyRecordSign", true);
		intent.putExtra("surveyRecordId", getIntent().getExtras()
				.getString("surveyRecordId"));
		Button btn1 = (Button) findViewById(R.id.signBtn1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who",1);
				startActivityForResult(intent, 1002);
			}
		});
		Button btn2 = (Button) findViewById(R.id.signBtn2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who",2);
				startActivityForResult(intent, 1002);
			}
		});
		Button btn3 = (Button) findViewById(R.id.signBtn3);
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who",3);
				startActivityForResult(intent, 1002);
			}
		});
		Button btn4 = (Button) findViewById(R.id.signBtn4);
		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who",4);
				startActivityForResult(intent, 1002);
			}
		});

		Button btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before submitting so that SurveyRecordAddActivity, which sits below this
				// screen, finishes itself in its onResume once this screen closes.
				SurveyRecordAddActivity.needFinish=true;
				onSubmitFormDataListener(1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return or a return without data gives null here, which leaves needUpdate
		// unchanged.
		if (data != null) {
			if (requestCode == 1002) {
				Bundle extras = data.getExtras();
				needUpdate = extras.getBoolean("update");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on the first start, but needUpdate is false then, so the views that
		// onCreate built are not rebuilt.
		if (needUpdate) {
			upDateTheImgV();
		}
	}

	private void upDateTheImgV() {
		getSurveyRecord();
		setImgPic();
	}

	@SuppressLint("ShowToast")
	@Override
	public void saveDatalocality(Integer num) {
		// Runs the base handling first and then closes this screen.
		super.saveDatalocality(num);
		finish();
	}

	/**
	 * 后台发送数据
	 */
	@Override
	public void executeSubmitFormData() {
		// Any exception clears result, so the callback then reports a data error instead of an
		// earlier submit's success.
		try {
			result = new SurveyRecordService().uploadSurveyRecord(
					SurveyRecordAdd2Activity.this,
					surveyRecord.getSurveyRecordId());

		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

	}

	// 返回数据格式: 记录文件,表格文件
	@Override
	public void submitFormDataCallBack() {
		// The reply data must contain a comma, or index [1] is out of range. For example,
		// "r.doc,t.xls" stores r.doc as the record file and t.xls as the table file.
		if (result != null && result.isSuccess()) {
			surveyRecord.setSynced(true);
			surveyRecord.setSurveyRecordFile(result.getData().toString().split(",")[0]);
			surveyRecord.setSurveyExcelFile(result.getData().toString().split(",")[1]);
			// Writes the synced flag and both file names back, so later database loads of this
			// record see the upload.
			HaiTaoDBService.saveOrUpdate(this,surveyRecord);
			Toast.makeText(this,
					getResources().getString(R.string.sub_success),
					Toast.LENGTH_SHORT).show();
		} else if (result != null && !result.isSuccess()
				&& result.getErrorMsg() != null
				&& result.getErrorMsg().toString().equals("error_token")) {
			// A rejected token clears the stored user id and user name, then moves to the login
			// screen.
			Toast.makeText(this,
					getResources().getString(R.string.token_erro),
					Toast.LENGTH_SHORT).show();
			MyApplication.getInstance().getSpUtil().setUserId("");
			MyApplication.getInstance().getSpUtil().setUserName("");
			ActivityAnimationUtils.commonTransition(SurveyRecordAdd2Activity.this,
					LoginActivity.class, 4);
		} else {
			// Every other outcome lands here, including a null result after an exception. It shows
			// a generic data error and leaves the record's synced flag as it was.
			Toast.makeText(this,
					getResources().getString(R.string.data_erro),
					Toast.LENGTH_SHORT).show();
		}

	}
}
