/*
 * Wraps two SharedPreferences stores. String key/value pairs go in a private file named after the
 * app_name string resource. A single checked-status boolean goes in the default preferences, keyed
 * by the checked_status resource string. Writes use commit, which stores synchronously and blocks
 * until done.
 */
package com.dravilix.kidlocker.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravilix.kidlocker.R;

public class PrefresUtility {

    public static void updateSharedPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(context.getString(R.string.app_name),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The third argument is the default returned when the key is absent, not a value to store.
     */
    public static String getSharedPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(context.getString(R.string.app_name),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    public static boolean getCheckPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setCheckPref has stored a value.
        return sharedPreferences.getBoolean(context
                .getString(R.string.checked_status), false);
    }
    public static void setCheckPref(Context context, boolean flag) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.checked_status), flag);
        editor.commit();
    }

}
