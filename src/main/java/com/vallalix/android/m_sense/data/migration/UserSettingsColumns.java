/*
 * Adds eleven settings columns to the User table: nine INTEGER columns, GENDER as TEXT and
 * ATTACKS_PER_MONTH as REAL, each sent as its own ALTER TABLE statement.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserSettingsColumns extends AlterTableMigration<User> {

    public UserSettingsColumns(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // None of these columns has a default, so existing rows hold NULL in all eleven until they
        // are written.
        addColumn(SQLiteType.INTEGER, "IS_REMINDER_ACTIVE");
        addColumn(SQLiteType.INTEGER, "INTRO_WAS_SHOWN");
        addColumn(SQLiteType.INTEGER, "YEAR_OF_BIRTH");
        addColumn(SQLiteType.INTEGER, "AGE_AT_SIGNUP");
        addColumn(SQLiteType.TEXT, "GENDER");
        // REAL stores a floating-point value, unlike the INTEGER columns around it.
        addColumn(SQLiteType.REAL, "ATTACKS_PER_MONTH");
        addColumn(SQLiteType.INTEGER, "THERAPY_DOES_YOGA");
        addColumn(SQLiteType.INTEGER, "THERAPY_DOES_PMR");
        addColumn(SQLiteType.INTEGER, "THERAPY_DOES_AUTOGENIC_TRAINING");
        addColumn(SQLiteType.INTEGER, "THERAPY_DOES_BIOFEEDBACK");
        addColumn(SQLiteType.INTEGER, "REMINDER_MILLIS_OF_DAY");
    }
}
