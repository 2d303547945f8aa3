package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the alarm tests share: the app's static state, its preferences and what an alarm shows. */
final class Alarms {

    private Alarms() {
    }

    /**
     * The app keeps its alarm in statics, which outlive a test in Robolectric's sandbox. This puts
     * them back as a fresh process has them, and tells Robolectric's media player that the bundled
     * sounds exist.
     */
    static void freshProcess() {
        Model.inAlarmMode = false;
        Model.Resultitent = "Resultitent";
        Model.password = "";
        Model.TIMEOUT = 1;
        Model.SENSITIVITY = 1;
        MainActivity.player = null;
        MainActivity.v = null;
        Flash.cam = null;
        Flash.gotCam = false;
        AntiTheftServiceImpl.FlashMove = null;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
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
