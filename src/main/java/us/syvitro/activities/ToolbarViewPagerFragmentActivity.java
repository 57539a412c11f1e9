/*
 * Activity that hosts a subclass-supplied pager fragment under a themed toolbar with a home
 * button. It reacts to preference changes by redrawing the navigation bar or recreating itself. It
 * reacts to colour-change broadcasts by restyling the bars, the toolbar and the tab indicator. Its
 * colour receiver is registered with LocalBroadcastManager, so only broadcasts sent through that
 * manager reach it, while the refresh broadcasts it sends go through Context.sendBroadcast.
 */
package us.syvitro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.settings.AppPreferences;
import app.ui.base.ViewPagerTabFragment;

public abstract class ToolbarViewPagerFragmentActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, BaseActivity.ActivityCallback {
    /**
     * Exists between onCreate and onDestroy, and is registered only with the local broadcast
     * manager.
     */
    private ViewPagerThemeReceiver themeReceiver;

    protected abstract Fragment createPagerFragment();

    protected abstract void onAccentColorChanged(int color);

    /**
     * The status bar, navigation bar and toolbar take color, while the header takes
     * getPrimaryColor() through applyStatusBarTint.
     */
    public void applyPrimaryColor(int color) {
        setStatusBarColor(color);
        applyStatusBarTint();
        setToolbarColor(color);
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    /**
     * Lets the subclass apply the accent, then asks other parts of the app to refresh through a
     * global broadcast.
     */
    public void applyAccentColor(int color) {
        onAccentColorChanged(color);
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    /**
     * The header view is set again each time a fragment is placed, which also recolours it through
     * applyStatusBarTint.
     */
    protected void setContentFragment(Fragment fragment) {
        AppUtils.replaceFragment(this, fragment);
        setHeaderView(findViewById(R.id.dummy));
    }

    /**
     * Only shows the home icon, since the up arrow itself is enabled in setupToolbar. Does nothing
     * if no action bar is installed.
     */
    public void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Any granted storage permission sends the global refresh_app broadcast.
        sendBroadcast(new Intent("refresh_app"));
    }

    @Override
    public void onPreferenceChanged(String key) {
        // BaseActivity.onResume later sees this flag and shows the permission prompt once.
        this.pendingResume = true;
    }

    /**
     * Uses the same layout as the drawer activity, so it needs R.id.main_toolbar and R.id.dummy as
     * well.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_toolbar_drawer);
        applyTaskDescription();
        setupToolbar();
        // Runs after setupToolbar, which installs the toolbar that getSupportActionBar() returns.
        enableHomeUp();
        setStatusBarColor(getPrimaryColor());
        setContentFragment(createPagerFragment());
        AppPreferences.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
        this.themeReceiver = new ViewPagerThemeReceiver();
        IntentFilter intentFilter = new IntentFilter("theme_color_changed");
        intentFilter.addAction("accent_color_changed");
        // Registered through LocalBroadcastManager.getInstance(this). It must be removed through the same call in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.themeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.themeReceiver);
        AppPreferences.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both tinted_status_bar and base_theme need recreate, because the theme is applied in
        // onCreate. Other keys are ignored.
        // Cleared preferences report a null key, which is ignored too.
        if (key == null) {
            return;
        }
        switch (key) {
            case "tinted_navigation_bar":
                applyNavigationBarTint(AppPreferences.getInstance(this).getPrimaryColor());
                break;
            case "tinted_status_bar":
                recreate();
                break;
            case "base_theme":
                // Refreshes themeMode and the dialog dark flag before recreate, which runs
                // onCreate again with the new value.
                loadThemeMode();
                recreate();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives only local broadcasts for the two colour actions, and each takes its colour from
     * the color extra.
     */
    private class ViewPagerThemeReceiver extends BroadcastReceiver {
        private ViewPagerThemeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Color.RED is used when there is no "color" extra.
                int primaryColor = intent.getIntExtra("color", Color.RED);
                // Applying the primary colour also sends refresh_app_ui. The content fragment
                // restyles itself only if it is a ViewPagerTabFragment.
                ToolbarViewPagerFragmentActivity.this.applyPrimaryColor(primaryColor);
                Fragment fragment = ToolbarViewPagerFragmentActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && (fragment instanceof ViewPagerTabFragment)) {
                    ((ViewPagerTabFragment) fragment).applyTheme();
                }
            } else if ("accent_color_changed".equals(action)) {
                int accentColor = intent.getIntExtra("color", Color.RED);
                // The accent is applied and the refresh broadcast is sent before the tab
                // indicator takes the colour.
                ToolbarViewPagerFragmentActivity.this.applyAccentColor(accentColor);
                Fragment fragment = ToolbarViewPagerFragmentActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && (fragment instanceof ViewPagerTabFragment)) {
                    ((ViewPagerTabFragment) fragment).setIndicatorColor(accentColor);
                }
            }
        }
    }
}
