// Stands in for DBFlow's Select (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * SELECT of the given properties (all columns when none), or SELECT COUNT(...) of them.
 */
public class Select {

    private final boolean count;
    private final IProperty[] properties;

    Select(boolean count, IProperty[] properties) {
        this.count = count;
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    void appendQuery(StringBuilder query, List<Object> args) {
        query.append(count ? "SELECT COUNT(" : "SELECT ");
        if (properties.length == 0) {
            query.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            query.append(i == 0 ? "" : ",");
            properties[i].appendQuery(query, args);
        }
        query.append(count ? ")" : "");
    }
}
