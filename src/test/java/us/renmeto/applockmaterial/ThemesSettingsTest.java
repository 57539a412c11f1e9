/*
 * Robolectric tests drive the app's screens through installed theme packages, the settings rows,
 * colour and base-theme choices, the rate and feedback dialogs, the navigation drawer and the
 * screen-off broadcast. They check stored preferences, view colours and the intents each screen
 * starts. setUp calls TestSupport.resetSingletons before every test. The helpers build or lay out
 * activities, click preferences and colour swatches, and idle the loopers. Each click is followed
 * by idling, so the checks on SettingsStore, AppPreferences, ThemeManager or the shadow's
 * started-activity queue see the state the click produced.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.squareup.picasso.Request;
import com.tools.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.lock.ui.AppRater;
import app.settings.AppPreferences;
import app.settings.ThemeManager;
import app.ui.base.ThemeSettingsFragment;
import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.activities.ThemeDrawableActivity;
import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.activities.UnlockModeActivity;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.fragments.HomeFragment;
import us.renmeto.applockmaterial.thumbnail.ThemePreviewHandler;

/** Issue 12: lock-screen themes, the settings screen, rate and feedback dialogs, leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ThemesSettingsTest {
    private static final String THEME = "com.example.theme";
    /**
     * One shared instance that the theme package's resources return, so assertSame can prove a
     * screen used the theme's drawable and not a copy or its own background.
     */
    private static final Drawable THEME_BACKGROUND = new ColorDrawable(0xFF00FF00);
    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000, used to backdate the rate
     * prompt's first-launch time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Application context shared by the helpers and assertions; preferences and the package
     * manager are reached through it.
     */
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /** A theme package: an activity answering the THEMES action, resources with its lock_background and theme_preview. */
    private void installTheme() {
        // Registers the package first, so the filter and resources below attach to an installed
        // app.
        TestSupport.installApp(THEME, "Green");
        IntentFilter filter = new IntentFilter("com.applocker.applock.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With this filter, a query for the THEMES action and the default category resolves to
        // this package's Main activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(THEME, THEME + ".Main"), filter);
        Resources own = app.getResources();
        // Maps the package name to the Resources handed out for it. They are built on the app's
        // own assets and configuration, so only identifier lookup and drawable loading behave
        // differently.
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkgName) {
                // Both names resolve to the same id, but only for this package. Any other name or
                // package gets 0, the value Resources uses for "not found".
                return THEME.equals(pkgName) && name.matches("lock_background|theme_preview") ? 0x7f7f0001 : 0;
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Any id other than the one above falls through to the normal lookup.
                return id == 0x7f7f0001 ? THEME_BACKGROUND : super.getDrawable(id, theme);
            }
        });
    }

    /**
     * Measures and lays out the whole window at a fixed 720×1280, so the RecyclerViews have bound
     * child views for getChildAt to read after a data change.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Throws ClassCastException, which fails the test, if the view's background is not a plain
     * ColorDrawable.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * setup() runs the activity up to visible. The loader wait and idling then let posted work
     * finish, so the screen is populated and any launch-time dialog, such as the rate prompt, is
     * already showing. Each call also counts as a launch for the rater.
     */
    private static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.awaitLoader(main, 10);
        TestSupport.idleAll(100);
        return main;
    }

    /**
     * Finds the preference fragment of the given type, clicks the row with this key, then idles so
     * dialogs, fragment transactions and started intents exist before the caller checks them. An
     * unknown key makes findPreference return null and the click throws.
     */
    private static <T extends PreferenceFragmentCompat> T click(Activity activity, Class<T> type, String key) {
        T fragment = TestSupport.findFragment((androidx.fragment.app.FragmentActivity) activity, type);
        fragment.findPreference(key).performClick();
        TestSupport.idleAll(100);
        return fragment;
    }

    /** Picks the swatch at the given index in the colour dialog that is showing. */
    private static void pickSwatch(int index) {
        // Assumes the colour dialog is the most recent dialog and that its grid holds one
        // clickable child per swatch.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        grid.getChildAt(index).performClick();
        TestSupport.idleAll(100);
    }

    @Test
    public void themePickStoresThemeAndLockScreensUseIt() throws Exception {
        // The theme is installed before launch so that the theme screen's loader finds it.
        installTheme();
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.select_theme);
        ThemeDrawableActivity themes = (ThemeDrawableActivity) TestSupport.followStarted(main);
        TestSupport.finishLoaders(themes);
        layOut(themes);
        RecyclerView grid = themes.findViewById(R.id.songslist);
        // Two cells. The installed theme sits at index 1, which the following clicks and check
        // marks rely on.
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        // Lays out again so the cells are re-bound and their check marks reflect the stored
        // choice.
        layOut(themes);
        assertEquals(THEME, SettingsStore.getInstance(app).getThemePackage());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        // The cell's preview key resolves through ThemePreviewHandler to the package's theme_preview.
        ThemePreviewHandler previews = new ThemePreviewHandler(app);
        // The preview key has the form "theme:;" followed by the package name.
        Request preview = new Request.Builder(Uri.parse("theme:;" + THEME)).build();
        assertTrue(previews.canHandleRequest(preview));
        assertTrue(previews.load(preview, 0).getBitmap() != null);

        // A fresh lock screen reads the stored theme. assertSame shows its background is the
        // drawable from the theme package's resources.
        Activity lock = TestSupport.startIntent(new Intent(app, NewPinActivity.class));
        assertSame(THEME_BACKGROUND, lock.findViewById(R.id.rl_background).getBackground());

        // Reopened, the grid marks the stored theme again.
        themes = (ThemeDrawableActivity) TestSupport.startIntent(new Intent(app, ThemeDrawableActivity.class));
        TestSupport.finishLoaders(themes);
        layOut(themes);
        grid = themes.findViewById(R.id.songslist);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_check).getVisibility());

        // Inside the theme screen the same menu id opens a market search through an ACTION_VIEW
        // intent instead of the theme list.
        shadowOf(themes).clickMenuItem(R.id.select_theme);
        Intent market = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("https://market.android.com/search?q=app%20lock%20theme"));
    }

    @Test
    public void lockScreenFallsBackToOwnBackgroundWhenThemePackageIsGone() {
        // Stores a theme package that is not installed.
        SettingsStore.getInstance(app).setThemeName(THEME);
        Activity lock = TestSupport.startIntent(new Intent(app, NewPinActivity.class));
        Drawable background = lock.findViewById(R.id.rl_background).getBackground();
        assertNotSame(THEME_BACKGROUND, background);
        // The lock screen keeps its own gradient background, whose colour is 0xFF263238.
        assertEquals(0xFF263238, ((GradientDrawable) background).getColor().getDefaultColor());
        // Opening the lock screen replaced the stored package, because it could not be loaded.
        assertNotEquals(THEME, SettingsStore.getInstance(app).getThemePackage());

        // A theme package without a lock_background leaves the lock screen on this app's own.
        TestSupport.installApp(THEME, "Green");
        // The system Resources has no lock_background in this package, so the lookup fails even
        // though the app is installed.
        ShadowPackageManager.resources.put(THEME, Resources.getSystem());
        SettingsStore.getInstance(app).setThemeName(THEME);
        lock = TestSupport.startIntent(new Intent(app, NewPinActivity.class));
        assertEquals(0xFF263238, ((GradientDrawable) lock.findViewById(R.id.rl_background).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void settingsRowsShareMailStoreAndPolicy() {
        SettingsActivity settings = (SettingsActivity) TestSupport.startIntent(new Intent(app, SettingsActivity.class));
        // The "rec" row starts a chooser whose wrapped send intent carries the store details link
        // for this app's package.
        click(settings, SettingsActivity.SettingsFragment.class, "rec");
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + app.getPackageName()));

        // The "free" row wraps a mail intent in a chooser. The first recipient and the subject are
        // checked.
        click(settings, SettingsActivity.SettingsFragment.class, "free");
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback for App Lock", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, Robolectric throws when a started intent resolves to no
        // activity. Without a Play Store, the row shows the no_playstore_found toast instead.
        shadowOf(TestSupport.app()).checkActivities(true);
        click(settings, SettingsActivity.SettingsFragment.class, "view_on_play_store");
        assertEquals(app.getString(R.string.no_playstore_found), ShadowToast.getTextOfLatestToast());
        // Installs a Play Store package that handles market-scheme ACTION_VIEW intents, so the
        // second click resolves.
        TestSupport.installApp("com.android.vending", "Play Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "com.android.vending.Main"), market);
        click(settings, SettingsActivity.SettingsFragment.class, "view_on_play_store");
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        // Turns checking off again, so the privacy-policy intent below starts without a matching
        // activity.
        shadowOf(TestSupport.app()).checkActivities(false);

        click(settings, SettingsActivity.SettingsFragment.class, "privacy_policy");
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(app.getString(R.string.privacy_policy_link), policy.getDataString());
        // This extra marks the intent as a Custom Tabs launch.
        assertTrue(policy.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void colourPicksRecolourSettingsAndReachTheMainScreen() {
        // Keeps the controller so the main screen can be read again after the settings change it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.awaitLoader(mainController.get(), 10);
        SettingsActivity settings = (SettingsActivity) TestSupport.startIntent(new Intent(app, SettingsActivity.class));
        click(settings, SettingsActivity.SettingsFragment.class, "theme");
        // "theme_color" shows a ColorPickerDialog under the COLOR_SELECTOR tag; pickSwatch then
        // clicks in that dialog's grid.
        click(settings, ThemeSettingsFragment.class, "theme_color");
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR") instanceof app.colorpicker.ColorPickerDialog);
        int before = AppPreferences.getInstance(app).getPrimaryColor();
        pickSwatch(0);
        int primary = AppPreferences.getInstance(app).getPrimaryColor();
        assertNotEquals(before, primary);
        // The swatch index is stored beside the colour. Swatch 0 gives position 0.
        assertEquals(0, AppPreferences.getInstance(app).getPrimaryColorPosition());
        assertEquals(primary, colorOf(settings.findViewById(R.id.main_toolbar)));
        assertEquals(primary, colorOf(settings.findViewById(R.id.dummy)));
        assertEquals(primary, settings.getWindow().getNavigationBarColor());
        // Opening the theme settings stored base_theme's default, so the main screen was recreated.
        MainActivity main = mainController.get();
        assertEquals(primary, colorOf(main.findViewById(R.id.main_toolbar)));
        assertEquals(primary, colorOf(main.findViewById(R.id.dummy)));
        assertEquals(primary, colorOf(main.findViewById(R.id.tabs)));

        // The pro version takes the accent from SimpleColorPickerDialog.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("proversion", true).commit();
        click(settings, ThemeSettingsFragment.class, "accent_color");
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR") instanceof app.colorpicker.SimpleColorPickerDialog);
        pickSwatch(2);
        int accent = AppPreferences.getInstance(app).getAccentColor();
        // Swatch 2 stores accent position 2 under accent_color_position. The -1 default would show
        // that nothing was stored.
        assertEquals(2, AppPreferences.getInstance(app).getInt("accent_color_position", -1));
        assertEquals(accent, ThemeManager.getInstance().getAccentColor());
        // Takes the first broadcast sent with the accent_color_changed action. get() throws if
        // none was sent, which fails the test.
        Intent broadcast = shadowOf(TestSupport.app()).getBroadcastIntents().stream()
                .filter(i -> "accent_color_changed".equals(i.getAction())).findFirst().get();
        assertEquals(accent, broadcast.getIntExtra("color", 0));
    }

    @Test
    public void baseThemeAndNavigationBarTint() {
        // A main screen is created and destroyed before any setting changes, to show that
        // destroyed screens keep their old window flags.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.awaitLoader(closed.get(), 10);
        closed.pause().stop().destroy();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.awaitLoader(mainController.get(), 10);
        SettingsActivity settings = (SettingsActivity) TestSupport.startIntent(new Intent(app, SettingsActivity.class));
        // Settings opens in the light base theme.
        assertTrue(isLightTheme(settings));
        click(settings, SettingsActivity.SettingsFragment.class, "theme");
        // The first toggle clears the window flags' top bit in the settings screen and in the live
        // main screen.
        click(settings, ThemeSettingsFragment.class, "tinted_navigation_bar");
        assertEquals(0, settings.getWindow().getAttributes().flags & Integer.MIN_VALUE);
        assertEquals(0, mainController.get().getWindow().getAttributes().flags & Integer.MIN_VALUE);
        // A destroyed main screen no longer follows the preferences.
        assertEquals(Integer.MIN_VALUE, closed.get().getWindow().getAttributes().flags & Integer.MIN_VALUE);
        click(settings, ThemeSettingsFragment.class, "tinted_navigation_bar");
        // The second toggle tints the navigation bar with ThemeManager's primary colour.
        assertEquals(ThemeManager.getInstance().getPrimaryColor(), settings.getWindow().getNavigationBarColor());

        click(settings, ThemeSettingsFragment.class, "base_theme");
        ListView entries = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking list position 1 makes settings finish and start itself again. Both the new
        // settings screen and the live main screen come up dark.
        entries.performItemClick(null, 1, 1);
        TestSupport.idleAll(100);
        assertTrue(settings.isFinishing());
        Activity dark = TestSupport.followStarted(settings);
        assertTrue(dark instanceof SettingsActivity);
        assertFalse(isLightTheme(dark));
        assertFalse(isLightTheme(mainController.get()));

        // A fresh start of the main screen picks the Home list's layout from the stored base theme.
        TestSupport.resetSingletons();
        // With the dark choice stored, the Home list's root is black. Storing "0" as base_theme
        // gives white on the next launch.
        assertEquals(0xFF000000, colorOf(TestSupport.findFragment(launchMain(), HomeFragment.class).getView()));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_theme", "0").commit();
        assertEquals(0xFFFFFFFF, colorOf(TestSupport.findFragment(launchMain(), HomeFragment.class).getView()));
    }

    /**
     * Returns false both when the theme lacks isLightTheme and when it resolves to zero.
     */
    private static boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        return activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0;
    }

    /**
     * The rater's own preferences file, opened in private mode 0, which holds launch_count,
     * date_firstlaunch and dontshowagain.
     */
    private SharedPreferences rater() {
        return app.getSharedPreferences("apprater", 0);
    }

    /**
     * Returns null unless the latest dialog is a MaterialDialog that is showing, so
     * assertEquals(null, …) checks that no rate prompt is up.
     */
    private static MaterialDialog shownRateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void rateDialogFromTheTenthLaunchADayAfterTheFirst() {
        // Count 8 with a first launch two days ago. The next launch raises it to 9 with no prompt,
        // and the one after reaches 10 and shows it.
        rater().edit().putLong("launch_count", 8).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        launchMain();
        assertEquals(null, shownRateDialog());
        MainActivity tenth = launchMain();
        MaterialDialog rate = shownRateDialog();
        assertEquals("Rate App Lock", rate.getTitleView().getText().toString());
        // "Rate" opens the store details page and sets dontshowagain.
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(tenth).getNextStartedActivity().getDataString());
        assertTrue(rater().getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        launchMain();
        assertEquals(null, shownRateDialog());
        // After "rate", a further launch leaves the count at 10, so counting stops once
        // dontshowagain is set.
        assertEquals(10, rater().getLong("launch_count", 0));
    }

    @Test
    public void rateThresholdsLaterAndNeverAgain() {
        MainActivity main = launchMain();
        // Ten launches but the first was less than a day ago.
        rater().edit().putLong("launch_count", 9).putLong("date_firstlaunch", System.currentTimeMillis() - DAY + 60000).commit();
        assertFalse(AppRater.showRateDialogIfNeeded(main));
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
        // Exactly one day ago is enough: the call raises the count to 11 and shows the prompt.
        assertTrue(AppRater.showRateDialogIfNeeded(main));
        assertEquals(11, rater().getLong("launch_count", 0));
        shownRateDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        // "Later" resets the count to 7. The next calls reach 8 and 9 and return false, then 10
        // shows the prompt again.
        assertEquals(7, rater().getLong("launch_count", 0));
        assertFalse(AppRater.showRateDialogIfNeeded(main));
        assertFalse(AppRater.showRateDialogIfNeeded(main));
        assertTrue(AppRater.showRateDialogIfNeeded(main));
        // "Never" sets the flag. Later calls return false and leave the count at 10.
        shownRateDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(AppRater.showRateDialogIfNeeded(main));
        assertEquals(10, rater().getLong("launch_count", 0));
    }

    @Test
    public void ratingDialogSendsFeedbackMail() {
        MainActivity main = launchMain();
        // The freeapp menu item opens the RatingDialog.
        shadowOf(main).clickMenuItem(R.id.freeapp);
        TestSupport.idleAll(100);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_rating_feedback).getVisibility());
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("Too slow");
        // Submitting sends a chooser whose mail intent carries the typed text and is addressed to
        // dev_email.
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.dev_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Runs the drawer's slide animation frame by frame (Robolectric draws no frames). */
    private static void settle(DrawerLayout drawer) {
        // 40 steps of 16 ms give 640 ms of main-looper time. After each step, computeScroll moves
        // the drawer's settle animation on by that much.
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesDrawerThenFinishes() {
        MainActivity main = launchMain();
        // The home (up) item opens the drawer from the start edge.
        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer; the second one finishes the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenOffSendsScreensHome() {
        // Four different screens are left running. ToolbarFabActivity is opened with type 1.
        Activity[] screens = {launchMain(), TestSupport.startIntent(new Intent(app, SettingsActivity.class)),
                TestSupport.startIntent(new Intent(app, UnlockModeActivity.class)),
                TestSupport.startIntent(new Intent(app, ToolbarFabActivity.class).putExtra("type", 1))};
        // One screen-off broadcast must make every screen finish and start a HOME-category intent.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idleAll(100);
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
            assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
