/*
 * Robolectric tests of SettingSound as reached from SettingActivity's sound rows. Each row picks
 * which alarm is edited. The list shows ten sounds with that alarm's default checked, and a click
 * stores the 1-based row under the alarm's key. The first test then sends a power-disconnected
 * broadcast and checks that the charger alarm plays the stored sound. setUp stores Flash false.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each alarm's sound, chosen from SettingActivity on SettingSound. */
@RunWith(RobolectricTestRunner.class)
public class SoundChoiceTest {

    @Before
    public void setUp() {
        TestApp.freshProcess();
        TestApp.prefs().edit().putBoolean("Flash", false).commit();
    }

    /** Clicks the setting's row and opens the sound screen that it starts. */
    private SettingSound open(int row) {
        // Robolectric does not launch started activities, so the SettingSound intent is taken from
        // the click and built by hand. The intent carries whatever the row set.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingSound.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SettingSound.class, started).setup().get();
    }

    @Test
    public void thePickedSoundIsStoredAndTheChargerAlarmPlaysIt() {
        SettingSound screen = open(R.id.sound_changer);
        ListView list = (ListView) screen.findViewById(R.id.list_sound);
        assertEquals(10, list.getCount());
        // The charger default "4" shows as row 3.
        assertEquals(3, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        assertEquals("3", TestApp.prefs().getString(Model.RINGTONE_CHANGER, null));
        assertTrue(screen.isFinishing());

        TestApp.prefs().edit().putBoolean("enableChanger", true).commit();
        TestApp.context().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.song3, shadowOf(MainActivity.player).getSourceResId());
    }

    @Test
    public void eachRowEditsItsOwnAlarmsKey() {
        int[] rows = {R.id.sound_move, R.id.sound_full, R.id.sound_proximity};
        String[] keys = {Model.RINGTONE_MOVE, Model.RINGTONE_FULL, Model.RINGTONE_PROXIMITY};
        // The rows 0, 6 and 1 match the stored defaults "1", "7" and "2". Clicking row 9 stores
        // "10".
        int[] defaults = {0, 6, 1};
        for (int i = 0; i < rows.length; i++) {
            ListView list = (ListView) open(rows[i]).findViewById(R.id.list_sound);
            assertEquals(keys[i], defaults[i], list.getCheckedItemPosition());
            shadowOf(list).performItemClick(9);
            assertEquals(keys[i], "10", TestApp.prefs().getString(keys[i], null));
        }
    }
}
