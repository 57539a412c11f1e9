/*
 * Application entry point that installs MultiDex support once base application setup has run.
 */
package us.renmeto.applockmaterial;

import android.app.Application;

import androidx.multidex.MultiDex;

public class MainApplication extends Application {

@Override
public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

}
}
