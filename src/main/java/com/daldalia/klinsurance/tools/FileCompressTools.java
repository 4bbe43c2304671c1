/*
 * Shrinks a photo for storage. The first pass reads only the image bounds; the image is then
 * decoded with a power-of-two sample size and re-encoded as JPEG at falling quality. The result is
 * written under a random name in the app's picture folder on external storage. An unreadable image
 * or any exception returns the source path instead.
 */
package com.daldalia.klinsurance.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.daldalia.klinsurance.comm.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 图片压缩：按比例采样后再压缩质量，保存到 SD 卡的应用图片目录
 */
public class FileCompressTools {

	/** 压缩后图片的最大字节数 */
	private static final int MAX_SIZE = 200 * 1024;

	/**
	 * 压缩图片，返回压缩后文件的路径；压缩失败时返回原图路径
	 */
	public static String getimage(Context context, String srcPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			// 长边不超过 1280 左右
			int sample = 1;
			// Example for a 4000×3000 image: 4000/1 and 4000/2 exceed 1280 but 4000/4 = 1000 does
			// not, so sample is 4 and the decode gives about 1000×750.
			while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap == null) {
				return srcPath;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Quality steps down 90, 80, … 10. At 10 the loop stops even if the output is still
			// larger than MAX_SIZE.
			while (baos.size() > MAX_SIZE && quality > 10) {
				baos.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			bitmap.recycle();
			File dir = new File(Environment.getExternalStorageDirectory() + Constants.KlConsts.BASE_LOCAL_PATH + "/"
					+ Constants.KlConsts.BASE_DIR + "/" + Constants.KlConsts.BASE_DIR_PIC);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random hex name means repeated calls never overwrite earlier output.
			File file = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return srcPath;
		}
	}
}
