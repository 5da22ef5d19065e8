/*
 * Wraps one SharedPreferences file, opened in private mode, with typed getters and setters. Every
 * write goes through edit().apply(), which changes the in-memory values at once and saves them to
 * disk in the background. putObject and getObject pair up through a single key, with the JSON kept
 * as a plain string.
 */
package com.quavatra.techlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's SharedPreferences under the name it is given; objects are stored as Gson JSON.
 * The last one built is {@link #instance}.
 */
public class UpCatcher {
    public static UpCatcher instance;

    public final Gson gson = new Gson();
    private final SharedPreferences prefs;

    public UpCatcher(Context context, String prefName) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The static instance stays null until the first UpCatcher is built, and each later
        // construction replaces it.
        instance = this;
    }

    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putObject(String key, Object value) {
        // The value is stored as a string, so getString on the same key returns the raw JSON. A
        // null value is written as the JSON text null.
        putString(key, gson.toJson(value));
    }

    /** Null when nothing is stored under the key. */
    public <T> T getObject(String key, Class<? extends T> clazz) {
        // Gson turns the stored text back into the given class. Text that is not valid JSON makes
        // fromJson throw instead of returning null.
        String json = prefs.getString(key, null);
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
