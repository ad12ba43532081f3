package crystal.util.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the rows of one table as beans of type T. A null database makes the call open
 * its own database from the helper and close it before returning.
 */
public interface IDatabaseHelper<T> {

	SQLiteDatabase getReadableDatabase();

	SQLiteDatabase getWritableDatabase();

	/**
	 * The row whose _id is id, or null when there is none.
	 */
	T getItem(SQLiteDatabase db, int id);

	/**
	 * The first row matching where in orderBy order, or null when none matches.
	 */
	T getItem(SQLiteDatabase db, String where, String[] whereArgs, String orderBy);

	List<T> getList(SQLiteDatabase db, String where, String[] whereArgs, String orderBy, String limit);

	/**
	 * Inserts a new row and returns its row id. An auto-increment table assigns _id when the
	 * bean's id is 0 and writes it back into the bean.
	 */
	long insert(SQLiteDatabase db, T item);

	/**
	 * Rewrites the stored row with the bean's _id and returns the number of rows changed.
	 */
	int update(SQLiteDatabase db, T item);

	/**
	 * Updates the stored row with the bean's _id, or inserts the bean when there is no such row.
	 */
	long insertOrUpdate(SQLiteDatabase db, T item);

	int delete(SQLiteDatabase db, int id);

	int delete(SQLiteDatabase db, String where, String[] whereArgs);
}
