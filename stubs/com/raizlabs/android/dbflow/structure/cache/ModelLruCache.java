// Stands in for DBFlow's ModelLruCache (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure.cache;

import android.util.LruCache;

/**
 * A ModelCache of fixed size keyed by a numeric id; the least recently used model goes first.
 */
public class ModelLruCache<T> extends ModelCache<T, LruCache<Long, T>> {

    private final LruCache<Long, T> cache;

    private ModelLruCache(int size) {
        cache = new LruCache<>(size);
    }

    public static <T> ModelLruCache<T> newInstance(int size) {
        return new ModelLruCache<>(size);
    }

    @Override
    public void addModel(Object id, T model) {
        cache.put(((Number) id).longValue(), model);
    }

    @Override
    public T removeModel(Object id) {
        return cache.remove(((Number) id).longValue());
    }

    @Override
    public T get(Object id) {
        return cache.get(((Number) id).longValue());
    }
}
