/*
 * Shows the pattern options screen from R.xml.pattern_options and makes its "pattern" entry open
 * the create-lock screen through Navigator, returning false so the click is not marked as handled.
 * Activity results are only passed on to the superclass.
 */
package us.renmeto.applockmaterial.fragments;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.tools.applock.R;

import app.ui.base.BasePreferenceFragment;
import us.renmeto.applockmaterial.core.Navigator;

public class PatternOptionsFragment extends BasePreferenceFragment {

    @Override protected int getPreferencesXml() {
        return R.xml.pattern_options;
    }

    @Override protected int getTitleRes() {
        return 0;
    }

    @Override protected void onPreferenceScreenCreated(PreferenceScreen preferenceScreen) {
        // The "pattern" key must be present in the XML, since the result is used without a null
        // check.
        Preference preference = preferenceScreen.findPreference("pattern");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                Navigator.openCreateLock(getActivity(), null);
                return false;
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
