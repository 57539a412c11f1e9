/*
 * Resolves drawables from an installed theme package named in SettingsStore, falling back to this
 * app's own drawables. It also opens an app store search for more themes. The constructor fixes
 * which Resources and package name every later lookup uses.
 */
package us.renmeto.applockmaterial.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;

import com.tools.applock.R;

public class ThemeResources {

    private Resources themeResources;

    private final Resources ownResources;

    private String themePackage;

    /**
     * Static, so each new instance overwrites it for all instances; openMarketSearch reads it.
     */
    private static String searchQuery;

    public ThemeResources(Context context) {

        searchQuery = context.getString(R.string.app_locker_themes_shop_key);
        ownResources = context.getResources();
        themePackage = SettingsStore.get(context).getThemePackage();
        PackageManager manager = context.getPackageManager();
        // If the stored theme package can't be loaded, the setting is reset to a fixed package
        // name. Lookups then switch to this app's own resources and package name, so getIdentifier
        // searches this app.
        try {
            themeResources = manager.getResourcesForApplication(themePackage);
        } catch (Exception e) {
            SettingsStore.get(context).setThemePackage("com.applocker.applock");
            themeResources = context.getResources();
            themePackage = context.getPackageName();
        }
    }


    /**
     * getIdentifier returns 0 for an unknown name, so getDrawable throws NotFoundException. The
     * fallback id is one of this app's, so it is looked up in this app's own resources.
     */
    public Drawable loadThemeDrawable(String resourceName, int fallback) {
        int id = themeResources.getIdentifier(resourceName, "drawable",
                themePackage);
        try {
            return ResourcesCompat.getDrawable(themeResources, id, null);
        } catch (Resources.NotFoundException e) {
            return ResourcesCompat.getDrawable(ownResources, fallback, null);
        }
    }


    public void openMarketSearch(Context context) {
        // The query is URL-encoded before it is formatted into the search address. NEW_TASK with
        // CLEAR_TASK lets a non-activity context start the search.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent
                .setData(Uri
                        .parse(String.format(
                                "https://market.android.com/search?q=%s&c=apps&featured=APP_STORE_SEARCH",
                                Uri.encode(searchQuery))));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(marketIntent);

    }
}
