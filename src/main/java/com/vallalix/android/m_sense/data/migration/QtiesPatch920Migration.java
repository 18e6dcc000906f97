/*
 * Adds a flag to the User singleton during migration, but only when the user's last qty pull value
 * is not zero.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class QtiesPatch920Migration extends BaseMigration {

    @Override
    public void migrate(DatabaseWrapper wrapper) {
        // If getLastQtyPull() returns 0, the flags are left untouched. Any other value, including
        // a negative one, adds the flag.
        if (User.getInstance().getLastQtyPull() != 0) {
            User.getInstance().addFlag("patch_9.2.0_qties", wrapper);
        }
    }
}
