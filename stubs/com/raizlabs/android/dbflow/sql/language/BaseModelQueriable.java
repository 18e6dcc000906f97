// Stands in for DBFlow's BaseModelQueriable (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query built with SQLite on the table's database or on the given wrapper. query() of a
 * DELETE runs it and returns null.
 */
public abstract class BaseModelQueriable<T> {

    private final Class<T> table;

    BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    Class<T> getTable() {
        return table;
    }

    abstract boolean isDelete();

    abstract void appendQuery(StringBuilder query, List<Object> args);

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    public Cursor query() {
        return query(getDatabase());
    }

    public Cursor query(DatabaseWrapper databaseWrapper) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        appendQuery(sql, args);
        if (isDelete()) {
            ((AndroidDatabase) databaseWrapper).getDatabase().execSQL(sql.toString(), args.toArray());
            return null;
        }
        return databaseWrapper.rawQuery(sql.toString(), ConditionGroup.toStringArgs(args));
    }

    public List<T> queryList() {
        return queryList(getDatabase());
    }

    public List<T> queryList(DatabaseWrapper databaseWrapper) {
        return FlowManager.getModelAdapter(table).getListModelLoader().load(query(databaseWrapper));
    }

    public T querySingle() {
        return querySingle(getDatabase());
    }

    public T querySingle(DatabaseWrapper databaseWrapper) {
        return FlowManager.getModelAdapter(table).getSingleModelLoader().load(query(databaseWrapper));
    }

    /**
     * The number a SELECT COUNT(...) gives; for any other query the first column of its first row.
     */
    public long count() {
        return count(getDatabase());
    }

    public long count(DatabaseWrapper databaseWrapper) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        appendQuery(sql, args);
        return DatabaseUtils.longForQuery(((AndroidDatabase) databaseWrapper).getDatabase(), sql.toString(),
                ConditionGroup.toStringArgs(args));
    }

    public boolean hasData(DatabaseWrapper databaseWrapper) {
        return count(databaseWrapper) > 0;
    }
}
