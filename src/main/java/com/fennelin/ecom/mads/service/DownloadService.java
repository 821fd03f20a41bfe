package com.fennelin.ecom.mads.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadJob;
import com.fennelin.ecom.mads.download.DownloadManager;
import com.fennelin.ecom.mads.download.NotificationDownloadListener;
import com.fennelin.ecom.mads.util.FileUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

/**
 * 下载服务：接收 {@link DownloadManager#download(Apk)} 发来的APK，在通知栏显示进度并下载
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service may start without the SDK context, so it sets one only when missing.
        if (SDKUtils.getContext() == null) {
            SDKUtils.setContext(this);
        }
        // A null intent, or any other action, does nothing.
        if (intent != null && "add_to_download".equals(intent.getAction())) {
            Apk apk = (Apk) intent.getSerializableExtra("apk");
            DownloadManager downloadManager = DownloadManager.getInstance(this);
            // The job writes into the download directory derived from this package's name.
            DownloadJob job = new DownloadJob(apk, FileUtils.getDownloadDir(getPackageName()).getPath());
            job.setListener(new NotificationDownloadListener(
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), downloadManager, this));
            // The job starts only if the manager accepts it. A refused job is dropped here.
            if (downloadManager.addJob(job)) {
                job.start();
            }
        }
        // If the process is killed, the system does not restart the service or redeliver this
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
