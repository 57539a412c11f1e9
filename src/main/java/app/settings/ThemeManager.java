/*
 * Keeps one shared pair of primary and accent colors, copied from the ThemePreferences static
 * fields when an instance is built; the setters change only this copy and return the value given.
 */
package app.settings;

public class ThemeManager {
    private static ThemeManager instance;
    private int primaryColor;
    private int accentColor;
    /**
     * Public flag, false on creation; nothing in this class sets or reads it.
     */
    public boolean themeChanged = false;
    
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }
    
    public ThemeManager() {
        this.primaryColor = ThemePreferences.themeColor;
        this.accentColor = ThemePreferences.accentColor;
    }
    
    public int getAccentColor() {
        return this.accentColor;
    }
    
    public int getPrimaryColor() {
        return this.primaryColor;
    }
    
    public int setAccentColor(int color) {
        this.accentColor = color;
        return color;
    }
    
    public int setPrimaryColor(int color) {
        this.primaryColor = color;
        return color;
    }
}
