// Stands in for DBFlow's TypeConverter (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.converter;

/**
 * Converts a model value (M) to the value stored in the database (D).
 */
public abstract class TypeConverter<D, M> {

    /**
     * DBFlow also declares an abstract getModelValue; this stub does not.
     */
    public abstract D getDBValue(M model);
}
