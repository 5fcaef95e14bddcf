package com.duanqu.qupai.dao.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.dao.local.client.ConditionRelation;
import com.duanqu.qupai.dao.local.client.Conditions;
import com.duanqu.qupai.dao.local.client.WhereItem;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Table access for the beans of SQLiteHelperOrm. Every call opens the database, does its work and
 * closes it again; a failed call is logged and answers null, false or -1. Conditions are column
 * names with values, and every value goes to SQLite as a parameter.
 */
public class DBHelper<T> {

    private static final String TAG = "DBHelper";

    /**
     * batchUpdateAndInsertOrDelete: rows are inserted, or replaced when their key exists.
     */
    public static final int BATCH_INSERT_OR_UPDATE = 1;
    /**
     * batchUpdateAndInsertOrDelete: rows are deleted.
     */
    public static final int BATCH_DELETE = 2;

    private final Context context;

    public DBHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private interface Work<R> {
        R run(Dao<Object, Object> dao) throws SQLException;
    }

    @SuppressWarnings("unchecked")
    private <R> R withDao(Class<?> c, R failed, Work<R> work) {
        SQLiteHelperOrm helper = new SQLiteHelperOrm(context);
        try {
            Dao<Object, Object> dao = (Dao<Object, Object>) (Dao<?, ?>) helper.getDao(c);
            return work.run(dao);
        } catch (SQLException e) {
            Log.e(TAG, "database access failed", e);
            return failed;
        } finally {
            helper.close();
        }
    }

    // ---- conditions

    /**
     * Writes a condition tree into an ORMLite Where. Inner nodes are joined with the relation of
     * the node; a null tree leaves the Where empty.
     */
    public static <E, ID> void fillWhere(Where<E, ID> where, WhereNode node) throws SQLException {
        if (node != null) {
            appendNode(where, node);
        }
    }

    /**
     * Appends one node; returns how many clauses it left on the Where (0 or 1).
     */
    private static <E, ID> int appendNode(Where<E, ID> where, WhereNode node) throws SQLException {
        if (node.relation == ConditionRelation.NOT) {
            WhereNode child = node.left != null ? node.left : node.right;
            if (child == null && node.item == null) {
                return 0;
            }
            if (child != null) {
                int count = appendNode(where, child);
                if (count > 0) {
                    where.not(where);
                }
                return count;
            }
            where.not();
            appendItem(where, node.item);
            return 1;
        }
        int count = 0;
        if (node.item != null) {
            appendItem(where, node.item);
            count++;
        }
        if (node.left != null) {
            count += appendNode(where, node.left);
        }
        if (node.right != null) {
            count += appendNode(where, node.right);
        }
        if (count > 1) {
            if (node.relation == ConditionRelation.OR) {
                where.or(count);
            } else {
                where.and(count);
            }
        }
        return count > 0 ? 1 : 0;
    }

    private static <E, ID> void appendItem(Where<E, ID> where, WhereItem item) throws SQLException {
        Conditions condition = item.condition == null ? Conditions.EQ : item.condition;
        switch (condition) {
            case NE:
                where.ne(item.column, new SelectArg(item.value));
                break;
            case GT:
                where.gt(item.column, new SelectArg(item.value));
                break;
            case GE:
                where.ge(item.column, new SelectArg(item.value));
                break;
            case LT:
                where.lt(item.column, new SelectArg(item.value));
                break;
            case LE:
                where.le(item.column, new SelectArg(item.value));
                break;
            case LIKE:
                where.like(item.column, new SelectArg("%" + item.value + "%"));
                break;
            case IN:
                where.in(item.column, args(item.value));
                break;
            case NOTIN:
                where.notIn(item.column, args(item.value));
                break;
            case BETWEEN: {
                Object[] bounds = (Object[]) item.value;
                where.between(item.column, new SelectArg(bounds[0]), new SelectArg(bounds[1]));
                break;
            }
            default:
                where.eq(item.column, new SelectArg(item.value));
                break;
        }
    }

    private static Object[] args(Object values) {
        Object[] in = values instanceof Object[] ? (Object[]) values : new Object[]{values};
        Object[] out = new Object[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = new SelectArg(in[i]);
        }
        return out;
    }

