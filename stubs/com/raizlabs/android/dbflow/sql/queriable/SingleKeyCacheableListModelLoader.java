// Stands in for DBFlow's SingleKeyCacheableListModelLoader (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.queriable;

/**
 * A ListModelLoader that takes each row through the model cache, as SingleKeyCacheableModelLoader
 * does.
 */
public class SingleKeyCacheableListModelLoader<T> extends ListModelLoader<T> {

    public SingleKeyCacheableListModelLoader(Class<T> modelClass) {
        super(new SingleKeyCacheableModelLoader<>(modelClass));
    }
}
