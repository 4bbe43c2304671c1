/*
 * Backs a checkable list in a WordTemelateDialog in one of two modes chosen by the constructor:
 * word templates shown by name, or plain strings. Each row's checkbox mirrors dialog.ischeckList
 * at the same position. The dialog therefore owns the checked state, and that list must have at
 * least as many entries as the adapter has rows.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.WordTemplate;
import com.daldalia.klinsurance.ui.WordTemelateDialog;

import java.util.List;

public class PullDownAdapter extends BaseAdapter{
	private List<WordTemplate> list;
	private Context context;
	private List<String> insureList;
	/**
	 * True when built from templates. It selects which list getCount, getItem and getView read;
	 * the other list is null.
	 */
	private boolean ischeckTemplate;
	private WordTemelateDialog dialog;
	
	/**
	 * Returns null when the adapter was built in template mode.
	 */
	public List<String> getInsureList() {
		return insureList;
	}
	public PullDownAdapter(List<WordTemplate> list,Context context,WordTemelateDialog dialog){
		this.list=list;
		this.context=context;
		this.dialog=dialog;
		ischeckTemplate=true;
	}
	public PullDownAdapter(Context context,List<String> insureList,WordTemelateDialog dialog){
		this.context=context;
		this.dialog=dialog;
		this.insureList=insureList;
		ischeckTemplate=false;
	}
	@Override
	public int getCount() {
		return ischeckTemplate?list.size():insureList.size();
	}
	@Override
	public Object getItem(int position) {
		return ischeckTemplate?list.get(position):insureList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_creat_simple_report3_pulldown_item, null);
			viewHolder.tvShow=(TextView)convertView.findViewById(R.id.wordTempShow);
			viewHolder.checkBox=(CheckBox)convertView.findViewById(R.id.checkThis);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		if(ischeckTemplate){
			viewHolder.tvShow.setText(list.get(position).getName());
		}else{
			viewHolder.tvShow.setText(insureList.get(position));
		}
		// Checked state is read from the dialog rather than from the views, so recycled rows show
		// the right state; a shorter ischeckList throws IndexOutOfBoundsException here.
		viewHolder.checkBox.setChecked(dialog.ischeckList.get(position));
		return convertView;
	}
	class ViewHolder{
		TextView tvShow;
		CheckBox checkBox;
	}
}
