/*
 * Reacts to each broadcast it receives, logged as an SD card state change. When the "SDCARD"
 * preference is on, its default, each broadcast posts a warning notification. Unless
 * MainActivity.player already holds an alarm, it also starts flash blinking, a looping ringtone
 * and repeating vibration. The alarm state lives in the same static fields that the charger and
 * full-battery alarms use, so an alarm from either of them blocks a new one here. ManageFlash
 * blinks the flash on a background thread and frees the camera when the Flash running count
 * reaches zero.
 */
package smart.dev.antitheft.vatgia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;

public class BroadcastSDcard extends BroadcastReceiver {
    private NotificationManager notificationManager;
    String TAG = "BroadcastSDcard";
    /**
     * Blink budget kept on the receiver instance and never reset by ManageFlash.
     */
    private int flashes = 1000;
    private Flash flash;
    /**
     * Most recently started blinking task, held in a static field beyond this receiver instance.
     */
    public static  ManageFlash FlashSD;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "--> SDcard state changed <--");
        sharedPreferences=context.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        if (sharedPreferences.getBoolean("SDCARD",true)){
                // Posted before the player check and regardless of it, so each broadcast reposts
                // the warning even while an alarm plays.
                noti(context);
            if (MainActivity.player == null) {
                if(sharedPreferences.getBoolean("Flash",true)){
                    // Blinking starts only when no camera is held; otherwise this branch just
                    // logs.
                    if (Flash.cam == null) {
                       FlashSD = new ManageFlash();
                        Flash.loadParameters();
                      FlashSD.execute();
                    }
                    else {
                        Log.i("=======","khac null" );
                    }
                }
                // Stored values "1" to "10" pick song1 to song10, and "5" is used when nothing is
                // stored; any other value keeps this song1 default.
                int s = R.raw.song1;
                if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("1")) {
                    s = R.raw.song1;
                } else  if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("2")) {
                    s=R.raw.song2;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("3")) {
                    s=R.raw.song3;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("4")) {
                    s=R.raw.song4;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("5")) {
                    s=R.raw.song5;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("6")) {
                    s=R.raw.song6;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("7")) {
                    s=R.raw.song7;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("8")) {
                    s=R.raw.song8;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("9")) {
                    s = R.raw.song9;
                }else if (sharedPreferences.getString(Model.RINGTONE_SDCARD, "5").equalsIgnoreCase("10")) {
                    s = R.raw.song10;
                }
                // Here the sound starts before the vibration, the reverse of the charger
                // receiver's order.
                MainActivity.player = MediaPlayer.create(context, s);
                MainActivity.player.setVolume(1, 1);
                MainActivity.player.setLooping(true);
                MainActivity.player.start();
                if(sharedPreferences.getBoolean("VIBRATE",true)){
                    MainActivity.v = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then repeats from index 0 until
                    // cancelled.
                    long pattern[] = { 0, 1000, 500 };
                    MainActivity.v.vibrate(pattern, 0);
                }

            }
        }
    }
    public class ManageFlash extends AsyncTask<Integer, Integer, String> {
        public ManageFlash() {
            flash = new Flash();
            Flash.incRunning();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Budget and cancellation are checked before each blink, and the shared count drops by
            // one per pass.
            while ((flashes > 0) && (!isCancelled())) {
                flash.enableFlash(200L, 200L);
                flashes--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only one of onPostExecute and onCancelled runs per task, so the running count drops
            // exactly once.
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
    /**
     * Posts the SD warning under id 1, the id the charger and full-battery alarms also use, so the
     * newest post replaces the others.
     */
    public void noti(Context context) {
        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.sdcard)
                        .setContentTitle(context.getResources().getString(R.string.warning))
                        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                        .setContentText(context.getResources().getString(R.string.click_di));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT also overwrites the extras of a matching
        // MainActivity pending intent already held, such as one from BroadcastFullChanging, so
        // this extra is what a tap delivers.
        resultIntent.putExtra("SD","SD");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the user from swiping the warning away.
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(resultPendingIntent);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        notificationManager.notify(1, mBuilder.build());


    }
}
