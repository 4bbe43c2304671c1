/*
 * Lists BriefingLossImage entries as a thumbnail next to an editable description. Tapping a
 * thumbnail stores the entry id in PicDiscribActivity.imageTag and starts PicEditedActivity for a
 * result with request code 6788. When a description field loses focus, its text is written back to
 * the entry, which is marked unsynced and saved through HaiTaoDBService. The index field remembers
 * the row last touched so that, after rows are rebound, focus and the cursor return to that row's
 * field.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.PicEditedActivity;
import com.daldalia.klinsurance.activity.report.PicDiscribActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.util.LoadImageAsynctask;

import java.util.List;

public class PicDiscribAdapter extends BaseAdapter {

	private List<BriefingLossImage> list;
	private Context context;
	private ListView listView;
	/**
	 * -1 means no description field has been touched yet; it is set on ACTION_DOWN in a field.
	 */
	private int index;

	public PicDiscribAdapter(List<BriefingLossImage> list, Context context,
			ListView listView) {
		this.list = list;
		this.context = context;
		this.listView = listView;
		index = -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 初始化视图---用ViewHolder缓存视图
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.activity_pic_discrib_item, null);
			viewholder.headImg = (ImageView) convertView
					.findViewById(R.id.headImg);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is tagged with the entry id; the async task below gets that id and the
		// whole ListView rather than this row.
		viewholder.headImg.setTag(list.get(position).getBriefingLossImageId());
		// The edit field is looked up on every bind instead of once at inflation, so the holder's
		// reference is refreshed each time.
		viewholder.discribEdit = (EditText) convertView
				.findViewById(R.id.discribEdit);
		// The field's tag is the entry id plus "edit", for example "12edit" for id "12";
		// textListener compares against this to confirm ownership.
		viewholder.discribEdit.setTag(list.get(position)
				.getBriefingLossImageId() + "edit");
		viewholder.headImg.setImageResource(R.drawable.imageshow);
		LoadImageAsynctask cmAsynctask = new LoadImageAsynctask(list.get(
				position).getBriefingLossImageId(), listView);
		cmAsynctask.execute(list.get(position).getImage());
		if (list.get(position).getDescription() != null
				&& !list.get(position).getDescription().equals("")) {
			viewholder.discribEdit.setText(list.get(position).getDescription());
		} else {
			// The text is cleared explicitly so a recycled field drops the previous entry's
			// description and the hint can show.
			viewholder.discribEdit.setText("");
			viewholder.discribEdit.setHint(context.getResources().getString(
					R.string.please_input_pic_describ));
		}
		// New click and focus listeners replace those left from whatever entry the recycled row
		// showed before.
		viewholder.headImg
				.setOnClickListener(new imageListener(list.get(position)
						.getOriginalImage(), list.get(position)
						.getBriefingLossImageId()));
		viewholder.discribEdit.setOnFocusChangeListener(new textListener(
				position, viewholder.discribEdit));
		viewholder.discribEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Records the touched row so a later rebind can give its field focus again.
					index = position;
				}
					break;
				default:
					break;
				}
				// Returning false lets the EditText handle the touch normally, placing focus and
				// cursor; the listener only records the row.
				return false;
			}
		});
		// After a rebind, the field of the last touched row regains focus with the cursor placed
		// after its text.
		if (index != -1 && index == position) {
			viewholder.discribEdit.requestFocus();
			viewholder.discribEdit.setSelection(viewholder.discribEdit.getText().length());
		}
		return convertView;
	}

	/**
	 * 定义ViewHolder
	 * 
	 */
	class ViewHolder {
		ImageView headImg;
		EditText discribEdit;
	}

	class imageListener implements View.OnClickListener {
		private String imageUrl;
		private String briefingLossImageId;

		public imageListener(String imageUrl, String briefingLossImageId) {
			this.imageUrl = imageUrl;
			this.briefingLossImageId = briefingLossImageId;
		}

		/**
		 * Needs the context to be a PicDiscribActivity, otherwise the cast throws
		 * ClassCastException; it passes type "2" and the original image URL to the editor.
		 */
		@Override
		public void onClick(View v) {
			((PicDiscribActivity) context).imageTag = briefingLossImageId;
			Intent intent = new Intent(context, PicEditedActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("imageUrl", imageUrl);
			((Activity) context).startActivityForResult(intent, 6788);
		}

	}

	/**
	 * Saves a description when its field loses focus, using the position captured at bind time.
	 */
	class textListener implements View.OnFocusChangeListener {
		private Integer position;
		private EditText editText;

		public textListener(Integer position, EditText editText) {
			this.position = position;
			this.editText = editText;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// Writes only when the field's tag still matches this entry, so text is not saved
				// to an entry the recycled field no longer shows.
				if(editText.getTag().equals(list.get(position).getBriefingLossImageId()
						+ "edit")){
					list.get(position).setDescription(editText.getText().toString());
					// The entry is marked unsynced before saveOrUpdate so the edited description
					// is stored as a pending change.
					list.get(position).setSynced(false);
					HaiTaoDBService.saveOrUpdate(context,
							list.get(position));
				}
			}
		}
	}
}
