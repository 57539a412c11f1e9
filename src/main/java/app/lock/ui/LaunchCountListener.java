package app.lock.ui;

import android.content.SharedPreferences;

import e.a.b.g;

final class LaunchCountListener implements g.i {

    final SharedPreferences preferences;

    LaunchCountListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a(g dialog, e.a.b.b which) {
        SharedPreferences.Editor editor = preferences.edit();
        // Pushes the prompt back four launches: a count of 10 becomes 6, so the dialog returns
        // when the count reaches 10 again.
        editor.putLong("launch_count", preferences.getLong("launch_count", 0) - 4);
        editor.commit();
    }
}
