/*
 * A started service that listens to the proximity sensor and raises an alarm when a reading of 0
 * arrives. onStartCommand registers the listener, and onDestroy unregisters it. On each 0 reading
 * it posts an ongoing foreground notification that opens ActivityStopAlarm. If MainActivity.player
 * is null, it also starts vibration, a flash task and a looping ringtone chosen in preferences.
 * The flash tasks share this instance's flash and flashes fields and the static running count in
 * Flash, which decides when the camera is released.
 */
package smart.dev.antitheft.vatgia;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class SensorProximity extends Service implements SensorEventListener{
    private SensorManager sensorManager;
    private  Sensor proximitySensor;
    private SharedPreferences sharedPreferences;

    SharedPreferences.Editor editor;
    /**
     * Replaced by each new ManageFlash, so a running task uses the Flash created by the newest
     * task.
     */
    private Flash flash;
    /**
     * Shared by every ManageFlash this instance creates; each new task starts it again at 1000.
     */
    private int flashes = 1000; // remaining flash cycles
    /**
     * Static, so the newest flash task can be reached outside this service. It is assigned only
     * when the flash preference is on and Flash.cam is null.
     */
    public static ManageFlash FlashProximity;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Preferences are read again on every event, so a changed setting takes effect on the next
        // reading.
        sharedPreferences = getSharedPreferences(Model.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Only a reading of exactly 0 raises the alarm. Any other distance just logs.
        if(event.values[0] == 0){
            Log.i("===========", "SensorProximity" + event.values[0]);
 //Hien thi thong baoooo
            Intent temp = new Intent(SensorProximity.this, ActivityStopAlarm.class);
            Model.Resultitent = "PROXIMITY";
            PendingIntent pIntent = PendingIntent.getActivity(SensorProximity.this, 0, temp, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.proximity)
                    .setContentTitle(getResources().getString(R.string.Proximity_Lock))
                    .setContentText(getResources().getString(R.string.Proximity_Lock_dess))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(pIntent);
            Notification barNotif = builder.build();
            // Repeated 0 readings post the notification again under the same id, which replaces
            // the earlier one instead of stacking.
            startForeground(Model.NOTIFICATION_ID_MOVE, barNotif);
            // A non-null player means an alarm is already sounding. Later near readings then
            // refresh the notification but do not start sound, vibration or flash again.
            if (MainActivity.player == null) {

                if (this.sharedPreferences.getBoolean(Model.VIBRATE, true)) {
                    MainActivity.v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern is 0 ms delay, 1000 ms on and 500 ms off. Repeat index 0 loops
                    // it until the vibrator is cancelled.
                    MainActivity.v.vibrate(new long[]{0, 1000, 500}, 0);
                }

                if (sharedPreferences.getBoolean(Model.Flash, true)) {
                    if (Flash.cam ==null) {
                        FlashProximity = new ManageFlash();
                        // This runs after the ManageFlash constructor has raised the running
                        // count, and before execute starts the flashing loop.
                        Flash.loadParameters();
                        FlashProximity.execute();
                    } else {
                        Log.i("=======","khac null");
                    }
                }
//set sound
                int sound = R.raw.song1;
                // The stored value is "1" to "10", and a missing key reads as "2". Any other
                // value, such as "12", leaves the song1 set above.
                if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("1"))
                    sound = R.raw.song1;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("2"))
                    sound = R.raw.song2;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("3"))
                    sound = R.raw.song3;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("4"))
                    sound = R.raw.song4;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("5"))
                    sound = R.raw.song5;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("6"))
                    sound = R.raw.song6;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("7"))
                    sound = R.raw.song7;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("8"))
                    sound = R.raw.song8;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("9"))
                    sound = R.raw.song9;
                else if(sharedPreferences.getString(Model.RINGTONE_PROXIMITY, "2").equalsIgnoreCase("10"))
                    sound = R.raw.song10;


                MainActivity.player = MediaPlayer.create(this.getApplicationContext(), sound);
                MainActivity.player.setVolume(100,100);
                // Looping means the sound plays until player is stopped outside this method.
                MainActivity.player.setLooping(true); // Set looping
                MainActivity.player.start();
            }

        } else {
            Log.i("===========","======0======" );
        }

    }

    public void onDestroy() {
        // sensorManager is assigned only in onStartCommand, so this relies on that having run.
        sensorManager.unregisterListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onStartCommand again, which registers the listener again.
        return Service.START_STICKY;

    }

    public class ManageFlash extends AsyncTask<Integer, Integer, String>{

        /**
         * It raises Flash's running count so that the camera stays held until every task has
         * ended. It also resets the shared flashes counter, so a new task restarts any running
         * task's remaining cycles at 1000.
         */
        public ManageFlash(){
            flash = new Flash();
            Flash.incRunning();
            flashes = 1000;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Cancellation is checked once per cycle, so a cancelled task stops after its current
            // enableFlash call returns.
            while(flashes>0 && !this.isCancelled()){
                flash.enableFlash(200, 200);
                flashes--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each task lowers the count once on completion, and onCancelled does the same on
            // cancellation. Only the task that brings the count to 0 releases the camera.
            Flash.decRunning();
            if(Flash.getRunning()==0) Flash.releaseCam();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Flash.decRunning();
            if(Flash.getRunning()==0) Flash.releaseCam();

        }

    }
}
