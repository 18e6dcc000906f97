// Stands in for DBFlow's DatabaseHolder (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Knows the databases of the app, which database holds each table, and the type converters.
 * The app's generated subclass fills it in its constructor.
 */
public abstract class DatabaseHolder {

    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> tables = new HashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    protected void putDatabase(DatabaseDefinition definition) {
        databases.put(definition.getAssociatedDatabaseClassFile(), definition);
    }

    void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        tables.put(table, definition);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databases.get(databaseClass);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return tables.get(table);
    }

    Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return databases.values();
    }
}
