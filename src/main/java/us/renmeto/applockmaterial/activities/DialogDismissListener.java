/*
 * Click handler for a dialog button that only dismisses the dialog; the stored activity reference
 * is not used by the click.
 */
package us.renmeto.applockmaterial.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final AlertDialogActivity activity;

    DialogDismissListener(AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
