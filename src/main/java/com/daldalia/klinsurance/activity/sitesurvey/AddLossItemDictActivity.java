/*
 * Collects a new loss-item dictionary entry from a form and submits it through the base form
 * activity. Tapping the parent label opens LossItemTreeSelectActivity in "add" mode, and
 * onActivityResult keeps the chosen node id as the parent code, while the unit and flag labels are
 * filled by selection dialogs. sub() validates the fields, builds the LossItemDict into a field
 * and calls onSubmitFormDataListener(0). executeSubmitFormData sends that entry and keeps the
 * reply in result, which saveDatalocality reads to store the returned entry locally and close the
 * screen. The entry must therefore be built by sub() before executeSubmitFormData runs.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.service.LossService;
import com.daldalia.klinsurance.comm.activity.HaiTaoBaseFormActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.ui.FlagSelectDialog;
import com.daldalia.klinsurance.ui.NumeraireSelectDialog;
import com.daldalia.klinsurance.ui.recordalert.RecordAlertDialog;

import java.util.Date;

public class AddLossItemDictActivity extends HaiTaoBaseFormActivity {
	private EditText remark;
	private LossItemDict losIemDict;
	private EditText name,numeraireCodeEditText;
	private EditText price_unit;
	private TextView pname, numeraire, flag;
	private RelativeLayout r_numeraireCode;
	private Button btnSave;
	private ImageView btnBack;
	private Integer Pcode;
	private FlagSelectDialog flagSelectDialog;
	private RecordAlertDialog recordAlertDialog;
	private ImageView accidentDisribeRecordBtn;
	private NumeraireSelectDialog numeraireSelectDialog;
	/**
	 * Sent as the entry's flag. It starts as "1" and is public, so code outside this class can
	 * change it.
	 */
	public String flagCode = "1";
	/**
	 * Sent as the entry's unit code. sub() sets it to "other" when the typed unit is used;
	 * otherwise it keeps whatever was assigned from outside, which is null by default.
	 */
	public String numeraireCode;
	/**
	 * Set by executeSubmitFormData and read by saveDatalocality. It stays null until a submission
	 * runs.
	 */
	private DataBean result = null; // 执行接口回传原始数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loss_item_dict);
		remark = (EditText) findViewById(R.id.remark);
		numeraireCodeEditText = (EditText)findViewById(R.id.numeraireCodeEditText);
		name = (EditText) findViewById(R.id.name);
		price_unit = (EditText) findViewById(R.id.price_unit);
		pname = (TextView) findViewById(R.id.pname);
		numeraire = (TextView) findViewById(R.id.numeraire);
		flag = (TextView) findViewById(R.id.flag);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		accidentDisribeRecordBtn = (ImageView)findViewById(R.id.accidentDisribeRecordBtn);
		accidentDisribeRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recording dialog is created on first use and reused after that. The remark
				// field is passed to it as its target.
				if(recordAlertDialog==null){
					recordAlertDialog = new RecordAlertDialog(AddLossItemDictActivity.this);
				}		
				recordAlertDialog.startRecordDialog(remark);
			}
		});
		r_numeraireCode = (RelativeLayout)findViewById(R.id.r_numeraireCode);
		pname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddLossItemDictActivity.this, LossItemTreeSelectActivity.class);
				intent.putExtra("type", "add");
				// onActivityResult checks request code 6789. The "add" type makes the tree return
				// any node it is given, not only leaves.
				startActivityForResult(intent, 6789);
			}
		});
		numeraire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once and reused. The dialog gets both the unit label and r_numeraireCode.
				if (numeraireSelectDialog == null) {
					numeraireSelectDialog = new NumeraireSelectDialog(
							AddLossItemDictActivity.this);
				}
				numeraireSelectDialog.showInsuranceLiabilityDialog(numeraire,r_numeraireCode);
			}
		});
		flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flagSelectDialog == null) {
					flagSelectDialog = new FlagSelectDialog(AddLossItemDictActivity.this);
				}
				flagSelectDialog.showInsuranceLiabilityDialog(flag);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sub();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 类型选择返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String resultName = "";
		// If the picker is cancelled, the previously chosen parent and its label are kept.
		if (resultCode == RESULT_OK && requestCode == 6789) {
			// The tree sends the node id as a string under "resultCod", so it is parsed back to an
			// integer here. A value that is not numeric would throw NumberFormatException.
			Pcode = Integer.parseInt(data.getStringExtra("resultCod"));
			resultName = data.getStringExtra("resultName");
			pname.setText(resultName);
		}
	}

	public void sub() {
		// A parent that was never picked is stored as 0, which makes the new entry a top-level
		// one.
		if (Pcode == null || Pcode.equals(""))
			Pcode = 0;
		String sname = name.getText().toString();
		if (sname == null || sname.equals("")) {
			Toast.makeText(this, "请填写名称", Toast.LENGTH_SHORT).show();
			return;
		}
		String sprice_unit = price_unit.getText().toString();
		if (sprice_unit == null || sprice_unit.equals("")) {
			Toast.makeText(this, "请填写单价单位", Toast.LENGTH_SHORT).show();
			return;
		}
		String snumeraire = numeraire.getText().toString();
		if (snumeraire == null || snumeraire.equals("")) {
			Toast.makeText(this, "请选择定价单位", Toast.LENGTH_SHORT).show();
			return;
		}
		// Choosing "其他" in the unit dialog switches to the unit typed in numeraireCodeEditText.
		// That text becomes the unit message, and the code becomes "other".
		if(snumeraire.equals("其他")){
			snumeraire = numeraireCodeEditText.getText().toString();
			if(snumeraire == null || snumeraire.equals("")){
				Toast.makeText(this, "请输入定价单位", Toast.LENGTH_SHORT).show();
				return;
			}
			numeraireCode = "other";
		}
		// A new entry is built on every tap. A second tap after a failed save therefore sends a
		// fresh object with a new create time.
		losIemDict = new LossItemDict();
		losIemDict.setCreateTime(new Date());
		losIemDict.setLossItemDictPid(Pcode);
		losIemDict.setName(sname);
		losIemDict.setNumeraireMsg(snumeraire);
		losIemDict.setNumeraire(numeraireCode);
		losIemDict.setPriceUnit(sprice_unit);
		losIemDict.setFlag(flagCode);
		if (remark.getText() != null)
			losIemDict.setRemark(remark.getText().toString());
		// Starts unsynced. On success, saveDatalocality stores the object the server returned
		// instead of this one.
		losIemDict.setSynced(false);
		
		/**
		 * 执行提交任务
		 */
		onSubmitFormDataListener(0);
	}

	@Override
	public void executeSubmitFormData() {
		// Runs the remote call and keeps its DataBean in result for saveDatalocality.
		result =new LossService().subLossItemDict(this, losIemDict);
	}

	@Override
	public void saveDatalocality(Integer type) {
		// Only type 2 with a non-null, successful reply saves. Any other type, a null result or a
		// failed reply shows the network error and leaves the form open for another try.
		if (type == 2 && result!=null && result.isSuccess()) {// 接口请求成功
			// The server's copy, not the one built in sub(), is written to the local database
			// before the screen closes.
			losIemDict = (LossItemDict) result.getData();
			HaiTaoDBService.saveOrUpdate(this, losIemDict);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		} 
	}
}
