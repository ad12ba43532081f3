package crystal.util.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import crystal.util.sqlite.annotations.DataSet;

/**
 * Opens the database of a data set class D: the file name and schema version come from its
 * DataSet annotation and its tables from its static field TABLES, an array of bean classes that
 * carry the Table annotation. Each instance holds its own connection; whoever creates it closes it.
 */
public class DataSetHelper<D> extends SQLiteOpenHelper {
	private static final String TABLES = "TABLES";

	private Class<D> dataSetClass;

	protected DataSetHelper(Context context, Class<D> dataSetClass, DataSet dataSet) {
		super(context, dataSet.name(), null, dataSet.version());
		this.dataSetClass = dataSetClass;
	}

	public static <D> DataSetHelper<D> createDataSet(Context context, Class<D> dataSetClass) {
		return new DataSetHelper<D>(context, dataSetClass, dataSetClass.getAnnotation(DataSet.class));
	}

	/**
	 * The table helper sits on a data set helper of its own, which tableHelper.close() closes.
	 */
	public static <D, T> TableHelper<T> getTableHelper(Context context, Class<D> dataSetClass, Class<T> tableClass) {
		return createDataSet(context, dataSetClass).getTableHelper(tableClass);
	}

	public <T> TableHelper<T> getTableHelper(Class<T> tableClass) {
		return new TableHelper<T>(this, tableClass);
	}

	public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	private Class<?>[] getTables() {
		try {
			return (Class<?>[]) dataSetClass.getField(TABLES).get(null);
		} catch (Exception e) {
			throw new RuntimeException("No " + TABLES + " in " + dataSetClass.getName(), e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> table : getTables()) {
			getTableHelper(table).onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> table : getTables()) {
			getTableHelper(table).onUpgrade(db, oldVersion);
		}
	}
}
