/*
 * Static key-value store backed by one private SharedPreferences file, named after the package
 * plus "_global_shared_pref". init must run first, which the application does at startup. Until
 * then every getter and setter dereferences a null field and throws NullPointerException.
 */
package global;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static SharedPreferences preferences;

    public static String getString(String key) {
        // A missing key yields null, and a missing boolean yields false.
        return preferences.getString(key, null);
    }

    static void init(Context context) {
        if (preferences == null) {
            // Uses the application context so no shorter-lived context is held. Later calls are
            // ignored once the field is set.
            preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_global_shared_pref", Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
