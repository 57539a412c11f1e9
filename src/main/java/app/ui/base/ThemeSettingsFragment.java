/*
 * Theme settings screen. It loads the theme preference XML, shows the current primary and accent
 * colours on two colour preferences, and reacts to changes and taps. Changing the base theme
 * restarts the host activity with a fade. Tapping a colour preference opens a picker or a chooser
 * through the host, which must be a BaseSettingsActivity, and writes the chosen colour back to
 * that preference. Tapping the tinted navigation bar option applies the current primary colour to
 * the navigation bar.
 */
package app.ui.base;

import android.graphics.Color;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.tools.applock.R;

import app.colorpicker.SimpleColorPickerDialog;
import app.settings.ThemeManager;
import app.settings.ThemePreferences;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.widgets.ColorPreference;

public class ThemeSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private ListPreference baseThemeList;
    private ColorPreference themeColorPref;
    private ColorPreference accentColorPref;
    private CheckBoxPreference tintedNavPref;

    @Override
    protected void onPreferenceScreenCreated(PreferenceScreen screen) {
        // Each key must exist in the theme_setting XML, because every result is used without a
        // null check.
        baseThemeList = screen.findPreference("base_theme");
            baseThemeList.setOnPreferenceChangeListener(this);

        themeColorPref = screen.findPreference("theme_color");
        accentColorPref = screen.findPreference("accent_color");

        // Both previews take ThemeManager's colours at the moment the screen is built.
        themeColorPref.setColor(ThemeManager.getInstance().getPrimaryColor(), Color.BLACK);
        accentColorPref.setColor(ThemeManager.getInstance().getAccentColor(), Color.BLACK);

        accentColorPref.setOnPreferenceClickListener(this);
        themeColorPref.setOnPreferenceClickListener(this);

        tintedNavPref = screen.findPreference("tinted_navigation_bar");
            tintedNavPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == baseThemeList) {
            // Finishes the activity and starts it again from its own intent, with fade animations
            // around both steps. Returning true still lets the new base theme value be saved.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(getActivity().getIntent());
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == themeColorPref) {
            // The pro flag selects showColorPickerDialog, otherwise showColorChooser. Both use
            // dialog id 0, and the listener only updates this preference's shown colour.
            if (ThemePreferences.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).showColorPickerDialog(0, new SimpleColorPickerDialog.SimpleColorListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color, int shade) {
                        themeColorPref.setColor(color, Color.BLACK);
                    }
                });
            } else {
                ((BaseSettingsActivity) getActivity()).showColorChooser(0, new SimpleColorPickerDialog.SimpleColorListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color, int shade) {
                        themeColorPref.setColor(color, Color.BLACK);
                    }
                });
            }
            return true;
        } else if (preference == accentColorPref) {
            // Same flow as the theme colour, with dialog id 1 and the accent preference as the
            // target.
            if (ThemePreferences.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).showColorPickerDialog(1, new SimpleColorPickerDialog.SimpleColorListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color, int shade) {
                        accentColorPref.setColor(color, Color.BLACK);
                    }
                });
            } else {
                ((BaseSettingsActivity) getActivity()).showColorChooser(1, new SimpleColorPickerDialog.SimpleColorListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color, int shade) {
                        accentColorPref.setColor(color, Color.BLACK);
                    }
                });
            }
            return true;
        } else if (preference == tintedNavPref) {
                ((BaseSettingsActivity) getActivity()).applyNavigationBarTint(ThemeManager.getInstance().getPrimaryColor());
            return true;
        }
        // Other preferences get false, so their default click handling runs.
        return false;
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.theme_setting;
    }

    @Override
    protected int getTitleRes() {
        return R.string.theme;
    }
}
