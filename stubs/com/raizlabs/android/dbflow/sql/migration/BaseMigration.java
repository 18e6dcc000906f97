// Stands in for DBFlow's BaseMigration (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A step of a database upgrade: onPreMigrate() prepares it, migrate() changes the database.
 */
public abstract class BaseMigration {

    public void onPreMigrate() {
    }

    public abstract void migrate(DatabaseWrapper database);
}
