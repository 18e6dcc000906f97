package com.vallalix.android.m_sense.data.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.util.MultiprocessPreferences;
import com.raizlabs.android.dbflow.sql.language.o;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.b.g;

import org.joda.time.DateTime;

public class User extends BaseModel {
    private static User instance;

    /**
     * Current logged in user
     * @return The first logged in user or a virgin instance of <tt>User</tt>
     */
    public static User getInstance() {
        // The instance is cached in a static field, so later calls return the same object until
        // reloadInstance replaces it.
        if (instance == null) {
            instance = (User) o.a(new com.raizlabs.android.dbflow.sql.language.a.d[0]).a(User.class).c();
            // When no stored row is found, a fresh User is created and saved straight away.
            if (instance == null) {
                instance = new User();
                instance.A();
            }
        }
        return instance;
    }

    public static enum Gender {MALE, FEMALE, INTERSEX};


    public long userId;

    public String appVersion;

    public Integer versionCode;
    
    public long createdAt;
    
    public long lastSync;
    
    public String flags;
    
    public boolean dirty;
    
    public int gender;
    
    public int loginCount;
    
    public int cycleLength;
    
    public String email;

    public String timezone;
    
    public String language;
    
    public String authToken;
    
    public String name;

    public String photoUrl;
    
    public float threshold;
    
    public long startDate;
    
    public long endDate;

    public String pushToken;

    public boolean reminderActive;
    
    public int reminderTime;
    
    public String deviceId;

    public boolean synced;

    public boolean dataConsent;

    public boolean tracking;

    public boolean allowsLocation;



    @Override
    public void d(g wrapper) {
        // A null wrapper falls back to the no-argument persistence call, so the wrapper-less
        // setter overloads can pass null here.
        if (wrapper == null) {
            this.A();
        } else {
            super.d(wrapper);
        }
    }

    /*
     * Flag handling
     */
    public boolean hasFlag(String flag) {
        if (flags == null)
            return false;
        // This is a plain substring test on the stored string.
        return flags.contains(flag);
    }

    public void addFlag(String flag) {
        addFlag(flag, null);
    }
    
    public void addFlag(String flag, g wrapper) {
        // Flags are kept as one string joined with ";". A flag that is already present is not
        // appended again and causes no save.
        if (!hasFlag(flag)) {
            if (this.flags == null)
                this.flags = flag;
            else
                this.flags += ";" + flag;
            this.d(wrapper);
        }
    }

    public void removeFlag(String flag) {
        removeFlag(flag, null);
    }

    public void removeFlag(String flag, g wrapper) {
        if (hasFlag(flag)) {
            // Only the flag text is removed; any ";" next to it stays in the string.
            this.flags = this.flags.replace(flag, "");
            d(wrapper);
        }
    }

    /*
     * User properties
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long id) {
        this.userId = id;
        this.A();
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

    public static boolean getAllowsLocationPreference(Context context) {
        return MultiprocessPreferences.reader(context).getBoolean("USER_ALLOWS_LOCATION_PROPERTIE", false);
    }
    
    /**
     * Writes the value both to multiprocess preferences and to this model, so other processes can
     * read it through getAllowsLocationPreference.
     */
    public void setAllowsLocation(Context context, boolean value) {
        setAllowsLocation(context, value, null);
    }

