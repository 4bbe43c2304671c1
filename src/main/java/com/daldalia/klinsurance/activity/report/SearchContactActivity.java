/*
 * Shows a searchable, letter-indexed list of either customer contacts (type 1) or users (types 2
 * and 3) read from the local database, and returns the tapped row to the caller as JSON. onCreate
 * reads the type and header text, builds the views, then the adapter, which starts a background
 * load. The loader normalises and sorts pinyin keys off the main thread, then posts back to fill a
 * sorted backup list and re-run the current search. Each search copies the backup into the list
 * the adapter shows and removes rows whose name lacks the query, so the shown list is always a
 * filtered copy of the backup.
 */
package com.daldalia.klinsurance.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.SearchContactAdapter;
import com.daldalia.klinsurance.activity.report.util.PinyinComparator4Customer;
import com.daldalia.klinsurance.activity.report.util.PinyinComparator4User;
import com.daldalia.klinsurance.activity.report.util.SideBar;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.ui.UILoadingDialog;
import com.daldalia.klinsurance.ui.UILoadingNormal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述:  查找联系人Activity
 */
public class SearchContactActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView btnBack;
	private ImageView btnRecord;
	private Button btnSearch;
	private ListView mListView;
	private EditText searchEdit;
	private SideBar indexBar;
	private TextView slideTvShow;
	private TextView headTv;
	private TextView btnAdd;
	
	private SearchContactAdapter mAdapter;
	
	/**
	 * Shown by the adapter for type 1 and refilled from mSaveCustomerList on every search, so
	 * positions in it match the visible rows.
	 */
	private List<Customer> mCustomerList;
	private List<User> mUserList;
	/**
	 * Full sorted load for type 1, filled once on the main thread after the background read and
	 * never filtered.
	 */
	private List<Customer> mSaveCustomerList;
	private List<User> mSaveUserList;
	
	private String headStr;
	
	/** 当前界面的状态标示  1为客户联系人 2、3为用户 */
	private int type;
	
	protected UILoadingNormal alert=null;
	private UILoadingDialog progDlg;		// 进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contack);
		
		// 获取Intent中的Bundle对象
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("type");
		headStr = bundle.getString("headText");
		
		// initView runs first because initAdapter hands mListView, indexBar and slideTvShow to the
		// adapter and side bar; an exception in either is printed and the activity stays open with
		// whatever was built.
		try {
			initView();
			initAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 根据不同数据类型初始化Adapter
	 */
	private void initAdapter(){
		// The list passed to the adapter is the same object that searchList later clears and
		// refills, so the adapter sees each filtering without being rebuilt.
		switch (type) {
		case 1:
			mCustomerList = new ArrayList<Customer>();
			mSaveCustomerList = new ArrayList<Customer>();
			mAdapter = new SearchContactAdapter(mCustomerList, SearchContactActivity.this, type);
			break;
			
		case 2:
		case 3:
			mUserList = new ArrayList<User>();
			mSaveUserList = new ArrayList<User>();
			mAdapter = new SearchContactAdapter(SearchContactActivity.this, type, mUserList);
			break;
		}
		
		mListView.setAdapter(mAdapter);
		indexBar.setListView(mListView, mAdapter, slideTvShow);
		
		// Started last so the adapter and the lists the load fills already exist.
		addMlistData();
	}
	
	
	
	public void showLoad()
	{
		alert=new UILoadingNormal(SearchContactActivity.this);
		alert.updateViewByLoading("正在加载数据");
		alert.showDialog();
	}
	
	/**进行本地初始化数据
	 * 从本地数据库里面查找数据
	 */
	private void addMlistData() {
		try {
			showLoad();
			// Created on the main thread, since this runs from onCreate, so everything posted to
			// it runs on the UI thread in the order it was posted.
			final Handler handler = new Handler();

	        Runnable callBack = new Runnable() {
	        	public void run() {
	            	try {
	        			if(alert!=null)
	        				alert.cancel();
	            		// The loaded records were handed to the adapter's list on this thread just
	            		// before, so one refresh shows the whole load.
	            		mAdapter.notifyDataSetChanged();
	            		
					} catch (Exception e) {
						if(alert!=null)
	        				alert.dismiss();
					}
	            }
	        };
	        
	        Thread thread = new Thread(){
	            public void run() {
	            	try {
	            		
	            	// Runs on the worker thread: only the database read, the key normalisation and
	            	// the sort happen here.
	            	switch (type) {
					case 1:
						// Records are read and sorted here in cusList. Only the main thread fills
						// the adapter's list, from the backup, after the load.
						List<Customer> cusList = HaiTaoDBService.list(SearchContactActivity.this,Customer.class);
						int i;
				    	for (i = 0; i < cusList.size(); i++) {
				    		String name = cusList.get(i).getLinkManPinyin();
				    		/** 不符合的拼音归入#组 */
				    		if(PinyinComparator4Customer.test(name) ){
				    			cusList.get(i).setLinkManPinyin(name.toUpperCase());
				    		}else{
				    			cusList.get(i).setLinkManPinyin("#");
				    		}
					
						}
					    // 数据排序
					    Collections.sort(cusList, new PinyinComparator4Customer());
					    
					    // The backup is taken after sorting, so restoring from it keeps the sorted
					    // order. It and the shown list are filled on the main thread, with the search
					    // text typed so far.
					    handler.post(new Runnable() {
					    	public void run() {
					    		mSaveCustomerList.addAll(cusList);
					    		searchList(searchEdit.getText().toString());
					    	}
					    });
						break;

					case 2:
					case 3:	
						List<User> useList = HaiTaoDBService.list(SearchContactActivity.this,User.class);
						int m;
				    	for (m = 0; m < useList.size(); m++) {
				    		String name = useList.get(m).getNamePinyin();
				    		/** 不符合的拼音归入#组 */
				    		if(PinyinComparator4Customer.test(name) ){
				    			useList.get(m).setNamePinyin(name.toUpperCase());
				    		}else{
				    			useList.get(m).setNamePinyin("#");
				    		}
					
						}
					    // 数据排序
					    Collections.sort(useList, new PinyinComparator4User());
					    
					    // Same hand-off as for customers: the backup is filled on the main thread
					    // and the current query is applied to it.
					    handler.post(new Runnable() {
					    	public void run() {
					    		mSaveUserList.addAll(useList);
					    		searchList(searchEdit.getText().toString());
					    	}
					    });
						break;
					}
	            	
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	            	// Posted after the fill runnable, so on the main thread the fill and search
	            	// run first and callBack then closes the dialog; it sits outside the try so
	            	// the dialog also closes when the read throws.
	            	handler.post(callBack);
	            }
	            
	        };
	        thread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
    
  }
	
	
	
	private void initView(){
		
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);			//中间List列表的点击事件                                     
		
		indexBar = (SideBar) findViewById(R.id.sideBar);	//侧边列表
		
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnRecord = (ImageView)findViewById(R.id.recordImg);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnAdd = (TextView)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		
		/** 搜索框文本发生变化的监听 */
		searchEdit = (EditText)findViewById(R.id.searchEdit);
		// Every text change re-runs searchList, so typing filters at once; before the load
		// finishes the backup is empty and any search shows nothing.
		searchEdit.addTextChangedListener(new SearchEditTextChange());
		
		/** 指示字母 */
		slideTvShow = (TextView) findViewById(R.id.slidShowTv);
		// The letter overlay starts hidden; the side bar receives it in initAdapter.
		slideTvShow.bringToFront();
		slideTvShow.setVisibility(View.INVISIBLE);
		
		/** 设置抬头 */
		headTv = (TextView) findViewById(R.id.headTv);
		headTv.setText(getResources().getString(R.string.head_choose) + headStr);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAdd:
			Intent intentImportContactsActivity = new Intent(
					SearchContactActivity.this,
					ImportContactsActivity.class);
			// Uses request code 2; onActivityResult here only forwards to the superclass.
			startActivityForResult(intentImportContactsActivity, 2);
			break;
		case R.id.btnSearch:
			// Applies the same filter as typing, to the current text.
			searchList(searchEdit.getText().toString());
			break;
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered shown list, so it names the row the user sees. For types 1
		// and 2 the result code is the type itself, and only type 1 also sends the linkman field.
		JsonObject jsonObject = new JsonObject();
		switch (type) {
		case 1:
			jsonObject.addProperty("name", mCustomerList.get(position).getName());
			jsonObject.addProperty("phoneNumber", mCustomerList.get(position).getLinkPhone());
			jsonObject.addProperty("linkman", mCustomerList.get(position).getLinkMan());
			jsonObject.addProperty("id", mCustomerList.get(position).getCustomerId());
			
			Intent intent1 = new Intent();
			intent1.putExtra("data", jsonObject.toString());
			setResult(type, intent1);
			finish();
			break;

		case 2:
			jsonObject.addProperty("name", mUserList.get(position).getName());
			jsonObject.addProperty("phoneNumber", mUserList.get(position).getTel());
			jsonObject.addProperty("id", mUserList.get(position).getUserId());
		
			Intent intent2 = new Intent();
			intent2.putExtra("data", jsonObject.toString());
			setResult(type, intent2);
			finish();
			break;
			
		case 3:
			jsonObject.addProperty("name", mUserList.get(position).getName());
			jsonObject.addProperty("phoneNumber", mUserList.get(position).getTel());
			jsonObject.addProperty("id", mUserList.get(position).getUserId());
		
			Intent intent = new Intent();
			intent.putExtra("data", jsonObject.toString());
			// Type 3 maps the caller's clickId extra 1, 2 or 3 to result codes 101, 102 or 103.
			switch (getIntent().getExtras().getInt("clickId")) {
			case 1:
				setResult(101, intent);
				finish();
				break;

			case 2:
				setResult(102, intent);
				finish();
				break;

			case 3:
				setResult(103, intent);
				finish();
				break;
			}
			break;
		}
		
		
	}
	
	/**
	 * 如果要进行模糊查询就还原mlist
	 * 就要把备份的数据导进去
	 */
	private void resetmCustomerList() {
		int i;
		// Clears in place rather than replacing the list because the adapter holds this same list
		// object.
		this.mCustomerList.clear();
		for(i=0 ; i< this.mSaveCustomerList.size(); i++ ){
			this.mCustomerList.add(this.mSaveCustomerList.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 如果要进行模糊查询就还原mlist
	 * 就要把备份的数据导进去
	 */
	private void resetmUserList() {
		int i;
		this.mUserList.clear();
		for(i=0 ; i< this.mSaveUserList.size(); i++ ){
			this.mUserList.add(this.mSaveUserList.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 *  根据输入的字符串 从list列表里面模糊搜索，得到相关结果
	 */
	private void searchList(String str){
		switch (type) {
		case 1:
			// A null or empty query just restores the full backup.
			if(str == null || str.length() == 0){
				resetmCustomerList();
			}else{
				resetmCustomerList();
				int i;
				int size = mCustomerList.size();
				// On removal i and size both step back so the element shifted into slot i is
				// checked next; e.g. with names Li, Wang, Liu and query "L", Wang at 1 is removed,
				// i returns to 0 then advances to 1 where Liu now sits, and size ends at 2.
				// Matching is a case-sensitive substring test on the name.
				for(i=0; i<size; i++){
					
					if(mCustomerList.get(i).getName().indexOf(str.toString()) == -1){
						mCustomerList.remove(i);
						i--;
						size--;
					}
					
				}
				
			}
			break;

		case 2:
		case 3:
			if(str == null || str.length() == 0){
				resetmUserList();
			}else{
				resetmUserList();
				int i;
				int size = mUserList.size();
				for(i=0; i<size; i++){
					
					if(mUserList.get(i).getName().indexOf(str.toString()) == -1){
						mUserList.remove(i);
						i--;
						size--;
					}
					
				}
				
			}
			break;
		}
		// The filtering above removed rows after resetting, so the list is told again.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 描述:  搜索框文本发生变化的监听
	 */
	class SearchEditTextChange implements TextWatcher{   

	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	    }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Receives the full new text on each change, not just the changed part.
			searchList(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {}  

	}

}
