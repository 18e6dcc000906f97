/*
 * Maps User objects to and from rows of the SQLite table `User` through the DBFlow library. The
 * static properties name each column for typed queries, and allColumnProperties lists them in
 * table order. Writes go through one of two paths: bindToInsertValues fills ContentValues and
 * includes `id`, while bindToStatement fills the prepared statement of getInsertStatementQuery and
 * leaves `id` out so SQLite assigns it. updateAutoIncrement, through setId, copies an assigned row
 * id into User.userId. Reads go through loadFromCursor, and exists together with
 * getPrimaryConditionClause find a row by matching User.userId against `id`. Booleans are stored
 * as 1 or 0, and nullable strings and the boxed Integer are stored as SQL NULL.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Every Object-typed override below casts its model to User and hands it to the typed method with
 * the same role, so passing any other model type fails with ClassCastException.
 */
public final class UserAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {
    /**
     * Column `id` is the AUTOINCREMENT primary key, and in Java it is held in User.userId, not in
     * the field behind the USER_ID column.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty id = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(User.class, "id");
    /**
     * This boolean property, like the others, is stored as INTEGER 1 or 0; see putColumnValues and
     * bindToStatement.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> prefLocationAllowed = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "PREF_LOCATION_ALLOWED");
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty yearOfBirth = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(User.class, "YEAR_OF_BIRTH");
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty ageAtSignup = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(User.class, "AGE_AT_SIGNUP");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> gender = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "GENDER");
    /**
     * FloatProperty for ATTACKS_PER_MONTH, the only REAL column in the table.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.FloatProperty attacksPerMonth = new com.raizlabs.android.dbflow.sql.language.property.FloatProperty(User.class, "ATTACKS_PER_MONTH");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> therapyDoesYoga = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "THERAPY_DOES_YOGA");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> therapyDoesPmr = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "THERAPY_DOES_PMR");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> therapyDoesAutogenicTraining = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "THERAPY_DOES_AUTOGENIC_TRAINING");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> therapyDoesBiofeedback = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "THERAPY_DOES_BIOFEEDBACK");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> isReminderActive = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(User.class, "IS_REMINDER_ACTIVE");
    /**
     * reminderMillisOfDay is an int column, and bindToStatement binds it with bindLong, which
     * widens it without loss.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty reminderMillisOfDay = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(User.class, "REMINDER_MILLIS_OF_DAY");
    /**
     * INTRO_WAS_SHOWN holds a long, User.introShownAt, not a boolean flag.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty introWasShown = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(User.class, "INTRO_WAS_SHOWN");
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty usageLastTimeStartDialog = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(User.class, "USAGE_LAST_TIME_START_DIALOG");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> token = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "TOKEN");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> installationId = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "INSTALLATION_ID");
    /**
     * Column USER_ID is filled from User.email, while User.userId holds the `id` key, so keep the
     * two apart when writing queries.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userId = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "USER_ID");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userPwHash = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "USER_PW_HASH");
    /**
     * tsLastFactorPull and tsLastQtyPull are long columns, written with bindLong and read with
     * getLong.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty tsLastFactorPull = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(User.class, "TS_LAST_FACTOR_PULL");
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty tsLastQtyPull = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(User.class, "TS_LAST_QTY_PULL");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> firstName = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "FIRST_NAME");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> lastName = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "LAST_NAME");
    /**
     * FLAGS is a single TEXT column that holds User.flags as one string.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> flags = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "FLAGS");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> appVersion = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "APP_VERSION");
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty currentFactorsetVersion = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(User.class, "CURRENT_FACTORSET_VERSION");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> appVersionOutdated = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(User.class, "APP_VERSION_OUTDATED");
    /**
     * Declared as Property<Integer> rather than IntProperty because the matching User field is a
     * boxed Integer that may be null.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> factorsetVersionOutdated = new com.raizlabs.android.dbflow.sql.language.property.Property<Integer>(User.class, "FACTORSET_VERSION_OUTDATED");
    /**
     * Holds 27 entries: `id` first, then the 26 data columns in the same order as the table
     * definition and the insert query.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumnProperties;
    
    static {
        // The order here matches getCreationQuery, so a new column needs matching entries here, in
        // putColumnValues, in bindToStatement, in both query strings and in loadFromCursor.
        allColumnProperties = new com.raizlabs.android.dbflow.sql.language.property.IProperty[] { UserAdapter.id, UserAdapter.prefLocationAllowed, UserAdapter.yearOfBirth, UserAdapter.ageAtSignup, UserAdapter.gender, UserAdapter.attacksPerMonth, UserAdapter.therapyDoesYoga, UserAdapter.therapyDoesPmr, UserAdapter.therapyDoesAutogenicTraining, UserAdapter.therapyDoesBiofeedback, UserAdapter.isReminderActive, UserAdapter.reminderMillisOfDay, UserAdapter.introWasShown, UserAdapter.usageLastTimeStartDialog, UserAdapter.token, UserAdapter.installationId, UserAdapter.userId, UserAdapter.userPwHash, UserAdapter.tsLastFactorPull, UserAdapter.tsLastQtyPull, UserAdapter.firstName, UserAdapter.lastName, UserAdapter.flags, UserAdapter.appVersion, UserAdapter.currentFactorsetVersion, UserAdapter.appVersionOutdated, UserAdapter.factorsetVersionOutdated };
    }

    @Override
    public void bindToContentValues(final ContentValues contentValues, final Object model) {
        // Routes to bindToInsertValues, so the ContentValues carry `id` as well as every data
        // column.
        this.bindToInsertValues(contentValues, (User) model);
    }

    @Override
    public void loadFromCursor(final Cursor cursor, final Object model) {
        // Because of the cast, overload resolution picks loadFromCursor(Cursor, User), so this
        // call does not recurse into itself.
        this.loadFromCursor(cursor, (User) model);
    }

    @Override
    public void bindToInsertStatement(final com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, final Object model, final int offset) {
        // Binds only the 26 data columns; `id` is not bound because the insert query leaves it
        // out.
        this.bindToStatement(statement, (User) model, offset);
    }

    @Override
    public void updateAutoIncrement(final Object model, final Number number) {
        // number is the row id handed back for an auto-increment insert, and setId stores it as a
        // long.
        this.setId((User) model, number);
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(final Object model) {
        // Same cast-and-delegate pattern as above; the returned clause matches `id` against
        // User.userId.
        return this.getPrimaryConditionClause((User) model);
    }

    @Override
    public boolean exists(final Object model, final com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Delegates to the typed exists, which skips the query when userId is zero or negative.
        return this.exists((User) model, wrapper);
    }

    @Override
    public Object newInstance() {
        // Returns a new User with Java default field values until loadFromCursor fills it.
        return this.createUser();
    }
    
    public UserAdapter(final com.raizlabs.android.dbflow.config.DatabaseHolder holder, final com.raizlabs.android.dbflow.config.DatabaseDefinition definition) {
        super(definition);
    }
    
    @Override
    public final Class<User> getModelClass() {
        return User.class;
    }
    
    @Override
    public final String getTableName() {
        // The backticks quote the name for SQL, and the same quoted form appears in both query
        // strings.
        return "`User`";
    }
    
    public final void setId(final User obj, final Number number) {
        // Converts through longValue, so a row id given as an Integer or a Long, e.g. 42, ends up
        // as 42L in userId; a null number would throw NullPointerException here.
        obj.userId = number.longValue();
    }
    
    @Override
    public final String getAutoIncrementingColumnName() {
        // Must name the same column as the `id` property and the AUTOINCREMENT key in
        // getCreationQuery.
        return "id";
    }
    
    /**
     * Writes the 26 data columns into contentValues under backtick-quoted names and leaves `id` to
     * bindToInsertValues. A null Java string is put as null, which ContentValues keeps as SQL
     * NULL.
     */
    public final void putColumnValues(final ContentValues contentValues, final User user) {
        // true becomes Integer 1 and false becomes 0, the same encoding bindToStatement uses and
        // loadFromCursor expects.
        contentValues.put("`PREF_LOCATION_ALLOWED`", Integer.valueOf(user.allowsLocation ? 1 : 0));
        contentValues.put("`YEAR_OF_BIRTH`", Integer.valueOf(user.yearOfBirth));
        contentValues.put("`AGE_AT_SIGNUP`", Integer.valueOf(user.ageAtSignup));
        // Both branches copy the value as it is, so GENDER is null exactly when genderName is
        // null.
        String genderName;
        if (user.genderName != null) {
            genderName = user.genderName;
        }
        else {
            genderName = null;
        }
        contentValues.put("`GENDER`", genderName);
        // Stored as a Float in ContentValues and held as a REAL in the column.
        contentValues.put("`ATTACKS_PER_MONTH`", Float.valueOf(user.attacksPerMonth));
        contentValues.put("`THERAPY_DOES_YOGA`", Integer.valueOf(user.doesYoga ? 1 : 0));
        contentValues.put("`THERAPY_DOES_PMR`", Integer.valueOf(user.doesPmr ? 1 : 0));
        contentValues.put("`THERAPY_DOES_AUTOGENIC_TRAINING`", Integer.valueOf(user.doesAutogenicTraining ? 1 : 0));
        contentValues.put("`THERAPY_DOES_BIOFEEDBACK`", Integer.valueOf(user.doesBiofeedback ? 1 : 0));
        contentValues.put("`IS_REMINDER_ACTIVE`", Integer.valueOf(user.reminderActive ? 1 : 0));
        contentValues.put("`REMINDER_MILLIS_OF_DAY`", Integer.valueOf(user.reminderTime));
        // introShownAt and lastStartscreenShown are longs stored unchanged; a value of 0 is also
        // what loadFromCursor returns for a NULL or missing column.
        contentValues.put("`INTRO_WAS_SHOWN`", Long.valueOf(user.introShownAt));
        contentValues.put("`USAGE_LAST_TIME_START_DIALOG`", Long.valueOf(user.lastStartscreenShown));
        String authToken;
        if (user.authToken != null) {
            authToken = user.authToken;
        }
        else {
            authToken = null;
        }
        contentValues.put("`TOKEN`", authToken);
        String installationId;
        if (user.installationId != null) {
            installationId = user.installationId;
        }
        else {
            installationId = null;
        }
        contentValues.put("`INSTALLATION_ID`", installationId);
        String email;
        if (user.email != null) {
            email = user.email;
        }
        else {
            email = null;
        }
        // User.email goes into column USER_ID.
        contentValues.put("`USER_ID`", email);
        String password;
        if (user.password != null) {
            password = user.password;
        }
        else {
            password = null;
        }
        // User.password goes into column USER_PW_HASH as given, and nothing here transforms it.
        contentValues.put("`USER_PW_HASH`", password);
        contentValues.put("`TS_LAST_FACTOR_PULL`", Long.valueOf(user.lastFactorPull));
        contentValues.put("`TS_LAST_QTY_PULL`", Long.valueOf(user.lastQtyPull));
        String firstName;
        if (user.firstName != null) {
            firstName = user.firstName;
        }
        else {
            firstName = null;
        }
        contentValues.put("`FIRST_NAME`", firstName);
        String lastName;
        if (user.lastName != null) {
            lastName = user.lastName;
        }
        else {
            lastName = null;
        }
        contentValues.put("`LAST_NAME`", lastName);
        String flags;
        if (user.flags != null) {
            flags = user.flags;
        }
        else {
            flags = null;
        }
        contentValues.put("`FLAGS`", flags);
        String migratedAppVersion;
        if (user.migratedAppVersion != null) {
            migratedAppVersion = user.migratedAppVersion;
        }
        else {
            migratedAppVersion = null;
        }
        contentValues.put("`APP_VERSION`", migratedAppVersion);
        // currentFactorsetVersion is a primitive int, so it is always written as a number, unlike
        // FACTORSET_VERSION_OUTDATED below.
        contentValues.put("`CURRENT_FACTORSET_VERSION`", Integer.valueOf(user.currentFactorsetVersion));
        String outdatedAppVersion;
        if (user.outdatedAppVersion != null) {
            outdatedAppVersion = user.outdatedAppVersion;
        }
        else {
            outdatedAppVersion = null;
        }
        contentValues.put("`APP_VERSION_OUTDATED`", outdatedAppVersion);
        // outdatedFactorsetVersion is a boxed Integer, so this column can round-trip a real NULL. The primitive
        // int columns cannot; they always store a number, 0 by default.
        Integer outdatedFactorsetVersion;
        if (user.outdatedFactorsetVersion != null) {
            outdatedFactorsetVersion = user.outdatedFactorsetVersion;
        }
        else {
            outdatedFactorsetVersion = null;
        }
        contentValues.put("`FACTORSET_VERSION_OUTDATED`", outdatedFactorsetVersion);
    }
    
