// Stands in for DBFlow's PropertyFactory (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

import java.util.List;

/**
 * A value used where a property goes, e.g. in a SET list; it is written as a ? parameter (null as
 * NULL).
 */
public final class PropertyFactory {

    private PropertyFactory() {
    }

    public static Property<Integer> from(int value) {
        return from(Integer.valueOf(value));
    }

    public static Property<Long> from(long value) {
        return from(Long.valueOf(value));
    }

    public static <T> Property<T> from(final T value) {
        return new Property<T>(null, null) {
            @Override
            public void appendQuery(StringBuilder query, List<Object> args) {
                Condition.appendValue(query, args, value);
            }
        };
    }
}
