/*
 * Calls addFlag on the User singleton with the name fixDeletedChildQties and the database wrapper
 * that DBFlow passes to migrate. No table is altered here.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FixDeletedChildQtiesMigration extends BaseMigration {

    @Override
    public void migrate(DatabaseWrapper wrapper) {
        User.getInstance().addFlag("fixDeletedChildQties", wrapper);
    }
}
