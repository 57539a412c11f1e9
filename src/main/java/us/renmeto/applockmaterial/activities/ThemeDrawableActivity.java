/*
 * Shows the lock screen theme picker: it sets the toolbar-and-FAB layout, titles and colours the
 * bar, then adds a ThemeFragment as the content.
 */
package us.renmeto.applockmaterial.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.tools.applock.R;

import app.lock.ui.AppUtils;

import us.renmeto.applockmaterial.fragments.ThemeFragment;

/**
 * The lock screen themes, opened from the main screen's select-theme menu: ThemeFragment in
 * R.id.container under the toolbar.
 */
public class ThemeDrawableActivity extends BaseAppLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fab_toolbar);
        // getSupportActionBar on the next line relies on setupToolbar having installed the toolbar
        // as the action bar.
        setupToolbar();
        getSupportActionBar().setTitle(R.string.theme);
        setStatusBarColor(getPrimaryColor());

        AppUtils.replaceFragment(this, new ThemeFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and is consumed here, so the superclass never sees
        // it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
