/*
 * Raises an anti-theft alarm when a SIM state broadcast arrives, but only if the "SIM" preference
 * is on and no alarm player exists yet. The alarm may start a background camera-flash task, a
 * repeating vibration, a looping sound and an ongoing notification. The static MainActivity.player
 * doubles as the "alarm active" marker, so later broadcasts do nothing while it is non-null.
 * Tapping the notification opens ActivityStopAlarm after Model.Resultitent is set to this
 * receiver's name.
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class SimChangedReceiver extends BroadcastReceiver {

	String TAG = "SimChangedReceiver";
	public static ManageFlash FlashSIM;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "--> SIM state changed <--");

		sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		boolean isSIMfeature = sharedPreferences.getBoolean("SIM", true);
		// Missing keys default to true, so each feature is on until it is turned off.
		if (isSIMfeature && MainActivity.player == null) {
			boolean isFlash = sharedPreferences.getBoolean("Flash", true);
			if (isFlash) {

				if (Flash.cam == null) {
					FlashSIM = new ManageFlash();
					Flash.loadParameters();
					FlashSIM.execute();

				} else {
					Log.i("=======", "khac null");
				}
			}
			boolean isVibrate = sharedPreferences.getBoolean("VIBRATE", true);
			if (isVibrate) {
				MainActivity.v = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Waits 0 ms, vibrates 1000 ms, then pauses 500 ms; repeat index 0 loops the whole
				// pattern until it is cancelled.
				MainActivity.v.vibrate(new long[] { 0, 1000, 500 }, 0);

			}

			int alarmID = R.raw.song1;
			MainActivity.player = MediaPlayer.create(context, alarmID);
			MainActivity.player.setVolume(1, 1);
			MainActivity.player.setLooping(true);
			MainActivity.player.start();
			
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.mipmap.mr_icon2)
					.setContentTitle(
							context.getResources().getString(
									R.string.warning))
					.setContentText(
							context.getResources().getString(R.string.click_disable));
			sharedPreferences = context.getSharedPreferences(
					"MyPreferences", Context.MODE_PRIVATE);

			Intent resultIntent = new Intent(context,
					ActivityStopAlarm.class);

			Model.Resultitent = "SimChangedReceiver";

			// A receiver context has no activity task, so NEW_TASK is required to start an
			// activity from here.
			resultIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Ongoing notifications can't be swiped away; this one stays until ID 1 is cancelled.
			mBuilder.setOngoing(true);

			mBuilder.setContentIntent(resultPendingIntent);

			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
			notificationManager.notify(1, mBuilder.build());
		}
	}

	/**
	 * The constructor bumps Flash's running count, and both completion paths decrement it. The
	 * shared camera is released only when the last task finishes.
	 */
	public class ManageFlash extends
			AsyncTask<Integer, Integer, String> {

		public ManageFlash() {

			flash = new Flash();
			Flash.incRunning();
		}

		@Override
		protected String doInBackground(Integer... params) {

			// isCancelled is checked on each pass, so cancel() stops the loop between blinks.
			while (flashes > 0 && !isCancelled()) {
				flash.enableFlash(200, 200);
				flashes--;

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Flash.decRunning();
			if (Flash.getRunning() == 0)
				Flash.releaseCam();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Flash.decRunning();
			if (Flash.getRunning() == 0)
				Flash.releaseCam();
		}
	}

	private Flash flash;
	/**
	 * The blink budget lives on the receiver rather than the task. doInBackground counts it down
	 * from 1000.
	 */
	private int flashes = 1000;

}
