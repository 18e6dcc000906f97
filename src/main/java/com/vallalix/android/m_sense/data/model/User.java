/*
 * A DBFlow model for the app's user row, reached through a static instance that is loaded from the
 * database or created and saved on first use. Most setters assign a field and save at once.
 * Overloads that take a DatabaseWrapper save through it, and a null wrapper falls back to the
 * plain save. Reminder and location settings go both to multiprocess shared preferences and to the
 * row, while the static readers consult only the preferences. Flags are kept as one
 * semicolon-separated string, and the class also exposes device facts from Build and Locale and a
 * timestamp taken from the earliest stored FactorQty.
 */
package com.vallalix.android.m_sense.data.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.util.MultiprocessPreferences;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import org.joda.time.DateTime;

import java.util.Locale;

public class User extends BaseModel {
    /**
     * Shared by getInstance, logout and resetServerSyncState; reloadInstance replaces it.
     */
    private static User instance;

    /**
     * Current logged in user
     * @return The first logged in user or a virgin instance of <tt>User</tt>
     */
    public static User getInstance() {
        if (instance == null) {
            // Takes the first User row; if the table is empty, a new row is created and saved so
            // that later loads find it.
            instance = (User) SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(User.class).querySingle();
            if (instance == null) {
                instance = new User();
                instance.save();
            }
        }
        return instance;
    }

    public static enum Gender {MALE, FEMALE, INTERSEX};


    public long userId;

    /**
     * A non-null value means the app version is outdated; see isOutdated.
     */
    public String outdatedAppVersion;

    public Integer outdatedFactorsetVersion;
    
    public long lastStartscreenShown;
    
    public long introShownAt;
    
    /**
     * Flag names separated by ";", or null when no flag was ever added.
     */
    public String flags;
    
    public boolean doesAutogenicTraining;
    
    public int yearOfBirth;
    
    public int currentFactorsetVersion;
    
    public int ageAtSignup;
    
    public String genderName;

    public String password;
    
    public String email;
    
    public String authToken;
    
    public String installationId;

    public String migratedAppVersion;
    
    /**
     * Read by isAboveThreshold.
     */
    public float attacksPerMonth;
    
    public long lastFactorPull;
    
    public long lastQtyPull;

    public String lastName;

    public boolean reminderActive;
    
    public int reminderTime;
    
    public String firstName;

    public boolean doesPmr;

    public boolean doesBiofeedback;

    public boolean doesYoga;

    public boolean allowsLocation;



    @Override
    public void save(DatabaseWrapper wrapper) {
        // A null wrapper routes to the plain save, which is why the wrapper overloads of the
        // setters can pass null straight through.
        if (wrapper == null) {
            this.save();
        } else {
            super.save(wrapper);
        }
    }

    /*
     * Flag handling
     */
    public boolean hasFlag(String flag) {
        // Matching is by substring, so hasFlag("ab") is also true when flags is "xabc".
        if (flags == null)
            return false;
        return flags.contains(flag);
    }

    public void addFlag(String flag) {
        addFlag(flag, null);
    }
    
    public void addFlag(String flag, DatabaseWrapper wrapper) {
        if (!hasFlag(flag)) {
            // The first flag is stored bare and later ones get a ";" prefix: adding "a" and then
            // "b" gives "a;b". Nothing is saved when the flag is already present.
            if (this.flags == null)
                this.flags = flag;
            else
                this.flags += ";" + flag;
            this.save(wrapper);
        }
    }

    public void removeFlag(String flag) {
        removeFlag(flag, null);
    }

    public void removeFlag(String flag, DatabaseWrapper wrapper) {
        if (hasFlag(flag)) {
            // Removes every occurrence of the text but keeps the separators, so removing "b" from
            // "a;b" leaves "a;".
            this.flags = this.flags.replace(flag, "");
            save(wrapper);
        }
    }

    /*
     * User properties
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long id) {
        // Saves without a wrapper, whatever transaction the caller is in.
        this.userId = id;
        this.save();
    }
    
    public static boolean isAskedForLocation(Context context) {
        return MultiprocessPreferences.reader(context).getBoolean("USER_ASKED_FOR_LOCATION", false);
    }
    
    public static void setAskedForLocation(Context context, boolean asked) {
        MultiprocessPreferences.reader(context).edit().putBoolean("USER_ASKED_FOR_LOCATION", asked).apply();
    }

    public boolean isAllowsLocation() {
        return allowsLocation;
    }

    /**
     * Reads the preference, not the row field, so it can differ from isAllowsLocation when only
     * one side was written.
     */
    public static boolean getAllowsLocationPreference(Context context) {
        return MultiprocessPreferences.reader(context).getBoolean("USER_ALLOWS_LOCATION_PROPERTIE", false);
    }
    
    public void setAllowsLocation(Context context, boolean value) {
        setAllowsLocation(context, value, null);
    }

