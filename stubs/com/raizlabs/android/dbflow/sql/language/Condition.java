// Stands in for DBFlow's Condition (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * column OPERATION value, where the value is another property or expression, a list (IN), a
 * plain value (a ? parameter; null is written as NULL) or nothing (IS NULL).
 */
public class Condition implements SQLCondition {

    private static final Object NO_VALUE = new Object();

    private final IProperty column;
    private final String operation;
    private final Object value;
    private String separator = "AND";

    private Condition(IProperty column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    public static Condition operation(IProperty column, String operation, Object value) {
        return new Condition(column, operation, value);
    }

    public static Condition operation(IProperty column, String operation) {
        return new Condition(column, operation, NO_VALUE);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        column.appendQuery(query, args);
        query.append(' ').append(operation);
        if (value == NO_VALUE) {
            return;
        }
        query.append(' ');
        if (value instanceof Object[]) {
            query.append('(');
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                query.append(i == 0 ? "" : ",");
                appendValue(query, args, values[i]);
            }
            query.append(')');
        } else {
            appendValue(query, args, value);
        }
    }

    /**
     * A property is written as its expression, null as NULL, any other value as a ? parameter
     * (booleans as 1 or 0).
     */
    public static void appendValue(StringBuilder query, List<Object> args, Object value) {
        if (value instanceof IProperty) {
            ((IProperty) value).appendQuery(query, args);
        } else if (value == null) {
            query.append("NULL");
        } else {
            query.append('?');
            args.add(value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value);
        }
    }

    @Override
    public String separator() {
        return separator;
    }

    @Override
    public Condition separator(String separator) {
        this.separator = separator;
        return this;
    }
}
