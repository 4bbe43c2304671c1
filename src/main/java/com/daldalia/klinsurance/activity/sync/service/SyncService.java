/*
 * Sends the phone's unsynced work to the server and applies what the server sends back. Each
 * upload method reads rows with is_synced = 0 from the briefing, loss, report and text template
 * tables. It uploads the image and signature files those rows point to and swaps each local path
 * for the string the upload returns. It then posts every list as a JSON form field, along with the
 * user id and an optional last sync time. sync posts to one endpoint and passes a successful
 * reply's data map to savedata, which replaces whole local tables; putPhoneDate posts to another
 * endpoint and only returns the reply. isCanSynce and updateLocalData read and reset the is_synced
 * flags that decide which rows are sent.
 */
package com.daldalia.klinsurance.activity.sync.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.TextTemplateTag;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.model.WordTemplate;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; every method is static, and the login token is read again from the
 * application's preferences on each upload call.
 */
public class SyncService {

	/**
	 * 同步本地数据，token从application获取
	 */
	public static JsonObject sync(Context ctx, String UserId, Date lastSyncTime) {
		// Stays null until an early error reply or the parsed server reply is assigned; any
		// exception makes the method return null instead.
		JsonObject jsonObject = null;
		try {

			String token = null;
			// The token is left null when none is stored and is passed unchanged to every file
			// upload and to the final post.
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}

			// Ordered form payload for the post; userId is always added first, and the other
			// fields are added only when their source list has rows.
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			HaitaoProperty property = new HaitaoProperty("userId", UserId);
			propertys.add(property);

			// With no previous sync time the field is left out rather than sent empty; otherwise
			// it is formatted to whole seconds with no time zone.
			if (lastSyncTime != null) {
				HaitaoProperty property2 = new HaitaoProperty("lastSyncTime",
						HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd HH:mm:ss", lastSyncTime));
				propertys.add(property2);
			}

			// 获取线下出勘系列
			List<Briefing> briefingList = HaiTaoDBService.list(ctx, Briefing.class,
					"select * from Briefing where is_synced = 0  and is_finish=1 ");
			// Only finished briefings (is_finish=1) are sent; a null or empty result adds no
			// field, so the server sees the key missing rather than an empty array.
			if (briefingList != null && briefingList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingListStr",
						HtGson.toJson(briefingList, new TypeToken<List<Briefing>>() {
						}));
				propertys.add(property2);
			}
			// Unlike briefings, loss rows have no is_finish filter, so every unsynced row is sent.
			List<BriefingLoss> briefingLossList = HaiTaoDBService.list(ctx, BriefingLoss.class,
					"select * from Briefing_Loss where is_synced = 0");
			if (briefingLossList != null && briefingLossList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingLossListStr",
						HtGson.toJson(briefingLossList, new TypeToken<List<BriefingLoss>>() {
						}));
				propertys.add(property2);
			}
			List<BriefingLossImage> briefingLossImageList = HaiTaoDBService.list(ctx,
					BriefingLossImage.class, "select * from Briefing_Loss_Image where is_synced = 0");
			if (briefingLossImageList != null && briefingLossImageList.size() > 0) {

				// Only rows whose isDelete is non-null and not "1" have files uploaded; other rows
				// stay in the list and are serialized with their local paths unchanged.
				for (int i = 0; i < briefingLossImageList.size(); i++) {
					if (briefingLossImageList.get(i).getIsDelete() != null
							&& !briefingLossImageList.get(i).getIsDelete().equals("1")) {
						// Keeps the local path before setImage replaces it, because the comparison
						// with the original image below must use the local value.
						String imgeUrl = briefingLossImageList.get(i).getImage();
						File imageFile = new File(briefingLossImageList.get(i).getImage());
						String url = UploadUtil.uploadFile(imageFile,
								"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
								token);
						// Either marker in the returned string ends the whole sync at once, so
						// nothing is posted. Earlier files in this run stay uploaded, but the
						// changed objects are never written back to the database here.
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}
						// Changes only the in-memory row, so the JSON built below carries the
						// server string in place of the phone path.
						briefingLossImageList.get(i).setImage(url);

						// 原图与图片不同时单独上传原图
						if (!imgeUrl.equals(briefingLossImageList.get(i).getOriginalImage())) {

							// The original image lives at a different local path, so it needs its
							// own upload, and a failure there aborts the sync just like the main
							// image.
							File imageFile2 = new File(briefingLossImageList.get(i).getOriginalImage());
							String url2 = UploadUtil.uploadFile(imageFile2,
									"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
									token);
							if (url2.contains("failure")) {
								jsonObject = new JsonObject();
								jsonObject.addProperty("success", "false");
								jsonObject.addProperty("data", "数据同步失败");
								return jsonObject;
							} else if (url2.contains("error_token")) {
								jsonObject = new JsonObject();
								jsonObject.addProperty("success", "false");
								jsonObject.addProperty("data", "error_token");
								return jsonObject;
							}
							briefingLossImageList.get(i).setOriginalImage(url2);
						} else {
							// When the two paths match, the server string is reused: an image and
							// original both at one local path cost one upload, and both fields get
							// the same result.
							briefingLossImageList.get(i).setOriginalImage(url);
						}
					}
				}

