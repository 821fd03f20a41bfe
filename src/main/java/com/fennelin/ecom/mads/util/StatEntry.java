/*
 * Holds five counters (invoke, switch, show, fail, click) for one id, type and publisher
 * combination, and StatisticsUtils creates and drives these entries. toJson snapshots the counters
 * under short keys, and subtract later removes exactly those snapshot values, so counts added
 * between the two calls survive. The counters are AtomicIntegers, so increments from different
 * threads are not lost.
 */
package com.fennelin.ecom.mads.util;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEntry {
	private int id;
	private int type;
	private AtomicInteger invokeTimes;
	private AtomicInteger switchTimes;
	private AtomicInteger showTimes;
	private AtomicInteger failTimes;
	private AtomicInteger clickTimes;
	private String publisherId;

	public StatEntry() {
		invokeTimes = new AtomicInteger(0);
		switchTimes = new AtomicInteger(0);
		showTimes = new AtomicInteger(0);
		failTimes = new AtomicInteger(0);
		clickTimes = new AtomicInteger(0);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * These setters swap in whole counter objects; StatisticsUtils.load uses them to restore
	 * counts read from the cache file.
	 */
	public void setInvokeTimes(AtomicInteger invokeTimesValue) {
		this.invokeTimes = invokeTimesValue;
	}

	public void setSwitchTimes(AtomicInteger switchTimesValue) {
		this.switchTimes = switchTimesValue;
	}

	public void setShowTimes(AtomicInteger showTimesValue) {
		this.showTimes = showTimesValue;
	}

	public void setFailTimes(AtomicInteger failTimesValue) {
		this.failTimes = failTimesValue;
	}

	public void setClickTimes(AtomicInteger clickTimesValue) {
		this.clickTimes = clickTimesValue;
	}

	public int incrementInvokeTimes() {
		return invokeTimes.incrementAndGet();
	}

	public int incrementSwitchTimes() {
		return switchTimes.incrementAndGet();
	}

	public int incrementClickTimes() {
		return clickTimes.incrementAndGet();
	}

	public int incrementShowTimes() {
		return showTimes.incrementAndGet();
	}

	public int incrementFailTimes() {
		return failTimes.incrementAndGet();
	}

	/**
	 * Takes away counts that toJson gave for an upload.
	 */
	public void subtract(JSONObject sent) throws JSONException {
		// Example: toJson reported it=5, and two more invokes arrived before the upload finished,
		// so the counter holds 7; after subtract it holds 2.
		invokeTimes.addAndGet(-sent.getInt("it"));
		switchTimes.addAndGet(-sent.getInt("st"));
		clickTimes.addAndGet(-sent.getInt("ct"));
		failTimes.addAndGet(-sent.getInt("ft"));
		showTimes.addAndGet(-sent.getInt("sht"));
	}

	/**
	 * These keys must match the ones subtract and StatisticsUtils.load read back: id, t, it, st,
	 * ct, ft, sht and publisher.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("id", id);
		result.put("t", type);
		result.put("it", invokeTimes.intValue());
		result.put("st", switchTimes.intValue());
		result.put("ct", clickTimes.intValue());
		result.put("ft", failTimes.intValue());
		result.put("sht", showTimes.intValue());
		result.put("publisher", publisherId);
		return result;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherIdValue) {
		this.publisherId = publisherIdValue;
	}

	/**
	 * StatisticsUtils.collectPending skips entries where this is false, so an entry whose counts
	 * all went back to zero after an upload is not sent again.
	 */
	public boolean hasStats() {
		return clickTimes.intValue() > 0 || showTimes.intValue() > 0
				|| invokeTimes.intValue() > 0 || failTimes.intValue() > 0
				|| switchTimes.intValue() > 0;
	}
}
