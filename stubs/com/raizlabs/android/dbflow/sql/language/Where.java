// Stands in for DBFlow's Where (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE conditions (and ORDER BY) of a query.
 */
public class Where<T> extends BaseModelQueriable<T> {

    private final From<T> from;
    private final ConditionGroup conditionGroup = new ConditionGroup(false);
    private final List<IProperty> orderBy = new ArrayList<>();
    private final List<Boolean> ascending = new ArrayList<>();

    Where(From<T> from) {
        super(from.getTable());
        this.from = from;
    }

    public Where<T> and(SQLCondition condition) {
        conditionGroup.and(condition);
        return this;
    }

    public Where<T> or(SQLCondition condition) {
        conditionGroup.or(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean isAscending) {
        orderBy.add(property);
        ascending.add(isAscending);
        return this;
    }

    @Override
    boolean isDelete() {
        return from.isDelete();
    }


    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        from.appendQuery(query, args);
        if (!conditionGroup.isEmpty()) {
            query.append(" WHERE ");
            conditionGroup.appendConditionToQuery(query, args);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",");
            orderBy.get(i).appendQuery(query, args);
            query.append(ascending.get(i) ? " ASC" : " DESC");
        }
    }
}