				// Serialized only after the loop, so every uploaded row carries its server
				// strings.
				HaitaoProperty property2 = new HaitaoProperty("briefingLossImageListStr",
						HtGson.toJson(briefingLossImageList, new TypeToken<List<BriefingLossImage>>() {
						}));
				propertys.add(property2);
			}
			List<BriefingLossItem> briefingLossItemList = HaiTaoDBService.list(ctx,
					BriefingLossItem.class, "select * from Briefing_Loss_Item where is_synced = 0");
			// Loss items from briefings go up as plain rows; they have no files of their own to
			// upload.
			if (briefingLossItemList != null && briefingLossItemList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingLossItemListStr",
						HtGson.toJson(briefingLossItemList, new TypeToken<List<BriefingLossItem>>() {
						}));
				propertys.add(property2);
			}

			// 获取案件信息系列
			List<Loss> lossList = HaiTaoDBService.list(ctx, Loss.class,
					"select * from Loss where is_synced = 0");
			if (lossList != null && lossList.size() > 0) {

				// Each loss row has four signature columns, each sent through uploadSigns; a
				// column holding "a.png,b.png" becomes the two returned strings joined by a comma.
				for (int i = 0; i < lossList.size(); i++) {

					// Empty or missing signature columns are skipped, so they reach the server
					// with their original values.
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath(), token);
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}
						// Written back only after the marker checks, so a failed upload never
						// replaces a local path.
						lossList.get(i).setCustomerSignPath(url);
					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath2())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath2(), token);
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}
						lossList.get(i).setCustomerSignPath2(url);
					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath3())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath3(), token);
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}
						lossList.get(i).setCustomerSignPath3(url);
					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath4())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath4(), token);
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}
						lossList.get(i).setCustomerSignPath4(url);
					}
				}

				// Loss rows are serialized after all their signatures have been replaced.
				HaitaoProperty property2 = new HaitaoProperty("lossListStr",
						HtGson.toJson(lossList, new TypeToken<List<Loss>>() {
						}));
				propertys.add(property2);
			}
			List<LossItem> lossItemList = HaiTaoDBService.list(ctx, LossItem.class,
					"select * from Loss_item where is_synced = 0");
			// Loss items have no files to upload and are sent as stored.
			if (lossItemList != null && lossItemList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("lossItemListStr",
						HtGson.toJson(lossItemList, new TypeToken<List<LossItem>>() {
						}));
				propertys.add(property2);
			}
			List<LossItemImage> lossItemImageList = HaiTaoDBService.list(ctx, LossItemImage.class,
					"select * from loss_item_image where is_synced = 0  and is_delete <> '1'  ");
			// The query's <> '1' test also drops rows whose is_delete is NULL, since that
			// comparison is not true for NULL, so each row reaching this loop already passes the
			// inner check.
			if (lossItemImageList != null && lossItemImageList.size() > 0) {

				for (int i = 0; i < lossItemImageList.size(); i++) {
					if (lossItemImageList.get(i).getIsDelete() != null
							&& !lossItemImageList.get(i).getIsDelete().equals("1")) {
						// Local path saved before it is overwritten, for the same original-image
						// comparison as briefing images.
						String imgeUrl = lossItemImageList.get(i).getImage();
						File imageFile = new File(lossItemImageList.get(i).getImage());
						String url = UploadUtil.uploadFile(imageFile,
								"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
								token);
						if (url.contains("failure")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "数据同步失败");
							return jsonObject;
						} else if (url.contains("error_token")) {
							jsonObject = new JsonObject();
							jsonObject.addProperty("success", "false");
							jsonObject.addProperty("data", "error_token");
							return jsonObject;
						}

						// Replaced only after both failure markers have been ruled out.
						lossItemImageList.get(i).setImage(url);

						// 原图与图片不同时单独上传原图
						if (!imgeUrl.equals(lossItemImageList.get(i).getOriginalImage())) {

							File imageFile2 = new File(lossItemImageList.get(i).getOriginalImage());
							String url2 = UploadUtil.uploadFile(imageFile2,
									"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
									token);
							if (url2.contains("failure")) {
								jsonObject = new JsonObject();
								jsonObject.addProperty("success", "false");
								jsonObject.addProperty("data", "数据同步失败");
								return jsonObject;
							} else if (url2.contains("error_token")) {
								jsonObject = new JsonObject();
								jsonObject.addProperty("success", "false");
								jsonObject.addProperty("data", "error_token");
								return jsonObject;
							}

							// Same rule as for briefing images: a separate upload only when the
							// original path differs from the image path, otherwise the one result
							// is shared.
							lossItemImageList.get(i).setOriginalImage(url2);
						} else {
							lossItemImageList.get(i).setOriginalImage(url);
						}
					}
				}

				HaitaoProperty property2 = new HaitaoProperty("lossItemImageListStr",
						HtGson.toJson(lossItemImageList, new TypeToken<List<LossItemImage>>() {
						}));
				propertys.add(property2);
			}

			// 获取报告
			List<Report> reportList = HaiTaoDBService.list(ctx, Report.class,
					"select * from Report where is_synced = 0  and is_finish=1 ");
			// Only finished reports (is_finish=1) are sent, matching the briefing filter.
			if (reportList != null && reportList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("reportListStr",
						HtGson.toJson(reportList, new TypeToken<List<LossItem>>() {
						}));
				propertys.add(property2);
			}
			List<ReportBriefing> reportBriefingList = HaiTaoDBService.list(ctx,
					ReportBriefing.class, "select * from Report_Briefing where is_synced = 0");
			// Report-briefing link rows are sent without a finish filter.
			if (reportBriefingList != null && reportBriefingList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("reportBriefingListStr",
						HtGson.toJson(reportBriefingList, new TypeToken<List<ReportBriefing>>() {
						}));
				propertys.add(property2);
			}

			List<TextTemplate> textTemplateList = HaiTaoDBService.list(ctx, TextTemplate.class,
					"select * from Text_Template where is_synced = 0");
			// Locally edited text templates go up here; savedata may then replace the whole local
			// template table with the server's list.
			if (textTemplateList != null && textTemplateList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("textTemplateListStr",
						HtGson.toJson(textTemplateList, new TypeToken<List<TextTemplate>>() {
						}));
				propertys.add(property2);
			}

			// 向服务端同步
			String restul = HaiTaoHttpServiceHepler.httpPostResult(
					"https://sync.example:8092/app-service/projectSyncLogAction/getCanSyncMessage",
					propertys, token);

			// The reply is parsed as a generic object; a null reply gives a null object, and the
			// has call below then throws into the catch, so the method returns null.
			Gson gson = HtGson.getGson();
			jsonObject = gson.fromJson(restul, JsonObject.class);
			// Gson's toString on a JSON boolean true gives true, but on the JSON string "true" it
			// gives the text in quotes, so only a boolean success leads to savedata.
			if (jsonObject.has("success") && jsonObject.get("success").toString().equals("true")) {
				if (jsonObject.has("data") && jsonObject.get("data") != null) {
					// Values in this untyped map are generic structures, which is why savedata
					// turns each one back into JSON before reading it as typed model lists.
					Map resultMap = HtGson.fromJson(jsonObject.get("data").toString(), new TypeToken<Map>() {
					});
					savedata(resultMap, ctx);
				}
			}

			// The server's reply is returned even when success is not true, so callers can read
			// its data; no local is_synced flag is changed here.
			return jsonObject;
		} catch (Exception e) {
			// Any exception, from the database, an upload, the post or parsing, gives null, which
			// callers can tell apart from a reply with success false.
			e.printStackTrace();
			return null;
		}
	}

	// 每栏签名可有多个，以逗号分隔：逐个上传，服务器路径也以逗号连接
	private static String uploadSigns(String paths, String token) {
		// Starts empty so the first returned string is added without a leading comma;
		// "a.png,b.png" yields the first result, a comma, then the second.
		String urls = "";
		// String.split drops trailing empty pieces, so "a.png," uploads a single file.
		for (String path : paths.split(",")) {
			String url = UploadUtil.uploadFile(new File(path),
					"https://sync.example:8092/app-service/fileUpload/fileUploadServlet", token);
			// The failing result is returned as-is so the caller's contains checks find the same
			// marker; signatures uploaded earlier from the same column stay on the server.
			if (url.contains("failure") || url.contains("error_token")) {
				return url;
			}
			urls = urls.isEmpty() ? url : urls + "," + url;
		}
		return urls;
	}

	/**
	 * 上传本地未同步的数据，token从application获取
	 */
	public static DataBean<String> putPhoneDate(Context ctx, String UserId, Date lastSyncTime) {
		// result stays null if anything throws; da carries only an error message on the early
		// returns below.
		DataBean<String> result = null;
		DataBean<String> da;
		try {
			String token = null;
			// Same token handling as sync: null when nothing is stored, and passed on unchanged.
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			HaitaoProperty property = new HaitaoProperty("userId", UserId);
			propertys.add(property);
			if (lastSyncTime != null) {
				HaitaoProperty property2 = new HaitaoProperty("lastSyncTime",
						HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd HH:mm:ss", lastSyncTime));
				propertys.add(property2);
			}

			// 获取线下出勘系列
			List<Briefing> briefingList = HaiTaoDBService.list(ctx, Briefing.class,
					"select * from Briefing where is_synced = 0  and is_finish=1 ");
			// Builds the same payload as sync, with the same table filters and finish flags, but a
			// failed upload reports an image upload failure instead of a data sync failure.
			if (briefingList != null && briefingList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingListStr",
						HtGson.toJson(briefingList, new TypeToken<List<Briefing>>() {
						}));
				propertys.add(property2);
			}
			List<BriefingLoss> briefingLossList = HaiTaoDBService.list(ctx, BriefingLoss.class,
					"select * from Briefing_Loss where is_synced = 0");
			if (briefingLossList != null && briefingLossList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingLossListStr",
						HtGson.toJson(briefingLossList, new TypeToken<List<BriefingLoss>>() {
						}));
				propertys.add(property2);
			}
			List<BriefingLossImage> briefingLossImageList = HaiTaoDBService.list(ctx,
					BriefingLossImage.class, "select * from Briefing_Loss_Image where is_synced = 0");
			if (briefingLossImageList != null && briefingLossImageList.size() > 0) {

				// Same rule as in sync: files are uploaded only for rows whose isDelete is
				// non-null and not "1".
				for (int i = 0; i < briefingLossImageList.size(); i++) {
					if (briefingLossImageList.get(i).getIsDelete() != null
							&& !briefingLossImageList.get(i).getIsDelete().equals("1")) {
						String imgeUrl = briefingLossImageList.get(i).getImage();
						File imageFile = new File(briefingLossImageList.get(i).getImage());
						String url = UploadUtil.uploadFile(imageFile,
								"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
								token);
						// A failure returns a DataBean holding only the error text; the token
						// marker is passed through as the literal error_token so callers can spot
						// it.
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						briefingLossImageList.get(i).setImage(url);

						// 原图与图片不同时单独上传原图
						if (!imgeUrl.equals(briefingLossImageList.get(i).getOriginalImage())) {

							File imageFile2 = new File(briefingLossImageList.get(i).getOriginalImage());
							String url2 = UploadUtil.uploadFile(imageFile2,
									"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
									token);
							if (url2.contains("failure")) {
								da = new DataBean<String>();
								da.setErrorMsg("图片上传失败");
								return da;
							} else if (url2.contains("error_token")) {
								da = new DataBean<String>();
								da.setErrorMsg("error_token");
								return da;
							}
							briefingLossImageList.get(i).setOriginalImage(url2);
						} else {
							briefingLossImageList.get(i).setOriginalImage(url);
						}
					}
				}

				HaitaoProperty property2 = new HaitaoProperty("briefingLossImageListStr",
						HtGson.toJson(briefingLossImageList, new TypeToken<List<BriefingLossImage>>() {
						}));
				propertys.add(property2);
			}
			List<BriefingLossItem> briefingLossItemList = HaiTaoDBService.list(ctx,
					BriefingLossItem.class, "select * from Briefing_Loss_Item where is_synced = 0");
			if (briefingLossItemList != null && briefingLossItemList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("briefingLossItemListStr",
						HtGson.toJson(briefingLossItemList, new TypeToken<List<BriefingLossItem>>() {
						}));
				propertys.add(property2);
			}

			// 获取案件信息系列
			List<Loss> lossList = HaiTaoDBService.list(ctx, Loss.class,
					"select * from Loss where is_synced = 0");
			if (lossList != null && lossList.size() > 0) {

				// All four signature columns go through uploadSigns with the same abort-on-marker
				// rule as in sync.
				for (int i = 0; i < lossList.size(); i++) {
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath(), token);
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						lossList.get(i).setCustomerSignPath(url);
					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath2())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath2(), token);
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						lossList.get(i).setCustomerSignPath2(url);

					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath3())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath3(), token);
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						lossList.get(i).setCustomerSignPath3(url);

					}
					if (HaiTaoCommonStrTools.isNotEmpty(lossList.get(i).getCustomerSignPath4())) {
						String url = uploadSigns(lossList.get(i).getCustomerSignPath4(), token);
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						lossList.get(i).setCustomerSignPath4(url);

					}
				}

				HaitaoProperty property2 = new HaitaoProperty("lossListStr",
						HtGson.toJson(lossList, new TypeToken<List<Loss>>() {
						}));
				propertys.add(property2);
			}
			List<LossItem> lossItemList = HaiTaoDBService.list(ctx, LossItem.class,
					"select * from Loss_item where is_synced = 0");
			if (lossItemList != null && lossItemList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("lossItemListStr",
						HtGson.toJson(lossItemList, new TypeToken<List<LossItem>>() {
						}));
				propertys.add(property2);
			}
			List<LossItemImage> lossItemImageList = HaiTaoDBService.list(ctx, LossItemImage.class,
					"select * from loss_item_image where is_synced = 0  and is_delete <> '1' ");
			if (lossItemImageList != null && lossItemImageList.size() > 0) {

				// Same double upload of image and original as in sync, with the shared-result case
				// when the paths match.
				for (int i = 0; i < lossItemImageList.size(); i++) {
					if (lossItemImageList.get(i).getIsDelete() != null
							&& !lossItemImageList.get(i).getIsDelete().equals("1")) {
						String imgeUrl = lossItemImageList.get(i).getImage();
						File imageFile = new File(lossItemImageList.get(i).getImage());
						String url = UploadUtil.uploadFile(imageFile,
								"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
								token);
						if (url.contains("failure")) {
							da = new DataBean<String>();
							da.setErrorMsg("图片上传失败");
							return da;
						} else if (url.contains("error_token")) {
							da = new DataBean<String>();
							da.setErrorMsg("error_token");
							return da;
						}
						lossItemImageList.get(i).setImage(url);

						// 原图与图片不同时单独上传原图
						if (!imgeUrl.equals(lossItemImageList.get(i).getOriginalImage())) {

							File imageFile2 = new File(lossItemImageList.get(i).getOriginalImage());
							String url2 = UploadUtil.uploadFile(imageFile2,
									"https://sync.example:8092/app-service/fileUpload/fileUploadServlet",
									token);
							if (url2.contains("failure")) {
								da = new DataBean<String>();
								da.setErrorMsg("图片上传失败");
								return da;
							} else if (url2.contains("error_token")) {
								da = new DataBean<String>();
								da.setErrorMsg("error_token");
								return da;
							}
							lossItemImageList.get(i).setOriginalImage(url2);
						} else {
							lossItemImageList.get(i).setOriginalImage(url);
						}
					}
				}

				HaitaoProperty property2 = new HaitaoProperty("lossItemImageListStr",
						HtGson.toJson(lossItemImageList, new TypeToken<List<LossItemImage>>() {
						}));
				propertys.add(property2);
			}

			// 获取报告
			List<Report> reportList = HaiTaoDBService.list(ctx, Report.class,
					"select * from Report where is_synced = 0  and is_finish=1 ");
			if (reportList != null && reportList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("reportListStr",
						HtGson.toJson(reportList, new TypeToken<List<LossItem>>() {
						}));
				propertys.add(property2);
			}
			List<ReportBriefing> reportBriefingList = HaiTaoDBService.list(ctx,
					ReportBriefing.class, "select * from Report_Briefing where is_synced = 0");
			if (reportBriefingList != null && reportBriefingList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("reportBriefingListStr",
						HtGson.toJson(reportBriefingList, new TypeToken<List<ReportBriefing>>() {
						}));
				propertys.add(property2);
			}

			List<TextTemplate> textTemplateList = HaiTaoDBService.list(ctx, TextTemplate.class,
					"select * from Text_Template where is_synced = 0");
			if (textTemplateList != null && textTemplateList.size() > 0) {
				HaitaoProperty property2 = new HaitaoProperty("textTemplateListStr",
						HtGson.toJson(textTemplateList, new TypeToken<List<TextTemplate>>() {
						}));
				propertys.add(property2);
			}

			// 向服务端同步
			String restul = HaiTaoHttpServiceHepler.httpPostResult(
					"https://sync.example:8092/app-service/projectSyncLogAction/putPhoneSyncMessage",
					propertys, token);

			// The whole reply is converted with DataBean.toBean; unlike sync, nothing from the
			// reply is saved locally.
			result = DataBean.toBean(restul, String.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null only when an exception was caught; upload failures return earlier with an error
		// message instead.
		return result;
	}

	/**
	 * For each of seven keys whose value is present and non-null, the value is turned into a typed
	 * list, the local table for that type is emptied, every entry is marked synced, and the list
	 * is saved. A missing key leaves its table alone, while an empty list empties it.
	 */
	public static void savedata(Map resultMap, Context ctx) {
		if (resultMap.get("projectList") != null) {
		// Round-trips the untyped map value through JSON, because the map holds generic
		// structures, not Project objects.
		ArrayList<Project> projectList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("projectList")), new TypeToken<ArrayList<Project>>(){});
		// The delete comes first, so the table ends up holding exactly the server's list rather
		// than a merge with old local rows.
		HaiTaoDBService.deleteAll(ctx, Project.class);
		for(int i=0;i<projectList.size();i++){
			// Marked synced so server copies are not treated as local changes by the is_synced = 0
			// queries.
			projectList.get(i).setSynced(true);
		}
		HaiTaoDBService.saveOrUpdateList(ctx, projectList);
		
		}
		if (resultMap.get("customerList") != null) {
			ArrayList<Customer> customerList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("customerList")), new TypeToken<ArrayList<Customer>>(){});
			HaiTaoDBService.deleteAll(ctx, Customer.class);
			for(int i=0;i<customerList.size();i++){
				// Customer rows are checked by isCanSynce, so without this flag a fresh download
				// would count as pending work.
				customerList.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, customerList);
			
			}
		if (resultMap.get("userList") != null) {
			ArrayList<User> userLists =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("userList")), new TypeToken<ArrayList<User>>(){});
			// Users are replaced the same way; this table is not read by the upload queries or by
			// isCanSynce.
			HaiTaoDBService.deleteAll(ctx, User.class);
			for(int i=0;i<userLists.size();i++){
				userLists.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, userLists);
			
		}
		if (resultMap.get("textTemplateList") != null) {
			ArrayList<TextTemplate> textTemplateList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("textTemplateList")), new TypeToken<ArrayList<TextTemplate>>(){});
			// Local text templates, including any just uploaded by sync, are replaced by the
			// server list.
			HaiTaoDBService.deleteAll(ctx, TextTemplate.class);
			for(int i=0;i<textTemplateList.size();i++){
				// Without this flag the downloaded templates would match the is_synced = 0 query
				// and be uploaded again on the next sync.
				textTemplateList.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, textTemplateList);
			
		}
		if (resultMap.get("textTemplateTagList") != null) {
			ArrayList<TextTemplateTag> textTemplateTagList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("textTemplateTagList")), new TypeToken<ArrayList<TextTemplateTag>>(){});
			// Template tags, word templates and loss item dictionary entries are download-only
			// here; no upload query reads them.
			HaiTaoDBService.deleteAll(ctx, TextTemplateTag.class);
			for(int i=0;i<textTemplateTagList.size();i++){
				textTemplateTagList.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, textTemplateTagList);
			
		}
		if (resultMap.get("wordTemplateList") != null) {
			ArrayList<WordTemplate> wordTemplateList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("wordTemplateList")), new TypeToken<ArrayList<WordTemplate>>(){});
			HaiTaoDBService.deleteAll(ctx, WordTemplate.class);
			for(int i=0;i<wordTemplateList.size();i++){
				wordTemplateList.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, wordTemplateList);
			
		}
		if (resultMap.get("lossItemDictList") != null) {
			ArrayList<LossItemDict> lossItemDictList =	HtGson.fromJson(HtGson.getGson().toJson(resultMap.get("lossItemDictList")), new TypeToken<ArrayList<LossItemDict>>(){});
			// Same replace-all rule: an empty server list leaves no local dictionary entries.
			HaiTaoDBService.deleteAll(ctx, LossItemDict.class);
			for(int i=0;i<lossItemDictList.size();i++){
				lossItemDictList.get(i).setSynced(true);
			}
			HaiTaoDBService.saveOrUpdateList(ctx, lossItemDictList);
			
		}
		
	}
	
	//查询是否可以同步数据
	public static boolean isCanSynce(Context ctx){
		// 获取线下出勘系列
				List<Briefing> briefingList = HaiTaoDBService.list(ctx, Briefing.class,
						"select * from Briefing where is_synced = 0  and is_finish=1 ");
				// Returns true at the first table holding an unsynced row, so later tables are not
				// queried. The filters match the upload queries, with finished-only briefings and
				// reports.
				if (briefingList != null && briefingList.size() > 0) {
					return true;
				}
				List<BriefingLoss> briefingLossList = HaiTaoDBService.list(ctx, BriefingLoss.class,
						"select * from Briefing_Loss where is_synced = 0");
				if (briefingLossList != null && briefingLossList.size() > 0) {
					return true;
				}
				List<BriefingLossImage> briefingLossImageList = HaiTaoDBService.list(ctx,
						BriefingLossImage.class, "select * from Briefing_Loss_Image where is_synced = 0");
				if (briefingLossImageList != null && briefingLossImageList.size() > 0) {

					return true;
				}
				List<BriefingLossItem> briefingLossItemList = HaiTaoDBService.list(ctx,
						BriefingLossItem.class, "select * from Briefing_Loss_Item where is_synced = 0");
				if (briefingLossItemList != null && briefingLossItemList.size() > 0) {
					return true;
				}

				// 获取案件信息系列
				List<Customer> customerList = HaiTaoDBService.list(ctx, Customer.class,
						"select * from Customer where is_synced = 0");
				// Customer rows are checked here, though neither upload method sends a customer
				// list.
				if (customerList != null && customerList.size() > 0) {
					return true;
				}
				List<Loss> lossList = HaiTaoDBService.list(ctx, Loss.class,
						"select * from Loss where is_synced = 0");
				if (lossList != null && lossList.size() > 0) {
					return true;
				}
				List<LossItem> lossItemList = HaiTaoDBService.list(ctx, LossItem.class,
						"select * from Loss_item where is_synced = 0");
				if (lossItemList != null && lossItemList.size() > 0) {
					return true;
				}
				// Deleted images (is_delete '1') and rows with a NULL is_delete do not count as
				// pending work.
				List<LossItemImage> lossItemImageList = HaiTaoDBService.list(ctx,
						LossItemImage.class, "select * from Loss_Item_Image where is_synced = 0 and is_delete <> '1' ");
				if (lossItemImageList != null && lossItemImageList.size() > 0) {
					return true;
				}

				// 获取报告
				List<Report> reportList = HaiTaoDBService.list(ctx, Report.class,
						"select * from Report where is_synced = 0  and is_finish=1 ");
				if (reportList != null && reportList.size() > 0) {
					return true;
				}
				List<ReportBriefing> reportBriefingList = HaiTaoDBService.list(ctx,
						ReportBriefing.class, "select * from Report_Briefing where is_synced = 0");
				if (reportBriefingList != null && reportBriefingList.size() > 0) {
					return true;
				}

				List<TextTemplate> textTemplateList = HaiTaoDBService.list(ctx, TextTemplate.class,
						"select * from Text_Template where is_synced = 0");
				if (textTemplateList != null && textTemplateList.size() > 0) {
					return true;
				}
				// Reached only when every checked table returned null or no rows.
				return false;
	}
	
	//将本地数据全部标记为已同步
	public static	void updateLocalData(Context ctx){
		// No WHERE clause: every row is flagged, including briefings and reports whose is_finish
		// is not 1, which the payload builders never select.
		HaiTaoDBService.executeSQL(ctx, "update Briefing set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Briefing_Loss set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Briefing_Loss_Image set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Briefing_Loss_Item set  is_synced=1 ");
		// Customer rows are flagged here too, so isCanSynce stops reporting them.
		HaiTaoDBService.executeSQL(ctx, "update Customer set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Loss set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Loss_item set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Report set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Report_Briefing set  is_synced=1 ");
		HaiTaoDBService.executeSQL(ctx, "update Text_Template set  is_synced=1 ");
		// The tables savedata fills (projects, users, tags, word templates, dictionary) are not
		// touched here; savedata already marks those rows synced.
		HaiTaoDBService.executeSQL(ctx, "update Loss_Item_Image set  is_synced=1 ");
	}
}
