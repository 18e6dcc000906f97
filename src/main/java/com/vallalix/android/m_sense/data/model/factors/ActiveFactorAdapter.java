package com.vallalix.android.m_sense.data.model.factors;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.e;
import com.raizlabs.android.dbflow.sql.language.o;
import com.raizlabs.android.dbflow.structure.b.g;

/**
 * This is generated code. Please do not modify
 */
public final class ActiveFactorAdapter extends com.raizlabs.android.dbflow.structure.f  {
  /**
   * Column names here must match the CREATE TABLE and INSERT statements below.
   */
  public static final com.raizlabs.android.dbflow.sql.language.a.f factorId = new com.raizlabs.android.dbflow.sql.language.a.f(ActiveFactor.class, "FACTOR_ID");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<Double> defaultValue = new com.raizlabs.android.dbflow.sql.language.a.h<>(ActiveFactor.class, "DEFAULT_VALUE");

  @Override
  public final Class<ActiveFactor> a() {
    return ActiveFactor.class;
  }

  @Override
  public final String b() {
    return "`ActiveFactor`";
  }

  public static final com.raizlabs.android.dbflow.sql.language.a.d[] allProperties = { factorId,defaultValue };

  public ActiveFactorAdapter(com.raizlabs.android.dbflow.config.c databaseHolder, com.raizlabs.android.dbflow.config.b databaseDefinition) {
      super(databaseDefinition);
  }

  @Override
  public void a(ContentValues contentValues, Object model) {
    storeToContentValues(contentValues, (ActiveFactor) model);
  }

  @Override
  public void a(Cursor cursor, Object model) {
    loadFromCursor(cursor, (ActiveFactor) model);
  }

  @Override
  public void a(com.raizlabs.android.dbflow.structure.b.f statement, Object model, int start) {
    bindToStatement(statement, (ActiveFactor) model, start);
  }

  @Override
  public e e(Object model) {
    return primaryConditionOf((ActiveFactor) model);
  }

  @Override
  public boolean e(Object model, g databaseWrapper) {
    return existsRecord((ActiveFactor) model, databaseWrapper);
  }

  @Override
  public Object l() {
    return newInstance();
  }

  public final void bindToContentValues(ContentValues contentValues, ActiveFactor model) {
    contentValues.put("`FACTOR_ID`", model.getFactorId());
    Double refdefaultValue = model.getDefaultValue();
    // A null default value is stored as SQL NULL, so the REAL column stays empty.
    contentValues.put("`DEFAULT_VALUE`", refdefaultValue != null ? refdefaultValue : null);
  }

  public final void storeToContentValues(ContentValues contentValues, ActiveFactor model) {
    bindToContentValues(contentValues, model);
  }

  /**
   * Bind positions are offset by start: factorId at start+1, default value at start+2.
   */
  public final void bindToStatement(com.raizlabs.android.dbflow.structure.b.f statement, ActiveFactor model, int start) {
    statement.a(start + 1, model.getFactorId());
    Double refdefaultValue = model.getDefaultValue();
    if (refdefaultValue != null) {
      statement.a(start + 2, refdefaultValue.doubleValue());
    } else {
      // Binds NULL at start+2 when no default value is set, keeping the positions aligned.
      statement.a(start + 2);
    }
  }

  @Override
  public final String i() {
    return "INSERT INTO `ActiveFactor`(`FACTOR_ID`,`DEFAULT_VALUE`) VALUES (?,?)";
  }

  @Override
  public final String j() {
    // FACTOR_ID is the primary key, so each factor can be active only once.
    return "CREATE TABLE IF NOT EXISTS `ActiveFactor`(`FACTOR_ID` INTEGER NOT NULL,`DEFAULT_VALUE` REAL, PRIMARY KEY(`FACTOR_ID`));";
  }

  public final void loadFromCursor(Cursor cursor, ActiveFactor model)  {
      // A missing or NULL column falls back to factorId 0 and a null default value.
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

  public final boolean existsRecord(ActiveFactor model, g databaseWrapper) {
    return o.b().a(ActiveFactor.class).a(primaryConditionOf(model))
        .e(databaseWrapper);
  }

  /**
   * The primary-key condition uses only factorId; existsRecord relies on it.
   */
  public final e primaryConditionOf(ActiveFactor model) {
    e clause = e.i();
    clause.b(factorId.a(model.getFactorId()));
    return clause;
  }

  public final ActiveFactor newInstance() {
    return new ActiveFactor();
  }
}
