package smart.dev.antitheft.vatgia;

import android.os.SystemClock;

/**
 * Raises the motion alarm from the accelerometer's readings (x, y and z in m/s²). Each reading is
 * compared with the one before it, and the movement |dx| + |dy| + |dz| in tenths of m/s² must be
 * more than Model.SENSITIVITY. Nothing trips it until Model.TIMEOUT seconds have passed since the
 * first reading, and after an alarm the next Model.COOLDOWN_SKIP_SENSOR_READINGS readings only move
 * the reference.
 */
public class MovementDetector extends AntiTheftMovement {

    private float[] lastValues;
    private long startTime;
    private int skipReadings = 0;

    @Override
    protected boolean doAlarmLogic(float[] values) {
        if (lastValues == null) {
            // The first reading is only the reference; the timeout counts from here.
            lastValues = values.clone();
            startTime = SystemClock.elapsedRealtime();
            return false;
        }
        float movement = (Math.abs(values[0] - lastValues[0])
                + Math.abs(values[1] - lastValues[1])
                + Math.abs(values[2] - lastValues[2])) * 10;
        // The framework reuses the array of its events, so a copy is kept.
        lastValues = values.clone();
        if (skipReadings > 0) {
            skipReadings--;
            return false;
        }
        if (SystemClock.elapsedRealtime() - startTime < Model.TIMEOUT * 1000L) {
            return false;
        }
        if (movement > Model.SENSITIVITY) {
            skipReadings = Model.COOLDOWN_SKIP_SENSOR_READINGS;
            return true;
        }
        return false;
    }
}
