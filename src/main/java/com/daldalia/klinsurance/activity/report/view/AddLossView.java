/*
 * Builds the editable view for one loss in a simple report. The constructor runs initView, which
 * inflates the layout and binds the widgets, then calls initdata to fill the place and remark
 * fields from the Loss and add one row per loss item linked to the briefing loss id. The two
 * picture buttons write the briefing loss id into the static CreatSimReport2Activity.picAddTag
 * before starting a picture activity for a result. Edits to the place field are written back to
 * the Loss and saved at once through HaiTaoDBService.
 */
package com.daldalia.klinsurance.activity.report.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatSimReport2Activity;
import com.daldalia.klinsurance.activity.report.HistoryLossItemActivity;
import com.daldalia.klinsurance.activity.report.PicDiscribActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.ui.HorizontalListView;
import com.daldalia.klinsurance.ui.imagechoice.AddPicActivity;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;
import com.daldalia.klinsurance.util.EditScroll;

import java.util.List;

/**
 * Holds one inflated loss layout. The context must be a CreatSimReport2Activity, because the
 * picture listeners cast it to that type.
 */
public class AddLossView {

	private ImageView btnAddPic;// 添加图片
	
	private HorizontalListView horizontalListView;// 图片浏览器
	
	private LinearLayout addItemViewLl;
	
	private View lossView;
	
	private Context context;
	
	private Loss loss;
	
	public TextView tishi;
	
	private String briefingLossId;
	
	private RecordAlertDialog recordAlertDialog;
	
	private ImageView accidentDisribeRecordBtn;
	
	private EditText loss_remarked;
	
	private EditText stakeMarkEdit;//地点
	
	public AddLossView(Context context,Loss loss,String briefingLossId){
		
		this.context=context;
		this.loss=loss;
		this.briefingLossId=briefingLossId;
		
		initView();
	}
	
