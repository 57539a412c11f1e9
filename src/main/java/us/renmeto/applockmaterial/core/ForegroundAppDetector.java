package us.renmeto.applockmaterial.core;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.settings.StorageUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Decides on each activity start whether the lock screen must be shown. A package passes if it was
 * the last one unlocked and is still in front, or while its lock timeout is pending.
 */
@SuppressWarnings("deprecation")
public class ForegroundAppDetector implements AppDetector {
	private String lastPackage;
	private String unlockedPackage;
    //save the timeout for the lock, each package has a timeout task so we can cancel it for a specific
    //package as soon as it gets locked again
    private Hashtable<String,Runnable> lockTimeouts =new Hashtable<>();

	private Context context;
	private Handler handler;
    private ActivityManager activityManager;
    private BroadcastReceiver passReceiver;

    private String patternActivityName;
    private String pinActivityName;

    @SuppressWarnings("ResourceType")
    private UsageStatsManager usageStatsManager;

	public ForegroundAppDetector(Context context) {
		this.context = context;
		// The handler binds to the constructing thread's looper, so the constructor must run on a
		// thread that has one; timeout tasks run there.
		this.handler = new Handler();
        this.activityManager= (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (StorageUtils.isAtLeastLollipopMr1())
            this.usageStatsManager=(UsageStatsManager)this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        String pkg = null;
        // Seeds lastPackage with what is in front now. On API 22+ this is the package used most
        // recently in the last 3 seconds (null if none), on 21 the first running process, and
        // earlier the top task.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            // most recently used package in the last few seconds
            Calendar calendar = Calendar.getInstance();
            final long end = calendar.getTimeInMillis();
            final long begin = calendar.getTimeInMillis() - (1000 * 3);
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
            TreeMap<Long, UsageStats> statsByLastUsed = new TreeMap<>();
            // Entries are keyed by last-used time, so lastKey is the newest; equal times keep only
            // the last entry seen.
            for (UsageStats usageStats : stats) {
                statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!statsByLastUsed.isEmpty()) {
                pkg = statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
            }
        }else if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
            pkg = activityManager.getRunningAppProcesses().get(0).processName;
        }else{
            final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if(tasks.size() >= 1) {
                pkg = tasks.get(0).topActivity.getPackageName();
            }
        }
        lastPackage =pkg;

		this.passReceiver = new PassTestReceiver();
		// Not exported, so only broadcasts from inside this app reach the receiver. stop must be
		// called to unregister it.
		ContextCompat.registerReceiver(context, this.passReceiver,
            new IntentFilter("us.renmeto.applock.applicationpassedtest"),
            ContextCompat.RECEIVER_NOT_EXPORTED);

