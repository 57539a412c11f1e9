/*
 * Base activity that applies the stored theme and colours to the window, toolbar, status bar and
 * navigation bar, and runs the storage permission flow. onCreate reads the theme mode and sets the
 * matching style before the activity is created. Subclasses then call setupToolbar,
 * setStatusBarColor and setHeaderView after setting their layout. Permission results with request
 * code 2 go to a one-shot pendingCallback, or else to the activity itself when it implements
 * ActivityCallback. The pendingResume flag lets a subclass put off the permission prompt until the
 * next onResume.
 */
package us.syvitro.activities;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tools.applock.R;

import ui.theme.color.util.ColorResolver;
import app.settings.AppPreferences;
import app.settings.StoragePermissions;
import app.settings.StorageUtils;
import app.settings.ThemeManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected View headerView;
    protected SystemBarTintManager statusBarTint;
    /**
     * 1 means dark, as isDarkTheme checks, and any other value counts as light there.
     * loadThemeMode overwrites it in onCreate.
     */
    public int themeMode = 1;
    /**
     * Set by subclasses when a preference changes. onResume consumes it by calling showColorDialog
     * on Marshmallow and later.
     */
    protected boolean pendingResume = false;
    /**
     * Set in onCreate to this activity when the subclass implements ActivityCallback, otherwise
     * null. It receives permission results when no pendingCallback is waiting.
     */
    protected ActivityCallback listener;
    /** The callback a StoragePermissions caller handed in; it takes the next result once. */
    public ActivityCallback pendingCallback;

    /**
     * The default is "0". The dark flag is copied to ThemeSingleton.get().darkTheme so that it matches themeMode.
     */
    protected int loadThemeMode() {
        themeMode = AppPreferences.getInstance(this).getThemeMode("0");
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    /**
     * Starts the storage permission request, passing the stored flag that says whether it was
     * denied before, and returns whatever requestStoragePermission reports.
     */
    public boolean showColorDialog() {
        return new StoragePermissions().requestStoragePermission(this, AppPreferences.getInstance(this).isPermissionDenied(), listener);
    }

    /**
     * Precondition: view is non-null. On KitKat and later the header is made as tall as the status
     * bar when its params are margin params, and it is coloured through applyStatusBarTint either
     * way.
     */
    protected void setHeaderView(View view) {
        this.headerView = view;
        if (StorageUtils.isAtLeastKitKat()) {
            if (this.headerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) this.headerView.getLayoutParams()).height = StorageUtils.getStatusBarHeight(this);
                this.headerView.requestLayout();
            }
            applyStatusBarTint();
        }
    }

    /**
     * Requires the current layout to contain R.id.main_toolbar, so setContentView must already
     * have run. setSupportActionBar must come before getSupportActionBar, which would otherwise
     * return null here. The popup theme follows themeMode, and the toolbar is pushed below the
     * status bar.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (isDarkTheme()) {
            toolbar.setPopupTheme(R.style.PopUpThemeDark);
        } else {
            toolbar.setPopupTheme(R.style.PopUpThemeLight);
        }
        applyToolbarMargin(toolbar);
        getDelegate().setSupportActionBar(toolbar);
        int color = getPrimaryColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarColor(color);
    }

    public boolean isDarkTheme() {
        return this.themeMode == 1;
    }

    /**
     * Adds a top margin equal to the status bar height so the view starts below the status bar
     * area. The other three margins are reset to zero.
     */
    protected void applyToolbarMargin(View view) {
        if (StorageUtils.isAtLeastKitKat() && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(0, StorageUtils.getStatusBarHeight(this), 0, 0);
            view.requestLayout();
        }
    }

    /**
     * Asks again, always passing true as the denied flag.
     */
    protected void showPermissionDialog() {
        new StoragePermissions().requestStoragePermission(this, true, listener);
    }

    /**
     * Any exception from building the task description is printed and skipped, including a
     * ClassCastException when the launcher drawable is not a BitmapDrawable. The dialog colours
     * below are still set.
     */
    protected void applyTaskDescription() {
        int color = AppPreferences.getInstance(this).getPrimaryColor();
        if (StorageUtils.isAtLeastLollipop()) {
            try {
                setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), ((BitmapDrawable) androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_launcher)).getBitmap(), color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int accent = AppPreferences.getInstance(this).getAccentColor();
        // All three dialog button colours get the same resolved accent, while widgetColor takes
        // the raw stored value.
        ThemeSingleton.get().positiveColor = ColorResolver.resolve(this, accent);
        ThemeSingleton.get().neutralColor = ColorResolver.resolve(this, accent);
        ThemeSingleton.get().negativeColor = ColorResolver.resolve(this, accent);
        ThemeSingleton.get().widgetColor = accent;
    }

    /**
     * Requires setHeaderView to have set headerView first, or this throws a NullPointerException.
     * The tint overlay is made transparent only once setStatusBarColor has created it.
     */
    protected void applyStatusBarTint() {
        this.headerView.setBackgroundColor(getPrimaryColor());
        SystemBarTintManager systemBarTintManager = this.statusBarTint;
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
    }

    public void setToolbarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Acts on Lollipop and later only. The preference chooses between colouring the bar with the
     * given colour and clearing the system-bar flag.
     */
    public void applyNavigationBarTint(int color) {
        if (StorageUtils.isAtLeastLollipop()) {
            if (AppPreferences.getInstance(this).getBoolean("tinted_navigation_bar", Boolean.TRUE)) {
                // setNavigationBarColor has no effect without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                // The preference defaults to true.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(color);
                return;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * setTheme has to come before super.onCreate so the chosen style is in place before any view
     * is created. A mode other than 0 or 1 keeps the theme from the manifest.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        loadThemeMode();
        int mode = this.themeMode;
        if (mode == 0) {
            ThemeSingleton.get().darkTheme = false;
            setTheme(R.style.AppTheme_Light);
        } else if (mode == 1) {
            ThemeSingleton.get().darkTheme = true;
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(bundle);
        if (this instanceof ActivityCallback) {
            this.listener = (ActivityCallback) this;
        }
    }

    /**
     * Only request code 2 is handled. pendingCallback takes priority over listener and is cleared
     * before use, so it receives at most one result. A denied or empty result calls
     * showPermissionDialog. In every code-2 case the denied flag is then stored as true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 2) {
            return;
        }
        ActivityCallback activityCallback = this.pendingCallback != null ? this.pendingCallback : this.listener;
        this.pendingCallback = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (activityCallback != null) {
                activityCallback.onPermissionGranted(permissions[0]);
            }
        } else {
            showPermissionDialog();
        }
        AppPreferences.getInstance(this).setPermissionDenied(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Marshmallow the flag stays set, because runtime permissions do not apply there.
        if (this.pendingResume && StorageUtils.isAtLeastMarshmallow()) {
            showColorDialog();
            this.pendingResume = false;
        }
    }

    /**
     * On KitKat and later the tint manager is created on first use and then reused. The same
     * colour is also passed to the navigation bar.
     */
    public void setStatusBarColor(int color) {
        if (StorageUtils.isAtLeastKitKat()) {
            if (this.statusBarTint == null) {
                this.statusBarTint = new SystemBarTintManager(this);
            }
            if (AppPreferences.getInstance(this) == null) {
                throw null;
            }
            this.statusBarTint.setStatusBarTintColor(color);
            this.statusBarTint.setStatusBarTintEnabled(true);
            applyNavigationBarTint(color);
        }
    }

    /**
     * Read from ThemeManager, while applyTaskDescription and the preference handlers read
     * AppPreferences directly.
     */
    public int getPrimaryColor() {
        return ThemeManager.getInstance().getPrimaryColor();
    }

    /**
     * Implemented by subclasses. onPermissionGranted receives the first permission of a granted
     * code-2 request.
     */
    public interface ActivityCallback {
        void onPermissionGranted(String permission);

        void onPreferenceChanged(String key);
    }
}
