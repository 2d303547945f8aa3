/*
 * Robolectric tests of SettingActivity and ChangePassword. A recovery word is stored as
 * RESTOREPASSWORD, then used on ChangePassword to replace PasswordLogin. The VIBRATE and Flash
 * flags are flipped through positive answers, after which a charger alarm plays with no vibration
 * and no flash. The running-services dialog's checkboxes show the flags and running services and
 * switch modes when clicked, and the more row opens a store page for this package. Before each
 * test, setUp builds a new SettingActivity after TestApp.freshProcess.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resetting the PIN, vibrate and flash, running services, more apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingActivity settings;

    @Before
    public void setUp() {
        TestApp.freshProcess();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String string(int id) {
        return settings.getString(id);
    }

    /**
     * The OK button closes the dialog whether or not the word is blank. The toast tells which case
     * happened.
     */
    private void recoveryWord(String word) {
        settings.findViewById(R.id.change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(word);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Puts the recovery word, the new PIN and its repeat into the three fields, in that order,
     * then presses btn_change_password.
     */
    private static void fill(Activity screen, String word, String pin, String again) {
        ((EditText) screen.findViewById(R.id.et_mkhientai)).setText(word);
        ((EditText) screen.findViewById(R.id.et_mkmoi)).setText(pin);
        ((EditText) screen.findViewById(R.id.et_xacnhanmk)).setText(again);
        screen.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    public void theRecoveryWordResetsThePin() {
        // A blank word is refused and nothing is stored. " blue " is stored trimmed, as "blue".
        recoveryWord("   ");
        assertEquals(string(R.string.full_information), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.prefs().getString("RESTOREPASSWORD", null));
        recoveryWord(" blue ");
        assertEquals(string(R.string.Success), ShadowToast.getTextOfLatestToast());
        assertEquals("blue", TestApp.prefs().getString("RESTOREPASSWORD", null));

        TestApp.prefs().edit().putString("PasswordLogin", "1234").commit();
        Activity screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // An empty field gives full_information, a wrong word gives Incorrect_email, and two
        // different PINs give Passwords_do. None of these changes the stored 1234. Only a fully
        // correct entry stores 55 and opens MainActivity.
        fill(screen, "blue", "", "55");
        assertEquals(string(R.string.full_information), ShadowToast.getTextOfLatestToast());
        fill(screen, "red", "55", "55");
        assertEquals(string(R.string.Incorrect_email), ShadowToast.getTextOfLatestToast());
        fill(screen, "blue", "55", "56");
        assertEquals(string(R.string.Passwords_do), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", TestApp.prefs().getString("PasswordLogin", null));
        fill(screen, "blue", "55", "55");
        assertEquals("55", TestApp.prefs().getString("PasswordLogin", null));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts a text as on only when it is coloured indicator_tabs_color. Any other colour counts
     * as off.
     */
    private boolean on(int text) {
        return ((TextView) settings.findViewById(text)).getCurrentTextColor()
                == settings.getResources().getColor(R.color.indicator_tabs_color);
    }

    @Test
    public void vibrateAndFlashFlipOnYesAndTheAlarmsObey() {
        // With nothing stored, vibrate and flash both start on.
        assertTrue(on(R.id.tv_vibrate1) && on(R.id.tv_flash2));
        settings.findViewById(R.id.vibrate).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        settings.findViewById(R.id.Flash).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(TestApp.prefs().getBoolean("VIBRATE", true));
        assertFalse(TestApp.prefs().getBoolean("Flash", true));
        assertFalse(on(R.id.tv_vibrate2) || on(R.id.tv_flash1));

        // With both flags off, a power-disconnected broadcast still plays the charger alarm. The
        // vibrator stays idle and no FlashCharger task is created.
        TestApp.prefs().edit().putBoolean("enableChanger", true).commit();
        TriggersTest.broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(MainActivity.player.isPlaying());
        assertFalse(shadowOf((Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(BroadcastChanger.FlashCharger);

        // A second toggle with a positive answer switches vibrate back on.
        settings.findViewById(R.id.vibrate).performClick();
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestApp.prefs().getBoolean("VIBRATE", false));
        assertTrue(on(R.id.tv_vibrate1));
    }

    @Test
    public void theRunningServicesDialogShowsAndSwitchesModes() {
        // SDCARD is stored false and only SensorProximity is marked running. Only sim, which has
        // no stored flag, and proximity, from its running service, start checked.
        TestApp.prefs().edit().putBoolean("SDCARD", false).commit();
        TestApp.running(SensorProximity.class);
        settings.findViewById(R.id.service_is_running).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.checkBox_move, R.id.checkBox_changer, R.id.checkBox_full, R.id.checkBox_sim,
                R.id.checkBox_proximity, R.id.checkBox_sdcard};
        boolean[] shown = {false, false, false, true, true, false};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(shown[i], ((CheckBox) dialog.findViewById(boxes[i])).isChecked());
        }

        // Clicking a box acts at once, without the OK button. Changer stores enableChanger true,
        // and full starts BroadcastFullChanging.
        dialog.findViewById(R.id.checkBox_changer).performClick();
        assertTrue(TestApp.prefs().getBoolean("enableChanger", false));
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox_changer)).isChecked());
        dialog.findViewById(R.id.checkBox_full).performClick();
        assertEquals(BroadcastFullChanging.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreOpensTheStorePage() {
        settings.findViewById(R.id.more).performClick();
        // The link is checked by its action, its https scheme and an id parameter equal to the
        // package name, not by its host.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        assertEquals(settings.getPackageName(), view.getData().getQueryParameter("id"));
    }
}
