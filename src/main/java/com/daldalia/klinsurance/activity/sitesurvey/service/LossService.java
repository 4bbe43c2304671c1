/*
 * Sends loss data to the survey server as named form properties, with the token stored in app
 * preferences. Each response is parsed into a DataBean. Every method catches any exception, prints
 * it and returns null, so callers must handle a null result. subLoss uploads the customer
 * signature file first and replaces the stored path with the upload's return value. It then
 * serialises the Loss and its items, newest first, into the request.
 */
package com.daldalia.klinsurance.activity.sitesurvey.service;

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
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.model.LossItemHistoryPrice;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LossService {

	/**
	 * 提交损失信息
	 */
	public DataBean subLoss(Context ctx,String lossId){
		// Stays null if any step throws, for example when no Loss row matches lossId or the upload
		// fails.
		DataBean result = null;
		try {
			List<HaitaoProperty> propertys= new ArrayList<HaitaoProperty>();
			Loss loss = HaiTaoDBService.singleLoadBySQL(ctx, Loss.class, "select * from Loss where loss_id='"+lossId+"'");
			// The upload runs before serialisation, so the JSON sent carries the uploaded file
			// reference instead of the local path; only the in-memory Loss changes, not its
			// database row.
			String originalFile = UploadUtil.uploadFile(new File(loss.getCustomerSignPath()),
					"https://app.survey-host.example:8092/klinsurance-service/fileUpload/fileUploadServlet",null);
			loss.setCustomerSignPath(originalFile);
			HaitaoProperty property = new HaitaoProperty("lossJson",HtGson.toJson(loss,new TypeToken<Loss>(){}));
			propertys.add(property);
			// Collects every item of this loss, newest first, to send with it as "lossItemJson".
			List<LossItem> lossList = HaiTaoDBService.list(ctx, LossItem.class, "select * from loss_item where loss_id='"+lossId+"' order by create_time desc ");
			HaitaoProperty property2 = new HaitaoProperty("lossItemJson", HtGson.toJson(lossList,new TypeToken<List<LossItem>>(){}));
			propertys.add(property2);
			// Without a stored token, null is passed and the request is still sent.
			String token = null;
			if(MyApplication.getInstance().getSpUtil().getToken() !=null){
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			// Passing null as the class means no typed data object is requested from the response.
			result = DataBean.toBean(HaiTaoHttpServiceHepler.httpPostResult("https://app.survey-host.example:8092/klinsurance-service/lossAction/addLoss", propertys, token), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 提交损失项目字典
	 */
	public DataBean subLossItemDict(Context ctx,LossItemDict losIemDict) {
		DataBean result = null;
		try {
			List<HaitaoProperty> propertys= new ArrayList<HaitaoProperty>();
			HaitaoProperty property = new HaitaoProperty("lossItemDictJson",HtGson.toJson(losIemDict,new TypeToken<LossItemDict>(){}));
			propertys.add(property);
			String token = null;
			if(MyApplication.getInstance().getSpUtil().getToken() !=null){
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult("https://app.survey-host.example:8092/klinsurance-service/lossItemDictAction/addLossItemDict", propertys, token);
			// The response is parsed with LossItemDict as its data type.
			result = DataBean.toBean(resultStr,LossItemDict.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据损失项目查询价格
	 */
	public DataBean findLossItemHistoryPriceByName(Context ctx,Integer page,String lossItemName) {
		DataBean result = null;
		try {
			List<HaitaoProperty> propertys= new ArrayList<HaitaoProperty>();
			HaitaoProperty property = new HaitaoProperty("itemName",lossItemName);
			propertys.add(property);
			// The page number is sent with the item name so the server can return one page of
			// history prices.
			HaitaoProperty property1 = new HaitaoProperty("page",page);
			propertys.add(property1);
			String token = null;
			if(MyApplication.getInstance().getSpUtil().getToken() !=null){
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult("https://app.survey-host.example:8092/klinsurance-service/lossItemHistoryPriceAction/findlossItemHistoryPricePage", propertys, token);
			// The response is parsed with LossItemHistoryPrice as its data type.
			result = DataBean.toBean(resultStr,LossItemHistoryPrice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
