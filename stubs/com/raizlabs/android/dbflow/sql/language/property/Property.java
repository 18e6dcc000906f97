// Stands in for DBFlow's Property (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

import java.util.List;

/**
 * A column of a table (written as `NAME`), and the conditions on it.
 */
public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * The table argument is dropped in this stub, unlike DBFlow's Property, which keeps it and
     * returns it from getTable().
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void appendQuery(StringBuilder query, List<Object> args) {
        query.append('`').append(columnName).append('`');
    }

    public Condition eq(T value) {
        return Condition.operation(this, "=", value);
    }

    public Condition notEq(T value) {
        return Condition.operation(this, "!=", value);
    }

    public Condition greaterThanOrEq(T value) {
        return Condition.operation(this, ">=", value);
    }

    public Condition lessThanOrEq(T value) {
        return Condition.operation(this, "<=", value);
    }

    public Condition eq(IProperty property) {
        return Condition.operation(this, "=", property);
    }

    public Condition greaterThan(IProperty property) {
        return Condition.operation(this, ">", property);
    }

    public Condition isNull() {
        return Condition.operation(this, "IS NULL");
    }

    public Condition isNotNull() {
        return Condition.operation(this, "IS NOT NULL");
    }

    /**
     * This column plus the given property, e.g. `END_TS_UTC` + ?.
     */
    public Property<T> plus(final IProperty property) {
        final Property<T> column = this;
        return new Property<T>(null, null) {
            @Override
            public void appendQuery(StringBuilder query, List<Object> args) {
                column.appendQuery(query, args);
                query.append(" + ");
                property.appendQuery(query, args);
            }
        };
    }
}
