/*
 * Static helpers over one private SharedPreferences file. The identity is kept as a Gson JSON
 * string under PREF_IDENTITY, and hasIdentity depends only on whether that key is present. Each
 * write uses a fresh editor and commit, so it is written synchronously before the call returns.
 * The prompted-loads set is copied on read and written back whole on every add.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevio.sdk.auth.Authentication;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, all in one preferences file: the signed-in identity (as JSON), the
 * loads already prompted for a rating, and plain string values.
 */
public class Prefs {
    protected static final String PREFERENCES_NAME = "com.tordevio.app.Prefs";
    protected static final String PREF_IDENTITY = "PREF_IDENTITY";
    protected static final String PREF_PROMPTED_LOADS = "PREF_PROMPTED_LOADS";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static boolean hasIdentity(Context context) {
        return getPreferences(context).contains(PREF_IDENTITY);
    }

    /** The stored identity, or null when nobody is signed in. */
    public static KnightAuthentication getIdentity(Context context) {
        String json = getPreferences(context).getString(PREF_IDENTITY, null);
        // Gson writes the runtime fields of the Authentication given to putIdentity, and here they
        // are read back as KnightAuthentication.
        return json == null ? null : new Gson().fromJson(json, KnightAuthentication.class);
    }

    /** Stores the identity; null removes it. */
    public static void putIdentity(Context context, Authentication auth) {
        if (auth == null) {
            removeIdentity(context);
        } else {
            getPreferencesEditor(context).putString(PREF_IDENTITY, new Gson().toJson(auth)).commit();
        }
    }

    public static void removeIdentity(Context context) {
        remove(context, PREF_IDENTITY);
    }

    public static void remove(Context context, String key) {
        getPreferencesEditor(context).remove(key).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferencesEditor(context).putString(key, value).commit();
    }

    public static Set<String> getPromptedLoads(Context context) {
        // Works on a copy because the set returned by getStringSet must not be changed in place;
        // addPromptedLoad edits this copy and stores it back.
        return new HashSet<String>(getPreferences(context).getStringSet(PREF_PROMPTED_LOADS, new HashSet<String>()));
    }

    public static void addPromptedLoad(Context context, String loadId) {
        Set<String> loads = getPromptedLoads(context);
        // Adding an id that is already present leaves the set unchanged, so repeated calls store
        // no duplicates.
        loads.add(loadId);
        getPreferencesEditor(context).putStringSet(PREF_PROMPTED_LOADS, loads).commit();
    }
}
