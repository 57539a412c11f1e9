package app.settings;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The cancel choice of the write access dialog: it only closes the dialog.
 */
final class EmptyListener implements MaterialDialog.SingleButtonCallback {

    /**
     * The holder is not kept: closing the dialog needs neither its fragment nor its activity.
     */
    EmptyListener(ActivityFragmentHolder holder) {
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
    }
}
