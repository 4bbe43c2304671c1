/*
 * Lists the stored images of one briefing loss and lets a picture result replace the image of one
 * entry. onCreate takes "briefingLossId" from the intent, then fills mList from the
 * Briefing_Loss_Image table through HaiTaoDBService and refreshes the adapter. When a result for
 * request 6788 comes back, its "picPath" is written onto the row whose briefing_loss_image_id
 * equals imageTag; the row is saved unsynced and the whole list is reloaded. The completed button
 * returns RESULT_OK with an empty intent.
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
import com.daldalia.klinsurance.activity.report.adapter.PicDiscribAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLossImage;

import java.util.ArrayList;
import java.util.List;

public class PicDiscribActivity extends Activity implements View.OnClickListener {

    private ImageView btnBack;
    private ListView mListView;

    private List<BriefingLossImage> mList;
    private Button btnComplete;
    private PicDiscribAdapter mAdapter;
    private String briefingLossId;
    /**
     * Holds the briefing_loss_image_id that the next 6788 result is applied to; it must be set
     * before that result arrives.
     */
    public String imageTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_discrib);
        // Fails unless the starting intent has extras carrying "briefingLossId".
        briefingLossId = this.getIntent().getExtras().getString("briefingLossId");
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
        mAdapter = new PicDiscribAdapter(mList, this, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void getListData() {
        // Cleared first so that a reload after an image change replaces the rows instead of adding
        // to them.
        mList.clear();
        // The id is escaped and quoted before being joined into the SQL, and rows with is_delete
        // equal to '1' are skipped.
        List<BriefingLossImage> briefingLossImageList = HaiTaoDBService.list(this,
                BriefingLossImage.class,
                "select * from Briefing_Loss_Image where briefing_loss_id=" + DatabaseUtils.sqlEscapeString(briefingLossId)
                + " and  is_delete<>'1'");
        if (briefingLossImageList != null) {
            mList.addAll(briefingLossImageList);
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
        // Results with no data intent are ignored, while the result code itself is never examined.
        if (data != null) {
            switch (requestCode) {
                case 6788:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        String imageUrl = bundle.getString("picPath");
                        BriefingLossImage bli = HaiTaoDBService
                                .singleLoadBySQL(
                                        this,
                                        BriefingLossImage.class,
                                        "select * from Briefing_Loss_Image where briefing_loss_image_id="
                                                + DatabaseUtils.sqlEscapeString(imageTag));
                        // Expects a row with that id to exist; the loaded row is changed in place
                        // and then saved.
                        bli.setImage(imageUrl);
                        bli.setSynced(false);
                        HaiTaoDBService.saveOrUpdate(this, bli);
                        // Reloads from the database so the list shows the new image.
                        getListData();
                    }
                    break;
            }

        }
    }

}
