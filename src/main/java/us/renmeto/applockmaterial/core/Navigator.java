/*
 * Static helpers that start and stop the detector service, check and request usage-access
 * permission, and launch the lock screens. The stored lock type from SettingsStore picks the
 * screen: 0 opens the PIN activity, and any other value opens the pattern activity. Launch methods
 * pass their mode as an intent action string (action_create, action_change, action_change_hint,
 * action_compare), plus extras naming the locked package and activity. Those started for a result
 * use request code 1 for creating a lock, and 0 for changing the lock or the hint.
 */
package us.renmeto.applockmaterial.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.tools.applock.R;

import java.util.List;

import app.lock.ui.AppUtils;
import app.settings.StorageUtils;

import us.renmeto.applockmaterial.MainActivity;
import us.renmeto.applockmaterial.activities.LockCheckerActivity;
import us.renmeto.applockmaterial.activities.LockCreatorActivity;
import us.renmeto.applockmaterial.activities.NewPatternActivity;
import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.services.DetectorService;

public class Navigator extends StorageUtils {

    /**
     * Uses plain startService. startDetectorCompat picks the foreground variant on newer platform
     * versions.
     */
    public static void startDetector(Context context) {
        context.startService(new Intent(context, DetectorService.class));
    }

    public static void stopDetector(Context context) {
        context.stopService(new Intent(context, DetectorService.class));
    }

    // Usage access is treated as granted when any usage stats come back for the last minute.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageAccess(Context context) {
        // Below Lollipop MR1 no check is made, and access counts as granted. The window reaches
        // 1000 * 60 * 1 = 60,000 ms back from now. Without the permission the query comes back
        // empty, so a device with no recorded app activity in that minute also reads as not
        // granted.
        if (!isAtLeastLollipopMr1()) {
            return true;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                System.currentTimeMillis() - 1000 * 60 * 1, System.currentTimeMillis());
        return !queryUsageStats.isEmpty();
    }

    /**
     * flags are passed straight to getApplicationInfo. A package that isn't installed yields the
     * text (unknown) instead of an exception.
     */
    public static String getAppLabel(Context context, String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appInfo != null ? (String) pm.getApplicationLabel(appInfo) : "(unknown)";
    }

    /**
     * Lock type 0 maps to the PIN screen and every other value to the pattern screen, the same
     * choice openPatternCompare makes.
     */
    public static Class<?> getLockScreenClass(Context context) {
        if (SettingsStore.get(context).getLockType() == 0) {
            return NewPinActivity.class;
        } else {
            return NewPatternActivity.class;
        }
    }


    public static Class<?> getCheckerClass(Context context) {
        // isPatternLock reads the same stored lock kind as getLockType; LockCheckerActivity routes
        // both kinds to their lock screen.
        if (SettingsStore.get(context).isPatternLock()) {
            return LockCheckerActivity.class;
        } else {
            return LockCheckerActivity.class;
        }
    }


    /**
     * Shows a dialog that can't be cancelled by back or outside taps; only the positive button has
     * a handler. On Lollipop MR1 and later, that button shows a help toast and opens the system
     * usage-access settings. FLAG_ACTIVITY_NEW_TASK is set because context need not be an
     * activity, and any exception from starting the screen is printed and swallowed.
     */
    public static void showUsageAccessDialog(final Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getResources().getString(R.string.start_usage_access_permission));
        builder.cancelable(false);
        builder.positiveText(R.string.allow);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (isAtLeastLollipopMr1()) {
                    try {
                        AppUtils.showToast(context, context.getResources().getString(R.string.start_accessibility_help), Toast.LENGTH_LONG);
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    public static void startDetectorCompat(Context context) {
        // From Oreo on, a service started while the app is in the background must go through
        // startForegroundService. That obliges the service to call startForeground soon after.
        // Older versions use startService.
        if (isAtLeastOreo()) {
            context.startForegroundService(new Intent(context, DetectorService.class));
        } else {
            context.startService(new Intent(context, DetectorService.class));
        }
    }


    /**
     * Starts LockCreatorActivity in hint-change mode. The result comes back to activity with
     * request code 0, the same code openChangeLock uses, so only the action differs between them.
     */
    public static void openHintCreator(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, LockCreatorActivity.class);
        intent.setAction("action_change_hint");
        activity.startActivityForResult(intent, 0);
    }


    public static void openPatternCompare(Context context, String packageName, String activityName) {
        Class<?> lock = SettingsStore.get(context).getLockType() == 0 ? NewPinActivity.class : NewPatternActivity.class;

        Intent intent = new Intent(context, lock);
        // NEW_TASK lets this start from a non-activity context such as a service. CLEAR_TASK
        // removes any activities already in that task, so the lock screen starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra keys are plain strings, spaces included, and must be spelled exactly the same
        // wherever they are read.
        intent.putExtra("locked activity name", activityName);
        intent.putExtra("locked package name", packageName);
        intent.putExtra("isOurPackage", false);
        intent.setAction("action_compare");
        context.startActivity(intent);
    }

    public static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Always opens the pattern screen, whatever lock type is stored. It runs in create mode for
     * this app's own package, with an empty activity name and the forget option off, and returns
     * its result with request code 1.
     */
    public static void openCreateLock(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, NewPatternActivity.class);
        intent.putExtra("locked activity name", "");
        intent.putExtra("locked package name", activity.getPackageName());
        intent.putExtra("isOurPackage", false);
        intent.putExtra("showForget", false);
        intent.setAction("action_create");
        activity.startActivityForResult(intent, 1);
    }

    public static void openChangeLock(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, LockCreatorActivity.class);
        intent.setAction("action_change");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Not started for a result, so nothing comes back to the caller.
     */
    public static void openLockCreator(Context context) {
        Intent intent = new Intent(context, LockCreatorActivity.class);
        intent.setAction("action_create");
        context.startActivity(intent);
    }
}
