// Stands in for DBFlow's ListModelLoader (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns every row of a cursor into a model and closes the cursor.
 */
public class ListModelLoader<T> {

    private final SingleModelLoader<T> rowLoader;

    public ListModelLoader(Class<T> modelClass) {
        this(new SingleModelLoader<>(modelClass));
    }

    ListModelLoader(SingleModelLoader<T> rowLoader) {
        this.rowLoader = rowLoader;
    }

    public List<T> load(Cursor cursor) {
        List<T> models = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                models.add(rowLoader.convertToData(cursor));
            }
            cursor.close();
        }
        return models;
    }
}
