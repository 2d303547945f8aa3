/*
 * Robolectric tests of the motion alarm from end to end. activate stores the timeout, opens
 * MainAntiTheft, ticks its activate preference and runs the AntiTheftServiceImpl that this starts.
 * Readings then go to the added accelerometer, and the alarm is observed through
 * MainActivity.player and the service's last foreground notification. The tests cover the timeout,
 * the sensitivity and the cooldown, the flash when Flash is on, switching off and stopping with
 * the PIN. They also check that an empty or non-numeric timeout or sensitivity falls back to its
 * default.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

/** The motion alarm, from MainAntiTheft's "activate" switch to the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class MotionAlarmTest {

    private Sensor accelerometer;
    private TwoStatePreference activate;
    private AntiTheftServiceImpl service;

    @Before
    public void setUp() {
        TestApp.freshProcess();
        // The motion sound is set to "6", so the alarm can be recognised as song6.
        TestApp.prefs().edit().putString(Model.RINGTONE_MOVE, "6").commit();
        // The sensor is added here, before any test starts the service.
        accelerometer = TestApp.addSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /** Opens the motion screen, sets "timeout" and switches "activate" on; runs the service it starts. */
    private void activate(String timeout) {
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit().putString("timeout", timeout).commit();
        MainAntiTheft screen = Robolectric.buildActivity(MainAntiTheft.class).setup().get();
        // Idling the main looper lets the PreferenceFragment attach before findFragmentById looks
        // it up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        activate = (TwoStatePreference) fragment.findPreference("activate");
        activate.setChecked(true);
        // Ticking activate only records a start request. Robolectric does not run started
        // services, so the test builds the service itself from the captured intent.
        Intent started = shadowOf(TestApp.context()).getNextStartedService();
        assertEquals(AntiTheftServiceImpl.class.getName(), started.getComponent().getClassName());
        ServiceController<AntiTheftServiceImpl> controller = Robolectric.buildService(AntiTheftServiceImpl.class, started);
        service = controller.create().startCommand(0, 1).get();
    }

    private void reading(float x, float y, float z) {
        TestApp.reading(accelerometer, x, y, z);
    }

    private Notification alarmNotification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void aMoveRaisesTheAlarmAndSwitchingOffStopsTheService() {
        TestApp.prefs().edit().putBoolean("Flash", true).commit();
        activate("0");
        // The first reading only sets the reference, so nothing sounds yet.
        reading(0f, 0f, 9.8f);
        assertNull(MainActivity.player);
        // With timeout "0", the step from (0, 0, 9.8) to (2.5, 0.5, 9.8) gives (2.5 + 0.5 + 0) ×
        // 10 = 30 tenths. The test expects this to exceed the sensitivity in force.
        reading(2.5f, 0.5f, 9.8f);

        Notification notification = alarmNotification();
        TestApp.assertSounding(R.raw.song6, notification, ActivityStopAlarm.class);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull("the flash task did not start", AntiTheftServiceImpl.FlashMove);
        assertNotNull("the camera was not opened", Flash.cam);

        // Unchecking the preference stops the service, the player, the camera and the FlashMove
        // task together.
        activate.setChecked(false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(MainActivity.player);
        assertNull(Flash.cam);
        assertTrue(AntiTheftServiceImpl.FlashMove.isCancelled());
    }

    @Test
    public void smallMovesMovesInsideTheTimeoutAndTheCooldownRaiseNothing() {
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
        activate("5");
        reading(0f, 0f, 9.8f);
        // A move of 50 tenths right after the first reading falls inside the 5 s timeout and is
        // ignored.
        reading(5f, 0f, 9.8f);
        assertNull("a move inside the timeout sounded", MainActivity.player);

        // After 6 s the timeout is over. The steps (5, 0) to (5, 1) and (5, 1) to (5.5, 1.5) are
        // 10 tenths each, and the test expects both to stay below the sensitivity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        reading(5f, 1f, 9.8f);
        reading(5.5f, 1.5f, 9.8f);
        assertNull("a move under the sensitivity sounded", MainActivity.player);
        assertNull(alarmNotification());

        // The step from (5.5, 1.5) to (9, 1.5) is 35 tenths and raises the alarm. Flash was stored
        // false, so no camera is taken.
        reading(9f, 1.5f, 9.8f);
        Notification alarm = alarmNotification();
        assertNotNull(alarm);
        assertFalse(Flash.gotCam);
        // While it rings, moves past the cooldown raise it no second time.
        for (int i = 0; i <= Model.COOLDOWN_SKIP_SENSOR_READINGS; i++) {
            // Each step between 0 and 9 on x is 90 tenths. The loop runs one reading more than the
            // cooldown, so its last reading falls after the skipped ones.
            reading(i % 2 == 0 ? 0f : 9f, 1.5f, 9.8f);
        }
        assertSame(alarm, alarmNotification());

        // Stopped with the PIN; the next readings after an alarm only move the reference.
        TestApp.prefs().edit().putString("PasswordLogin", "1234").commit();
        // StopAlarmTest.tap opens the stop screen from the notification's content intent.
        TestApp.type(StopAlarmTest.tap(alarm), "1234k");
        assertNull(MainActivity.player);
        // The loop's last move reset the skip count. These readings use it up, so only the reading
        // after them is judged against the sensitivity again.
        for (int i = 0; i < Model.COOLDOWN_SKIP_SENSOR_READINGS; i++) {
            reading(i % 2 == 0 ? 0f : 9f, 1.5f, 9.8f);
        }
        assertNull("a move in the cooldown sounded", MainActivity.player);
        reading(0f, 1.5f, 9.8f);
        assertNotNull(MainActivity.player);
    }

    @Test
    public void anEmptyOrNonNumericTimeoutOrSensitivityTakesTheDefault() {
        // An empty timeout leaves Model.TIMEOUT at TIMEOUT_DEFAULT.
        activate("");
        assertEquals(Model.TIMEOUT_DEFAULT, Model.TIMEOUT);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestApp.context());
        // Valid values are committed first, so the next commit changes both keys. The empty
        // timeout and the "x" sensitivity then fall back to TIMEOUT_DEFAULT and
        // SENSITIVITY_LOWER_BOUND.
        prefs.edit().putString("timeout", "30").putString("sensitivity", "100").commit();
        prefs.edit().putString("timeout", "").putString("sensitivity", "x").commit();
        assertEquals(Model.TIMEOUT_DEFAULT, Model.TIMEOUT);
        assertEquals(Model.SENSITIVITY_LOWER_BOUND, Model.SENSITIVITY);
    }
}
