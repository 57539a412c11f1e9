/*
 * Loads every row of the profile_name table into Profile objects on a background thread and caches
 * the list in the loader. onStartLoading delivers the cached list at once, then forces a new load
 * when the content changed or nothing is cached. deliverList stores each result and hands it to
 * the LoaderManager only while the loader is started. onReset stops loading, drops the cache and
 * unregisters the app and locale observers if any were set.
 */
package us.renmeto.applockmaterial.loader;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.loader.InstalledAppsObserver;
import us.lanlelin.loader.SystemLocaleObserver;

import us.renmeto.applockmaterial.core.ProfileDbHelper;
import us.renmeto.applockmaterial.models.Profile;

public class ProfileListLoader extends AsyncTaskLoader {

    private List<Profile> profiles;
    private InstalledAppsObserver appsObserver;
    private SystemLocaleObserver localeObserver;

    public ProfileListLoader(Activity context) {
        super(context);
    }

    @Override
    public void deliverResult(Object data) {
        // Every result passes through deliverList, so the cached list is updated before anything
        // reaches the client.
        deliverList((List<Profile>) data);
    }

    @Override
    public void forceLoad() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    @Override
    protected void onReset() {
        Log.i("ADP_AppListLoader", "+++ onReset() called! +++");

        // Ensure the loader is stopped
        onStopLoading();

        if (profiles != null) {
            profiles = null;
        }

        // Stop monitoring for changes.
        if (appsObserver != null) {
            getContext().unregisterReceiver(appsObserver);
            appsObserver = null;
        }

        if (localeObserver != null) {
            getContext().unregisterReceiver(localeObserver);
            localeObserver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");

        // A cached list is shown right away, even when a reload follows below.
        if (profiles != null) {
            Log.i("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            deliverList(profiles);
        }
        // takeContentChanged also clears the changed flag, so one change causes one reload.
        if (takeContentChanged()) {
            Log.i("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
            forceLoad();
        } else if (profiles == null) {
            Log.i("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");
        // cancelLoad asks a running background load to stop. A result from a cancelled load goes
        // to onCanceled instead of deliverResult.
        cancelLoad();
    }

    @Override
    public Object loadInBackground() {
        Log.i("ADP_AppListLoader", "+++ loadInBackground() called! +++");
        ProfileDbHelper dbHelper = ProfileDbHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                "profile_name",
                "lock_package_name",
                "drawable_res",
                "id"
        };

        String selection = null;
        String[] selectionArgs = null;

        String sortOrder = null;
        // No selection and no sort order are given, so every row is read in whatever order SQLite
        // returns.
        Cursor cursor = db.query(
                "profile_name",   				  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder,                // The sort order
                null                      // no row limit
        );
        List<Profile> entries = null;
        if (cursor == null) {
            Log.e("empty", "0");
        } else {
            Log.e("empty", "" + cursor.getCount());
            // The list is sized to the row count. moveToPosition(-1) places the cursor before the
            // first row, so the loop's moveToNext visits each row once.
            entries = new ArrayList<Profile>(cursor.getCount());
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Profile profile = new Profile();
                profile.setName(cursor.getString(cursor.getColumnIndexOrThrow("profile_name")));
                profile.setPackageNames(cursor.getString(cursor.getColumnIndexOrThrow("lock_package_name")));
                String appNames = profile.getPackageNames();
                profile.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                // The app count is the number of ";"-separated entries. "a;b;c" gives 3, and
                // "a;b;" gives 2 because split drops trailing empty strings. An empty string counts
                // as 0.
                profile.setAppCount(appNames != null && !appNames.isEmpty() ? appNames.split(";").length : 0);
                profile.setIconRes(cursor.getInt(cursor.getColumnIndexOrThrow("drawable_res")));
                entries.add(profile);
            }
            Log.e("empty", "" + entries.size());
            cursor.close();
            db.close();
        }
        // The list is cached here on the background thread as well as in deliverList.
        profiles = entries;
        return entries;
    }

    @Override
    public void onCanceled(Object o) {
        List<Object> data = (List<Object>) o;
        Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
    }

    public void deliverList(List<Profile> profiles) {
        // After a reset, a non-null result is dropped and neither cached nor delivered.
        if (isReset()) {
            Log.w("ADP_AppListLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
            if (profiles != null) {
                return;
            }
        }

        // Cache a possibly reference to the old data.
        List<Profile> oldProfiles = this.profiles;
        // The new list replaces the cache whether or not the loader is started and delivers it.
        this.profiles = profiles;

        // If the Loader is in a started state, deliver the results to the client.
        // The superclass method deliverResult() must be called here.
        if (isStarted()) {
            Log.i("ADP_AppListLoader", "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
            super.deliverResult(profiles);
        }
        if (oldProfiles != null) {
            if (oldProfiles != null && oldProfiles != profiles) {
                Log.i("ADP_AppListLoader", "+++ Releasing any old data associated with this Loader. +++");
            }
        }
    }
}
