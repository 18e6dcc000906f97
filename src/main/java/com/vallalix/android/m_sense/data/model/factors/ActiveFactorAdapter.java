/*
 * Maps ActiveFactor objects to and from the ActiveFactor SQLite table for DBFlow. It supplies the
 * create and insert SQL, copies fields into ContentValues or a prepared statement, reads them back
 * from a cursor, and builds the primary-key condition used for existence checks. Each Object-typed
 * override casts to ActiveFactor and forwards to a typed method, so any other model type fails
 * with a ClassCastException. FACTOR_ID is the only key column, so the table holds at most one row
 * per factor id.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * This is generated code. Please do not modify
 */
public final class ActiveFactorAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter  {
  /**
   * Query properties for building WHERE clauses. primaryConditionOf uses factorId to match a row.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty factorId = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(ActiveFactor.class, "FACTOR_ID");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Double> defaultValue = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ActiveFactor.class, "DEFAULT_VALUE");

  @Override
  public final Class<ActiveFactor> getModelClass() {
    return ActiveFactor.class;
  }

  @Override
  public final String getTableName() {
    return "`ActiveFactor`";
  }

  /**
   * Lists the properties in the same order as the table's columns and the insert placeholders.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allProperties = { factorId,defaultValue };

  public ActiveFactorAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder databaseHolder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
      super(databaseDefinition);
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, Object model) {
    storeToContentValues(contentValues, (ActiveFactor) model);
  }

  @Override
  public void loadFromCursor(Cursor cursor, Object model) {
    loadFromCursor(cursor, (ActiveFactor) model);
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
    bindToStatement(statement, (ActiveFactor) model, start);
  }

  @Override
  public ConditionGroup getPrimaryConditionClause(Object model) {
    return primaryConditionOf((ActiveFactor) model);
  }

  @Override
  public boolean exists(Object model, DatabaseWrapper databaseWrapper) {
    return existsRecord((ActiveFactor) model, databaseWrapper);
  }

  @Override
  public Object newInstance() {
    return newModel();
  }

  public final void bindToContentValues(ContentValues contentValues, ActiveFactor model) {
    contentValues.put("`FACTOR_ID`", model.getFactorId());
    Double refdefaultValue = model.getDefaultValue();
    // A null default is put as a null value, so DEFAULT_VALUE stays NULL in the row.
    contentValues.put("`DEFAULT_VALUE`", refdefaultValue != null ? refdefaultValue : null);
  }

  public final void storeToContentValues(ContentValues contentValues, ActiveFactor model) {
    bindToContentValues(contentValues, model);
  }

  public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, ActiveFactor model, int start) {
    // Placeholders are offset by start: with start 0, FACTOR_ID binds to placeholder 1 and
    // DEFAULT_VALUE to placeholder 2, matching the column order of the insert query.
    statement.bindLong(start + 1, model.getFactorId());
    Double refdefaultValue = model.getDefaultValue();
    if (refdefaultValue != null) {
      statement.bindDouble(start + 2, refdefaultValue.doubleValue());
    } else {
      // With no custom default, NULL is bound explicitly to the second placeholder.
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ActiveFactor`(`FACTOR_ID`,`DEFAULT_VALUE`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // FACTOR_ID is NOT NULL and the primary key, so the plain INSERT above fails for an id that
    // already exists. DEFAULT_VALUE is a nullable REAL.
    return "CREATE TABLE IF NOT EXISTS `ActiveFactor`(`FACTOR_ID` INTEGER NOT NULL,`DEFAULT_VALUE` REAL, PRIMARY KEY(`FACTOR_ID`));";
  }

  public final void loadFromCursor(Cursor cursor, ActiveFactor model)  {
      // A missing or NULL column falls back to 0 for the id and to null for the default, so a
      // cursor with only some of the columns still yields a model.
      int index_FACTOR_ID = cursor.getColumnIndex("FACTOR_ID");
      if (index_FACTOR_ID != -1 && !cursor.isNull(index_FACTOR_ID)) {
        model.setFactorId(cursor.getInt(index_FACTOR_ID));
      } else {
        model.setFactorId(0);
      }
      int index_DEFAULT_VALUE = cursor.getColumnIndex("DEFAULT_VALUE");
      if (index_DEFAULT_VALUE != -1 && !cursor.isNull(index_DEFAULT_VALUE)) {
        model.setDefaultValue(cursor.getDouble(index_DEFAULT_VALUE));
      } else {
        model.setDefaultValue(null);
      }
  }

  public final boolean existsRecord(ActiveFactor model, DatabaseWrapper databaseWrapper) {
    // Runs a count query restricted to this model's factor id and reports whether it returned
    // data.
    return SQLite.selectCountOf().from(ActiveFactor.class).where(primaryConditionOf(model))
        .hasData(databaseWrapper);
  }

  public final ConditionGroup primaryConditionOf(ActiveFactor model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only the factor id is matched, because it is the sole primary-key column.
    clause.and(factorId.eq(model.getFactorId()));
    return clause;
  }

  public final ActiveFactor newModel() {
    return new ActiveFactor();
  }
}
