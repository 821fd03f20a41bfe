/*
 * Keeps a local SQLite record of package activations and the points granted, so callers can ask
 * whether a package was already activated. Access goes through a lazily created singleton, and the
 * first access also deletes records older than 90 days. Package names are encoded with
 * FileNameEncoder, keyed by the host app's package name, both before storing and before lookup, so
 * stored and queried values take the same form.
 */
package ecom.fennelin.mads.offerwall.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ecom.fennelin.mads.offerwall.util.FileNameEncoder;
import ecom.fennelin.mads.offerwall.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 激活的记录和删除
 */
@SuppressLint("SimpleDateFormat")
public class ActivateDatabase {

	private static ActivateDatabase instance;
	private ActivateDbHelper dbHelper;

	private ActivateDatabase(Context context) {
		// The application context is used so the helper does not hold on to the caller's activity.
		this.dbHelper = new ActivateDbHelper(context.getApplicationContext());
	}

	/**
	 * Java locks are reentrant, and the instance is assigned before deleteHistory runs.
	 * deleteHistory's own getDatabase call re-enters this method, finds the new instance and
	 * returns it instead of creating another.
	 */
	private synchronized static ActivateDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ActivateDatabase(context);
			deleteHistory(context);
		}
		return instance;
	}

	/** 插入activate记录 */
	public static boolean addActivate(Context context, String pkgName,
			int points) {
		boolean ret = false;
		try {
			pkgName = FileNameEncoder.encode(context.getPackageName(), pkgName);
			Date now = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Each field is zero-padded with the most significant first, so text comparison orders
			// timestamps chronologically, which deleteHistory depends on.
			String createDateString = simpleDateFormat.format(now);
			SQLiteDatabase db = getDatabase(context);
			ContentValues values = new ContentValues();

			values.put("pkg_name", pkgName);
			values.put("points", points);
			values.put("created", createDateString);
			// Each call inserts a new row, with no uniqueness check, so repeated calls create
			// duplicates. insert returns -1 on failure, which leaves the result false.
			long rowid = db.insert("activate", null, values);
			if (-1 != rowid)
				ret = true;
		} catch (Exception e) {
			Logger.e("ActivateDatabase", "addActivate", e);
		}
		return ret;
	}

	/** 这个包名是否存在激活记录 */
	public static boolean isActivated(Context context, String pkgName) {
		boolean ret = false;
		try {
			pkgName = FileNameEncoder.encode(context.getPackageName(), pkgName);
			SQLiteDatabase db = getDatabase(context);
			String[] columns = { "pkg_name" };
			String selection = "pkg_name = ?";
			String[] selectionArgs = { pkgName };
			Cursor cursor = db.query("activate", columns, selection,
					selectionArgs, null, null, null);
			// Any matching row counts as activated. Any exception, from encoding, opening or
			// querying, yields false.
			if (cursor != null && cursor.getCount() > 0)
				ret = true;
			cursor.close();
			db.close();
		} catch (Exception e) {
			Logger.e("ActivateDatabase", "isActivated", e);
			ret = false;
		}
		return ret;
	}

	/** 删除大于3个月完成时间的记录 */
	protected static void deleteHistory(Context context) {
		try {
			Calendar calen = Calendar.getInstance();
			// The cutoff is 90 days before now, in the same text format. The delete relies on
			// string comparison; for example, on the same day "08:00:00" sorts before "10:00:00".
			calen.add(Calendar.DATE, -90);// 3x30
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String createDateStr = simpleDateFormat.format(calen.getTime());
			String sql = "delete from activate where created<'" + createDateStr
					+ "'";
			SQLiteDatabase db = getDatabase(context);
			db.execSQL(sql);
			db.close();
		} catch (Exception e) {
			Logger.e("ActivateDatabase", "deleteHistory", e);
		}
	}

	protected static SQLiteDatabase getDatabase(Context context) {
		// Returns the helper's database; addActivate and deleteHistory also write through it.
		return getInstance(context).dbHelper.getReadableDatabase();
	}

	private static class ActivateDbHelper extends SQLiteOpenHelper {

		ActivateDbHelper(Context context) {
			// Schema version 1. Raising it triggers onUpgrade.
			super(context, "eswall.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE activate (" + "_id INTEGER PRIMARY KEY,"
					+ "pkg_name VARCHAR," + "points INTEGER,"
					+ "created TIMESTAMP" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and all its rows, then recreates an empty one.
			Log.w("ActivateDatabase", "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS activate");
			onCreate(db);
		}
	}
}
