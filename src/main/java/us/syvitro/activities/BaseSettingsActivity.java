/*
 * Abstract base for settings screens that opens colour pickers for the primary colour (type 0) or
 * the accent colour (any other type) and passes the choice back. Subclasses implement the two
 * selection hooks. The toolbar's home button behaves like back, which pops the fragment back stack
 * or closes the activity.
 */
package us.syvitro.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.SimpleColorPickerDialog;
import app.settings.AppPreferences;

public abstract class BaseSettingsActivity extends BaseActivity {
    /**
     * Called with the chosen colour and its palette position when a type-0 pick completes through
     * showColorPickerDialog.
     */
    protected abstract void onPrimaryColorSelected(int color, int position);

    protected abstract void onSecondaryColorSelected(int color, int position);

    protected abstract void refreshSettings();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's home button is handled here, and it acts like the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * The dialog opens at the stored palette position: the primary position for type 0, otherwise
     * the accent position, which defaults to 5. The selection is delivered through
     * ColorChangeCallback, not through the hooks in this class.
     */
    public void showColorChooser(int type, final SimpleColorPickerDialog.SimpleColorListener simpleColorListener) {
        int position;
        if (type == 0) {
            position = AppPreferences.getInstance(this).getPrimaryColorPosition();
        } else {
            position = AppPreferences.getInstance(this).getInt("accent_color_position", 5);
        }
        // A finishing activity gets no dialog, and the listener is then never called.
        if (!isFinishing()) {
            new ColorPickerDialog().show(this, position, new ColorChangeCallback(this, type, simpleColorListener), true);
        }
    }

    /**
     * Uses the same starting position as showColorChooser. The selection goes first to this
     * class's hook for the type, then to the caller's listener if one was given.
     */
    public void showColorPickerDialog(final int type, final SimpleColorPickerDialog.SimpleColorListener simpleColorListener) {
        int position;
        if (type == 0) {
            position = AppPreferences.getInstance(this).getPrimaryColorPosition();
        } else {
            position = AppPreferences.getInstance(this).getInt("accent_color_position", 5);
        }
        if (!isFinishing()) {
            new SimpleColorPickerDialog().show(this, position, new SimpleColorPickerDialog.SimpleColorListener() {
                @Override
                public void onColorSelected(int position, int primaryColor, int secondaryColor) {
                    if (type == 0) {
                        BaseSettingsActivity.this.onPrimaryColorSelected(primaryColor, position);
                    } else {
                        // The hook for non-zero types also receives primaryColor, the dialog's
                        // first colour argument. secondaryColor reaches only the caller's
                        // listener.
                        BaseSettingsActivity.this.onSecondaryColorSelected(primaryColor, position);
                    }
                    if (simpleColorListener != null) {
                        simpleColorListener.onColorSelected(position, primaryColor, secondaryColor);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // If fragmentManager.getBackStackEntryCount() returns 0, the activity finishes. Otherwise fragmentManager.popBackStack() is tried, and any exception
        // it throws also finishes the activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        try {
            fragmentManager.popBackStack();
        } catch (Exception unused) {
            finish();
        }
    }
}
