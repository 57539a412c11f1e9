/*
 * Main screen host: it supplies the drawer and content fragments, starts DetectorService, asks
 * AdManager for an interstitial for non-pro users and registers a screen-off receiver that calls
 * AppUtils.goToHome. Drawer items open settings, share or feedback; menu items open feedback or
 * the theme picker. Back closes the drawer first, then either finishes or defers to ExitAdManager
 * with a Handler kept in exitHandler, whose pending work onDestroy clears along with the receiver.
 */
package us.renmeto.applockmaterial.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.common.admobadlib.AdManager;
import com.tools.applock.R;

import app.lock.ui.AppRater;
import app.lock.ui.AppUtils;
import app.settings.AppPreferences;
import app.settings.StoragePermissions;
import app.settings.StorageUtils;
import app.settings.ThemeManager;
import app.ui.base.NavigationDrawerFragment;

import java.lang.reflect.Field;

import us.syvitro.activities.ToolbarFragmentDrawerActivity;
import us.renmeto.applockmaterial.SettingsActivity;
import us.renmeto.applockmaterial.core.ExitAdManager;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.fragments.AdTabsFragment;
import us.renmeto.applockmaterial.services.DetectorService;

public abstract class BaseMainActivity extends ToolbarFragmentDrawerActivity  implements
        NavigationDrawerFragment.NavigationDrawerCallbacks
{




    /**
     * Created with the activity; registered for SCREEN_OFF in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver  screenReceiver = new ScreenStateReceiver();

    /**
     * Only set when a back press goes through ExitAdManager.showExitAd; null otherwise.
     */
    private  Handler exitHandler;

    @Override
    protected int loadThemeMode()
    {


        // Reads PreferenceStore, unlike BaseAppLockActivity, which reads AppPreferences. The mode is
        // stored in themeMode before isDarkTheme() is read.
        themeMode  =app.lock.applist.PreferenceStore.getStore(this).getThemeMode("0");

        com.afollestad.materialdialogs.internal.ThemeSingleton.get().darkTheme = isDarkTheme();
        ThemeManager.getInstance().themeChanged = isDarkTheme();

        return themeMode;
    }

    /**
     * Returns whatever the storage permission dialog request reports, passing whether permission
     * was denied before.
     */
    @Override
    public boolean showColorDialog()
    {
        return new StoragePermissions().requestStoragePermissionDialog(this, AppPreferences.getInstance(this).isPermissionDenied() , listener);
    }

    @Override
    protected void showPermissionDialog()
    {
        // Unlike showColorDialog, always passes true for the denied flag.
        new StoragePermissions().requestStoragePermissionDialog(this, true , listener);
    }

    @Override
    public void applyPrimaryColor(int primaryColor)
    {
        // After the base class applies the color, the drawer and the exit view are recolored too;
        // both are null-checked since either may be absent.
        super.applyPrimaryColor(primaryColor);

        if(drawerFragment!=null){
            drawerFragment.onItemSelected(primaryColor);
        }

        View v = findViewById(R.id.exit);
        if (v!=null) v.setBackgroundColor(primaryColor);
    }

    @Override
    protected Bundle getFragmentArgs(){
        return new Bundle();
    }

    @Override
    protected NavigationDrawerFragment createDrawerFragment(){

        return new us.renmeto.applockmaterial.fragments.NavigationDrawerFragment();
    }

    @Override
    protected Fragment createContentFragment(){
        return new AdTabsFragment();

    }

    @Override
    protected void onAccentColorChanged(int accentColor) {
        if(drawerFragment != null && drawerFragment == null)
        {
            throw null;
        }
    }


    public void requestOverlayPermission()
    {

        // Only on Marshmallow or later and only while overlay permission is missing; the request
        // code 1222 is the one onActivityResult checks.
        if (StorageUtils.isAtLeastMarshmallow()&& !Settings.canDrawOverlays(this))
        {
            Intent localIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            startActivityForResult(localIntent, 1222);
        }
    }



    /**
     * Called from NavigationDrawerFragment when drawer item selected
     * */
    @Override
    public void onNavigationDrawerItemSelected(int position)
    {

        // Positions are shifted down by one, so position 1 opens settings, 2 shares and 3 sends
        // feedback; position 0 becomes -1 and, like any other value, does nothing.
        switch (position - 1)
        {


            case 0:
                startActivity(new Intent(this, SettingsActivity.class));


                break;
            case 1:
                String packageName = getPackageName();
                String shareText = "";
                ApplicationInfo applInfo = this.getApplicationInfo();
                PackageManager packageManager = this.getPackageManager();
                String appName = applInfo.loadLabel(packageManager).toString();
                // The shared text has a name line and a market link built from this package name.
                shareText = String.format("Name : %s", appName);
                shareText = shareText + "\n" + String.format("Link : market://details?id=%s", packageName);

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                // With no app able to handle the send intent, a toast replaces the chooser.
                try
                {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.share_via)));
                }
                catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                    AppUtils.showToast(this, "No App Found to Share", Toast.LENGTH_LONG);
                }

                break;

            case 2:
                AppUtils.sendFeedbackEmail(this,"", "feedback@example.com",getString(R.string.app_name));


                break;
            default:
                break;
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay settings without the permission asks again, so the user is
        // sent back until it is granted.
        if ((requestCode == 1222) && (!Settings.canDrawOverlays(this)))
            requestOverlayPermission();
    }



    @Override
    public void onBackPressed()
    {
        // An open drawer absorbs the back press.
        if (this.isDrawerOpen())
            this.closeDrawerIfOpen();
        else{

            // With an interstitial already loaded, ExitAdManager is released and the activity
            // finishes; otherwise showExitAd gets a fresh Handler, and a false result finishes at
            // once.
            if(AdManager.getInstance().isAdLoaded())
            {
                ExitAdManager.getInstance().release();
                finish();

            }
            else
            {
                exitHandler = new Handler();

                if (!ExitAdManager.getInstance().showExitAd(BaseMainActivity.this, exitHandler))
                {
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Started on every creation, which for an already running service only delivers another
        // start request.
        Intent service = new Intent(this, DetectorService.class);
        startService(service);


        try
        {

            //  Hack for Start more options available dots on toolbar even when menu button present on
            // phone
            ViewConfiguration config = ViewConfiguration.get(this);
            // Any reflection failure is swallowed, leaving the platform's flag untouched.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }

        }
        catch (Exception e)
        {
        }


        // Pro users skip the interstitial; any Throwable from loading is only logged, so creation
        // continues.
        if(!AppPreferences.getInstance(this).isProVersion())
        {
            try
            {

                AdManager.getInstance().loadInterstitial(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


            }
            catch (Throwable localThrowable)
            {
                localThrowable.printStackTrace();
            }
        }


        AppRater.showRateDialogIfNeeded(this);


        // The receiver reacts whenever the screen turns off while this activity exists.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);
        // Unlike applyPrimaryColor, this assumes the exit view is in the layout.
        findViewById(R.id.exit).setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.home, menu);


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        if (screenReceiver != null) unregisterReceiver(screenReceiver);

        // Clears anything still queued on the handler given to showExitAd, so it cannot run
        // against a destroyed activity.
        if(exitHandler !=null)
        {
            exitHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Routes a new intent the same way LockCheckerActivity does, based on isPasswordSet.
        if (SettingsStore.getInstance(this).isPasswordSet())
            Navigator.openLockCreator(this);
        else
            Navigator.openPatternCompare(this, getPackageName(), getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {

            case R.id.freeapp:

                // freeapp opens the feedback dialog with the developer email; select_theme opens
                // ThemeDrawableActivity; other items go to the base class.
                AppRater.showFeedbackDialog(this ,1,getString(R.string.dev_email));

                return true;

            case R.id.select_theme:

                startActivity(new Intent(this, ThemeDrawableActivity.class));




                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    // Screen State Receiver
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCREEN_OFF, matched case-insensitively, triggers the return home; a null action
            // is ignored.
            if (intent.getAction() != null) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    AppUtils.goToHome(BaseMainActivity.this, false);
                    Log.e("screen", "screen off");
                }
            }
        }
    }


}
