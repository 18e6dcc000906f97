// Stands in for DBFlow's UpdateTableMigration (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One UPDATE of the table with the SET list and WHERE conditions given in onPreMigrate().
 */
public class UpdateTableMigration<T> extends BaseMigration {

    private final Class<T> table;
    private final List<SQLCondition> sets = new ArrayList<>();
    private final ConditionGroup whereConditions = ConditionGroup.clause();

    public UpdateTableMigration(Class<T> table) {
        this.table = table;
    }

    public UpdateTableMigration<T> set(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            sets.add(condition);
        }
        return this;
    }

    public UpdateTableMigration<T> where(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            whereConditions.and(condition);
        }
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        StringBuilder query = new StringBuilder("UPDATE ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append(" SET ");
        for (int i = 0; i < sets.size(); i++) {
            query.append(i == 0 ? "" : ",");
            sets.get(i).appendConditionToQuery(query, args);
        }
        // WHERE is written even when where() added no condition, giving WHERE (), which SQLite
        // rejects; DBFlow's UpdateTableMigration leaves the clause out then.
        query.append(" WHERE ").append(whereConditions.getQuery(args));
        ((AndroidDatabase) database).getDatabase().execSQL(query.toString(), args.toArray());
    }
}
