/*
 * Keeps one process-wide PreferenceStore, created lazily by getStore, that answers the
 * ThemePreferences string, boolean and int reads and int writes from the app's default
 * SharedPreferences.
 */
package app.lock.applist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.ThemePreferences;

/**
 * Reads and writes go to the default SharedPreferences; with no preferences held, getters return
 * defValue and putInt does nothing.
 */
public class PreferenceStore extends ThemePreferences {
    private SharedPreferences preferences;
    private static PreferenceStore sInstance;

    private PreferenceStore(Context context) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context from the first call decides which preferences are opened; contexts passed on
     * later calls are ignored because the stored instance is returned.
     */
    public static PreferenceStore getStore(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceStore(context);
        }
        return sInstance;
    }
    @Override
    public String getString(String name, String defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(name, defValue);
    }

    /**
     * defValue is a boxed Boolean that is unboxed on both paths, so passing null throws
     * NullPointerException.
     */
    @Override
    public boolean getBoolean(String name, Boolean defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(name, defValue);
    }

    @Override
    public int getInt(String name, int defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getInt(name, defValue);
    }

    @Override
    public void putInt(String name, int value) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        // commit() writes synchronously, so the value is stored when putInt returns.
        editor.commit();
    }

}
