/*
 * Drawer-based activity that puts a subclass-supplied content fragment in R.id.container and a
 * navigation drawer fragment in R.id.fragment_drawer. It listens to shared preference changes,
 * redrawing the navigation bar or recreating itself. It also listens to broadcasts carrying new
 * primary or accent colours, which it applies to the bars, the toolbar and the content fragment.
 * Both listeners are registered in onCreate and removed in onDestroy. Back first closes an open
 * drawer and only then falls through to the usual back handling.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tools.applock.R;

import app.settings.AppPreferences;
import app.ui.base.NavigationDrawerFragment;
import app.ui.base.ViewPagerTabFragment;

public abstract class ToolbarFragmentDrawerActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, BaseActivity.ActivityCallback {
    protected NavigationDrawerFragment drawerFragment;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it exists only between
     * those two calls.
     */
    private DrawerThemeReceiver themeReceiver;

    protected abstract void onAccentColorChanged(int color);

    protected abstract Fragment createContentFragment();

    protected abstract NavigationDrawerFragment createDrawerFragment();

    protected abstract Bundle getFragmentArgs();

    /**
     * The status bar, navigation bar and toolbar take color, while the header takes
     * getPrimaryColor() through applyStatusBarTint. A refresh_app_ui broadcast follows for other
     * listeners.
     */
    public void applyPrimaryColor(int color) {
        setStatusBarColor(color);
        applyStatusBarTint();
        setToolbarColor(color);
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    protected void closeDrawerIfOpen() {
        NavigationDrawerFragment navigationDrawerFragment = this.drawerFragment;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.closeDrawer();
        }
    }

    /**
     * False whenever no drawer fragment exists yet.
     */
    protected boolean isDrawerOpen() {
        NavigationDrawerFragment navigationDrawerFragment = this.drawerFragment;
        return navigationDrawerFragment != null && navigationDrawerFragment.isDrawerOpen();
    }

    /**
     * Any granted storage permission triggers a global refresh_app broadcast.
     */
    @Override
    public void onPermissionGranted(String permission) {
        sendBroadcast(new Intent("refresh_app"));
    }

    /**
     * Puts off the permission prompt: BaseActivity.onResume sees pendingResume and calls
     * showColorDialog once.
     */
    @Override
    public void onPreferenceChanged(String key) {
        this.pendingResume = true;
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back goes to closeDrawer and the activity stays.
        if ((this.drawerFragment != null && this.drawerFragment.isDrawerOpen())) {
            NavigationDrawerFragment navigationDrawerFragment = this.drawerFragment;
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.closeDrawer();
                return;
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * The order matters here. The layout must be set before setupToolbar looks up the toolbar and
     * before setHeaderView looks up R.id.dummy. The theme was already chosen in
     * BaseActivity.onCreate.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_toolbar_drawer);
        applyTaskDescription();
        setupToolbar();
        setStatusBarColor(getPrimaryColor());
        Fragment contentFragment = createContentFragment();
        FragmentTransaction contentTransaction = getSupportFragmentManager().beginTransaction();
        contentTransaction.replace(R.id.container, contentFragment);
        contentTransaction.commit();
        setHeaderView(findViewById(R.id.dummy));
        // Arguments are attached before the fragment is added, so the drawer fragment can read
        // them when it is created.
        this.drawerFragment = createDrawerFragment();
        this.drawerFragment.setArguments(getFragmentArgs());
        FragmentTransaction drawerTransaction = getSupportFragmentManager().beginTransaction();
        drawerTransaction.replace(R.id.fragment_drawer, this.drawerFragment);
        drawerTransaction.commit();
        AppPreferences.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
        this.themeReceiver = new DrawerThemeReceiver();
        IntentFilter intentFilter = new IntentFilter("theme_color_changed");
        intentFilter.addAction("accent_color_changed");
        // Registered on the Context, so broadcasts sent with sendBroadcast reach it. The same
        // receiver object must be unregistered in onDestroy.
        registerReceiver(this.themeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate. Without this, the receiver and the preference
        // listener would keep referring to a destroyed activity.
        unregisterReceiver(this.themeReceiver);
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
        // Both tinted_status_bar and base_theme need recreate, because the theme is applied only
        // in onCreate. Any other key is ignored.
        // Cleared preferences report a null key, which is ignored too.
        if (key == null) {
            return;
        }
        switch (key) {
            case "tinted_navigation_bar":
                // Redraws the navigation bar at once with the stored primary colour.
                // applyNavigationBarTint reads the new flag itself.
                applyNavigationBarTint(AppPreferences.getInstance(this).getPrimaryColor());
                break;
            case "tinted_status_bar":
                recreate();
                break;
            case "base_theme":
                // Updates themeMode and the ThemeSingleton flag straight away, before the recreated activity
                // reads them again.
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
     * Handles the two colour actions registered in onCreate and ignores any other action.
     */
    private class DrawerThemeReceiver extends BroadcastReceiver {
        private DrawerThemeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Color.RED is used when the intent carries no "color" extra.
                int primaryColor = intent.getIntExtra("color", Color.RED);
                // The content fragment is restyled only when it is a ViewPagerTabFragment. Other
                // fragments, or an empty container, are skipped.
                ToolbarFragmentDrawerActivity.this.applyPrimaryColor(primaryColor);
                Fragment fragment = ToolbarFragmentDrawerActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && (fragment instanceof ViewPagerTabFragment)) {
                    ((ViewPagerTabFragment) fragment).applyTheme();
                    return;
                }
                return;
            }
            if ("accent_color_changed".equals(action)) {
                int accentColor = intent.getIntExtra("color", Color.RED);
                // Unlike the primary-colour path, no bar colours change here. The subclass applies
                // the accent, and the app-wide refresh broadcast follows.
                ToolbarFragmentDrawerActivity.this.onAccentColorChanged(accentColor);
                ToolbarFragmentDrawerActivity.this.sendBroadcast(new Intent("refresh_app_ui"));
                Fragment fragment = ToolbarFragmentDrawerActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && (fragment instanceof ViewPagerTabFragment)) {
                    ((ViewPagerTabFragment) fragment).setIndicatorColor(accentColor);
                }
            }
        }
    }
}
