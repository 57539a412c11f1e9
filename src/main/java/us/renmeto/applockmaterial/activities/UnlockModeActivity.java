/*
 * Settings screen for choosing unlock mode 0 (password) or 1 (pattern). It shows the matching
 * options fragment and marks the active button with a checked radio icon. Tapping the other mode's
 * button opens a lock setup screen through Navigator. Only a RESULT_OK result with request code 0
 * or 1 saves the new mode, redisplays it and sends an unlock_mode_changed broadcast. Like
 * ToolbarFabActivity, it sends the user home when the screen turns off while it exists.
 */
package us.renmeto.applockmaterial.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.settings.StorageUtils;
import app.settings.ThemeManager;

import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.fragments.PasswordOptionsFragment;
import us.renmeto.applockmaterial.fragments.PatternOptionsFragment;

public class UnlockModeActivity extends BaseAppLockActivity implements View.OnClickListener {

    /**
     * Mirrors the stored mode: loaded in onCreate and changed only in onActivityResult, so tapping
     * a button does not switch it by itself.
     */
    private int unlockMode;
    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();
    private AppCompatButton passwordButton, patternButton;

    /**
     * The mode is saved before the broadcast goes out, so the stored value is already updated when
     * the broadcast is sent.
     */
    private void saveUnlockMode() {
        SettingsStore.getInstance(this).setUnlockMode(unlockMode);
        showModeFragment(unlockMode);
        Intent intent = new Intent("unlock_mode_changed");
        sendBroadcast(intent);
    }

    private void showModeFragment(int mode) {
        // Values other than 0 and 1 leave both the fragment and the button icons unchanged.
        switch (mode) {
            case 0:
                AppUtils.replaceFragment(this, new PasswordOptionsFragment());
                setButtonIcon(passwordButton, R.drawable.ic_radio_button_checked_white_24dp);
                setButtonIcon(patternButton, R.drawable.ic_radio_button_unchecked_white_24dp);
                break;
            case 1:
                AppUtils.replaceFragment(this, new PatternOptionsFragment());
                setButtonIcon(passwordButton, R.drawable.ic_radio_button_unchecked_white_24dp);
                setButtonIcon(patternButton, R.drawable.ic_radio_button_checked_white_24dp);
                break;
        }
    }

    private void setButtonIcon(AppCompatButton button, int resId)
    {
        // Places the icon on the start edge where relative drawables are supported, otherwise on
        // the left edge.
        if (StorageUtils.supportsRelativeDrawables())
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        else
            button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 0 selects password mode and 1 selects pattern mode; any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                unlockMode = 0;
                saveUnlockMode();
                break;
            case 1:
                unlockMode = 1;
                saveUnlockMode();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the mode that is already active does nothing. Otherwise the password button
            // opens the change-lock screen and the pattern button opens the create-lock screen,
            // both with a null argument.
            case R.id.btn_password:
                if (unlockMode == 0) {
                    return;
                } else {
                    Navigator.openChangeLock(this, null);
                }
                break;
            case R.id.btn_pattern:
                if (unlockMode == 1) {
                    return;
                } else {
                    Navigator.openCreateLock(this, null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_mode);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.unlock_settings);
        setStatusBarColor(getPrimaryColor());

        // The buttons must be looked up before showModeFragment runs, because it sets their icons.
        passwordButton = findViewById(R.id.btn_password);
        patternButton = findViewById(R.id.btn_pattern);
        patternButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
        passwordButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));

        passwordButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);

        unlockMode = SettingsStore.getInstance(this).getUnlockMode();
        showModeFragment(unlockMode);

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole lifetime, including while it is in the background.
        IntentFilter screenStateFilter = new IntentFilter(
                "android.intent.action.SCREEN_OFF");
        registerReceiver(screenStateReceiver, screenStateFilter);
    }

    @Override
    protected void onDestroy() {
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key, and the call still falls through to the
            // superclass handler.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner receiver, so it can pass this activity to AppUtils.goToHome when a
     * SCREEN_OFF broadcast arrives.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                AppUtils.goToHome(UnlockModeActivity.this, false);
                Log.e("screen", "screen off");
            }
        }
    }
}
