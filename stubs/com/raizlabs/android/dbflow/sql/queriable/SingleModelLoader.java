// Stands in for DBFlow's SingleModelLoader (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Turns the first row of a cursor into a model (null when there is none) and closes the cursor.
 */
public class SingleModelLoader<T> {

    private final Class<T> modelClass;

    public SingleModelLoader(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    protected ModelAdapter<T> getModelAdapter() {
        return FlowManager.getModelAdapter(modelClass);
    }

    public T load(Cursor cursor) {
        T model = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model = convertToData(cursor);
            }
            cursor.close();
        }
        return model;
    }

    /**
     * A model of the cursor's current row.
     */
    public T convertToData(Cursor cursor) {
        ModelAdapter<T> adapter = getModelAdapter();
        T model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        return model;
    }
}