        patternActivityName = "us.renmeto.applock.activities.NewPatternActivity";
        pinActivityName = "us.renmeto.applock.activities.NewPinActivity";

	}

    //when the timeout of an unlocked package expires, it is no longer temporarily allowed
    private class LockTimeoutTask implements Runnable {
        private String packageName;
        public LockTimeoutTask(String packageName){
            this.packageName =packageName;
        }

        @Override
        public void run() {
            logd("Lock timeout Expires: "+ packageName);
            lockTimeouts.remove(packageName);
        }
    }

	/**
	 * Receives the package that just passed the lock screen.
	 */
	private class PassTestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName=intent.getStringExtra("us.renmeto.applock.extra.package.name");
            if (packageName==null)
                return;

            //lock for a timeout period, only if SettingsStore lock timeout bigger than 0
            if (SettingsStore.getInstance(ForegroundAppDetector.this.context).getLockTimeoutMinutes() >0) {
                //cancel the pending timeout for the specific package, it gets a new one
                if (lockTimeouts.containsKey(packageName)) {
                    logd("Extending timeout for: "+packageName);
                    handler.removeCallbacks(lockTimeouts.get(packageName));
                }
                //start a lock timeout task for that package, it'll be removed when the timeout expires
                Runnable timeoutTask = new LockTimeoutTask(packageName);
                lockTimeouts.put(packageName, timeoutTask);
                // Delay in ms; for example, 5 minutes gives 5 * 1000 * 60 = 300000.
                handler.postDelayed(timeoutTask,
                        SettingsStore.getInstance(ForegroundAppDetector.this.context).getLockTimeoutMinutes() * 1000 * 60);
                logTimeouts();
            }

            // bluetooth and wifi entries toggle the radio instead of opening an app
            if (packageName.equalsIgnoreCase("com.android.bluetooth")) {
                BluetoothAdapter bluetoothAdapter;
                if (StorageUtils.isAtLeastJellyBeanMr2()) {
                    BluetoothManager bluetoothManager =
                            (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();
                } else {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }

                SettingsStore.getInstance(context).setBoolean("bluetooth", false);

                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
            }
            else if (packageName.equalsIgnoreCase("android.net.wifi")) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                SettingsStore.getInstance(context).setBoolean("wifi", false);

                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                } else {
                    wifiManager.setWifiEnabled(false);
                }
            }
            else if(packageName.equalsIgnoreCase("com.android.autosync")) {

            } else {
                // Only real apps are remembered as unlocked; the radio and autosync entries never
                // set unlockedPackage.
                ForegroundAppDetector.this.unlockedPackage=packageName;
                ForegroundAppDetector.this.lastPackage= packageName;
            }
		}
	}

	public void onActivityStarting(String packageName, String activityName) {
		Log.e(getPrefix(), " onActivityStarting "+ packageName + " "+activityName);
		synchronized (this) {
            // Pseudo packages handled by the receiver are never locked here.
            if(packageName.equals("com.android.bluetooth") || packageName.equals("com.android.autosync") || packageName.equals("android.net.wifi")) {
                return;
            }

            // Still the app that was just unlocked, so moving between its own activities does not
            // ask again.
            if (packageName.equals(lastPackage) && packageName.equals(unlockedPackage)) {
                return;
            }

            // Starts of this app's own activities, lock screens included, never trigger a lock and
            // leave lastPackage unchanged.
            if (packageName.equals(context.getPackageName())) {
                if (activityName!=null && activityName.equals(patternActivityName)) {
                    return;
                }
                if (activityName!=null && activityName.equals(pinActivityName)) {
                    Log.e("ishowing","inside");
                    return;
                }
                return;
            }

            String[] lockedPackages = SettingsStore.getInstance(this.context).getLockedPackages();
            // While a timeout for the package is pending it stays allowed, even if unlockedPackage
            // has changed since.
            if (SettingsStore.getInstance(context).getLockTimeoutMinutes()>0 &&
                lockTimeouts.containsKey(packageName)){
                return;
            }

            Log.e("Detector", " onActivityStarting "+packageName+" "+lockedPackages.toString());
            if (SettingsStore.getInstance(context).lockEnabled) {
                for (int i=0; i < lockedPackages.length; i++) {
                    if (lockedPackages[i].equals(packageName)) {
                        Navigator.openPatternCompare(this.context, packageName, activityName);
                        // Cleared so that the next start is checked again until a new pass
                        // arrives.
                        this.unlockedPackage= "";
                        break;
                    }
                }
            }

            // Recorded even when nothing was locked, so leaving an unlocked app and coming back
            // fails the check above and asks again.
            lastPackage= packageName;
		}
	}

	/**
	 * The context must be one the receiver is registered on; a second call throws.
	 */
	public void stop(Context context) {
		context.unregisterReceiver(this.passReceiver);
	}

	// logging
	private static String getPrefix() {
		return "Detector";
	}

	private static void logd(String msg) {
		Log.d(getPrefix(), msg);
	}

    /**
     * Logs the packages with a pending timeout, for example "temp allowed: a, b, ".
     */
    private static void logTimeouts(ForegroundAppDetector detector){
        String result="temp allowed: ";
        for (String value: detector.lockTimeouts.keySet())
            result= result + value + ", ";
        logd(result);
    }
    private void logTimeouts(){
        logTimeouts(this);
    }
}
