/*
 * Returns the package's downloads folder under external storage's Android/data path, creating it
 * first under a shared lock; IO failures are logged and reported, and the File is still returned.
 */
package com.fennelin.ecom.mads.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具类
 * 
 */
public class FileUtils {
	public final static Object lock[] = new Object[0];

	public static File getDownloadDir(String packageName) {
		return ensureFile(packageName, "/downloads/");
	}

	private static File ensureFile(String packageName, String suffixType) {
		File fileDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + suffixType);
		synchronized (lock) {
			try {
				fileDir.mkdirs();
				fileDir.createNewFile();
			} catch (IOException e) {
				LogUtils.e("FileUtils","Error creating file", e);
				ExceptionTracker.getInstance().report(e);
			}
			return fileDir;
		}
	}
}
