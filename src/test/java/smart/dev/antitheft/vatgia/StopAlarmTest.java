/*
 * Robolectric tests of ActivityStopAlarm, reached from an alarm's notification, and of silencing
 * an alarm from the home screen. setUp stores PIN 1234 and turns the charger alarm on. The tests
 * raise alarms, open the stop screen with tap, type PINs, and check the player, the vibrator, the
 * notifications, the flash tasks and the camera, and which screen opens next. The cases cover
 * wrong PINs, the fifth wrong PIN, each trigger's own way back, and a camera held by another
 * trigger's flash. They also cover a full-charge alarm silenced elsewhere.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stopping an alarm with the PIN, and silencing one from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StopAlarmTest {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestApp.freshProcess();
        TestApp.prefs().edit().putString("PasswordLogin", "1234").putBoolean("enableChanger", true).commit();
        notifications = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the screen that the alarm's notification leads to, as a tap on it does. */
    static Activity tap(Notification notification) {
        // getSavedIntent reads the intent inside the PendingIntent, so the stop screen opens with
        // the same extras a tap would give it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityStopAlarm.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityStopAlarm.class, intent).setup().get();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Silent means the static player is cleared and the vibrator has stopped.
     */
    private static void assertSilent() {
        assertNull(MainActivity.player);
        assertFalse(shadowOf((Vibrator) TestApp.context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void theRightPinStopsTheChargerAlarm() {
        TriggersTest.broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNotNull(BroadcastChanger.FlashCharger);
        // The charger alarm posts its notification under id 1.
        Activity stop = tap(shadowOf(notifications).getNotification(1));

        TestApp.type(stop, "k");
        assertEquals(TestApp.context().getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next assertion sees a new wrong_password toast rather
        // than the first one.
        ShadowToast.reset();
        TestApp.type(stop, "99k");
        assertEquals(TestApp.context().getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.player.isPlaying());

        // The right PIN still works when typed after "x".
        TestApp.type(stop, "x1234k");
        assertSilent();
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(BroadcastChanger.FlashCharger.isCancelled());
        assertNull(Flash.cam);
        assertEquals(MainActivity.class.getName(), next(stop));
        assertTrue(stop.isFinishing());
    }

    @Test
    public void theFifthWrongPinOpensChangePassword() {
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
        TriggersTest.broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        Activity stop = tap(shadowOf(notifications).getNotification(1));
        // Four wrong entries open nothing. The fifth opens ChangePassword, and the alarm keeps
        // playing.
        TestApp.type(stop, "9k9k9k9k");
        assertNull(shadowOf(stop).getNextStartedActivity());
        TestApp.type(stop, "9k");
        assertEquals(ChangePassword.class.getName(), next(stop));
        assertTrue(MainActivity.player.isPlaying());
    }

    @Test
    public void eachTriggerIsStoppedItsOwnWay() {
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
        // Motion: the alarm goes back to its settings screen.
        AntiTheftServiceImpl motion = Robolectric.buildService(AntiTheftServiceImpl.class).create().get();
        motion.startAlarm();
        Activity stop = tap(shadowOf(motion).getLastForegroundNotification());
        TestApp.type(stop, "1234k");
        assertSilent();
        assertEquals(MainAntiTheft.class.getName(), next(stop));

        // Proximity: its running service is stopped too.
        Sensor proximity = TestApp.addSensor(Sensor.TYPE_PROXIMITY);
        // Proximity is started from its home toggle and marked running, and a reading of 0f raises
        // its alarm. The PIN then also stops SensorProximity and returns to MainActivity.
        SensorProximity service = TriggersTest.startFromHome(R.id.tiemcan, SensorProximity.class);
        TestApp.running(SensorProximity.class);
        TestApp.reading(proximity, 0f);
        stop = tap(shadowOf(service).getLastForegroundNotification());
        TestApp.type(stop, "1234k");
        assertSilent();
        assertEquals(SensorProximity.class.getName(),
                shadowOf(TestApp.context()).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(stop));
    }

    @Test
    public void theRightPinLeavesTheFullChargeStopScreenOnceItsSoundIsOff() {
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
        // The full-charge alarm is raised by TriggersTest.battery(100). Clicking its home toggle
        // while it is marked running clears the player. The stop screen is then built with no
        // notification intent, and the PIN still leads to MainActivity.
        TriggersTest.startFromHome(R.id.fullchanger, BroadcastFullChanging.class);
        TriggersTest.broadcast(TriggersTest.battery(100));
        TestApp.running(BroadcastFullChanging.class);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fullchanger).performClick();
        assertNull(MainActivity.player);

        Activity stop = Robolectric.buildActivity(ActivityStopAlarm.class).setup().get();
        TestApp.type(stop, "1234k");
        assertEquals(MainActivity.class.getName(), next(stop));
        assertTrue(stop.isFinishing());
    }

    @Test
    public void thePinStopsAnAlarmWhoseCameraAnotherTriggersFlashHolds() {
        // The charger alarm's flash takes the camera first, so the motion alarm starts no
        // FlashMove task. The PIN still releases the camera and cancels FlashCharger.
        TriggersTest.broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNotNull(Flash.cam);
        AntiTheftServiceImpl motion = Robolectric.buildService(AntiTheftServiceImpl.class).create().get();
        motion.startAlarm();
        assertNull(AntiTheftServiceImpl.FlashMove);

        Activity stop = tap(shadowOf(motion).getLastForegroundNotification());
        TestApp.type(stop, "1234k");
        assertSilent();
        assertNull(Flash.cam);
        assertTrue(BroadcastChanger.FlashCharger.isCancelled());
    }

    @Test
    public void silencingAnotherTriggersFlashFromTheHomeScreenDoesNotCrash() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An SD-card removal delivered through the manifest receiver holds the camera through
        // FlashSD. Clicking thenho silences the alarm, cancels FlashSD and releases the camera,
        // all before the dialog's positive answer clears SDCARD.
        TriggersTest.deliverThroughManifest(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/sdcard1")));
        assertNotNull(Flash.cam);
        assertNull(AntiTheftServiceImpl.FlashMove);

        home.findViewById(R.id.thenho).performClick();
        assertSilent();
        assertTrue(BroadcastSDcard.FlashSD.isCancelled());
        assertNull(Flash.cam);
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(TestApp.prefs().getBoolean("SDCARD", true));
    }
}
