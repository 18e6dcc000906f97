// Stands in for DBFlow's FloatProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column read as float.
 */
public class FloatProperty extends Property<Float> {

    public FloatProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
