/*
 * Declares a generic data-access contract for entity type T, covering inserts, updates, deletes,
 * filtered and raw queries, existence checks and results shaped as string maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public interface BaseDao<T> {

    long insert(T entity);

    long update(T entity);

    long delete(Object id);

    long delete(String whereClause, Object[] whereArgs);

    /**
     * A call with exactly one argument binds to delete(Object id) instead, because Java prefers
     * the non-varargs overload.
     */
    long delete(Object... ids);

    long deleteAll();

    ArrayList<T> find(String[] columnItems, String selectionItem, String[] selectionArgsItems, String groupBy,
                      String having, String orderBy, String limit);

    ArrayList<T> findAll();

    T get(Object id);

    ArrayList<T> rawQuery(String sql, String[] selectionArgs);

    void execSql(String sql, Object[] params);

    BaseDBHelper getBaseDBHelper();

    boolean isExist(String sql, String[] selectionArgs);

    ArrayList<Map<String, String>> query2MapList(String finalPath, String[] selectionArgs);

    long insertOrUpdate(T entity);

}
