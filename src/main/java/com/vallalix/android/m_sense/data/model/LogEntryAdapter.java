/*
 * Persists LogEntry objects in a SQLite table through DBFlow's ModelAdapter. The untyped overrides
 * cast the model and delegate to typed methods that bind inserts and content values and read rows
 * from a cursor. The Date timestamp passes through a DateConverter in both directions and is
 * stored as a Long. The id auto-increments, so the insert statement binds the four data columns,
 * content values also carry id, and updateAutoIncrement writes the generated key back.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;

public final class LogEntryAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

  /**
   * Set once in the constructor and used for every timestamp read and write. The TIMESTAMP
   * property's converter getter also reaches it through the registered adapter instance.
   */
  private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

  public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty ID = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(LogEntry.class, "id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> LOG_LEVEL = new com.raizlabs.android.dbflow.sql.language.property.Property(LogEntry.class, "LOG_LEVEL");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> LOG_TAG = new com.raizlabs.android.dbflow.sql.language.property.Property(LogEntry.class, "LOG_TAG");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> LOG_MESSAGE = new com.raizlabs.android.dbflow.sql.language.property.Property(LogEntry.class, "LOG_MESSAGE");

  /**
   * The getter resolves the converter at use time: it looks up the adapter registered for the
   * model class and casts it to LogEntryAdapter, so it relies on that adapter being the one
   * registered.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<Long, Date> TIMESTAMP = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty(LogEntry.class, "TIMESTAMP", true,
      new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((LogEntryAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
      });

  public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{ID,LOG_LEVEL,LOG_TAG,LOG_MESSAGE,TIMESTAMP};

  @Override
  public void bindToContentValues(ContentValues contentValues, Object model) {
    bindContentValuesWithId(contentValues, (LogEntry) model);
  }

  @Override
  public void loadFromCursor(Cursor cursor, Object model) {
    loadFromCursor(cursor, (LogEntry) model);
  }

  @Override
  public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
    bindStatement(statement, (LogEntry) model, start);
  }

  @Override
  public void updateAutoIncrement(Object model, Number id) {
    assignId((LogEntry) model, id);
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Object model) {
    return getPrimaryConditionClause((LogEntry) model);
  }

  @Override
  public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    return exists((LogEntry) model, wrapper);
  }

  @Override
  public Object newInstance() {
    return newModel();
  }

  /**
   * The converter comes from the holder's registration for Date, and the cast requires that
   * registration to be a DateConverter.
   */
  public LogEntryAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder context, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter)context.getTypeConverterForClass(Date.class);
  }

  public final Class<LogEntry> getModelClass() {
    return LogEntry.class;
  }

  public final String getTableName() {
    return "`LogEntry`";
  }

  public final void assignId(LogEntry model, Number id) {
    model.setId(id.longValue());
  }

  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * A null string stays null in the content values. A null timestamp skips the converter and is
   * put as null.
   */
  public final void bindContentValues(ContentValues contentValues, LogEntry model) {
    String refLocalLevel = model.getLevel();
    contentValues.put("`LOG_LEVEL`", refLocalLevel != null ? refLocalLevel : null);
    String refLocalTag = model.getTag();
    contentValues.put("`LOG_TAG`", refLocalTag != null ? refLocalTag : null);
    String refLocalMessage = model.getMessage();
    contentValues.put("`LOG_MESSAGE`", refLocalMessage != null ? refLocalMessage : null);
    Long refLocalTimeStamp = null;
    if(model.getTimestamp() != null) {
      refLocalTimeStamp = dateConverter.getDBValue(model.getTimestamp());
    }
    contentValues.put("`TIMESTAMP`", refLocalTimeStamp != null ? refLocalTimeStamp : null);
  }

  public final void bindContentValuesWithId(ContentValues contentValues, LogEntry model) {
    contentValues.put("`id`", model.getId());
    bindContentValues(contentValues, model);
  }

  /**
   * Binds parameters from start + 1 in the order level, tag, message, timestamp, matching
   * getInsertStatementQuery. Each null value is bound as SQL NULL explicitly.
   */
  public final void bindStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, LogEntry model, int start) {
    String refLocalLevel = model.getLevel();
    if (refLocalLevel != null) {
      statement.bindString(start + 1, refLocalLevel);
    } else {
      statement.bindNull(start + 1);
    }
    String refLocalTag = model.getTag();
    if (refLocalTag != null) {
      statement.bindString(start + 2, refLocalTag);
    } else {
      statement.bindNull(start + 2);
    }
    String refLocalMessage = model.getMessage();
    if (refLocalMessage != null) {
      statement.bindString(start + 3, refLocalMessage);
    } else {
      statement.bindNull(start + 3);
    }
    // The converter is only called for a non-null Date, so a missing timestamp is bound as NULL.
    Long refLocalTimeStamp = null;
    if(model.getTimestamp() != null) {
      refLocalTimeStamp = dateConverter.getDBValue(model.getTimestamp());
    }
    if (refLocalTimeStamp != null) {
      statement.bindLong(start + 4, refLocalTimeStamp.longValue());
    } else {
      statement.bindNull(start + 4);
    }
  }

  public final String getInsertStatementQuery() {
    return "INSERT INTO `LogEntry`(`LOG_LEVEL`,`LOG_TAG`,`LOG_MESSAGE`,`TIMESTAMP`) VALUES (?,?,?,?)";
  }

  public final String getCreationQuery() {
    // Every data column is nullable, so an entry with no fields set can still be inserted.
    return "CREATE TABLE IF NOT EXISTS `LogEntry`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`LOG_LEVEL` TEXT,`LOG_TAG` TEXT,`LOG_MESSAGE` TEXT,`TIMESTAMP` TEXT);";
  }

  /**
   * A column that is missing from the cursor or holds NULL gives 0 for id and null for the three
   * strings.
   */
  public final void loadFromCursor(Cursor cursor, LogEntry model) {
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      model.setId(0);
    }
    int index_refLocalLevel = cursor.getColumnIndex("LOG_LEVEL");
    if(index_refLocalLevel != -1 && !cursor.isNull(index_refLocalLevel)) {
      model.setLevel(cursor.getString(index_refLocalLevel));
    } else {
      model.setLevel((String)null);
    }
    int index_refLocalTag = cursor.getColumnIndex("LOG_TAG");
    if(index_refLocalTag != -1 && !cursor.isNull(index_refLocalTag)) {
      model.setTag(cursor.getString(index_refLocalTag));
    } else {
      model.setTag(null);
    }
    int index_refLocalMessage = cursor.getColumnIndex("LOG_MESSAGE");
    if(index_refLocalMessage != -1 && !cursor.isNull(index_refLocalMessage)) {
      model.setMessage(cursor.getString(index_refLocalMessage));
    } else {
      model.setMessage(null);
    }
    int index_refLocalTimeStamp = cursor.getColumnIndex("TIMESTAMP");
    if(index_refLocalTimeStamp != -1 && !cursor.isNull(index_refLocalTimeStamp)) {
      // The stored long is turned back into a Date by the same converter used when writing.
      model.setTimestamp(dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_refLocalTimeStamp))));
    } else {
      // A NULL column is still passed through the converter, so the timestamp becomes whatever the
      // converter returns for null.
      model.setTimestamp(dateConverter.getModelValue((Long)null));
    }
  }

  /**
   * An id of 0 or less means the entry is unsaved, and the count query is skipped.
   */
  public final boolean exists(LogEntry model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    return model.getId() > 0 && SQLite.selectCountOf().from(LogEntry.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{getPrimaryConditionClause(model)}).hasData(wrapper);
  }

  /**
   * Matches rows on id alone.
   */
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(LogEntry model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(ID.eq(model.getId()));
    return clause;
  }

  public final LogEntry newModel() {
    return new LogEntry();
  }
}
