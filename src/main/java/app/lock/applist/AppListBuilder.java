/*
 * Builds the list of items a user can lock: one entry per launcher activity the package manager
 * reports, except those of the calling app's own package, then the package installer if one of two
 * known installer packages exists, then three fixed entries for wifi, bluetooth and auto sync.
 * Each entry gets a category string, a locked flag and an integer code. Locked names come from the
 * semicolon-separated argument or, when it is null, from the settings store.
 */
package app.lock.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tools.applock.R;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.models.AppItem;

public class AppListBuilder {

    /**
     * Linear scan with equals, so matching is exact and case-sensitive; str must not be null
     * because equals is called on it, while null elements in strings simply fail to match.
     */
    private static boolean containsString(String str, String[] strings){
        for(String s: strings){
            if(str.equals(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns list of launchable apps (apps which have activity with category LAUNCHER),
     * followed by the package installer and the wifi, bluetooth and auto sync switches
     *
     * @param context       calling context
     * @param lockedPackages list(separated by semicolon ;) of packages which are locked,
     *                       or null to read them from the settings
     * @return list of launchable apps
     */
    public static ArrayList<AppItem> listLaunchableApps(Context context,
                                                        String lockedPackages) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // One ResolveInfo comes back per matching activity, so a package with two launcher
        // activities yields two entries with the same package name.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        ArrayList<AppItem> appItems = new ArrayList<>(pkgAppsList.size());
        String[] lockedPackageNames = null;
        if (lockedPackages == null) {
            // The loop below reads the length of this array, so the settings store has to return
            // an array rather than null.
            lockedPackageNames = SettingsStore.getInstance(context).getLockedPackages();
        } else {
            // For example "a.b;c.d" yields the two names a.b and c.d.
            lockedPackageNames = lockedPackages.split(";");
        }
        for (int i = 0, lockedCount = lockedPackageNames.length, len = pkgAppsList.size(); i < len; i++) {
            ResolveInfo info = pkgAppsList.get(i);
            boolean isLocked = false;
            for(int j = 0; j< lockedCount; j++){
                System.out.println(j + "  if run " + lockedCount);
                if(info.activityInfo.packageName.equals(lockedPackageNames[j])){
                    System.out.println("truehelooooooooooooooooooooo" + lockedCount);
                    isLocked = true;
                    break;
                }
            }

            String category;
            // FLAG_SYSTEM marks apps installed as part of the system image; every other app falls
            // into the third-party category.
            boolean isSystemApp = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystemApp) {
                // Package names are compared ignoring case here, while the locked check above uses
                // exact equals.
                if (info.activityInfo.packageName.equalsIgnoreCase("com.android.settings")) {
                    category = context.getString(R.string.prevent_uninstall_force_stop_application);
                } else if(info.activityInfo.packageName.equalsIgnoreCase("com.android.vending")){
                    category = context.getString(R.string.prevent_install_uninstall_application);
                } else {
                    category = context.getString(R.string.system_app);
                }
            } else {
                category = context.getString(R.string.third_party_app);
            }
            if (!info.activityInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                // The fifth argument is 5 for com.android.vending, 4 for com.android.settings and
                // 0 for any other app; the installer and switch entries below use 6, 1, 2 and 3.
                appItems.add(new AppItem(
                        category,
                        info.activityInfo.loadLabel(pm).toString(),
                        info.activityInfo.packageName,
                        isLocked,
                        "com.android.vending".equals(info.activityInfo.packageName) ?
                                5 : "com.android.settings".equals(info.activityInfo.packageName) ?
                                4 : 0,
                        false)
                );
            }
        }

        // package name of the installer that was found, null if there is none
        String installerPackage = "com.android.packageinstaller";
        // The first installer name is tried, then the second if the package manager does not know
        // the first; installerPackage follows whichever name resolved, so the locked check uses
        // that name. When neither exists both values end up null and no installer entry is added.
        ApplicationInfo installerInfo = null;
        try {
            installerInfo = pm.getApplicationInfo(("com.android.packageinstaller"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            String fallbackInstaller = "com.google.android.packageinstaller";
            try {
                installerInfo = pm.getApplicationInfo("com.google.android.packageinstaller", 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                installerInfo = null;
                fallbackInstaller = null;
            }
            e.printStackTrace();
            installerPackage = fallbackInstaller;
        }
        if(installerInfo!=null) {
            appItems.add(new AppItem(context.getString(R.string.prevent_install_uninstall_application), installerInfo.loadLabel(pm).toString(),
                    installerInfo.packageName, containsString(installerPackage,lockedPackageNames), 6, false));

            System.out.println("info  ............." + installerInfo.loadLabel(pm).toString());
        }

        // These three entries are added on every call whether or not such packages exist; their
        // lock state depends only on whether their fixed names appear in the locked list.
        appItems.add(new AppItem(context.getString(R.string.prevent_switching),
                context.getString(R.string.wifi),"android.net.wifi",
                containsString("android.net.wifi", lockedPackageNames),1,false));
        appItems.add(new AppItem(context.getString(R.string.prevent_switching),
                context.getString(R.string.bluetooth),"com.android.bluetooth",
                containsString("com.android.bluetooth", lockedPackageNames),2, false));
        appItems.add(new AppItem(context.getString(R.string.prevent_switching),
                context.getString(R.string.auto_sync),"com.android.autosync",
                containsString("com.android.autosync", lockedPackageNames),3, false));

        // Result order: launcher activities in query order, then installer, wifi, bluetooth and
        // auto sync.
        return appItems;
    }
}
