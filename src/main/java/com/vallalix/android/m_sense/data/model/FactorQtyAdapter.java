/*
 * Maps FactorQty objects to and from a SQLite table through the DBFlow ModelAdapter contract, and
 * keeps a model cache keyed by FACTOR_QTY_ID in step with writes. Static property objects name the
 * 26 columns and five indexes for query building, while getCreationQuery and
 * getInsertStatementQuery give the table shape and the insert column order. Writes go through
 * bindToStatement (positional, without the auto-increment id) or bindToContentValues (named, with
 * the id), and reads go through loadFromCursor. The Object-typed overrides only cast and forward
 * to the typed methods, and every cache update runs around the matching database call.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Adapter for a single table whose primary key is the auto-incremented FACTOR_QTY_ID, which is
 * also the only caching column. The constructor receives a DatabaseHolder but passes only the
 * DatabaseDefinition to the superclass.
 */
public final class FactorQtyAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    /**
     * Column handles used to build typed queries. Each string must match the column name in
     * getCreationQuery exactly, because DBFlow inserts these names into generated SQL.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty factorQtyId = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FactorQty.class, "FACTOR_QTY_ID");

    /**
     * Nullable integer columns use Property<Integer>, while columns the model holds as primitives,
     * such as FACTOR_QTY_ID and FACTOR_ID, use IntProperty.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> serverQtyId = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "SERVER_QTY_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> parentQtyId = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "PARENT_QTY_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> serverParentQtyId = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "SERVER_PARENT_QTY_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty factorId = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FactorQty.class, "FACTOR_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> factorsetVersion = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "FACTORSET_VERSION");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> beginTsUtc = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "BEGIN_TS_UTC");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> beginTsTimezone = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "BEGIN_TS_TIMEZONE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> endTsUtc = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "END_TS_UTC");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> endTsTimezone = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "END_TS_TIMEZONE");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty beginLocalDate = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FactorQty.class, "BEGIN_LOCAL_DATE");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty endLocalDate = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(FactorQty.class, "END_LOCAL_DATE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Double> value = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "VALUE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> textualValue = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "TEXTUAL_VALUE");

    /**
     * Declared as Boolean, but stored as an INTEGER column: bindToStatement writes 1 or 0 and
     * loadFromCursor reads it back into the model's dirty field.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> deleted = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "DELETED");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> factorName = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "FACTOR_NAME");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> serverCreatedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "SERVER_CREATED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> serverUpdatedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "SERVER_UPDATED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> serverDeletedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "SERVER_DELETED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> clientCreatedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_CREATED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> clientCreatedAtTimezone = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_CREATED_AT_TIMEZONE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> clientUpdatedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_UPDATED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> clientUpdatedAtTimezone = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_UPDATED_AT_TIMEZONE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> clientDeletedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_DELETED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> clientDeletedAtTimezone = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_DELETED_AT_TIMEZONE");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> clientSyncedAt = new com.raizlabs.android.dbflow.sql.language.property.Property<>(FactorQty.class, "CLIENT_SYNCED_AT");

    /**
     * Lists every column in table order, with FACTOR_QTY_ID first, giving 26 entries. The 25
     * columns after the id follow the same order as the insert statement and the offsets i + 1 to
     * i + 25 in bindToStatement.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumns = {factorQtyId, serverQtyId, parentQtyId, serverParentQtyId, factorId, factorsetVersion, beginTsUtc, beginTsTimezone, endTsUtc,
            endTsTimezone, beginLocalDate, endLocalDate, value, textualValue, deleted, factorName, serverCreatedAt, serverUpdatedAt, serverDeletedAt, clientCreatedAt, clientCreatedAtTimezone, clientUpdatedAt, clientUpdatedAtTimezone, clientDeletedAt, clientDeletedAtTimezone, clientSyncedAt};

    /**
     * Five non-unique single-column indexes, on the server id, the begin and end timestamps, the
     * factor id and the client deletion time. The false argument marks them as not unique, so
     * several rows may share, for example, the same FACTOR_ID.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IndexProperty<FactorQty> serverQtyIdIndex = new com.raizlabs.android.dbflow.sql.language.property.IndexProperty<>("serverQtyIdIndex", false, FactorQty.class, serverQtyId);

    public static final com.raizlabs.android.dbflow.sql.language.property.IndexProperty<FactorQty> beginIndex = new com.raizlabs.android.dbflow.sql.language.property.IndexProperty<>("beginIndex", false, FactorQty.class, beginTsUtc);

    public static final com.raizlabs.android.dbflow.sql.language.property.IndexProperty<FactorQty> endIndex = new com.raizlabs.android.dbflow.sql.language.property.IndexProperty<>("endIndex", false, FactorQty.class, endTsUtc);

    public static final com.raizlabs.android.dbflow.sql.language.property.IndexProperty<FactorQty> factorIdIndex = new com.raizlabs.android.dbflow.sql.language.property.IndexProperty<>("factorIdIndex", false, FactorQty.class, factorId);

    public static final com.raizlabs.android.dbflow.sql.language.property.IndexProperty<FactorQty> deletedAtIndex = new com.raizlabs.android.dbflow.sql.language.property.IndexProperty<>("deletedAtIndex", false, FactorQty.class, clientDeletedAt);

    /**
     * Each Object-typed override casts to FactorQty and delegates to the typed method of the same
     * role. A model of any other class fails here with a ClassCastException before any database
     * work.
     */
    @Override
    public void bindToContentValues(ContentValues values, Object model) {
        bindToContentValues(values, (FactorQty) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (FactorQty) model);
    }

    /**
     * The offset i is passed through unchanged, so bindToStatement writes its 25 values at
     * positions i + 1 to i + 25.
     */
    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int i) {
        bindToStatement(statement, (FactorQty) model, i);
    }

    @Override
    public void delete(Object model) {
        delete((FactorQty) model);
    }

    @Override
    public void reloadRelationships(Object model, Cursor cursor) {
        loadRelations((FactorQty) model, cursor);
    }

    @Override
    public void delete(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        delete((FactorQty) model, wrapper);
    }

    @Override
    public void updateAutoIncrement(Object model, Number number) {
        updateAutoIncrement((FactorQty) model, number);
    }

    @Override
    public void save(Object model) {
        save((FactorQty) model);
    }

    @Override
    public void save(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        save((FactorQty) model, wrapper);
    }

    @Override
    public long insert(Object model) {
        return insert((FactorQty) model);
    }

    @Override
    public long insert(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return insert((FactorQty) model, wrapper);
    }

    @Override
    public void update(Object model) {
        update((FactorQty) model);
    }

    @Override
    public void update(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        update((FactorQty) model, wrapper);
    }

    /**
     * The primary condition matches on FACTOR_QTY_ID alone. DBFlow uses this WHERE clause to find
     * the row of an existing model.
     */
    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Object model) {
        return buildPrimaryCondition((FactorQty) model);
    }

    /**
     * Forwards to existsRecord, which skips the query when the id is not positive.
     */
    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return existsRecord((FactorQty) model, wrapper);
    }

    /**
     * Returns a fresh, unpopulated FactorQty that the model loaders fill through loadFromCursor.
     */
    @Override
    public Object newInstance() {
        return createModel();
    }

    public FactorQtyAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition definition) {
        super(definition);
    }

    @Override
    public final Class<FactorQty> getModelClass() {
        return FactorQty.class;
    }

    @Override
    public final String getTableName() {
        return "`FactorQty`";
    }

    /**
     * Names the column that SQLite assigns on insert. For this reason the insert query and
     * bindToStatement leave it out, and updateAutoIncrement writes the generated value back into
     * the model.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "FACTOR_QTY_ID";
    }

    /**
     * Both loaders are the single-key cacheable kind. They read FACTOR_QTY_ID from each cursor row
     * through getCachingColumnValueFromCursor and can return the cached instance for that id
     * instead of building a new one.
     */
    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader() {
        return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader() {
        return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader<>(getModelClass());
    }

    /**
     * Turns on the model cache, so loaders consult it and the typed insert, update, save and
     * delete methods below maintain it.
     */
    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    /**
     * FACTOR_QTY_ID is the only caching column. This matches getId, so cache reads and writes use
     * the same key.
     */
    @Override
    public final String[] createCachingColumns() {
        return new String[]{"`FACTOR_QTY_ID`"};
    }

    /**
     * The cache instance is the static field on FactorQty. Every adapter method that reaches it
     * through getModelCache therefore shares that one object.
     */
    @Override
    public final com.raizlabs.android.dbflow.structure.cache.ModelCache<FactorQty, ?> createModelCache() {
        return FactorQty.cache;
    }

    /**
     * The column list omits FACTOR_QTY_ID, so SQLite assigns the key. The list has one placeholder
     * for each named column, which bindToStatement fills in the order shown.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FactorQty`(`SERVER_QTY_ID`,`PARENT_QTY_ID`,`SERVER_PARENT_QTY_ID`,`FACTOR_ID`,`FACTORSET_VERSION`,`BEGIN_TS_UTC`,`BEGIN_TS_TIMEZONE`,`END_TS_UTC`,`END_TS_TIMEZONE`,`BEGIN_LOCAL_DATE`,`END_LOCAL_DATE`,`VALUE`,`TEXTUAL_VALUE`,`DELETED`,`FACTOR_NAME`,`SERVER_CREATED_AT`,`SERVER_UPDATED_AT`,`SERVER_DELETED_AT`,`CLIENT_CREATED_AT`,`CLIENT_CREATED_AT_TIMEZONE`,`CLIENT_UPDATED_AT`,`CLIENT_UPDATED_AT_TIMEZONE`,`CLIENT_DELETED_AT`,`CLIENT_DELETED_AT_TIMEZONE`,`CLIENT_SYNCED_AT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Twelve columns are NOT NULL, including FACTOR_ID, FACTORSET_VERSION, both timestamps with
     * their time zones, both local dates, and the client created and updated times with their time
     * zones. A model that leaves one of the boxed fields null gets a bound NULL there, and SQLite
     * rejects the insert with a constraint error. VALUE is REAL, and DELETED is an INTEGER that
     * holds 0 or 1.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `FactorQty`(`FACTOR_QTY_ID` INTEGER PRIMARY KEY AUTOINCREMENT,`SERVER_QTY_ID` INTEGER,`PARENT_QTY_ID` INTEGER,`SERVER_PARENT_QTY_ID` INTEGER,`FACTOR_ID` INTEGER NOT NULL,`FACTORSET_VERSION` INTEGER NOT NULL,`BEGIN_TS_UTC` INTEGER NOT NULL,`BEGIN_TS_TIMEZONE` TEXT NOT NULL,`END_TS_UTC` INTEGER NOT NULL,`END_TS_TIMEZONE` TEXT NOT NULL,`BEGIN_LOCAL_DATE` INTEGER NOT NULL,`END_LOCAL_DATE` INTEGER NOT NULL,`VALUE` REAL,`TEXTUAL_VALUE` TEXT,`DELETED` INTEGER,`FACTOR_NAME` TEXT,`SERVER_CREATED_AT` INTEGER,`SERVER_UPDATED_AT` INTEGER,`SERVER_DELETED_AT` INTEGER,`CLIENT_CREATED_AT` INTEGER NOT NULL,`CLIENT_CREATED_AT_TIMEZONE` TEXT NOT NULL,`CLIENT_UPDATED_AT` INTEGER NOT NULL,`CLIENT_UPDATED_AT_TIMEZONE` TEXT NOT NULL,`CLIENT_DELETED_AT` INTEGER,`CLIENT_DELETED_AT_TIMEZONE` TEXT,`CLIENT_SYNCED_AT` INTEGER);";
    }

    /**
     * Requires FACTOR_QTY_ID to be present in the cursor's projection. The value read here is the
     * cache key that the cacheable loaders look up.
     */
    @Override
    public final Object getCachingColumnValueFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("FACTOR_QTY_ID"));
    }

    /**
     * Populates an existing instance field by field from the cursor's current row. Each column is
     * looked up by name, so a cursor with only some columns still loads. A column that is missing
     * (index -1) or SQL NULL gives 0 for the primitive-int setters, null for boxed fields, and
     * false for dirty.
     */
    public final void loadFromCursor(Cursor cursor, FactorQty factorQty) {
        // For example, a row without FACTOR_QTY_ID in the projection leaves the model with id 0,
        // which existsRecord then treats as not stored.
        int columnIndex = cursor.getColumnIndex("FACTOR_QTY_ID");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            factorQty.setFactorQtyId(cursor.getInt(columnIndex));
        } else {
            factorQty.setFactorQtyId(0);
        }
        // The nullable server and parent ids are boxed, so SQL NULL stays null rather than
        // becoming 0.
        int columnIndex2 = cursor.getColumnIndex("SERVER_QTY_ID");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            factorQty.setServerQtyId(Integer.valueOf(cursor.getInt(columnIndex2)));
        } else {
            factorQty.setServerQtyId(null);
        }
        int columnIndex3 = cursor.getColumnIndex("PARENT_QTY_ID");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            factorQty.setParentQtyId(Integer.valueOf(cursor.getInt(columnIndex3)));
        } else {
            factorQty.setParentQtyId(null);
        }
        int columnIndex4 = cursor.getColumnIndex("SERVER_PARENT_QTY_ID");
        if (columnIndex4 != -1 && !cursor.isNull(columnIndex4)) {
            factorQty.setServerParentQtyId(Integer.valueOf(cursor.getInt(columnIndex4)));
        } else {
            factorQty.setServerParentQtyId(null);
        }
        int columnIndex5 = cursor.getColumnIndex("FACTOR_ID");
        if (columnIndex5 != -1 && !cursor.isNull(columnIndex5)) {
            factorQty.setFactorId(cursor.getInt(columnIndex5));
        } else {
            factorQty.setFactorId(0);
        }
        // FACTORSET_VERSION is read into the field position. The column is NOT NULL in the schema,
        // but the field is nullable so that partial projections still load.
        int columnIndex6 = cursor.getColumnIndex("FACTORSET_VERSION");
        if (columnIndex6 != -1 && !cursor.isNull(columnIndex6)) {
            factorQty.position = cursor.getInt(columnIndex6);
        } else {
            factorQty.position = null;
        }
        int columnIndex7 = cursor.getColumnIndex("BEGIN_TS_UTC");
        if (columnIndex7 != -1 && !cursor.isNull(columnIndex7)) {
            factorQty.beginMillis = cursor.getLong(columnIndex7);
        } else {
            factorQty.beginMillis = null;
        }
        int columnIndex8 = cursor.getColumnIndex("BEGIN_TS_TIMEZONE");
        if (columnIndex8 != -1 && !cursor.isNull(columnIndex8)) {
            factorQty.beginTimezone = cursor.getString(columnIndex8);
        } else {
            factorQty.beginTimezone = null;
        }
        int columnIndex9 = cursor.getColumnIndex("END_TS_UTC");
        if (columnIndex9 != -1 && !cursor.isNull(columnIndex9)) {
            factorQty.endMillis = cursor.getLong(columnIndex9);
        } else {
            factorQty.endMillis = null;
        }
        int columnIndex10 = cursor.getColumnIndex("END_TS_TIMEZONE");
        if (columnIndex10 != -1 && !cursor.isNull(columnIndex10)) {
            factorQty.endTimezone = cursor.getString(columnIndex10);
        } else {
            factorQty.endTimezone = null;
        }
        // The local dates are plain ints, so a missing column reads as 0 rather than null.
        int columnIndex11 = cursor.getColumnIndex("BEGIN_LOCAL_DATE");
        if (columnIndex11 != -1 && !cursor.isNull(columnIndex11)) {
            factorQty.setBeginLocalDate(cursor.getInt(columnIndex11));
        } else {
            factorQty.setBeginLocalDate(0);
        }
        int columnIndex12 = cursor.getColumnIndex("END_LOCAL_DATE");
        if (columnIndex12 != -1 && !cursor.isNull(columnIndex12)) {
            factorQty.setEndLocalDate(cursor.getInt(columnIndex12));
        } else {
            factorQty.setEndLocalDate(0);
        }
        int columnIndex13 = cursor.getColumnIndex("VALUE");
        if (columnIndex13 != -1 && !cursor.isNull(columnIndex13)) {
            factorQty.setValue(Double.valueOf(cursor.getDouble(columnIndex13)));
        } else {
            factorQty.setValue(null);
        }
        int columnIndex14 = cursor.getColumnIndex("TEXTUAL_VALUE");
        if (columnIndex14 != -1 && !cursor.isNull(columnIndex14)) {
            factorQty.setTextValue(cursor.getString(columnIndex14));
        } else {
            factorQty.setTextValue(null);
        }
        // Only a stored value of exactly 1 sets dirty to true. A stored 0, any other number, NULL
        // or a missing column all give false.
        int columnIndex15 = cursor.getColumnIndex("DELETED");
        if (columnIndex15 != -1 && !cursor.isNull(columnIndex15)) {
            factorQty.dirty = cursor.getInt(columnIndex15) != 1 ? false : true;
        } else {
            factorQty.dirty = false;
        }
        int columnIndex16 = cursor.getColumnIndex("FACTOR_NAME");
        if (columnIndex16 != -1 && !cursor.isNull(columnIndex16)) {
            factorQty.setFactorName(cursor.getString(columnIndex16));
        } else {
            factorQty.setFactorName(null);
        }
        int columnIndex17 = cursor.getColumnIndex("SERVER_CREATED_AT");
        if (columnIndex17 != -1 && !cursor.isNull(columnIndex17)) {
            factorQty.serverCreatedAt = cursor.getLong(columnIndex17);
        } else {
            factorQty.serverCreatedAt = null;
        }
        int columnIndex18 = cursor.getColumnIndex("SERVER_UPDATED_AT");
        if (columnIndex18 != -1 && !cursor.isNull(columnIndex18)) {
            factorQty.serverUpdatedAt = cursor.getLong(columnIndex18);
        } else {
            factorQty.serverUpdatedAt = null;
        }
        int columnIndex19 = cursor.getColumnIndex("SERVER_DELETED_AT");
        if (columnIndex19 != -1 && !cursor.isNull(columnIndex19)) {
            factorQty.serverDeletedAt = cursor.getLong(columnIndex19);
        } else {
            factorQty.serverDeletedAt = null;
        }
        int columnIndex20 = cursor.getColumnIndex("CLIENT_CREATED_AT");
        if (columnIndex20 != -1 && !cursor.isNull(columnIndex20)) {
            factorQty.setClientCreatedAt(Long.valueOf(cursor.getLong(columnIndex20)));
        } else {
            factorQty.setClientCreatedAt(null);
        }
        int columnIndex21 = cursor.getColumnIndex("CLIENT_CREATED_AT_TIMEZONE");
        if (columnIndex21 != -1 && !cursor.isNull(columnIndex21)) {
            factorQty.setClientCreatedAtTimezone(cursor.getString(columnIndex21));
        } else {
            factorQty.setClientCreatedAtTimezone(null);
        }
        int columnIndex22 = cursor.getColumnIndex("CLIENT_UPDATED_AT");
        if (columnIndex22 != -1 && !cursor.isNull(columnIndex22)) {
            factorQty.setClientUpdatedAt(Long.valueOf(cursor.getLong(columnIndex22)));
        } else {
            factorQty.setClientUpdatedAt(null);
        }
        int columnIndex23 = cursor.getColumnIndex("CLIENT_UPDATED_AT_TIMEZONE");
        if (columnIndex23 != -1 && !cursor.isNull(columnIndex23)) {
            factorQty.setClientUpdatedAtTimezone(cursor.getString(columnIndex23));
        } else {
            factorQty.setClientUpdatedAtTimezone(null);
        }
        int columnIndex24 = cursor.getColumnIndex("CLIENT_DELETED_AT");
        if (columnIndex24 != -1 && !cursor.isNull(columnIndex24)) {
            factorQty.setClientDeletedAt(Long.valueOf(cursor.getLong(columnIndex24)));
        } else {
            factorQty.setClientDeletedAt(null);
        }
        int columnIndex25 = cursor.getColumnIndex("CLIENT_DELETED_AT_TIMEZONE");
        if (columnIndex25 != -1 && !cursor.isNull(columnIndex25)) {
            factorQty.setClientDeletedAtTimezone(cursor.getString(columnIndex25));
        } else {
            factorQty.setClientDeletedAtTimezone(null);
        }
        // CLIENT_SYNCED_AT is read into the field revision. The branches are reversed relative to
        // the others, but the result is the same: null when the column is absent or NULL,
        // otherwise the long value.
        int columnIndex26 = cursor.getColumnIndex("CLIENT_SYNCED_AT");
        if (columnIndex26 == -1 || cursor.isNull(columnIndex26)) {
            factorQty.revision = null;
        } else {
            factorQty.revision = cursor.getLong(columnIndex26);
        }
    }

    /**
     * The id check runs first and short-circuits. A model whose id is 0 or negative, such as one
     * not yet inserted, is reported as absent without any query. Otherwise a SELECT COUNT on the
     * primary condition reports whether the row is present.
     */
    public final boolean existsRecord(FactorQty factorQty, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return factorQty.getFactorQtyId() > 0 && SQLite.selectCountOf().from(FactorQty.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{buildPrimaryCondition(factorQty)}).hasData(wrapper);
    }

    /**
     * Builds a clause with the single condition FACTOR_QTY_ID = model id. This keys the row lookup
     * for existsRecord and getPrimaryConditionClause.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup buildPrimaryCondition(FactorQty factorQty) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(factorQtyId.eq(factorQty.getFactorQtyId()));
        return clause;
    }

    /**
     * Binds all 25 non-key columns, in insert-query order, starting at i + 1. For example, with i
     * = 0, SERVER_QTY_ID goes to position 1, DELETED to 14, and CLIENT_SYNCED_AT to 25. Null boxed
     * values are bound as SQL NULL, so the positions never shift.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, FactorQty factorQty, int i) {
        Integer serverQtyIdValue = factorQty.getServerQtyId();
        if (serverQtyIdValue != null) {
            statement.bindLong(i + 1, serverQtyIdValue.intValue());
        } else {
            statement.bindNull(i + 1);
        }
        Integer parentQtyIdValue = factorQty.getParentQtyId();
        if (parentQtyIdValue != null) {
            statement.bindLong(i + 2, parentQtyIdValue.intValue());
        } else {
            statement.bindNull(i + 2);
        }
        Integer serverParentQtyIdValue = factorQty.getServerParentQtyId();
        if (serverParentQtyIdValue != null) {
            statement.bindLong(i + 3, serverParentQtyIdValue.intValue());
        } else {
            statement.bindNull(i + 3);
        }
        // FACTOR_ID and, below, the two local dates come from primitive getters, so they are
        // always bound as numbers and never as NULL.
        statement.bindLong(i + 4, factorQty.getFactorId());
        if (factorQty.position != null) {
            statement.bindLong(i + 5, factorQty.position.intValue());
        } else {
            statement.bindNull(i + 5);
        }
        if (factorQty.beginMillis != null) {
            statement.bindLong(i + 6, factorQty.beginMillis.longValue());
        } else {
            statement.bindNull(i + 6);
        }
        if (factorQty.beginTimezone != null) {
            statement.bindString(i + 7, factorQty.beginTimezone);
        } else {
            statement.bindNull(i + 7);
        }
        if (factorQty.endMillis != null) {
            statement.bindLong(i + 8, factorQty.endMillis.longValue());
        } else {
            statement.bindNull(i + 8);
        }
        if (factorQty.endTimezone != null) {
            statement.bindString(i + 9, factorQty.endTimezone);
        } else {
            statement.bindNull(i + 9);
        }
        statement.bindLong(i + 10, factorQty.getBeginLocalDate());
        statement.bindLong(i + 11, factorQty.getEndLocalDate());
        Double numericValue = factorQty.getValue();
        if (numericValue != null) {
            statement.bindDouble(i + 12, numericValue.doubleValue());
        } else {
            statement.bindNull(i + 12);
        }
        String textValue = factorQty.getTextValue();
        if (textValue != null) {
            statement.bindString(i + 13, textValue);
        } else {
            statement.bindNull(i + 13);
        }
        // The boolean is stored as 1 or 0 to fit the INTEGER DELETED column. loadFromCursor maps
        // it back by testing for 1.
        statement.bindLong(i + 14, factorQty.dirty ? 1L : 0L);
        String name = factorQty.getFactorName();
        if (name != null) {
            statement.bindString(i + 15, name);
        } else {
            statement.bindNull(i + 15);
        }
        if (factorQty.serverCreatedAt != null) {
            statement.bindLong(i + 16, factorQty.serverCreatedAt.longValue());
        } else {
            statement.bindNull(i + 16);
        }
        if (factorQty.serverUpdatedAt != null) {
            statement.bindLong(i + 17, factorQty.serverUpdatedAt.longValue());
        } else {
            statement.bindNull(i + 17);
        }
        if (factorQty.serverDeletedAt != null) {
            statement.bindLong(i + 18, factorQty.serverDeletedAt.longValue());
        } else {
            statement.bindNull(i + 18);
        }
        Long createdAt = factorQty.getClientCreatedAt();
        if (createdAt != null) {
            statement.bindLong(i + 19, createdAt.longValue());
        } else {
            statement.bindNull(i + 19);
        }
        String createdAtTimezone = factorQty.getClientCreatedAtTimezone();
        if (createdAtTimezone != null) {
            statement.bindString(i + 20, createdAtTimezone);
        } else {
            statement.bindNull(i + 20);
        }
        Long updatedAt = factorQty.getClientUpdatedAt();
        if (updatedAt != null) {
            statement.bindLong(i + 21, updatedAt.longValue());
        } else {
            statement.bindNull(i + 21);
        }
        String updatedAtTimezone = factorQty.getClientUpdatedAtTimezone();
        if (updatedAtTimezone != null) {
            statement.bindString(i + 22, updatedAtTimezone);
        } else {
            statement.bindNull(i + 22);
        }
        Long deletedAt = factorQty.getClientDeletedAt();
        if (deletedAt != null) {
            statement.bindLong(i + 23, deletedAt.longValue());
        } else {
            statement.bindNull(i + 23);
        }
        String deletedAtTimezone = factorQty.getClientDeletedAtTimezone();
        if (deletedAtTimezone != null) {
            statement.bindString(i + 24, deletedAtTimezone);
        } else {
            statement.bindNull(i + 24);
        }
        // The revision field fills CLIENT_SYNCED_AT at the last position, i + 25.
        if (factorQty.revision != null) {
            statement.bindLong(i + 25, factorQty.revision.longValue());
        } else {
            statement.bindNull(i + 25);
        }
    }

    /**
     * Produces the same 25 non-key columns as bindToStatement, but as backtick-quoted named
     * entries. A null field is stored as a null entry, which SQLite writes as NULL. FACTOR_ID,
     * both local dates and DELETED are always present as numbers.
     */
    public final void bindToInsertValues(ContentValues contentValues, FactorQty factorQty) {
        Long syncedAt = null;
        Integer serverQtyIdValue = factorQty.getServerQtyId();
        contentValues.put("`SERVER_QTY_ID`", serverQtyIdValue != null ? serverQtyIdValue : null);
        Integer parentQtyIdValue = factorQty.getParentQtyId();
        contentValues.put("`PARENT_QTY_ID`", parentQtyIdValue != null ? parentQtyIdValue : null);
        Integer serverParentQtyIdValue = factorQty.getServerParentQtyId();
        contentValues.put("`SERVER_PARENT_QTY_ID`", serverParentQtyIdValue != null ? serverParentQtyIdValue : null);
        contentValues.put("`FACTOR_ID`", Integer.valueOf(factorQty.getFactorId()));
        contentValues.put("`FACTORSET_VERSION`", factorQty.position != null ? factorQty.position : null);
        contentValues.put("`BEGIN_TS_UTC`", factorQty.beginMillis != null ? factorQty.beginMillis : null);
        contentValues.put("`BEGIN_TS_TIMEZONE`", factorQty.beginTimezone != null ? factorQty.beginTimezone : null);
        contentValues.put("`END_TS_UTC`", factorQty.endMillis != null ? factorQty.endMillis : null);
        contentValues.put("`END_TS_TIMEZONE`", factorQty.endTimezone != null ? factorQty.endTimezone : null);
        contentValues.put("`BEGIN_LOCAL_DATE`", Integer.valueOf(factorQty.getBeginLocalDate()));
        contentValues.put("`END_LOCAL_DATE`", Integer.valueOf(factorQty.getEndLocalDate()));
        Double numericValue = factorQty.getValue();
        contentValues.put("`VALUE`", numericValue != null ? numericValue : null);
        String textValue = factorQty.getTextValue();
        contentValues.put("`TEXTUAL_VALUE`", textValue != null ? textValue : null);
        // Mirrors bindToStatement: true is stored as 1 and false as 0.
        contentValues.put("`DELETED`", Integer.valueOf(factorQty.dirty ? 1 : 0));
        String name = factorQty.getFactorName();
        contentValues.put("`FACTOR_NAME`", name != null ? name : null);
        contentValues.put("`SERVER_CREATED_AT`", factorQty.serverCreatedAt != null ? factorQty.serverCreatedAt : null);
        contentValues.put("`SERVER_UPDATED_AT`", factorQty.serverUpdatedAt != null ? factorQty.serverUpdatedAt : null);
        contentValues.put("`SERVER_DELETED_AT`", factorQty.serverDeletedAt != null ? factorQty.serverDeletedAt : null);
        Long createdAt = factorQty.getClientCreatedAt();
        contentValues.put("`CLIENT_CREATED_AT`", createdAt != null ? createdAt : null);
        String createdAtTimezone = factorQty.getClientCreatedAtTimezone();
        contentValues.put("`CLIENT_CREATED_AT_TIMEZONE`", createdAtTimezone != null ? createdAtTimezone : null);
        Long updatedAt = factorQty.getClientUpdatedAt();
        contentValues.put("`CLIENT_UPDATED_AT`", updatedAt != null ? updatedAt : null);
        String updatedAtTimezone = factorQty.getClientUpdatedAtTimezone();
        contentValues.put("`CLIENT_UPDATED_AT_TIMEZONE`", updatedAtTimezone != null ? updatedAtTimezone : null);
        Long deletedAt = factorQty.getClientDeletedAt();
        contentValues.put("`CLIENT_DELETED_AT`", deletedAt != null ? deletedAt : null);
        String deletedAtTimezone = factorQty.getClientDeletedAtTimezone();
        contentValues.put("`CLIENT_DELETED_AT_TIMEZONE`", deletedAtTimezone != null ? deletedAtTimezone : null);
        // syncedAt stays null unless revision is set, so CLIENT_SYNCED_AT is written as NULL for a
        // model that has no revision.
        if (factorQty.revision != null) {
            syncedAt = factorQty.revision;
        }
        contentValues.put("`CLIENT_SYNCED_AT`", syncedAt);
    }

    /**
     * Adds the primary key first and then the 25 other columns, giving all 26 columns of
     * allColumns. An unsaved model contributes FACTOR_QTY_ID = 0.
     */
    public final void bindToContentValues(ContentValues contentValues, FactorQty factorQty) {
        contentValues.put("`FACTOR_QTY_ID`", Integer.valueOf(factorQty.getFactorQtyId()));
        bindToInsertValues(contentValues, factorQty);
    }

    /**
     * Writes the row id produced by the insert back into the model. intValue keeps only the low 32
     * bits, so a row id above Integer.MAX_VALUE would not survive unchanged.
     */
    public final void updateAutoIncrement(FactorQty factorQty, Number number) {
        factorQty.setFactorQtyId(number.intValue());
    }

    /**
     * Returns the id boxed as an Integer, and getId uses this same value as the cache key.
     */
    public final Object getFactorQtyId(FactorQty model) {
        return model.getFactorQtyId();
    }

    // Key under which the model is kept in the model cache.
    public final Object getId(FactorQty factorQty) {
        return getFactorQtyId(factorQty);
    }

    /**
     * No relationships are defined for this table, so reloading them does nothing.
     */
    public final void loadRelations(FactorQty factorQty, Cursor cursor) {
    }

    // The following operations keep the model cache in step with the table.
    public final void delete(FactorQty factorQty) {
        // The cache entry is removed before the database delete. If the delete then fails, the
        // model is still gone from the cache.
        getModelCache().removeModel(getId(factorQty));
        super.delete(factorQty);
    }

    /**
     * Same order as the delete without a wrapper: the cache entry is removed first, then the row
     * is deleted through the given wrapper.
     */
    public final void delete(FactorQty factorQty, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        getModelCache().removeModel(getId(factorQty));
        super.delete(factorQty, wrapper);
    }

    /**
     * The cache is written after the database call, so an exception from the update leaves the
     * cache unchanged.
     */
    public final void update(FactorQty factorQty) {
        super.update(factorQty);
        getModelCache().addModel(getId(factorQty), factorQty);
    }

    /**
     * The key is read only after super.insert returns, so it uses whatever id the model holds at
     * that point. Reading it before the insert would key a new model under 0.
     */
    public final long insert(FactorQty factorQty) {
        long id = super.insert(factorQty);
        getModelCache().addModel(getId(factorQty), factorQty);
        return id;
    }

    /**
     * Like insert and update, the model is cached under the id it holds once the save call has
     * returned.
     */
    public final void save(FactorQty factorQty) {
        super.save(factorQty);
        getModelCache().addModel(getId(factorQty), factorQty);
    }

    public final void update(FactorQty factorQty, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        super.update(factorQty, wrapper);
        getModelCache().addModel(getId(factorQty), factorQty);
    }

    public final long insert(FactorQty factorQty, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        long id = super.insert(factorQty, wrapper);
        getModelCache().addModel(getId(factorQty), factorQty);
        return id;
    }

    public final void save(FactorQty factorQty, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        super.save(factorQty, wrapper);
        getModelCache().addModel(getId(factorQty), factorQty);
    }

    /**
     * Factory used by newInstance. It gives a blank model for the loaders to fill.
     */
    public final FactorQty createModel() {
        return new FactorQty();
    }
}
