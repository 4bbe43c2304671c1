/*
 * Binds a list of LossItemImage records to rows that show a thumbnail and an editable description.
 * Each thumbnail loads asynchronously, and edited text is saved to the database when a description
 * field loses focus. The row last touched is kept in index so that its field gets focus back after
 * rows are rebound. Tapping a thumbnail stores the image id on the hosting
 * PicDiscrib4LossItemImageActivity and opens PicEditedActivity for the original image, so the
 * context must be that activity.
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
import com.daldalia.klinsurance.activity.report.PicDiscrib4LossItemImageActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.util.LoadImageAsynctask;

import java.util.List;

public class PicDiscribAdapter4LossItemImage extends BaseAdapter{
	private List<LossItemImage> list;
	private Context context;
	private ListView listView;
	/**
	 * Position of the row whose description field last got a touch-down; -1 means none, so no row
	 * claims focus when rows are rebound.
	 */
	private int index;
	public PicDiscribAdapter4LossItemImage(List<LossItemImage> list,Context context,ListView listView){
		this.list=list;
		this.context=context;
		this.listView=listView;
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
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_pic_discrib_item, null);
			viewHolder.headImg=(ImageView) convertView.findViewById(R.id.headImg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Each bind retags the reused views with the current row's image id. The async loader gets
		// the same id plus the list view, and the focus listener checks the edit tag against it.
		viewHolder.headImg.setTag(list.get(position).getImgId());
		viewHolder.discribEdit=(EditText)convertView.findViewById(R.id.discribEdit);
		viewHolder.discribEdit.setTag(list.get(position).getImgId()+"edit");
		// The placeholder goes in first so a recycled row does not keep the previous row's picture
		// while the new one loads.
		viewHolder.headImg.setImageResource(R.drawable.imageshow);
		LoadImageAsynctask cmAsynctask = new LoadImageAsynctask(list.get(position).getImgId(), listView);
		cmAsynctask.execute(list.get(position).getImage());
		// A null or empty description clears the text and shows the hint; the explicit clear is
		// needed because a recycled field may still hold another row's text.
		if(list.get(position).getDescription()!=null&&!list.get(position).getDescription().equals("")){
			viewHolder.discribEdit.setText(list.get(position).getDescription());
		}else{
			viewHolder.discribEdit.setText("");
			viewHolder.discribEdit.setHint(context.getResources().getString(R.string.please_input_pic_describ));
		}
		viewHolder.headImg.setOnClickListener(new imageListener(list.get(position).getOriginalImage(),list.get(position).getImgId()));
		viewHolder.discribEdit.setOnFocusChangeListener(new textListener(position,viewHolder.discribEdit));
		viewHolder.discribEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The touched row is recorded before focus moves; returning false lets the
					// EditText handle the touch as usual.
					index = position;
				}
				return false;
			}
		});
		// Rows are rebound whenever the list redraws, so focus is restored on the touched row with
		// the cursor after its last character, e.g. offset 5 for text of length 5.
		if(index!=-1){
	         if(index==position){
	        	 viewHolder.discribEdit.requestFocus();
	        	 viewHolder.discribEdit.setSelection(viewHolder.discribEdit.getText().length());
	         }
		}
		return convertView;
	}
	class ViewHolder{
		ImageView headImg;
		EditText discribEdit;
	}
	class imageListener implements View.OnClickListener{
		private String imageUrl;
		private String imgId;
		public imageListener(String imageUrl,String imgId){
			this.imageUrl = imageUrl;
			this.imgId =imgId;
		}
		@Override
		public void onClick(View v) {
			((PicDiscrib4LossItemImageActivity)context).imageTag = imgId;
			Intent intent2 = new Intent(context, PicEditedActivity.class);
			intent2.putExtra("type", "2");
			intent2.putExtra("imageUrl", imageUrl);
			((Activity)context).startActivityForResult(intent2,6788);
		}
	}
	class textListener implements View.OnFocusChangeListener{
		private Integer position;
		private EditText editText;
		public textListener(Integer position,EditText editText){
			this.position = position;
			this.editText =editText;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
			}else{
				// Saves only when the field still carries the tag of the captured position, so
				// text from a field rebound to another row is not written into this record. The
				// record is marked unsynced before it is persisted.
				if(editText.getTag().equals(list.get(position).getImgId()+"edit")){
					list.get(position).setDescription(editText.getText().toString());
					list.get(position).setSynced(false);
					HaiTaoDBService.saveOrUpdate(context, list.get(position));
				}
			}
		}
	}

}
