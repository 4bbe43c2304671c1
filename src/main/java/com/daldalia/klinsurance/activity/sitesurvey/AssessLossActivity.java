/*
 * Lists the loss items recorded under one loss, found through the projectId and lossId extras, and
 * drives the submission of that loss. The list is reloaded from the local loss_item table, newest
 * first, on every resume, so items added in AddLossItemActivity show up on return. After the
 * customer signs in FourSignActiviy, the signature path and time are saved on the Loss row and a
 * submission starts. executeSubmitFormData stores the service reply in result, and
 * saveDatalocality marks the loss and its items as synced when type 2 succeeds. Another button
 * opens ChoiceProjectActivity and closes this screen together with the position list.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.FourSignActiviy;
import com.daldalia.klinsurance.activity.project.ChoiceProjectActivity;
import com.daldalia.klinsurance.activity.sitesurvey.adapter.AssessLossAdapter;
import com.daldalia.klinsurance.activity.sitesurvey.service.LossService;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssessLossActivity extends HaiTaoBaseFormActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private TextView btnAdd,btnPro;
	private ImageView btnBack;
	private AssessLossAdapter mAdapter;
	private List<LossItem> mList;
	private String projectId;
	/**
	 * Used as the key for every Loss and loss_item query here. It is also passed on to the add and
	 * sign screens.
	 */
	private String lossId;
	//用户签字按钮
	private Button btnUserSign;
	private TextView placeName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_loss);
		projectId = getIntent().getStringExtra("projectId");
		lossId = getIntent().getStringExtra("lossId");
		initView();
		initAdapter();
	}
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		mListView = (ListView)findViewById(R.id.listView);
		btnAdd = (TextView)findViewById(R.id.btnAdd);
		btnPro = (TextView)findViewById(R.id.btnPro);
		placeName = (TextView)findViewById(R.id.placeName);
		btnUserSign = (Button)findViewById(R.id.userSignBtn);
		mListView.setOnItemClickListener(this);
		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnUserSign.setOnClickListener(this);
		btnPro.setOnClickListener(this);
		
		// The id is escaped into a quoted SQL literal. The place header is shown only when the row
		// exists and has a non-empty place.
		Loss loss = HaiTaoDBService.singleLoadBySQL(this, Loss.class, "select * from Loss where loss_id="+sqlLiteral(lossId));
		if(loss!=null && HaiTaoCommonStrTools.isNotEmpty(loss.getPlace())){
			placeName.setText("当前地点："+loss.getPlace());
		}
	}
	private void initAdapter() {
		// 初始化adapter
		mList = new ArrayList<LossItem>();
		mAdapter = new AssessLossAdapter(mList, AssessLossActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		
		// The list is filled here and again in onResume, which runs right after onCreate. The
		// first display therefore queries twice.
		addListData();
	}
	/**
	 * 添加列表数据
	 */
	private void addListData() {
		mList.clear();
		// If either id is missing, the data error is shown and the list stays empty. The adapter
		// is still notified, so any old rows disappear.
		if(projectId==null||projectId.equals("")||lossId==null||lossId.equals("")){
			Toast.makeText(AssessLossActivity.this, getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
		}else{
			List<LossItem> lossList = HaiTaoDBService.list(this, LossItem.class,
					"select * from loss_item where loss_id="+sqlLiteral(lossId)+" order by create_time desc ");
			mList.addAll(lossList);
		}
		mAdapter.notifyDataSetChanged();
	}
	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text "null", so a missing id still makes a valid
		// literal and does not throw. sqlEscapeString wraps the value in single quotes and doubles
		// any quote inside it, so ab'c becomes 'ab''c'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	@Override
	protected void onResume() {
		super.onResume();
		addListData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnAdd://添加
			Intent intent = new Intent(this,AddLossItemActivity.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("lossId", lossId);
			startActivity(intent);
			break;
		case R.id.btnPro:
			Intent intentToSiteSurveyChoiceProjectActivity = new Intent(this,ChoiceProjectActivity.class);
			intentToSiteSurveyChoiceProjectActivity.putExtra("type", "1");
			startActivity(intentToSiteSurveyChoiceProjectActivity);
			//销毁前一个查勘案件页（恢复后的进程中它可能尚未创建）
			if (SiteSurveyPositionActivity.instance != null) {
				SiteSurveyPositionActivity.instance.finish();
			}
			this.finish();
			break;
		case R.id.userSignBtn:
			Intent intent2 = new Intent(this,FourSignActiviy.class);
			intent2.putExtra("type", "1");
			intent2.putExtra("lossId", lossId);
			// onActivityResult waits for request code 6788 to pick up the signature image.
			startActivityForResult(intent2, 6788);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//获取了签名图片
		if (resultCode == Activity.RESULT_OK&& requestCode == 6788) {
			try {
				String picPath = data.getStringExtra("picPath");
				if(picPath!=null){
					// The signature path and time are stored on the Loss row before submitting. If
					// the row is missing, the setter throws and the catch shows the data error
					// instead.
					Loss loss = HaiTaoDBService.singleLoadBySQL(this, Loss.class, "select * from Loss where loss_id="+sqlLiteral(lossId));
					loss.setCustomerSignPath(picPath);
					loss.setCustomerSignTime(new Date());
					HaiTaoDBService.saveOrUpdate(this, loss);
					//提交
					newThreadToSubmit();
				}
			} catch (Exception e) {
				Toast.makeText(AssessLossActivity.this, getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void executeSubmitFormData() {
		// Submits the whole loss by its id. The reply lands in result, which saveDatalocality
		// reads.
		result = new LossService().subLoss
				(this, lossId);
	}

	@Override
	public void saveDatalocality(Integer status) {
		try {
			// Type 1 changes nothing. Sync flags are set only for type 2 with a successful result;
			// a failed one shows the data error instead of the success message.
			if(status==1){
				
			}else if(status==2){
				if(result.isSuccess()){// 接口请求成功
					// If the Loss row is missing, this throws and the catch shows the data error.
					// In that case no items are marked synced.
					Loss loss = HaiTaoDBService.singleLoadBySQL(this,Loss.class, "select * from Loss where loss_id="+sqlLiteral(lossId));
					loss.setSynced(true);
					HaiTaoDBService.saveOrUpdate(this, loss);
					// All items of the loss are flagged with one SQL update instead of being
					// loaded and saved one by one.
					HaiTaoDBService.executeSQL(this, "update loss_item set is_synced = 1  where loss_id=" + sqlLiteral(lossId));
				}else{
					Toast.makeText(AssessLossActivity.this, getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Reached for status 1, for a successful status 2 and for any other status value.
			Toast.makeText(AssessLossActivity.this, getResources().getString(R.string.sub_success), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(AssessLossActivity.this, getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,AddLossItemActivity.class);
		// Opening an existing item passes only its lossItemId, unlike the add button, which passes
		// projectId and lossId.
		intent.putExtra("lossItemId", mList.get(position).getLossItemId());
		startActivity(intent);
	}
}
