/*
 * At construction, reflection reads the entity class from the subclass's generic superclass, takes
 * its table name and every Column field, and marks the key field. insert, update and delete build
 * SQL from those fields and bind values through compile. find, rawQuery and get turn cursors back
 * into entities through toEntities and readValue. Every call fetches the writable database from
 * the shared helper.
 */
package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DAO of the entity class given as the subclass's type argument: rows and fields are matched
 * through the Table, Column and PrimaryKey annotations, and values are always bound.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

	private BaseDBHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> fields = new ArrayList<Field>();
	/**
	 * Stays null when no field is marked as a key; if several are marked, the last one returned by
	 * getDeclaredFields wins.
	 */
	private Field idField = null;
	/**
	 * True only when the key carries PrimaryKey with autoIncrement; a key marked only through
	 * Column.primaryKey is written on insert.
	 */
	private boolean autoIncrement = false;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(BaseDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		// Works only from a subclass that fixes T, such as one extending BaseDaoImpl<User>; a
		// plain new BaseDaoImpl<User>() has no ParameterizedType superclass, and the cast throws.
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// The entity class needs the Table annotation; without it this line throws.
		this.tableName = clazz.getAnnotation(Table.class).tableName();
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			// Lets valueOf and toEntities read and write private fields.
			field.setAccessible(true);
			fields.add(field);
			PrimaryKey key = field.getAnnotation(PrimaryKey.class);
			if (key != null || column.primaryKey()) {
				idField = field;
				autoIncrement = key != null && key.autoIncrement();
			}
		}
	}

	private static String columnName(Field field) {
		return field.getAnnotation(Column.class).columnName();
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	private Object valueOf(Field field, T entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private SQLiteStatement compile(String sql, List<Object> args) {
		SQLiteStatement statement = db().compileStatement(sql);
		for (int i = 0; i < args.size(); i++) {
			// Bind indices start at 1, so args element 0 fills the first question mark.
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
		}
		return statement;
	}

	/**
	 * An auto-increment key is left to the database; any other key is written with the row.
	 */
	@Override
	public long insert(T entity) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : fields) {
			if (field == idField && autoIncrement) {
				continue;
			}
			// Fields id (auto-increment), name and age give INSERT INTO t (name,age) VALUES (?,?).
			names.append(names.length() > 0 ? "," : "").append(columnName(field));
			marks.append(marks.length() > 0 ? ",?" : "?");
			args.add(valueOf(field, entity));
		}
		SQLiteStatement statement = compile("INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")", args);
		try {
			// Returns the new row id, or -1 if the insert did not happen.
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	/**
	 * Writes every column but the key to the row whose key is the entity's; returns the rows changed.
	 */
	@Override
	public long update(T entity) {
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : fields) {
			if (field == idField) {
				continue;
			}
			sets.append(sets.length() > 0 ? "," : "").append(columnName(field)).append("=?");
			args.add(valueOf(field, entity));
		}
		// The key value goes last to match the final question mark, the one in the WHERE clause.
		args.add(valueOf(idField, entity));
		SQLiteStatement statement = compile("UPDATE " + tableName + " SET " + sets + " WHERE " + columnName(idField) + "=?", args);
		try {
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	@Override
	public long delete(Object id) {
		// With Object... ids also declared, a call with one argument resolves to this overload.
		return delete(columnName(idField) + "=?", new Object[] { id });
	}

	@Override
	public long delete(String whereClause, Object[] whereArgs) {
		List<Object> args = new ArrayList<Object>();
		if (whereArgs != null) {
			for (Object arg : whereArgs) {
				args.add(arg);
			}
		}
		// A null whereClause deletes every row, which is how deleteAll works.
		SQLiteStatement statement = compile("DELETE FROM " + tableName + (whereClause == null ? "" : " WHERE " + whereClause), args);
		try {
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	/**
	 * Deletes the rows with the given keys; no keys delete nothing.
	 */
	@Override
	public long delete(Object... ids) {
		if (ids.length == 0) {
			return 0;
		}
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < ids.length; i++) {
			marks.append(",?");
		}
		// Three ids give key IN (?,?,?), with the ids bound in order.
		return delete(columnName(idField) + " IN (" + marks + ")", ids);
	}

	@Override
	public long deleteAll() {
		return delete(null, null);
	}

	@Override
	public ArrayList<T> find(String[] columnItems, String selectionItem, String[] selectionArgsItems, String groupBy,
			String having, String orderBy, String limit) {
		// toEntities closes the cursor once it has read it.
		return toEntities(db().query(tableName, columnItems, selectionItem, selectionArgsItems, groupBy, having, orderBy, limit));
	}

	@Override
	public ArrayList<T> findAll() {
		return find(null, null, null, null, null, null, null);
	}

	/**
	 * The entity whose key is id, or null.
	 */
	@Override
	public T get(Object id) {
		// The id is bound as text through String.valueOf; if several rows match, only the first is
		// returned.
		ArrayList<T> list = find(null, columnName(idField) + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public ArrayList<T> rawQuery(String sql, String[] selectionArgs) {
		return toEntities(db().rawQuery(sql, selectionArgs));
	}

	@Override
	public void execSql(String sql, Object[] params) {
		if (params == null) {
			db().execSQL(sql);
		} else {
			db().execSQL(sql, params);
		}
	}

	@Override
	public BaseDBHelper getBaseDBHelper() {
		return dbHelper;
	}

	@Override
	public boolean isExist(String sql, String[] selectionArgs) {
		// Any row in the result makes this true.
		Cursor cursor = db().rawQuery(sql, selectionArgs);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Each row as a map from the query's column names to the values as text.
	 */
	@Override
	public ArrayList<Map<String, String>> query2MapList(String finalPath, String[] selectionArgs) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = db().rawQuery(finalPath, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// A later column with the same name overwrites an earlier one in the map.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Updates the row with the entity's key when there is one, else inserts.
	 */
	@Override
	public long insertOrUpdate(T entity) {
		Object id = valueOf(idField, entity);
		// Costs a lookup first; a null key, such as an unset auto-increment id, goes straight to
		// insert.
		if (id != null && get(id) != null) {
			return update(entity);
		}
		return insert(entity);
	}

	/**
	 * One entity per row; a field takes the value of the column with its name, when selected.
	 */
	private ArrayList<T> toEntities(Cursor cursor) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor; without one a ReflectiveOperationException is
				// rethrown unchecked.
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					// getColumnIndex returns -1 for a column the query did not select, so that
					// field keeps its constructor value.
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0) {
						field.set(entity, readValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		// A NULL column gives null to a wrapper field; a primitive field cannot hold null, so it
		// falls through to the typed getter.
		if (cursor.isNull(index) && !type.isPrimitive()) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			// Booleans are stored as integers, and any non-zero value reads as true.
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		// Any other type, String included, is read as text.
		return cursor.getString(index);
	}
}
