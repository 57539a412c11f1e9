/*
 * Runs the settings screen and its embedded preference fragment. The activity loads the stored
 * theme mode and handles primary and accent colour picks: each pick is saved to ThemePreferences,
 * applied through ThemeManager and the dialog theme singleton, then broadcast so other components
 * can react. A banner ad is shown unless the stored "proversion" flag is set, and it is paused and
 * resumed with the activity. The fragment sends preference clicks to theme settings, sharing,
 * feedback, the store page or a privacy-policy custom tab, and shows or cancels a notification
 * when the quick-lock checkbox changes. A screen-off receiver, registered in onCreate and removed
 * in onDestroy, sends the user home whenever the screen turns off.
 */
package us.renmeto.applockmaterial;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.common.admobadlib.BannerAdView;
import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.settings.ThemeManager;
import app.settings.ThemePreferences;
import app.ui.base.BasePreferenceFragment;
import app.ui.base.ThemeSettingsFragment;
import app.lock.applist.PreferenceStore;

import ui.theme.color.util.ColorResolver;

import us.syvitro.activities.BaseSettingsActivity;

public class SettingsActivity extends BaseSettingsActivity {
    private BannerAdView adView;

    /**
     * Builds a plain-text message with both a web store link and a market link for this package,
     * then offers it through a system chooser. The method is static and takes any Context, so it
     * can be called from the fragment below.
     */
    static void shareApp(Context context) {
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        String market = "market://details?id=" + context.getPackageName();
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        String message = String.format(
                "Recommend you download this app named " +
                        name +
                        " from link:" +
                        url +
                        " or Google play link:"
                        + market
        );

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // NEW_TASK lets the chooser start even when the context passed in is not an Activity.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        // If no app can handle the share intent, the user sees a short toast and nothing else
        // happens.
        try {
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(context, R.string.no_app_found_to_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes an empty first argument, a fixed feedback address and the app's visible label to the
     * shared email helper.
     */
    static void sendFeedback(Context context) {
        String email = "feedback@mail.example";
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        AppUtils.sendFeedbackEmail(context, "", email, name);
    }

    /**
     * Reads the stored theme mode (default "0"), keeps it in the inherited field, and updates the
     * material dialogs' dark-theme flag so dialogs match the screen.
     */
    @Override
    protected int loadThemeMode() {
        themeMode = PreferenceStore.getStore(this).getThemeMode("0");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    /**
     * Accent colour pick: the colour and its palette position are both saved, so the picker can
     * restore its selection later.
     */
    @Override
    protected void onSecondaryColorSelected(int color, int position) {
        ThemePreferences.getInstance(this).putInt("accent_color_position", position);
        ThemePreferences.getInstance(this).putInt("accent_color", color);

        ThemeManager.getInstance().setAccentColor(color);
        // Dialog button colours go through ColorResolver, while the widget colour below uses the
        // raw value.
        ThemeSingleton.get().positiveColor = ColorResolver.resolve(this, color);
        ThemeSingleton.get().neutralColor = ColorResolver.resolve(this, color);
        ThemeSingleton.get().negativeColor = ColorResolver.resolve(this, color);
        ThemeSingleton.get().widgetColor = color;

        // Other components get the new colour in the "color" extra of the "accent_color_changed"
        // broadcast.
        sendBroadcast(new Intent("accent_color_changed").putExtra("color", color));
    }

    /**
     * Primary colour pick: the colour and its position are saved, ThemeManager is updated, and the
     * toolbar and status bar are recoloured right away, before the change is broadcast.
     */
    @Override
    protected void onPrimaryColorSelected(int primaryColor, int position) {
        ThemePreferences.getInstance(this).putInt("theme_color_position", position);
        ThemePreferences.getInstance(this).putInt("theme_color_new", primaryColor);

        ThemeManager.getInstance().setPrimaryColor(primaryColor);
        setToolbarColor(primaryColor);
        setStatusBarColor(primaryColor);
        // The status bar shows the header behind it, so the header takes the new colour too.
        applyStatusBarTint();
        // apply theme
        sendBroadcast(new Intent("theme_color_changed").putExtra("color", primaryColor));
    }

    /**
     * Left empty, so the base class's refresh hook does nothing on this screen.
     */
    @Override
    protected void refreshSettings() {

    }

    /**
     * Setup order matters: the layout must be set before the toolbar, header view and ad view can
     * be found. The ad loads only when the stored pro flag is false; otherwise adView stays null,
     * and the lifecycle methods below skip it. Last, a screen-off receiver is registered at
     * runtime, because Android delivers ACTION_SCREEN_OFF only to receivers registered this way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar();
        setHeaderView(findViewById(R.id.dummy));
        setStatusBarColor(getPrimaryColor());

        boolean isPro = PreferenceStore.getStore(this).getBoolean("proversion", Boolean.FALSE);
        if (!isPro) {
            adView = findViewById(R.id.ad);
            adView.loadAd(
                    this,
                    "YOUR_BANNER_AD_UNIT_ID",
                    "YOUR_FULL_BANNER_AD_UNIT_ID",
                    ThemeManager.getInstance().themeChanged,
                    ThemeManager.getInstance().getAccentColor()
            );
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Puts the preference fragment below into the activity's container through the shared
        // helper.
        AppUtils.replaceFragment(this, new SettingsFragment());

        //registering the receiver to watch for the screen turning off
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        // register the intent filter at the receiver
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Pauses the ad, if one was loaded, and unregisters the screen-off receiver from onCreate
     * before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.pauseAd();
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow acts like Back; the event is still passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad is paused before the base class pauses the activity.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pauseAd();
        }
        super.onPause();
    }

    /**
     * Resumes the ad with the same unit IDs and theme values that onCreate used to load it.
     */
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resumeAd(
                    this,
                    "YOUR_BANNER_AD_UNIT_ID",
                    "YOUR_FULL_BANNER_AD_UNIT_ID",
                    ThemeManager.getInstance().themeChanged,
                    ThemeManager.getInstance().getAccentColor()
            );
        }
        super.onResume();
    }

    /**
     * Preference fragment for the settings XML. The one listener handles clicks on five
     * preferences and value changes on the quick-lock checkbox, telling them apart by reference.
     */
    public static class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        private CheckBoxPreference lockPreference;

        private Preference themePreference;
        private Preference recommendPreference, freePreference, storePreference, policyPreference;
        private AppCompatActivity activity;

        /**
         * Each key looked up here must exist in R.xml.settings; a missing one returns null, and
         * the listener call on the next line then throws.
         */
        @Override
        protected void onPreferenceScreenCreated(PreferenceScreen preferenceScreen) {
            // Cached once here so later callbacks have an AppCompatActivity context.
            activity = (AppCompatActivity) getActivity();

            themePreference = preferenceScreen.findPreference("theme");
            themePreference.setOnPreferenceClickListener(this);

            lockPreference = preferenceScreen.findPreference("quick_lock");
            lockPreference.setOnPreferenceChangeListener(this);

            recommendPreference = preferenceScreen.findPreference("rec");
            recommendPreference.setOnPreferenceClickListener(this);
            freePreference = preferenceScreen.findPreference("free");
            freePreference.setOnPreferenceClickListener(this);
            storePreference = preferenceScreen.findPreference("view_on_play_store");
            storePreference.setOnPreferenceClickListener(this);
            policyPreference = preferenceScreen.findPreference("privacy_policy");
            policyPreference.setOnPreferenceClickListener(this);
        }

        @Override
        protected int getPreferencesXml() {
            return R.xml.settings;
        }

        @Override
        protected int getTitleRes() {
            return R.string.menu_setting;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The change listener runs before the new value is stored, so isChecked() still gives
            // the old state. Unchecked means the box is being turned on, and the service
            // notification is shown. Checked means it is being turned off, and notification id 3
            // is cancelled.
            if (preference == lockPreference) {
                if (!lockPreference.isChecked()) {
                    AppUtils.showServiceNotification(this.activity);
                } else {
                    NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(3);
                }
            }
            return true;
        }

        /**
         * Returning false leaves the click unmarked as handled, so any default action the
         * preference has can still run.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == themePreference) {
                // Swaps the theme settings fragment into the container. Adding to the back stack
                // means Back returns to this list.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, new ThemeSettingsFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (preference == recommendPreference) {
                shareApp(this.activity);
            } else if (preference == freePreference) {
                sendFeedback(this.activity);
            } else if (preference == storePreference) {
                AppUtils.openPlayStore(this.activity, this.activity.getPackageName());
            } else if (preference == policyPreference) {
                // Opens the privacy-policy URL from resources in a Custom Tab whose toolbar uses
                // the current primary colour and has a back-arrow close icon.
                String url = getActivity().getString(R.string.privacy_policy_link);
                Context context = this.activity;
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ThemeManager.getInstance().getPrimaryColor());
                    builder.setSecondaryToolbarColor(ThemeManager.getInstance().getPrimaryColor());
                    builder.addDefaultShareMenuItem();
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back_white_24dp));
                    builder.setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();
                    Uri uri = Uri.parse(url);
                    customTabsIntent.intent.setData(uri);
                    // Any exception while building or starting the tab is caught and shown to the
                    // user as a long toast.
                    ContextCompat.startActivity(context, customTabsIntent.intent, customTabsIntent.startAnimationBundle);
                } catch (Exception e) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.no_playstore_found), Toast.LENGTH_LONG);
                }
            }
            return false;
        }
    }

    /**
     * Created when the activity is created. ScreenStateReceiver is an inner class, so it can reach
     * the enclosing activity.
     */
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver();

    public class ScreenStateReceiver extends BroadcastReceiver {
        public ScreenStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_SCREEN_OFF is registered, but the action is still checked; a match sends
            // the user home through AppUtils with false.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                AppUtils.goToHome(SettingsActivity.this, false);
                Log.e("screen", "screen off");
            }
        }
    }
}
