/*
 * Reads and writes typed values in private SharedPreferences files. Methods that take a context
 * use the file named by NAME. The context-free ones pass the application from UserAppHelper, and
 * the tag methods open a file named after the tag. Every read goes through get, which returns the
 * stored value only when it has the requested type. Every write uses apply, so the change is in
 * memory at once and reaches disk later, with no failure reported to the caller.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.helper.UserAppHelper;

/**
 * The SDK's preferences. Calls without a context use the application; the tag variants use the
 * tag as the preferences file name.
 */
public class SharedPreferencesUtil {
    /**
     * File used by every method that does not take a tag.
     */
    private static final String NAME = "common_prefs";
    private static volatile SharedPreferencesUtil instance;

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance,
     * and the lock ensures at most one is created.
     */
    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(Context ctx) {
        return prefs(ctx, NAME);
    }

    // Some keys are blank, so values of several types can share one key:
    // a value stored with another type reads as the default.
    private <T> T get(SharedPreferences prefs, String key, T def, Class<T> type) {
        // For example, after setInt(key, 5), getLong(key, 9L) finds an Integer, fails
        // Long.isInstance and returns 9; a missing key gives null, which also fails, so the
        // default comes back.
        Object value = prefs.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : def;
    }

    private Context app() {
        return UserAppHelper.getApplication();
    }

    public String getString(Context ctx, String key, String def) {
        return get(prefs(ctx), key, def, String.class);
    }

    public void setString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public int getInt(Context ctx, String key, int def) {
        return get(prefs(ctx), key, def, Integer.class);
    }

    public void setInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public long getLong(Context ctx, String key, long def) {
        return get(prefs(ctx), key, def, Long.class);
    }

    public void setLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context ctx, String key, boolean def) {
        return get(prefs(ctx), key, def, Boolean.class);
    }

    public void setBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return getString(app(), key, def);
    }

    public void setString(String key, String value) {
        setString(app(), key, value);
    }

    public int getInt(String key, int def) {
        return getInt(app(), key, def);
    }

    public void setInt(String key, int value) {
        setInt(app(), key, value);
    }

    public long getLong(String key, long def) {
        return getLong(app(), key, def);
    }

    public void setLong(String key, long value) {
        setLong(app(), key, value);
    }

    /**
     * The tag is the file name, so tag values other than NAME never share keys with the methods
     * that take a context.
     */
    public String getStringWithTag(String tag, String key, String def) {
        return get(prefs(app(), tag), key, def, String.class);
    }

    public void setStringWithTag(String tag, String key, String value) {
        prefs(app(), tag).edit().putString(key, value).apply();
    }

    public int getIntWithTag(String tag, String key, int def) {
        return get(prefs(app(), tag), key, def, Integer.class);
    }

    public void setIntWithTag(String tag, String key, int value) {
        prefs(app(), tag).edit().putInt(key, value).apply();
    }
}
