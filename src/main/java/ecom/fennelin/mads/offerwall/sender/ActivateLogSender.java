/*
 * Reports an offer activation with up to three GET attempts on a background thread, then on the UI
 * thread either credits the offer's points or shows a network failure toast. sendActivation leaves
 * its verdict in two places: the Boolean parsed from the reply body, and the networkOk flag, which
 * handleResult checks first.
 */
package ecom.fennelin.mads.offerwall.sender;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import ecom.fennelin.mads.offerwall.EarnPointsListener;
import ecom.fennelin.mads.offerwall.OfferWalls;
import ecom.fennelin.mads.offerwall.database.ActivateDatabase;
import ecom.fennelin.mads.offerwall.currency.PointsManager2;
import ecom.fennelin.mads.offerwall.f.WallItem;
import ecom.fennelin.mads.offerwall.util.HttpUtils;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ActivateLogSender extends AsyncTask<String, Void, Boolean> {

	private WallItem wallItem;
	/**
	 * Starts true and is only cleared on the worker thread; handleResult reads it afterwards, so a
	 * false here overrides whatever Boolean was returned.
	 */
	private boolean networkOk = true;

	public ActivateLogSender(WallItem wallItem) {
		this.wallItem = wallItem;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return sendActivation(params);
	}

	protected Boolean sendActivation(String... params) {
		int time = 0;
		Boolean status = true;
		HttpClient client = null;
		do {
			try {
				client = HttpUtils.createHttpClient(20000, 20000);
				HttpGet get = HttpUtils.createHttpGet(params[0]);
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						String tmp = readStream(is);
						if (tmp != null) {
							Logger.i("ActivateLogSender","receive data: " + tmp);
							// Boolean.valueOf gives true only for "true" in any case, so a body
							// such as "0" gives false, and false is the value that makes
							// handleResult credit points.
							status = Boolean.valueOf(tmp.trim());
							return status;
						} else {
							networkOk = false;
							return true;
						}
					}
				} else {
					Logger.w("ActivateLogSender", "[CIF] status code: "
							+ statusCode);
				}
				// Reached for a non-200 status or a 200 with no entity; neither case is retried.
				networkOk = false;
				return true;
			} catch (Exception e) {
				// Only exceptions count as attempts: the first two failures sleep one second and
				// loop, and the third breaks out with networkOk cleared.
				time++;
				if (time >= 3) {
					Logger.e("ActivateLogSender", "LogSender", e);
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				}
			} finally {
				// Runs after every attempt, including the returns above, so each retry builds and
				// closes its own client.
				if (client != null) {
					client.getConnectionManager().shutdown();
					client = null;
				}
			}
		} while (time < 3);
		networkOk = false;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	protected void handleResult(Boolean result) {
		if (networkOk) {
			if (!result) {
				if (null != wallItem) {
					wallItem.getWebView().executeScript("Fennelin.offerManager.active("
							+ wallItem.getId() + ")");
					Activity activity = wallItem.getWebView().getActivity();
					// Records the activation before any points are added, so it is stored even
					// when points are zero or addPoints fails.
					ActivateDatabase.addActivate(activity,
							wallItem.getPackageName(), wallItem.getPoints());
					if (wallItem.getPoints() <= 0) {
						Logger.i("ActivateLogSender", "[ pkg: "
								+ wallItem.getPackageName() + ", id: "
								+ wallItem.getId() + "] add points 0");
					} else {
						boolean success = PointsManager2.getInstance(activity).addPoints(
								wallItem.getPoints());
						if (success) {
							EarnPointsListener l = OfferWalls
									.getEarnPointsListener();
							if (l != null) {
								l.onEarnPoints(wallItem.getPoints());
							}
							wallItem.getWebView().executeScript(
									"Fennelin.offerManager.updatePoints("
											+ PointsManager2.getInstance(activity).getPoints() + ")");							
							Logger.i("ActivateLogSender", "success add points: "+wallItem.getPoints() );
							Toast.makeText(
									activity,
									"任务完成，增加了"+wallItem.getPoints()+PointsManager2.getInstance(activity).getCurrencyName(),
									Toast.LENGTH_SHORT).show();
						} else {
							Logger.w("ActivateLogSender", "fail add points");
						}
					}
				}
			}
		} else {
			Activity activity = wallItem.getWebView().getActivity();
			Toast.makeText(activity, "激活应用失败，请检测网络设置或重新激活",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects the body line by line with a newline after each line, and returns null if reading
	 * fails so the caller clears networkOk.
	 */
	private static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
