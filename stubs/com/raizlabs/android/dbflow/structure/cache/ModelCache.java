// Stands in for DBFlow's ModelCache (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure.cache;

/**
 * Keeps loaded models by their caching key, so a query returns the instance already in memory.
 */
public abstract class ModelCache<T, C> {

    public abstract void addModel(Object id, T model);

    public abstract T removeModel(Object id);

    public abstract T get(Object id);
}
