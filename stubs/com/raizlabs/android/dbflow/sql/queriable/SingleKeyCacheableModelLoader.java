// Stands in for DBFlow's SingleKeyCacheableModelLoader (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * A SingleModelLoader for a table whose adapter caches its models: a row whose key is in the cache
 * gives the cached model (with its relationships reloaded), any other row a new model that is
 * then cached.
 */
public class SingleKeyCacheableModelLoader<T> extends SingleModelLoader<T> {

    public SingleKeyCacheableModelLoader(Class<T> modelClass) {
        super(modelClass);
    }

    @Override
    public T convertToData(Cursor cursor) {
        ModelAdapter<T> adapter = getModelAdapter();
        Object key = adapter.getCachingColumnValueFromCursor(cursor);
        T model = adapter.getModelCache().get(key);
        if (model == null) {
            model = super.convertToData(cursor);
            adapter.getModelCache().addModel(key, model);
        } else {
            adapter.reloadRelationships(model, cursor);
        }
        return model;
    }
}