    public void setAllowsLocation(Context context, boolean value, g wrapper) {
        MultiprocessPreferences.reader(context).edit().putBoolean("USER_ALLOWS_LOCATION_PROPERTIE", value).apply();
        this.allowsLocation = value;
        if (wrapper == null) {
            this.A();
        } else {
            this.d(wrapper);
        }
    }
    
    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        this.A();
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        this.A();
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
        this.A();
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
        this.A();
    }
    
    public float getThreshold() {
        return threshold;
    }
    
    public void setThreshold(float threshold) {
        setThreshold(threshold, null);
    }
    
    public void setThreshold(float threshold, g wrapper) {
        this.threshold = threshold;
        this.d(wrapper);
    }
    
    public boolean isAboveThreshold() {
        // The user counts as above the threshold only when it is strictly greater than 5.
        return (getThreshold() > 5);
    }
    
    public boolean isReminderActive() {
        return reminderActive;
    }

    
    public static boolean isReminderActive(Context context) {
        return MultiprocessPreferences.reader(context).getBoolean("USER_REMINDER_ACTIVE_PROPERTIE", false);
    }

    /**
     * Returns -1 whenever the reminder is inactive, whatever time is stored. If it is active but
     * no time was stored, it returns 0.
     */
    public static int getScheduledReminderTime(Context context) {
        if (!MultiprocessPreferences.reader(context).getBoolean("USER_REMINDER_ACTIVE_PROPERTIE", false)) {
            return -1;
        }
        return MultiprocessPreferences.reader(context).getInt("USER_REMINDER_TIME_PROPERTIE", 0);
    }

    public void setReminderActive(Context context, boolean reminderActive) {
        setReminderActive(context, reminderActive, null);
    }

    /**
     * The preference is written before the field is set and saved, so the preference is updated
     * even if the save fails.
     */
    public void setReminderActive(Context context, boolean reminderActive, g wrapper) {
        MultiprocessPreferences.reader(context).edit().putBoolean("USER_REMINDER_ACTIVE_PROPERTIE", reminderActive).apply();
        this.reminderActive = reminderActive;
        this.d(wrapper);
    }


    public int getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Context context, int reminderTime) {
        setReminderTime(context, reminderTime, null);
    }

    public void setReminderTime(Context context, int reminderTime, g wrapper) {
        MultiprocessPreferences.reader(context).edit().putInt("USER_REMINDER_TIME_PROPERTIE", reminderTime).apply();
        this.reminderTime = reminderTime;
        this.d(wrapper);
    }
    
    public long getLastSync() {
        return lastSync;
    }
    
    public void setLastSync(long sync) {
        lastSync = sync;
        this.A();
    }
    
    public String getAuthToken() {
        return this.authToken;
    }
    
    public void setAuthToken(String authToken) {
        setAuthToken(authToken, null);
    }

    public void setAuthToken(String authToken, g wrapper) {
        this.authToken = authToken;
        this.d(wrapper);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        setName(name, null);
    }
    
    public void setName(String name, g wrapper) {
        this.name = name;
        this.d(wrapper);
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
        this.A();
    }
    
    public String getTimezone() {
        return timezone;
    }
    
    public void setTimezone(String timezone) {
        this.timezone = timezone;
        this.A();
    }

    public long getStartDate() {
        return this.startDate;
    }

    public void setStartDate(long time) {
        setStartDate(time, null);
    }

    public void setStartDate(long time, g wrapper) {
        this.startDate = time;
        this.d(wrapper);
    }

    public long getEndDate() {
        return this.endDate;
    }
    
    public void setEndDate(long time) {
        setEndDate(time, null);
    }
    
    public void setEndDate(long time, g wrapper) {
        this.endDate = time;
        this.d(wrapper);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        this.A();
    }
    
    public String getPushToken() {
        return pushToken;
    }
    
    public void setPushToken(String token) {
        pushToken = token;
        this.A();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
    
    public void setPhotoUrl(String url, g wrapper) {
        photoUrl = url;
        this.d(wrapper);
    }

    public int getLoginCount() { 
        return loginCount;
    }
    
    public void setLoginCount(int lc, g wrapper) {
        loginCount = lc;
        this.d(wrapper);
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Any non-null version sends the VERSION_OUTDATED local broadcast before the value is stored.
     * Passing null clears the value without a broadcast.
     */
    public void setAppVersion(String version, Context context, g wrapper) {
        if (version != null) {
            Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
            android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
        appVersion = version;
        this.d(wrapper);
    }

    public boolean hasAppVersion() {
        return (getAppVersion() != null);
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer code, Context context, g wrapper) {
        if (code != null) {
            Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
            android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
        versionCode = code;
        this.d(wrapper);
    }

    public boolean hasVersionCode() {
        return (getVersionCode() != null);
    }

    /**
     * The app counts as outdated as soon as either a version name or a version code has been
     * stored.
     */
    public boolean isOutdated() {
        return hasAppVersion() || hasVersionCode();
    }

    /**
     * Returns 0 when the query gives no cursor or an empty result. Callers treat 0 as meaning
     * there is no timestamp.
     */
    public static double getStoredTimestamp() {
        double timestamp = 0;
        Cursor c = o.a(com.raizlabs.android.dbflow.sql.language.k.c(
                new com.raizlabs.android.dbflow.sql.language.a.d[]{FactorQtyAdapter.clientCreatedAt}))
                .a(FactorQty.class).g();
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first row's first column is read, then the cursor is always closed.
                timestamp = c.getDouble(0);
            }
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
        // A zero timestamp uses a DateTime built only from the app time zone, not the stored
        // value.
        if (timestamp == 0) {
            return DateTime.now(MsenseApplication.getAppTimeZone());
        } else
            return new DateTime((long) timestamp, MsenseApplication.getAppTimeZone());
    }

    public boolean hasAuthToken() {
        return (getAuthToken() != null);
    }
    
    public void saveDefault() {
        logout((g) null);
    }

    /**
     * Logs user out by removing the authToken
     */
    public void logout(g wrapper) {
        // This clears the token on the shared instance, not necessarily on this object.
        User.getInstance().setAuthToken(null, wrapper);
    }

    /**
     * Requires getInstance to have run already, since it reads the old instance's userId. Every
     * other field is reset to its default, and the new object is saved twice: once by setUserId
     * and once through the wrapper.
     */
    public static void reloadInstance(g wrapper) {
        long uid = instance.getUserId();
        instance = new User();
        instance.setUserId(uid);
        instance.d(wrapper);
    }
}
