/*
 * Turns beans into table rows and back through reflection: the constructor walks the class
 * hierarchy once and builds one Column per stored field, and every later call reuses that list.
 * Reads end in getList(Cursor), which finds each column's cursor index before the row loop and
 * fills a new bean per row. Writes build their ContentValues with getValues. The methods that take
 * a database open and close their own when given null, so a caller that passes one can chain calls
 * on one connection, as insertOrUpdate does.
 */
package crystal.util.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.IsSubID;
import crystal.webservice.service.annotation.NonDatabaseField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Maps the bean class T to the table named by its Table annotation. Every non-static,
 * non-transient field of the class and its superclasses is a column, except those marked
 * NonDatabaseField; the column takes the FieldName value, or else the field's name. The IsID field
 * is the row key and is stored in the column _id; when its own column name differs, it is stored
 * under that name as well. Dates are stored as epoch milliseconds and booleans as 0 or 1, so
 * where clauses compare them with Long.toString(date.getTime()) and 1 or 0.
 */
public class TableHelper<T> implements IDatabaseHelper<T> {
	private static final String ID = "_id";

	private DataSetHelper<?> dataSet;
	private Class<T> tableClass;
	private String tableName;
	private int version;
	private boolean autoIncrementID;
	private List<Column> columns = new ArrayList<Column>();
	/**
	 * Stays null when no field carries IsID; getID then gives 0 and insert assigns nothing. With
	 * several IsID fields the last one found wins.
	 */
	private Column idColumn;
	/**
	 * Lets update find an auto-increment row whose _id the bean does not know yet.
	 */
	private Column subIdColumn;

