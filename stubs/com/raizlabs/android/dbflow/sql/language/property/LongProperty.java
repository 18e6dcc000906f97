// Stands in for DBFlow's LongProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column read as long.
 */
public class LongProperty extends Property<Long> {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
