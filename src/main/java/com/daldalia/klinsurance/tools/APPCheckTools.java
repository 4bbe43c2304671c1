/*
 * Returns the installed version name of a package, or an empty string when the package is missing,
 * has no version name, or the lookup throws.
 */
package com.daldalia.klinsurance.tools;

import android.content.Context;

/**
 * 检查本机已安装软件的版本
 */
public class APPCheckTools {

	/**
	 * 取已安装应用的版本名，取不到时返回 ""
	 */
	public String loadSoftVersion(Context context, String packageName) {
		try {
			String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}
}
