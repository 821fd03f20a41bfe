package net.youmi.android.ad.apk;

/**
 * 广告推广的APK信息
 */
public class ApkInfo {

    private String version;
    private String packageName;
    private String fileSize;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 有包名和下载地址时有效
     */
    public boolean isValid() {
        // Version and file size are not checked. An empty package name or download URL counts as
        // missing, the same as null.
        return packageName != null && packageName.length() > 0
                && downloadUrl != null && downloadUrl.length() > 0;
    }
}
