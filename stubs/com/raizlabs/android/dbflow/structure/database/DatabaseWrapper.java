// Stands in for DBFlow's DatabaseWrapper (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;

/**
 * The database handed to transactions, migrations and queries.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    Cursor rawQuery(String query, String[] selectionArgs);
}
