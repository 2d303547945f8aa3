/*
 * Runs motion-triggered theft detection as a started service. onStartCommand registers the
 * inherited MovementDetector on the accelerometer and loads timeout and sensitivity into Model.
 * When that listener reports movement, it calls startAlarm, which sets Model.inAlarmMode and posts
 * an ongoing notification that opens ActivityStopAlarm. It also starts a blinking ManageFlash
 * task, repeating vibration and a looping ringtone held in the static MainActivity.player.
 * ActivityStopAlarm ends the alarm by releasing that shared state. Switching the "activate"
 * preference off makes the service unregister itself and stop.
 */
package smart.dev.antitheft.vatgia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * An implementation of a simple service which performs an anti theft mechanism.
 * When the device has been moved, it will ring an alarm that can only be
 * deactivated with a right PIN.
 */
public class AntiTheftServiceImpl extends AntiTheftService {



    // To get a hold on the SensorManager
    private SensorManager sm;
    /**
     * New Flash object made by each ManageFlash constructor. That task's background loop drives
     * it.
     */
    private Flash flash;
    /**
     * Blinks left for the running task. It is reset to 1000 whenever a ManageFlash is built, and
     * the loop counts it down.
     */
    private int flashes = 1000;
    /**
     * Kept in a field so the listener can remove itself when "activate" turns off.
     * SharedPreferences keeps only weak references to its listeners, so this field also stops it
     * from being garbage collected.
     */
    private PreferenceChangeListener prefListener;
    private NotificationManager notificationManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Runs on every start request. It registers the listener, reads the settings, and returns
     * START_STICKY so the system restarts the service if it is killed. The intent is not read, so
     * a restart with a null intent behaves the same.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor listenedSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        // listener was built in AntiTheftService.onCreate, which the framework always runs before
        // onStartCommand.
        sm.registerListener(listener, listenedSensor, SensorManager.SENSOR_DELAY_NORMAL);

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String timeout = prefs.getString("timeout", "0");
        // Model.parseSetting turns the stored string into the value kept in Model.TIMEOUT, using
        // the default and bounds constants given.
        Model.TIMEOUT = Model.parseSetting(timeout, Model.TIMEOUT_DEFAULT, Model.TIMEOUT_LOWER_BOUND,
                Model.TIMEOUT_UPPER_BOUND);

