/*
 * Collects a simple report's rows from the local database, uploads each local image and signature
 * file to the file servlet, swaps in the returned server paths, then posts everything as named
 * JSON form properties to the add-briefing endpoint. The order is the briefing, its loss links,
 * the link items, unsynced images, unsynced losses with their signature files, then those losses'
 * items. Every upload and the final post use the same token. An upload reply containing "failure"
 * or "error_token" ends the method early with an error bean, and any thrown exception makes it
 * return null.
 */
package com.daldalia.klinsurance.activity.report.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.http.UploadUtil;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新简易报案接口
 */
public class UploadSimpleReport {

	/**
	 * 上传简易报案及其定损、图片和客户签名信息
	 * @param context  上下文
	 * @param briefing  简易报案
	 * @return 服务端返回结果，出错时为null
	 */
	public DataBean<String> uploadTemplate(Context context, Briefing briefing) {
		// Stays null unless the final reply is parsed, so an exception caught below makes the
		// method return null rather than an error bean.
		DataBean<String>  result = null;
		try {
			// Stays null when no token is stored, and is passed unchanged to every upload and to
			// the final post.
			String token = null;
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			
			// Form properties for the single final post, each a name plus JSON text. Properties
			// are added in the order the data is gathered.
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			
			HaitaoProperty briefingProperty = new HaitaoProperty("briefingJson", HtGson.toJson(briefing,
					new TypeToken<Briefing>() {
					}));
			propertys.add(briefingProperty);
			

			// Loss links for this briefing, matched by its id. A non-null list is sent even when
			// it is empty, unlike the four lists below, which are sent only when non-empty.
			List<BriefingLoss> briefingLossList = HaiTaoDBService.list(context,
					BriefingLoss.class, "select * from Briefing_Loss where briefing_id ='" + briefing.getBriefingId() + "'");
			
			if(briefingLossList != null){
				HaitaoProperty briefingLossListProperty = new HaitaoProperty("briefingLossListJson", HtGson.toJson(briefingLossList,
						new TypeToken<List<BriefingLoss>>() {
						}));
				propertys.add(briefingLossListProperty);
				
			}
			
			
			// These accumulators stay empty when their queries return null, which keeps their
			// properties out of the request.
			List<BriefingLossItem>  briefingLossItemListJson = new ArrayList<BriefingLossItem>();
			List<BriefingLossImage>  briefingLossImageListJson = new ArrayList<BriefingLossImage>();
			List<Loss>  lossListJson = new ArrayList<Loss>();
			List<LossItem>  lossItemListJson = new ArrayList<LossItem>();
			
			
			List<BriefingLossItem> briefingLossItemList = HaiTaoDBService.list(context,
					BriefingLossItem.class,
					"select * from Briefing_Loss_Item where  briefing_loss_id in (select briefing_loss_id from Briefing_Loss where briefing_id ='"
						+ briefing.getBriefingId() + "')");
			if(briefingLossItemList != null){
				
				briefingLossItemListJson.addAll(briefingLossItemList);
				
			}
			
			// Only images with is_synced = 0 are fetched, so images already synced are neither
			// uploaded nor sent.
			List<BriefingLossImage> briefingLossImageList = HaiTaoDBService.list(context,
					BriefingLossImage.class,
					"select * from Briefing_Loss_Image where   is_synced = 0  and briefing_loss_id in (select briefing_loss_id from Briefing_Loss where briefing_id ='"
						+ briefing.getBriefingId() + "')");
			if(briefingLossImageList != null){
				for (int i = 0; i < briefingLossImageList.size(); i++) {
					
					
					// Uploads only when isDelete is set and is not "1". Images whose flag is null
					// or "1" skip the upload but are still added to the JSON list below with their
					// paths unchanged.
					if(!(briefingLossImageList.get(i).getIsDelete() == null || briefingLossImageList.get(i).getIsDelete().equals("1"))){
						// Keeps the local path before setImage overwrites it, so it can be
						// compared with the original image path.
						String tempImage = briefingLossImageList.get(i).getImage();
						
						File file = new File(briefingLossImageList.get(i).getImage());
						String resultFile = UploadUtil.uploadFile(file,
								"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
						// The reply is checked for "failure" first, then for "error_token";
						// anything else is taken as the server path. A null reply would throw on
						// contains and end in the catch, so the method would return null.
						if (resultFile.contains("failure")) {
							DataBean<String> errorResult = new DataBean<String>();
							errorResult.setErrorMsg("图片上传失败");
							return errorResult;
						} else if (resultFile.contains("error_token")) {
							DataBean<String> errorResult = new DataBean<String>();
							errorResult.setErrorMsg("error_token");
							return errorResult;
						}else{
							
							// From here image holds the server path, not the local file.
							briefingLossImageList.get(i).setImage(resultFile);
							
							// When the image and the original image are the same local file, the
							// uploaded path is reused rather than uploading the file a second
							// time.
							if(tempImage.equals(briefingLossImageList.get(i).getOriginalImage())){
								
								briefingLossImageList.get(i).setOriginalImage(resultFile);
								
							}else{
								
								// The original is a separate file, so it gets its own upload and
								// the same two reply checks.
								File originalFile = new File(briefingLossImageList.get(i).getOriginalImage());
								String originalResultFile = UploadUtil.uploadFile(originalFile,
										"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet", token);
								if (originalResultFile.contains("failure")) {
									DataBean<String> errorResult = new DataBean<String>();
									errorResult.setErrorMsg("图片上传失败");
									return errorResult;
								} else if (originalResultFile.contains("error_token")) {
									DataBean<String> errorResult = new DataBean<String>();
									errorResult.setErrorMsg("error_token");
									return errorResult;
								}else{
									
									briefingLossImageList.get(i).setOriginalImage(originalResultFile);
									
								}
							}
							
						}
					}	
					
					
				}
				
				// Adds the whole list, including images whose upload was skipped by the isDelete
				// check.
				briefingLossImageListJson.addAll(briefingLossImageList);
			}
			
		// Only unsynced losses linked to this briefing are fetched.
		List<Loss> lossList = HaiTaoDBService.list(context,
					Loss.class,
					"select * from Loss where loss_id  in (select loss_id from Briefing_Loss where briefing_id ='"
						+ briefing.getBriefingId() + "') and is_synced=0");
			
			if(lossList != null ){
				
				for (int i = 0; i < lossList.size(); i++) {
					
					// Each of the four signature fields holds comma-separated local paths. Every
					// path is uploaded and the field is replaced by the server paths joined in the
					// same order, e.g. "s1.png,s2.png" becomes "u1,u2". Empty fields are left
					// untouched.
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i)
							.getCustomerSignPath())) {
						String[] customerSignPathArr = lossList.get(i)
								.getCustomerSignPath().split(",");
						
						String resultFile = "";
						// split drops trailing empty strings, so "s1.png," yields one path and one
						// upload.
						for (int j = 0; j < customerSignPathArr.length; j++) {
							File file = new File(customerSignPathArr[j]);
							String uploadedPath = UploadUtil.uploadFile(file,
									"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet",
									token);
							// Returning here leaves files uploaded earlier in this call on the
							// server; nothing is undone.
							if (uploadedPath.contains("failure")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("图片上传失败");
								return errorResult;
							} else if (uploadedPath.contains("error_token")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("error_token");
								return errorResult;
							} else {
								resultFile = resultFile + uploadedPath;
								// The comma goes only between entries, so the joined value has no
								// trailing comma.
								if (j < customerSignPathArr.length - 1) {
									resultFile = resultFile + ",";
								}
							}
						}
						lossList.get(i).setCustomerSignPath(resultFile);
					}
					
					
					// Second signature field, handled with the same upload, check and join steps.
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i)
							.getCustomerSignPath2())) {
						String[] customerSignPathArr = lossList.get(i)
								.getCustomerSignPath2().split(",");
						
						String resultFile = "";
						for (int j = 0; j < customerSignPathArr.length; j++) {
							File file = new File(customerSignPathArr[j]);
							String uploadedPath = UploadUtil.uploadFile(file,
									"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet",
									token);
							if (uploadedPath.contains("failure")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("图片上传失败");
								return errorResult;
							} else if (uploadedPath.contains("error_token")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("error_token");
								return errorResult;
							} else {
								resultFile = resultFile + uploadedPath;
								if (j < customerSignPathArr.length - 1) {
									resultFile = resultFile + ",";
								}
							}
						}
						lossList.get(i).setCustomerSignPath2(resultFile);
					}
					
					
					
					// Third signature field, same steps as the first.
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i)
							.getCustomerSignPath3())) {
						String[] customerSignPathArr = lossList.get(i)
								.getCustomerSignPath3().split(",");
						
						String resultFile = "";
						for (int j = 0; j < customerSignPathArr.length; j++) {
							File file = new File(customerSignPathArr[j]);
							String uploadedPath = UploadUtil.uploadFile(file,
									"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet",
									token);
							if (uploadedPath.contains("failure")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("图片上传失败");
								return errorResult;
							} else if (uploadedPath.contains("error_token")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("error_token");
								return errorResult;
							} else {
								resultFile = resultFile + uploadedPath;
								if (j < customerSignPathArr.length - 1) {
									resultFile = resultFile + ",";
								}
							}
						}
						lossList.get(i).setCustomerSignPath3(resultFile);
					}
					
					
					
					// Fourth signature field, same steps as the first.
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i)
							.getCustomerSignPath4())) {
						String[] customerSignPathArr = lossList.get(i)
								.getCustomerSignPath4().split(",");
						
						String resultFile = "";
						for (int j = 0; j < customerSignPathArr.length; j++) {
							File file = new File(customerSignPathArr[j]);
							String uploadedPath = UploadUtil.uploadFile(file,
									"https://app.insurer.example:8092/klinsurance-service/fileUpload/fileUploadServlet",
									token);
							if (uploadedPath.contains("failure")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("图片上传失败");
								return errorResult;
							} else if (uploadedPath.contains("error_token")) {
								DataBean<String> errorResult = new DataBean<String>();
								errorResult.setErrorMsg("error_token");
								return errorResult;
							} else {
								resultFile = resultFile + uploadedPath;
								if (j < customerSignPathArr.length - 1) {
									resultFile = resultFile + ",";
								}
							}
						}
						lossList.get(i).setCustomerSignPath4(resultFile);
					}
					
				}
				// Adds every unsynced loss, with or without signatures, now carrying server paths.
				lossListJson.addAll(lossList);
				
				
				// Queried only when the loss query returned non-null. Items are filtered by their
				// own is_synced flag, not the loss's, so an item can be sent even if its loss was
				// already synced.
				List<LossItem> lossItemList = HaiTaoDBService.list(context,
						LossItem.class,
						"select * from Loss_Item where loss_id in (select loss_id from Briefing_Loss where briefing_id ='"
							+ briefing.getBriefingId() + "') and is_synced=0");
				if(lossItemList != null){
					lossItemListJson.addAll(lossItemList);
				}
				
			}
			
			// Property names differ from the variable names: items are sent as
			// "briefingLossItemJson". The server reads each part by these names.
			if(briefingLossItemListJson.size() > 0){
				HaitaoProperty briefingLossListItemProperty = new HaitaoProperty("briefingLossItemJson", HtGson.toJson(briefingLossItemListJson,
						new TypeToken<List<BriefingLossItem>>() {
						}));
				propertys.add(briefingLossListItemProperty);
			}
			if(briefingLossImageListJson.size() > 0){
				HaitaoProperty briefingLossListImageProperty = new HaitaoProperty("briefingLossImageListJson", HtGson.toJson(briefingLossImageListJson,
						new TypeToken<List<BriefingLossImage>>() {
						}));
				propertys.add(briefingLossListImageProperty);
			}
			if(lossListJson.size() > 0){
				HaitaoProperty lossListProperty = new HaitaoProperty("lossListJson", HtGson.toJson(lossListJson,
						new TypeToken<List<Loss>>() {
						}));
				propertys.add(lossListProperty);
				
			}
			if(lossItemListJson.size() > 0){
				HaitaoProperty lossItemListProperty = new HaitaoProperty("lossItemListJson", HtGson.toJson(lossItemListJson,
						new TypeToken<List<LossItem>>() {
						}));
				propertys.add(lossItemListProperty);
				
			}
			
			
			// One post carries every property. Upload errors never reach this point because they
			// return earlier.
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult(
					"https://app.insurer.example:8092/klinsurance-service/briefingAction/addBriefing", propertys, token);
			// The reply text is turned into the result bean, and this is the only place result is
			// set.
			result = DataBean.toBean(resultStr, String.class);
		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller sees only a null result.
			e.printStackTrace();
		}

		return result;
	}

}
