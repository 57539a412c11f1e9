/*
 * Dialog button callback that compares the typed answer with the stored security answer. On a
 * match it shows the stored password or pattern in a message dialog, and on a mismatch it shows a
 * retry message.
 */
package us.renmeto.applockmaterial.activities;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.applockmaterial.core.SettingsStore;

class SecurityAnswerCheckListener implements MaterialDialog.SingleButtonCallback {
    final BaseLockActivity activity;
    final EditText answerInput;
    final int mode;

    SecurityAnswerCheckListener(BaseLockActivity activity, EditText answerInput, int mode) {
        this.activity = activity;
        this.answerInput = answerInput;
        this.mode = mode;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        String answer = answerInput.getText().toString();
        // An empty field leaves the dialog open and does nothing, so the user can keep typing.
        if (!answer.equals("")) {
            dialog.dismiss();
            if (SettingsStore.getInstance(activity).checkSecurityAnswer(answer)) {
                // Mode 0 shows the stored password; any other mode value shows the stored pattern.
                if (mode == 0) {
                    activity.showMessageDialog("Password", "Your Password is "
                            + SettingsStore.getInstance(activity).getPassword());
                } else {
                    activity.showMessageDialog("Password", "Your Pattern is "
                            + SettingsStore.getInstance(activity).getPattern());
                }
            } else {
                activity.showMessageDialog("Password", "Your answer does not match the saved answer, please try again.");
            }
        }
    }
}
