/*
 * Reads one profile row by id from the profile database when flag is 1, then builds the launchable
 * app list from that profile's package string. With any other flag, or when no row matches, no
 * profile is kept and the app list is built from the initial empty string. The constructor does
 * all the work; getApps and getProfile only return its results.
 */
package us.renmeto.applockmaterial.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.lock.applist.AppListBuilder;
import us.renmeto.applockmaterial.core.ProfileDbHelper;

import java.util.List;

public class ProfileLoader {

    private List<AppItem> apps;
    private Profile profile;

    public ProfileLoader(Context context, int profileId, int flag) {
        String appString = "";

        // Only flag 1 touches the database; otherwise profile stays null.
        if(flag==1)
        {
            SQLiteDatabase database = ProfileDbHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = database.query("profile_name",
                    new String[] {"profile_name","lock_package_name","drawable_res","id"},"id = ?",new String[]{String.valueOf(profileId)},null,null,null,null);

            Profile loadedProfile =
                    null;
            if(cursor==null)
            {
                Log.e("empty","0");
            }
            else {
                Log.e("empty", "" + cursor.getCount());
                // Only the first matching row is used; with no match, loadedProfile stays null.
                if (cursor.moveToFirst()) {
                    loadedProfile =
                            new Profile();

                    loadedProfile.setName(cursor.getString(cursor.getColumnIndexOrThrow("profile_name")));
                    loadedProfile.setPackageNames(cursor.getString(cursor.getColumnIndexOrThrow("lock_package_name")));

                    String packageNames = loadedProfile.getPackageNames();

                    
                    loadedProfile.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    // Counts the ";"-separated parts: "a;b;c" gives 3, "a;b;" gives 2 because
                    // split drops trailing empties, and null gives 0.
                    loadedProfile.setAppCount(packageNames != null ? packageNames.split(";").length : 0);
                    loadedProfile.setIconRes(cursor.getInt(cursor.getColumnIndexOrThrow("drawable_res")));

                }
                // The cursor and database are closed only on this non-null cursor path.
                cursor.close();
                database.close();
            }

            profile = loadedProfile;
            if(profile!=null)
            {
                appString = profile.getPackageNames();
            }
        }

        Log.e("string","string is "+appString);
        // Runs for every flag, so an app list is always built even when no profile was loaded.
        apps = AppListBuilder.listLaunchableApps(
                context, appString);
    }

    public List<AppItem> getApps() {
        return apps;
    }

    public Profile getProfile() { return profile; }

}
