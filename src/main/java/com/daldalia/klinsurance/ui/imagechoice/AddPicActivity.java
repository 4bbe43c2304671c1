/*
 * Lets the user pick several JPEG or PNG images and returns their full paths. onCreate clears the
 * shared selection in AddPicAdapter.mSelectedImage, and a background thread groups the images by
 * folder. Back on the main thread, the folders are sorted by image count and the largest one is
 * shown in the grid. The folder popup switches the grid to another folder, and onSel updates the
 * selected count. OK returns the selection as the RESULT_PICS_ARRAY string list, while cancel
 * returns RESULT_CANCELED. mDirs and mDirPaths are filled only on the main thread and are read by
 * the sort, the grid and the popup.
 */
package com.daldalia.klinsurance.ui.imagechoice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多选图片：按文件夹列出手机中的图片，确定后以"RESULT_PICS_ARRAY"返回所选图片的完整路径
 */
public class AddPicActivity extends Activity implements View.OnClickListener,
		AddPicAdapter.OnPicSelCallBack {
	/** 文件夹路径 -> 其中的图片文件名 */
	private Map<String, List<String>> mDirs = new HashMap<String, List<String>>();
	/** 文件夹路径，图片多的在前 */
	private List<String> mDirPaths = new ArrayList<String>();
	private View lyTop;
	private GridView mGridView;
	private TextView selPic;
	private TextView selCount;
	private AddPicAdapter mAdapter;
	private PopupWindow dirPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mo_addpic_acitivity_layout);
		// 每次进入都重新选择
		AddPicAdapter.mSelectedImage.clear();
		lyTop = findViewById(R.id.ly_top);
		mGridView = (GridView) findViewById(R.id.id_gridView);
		selPic = (TextView) findViewById(R.id.sel_pic);
		selCount = (TextView) findViewById(R.id.id_sel_count);
		selPic.setOnClickListener(this);
		findViewById(R.id.id_ok).setOnClickListener(this);
		findViewById(R.id.id_cancel).setOnClickListener(this);
		// Shows the count for the now empty set, 已选择0张, before any image is tapped.
		onSel(AddPicAdapter.mSelectedImage);
		scanImages();
	}

	/**
	 * 后台扫描图片，完成后显示图片最多的文件夹
	 */
	private void scanImages() {
		// The Handler is created here on the main thread, so the posted Runnable runs there and
		// may touch the views and both fields.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// Only the local map is built off the main thread; the shared fields are not
				// touched until the post.
				final Map<String, List<String>> dirs = findImages();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mDirs.putAll(dirs);
						mDirPaths.addAll(dirs.keySet());
						Collections.sort(mDirPaths, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								// Sorts by image count, largest first: a folder with 12 images
								// comes before one with 3. Every key has a list in mDirs because
								// both come from the same map.
								return mDirs.get(rhs).size() - mDirs.get(lhs).size();
							}
						});
						if (mDirPaths.isEmpty()) {
							Toast.makeText(AddPicActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
						} else {
							// The first path is the folder with the most images.
							showDir(mDirPaths.get(0));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 先查媒体库，查不到再扫描存储卡
	 */
	private Map<String, List<String>> findImages() {
		Map<String, List<String>> dirs = new HashMap<String, List<String>>();
		// Rows come newest first by modification date, so each folder's names keep that order.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					addImage(dirs, new File(path));
				}
			}
			cursor.close();
		}
		// The storage scan runs only when the media store gave no usable image, for example a null
		// cursor or zero rows.
		if (dirs.isEmpty()) {
			scanDir(dirs, Environment.getExternalStorageDirectory(), 0);
		}
		return dirs;
	}

	private void scanDir(Map<String, List<String>> dirs, File dir, int depth) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by path keeps the fallback scan's folder and name order the same on every run.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				// Hidden folders, whose names start with a dot, are skipped. Starting from depth 0
				// at the storage root, files are collected from folders up to three levels below
				// it.
				if (depth < 3 && !f.getName().startsWith(".")) {
					scanDir(dirs, f, depth + 1);
				}
			} else {
				addImage(dirs, f);
			}
		}
	}

	private void addImage(Map<String, List<String>> dirs, File f) {
		String name = f.getName().toLowerCase();
		// The extension check is case-insensitive through the lowercased name. isFile drops
		// directories named like images and listed paths that no longer exist.
		if (!(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				|| !f.isFile()) {
			return;
		}
		// Groups images by parent folder path and creates the list for the first image of a
		// folder. Only bare names are stored, so callers rebuild the path as dir + "/" + name.
		List<String> names = dirs.get(f.getParent());
		if (names == null) {
			names = new ArrayList<String>();
			dirs.put(f.getParent(), names);
		}
		names.add(f.getName());
	}

	/**
	 * 在GridView中显示一个文件夹的图片
	 */
	private void showDir(String dirPath) {
		// A new adapter is made for each folder. The selection lives in the static
		// AddPicAdapter.mSelectedImage, so switching folders does not clear it.
		mAdapter = new AddPicAdapter(this, mDirs.get(dirPath),
				R.layout.mo_addpic_acitivity_grid_item, dirPath);
		mAdapter.setOnPicSelCallBack(this);
		mGridView.setAdapter(mAdapter);
		selPic.setText(new File(dirPath).getName());
	}

	@Override
	public void onSel(Set<String> sel) {
		selCount.setText("已选择" + sel.size() + "张");
	}

	/**
	 * 文件夹列表弹窗，选中后切换文件夹
	 */
	private void showDirPopup() {
		// The popup and its folder list are built on the first tap and reused afterwards.
		if (dirPopup == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.mo_addpic_acitivity_layout_list_dir, null);
			ListView listDir = (ListView) view.findViewById(R.id.id_list_dir);
			listDir.setAdapter(new CommonAdapter<String>(this, mDirPaths,
					R.layout.mo_addpic_acitivity_layout_list_dir_item) {
				@Override
				public void convert(ViewHolder helper, String item) {
					List<String> names = mDirs.get(item);
					helper.setImageResource(R.id.id_dir_item_image, R.drawable.pic_dir);
					// Shows the pic_dir placeholder, then loads the folder's first image, which is
					// its newest when the list came from the media store.
					helper.setImageByUrl(R.id.id_dir_item_image, item + "/" + names.get(0));
					((TextView) helper.getView(R.id.id_dir_item_name)).setText(new File(item).getName());
					((TextView) helper.getView(R.id.id_dir_item_count)).setText(names.size() + "张");
				}
			});
			listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// position indexes mDirPaths directly, because the list adapter's items are
					// that same list.
					showDir(mDirPaths.get(position));
					dirPopup.dismiss();
				}
			});
			// A focusable popup 70% of the screen tall; for example, a 1920 px screen gives 1344
			// px.
			dirPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (getResources().getDisplayMetrics().heightPixels * 0.7), true);
			// A background drawable, even a transparent one, is set so that outside touches can
			// dismiss the popup.
			dirPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			dirPopup.setOutsideTouchable(true);
			dirPopup.setAnimationStyle(R.style.anim_popup_dir);
		}
		dirPopup.showAsDropDown(lyTop);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sel_pic:
			showDirPopup();
			break;
		case R.id.id_ok:
			Intent data = new Intent();
			// Copies the set into an ArrayList, as putStringArrayListExtra requires; the order
			// follows the set's iteration.
			data.putStringArrayListExtra("RESULT_PICS_ARRAY",
					new ArrayList<String>(AddPicAdapter.mSelectedImage));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.id_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
