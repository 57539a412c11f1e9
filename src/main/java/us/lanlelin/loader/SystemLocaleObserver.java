/*
 * Receiver that logs any broadcast it receives and calls onContentChanged on the AppListLoader
 * passed in. It declares no intent filter, so the actions it responds to are chosen when it is
 * registered.
 */
package us.lanlelin.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SystemLocaleObserver extends BroadcastReceiver {

	private final AppListLoader loader;

	public SystemLocaleObserver(AppListLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.i("ADP_SystemLocaleObserver",
				"+++ The observer has detected a locale change! Notifying Loader... +++");
		loader.onContentChanged();

	}

}
