/*
 * Drives the launcher activity under Robolectric through the app's own lock. A first launch routes
 * to lock creation, where a PIN and the recovery fields are entered. Once lockSetUp has stored a
 * finished setup, launches route to the PIN or pattern screen instead. The toolbar's
 * forget-password item reveals the secret for the right answer. Each test writes SettingsStore and
 * the default preferences before it launches, and the launched screens read their state from
 * there.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.applockmaterial.TestSupport.app;
import static us.renmeto.applockmaterial.TestSupport.followStarted;
import static us.renmeto.applockmaterial.TestSupport.typePin;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import us.renmeto.applockmaterial.activities.LockCheckerActivity;
import us.renmeto.applockmaterial.activities.LockCreatorActivity;
import us.renmeto.applockmaterial.activities.NewPatternActivity;
import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.services.DetectorService;

/** Issue 7: first run, the app's own lock and password recovery, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * setup drives the launcher through its lifecycle; followStarted's result is what the tests
     * check with instanceof against LockCreatorActivity, NewPinActivity or NewPatternActivity.
     */
    private static Activity launch() {
        return followStarted(Robolectric.buildActivity(LockCheckerActivity.class).setup().get());
    }

    /**
     * Stores a finished setup: PIN "1234" for type 0 or pattern "0124" for type 1, both in the one
     * secret key. The recovery pair is "Pet?"/"rex", and first_run is false, so isPasswordSet then
     * reports false.
     */
    private static SettingsStore lockSetUp(int lockType) {
        SettingsStore settings = SettingsStore.getInstance(app());
        settings.setPassword(lockType == 0 ? "1234" : "0124");
        settings.setLockType(lockType);
        settings.setSecurityQuestion("Pet?");
        settings.setSecurityAnswer("rex");
        settings.putBoolean("first_run", false);
        return settings;
    }

    private static void assertStarted(Class<?> expected, Activity from) {
        // When nothing was started, the comparison is against null, so the assertion fails with
        // the expected name instead of throwing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static void submit(Activity creator, String hint, String question, String answer) {
        ((EditText) creator.findViewById(R.id.recoverpass)).setText(hint);
        ((EditText) creator.findViewById(R.id.securityque)).setText(question);
        ((EditText) creator.findViewById(R.id.securityanswer)).setText(answer);
        creator.findViewById(R.id.fab).performClick();
        // Runs work posted by the click, so its toasts and preference writes can be checked right
        // after.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstRunSetsUpPinAndSecurityQuestion() {
        Activity creator = launch();
        assertTrue(creator instanceof LockCreatorActivity);
        assertEquals("action_create", creator.getIntent().getAction());
        TextView message = creator.findViewById(R.id.text);

        typePin(creator, "1234");
        // The first entry of 1234 only asks for re-entry; the mismatching 1235 shows the match
        // error and saves nothing.
        assertEquals(app().getString(R.string.reenter_new_password), message.getText().toString());
        typePin(creator, "1235");
        assertEquals(app().getString(R.string.password_match_error), message.getText().toString());
        SettingsStore settings = SettingsStore.getInstance(creator);
        assertNull(settings.getPassword());
        TestSupport.clearPin(creator);
        // After the mismatch and clearPin, one entry of 1234 saves it, so the first entry was kept
        // for comparison.
        typePin(creator, "1234");
        assertEquals("1234", settings.getPassword());
        assertEquals(0, settings.getLockType());

        // An empty hint gives no_hint_set_error; an empty question or answer gives
        // no_security_que_ans_set, and setup stays unfinished.
        submit(creator, "", "Pet?", "rex");
        assertEquals(app().getString(R.string.no_hint_set_error), ShadowToast.getTextOfLatestToast());
        submit(creator, "four digits", "", "rex");
        assertEquals(app().getString(R.string.no_security_que_ans_set), ShadowToast.getTextOfLatestToast());
        submit(creator, "four digits", "Pet?", "");
        assertEquals(app().getString(R.string.no_security_que_ans_set), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isPasswordSet());

        submit(creator, "four digits", "Pet?", "rex");
        assertEquals("1234", settings.getPassword());
        assertEquals("four digits", PreferenceManager.getDefaultSharedPreferences(app()).getString("password_hint", null));
        assertEquals("Pet?", settings.getSecurityQuestion());
        assertTrue(settings.checkSecurityAnswer("rex"));
        assertFalse(settings.isPasswordSet());
        // A complete submit clears first_run, starts DetectorService, finishes the creator and
        // opens MainActivity.
        assertEquals(DetectorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(creator.isFinishing());
        assertStarted(MainActivity.class, creator);
    }

    @Test
    public void laterLaunchAsksForTheLock() {
        SettingsStore settings = lockSetUp(0);
        Activity lock = launch();
        assertTrue(lock instanceof NewPinActivity);
        assertEquals("action_compare", lock.getIntent().getAction());
        assertEquals(app().getPackageName(), lock.getIntent().getStringExtra("locked package name"));

        // A wrong PIN leaves the lock open and starts nothing.
        typePin(lock, "9999");
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        TestSupport.clearPin(lock);
        typePin(lock, "1234");
        assertTrue(lock.isFinishing());
        // Index 0 is the pass broadcast, which carries the app's own package name, so no broadcast
        // came before it in this test.
        Intent pass = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("us.renmeto.applock.applicationpassedtest", pass.getAction());
        assertEquals(app().getPackageName(), pass.getStringExtra("us.renmeto.applock.extra.package.name"));
        assertStarted(MainActivity.class, lock);

        // Only the lock kind changes, and that alone routes the next launch to the pattern screen.
        settings.setLockType(1);
        assertTrue(launch() instanceof NewPatternActivity);
    }

    private static MaterialDialog forgetPassword(Activity lock) {
        Toolbar toolbar = lock.findViewById(R.id.main_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.forget_password, 0);
        ShadowLooper.idleMainLooper();
        // Each call opens a new recovery dialog; after answer has closed one, the next check needs
        // a fresh dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String answer(MaterialDialog dialog, String answer) {
        ((EditText) dialog.findViewById(R.id.editTextANS)).setText(answer);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is now the result dialog, whose content text is returned.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void forgottenPasswordIsShownForTheRightAnswer() {
        lockSetUp(0);
        Activity lock = launch();
        MaterialDialog dialog = forgetPassword(lock);
        assertEquals("Pet?", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editTextANS)).setText("r");
        // With the single letter "r" typed, the positive button stays disabled.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals("Your answer does not match the saved answer, please try again.", answer(dialog, "rx"));
        assertEquals("Your Password is 1234", answer(forgetPassword(lock), "rex"));

        lockSetUp(1);
        // With lock kind 1 the same answer reveals the secret labelled as a pattern.
        assertEquals("Your Pattern is 0124", answer(forgetPassword(launch()), "rex"));
    }
}