    public final void bindToInsertValues(final ContentValues contentValues, final User user) {
        // The key is put first and is never left out, so a userId of 0 on a new object is put as
        // 0.
        contentValues.put("`id`", Long.valueOf(user.userId));
        this.putColumnValues(contentValues, user);
    }
    
    /**
     * Fills placeholders offset+1 through offset+26 in the column order of
     * getInsertStatementQuery, with 1-based indices as SQLite statements use. With offset 0,
     * PREF_LOCATION_ALLOWED is the first '?' and FACTORSET_VERSION_OUTDATED the 26th. With offset
     * 2, the same values land on placeholders 3 through 28.
     */
    public final void bindToStatement(final com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, final User user, final int offset) {
        // Each boolean binds as 1L or 0L, matching the Integer 1 and 0 of putColumnValues.
        statement.bindLong(1 + offset, user.allowsLocation ? 1L : 0L);
        statement.bindLong(2 + offset, user.yearOfBirth);
        statement.bindLong(3 + offset, user.ageAtSignup);
        // Each nullable string binds either its text or an explicit NULL, so its placeholder is
        // filled in both cases and the later indices stay aligned.
        if (user.genderName != null) {
            statement.bindString(4 + offset, user.genderName);
        }
        else {
            statement.bindNull(4 + offset);
        }
        // attacksPerMonth is a float bound into a REAL column. The value read back through getFloat in
        // loadFromCursor is narrowed again to float precision.
        statement.bindDouble(5 + offset, user.attacksPerMonth);
        statement.bindLong(6 + offset, user.doesYoga ? 1L : 0L);
        statement.bindLong(7 + offset, user.doesPmr ? 1L : 0L);
        statement.bindLong(8 + offset, user.doesAutogenicTraining ? 1L : 0L);
        statement.bindLong(9 + offset, user.doesBiofeedback ? 1L : 0L);
        // Same 1/0 encoding as the other flags, written as an if statement instead of a
        // conditional expression.
        long reminderActive;
        if (user.reminderActive) {
            reminderActive = 1L;
        }
        else {
            reminderActive = 0L;
        }
        statement.bindLong(10 + offset, reminderActive);
        // reminderTime is an int, widened to long for bindLong.
        statement.bindLong(11 + offset, user.reminderTime);
        statement.bindLong(12 + offset, user.introShownAt);
        statement.bindLong(13 + offset, user.lastStartscreenShown);
        if (user.authToken != null) {
            statement.bindString(14 + offset, user.authToken);
        }
        else {
            statement.bindNull(14 + offset);
        }
        if (user.installationId != null) {
            statement.bindString(15 + offset, user.installationId);
        }
        else {
            statement.bindNull(15 + offset);
        }
        if (user.email != null) {
            statement.bindString(16 + offset, user.email);
        }
        else {
            statement.bindNull(16 + offset);
        }
        if (user.password != null) {
            statement.bindString(17 + offset, user.password);
        }
        else {
            statement.bindNull(17 + offset);
        }
        // The two pull timestamps are longs and are bound unchanged.
        statement.bindLong(18 + offset, user.lastFactorPull);
        statement.bindLong(19 + offset, user.lastQtyPull);
        if (user.firstName != null) {
            statement.bindString(20 + offset, user.firstName);
        }
        else {
            statement.bindNull(20 + offset);
        }
        if (user.lastName != null) {
            statement.bindString(21 + offset, user.lastName);
        }
        else {
            statement.bindNull(21 + offset);
        }
        if (user.flags != null) {
            statement.bindString(22 + offset, user.flags);
        }
        else {
            statement.bindNull(22 + offset);
        }
        if (user.migratedAppVersion != null) {
            statement.bindString(23 + offset, user.migratedAppVersion);
        }
        else {
            statement.bindNull(23 + offset);
        }
        // currentFactorsetVersion can never be null, so it binds at placeholder 24 with no null
        // check.
        statement.bindLong(24 + offset, user.currentFactorsetVersion);
        if (user.outdatedAppVersion != null) {
            statement.bindString(25 + offset, user.outdatedAppVersion);
        }
        else {
            statement.bindNull(25 + offset);
        }
        // Unboxing is guarded by the null check. Calling intValue() on a null outdatedFactorsetVersion would
        // throw, so the else branch binds NULL instead.
        if (user.outdatedFactorsetVersion != null) {
            statement.bindLong(26 + offset, user.outdatedFactorsetVersion.intValue());
        }
        else {
            statement.bindNull(26 + offset);
        }
    }
    