	TableHelper(DataSetHelper<?> dataSet, Class<T> tableClass) {
		this.dataSet = dataSet;
		this.tableClass = tableClass;
		Table table = tableClass.getAnnotation(Table.class);
		tableName = table.name();
		version = table.version();
		autoIncrementID = table.autoIncrementID();

		// Subclass fields come first in columns; stopping at Object keeps its fields out.
		for (Class<?> kclass = tableClass; kclass != null && kclass != Object.class; kclass = kclass.getSuperclass()) {
			for (Field field : kclass.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// never columns.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| field.isAnnotationPresent(NonDatabaseField.class)) {
					continue;
				}
				// The Column constructor throws for an unsupported field type, so one such field
				// stops the whole helper from being built.
				Column column = new Column(field);
				if (field.isAnnotationPresent(IsID.class)) {
					idColumn = column;
				}
				if (field.isAnnotationPresent(IsSubID.class)) {
					subIdColumn = column;
				}
				columns.add(column);
			}
		}
	}

	public DataSetHelper<?> getDataSet() {
		return dataSet;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return dataSet.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return dataSet.getWritableDatabase();
	}

	/**
	 * Closes the data set this helper came from.
	 */
	public void close() {
		dataSet.close();
	}

	/**
	 * Creates the table with all of its columns.
	 */
	void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// _id is declared first as INTEGER PRIMARY KEY, which SQLite treats as the rowid.
		builder.append("CREATE TABLE ").append(tableName).append(" (").append(ID).append(" INTEGER PRIMARY KEY");
		if (autoIncrementID) {
			builder.append(" AUTOINCREMENT");
		}
		for (Column column : columns) {
			// A field already named _id (in any case) would repeat the key column; an IsID field
			// with another name still gets its own column.
			if (!column.name.equalsIgnoreCase(ID)) {
				builder.append(", ").append(column.name).append(" ").append(column.sqlType);
			}
		}
		builder.append(")");
		db.execSQL(builder.toString());
	}

	/**
	 * A table added after oldVersion is created; an older table gets the columns whose
	 * FieldVersion is later than oldVersion.
	 */
	void onUpgrade(SQLiteDatabase db, int oldVersion) {
		// Example: table version 3 and oldVersion 2 means the table did not exist, so it is
		// created with every column; with table version 2, only columns whose FieldVersion is 3 or
		// more are added.
		if (version > oldVersion) {
			onCreate(db);
			return;
		}
		for (Column column : columns) {
			if (column.version > oldVersion && !column.name.equalsIgnoreCase(ID)) {
				db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column.name + " " + column.sqlType);
			}
		}
	}

	public List<T> getList(String where, String[] whereArgs, String orderBy, String limit) {
		return getList(null, where, whereArgs, orderBy, limit);
	}

	@Override
	public List<T> getList(SQLiteDatabase db, String where, String[] whereArgs, String orderBy, String limit) {
		SQLiteDatabase database = db == null ? getReadableDatabase() : db;
		try {
			// Null columns select all; getList closes the cursor before the finally block closes
			// the database.
			return getList(database.query(tableName, null, where, whereArgs, null, null, orderBy, limit));
		} finally {
			if (db == null) {
				database.close();
			}
		}
	}

	/**
	 * Reads every row of the cursor into a bean and closes the cursor. Bean fields without a
	 * column in the cursor keep their initial value.
	 */
	public List<T> getList(Cursor c) {
		List<T> list = new ArrayList<T>();
		try {
			int[] indexes = new int[columns.size()];
			for (int i = 0; i < indexes.length; i++) {
				Column column = columns.get(i);
				// -1 marks a column the cursor lacks. The id is read from _id when present, else
				// from its own column name, so a query without _id still fills it.
				indexes[i] = column == idColumn && c.getColumnIndex(ID) >= 0 ? c.getColumnIndex(ID) : c.getColumnIndex(column.name);
			}
			while (c.moveToNext()) {
				T item = newItem();
				for (int i = 0; i < indexes.length; i++) {
					if (indexes[i] >= 0) {
						columns.get(i).read(c, indexes[i], item);
					}
				}
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public T getItem(SQLiteDatabase db, int id) {
		return getItem(db, ID + " = ?", new String[] { Integer.toString(id) }, null);
	}

	@Override
	public T getItem(SQLiteDatabase db, String where, String[] whereArgs, String orderBy) {
		// Limit "1" keeps getList from building more than one bean.
		List<T> list = getList(db, where, whereArgs, orderBy, "1");
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public long insert(SQLiteDatabase db, T item) {
		SQLiteDatabase database = db == null ? getWritableDatabase() : db;
		try {
			// Example: bean id 0 on an auto-increment table; getValues leaves out _id and the id
			// column, SQLite assigns say 17, and the bean's id becomes 17. The IsID field must
			// hold a number, since getLong casts to Number.
			boolean assignID = autoIncrementID && idColumn != null && idColumn.getLong(item) == 0;
			// insertOrThrow raises an SQLException, for example on a duplicate _id, instead of
			// returning -1.
			long rowId = database.insertOrThrow(tableName, null, getValues(item, !assignID));
			if (assignID) {
				idColumn.setLong(item, rowId);
				if (!idColumn.name.equalsIgnoreCase(ID)) {
					// The named id column was left empty by the insert, so it is written now;
					// passing database keeps the same connection, which the finally closes only
					// when it was opened here.
					update(database, item);
				}
			}
			return rowId;
		} finally {
			if (db == null) {
				database.close();
			}
		}
	}

	@Override
	public int update(SQLiteDatabase db, T item) {
		SQLiteDatabase database = db == null ? getWritableDatabase() : db;
		try {
			// An auto-increment row whose _id the bean does not know yet is found by its sub id.
			if (autoIncrementID && subIdColumn != null && idColumn != null && idColumn.getLong(item) == 0) {
				// Without _id in the values, the stored _id is left as SQLite assigned it;
				// whereArg converts the sub id the way write stored it.
				return database.update(tableName, getValues(item, false), subIdColumn.name + " = ?",
						new String[] { whereArg(subIdColumn.get(item)) });
			}
			// Without an IsID field getID gives 0, so only a row with _id 0 matches.
			return database.update(tableName, getValues(item, true), ID + " = ?",
					new String[] { Long.toString(getID(item)) });
		} finally {
			if (db == null) {
				database.close();
			}
		}
	}

	@Override
	public long insertOrUpdate(SQLiteDatabase db, T item) {
		// The same database goes to update and insert, so neither of them opens or closes one.
		SQLiteDatabase database = db == null ? getWritableDatabase() : db;
		try {
			// A changed row count above 0 means the row existed; the returned value is the bean's
			// id, not a SQLite result.
			if (update(database, item) > 0) {
				return getID(item);
			}
			return insert(database, item);
		} finally {
			if (db == null) {
				database.close();
			}
		}
	}

	@Override
	public int delete(SQLiteDatabase db, int id) {
		return delete(db, ID + " = ?", new String[] { Integer.toString(id) });
	}

	@Override
	public int delete(SQLiteDatabase db, String where, String[] whereArgs) {
		SQLiteDatabase database = db == null ? getWritableDatabase() : db;
		try {
			return database.delete(tableName, where, whereArgs);
		} finally {
			if (db == null) {
				database.close();
			}
		}
	}

	private long getID(T item) {
		return idColumn == null ? 0 : idColumn.getLong(item);
	}

	private static String whereArg(Object value) {
		// Mirrors Column.write so the argument equals the stored value, e.g. true becomes "1" and
		// a Date its epoch milliseconds.
		if (value instanceof Date) {
			return Long.toString(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	private ContentValues getValues(T item, boolean withID) {
		ContentValues values = new ContentValues();
		for (Column column : columns) {
			// With withID false neither _id nor the id's own column is written, leaving SQLite to
			// assign the key.
			if (column == idColumn) {
				if (withID) {
					values.put(ID, column.getLong(item));
					if (!column.name.equalsIgnoreCase(ID)) {
						values.put(column.name, column.getLong(item));
					}
				}
			} else {
				column.write(item, values);
			}
		}
		return values;
	}

	private T newItem() {
		try {
			// Needs a no-argument constructor; setAccessible lets a private one serve.
			Constructor<T> constructor = tableClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to create " + tableClass.getName(), e);
		}
	}

	/**
	 * One bean field and its column.
	 */
	private static class Column {
		private Field field;
		private Class<?> type;
		private String name;
		private String sqlType;
		private int version;

		public Column(Field field) {
			this.field = field;
			// Needed so private fields can be read and set.
			field.setAccessible(true);
			type = field.getType();
			FieldName fieldName = field.getAnnotation(FieldName.class);
			name = fieldName == null ? field.getName() : fieldName.value();
			FieldVersion fieldVersion = field.getAnnotation(FieldVersion.class);
			// Version 0 means the column was there when the table was created, so onUpgrade never
			// adds it.
			version = fieldVersion == null ? 0 : fieldVersion.version();

			// Only these exact types are accepted; a boxed Integer or Boolean field reaches the
			// exception.
			if (type == int.class || type == long.class || type == boolean.class || type == Date.class) {
				sqlType = "INTEGER";
			} else if (type == double.class) {
				sqlType = "REAL";
			} else if (type == String.class || type == UUID.class) {
				sqlType = "TEXT";
			} else {
				throw new IllegalArgumentException("No column type for " + field.getDeclaringClass().getName() + "."
						+ field.getName() + " of type " + type.getName());
			}
		}

		public Object get(Object item) {
			try {
				return field.get(item);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		public long getLong(Object item) {
			Object value = get(item);
			// Casts to Number, so it works only for numeric fields.
			return ((Number) value).longValue();
		}

		public void setLong(Object item, long value) {
			try {
				// A reflective set of a boxed Long into an int field fails, so the value is
				// narrowed first, e.g. rowId 17L becomes 17.
				if (type == int.class) {
					field.set(item, (int) value);
				} else {
					field.set(item, value);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		public void write(Object item, ContentValues values) {
			Object value = get(item);
			if (value == null) {
				// A null String, UUID or Date clears the column rather than being skipped.
				values.putNull(name);
			} else if (value instanceof Date) {
				values.put(name, ((Date) value).getTime());
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				// Strings and UUIDs are stored as text; read turns a UUID back with
				// UUID.fromString.
				values.put(name, value.toString());
			}
		}

		public void read(Cursor c, int index, Object item) {
			try {
				if (c.isNull(index)) {
					// A primitive field keeps its initial value.
					if (!type.isPrimitive()) {
						field.set(item, null);
					}
				} else if (type == int.class) {
					field.set(item, c.getInt(index));
				} else if (type == long.class) {
					field.set(item, c.getLong(index));
				} else if (type == boolean.class) {
					// Any non-zero value reads as true, matching the 1 that write stores.
					field.set(item, c.getInt(index) != 0);
				} else if (type == Date.class) {
					field.set(item, new Date(c.getLong(index)));
				} else if (type == double.class) {
					field.set(item, c.getDouble(index));
				} else if (type == UUID.class) {
					field.set(item, UUID.fromString(c.getString(index)));
				} else {
					// Only String fields remain here, since the constructor rejects every other
					// type.
					field.set(item, c.getString(index));
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
