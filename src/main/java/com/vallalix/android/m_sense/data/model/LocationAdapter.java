/*
 * Persists Location objects in a SQLite table through DBFlow's ModelAdapter. The untyped overrides
 * cast the model and delegate to typed methods, which bind fields for inserts and content values
 * and read rows back from a cursor. The id column auto-increments, so the insert statement binds
 * six columns without it while content values include it, and updateAutoIncrement writes the
 * generated key back into the model. Existence checks match on id alone.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Maps rows of the `Location` table onto Location objects; column order in
 * ALL_COLUMN_PROPERTIES, the INSERT text and bindStatement must stay aligned.
 */
public final class LocationAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
  public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty ID = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(Location.class, "id");

  public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty LATITUDE = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(Location.class, "LATITUDE");

  public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty LONGITUDE = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(Location.class, "LONGITUDE");

  /**
   * The MEASURED_AT column holds the model's time value, read and written through getTime and
   * setTime.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty MEASURED_AT = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(Location.class, "MEASURED_AT");

  public static final com.raizlabs.android.dbflow.sql.language.property.FloatProperty ACCURACY = new com.raizlabs.android.dbflow.sql.language.property.FloatProperty(Location.class, "ACCURACY");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> PROVIDER = new com.raizlabs.android.dbflow.sql.language.property.Property<>(Location.class, "PROVIDER");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> IS_NEW = new com.raizlabs.android.dbflow.sql.language.property.Property<>(Location.class, "IS_NEW");

  /**
   * Lists the column properties in the same order as the columns of the table definition.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ID,LATITUDE,LONGITUDE,MEASURED_AT,ACCURACY,PROVIDER,IS_NEW};

  @Override
  public void bindToContentValues(ContentValues contentValues, Object model) {
    bindContentValuesWithId(contentValues, (Location) model);
  }

  @Override
  public void loadFromCursor(Cursor cursor, Object model) {
    loadFromCursor(cursor, (Location) model);
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
    bindStatement(statement, (Location) model, start);
  }

  @Override
  public void updateAutoIncrement(Object model, Number id) {
    assignId((Location) model, id);
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Object model) {
    return getPrimaryConditionClause((Location) model);
  }

  @Override
  public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    return exists((Location) model, wrapper);
  }

  @Override
  public Object newInstance() {
    return newModel();
  }

  /**
   * The DatabaseHolder argument is not used here; only the database definition reaches the
   * superclass.
   */
  public LocationAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder context, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public final Class<Location> getModelClass() {
    return Location.class;
  }

  public final String getTableName() {
    return "`Location`";
  }

  public final void assignId(Location model, Number id) {
    model.setId(id.longValue());
  }

  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Writes every column except id. The boolean is stored as 1 or 0, and a null provider is put as
   * null.
   */
  public final void bindContentValues(ContentValues contentValues, Location model) {
    contentValues.put("`LATITUDE`", model.getLatitude());
    contentValues.put("`LONGITUDE`", model.getLongitude());
    contentValues.put("`MEASURED_AT`", model.getTime());
    contentValues.put("`ACCURACY`", model.getAccuracy());
    String refLocalProvider = model.getProvider();
    contentValues.put("`PROVIDER`", refLocalProvider != null ? refLocalProvider : null);
    contentValues.put("`IS_NEW`", model.isNew() ? 1 : 0);
  }

  /**
   * Puts id first and then the remaining columns, so content values carry the key while the insert
   * statement does not.
   */
  public final void bindContentValuesWithId(ContentValues contentValues, Location model) {
    contentValues.put("`id`", model.getId());
    bindContentValues(contentValues, model);
  }

  /**
   * Positions begin at start + 1 because statement parameters are 1-based, and their order must
   * match the column list in getInsertStatementQuery; with start 0, PROVIDER is parameter 5 and
   * IS_NEW is parameter 6.
   */
  public final void bindStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement s, Location model,
      int start) {
    s.bindDouble(start + 1, model.getLatitude());
    s.bindDouble(start + 2, model.getLongitude());
    s.bindLong(start + 3, model.getTime());
    s.bindDouble(start + 4, model.getAccuracy());
    String refLocalProvider = model.getProvider();
    // PROVIDER is the only nullable value bound here, so it alone needs an explicit bindNull.
    if (refLocalProvider != null) {
      s.bindString(start + 5, refLocalProvider);
    } else {
      s.bindNull(start + 5);
    }
    s.bindLong(start + 6, model.isNew() ? 1L : 0L);
  }

  public final String getInsertStatementQuery() {
    return "INSERT INTO `Location`(`LATITUDE`,`LONGITUDE`,`MEASURED_AT`,`ACCURACY`,`PROVIDER`,`IS_NEW`) VALUES (?,?,?,?,?,?)";
  }

  public final String getCreationQuery() {
    // ACCURACY and PROVIDER may be NULL. The other data columns are NOT NULL, so bindStatement
    // supplies a value for each of them on every insert.
    return "CREATE TABLE IF NOT EXISTS `Location`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`LATITUDE` REAL NOT NULL,`LONGITUDE` REAL NOT NULL,`MEASURED_AT` INTEGER NOT NULL,`ACCURACY` REAL,`PROVIDER` TEXT,`IS_NEW` INTEGER NOT NULL);";
  }

  /**
   * A column that is missing from the cursor or holds NULL falls back to a default: 0 for id,
   * coordinates, time and accuracy, null for provider and false for the flag. A narrower
   * projection therefore still fills every field.
   */
  public final void loadFromCursor(Cursor cursor, Location model) {
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      model.setId(0);
    }
    int index_refLocalLatitude = cursor.getColumnIndex("LATITUDE");
    if(index_refLocalLatitude != -1 && !cursor.isNull(index_refLocalLatitude)) {
      model.setLatitude(cursor.getDouble(index_refLocalLatitude));
    } else {
      model.setLatitude(0.0);
    }
    int index_refLocalLongitude = cursor.getColumnIndex("LONGITUDE");
    if(index_refLocalLongitude != -1 && !cursor.isNull(index_refLocalLongitude)) {
      model.setLongitude(cursor.getDouble(index_refLocalLongitude));
    } else {
      model.setLongitude(0.0);
    }
    int index_refLocalMeasuredAt = cursor.getColumnIndex("MEASURED_AT");
    if(index_refLocalMeasuredAt != -1 && !cursor.isNull(index_refLocalMeasuredAt)) {
      model.setTime(cursor.getLong(index_refLocalMeasuredAt));
    } else {
      model.setTime(0);
    }
    int index_refLocalAccuracy = cursor.getColumnIndex("ACCURACY");
    if(index_refLocalAccuracy != -1 && !cursor.isNull(index_refLocalAccuracy)) {
      model.setAccuracy(cursor.getFloat(index_refLocalAccuracy));
    } else {
      model.setAccuracy(0.0F);
    }
    int index_refLocalProvider = cursor.getColumnIndex("PROVIDER");
    if(index_refLocalProvider != -1 && !cursor.isNull(index_refLocalProvider)) {
      model.setProvider(cursor.getString(index_refLocalProvider));
    } else {
      model.setProvider(null);
    }
    int index_refLocalIsNew = cursor.getColumnIndex("IS_NEW");
    if(index_refLocalIsNew != -1 && !cursor.isNull(index_refLocalIsNew)) {
      // Only a stored value of exactly 1 reads as true; 0 or any other integer gives false.
      model.setNew(cursor.getInt(index_refLocalIsNew) == 1);
    } else {
      model.setNew(false);
    }
  }

  /**
   * An id of 0 or less counts as unsaved and returns false without querying. Otherwise a count
   * query filtered by the id clause decides.
   */
  public final boolean exists(Location model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    return model.getId() > 0 && SQLite.selectCountOf().from(Location.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{getPrimaryConditionClause(model)}).hasData(wrapper);
  }

  /**
   * Builds the single condition id = model id, which exists uses to find the row.
   */
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(
      Location model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(ID.eq(model.getId()));
    return clause;
  }

  public final Location newModel() {
    return new Location();
  }
}
