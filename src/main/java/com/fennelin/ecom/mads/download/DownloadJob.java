/*
 * Holds one download's state (the Apk, target directory, byte counts and percentage) and relays it
 * to a DownloadJobListener. start hands the job to a new DownloadTask, whose background work calls
 * notifyStart, then setDownloadedSize once per chunk, then notifyComplete. Jobs are equal when
 * their Apks are equal, that is, when they share a url.
 */
package com.fennelin.ecom.mads.download;

/**
 * 下载任务。根据APK下载地址、APK文件和本地目录创建DownloadJob 当开始下载时，一直到下载完成，其详细情况就被记录在DownloadJob，例如下载进度。
 * 在DownloadJob上可进行下载过程的监控。
 * 
 * @class DownloadJob.java
 * @package com.fennelin.ecom.mads.download
 */
public class DownloadJob {

	private Apk apk;
	private String destination;
	private int progress;
	private int totalSize;
	private int downloadedSize;

	private DownloadJobListener listener;
	private DownloadTask task;

	/**
	 * 传入APK以及文件保存的具体本地目录
	 * 
	 * @param apk
	 * @param destination
	 */
	public DownloadJob(Apk apk, String destination) {
		this.apk = apk;
		this.destination = destination;
		this.progress = 0;
	}

	/**
	 * 获取APK对象
	 */
	public Apk getApk() {
		return apk;
	}

	/**
	 * 获取文件保存的目录
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * 获取下载进度
	 */
	public int getProgress() {
		return this.progress;
	}

	public void setTotalSize(int size) {
		this.totalSize = size;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int size) {
		this.downloadedSize = size;
		int oldProgress = this.progress;
		// Multiplying as a long avoids int overflow on large files: 512 of 2048 bytes gives 25. A
		// non-positive total, such as -1 for an unknown content length, keeps progress at 0. The
		// listener hears only when the whole percent changes, not on every chunk.
		this.progress = this.totalSize > 0 ? (int) (this.downloadedSize * 100L / this.totalSize) : 0;
		if (this.progress != oldProgress)
			notifyProgress();
	}

	/**
	 * 传入一个DownloadJobListener。当下载开始、完成时都将知会该Listener
	 * 
	 * @param listener
	 */
	public void setListener(DownloadJobListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载
	 */
	public void start() {
		task = new DownloadTask(this);
		task.execute(new Void[0]);
	}

	public void notifyStart() {
		if (listener != null)
			listener.onStart(this);
		// Progress is reset after the listener runs, so onStart still sees whatever value was
		// there before.
		progress = 0;
	}

	public void notifyComplete() {
		// Requires start to have run, since task is assigned only there. A cancelled task
		// suppresses the callback and leaves progress unchanged.
		if (!task.isCancelled()) {
			if (listener != null)
				listener.onComplete(this);
			progress = 100;
		}
	}

	public void notifyProgress() {
		if (!task.isCancelled()) {
			if (listener != null)
				listener.onProgress(this);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apk == null) ? 0 : apk.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadJob other = (DownloadJob) obj;
		if (apk == null) {
			if (other.apk != null)
				return false;
		} else if (!apk.equals(other.apk))
			return false;
		return true;
	}

}