    /**
     * Column = value for each entry, all joined with AND; with isLike a text value matches as a
     * part of the column.
     */
    private static <E, ID> void fillWhere(Where<E, ID> where, Map<String, Object> map, boolean isLike) throws SQLException {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (isLike && e.getValue() instanceof String) {
                where.like(e.getKey(), new SelectArg("%" + e.getValue() + "%"));
            } else {
                where.eq(e.getKey(), new SelectArg(e.getValue()));
            }
        }
        if (map.size() > 1) {
            where.and(map.size());
        }
    }

    private static boolean isEmpty(Map<String, Object> map) {
        return map == null || map.isEmpty();
    }

    private static boolean isEmpty(WhereNode node) {
        return node == null || (node.item == null && isEmpty(node.left) && isEmpty(node.right));
    }

    // ---- queries

    private static void shape(QueryBuilder<Object, Object> qb, String[] columns, String groupBy, String having,
                              String orderBy, Integer offset, Integer limit) throws SQLException {
        if (columns != null) {
            qb.selectColumns(columns);
        }
        if (groupBy != null) {
            qb.groupByRaw(groupBy);
        }
        if (having != null) {
            qb.having(having);
        }
        if (orderBy != null) {
            qb.orderByRaw(orderBy);
        }
        if (limit != null) {
            qb.limit(limit.longValue());
        }
        if (offset != null) {
            qb.offset(offset.longValue());
        }
    }

    /**
     * Rows matching the map (all rows when it is null or empty).
     */
    @SuppressWarnings("unchecked")
    public List<T> query(Class<T> c, final String[] columns, final Map<String, Object> where, final String groupBy,
                         final String having, final String orderBy, final Integer offset, final Integer limit,
                         final boolean isLike) {
        return withDao(c, null, new Work<List<T>>() {
            @Override
            public List<T> run(Dao<Object, Object> dao) throws SQLException {
                QueryBuilder<Object, Object> qb = dao.queryBuilder();
                shape(qb, columns, groupBy, having, orderBy, offset, limit);
                if (!isEmpty(where)) {
                    fillWhere(qb.where(), where, isLike);
                }
                return (List<T>) qb.query();
            }
        });
    }

    /**
     * Rows matching the condition tree (all rows when it is null).
     */
    @SuppressWarnings("unchecked")
    public List<T> query(Class<T> c, final String[] columns, final WhereNode where, final String groupBy,
                         final String having, final String orderBy, final Integer offset, final Integer limit) {
        return withDao(c, null, new Work<List<T>>() {
            @Override
            public List<T> run(Dao<Object, Object> dao) throws SQLException {
                QueryBuilder<Object, Object> qb = dao.queryBuilder();
                shape(qb, columns, groupBy, having, orderBy, offset, limit);
                if (!isEmpty(where)) {
                    fillWhere(qb.where(), where);
                }
                return (List<T>) qb.query();
            }
        });
    }

    /**
     * As the query above; isLike has no use with a condition tree, whose items say how they
     * compare.
     */
    public List<T> query(Class<T> c, String[] columns, WhereNode where, String groupBy, String having,
                         String orderBy, Integer offset, Integer limit, boolean isLike) {
        return query(c, columns, where, groupBy, having, orderBy, offset, limit);
    }

    /**
     * The first row matching the map, or null.
     */
    public T queryForWhere(Class<T> c, Map<String, Object> where) {
        List<T> list = query(c, null, where, null, null, null, null, 1, false);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * The first row matching the tree, or null.
     */
    public T queryForWhere(Class<T> c, WhereNode where) {
        List<T> list = query(c, null, where, null, null, null, null, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public List<T> queryForFieldValues(Class<T> c, final Map<String, Object> where) {
        return withDao(c, null, new Work<List<T>>() {
            @Override
            public List<T> run(Dao<Object, Object> dao) throws SQLException {
                return (List<T>) dao.queryForFieldValuesArgs(where);
            }
        });
    }

    /**
     * True when a row has the given value in the column.
     */
    public boolean queryForExist(Class<T> c, final String column, final Object value) {
        return withDao(c, false, new Work<Boolean>() {
            @Override
            public Boolean run(Dao<Object, Object> dao) throws SQLException {
                QueryBuilder<Object, Object> qb = dao.queryBuilder();
                qb.where().eq(column, new SelectArg(value));
                return qb.countOf() > 0;
            }
        });
    }

    /**
     * True when a row of t's table matches the map.
     */
    public boolean exists(T t, Map<String, Object> where) {
        List<T> list = queryForFieldValues(tableOf(t), where);
        return list != null && !list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private Class<T> tableOf(T t) {
        return (Class<T>) t.getClass();
    }

    // ---- writes

    /**
     * Inserts t; answers the number of rows written, -1 on failure.
     */
    public int create(final T t) {
        return withDao(tableOf(t), -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                return dao.create(t);
            }
        });
    }

    /**
     * Writes all fields of t to its row.
     */
    public int update(final T t) {
        return withDao(tableOf(t), -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                return dao.update(t);
            }
        });
    }

    public int remove(final T t) {
        return withDao(tableOf(t), -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                return dao.delete(t);
            }
        });
    }

    private static void setValues(UpdateBuilder<Object, Object> ub, ContentValues values) throws SQLException {
        for (String key : values.keySet()) {
            ub.updateColumnValue(key, new SelectArg(values.get(key)));
        }
    }

    /**
     * Sets the values on every row matching the map; answers the number of rows changed.
     */
    public int update(Class<T> c, final ContentValues values, final Map<String, Object> where) {
        return withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                return update(dao, values, where);
            }
        });
    }

    private static int update(Dao<Object, Object> dao, ContentValues values, Map<String, Object> where) throws SQLException {
        UpdateBuilder<Object, Object> ub = dao.updateBuilder();
        setValues(ub, values);
        if (!isEmpty(where)) {
            fillWhere(ub.where(), where, false);
        }
        return ub.update();
    }

    public int update(Class<T> c, final ContentValues values, final WhereNode where) {
        return withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                UpdateBuilder<Object, Object> ub = dao.updateBuilder();
                setValues(ub, values);
                if (!isEmpty(where)) {
                    fillWhere(ub.where(), where);
                }
                return ub.update();
            }
        });
    }

    /**
     * values.get(i) is set on the rows matching wheres.get(i), all in one transaction; answers the
     * number of rows changed.
     */
    public int batchUpdateByValues(Class<T> c, final List<ContentValues> values, final List<Map<String, Object>> wheres) {
        return withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(final Dao<Object, Object> dao) throws SQLException {
                return TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        int count = 0;
                        for (int i = 0; i < values.size(); i++) {
                            count += update(dao, values.get(i), wheres.get(i));
                        }
                        return count;
                    }
                });
            }
        });
    }

    /**
     * Deletes the rows matching the map (all rows when it is null); answers the number deleted.
     */
    public int delete(Class<T> c, final Map<String, Object> where) {
        return withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                DeleteBuilder<Object, Object> db = dao.deleteBuilder();
                if (!isEmpty(where)) {
                    fillWhere(db.where(), where, false);
                }
                return db.delete();
            }
        });
    }

    /**
     * Deletes the rows whose column holds one of the ids; answers the number deleted as an
     * Integer, -1 on failure.
     */
    public Object batchDelete(Class<T> c, final List<String> ids, final String column) {
        return withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                if (ids == null || ids.isEmpty()) {
                    return 0;
                }
                DeleteBuilder<Object, Object> db = dao.deleteBuilder();
                db.where().in(column, args(ids.toArray()));
                return db.delete();
            }
        });
    }

    /**
     * Writes the list in one transaction: BATCH_DELETE deletes its rows, any other operation
     * inserts them or replaces those whose key exists. True when all of it was written.
     */
    public Boolean batchUpdateAndInsertOrDelete(Class<T> c, final List<T> list, final int operation) {
        return withDao(c, false, new Work<Boolean>() {
            @Override
            public Boolean run(final Dao<Object, Object> dao) throws SQLException {
                return TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        for (T t : list) {
                            if (operation == BATCH_DELETE) {
                                dao.delete(t);
                            } else {
                                dao.createOrUpdate(t);
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Deletes every row of the table.
     */
    public void cleanTable(Class<T> c) {
        withDao(c, -1, new Work<Integer>() {
            @Override
            public Integer run(Dao<Object, Object> dao) throws SQLException {
                return TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
            }
        });
    }
}
