// Stands in for DBFlow's IntProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

/**
 * An INTEGER column read as int.
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition is(int value) {
        return eq(value);
    }

    public Condition in(int firstValue, int... values) {
        Object[] all = new Object[values.length + 1];
        all[0] = firstValue;
        for (int i = 0; i < values.length; i++) {
            all[i + 1] = values[i];
        }
        return Condition.operation(this, "IN", all);
    }
}
