/*
 * Dismiss handler that finishes the owning AlertDialogActivity once its dialog closes, so the
 * activity ends together with its dialog.
 */
package us.renmeto.applockmaterial.activities;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnDismissListener{

    final AlertDialogActivity activity;

    DialogFinishListener(AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
