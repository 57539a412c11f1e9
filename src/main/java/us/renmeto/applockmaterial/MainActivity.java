/*
 * Main screen that, each time it is created, runs the base activity's setup and then has the
 * shared profile database helper insert its defaults.
 */
package us.renmeto.applockmaterial;

import android.os.Bundle;

import us.renmeto.applockmaterial.activities.BaseMainActivity;
import us.renmeto.applockmaterial.core.ProfileDbHelper;

public class MainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileDbHelper.getInstance(this).insertDefaults();
    }
}
