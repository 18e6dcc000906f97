// Stands in for DBFlow's ITransaction (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The work of a transaction.
 */
public interface ITransaction {

    void execute(DatabaseWrapper databaseWrapper);
}
