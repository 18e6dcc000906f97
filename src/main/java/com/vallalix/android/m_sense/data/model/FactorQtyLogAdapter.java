/*
 * Maps FactorQtyLog to the FactorQtyLog table for DBFlow. The static column properties are used to
 * build queries. The Object-typed overrides cast the model and hand it to the typed methods. The
 * insert path binds every column except the id, which the database assigns, and
 * updateAutoIncrement writes that generated id back. Rows are read back by loadFromCursor, and
 * exists together with primaryClause matches a row by its log id.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public final class FactorQtyLogAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty factorQtyLogId = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(FactorQtyLog.class, "FACTOR_QTY_LOG_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty factorQtyId = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(FactorQtyLog.class, "FACTOR_QTY_ID");

    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty createdAt = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(FactorQtyLog.class, "CREATED_AT");

    public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty valueOld = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(FactorQtyLog.class, "VALUE_OLD");

    public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty valueNew = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(FactorQtyLog.class, "VALUE_NEW");

    /**
     * Lists all five columns in table order, the id included.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumns = {factorQtyLogId,factorQtyId,createdAt,valueOld,valueNew};

    public FactorQtyLogAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public void bindToContentValues(ContentValues values, Object model) {
        putAllValues(values, (FactorQtyLog) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, Object model) {
        loadFromCursor(cursor, (FactorQtyLog) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, Object model, int start) {
        bindToStatement(sqLiteStatement, (FactorQtyLog) model, start);
    }

    @Override
    public void updateAutoIncrement(Object model, Number id) {
        // Hands the database-generated key to the typed overload, which stores it on the model
        // with setLogId.
        updateAutoIncrement((FactorQtyLog) model, id);
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Object model) {
        return primaryClause((FactorQtyLog) model);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((FactorQtyLog) model, wrapper);
    }

    @Override
    public Object newInstance() {
        return createModel();
    }

    @Override
    public final Class<FactorQtyLog> getModelClass() {
        return FactorQtyLog.class;
    }

    @Override
    public final String getTableName() {
        return "`FactorQtyLog`";
    }

    public final void updateAutoIncrement(FactorQtyLog model, Number id) {
        model.setLogId(id.longValue());
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "FACTOR_QTY_LOG_ID";
    }

    /**
     * Leaves out the id so the auto-increment column assigns it; putAllValues adds it for full-row
     * writes.
     */
    public final void putValues(ContentValues values, FactorQtyLog model) {
        values.put("`FACTOR_QTY_ID`", model.getFactorQtyId());
        values.put("`CREATED_AT`", model.getCreatedAt());
        values.put("`VALUE_OLD`", model.getValueOld());
        values.put("`VALUE_NEW`", model.getValueNew());
    }

    public final void putAllValues(ContentValues values, FactorQtyLog model) {
        values.put("`FACTOR_QTY_LOG_ID`", model.getLogId());
        putValues(values, model);
    }

    /**
     * Binds at start+1 to start+4 in the same order as the columns of getInsertStatementQuery; the
     * id is not bound.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement sqLiteStatement, FactorQtyLog model, int start) {
        sqLiteStatement.bindLong(start + 1, model.getFactorQtyId());
        sqLiteStatement.bindLong(start + 2, model.getCreatedAt());
        sqLiteStatement.bindDouble(start + 3, model.getValueOld());
        sqLiteStatement.bindDouble(start + 4, model.getValueNew());
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FactorQtyLog`(`FACTOR_QTY_ID`,`CREATED_AT`,`VALUE_OLD`,`VALUE_NEW`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // The id auto-increments; FACTOR_QTY_ID and CREATED_AT are NOT NULL, while both value
        // columns may be null.
        return "CREATE TABLE IF NOT EXISTS `FactorQtyLog`(`FACTOR_QTY_LOG_ID` INTEGER PRIMARY KEY AUTOINCREMENT,`FACTOR_QTY_ID` INTEGER NOT NULL,`CREATED_AT` INTEGER NOT NULL,`VALUE_OLD` REAL,`VALUE_NEW` REAL);";
    }

    /**
     * A column that is absent from the cursor, or holds SQL NULL, is read as 0.
     */
    public final void loadFromCursor(Cursor cursor, FactorQtyLog model) {
        model.setLogId(cursor.getColumnIndex("FACTOR_QTY_LOG_ID") != -1 && !cursor.isNull(cursor.getColumnIndex("FACTOR_QTY_LOG_ID")) ? cursor.getLong(cursor.getColumnIndex("FACTOR_QTY_LOG_ID")) : 0);
        model.setFactorQtyId(cursor.getColumnIndex("FACTOR_QTY_ID") != -1 && !cursor.isNull(cursor.getColumnIndex("FACTOR_QTY_ID")) ? cursor.getLong(cursor.getColumnIndex("FACTOR_QTY_ID")) : 0);
        model.setCreatedAt(cursor.getColumnIndex("CREATED_AT") != -1 && !cursor.isNull(cursor.getColumnIndex("CREATED_AT")) ? cursor.getLong(cursor.getColumnIndex("CREATED_AT")) : 0);
        model.setValueOld(cursor.getColumnIndex("VALUE_OLD") != -1 && !cursor.isNull(cursor.getColumnIndex("VALUE_OLD")) ? cursor.getDouble(cursor.getColumnIndex("VALUE_OLD")) : 0);
        model.setValueNew(cursor.getColumnIndex("VALUE_NEW") != -1 && !cursor.isNull(cursor.getColumnIndex("VALUE_NEW")) ? cursor.getDouble(cursor.getColumnIndex("VALUE_NEW")) : 0);
    }

    public final boolean exists(FactorQtyLog model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // An id of 0 or less is treated as not stored, without running a query.
        return model.getLogId() > 0 && SQLite.selectCountOf().from(FactorQtyLog.class).where(primaryClause(model)).hasData(wrapper);
    }

    /**
     * Matches a row on the log id column alone.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup primaryClause(FactorQtyLog model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(factorQtyLogId.eq(model.getLogId()));
        return clause;
    }

    public final FactorQtyLog createModel() {
        return new FactorQtyLog();
    }
}
