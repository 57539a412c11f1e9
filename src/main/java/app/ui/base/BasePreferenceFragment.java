/*
 * Loads the preference XML named by the subclass, sets the activity title when one is given, then
 * passes the built screen to the subclass for wiring.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;

public abstract class BasePreferenceFragment extends com.takisoft.preferencex.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getPreferencesXml());

        int title = getTitleRes();
        // A title resource of 0 means no title, leaving the activity's title unchanged.
        if (title != 0) {
            getActivity().setTitle(title);
        }
        onPreferenceScreenCreated(getPreferenceScreen());
    }

    protected abstract int getPreferencesXml();
    protected abstract int getTitleRes();
    protected abstract void onPreferenceScreenCreated(PreferenceScreen screen);
}
