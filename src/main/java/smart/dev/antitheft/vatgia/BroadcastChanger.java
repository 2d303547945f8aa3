/*
 * Reacts to charger broadcasts and, when the "enableChanger" preference is on, raises an alarm
 * made of a looping sound, repeating vibration, camera-flash blinking and an ongoing notification.
 * A power-connected action only posts a short status notification through noti, which is removed
 * after ten seconds. Every other action goes down the alarm path. The alarm parts are shared
 * through static fields of MainActivity (player, v) and Flash (cam and its running count), so a
 * non-null MainActivity.player blocks a second start of sound, vibration and flash. ManageFlash
 * blinks off the main thread and frees the camera when the last running task ends.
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
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

public  class BroadcastChanger extends BroadcastReceiver {
    private NotificationManager notificationManager;
    /**
     * Holds the most recently started blinking task in a static field, so it stays reachable after
     * this receiver instance is done.
     */
    public static  ManageFlash FlashCharger;
    private Flash flash;
    /**
     * Blink budget shared by the ManageFlash tasks of this receiver instance; the constructor does
     * not reset it, so a second task on the same instance only runs what the first one left.
     */
    private int flashes = 1000;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    public void onReceive(final Context context, Intent intent) {
        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        RingtoneManager.getRingtone(context, path);
        // Read on every broadcast; noti depends on this field being set before it runs.
        sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){
            noti(context);
            // Remove the "charger connected" notification after 10 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(Model.NOTIFICATION_ID_CHARGER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10000);

        }else {
        // Any action other than power-connected reaches here; with the preference off, which is
        // its default, nothing happens.
        if (sharedPreferences.getBoolean("enableChanger",false)) {
            // A live player means an alarm is already running, so sound, vibration and flash start
            // only once, while the notification below is still reposted.
            if (MainActivity.player == null) {
                if(sharedPreferences.getBoolean("Flash",true)){
                    // Blinking starts only when Flash.cam holds no camera; otherwise this branch
                    // just logs.
                    if (Flash.cam == null) {
                        // The constructor raises the Flash running count before execute, so the
                        // count covers the task from the start.
                        FlashCharger = new ManageFlash();
                        Flash.loadParameters();
                        FlashCharger.execute();
                    }
                    else {
                        Log.i("=======","khac null" );
                    }
                }
                if(sharedPreferences.getBoolean("VIBRATE",true)){
                    MainActivity.v = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // With repeat index 0 the pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms
                    // and loops from the start until it is cancelled.
                    long pattern[] = { 0, 1000, 500 };
                    MainActivity.v.vibrate(pattern, 0);
                }
                // Stored values "1" to "10" map to song1 to song10, and a missing key reads as
                // "4", giving song4; for example "7" gives song7, while any other value keeps this
                // song1 default.
                int s = R.raw.song1;
                if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("1")) {
                    s = R.raw.song1;
                } else  if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("2")) {
                    s=R.raw.song2;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("3")) {
                    s=R.raw.song3;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("4")) {
                    s=R.raw.song4;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("5")) {
                    s=R.raw.song5;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("6")) {
                    s=R.raw.song6;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("7")) {
                    s=R.raw.song7;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("8")) {
                    s=R.raw.song8;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("9")) {
                    s = R.raw.song9;
                }else if (sharedPreferences.getString(Model.RINGTONE_CHANGER, "4").equalsIgnoreCase("10")) {
                    s = R.raw.song10;
                }
                // Stored in MainActivity's static field, which is what the null check above tests.
                MainActivity.player = MediaPlayer.create(context, s);
                MainActivity.player.setVolume(1, 1);
                // Looping keeps the sound playing until something stops the player.
                MainActivity.player.setLooping(true);
                MainActivity.player.start();

            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.mr_icon2)
                            .setContentTitle(context.getResources().getString(R.string.warning))
                            .setContentText(context.getResources().getString(R.string.click_disable));

            sharedPreferences=context.getSharedPreferences(
                    "MyPreferences", Context.MODE_PRIVATE);
            // Tapping opens ActivityStopAlarm, and both the extra and Model.Resultitent mark this
            // receiver as the source.
            Intent resultIntent = new Intent(context, ActivityStopAlarm.class);
            resultIntent.putExtra("BroadcastChanger","BroadcastChanger");
            Model.Resultitent="BroadcastChanger";
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // replaces whatever task that activity already had.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Ongoing keeps the user from swiping the warning away.
                mBuilder.setOngoing(true);
            mBuilder.setContentIntent(resultPendingIntent);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);

                // Id 1 is also used by BroadcastSDcard and BroadcastFullChanging, so a later post
                // under it replaces the earlier notification.
                notificationManager.notify(1, mBuilder.build());
        }}
    }
    /**
     * Blinks the flash as long as the remaining flashes count allows, on a background thread, and
     * stops early once cancelled. Either way of ending lowers the Flash running count and frees
     * the camera when it reaches zero.
     */
    public class ManageFlash extends AsyncTask<Integer, Integer, String> {
        public ManageFlash() {
            flash = new Flash();
            Flash.incRunning();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Both the budget and cancellation are checked before each blink.
            while ((flashes > 0) && (!isCancelled())) {
                flash.enableFlash(200L, 200L);
                flashes--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // AsyncTask calls either onPostExecute or onCancelled for a task, never both, so the
            // count drops exactly once per task.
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
     * Posts the charger-connected notice under Model.NOTIFICATION_ID_CHARGER, the id that
     * onReceive cancels after ten seconds. Requires sharedPreferences to be set first, as
     * onReceive does.
     */
    public void noti(final Context context){
        final String notia;
        // An enabled alarm selects the "_dis" text and a disabled one the plain text.
        if (sharedPreferences.getBoolean("enableChanger",false)){
        notia=context.getResources().getString(R.string.charger_is_connected_dis);}else{
            notia=context.getResources().getString(R.string.charger_is_connected);
        }
        android.support.v4.app.NotificationCompat.Builder mBuilder =
                            new android.support.v4.app.NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.charging)
                                .setContentTitle(context.getResources().getString(R.string.warning))
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setContentText(notia);
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending
                        // intent for MainActivity and refreshes its extras.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            mBuilder.setOngoing(true);
                        mBuilder.setContentIntent(resultPendingIntent);
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        mBuilder.setSound(alarmSound);
                        notificationManager.notify(Model.NOTIFICATION_ID_CHARGER, mBuilder.build());

 }}
