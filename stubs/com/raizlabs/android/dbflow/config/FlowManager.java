// Stands in for DBFlow's FlowManager (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Entry point: loads the app's database holder, the class DBFlow's annotation processor generates
 * under the fixed name {@code com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder}, and
 * finds databases and model adapters in it.
 */
public final class FlowManager {

    private static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static FlowConfig config;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /**
     * Starts DBFlow. A second call (a new application object in the same process) closes the
     * databases of the first one and starts over.
     */
    public static synchronized void init(FlowConfig flowConfig) {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        config = flowConfig;
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The database holder " + HOLDER_CLASS + " could not be loaded", e);
        }
    }

    static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return config.context;
    }

    private static DatabaseHolder getHolder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = getHolder().getDatabase(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("No database is defined for " + databaseClass.getName());
        }
        return definition;
    }

    /**
     * The database of a model class. A subclass of a mapped model is stored in its superclass's
     * table.
     */
    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return getHolder().getDatabaseForTable(mappedTable(table));
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        Class<?> mapped = mappedTable(table);
        return (ModelAdapter<T>) getHolder().getDatabaseForTable(mapped).getModelAdapterForTable(mapped);
    }

    /** The class itself or its nearest superclass that has a table. */
    private static Class<?> mappedTable(Class<?> table) {
        for (Class<?> c = table; c != null; c = c.getSuperclass()) {
            if (getHolder().getDatabaseForTable(c) != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("No table is defined for " + table.getName());
    }

    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> table) {
        return getModelAdapter(table);
    }
}
