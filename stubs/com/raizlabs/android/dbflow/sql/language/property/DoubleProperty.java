// Stands in for DBFlow's DoubleProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column read as double.
 */
public class DoubleProperty extends Property<Double> {

    public DoubleProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
