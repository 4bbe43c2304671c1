/*
 * Sends a form-encoded POST and returns the response body, keeping one server session across calls
 * through the shared JSESSIONID. Each call builds the form from key/value pairs and adds the saved
 * session cookie plus optional token and userId headers. It then runs a fresh client with the
 * configured timeouts. On status 200 it reads the body and stores any new JSESSIONID for the next
 * call. Any other status, or any exception, yields null.
 */
package com.daldalia.klinsurance.http;

import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HaiTaoHttpServiceHepler {
	/**
	 * Shared by every call in the process; it stays null until a 200 response carries a JSESSIONID
	 * cookie.
	 */
	public static String JSESSIONID = null;

	public static String httpPostResult(String url, List<HaitaoProperty> property, String token) {
		String postbody = null;
		HttpPost request = new HttpPost(url);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null property list sends an empty form; each value is turned into text with
			// toString.
			for (int i = 0; (property != null) && (i < property.size()); i++) {
				params.add(
						new BasicNameValuePair(property.get(i).getKey(), property.get(i).getValue().toString()));
			}
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(httpEntity);
			if (JSESSIONID != null) {
				request.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			if (token != null) {
				request.setHeader("token", token);
			}
			// The userId header is sent only when the stored user id is not empty.
			if (!MyApplication.getInstance().getSpUtil().getUserId().equals("")) {
				request.setHeader("userId", MyApplication.getInstance().getSpUtil().getUserId());
			}

			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", Integer.valueOf(Constants.TIME_OUT));
			client.getParams().setParameter("http.socket.timeout", Integer.valueOf(Constants.TIME_OUT));
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				// The body is read before the shutdown below, which closes the connection it
				// streams from.
				postbody = EntityUtils.toString(response.getEntity());
				CookieStore store = client.getCookieStore();
				List<Cookie> list = store.getCookies();
				// The first JSESSIONID cookie found replaces the stored one; if there is none, the
				// old value is kept.
				for (int i = 0; i < list.size(); i++) {
					if ("JSESSIONID".equals(list.get(i).getName())) {
						JSESSIONID = list.get(i).getValue();
						break;
					}
				}
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return postbody;
	}
}
