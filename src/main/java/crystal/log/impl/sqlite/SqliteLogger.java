package crystal.log.impl.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import crystal.log.ILogListener;
import crystal.log.LogEntry;

/**
 * Log listener that keeps each entry as a row of the Log table, in a database of its own named
 * after the logger (e.g. "General"). The database lives in the app's databases folder, so the
 * zip made by LogUtil carries it.
 */
public class SqliteLogger implements ILogListener {
	public static final String TABLE = "Log";
	private static final int VERSION = 1;

	private final String name;
	private final SQLiteOpenHelper helper;

	public SqliteLogger(Context context, String name) {
		this.name = name;
		this.helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Date INTEGER, Level TEXT, Tag TEXT, Message TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Made now, so the database is there (and in LogUtil's zip) before the first entry. It is
		// closed again until then, so a logger that is never added holds no connection.
		try {
			helper.getWritableDatabase();
			helper.close();
		} catch (Exception e) {
			Log.e("SqliteLogger", "Unable to open log " + name, e);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * A failure to store the entry goes to logcat only; logging never throws to its caller.
	 */
	@Override
	public synchronized void write(LogEntry entry) {
		try {
			ContentValues values = new ContentValues();
			values.put("Date", entry.getDate() == null ? null : entry.getDate().getTime());
			values.put("Level", entry.getLevel() == null ? null : entry.getLevel().name());
			values.put("Tag", entry.getTag());
			values.put("Message", entry.getMessage());
			helper.getWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			Log.e("SqliteLogger", "Unable to write log " + name, e);
		}
	}
}