        // RECOVERING  sensitivity VALUE
        String sensitivity = prefs.getString("sensitivity", "1");
        Model.SENSITIVITY = Model.parseSetting(sensitivity, Model.SENSITIVITY_DEFAULT,
                Model.SENSITIVITY_LOWER_BOUND, Model.SENSITIVITY_UPPER_BOUND);
        // CREATING THE LISTENER FOR PREFERENCES CHANGING
        prefListener = new PreferenceChangeListener();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        return START_STICKY;
    }

    /**
     * Unregisters the accelerometer listener so no sensor events reach a stopped service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sm.unregisterListener(listener);
    }

    /**
     * This service can only be started, not bound. Any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    /**
     * Starts the alarm: notification, flash, vibration and ringtone.
     */
    @Override
    public void startAlarm() {
        // Only the first call in an alarm does anything. While Model.inAlarmMode is true, later
        // movement is ignored here, and AntiTheftMovement also skips doAlarmLogic.
        if (!Model.inAlarmMode) {
            Model.inAlarmMode = true;
            notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            sharedPreferences=getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            editor=sharedPreferences.edit();
            // BUILD THE NOTIFICATION


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())

                            .setSmallIcon(R.mipmap.mr_icon2)
                            .setContentTitle(getResources().getString(R.string.warning))
                            .setContentText(getResources().getString(R.string.click_disable));
            sharedPreferences=getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // CREATION OF THE INTENT AND LAUNCH.

            Intent resultIntent = new Intent(this, ActivityStopAlarm.class);
            // Tells ActivityStopAlarm which stop routine to run. It must be set before the user
            // taps the notification.
            Model.Resultitent="AntiTheftServiceImpl";
            // NEW_TASK is required when starting an activity from a service context. CLEAR_TASK
            // removes any existing task, so the PIN screen opens on its own.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent and
            // refreshes its extras, instead of creating a second one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Ongoing, so the user cannot swipe it away. The alarm has to be stopped through the
            // PIN screen.
            mBuilder.setOngoing(true);
            mBuilder.setContentIntent(resultPendingIntent);
            // Uses the system's default notification sound for the notification itself, separate
            // from the looping ringtone started below.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
            // flash on



        if(sharedPreferences.getBoolean("Flash",true)) {
            // Flash blinking is on unless "Flash" is stored as false. A new task starts only when
            // no camera is held; a non-null Flash.cam just logs and is left as it is.
            if (Flash.cam == null) {
                FlashMove = new ManageFlash();
                // Loads the flash settings before the task starts blinking.
                Flash.loadParameters();
                FlashMove.execute();
            } else {
                Log.i("=======", "khac null");
            }
        }

            // vibrate on if needed and if device can vibrate
            if (sharedPreferences.getBoolean("VIBRATE",true)) {
                // Stored in MainActivity.v so ActivityStopAlarm can cancel it. With the pattern
                // {0, 1000, 500} and repeat index 0, it starts at once, vibrates for 1000 ms,
                // pauses 500 ms, and repeats until cancel() is called.
                MainActivity.v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                MainActivity.v.vibrate(new long[]{0, 1000, 500,}, 0);
            }
        // When "NOTIFI" is on (the default), the notification becomes the service's foreground
        // notification. Otherwise it is only posted, so NOTIFICATION_ID_MOVE is used either way.
        if (sharedPreferences.getBoolean("NOTIFI",true)) {
                startForeground(Model.NOTIFICATION_ID_MOVE, mBuilder.build());
            }
            else {
                // POST THE NOTIFICATION.
                notificationManager.notify(Model.NOTIFICATION_ID_MOVE, mBuilder.build());
            }
            if (Model.inAlarmMode) {
                // Only builds a player when none exists. ActivityStopAlarm releases it and sets
                // the reference back to null.
                if (MainActivity.player==null) {
                    // Maps the RINGTONE_MOVE value "1" to "10" to song1 to song10. For example,
                    // "3" picks song3, and any unlisted value keeps the song1 default.
                    int song= R.raw.song1;
                    if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("1"))
                    {
                        song= R.raw.song1;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("2"))
                    {
                        song= R.raw.song2;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("3"))
                    {
                        song= R.raw.song3;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("4"))
                    {
                        song= R.raw.song4;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("5"))
                    {
                        song= R.raw.song5;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("6"))
                    {
                        song= R.raw.song6;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("7"))
                    {
                        song= R.raw.song7;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("8"))
                    {
                        song= R.raw.song8;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("9"))
                    {
                        song= R.raw.song9;
                    }
                    else if(sharedPreferences.getString(Model.RINGTONE_MOVE,"1").equalsIgnoreCase("10"))
                    {
                        song= R.raw.song10;
                    }
                    MainActivity.player = MediaPlayer.create(getApplicationContext(),song);
                    MainActivity.player.setVolume(100,100);
                    // Looping keeps the sound going until someone stops it. Because the player
                    // stays non-null, AntiTheftMovement keeps Model.inAlarmMode set for the whole
                    // time.
                    MainActivity.player.setLooping(true);
                    MainActivity.player.start();
                }
            }
        }
    }
    /**
     * Only the "activate" key has an effect. Every other key is just logged.
     */
    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String s) {
            switch (s) {
                case "activate":
                    boolean activated = prefs.getBoolean(s, false);
                    Log.d("==========", "[Service] New activated value: " + activated);
                    // Switching off runs these steps in order: remove this preference listener,
                    // stop sensor events, remove the alarm notification, then stop the service.
                    if (!activated) {
                        Log.d("===========", "[Service] service now stops himself");
                        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
                        sm.unregisterListener(listener);
                        try
                        {
                            // notificationManager is assigned only in startAlarm. If no alarm has
                            // rung since the service started, it is null, and the
                            // NullPointerException is caught here so stopSelf still runs.
                            notificationManager.cancel(Model.NOTIFICATION_ID_MOVE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        stopSelf();
                    }
                    break;
                default:
                    Log.d("###", "[service] onSharedPreferenceChanged");
            }
        }

    }

    /**
     * Blinks the camera flash in the background until it is cancelled
     * or the flash count runs out.
     */
    public  static ManageFlash FlashMove;
    /**
     * Blinks the flash on a background thread. It adds one to Flash's running count when built and
     * subtracts one when it ends, and it frees the camera only when the last task finishes.
     */
    public class ManageFlash extends AsyncTask<Integer,Integer,String> {

        public ManageFlash() {
            super();
            // Each task gets its own Flash object and counts itself as running. This is the
            // counter that onPostExecute and onCancelled decrease later.
            flash=new Flash();
            Flash.incRunning();
            flashes = 1000;
        }
        @Override
        protected String doInBackground(Integer... params) {

            // Runs at most 1000 blinks, calling enableFlash(200, 200) for each one. isCancelled is
            // checked before every blink, so cancelling the task ends the loop early.
            while (flashes>0 && !isCancelled()) {
                flash.enableFlash(200,200);
                flashes--;
            }

            return null;
        }

        /**
         * Runs only after a normal finish. A cancelled task gets onCancelled instead, so each task
         * decreases the running count exactly once.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Flash.decRunning();
            if (Flash.getRunning() == 0) {
                Flash.releaseCam();
            }
        }

        /**
         * Cancel path, mirroring onPostExecute: the camera is freed only when no other flash task
         * is still running.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Flash.decRunning();
            if (Flash.getRunning() == 0) {
                Flash.releaseCam();
            }
        }


    }

}
