/*
 * Process-wide registry of running download jobs. download only forwards the Apk to
 * DownloadService in an intent. addJob registers a job and assigns it a notification id, removeJob
 * drops both, and getNotificationId looks the id up by url. One lock guards the list, the id map
 * and the counter together.
 */
package com.fennelin.ecom.mads.download;

import android.content.Context;
import android.content.Intent;

import com.fennelin.ecom.mads.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager {

	private static DownloadManager instance;
	private ArrayList<DownloadJob> jobs;
	private Context context;
	private Map<String, Integer> notificationIds = new HashMap<String, Integer>();
	/**
	 * Ids count up from this base, so the first job added gets 668669, the next 668670.
	 */
	private int lastNotificationId = 668668;

	private Lock lock = new ReentrantLock();

	private DownloadManager(Context ctx) {
		this.context = ctx;
		this.jobs = new ArrayList<DownloadJob>();
	}

	public synchronized static DownloadManager getInstance(Context ctx) {
		if (instance == null)
			instance = new DownloadManager(ctx);
		return instance;
	}

	/**
	 * 提供单独的下载方法
	 */
	public void download(Apk apk) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("apk", apk);
		context.startService(intent);
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param downloadJob
	 */
	public boolean addJob(DownloadJob downloadJob) {
		lock.lock();
		try {
			// A job whose url is already registered is rejected with false, which matches Apk
			// equality by url.
			for (DownloadJob dJob : jobs) {
				if (dJob.getApk().getUrl().equals(downloadJob.getApk().getUrl()))
					return false;
			}
			this.jobs.add(downloadJob);
			this.notificationIds.put(downloadJob.getApk().getUrl(),
					++lastNotificationId);
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 从下载任务管理器中删除下载任务。一般任务下载完成时调用此方法
	 * 
	 * @param job
	 */
	public void removeJob(DownloadJob job) {
		lock.lock();
		try {
			this.jobs.remove(job);
			this.notificationIds.remove(job.getApk().getUrl());
		} finally {
			lock.unlock();
		}
	}

	public int getNotificationId(DownloadJob job) {
		lock.lock();
		try {
			// A job that was never added, or was already removed, has no entry, and unboxing the
			// null throws NullPointerException.
			return notificationIds.get(job.getApk().getUrl());
		} finally {
			lock.unlock();
		}
	}
}
