/*
 * Dialog button handler that stores the string it was built with as the security answer through
 * SettingsStore, then closes the dialog.
 */
package us.renmeto.applockmaterial.activities;

import android.content.Context;
import android.content.DialogInterface;

import us.renmeto.applockmaterial.core.SettingsStore;

class SaveAnswerClickListener implements DialogInterface.OnClickListener {

    final AlertDialogActivity activity;
    final Context context;
    /**
     * Fixed at construction and passed to saveAnswer on click; nothing typed in the dialog is read
     * here.
     */
    final String password;

    SaveAnswerClickListener(AlertDialogActivity activity, Context context, String password) {
        this.activity = activity;
        this.context = context;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SettingsStore.getInstance(context).saveAnswer(password);
        dialog.dismiss();
    }
}
