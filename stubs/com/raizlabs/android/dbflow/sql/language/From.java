// Stands in for DBFlow's From (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * The table of a SELECT, or of a DELETE when there is no select.
 */
public class From<T> extends BaseModelQueriable<T> {

    private final Select select;

    From(Select select, Class<T> table) {
        super(table);
        this.select = select;
    }

    public Where<T> where(SQLCondition... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    @Override
    boolean isDelete() {
        return select == null;
    }


    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        if (select == null) {
            query.append("DELETE");
        } else {
            select.appendQuery(query, args);
        }
        query.append(" FROM ").append(FlowManager.getModelAdapter(getTable()).getTableName());
    }
}
