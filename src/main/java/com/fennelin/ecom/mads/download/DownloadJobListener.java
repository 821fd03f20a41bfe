/*
 * Callbacks a DownloadJob makes when it starts, on each whole-percent change, and when it
 * finishes, whether or not the file arrived.
 */
package com.fennelin.ecom.mads.download;

/**
 * 对下载任务状态的监控接口。
 * 
 * @class DownloadJobListener.java
 * @package com.fennelin.ecom.mads.download
 */
public interface DownloadJobListener {

	public void onStart(DownloadJob job);

	public void onComplete(DownloadJob job);

	public void onProgress(DownloadJob job);
}
