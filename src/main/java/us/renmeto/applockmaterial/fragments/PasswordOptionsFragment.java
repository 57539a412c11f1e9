/*
 * Shows the password options screen from R.xml.password_options and wires two of its entries to
 * Navigator: "password" opens the change-lock screen and "hint" opens the hint creator. Both
 * listeners return false, so the click is not reported as handled.
 */
package us.renmeto.applockmaterial.fragments;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.tools.applock.R;

import app.ui.base.BasePreferenceFragment;
import us.renmeto.applockmaterial.core.Navigator;

public class PasswordOptionsFragment extends BasePreferenceFragment {

    @Override protected int getPreferencesXml() {
        return R.xml.password_options;
    }

    @Override protected int getTitleRes() {
        return 0;
    }

    @Override protected void onPreferenceScreenCreated(PreferenceScreen screen) {
        // Both keys must exist in the XML, since the preference found is used without a null
        // check.
        Preference preference = screen.findPreference("password");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                Navigator.openChangeLock(getActivity(), null);
                return false;
            }
        });
        preference = screen.findPreference("hint");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                Navigator.openHintCreator(getActivity(), null);
                return false;
            }
        });
    }
}
