package ecom.fennelin.mads.offerwall.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ecom.fennelin.mads.offerwall.util.FileNameEncoder;
import ecom.fennelin.mads.offerwall.util.Logger;

/**
 * singleton instance
 */
public class PointsManager2 {
	
	/** the instance of PointsManager */
	private static PointsManager2 instance;
	/** the points changed listener */
	private PointsChangeListener pointsListener;
	/** the context instance */
	private Context context;
	
	/**
	 * hide constructor
	 * @param context the Activity instance
	 * @throws NullPointerException if the context is null
	 */
	private PointsManager2(Context context) {
		if (context == null) {
			throw new NullPointerException("Context must not be null");
		}
		// Keeps the application context so the singleton does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * get a instance of PointManager
	 * <p>lock the instance
	 * @param context the Activity instance
	 */
	public synchronized static PointsManager2 getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (null == instance) {
			instance = new PointsManager2(context);
		}
		return instance;
	}
	
	/**
	 * set the current points changed listener
	 * @param listener the listener
	 */
	public void setPointsChangeListener(PointsChangeListener listener) {
		// Only one listener is kept; setting a new one replaces the previous one.
		this.pointsListener = listener;
	}
	
	/**
	 * remove the current points changed listener
	 */
	public void removePointsChangeListener() {
		this.pointsListener = null;
	}
	
	/**
	 * set the currency display name
	 * @param currencyName the new CurrencyName to the setting
	 * @return true if the setting success , otherwise false
	 */
	public synchronized boolean setCurrencyName(String currencyName) {
		boolean status = false;
		try {
			// The file name, key and value are all encoded with the package name, so reads must
			// encode the same names to find them.
			String pointsFilenameEncrypted = FileNameEncoder.encode(context.getPackageName(), "points");
			SharedPreferences pointsPre = context.getSharedPreferences(
					pointsFilenameEncrypted,
					Context.MODE_PRIVATE);
			Editor editor = pointsPre.edit();
			String keyEncrypted = FileNameEncoder.encode(context.getPackageName(), "unit");
			String currencyNameEncrypted = FileNameEncoder.encode(
					context.getPackageName(), currencyName);
			editor.putString(keyEncrypted, currencyNameEncrypted);
			editor.commit();
			status = true;
		} catch (Exception e) {
			Logger.e("PointsManager", "setCurrencyName error", e);
		}
		return status;
	}
	
	/**
	 * get the currency display name
	 * @return the CurrencyName to return
	 */
	public synchronized String getCurrencyName() {
		// Returned when no name is stored or reading or decoding fails.
		String result = "积分";
		try {
			String pointsFilenameEncrypted = FileNameEncoder.encode(context.getPackageName(), "points");
			SharedPreferences pointsPre = context.getSharedPreferences(
					pointsFilenameEncrypted,					
					Context.MODE_PRIVATE);
			String keyEncrypted = FileNameEncoder.encode(context.getPackageName(), "unit");
			String currencyNameEncrypted = pointsPre.getString(keyEncrypted, null);
			if (null != currencyNameEncrypted) {
				result = FileNameEncoder.decode(context.getPackageName(),
						currencyNameEncrypted);
			}
		} catch (Exception e) {
			Logger.e("PointsManager", "getCurrencyName error", e);
		}
		return result;
	}
	
	/**
	 * add the points
	 * @param points the points to add
	 * @return true if the adding success , otherwise false
	 */
	public synchronized boolean addPoints(int points) {
		boolean status = false;
		// Negative amounts are refused here; deductions go through subPoints.
		if (points < 0) {
			Logger.e("PointsManager", "[addPoints] - points negative: " + points);
		} else {
			int cur = getPoints();
			cur += points;
			// A sum past Integer.MAX_VALUE wraps negative, e.g. 2147483647 + 1 = -2147483648, so a
			// negative total means overflow and nothing is written.
			if (cur < 0) {
				Logger.e("PointsManager", "[addPoints] - points overflow: " + points);
			} else {
				status = persistPoints(cur);
			}
		}
		return status;
	}
	
	
	/**
	 * exchange the points
	 * @param points the points to sub
	 * @return true if the exchanging is success , otherwise false
	 */
	public synchronized boolean subPoints(int points) {
		boolean status = false;
		if (points < 0) {
			Logger.e("PointsManager", "[subPoints] - points negative: " + points);
		} else {
			int cur = getPoints();
			cur -= points;
			// A deduction larger than the balance is refused, e.g. 5 - 8 = -3 leaves the stored
			// total at 5.
			if (cur < 0) {
				Logger.e("PointsManager", "[subPoints] - points not enough: " + points);
			} else {
				status = persistPoints(cur);
			}
		}
		return status;
	}
	
	/**
	 * get the current points
	 * @return the points user have
	 */
	public synchronized int getPoints() {
		// Zero when nothing is stored or reading, decoding or parsing fails, so an unreadable
		// entry reads as an empty balance.
		int result = 0;
		try {
			String pointsFilenameEncrypted = FileNameEncoder.encode(context.getPackageName(), "points");
			SharedPreferences pointsPre = context.getSharedPreferences(
					pointsFilenameEncrypted,
					Context.MODE_PRIVATE);
			String keyEncrypted = FileNameEncoder.encode(context.getPackageName(), "point");
			String pointEncrypted = pointsPre.getString(keyEncrypted, null);
			if (null != pointEncrypted) {
				String pointStrDecrypted = FileNameEncoder.decode(
						context.getPackageName(), pointEncrypted);
				result = Integer.parseInt(pointStrDecrypted);
			}
		} catch (Exception e) {
			Logger.e("PointsManager", "getPoints error", e);
		}
		return result;
	}
	
	/**
	 * persist the user point
	 * @param points the point to set
	 * @return true if the setting is success , otherwise false
	 */
	protected synchronized boolean persistPoints(int points){
		boolean status = false;
		try {
			String pointsFilenameEncrypted = FileNameEncoder.encode(context.getPackageName(), "points");
			SharedPreferences pointsPre = context.getSharedPreferences(
					pointsFilenameEncrypted,
					Context.MODE_PRIVATE);
			Editor editor = pointsPre.edit();			
			String keyEncrypted = FileNameEncoder.encode(context.getPackageName(), "point");
			// The total is stored as encoded decimal text, which getPoints decodes and parses
			// back.
			String pointStrEncrypted = FileNameEncoder.encode(
					context.getPackageName(), Integer.toString(points));			
			editor.putString(keyEncrypted, pointStrEncrypted);
			editor.commit();
			// The listener is called after commit, while this object's lock is still held, with
			// the new total.
			if (null != pointsListener) {
				pointsListener.onPointsChanged(points);
			}
			status = true;
		} catch (Exception e) {
			Logger.e("PointsManager", "persist point error", e);
		}
		return status;
	}
}
