/*
 * Writes a Bitmap as a JPEG file under a fixed folder on external storage.
 */
package com.drarinor.untils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {
	/** 拍照得到的图片保存的目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory()
			+ "/cxy/photo/";

	/**
	 * 把图片保存为 jpg 文件，返回文件的绝对路径（不带 file://），失败返回 ""
	 */
	public static String saveBitmap(Bitmap bm) {
		try {
			File dir = new File(SDPATH);
			// The mkdirs result is not checked; if the folder cannot be made, opening the stream
			// throws and the catch returns "".
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
