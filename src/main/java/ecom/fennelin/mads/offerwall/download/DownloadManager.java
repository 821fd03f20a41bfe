package ecom.fennelin.mads.offerwall.download;

import android.content.Context;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadJob;
import com.fennelin.ecom.mads.download.DownloadJobListener;
import com.fennelin.ecom.mads.util.FileUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import ecom.fennelin.mads.offerwall.e.InstallTracker;
import ecom.fennelin.mads.offerwall.f.WallItem;
import ecom.fennelin.mads.offerwall.util.AppUtils;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分墙的APK下载：由广告SDK的 DownloadJob 下载，完成后启动安装并跟踪安装结果
 */
public class DownloadManager implements DownloadJobListener {

    /**
     * The singleton keeps the application context, so it never holds on to an Activity.
     */
    private static DownloadManager instance;
    private final Context context;
    /** 正在下载的任务，以下载地址为键 */
    private final Map<String, WallItem> downloading = new HashMap<String, WallItem>();
    /**
     * The daily count resets lazily, when the first download of a new local date starts.
     */
    private String countDay = "";
    private int countOfDay = 0;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public String buildFilePath(String durl) {
        return new File(FileUtils.getDownloadDir(context.getPackageName()), Apk.build(durl).getName()).getPath();
    }

    /** 文件存在且不在下载中，即已下载完成 */
    public synchronized boolean fileExists(String path) {
        // A path whose download is still running counts as absent even if a partial file is on
        // disk. The match rebuilds each key's path.
        for (String durl : downloading.keySet()) {
            if (buildFilePath(durl).equals(path)) {
                return false;
            }
        }
        return new File(path).exists();
    }

    public synchronized boolean hasPartialDownload(String durl) {
        return downloading.containsKey(durl);
    }

    public synchronized void startDownload(WallItem item) {
        String durl = item.getStreamUrl();
        // A URL already downloading starts no second job and does not count again. Only the item
        // to be notified is replaced.
        if (downloading.containsKey(durl)) {
            updateItem(item);
            return;
        }
        downloading.put(durl, item);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(countDay)) {
            countDay = today;
            countOfDay = 0;
        }
        countOfDay++;
        // An SDKUtils context that is already set is kept.
        if (SDKUtils.getContext() == null) {
            SDKUtils.setContext(context);
        }
        // The job writes into the same directory that buildFilePath uses, so fileExists sees the
        // finished file.
        DownloadJob job = new DownloadJob(Apk.build(durl), FileUtils.getDownloadDir(context.getPackageName()).getPath());
        job.setListener(this);
        job.start();
    }

    /** 正在进行的下载改为通知这个新的任务项 */
    public synchronized void updateItem(WallItem item) {
        if (downloading.containsKey(item.getStreamUrl())) {
            downloading.put(item.getStreamUrl(), item);
        }
    }

    public synchronized int getIntradayDownloadCount() {
        // Gives 0 when no download has started today, even if an older day's count is still
        // stored.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(countDay) ? countOfDay : 0;
    }

    @Override
    public void onStart(DownloadJob job) {
        Logger.i("DownloadManager", "start download: " + job.getApk().getUrl());
    }

    @Override
    public void onProgress(DownloadJob job) {
    }

    @Override
    public void onComplete(DownloadJob job) {
        WallItem item;
        // The entry is removed even when the file is missing, so a later startDownload for the
        // same URL starts a fresh job.
        synchronized (this) {
            item = downloading.remove(job.getApk().getUrl());
        }
        File file = new File(job.getDestination(), job.getApk().getName());
        if (!file.exists()) {
            Logger.w("DownloadManager", "download failed: " + job.getApk().getUrl());
            return;
        }
        // Tracked before the install starts, so that no PACKAGE_ADDED can come first
        InstallTracker.getInstance(context).startTracker(item.getPackageName(), item);
        AppUtils.installApk(context, file.getPath());
    }
}
