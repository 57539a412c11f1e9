/*
 * Handles "Later" by lowering launch_count by 4 and committing; from 10 it becomes 6, so the
 * prompt returns after four more launches, since the first-launch date is left untouched.
 */
package app.lock.ui;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LaunchCountListener implements MaterialDialog.SingleButtonCallback {

    final SharedPreferences preferences;

    LaunchCountListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("launch_count", preferences.getLong("launch_count", 0) - 4);
        editor.commit();
    }
}
