/*
 * Checks the main screen: its toolbar, two tabs and drawer entries, and the home list of apps and
 * radio switches grouped under section headers. It also covers locking rows by tap, check all and
 * the tri-state box, and the detector service opening the PIN screen for a locked app. setUp
 * installs four apps plus a package installer entry and stores PIN 1234. openMain builds
 * MainActivity, and reload waits for the list loader before taking the home fragment as the first
 * child of the tab container. The row helpers scroll a position into view and idle before reading
 * its view holder.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tools.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.adapters.AppLockAdapter;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.fragments.HomeFragment;
import us.renmeto.applockmaterial.fragments.LockSettingsFragment;
import us.renmeto.applockmaterial.models.AppItem;
import us.renmeto.applockmaterial.services.DetectorService;

/** Issue 8: the main screen, locking apps from the home list, and the lock taking effect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {
    /**
     * The two apps listed under General. They appear by label, with Alpha before Beta unless Beta
     * is locked.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    private SettingsStore store;
    private MainActivity main;
    private HomeFragment home;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.installApp("com.android.settings", "Settings");
        TestSupport.installApp("com.android.vending", "Play Store");
        TestSupport.installApp(ALPHA, "Alpha");
        TestSupport.installApp(BETA, "Beta");
        ApplicationInfo installer = new ApplicationInfo();
        installer.packageName = "com.android.packageinstaller";
        installer.nonLocalizedLabel = "Package installer";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = installer.packageName;
        pkg.applicationInfo = installer;
        // The installer is added directly through the shadow package manager with only an
        // ApplicationInfo label, yet it still appears under Advanced.
        shadowOf(TestSupport.app().getPackageManager()).installPackage(pkg);
        store = SettingsStore.getInstance(TestSupport.app());
        store.setPassword("1234");
    }

    /** Opens the main screen and waits for the home list to load. */
    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        reload();
    }

    private void reload() {
        TestSupport.awaitLoader(main, 10);
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The home page is the first child fragment of the fragment in the container. Locating it
        // depends on that order.
        home = (HomeFragment) tabs.getChildFragmentManager().getFragments().get(0);
        list = home.getView().findViewById(R.id.rv);
        // A short idle lets the RecyclerView lay out its rows before they are read.
        TestSupport.idleAll(100);
    }

    private AppLockAdapter adapter() {
        return (AppLockAdapter) list.getAdapter();
    }

    private View row(int position) {
        // A row that is not laid out has no view holder, so it is scrolled into view first.
        list.scrollToPosition(position);
        TestSupport.idleAll(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int lockIcon(int position) {
        ImageButton lock = row(position).findViewById(R.id.img_lock);
        // Icons are compared by the drawable resource they were created from.
        return shadowOf(lock.getDrawable()).getCreatedFromResId();
    }

    private void tapRow(int position) {
        row(position).performClick();
        TestSupport.idleAll(1000);
    }

    @Test
    public void mainScreenShowsToolbarDrawerAndTabsAndDrawerEntriesOpenTheirScreens() {
        openMain();
        assertNotNull(main.findViewById(R.id.main_toolbar));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("Privacy", pager.getAdapter().getPageTitle(0));
        assertEquals("Protect", pager.getAdapter().getPageTitle(1));
        List<Fragment> pages = home.getParentFragment().getChildFragmentManager().getFragments();
        assertTrue(pages.get(1) instanceof LockSettingsFragment);

        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        List<Object> titles = new ArrayList<>();
        // Entries are read only after the drawer's header views, each one giving a title and an
        // icon. Three entries yield the six values checked below.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getCount(); i++) {
            titles.add(((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText().toString());
            titles.add(shadowOf(((ImageView) drawer.getChildAt(i).findViewById(R.id.albumart)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("Settings", R.drawable.ic_menu_settings, "Share", R.drawable.ic_share_white,
                "Feedback", R.drawable.ic_feedback_white_24dp), titles);

        // Positions 1, 2 and 3 open Settings, the share chooser and the feedback mail chooser in
        // turn.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        assertEquals(SettingsActivity.class, TestSupport.followStarted(main).getClass());

        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share text sits in the intent wrapped inside the chooser.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Name : App Lock\nLink : market://details?id=com.tools.applock", text);

        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertArrayEquals(new String[] {"feedback@example.com"},
                mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void homeListsAppsUnderSectionsAndTapLocksAndStoresTheRow() {
        // BETA is locked before loading, and usage access is granted so that taps are allowed to
        // lock.
        store.toggleLock(BETA);
        TestSupport.grantUsageAccess();
        openMain();
        // rows: 0 tools header, 1/5/9 section headers, the apps between them (getItem skips the headers)
        assertEquals(12, adapter().getItemCount());
        // The 12 rows are 1 tools header, 3 section headers and 8 entries: 3 under Advanced, 3
        // switches and the 2 apps.
        assertEquals("Advanced", text(1, R.id.txt_section_name));
        assertEquals("Switch Lock", text(5, R.id.txt_section_name));
        assertEquals("General", text(9, R.id.txt_section_name));
        // With BETA locked, Beta is listed before Alpha in General. Null marks header rows, which
        // are skipped.
        String[] names = {null, null, "Package installer", "Play Store", "Settings", null,
                "Auto sync", "Bluetooth", "Wi-Fi", null, "Beta", "Alpha"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                assertEquals(names[i], text(i, R.id.app_name));
                assertEquals(names[i], adapter().getItem(i).name);
            }
        }
        assertEquals(R.drawable.ic_lock_white_24dp, lockIcon(10));
        assertEquals(R.drawable.ic_lock_open_black_24dp, lockIcon(11));

        // Tapping a row flips both its favorite flag and its stored lock. Alpha becomes locked,
        // the Wi-Fi switch is stored under android.net.wifi, and tapping Beta unlocks it.
        tapRow(11);
        assertTrue(adapter().getItem(11).favorite);
        assertEquals(R.drawable.ic_lock_white_24dp, lockIcon(11));
        assertTrue(store.isAppLocked(ALPHA));
        tapRow(8);
        assertTrue(store.isAppLocked("android.net.wifi"));
        tapRow(10);
        assertFalse(store.isAppLocked(BETA));

        // a profile change elsewhere reloads the list from the stored locked packages
        store.setProfilePackages(BETA);
        // After the broadcast only BETA comes back locked. The earlier taps on Alpha and Wi-Fi no
        // longer show in the reloaded rows.
        main.sendBroadcast(new Intent("profile_changed"));
        reload();
        assertEquals("Beta", adapter().getItem(10).name);
        assertTrue(adapter().getItem(10).favorite);
        assertFalse(adapter().getItem(11).favorite);
        assertFalse(adapter().getItem(8).favorite);

        // With only the three switches listed, the rows end after the first section's entries.
        for (String pkg : new String[] {"com.android.settings", "com.android.vending", ALPHA, BETA}) {
            // With no launchable apps and no installer, the empty Advanced and General sections
            // disappear, leaving the tools header, one section header and the three switches.
            shadowOf(TestSupport.app().getPackageManager()).clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        }
        shadowOf(TestSupport.app().getPackageManager()).removePackage("com.android.packageinstaller");
        openMain();
        assertEquals(5, adapter().getItemCount());
        assertEquals("Wi-Fi", text(4, R.id.app_name));
    }

    @Test
    public void withoutUsageAccessTheDialogAppearsAndNothingChanges() {
        openMain();
        // Without usage access, a tap shows the dialog and leaves the row, its icon and the stored
        // locks untouched.
        tapRow(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(adapter().getItem(10).favorite);
        assertEquals(0, store.getLockedPackages().length);
        assertEquals(R.drawable.ic_lock_open_black_24dp, lockIcon(10));
        // Resetting means the next latest dialog can only come from the check-all button.
        ShadowDialog.reset();

        Button checkAll = home.getView().findViewById(R.id.bkp);
        checkAll.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("Check all", checkAll.getText().toString());
        assertFalse(adapter().getItem(10).favorite);
    }

    @Test
    public void checkAllAndTheTriStateBox() {
        TestSupport.grantUsageAccess();
        openMain();
        Button checkAll = home.getView().findViewById(R.id.bkp);
        ImageButton box = home.getView().findViewById(R.id.check1);

        // Check all sets the box tag to 2 and the label to Uncheck all, and a second press returns
        // to tag 0. The box itself cycles from 0 to 1, marking every row, then to 2, and back to
        // 0, which clears every row.
        checkAll.performClick();
        assertEquals("Uncheck all", checkAll.getText().toString());
        assertEquals(2, box.getTag());
        assertTrue(allFavorite(true));
        checkAll.performClick();
        assertEquals("Check all", checkAll.getText().toString());
        assertEquals(0, box.getTag());
        assertTrue(allFavorite(false));

        box.performClick();
        assertEquals(1, box.getTag());
        assertTrue(allFavorite(true));
        box.performClick();
        assertEquals(2, box.getTag());
        assertEquals("Uncheck all", checkAll.getText().toString());
        box.performClick();
        assertEquals(0, box.getTag());
        assertEquals("Check all", checkAll.getText().toString());
        assertTrue(allFavorite(false));
    }

    private boolean allFavorite(boolean value) {
        // The filtered rows are held as plain objects and cast to AppItem. The loop stops at the
        // first mismatch and returns true for an empty list.
        for (Object item : adapter().filteredItems) {
            if (((AppItem) item).favorite != value) {
                return false;
            }
        }
        return true;
    }

    /** Starts the detector service that the main screen asked for. */
    private void startService() {
        // The main screen only asks for the service. Building it from that intent and sending a
        // start command makes it actually poll.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(DetectorService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DetectorService.class, service).create().startCommand(0, 1);
        TestSupport.idleAll(1000);
    }

    /** Brings the app to the front and returns the lock screen it opened, or null. */
    private Activity front(String packageName) {
        TestSupport.bringToFront(packageName, packageName + ".Main");
        TestSupport.idleAll(1000);
        Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
        // Started activities other than the PIN screen are skipped, so only a lock screen counts.
        // The result is null if none was started.
        while (next != null && !NewPinActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(TestSupport.app()).getNextStartedActivity();
        }
        return next == null ? null : TestSupport.startIntent(next);
    }

    @Test
    public void lockedAppAsksForThePinAndTheRightPinLetsItThrough() {
        TestSupport.grantUsageAccess();
        openMain();
        tapRow(11);
        assertTrue(store.isAppLocked(BETA));
        startService();
        // Clearing the queue means the first front call sees only starts caused by the service.
        shadowOf(TestSupport.app()).clearNextStartedActivities();

        assertNull(front(ALPHA));
        Activity lock = front(BETA);
        assertNotNull(lock);
        assertEquals(BETA, lock.getIntent().getStringExtra("locked package name"));
        assertEquals("Beta", ((TextView) lock.findViewById(R.id.txt_lock_app_name)).getText().toString());
        // A wrong PIN keeps the screen open, and the digits are cleared before the right PIN is
        // typed.
        TestSupport.typePin(lock, "9999");
        assertFalse(lock.isFinishing());
        TestSupport.clearPin(lock);
        TestSupport.typePin(lock, "1234");
        assertTrue(lock.isFinishing());

        // the lock screen itself in front, then the app again: not asked while it stays in front
        TestSupport.bringToFront(TestSupport.app().getPackageName(), NewPinActivity.class.getName());
        TestSupport.idleAll(1000);
        assertNull(front(BETA));
        // left and come back without a lock timeout: asked again
        assertNull(front(ALPHA));
        assertNotNull(front(BETA));
    }

    @Test
    public void withinTheLockTimeoutTheAppIsNotAskedAgain() {
        store.toggleLock(BETA);
        // The timeout of "1" is a minute. BETA still opens freely about 50 seconds after the pass,
        // and after 20 more seconds it is asked again.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("lock_timeout", "1").commit();
        openMain();
        startService();
        Activity lock = front(BETA);
        TestSupport.typePin(lock, "1234");
        assertNull(front(ALPHA));
        TestSupport.idleAll(50 * 1000);
        assertNull(front(BETA));
        assertNull(front(ALPHA));
        TestSupport.idleAll(20 * 1000);
        assertNotNull(front(BETA));
    }

    @Test
    public void lockedWifiAndBluetoothEntriesToggleTheRadioAfterTheirPass() {
        openMain();
        startService();
        WifiManager wifi = (WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // the radio entries' lock screen, opened the way the detector opens one (nothing watches the radios)
        Navigator.openPatternCompare(TestSupport.app(), "android.net.wifi", null);
        // A correct PIN on the Wi-Fi entry's lock screen turns the radio off again. The Bluetooth
        // entry likewise flips the adapter from whatever state it was in.
        Activity lock = TestSupport.startIntent(shadowOf(TestSupport.app()).getNextStartedActivity());
        TestSupport.typePin(lock, "1234");
        TestSupport.idleAll(100);
        assertFalse(wifi.isWifiEnabled());

        BluetoothManager bluetooth = (BluetoothManager) TestSupport.app().getSystemService(Context.BLUETOOTH_SERVICE);
        boolean before = bluetooth.getAdapter().isEnabled();
        Navigator.openPatternCompare(TestSupport.app(), "com.android.bluetooth", null);
        lock = TestSupport.startIntent(shadowOf(TestSupport.app()).getNextStartedActivity());
        TestSupport.typePin(lock, "1234");
        TestSupport.idleAll(100);
        assertEquals(!before, bluetooth.getAdapter().isEnabled());
    }
}
