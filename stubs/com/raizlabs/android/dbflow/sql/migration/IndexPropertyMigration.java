// Stands in for DBFlow's IndexPropertyMigration (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Creates the index getIndexProperty() gives, unless it exists.
 */
public abstract class IndexPropertyMigration extends BaseMigration {

    public abstract IndexProperty getIndexProperty();

    @Override
    public void migrate(DatabaseWrapper database) {
        getIndexProperty().createIfNotExists(database);
    }
}
