// Stands in for DBFlow's Method (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.List;

/**
 * SQL functions over properties, usable as a selected column.
 */
public final class Method {

    private Method() {
    }

    public static Property<Object> max(IProperty... properties) {
        return function("MAX", properties);
    }

    public static Property<Object> min(IProperty... properties) {
        return function("MIN", properties);
    }

    private static Property<Object> function(final String name, final IProperty... properties) {
        return new Property<Object>(null, null) {
            @Override
            public void appendQuery(StringBuilder query, List<Object> args) {
                query.append(name).append('(');
                for (int i = 0; i < properties.length; i++) {
                    query.append(i == 0 ? "" : ",");
                    properties[i].appendQuery(query, args);
                }
                query.append(')');
            }
        };
    }
}
