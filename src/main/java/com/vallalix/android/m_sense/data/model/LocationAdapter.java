package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.o;

/**
 * Maps rows of the `Location` table onto FactorQtyValueRecord objects; column order in
 * ALL_COLUMN_PROPERTIES, the INSERT text and bindStatement must stay aligned.
 */
public final class LocationAdapter extends com.raizlabs.android.dbflow.structure.f {
  public static final com.raizlabs.android.dbflow.sql.language.a.g ID = new com.raizlabs.android.dbflow.sql.language.a.g(FactorQtyValueRecord.class, "id");

  public static final com.raizlabs.android.dbflow.sql.language.a.b LATITUDE = new com.raizlabs.android.dbflow.sql.language.a.b(FactorQtyValueRecord.class, "LATITUDE");

  public static final com.raizlabs.android.dbflow.sql.language.a.b LONGITUDE = new com.raizlabs.android.dbflow.sql.language.a.b(FactorQtyValueRecord.class, "LONGITUDE");

  public static final com.raizlabs.android.dbflow.sql.language.a.g MEASURED_AT = new com.raizlabs.android.dbflow.sql.language.a.g(FactorQtyValueRecord.class, "MEASURED_AT");

  public static final com.raizlabs.android.dbflow.sql.language.a.c ACCURACY = new com.raizlabs.android.dbflow.sql.language.a.c(FactorQtyValueRecord.class, "ACCURACY");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<String> PROVIDER = new com.raizlabs.android.dbflow.sql.language.a.h<>(FactorQtyValueRecord.class, "PROVIDER");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<Boolean> IS_NEW = new com.raizlabs.android.dbflow.sql.language.a.h<>(FactorQtyValueRecord.class, "IS_NEW");

