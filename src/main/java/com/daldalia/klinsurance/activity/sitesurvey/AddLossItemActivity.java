/*
 * Adds a new loss item, or edits an existing one, for a site survey, along with its photos and a
 * free-text description, all stored through HaiTaoDBService. onCreate reads the project, loss and
 * item ids from the intent, and initView either loads the stored item or creates a fresh UUID.
 * Picking a dictionary item sets which of length, width and height are shown, and whether
 * TextWatcherLs listeners work out the quantity from them. Picker results come back through
 * onActivityResult by request code: 6789 item, 1987 photos, 668 photo edits and 1990 history text.
 * saveDate writes the item, records the description in a history table, then finishes.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.localMessgae.LocalMessageActivity;
import com.daldalia.klinsurance.activity.report.PicDiscrib4LossItemImageActivity;
import com.daldalia.klinsurance.activity.report.adapter.HorizontalListViewAdapter4LossItemImage;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.tools.FileCompressTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.HorizontalListView;
import com.daldalia.klinsurance.ui.UILoadingNormal;
import com.daldalia.klinsurance.ui.imagechoice.AddPicActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddLossItemActivity extends Activity implements View.OnClickListener {

	/**
	 * View references are bound once in initView; the dimension rows and their EditTexts are shown
	 * and hidden together according to the selected item's unit type.
	 */
	private ImageView btnBack;
	private ImageView btnAddPic;
	private TextView lossTv;
	private TextView text8;
	private RelativeLayout btnLossItem;
	private RelativeLayout r_length;
	private RelativeLayout r_width;
	private RelativeLayout r_hight;
	private EditText lenghtTv;
	private EditText widthTv;
	private EditText heightTv;
	private EditText priceTv;
	private EditText lossItemNumber;
	private EditText editDiscrib;
	private Button btnSave;
	private TextView numeraireMsg;

	/**
	 * * 显示情况
	 */
	public TextView tishi;

	/**
	 * All three ids come from intent extras and may be null; a null lossItemId means a new item is
	 * being added.
	 */
	private String projectId;// 工程Id
	private String lossId;// 出险记录Id
	/**
	 * Generated in initView when absent, so photos saved before the item exists already point at
	 * the final id.
	 */
	private String lossItemId;// 损失项目Id
	/**
	 * Loss_Item_Dict id of the selected item; saveDate refuses to save while it is null or empty.
	 */
	private String itemNO;
	/**
	 * Stays null for a new item until saveDate builds it; once set, saveDate updates this same
	 * object.
	 */
	private LossItem lossitem;

	/**
	 * Created lazily in addPic and reused for later photo batches.
	 */
	protected UILoadingNormal alert = null;

	/**
	 * Filled by the background thread in addPic and then read by its main-thread callback to build
	 * the adapter.
	 */
	private List<LossItemImage> imgInfoList;
	/** 当前所选损失项目加在长宽高上的数量计算监听 */
	private List<TextWatcherLs> watchers = new ArrayList<TextWatcherLs>();
	/**
	 * The adapter field is only set by addPic; addEditePic builds its own local adapter instead.
	 */
	private HorizontalListView horizontalListView;
	private HorizontalListViewAdapter4LossItemImage horizontalListViewAdapter;

	/**
	 * Reads the three ids before initView, because initView branches on whether lossItemId is
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loss);

		projectId = getIntent().getStringExtra("projectId");
		lossId = getIntent().getStringExtra("lossId");
		lossItemId = getIntent().getStringExtra("lossItemId");
		initView();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnAddPic = (ImageView) findViewById(R.id.btnAddPic);
		tishi = (TextView) findViewById(R.id.tishi);
		text8 = (TextView) findViewById(R.id.text8);
		btnLossItem = (RelativeLayout) findViewById(R.id.addLoss);
		r_length = (RelativeLayout) findViewById(R.id.r_length);
		r_width = (RelativeLayout) findViewById(R.id.r_width);
		r_hight = (RelativeLayout) findViewById(R.id.r_hight);
		lossTv = (TextView) findViewById(R.id.lossItemDetile);
		numeraireMsg = (TextView) findViewById(R.id.numeraireMsg);

		lenghtTv = (EditText) findViewById(R.id.lossItemLength);
		widthTv = (EditText) findViewById(R.id.lossItemWidth);
		heightTv = (EditText) findViewById(R.id.lossItemHeight);

		priceTv = (EditText) findViewById(R.id.lossItemPrice);
		lossItemNumber = (EditText) findViewById(R.id.lossItemNumber);

		editDiscrib = (EditText) findViewById(R.id.discribEdit);

		btnSave = (Button) findViewById(R.id.btnSave);

		horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);

		// Back, item selection and save share this activity's onClick; the other views use small
		// listener classes that each start a different picker.
		btnBack.setOnClickListener(this);
		btnAddPic.setOnClickListener(new addPicListener());
		btnLossItem.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		text8.setOnClickListener(new showhistoryListener());
		horizontalListView.setOnClickListener(new editePicListener());

		// Edit mode: the stored item fills the form, its unit type is applied and its non-deleted
		// photos are loaded.
		if (lossItemId != null) {
			// 获取损失项目对象，用于显示损失项目详情
			List<LossItem> items = HaiTaoDBService.list(this,
					LossItem.class,
					"SELECT * FROM loss_item where loss_item_id ="
							+ DatabaseUtils.sqlEscapeString(lossItemId));
			// Assumes the query returned at least one row for the given id.
			lossitem = items.get(0);

			lossTv.setText(lossitem.getLossItemName());
			// Each numeric field is only filled when the stored value is non-null, so missing
			// values leave the EditText empty.
			if (lossitem.getLength() != null) {
				lenghtTv.setText(lossitem.getLength() + "");
			}
			if (lossitem.getWidth() != null) {
				widthTv.setText(lossitem.getWidth() + "");
			}
			if (lossitem.getHeight() != null) {
				heightTv.setText(lossitem.getHeight() + "");
			}
			if (lossitem.getPrice() != null) {
				priceTv.setText(lossitem.getPrice() + "");
			}
			if (lossitem.getLossNumber() != null) {
				lossItemNumber.setText(lossitem.getLossNumber() + "");
			}
			editDiscrib.setText(lossitem.getRemark());

			itemNO = lossitem.getLossItemNO();

			// Without a dictionary id the dimension rows keep their layout defaults and no
			// quantity watcher is attached.
			if (itemNO != null) {
				// 判断该损失项目分类的计量单位及具体的计量单位名称
				LossItemDict lositemdict = HaiTaoDBService
						.singleLoadBySQL(
								this,
								LossItemDict.class,
								"select * from Loss_Item_Dict where loss_item_dict_id="
										+ DatabaseUtils.sqlEscapeString(itemNO));
				if (lositemdict != null) {

					numeraireMsg.setText(lositemdict.getNumeraireMsg());
					// Unit type "1" shows three dimensions, "2" length and width, "3" length only,
					// and any other value hides all three rows.
					switch (lositemdict.getNumeraire()) {
					case "1":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.VISIBLE);
						r_hight.setVisibility(View.VISIBLE);

						// Flag "1" attaches watchers that compute the quantity; any other flag
						// attaches type "4" watchers, which fall to the default branch in
						// afterTextChanged and leave the quantity alone.
						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"1"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"1"));
							heightTv.addTextChangedListener(new TextWatcherLs(
									"1"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							heightTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "2":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.VISIBLE);
						r_hight.setVisibility(View.GONE);

						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"2"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"2"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "3":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"3"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "4":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					case "5":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					case "6":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					default:
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					}
				}

			}
			// 根据该损失项目Id获取改损失项目图片
			List<LossItemImage> lossItemImages = HaiTaoDBService
					.list(this, LossItemImage.class,
							"select * from Loss_Item_Image where loss_item_id="
									+ DatabaseUtils.sqlEscapeString(lossItemId)
									+ " and is_delete<>'1'");
			// Loads the photo strip right away so existing images show when editing starts.
			if (lossItemImages != null) {
				addEditePic(lossItemImages);
			}
		} else {
			// New item: the id is created now rather than at save time, so addPic and the
			// photo-edit screen can use it.
			lossItemId = HaiTaoCommonStrTools.createUUID(false);
		}

	}

	/**
	 * Dispatches by view id; the other clickable views have their own listener classes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			// 长宽高、数量或单价不是数字（如只有小数点）时提示，不保存
			try {
				// new BigDecimal throws NumberFormatException on text such as "." or "-", so the
				// save is abandoned with a toast and the screen stays open.
				saveDate();
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请正确输入长宽高、数量和单价", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.addLoss:
			Intent intent = new Intent(this, LossItemTreeSelectActivity.class);
			// Request code 6789 is matched in onActivityResult to apply the chosen item.
			startActivityForResult(intent, 6789);
			break;
		}
	}

	/**
	 * Ignores every result that is not RESULT_OK; each request code refreshes a different part of
	 * the form.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 6789) {
			String resultCod = data.getStringExtra("resultCod");
			String resultName = data.getStringExtra("resultName");
			lossTv.setText(resultName);
			// 换选损失项目时先移除上一项目的计算监听
			for (TextWatcherLs watcher : watchers) {
				lenghtTv.removeTextChangedListener(watcher);
				widthTv.removeTextChangedListener(watcher);
				heightTv.removeTextChangedListener(watcher);
			}
			// The watchers list is emptied here and refilled by the TextWatcherLs constructors
			// below, so it only ever holds the current item's watchers.
			watchers.clear();
			// Only the dictionary id changes here; the dimension and quantity texts already typed
			// stay in place until a watcher rewrites them.
			itemNO = resultCod;
			if (itemNO != null) {
				LossItemDict lositemdict = HaiTaoDBService
						.singleLoadBySQL(
								this,
								LossItemDict.class,
								"select * from Loss_Item_Dict where loss_item_dict_id="
										+ DatabaseUtils.sqlEscapeString(itemNO));
				if (lositemdict != null) {

					numeraireMsg.setText(lositemdict.getNumeraireMsg());
					// Same unit-type mapping as in initView: "1" three dimensions, "2" two, "3"
					// length only, anything else none.
					switch (lositemdict.getNumeraire()) {
					case "1":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.VISIBLE);
						r_hight.setVisibility(View.VISIBLE);

						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"1"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"1"));
							heightTv.addTextChangedListener(new TextWatcherLs(
									"1"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							heightTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "2":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.VISIBLE);
						r_hight.setVisibility(View.GONE);

						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"2"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"2"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
							widthTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "3":
						r_length.setVisibility(View.VISIBLE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						if (lositemdict.getFlag().equals("1")) {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"3"));
						} else {
							lenghtTv.addTextChangedListener(new TextWatcherLs(
									"4"));
						}
						break;
					case "4":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					case "5":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					case "6":
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					default:
						r_length.setVisibility(View.GONE);
						r_width.setVisibility(View.GONE);
						r_hight.setVisibility(View.GONE);
						break;
					}
				}

			}
		} else if (resultCode == RESULT_OK && requestCode == 1987) {
			// The photo picker returns file paths under "RESULT_PICS_ARRAY"; addPic compresses and
			// stores them.
			Bundle bundlepicUriList = data.getExtras();
			if (bundlepicUriList != null) {
				ArrayList<String> picUriList = bundlepicUriList
						.getStringArrayList("RESULT_PICS_ARRAY");
				// 显示照片
				addPic(picUriList);
			}
		} else if (resultCode == RESULT_OK && requestCode == 668) {
			// After the photo edit screen, the strip is reloaded from the database so that
			// deletions made there are no longer shown.
			List<LossItemImage> lossItemImages = HaiTaoDBService
					.list(this, LossItemImage.class,
							"select * from Loss_Item_Image where loss_item_id="
									+ DatabaseUtils.sqlEscapeString(lossItemId)
									+ " and is_delete<>'1'");
			if (lossItemImages != null) {
				addEditePic(lossItemImages);
			}
		} else if (resultCode == RESULT_OK && requestCode == 1990) {
			String messgae = data.getStringExtra("localMessage");
			editDiscrib.setText(messgae);
		}

	}

	/**
	 * 显示已保存的损失项目图片
	 * 
	 * @param imgInfoList
	 */
	public void addEditePic(List<LossItemImage> imgInfoList) {
		// An empty or null list leaves the hint visible and the previous adapter in place.
		if (imgInfoList != null && imgInfoList.size() > 0) {
			tishi.setVisibility(View.GONE);
			HorizontalListViewAdapter4LossItemImage horizontalListViewAdapter = new HorizontalListViewAdapter4LossItemImage(
					imgInfoList, AddLossItemActivity.this, horizontalListView);
			horizontalListView.setAdapter(horizontalListViewAdapter);
			horizontalListViewAdapter.notifyDataSetChanged();
			// Selecting the position equal to the count scrolls the strip to its end.
			horizontalListView.setSelection(horizontalListView.getCount());
		}
	}

	/**
	 * 压缩并保存所选图片，然后刷新图片列表
	 * 
	 * @param picUriList
	 */
	public void addPic(ArrayList<String> picUriList) {
		// A fresh list each time: the thread refills it with the saved images plus the new ones,
		// so earlier contents are never duplicated.
		if (picUriList != null && picUriList.size() > 0) {
			imgInfoList = new ArrayList<LossItemImage>();
			if (alert == null) {
				alert = new UILoadingNormal(this);
			}
			// Shows a loading dialog while compression and inserts run off the main thread.
			alert.updateViewByLoading("\u6b63\u5728\u4fdd\u5b58");
			alert.showDialog();
			// Created while addPic runs on the main thread, so the callback posted to it updates
			// the views on that thread.
			final Handler handler = new Handler();
			// Dismisses the dialog and rebuilds the strip from imgInfoList; a failure while doing
			// so still dismisses the dialog.
			final Runnable callBack = new Runnable() {
				// 返回后更新主界面
				@Override
				public void run() {
					try {
						if (alert != null) {
							alert.dismiss();
						}
						tishi.setVisibility(View.GONE);
						horizontalListViewAdapter = new HorizontalListViewAdapter4LossItemImage(
								imgInfoList, AddLossItemActivity.this,
								horizontalListView);
						horizontalListView.setAdapter(horizontalListViewAdapter);
						horizontalListViewAdapter.notifyDataSetChanged();
						horizontalListView.setSelection(horizontalListView
								.getCount());
					} catch (Exception e) {
						if (alert != null) {
							alert.dismiss();
						}
					}

				}
			};
			// Compression and database writes run here; the callback is posted whether or not they
			// throw, so the dialog is always dismissed.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// 获得图片列表
						LossItemImage lossItemImage;
						// Sorted by image_order ascending, so the last row carries the highest
						// order number.
						List<LossItemImage> savedImages;
						savedImages = HaiTaoDBService
								.list(AddLossItemActivity.this,
										LossItemImage.class,
										"select * from Loss_Item_Image where   loss_item_id="
												+ DatabaseUtils.sqlEscapeString(lossItemId)
												+ " and is_delete<>'1' order by image_order asc ");
						int maxOrderId = 0;
						// With no saved images, numbering starts from 0, so the first new photo
						// gets order 1.
						if (savedImages != null && savedImages.size() > 0) {
							imgInfoList.addAll(savedImages);
							// 得到最大的ODER
							LossItemImage lastImage = savedImages
									.get(savedImages.size() - 1);
							maxOrderId = lastImage.getImageOrder();
						}

						for (int i = 0; i < picUriList.size(); i++) {
							lossItemImage = new LossItemImage();
							lossItemImage.setImgId(HaiTaoCommonStrTools
									.createUUID(false));
							lossItemImage.setLossItemId(lossItemId);
							// The compressed file's path is stored as both the original and the
							// displayed image.
							String path = FileCompressTools.getimage(AddLossItemActivity.this, picUriList.get(i));
							lossItemImage.setOriginalImage(path);
							lossItemImage.setImage(path);
							lossItemImage.setSynced(false);
							// New photos continue the sequence: with saved orders 1 to 3, two new
							// pictures get 4 and 5.
							lossItemImage.setImageOrder(maxOrderId + i + 1);
							lossItemImage.setCreateTime(new Date());
							// 保存到数据库
							HaiTaoDBService.saveOrUpdate(
									AddLossItemActivity.this, lossItemImage);
							imgInfoList.add(lossItemImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posting through the handler keeps every view change off this background
					// thread.
					handler.post(callBack);
				}
			};
			thread.start();

		}
	}

	/**
	 * Builds or updates lossitem from the form, saves it, stores the description in the history
	 * table when it differs from the last entry, and closes the screen.
	 */
	public void saveDate() {

		// Without a chosen dictionary item, nothing is saved and the screen stays open.
		if (itemNO == null || itemNO.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.ed_loss_item),
					Toast.LENGTH_SHORT).show();
		} else {

			String number = lossItemNumber.getText().toString();
			String lenghStr = lenghtTv.getText().toString();
			String widthStr = widthTv.getText().toString();
			String heightStr = heightTv.getText().toString();
			String priceStr = priceTv.getText().toString();
			String discribStr = editDiscrib.getText().toString();

			// For a new item, the creation time and the pre-generated id are set only once.
			if (lossitem == null) {
				lossitem = new LossItem();
				lossitem.setCreateTime(new Date());
				lossitem.setLossItemId(lossItemId);
			}
			// Empty fields leave the item's existing value untouched rather than clearing it;
			// unparseable text throws NumberFormatException, which onClick catches.
			if (heightStr != null && !heightStr.equals("")) {
				lossitem.setHeight(new BigDecimal(heightStr));
			}
			if (lenghStr != null && !lenghStr.equals("")) {
				lossitem.setLength(new BigDecimal(lenghStr));
			}
			// A null intent id keeps whatever id the loaded item already had.
			if (lossId != null) {
				lossitem.setLossId(lossId);
			} else {
				lossitem.setLossId(lossitem.getLossId());
			}
			lossitem.setLossItemName(lossTv.getText().toString());
			lossitem.setLossItemNO(itemNO);
			if (number != null && !number.equals("")) {
				lossitem.setLossNumber(new BigDecimal(number));
			}

			if (priceStr != null && !priceStr.equals("")) {
				lossitem.setPrice(new BigDecimal(priceStr));
			}
			if (projectId != null) {
				lossitem.setProjectId(projectId);
			} else {
				lossitem.setProjectId(lossitem.getProjectId());
			}
			lossitem.setRemark(discribStr);
			if (widthStr != null && !widthStr.equals("")) {
				lossitem.setWidth(new BigDecimal(widthStr));
			}

			// The item is written before the history step, so it is saved even if that step finds
			// nothing new.
			HaiTaoDBService.saveOrUpdate(this, lossitem);

			// 查看最后一条信息与当前输入的是否一样，如果不一样则入库
			List<LocalMessage> list = HaiTaoDBService
					.list(this, LocalMessage.class,
							"select * from Local_Message where type='2' order by create_time desc limit 0,1;");
			// Stores the description only when no type "2" message exists yet, or when the newest
			// one differs: saving the same text twice in a row stores it once.
			if (list == null
					|| list.size() == 0
					|| (list != null
							&& list.size() > 0
							&& (list.get(0).getValues1() == null || !list.get(0)
							.getValues1().equals(editDiscrib.getText()
							.toString())))) {
				// 赋新值并保存到数据库
				LocalMessage ms = new LocalMessage();
				ms.setCreateTime(new Date());
				ms.setLocalMessageId(HaiTaoCommonStrTools.createUUID(false));
				ms.setType("2");
				ms.setValues1(editDiscrib.getText().toString());
				HaiTaoDBService.saveOrUpdate(this, ms);
			}
			// Only reached after a successful save; the early-return branch above leaves the
			// activity open.
			finish();
		}
	}

	// 计算损失项目数量
	private class TextWatcherLs implements TextWatcher {
		/**
		 * Which quantity rule applies: "1" volume, "2" area, "3" length copied, and any other
		 * value does nothing.
		 */
		String type;

		/**
		 * Registers itself in watchers so onActivityResult can detach it when another item is
		 * chosen.
		 */
		public TextWatcherLs(String type) {
			super();
			this.type = type;
			watchers.add(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Runs after any edit to a watched field and reads all the relevant fields again, so each
		 * edit recomputes the quantity from scratch.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			switch (type) {
			// Each dimension is rounded to 2 decimals before multiplying: 1.005, 2 and 3 become
			// 1.01, 2.00 and 3.00, giving 6.06.
			case "1":
				if (HaiTaoCommonStrTools.isNotEmpty(lenghtTv.getText()
						.toString())
						&& HaiTaoCommonStrTools.isNotEmpty(widthTv.getText()
								.toString())
						&& HaiTaoCommonStrTools.isNotEmpty(heightTv.getText()
								.toString())) {
					try {
						BigDecimal bLength = new BigDecimal(lenghtTv.getText()
								.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
						BigDecimal bwidth = new BigDecimal(widthTv.getText()
								.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
						BigDecimal bheight = new BigDecimal(heightTv.getText()
								.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
						// The quantity field has no watcher of its own, so writing to it here does
						// not trigger another recalculation.
						BigDecimal ret = bLength.multiply(bwidth).multiply(
								bheight);
						lossItemNumber.setText(ret.setScale(2,
								BigDecimal.ROUND_HALF_UP).toString());

					} catch (Exception e) {
						Toast.makeText(AddLossItemActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u957f\u5bbd\u9ad8\u7b49\u6570\u636e\uff0c\u4ee5\u4fbf\u8ba1\u7b97\u6570\u91cf",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Clearing the quantity while any dimension is empty avoids showing a stale
					// product.
					lossItemNumber.setText("");
				}
				break;
			case "2":
				if (HaiTaoCommonStrTools.isNotEmpty(lenghtTv.getText()
						.toString())
						&& HaiTaoCommonStrTools.isNotEmpty(widthTv.getText()
								.toString())) {
					try {
						BigDecimal bLength = new BigDecimal(lenghtTv.getText()
								.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
						BigDecimal bwidth = new BigDecimal(widthTv.getText()
								.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
						// Area: 2.5 by 4 gives 10.0000 before the final rounding, which shows as
						// 10.00.
						BigDecimal ret = bLength.multiply(bwidth);
						lossItemNumber.setText(ret.setScale(2,
								BigDecimal.ROUND_HALF_UP).toString());

					} catch (Exception e) {
						Toast.makeText(AddLossItemActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u957f\u5bbd\u7b49\u6570\u636e\uff0c\u4ee5\u4fbf\u8ba1\u7b97\u6570\u91cf",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					lossItemNumber.setText("");
				}
				break;
			// Length only: the text is copied as typed, without parsing or rounding.
			case "3":
				if (HaiTaoCommonStrTools.isNotEmpty(lenghtTv.getText()
						.toString())) {

					try {
						lossItemNumber.setText(lenghtTv.getText().toString());

					} catch (Exception e) {
						Toast.makeText(AddLossItemActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u957f\u5ea6\u6570\u636e\uff0c\u4ee5\u4fbf\u8ba1\u7b97\u6570\u91cf",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					lossItemNumber.setText("");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Request code 1987 brings the chosen paths back to onActivityResult, which passes them to
	 * addPic.
	 */
	private class addPicListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 进入图库
			Intent intentToAddPicActivity = new Intent(
					AddLossItemActivity.this, AddPicActivity.class);
			startActivityForResult(intentToAddPicActivity, 1987);
		}
	}

	/**
	 * 查看展勘附件照片及修改
	 */
	private class editePicListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 进入描述去页面
			Intent intentToPicDiscribActivity = new Intent(
					AddLossItemActivity.this,
					PicDiscrib4LossItemImageActivity.class);
			// Passes the same lossItemId the photos were saved under, so the edit screen finds
			// them even before the item itself is saved.
			intentToPicDiscribActivity.putExtra("lossItemId", lossItemId);
			startActivityForResult(intentToPicDiscribActivity, 668);
		}
	}

	/**
	 * 从历史描述中选择
	 */
	private class showhistoryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 进入描述页面选择描述
			Intent intentToLocalMessageActivity = new Intent(AddLossItemActivity.this,
					LocalMessageActivity.class);
			// Type "2" matches the type saveDate writes, so only loss-item descriptions are
			// offered as history.
			intentToLocalMessageActivity.putExtra("type", "2");
			startActivityForResult(intentToLocalMessageActivity, 1990);
		}
	}

}