	@SuppressLint("InflateParams")
	public void initView(){
		lossView=LayoutInflater.from(context).inflate(R.layout.activity_creat_simple_report2_item, null);
		// The root view carries the briefing loss id as its tag, so a parent can find this view
		// with findViewWithTag.
		lossView.setTag(briefingLossId);
		stakeMarkEdit=(EditText)lossView.findViewById(R.id.stakeMarkEdit);
		
		addItemViewLl=(LinearLayout)lossView.findViewById(R.id.addItemViewLl);
		btnAddPic=(ImageView)lossView.findViewById(R.id.btnAddPic);
		
		horizontalListView = (HorizontalListView)lossView.findViewById(R.id.horizontalListView);
		
		loss_remarked=(EditText)lossView.findViewById(R.id.loss_remarked);
		// The remark tag is the loss id followed by "remark", so a loss id of 7 gives "7remark".
		loss_remarked.setTag(loss.getLossId()+"remark");
		
		accidentDisribeRecordBtn=(ImageView)lossView.findViewById(R.id.accidentDisribeRecordBtn);
		tishi=(TextView)lossView.findViewById(R.id.tishi);
		
		initdata();
		btnAddPic.setOnClickListener(new addPicListener());//采集损失图片
		horizontalListView.setOnClickListener(new editePicListener());//编辑损失图片
		accidentDisribeRecordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 录音
				if (null == recordAlertDialog) {
					recordAlertDialog = new RecordAlertDialog(context);
				}
				recordAlertDialog.startRecordDialog(loss_remarked);
			}
		});
		
		
		EditScroll.addScrollTouch(stakeMarkEdit);
	}
	
	@SuppressLint("InflateParams")
	private void initdata(){
		// The place is filled only when it is non-null and non-empty, but the remark is filled
		// whenever it is non-null, even if it is empty.
		if(loss.getPlace()!=null&&loss.getPlace().length()>0){
			stakeMarkEdit.setText(loss.getPlace());
		}
		if(loss.getRemark()!=null){
			loss_remarked.setText(loss.getRemark());
		}
		StringBuffer sbf=new StringBuffer();
		sbf.append("select * from loss_item where loss_item_id in (select loss_item_id from briefing_loss_item where briefing_loss_id='");
		// escape quotes so the id stays inside the SQL string literal
		sbf.append(String.valueOf(briefingLossId).replace("'", "''"));
		sbf.append("')");
		// The subquery picks the loss item ids joined to this briefing loss. A null or empty
		// result adds no rows.
		final List<LossItem> lossItemList=HaiTaoDBService.list(context, LossItem.class, sbf.toString());
		if(lossItemList != null&&lossItemList.size()>0){
			for(int i=0;i<lossItemList.size();i++){
				// The anonymous listener needs an effectively final copy of the loop counter to
				// know which item it belongs to.
				final int index = i;
				View itemView=LayoutInflater.from(context).inflate(R.layout.activity_creat_simple_report2_item_loss_item, null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				itemView.setLayoutParams(layoutParams);
				addItemViewLl.addView(itemView);
				
				TextView editLossItem=(TextView)itemView.findViewById(R.id.editLossItem);
				editLossItem.setText(lossItemList.get(i).getLossItemName());
				
				TextView editLossCount=(TextView)itemView.findViewById(R.id.editLossCount);
				// A null or blank loss number shows the placeholder text instead of a count.
				if(lossItemList.get(i).getLossNumber() != null&&!lossItemList.get(i).getLossNumber().equals("")){
					editLossCount.setText(lossItemList.get(i).getLossNumber()+"");
				}else{
					editLossCount.setText("暂未计算");
				}
				
				TextView editLossPrice=(TextView)itemView.findViewById(R.id.editLossPrice);
				editLossPrice.setText("￥"+lossItemList.get(i).getPrice());
				
				ImageView btnLossHistory=(ImageView)itemView.findViewById(R.id.btnLossHistory);
				btnLossHistory.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(context, HistoryLossItemActivity.class);
						// The history screen receives only the item name, not its id.
						intent.putExtra("lossItemName", lossItemList.get(index).getLossItemName());
						context.startActivity(intent);
					}
				});
				
				itemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		}
		
		// The watcher is attached after the fields are filled, so putting in the stored place does
		// not trigger a save.
		stakeMarkEdit.addTextChangedListener(new textListener());
	}
	public View getView(){
		return lossView;
	}

	/**
	 * 添加事故图片
	 */
	private class addPicListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			CreatSimReport2Activity creatSimReport2Activity=(CreatSimReport2Activity) context;
			// picAddTag is static and shared by every AddLossView, so only the most recently
			// tapped loss is recorded. The activity uses request code 1987.
			CreatSimReport2Activity.picAddTag = briefingLossId;//在平台采集图片前用作标记
			
			Intent intentToAddPicActivity = new Intent(context, AddPicActivity.class);
			((Activity) context).startActivityForResult(intentToAddPicActivity, 1987);
		}
	}
	
	/**
	 * 编辑事故图片
	 */
	private class editePicListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			CreatSimReport2Activity creatSimReport2Activity=(CreatSimReport2Activity) context;
			// This marks the loss in the same way as the add-picture listener. It also passes the
			// id as an extra and uses request code 668.
			CreatSimReport2Activity.picAddTag=briefingLossId;
			
			Intent intentToPicDiscribActivity=new Intent(context, PicDiscribActivity.class);
			intentToPicDiscribActivity.putExtra("briefingLossId", briefingLossId);
			((Activity)context).startActivityForResult(intentToPicDiscribActivity,668);
		}
	}
	
	
	class textListener implements  TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This runs after every keystroke. For example, if the stored place is "K12" and the
			// field becomes "K12+3", the Loss is updated, marked unsynced and saved. If the text
			// already equals the stored place, nothing is written. A null stored place never
			// equals the text, so the first edit always saves.
			if(!stakeMarkEdit.getText().toString().equals(loss.getPlace())){
				loss.setPlace(stakeMarkEdit.getText().toString());
				loss.setSynced(false);
				HaiTaoDBService.saveOrUpdate(context, loss);
			}
		}
		
	}
}
