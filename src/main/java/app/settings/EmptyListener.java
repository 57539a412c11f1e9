package app.settings;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The cancel choice of the write access dialog: it only closes the dialog, and nothing is asked
 * of the holder's fragment or activity.
 */
final class EmptyListener implements MaterialDialog.SingleButtonCallback {

    final ActivityFragmentHolder holder;

    EmptyListener(ActivityFragmentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
    }
}
