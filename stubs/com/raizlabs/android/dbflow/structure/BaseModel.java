// Stands in for DBFlow's BaseModel (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A model that writes itself through the model adapter of its table. Without a wrapper the
 * table's database is used.
 */
public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<Object> getModelAdapter() {
        return (ModelAdapter<Object>) FlowManager.getModelAdapter((Class<Object>) (Class<?>) getClass());
    }

    public void save() {
        getModelAdapter().save(this);
    }

    public void save(DatabaseWrapper databaseWrapper) {
        getModelAdapter().save(this, databaseWrapper);
    }

    public void update() {
        getModelAdapter().update(this);
    }

    public void update(DatabaseWrapper databaseWrapper) {
        getModelAdapter().update(this, databaseWrapper);
    }

    public long insert() {
        return getModelAdapter().insert(this);
    }

    public long insert(DatabaseWrapper databaseWrapper) {
        return getModelAdapter().insert(this, databaseWrapper);
    }

    public void delete() {
        getModelAdapter().delete(this);
    }

    public void delete(DatabaseWrapper databaseWrapper) {
        getModelAdapter().delete(this, databaseWrapper);
    }
}
