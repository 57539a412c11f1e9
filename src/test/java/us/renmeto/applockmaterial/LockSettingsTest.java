/*
 * Exercises the protect tab of the main screen and the unlock-mode screen where a pattern or
 * password is created and confirmed. It also covers the hint and security question, the lock
 * timeout, keypad shuffle and stealth mode, the quick-lock notification and the prompt shown for a
 * newly installed app. Each test resets the singletons and stores PIN 1234 with first run off.
 * openProtectTab then waits for the home list loader and clears every started activity and
 * service, so later assertions see only what the test itself triggered. Lock screens are followed
 * from their started intents, and ForegroundAppDetector.onActivityStarting is called directly to
 * make a locked package come to the front.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.amnix.materiallockview.MaterialLockView;
import com.tools.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import us.renmeto.applockmaterial.activities.AlertDialogActivity;
import us.renmeto.applockmaterial.activities.LockCheckerActivity;
import us.renmeto.applockmaterial.activities.LockCreatorActivity;
import us.renmeto.applockmaterial.activities.NewPatternActivity;
import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.activities.UnlockModeActivity;
import us.renmeto.applockmaterial.core.ForegroundAppDetector;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.fragments.LockSettingsFragment;
import us.renmeto.applockmaterial.fragments.PasswordOptionsFragment;
import us.renmeto.applockmaterial.fragments.PatternOptionsFragment;
import us.renmeto.applockmaterial.fragments.SecurityQuestionFragment;
import us.renmeto.applockmaterial.services.DetectorService;

/** Issue 9: the protect tab's lock settings, the unlock mode, quick lock and the new-app prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LockSettingsTest {
    /**
     * The package that tests toggle locked before reporting it in front.
     */
    private static final String LOCKED = "com.example.locked";
    private SettingsStore store;
    private MainActivity main;
    private LockSettingsFragment tab;

    @Before
    public void setUp() {
        // Resetting first makes SettingsStore.getInstance build a fresh store rather than reuse
        // one changed by an earlier test.
        TestSupport.resetSingletons();
        store = SettingsStore.getInstance(TestSupport.app());
        store.setPassword("1234");
        store.putBoolean("first_run", false);
    }

    private LockSettingsFragment openProtectTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the home list loader keeps its result from arriving in the middle of a test.
        TestSupport.awaitLoader(main, 10);
        tab = TestSupport.findFragment(main, LockSettingsFragment.class);
        // Clearing the activities and services started during setup leaves the queues empty for
        // the clicks that follow.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(TestSupport.app()).clearStartedServices();
        return tab;
    }

    private UnlockModeActivity openUnlockModes() {
        // Clicking the LockType row starts UnlockModeActivity, and followStarted turns that
        // started intent into a running activity.
        openProtectTab().findPreference("LockType").performClick();
        return (UnlockModeActivity) TestSupport.followStarted(main);
    }

    private String summaryFor(int mode) {
        // The row summary is the unlock_mode_type string filled with the mode name, so comparing
        // it shows whether the tab picked up a mode change.
        return main.getString(R.string.unlock_mode_type, main.getString(mode));
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    private static Activity ownLockScreen() {
        // LockCheckerActivity forwards to the lock screen for the current unlock mode. The tests
        // receive NewPinActivity in password mode and NewPatternActivity in pattern mode.
        return TestSupport.followStarted(Robolectric.buildActivity(LockCheckerActivity.class).setup().get());
    }

    private static Notification quickLockNotification() {
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification has been cancelled, which the last step of the
        // quick-lock test relies on.
        return shadowOf(manager).getNotification(3);
    }

    @Test
    public void serviceSwitchStartsAndStopsDetector() {
        // The switch starts checked. Each click alternates between stopping and starting
        // DetectorService and flips the store's lockEnabled flag to match.
        TwoStatePreference service = openProtectTab().findPreference("service_enabled");
        assertTrue(service.isChecked());
        service.performClick();
        assertEquals(DetectorService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertFalse(store.lockEnabled);
        service.performClick();
        assertEquals(DetectorService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(store.lockEnabled);
    }

    @Test
    public void patternModeIsCreatedConfirmedAndGuardsEveryLockScreen() {
        UnlockModeActivity modes = openUnlockModes();
        // With no mode chosen yet, the tab shows password mode and the unlock-mode screen hosts
        // the password options.
        assertEquals(summaryFor(R.string.password), tab.findPreference("LockType").getSummary());
        assertNotNull(TestSupport.findFragment(modes, PasswordOptionsFragment.class));
        modes.findViewById(R.id.btn_pattern).performClick();
        Activity create = TestSupport.followStarted(modes);
        assertEquals(main.getString(R.string.draw_unlock_pattern), text(create));
        // The first drawing only moves the screen on to asking for the same pattern again.
        TestSupport.drawPattern(create, "1235");
        assertEquals(main.getString(R.string.draw_unlock_pattern_again), text(create));
        // a different confirmation is marked wrong and stores nothing; the same one can follow
        TestSupport.drawPattern(create, "1236");
        // A different confirmation puts the pattern view in the Wrong display mode, keeps the
        // screen open and leaves the stored password at 1234.
        assertEquals(MaterialLockView.DisplayMode.Wrong, ReflectionHelpers.getField(create.findViewById(R.id.pattern), "displayMode"));
        assertFalse(create.isFinishing());
        assertEquals("1234", store.getPassword());
        TestSupport.drawPattern(create, "1235");
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Handing the RESULT_OK back to the unlock-mode screen is what switches the store to mode
        // 1, swaps in the pattern options and updates the tab summary.
        TestSupport.deliverResult(modes, create);
        assertEquals(1, store.getUnlockMode());
        assertNotNull(TestSupport.findFragment(modes, PatternOptionsFragment.class));
        assertEquals(summaryFor(R.string.pattern), tab.findPreference("LockType").getSummary());

        Activity lock = ownLockScreen();
        assertTrue(lock instanceof NewPatternActivity);
        // On the lock screen a wrong pattern keeps the screen open, and only 1235 finishes it.
        TestSupport.drawPattern(lock, "1236");
        assertFalse(lock.isFinishing());
        TestSupport.drawPattern(lock, "1235");
        assertTrue(lock.isFinishing());
        store.toggleLock(LOCKED);
        // Reporting the locked package as starting makes the detector open the pattern lock from
        // the main activity.
        new ForegroundAppDetector(TestSupport.app()).onActivityStarting(LOCKED, "Main");
        lock = TestSupport.followStarted(main);
        assertTrue(lock instanceof NewPatternActivity);
        TestSupport.drawPattern(lock, "1235");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void passwordModeReplacesThePattern() {
        // The test starts in pattern mode with 1235 stored as the pattern.
        store.setPassword("1235");
        store.setUnlockMode(1);
        UnlockModeActivity modes = openUnlockModes();
        PatternOptionsFragment patternOptions = TestSupport.findFragment(modes, PatternOptionsFragment.class);
        // The pattern row opens NewPatternActivity in create mode to draw a new pattern.
        patternOptions.findPreference("pattern").performClick();
        Intent change = shadowOf(modes).getNextStartedActivity();
        assertEquals(NewPatternActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("action_create", change.getAction());
        // The pattern button starts nothing while pattern mode is already active.
        modes.findViewById(R.id.btn_pattern).performClick();
        assertNull(shadowOf(modes).getNextStartedActivity());

        modes.findViewById(R.id.btn_password).performClick();
        Activity creator = TestSupport.followStarted(modes);
        assertTrue(creator instanceof LockCreatorActivity);
        // The first entry of 5678 only asks for it again. A mismatching 5679 shows the match error
        // and keeps the screen open.
        TestSupport.typePin(creator, "5678");
        assertEquals(main.getString(R.string.reenter_new_password), text(creator));
        TestSupport.typePin(creator, "5679");
        assertEquals(main.getString(R.string.password_match_error), text(creator));
        assertFalse(creator.isFinishing());
        // After clearing the wrong digits, 5678 matches the remembered first entry and the creator
        // finishes.
        TestSupport.clearPin(creator);
        TestSupport.typePin(creator, "5678");
        assertTrue(creator.isFinishing());
        // Delivering the result switches the store back to mode 0 and shows the password options
        // and summary again.
        TestSupport.deliverResult(modes, creator);
        assertEquals(0, store.getUnlockMode());
        assertNotNull(TestSupport.findFragment(modes, PasswordOptionsFragment.class));
        assertEquals(summaryFor(R.string.password), tab.findPreference("LockType").getSummary());

        Activity lock = ownLockScreen();
        assertTrue(lock instanceof NewPinActivity);
        // The old pattern value 1235 is refused on the PIN screen, and only the new 5678 lets it
        // finish.
        TestSupport.typePin(lock, "1235");
        assertFalse(lock.isFinishing());
        TestSupport.clearPin(lock);
        TestSupport.typePin(lock, "5678");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void passwordRowsOpenTheChangeFlows() {
        UnlockModeActivity modes = openUnlockModes();
        PasswordOptionsFragment options = TestSupport.findFragment(modes, PasswordOptionsFragment.class);
        // The password row opens LockCreatorActivity in change mode.
        options.findPreference("password").performClick();
        Intent change = shadowOf(modes).getNextStartedActivity();
        assertEquals(LockCreatorActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("action_change", change.getAction());
        options.findPreference("hint").performClick();
        // The hint row opens LockCreatorActivity hosting SecurityQuestionFragment.
        Activity hint = TestSupport.followStarted(modes);
        assertNotNull(TestSupport.findFragment((LockCreatorActivity) hint, SecurityQuestionFragment.class));
        ((EditText) hint.findViewById(R.id.recoverpass)).setText("my hint");
        ((EditText) hint.findViewById(R.id.securityque)).setText("Pet?");
        ((EditText) hint.findViewById(R.id.securityanswer)).setText("Rex");
        // The fab saves the hint under password_hint in the default preferences and stores the
        // answer that checkSecurityAnswer later accepts.
        hint.findViewById(R.id.fab).performClick();
        assertTrue(hint.isFinishing());
        assertEquals("my hint", PreferenceManager.getDefaultSharedPreferences(hint).getString("password_hint", null));
        assertTrue(store.checkSecurityAnswer("Rex"));
        TestSupport.deliverResult(modes, hint);
        // Saving a hint changes neither the unlock mode nor the password.
        assertEquals(0, store.getUnlockMode());
        assertEquals("1234", store.getPassword());
    }

    @Test
    public void lockTimeoutKeepsAnUnlockedAppOpen() {
        ListPreference timeout = openProtectTab().findPreference("lock_timeout");
        timeout.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list item 1 in the timeout dialog stores a one-minute timeout.
        choices.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, store.getLockTimeoutMinutes());
        store.toggleLock(LOCKED);
        ForegroundAppDetector detector = new ForegroundAppDetector(TestSupport.app());
        detector.onActivityStarting(LOCKED, "Main");
        Activity lock = TestSupport.followStarted(main);
        TestSupport.typePin(lock, "1234");
        assertTrue(lock.isFinishing());
        // Leaving for another package and coming back within the minute starts no lock screen.
        detector.onActivityStarting("com.example.other", "Main");
        detector.onActivityStarting(LOCKED, "Main");
        assertNull(shadowOf(main).getNextStartedActivity());
        // Advancing 61 seconds passes the one-minute timeout, so the next return to LOCKED starts
        // the lock screen again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        detector.onActivityStarting("com.example.other", "Main");
        detector.onActivityStarting(LOCKED, "Main");
        assertEquals(LOCKED, shadowOf(main).getNextStartedActivity().getStringExtra("locked package name"));
    }

    @Test
    public void shuffleAndStealthRowsChangeTheLockScreens() {
        openProtectTab();
        // Both rows start off, so one click turns on shuffling and stealth mode.
        tab.findPreference("shuffle_keypad").performClick();
        tab.findPreference("stealth_mode").performClick();
        Activity pin = ownLockScreen();
        List<String> keys = new ArrayList<>();
        // Builds the unshuffled key order 1 to 9 then 0, since (id + 1) % 10 maps id 9 to 0.
        for (int id = 0; id < 10; id++) {
            keys.add(String.valueOf((id + 1) % 10));
        }
        List<String> shown = new ArrayList<>();
        collectDigits(pin.findViewById(R.id.pin_lock_view), shown);
        assertNotEquals(keys, shown);
        // The shuffled keypad still accepts 1234, and the screen finishes.
        TestSupport.typePin(pin, "1234");
        assertTrue(pin.isFinishing());
        store.setUnlockMode(1);
        // In pattern mode, stealth hides the drawn path. Turning stealth off makes the path
        // visible on the next lock screen.
        assertEquals(false, ReflectionHelpers.getField(ownLockScreen().findViewById(R.id.pattern), "pathVisible"));
        tab.findPreference("stealth_mode").performClick();
        assertEquals(true, ReflectionHelpers.getField(ownLockScreen().findViewById(R.id.pattern), "pathVisible"));
    }

    private static void collectDigits(View view, List<String> digits) {
        // Walks the views depth first and collects the text of each button showing a single digit,
        // so the list follows the on-screen key order.
        if (view instanceof Button && ((Button) view).getText().toString().matches("\\d")) {
            digits.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDigits(((ViewGroup) view).getChildAt(i), digits);
            }
        }
    }

    @Test
    public void quickLockNotificationStopsAndRestartsProtection() throws Exception {
        ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class).create();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Turning quick lock on posts the notification that ownLockScreen's neighbour reads by id,
        // titled app_running while protection runs.
        TwoStatePreference quickLock = TestSupport.findFragment(settings, SettingsActivity.SettingsFragment.class).findPreference("quick_lock");
        quickLock.performClick();
        Notification running = quickLockNotification();
        assertEquals(settings.getString(R.string.app_running), shadowOf(running).getContentTitle());
        // The notification opens the lock screen with from_notification set. A correct PIN there
        // stops the detector, clears both running flags and retitles the notification app_stopped.
        Intent open = shadowOf(running.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("from_notification", false));
        Activity lock = TestSupport.startIntent(open);
        assertTrue(lock instanceof NewPinActivity);
        TestSupport.typePin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertFalse(store.isServiceRunning());
        assertFalse(store.lockEnabled);
        assertEquals(DetectorService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        Notification stopped = quickLockNotification();
        assertEquals(settings.getString(R.string.app_stopped), shadowOf(stopped).getContentTitle());

        // Clearing the started services ensures the next started service comes from the stopped
        // notification's intent.
        shadowOf(settings).clearStartedServices();
        // Sending that intent restarts the detector, sets lockEnabled again and switches the title
        // back to app_running.
        stopped.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(DetectorService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertTrue(store.lockEnabled);
        assertEquals(settings.getString(R.string.app_running), shadowOf(quickLockNotification()).getContentTitle());
        // Turning quick lock off cancels the notification.
        quickLock.performClick();
        assertNull(quickLockNotification());
        service.destroy();
    }

    @Test
    public void newAppPromptLocksOrLeavesTheNewApp() {
        TwoStatePreference lockNewApp = openProtectTab().findPreference("lock_new_app");
        // Turning the row on without overlay permission still checks it, and also opens the system
        // screen for that permission.
        lockNewApp.performClick();
        assertTrue(lockNewApp.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        // with the permission there, turning it on again asks nothing
        lockNewApp.performClick();
        // With the permission granted, turning the row on again opens nothing.
        ShadowSettings.setCanDrawOverlays(true);
        lockNewApp.performClick();
        assertTrue(lockNewApp.isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());
        ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class).create();
        // For each answer a new package is installed and announced with PACKAGE_ADDED. The service
        // shows an AlertDialogActivity naming the app's label, and either button finishes the
        // prompt. Ok locks the package and Cancel leaves it unlocked.
        for (String answer : Arrays.asList("Ok", "Cancel")) {
            String pkg = "com.example.new" + answer.toLowerCase();
            TestSupport.installApp(pkg, "New " + answer);
            TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
            ShadowLooper.idleMainLooper();
            Activity prompt = TestSupport.followStarted(main);
            assertTrue(prompt instanceof AlertDialogActivity);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.lock_new_app, "New " + answer),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(answer.equals("Ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(prompt.isFinishing());
            assertEquals(answer.equals("Ok"), store.isAppLocked(pkg));
        }
        // an update is no new app
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newok"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // A broadcast marked as replacing an existing package opens no prompt.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        service.destroy();
        // the new packages made the Home list load again; its load must not end in the next test
        TestSupport.awaitLoader(main, 10);
    }
}
