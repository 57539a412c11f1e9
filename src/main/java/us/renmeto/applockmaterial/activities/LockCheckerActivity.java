/*
 * Routes each launch to the lock creator or the pattern comparison screen depending on
 * SettingsStore.isPasswordSet, then finishes at once so it never stays on the back stack.
 */
package us.renmeto.applockmaterial.activities;

import android.app.Activity;
import android.os.Bundle;

import us.syvitro.activities.BaseActivity;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;

public class LockCheckerActivity extends Activity implements BaseActivity.ActivityCallback
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (SettingsStore.getInstance(this).isPasswordSet())
			Navigator.openLockCreator(this);
		else
			Navigator.openPatternCompare(this, getPackageName(), getClass().getSimpleName());
		finish();
	}
	/**
	 * Both callbacks are empty; the interface is implemented with no behaviour.
	 */
	@Override public void onPreferenceChanged(String prefKey) { }
	
	@Override public void onPermissionGranted(String perm) { }
}
