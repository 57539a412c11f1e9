/*
 * Wraps a MaterialCab contextual bar built on the activity's cab stub. The bar is themed dark when
 * ThemeManager's themeChanged flag is set and light otherwise, and is tinted with the theme color
 * from ThemePreferences. create must run first: the setters quietly do nothing without a bar, but
 * setListener starts the bar directly. Once started, the bar's callbacks go to an inner class that
 * forwards finish and item clicks to the listener, cast to ProfileListFragment.
 */
package app.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialcab.MaterialCab;

import com.tools.applock.R;

import app.settings.ThemeManager;
import app.settings.ThemePreferences;

import us.renmeto.applockmaterial.fragments.ProfileListFragment;

public class ContextBarHelper implements ContextBar {

    private MaterialCab contextBar;
    private ContextBarListener listener;

    /**
     * Returns this so setters can be chained; each call replaces any bar built earlier.
     */
    public ContextBar create(AppCompatActivity activity, int stubId) {
        MaterialCab cab;
        int themeRes;
        if (ThemeManager.getInstance().themeChanged)
            themeRes = R.style.ThemeOverlay_AppCompat_Dark;
        else
            themeRes = R.style.ThemeOverlay_AppCompat_Light;
            cab = new MaterialCab(activity, R.id.cab_stub);
            cab.setTheme(themeRes);
            cab.setContentInsetStartRes(R.dimen.mcab_default_content_inset);
        cab.setBackgroundColor(ThemePreferences.getInstance(activity).getThemeColor());
        cab.setCloseDrawableRes(R.drawable.mcab_nav_back);
        contextBar = cab;
        return this;
    }

    public void finish() {
        if (contextBar != null)
            contextBar.finish();
    }

    public ContextBar setBackgroundColor(int color) {
        if (contextBar != null)
            contextBar.setBackgroundColor(color);
        return this;
    }

    public ContextBar setMenuRes(int menuRes) {
        if (contextBar != null)
            contextBar.setMenu(menuRes);
        return this;
    }

    public ContextBar setTitle(String title) {
        if (contextBar != null)
            contextBar.setTitle(title);
        return this;
    }

    public ContextBar setListener(AppCompatActivity activity, ContextBarListener listener) {
        // The listener is stored before start so that the callback sees it from the bar's first
        // event.
        this.listener = listener;
        contextBar.start(new ContextBarCallback());
        return this;
    }

    private final class ContextBarCallback implements MaterialCab.Callback {

        @Override
        public boolean onCabCreated(MaterialCab materialContextBar, Menu menu) {
            // Creation is reported as handled only when a listener is set.
            if (listener != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onCabFinished(MaterialCab materialContextBar) {
            // Any listener here must be a ProfileListFragment, or the cast throws
            // ClassCastException; the same holds for item clicks below.
            if (listener != null) {
                ((ProfileListFragment) listener).onDestroyActionMode(ContextBarHelper.this);
                return true;
            }

            return false;
        }

        @Override
        public boolean onCabItemClicked(MenuItem item) {
            if (listener != null) {
                return ((ProfileListFragment) listener).onActionItemClicked(item);
            }
            return false;
        }
    }

}
