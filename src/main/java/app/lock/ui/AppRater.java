package app.lock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tools.applock.R;

import e.a.b.g;

import app.settings.DialogUtils;
import app.settings.ThemeManager;

public class AppRater {
    private static String appTitle;
    static String packageName;

    /**
     * Counts this launch and shows the rate prompt after at least 10 launches and one day; returns
     * true only when the dialog was handed to showDialogSafely.
     */
    public static boolean showRateDialogIfNeeded(Activity context) {
        packageName = context.getPackageName();
        appTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        boolean shown = false;
        final SharedPreferences prefs = context.getSharedPreferences(
                "apprater", 0);
        // After "dontshowagain" is set, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return shown;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch);

        // Get date of first launch
        Long date = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first-launch time has been stored yet.
        if (date == 0) {
            date = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date);
        }
        // Committed before the threshold check, so the count and the first-launch time persist
        // even when no dialog appears.
        editor.commit();
        // Wait for at least 10 launches and one day since the first launch
        if (launch >= 10 && System.currentTimeMillis() >= date + 24 * 60 * 60 * 1000) {
            g.a builder = new g.a(context);
            builder.f("If you enjoy using " + appTitle + ", please take a moment to rate the app. Thank you for your support!");
            builder.D("Rate " + appTitle);
            builder.l(context.getApplicationInfo().icon);
            builder.y("Rate Now");
            builder.w(new RateNowListener(prefs, context));
            builder.v(new LaunchCountListener(prefs));
            builder.s("Later");
            builder.u(new DontShowAgainListener(prefs));
            builder.r("Don't show again");

            g dialog = builder.b();
            DialogUtils.showDialogSafely(context, dialog);
            shown = true;
        }
        return shown;
    }

    public static void showFeedbackDialog(final Context context, int style, final String email) {
        e.d.a.c_2.a dialog = new e.d.a.c_2.a(context);
        dialog.I(style);
        dialog.J(4.0f);
        dialog.K("How was your experience with us?");
        dialog.L(ThemeManager.getInstance().themeChanged ? R.color.white : R.color.black);
        dialog.F("Not Now");
        dialog.C("Never");
        dialog.G(ThemeManager.getInstance().getAccentColor());
        dialog.D(ThemeManager.getInstance().getAccentColor());
        dialog.B("Submit Feedback");
        dialog.z("Tell us where we can improve");
        dialog.A("Submit");
        dialog.y("Cancel");
        dialog.H(ThemeManager.getInstance().getAccentColor());
        dialog.E(new e.d.a.c_2.a.a_2() {
            @Override
            public void a(String feedback) {
                // The app name goes into the mail subject as "Feedback for <name>".
                AppUtils.sendFeedbackEmail(context, feedback, email, context.getString(R.string.app_name));
            }
        });
        dialog.x().e();
    }

}
