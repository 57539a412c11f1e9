/*
 * Toolbar host activity whose content fragment is picked by an integer type extra: photo and video
 * grids, gallery pickers, selection views, profile lists or an app list. Its overridden hooks give
 * ToolbarFragmentActivity the layout, theme mode, content fragment and screen-off handling.
 * createIntent builds the launching intent. A receiver registered in setupScreenReceiver sends the
 * user to the home screen when the screen turns off, and onDestroy unregisters it.
 */
package us.renmeto.applockmaterial.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.settings.StorageUtils;
import app.settings.ThemeManager;
import app.lock.applist.PreferenceStore;

import us.syvitro.activities.ToolbarFragmentActivity;
import us.renmeto.applockmaterial.fragments.AppListFragment;
import us.renmeto.applockmaterial.fragments.ImageGridFragment;
import us.renmeto.applockmaterial.fragments.ImageSelectionFragment;
import us.renmeto.applockmaterial.fragments.ProfileListFragment;

public class ToolbarFabActivity extends ToolbarFragmentActivity  {
    /**
     * Created with the activity, registered in setupScreenReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fab_toolbar;
    }

    @Override
    protected int getThemeColor() {
        // Stores the preference theme mode, defaulting to "0", in the inherited themeMode field
        // and passes the dark-theme flag to ThemeManager before returning that mode.
        themeMode = PreferenceStore.getStore(this).getThemeMode("0");
        ThemeManager.getInstance().themeChanged = isDarkTheme();
        return themeMode;
    }

    @Override
    protected Fragment createContentFragment() {
        // The type defaults to 1, so an intent without the extra shows the photos grid. Cases 1
        // and 2 differ only in the first newInstance argument (0 under the photos title, 1 under
        // videos). Cases 8 and 9 repeat that pair with 3 as the second argument in place of 2.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                getSupportActionBar().setTitle(R.string.photos);
                ImageGridFragment imageDisplayFragment = ImageGridFragment.newInstance(0, 2);
                return imageDisplayFragment;
            case 2:
                getSupportActionBar().setTitle(R.string.videos);
                ImageGridFragment videoDisplayFragment = ImageGridFragment.newInstance(1, 2);
                return videoDisplayFragment;
            // Types 3, 5 and 6 all build a ProfileListFragment with no arguments; only the toolbar
            // title differs.
            case 3:
                getSupportActionBar().setTitle(R.string.profiles);
                ProfileListFragment scheduleListFragment = new ProfileListFragment();
                return scheduleListFragment;
            // Type 4 sets a title but builds no fragment, so it reaches the final return null like
            // any type outside 1 to 11.
            case 4:
                getSupportActionBar().setTitle(R.string.photos);
                break;
            case 5:
                getSupportActionBar().setTitle(R.string.time_lock);
                ProfileListFragment timeLockListFragment = new ProfileListFragment();
                return timeLockListFragment;
            case 6:
                getSupportActionBar().setTitle(R.string.location_lock);
                ProfileListFragment locationLockListFragment = new ProfileListFragment();
                return locationLockListFragment;
            // Type 7 leaves the title unchanged and forwards the id (default 0) and create_type
            // (default 1) extras to AppListFragment as arguments.
            case 7:
                int id = getIntent().getIntExtra("id", 0);
                int createType = getIntent().getIntExtra("create_type", 1);
                AppListFragment appListFragment = new AppListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("create_type", createType);
                appListFragment.setArguments(bundle);
                return appListFragment;
            case 8:
                getSupportActionBar().setTitle(R.string.gallery);
                ImageGridFragment imagePickerFragment = ImageGridFragment.newInstance(0, 3);
                return imagePickerFragment;

            case 9:
                getSupportActionBar().setTitle(R.string.gallery);
                ImageGridFragment videoPickerFragment = ImageGridFragment.newInstance(1, 3);
                return videoPickerFragment;

            // Types 10 and 11 pass the path extra, 0 or 1, and source_type (default 3) to
            // newInstanceForPath.
            case 10:
                ImageSelectionFragment imageSelectionFragment =
                        ImageSelectionFragment.newInstanceForPath(getIntent().getStringExtra("path"),
                                0, getIntent().getIntExtra("source_type",
                                        3));
                return imageSelectionFragment;
            case 11:
                ImageSelectionFragment videoSelectionFragment =
                        ImageSelectionFragment.newInstanceForPath(getIntent().getStringExtra("path"),
                                1, getIntent().getIntExtra("source_type",
                                        3));
                return videoSelectionFragment;
        }
        return null;
    }

    @Override
    protected void setupScreenReceiver() {
        // Besides registering the receiver, this hook also sets the status bar to the primary
        // color.
        setStatusBarColor(getPrimaryColor());
        IntentFilter screenStateFilter = new IntentFilter(
                "android.intent.action.SCREEN_OFF");
        registerReceiver(screenStateReceiver, screenStateFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are dropped; only RESULT_OK data reaches
        // StorageUtils.handleSdCardUriResult, together with its request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        StorageUtils.handleSdCardUriResult(this, requestCode, data);
    }

    @Override
    protected void onDestroy() {
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        super.onDestroy();
    }


    /**
     * Builds the launch intent for one content type; for example, type 3 opens the profiles list.
     */
    public static Intent createIntent(AppCompatActivity activity, int type) {
        return new Intent(activity, ToolbarFabActivity.class).putExtra("type", type);
    }


    /**
     * Non-static inner receiver, so it can pass the enclosing activity to AppUtils.goToHome.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String intentAction = intent.getAction();

            // The filter already admits only SCREEN_OFF, so this check repeats it; false is passed
            // unchanged to goToHome.
            if (intentAction.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                AppUtils.goToHome(ToolbarFabActivity.this, false);
                Log.e("screen", "screen off");
            }
        }
    }
}
