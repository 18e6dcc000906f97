// Stands in for DBFlow's IndexProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;

/**
 * A named index on columns of a table.
 */
public class IndexProperty<T> {

    private final String indexName;
    private final boolean unique;
    private final Class<T> table;
    private final IProperty[] properties;

    public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
        this.indexName = indexName;
        this.unique = unique;
        this.table = table;
        this.properties = properties;
    }

    public void createIfNotExists(DatabaseWrapper databaseWrapper) {
        StringBuilder query = new StringBuilder(unique ? "CREATE UNIQUE INDEX" : "CREATE INDEX")
                .append(" IF NOT EXISTS `").append(indexName).append("` ON ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append('(');
        for (int i = 0; i < properties.length; i++) {
            query.append(i == 0 ? "" : ",");
            properties[i].appendQuery(query, new ArrayList<>());
        }
        databaseWrapper.execSQL(query.append(')').toString());
    }

    public void drop(DatabaseWrapper databaseWrapper) {
        databaseWrapper.execSQL("DROP INDEX IF EXISTS `" + indexName + "`");
    }
}
