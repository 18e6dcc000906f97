package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.o;

import java.util.Date;

/**
 * Maps LogEntry objects to the `LogEntry` table, with Date timestamps stored through a type
 * converter.
 */
public final class LogEntryAdapter extends com.raizlabs.android.dbflow.structure.f {

  private final com.raizlabs.android.dbflow.a.d dateConverter;

  public static final com.raizlabs.android.dbflow.sql.language.a.g ID = new com.raizlabs.android.dbflow.sql.language.a.g(LogEntry.class, "id");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<String> LOG_LEVEL = new com.raizlabs.android.dbflow.sql.language.a.h(LogEntry.class, "LOG_LEVEL");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<String> LOG_TAG = new com.raizlabs.android.dbflow.sql.language.a.h(LogEntry.class, "LOG_TAG");

  public static final com.raizlabs.android.dbflow.sql.language.a.h<String> LOG_MESSAGE = new com.raizlabs.android.dbflow.sql.language.a.h(LogEntry.class, "LOG_MESSAGE");

  /**
   * TIMESTAMP holds a Long in the database and a Date in the model; the converter is looked up
   * from the registered adapter when the property is used.
   */
  public static final com.raizlabs.android.dbflow.sql.language.a.j<Long, Date> TIMESTAMP = new com.raizlabs.android.dbflow.sql.language.a.j(LogEntry.class, "TIMESTAMP", true,
      new com.raizlabs.android.dbflow.sql.language.a.j.a() {
        @Override
        public com.raizlabs.android.dbflow.a.f a(Class<?> modelClass) {
          return ((LogEntryAdapter) FlowManager.f(modelClass)).dateConverter;
        }
      });

  public static final com.raizlabs.android.dbflow.sql.language.a.d[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.sql.language.a.d[]{ID,LOG_LEVEL,LOG_TAG,LOG_MESSAGE,TIMESTAMP};

  @Override
  public void a(ContentValues contentValues, Object model) {
    bindContentValuesWithId(contentValues, (LogEntry) model);
  }

  @Override
  public void a(Cursor cursor, Object model) {
    loadFromCursor(cursor, (LogEntry) model);
  }

  @Override
  public void a(com.raizlabs.android.dbflow.structure.b.f statement, Object model, int start) {
    bindStatement(statement, (LogEntry) model, start);
  }

  @Override
  public void a(Object model, Number id) {
    assignId((LogEntry) model, id);
  }

  @Override
  public com.raizlabs.android.dbflow.sql.language.e e(Object model) {
    return getPrimaryConditionClause((LogEntry) model);
  }

  @Override
  public boolean e(Object model, com.raizlabs.android.dbflow.structure.b.g wrapper) {
    return exists((LogEntry) model, wrapper);
  }

  @Override
  public Object l() {
    return newModel();
  }

  public LogEntryAdapter(com.raizlabs.android.dbflow.config.c context, com.raizlabs.android.dbflow.config.b databaseDefinition) {
    super(databaseDefinition);
    // The Date converter must be registered in the config context, or bindContentValues and
    // loadFromCursor will fail on a null converter.
    dateConverter = (com.raizlabs.android.dbflow.a.d)context.getTypeConverterForClass(Date.class);
  }

  public final Class<LogEntry> a() {
    return LogEntry.class;
  }

  public final String b() {
    return "`LogEntry`";
  }

  public final void assignId(LogEntry model, Number id) {
    model.setId(id.longValue());
  }

  public final String c() {
    return "id";
  }

  public final void bindContentValues(ContentValues contentValues, LogEntry model) {
    String refLocalLevel = model.getLevel();
    contentValues.put("`LOG_LEVEL`", refLocalLevel != null ? refLocalLevel : null);
    String refLocalTag = model.getTag();
    contentValues.put("`LOG_TAG`", refLocalTag != null ? refLocalTag : null);
    String refLocalMessage = model.getMessage();
    contentValues.put("`LOG_MESSAGE`", refLocalMessage != null ? refLocalMessage : null);
    Long refLocalTimeStamp = null;
    if(model.getTimestamp() != null) {
      // The converter is only called for a non-null Date, so a missing timestamp is stored as SQL
      // NULL.
      refLocalTimeStamp = dateConverter.a(model.getTimestamp());
    }
    contentValues.put("`TIMESTAMP`", refLocalTimeStamp != null ? refLocalTimeStamp : null);
  }

  public final void bindContentValuesWithId(ContentValues contentValues, LogEntry model) {
    contentValues.put("`id`", model.getId());
    bindContentValues(contentValues, model);
  }

  /**
   * Placeholders start at start + 1 because `id` is not part of the INSERT; four values fill the
   * four question marks.
   */
  public final void bindStatement(com.raizlabs.android.dbflow.structure.b.f statement, LogEntry model, int start) {
    String refLocalLevel = model.getLevel();
    if (refLocalLevel != null) {
      statement.a(start + 1, refLocalLevel);
    } else {
      statement.a(start + 1);
    }
    String refLocalTag = model.getTag();
    if (refLocalTag != null) {
      statement.a(start + 2, refLocalTag);
    } else {
      statement.a(start + 2);
    }
    String refLocalMessage = model.getMessage();
    if (refLocalMessage != null) {
      statement.a(start + 3, refLocalMessage);
    } else {
      statement.a(start + 3);
    }
    Long refLocalTimeStamp = null;
    if(model.getTimestamp() != null) {
      refLocalTimeStamp = dateConverter.a(model.getTimestamp());
    }
    if (refLocalTimeStamp != null) {
      statement.a(start + 4, refLocalTimeStamp.longValue());
    } else {
      statement.a(start + 4);
    }
  }

  public final String i() {
    return "INSERT INTO `LogEntry`(`LOG_LEVEL`,`LOG_TAG`,`LOG_MESSAGE`,`TIMESTAMP`) VALUES (?,?,?,?)";
  }

  public final String j() {
    // TIMESTAMP is declared TEXT, yet it is bound and read as a long; SQLite type affinity keeps
    // it as an integer.
    return "CREATE TABLE IF NOT EXISTS `LogEntry`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`LOG_LEVEL` TEXT,`LOG_TAG` TEXT,`LOG_MESSAGE` TEXT,`TIMESTAMP` TEXT);";
  }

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
      // The stored long goes back through the same converter, so the write and read conversions
      // must stay inverse.
      model.setTimestamp(dateConverter.a(Long.valueOf(cursor.getLong(index_refLocalTimeStamp))));
    } else {
      // The converter is called with null rather than setting null directly, so its null handling
      // decides the result.
      model.setTimestamp(dateConverter.a((Long)null));
    }
  }

  public final boolean exists(LogEntry model, com.raizlabs.android.dbflow.structure.b.g wrapper) {
    // Ids of 0 or below are treated as unsaved without querying.
    return model.getId() > 0 && o.b().a(LogEntry.class).a(new com.raizlabs.android.dbflow.sql.language.n[]{getPrimaryConditionClause(model)}).e(wrapper);
  }

  public final com.raizlabs.android.dbflow.sql.language.e getPrimaryConditionClause(LogEntry model) {
    com.raizlabs.android.dbflow.sql.language.e clause = com.raizlabs.android.dbflow.sql.language.e.i();
    clause.b(ID.a(model.getId()));
    return clause;
  }

  public final LogEntry newModel() {
    return new LogEntry();
  }
}
