package us.renmeto.applockmaterial.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.ui.AppUtils;

import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;

/**
 * Tapping the stopped-service notification: protection starts again and the notification is
 * posted anew, now reading running.
 */
public class lockToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.putBoolean("service_enabled", Boolean.TRUE);
        Navigator.startDetectorCompat(context);
        // The service is created only after this returns, so it is recorded as running here for
        // the notification below.
        settings.setServiceRunning(true);
        AppUtils.showServiceNotification(context);
    }
}
