package app.lock.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class RateNowListener implements MaterialDialog.SingleButtonCallback {

    private final SharedPreferences preferences;
    private final Activity activity;

    RateNowListener(SharedPreferences preferences, Activity activity) {
        this.preferences = preferences;
        this.activity = activity;

    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The flag is committed before the activity starts, so it is stored even if starting the
        // store link fails.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dontshowagain", true);
        editor.commit();

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + AppRater.packageName)));
    }
}
