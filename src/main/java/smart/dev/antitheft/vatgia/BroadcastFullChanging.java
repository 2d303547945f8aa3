/*
 * Runs as a sticky background service that watches battery-changed broadcasts through a receiver
 * registered in onCreate and removed in onDestroy. When the computed charge is exactly 100 percent
 * and MainActivity.player holds no alarm, it starts flash blinking, vibration and a looping
 * ringtone chosen by preference, then posts a warning notification. Depending on the "NOTIFI"
 * preference, that notification either moves the service into the foreground or is posted
 * normally. ManageFlash blinks as in the other receivers, but resets its blink budget each time
 * one is built.
 */
package smart.dev.antitheft.vatgia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Vibrator;

public class BroadcastFullChanging extends Service {
    String TAG = "BroadcastFullChanging";
    private NotificationManager notificationManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Most recently started blinking task, held in a static field so it is reachable beyond this
     * service instance.
     */
    public static ManageFlash manageFlash;
    private Flash flash;
    private int flashes = 1000;

    public class ManageFlash extends AsyncTask<Integer, Integer, String> {
        public ManageFlash() {
            flash = new Flash();
            Flash.incRunning();
            // Reset here, so every new task gets the full 1000 blinks even if an earlier task used
            // them up.
            flashes = 1000;
        }

        @Override
        protected String doInBackground(Integer... params) {
            while ((flashes > 0) && (!isCancelled())) {
                flash.enableFlash(200L, 200L);
                flashes--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Flash.decRunning();
            if (Flash.getRunning() == 0) {
                Flash.releaseCam();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Flash.decRunning();
            if (Flash.getRunning() == 0) {
                Flash.releaseCam();
            }
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again; the intent itself is not used.
        return START_STICKY;
    }

    /**
     * Registered at run time in onCreate; ACTION_BATTERY_CHANGED is delivered only to receivers
     * registered this way, not to those declared in a manifest.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // BATTERY_LOW and BATTERY_OKAY are also delivered but fail this check and do nothing.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                sharedPreferences=context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                editor=sharedPreferences.edit();
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage: level 99 of scale 100 gives 99 and no alarm, while level 50
                // of scale 50 gives 100. A missing level reads 0 and a missing scale reads 100.
                int mCurrentPower = ((level * 100) / scale);
                // Battery fully charged: start the alarm unless one is already playing
                if (mCurrentPower==100){
                        // Battery-changed broadcasts keep arriving while the battery is full, so
                        // this null check is what stops the alarm from restarting on each one.
                        if (MainActivity.player == null) {

                            // Needs both a true "Flash" preference and no camera already held.
                            if(sharedPreferences.getBoolean("Flash",true)&&Flash.cam==null) {
                                    manageFlash = new ManageFlash();
                                Flash.loadParameters();
                                    manageFlash.execute();

                            }
                            if(sharedPreferences.getBoolean("VIBRATE",true)){
                                // Uses the service's own getSystemService, not the context passed
                                // to the receiver.
                                MainActivity.v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                long pattern[] = { 0, 1000, 500 };
                                MainActivity.v.vibrate(pattern, 0);
                            }
                            // Stored values "1" to "10" pick song1 to song10, and "7" is used when
                            // nothing is stored; any other value keeps this song1 default.
                            int s = R.raw.song1;
                            if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("1")) {
                                s = R.raw.song1;
                            } else  if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("2")) {
                                s=R.raw.song2;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("3")) {
                                s=R.raw.song3;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("4")) {
                                s=R.raw.song4;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("5")) {
                                s=R.raw.song5;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("6")) {
                                s=R.raw.song6;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("7")) {
                                s=R.raw.song7;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("8")) {
                                s=R.raw.song8;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("9")) {
                                s = R.raw.song9;
                            }else if (sharedPreferences.getString(Model.RINGTONE_FULL, "7").equalsIgnoreCase("10")) {
                                s = R.raw.song10;
                            }
                            MainActivity.player = MediaPlayer.create(context, s);
                            MainActivity.player.setVolume(100, 100);
                            MainActivity.player.setLooping(true);
                            MainActivity.player.start();
                            // Posted only when the alarm starts, so a full battery with an alarm
                            // already playing posts nothing new.
                            noti(getApplicationContext());

                        }
                }

            }
        }
    };

    /**
     * Builds the full-battery warning, which opens MainActivity when tapped and marks
     * Model.Resultitent with this service as the source.
     */
    public void noti(Context context) {
        // A local variable that shadows the field; the field is only assigned inside the receiver.
        SharedPreferences sharedPreferences=getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.full)
                        .setContentTitle(context.getResources().getString(R.string.warning))
                        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                        .setContentText(context.getResources().getString(R.string.click_di));
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Set when the notification is built, not when it is tapped.
        Model.Resultitent="BroadcastFullChanging";
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setOngoing(true);
        mBuilder.setContentIntent(resultPendingIntent);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        // With "NOTIFI" on, its default, startForeground(1) moves the service into the foreground
        // with this notification. Otherwise the notification is only posted under id 1 and
        // replaces any other id-1 notification from the app.
        if (sharedPreferences.getBoolean("NOTIFI",true)) {
            startForeground(1, mBuilder.build());
        }else {
            notificationManager.notify(1, mBuilder.build());
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Each creation registers the receiver once, and onDestroy must unregister it or the
        // system reports a leaked receiver.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
