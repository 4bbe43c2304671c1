/*
 * Serializes a report and its list of report-briefing links to JSON with HtGson, then posts both
 * as form fields, with the stored token when present, to the add-report endpoint. The reply is
 * parsed into a DataBean of String. Any exception is printed and the method returns null, so
 * callers must check for null.
 */
package com.daldalia.klinsurance.activity.report.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.util.ArrayList;
import java.util.List;

public class UploadReport {
	public DataBean<String> uploadReport(Context ctx, Report report, List<ReportBriefing> reportBriefingList) {
		DataBean<String> result = null;
		try {
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			// The anonymous TypeToken subclasses carry the full generic type, such as
			// List<ReportBriefing>, into serialization.
			HaitaoProperty property = new HaitaoProperty("reportJson", HtGson.toJson(report,
					new TypeToken<Report>() {}));
			propertys.add(property);
			property = new HaitaoProperty("reportBriefingJson", HtGson.toJson(reportBriefingList,
					new TypeToken<List<ReportBriefing>>() {}));
			propertys.add(property);
			String token = null;
			// Without a stored token, null is passed and the upload is still attempted.
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			String resultStr = HaiTaoHttpServiceHepler.httpPostResult(
					"https://app.service.example:8092/insurance-service/reportAction/addReport", propertys, token);
			result = DataBean.toBean(resultStr, String.class);
		} catch (Exception e) {
			// The failure is only printed, leaving result null.
			e.printStackTrace();
		}
		return result;
	}
}
