/*
 * Text watcher that keeps a MaterialDialog's positive button enabled only while the watched
 * EditText holds at least two characters.
 */
package us.renmeto.applockmaterial.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class InputLengthWatcher implements TextWatcher {
    final BaseLockActivity activity;
    final EditText input;
    final MaterialDialog dialog;

    InputLengthWatcher(BaseLockActivity activity, EditText input, MaterialDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        DialogAction allow = DialogAction.POSITIVE;
        // Reads the field itself rather than s and re-checks on every edit, including deletions:
        // one character disables the button, two or more enable it.
        if (input.getText().toString().length() >= 2) {
            dialog.getActionButton(allow).setEnabled(true);
        } else {
            dialog.getActionButton(allow).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
