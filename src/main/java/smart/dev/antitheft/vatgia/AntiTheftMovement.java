package smart.dev.antitheft.vatgia;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public abstract class AntiTheftMovement implements SensorEventListener{
    protected AntiTheftService antiTheftService;
    public void setCallbackService(AntiTheftService antiTheftService) {
        this.antiTheftService = antiTheftService;
    }

    @Override
    public final void onSensorChanged(SensorEvent event){
        float[] values = event.values;
        // The motion alarm lasts until its shared sound is stopped, whichever screen stops it.
        if (MainActivity.player == null) {
            Model.inAlarmMode = false;
        }
        boolean alarm = !Model.inAlarmMode? doAlarmLogic(values): false;
        if (alarm) {
            antiTheftService.startAlarm();
        }
    }

    /**
     * This abstract method is called whenever the sensor has new values.
     * It is implemented in different ways for different sensors.
     */
    protected abstract boolean doAlarmLogic(float[] values);



    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
