package us.lanlelin.loader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.lock.applist.AppListBuilder;
import us.renmeto.applockmaterial.models.AppItem;

/**
 * Loads the lockable apps through AppListBuilder, sorted with the given comparator. It keeps the
 * last list and loads again when the installed apps or the system locale change.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppItem>> {

	private final Comparator comparator;
	private List<AppItem> apps;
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
	public void deliverResult(List<AppItem> apps) {
		if (isReset()) {
			Log.w("ADP_AppListLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
			return;
		}
		this.apps = apps;
		if (isStarted()) {
			super.deliverResult(apps);
		}
	}

	@Override
	protected void onStartLoading() {
		if (apps != null) {
			deliverResult(apps);
		}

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

		if (takeContentChanged() || apps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		apps = null;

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
