package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** What the tests share: the app's static state, its preferences, its keypad and dialogs, and what an alarm shows. */
final class TestApp {

    private TestApp() {
    }

    /**
     * The app keeps its alarm in statics, which outlive a test in Robolectric's sandbox. This puts
     * them back as a fresh process has them, and tells Robolectric's media player that the bundled
     * sounds exist. Flash tasks wait on a paused executor, so no blinking thread outlives its test.
     */
    static void freshProcess() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        while (Flash.getRunning() > 0) {
            Flash.decRunning();
        }
        AntiTheftServiceImpl.FlashMove = null;
        BroadcastChanger.FlashCharger = null;
        BroadcastFullChanging.manageFlash = null;
        BroadcastSDcard.FlashSD = null;
        SensorProximity.FlashProximity = null;
        SimChangedReceiver.FlashSIM = null;
        Model.inAlarmMode = false;
        Model.Resultitent = "Resultitent";
        Model.password = "";
        Model.TIMEOUT = 1;
        Model.SENSITIVITY = 1;
        MainActivity.player = null;
        MainActivity.v = null;
        Flash.cam = null;
        Flash.gotCam = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** Types on a PIN keypad: digits, x for clear and k for OK. */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            String name = key == 'k' ? "ok" : "button" + key;
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()))
                    .performClick();
        }
    }

    /** Clicks a button of the dialog on screen, as a user's tap reaches it through the looper. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells Robolectric's activity manager which of the app's services run. */
    static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Adds a sensor of the type to Robolectric's sensor manager, where the app looks for it. */
    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** Sends a reading of the sensor to its listeners, as the hardware does. */
    static void reading(Sensor sensor, float... values) {
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** Sound, vibration and the notification that leads to the given screen. */
    static void assertSounding(int song, Notification notification, Class<?> screen) {
        assertNotNull("no alarm sound", MainActivity.player);
        assertTrue(MainActivity.player.isPlaying());
        assertTrue(MainActivity.player.isLooping());
        assertEquals(song, shadowOf(MainActivity.player).getSourceResId());
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(prefs().getBoolean("VIBRATE", true), shadowOf(vibrator).isVibrating());
        assertNotNull("no notification", notification);
        assertEquals(screen.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
