/*
 * Compares the server-reported app version with the installed one and, when they differ, shows an
 * update dialog. getSystemVersion makes that decision and calls downloadSoft, which looks for
 * <version>.apk in a folder on external storage. isInsideFolder keeps that lookup inside the
 * folder, and the button label depends on whether a complete package is already there.
 */
package com.daldalia.klinsurance.tools;

import android.app.Activity;
import android.os.Environment;

import com.daldalia.klinsurance.model.MobileAppVersion;
import com.daldalia.klinsurance.ui.UIAlertDownLoadAlertNormal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SystemStartCol {
	
	public boolean getSystemVersion(Activity act,MobileAppVersion appVersion) {
		boolean isResult = false;
		APPCheckTools checkSoft = new APPCheckTools();
		String systemSoftVersion = checkSoft.loadSoftVersion(act, "com.daldalia.klinsurance");
		// Any non-empty version that differs ignoring case triggers the dialog, an older one
		// included; true means downloadSoft was called.
		if(appVersion.getAppVersion() != null && !appVersion.getAppVersion().equals("") && !appVersion.getAppVersion().equalsIgnoreCase(systemSoftVersion)){
			isResult = true;
			downloadSoft(act,appVersion);
		}
		return isResult;
	}
	
	public void downloadSoft(Activity act,MobileAppVersion appVersion){
		UIAlertDownLoadAlertNormal downLoad;
		if(appVersion.getRemark() != null && !appVersion.getRemark().equalsIgnoreCase("")){
			 downLoad = new UIAlertDownLoadAlertNormal(act, appVersion.getRemark());
		}else{
			 downLoad = new UIAlertDownLoadAlertNormal(act, "检测到新版本，是否立即更新?");
			}
		try {
			int fileSize = -1;
			File file;
			File path = new File(Environment
					.getExternalStorageDirectory()
					+ "/kunlunDload");
			if (!path.exists()) {
				path.mkdir();
			}
			file = new File(path.getPath(), appVersion.getAppVersion() + ".apk");
			boolean inFolder = isInsideFolder(path, file);
			if(inFolder && file.exists()){
				FileInputStream fis = new FileInputStream(file);
				try {
					// For a regular file, available() gives its remaining length, here the whole
					// file.
					fileSize = fis.available();
				} finally {
					fis.close();
				}
			}
			//已下载完整的安装包时直接安装
			if(inFolder && file.exists() && fileSize != 0 && fileSize == appVersion.getTotalSize().intValue()){
				downLoad.message_btn.setText("安装");
			}else{
				downLoad.message_btn.setText("下载并安装");
			}
			downLoad.showDialog();
		}catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator stops a sibling such as kunlunDloadX from passing the prefix
		// test, and canonical paths resolve .. segments before comparing.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
