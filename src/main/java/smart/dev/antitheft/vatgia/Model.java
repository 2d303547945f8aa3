/*
 * Holds the preference file name and keys, the bounds and defaults for the motion alarm settings,
 * and mutable static fields that other classes read and write as shared process-wide state. Its
 * one method, parseSetting, turns a stored setting's text into a number clamped to the given
 * range.
 */
package smart.dev.antitheft.vatgia;

public class Model {
    public static final String Flash = "Flash";
    public static final String VIBRATE = "VIBRATE";
    public static final int TIMEOUT_LOWER_BOUND = 0;
    public static final int TIMEOUT_UPPER_BOUND = 60;
    public static final int TIMEOUT_DEFAULT = 0;
    public static final String TIMEOUT_STR = "timeout";
    public static final int SENSITIVITY_LOWER_BOUND = 20;
    public static final int SENSITIVITY_UPPER_BOUND = 200;
    public static final int SENSITIVITY_DEFAULT = 1;
    public static final String SENSITIVITY_STR = "sensitivity";
    /**
     * TIMEOUT, SENSITIVITY, PERIOD and the other non-final statics can be changed by any class,
     * and every reader sees the last value written.
     */
    public static int TIMEOUT = 1;
    public static final int COOLDOWN_SKIP_SENSOR_READINGS = 6;

    public static final String MyPREFERENCES = "MyPreferences";
    public static boolean inAlarmMode = false;

    public static final int NOTIFICATION_ID_MOVE = 1;
    public static final int NOTIFICATION_ID_CHARGER = 2;
    public static int SENSITIVITY = 1;
    public static final String ACTIVATE_STR = "activate";
    public static final boolean ACTIVATE_DEFAULT = false;
    public static final String enableChanger = "enableChanger";

    public static String RINGTONE_MOVE = "RINGTONE_MOVE";
    public static String RINGTONE_CHANGER = "RINGTONE_CHANGER";
    public static String RINGTONE_FULL = "RINGTONE_FULL";
    public static String RINGTONE_PROXIMITY = "RINGTONE_PROXIMITY";
    public static String RINGTONE_SDCARD = "RINGTONE_SDCARD";
    public static String RINGTONE_SETTING = "";

    public  static  int PERIOD = 3;

    public  static  final  String PasswordLogin ="PasswordLogin";
    public static String password = "";

    public static final String NOTIFI = "NOTIFI";
    public static final String SDCARD = "SDCARD";
public static  final  String RESTOREPASSWORD ="RESTOREPASSWORD";
    /**
     * Mutable: SensorProximity sets it to "PROXIMITY" just before building the pending intent that
     * opens ActivityStopAlarm.
     */
    public static  String Resultitent = "Resultitent";
    public static  final  String SIM = "SIM";

    /**
     * Reads a number setting's text, as the motion alarm's timeout and sensitivity are stored. An
     * empty or non-numeric entry takes defaultValue, and the result is clamped to lower..upper: a
     * timeout of "90" becomes 60, and the sensitivity default 1 becomes 20.
     */
    public static int parseSetting(String text, int defaultValue, int lower, int upper) {
        int value;
        try {
            // Integer.parseInt throws NumberFormatException on null as well as on empty or
            // non-numeric text, so a missing setting also falls back to defaultValue.
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        // The upper bound is checked first, so a negative entry reaches the lower branch: "-5" for
        // a timeout becomes 0.
        if (value > upper) {
            value = upper;
        } else if (value < lower) {
            value = lower;
        }
        return value;
    }

}
