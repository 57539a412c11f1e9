/*
 * Takes the theme mode from AppPreferences and copies the resulting dark flag into the
 * material-dialogs ThemeSingleton so its dialogs match.
 */
package us.renmeto.applockmaterial.activities;

import app.settings.AppPreferences;

import us.syvitro.activities.BaseActivity;

public abstract class BaseAppLockActivity extends BaseActivity 
{
	@Override
	protected int loadThemeMode() 
	{
		themeMode  =AppPreferences.getInstance(this).getThemeMode("0");
		
		com.afollestad.materialdialogs.internal.ThemeSingleton.get().darkTheme = isDarkTheme();
		
		return themeMode;
	}
	
}