    public void setAllowsLocation(Context context, boolean value, DatabaseWrapper wrapper) {
        // The preference is written with apply, which commits asynchronously, and then the row is
        // saved.
        MultiprocessPreferences.reader(context).edit().putBoolean("USER_ALLOWS_LOCATION_PROPERTIE", value).apply();
        this.allowsLocation = value;
        if (wrapper == null) {
            this.save();
        } else {
            this.save(wrapper);
        }
    }
    
    public long getLastStartscreenShown() {
        return lastStartscreenShown;
    }

    public void setLastStartscreenShown(long lastStartscreenShown) {
        this.lastStartscreenShown = lastStartscreenShown;
        this.save();
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
        this.save();
    }

    public int getAgeAtSignup() {
        return ageAtSignup;
    }

    public void setAgeAtSignup(int ageAtSignup) {
        this.ageAtSignup = ageAtSignup;
        this.save();
    }
    
    public String getGenderName() {
        return genderName;
    }
    
    public void setGenderName(String genderName) {
        this.genderName = genderName;
        this.save();
    }
    
    public float getAttacksPerMonth() {
        return attacksPerMonth;
    }
    
    public void setAttacksPerMonth(float attacksPerMonth) {
        setAttacksPerMonth(attacksPerMonth, null);
    }
    
    public void setAttacksPerMonth(float attacksPerMonth, DatabaseWrapper wrapper) {
        this.attacksPerMonth = attacksPerMonth;
        this.save(wrapper);
    }
    
    public boolean isAboveThreshold() {
        // The user counts as above the threshold only when the attacks per month are strictly more than 5.
        return (getAttacksPerMonth() > 5);
    }
    
    public boolean isReminderActive() {
        return reminderActive;
    }

    
    public static boolean isReminderActive(Context context) {
        // Static reader backed only by preferences; it ignores the reminderActive field.
        return MultiprocessPreferences.reader(context).getBoolean("USER_REMINDER_ACTIVE_PROPERTIE", false);
    }

    public static int getScheduledReminderTime(Context context) {
        // Returns -1 while the reminder is off in preferences; otherwise the stored time, or 0 if
        // none was written.
        if (!MultiprocessPreferences.reader(context).getBoolean("USER_REMINDER_ACTIVE_PROPERTIE", false)) {
            return -1;
        }
        return MultiprocessPreferences.reader(context).getInt("USER_REMINDER_TIME_PROPERTIE", 0);
    }

    public void setReminderActive(Context context, boolean reminderActive) {
        setReminderActive(context, reminderActive, null);
    }

    public void setReminderActive(Context context, boolean reminderActive, DatabaseWrapper wrapper) {
        // The same preference key is read by the static isReminderActive and
        // getScheduledReminderTime, so both update with this call.
        MultiprocessPreferences.reader(context).edit().putBoolean("USER_REMINDER_ACTIVE_PROPERTIE", reminderActive).apply();
        this.reminderActive = reminderActive;
        this.save(wrapper);
    }


