/*
 * Maps Factor objects to and from the SQLite table `Factor` as a DBFlow ModelAdapter. The static
 * properties name each column for building queries, and allColumns gathers them. Writes go through
 * putColumnValues (ContentValues) or through bindValuesToStatement, which fills the 23
 * placeholders of getInsertStatementQuery and leaves FACTOR_ID to autoincrement; the generated id
 * then comes back through updateAutoIncrement. Reads go through readCursorInto, which sets every
 * field and falls back to a default when a column is absent or NULL. The column order in the
 * creation query, the insert query, the bind positions and the ContentValues keys must stay in
 * step, so adding a column means editing all of them.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FactorAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    /** @see Factor#localId */
    public final static IntProperty factorId = new IntProperty(Factor.class, "FACTOR_ID");

    /** @see Factor#serverFactorId */
    public final static Property<Integer> serverFactorId = new Property<>(Factor.class, "SERVER_FACTOR_ID");

    /** @see Factor#globalId */
    public final static Property<String> globalId = new Property<>(Factor.class, "GLOBAL_ID");

    /** @see Factor#name */
    public final static Property<String> name = new Property<>(Factor.class, "NAME");

    /** @see Factor#color */
    public final static IntProperty color = new IntProperty(Factor.class, "COLOR");

    /** @see Factor#iconResName */
    public final static Property<String> iconResourceName = new Property<>(Factor.class, "ICON_RESOURCE_NAME");

    /** @see Factor#category */
    public final static Property<String> category = new Property<>(Factor.class, "CATEGORY");

    /** @see Factor#mandatory */
    public final static Property<Boolean> mandatory = new Property<>(Factor.class, "MANDATORY");

    /** @see Factor#locked */
    public final static Property<Boolean> locked = new Property<>(Factor.class, "LOCKED");

    /** @see Factor#hidden */
    public final static Property<Boolean> hidden = new Property<>(Factor.class, "HIDDEN");

    /** @see Factor#position */
    public final static IntProperty attribute = new IntProperty(Factor.class, "ATTRIBUTE");

    /** @see Factor#typeCode */
    public final static Property<String> typeCode= new Property<>(Factor.class, "TYPE_CODE");

    /** @see Factor#instruction */
    public final static Property<String> instruction = new Property<>(Factor.class, "INSTRUCTION");

    /** @see Factor#info */
    public final static Property<String> info = new Property<>(Factor.class, "INFO");

    //////////////////// Timestamp fields
    /** @see Factor#serverCreatedAt */
    public final static Property<Long> serverCreatedAt = new Property<>(Factor.class, "SERVER_CREATED_AT");

    /** @see Factor#serverUpdatedAt */
    public final static Property<Long> serverUpdatedAt = new Property<>(Factor.class, "SERVER_UPDATED_AT");

    /** @see Factor#serverDeletedAt */
    public final static Property<Long> serverDeletedAt = new Property<>(Factor.class, "SERVER_DELETED_AT");

    //////////////////// Client timestamp fields
    /** @see Factor#clientCreatedAt */
    public final static Property<Long> clientCreatedAt = new Property<>(Factor.class, "CLIENT_CREATED_AT");

    /** @see Factor#clientUpdatedAt */
    public final static Property<Long> clientUpdatedAt = new Property<>(Factor.class, "CLIENT_UPDATED_AT");

    /** @see Factor#clientDeletedAt */
    public final static Property<Long> clientDeletedAt = new Property<>(Factor.class, "CLIENT_DELETED_AT");

    //////////////////// Client timestamp with time zones
    /** @see Factor#clientCreatedAtTimezone */
    public final static Property<String> clientCreatedAtTimezone = new Property<>(Factor.class, "CLIENT_CREATED_AT_TIMEZONE");

    /** @see Factor#clientUpdatedAtTimezone */
    public final static Property<String> clientUpdatedAtTimezone = new Property<>(Factor.class, "CLIENT_UPDATED_AT_TIMEZONE");

    /** @see Factor#clientDeletedAtTimezone */
    public final static Property<String> clientDeletedAtTimezone = new Property<>(Factor.class, "CLIENT_DELETED_AT_TIMEZONE");


    /** @see Factor#clientSyncedAt */
    public final static Property<Long> clientSyncedAt = new Property<>(Factor.class, "CLIENT_SYNCED_AT");


    /**
     * Holds 24 properties: FACTOR_ID first, then the 23 other columns in the same order as the
     * insert statement's column list. A column added to the table but not listed here is left out
     * wherever this array is used to enumerate the table's columns.
     */
    public final static IProperty[] allColumns = {factorId,
            serverFactorId,
            globalId,
            name,
            color,
            iconResourceName,
            category,
            mandatory,
            locked,
            hidden,
            attribute,
            typeCode,
            instruction,
            info,
            serverCreatedAt,
            serverUpdatedAt,
            serverDeletedAt,
            clientCreatedAt,
            clientUpdatedAt,
            clientDeletedAt,
            clientCreatedAtTimezone,
            clientUpdatedAtTimezone,
            clientDeletedAtTimezone,
            clientSyncedAt
            };

    // Untyped entry points of the base adapter, delegating to the typed methods below
    @Override
    public void bindToContentValues(ContentValues contentValues, Object model) {
        // The cast assumes the base adapter only ever hands over Factor instances; any other
        // object throws ClassCastException. Unlike the insert path, this writes FACTOR_ID as well.
        putAllValuesWithId(contentValues, (Factor) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        // Overwrites every mapped field of the given model in place rather than creating a new
        // one, so a reused instance keeps no stale values from a previous row.
        readCursorInto(cursor, (Factor) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, Object model, int startBindIndex) {
        // startBindIndex shifts every bind position, so the same binding code works when the
        // statement's parameters do not start at the first slot.
        bindValuesToStatement(sqLiteStatement, (Factor) model, startBindIndex);
    }

    @Override
    public void updateAutoIncrement(Object model, Number id) {
        // Runs after an insert so the model learns the id that SQLite generated for FACTOR_ID.
        setId((Factor) model, id);
    }

    @Override
    public ConditionGroup getPrimaryConditionClause(Object model) {
        // The condition holds only FACTOR_ID, so updates and deletes that use it affect exactly
        // the row with the model's local id.
        return getPrimaryKeyCondition((Factor) model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        // Resolves to the typed overload below because of the cast, not to itself.
        return exists((Factor) model, wrapper);
    }

    @Override
    public Object newInstance() {
        // Returns a blank Factor that readCursorInto is expected to fill.
        return newModel();
    }

    /**
     * Only dbHolder reaches the base class; the DatabaseHolder argument is not stored or used
     * here.
     */
    public FactorAdapter(DatabaseHolder databaseHolder, DatabaseDefinition dbHolder) {
        super(dbHolder);
    }



    @Override
    public final Class<Factor> getModelClass() {
        return Factor.class;
    }

    @Override
    public final String getTableName() {
        // The backticks quote the name for SQL, matching the quoting in the creation and insert
        // queries.
        return "`" + "Factor"+ "`";
    }


    /**
     * The Number is narrowed with intValue because the model keeps its local id as an int.
     */
    public final void setId(Factor model, Number id) {
        model.setLocalId(id.intValue());
    }


    @Override
    public final String getAutoIncrementingColumnName() {
        // Must name the same column that the creation query declares as INTEGER PRIMARY KEY
        // AUTOINCREMENT, or the generated id would not be routed back through setId.
        return "FACTOR_ID";
    }

    /**
     * Writes the 23 non-key columns with backticked keys. Null object fields become SQL NULL, but
     * NAME, ICON_RESOURCE_NAME and TYPE_CODE are NOT NULL in the table, so a model missing one of
     * them fails when it is saved.
     */
    public final void putColumnValues(ContentValues contentValues, Factor model) {
        contentValues.put("`SERVER_FACTOR_ID`", model.getServerFactorId() != null ? model.getServerFactorId() : null);
        contentValues.put("`GLOBAL_ID`", model.getGlobalId() != null ? model.getGlobalId() : null);
        contentValues.put("`NAME`", model.getName() != null ? model.getName() : null);
        // COLOR comes from getColor2, whereas reading back uses setColor; the two must agree on
        // the same value for a round trip to hold.
        contentValues.put("`COLOR`", model.getColor2());
        contentValues.put("`ICON_RESOURCE_NAME`", model.getIconResName() != null ? model.getIconResName() : null);
        contentValues.put("`CATEGORY`", model.getCategory() != null ? model.getCategory() : null);
        // Booleans are stored as 1 or 0. readCursorInto treats exactly 1 as true, so the pair
        // round-trips.
        contentValues.put("`MANDATORY`", model.isMandatory() ? 1 : 0);
        contentValues.put("`LOCKED`", model.isLocked() ? 1 : 0);
        contentValues.put("`HIDDEN`", model.isHidden() ? 1 : 0);
        // The table column is ATTRIBUTE, but it carries the model's position; the attribute
        // property refers to this same column.
        contentValues.put("`ATTRIBUTE`", model.getPosition());
        contentValues.put("`TYPE_CODE`", model.getTypeCode() != null ? model.getTypeCode() : null);
        contentValues.put("`INSTRUCTION`", model.getInstruction() != null ? model.getInstruction() : null);
        contentValues.put("`INFO`", model.getInfo() != null ? model.getInfo() : null);

        // The timestamp fields are read directly from the model, not through getters, and each
        // stays NULL in the row when the field is null.
        contentValues.put("`SERVER_CREATED_AT`", model.serverCreatedAt != null ? model.serverCreatedAt : null);
        contentValues.put("`SERVER_UPDATED_AT`", model.serverUpdatedAt != null ? model.serverUpdatedAt : null);
        contentValues.put("`SERVER_DELETED_AT`", model.serverDeletedAt != null ? model.serverDeletedAt : null);

        contentValues.put("`CLIENT_CREATED_AT`", model.clientCreatedAt != null ? model.clientCreatedAt : null);
        contentValues.put("`CLIENT_UPDATED_AT`", model.clientUpdatedAt != null ? model.clientUpdatedAt : null);
        contentValues.put("`CLIENT_DELETED_AT`", model.clientDeletedAt != null ? model.clientDeletedAt : null);

        contentValues.put("`CLIENT_CREATED_AT_TIMEZONE`", model.clientCreatedAtTimezone != null ? model.clientCreatedAtTimezone : null);
        contentValues.put("`CLIENT_UPDATED_AT_TIMEZONE`", model.clientUpdatedAtTimezone != null ? model.clientUpdatedAtTimezone : null);
        contentValues.put("`CLIENT_DELETED_AT_TIMEZONE`", model.clientDeletedAtTimezone != null ? model.clientDeletedAtTimezone : null);

        contentValues.put("`CLIENT_SYNCED_AT`", model.clientSyncedAt != null ? model.clientSyncedAt : null);


    }

    /**
     * Adds FACTOR_ID ahead of the other columns for callers that need the full row, including the
     * key. With a local id of 0 for an unsaved model, the key 0 is written as is.
     */
    public final void putAllValuesWithId(ContentValues contentValues, Factor model) {
        // The primary key is written as the model's current local id; with the autoincrement
        // column this is the value that identifies the row in updates.
        contentValues.put("`FACTOR_ID`", model.getLocalId());
        putColumnValues(contentValues, model);
    }

    /**
     * Binds in exactly the order of the insert query's column list. Each nullable field is bound
     * with bindNull when absent, so no position is skipped. For example, with startBindIndex 0,
     * SERVER_FACTOR_ID goes to slot 1 and CLIENT_SYNCED_AT to slot 23.
     */
    public final void bindValuesToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, Factor model, int startBindIndex) {
        // Note: In bindings, we have to order the lines according to the start index, so therefore
        // we need to add the startBindIndex here.
        if (model.getServerFactorId() != null) sqLiteStatement.bindLong(1 + startBindIndex, model.getServerFactorId());
        else sqLiteStatement.bindNull(1 + startBindIndex);
        if (model.getGlobalId() != null) sqLiteStatement.bindString(2 + startBindIndex, model.getGlobalId());
        else sqLiteStatement.bindNull(2 + startBindIndex);
        if (model.getName() != null) sqLiteStatement.bindString(3 + startBindIndex, model.getName());
        else sqLiteStatement.bindNull(3 + startBindIndex);
        // COLOR is a primitive and always bound as a long, so it is never NULL here.
        sqLiteStatement.bindLong(4 + startBindIndex, model.getColor2());
        if (model.getIconResName() != null)
            sqLiteStatement.bindString(5 + startBindIndex, model.getIconResName());
        else sqLiteStatement.bindNull(5 + startBindIndex);
        if (model.getCategory() != null) sqLiteStatement.bindString(6 + startBindIndex, model.getCategory());
        else sqLiteStatement.bindNull(6 + startBindIndex);
        // Booleans are bound as 1L or 0L to match the 1/0 encoding used by putColumnValues.
        sqLiteStatement.bindLong(7 + startBindIndex, model.isMandatory() ? 1L : 0L);
        sqLiteStatement.bindLong(8 + startBindIndex, model.isLocked() ? 1L : 0L);
        sqLiteStatement.bindLong(9 + startBindIndex, model.isHidden() ? 1L : 0L);
        // Slot 10 is ATTRIBUTE in the insert query and takes the position, mirroring
        // putColumnValues.
        sqLiteStatement.bindLong(10 + startBindIndex, model.getPosition());
        if (model.getTypeCode() != null)
            sqLiteStatement.bindString(11 + startBindIndex, model.getTypeCode());
        else sqLiteStatement.bindNull(11 + startBindIndex);
        if (model.getInstruction() != null)
            sqLiteStatement.bindString(12 + startBindIndex, model.getInstruction());
        else sqLiteStatement.bindNull(12 + startBindIndex);
        if (model.getInfo() != null) sqLiteStatement.bindString(13 + startBindIndex, model.getInfo());
        else sqLiteStatement.bindNull(13 + startBindIndex);

        // Position 14 is SERVER_CREATED_AT in the INSERT statement, and it takes model.serverCreatedAt,
        // matching putColumnValues.
        if (model.serverCreatedAt != null) sqLiteStatement.bindLong(14 + startBindIndex, model.serverCreatedAt);
        else sqLiteStatement.bindNull(14 + startBindIndex);

        // Slots 15 to 19 hold the server updated and deleted times, then the client created,
        // updated and deleted times, in the same order as the insert columns.
        if (model.serverUpdatedAt != null) sqLiteStatement.bindLong(15 + startBindIndex, model.serverUpdatedAt);
        else sqLiteStatement.bindNull(15 + startBindIndex);

        if (model.serverDeletedAt != null)
            sqLiteStatement.bindLong(16 + startBindIndex, model.serverDeletedAt);
        else sqLiteStatement.bindNull(16 + startBindIndex);

        if (model.clientCreatedAt != null) sqLiteStatement.bindLong(17 + startBindIndex, model.clientCreatedAt);
        else sqLiteStatement.bindNull(17 + startBindIndex);

        if (model.clientUpdatedAt != null) sqLiteStatement.bindLong(18 + startBindIndex, model.clientUpdatedAt);
        else sqLiteStatement.bindNull(18 + startBindIndex);

        if (model.clientDeletedAt != null) sqLiteStatement.bindLong(19 + startBindIndex, model.clientDeletedAt);
        else sqLiteStatement.bindNull(19 + startBindIndex);

        if (model.clientCreatedAtTimezone != null) sqLiteStatement.bindString(20 + startBindIndex, model.clientCreatedAtTimezone);
        else sqLiteStatement.bindNull(20 + startBindIndex);

        if (model.clientUpdatedAtTimezone != null) sqLiteStatement.bindString(21 + startBindIndex, model.clientUpdatedAtTimezone);
        else sqLiteStatement.bindNull(21 + startBindIndex);

        if (model.clientDeletedAtTimezone != null) sqLiteStatement.bindString(22 + startBindIndex, model.clientDeletedAtTimezone);
        else sqLiteStatement.bindNull(22 + startBindIndex);

        // Slot 23 is the last placeholder in the insert query; any new column must take slot 24
        // here and be appended to that query in the same place.
        if (model.clientSyncedAt != null) sqLiteStatement.bindLong(23 + startBindIndex, model.clientSyncedAt);
        else sqLiteStatement.bindNull(23 + startBindIndex);
    }

    @Override
    public final String getInsertStatementQuery() {
        // FACTOR_ID is left out so SQLite assigns it. The 23 question marks must equal both the
        // column count and the highest bind position used in bindValuesToStatement.
        return "INSERT INTO `Factor`(`SERVER_FACTOR_ID`,`GLOBAL_ID`,`NAME`,`COLOR`,`ICON_RESOURCE_NAME`,`CATEGORY`,`MANDATORY`,`LOCKED`,`HIDDEN`,`ATTRIBUTE`,`TYPE_CODE`,`INSTRUCTION`,`INFO`,`SERVER_CREATED_AT`,`SERVER_UPDATED_AT`,`SERVER_DELETED_AT`,`CLIENT_CREATED_AT`,`CLIENT_UPDATED_AT`,`CLIENT_DELETED_AT`,`CLIENT_CREATED_AT_TIMEZONE`,`CLIENT_UPDATED_AT_TIMEZONE`,`CLIENT_DELETED_AT_TIMEZONE`,`CLIENT_SYNCED_AT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps the statement harmless when the table is already there, so it cannot
        // change the columns of an existing table. NAME, COLOR, ICON_RESOURCE_NAME and TYPE_CODE
        // reject NULL, and the other columns accept it.
        return "CREATE TABLE IF NOT EXISTS `Factor`(`FACTOR_ID` INTEGER PRIMARY KEY AUTOINCREMENT,`SERVER_FACTOR_ID` INTEGER,`GLOBAL_ID` TEXT,`NAME` TEXT NOT NULL,`COLOR` INTEGER NOT NULL,`ICON_RESOURCE_NAME` TEXT NOT NULL,`CATEGORY` TEXT,`MANDATORY` INTEGER,`LOCKED` INTEGER,`HIDDEN` INTEGER,`ATTRIBUTE` INTEGER,`TYPE_CODE` TEXT NOT NULL,`INSTRUCTION` TEXT,`INFO` TEXT,`SERVER_CREATED_AT` INTEGER,`SERVER_UPDATED_AT` INTEGER,`SERVER_DELETED_AT` INTEGER,`CLIENT_CREATED_AT` INTEGER,`CLIENT_UPDATED_AT` INTEGER,`CLIENT_DELETED_AT` INTEGER,`CLIENT_CREATED_AT_TIMEZONE` TEXT,`CLIENT_UPDATED_AT_TIMEZONE` TEXT,`CLIENT_DELETED_AT_TIMEZONE` TEXT,`CLIENT_SYNCED_AT` INTEGER);";
    }

    /**
     * Works with cursors that select only some columns: every lookup is by column name, and a
     * column that is missing or NULL resets its field to a default (0, false or null).
     */
    public final void readCursorInto(Cursor cursor, Factor model) {

        // getColumnIndex returns -1 when the cursor does not include the column; the check guards
        // the getInt call from an invalid index.
        int index_FACTOR_ID = cursor.getColumnIndex("FACTOR_ID");
        if (index_FACTOR_ID != -1 && !cursor.isNull(index_FACTOR_ID)) {
            model.setLocalId(cursor.getInt(index_FACTOR_ID));
        } else {
            // A local id of 0 is what exists() treats as "not stored yet", so a row read without
            // FACTOR_ID looks unsaved.
            model.setLocalId(0);
        }

        int index_SERVER_FACTOR_ID = cursor.getColumnIndex("SERVER_FACTOR_ID");
        if (index_SERVER_FACTOR_ID != -1 && !cursor.isNull(index_SERVER_FACTOR_ID)) {
            model.setServerFactorId(cursor.getInt(index_SERVER_FACTOR_ID));
        } else {
            // The server id is an object type, so an absent value stays null instead of becoming
            // 0.
            model.setServerFactorId(null);
        }

        int index_GLOBAL_ID = cursor.getColumnIndex("GLOBAL_ID");
        if (index_GLOBAL_ID != -1 && !cursor.isNull(index_GLOBAL_ID)) {
            model.setGlobalId(cursor.getString(index_GLOBAL_ID));
        } else {
            model.setGlobalId(null);
        }

        int index_NAME = cursor.getColumnIndex("NAME");
        if (index_NAME != -1 && !cursor.isNull(index_NAME)) {
            model.setName(cursor.getString(index_NAME));
        } else {
            model.setName(null);
        }
        int index_COLOR = cursor.getColumnIndex("COLOR");
        if (index_COLOR != -1 && !cursor.isNull(index_COLOR)) {
            model.setColor(cursor.getInt(index_COLOR));
        } else {
            // COLOR defaults to 0 when missing, although the table itself forbids NULL in this
            // column.
            model.setColor(0);
        }
        int index_ICON_RESOURCE_NAME = cursor.getColumnIndex("ICON_RESOURCE_NAME");
        if (index_ICON_RESOURCE_NAME != -1 && !cursor.isNull(index_ICON_RESOURCE_NAME)) {
            model.setIconResName(cursor.getString(index_ICON_RESOURCE_NAME));
        } else {
            model.setIconResName(null);
        }
        int index_CATEGORY = cursor.getColumnIndex("CATEGORY");
        if (index_CATEGORY != -1 && !cursor.isNull(index_CATEGORY)) {
            model.setCategory(cursor.getString(index_CATEGORY));
        } else {
            model.setCategory(null);
        }
        int index_MANDATORY = cursor.getColumnIndex("MANDATORY");
        if (index_MANDATORY != -1 && !cursor.isNull(index_MANDATORY)) {
            // Only a stored 1 counts as true; 0, NULL, an absent column or any other number such
            // as 2 all give false.
            model.setMandatory(cursor.getInt(index_MANDATORY) == 1);
        } else {
            model.setMandatory(false);
        }
        int index_LOCKED = cursor.getColumnIndex("LOCKED");
        if (index_LOCKED != -1 && !cursor.isNull(index_LOCKED)) {
            model.setLocked(cursor.getInt(index_LOCKED) == 1);
        } else {
            model.setLocked(false);
        }
        int index_HIDDEN = cursor.getColumnIndex("HIDDEN");
        if (index_HIDDEN != -1 && !cursor.isNull(index_HIDDEN)) {
            model.setHidden(cursor.getInt(index_HIDDEN) == 1);
        } else {
            model.setHidden(false);
        }
        int index_ATTRIBUTE = cursor.getColumnIndex("ATTRIBUTE");
        if (index_ATTRIBUTE != -1 && !cursor.isNull(index_ATTRIBUTE)) {
            // ATTRIBUTE is read back into the position, matching how it was written.
            model.setPosition(cursor.getInt(index_ATTRIBUTE));
        } else {
            model.setPosition(0);
        }
        int index_TYPE_CODE = cursor.getColumnIndex("TYPE_CODE");
        if (index_TYPE_CODE != -1 && !cursor.isNull(index_TYPE_CODE)) {
            model.setTypeCode(cursor.getString(index_TYPE_CODE));
        } else {
            model.setTypeCode(null);
        }
        int index_INSTRUCTION = cursor.getColumnIndex("INSTRUCTION");
        if (index_INSTRUCTION != -1 && !cursor.isNull(index_INSTRUCTION)) {
            model.setInstruction(cursor.getString(index_INSTRUCTION));
        } else {
            model.setInstruction(null);
        }
        int index_INFO = cursor.getColumnIndex("INFO");
        if (index_INFO != -1 && !cursor.isNull(index_INFO)) {
            model.setInfo(cursor.getString(index_INFO));
        } else {
            model.setInfo(null);
        }

        // SERVER_CREATED_AT is read back into serverCreatedAt, mirroring the write in putColumnValues.
        int index_SERVER_CREATED_AT = cursor.getColumnIndex("SERVER_CREATED_AT");
        // The timestamps use getLong to keep the full 64-bit range of the stored INTEGER, and each
        // is reset to null when missing.
        if (index_SERVER_CREATED_AT != -1 && !cursor.isNull(index_SERVER_CREATED_AT)) {
            model.serverCreatedAt = cursor.getLong(index_SERVER_CREATED_AT);
        } else {
            model.serverCreatedAt = null;
        }
        int index_SERVER_UPDATED_AT = cursor.getColumnIndex("SERVER_UPDATED_AT");
        if (index_SERVER_UPDATED_AT != -1 && !cursor.isNull(index_SERVER_UPDATED_AT)) {
            model.serverUpdatedAt = cursor.getLong(index_SERVER_UPDATED_AT);
        } else {
            model.serverUpdatedAt = null;
        }
        int index_SERVER_DELETED_AT = cursor.getColumnIndex("SERVER_DELETED_AT");
        if (index_SERVER_DELETED_AT != -1 && !cursor.isNull(index_SERVER_DELETED_AT)) {
            model.serverDeletedAt = cursor.getLong(index_SERVER_DELETED_AT);
        } else {
            model.serverDeletedAt = null;
        }

        int index_CLIENT_CREATED_AT = cursor.getColumnIndex("CLIENT_CREATED_AT");
        if (index_CLIENT_CREATED_AT != -1 && !cursor.isNull(index_CLIENT_CREATED_AT)) {
            model.clientCreatedAt = cursor.getLong(index_CLIENT_CREATED_AT);
        } else {
            model.clientCreatedAt = null;
        }
        int index_CLIENT_UPDATED_AT = cursor.getColumnIndex("CLIENT_UPDATED_AT");
        if (index_CLIENT_UPDATED_AT != -1 && !cursor.isNull(index_CLIENT_UPDATED_AT)) {
            model.clientUpdatedAt = cursor.getLong(index_CLIENT_UPDATED_AT);
        } else {
            model.clientUpdatedAt = null;
        }
        int index_CLIENT_DELETED_AT = cursor.getColumnIndex("CLIENT_DELETED_AT");
        if (index_CLIENT_DELETED_AT != -1 && !cursor.isNull(index_CLIENT_DELETED_AT)) {
            model.clientDeletedAt = cursor.getLong(index_CLIENT_DELETED_AT);
        } else {
            model.clientDeletedAt = null;
        }

        int index_CLIENT_CREATED_AT_TIMEZONE = cursor.getColumnIndex("CLIENT_CREATED_AT_TIMEZONE");
        if (index_CLIENT_CREATED_AT_TIMEZONE != -1 && !cursor.isNull(index_CLIENT_CREATED_AT_TIMEZONE)) {
            model.clientCreatedAtTimezone = cursor.getString(index_CLIENT_CREATED_AT_TIMEZONE);
        } else {
            model.clientCreatedAtTimezone = null;
        }
        int index_CLIENT_UPDATED_AT_TIMEZONE = cursor.getColumnIndex("CLIENT_UPDATED_AT_TIMEZONE");
        if (index_CLIENT_UPDATED_AT_TIMEZONE != -1 && !cursor.isNull(index_CLIENT_UPDATED_AT_TIMEZONE)) {
            model.clientUpdatedAtTimezone = cursor.getString(index_CLIENT_UPDATED_AT_TIMEZONE);
        } else {
            model.clientUpdatedAtTimezone = null;
        }
        int index_CLIENT_DELETED_AT_TIMEZONE = cursor.getColumnIndex("CLIENT_DELETED_AT_TIMEZONE");
        if (index_CLIENT_DELETED_AT_TIMEZONE != -1 && !cursor.isNull(index_CLIENT_DELETED_AT_TIMEZONE)) {
            model.clientDeletedAtTimezone = cursor.getString(index_CLIENT_DELETED_AT_TIMEZONE);
        } else {
            model.clientDeletedAtTimezone = null;
        }

        int index_CLIENT_SYNCED_AT = cursor.getColumnIndex("CLIENT_SYNCED_AT");
        if (index_CLIENT_SYNCED_AT != -1 && !cursor.isNull(index_CLIENT_SYNCED_AT)) {
            model.clientSyncedAt = cursor.getLong(index_CLIENT_SYNCED_AT);
        } else {
            model.clientSyncedAt = null;
        }
    }

    public final boolean exists(Factor model, DatabaseWrapper wrapper) {
        // A local id of 0 or below short-circuits to false without a query. Otherwise a count
        // query filtered on FACTOR_ID asks the database whether that row is present.
        return model.getLocalId() > 0 && SQLite.selectCountOf().from(Factor.class).where(new SQLCondition[]{getPrimaryKeyCondition(model)}).hasData(wrapper);
    }

    public final ConditionGroup getPrimaryKeyCondition(Factor model) {
        // Builds a fresh group on each call, so conditions from one model never carry over to
        // another.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(factorId.eq(model.getLocalId()));
        return clause;
    }

    public final Factor newModel() {
        // Relies on Factor's no-argument constructor; every field is then set by readCursorInto.
        return new Factor();
    }
}
