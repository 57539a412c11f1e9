/*
 * Decides on each call whether to show a rate-the-app prompt, keeping its state in the private
 * "apprater" preferences: a launch counter, the time of the first call and a dontshowagain flag.
 * The prompt appears once the counter reaches 10 and at least a day has passed since the first
 * call; its three buttons hand those same preferences to listener classes that change them. A
 * separate feedback dialog mails whatever text the user submits through
 * AppUtils.sendFeedbackEmail.
 */
package app.lock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tools.applock.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;

import app.settings.DialogUtils;
import app.settings.ThemeManager;

public class AppRater {
    private static String appTitle;
    /**
     * Package-private and refreshed on every showRateDialogIfNeeded call; RateNowListener reads it
     * to build the store link.
     */
    static String packageName;

    public static boolean showRateDialogIfNeeded(Activity context) {
        packageName = context.getPackageName();
        appTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        boolean shown = false;
        final SharedPreferences prefs = context.getSharedPreferences(
                "apprater", Context.MODE_PRIVATE);
        // Once the flag is set the method returns false at once and stops counting launches.
        if (prefs.getBoolean("dontshowagain", false)) {
            return shown;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch);

        // Get date of first launch
        Long date = prefs.getLong("date_firstlaunch", 0);
        if (date == 0) {
            date = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date);
        }
        // Counter and date are committed before the check, so every call is recorded even when no
        // dialog is shown.
        editor.commit();
        // Wait for at least 10 launches and one day since the first launch
        if (launch >= 10 && System.currentTimeMillis() >= date + 24 * 60 * 60 * 1000) {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms; with the first call at time T, the tenth call
            // shows the prompt only if made at T + 86,400,000 or later, otherwise the first call
            // after that moment does.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content("If you enjoy using " + appTitle + ", please take a moment to rate the app. Thank you for your support!");
            builder.title("Rate " + appTitle);
            builder.iconRes(context.getApplicationInfo().icon);
            builder.positiveText("Rate Now");
            builder.onPositive(new RateNowListener(prefs, context));
            builder.onNeutral(new LaunchCountListener(prefs));
            builder.neutralText("Later");
            builder.onNegative(new DontShowAgainListener(prefs));
            builder.negativeText("Don't show again");

            MaterialDialog dialog = builder.build();
            DialogUtils.showDialogSafely(context, dialog);
            shown = true;
        }
        return shown;
    }

    public static void showFeedbackDialog(final Context context, int style, final String email) {
        RatingDialog.Builder builder = new RatingDialog.Builder(context);
        builder.session(style);
        builder.threshold(4.0f);
        builder.title("How was your experience with us?");
        // Title text is white when the theme manager reports a changed theme, black otherwise.
        builder.titleTextColor(ThemeManager.getInstance().themeChanged ? R.color.white : R.color.black);
        builder.positiveButtonText("Not Now");
        builder.negativeButtonText("Never");
        // The rating dialog takes colour resource ids (it resolves them itself), not colour values.
        builder.positiveButtonTextColor(R.color.default_accent_color);
        builder.negativeButtonTextColor(R.color.default_accent_color);
        builder.formTitle("Submit Feedback");
        builder.formHint("Tell us where we can improve");
        builder.formSubmitText("Submit");
        builder.formCancelText("Cancel");
        builder.ratingBarColor(R.color.default_accent_color);
        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String feedback) {
                AppUtils.sendFeedbackEmail(context, feedback, email, context.getString(R.string.app_name));
            }
        });
        builder.build().show();
    }

}
