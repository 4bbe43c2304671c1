/*
 * Uploads one locally stored survey record and its loss data to the server. The record is loaded
 * by id. Each of its four customer-signature fields that is not empty then has its comma-separated
 * local image paths uploaded one by one, and the field is replaced by the server's responses. The
 * updated record, its record-loss links, the linked losses and their loss items are serialized
 * into JSON form fields and posted in one request. The reply is parsed into a DataBean. An upload
 * reporting failure or a token error ends the call early with an error bean.
 */
package com.daldalia.klinsurance.activity.surveyRecord.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.http.UploadUtil;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.model.SurveyRecordLoss;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyRecordService {
	/**
	 * Returns null when any exception is thrown inside the try block, because result is only
	 * assigned just before an early return or by the final parse; callers must handle a null bean
	 * as well as one carrying an error message.
	 */
	public  DataBean<String> uploadSurveyRecord(Context cxt, String surveyRecordId){
		DataBean<String> result = null;
		// The token stays null when none is stored, and is passed as it is to every upload and to
		// the final post.
		String token = null;
		if(MyApplication.getInstance().getSpUtil().getToken()!=null){
			 token = MyApplication.getInstance().getSpUtil().getToken();
		}
		String sqlString = "select * from Survey_Record where survey_record_id='"+surveyRecordId+"'";
		List<SurveyRecord> surveyRecords = HaiTaoDBService.list(cxt, SurveyRecord.class, sqlString);
		// The record must exist locally: this lookup sits outside the try, so an empty result list
		// makes get(0) throw to the caller instead of returning a bean.
		SurveyRecord surveyRecord = surveyRecords.get(0);
		try {
			List<HaitaoProperty>  propertys = new ArrayList<HaitaoProperty> ();
			
			if(HaiTaoCommonStrTools.isNotEmpty(surveyRecord.getCustomerSignPath())) {
				File file;
				// Each path is uploaded in order and its response appended, with commas only
				// between entries, so "a.png,b.png" becomes "r1,r2" where r1 and r2 are the two
				// upload responses.
				String[] imgagelist = surveyRecord.getCustomerSignPath().split(",");
				String resultString = "";
				for (int i = 0; i < imgagelist.length; i++) {
					file = new File(imgagelist[i]);
					String response = UploadUtil.uploadFile(file,
							"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
					// A response containing "failure" is checked before "error_token". Either one
					// stops the loop and returns at once, so later paths and later signature
					// fields are not uploaded and the final post is never sent.
					if (response != null && response.contains("failure")) { 
						result = new DataBean<>();
						result.setErrorMsg("图片上传失败");
						return result;
					}
					if(response != null && response.contains("error_token")){
						result = new DataBean<>();
						result.setErrorMsg("error_token");
						return result; 
					}
					resultString += response;
					if (i < imgagelist.length - 1) {
						resultString += ",";
					}
				}
				// Replacing the field here, before serialization below, is what makes the posted
				// JSON carry the upload responses instead of device paths.
				surveyRecord.setCustomerSignPath(resultString);
			}
			
			// Same upload-and-replace steps as the first signature field, applied to the second.
			if(HaiTaoCommonStrTools.isNotEmpty(surveyRecord.getCustomerSignPath2())) {
				File file;
				String[] imgagelist = surveyRecord.getCustomerSignPath2().split(",");
				String resultString = "";
				for (int i = 0; i < imgagelist.length; i++) {
					file = new File(imgagelist[i]);
					String response = UploadUtil.uploadFile(file,
							"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
					if (response != null && response.contains("failure")) { 
						result = new DataBean<>();
						result.setErrorMsg("图片上传失败");
						return result;
					}
					if(response != null && response.contains("error_token")){
						result = new DataBean<>();
						result.setErrorMsg("error_token");
						return result; 
					}
					resultString += response;
					if (i < imgagelist.length - 1) {
						resultString += ",";
					}
				}
				surveyRecord.setCustomerSignPath2(resultString);
			}
			
			// Same upload-and-replace steps, applied to the third signature field.
			if(HaiTaoCommonStrTools.isNotEmpty(surveyRecord.getCustomerSignPath3())) {
				File file;
				String[] imgagelist = surveyRecord.getCustomerSignPath3().split(",");
				String resultString = "";
				for (int i = 0; i < imgagelist.length; i++) {
					file = new File(imgagelist[i]);
					String response = UploadUtil.uploadFile(file,
							"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
					if (response != null && response.contains("failure")) { 
						result = new DataBean<>();
						result.setErrorMsg("图片上传失败");
						return result;
					}
					if(response != null && response.contains("error_token")){
						result = new DataBean<>();
						result.setErrorMsg("error_token");
						return result; 
					}
					resultString += response;
					if (i < imgagelist.length - 1) {
						resultString += ",";
					}
				}
				surveyRecord.setCustomerSignPath3(resultString);
			}
			
			// Same upload-and-replace steps, applied to the fourth signature field.
			if(HaiTaoCommonStrTools.isNotEmpty(surveyRecord.getCustomerSignPath4())) {
				File file;
				String[] imgagelist = surveyRecord.getCustomerSignPath4().split(",");
				String resultString = "";
				for (int i = 0; i < imgagelist.length; i++) {
					file = new File(imgagelist[i]);
					String response = UploadUtil.uploadFile(file,
							"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
					if (response != null && response.contains("failure")) { 
						result = new DataBean<>();
						result.setErrorMsg("图片上传失败");
						return result;
					}
					if(response != null && response.contains("error_token")){
						result = new DataBean<>();
						result.setErrorMsg("error_token");
						return result; 
					}
					resultString += response;
					if (i < imgagelist.length - 1) {
						resultString += ",";
					}
				}
				surveyRecord.setCustomerSignPath4(resultString);
			}
			
			// The record is always sent under surveyRecordJson. The three lists below are added
			// only when their query returns rows, so the request can omit those keys.
			HaitaoProperty property = new HaitaoProperty("surveyRecordJson", HtGson.toJson(surveyRecord, new TypeToken<SurveyRecord>() {}));
			propertys.add(property);
			
			List<SurveyRecordLoss> surveyRecordLoss = HaiTaoDBService.list(cxt, SurveyRecordLoss.class, "select * from Survey_Record_Loss where survey_record_id='" + surveyRecord.getSurveyRecordId() + "'");
			if(surveyRecordLoss!=null&&surveyRecordLoss.size()>0){
				HaitaoProperty pro = new HaitaoProperty("surveyRecordLossListJson", HtGson.toJson(surveyRecordLoss, new TypeToken<List<SurveyRecordLoss>>() {}));
				propertys.add(pro);
			}
			// Losses are selected through the Survey_Record_Loss link table, and loss items in
			// turn through those losses, so all three lists describe the same survey record.
			List<Loss> lossList = HaiTaoDBService.list(cxt, Loss.class, "select * from Loss where loss_id  in (select loss_id from Survey_Record_Loss where survey_record_id='" + surveyRecord.getSurveyRecordId() + "')");
			if(lossList!=null&&lossList.size()>0){
				HaitaoProperty pro = new HaitaoProperty("lossListJson", HtGson.toJson(lossList, new TypeToken<List<Loss>>() {}));
				propertys.add(pro);
			}
			List<LossItem> lossItemList = HaiTaoDBService.list(cxt, LossItem.class, " select * from  Loss_Item where loss_id in  (select loss_id from Loss where loss_id  in (select loss_id from Survey_Record_Loss where survey_record_id='" + surveyRecord.getSurveyRecordId() + "'))");
			if(lossItemList!=null&&lossItemList.size()>0){
				HaitaoProperty pro = new HaitaoProperty("lossItemListJson", HtGson.toJson(lossItemList, new TypeToken<List<LossItem>>() {}));
				propertys.add(pro);
			}
			// All collected form fields go out in this single post, together with the same token
			// used for the uploads.
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult("https://app.insurer.example:8092/klinsurance-service/surveyRecordAction/addSurveyRecord", propertys, token);
			// The reply is parsed with String as the data type; a parse failure falls into the
			// catch and yields null.
			result =  DataBean.toBean(resultStr, String.class);
		} catch (Exception e) {
			return result;
		} 
		
		return result;
		
		
	}
}
