/*
 * Robolectric tests of MainActivity. Each mode there has a title and a description TextView,
 * coloured indicator_tabs_color when the mode is on and cardview_dark_background when it is off.
 * Preferences are seeded and services marked running through TestApp before open builds the
 * activity, so the first colours reflect them. The tests then click toggles, answer the dialogs
 * and check the flags, the started or stopped services, the next activity and the recoloured
 * texts.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's modes, coloured on or off, and its toggles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set by open and read by on, so open must run before on is called.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        TestApp.freshProcess();
    }

    private MainActivity open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return home;
    }

    /** Whether both texts of a mode show it on; they must agree. */
    private boolean on(int title, int description) {
        int colour = ((TextView) home.findViewById(title)).getCurrentTextColor();
        assertEquals(colour, ((TextView) home.findViewById(description)).getCurrentTextColor());
        int onColour = home.getResources().getColor(R.color.indicator_tabs_color);
        int offColour = home.getResources().getColor(R.color.cardview_dark_background);
        // Any third colour fails here rather than being counted as off.
        assertTrue(colour == onColour || colour == offColour);
        return colour == onColour;
    }

    @Test
    public void togglesSilenceTheAlarmAskAndSwitchTheirMode() {
        TestApp.prefs().edit().putBoolean("enableChanger", true).commit();
        open();
        assertTrue(on(R.id.tv_changer_title, R.id.tv_changer1_title));
        // A playing player is put into the static MainActivity.player so the click can be shown to
        // silence it. The player is already null before the dialog is answered.
        MainActivity.player = MediaPlayer.create(home, R.raw.song1);
        MainActivity.player.start();

        home.findViewById(R.id.changer).performClick();
        assertNull("the sounding alarm went on", MainActivity.player);
        // The changer toggle asks with stop_changer. Yes clears enableChanger and turns the mode
        // off.
        assertEquals(home.getString(R.string.stop_changer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(TestApp.prefs().getBoolean("enableChanger", true));
        assertFalse(on(R.id.tv_changer_title, R.id.tv_changer1_title));

        // With no service marked running, yes starts BroadcastFullChanging and turns the full mode
        // on.
        home.findViewById(R.id.fullchanger).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(BroadcastFullChanging.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertTrue(on(R.id.tv_full, R.id.tv_full1));

        // The move and setting rows open their screens at once, with no dialog.
        home.findViewById(R.id.move).performClick();
        assertEquals(MainAntiTheft.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachModeIsColouredFromItsFlagOrRunningService() {
        TestApp.prefs().edit().putBoolean("SIM", false).commit();
        // Only these two services are marked running, so move and tiemcan show on. Changer, full
        // and sim show off, from an unset or false flag. thenho shows on even though no flag is
        // stored.
        TestApp.running(AntiTheftServiceImpl.class, SensorProximity.class);
        open();
        assertTrue(on(R.id.move1, R.id.move2));
        assertFalse(on(R.id.tv_changer_title, R.id.tv_changer1_title));
        assertFalse(on(R.id.tv_full, R.id.tv_full1));
        assertFalse(on(R.id.tv_sim, R.id.tv_sim1));
        assertTrue(on(R.id.tv_tiemcan, R.id.tv_tiemcan1));
        assertTrue(on(R.id.tv_thenho, R.id.tv_thenho1));
    }

    @Test
    public void flagTogglesFlipTheirFlagOnlyOnYes() {
        TestApp.prefs().edit().putBoolean("SIM", false).commit();
        open();
        home.findViewById(R.id.sim).performClick();
        // Dismissing the dialog without an answer leaves SIM false. Only the positive button flips
        // it.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(TestApp.prefs().getBoolean("SIM", true));

        home.findViewById(R.id.sim).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestApp.prefs().getBoolean("SIM", false));
        assertTrue(on(R.id.tv_sim, R.id.tv_sim1));
    }

    @Test
    public void runningServicesAreStoppedFromTheirToggle() {
        // With both services marked running, the tiemcan and fullchanger toggles stop them instead
        // of starting them, and no activity is started.
        TestApp.running(BroadcastFullChanging.class, SensorProximity.class);
        open();
        home.findViewById(R.id.tiemcan).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SensorProximity.class.getName(),
                shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertFalse(on(R.id.tv_tiemcan, R.id.tv_tiemcan1));

        home.findViewById(R.id.fullchanger).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(BroadcastFullChanging.class.getName(),
                shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertFalse(on(R.id.tv_full, R.id.tv_full1));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
