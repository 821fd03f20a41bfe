/*
 * Mirrors a download in the status bar. onStart builds a notification whose layout and view ids
 * are looked up by name. onProgress updates its percent text and bar and reposts it. onComplete
 * either swaps it for an install prompt or cancels it, then removes the job from DownloadManager.
 * Ids come from DownloadManager by url, so the job must still be registered at every call. The
 * notification and contentView fields hold only the most recent onStart's objects, so onProgress
 * updates whichever notification was built last.
 */
package com.fennelin.ecom.mads.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.fennelin.ecom.mads.service.DownloadService;

import java.io.File;

public class NotificationDownloadListener implements DownloadJobListener {

	private RemoteViews contentView;
	private Notification notification;
	private NotificationManager notificationManager = null;
	private DownloadManager downloadManager = null;
	private DownloadService downloadService;
	private Context context;

	public NotificationDownloadListener(NotificationManager notificationManager,
										DownloadManager downloadManager,
										DownloadService downloadService) {
		this.notificationManager = notificationManager;
		this.downloadManager = downloadManager;
		this.downloadService = downloadService;
		this.context = downloadService.getApplicationContext();
	}

	@Override
	public void onComplete(DownloadJob job) {
		// Success is judged only by whether the file exists, which depends on DownloadTask
		// deleting the file after a failed download.
		if (new File(job.getDestination(), job.getApk().getName()).exists()) {
			showCompleteNotification(job);
		} else {
			notificationManager.cancel(downloadManager.getNotificationId(job));
		}
		// Removal comes after the notification calls because getNotificationId needs the job's
		// entry.
		this.downloadManager.removeJob(job);
	}

	@Override
	public void onStart(DownloadJob job) {
		showStartNotification(job);
	}

	@Override
	public void onProgress(DownloadJob job) {

		// 通知栏进度条

		contentView.setTextViewText(
				context.getResources()
						.getIdentifier("notificationPercent", "id",
								context.getPackageName()),
				job.getProgress() + "%");
		contentView
				.setProgressBar(
						context.getResources().getIdentifier(
								"notificationProgress", "id",
								context.getPackageName()), 100,
						job.getProgress(), false);
		// Reposting with the same id replaces the shown notification instead of adding a new one.
		notificationManager.notify(this.downloadManager.getNotificationId(job),
				notification);
	}

	private void showStartNotification(DownloadJob job) {

		// Notification构造器
		notification = new Notification(android.R.drawable.stat_sys_download,
				"开始下载", System.currentTimeMillis());
		// The layout must exist under this name in the app's resources; getIdentifier returns 0
		// when it is missing.
		contentView = new RemoteViews(context.getPackageName(), context
				.getResources().getIdentifier(
						"fennelin_ecom_mads_download_notification", "layout",
						context.getPackageName()));
		contentView.setTextViewText(
				context.getResources().getIdentifier("notificationTitle", "id",
						context.getPackageName()),
				"正在下载 - " + job.getApk().getName());
		contentView.setTextViewText(
				context.getResources()
						.getIdentifier("notificationPercent", "id",
								context.getPackageName()), 0 + "%");
		contentView
				.setProgressBar(
						context.getResources().getIdentifier(
								"notificationProgress", "id",
								context.getPackageName()), 100, 0, false);

		// Tapping the notification sends a broadcast with this action.
		Intent intent = new Intent(
				"android.intent.action.STOP_BROADCAST");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				downloadService.getApplicationContext(), 0, intent, 0);

		notification.contentIntent = pendingIntent;
		notification.contentView = contentView;
		// Auto-cancel clears the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(downloadManager.getNotificationId(job),
				notification);
	}

	private void showCompleteNotification(DownloadJob job) {

		// 这个Uri获得的就是刚才下载好的那个应用程序的Uri
		Uri uri = Uri.fromFile(new File(job.getDestination(), job.getApk()
				.getName()));
		// 给Intent指定动作为安装应用程序
		Intent i = new Intent(Intent.ACTION_VIEW);
		// 设置Uri和类型
		i.setDataAndType(uri, "application/vnd.android.package-archive");

		PendingIntent pendingIntent = PendingIntent.getActivity(
				downloadService, 0, i, 0);

		notification = new Notification(
				android.R.drawable.stat_sys_download_done, "下载成功",
				System.currentTimeMillis());
		notification.setLatestEventInfo(downloadService, job.getApk().getName(),
				"下载成功，点击安装", pendingIntent);

		// Using the same id as the progress notification replaces it with this completion notice.
		notificationManager.notify(downloadManager.getNotificationId(job),
				notification);
	}

}
