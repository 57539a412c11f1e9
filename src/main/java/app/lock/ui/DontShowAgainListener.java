package app.lock.ui;

import android.content.SharedPreferences;

import e.a.b.g;

final class DontShowAgainListener implements g.i {

    final SharedPreferences preferences;

    DontShowAgainListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a(g dialog, e.a.b.b which) {
         SharedPreferences.Editor editor = preferences.edit();
         // Once this flag is set, AppRater neither counts launches nor prompts again.
         editor.putBoolean("dontshowagain", true);
         editor.commit();
    }
}
