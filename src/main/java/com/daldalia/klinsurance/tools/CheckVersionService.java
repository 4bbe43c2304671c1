/*
 * Asks the version service for the current app version by posting appType=1, and returns the
 * parsed MobileAppVersion only when the reply reports success.
 */
package com.daldalia.klinsurance.tools;

import android.content.Context;

import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.model.MobileAppVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件版本控制
 */
public class CheckVersionService {


	/**
	 * 校验当前服务器的版本状况
	 * @param ctx
	 * @return 服务器上的版本信息，失败时返回null
	 */
	public MobileAppVersion checkSoftVersion(Context ctx){
		try {
			List<HaitaoProperty> propertys=new ArrayList<HaitaoProperty>();
			HaitaoProperty property=new HaitaoProperty("appType", "1");
			propertys.add(property);
			String resultStr=HaiTaoHttpServiceHepler.httpPostResult("https://app.insurer-service.example:8092/app-service/appVersionAction/getAPPVersion", propertys, null); 
			DataBean<MobileAppVersion> result=DataBean.toBean(resultStr, MobileAppVersion.class);
			if(result!=null&&result.isSuccess()){
				return result.getData();
			}
	    } catch (Exception e) {
	    	// Request and parse errors are printed and fall through to null, so a caller sees the
	    	// same null for an error and an unsuccessful reply.
	    	e.printStackTrace();
	    }
		return null;
	}
}
