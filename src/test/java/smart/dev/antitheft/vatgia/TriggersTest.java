/*
 * Drives each of the app's alarm triggers with the events Android would send and checks whether an
 * alarm sounds. Each test starts from TestApp.freshProcess so alarm statics from an earlier test
 * can't leak in. The event then comes in one of three ways: a broadcast run on the main looper, an
 * intent handed straight to the manifest's receiver, or a service started from the home screen and
 * fed battery levels or sensor readings. TestApp.assertSounding checks sound, vibration and
 * notification together, and Model.Resultitent shows which trigger fired.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The charger, full-charge, proximity, SIM and SD card alarms, from their events. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {

    /**
     * Shadow of the system notification manager, read by id: id 2 holds the charger notice and id
     * 1 the alarm notifications of the receivers.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestApp.freshProcess();
        // With Flash off an alarm opens no camera and starts no blinking task; only
        // aCancelledFullChargeFlashReleasesTheCamera turns it back on.
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
        notifications = shadowOf((NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void broadcast(Intent intent) {
        TestApp.context().sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper, and idling runs the receivers so
        // the asserts that follow see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the intent to each receiver that the manifest routes it to, as the system does. Media
     * broadcasts carry a file: URI, and Robolectric registers the manifest's receivers by their
     * actions alone, so sendBroadcast would not match the SD card receiver's data scheme.
     */
    static void deliverThroughManifest(Intent intent) throws Exception {
        List<ResolveInfo> receivers = TestApp.context().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so a manifest that drops or doubles the route fails
        // here instead of quietly delivering nothing.
        assertEquals(1, receivers.size());
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(TestApp.context(), intent);
        }
    }

    /** Taps a home-screen toggle, answers Yes and runs the service that it starts. */
    static <T extends Service> T startFromHome(int toggle, Class<T> type) {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(toggle).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        // The started intent is only recorded by Robolectric; building the service with it and
        // calling startCommand with start id 1 runs it as the system would.
        Intent started = shadowOf(TestApp.context()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    private static String text(Notification notification) {
        // Reads the notification's body text from its extras, so a missing notification or text
        // ends in a NullPointerException rather than a failed assert.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pluggingInPostsTheShortLivedNotice() {
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(TestApp.context().getString(R.string.charger_is_connected), text(notifications.getNotification(2)));
        assertNull(MainActivity.player);
        // Passes only if the receiver removes its notice within ten seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(notifications.getNotification(2));

        // With the charger alarm on, plugging in shows a different notice and still sounds
        // nothing; the alarm belongs to unplugging.
        TestApp.prefs().edit().putBoolean("enableChanger", true).commit();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(TestApp.context().getString(R.string.charger_is_connected_dis), text(notifications.getNotification(2)));
        assertNull(MainActivity.player);
    }

    @Test
    public void unpluggingSoundsOnlyWhenTheChargerAlarmIsOn() {
        // enableChanger is not yet set here, and unplugging posts nothing and plays nothing.
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(MainActivity.player);
        assertNull(notifications.getNotification(1));

        TestApp.prefs().edit().putBoolean("enableChanger", true).commit();
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        TestApp.assertSounding(R.raw.song4, notifications.getNotification(1), ActivityStopAlarm.class);
        assertEquals("BroadcastChanger", Model.Resultitent);
    }

    static Intent battery(int level) {
        // With scale 100 the level reads as a percentage: 99 stays quiet and 100 sounds.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void aFullBatterySoundsOnce() {
        BroadcastFullChanging service = startFromHome(R.id.fullchanger, BroadcastFullChanging.class);
        broadcast(battery(99));
        assertNull(MainActivity.player);

        broadcast(battery(100));
        TestApp.assertSounding(R.raw.song7, shadowOf(service).getLastForegroundNotification(), MainActivity.class);
        assertEquals("BroadcastFullChanging", Model.Resultitent);
        MediaPlayer first = MainActivity.player;
        // A second full reading keeps the same player, so the alarm is not restarted on each
        // battery update.
        broadcast(battery(100));
        assertSame(first, MainActivity.player);
    }

    @Test
    public void aCancelledFullChargeFlashReleasesTheCamera() {
        TestApp.prefs().edit().putBoolean("Flash", true).commit();
        startFromHome(R.id.fullchanger, BroadcastFullChanging.class);
        broadcast(battery(100));
        // The flash task sets Flash.cam when it opens the camera; cancelling it and idling the
        // looper must release that camera and clear the static.
        Camera camera = Flash.cam;
        assertNotNull(camera);

        BroadcastFullChanging.manageFlash.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(Flash.cam);
    }

    @Test
    public void coveringThePhoneSoundsTheProximityAlarm() {
        // The sensor is added before the service runs, so the sensor manager already has it when
        // the service asks for it.
        Sensor proximity = TestApp.addSensor(Sensor.TYPE_PROXIMITY);
        SensorProximity service = startFromHome(R.id.tiemcan, SensorProximity.class);

        // A reading of 5 counts as nothing near and stays quiet; 0 counts as covered and sounds
        // the alarm.
        TestApp.reading(proximity, 5f);
        assertNull(MainActivity.player);
        TestApp.reading(proximity, 0f);
        TestApp.assertSounding(R.raw.song2, shadowOf(service).getLastForegroundNotification(), ActivityStopAlarm.class);
        assertEquals("PROXIMITY", Model.Resultitent);
    }

    @Test
    public void aSimChangeSoundsWhileTheSimFlagIsOn() {
        TestApp.prefs().edit().putBoolean("SIM", false).commit();
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        assertNull(MainActivity.player);

        TestApp.prefs().edit().putBoolean("SIM", true).commit();
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TestApp.assertSounding(R.raw.song1, notifications.getNotification(1), ActivityStopAlarm.class);
        assertEquals("SimChangedReceiver", Model.Resultitent);
    }

    @Test
    public void removingTheSdCardSoundsWhileTheSdFlagIsOn() throws Exception {
        // The file: URI carries the data scheme that the SD card receiver's manifest entry needs;
        // the same intent is delivered with the flag off, then on.
        Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/sdcard1"));
        TestApp.prefs().edit().putBoolean("SDCARD", false).commit();
        deliverThroughManifest(removed);
        assertNull(MainActivity.player);
        assertNull(notifications.getNotification(1));

        TestApp.prefs().edit().putBoolean("SDCARD", true).commit();
        deliverThroughManifest(removed);
        // The SD card alarm plays song5, and its notification leads to MainActivity, not
        // ActivityStopAlarm.
        TestApp.assertSounding(R.raw.song5, notifications.getNotification(1), MainActivity.class);
    }
}
