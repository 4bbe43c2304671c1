/*
 * Displays the customer signature images of one loss record in four rows and lets each row be
 * re-signed in PicEditedActivity. getLoss loads the record named by the "lossId" extra and copies
 * its four signature path fields, initView wires the buttons and finds the rows, and setImgPic
 * renders them. A result carrying update=true sets needUpdate, and onResume then reloads the
 * record and redraws every row.
 */
package com.daldalia.klinsurance.activity.picEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;

public class FourSignActiviy extends Activity {

	private Loss theLoss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needUpdate = false;
		setContentView(R.layout.acitivity_four_sign);
		getLoss();
		initView();
	}
	private void getLoss(){
		String lossId = getIntent().getExtras().getString("lossId");
		// quotes are doubled so the extra cannot break out of the SQL literal
		String safeLossId = lossId == null ? null : lossId.replace("'", "''");
		// Only the first matching row is used; if nothing matches, get(0) on the empty list
		// throws.
		theLoss = HaiTaoDBService.list(
				FourSignActiviy.this, Loss.class,
				"select *from loss where loss_id = '"
						+ safeLossId + "'").get(0);
		getImgUri();
	}
	private String imgUri1;
	private String imgUri2;
	private String imgUri3;
	private String imgUri4;
	
	private void getImgUri(){
		// Each field may hold several image file paths separated by commas, which setImgPic splits
		// into separate images.
		imgUri1 = theLoss.getCustomerSignPath();
		imgUri2 = theLoss.getCustomerSignPath2();
		imgUri3 = theLoss.getCustomerSignPath3();
		imgUri4 = theLoss.getCustomerSignPath4();
	}
	private void initView(){
		ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FourSignActiviy.this.finish();
			}
		});
		btnClick();
		signLineV1 = (LinearLayout)findViewById(R.id.signLineV1);
		signLineV2 = (LinearLayout)findViewById(R.id.signLineV2);
		signLineV3 = (LinearLayout)findViewById(R.id.signLineV3);
		signLineV4 = (LinearLayout)findViewById(R.id.signLineV4);
		setImgPic();
	}
	
	private void setImgPic(){
		
		// Rows are cleared first so that a reload after an edit replaces the images instead of
		// appending duplicates.
		signLineV1.removeAllViews();
		signLineV2.removeAllViews();
		signLineV3.removeAllViews();
		signLineV4.removeAllViews();
		
		// A null or empty field leaves its row empty; otherwise each comma-separated path becomes
		// one inflated image view, e.g. "a.png,b.png" adds two images to signLineV1, each decoded
		// directly from its file.
		if (imgUri1!=null&&imgUri1.length()>0) {
			String[] imgagelist = imgUri1.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(R.layout.view_four_sign_image, null);
				ImageView imageView =(ImageView)sginImageView.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory.decodeFile(imgagelist[i]));
				signLineV1.addView(sginImageView);
				
			}
			
		}
		if (imgUri2!=null&&imgUri2.length()>0) {
			String[] imgagelist = imgUri2.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(R.layout.view_four_sign_image, null);
				ImageView imageView =(ImageView)sginImageView.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory.decodeFile(imgagelist[i]));
				signLineV2.addView(sginImageView);
				
			}
		}
		if (imgUri3!=null&&imgUri3.length()>0) {
			String[] imgagelist = imgUri3.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(R.layout.view_four_sign_image, null);
				ImageView imageView =(ImageView)sginImageView.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory.decodeFile(imgagelist[i]));
				signLineV3.addView(sginImageView);
				
			}
		}
		if (imgUri4!=null&&imgUri4.length()>0) {
			String[] imgagelist = imgUri4.split(",");
			for (int i = 0; i < imgagelist.length; i++) {
				View sginImageView = LayoutInflater.from(this).inflate(R.layout.view_four_sign_image, null);
				ImageView imageView =(ImageView)sginImageView.findViewById(R.id.signImgV);
				imageView.setImageBitmap(BitmapFactory.decodeFile(imgagelist[i]));
				signLineV4.addView(sginImageView);
				
			}
		}
		
		
	}
	
	private LinearLayout signLineV1;
	private LinearLayout signLineV2;
	private LinearLayout signLineV3;
	private LinearLayout signLineV4;
	
	
	private void btnClick(){
		// One intent is shared by all four buttons; each click overwrites "who" with its button
		// number before launching, so the editor receives type "1", the loss id and a "who" of 1
		// to 4.
		Intent intent = new Intent(this, PicEditedActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("lossId", theLoss.getLossId());
		Button btn1 = (Button)findViewById(R.id.signBtn1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who", 1);
				startActivityForResult(intent, 1001);
			}
		});
		Button btn2 = (Button)findViewById(R.id.signBtn2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who", 2);
				startActivityForResult(intent, 1001);
			}
		});
		Button btn3 = (Button)findViewById(R.id.signBtn3);
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who", 3);
				startActivityForResult(intent, 1001);
			}
		});
		Button btn4 = (Button)findViewById(R.id.signBtn4);
		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("who", 4);
				startActivityForResult(intent, 1001);
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			if (requestCode==1001) {
				// Results without data are ignored; any result for request 1001 replaces
				// needUpdate with the "update" extra, which reads as false when absent.
				needUpdate = data.getExtras().getBoolean("update");
			}
		}
	}
	private boolean needUpdate;
	@Override
	protected void onResume() {
		super.onResume();
		// When returning from the editor, onActivityResult runs before onResume, so a requested
		// refresh happens here; needUpdate is not cleared afterwards, so later resumes reload
		// again until a result sets it to false.
		if (needUpdate) {
			upDateTheImgV();
		}
	}
	private void upDateTheImgV(){
		// The record is re-read from the database so that paths saved by the editor are picked up
		// before the rows are rebuilt.
		getLoss();
		setImgPic();
	}
}
