/*
 * Base service that builds the movement listener in onCreate and leaves startAlarm to subclasses.
 */
package smart.dev.antitheft.vatgia;

import android.app.Service;

public abstract class AntiTheftService extends Service {
    protected AntiTheftMovement listener;
    @Override
    public void onCreate(){
        listener = new MovementDetector();
        listener.setCallbackService(this);
    }
    public abstract void startAlarm();
}
