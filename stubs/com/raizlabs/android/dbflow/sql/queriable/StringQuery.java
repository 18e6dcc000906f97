// Stands in for DBFlow's StringQuery (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * A query written as SQL whose rows are models of the given table.
 */
public class StringQuery<T> {

    private final Class<T> table;
    private final String query;

    public StringQuery(Class<T> table, String query) {
        this.table = table;
        this.query = query;
    }

    public FlowCursorList<T> cursorList() {
        return new FlowCursorList<>(table,
                FlowManager.getDatabaseForTable(table).getWritableDatabase().rawQuery(query, null));
    }
}
