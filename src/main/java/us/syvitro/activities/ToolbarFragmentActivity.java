package us.syvitro.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tools.applock.R;

import app.lock.ui.AppUtils;

/**
 * Hosts one content fragment in R.id.container under the toolbar of the subclass's layout. The
 * layout must provide R.id.main_toolbar, R.id.container and R.id.dummy.
 */
public abstract class ToolbarFragmentActivity extends BaseActivity {

    protected abstract int getLayoutId();

    /**
     * Called after the toolbar is set up, so it may set the title.
     */
    protected abstract Fragment createContentFragment();

    /**
     * Called once in onCreate before the content fragment is added; subclasses colour the bars
     * and register their screen-off receiver here, and unregister it in onDestroy.
     */
    protected abstract void setupScreenReceiver();

    /**
     * Loads the theme mode that onCreate applies.
     */
    protected abstract int getThemeColor();

    @Override
    protected int loadThemeMode() {
        return getThemeColor();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        applyTaskDescription();
        setupToolbar();
        setupScreenReceiver();
        AppUtils.replaceFragment(this, createContentFragment());
        setHeaderView(findViewById(R.id.dummy));
    }
}
