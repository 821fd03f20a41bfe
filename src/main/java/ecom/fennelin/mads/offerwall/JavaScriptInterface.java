/*
 * Bridges the offer wall page running in an OfferWebView to native code: each method marked with
 * JavascriptInterface can be called from page script and answers with a JSON string or a
 * primitive. The page first calls checkApkStatus to classify an offer by its activation record,
 * install state and download file. It then passes that status back to onTaskStart, which picks the
 * matching step among downloading, installing, launching, awarding points and sending logs. Work
 * that must run on the constructing thread is posted to the shared handler, and points calls go to
 * PointsManager2. Many methods log and swallow their own exceptions, so a bad call from script
 * returns a default instead of failing.
 */
package ecom.fennelin.mads.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import ecom.fennelin.mads.offerwall.database.ActivateDatabase;
import ecom.fennelin.mads.offerwall.currency.PointsManager2;
import ecom.fennelin.mads.offerwall.download.DownloadManager;
import ecom.fennelin.mads.offerwall.e.InstallTracker;
import ecom.fennelin.mads.offerwall.f.WallItem;
import ecom.fennelin.mads.offerwall.sender.LogSender;
import ecom.fennelin.mads.offerwall.sender.LogWithCallbackSender;
import ecom.fennelin.mads.offerwall.util.AppUtils;
import ecom.fennelin.mads.offerwall.util.DeviceInfo;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptInterface {

    /**
     * Used for package, download, points and install lookups; backPressed also requires it to be
     * an Activity.
     */
    private Context context;
    /**
     * The page's own view; each WallItem and callback sender is given it so they can reach the
     * page later, and refresh reloads it.
     */
    private OfferWebView webView;

    public JavaScriptInterface(Context context, OfferWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have one. Script calls arrive on a WebView background thread, and posting here
     * moves work back to the owning thread.
     */
    private Handler handler = new Handler();

    @JavascriptInterface
    public void onLoaded() {
        try {
            Logger.i("JavaScriptInterface", "js invoke onLoaded");
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke onLoaded", e);
        }
    }

    /**
     * Returns the server settings to js.
     * 
     * @return json {k:v,k:v}
     */
    @JavascriptInterface
    public String getServerSettings() {
        Logger.i("JavaScriptInterface", "js invoke getAppInstalled");
        JSONObject settings = new JSONObject();

        try {
            // Copies each default setting into one flat JSON object; if reading fails partway, the
            // keys already copied are still returned.
            Map<String, String> settingMap = AdServerSettings
                    .getDefaultSettings(context);

            for (Map.Entry<String, String> entry : settingMap.entrySet()) {
                settings.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke getServerSettings", e);
        }

        return settings.toString();
    }

    /**
     * Returns the installed packages that are not system apps to js.
     * 
     * @return json array [{"p":packageName},{"p":packageName}...]
     */
    @JavascriptInterface
    public String getInstalledPackages() {
        Logger.i("JavaScriptInterface", "js invoke getAppInstalled");
        JSONArray jsonArray = new JSONArray();

        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks only for basic package info.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            for (PackageInfo pi : packages) {
                // Keeps a package only when its FLAG_SYSTEM bit is clear, so preinstalled system
                // apps are left out.
                boolean filter = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;

                if (filter) {
                    JSONObject jsonObject = new JSONObject(); // {"p":packageName}
                    jsonObject.put("p", pi.packageName);
                    jsonArray.put(jsonObject); // [{"p":},{"p":}...]
                }
            }
        } catch (Exception e) {
            // On failure the array built so far is still returned, possibly empty.
            Logger.e("JavaScriptInterface", "js invoke getInstalledPackages", e);
        }

        return jsonArray.toString();
    }

    /**
     * Starts the task for an offer according to its current status.
     * 
     * @param startJson the task description as JSON
     */
	@JavascriptInterface
	public void onTaskStart(String startJson) {
		Logger.i("JavaScriptInterface", "checkApkStatus");

		try {
			// Every key below is required: getString and getInt throw on a missing or mistyped
			// key, and the catch at the end then logs it and skips all actions.
			JSONObject jsonObj = new JSONObject(startJson);
			String status = jsonObj.getString("status");
			String packageName = jsonObj.getString("pn");
			String durl = jsonObj.getString("durl");
			final String endlog = jsonObj.getString("endlog");
			final int points = jsonObj.getInt("po");
			final String alog = jsonObj.getString("alog");
			String id = jsonObj.getString("id");
			String appName = jsonObj.getString("name");
			int step = jsonObj.getInt("step");

            // Decoded the same way as in checkApkStatus, so buildFilePath yields the same local
            // path in both calls.
            durl = URLDecoder.decode(durl, "UTF-8");
			
			// One WallItem carries the offer through the downloader, the install tracker and the
			// point award, together with the web view for later callbacks.
			final WallItem wallItem = new WallItem.WallItemBuilder()
					.setAppName(appName).setOfferId(id)
					.setPackageName(packageName).setPoints(points).setAlog(alog)
					.setStreamUrl(durl).setEndLog(endlog)
					.setWebView(webView).build();

			// Status strings are the eight that checkApkStatus returns; any other value falls
			// through to the warning at the end.
			if ("ACTIVATE_DOWNLOADED".equals(status)) {
				//已激活且已下载,启动安装流程
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				String writeDest = downloadManager
						.buildFilePath(durl);
				// Both downloaded states take this path: the installer is opened on the local file
				// and the package is handed to InstallTracker with this WallItem.
				AppUtils.installApk(context, writeDest);
				InstallTracker.getInstance(context).startTracker(packageName,
						wallItem);
			} else if ("ACTIVATE_DOWNLOADING".equals(status) || "UNACTIVATE_DOWNLOADING".equals(status)) {
				//正在下载，需继续下载
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				// A download already in progress is given the new item instead of startDownload
				// being called again.
				downloadManager.updateItem(wallItem);
			} else if ("ACTIVATE_UNDOWNLOADED".equals(status)) {
				// 已激活未下载，重试一下下载
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				downloadManager.startDownload(wallItem);
			} else if ("ACTIVATE_INSTALLED".equals(status)) {
				// 已激活已安装，需启动应用，并且根据step来进行判断积分或者日志的上报．
				AppUtils.launchApp(context, packageName);
				// With step 2 and a positive points value, points are awarded through
				// startAppAndAddPoints; step 2 with zero or fewer points, or any other step, only
				// sends the alog URL. Example: step 2 with po 50 awards points, while step 2 with
				// po 0, or step 1 with po 50, only logs.
				if (2 == step) {
					if (points > 0) {
						// Posted so the award runs on the handler's thread rather than the WebView
						// bridge thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								AppUtils.startAppAndAddPoints(context, wallItem);
							}
						});
					} else {
						sendLog(wallItem.getAlog());
					}
				} else {
					sendLog(wallItem.getAlog());
				}
			} else if ("UNACTIVATE_DOWNLOADED".equals(status)) {
				// 已经有文件直接用它启动安装 并且启动安装跟踪
				String writeDest = DownloadManager
						.getInstance(context).buildFilePath(durl);
				AppUtils.installApk(context, writeDest);
				InstallTracker.getInstance(context).startTracker(packageName,
						wallItem);
			} else if ("UNACTIVATE_UNDOWNLOADED".equals(status)) {
				// 未激活未下载，开始下载
				DownloadManager.getInstance(context).startDownload(wallItem);
			} else if ("UNACTIVATE_INSTALLED".equals(status)) {
				// 已安装，启动应用并处理积分
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppUtils.startAppAndAddPoints(context, wallItem);
					}
				});
			} else {
				Logger.w("JavaScriptInterface", "Don't recognise status: " + status);
			}
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "onTaskStart", e);
		}
	}
	
	/**
	 * Classifies an offer in a fixed order: activation record, then installed package, then a
	 * complete file at the path built from the decoded durl, then a partial download. Example: not
	 * activated, not installed, no complete file and a partial download present gives
	 * UNACTIVATE_DOWNLOADING. On any exception, such as a missing pn or durl key, the empty object
	 * {} is returned.
	 */
	@JavascriptInterface
	public String checkApkStatus(String jbParam) {
		Logger.i("JavaScriptInterface", "checkApkStatus");
		JSONObject resultObj = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(jbParam);
			String packageName = jsonObj.getString("pn");
			String durl = jsonObj.getString("durl");
            durl = URLDecoder.decode(durl, "UTF-8");
			DownloadManager downloadManager = DownloadManager
					.getInstance(context);
			String writeDest = downloadManager.buildFilePath(durl);
			// 判断是否已激活
			if (ActivateDatabase.isActivated(context, packageName)) {
				//已激活已安装
				if (AppUtils.isAppInstalled(context, packageName)) {
					resultObj.put("status", "ACTIVATE_INSTALLED");
				} else {
					// The complete file is checked first, so hasPartialDownload is asked only when
					// no complete file exists.
					if (downloadManager.fileExists(writeDest)) {
						// 已激活已下载
						resultObj.put("status", "ACTIVATE_DOWNLOADED");
					} else if (downloadManager.hasPartialDownload(durl)) {
						// 已激活正在下载
						resultObj.put("status", "ACTIVATE_DOWNLOADING");
					} else { // 不存在文件状态
						// 已激活未下载
						resultObj.put("status", "ACTIVATE_UNDOWNLOADED");
					}
				}
			} else {
				if (AppUtils.isAppInstalled(context, packageName)) {
					// 已安装
					resultObj.put("status", "UNACTIVATE_INSTALLED");
				} else {
					if (downloadManager.fileExists(writeDest)) {
						// 已下载
						resultObj.put("status", "UNACTIVATE_DOWNLOADED");
					} else if (downloadManager.hasPartialDownload(durl)) {
						// 正在下载
						resultObj.put("status", "UNACTIVATE_DOWNLOADING");
					} else { // 不存在文件状态
						// 未激活未下载
						resultObj.put("status", "UNACTIVATE_UNDOWNLOADED");
					}
				}
			}
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "checkApkStatus", e);
		}
		return resultObj.toString();
	}
    /**
     * 重新设置积分单位名称
     * 
     * @param currencyName 积分名称
     */
    @JavascriptInterface
    public void setCurrencyName(String currencyName) {
        Logger.i("JavaScriptInterface", "js invoke setCurrencyName");
        try {
            PointsManager2.getInstance(context).setCurrencyName(currencyName);
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke setCurrencyName", e);
        }
    }

    /**
     * 获取积分
     * 
     * @return points
     */
    @JavascriptInterface
    public String getPoints() {
        Logger.i("JavaScriptInterface", "js invoke getPoints");
        // The starting value is the bare string 0, not an object, so on failure the page gets 0
        // instead of {"points":n}.
        String json = "0";
        try {
            int points = PointsManager2.getInstance(context).getPoints();
            json = "{\"points\":" + points + "}";
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke addPoints", e);
        }
        return json;
    }

    @JavascriptInterface
    public void addPoints(String points) {
        Logger.i("JavaScriptInterface", "js invoke addPoints");
        try {
            // Integer.parseInt throws on non-numeric or out-of-range text such as 12a; the catch
            // logs it, and addPoints is never reached, so the points stay unchanged.
            PointsManager2.getInstance(context)
                    .addPoints(Integer.parseInt(points));
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke addPoints", e);
        }
    }

    @JavascriptInterface
    public void subPoints(String points) {
        Logger.i("JavaScriptInterface", "js invoke subPoints");
        try {
            // Same parsing rule as addPoints: bad text is logged and nothing is subtracted.
            PointsManager2.getInstance(context).subPoints(
                    Integer.parseInt(points));
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke subPoints", e);
        }
    }

    /**
     * Closes the hosting activity.
     */
    @JavascriptInterface
    public void backPressed() {
        Logger.i("JavaScriptInterface", "js invoke backPressed");
        // The cast throws ClassCastException when the context is not an Activity, and that
        // exception is not caught here.
        Activity activity = (Activity) context;
        activity.finish();
    }

    /**
     * Reloads the web view.
     */
    @JavascriptInterface
    public void refresh() {
        Logger.i("JavaScriptInterface", "js invoke refresh");
        // WebView methods must be called on the thread that owns the view, so reload is posted
        // instead of running on the bridge thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @JavascriptInterface
    public void setNetworkState() {
        try {
            AppUtils.openWirelessSettings(context);
        } catch (Exception e) {
            Logger.e("JavaScriptInterface", "js invoke setNetworkState", e);
        }
    }

    /**
     * 获取开发者ID
     * 
     * @return json {"publisherId":publisherId}
     */
    @JavascriptInterface
    public String getPublisherId() {
        // The id is inserted without escaping; checkPublisherId limits ids to digits and one
        // underscore, and an unset id comes out as the text null in quotes.
        return "{\"publisherId\":\"" + OfferWalls.getPublisherId() + "\"}";
    }

    @JavascriptInterface
    public boolean isEmulator() {
        return DeviceInfo.isEmulator();
    }

    @JavascriptInterface
    public void log(String log) {
        Logger.i("console", log);
    }

    /**
     * 获取下载队列当前的下载量
     * 
     */
    @JavascriptInterface
    public int getIntradayDownloadCount() {
        return DownloadManager.getInstance(context).getIntradayDownloadCount();
    }
    
    /**
     * 是否显示二级页面
     * @param isShown 是否显示
     */
    @JavascriptInterface
    public void setDetaiShown(boolean isShown) {
        // Sets the flag OfferWallActivity reads to decide whether back closes the detail page or
        // the whole activity.
        webView.setDetailShown(isShown);
    }

    /**
     * Builds a new LogSender for each URL and returns as soon as the task is posted; onTaskStart
     * also uses it for the alog URL.
     */
    @JavascriptInterface
    public void sendLog(final String logUrl) {
        Logger.i("JavaScriptInterface", "js invoke sendLog");
        handler.post(new Runnable() {
            @Override
            public void run() {
                new LogSender().execute(logUrl);
            }
        });
    }
    
    /**
     * The callback name and the web view go to the sender so it can report back to the page; a new
     * sender is built for each call.
     */
    @JavascriptInterface
    public void sendLogWithCallback(final String logUrl, final String jsCallback) {
        Logger.i("JavaScriptInterface", "js invoke sendLogWithCallback");
        handler.post(new Runnable() {
            @Override
            public void run() {
                new LogWithCallbackSender(jsCallback, webView).execute(logUrl);
            }
        });
    }
}
