package us.lanlelin.loader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.loader.CachedAsyncLoader;
import app.lock.applist.AppListBuilder;
import us.renmeto.applockmaterial.models.AppItem;

/**
 * Loads the lockable apps through AppListBuilder, sorted with the given comparator. It keeps the
 * last list and loads again when the installed apps or the system locale change.
 */
public class AppListLoader extends CachedAsyncLoader<List<AppItem>> {

	private final Comparator comparator;
	private InstalledAppsObserver appsObserver;
	private SystemLocaleObserver localeObserver;

	public AppListLoader(Context context, Comparator comparator) {
		super(context);
		this.comparator = comparator;
	}

	@Override
	public List<AppItem> loadInBackground() {
		Log.i("ADP_AppListLoader", "+++ loadInBackground() called! +++");
		// A null argument makes the builder read the locked packages from the settings.
		ArrayList<AppItem> entries = AppListBuilder.listLaunchableApps(getContext(), null);
		Collections.sort(entries, comparator);
		return entries;
	}

	@Override
	protected void onStartLoading() {
		// Start watching for changes in the installed apps and in the locale.
		if (appsObserver == null) {
			appsObserver = new InstalledAppsObserver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addDataScheme("package");
			getContext().registerReceiver(appsObserver, filter);
		}
		if (localeObserver == null) {
			localeObserver = new SystemLocaleObserver(this);
			getContext().registerReceiver(localeObserver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		}
		super.onStartLoading();
	}

	@Override
	protected void onReset() {
		super.onReset();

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
}
