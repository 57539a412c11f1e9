package us.renmeto.applockmaterial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Shared steps of the job tests: taps on the keypad, usage access, installed apps, idling. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks (or long-clicks) the first button under the view whose text is the given one. */
    public static boolean clickButton(View view, String text, boolean longClick) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return longClick ? view.performLongClick() || true : view.performClick() || true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickButton(group.getChildAt(i), text, longClick)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types a PIN on the keypad of the activity's screen, one tap a digit. */
    public static void typePin(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            clickButton(activity.getWindow().getDecorView(), String.valueOf(c), false);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clears what the keypad holds (a long press on delete). */
    public static void clearPin(Activity activity) {
        clickButton(activity.getWindow().getDecorView(), "\u232B", true);
        ShadowLooper.idleMainLooper();
    }

    /** Builds and shows the activity that the given one started last; null if none. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : startIntent(next);
    }

    public static Activity startIntent(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws a pattern in one stroke on the activity's pattern grid: cells 1-9 row by row from the top left. */
    public static void drawPattern(Activity activity, String cells) {
        View grid = activity.findViewById(com.tools.applock.R.id.pattern);
        float w = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / 3f;
        float h = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 10, action,
                    grid.getPaddingLeft() + (cell % 3 + 0.5f) * w, grid.getPaddingTop() + (cell / 3 + 0.5f) * h, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result the finished child activity set back to the activity that started it for a result. */
    public static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The first fragment of the given type in the activity, child fragments included; null if none. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return findFragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : findFragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and every other looper (service threads) run for the given time. */
    public static void idleAll(long millis) {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(millis / 10, TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException e) {
                        // A looper that quit since the list was taken (a stopped service's thread):
                        // its thread ends.
                        try {
                            looper.getThread().join(5000);
                        } catch (InterruptedException ignored) {
                        }
                        if (looper.getThread().isAlive()) {
                            throw e;
                        }
                    }
                }
            }
        }
    }

    /**
     * Idles the main looper until the activity's loader of the given id has no load running or
     * waiting for a cancelled one to end: its loads run on a real thread pool and post their end.
     * The loader is looked up each time, as a restart (a delivered broadcast) replaces it.
     */
    public static void awaitLoader(FragmentActivity activity, int id) {
        try {
            java.lang.reflect.Field task = androidx.loader.content.AsyncTaskLoader.class.getDeclaredField("mTask");
            java.lang.reflect.Field cancelling = androidx.loader.content.AsyncTaskLoader.class.getDeclaredField("mCancellingTask");
            task.setAccessible(true);
            cancelling.setAccessible(true);
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                ShadowLooper.idleMainLooper();
                androidx.loader.content.Loader<?> loader = androidx.loader.app.LoaderManager.getInstance(activity).getLoader(id);
                if (loader == null || task.get(loader) == null && cancelling.get(loader) == null) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("loader " + id + " still loading");
                }
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the activity's loaders (AsyncTask threads) finish and delivers their results. */
    public static void finishLoaders(androidx.fragment.app.FragmentActivity activity) {
        androidx.loader.app.LoaderManager loaders = androidx.loader.app.LoaderManager.getInstance(activity);
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowLooper.idleMainLooper();
        } while (loaders.hasRunningLoaders() && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drops the app's process-wide singletons that keep the first test's context or preferences
     * (Robolectric gives every test a new application but keeps static fields); call in @Before.
     */
    public static void resetSingletons() {
        String[][] fields = {{"app.settings.AppPreferences", "instance"}, {"app.lock.applist.PreferenceStore", "sInstance"},
                {"app.settings.ThemeManager", "instance"}, {"us.renmeto.applockmaterial.image.ImageLoader", "instance"}};
        try {
            for (String[] field : fields) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static UsageStatsManager usageStats() {
        return (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /** Gives usage access the way Navigator.hasUsageAccess sees it: stats for the last minute. */
    public static void grantUsageAccess() {
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.used").setFirstTimeStamp(System.currentTimeMillis() - 30000)
                .setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(System.currentTimeMillis()).build();
        shadowOf(usageStats()).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    /**
     * Puts the given package and activity in front, as a usage event of a millisecond ago: the
     * service's query leaves out its end, and its polls, paced by the fake clock, can all fall in
     * the real millisecond of the event.
     */
    public static void bringToFront(String packageName, String className) {
        shadowOf(usageStats()).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(className).setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Installs an app with a launcher activity under the given label. */
    public static void installApp(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.name = label;
        info.nonLocalizedLabel = label;
        info.flags = 0;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = new ActivityInfo();
        activity.name = main.getClassName();
        activity.packageName = packageName;
        activity.applicationInfo = info;
        activity.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
