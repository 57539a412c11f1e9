package us.renmeto.applockmaterial.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.StorageUtils;

/**
 * The lock settings, kept in the default SharedPreferences, so the preference screens write the
 * same keys. One lock kind (0 PIN, 1 pattern) and one secret serve both lock screens; the locked
 * packages are stored as one ';'-separated list.
 */
public class SettingsStore {
    private static SettingsStore sInstance;

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Follows the "service_enabled" switch; the detector locks nothing while it is off.
     */
    public volatile boolean lockEnabled;

    /**
     * True between DetectorService's start and its end, in this process only.
     */
    private volatile boolean serviceRunning;

    // SharedPreferences keeps its listeners weakly, so the store holds this one.
    private final SharedPreferences.OnSharedPreferenceChangeListener switchListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("service_enabled".equals(key)) {
                        lockEnabled = prefs.getBoolean("service_enabled", true);
                    }
                }
            };

    private SettingsStore(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lockEnabled = preferences.getBoolean("service_enabled", true);
        preferences.registerOnSharedPreferenceChangeListener(switchListener);
    }

    /**
     * One store per application; a new application (as in a fresh test) gets a new one.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new SettingsStore(appContext);
        }
        return sInstance;
    }

    public static SettingsStore get(Context context) {
        return getInstance(context);
    }

    // lock kind: 0 PIN, 1 pattern

    public int getLockType() {
        return preferences.getInt("lock_type", 0);
    }

    public void setLockType(int lockType) {
        preferences.edit().putInt("lock_type", lockType).commit();
    }

    public int getUnlockMode() {
        return getLockType();
    }

    public void setUnlockMode(int unlockMode) {
        setLockType(unlockMode);
    }

    public boolean isPatternLock() {
        return getLockType() == 1;
    }

    // the secret: the PIN or the pattern, whichever the lock kind is

    public String getPassword() {
        return preferences.getString("app_password", null);
    }

    public void setPassword(String password) {
        preferences.edit().putString("app_password", password).commit();
    }

    public void savePassword(String password) {
        setPassword(password);
    }

    public String getPattern() {
        return getPassword();
    }

    public void setPasswordHint(String hint) {
        preferences.edit().putString("password_hint", hint).commit();
    }

    /**
     * Ends quick-lock from the notification: protection stops and the notification then reads
     * stopped. The secret itself stays.
     */
    public void clearPassword() {
        putBoolean("service_enabled", Boolean.FALSE);
        serviceRunning = false;
        Navigator.stopDetector(context);
    }

    // recovery

    public String getSecurityQuestion() {
        return preferences.getString("security_question", "");
    }

    public void setSecurityQuestion(String question) {
        preferences.edit().putString("security_question", question).commit();
    }

    public void setSecurityAnswer(String answer) {
        preferences.edit().putString("security_answer", answer).commit();
    }

    public boolean checkSecurityAnswer(String answer) {
        String saved = preferences.getString("security_answer", null);
        return saved != null && saved.equals(answer);
    }

    /**
     * True while the lock has not been set up yet: first_run is cleared by the security question
     * step.
     */
    public boolean isPasswordSet() {
        return preferences.getBoolean("first_run", true);
    }

    // locked packages

    public synchronized String[] getLockedPackages() {
        return split(preferences.getString("locked_packages", ""));
    }

    public boolean isAppLocked(String packageName) {
        return Arrays.asList(getLockedPackages()).contains(packageName);
    }

    /**
     * Locks the package if it is unlocked, unlocks it otherwise.
     */
    public synchronized void toggleLock(String packageName) {
        List<String> packages = new ArrayList<>(Arrays.asList(getLockedPackages()));
        if (!packages.remove(packageName)) {
            packages.add(packageName);
        }
        setLockedPackages(packages);
    }

    /**
     * Locks the package chosen in the new-app dialog.
     */
    public synchronized void saveAnswer(String packageName) {
        List<String> packages = new ArrayList<>(Arrays.asList(getLockedPackages()));
        if (!packages.contains(packageName)) {
            packages.add(packageName);
        }
        setLockedPackages(packages);
    }

    /**
     * Replaces the locked packages with a profile's ';'-separated list.
     */
    public synchronized void setProfilePackages(String packageNames) {
        setLockedPackages(Arrays.asList(split(packageNames)));
    }

    public void setProfileId(int profileId) {
        preferences.edit().putInt("profile_id", profileId).commit();
    }

    public int getActiveProfileId() {
        return preferences.getInt("profile_id", -1);
    }

    private void setLockedPackages(List<String> packages) {
        preferences.edit().putString("locked_packages", TextUtils.join(";", packages)).commit();
    }

    private static String[] split(String packageNames) {
        List<String> packages = new ArrayList<>();
        if (packageNames != null) {
            for (String name : packageNames.split(";")) {
                if (!name.isEmpty()) {
                    packages.add(name);
                }
            }
        }
        return packages.toArray(new String[0]);
    }

    // lock screen theme: the package whose drawables the lock screens use

    public String getThemePackage() {
        return preferences.getString("theme_package", context.getPackageName());
    }

    public void setThemePackage(String themePackage) {
        preferences.edit().putString("theme_package", themePackage).commit();
    }

    public void setThemeName(String themePackage) {
        setThemePackage(themePackage);
    }

    // options of the protect tab

    public int getLockTimeoutMinutes() {
        return StorageUtils.parseIntOrDefault(preferences.getString("lock_timeout", "0"), 0);
    }

    public boolean isKeypadShuffled() {
        return preferences.getBoolean("shuffle_keypad", false);
    }

    public boolean isStealthModeEnabled() {
        return preferences.getBoolean("stealth_mode", false);
    }

    // detector service

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putBoolean(String key, Boolean value) {
        setBoolean(key, value);
    }
}
