/*
 * Keeps in-memory usage counters per id, type and publisher, and a background loop posts them to a
 * stats endpoint every five minutes. The record methods bump a StatEntry that getOrCreateEntry
 * finds or creates. collectPending gathers the entries with nonzero counts as JSON for both upload
 * and save. start2 starts the loop once. The loop first loads the counts that save cached in the
 * app-private st/st.data file, and after each successful post it subtracts the sent counts and
 * deletes that file. The shared entries map is guarded by the class lock through the synchronized
 * static methods.
 */
package com.fennelin.ecom.mads.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时上传统计数据到服务器
 */
public class StatisticsUtils{
	/**
	 * Read and set under the class lock, so repeated start2 calls start at most one loop thread.
	 */
	private static boolean initialized = false;
	/**
	 * Keys are id, type and publisher joined by underscores: id 3, type 2 and publisher "p" give
	 * "3_2_p", and a null publisher appears as "null" in the key.
	 */
	private static Map<String, StatEntry> entries = new HashMap<String, StatEntry>();


	public static void start2() {
		synchronized (StatisticsUtils.class) {
			if (initialized) {
				return;
			}
			initialized = true;
		}
		
		// This loop has no exit, so the thread runs for the life of the process; cached counts are
		// loaded before the first upload.
		new Thread() {
			@Override
			public void run() {
				StatisticsUtils.load();
				while (true) {
					try {
						if (SDKUtils.isOnline()) {
							// The posted counts and the cache are cleared only after a successful
							// post. If the post fails they are kept and sent again on a later pass.
							JSONArray sent = upload();
							if (sent != null) {
								clearAll(sent);
								deleteCacheFile();
							}
						}
						// Five minutes between passes (5 * 60 * 1000 = 300000 ms), whether or not
						// the device was online.
						Thread.sleep(5 * 60 * 1000);
					} catch (Exception e) {
						ExceptionTracker.getInstance().report(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Returns what was posted, or null when nothing was or the post failed.
	 */
	private static JSONArray upload() {
		// result stays false unless HttpUtils.post reports success, and only then is the collected
		// array returned for subtraction.
		boolean result = false;
		JSONArray arr = null;
		try {
			arr = collectPending();
			if (arr != null && arr.length() > 0) {
				JSONObject data = new JSONObject();
				// Device and app details are sent once per post; the per-entry counters go under
				// std.
				data.put("an", SDKUtils.getAppName());
				data.put("os", 1);
				data.put("av", SDKUtils.getAppVersion());
				data.put("pn", SDKUtils.getPackageName());
				data.put("mid", SDKUtils.getDeviceId());
				data.put("ver", "1.6.7");

				// A user-agent failure is reported, but the post continues without ua.
				try {
					data.put("ua", SDKUtils.getUserAgent());
				} catch (Throwable e) {
					ExceptionTracker.getInstance().report(e);
				}
				
				data.put("std", arr);

				Map<String, String> map = new HashMap<String, String>();
				map.put("data", data.toString());
				String url = "http://stats.example/st";
				try {
					result = HttpUtils.post(url, map);
				} catch (Exception e) {
					ExceptionTracker.getInstance().report(e);
				}
			}
		} catch (JSONException je) {
			ExceptionTracker.getInstance().report(je);
		}
		return result ? arr : null;
	}

	/**
	 * Reached from the record methods while they already hold the class lock, so the lookup and
	 * insert happen as one step and a key never gets two entries.
	 */
	private static synchronized StatEntry getOrCreateEntry(int id, int type,String publisherId) {
		String key = id + "_" + type + "_" + publisherId;
		StatEntry result = entries.get(key);
		if (result == null) {
			result = new StatEntry();
			result.setId(id);
			result.setType(type);
			result.setPublisherId(publisherId);
			entries.put(key, result);
		}

		return result;
	}
	
	/**
	 * Writes the pending counts as one JSON array line, replacing the cache file; with nothing
	 * pending, an existing file is left as it is.
	 */
	public synchronized static void save() {
		if(SDKUtils.getContext() != null){
			OutputStream os = null;
			try {
				JSONArray arr = collectPending();
				if (arr == null || arr.length() == 0) {
					return;
				} else {
					File file = new File(SDKUtils.getContext().getDir(
							"st", Context.MODE_PRIVATE),
							"st.data");
					os = new FileOutputStream(file);
					os.write(arr.toString().getBytes());
				}
			} catch (Exception e) {
				ExceptionTracker.getInstance().report(e);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
						ExceptionTracker.getInstance().report(e);
					}
				}
			}
		}
	}

	/**
	 * Reads only the first line, which is how save writes the array; each restored entry replaces
	 * any in-memory entry with the same key rather than adding to it.
	 */
	private synchronized static void load() {
		if(SDKUtils.getContext() != null){
			File file = new File(SDKUtils.getContext().getDir("st",
					Context.MODE_PRIVATE), "st.data");
			if (file.exists()) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					String line = reader.readLine();
					if (line == null || "".equals(line)) {
						return;
					} else {
						JSONArray json = new JSONArray(line);
						int length = json.length();
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject obj = json.getJSONObject(i);
								if (obj != null) {
									StatEntry entry = new StatEntry();
									entry.setId(obj.getInt("id"));
									entry.setInvokeTimes(new AtomicInteger(obj
											.getInt("it")));
									entry.setType(obj.getInt("t"));
									entry.setClickTimes(new AtomicInteger(obj
											.getInt("ct")));
									entry.setFailTimes(new AtomicInteger(obj
											.getInt("ft")));
									entry.setShowTimes(new AtomicInteger(obj
											.getInt("sht")));
									entry.setSwitchTimes(new AtomicInteger(obj
											.getInt("st")));
									// A missing publisher becomes null, so the key matches the one
									// getOrCreateEntry builds for a null publisher.
									entry.setPublisherId(obj.optString("publisher", null));
									String key = entry.getId() + "_"
											+ entry.getType() + "_"
											+ entry.getPublisherId();
									entries.put(key, entry);
								}
							}
						}
					}
				} catch (Exception e) {
					ExceptionTracker.getInstance().report(e);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							ExceptionTracker.getInstance().report(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Called only after a successful post, because the file then holds counts that have already
	 * been sent.
	 */
	private static void deleteCacheFile() {
		if(SDKUtils.getContext() != null){
			File file = new File(SDKUtils.getContext().getDir("st",
					Context.MODE_PRIVATE), "st.data");
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Takes away the counts that were posted; what was recorded while the post was under way stays
	 * for the next upload.
	 */
	private synchronized static void clearAll(JSONArray sent) throws JSONException {
		// Rebuilds each key the way getOrCreateEntry does, from the id, t and publisher values in
		// the sent JSON.
		for (int i = 0; i < sent.length(); i++) {
			JSONObject obj = sent.getJSONObject(i);
			entries.get(obj.getInt("id") + "_" + obj.getInt("t") + "_" + obj.optString("publisher", null))
					.subtract(obj);
		}
	}

	/**
	 * Returns null both when the map is empty and when every entry has all its counters at zero,
	 * so callers need only a null or empty check.
	 */
	private synchronized static JSONArray collectPending()
			throws JSONException {
		if (entries.size() == 0) {
			return null;
		} else {
			JSONArray result = new JSONArray();
			Iterator<StatEntry> iter = entries.values().iterator();
			while (iter.hasNext()) {
				StatEntry se = iter.next();
				if (se != null && se.hasStats()) {
					result.put(se.toJson());
				}
			}

			if (result.length() == 0) {
				result = null;
			}

			return result;
		}
	}
	
	/**
	 * Each record method locks the class, so a record cannot run while collectPending or clearAll
	 * walks the map.
	 */
	public synchronized static void recordSwitch(int id, int type,
			String publisherId) {
		StatEntry entry = getOrCreateEntry(id, type, publisherId);
		int count = entry.incrementSwitchTimes();
		LogUtils.i("StatisticsUtils","stat incrementAndGetSwitchTimes " + id + " count:" + count);
	}

	public synchronized static void recordClick(int id, int type,
			String publisherId) {
		StatEntry entry = getOrCreateEntry(id, type, publisherId);
		int count = entry.incrementClickTimes();
		LogUtils.i("StatisticsUtils","stat incrementAndGetClickTimes " + id + " count:" + count);
	}

	public synchronized static void recordFail(int id, int type,
			String publisherId) {
		StatEntry entry = getOrCreateEntry(id, type, publisherId);
		int count = entry.incrementFailTimes();
		LogUtils.i("StatisticsUtils","stat incrementAndGetFailTimes " + id + " count:" + count);
	}

	public synchronized static void recordShow(int id, int type,
			String publisherId) {
		StatEntry entry = getOrCreateEntry(id, type, publisherId);
		int count = entry.incrementShowTimes();
		LogUtils.i("StatisticsUtils","stat incrementAndGetShowTimes " + id + " count:" + count);
	}

	public synchronized static void recordInvoke(int id, int type,
			String publisherId) {
		StatEntry entry = getOrCreateEntry(id, type, publisherId);
		int count = entry.incrementInvokeTimes();
		LogUtils.i("StatisticsUtils","stat incrementAndGetInvokeTimes " + id + " count:" + count);
	}
}
