package us.renmeto.applockmaterial.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

import app.lock.ui.AppUtils;
import app.settings.StorageUtils;

import us.renmeto.applockmaterial.activities.AlertDialogActivity;
import us.renmeto.applockmaterial.core.ForegroundAppDetector;
import us.renmeto.applockmaterial.core.SettingsStore;

/**
 * Keeps the lock running: polls the app in front a few times a second on its own thread and hands
 * every change of package or activity to a ForegroundAppDetector, which opens the lock screen for
 * a locked package. With "lock_new_app" on, a newly installed package opens the lock-it dialog.
 */
@SuppressWarnings("deprecation")
public class DetectorService extends Service {

    private static final long POLL_INTERVAL_MS = 250;
    // Usage events older than this are not looked at; the front app stays as last seen.
    private static final long EVENT_WINDOW_MS = 5000;

    private HandlerThread detectorThread;
    private Handler handler;
    private volatile ForegroundAppDetector detector;
    private String frontPackage;
    private String frontActivity;
    private BroadcastReceiver packageAddedReceiver = new PackageAddedReceiver();

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollForegroundApp();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Oreo on, so it must go to the foreground.
        AppUtils.startForegroundNotification(this);
        SettingsStore.getInstance(this).setServiceRunning(true);

        detectorThread = new HandlerThread("DetectorService");
        detectorThread.start();
        handler = new Handler(detectorThread.getLooper());
        // The detector's timeout handler binds to the constructing thread, so it is built there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                detector = new ForegroundAppDetector(DetectorService.this);
                pollTask.run();
            }
        });

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageAddedReceiver);
        // Drops the pending poll; the detector is stopped on its own thread, which then ends.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (detector != null) {
                    detector.stop(DetectorService.this);
                    detector = null;
                }
                detectorThread.quit();
            }
        });
        SettingsStore.getInstance(this).setServiceRunning(false);
        super.onDestroy();
    }

    /**
     * Finds the package and activity in front; a change is passed to the detector.
     */
    private void pollForegroundApp() {
        String packageName = null;
        String activityName = null;
        if (StorageUtils.isAtLeastLollipopMr1()) {
            UsageEvents.Event event = findLastForegroundEvent();
            if (event != null) {
                packageName = event.getPackageName();
                activityName = event.getClassName();
            }
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                packageName = tasks.get(0).topActivity.getPackageName();
                activityName = tasks.get(0).topActivity.getClassName();
            }
        }
        if (packageName == null) {
            return;
        }
        if (packageName.equals(frontPackage) && TextUtils.equals(activityName, frontActivity)) {
            return;
        }
        frontPackage = packageName;
        frontActivity = activityName;
        detector.onActivityStarting(packageName, activityName);
    }

    /**
     * The newest move to the foreground (ACTIVITY_RESUMED has the same value) in the last few
     * seconds, or null when there is none.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private UsageEvents.Event findLastForegroundEvent() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long end = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(end - EVENT_WINDOW_MS, end);
        UsageEvents.Event last = null;
        while (events != null && events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = event;
            }
        }
        return last;
    }

    /**
     * A new install (not an update) opens AlertDialogActivity for it while "lock_new_app" is on.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
                return;
            }
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lock_new_app", false)) {
                return;
            }
            Intent dialogIntent = new Intent(context, AlertDialogActivity.class);
            dialogIntent.putExtra("pkgName", intent.getData().getSchemeSpecificPart());
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
    }
}
