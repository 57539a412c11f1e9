package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference singletons. Reads go through the overridable getters, so a subclass
 * that keeps its own SharedPreferences serves the theme values too. themeColor and accentColor
 * hold the defaults seeded by AppPreferences and, once read, the stored colours; ThemeManager
 * copies them when it is created.
 */
public class ThemePreferences {
    public static int themeColor;
    public static int accentColor;

    protected SharedPreferences prefs;

    /**
     * The shared AppPreferences instance; the context is used only on the first call.
     */
    public static AppPreferences getInstance(Context context) {
        return AppPreferences.getInstance(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getString(String name, String defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(name, defValue);
    }

    public boolean getBoolean(String name, Boolean defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(name, defValue);
    }

    public int getInt(String name, int defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getInt(name, defValue);
    }

    public void putInt(String name, int value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(name, value).commit();
    }

    /**
     * base_theme is a ListPreference, so the mode is stored as a string: 0 light, 1 dark. A value
     * that is not a number yields def.
     */
    public int loadBaseTheme(String def) {
        try {
            return Integer.parseInt(getString("base_theme", def));
        } catch (NumberFormatException e) {
            return Integer.parseInt(def);
        }
    }

    public int getThemeMode(String def) {
        return loadBaseTheme(def);
    }

    /**
     * The stored primary colour (theme_color_new), or the seeded default while none is stored.
     */
    public int getPrimaryColor() {
        themeColor = getInt("theme_color_new", themeColor);
        return themeColor;
    }

    public int getThemeColor() {
        return getPrimaryColor();
    }

    public int getAccentColor() {
        accentColor = getInt("accent_color", accentColor);
        return accentColor;
    }

    /**
     * The palette index of the stored primary colour; -1 while none has been picked, which
     * preselects nothing in the colour dialogs.
     */
    public int getPrimaryColorPosition() {
        return getInt("theme_color_position", -1);
    }

    /**
     * The saved view mode of the theme grid (view_mode), 0 while none is saved.
     */
    public int getViewMode() {
        return getInt("view_mode", 0);
    }

    public boolean isProVersion() {
        return getBoolean("proversion", false);
    }
}
