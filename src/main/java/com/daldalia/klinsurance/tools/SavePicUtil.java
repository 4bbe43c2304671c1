/*
 * Writes a bitmap as a PNG into a folder named after the app package at the external storage root,
 * naming the file by the current millisecond. It returns the full path, or null when there is no
 * bitmap or the write fails.
 */
package com.daldalia.klinsurance.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SavePicUtil {
	/**
	 * 将图片以 PNG 保存到 /sdcard/包名/ 目录下
	 * 
	 * @param context
	 * @param mBitmap
	 * @return 保存后的文件路径，保存失败返回 null
	 */
	@SuppressLint("SdCardPath")
	public static String savePicToSdcard(Context context, Bitmap mBitmap) {

			String path = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/";
			//包名目录 + 当前时间
			String fileName =  path + System.currentTimeMillis() + ".png";
			// mkdir creates only this last folder level.
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			if (mBitmap != null) {
				File destFile = new File(fileName);
				try (OutputStream os = new FileOutputStream(destFile)) {
					// PNG is lossless, so the quality value 30 is ignored; a false result from
					// compress marks the save as failed.
					if(!mBitmap.compress(Bitmap.CompressFormat.PNG, 30, os)){
						fileName = null;
					}
					os.flush();
				   
				} catch (IOException e) {
					fileName = null;
				}
			} else {
				fileName = null;
			}
			return fileName;
		
	}
}
