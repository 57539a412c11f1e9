/*
 * Shows the lock settings screen from R.xml.preferences and connects its entries to actions. The
 * LockType entry opens UnlockModeActivity, and its summary names the stored unlock mode. The
 * lock_new_app box asks for overlay permission when it is switched on, and more_settings opens
 * SettingsActivity. Toggling the service_enabled key in the package's default-named preference
 * file starts or stops DetectorService. onPreferenceScreenCreated must run first, because it sets
 * the activity, appPreferences and lockTypePreference fields that later callbacks read, and it
 * registers the receiver and listener that onDestroy removes.
 */
package us.renmeto.applockmaterial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.ui.base.BasePreferenceFragment;

import us.renmeto.applockmaterial.SettingsActivity;
import us.renmeto.applockmaterial.activities.BaseMainActivity;
import us.renmeto.applockmaterial.activities.UnlockModeActivity;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.services.DetectorService;

public class LockSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static int PATTERN_REQUEST_CODE = 1222;
    private Preference lockTypePreference;
    private SettingsStore appPreferences;
    private UnlockModeReceiver unlockModeReceiver = new UnlockModeReceiver();
    private AppCompatActivity activity;

    /**
     * Runs for each broadcast the receiver gets. The action is compared ignoring case, and a match
     * rereads the unlock mode from appPreferences so the LockType summary follows the stored value
     * after it changes elsewhere.
     */
    static void handleUnlockModeChanged(LockSettingsFragment fragment, String action) {
        if (UnlockModeReceiver.UNLOCK_MODE_CHANGED.equalsIgnoreCase(action))
            fragment.updateLockTypeSummary(fragment.appPreferences.getUnlockMode());
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.preferences;
    }

    @Override
    protected void onPreferenceScreenCreated(PreferenceScreen rootScreen) {
        // The cast requires an AppCompatActivity host. Every later callback and both service
        // helpers read this field, so it is set before anything else.
        activity = (AppCompatActivity) getActivity();
        if (unlockModeReceiver == null) {
            unlockModeReceiver = new UnlockModeReceiver();
        }
        // The filter passes only the unlock_mode_changed action, and this registration is undone
        // in onDestroy.
        IntentFilter unlockModeFilter = new IntentFilter(UnlockModeReceiver.UNLOCK_MODE_CHANGED);
        activity.registerReceiver(unlockModeReceiver, unlockModeFilter);

        setHasOptionsMenu(true);
        // Uses the same file name as the default shared preferences, so this listener sees writes
        // to that file under any key; it acts only on service_enabled.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_" + "preferences", Activity.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        appPreferences = SettingsStore.getInstance(activity.getApplicationContext());

        findPreference("more_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(activity, SettingsActivity.class));
                return true;
            }
        });

        final CheckBoxPreference lockNewApp = (CheckBoxPreference) findPreference("lock_new_app");

        lockNewApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // isChecked() still holds the value from before this change, so permission is
                // requested only when the box goes from unchecked to checked. Returning true lets
                // the new value be saved either way. The cast requires a BaseMainActivity host.
                if (!lockNewApp.isChecked()) {

                    ((BaseMainActivity) activity).requestOverlayPermission();
                }
                return true;
            }
        });

        lockTypePreference = findPreference("LockType");
        // Sets the summary once at creation; later changes arrive through the unlock_mode_changed
        // broadcast.
        updateLockTypeSummary(SettingsStore.getInstance(activity).getUnlockMode());


        lockTypePreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    /**
     * Held in a field because SharedPreferences keeps its registered listeners only weakly, and
     * the same instance must be passed to unregister in onDestroy.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            System.out.println("harareaaaaaaaaaaaaa" + key);
            if ("service_enabled".equals(key)) {
                // Reads the stored boolean after the write with a default of false, so a removed
                // key stops the service.
                if (prefs.getBoolean(key, false)) {
                    startDetectorService(LockSettingsFragment.this);
                } else {
                    stopDetectorService(LockSettingsFragment.this);
                }
            }
        }
    };

    /**
     * Both helpers use fragment.activity, so they work only after onPreferenceScreenCreated has
     * set it.
     */
    static void startDetectorService(LockSettingsFragment fragment) {
        fragment.activity.startService(new Intent(fragment.activity, DetectorService.class));
    }

    static void stopDetectorService(LockSettingsFragment fragment) {
        fragment.activity.stopService(new Intent(fragment.activity, DetectorService.class));
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any other preference routed here is reported as handled without any action.
        if (preference == lockTypePreference) {
            activity.startActivity(new Intent(activity, UnlockModeActivity.class));
        }

        return true;
    }

    /**
     * Mode 0 shows the password label and mode 1 the pattern label, inside the unlock_mode_type
     * format. Any other value leaves the previous summary in place.
     */
    private void updateLockTypeSummary(int unlockMode) {
        switch (unlockMode) {
            case 0:
                lockTypePreference.setSummary(activity.getString(R.string.unlock_mode_type, activity.getString(R.string.password)));
                break;
            case 1:
                lockTypePreference.setSummary(activity.getString(R.string.unlock_mode_type, activity.getString(R.string.pattern)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // Only request code 1 with RESULT_OK shows the pattern-created toast. Code 5 is only
        // logged, and other codes are ignored.
        switch (requestCode) {
            case 5:
                System.out.println("result==" + result);
                break;
            case 1:
                System.out.println("result==" + result);
                if (result == Activity.RESULT_OK)
                    AppUtils.showToastResource(activity, R.string.pattern_creation_successful);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // This balances the registrations in onPreferenceScreenCreated.
        if (unlockModeReceiver != null)
            activity.unregisterReceiver(unlockModeReceiver);
        // The file name must match the one used at registration for the same listener to be
        // removed.
        activity.getSharedPreferences(activity.getPackageName() + "_" + "preferences", Activity.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    private class UnlockModeReceiver extends BroadcastReceiver {
        /**
         * A non-static inner class, so onReceive can pass the enclosing fragment to
         * handleUnlockModeChanged.
         */
        static final String UNLOCK_MODE_CHANGED = "unlock_mode_changed";

        @Override
        public void onReceive(Context context, Intent intent) {
            handleUnlockModeChanged(LockSettingsFragment.this, intent.getAction());
        }
    }
}
