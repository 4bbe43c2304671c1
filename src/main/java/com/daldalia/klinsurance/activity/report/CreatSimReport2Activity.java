/*
 * Second step of a simple briefing: it shows each survey point (loss) of one briefing with its
 * remark box and photo strip, lets the user add points and photos, then saves the remarks and
 * opens CreatSimReport3Activity. Each point's view is found later in mListView by tag: the
 * briefing-loss id for the point, and the loss id plus remark for its remark box. Results from the
 * pickers arrive in onActivityResult, and the static picAddTag must name the point they belong to.
 * New photos are compressed and saved on a worker thread, then the strip is rebuilt on the main
 * thread through a Handler.
 */
package com.daldalia.klinsurance.activity.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.HorizontalListViewAdapter;
import com.daldalia.klinsurance.activity.report.view.AddLossView;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.tools.FileCompressTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.HorizontalListView;
import com.daldalia.klinsurance.ui.UILoadingNormal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description-步骤二，选择查勘损失类型
 * 
 */
public class CreatSimReport2Activity extends Activity implements View.OnClickListener {
	private ImageView btnBack;
	private Button btnNextStep;
	private Briefing briefing;
	private LinearLayout mListView;
	private String briefingId;
	private TextView btnAdd;
	/**
	 * Photos of the point being added to; addPic creates it anew on each call, the worker thread
	 * fills it, and the callback gives it to the new adapter.
	 */
	private List<BriefingLossImage> imgInfoList;
	private HorizontalListViewAdapter horizontalListViewAdapter;
	private Boolean isEdite = false;
	// 用于图片添加
	public static String picAddTag;
	/**
	 * Loading dialog, created on the first photo save and reused afterwards.
	 */
	protected UILoadingNormal alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_simple_report2);

		// The briefing must be loaded before any click, since the add and next-step buttons read
		// its ids.
		getWhatBriefing();// 得到简报

		isEdite = getIntent().getExtras().getBoolean("isEdite");
		initView();
		initData();

	}

	private void getWhatBriefing() {
		//得到简报的id
		briefingId = getIntent().getExtras().getString("briefingId");
		briefing = HaiTaoDBService.load(CreatSimReport2Activity.this, Briefing.class, new Briefing(), briefingId);
	}

	/** 初始化页面 */
	private void initView() {

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnBack.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);

		btnAdd = (TextView) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		mListView = (LinearLayout) findViewById(R.id.mListView);

	}

	/** 初始化显示地点数据 */
	private void initData() {

		// 显示已经编辑的照片和损失
		List<BriefingLoss> briefingLosses = HaiTaoDBService.list(CreatSimReport2Activity.this,
				BriefingLoss.class, "select * from Briefing_Loss where briefing_id=" + sqlValue(briefingId));
		// Rebuilds the page from the database: one view per stored loss, then its non-deleted
		// photos. addView must run first because addEditePic finds the strip through that view's
		// tag.
		if (briefingLosses != null) {
			for (int i = 0; i < briefingLosses.size(); i++) {
				//添加损失
				addView(briefingLosses.get(i).getBriefingLossId());
				//查询倒是照片
				List<BriefingLossImage> briefingLossImages = HaiTaoDBService.list(CreatSimReport2Activity.this,
						BriefingLossImage.class, "select * from Briefing_Loss_Image where briefing_loss_id='"
								+ briefingLosses.get(i).getBriefingLossId() + "' and is_delete<>'1'");
				if (briefingLossImages != null) {

					addEditePic(briefingLossImages, briefingLosses.get(i).getBriefingLossId());
				}

			}
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAdd:// 添加查勘点
			Intent intentToSurveyPositionActivity = new Intent(CreatSimReport2Activity.this, SurveyPositionActivity.class);
			intentToSurveyPositionActivity.putExtra("projectId", briefing.getProjectId());
			intentToSurveyPositionActivity.putExtra("briefingId", briefing.getBriefingId());
			// Request code 500 sends the result to the briefing-loss branch of onActivityResult.
			startActivityForResult(intentToSurveyPositionActivity, 500);
			break;
		case R.id.btnNextStep:// 进入下一项简报的填写
			// 保存备注在跳过
			List<Loss> losslis = HaiTaoDBService.list(CreatSimReport2Activity.this, Loss.class,
					"select * from loss where loss_id in (select loss_id from Briefing_Loss  where briefing_id=" + sqlValue(briefingId) + ")");
			// Only losses whose remark box is found under the tag lossId + "remark" are saved,
			// e.g. loss L1 is looked up as L1remark; each of them is marked unsynced and saved
			// before moving on.
			if (losslis != null && losslis.size() > 0) {
				for (int i = 0; i < losslis.size(); i++) {
					//从列表中找到待修改的输入框
					EditText loss_remarked = (EditText) mListView.findViewWithTag(losslis.get(i).getLossId() + "remark");
					if (loss_remarked != null) {

						losslis.get(i).setRemark(loss_remarked.getText().toString());
						losslis.get(i).setSynced(false);
						//如果有需要更新的数据，马上保存
						HaiTaoDBService.saveOrUpdate(CreatSimReport2Activity.this, losslis.get(i));
					}
				}
			}
			Intent intentToCreatSimReport3Activity = new Intent(CreatSimReport2Activity.this, CreatSimReport3Activity.class);
			intentToCreatSimReport3Activity.putExtra("briefingId", briefing.getBriefingId());
			intentToCreatSimReport3Activity.putExtra("isEdite", isEdite);
			startActivity(intentToCreatSimReport3Activity);

			break;

		default:
			break;
		}

	}

	/**
	 * 处理返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result that comes back with no Intent is ignored, whatever its request code.
		if (data != null) {
			switch (requestCode) {
			case 500:// 处理添加的查勘点传递返回的briefingLossId
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					//从循环中取出和briefingLossId
					String briefingLossId = bundle.getString("briefingLossId");
					Log.d("", briefingLossId);

					// The value may hold several ids separated by commas; addView first creates
					// all their views, then each id's existing photos are loaded into its strip.
					addView(briefingLossId);

					String[] briefingLossIdList = briefingLossId.split(",");
					if (briefingLossIdList != null && briefingLossIdList.length > 0) {
						for (int i = 0; i < briefingLossIdList.length; i++) {
							List<BriefingLossImage> briefingLossImages = HaiTaoDBService.list(
									CreatSimReport2Activity.this, BriefingLossImage.class,
									"select * from Briefing_Loss_Image where briefing_loss_id='" + briefingLossIdList[i]
											+ "' and is_delete<>'1'");
							if (briefingLossImages != null) {
								addEditePic(briefingLossImages, briefingLossIdList[i]);
							}
						}

					}

				}
				break;

			// The multi-pick result carries the picked paths under RESULT_PICS_ARRAY; they are
			// attached to the point named by picAddTag.
			case 1987:// 多图
				Bundle bundlepicUriList = data.getExtras();
				if (bundlepicUriList != null) {
					ArrayList<String> picUriList = bundlepicUriList.getStringArrayList("RESULT_PICS_ARRAY");
					addPic(picUriList);
				}

				break;
			case 668:// 单图
				// After a single photo is edited, the whole strip of picAddTag is reloaded from
				// the database.
				editePic();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 添加查勘view
	 * @param briefingLossId，多个以逗号隔开可以一次性添加多个查勘点
	 */
	public void addView(String briefingLossId) {

		// Empty pieces are skipped, e.g. "a,,b" adds two views; trailing commas yield no pieces at
		// all, because split drops trailing empty strings.
		String[] briefingLossIdList = briefingLossId.split(",");
		if (briefingLossIdList != null && briefingLossIdList.length > 0) {
			for (int i = 0; i < briefingLossIdList.length; i++) {
				if (HaiTaoCommonStrTools.isNotEmpty(briefingLossIdList[i])) {
					// The loss is found through its Briefing_Loss link; the briefing-loss id given
					// to AddLossView is the value the other methods pass to findViewWithTag.
					Loss loss = HaiTaoDBService.singleLoadBySQL(CreatSimReport2Activity.this, Loss.class,
							"select * from loss where loss_id = (select loss_id from Briefing_Loss  where briefing_loss_id='"
									+ briefingLossIdList[i] + "')");
					//实例化查勘view
					AddLossView lossView = new AddLossView(CreatSimReport2Activity.this, loss, briefingLossIdList[i]);
					//讲试图加到列表中
					mListView.addView(lossView.getView());
				}
			}
		}
	}

	/**
	 * 添加图片
	 */
	public void addPic(final ArrayList<String> picUriList) {
		if (picUriList != null && picUriList.size() > 0) {
			imgInfoList = new ArrayList<BriefingLossImage>();

			if (alert == null) {

				alert = new UILoadingNormal(CreatSimReport2Activity.this);
			}

			alert.updateViewByLoading("正在保存");
			alert.showDialog();

			// Built on the main thread, so posts from the worker run callBack on the main thread,
			// where views may be touched.
			Handler handler = new Handler();

			final Runnable callBack = new Runnable() {
				public void run() {
					try {
						// The dialog is dismissed on both the success path and the error path.
						if (alert != null) {
							alert.dismiss();
						}
						HorizontalListView imageListView = (HorizontalListView) mListView.findViewWithTag(picAddTag).findViewById(
								R.id.horizontalListView);
						// The tishi view is hidden once the strip has photos.
						mListView.findViewWithTag(picAddTag).findViewById(R.id.tishi).setVisibility(View.GONE);

						horizontalListViewAdapter = new HorizontalListViewAdapter(imgInfoList,
								CreatSimReport2Activity.this, imageListView);
						imageListView.setAdapter(horizontalListViewAdapter);
						horizontalListViewAdapter.notifyDataSetChanged();
						// Scrolls the strip to its end so the newly added photos are in view.
						imageListView.setSelection(imageListView.getCount());

					} catch (Exception e) {

						if (alert != null) {
							alert.dismiss();
						}

					}
				}
			};

			final Thread thread = new Thread() {
				public void run() {
					try {
						//获取当前查勘点的图片列表
						List<BriefingLossImage> imgInfoListh = HaiTaoDBService.list(
								CreatSimReport2Activity.this, BriefingLossImage.class,
								"select * from Briefing_Loss_Image where briefing_loss_id='" + picAddTag
										+ "' and is_delete<>'1' order by image_order asc ");
						// New photos continue numbering after the largest stored image_order. The
						// query sorts ascending, so the last row holds that value; e.g. stored
						// orders 1 to 3 plus two picks give orders 4 and 5.
						int maxOrderId = 0;
						if (imgInfoListh != null && imgInfoListh.size() > 0) {
							imgInfoList.addAll(imgInfoListh);
							//记录最大的Order
							maxOrderId = imgInfoListh.get(imgInfoListh.size() - 1).getImageOrder();
						}

						for (int i = 0; i < picUriList.size(); i++) {
							BriefingLossImage briefingLossImage = new BriefingLossImage();
							briefingLossImage.setBriefingLossImageId(HaiTaoCommonStrTools.createUUID(false));
							briefingLossImage.setBriefingLossId(picAddTag);

							// Each picked file goes through FileCompressTools.getimage, and the
							// returned path is stored as both the original and the display image.
							String path = FileCompressTools.getimage(CreatSimReport2Activity.this, picUriList.get(i));
							briefingLossImage.setOriginalImage(path);
							briefingLossImage.setImage(path);
							briefingLossImage.setSynced(false);
							//+1递增
							briefingLossImage.setImageOrder(maxOrderId + i + 1);
							briefingLossImage.setCreateTime(new Date());
							// Each image row is saved as soon as it is built; if an exception
							// stops the loop, the callback still runs with the rows made so far.
							HaiTaoDBService.saveOrUpdate(CreatSimReport2Activity.this, briefingLossImage);
							imgInfoList.add(briefingLossImage);
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
					// 线程结束回调主线程
					handler.post(callBack);

				}

			};

			// Compression and database writes run on this thread while the loading dialog is
			// shown.
			thread.start();

		}

	}

	/**
	 * 数据库查询出来的图片列表
	 * @param imgInfoList 图片列表
	 * @param tag 到view中找到对应的查勘
	 */
	public void addEditePic(List<BriefingLossImage> imgInfoList, String tag) {

		if (imgInfoList != null && imgInfoList.size() > 0) {
			// A view with this tag must already be in mListView, which is why callers run addView
			// for the same id first.
			HorizontalListView imageListView = (HorizontalListView) mListView.findViewWithTag(tag).findViewById(R.id.horizontalListView);
			mListView.findViewWithTag(tag).findViewById(R.id.tishi).setVisibility(View.GONE);
			HorizontalListViewAdapter horizontalListViewAdapter = new HorizontalListViewAdapter(imgInfoList,
					CreatSimReport2Activity.this, imageListView);
			imageListView.setAdapter(horizontalListViewAdapter);
			horizontalListViewAdapter.notifyDataSetChanged();
			imageListView.setSelection(imageListView.getCount());
		}

	}

	/**
	 * 修改图片时候刷新图片列表
	 */
	public void editePic() {
		//修改的时候只要全部查一遍重新加就行
		List<BriefingLossImage> imgInfoList = new ArrayList<BriefingLossImage>();
		// Reloads every non-deleted photo of picAddTag; unlike addPic there is no ORDER BY, so
		// rows come back in the database's default order.
		List<BriefingLossImage> bliList = HaiTaoDBService.list(CreatSimReport2Activity.this,
				BriefingLossImage.class,
				"select * from Briefing_Loss_Image where briefing_loss_id='" + picAddTag + "' and is_delete<>'1' ");
		if (bliList != null) {
			imgInfoList.addAll(bliList);
		}

		// The strip is rebuilt even when no photos remain; the adapter then gets an empty list.
		HorizontalListView imageListView = (HorizontalListView) mListView.findViewWithTag(picAddTag).findViewById(R.id.horizontalListView);
		HorizontalListViewAdapter horizontalListViewAdapter = new HorizontalListViewAdapter(imgInfoList,
				CreatSimReport2Activity.this, imageListView);
		imageListView.setAdapter(horizontalListViewAdapter);
		horizontalListViewAdapter.notifyDataSetChanged();
		imageListView.setSelection(imageListView.getCount());

	}

	private static String sqlValue(String value) {
		// Quotes the value for SQL, turning null into the text null.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否需要关闭前面的activity
		if (CreatSimReport3Activity.isCloseFrontActivity) {
			// Finishes this screen when step three has set its static close flag.
			finish();
		}

	}

}
