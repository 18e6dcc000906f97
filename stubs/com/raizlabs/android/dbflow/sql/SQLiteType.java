// Stands in for DBFlow's SQLiteType (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql;

/**
 * Column types for ALTER TABLE ... ADD COLUMN.
 */
public enum SQLiteType {
    /**
     * DBFlow also has BLOB.
     */
    INTEGER, REAL, TEXT
}
