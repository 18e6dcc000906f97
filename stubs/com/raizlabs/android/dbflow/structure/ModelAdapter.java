// Stands in for DBFlow's ModelAdapter (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps one model class to one table. Subclasses give the table's SQL and bind and read the
 * columns; this class saves, inserts, updates and deletes with them. save() updates the row when
 * it exists and inserts it otherwise; insert() runs the insert statement and hands the new row id
 * to updateAutoIncrement(); update() and delete() address the row by the primary condition.
 */
public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;
    private ModelCache<T, ?> modelCache;
    private SingleModelLoader<T> singleModelLoader;
    private ListModelLoader<T> listModelLoader;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract T newInstance();

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public abstract boolean exists(T model, DatabaseWrapper databaseWrapper);

    /**
     * Gives null in this stub, unlike DBFlow's ModelAdapter, which throws InvalidDBConfiguration
     * unless a subclass overrides it.
     */
    public String getAutoIncrementingColumnName() {
        return null;
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public void reloadRelationships(T model, Cursor cursor) {
    }

    public boolean cachingEnabled() {
        return false;
    }

    public String[] createCachingColumns() {
        return new String[0];
    }

    public Object getCachingColumnValueFromCursor(Cursor cursor) {
        return null;
    }

    /**
     * No cache is made here, so getModelCache() gives null unless a subclass overrides this;
     * DBFlow's default makes a SimpleMapCache.
     */
    public ModelCache<T, ?> createModelCache() {
        return null;
    }

    public ModelCache<T, ?> getModelCache() {
        if (modelCache == null) {
            modelCache = createModelCache();
        }
        return modelCache;
    }

    public SingleModelLoader<T> createSingleModelLoader() {
        return new SingleModelLoader<>(getModelClass());
    }

    public ListModelLoader<T> createListModelLoader() {
        return new ListModelLoader<>(getModelClass());
    }

    public SingleModelLoader<T> getSingleModelLoader() {
        if (singleModelLoader == null) {
            singleModelLoader = createSingleModelLoader();
        }
        return singleModelLoader;
    }

    public ListModelLoader<T> getListModelLoader() {
        if (listModelLoader == null) {
            listModelLoader = createListModelLoader();
        }
        return listModelLoader;
    }

    private DatabaseWrapper getDatabase() {
        return databaseDefinition.getWritableDatabase();
    }

    public void save(T model) {
        save(model, getDatabase());
    }

    public void save(T model, DatabaseWrapper databaseWrapper) {
        // The stub does not check whether the update changed a row, unlike DBFlow's save, which
        // inserts the model when it did not.
        if (exists(model, databaseWrapper)) {
            update(model, databaseWrapper);
        } else {
            insert(model, databaseWrapper);
        }
    }

    public long insert(T model) {
        return insert(model, getDatabase());
    }

    public long insert(T model, DatabaseWrapper databaseWrapper) {
        // The cast throws ClassCastException for any wrapper other than AndroidDatabase; DBFlow's
        // ModelAdapter inserts through any DatabaseWrapper.
        DatabaseStatement statement = new DatabaseStatement(
                ((AndroidDatabase) databaseWrapper).getDatabase().compileStatement(getInsertStatementQuery()));
        try {
            bindToInsertStatement(statement, model, 0);
            long id = statement.executeInsert();
            updateAutoIncrement(model, id);
            return id;
        } finally {
            statement.close();
        }
    }

    public void update(T model) {
        update(model, getDatabase());
    }

    public void update(T model, DatabaseWrapper databaseWrapper) {
        ContentValues contentValues = new ContentValues();
        bindToContentValues(contentValues, model);
        List<Object> args = new ArrayList<>();
        String where = getPrimaryConditionClause(model).getQuery(args);
        ((AndroidDatabase) databaseWrapper).getDatabase().updateWithOnConflict(getTableName(), contentValues,
                where, ConditionGroup.toStringArgs(args), SQLiteDatabase.CONFLICT_ABORT);
    }

    public void delete(T model) {
        delete(model, getDatabase());
    }

    public void delete(T model, DatabaseWrapper databaseWrapper) {
        List<Object> args = new ArrayList<>();
        String where = getPrimaryConditionClause(model).getQuery(args);
        ((AndroidDatabase) databaseWrapper).getDatabase().delete(getTableName(), where, ConditionGroup.toStringArgs(args));
    }
}
