/*
 * Handles the prompt's "Don't show again" button by committing dontshowagain = true to the
 * preferences it was given, which makes every later showRateDialogIfNeeded call return early
 * without counting launches.
 */
package app.lock.ui;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DontShowAgainListener implements MaterialDialog.SingleButtonCallback {

    final SharedPreferences preferences;

    DontShowAgainListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
         SharedPreferences.Editor editor = preferences.edit();
         editor.putBoolean("dontshowagain", true);
         editor.commit();
    }
}
