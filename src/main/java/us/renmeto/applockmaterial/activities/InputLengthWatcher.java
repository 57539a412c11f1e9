package us.renmeto.applockmaterial.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import e.a.b.g;

class InputLengthWatcher implements TextWatcher {
    final BaseLockActivity activity;
    final EditText input;
    final g dialog;

    InputLengthWatcher(BaseLockActivity activity, EditText input, g dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        e.a.b.b allow = e.a.b.b.POSITIVE;
        if (input.getText().toString().length() >= 2) {
            dialog.c(allow).setEnabled(true);
        } else {
            dialog.c(allow).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
