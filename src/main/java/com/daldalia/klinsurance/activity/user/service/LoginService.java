/*
 * Posts a login name and password to the server's login action and turns the reply into a DataBean
 * holding a User. WelcomeActivity calls it from a background thread.
 */
package com.daldalia.klinsurance.activity.user.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.http.HtGson;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaitaoProperty;

import java.util.ArrayList;
import java.util.List;

public class LoginService {

	/**
	 * Returns null when building the request, posting or parsing throws, so callers must check for
	 * null before reading isSuccess.
	 */
	public DataBean<User> Login(Context ctx, String loginName, String loginPwd) {
		DataBean resultBean = null;
		try {
			User param = new User();
			param.setLoginName(loginName);
			param.setLoginPwd(loginPwd);
			List<HaitaoProperty> propertys = new ArrayList<HaitaoProperty>();
			// The User, with only name and password set, is serialized to JSON and sent as the
			// single form field userJson.
			HaitaoProperty property = new HaitaoProperty("userJson", HtGson
					.toJson(param, new TypeToken<User>() {
					}));
			propertys.add(property);

			String result = HaiTaoHttpServiceHepler
					.httpPostResult(
							"https://app.insurance.example:8092/klinsurance-service/userAction/login",
							propertys, null);

			resultBean = DataBean.toBean(result, User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBean;
	}

}
