/*
 * Shows the ten newest stored local messages of the type given in the "type" extra, and returns
 * the tapped message's text to the caller as the activity result. onCreate reads the extra,
 * initView binds the list and back button, and initAdapter then queries the database and fills the
 * list.
 */
package com.daldalia.klinsurance.activity.localMessgae;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.localMessgae.adapter.LocalMessageAdapter;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LocalMessage;

import java.util.List;

public class LocalMessageActivity extends Activity {
	
	private ListView listView;

	private LocalMessageAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_message);
		// Read before initAdapter, which builds its query from it; a missing extra leaves it null,
		// which the string concatenation turns into the text null inside the quotes.
		type = getIntent().getStringExtra("type");
		initView();
		initAdapter();
	}
	private String type;
	
	private void initAdapter() {
		// quotes are doubled so the extra cannot break out of the SQL literal
		String safeType = type == null ? null : type.replace("'", "''");
		// Selects rows of that type, newest create_time first, at most ten starting from offset 0.
		List<LocalMessage> list = HaiTaoDBService
				.list(LocalMessageActivity.this,LocalMessage.class,"select * from Local_Message where type='"+safeType+"' order by create_time desc limit 0,10");
		mAdapter = new LocalMessageAdapter(LocalMessageActivity.this, list);
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		listView.setOnItemClickListener(new MessageItemListener());
	}
	
	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		btnBack = (ImageView) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalMessageActivity.this.finish();
			}
		});
	}
	
	private ImageView btnBack;
	
	class MessageItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The returned text comes from the row's acciName view, so it is whatever the adapter
			// placed there for that row.
			TextView mesage = (TextView)view.findViewById(R.id.acciName);
			Intent data = new Intent();
			data.putExtra("localMessage", mesage.getText().toString());
			setResult(Activity.RESULT_OK, data);
			LocalMessageActivity.this.finish();
			
		}
		
	} 
	
}