    @Override
    public final String getInsertStatementQuery() {
        // Lists 26 columns and 26 placeholders, with `id` absent so AUTOINCREMENT assigns it. The
        // column order here is the index order bindToStatement uses.
        return "INSERT INTO `User`(`PREF_LOCATION_ALLOWED`,`YEAR_OF_BIRTH`,`AGE_AT_SIGNUP`,`GENDER`,`ATTACKS_PER_MONTH`,`THERAPY_DOES_YOGA`,`THERAPY_DOES_PMR`,`THERAPY_DOES_AUTOGENIC_TRAINING`,`THERAPY_DOES_BIOFEEDBACK`,`IS_REMINDER_ACTIVE`,`REMINDER_MILLIS_OF_DAY`,`INTRO_WAS_SHOWN`,`USAGE_LAST_TIME_START_DIALOG`,`TOKEN`,`INSTALLATION_ID`,`USER_ID`,`USER_PW_HASH`,`TS_LAST_FACTOR_PULL`,`TS_LAST_QTY_PULL`,`FIRST_NAME`,`LAST_NAME`,`FLAGS`,`APP_VERSION`,`CURRENT_FACTORSET_VERSION`,`APP_VERSION_OUTDATED`,`FACTORSET_VERSION_OUTDATED`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    
    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes a repeated call leave an existing table alone. ATTACKS_PER_MONTH is
        // the only REAL column, and the boolean flags use INTEGER.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`PREF_LOCATION_ALLOWED` INTEGER,`YEAR_OF_BIRTH` INTEGER,`AGE_AT_SIGNUP` INTEGER,`GENDER` TEXT,`ATTACKS_PER_MONTH` REAL,`THERAPY_DOES_YOGA` INTEGER,`THERAPY_DOES_PMR` INTEGER,`THERAPY_DOES_AUTOGENIC_TRAINING` INTEGER,`THERAPY_DOES_BIOFEEDBACK` INTEGER,`IS_REMINDER_ACTIVE` INTEGER,`REMINDER_MILLIS_OF_DAY` INTEGER,`INTRO_WAS_SHOWN` INTEGER,`USAGE_LAST_TIME_START_DIALOG` INTEGER,`TOKEN` TEXT,`INSTALLATION_ID` TEXT,`USER_ID` TEXT,`USER_PW_HASH` TEXT,`TS_LAST_FACTOR_PULL` INTEGER,`TS_LAST_QTY_PULL` INTEGER,`FIRST_NAME` TEXT,`LAST_NAME` TEXT,`FLAGS` TEXT,`APP_VERSION` TEXT,`CURRENT_FACTORSET_VERSION` INTEGER,`APP_VERSION_OUTDATED` TEXT,`FACTORSET_VERSION_OUTDATED` INTEGER);";
    }
    