    public int getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Context context, int reminderTime) {
        setReminderTime(context, reminderTime, null);
    }

    public void setReminderTime(Context context, int reminderTime, DatabaseWrapper wrapper) {
        // getScheduledReminderTime reads this key, but returns it only while the active flag is
        // also set.
        MultiprocessPreferences.reader(context).edit().putInt("USER_REMINDER_TIME_PROPERTIE", reminderTime).apply();
        this.reminderTime = reminderTime;
        this.save(wrapper);
    }
    
    public long getIntroShownAt() {
        return introShownAt;
    }
    
    public void setIntroShownAt(long sync) {
        introShownAt = sync;
        this.save();
    }
    
    public String getAuthToken() {
        return this.authToken;
    }
    
    public void setAuthToken(String authToken) {
        setAuthToken(authToken, null);
    }

    public void setAuthToken(String authToken, DatabaseWrapper wrapper) {
        this.authToken = authToken;
        this.save(wrapper);
    }
    
    public String getInstallationId() {
        return installationId;
    }
    
    public void setInstallationId(String installationId) {
        setInstallationId(installationId, null);
    }
    
    public void setInstallationId(String installationId, DatabaseWrapper wrapper) {
        this.installationId = installationId;
        this.save(wrapper);
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
        this.save();
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
        this.save();
    }

    public long getLastFactorPull() {
        return this.lastFactorPull;
    }

    public void setLastFactorPull(long time) {
        setLastFactorPull(time, null);
    }

    public void setLastFactorPull(long time, DatabaseWrapper wrapper) {
        this.lastFactorPull = time;
        this.save(wrapper);
    }

    public long getLastQtyPull() {
        return this.lastQtyPull;
    }
    
    public void setLastQtyPull(long time) {
        setLastQtyPull(time, null);
    }
    
    public void setLastQtyPull(long time, DatabaseWrapper wrapper) {
        this.lastQtyPull = time;
        this.save(wrapper);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        this.save();
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public void setLastName(String lastName) {
        this.lastName = lastName;
        this.save();
    }

    public String getMigratedAppVersion() {
        return migratedAppVersion;
    }
    
    public void setMigratedAppVersion(String version, DatabaseWrapper wrapper) {
        migratedAppVersion = version;
        this.save(wrapper);
    }

    public int getCurrentFactorsetVersion() { 
        return currentFactorsetVersion;
    }
    
    public void setCurrentFactorsetVersion(int version, DatabaseWrapper wrapper) {
        currentFactorsetVersion = version;
        this.save(wrapper);
    }

    public String getOutdatedAppVersion() {
        return outdatedAppVersion;
    }

    public void setOutdatedAppVersion(String version, Context context, DatabaseWrapper wrapper) {
        // The broadcast goes out only for a non-null version, and before the field changes;
        // clearing with null sends nothing.
        if (version != null) {
            Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
            android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
        outdatedAppVersion = version;
        this.save(wrapper);
    }

    public boolean hasOutdatedAppVersion() {
        return (getOutdatedAppVersion() != null);
    }

    public Integer getOutdatedFactorsetVersion() {
        return outdatedFactorsetVersion;
    }

    public void setOutdatedFactorsetVersion(Integer code, Context context, DatabaseWrapper wrapper) {
        // Uses the same broadcast action as setOutdatedAppVersion, so receivers cannot tell which
        // kind of outdated state triggered it.
        if (code != null) {
            Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
            android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
        outdatedFactorsetVersion = code;
        this.save(wrapper);
    }

    public boolean hasOutdatedFactorsetVersion() {
        return (getOutdatedFactorsetVersion() != null);
    }

    public boolean isOutdated() {
        // True when either outdated marker is non-null.
        return hasOutdatedAppVersion() || hasOutdatedFactorsetVersion();
    }

    public static double getStoredTimestamp() {
        double timestamp = 0;
        // MIN of clientCreatedAt over all FactorQty rows; the result stays 0 when the query gives
        // no cursor or no row.
        Cursor c = SQLite.select(com.raizlabs.android.dbflow.sql.language.Method.min(
                new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{FactorQtyAdapter.clientCreatedAt}))
                .from(FactorQty.class).query();
        if (c != null) {
            if (c.moveToFirst()) {
                timestamp = c.getDouble(0);
            }
            // Closed only on the non-null path, which is the only path that has a cursor.
            c.close();
        }
        return timestamp;
    }

    /**
     * Provides the global database timestamp.
     * @return <tt>org.joda.time.DateTime</tt> of global db timestamp
     */
    public DateTime getDateTime() {
        double timestamp = getStoredTimestamp();
        // A stored value of 0 falls back to the current time; anything else is cast to long and
        // read as epoch milliseconds in the app time zone.
        if (timestamp == 0) {
            return DateTime.now(MsenseApplication.getAppTimeZone());
        } else
            return new DateTime((long) timestamp, MsenseApplication.getAppTimeZone());
    }

    public boolean hasAuthToken() {
        return (getAuthToken() != null);
    }

    /*
     * The installation, as the backend's user calls describe it
     */
    public String getOsVersion() {
        // Device facts are read live from the platform and are not part of the stored row.
        return Build.VERSION.RELEASE;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getCountry() {
        // Country of the JVM default locale, not a stored user setting.
        return Locale.getDefault().getCountry();
    }

    public String getTimeZone() {
        return MsenseApplication.getAppTimeZone().getID();
    }

    /** The current offset of the app time zone, e.g. "+01:00". */
    public String getUtcOffset() {
        return DateTime.now(MsenseApplication.getAppTimeZone()).toString("ZZ");
    }
    
    public void saveDefault() {
        // Only drops the auth token; no other field is reset.
        logout((DatabaseWrapper) null);
    }

    /**
     * Logs user out by removing the authToken
     */
    public void logout(DatabaseWrapper wrapper) {
        // Acts on the shared instance, not on this object, which matters if this is a stale copy
        // from before reloadInstance.
        User.getInstance().setAuthToken(null, wrapper);
    }

    /**
     * Forgets the account when the user is changed: e-mail, password, installation id and names.
     * The settings of this device stay.
     */
    public void clearData(DatabaseWrapper wrapper) {
        // The auth token and pull timestamps are not touched here; resetServerSyncState clears
        // those.
        email = null;
        password = null;
        installationId = null;
        firstName = null;
        lastName = null;
        save(wrapper);
    }

    /**
     * Both pull timestamps start from 0 again, so the next sync pulls everything, and the token of
     * the account is dropped.
     */
    public static void resetServerSyncState(DatabaseWrapper wrapper) {
        // Each setter saves on its own, so this writes the row three times through the same
        // wrapper.
        getInstance().setLastFactorPull(0, wrapper);
        getInstance().setLastQtyPull(0, wrapper);
        getInstance().logout(wrapper);
    }

    public static void reloadInstance(DatabaseWrapper wrapper) {
        // Needs a loaded instance. The new User keeps only the id, so every other field goes back
        // to its default.
        long uid = instance.getUserId();
        instance = new User();
        // setUserId already saves without a wrapper; the next line saves again through the given
        // wrapper.
        instance.setUserId(uid);
        instance.save(wrapper);
    }
}
