/*
 * Builds one CREATE TABLE IF NOT EXISTS statement per class from its Table annotation and its
 * Column fields, logs it and runs it; dropTables removes the same tables by name. Both walk the
 * list in order, and an exception stops the walk, leaving tables for earlier classes already made
 * or dropped.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Makes and drops the tables of the entity classes annotated with Table, one column per field
 * annotated with Column.
 */
public class TableManager {

	public static void createTables(SQLiteDatabase db, List<Class<?>> classes) {
		for (Class<?> clazz : classes) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			// A class without Table makes getAnnotation return null, and this line throws
			// NullPointerException.
			sql.append(clazz.getAnnotation(Table.class).tableName()).append(" (");
			String separator = "";
			// getDeclaredFields covers only this class, not its superclasses, and the JVM fixes no
			// order for it, so column order is not guaranteed.
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				// The separator becomes a comma only after the first column, so there is no
				// leading comma. Example: an int field with columnName id gives "id INTEGER".
				sql.append(separator).append(column.columnName()).append(' ').append(columnType(field.getType()));
				separator = ", ";
				// A positive length follows the type; e.g. a String field with length 20 gives
				// "name TEXT(20)", which SQLite parses but does not enforce.
				if (column.length() > 0) {
					sql.append('(').append(column.length()).append(')');
				}
				PrimaryKey key = field.getAnnotation(PrimaryKey.class);
				// Either annotation makes the column the key, but AUTOINCREMENT needs PrimaryKey,
				// and SQLite accepts it only on an INTEGER PRIMARY KEY column.
				if (key != null || column.primaryKey()) {
					sql.append(" PRIMARY KEY");
					if (key != null && key.autoIncrement()) {
						sql.append(" AUTOINCREMENT");
					}
				}
				if (column.defaultValue().length() > 0) {
					// DDL takes no bound values: the default is written as a quoted literal.
					sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
				}
			}
			// With no Column fields, the statement ends as "name ()", which SQLite rejects, so
			// execSQL throws.
			sql.append(')');
			HttpLogger.log("TableManager", sql.toString());
			db.execSQL(sql.toString());
		}
	}

	public static void dropTables(SQLiteDatabase db, List<Class<?>> classes) {
		for (Class<?> clazz : classes) {
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).tableName());
		}
	}

	/**
	 * Whole numbers and booleans are INTEGER, fractions REAL, byte arrays BLOB, the rest TEXT.
	 */
	private static String columnType(Class<?> type) {
		// Tested by exact class: char and Character, for example, match nothing here and become
		// TEXT.
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