    /**
     * Looks up each column by name, so the cursor may hold its columns in any order or only some
     * of them. getColumnIndex returns -1 for an absent column, and both that case and SQL NULL
     * give the field's default: 0, 0L, 0.0f, false or null.
     */
    public final void loadFromCursor(final Cursor cursor, final User user) {
        // === User.userId ===
        final int id = cursor.getColumnIndex("id");
        long userId;
        // The -1 test comes first, so isNull is only called for a column the cursor actually has.
        if (id != -1 && !cursor.isNull(id)) {
            userId = cursor.getLong(id);
        }
        else {
            userId = 0L;
        }
        user.userId = userId;

        // === User.allowsLocation ===
        final int prefLoc = cursor.getColumnIndex("PREF_LOCATION_ALLOWED");
        boolean allowsLocation;
        if (prefLoc != -1 && !cursor.isNull(prefLoc)) {
            // Only a stored 1 reads as true; 0, 2 or -1 all read as false.
            allowsLocation = (cursor.getInt(prefLoc) == 1);
        } else {
            allowsLocation = false;
        }
        user.allowsLocation = allowsLocation;

        // === User.yearOfBirth (year of birth) ===
        final int yob = cursor.getColumnIndex("YEAR_OF_BIRTH");
        int yearOfBirth;
        if (yob != -1 && !cursor.isNull(yob)) {
            // A missing or NULL YEAR_OF_BIRTH reads as 0, the same value an unset int field has,
            // so the two cannot be told apart after a load.
            yearOfBirth = cursor.getInt(yob);
        } else {
            yearOfBirth = 0;
        }
        user.yearOfBirth = yearOfBirth;

        // === User.ageAtSignup (age at signup) ===
        final int agePos = cursor.getColumnIndex("AGE_AT_SIGNUP");
        int ageAtSignup;
        if (agePos != -1 && !cursor.isNull(agePos)) {
            ageAtSignup = cursor.getInt(agePos);
        } else {
            ageAtSignup = 0;
        }
        user.ageAtSignup = ageAtSignup;


        // === User.genderName (yearOfBirth string) ===
        final int genderStr = cursor.getColumnIndex("GENDER");
        String genderName;
        if (genderStr != -1 && !cursor.isNull(genderStr)) {
            genderName = cursor.getString(genderStr);
        } else {
            genderName = null;
        }
        user.genderName = genderName;

        // === User.attacksPerMonth (attacks per month) ===
        final int attacksPerMonthPos = cursor.getColumnIndex("ATTACKS_PER_MONTH");
        float attacksPerMonth;
        if (attacksPerMonthPos != -1 && !cursor.isNull(attacksPerMonthPos)) {
            // A NULL ATTACKS_PER_MONTH reads as 0.0f, so after a load an unknown rate and a rate
            // of zero look the same.
            attacksPerMonth = cursor.getFloat(attacksPerMonthPos);
        } else {
            attacksPerMonth = 0.0f;
        }
        user.attacksPerMonth = attacksPerMonth;


        // === User.doesYoga (THERAPY_DOES_YOGA) ===
        final int doesYogaPos = cursor.getColumnIndex("THERAPY_DOES_YOGA");
        boolean doesYoga;
        if (doesYogaPos != -1 && !cursor.isNull(doesYogaPos)) {
            // The same only-1-is-true rule applies to each therapy flag and to IS_REMINDER_ACTIVE.
            doesYoga = (cursor.getInt(doesYogaPos) == 1);
        } else {
            doesYoga = false;
        }
        user.doesYoga = doesYoga;

        // === User.doesPmr (THERAPY_DOES_PMR) ===
        final int doesPmrPos = cursor.getColumnIndex("THERAPY_DOES_PMR");
        boolean doesPmr;
        if (doesPmrPos != -1 && !cursor.isNull(doesPmrPos)) {
            doesPmr = (cursor.getInt(doesPmrPos) == 1);
        } else {
            doesPmr = false;
        }
        user.doesPmr = doesPmr;

        // === User.doesAutogenicTraining (THERAPY_DOES_AUTOGENIC_TRAINING) ===
        final int at = cursor.getColumnIndex("THERAPY_DOES_AUTOGENIC_TRAINING");
        boolean doesAutogenicTraining;
        if (at != -1 && !cursor.isNull(at)) {
            doesAutogenicTraining = (cursor.getInt(at) == 1);
        } else {
            doesAutogenicTraining = false;
        }
        user.doesAutogenicTraining = doesAutogenicTraining;

        // === User.doesBiofeedback (THERAPY_DOES_BIOFEEDBACK) ===
        final int bio = cursor.getColumnIndex("THERAPY_DOES_BIOFEEDBACK");
        boolean doesBiofeedback;
        if (bio != -1 && !cursor.isNull(bio)) {
            doesBiofeedback = (cursor.getInt(bio) == 1);
        } else {
            doesBiofeedback = false;
        }
        user.doesBiofeedback = doesBiofeedback;

        // === User.reminderActive (IS_REMINDER_ACTIVE) ===
        final int reminderActive = cursor.getColumnIndex("IS_REMINDER_ACTIVE");
        boolean reminderFlag;
        if (reminderActive != -1 && !cursor.isNull(reminderActive)) {
            reminderFlag = (cursor.getInt(reminderActive) == 1);
        } else {
            reminderFlag = false;
        }
        user.reminderActive = reminderFlag;

        // === User.reminderTime (REMINDER_MILLIS_OF_DAY) ===
        final int reminderTime = cursor.getColumnIndex("REMINDER_MILLIS_OF_DAY");
        int reminderMillis;
        if (reminderTime != -1 && !cursor.isNull(reminderTime)) {
            reminderMillis = cursor.getInt(reminderTime);
        } else {
            reminderMillis = 0;
        }
        user.reminderTime = reminderMillis;

        // === User.introShownAt (INTRO_WAS_SHOWN) ===
        final int introShownAtPos = cursor.getColumnIndex("INTRO_WAS_SHOWN");
        long introShownAt;
        if (introShownAtPos != -1 && !cursor.isNull(introShownAtPos)) {
            // getLong returns the full 64-bit value that bindLong stored.
            introShownAt = cursor.getLong(introShownAtPos);
        } else {
            introShownAt = 0L;
        }
        user.introShownAt = introShownAt;

        // === User.lastStartscreenShown (USAGE_LAST_TIME_START_DIALOG) ===
        final int lastStartscreenShownPos = cursor.getColumnIndex("USAGE_LAST_TIME_START_DIALOG");
        long lastStartscreenShown;
        if (lastStartscreenShownPos != -1 && !cursor.isNull(lastStartscreenShownPos)) {
            lastStartscreenShown = cursor.getLong(lastStartscreenShownPos);
        } else {
            lastStartscreenShown = 0L;
        }
        user.lastStartscreenShown = lastStartscreenShown;

        // === User.authToken (TOKEN) ===
        final int tokenPos = cursor.getColumnIndex("TOKEN");
        String authToken;
        if (tokenPos != -1 && !cursor.isNull(tokenPos)) {
            authToken = cursor.getString(tokenPos);
        } else {
            authToken = null;
        }
        user.authToken = authToken;

        // === User.installationId (INSTALLATION_ID) ===
        final int installationIdPos = cursor.getColumnIndex("INSTALLATION_ID");
        String installationId;
        if (installationIdPos != -1 && !cursor.isNull(installationIdPos)) {
            installationId = cursor.getString(installationIdPos);
        } else {
            installationId = null;
        }
        user.installationId = installationId;

        // === User.email (USER_ID) ===
        final int emailPos = cursor.getColumnIndex("USER_ID");
        String email;
        if (emailPos != -1 && !cursor.isNull(emailPos)) {
            // Column USER_ID is read back into User.email.
            email = cursor.getString(emailPos);
        } else {
            email = null;
        }
        user.email = email;

        // === User.password (USER_PW_HASH) ===
        final int passwordPos = cursor.getColumnIndex("USER_PW_HASH");
        String password;
        if (passwordPos != -1 && !cursor.isNull(passwordPos)) {
            // USER_PW_HASH is read back into User.password as stored text.
            password = cursor.getString(passwordPos);
        } else {
            password = null;
        }
        user.password = password;

        // === User.lastFactorPull (TS_LAST_FACTOR_PULL) ===
        final int lastFactorPullPos = cursor.getColumnIndex("TS_LAST_FACTOR_PULL");
        long lastFactorPull;
        if (lastFactorPullPos != -1 && !cursor.isNull(lastFactorPullPos)) {
            lastFactorPull = cursor.getLong(lastFactorPullPos);
        } else {
            lastFactorPull = 0L;
        }
        user.lastFactorPull = lastFactorPull;

        // === User.lastQtyPull (TS_LAST_QTY_PULL) ===
        final int lastQtyPullPos = cursor.getColumnIndex("TS_LAST_QTY_PULL");
        long lastQtyPull;
        if (lastQtyPullPos != -1 && !cursor.isNull(lastQtyPullPos)) {
            lastQtyPull = cursor.getLong(lastQtyPullPos);
        } else {
            lastQtyPull = 0L;
        }
        user.lastQtyPull = lastQtyPull;

        // === User.firstName (FIRST_NAME) ===
        final int firstNamePos = cursor.getColumnIndex("FIRST_NAME");
        String firstName;
        if (firstNamePos != -1 && !cursor.isNull(firstNamePos)) {
            firstName = cursor.getString(firstNamePos);
        } else {
            firstName = null;
        }
        user.firstName = firstName;

        // === User.lastName (LAST_NAME) ===
        final int lastNamePos = cursor.getColumnIndex("LAST_NAME");
        String lastName;
        if (lastNamePos != -1 && !cursor.isNull(lastNamePos)) {
            lastName = cursor.getString(lastNamePos);
        } else {
            lastName = null;
        }
        user.lastName = lastName;

        // === User.flags (FLAGS) ===
        final int flagsPos = cursor.getColumnIndex("FLAGS");
        String flags;
        if (flagsPos != -1 && !cursor.isNull(flagsPos)) {
            flags = cursor.getString(flagsPos);
        } else {
            flags = null;
        }
        user.flags = flags;

        // === User.migratedAppVersion (APP_VERSION) ===
        final int migratedAppVersionPos = cursor.getColumnIndex("APP_VERSION");
        String migratedAppVersion;
        if (migratedAppVersionPos != -1 && !cursor.isNull(migratedAppVersionPos)) {
            migratedAppVersion = cursor.getString(migratedAppVersionPos);
        } else {
            migratedAppVersion = null;
        }
        user.migratedAppVersion = migratedAppVersion;

        // === User.currentFactorsetVersion (CURRENT_FACTORSET_VERSION) ===
        final int factorVersionPos = cursor.getColumnIndex("CURRENT_FACTORSET_VERSION");
        int currentFactorsetVersion;
        if (factorVersionPos != -1 && !cursor.isNull(factorVersionPos)) {
            // A NULL here becomes 0, while FACTORSET_VERSION_OUTDATED below keeps NULL as null.
            currentFactorsetVersion = cursor.getInt(factorVersionPos);
        } else {
            currentFactorsetVersion = 0;
        }
        user.currentFactorsetVersion = currentFactorsetVersion;

        // === User.outdatedAppVersion (APP_VERSION_OUTDATED) ===
        final int outdatedAppVersionPos = cursor.getColumnIndex("APP_VERSION_OUTDATED");
        String outdatedAppVersion;
        if (outdatedAppVersionPos != -1 && !cursor.isNull(outdatedAppVersionPos)) {
            outdatedAppVersion = cursor.getString(outdatedAppVersionPos);
        } else {
            outdatedAppVersion = null;
        }
        user.outdatedAppVersion = outdatedAppVersion;

        // === User.outdatedFactorsetVersion (FACTORSET_VERSION_OUTDATED) ===
        final int outdatedFactorsetVersionPos = cursor.getColumnIndex("FACTORSET_VERSION_OUTDATED");
        Integer outdatedFactorsetVersion;
        if (outdatedFactorsetVersionPos != -1 && !cursor.isNull(outdatedFactorsetVersionPos)) {
            // Boxing happens only when the column holds a value. NULL and a missing column both
            // leave the field null, matching the NULL that bindToStatement binds for it.
            outdatedFactorsetVersion = Integer.valueOf(cursor.getInt(outdatedFactorsetVersionPos));
        } else {
            outdatedFactorsetVersion = null;
        }
        user.outdatedFactorsetVersion = outdatedFactorsetVersion;
    }

    
    public final boolean exists(final User entity, final com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // The userId > 0 test short-circuits, so a User with userId 0, such as one that has not
        // been inserted, is reported absent without a query. Otherwise it runs a count query on
        // `User` with the key clause and returns what hasData reports for it.
        return entity.userId > 0L && SQLite.selectCountOf().from(User.class).where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[] { this.getPrimaryConditionClause(entity) }).hasData(wrapper);
    }
    
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(final User user) {
        // Builds a new group on each call, holding the single key condition.
        final com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        // Matches column `id`, not USER_ID, against userId; for example, userId 7 yields the
        // condition `id` = 7.
        clause.and(UserAdapter.id.eq(user.userId));
        return clause;
    }
    
    public final User createUser() {
        return new User();
    }
}
