/*
 * Posts a type and a report id as form properties to the email endpoint, with the stored login
 * token when there is one, and parses the reply into a DataBean of String. Any exception is
 * printed and yields null, so callers must check for null.
 */
package com.daldalia.klinsurance.activity.report.service;

import android.content.Context;

import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.util.ArrayList;
import java.util.List;

public class SendEmailService {
	public DataBean<String> uploadReport(Context ctx, String type, String reportId) {
		DataBean<String> result = null;
		try {
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			HaitaoProperty property = new HaitaoProperty("type", type);
			propertys.add(property);
			property = new HaitaoProperty("reportId", reportId);
			propertys.add(property);
			String token = null;
			// The token stays null when none is stored, and the request is still sent.
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult(
					"https://app.service.example:8092/insurance-service/emailAction/sendEmail", propertys, token);
			// Parsed with String as the payload type.
			result = DataBean.toBean(resultStr, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
