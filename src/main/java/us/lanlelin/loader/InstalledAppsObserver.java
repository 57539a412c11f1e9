/*
 * Broadcast receiver that logs each broadcast it gets and calls onContentChanged on the
 * AppListLoader given at construction. It sets no intent filter itself, so whoever registers it
 * decides which actions arrive.
 */
package us.lanlelin.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstalledAppsObserver extends BroadcastReceiver {

	private final AppListLoader loader;

	public InstalledAppsObserver(AppListLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.i("ADP_InstalledAppsObserver",
				"+++ The observer has detected an application change! Notifying Loader... +++");
		loader.onContentChanged();

	}

}
