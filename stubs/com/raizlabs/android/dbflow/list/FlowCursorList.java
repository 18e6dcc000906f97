// Stands in for DBFlow's FlowCursorList (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.list;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Iterator;
import java.util.List;

/**
 * The models of a query's rows. They are read when the list is made, through the table's model
 * loader, and the cursor is closed.
 */
public class FlowCursorList<T> implements Iterable<T> {

    private final List<T> models;

    public FlowCursorList(Class<T> table, Cursor cursor) {
        models = FlowManager.getModelAdapter(table).getListModelLoader().load(cursor);
    }

    public boolean isEmpty() {
        return models.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return models.iterator();
    }
}
