/*
 * Drives the profile list screen and its app picker through Robolectric and checks rows, menus,
 * the selection bar and what ends up in the profile database and SettingsStore. Each test starts
 * from the @Before state, which has a cleared database helper and a few fake installed apps. Then
 * openList or insertProfile seeds the two fixed rows, Guest (id 1) and Unlock All (id 2), so a
 * profile added by a test gets id 3 and sits at row 2. Helpers idle every looper before reading
 * views, open row menus through the latest popup window, and query the profile_name table directly
 * to see what was saved.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowToast;

import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.adapters.AppLockAdapter;
import us.renmeto.applockmaterial.core.ProfileDbHelper;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.models.AppItem;

/**
 * Issue 10: the profile list (and the time-lock and location-lock lists) and its five jobs. The tall
 * screen shows the whole app list of the add/edit screen (11 rows) without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ProfilesTest {
    private static final String[] GUEST = {"com.google.android.gm", "com.google.android.talk", "com.whatsapp",
            "com.android.vending", "com.android.settings"};

    @Before
    public void freshDatabaseAndTwoApps() throws Exception {
        // The helper is a process-wide singleton; each test has a new application and data dir.
        java.lang.reflect.Field instance = ProfileDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a helper on this test's
        // application, so no rows from an earlier test survive.
        instance.set(null, null);
        // What a device has for the list's Advanced section: Play Store, Settings, the installer.
        TestSupport.installApp("com.android.vending", "Play Store");
        TestSupport.installApp("com.android.settings", "Settings");
        PackageInfo installer = new PackageInfo();
        installer.packageName = "com.android.packageinstaller";
        installer.applicationInfo = new ApplicationInfo();
        shadowOf(TestSupport.app().getPackageManager()).installPackage(installer);
        // Alpha and Beta are the plain apps the tests pick for their profiles.
        TestSupport.installApp("com.example.alpha", "Alpha");
        TestSupport.installApp("com.example.beta", "Beta");
    }

    @Test
    public void homeButtonsOpenTheListsWhichShowEveryStoredProfile() {
        shadowOf(TestSupport.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.awaitLoader((FragmentActivity) main, 10);
        // Stored profile id 2 is Unlock All, which is why row 1 below shows its radio checked and
        // Guest's unchecked.
        SettingsStore.getInstance(main).setProfileId(2);
        int[] buttons = {R.id.btn_profiles, R.id.btn_time_lock, R.id.btn_location_lock};
        // Type extra each home button must send, position for position: 3 for profiles, 5 for time
        // lock, 6 for location lock.
        int[] types = {3, 5, 6};
        Activity list = null;
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(ToolbarFabActivity.class.getName(), sent.getComponent().getClassName());
            assertEquals(types[i], sent.getIntExtra("type", 0));
            // Every list is started, but only the one from the last pass (location lock) is kept
            // and checked below.
            list = TestSupport.startIntent(sent);
        }
        awaitList(list);
        assertEquals(TestSupport.app().getString(R.string.location_lock), title(list));
        // Only the two fixed rows exist, because no test profile was inserted.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertRow(list, 0, "Guest", "5 locked apps", R.drawable.ic_person_white_24dp, false);
        assertRow(list, 1, "Unlock All", "0 locked apps", R.drawable.ic_lock_open_white_24dp, true);
    }

    @Test
    public void tappingARowAppliesItsPackagesOnlyWithUsageAccess() {
        // No usage access is granted yet, so the first tap must stop at the permission dialog and
        // apply nothing.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.awaitLoader((FragmentActivity) main, 10);
        assertFalse(homeLocked(main, "com.android.vending"));
        Activity list = openList();
        SettingsStore store = SettingsStore.getInstance(list);
        row(list, 0).performClick();
        assertEquals(TestSupport.app().getString(R.string.start_usage_access_permission),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // An active id of -1 means no profile has been applied.
        assertEquals(-1, store.getActiveProfileId());
        assertEquals(0, store.getLockedPackages().length);

        TestSupport.grantUsageAccess();
        row(list, 0).performClick();
        // Applying a profile runs beyond the main looper, so all loopers get time before the store
        // is read.
        TestSupport.idleAll(100);
        assertEquals(1, store.getActiveProfileId());
        assertArrayEquals(GUEST, store.getLockedPackages());
        assertEquals(TestSupport.app().getString(R.string.profile_changed_successfully, "Guest"), ShadowToast.getTextOfLatestToast());
        assertTrue(radio(list, 0).isChecked());
        assertFalse(radio(list, 1).isChecked());
        // profile_changed reloads the Home list, which now shows the Guest apps locked.
        TestSupport.awaitLoader((FragmentActivity) main, 10);
        assertTrue(homeLocked(main, "com.android.vending") && homeLocked(main, "com.android.settings"));
        assertFalse(homeLocked(main, "com.example.alpha"));

        // The radio of a row applies it too.
        radio(list, 1).performClick();
        TestSupport.idleAll(100);
        assertEquals(2, store.getActiveProfileId());
        assertEquals(0, store.getLockedPackages().length);
        assertFalse(radio(list, 0).isChecked());
        // profile_changed made the Home list load again; its load must not end in the next test
        TestSupport.awaitLoader((FragmentActivity) main, 10);
    }

    @Test
    public void fabCreatesANamedProfileFromThePickedApps() {
        TestSupport.grantUsageAccess();
        Activity list = openList();
        // The fab opens the picker as type 7 with create_type 2 and no id, which is the "new
        // profile" case.
        list.findViewById(R.id.fab).performClick();
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(7, sent.getIntExtra("type", 0));
        assertEquals(2, sent.getIntExtra("create_type", 0));
        Activity apps = TestSupport.startIntent(sent);
        awaitList(apps);
        assertEquals(TestSupport.app().getString(R.string.add_new_profile), title(apps));
        // Sorted: the device entries of each section first, then the plain apps by name.
        assertEquals(Arrays.asList("", "com.android.packageinstaller", "Play Store", "Settings", "", "Auto sync",
                "Bluetooth", "Wi-Fi", "", "Alpha", "Beta"), appNames(apps));
        // Check all locks every entry, and unchecks them again.
        apps.findViewById(R.id.bkp).performClick();
        // Wi-Fi is a device entry, so a true result here shows that Check all reaches other
        // sections and not only plain apps.
        assertTrue(appLocked(apps, "Alpha") && appLocked(apps, "Wi-Fi"));
        apps.findViewById(R.id.bkp).performClick();
        assertFalse(appLocked(apps, "Alpha") || appLocked(apps, "Wi-Fi"));
        // Each lock icon toggles its own entry only.
        appRow(apps, "Alpha").findViewById(R.id.img_lock).performClick();
        appRow(apps, "Beta").findViewById(R.id.img_lock).performClick();
        assertTrue(appLocked(apps, "Alpha") && appLocked(apps, "Beta"));

        // Save first asks for a name; nothing is stored until the positive button is pressed.
        shadowOf(apps).clickMenuItem(R.id.save);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.app().getString(R.string.profile_name), dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("Work");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idleAll(100);
        assertTrue(apps.isFinishing());
        // Each picked package is followed by ";" in list order, so two apps give two separators.
        assertEquals("com.example.alpha;com.example.beta;", storedPackages("Work"));
        // Finishing the picker makes the list load again, and the new profile appears after the
        // two fixed rows.
        awaitList(list);
        assertRow(list, 2, "Work", "2 locked apps", R.drawable.ic_person_white_24dp, false);
    }

    @Test
    public void editLocksTheProfilesAppsAndSavesOnlyItsPackages() {
        TestSupport.grantUsageAccess();
        // Inserted after the defaults, Work gets id 3, which the edit intent must carry as "id".
        insertProfile("Work", "com.example.beta;");
        Activity list = openList();
        // Only opens row 2's popup; clickMenuItem then acts on that same latest popup.
        menuItems(list, 2);
        clickMenuItem(R.string.edit);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(7, sent.getIntExtra("type", 0));
        assertEquals(3, sent.getIntExtra("id", 0));
        Activity apps = TestSupport.startIntent(sent);
        awaitList(apps);
        assertEquals("Work", title(apps));
        assertTrue(appLocked(apps, "Beta"));
        assertFalse(appLocked(apps, "Alpha"));
        // Locked apps sort first among the plain apps.
        assertTrue(appNames(apps).indexOf("Beta") < appNames(apps).indexOf("Alpha"));

        appRow(apps, "Alpha").findViewById(R.id.img_lock).performClick();
        // Leaving through Up with an unsaved change asks whether to save, not whether to discard.
        shadowOf(apps).clickMenuItem(android.R.id.home);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.app().getString(R.string.save_changes), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idleAll(100);
        assertTrue(apps.isFinishing());
        // The newly locked Alpha is appended after the Beta already stored, and saving Work must
        // leave Guest's string untouched.
        assertEquals("com.example.beta;com.example.alpha;", storedPackages("Work"));
        assertEquals(String.join(";", GUEST), storedPackages("Guest"));
        awaitList(list);
        assertRow(list, 2, "Work", "2 locked apps", R.drawable.ic_person_white_24dp, false);
    }

    @Test
    public void deleteRemovesRowsFromTheMenuOrTheSelectionBar() {
        insertProfile("Work", "com.example.alpha;");
        // Work becomes id 3 at row 2 and Home id 4 at row 3.
        insertProfile("Home", "com.example.beta;");
        Activity list = openList();
        // Opens the menu of row 3, which is Home.
        menuItems(list, 3);
        clickMenuItem(R.string.delete);
        assertNull(storedPackages("Home"));
        // Four rows drop to three once Home is deleted from its menu.
        assertEquals(3, rows(list).getAdapter().getItemCount());

        // A long click on a deletable row returns true and inflates the cab_stub ViewStub into the
        // Toolbar read below under the same id.
        assertTrue(row(list, 2).performLongClick());
        TestSupport.idleAll(100);
        Toolbar bar = list.findViewById(R.id.cab_stub);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1 selected", bar.getTitle().toString());
        // Fires the bar's delete action directly through its menu, with no view tap needed.
        bar.getMenu().performIdentifierAction(R.id.delete, 0);
        TestSupport.idleAll(100);
        assertNull(storedPackages("Work"));
        assertEquals(2, rows(list).getAdapter().getItemCount());
        // Emptying the selection by deleting its rows hides the bar again.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theTwoFixedRowsCannotBeDeletedOrSelectedAndTheFirstNotEdited() {
        insertProfile("Work", "com.example.alpha;");
        Activity list = openList();
        String edit = TestSupport.app().getString(R.string.edit);
        String delete = TestSupport.app().getString(R.string.delete);
        String shortcut = TestSupport.app().getString(R.string.shortcut);
        // Guest only offers a shortcut, Unlock All adds edit, and only a test profile also offers
        // delete.
        assertEquals(Arrays.asList(shortcut), menuItems(list, 0));
        assertEquals(Arrays.asList(edit, shortcut), menuItems(list, 1));
        assertEquals(Arrays.asList(edit, delete, shortcut), menuItems(list, 2));

        assertFalse(row(list, 1).performLongClick());
        assertEquals(TestSupport.app().getString(R.string.cannot_delete_profile, "Unlock All"), ShadowToast.getTextOfLatestToast());
        assertTrue(list.findViewById(R.id.cab_stub) instanceof ViewStub);
        assertTrue(row(list, 2).performLongClick());
        TestSupport.idleAll(100);
        // While the bar is up, a tap on a fixed row is refused; a tap on the last selected row ends it.
        row(list, 0).performClick();
        assertEquals(TestSupport.app().getString(R.string.cannot_delete_profile, "Guest"), ShadowToast.getTextOfLatestToast());
        Toolbar bar = list.findViewById(R.id.cab_stub);
        assertEquals("1 selected", bar.getTitle().toString());
        // Row 2 is the only selected row, so tapping it clears the selection, and no row is
        // removed along the way.
        row(list, 2).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void aSavedPackageStringCountsAndAppliesEachPackageOnce() {
        TestSupport.grantUsageAccess();
        // The trailing ";" must not count as a third, empty package: the row says 2 and exactly
        // two packages get applied.
        insertProfile("Work", "com.example.alpha;com.example.beta;");
        Activity list = openList();
        assertRow(list, 2, "Work", "2 locked apps", R.drawable.ic_person_white_24dp, false);
        row(list, 2).performClick();
        assertArrayEquals(new String[] {"com.example.alpha", "com.example.beta"},
                SettingsStore.getInstance(list).getLockedPackages());
    }

    private static Activity openList() {
        // insertProfile already calls this too, and row counts elsewhere stay at 3, not 5, so a
        // repeat call must add no duplicate fixed rows.
        ProfileDbHelper.getInstance(TestSupport.app()).insertDefaults();
        Activity list = TestSupport.startIntent(new Intent(TestSupport.app(), ToolbarFabActivity.class).putExtra("type", 3));
        awaitList(list);
        return list;
    }

    /**
     * List screens use loader id 1, while the Home screen's loader is id 10.
     */
    private static void awaitList(Activity activity) {
        TestSupport.awaitLoader((FragmentActivity) activity, 1);
        TestSupport.idleAll(100);
    }

    private static String title(Activity activity) {
        return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rv);
    }

    private static View row(Activity list, int position) {
        TestSupport.idleAll(100);
        // Idling first lets the RecyclerView lay out and bind its rows; a position that has no
        // bound holder would leave nothing to return here.
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RadioButton radio(Activity list, int position) {
        return row(list, position).findViewById(R.id.rad_btn_on);
    }

    /**
     * The icon is compared by the drawable resource it was created from, and every row must show
     * its radio, checked only where active is true.
     */
    private static void assertRow(Activity list, int position, String name, String count, int icon, boolean active) {
        View row = row(list, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_line_one)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.txt_line_two)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        RadioButton radio = row.findViewById(R.id.rad_btn_on);
        assertEquals(View.VISIBLE, radio.getVisibility());
        assertEquals(active, radio.isChecked());
    }

    private static boolean homeLocked(Activity main, String packageName) {
        // Walks the Home adapter's filtered items and uses each item's favorite flag as its locked
        // state.
        for (Object row : ((AppLockAdapter) ((RecyclerView) main.findViewById(R.id.rv)).getAdapter()).filteredItems) {
            AppItem item = (AppItem) row;
            if (packageName.equals(item.displayName)) {
                return item.favorite;
            }
        }
        // A package missing from the list fails the test instead of reading as unlocked.
        throw new AssertionError("not listed: " + packageName);
    }

    /** Opens the row's menu and returns its item titles. */
    private static List<String> menuItems(Activity list, int position) {
        // The option button opens the row's popup; popupMenu idles before each read so the popup
        // is in place.
        row(list, position).findViewById(R.id.optionbutton).performClick();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popupMenu().getAdapter().getCount(); i++) {
            titles.add(popupMenu().getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static void clickMenuItem(int title) {
        ListView menu = popupMenu();
        int i = 0;
        // Searches the popup's titles in order and stops at the first one equal to the resource
        // string, so a popup must already be open.
        while (!menu.getAdapter().getItem(i).toString().equals(TestSupport.app().getString(title))) {
            i++;
        }
        menu.performItemClick(null, i, i);
        TestSupport.idleAll(100);
    }

    private static ListView popupMenu() {
        TestSupport.idleAll(100);
        // The latest popup window's content view is taken as the ListView of menu entries.
        return (ListView) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
    }

    private static List<String> appNames(Activity apps) {
        // The picker loads its apps in the background, so it gets a longer idle than the other
        // helpers.
        TestSupport.idleAll(1000);
        ListView list = apps.findViewById(R.id.appslist);
        List<String> names = new ArrayList<>();
        // Only child views that are laid out are read; rows without an app_name view, such as
        // section headers, add "" so indexes still match child positions.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.app_name);
            names.add(title == null ? "" : title.getText().toString());
        }
        return names;
    }

    private static View appRow(Activity apps, String name) {
        ListView list = apps.findViewById(R.id.appslist);
        // The index in appNames is the child position, which holds because both walk the same
        // laid-out children.
        return list.getChildAt(appNames(apps).indexOf(name));
    }

    private static boolean appLocked(Activity apps, String name) {
        ImageView lock = appRow(apps, name).findViewById(R.id.img_lock);
        // An entry counts as locked when its lock icon came from the white lock drawable.
        return shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.ic_lock_white_24dp;
    }

    private static void insertProfile(String name, String packages) {
        ProfileDbHelper helper = ProfileDbHelper.getInstance(TestSupport.app());
        helper.insertDefaults();
        ContentValues values = new ContentValues();
        values.put("profile_name", name);
        values.put("lock_package_name", packages);
        values.put("drawable_res", 3);
        // Writes straight to the table and skips the UI, so the row's id simply follows those
        // already present.
        helper.getWritableDatabase().insert("profile_name", null, values);
    }

    private static String storedPackages(String name) {
        try (Cursor cursor = ProfileDbHelper.getInstance(TestSupport.app()).getReadableDatabase().query("profile_name",
                new String[] {"lock_package_name"}, "profile_name = ?", new String[] {name}, null, null, null)) {
            // Null when no row has that name, which the delete test uses to prove removal.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
