package us.renmeto.applockmaterial.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.tools.applock.R;

import app.lock.ui.AppUtils;

import us.renmeto.applockmaterial.fragments.ThemeFragment;

/**
 * The lock screen themes, opened from the main screen's select-theme menu: ThemeFragment in
 * R.id.container under the toolbar.
 */
public class ThemeDrawableActivity extends BaseAppLockActivity {

    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fab_toolbar);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.theme);
        setStatusBarColor(getPrimaryColor());

        AppUtils.replaceFragment(this, new ThemeFragment());

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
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
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                AppUtils.goToHome(ThemeDrawableActivity.this, false);
                Log.e("screen", "screen off");
            }
        }
    }
}
