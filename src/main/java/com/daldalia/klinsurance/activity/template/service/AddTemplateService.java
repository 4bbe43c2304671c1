/*
 * Sends a text template to the server, either to add it or to update it. The template is
 * serialised to JSON and sent as one form parameter, along with the stored login token if there is
 * one. The reply is parsed into a DataBean. Any exception, from serialisation, network or parsing,
 * is printed, and the method then returns null.
 */
package com.daldalia.klinsurance.activity.template.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 增加模板service
 */
public class AddTemplateService {

	/**
	 * 上传模板，新增或更新
	 * 
	 * @param ctx
	 * @param template
	 * @param update 为true时更新已有模板，否则新增
	 */
	public DataBean<TextTemplate> uploadTemplate(Context ctx,
			TextTemplate template, boolean update) {
		DataBean dataBean = null;
		try {
			List<HaitaoProperty> params = new ArrayList<HaitaoProperty>();
			// The server reads the whole template from the single textTemplateJson field.
			HaitaoProperty property = new HaitaoProperty("textTemplateJson",
					HtGson.toJson(template,
							new TypeToken<TextTemplate>() {
							}));
			params.add(property);
			// The token stays null when none is stored, and is passed to the post helper as it is.
			String token = null;
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			String result;
			// The update flag only picks the endpoint: true posts to updateTextTemplate, false to
			// addTextTemplate, with the same parameters.
			if (update) {
				result = HaiTaoHttpServiceHepler
						.httpPostResult(
								"https://api.example:8092/klinsurance-service/textTemplateAction/updateTextTemplate",
								params, token);
			} else {
				result = HaiTaoHttpServiceHepler
						.httpPostResult(
								"https://api.example:8092/klinsurance-service/textTemplateAction/addTextTemplate",
								params, token);
			}
			// The reply is parsed into a DataBean with String as its data type.
			dataBean = DataBean.toBean(result, String.class);
		} catch (Exception e) {
			// On failure, dataBean keeps its initial null, so callers must check for null.
			e.printStackTrace();
		}
		return dataBean;
	}
}
