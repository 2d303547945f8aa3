/*
 * Robolectric tests of choosing the PIN. The launcher resolves to KeyActivity, whose entry starts
 * KeyConfirmActivity. There, the positive answer of a dialog saves the PIN as PasswordLogin and
 * opens MainActivity, while a mismatch or a negative answer returns to KeyActivity. A last test
 * builds every activity declared in the manifest and checks that none finishes as soon as it is
 * set up.
 */
package smart.dev.antitheft.vatgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the PIN, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePinTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.freshProcess();
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    static Activity launch(Context context) throws Exception {
        // The MAIN/LAUNCHER entry is resolved from the manifest rather than naming KeyActivity.
        // getLaunchIntentForPackage returns null when none is declared, and the next line would
        // then throw.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its views are ready to
        // be clicked and typed into.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /**
     * Builds the confirm screen from whatever intent is given, so it can receive what KeyActivity
     * put in it or be given an empty Intent, and then types keys into it.
     */
    private Activity confirm(Intent intent, String keys) {
        Activity activity = Robolectric.buildActivity(KeyConfirmActivity.class, intent).setup().get();
        TestApp.type(activity, keys);
        return activity;
    }

    @Test
    public void launcherChoosesAndSavesThePin() throws Exception {
        Activity first = launch(context);
        assertTrue(first instanceof KeyActivity);
        EditText editText = first.findViewById(R.id.editText);
        // The PIN field starts masked, and the checkbox switches it to plain text.
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        first.findViewById(R.id.checkBox).performClick();
        assertTrue(editText.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        TestApp.type(first, "k");
        // Typing only "k" shows this toast for an empty entry.
        assertEquals("Bạn chưa nhập password", ShadowToast.getTextOfLatestToast());
        TestApp.type(first, "9x1234k");
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(KeyConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The confirm screen is built from the very intent the first screen started. The matching
        // 1234 and a positive answer store it.
        Activity second = confirm(next, "1234k");
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1234", context.getSharedPreferences("MyPreferences", 0).getString("PasswordLogin", null));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mismatchOrNoGoesBackToTheFirstEntry() {
        // Model.password is set directly and an empty Intent is used, so the confirm screen
        // compares against 1234 without passing through KeyActivity. A mismatch clears
        // Model.password.
        Model.password = "1234";
        Activity mismatch = confirm(new Intent(), "12k");
        TestApp.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(KeyActivity.class.getName(), shadowOf(mismatch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Model.password);

        Model.password = "1234";
        Activity no = confirm(new Intent(), "1234k");
        // A negative answer to a matching PIN also returns to KeyActivity and stores nothing.
        TestApp.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(KeyActivity.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", context.getSharedPreferences("MyPreferences", 0).getString("PasswordLogin", ""));
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest at eight activities, so adding or removing one must change this
        // number.
        assertEquals(8, activities.length);
        for (ActivityInfo info : activities) {
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class))
                    .setup().get();
            // info.name is the failure message, so a failure names the activity that finished.
            assertFalse(info.name, activity.isFinishing());
        }
    }
}
