package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allanor.assessment.app.AppContext;

/**
 * The app's key-value store (one SharedPreferences file). Writes and clear() are committed at
 * once; removeAsync() writes in the background.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "app_prefs";
    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    // Looked up on each call, so it always belongs to the current application object.
    private SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void removeAsync(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        prefs().edit().clear().commit();
    }
}
