/*
 * Process-wide settings object over the app's default shared preferences, which also sets the
 * theme and accent color fields it inherits from ThemePreferences to resource defaults.
 * getInstance builds it on the first call, and later calls return that same object whatever
 * context they pass. Getters fall back to fixed defaults when prefs is null or a stored value will
 * not parse.
 */
package app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.tools.applock.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppPreferences extends ThemePreferences {

	private static AppPreferences instance;
	/**
	 * Maps tab positions 0 to 6 to title string resources, filled once when the class loads.
	 */
	private static final SparseIntArray pageTitles;

	static {
		Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		pageTitles = new SparseIntArray();
		pageTitles.put(0, R.string.playlist);
		pageTitles.put(1, R.string.recents);
		pageTitles.put(2, R.string.genres);
		pageTitles.put(3, R.string.artists);
		pageTitles.put(4, R.string.albums);
		pageTitles.put(5, R.string.songs);
		pageTitles.put(6, R.string.folders);
	}


	private AppPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		themeColor = androidx.core.content.ContextCompat.getColor(context, R.color.default_theme_color);
		accentColor = androidx.core.content.ContextCompat.getColor(context, R.color.default_accent_color);
	}


	/**
	 * Only the first caller's context decides which preferences and default colors are used;
	 * contexts passed later are ignored.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}

		return instance;
	}

	public int getDefaultPage() {
		try {
			// The page is stored as a string, so a missing value and non-numeric text such as "x"
			// both give 7.
			return Integer.parseInt(prefs != null ? prefs.getString("default_page", "7") : "7");
		} catch (NumberFormatException e) {
			return 7;
		}
	}

	public String getExternalSdUri() {
		return prefs != null ? prefs.getString("external_sd_uri", null) : null;
	}


	public int getLastUsedTab() {
		return prefs != null ? prefs.getInt("last_used_tab", 3) : 3;
	}

	public boolean isPermissionDenied() {
		return getBoolean("permission_denied", false);
	}

	public void setPermissionDenied(boolean denied) {
		if (prefs != null) {
			prefs.edit().putBoolean("permission_denied", denied).commit();
		}
	}

	public boolean isTabVisible(String key) {
		// Each tab key holds an int that defaults to 5 in the pro version and 3 otherwise; only 0
		// hides the tab, and any other value, such as 3, defers to the shared "use" flag, which
		// defaults to true.
		int status = isProVersion() ? 5 : 3;
		if( prefs != null)
			status = prefs.getInt(key, status);
		if(status == 0) return false;

		return getBoolean("use", true);
	}

}
