/*
 * Drives the detector service against a stored PIN of 1234 and one locked package, and checks
 * which lock screen it starts as packages come to the front. It also checks how a correct PIN lets
 * the locked package through. The front helper moves a package to the foreground, advances the
 * loopers so the service can poll, and returns the single activity that was started. setUp must
 * run before the service is built, since the service reads the stored lock state when it decides
 * whether to lock.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.applockmaterial.TestSupport.app;
import static us.renmeto.applockmaterial.TestSupport.bringToFront;
import static us.renmeto.applockmaterial.TestSupport.idleAll;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import us.renmeto.applockmaterial.activities.NewPatternActivity;
import us.renmeto.applockmaterial.activities.NewPinActivity;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.services.DetectorService;

/** Issue 5: the detector service opens the lock screen for a locked app in front, and lets it pass. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * LOCKED is the only package toggled locked in setUp. OTHER is never locked, so bringing OTHER
     * forward counts as leaving LOCKED.
     */
    private static final String LOCKED = "com.example.locked";
    private static final String OTHER = "com.example.other";

    private SettingsStore settings;

    @Before
    public void setUp() {
        settings = SettingsStore.getInstance(app());
        settings.setPassword("1234");
        settings.putBoolean("first_run", false);
        settings.toggleLock(LOCKED);
    }

    /** Puts the package in front and lets the service poll; returns the activity it opened, if any. */
    private static Intent front(String packageName) {
        bringToFront(packageName, packageName + ".Main");
        // Advancing 1000 ms gives the running service time to notice the new front package before
        // the started activities are read.
        idleAll(1000);
        Intent started = shadowOf(app()).getNextStartedActivity();
        // Requiring that no second activity was started makes each front call see one lock screen
        // at most, so a duplicate start fails here.
        assertNull(shadowOf(app()).getNextStartedActivity());
        return started;
    }

    private static void assertLockScreen(Class<?> screen, Intent intent) {
        assertNotNull("no lock screen opened", intent);
        // A lock screen is recognised by its class, the compare action and the extra naming the
        // package it guards.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("action_compare", intent.getAction());
        assertEquals(LOCKED, intent.getStringExtra("locked package name"));
    }

    @Test
    public void lockedAppInFrontOpensLockScreenUntilServiceStops() {
        ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class).create();
        // Creating the service alone is enough to mark it running and post its foreground
        // notification.
        assertTrue(settings.isServiceRunning());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        assertNull(front(OTHER));
        assertLockScreen(NewPinActivity.class, front(LOCKED));

        // Lock type 1 makes the next lock open the pattern screen instead of the PIN screen. Going
        // to OTHER first means LOCKED counts as newly in front.
        settings.setLockType(1);
        assertNull(front(OTHER));
        assertLockScreen(NewPatternActivity.class, front(LOCKED));

        // After destroy the running flag is cleared, and neither package opens anything.
        service.destroy();
        idleAll(1000);
        assertFalse(settings.isServiceRunning());
        assertNull(front(OTHER));
        assertNull(front(LOCKED));
    }

    @Test
    public void passLetsAppStayUntilItLeavesOrTimeoutEnds() {
        Robolectric.buildService(DetectorService.class).create();
        Intent lock = front(LOCKED);
        assertLockScreen(NewPinActivity.class, lock);
        // The lock screen comes to the front; the right PIN sends the pass broadcast.
        assertNull(front(app().getPackageName()));
        Activity pin = TestSupport.startIntent(lock);
        TestSupport.typePin(pin, "1234");
        assertTrue(pin.isFinishing());
        idleAll(500);
        // After the pass, LOCKED stays in front without a new lock screen.
        assertNull(front(LOCKED));
        // Once it has left, it is locked again.
        assertNull(front(OTHER));
        assertLockScreen(NewPinActivity.class, front(LOCKED));

        // With a lock timeout it may leave and come back until the timeout ends.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lock_timeout", "1").commit();
        assertNull(front(app().getPackageName()));
        // The first lock intent is reused because it still carries the LOCKED package name.
        TestSupport.typePin(TestSupport.startIntent(lock), "1234");
        idleAll(500);
        assertNull(front(OTHER));
        assertNull(front(LOCKED));
        // 60 seconds of idle time is enough for the "1" timeout to run out, so the next return
        // locks again.
        idleAll(60000);
        assertNull(front(OTHER));
        assertLockScreen(NewPinActivity.class, front(LOCKED));
    }
}