  /**
   * Order here matches the CREATE TABLE column order, id first.
   */
  public static final com.raizlabs.android.dbflow.sql.language.a.d[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.a.d[]{ID,LATITUDE,LONGITUDE,MEASURED_AT,ACCURACY,PROVIDER,IS_NEW};

  @Override
  public void a(ContentValues contentValues, Object model) {
    // Includes the id, unlike bindStatement, so this path writes an explicit primary key.
    bindContentValuesWithId(contentValues, (FactorQtyValueRecord) model);
  }

  @Override
  public void a(Cursor cursor, Object model) {
    loadFromCursor(cursor, (FactorQtyValueRecord) model);
  }

  @Override
  public void a(com.raizlabs.android.dbflow.structure.b.f statement, Object model, int start) {
    bindStatement(statement, (FactorQtyValueRecord) model, start);
  }

  @Override
  public void a(Object model, Number id) {
    assignId((FactorQtyValueRecord) model, id);
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.e e(Object model) {
    return getPrimaryConditionClause((FactorQtyValueRecord) model);
  }

  @Override
  public boolean e(Object model, com.raizlabs.android.dbflow.structure.b.g wrapper) {
    return exists((FactorQtyValueRecord) model, wrapper);
  }

  @Override
  public Object l() {
    return newModel();
  }

  /**
   * The config context is not kept; this table needs no type converters.
   */
  public LocationAdapter(com.raizlabs.android.dbflow.config.c context, com.raizlabs.android.dbflow.config.b databaseDefinition) {
    super(databaseDefinition);
  }

  public final Class<FactorQtyValueRecord> a() {
    return FactorQtyValueRecord.class;
  }

  public final String b() {
    return "`Location`";
  }

  /**
   * Narrows any Number to long, so a fractional or oversized id would be truncated.
   */
  public final void assignId(FactorQtyValueRecord model, Number id) {
    model.a(id.longValue());
  }

  public final String c() {
    return "id";
  }

  public final void bindContentValues(ContentValues contentValues, FactorQtyValueRecord model) {
    contentValues.put("`LATITUDE`", model.b());
    contentValues.put("`LONGITUDE`", model.c());
    contentValues.put("`MEASURED_AT`", model.d());
    contentValues.put("`ACCURACY`", model.e());
    String refLocalProvider = model.f();
    // PROVIDER is the only nullable text column; a null is stored as SQL NULL.
    contentValues.put("`PROVIDER`", refLocalProvider != null ? refLocalProvider : null);
    // IS_NEW is an INTEGER NOT NULL column, so the boolean is stored as 1 or 0.
    contentValues.put("`IS_NEW`", model.g() ? 1 : 0);
  }

  public final void bindContentValuesWithId(ContentValues contentValues, FactorQtyValueRecord model) {
    contentValues.put("`id`", model.a());
    bindContentValues(contentValues, model);
  }

  /**
   * Placeholders are numbered from start + 1 because the INSERT omits `id`; six values fill the
   * six question marks in i().
   */
  public final void bindStatement(com.raizlabs.android.dbflow.structure.b.f s, FactorQtyValueRecord model,
      int start) {
    s.a(start + 1, model.b());
    s.a(start + 2, model.c());
    s.a(start + 3, model.d());
    s.a(start + 4, model.e());
    String refLocalProvider = model.f();
    if (refLocalProvider != null) {
      s.a(start + 5, refLocalProvider);
    } else {
      // Binds SQL NULL for a missing provider, since PROVIDER allows nulls.
      s.a(start + 5);
    }
    s.a(start + 6, model.g() ? 1L : 0L);
  }

  /**
   * `id` is left out so AUTOINCREMENT assigns it on insert.
   */
  public final String i() {
    return "INSERT INTO `Location`(`LATITUDE`,`LONGITUDE`,`MEASURED_AT`,`ACCURACY`,`PROVIDER`,`IS_NEW`) VALUES (?,?,?,?,?,?)";
  }

  public final String j() {
    return "CREATE TABLE IF NOT EXISTS `Location`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`LATITUDE` REAL NOT NULL,`LONGITUDE` REAL NOT NULL,`MEASURED_AT` INTEGER NOT NULL,`ACCURACY` REAL,`PROVIDER` TEXT,`IS_NEW` INTEGER NOT NULL);";
  }

  /**
   * A column that is absent from the cursor or NULL falls back to a zero-like default rather than
   * throwing, so partial projections still load.
   */
  public final void loadFromCursor(Cursor cursor, FactorQtyValueRecord model) {
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.a(cursor.getLong(index_id));
    } else {
      model.a(0);
    }
    int index_refLocalLatitude = cursor.getColumnIndex("LATITUDE");
    if(index_refLocalLatitude != -1 && !cursor.isNull(index_refLocalLatitude)) {
      model.a(cursor.getDouble(index_refLocalLatitude));
    } else {
      model.a(0.0);
    }
    int index_refLocalLongitude = cursor.getColumnIndex("LONGITUDE");
    if(index_refLocalLongitude != -1 && !cursor.isNull(index_refLocalLongitude)) {
      model.b(cursor.getDouble(index_refLocalLongitude));
    } else {
      model.b(0.0);
    }
    int index_refLocalMeasuredAt = cursor.getColumnIndex("MEASURED_AT");
    if(index_refLocalMeasuredAt != -1 && !cursor.isNull(index_refLocalMeasuredAt)) {
      model.b(cursor.getLong(index_refLocalMeasuredAt));
    } else {
      model.b(0);
    }
    int index_refLocalAccuracy = cursor.getColumnIndex("ACCURACY");
    if(index_refLocalAccuracy != -1 && !cursor.isNull(index_refLocalAccuracy)) {
      // ACCURACY is nullable in the schema, but a NULL is read back as 0.0 and cannot be told
      // apart from a stored zero.
      model.a(cursor.getFloat(index_refLocalAccuracy));
    } else {
      model.a(0.0F);
    }
    int index_refLocalProvider = cursor.getColumnIndex("PROVIDER");
    if(index_refLocalProvider != -1 && !cursor.isNull(index_refLocalProvider)) {
      model.a(cursor.getString(index_refLocalProvider));
    } else {
      model.a(null);
    }
    int index_refLocalIsNew = cursor.getColumnIndex("IS_NEW");
    if(index_refLocalIsNew != -1 && !cursor.isNull(index_refLocalIsNew)) {
      // Only the value 1 reads as true; any other integer reads as false.
      model.a(cursor.getInt(index_refLocalIsNew) == 1);
    } else {
      model.a(false);
    }
  }

  public final boolean exists(FactorQtyValueRecord model, com.raizlabs.android.dbflow.structure.b.g wrapper) {
    // An id of 0 or below counts as never saved and skips the query; this matches the 0 default
    // set when loading without an id.
    return model.a() > 0 && o.b().a(FactorQtyValueRecord.class).a(new com.raizlabs.android.dbflow.sql.language.n[]{getPrimaryConditionClause(model)}).e(wrapper);
  }

  public final com.raizlabs.android.dbflow.sql.language.e getPrimaryConditionClause(
      FactorQtyValueRecord model) {
    com.raizlabs.android.dbflow.sql.language.e clause = com.raizlabs.android.dbflow.sql.language.e.i();
    clause.b(ID.a(model.a()));
    return clause;
  }

  public final FactorQtyValueRecord newModel() {
    return new FactorQtyValueRecord();
  }
}
