/*
 * Lets the user pick one or more losses of a project, filtered by place text, and copies each
 * picked loss with its items and item images into briefing records. onCreate loads the project's
 * losses newest first into a shown list and a backup, and resets the static choiceList so every
 * position starts unchecked. Taps toggle the entry for their position, searches rebuild the shown
 * list from the backup and clear all choices, and the confirm button writes the copies and returns
 * their ids with result code 500.
 */
package com.daldalia.klinsurance.activity.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.SurveyPositionAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述： 标的信息Activity  调查模块 查勘信息中的查勘位置 选择框中 
 *       跳转到的Activity
 */
public class SurveyPositionActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView btnBack;
	private Button btnSearch;
	private TextView btnSure;
	private EditText searchEdit;
	private ListView mListView;
	
	/** 显示的栏目列表 */
	private List<Loss> useResetShowList;
	/**
	 * The adapter's list, filtered in place by searchList from useResetShowList, which keeps the
	 * full query result.
	 */
	private List<Loss> showList;		
	
	/** 适配器 */
	private SurveyPositionAdapter mAdapter;
	
	/** 用于判断哪个Item被点击的Map，默认为false */
	public static Map<Integer, Boolean> choiceList;		
	
	/** 判断是否闭合这个Activity */
	public static boolean isCloseSelf ;
	
	/** 调查++**/
	private BriefingLoss briefingLoss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_position);
		// Reset on each creation because the field is static and outlives earlier instances.
		isCloseSelf = false;
	    // Must precede initAdapter, which hands showList to the adapter.
	    getShowList();
		initView();
		initAdapter();
		
		
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		btnSure = (TextView) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		//提交
		
		searchEdit = (EditText) findViewById(R.id.searchEdit);
	    searchEdit.addTextChangedListener(new SearchEditTextChange());
		
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		
	}

	private void initAdapter(){
		mAdapter = new SurveyPositionAdapter(showList, this);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取显示列表的方法
	 */
	private void getShowList() {
		
		List<Loss> mList = HaiTaoDBService.list(this, Loss.class, 
				getSqlString());
		
    	showList = new ArrayList<Loss>();
    	useResetShowList = new ArrayList<Loss>();
		int i;
    	for(i =0 ; i < mList.size(); i++){
				showList.add(mList.get(i));
		}
		for(i = 0 ; i< showList.size() ; i++){
			useResetShowList.add(showList.get(i));
		}
		
		// choiceList keys are positions in showList, so the map is rebuilt whenever showList
		// changes.
		setChoiceList4ShowList();
	}

	/**
	 * 重设置列表	
	 */
	private void resetShowList() {
		showList.clear();
		for(int i = 0 ; i < useResetShowList.size(); i++){
			showList.add(useResetShowList.get(i));
		}
	}

	private String getSqlString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("SELECT * FROM ");
		sbf.append("loss");
		sbf.append(" where project_id = ");
		// The projectId extra is quoted and escaped by sqlEscapeString, so an id containing a
		// quote stays one string literal.
		sbf.append(DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getExtras().getString("projectId"))));
		sbf.append(" order by create_time desc");
		return sbf.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnSure:
			saveDataToDb();
			break;
		
		case R.id.btnSearch:
			searchList(searchEdit.getText().toString());
			break;
			
		default:
			break;
		}
	}

	/**
	 * 设置ChoiceList 在showList 中
	 */
	@SuppressLint("UseSparseArrays")
	public void setChoiceList4ShowList(){
		choiceList = new HashMap<Integer, Boolean>();
		int i;
		// Keys run 0 to size-1, all false; an empty list gives an empty map, so saving writes
		// nothing and returns an empty id string.
		for( i = 0 ; i < showList.size(); i++ ){
			choiceList.put(i, false);
		}
	}	
	
	/**
	 *  根据输入的字符串 从list列表里面模糊搜索，得到相关结果
	 */
	private void searchList(String str){
	
		// Always starts from the full backup, so each search replaces the previous one instead of
		// narrowing it.
		resetShowList();
		
		int i;
		int size = showList.size();
		for(i=0; i<size; i++){			
			// indexOf("") is 0, so an empty query keeps every row; stepping i and size back after
			// a removal keeps the shifted element from being skipped.
			if(showList.get(i).getPlace().indexOf(str) == -1){
				showList.remove(i);
				i--;
				size--;
			}
		}
		// Choices made before the search are dropped, since positions no longer refer to the same
		// losses.
		setChoiceList4ShowList();
		mAdapter.notifyDataSetChanged();
	}
	
	class SearchEditTextChange implements TextWatcher{   

	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	    }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			searchList(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {}  

	}
	
	/**调查++保存到数据库，
	 *  briefingLoss、briefinglossItem和briefinglossImage数据一块保存到数据库
	 */
	private void saveDataToDb(){
		String briefingLossId ="";
		List<LossItem> lossItemList;
		List<LossItemImage> lossItemImageList;
		BriefingLossItem lossItem;
		BriefingLossImage lossItemiamge ;
		// Iterates positions of the current showList, so only checked rows that are still shown
		// are saved.
		for(int i =0 ; i<choiceList.size() ; i++){
			if(choiceList.get(i)){
				/**保存briefingLoss数据*/
				briefingLoss = new BriefingLoss();
				// Each picked loss gets a fresh id; the ids are joined with a trailing comma, e.g.
				// two picks give "id1,id2,".
				briefingLoss.setBriefingLossId(HaiTaoCommonStrTools.createUUID(false));
				briefingLoss.setCreateTime(new Date());
				briefingLoss.setBriefingId(getIntent().getExtras().getString("briefingId"));
				briefingLoss.setLossId(showList.get(i).getLossId());
				briefingLossId+=briefingLoss.getBriefingLossId()+",";
				
				/**循环找出lossItem数据*/
				lossItemList = HaiTaoDBService.list(this, LossItem.class,
						"SELECT * FROM "
								+ "loss_item "
								+ " where loss_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(showList.get(i).getLossId())));
				// Each item of the source loss becomes a briefing item under the new briefing
				// loss, marked unsynced.
				for(int j =0 ; j < lossItemList.size() ; j++)
				{
					/**保存briefinglossItem数据*/
					lossItem = new BriefingLossItem();
					lossItem.setBriefingLossId(briefingLoss.getBriefingLossId());
					lossItem.setBriefingLossItemId(HaiTaoCommonStrTools.createUUID(false));
					lossItem.setCreateTime(new Date());
					lossItem.setLossItemId(lossItemList.get(j).getLossItemId());
					lossItem.setLossId(showList.get(i).getLossId());
					lossItem.setSynced(false);
					HaiTaoDBService.saveOrUpdate(this, lossItem);
					/**循环找出briefinglossImage数据*/
					lossItemImageList = HaiTaoDBService.list(this, LossItemImage.class,
							"SELECT * FROM "
									+ "Loss_Item_Image "
									+ " where loss_item_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(lossItem.getLossItemId())));
					for(int g =0 ; g < lossItemImageList.size() ; g++)
					{
						/**保存briefinglossImage数据*/
						lossItemiamge =  new BriefingLossImage();
						lossItemiamge.setBriefingLossId(briefingLoss.getBriefingLossId());
						lossItemiamge.setBriefingLossImageId(HaiTaoCommonStrTools.createUUID(false));
						lossItemiamge.setCreateTime(new Date());
						lossItemiamge.setOriginalImage(lossItemImageList.get(g).getOriginalImage());
						lossItemiamge.setImage(lossItemImageList.get(g).getImage());
						lossItemiamge.setDescription(lossItemImageList.get(g).getDescription());
						// imageOrder is the image's index in the query result for its item,
						// restarting at 0 for each item.
						lossItemiamge.setImageOrder(g);
						lossItemiamge.setSynced(false);
						HaiTaoDBService.saveOrUpdate(this, lossItemiamge);
					}
				}
				
				// The parent row is saved after all its items and images.
				HaiTaoDBService.saveOrUpdate(this, briefingLoss);
			}
		}
		
		Intent data  = new Intent();
		data.putExtra("briefingLossId", briefingLossId);
		// Result code 500 is sent even when nothing was chosen, then with an empty id string.
		setResult(500, data);
		finish();
	}

	

	@Override
	protected void onResume() {
		super.onResume();

	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// position indexes the current showList, matching choiceList's keys since both are rebuilt
		// together.
		boolean checked = choiceList.get(position);
		checked = !checked;
		choiceList.put(position, checked);
		mAdapter.notifyDataSetChanged();
	
	}
}
