/*
 * Lists the stored images of one loss item and lets a picture result replace one of them. onCreate
 * reads "lossItemId" from the intent and loads the rows from the local database into mList, which
 * the adapter shows. A result for request 6788 writes its "picPath" onto the row named by
 * imageTag, saves it and reloads the list. The completed button finishes with RESULT_OK and an
 * empty intent.
 */
package com.daldalia.klinsurance.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.PicDiscribAdapter4LossItemImage;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LossItemImage;

import java.util.ArrayList;
import java.util.List;

public class PicDiscrib4LossItemImageActivity extends Activity implements View.OnClickListener {

	private ImageView btnBack;
	private ListView mListView;

	private List<LossItemImage> mList;
	private Button btnComplete;
	private PicDiscribAdapter4LossItemImage mAdapter;
	private String lossItemId;
	/**
	 * Read in onActivityResult as the img_id of the row to update, so it must hold that id before
	 * a 6788 result arrives.
	 */
	public String imageTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_discrib);
		// The starting intent must carry extras holding "lossItemId".
		lossItemId = this.getIntent().getExtras().getString("lossItemId");
		initView();
		initAdapter();
		getListData();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnComplete = (Button) findViewById(R.id.btnCompleted);
		btnComplete.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
	}

	private void initAdapter() {
		mList = new ArrayList<>();
		mAdapter = new PicDiscribAdapter4LossItemImage(mList, this, mListView);
		mListView.setAdapter(mAdapter);
	}

	private void getListData() {
		mList.clear();
		// The id is quoted by sqlEscapeString, and rows with is_delete equal to '1' are left out;
		// a null result just leaves the list empty.
		List<LossItemImage> lossItemImageList = HaiTaoDBService.list(this, LossItemImage.class,
				"select * from Loss_Item_Image where loss_item_id=" + DatabaseUtils.sqlEscapeString(lossItemId)
						+ " and  is_delete<>'1'");
		if (lossItemImageList != null) {
			mList.addAll(lossItemImageList);
		} 
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCompleted:
			Intent resultData = new Intent();

			setResult(Activity.RESULT_OK, resultData);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any result for 6788 that has data and extras is applied.
		if (data != null) {
			switch (requestCode) {
			case 6788:
				Bundle bundle = data.getExtras();
				if (bundle != null) {

					String imageUrl = bundle.getString("picPath");
					LossItemImage bli = HaiTaoDBService.singleLoadBySQL(this,
							LossItemImage.class,
							"select * from Loss_Item_Image where img_id=" + DatabaseUtils.sqlEscapeString(imageTag));
					bli.setImage(imageUrl);
					// The synced flag is cleared whenever the stored image changes.
					bli.setSynced(false);
					HaiTaoDBService.saveOrUpdate(this, bli);
					getListData();
				}
				break;
			}

		}
	}

}
