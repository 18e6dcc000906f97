package com.vallalix.android.m_sense.util;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.vallalix.android.msense.R;

import java.util.Map;

/**
 * Wraps the SharedPreferences mechanism to make it accessible in a multi process environment (MPE).
 */
public class MultiprocessPreferences extends ContentProvider
{
    /**
     * Match code for any two-segment path, key then type; no other URI shape is accepted.
     */
    private final static int DEFAULT = 0x10000;

    public static String authority;
    public static Uri baseUri;
    private static UriMatcher uriMatcher;

    /**
     * Reads the authority from resources and derives the matcher and base URI from it, so all
     * three are set together.
     */
    private static void init(Context context)
    {
        authority = context.getString(R.string.multiprocess_preferences_authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "*/*", DEFAULT);
        baseUri = Uri.parse("content://" + authority);

    }
    @Override
    public boolean onCreate()
    {
        // Skips init when a buildUri call in this process has already run it.
        if (uriMatcher == null) {
            MultiprocessPreferences.init(getContext());
        }
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return "vnd.android.cursor.item/vnd." + MultiprocessPreferences.authority + ".item";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectargs)
    {
        int match = uriMatcher.match(uri);
        switch (match) {
            case DEFAULT:
                // Clears every key regardless of the key segment in the URI, and reports 0 rows.
                PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit().clear().commit();
                return 0;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        int match = uriMatcher.match(uri);
        switch (match) {
            case DEFAULT:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();

                // Each entry's Java type picks the editor call, and a null value removes the key.
                // A type other than the five listed aborts the whole insert before anything is
                // applied.
                for (Map.Entry<String, Object> values : contentvalues.valueSet()) {
                    Object value = values.getValue();
                    String key = values.getKey();
                    if (value == null) {
                        editor.remove(key);
                    } else if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else {
                        throw new IllegalArgumentException("Unsupported type " + uri);
                    }
                }

                // apply exists only from API level 9, above FROYO; older devices fall back to the
                // synchronous commit.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                return null;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int match = uriMatcher.match(uri);
        switch (match) {
            case DEFAULT:
                // The two path segments carry the key and the requested type, and the single
                // column is named after the key.
                String key = uri.getPathSegments().get(0);
                String type = uri.getPathSegments().get(1);
                MatrixCursor c = new MatrixCursor(new String[]{key});

                SharedPreferences default_sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                // A missing key yields an empty cursor, which the read helpers turn into the
                // caller's default.
                if (default_sp.contains(key)) {
                    MatrixCursor.RowBuilder rb = c.newRow();
                    Object value = null;
                    if ("string".equals(type)) {
                        value = default_sp.getString(key, null);
                    } else if ("boolean".equals(type)) {
                        // Booleans travel as 1 or 0 because a cursor column holds no boolean type;
                        // readBoolean maps any positive int back to true.
                        value = default_sp.getBoolean(key, false) ? 1 : 0;
                    } else if ("long".equals(type)) {
                        value = default_sp.getLong(key, 0);
                    } else if ("integer".equals(type)) {
                        value = default_sp.getInt(key, 0);
                    } else if ("float".equals(type)) {
                        value = default_sp.getFloat(key, 0);
                    } else {
                        throw new IllegalArgumentException("Unsupported type " + uri);
                    }
                    rb.add(value);
                }
                return c;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Updates are rejected; all writes go through insert.
        throw new UnsupportedOperationException();
    }

    /**
     * A null cursor or one with no rows yields defValue. The cursor is closed here, as it is in
     * readInt and readLong, so callers must not use it afterwards.
     */
    private static boolean readBoolean(Cursor cursor, boolean defValue)
    {
        if (cursor != null) {
            Boolean b;
            if (cursor.moveToFirst()) {
                b = cursor.getInt(0) > 0;
            } else {
                b = defValue;
            }
            cursor.close();
            return b;
        }
        return defValue;
    }

    private static int readInt(Cursor cursor, int defValue)
    {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return defValue;
    }

    private static long readLong(Cursor cursor, long defValue)
    {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defValue = cursor.getLong(0);
            }
            cursor.close();
        }
        return defValue;
    }

    public static Reader reader(Context context)
    {
        return new Reader(context);
    }

    private static final Uri buildUri(Context context, String key, String type)
    {
        if (baseUri == null) {
            init(context);
        }
        return baseUri.buildUpon().appendPath(key).appendPath(type).build();
    }

    /**
     * Client side of the provider; each getter performs one query, so it reads the provider's
     * state at call time.
     */
    public static class Reader
    {
        private Context context;

        private Reader(Context context)
        {
            this.context = context;
        }

        public Writer edit()
        {
            return new Writer(this.context);
        }

        public long getLong(String key, long defValue)
        {
            Uri uri = buildUri(context, key, "long");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            return readLong(cursor, defValue);
        }

        public boolean getBoolean(String key, boolean defValue)
        {
            Uri uri = buildUri(context, key, "boolean");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            return readBoolean(cursor, defValue);
        }

        public int getInt(String key, int defValue)
        {
            Uri uri = buildUri(context, key, "integer");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            return readInt(cursor, defValue);
        }
    }

    /**
     * Collects values locally; nothing reaches the preferences until apply or save.
     */
    public static class Writer
    {
        Context context;
        private ContentValues values = new ContentValues();

        private Writer(Context context)
        {
            this.context = context;
        }

        public void apply()
        {
            // The "key" and "type" segments are placeholders that only satisfy the two-segment
            // match; insert takes the real keys from the values themselves.
            Uri uri = buildUri(context, "key", "type");
            context.getContentResolver().insert(uri, values);
        }

        public void save()
        {
            // Identical to apply; the choice between apply and commit is made on the provider
            // side.
            apply();
        }

        public Writer putLong(String key, long value)
        {
            // Boxed as Long, which insert routes to putLong; putBoolean and putInt box to Boolean
            // and Integer in the same way.
            values.put(key, value);
            return this;
        }

        public Writer putBoolean(String key, boolean value)
        {
            values.put(key, value);
            return this;
        }

        public Writer putInt(String key, int value)
        {
            values.put(key, value);
            return this;
        }
    }
}
