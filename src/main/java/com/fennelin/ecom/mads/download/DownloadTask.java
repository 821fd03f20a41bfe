/*
 * Background task that runs one DownloadJob. runJob signals start, then streams the url to
 * destination/name in 1 KB chunks while adding each chunk to the job's byte count. It deletes the
 * file unless downloadFile returned true, and signals completion either way. I/O failures are
 * reported and logged instead of escaping the task.
 */
package com.fennelin.ecom.mads.download;

import com.fennelin.ecom.mads.AsyncTaskEx;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 运行DownloadJob的任务类。
 * 
 * @class DownloadTask.java
 * @package com.fennelin.ecom.mads.download
 */
public class DownloadTask extends AsyncTaskEx {

	private static String TAG = "DownloadTask";

	private DownloadJob job;

	@Override
	protected Object doInBackground(Object... os) {
		// The arguments are only cast and then ignored; start passes an empty Void array.
		return runJob((Void[]) os);
	}

	public DownloadTask(DownloadJob job) {
		this.job = job;
	}

	public static Boolean downloadFile(DownloadJob job) throws IOException {
		Apk apk = job.getApk();
		String destination = job.getDestination();
		URL url = new URL(apk.getUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(120000);
		conn.setReadTimeout(120000);
		conn.setRequestMethod("GET");
		conn.connect();
		// The total is set before reading so that each setDownloadedSize can compute a percentage;
		// an unknown length keeps progress at 0.
		job.setTotalSize(conn.getContentLength());
		try {
			// mkdirs returns false when the directory already exists, and that is not treated as
			// an error; only an exception aborts the download.
			boolean ok = new File(destination).mkdirs();
			if (ok) {
				LogUtils.i(TAG, "Directory: " + destination + " created");
			}
		} catch (Exception e) {
			ExceptionTracker.getInstance().report(e);
			LogUtils.e(TAG, "Error creating folder", e);
			return false;
		}
		File downloadingApk = new File(destination, apk.getName());
		// An earlier file with the same name is removed so the write starts from an empty file.
		if (downloadingApk.exists()) {
			downloadingApk.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(downloadingApk);
			InputStream is = conn.getInputStream();
			if (is == null) {
				return false;
			}
			byte[] buffer = new byte[1024];
			int len;
			// The loop ends when read returns -1 at end of stream, or 0.
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				job.setDownloadedSize(job.getDownloadedSize() + len);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return true;
	}

	protected Void runJob(Void... params) {
		job.notifyStart();
		Boolean downloaded = false;
		try {
			downloaded = downloadFile(job);
		} catch (IOException e) {
			ExceptionTracker.getInstance().report(e);
			LogUtils.e(TAG, "Download file faild!", e);
		}
		// A failed download leaves no file, so that listeners can tell it from a finished one
		if (!downloaded) {
			new File(job.getDestination(), job.getApk().getName()).delete();
		}
		job.notifyComplete();
		return null;
	}

}
