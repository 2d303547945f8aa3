/*
 * Shows the main dashboard of feature tiles and lets the user turn each feature on or off through
 * a confirmation dialog. onCreate wires every tile to onClick and colors each toggle tile's
 * labels, using either a flag stored in the "MyPreferences" store or whether a named service is
 * currently running. onResume refreshes the move tile the same way. indicator_tabs_color marks a
 * feature as on and cardview_dark_background marks it as off. The static player and v fields are
 * shared with other classes such as MainAntiTheft, and before asking to disable a feature, several
 * branches stop those and release Flash.cam.
 */
package smart.dev.antitheft.vatgia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Static so other screens can reach the alarm sound; each shutdown path here stops it if it is
	 * playing, releases it, then sets it to null so later null checks skip it.
	 */
	public static MediaPlayer player = null;
	/**
	 * Static vibrator handle, assigned in onCreate and read as MainActivity.v by other classes to
	 * cancel an ongoing vibration.
	 */
	public static Vibrator v = null;
	/**
	 * Clickable tiles; each one routes to onClick, which picks its case by view id.
	 */
	LinearLayout changer, fullchanger, setting, move, sim, tiemcan, the_nho;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	String TAG = "MainActivity";
	/**
	 * Each feature has a pair of labels, and every recolor in this class changes both labels of a
	 * pair together.
	 */
	TextView tv_changer, tv_full, tv_sim, tv_tiemcan, sdcard, tv_move1, tv_move2, tv_changer1, tv_full1, tv_sim1, tv_tiemcan1, sdcard1;
	Intent intent;
	InterstitialAd mInterstitialAd;
	private AdView mAdView;
	/**
	 * Fetched in onCreate; the changer branch of onClick cancels notification 1 through it.
	 */
	private NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//turn off flash
		if (Flash.cam != null) {
			Flash.cam.stopPreview();
			Flash.cam.setPreviewCallback(null);
			Flash.cam.release();
			Flash.pon = null;
			Flash.poff = null;
			Flash.cam = null;
			Flash.releaseCam();
		}

		// Builds one ad request and uses it twice: once for the banner and once for an
		// interstitial.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.loadAd(adRequest);
		// The listener shows the interstitial as soon as it finishes loading, with no user action.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
		});

		// Stored in the static field so other classes can cancel a vibration started elsewhere.
		v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		tv_changer = (TextView) findViewById(R.id.tv_changer_title);
		tv_changer1 = (TextView) findViewById(R.id.tv_changer1_title);
		tv_full = (TextView) findViewById(R.id.tv_full);
		tv_full1 = (TextView) findViewById(R.id.tv_full1);
		tv_sim = (TextView) findViewById(R.id.tv_sim);
		tv_sim1 = (TextView) findViewById(R.id.tv_sim1);
		tv_tiemcan = (TextView) findViewById(R.id.tv_tiemcan);
		tv_tiemcan1 = (TextView) findViewById(R.id.tv_tiemcan1);
		tv_move1 = (TextView) findViewById(R.id.move1);
		tv_move2 = (TextView) findViewById(R.id.move2);
		sdcard = (TextView) findViewById(R.id.tv_thenho);
		sdcard1 = (TextView) findViewById(R.id.tv_thenho1);
		// The private "MyPreferences" store holds the enableChanger, SIM and SDCARD flags read
		// below. The dialog callbacks in onClick reuse the editor to write them.
		sharedPreferences = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Cancels any vibration still running when the dashboard opens.
		if (v != null) {
			v.cancel();
		}
		// This teardown also calls Flash.cancelTasks before stopping and releasing the camera.
		if (Flash.cam != null) {
			Flash.cancelTasks();
			Flash.cam.stopPreview();
			Flash.cam.setPreviewCallback(null);
			Flash.cam.release();
			Flash.pon = null;
			Flash.poff = null;
			Flash.cam = null;
			Flash.releaseCam();
		}
		move = (LinearLayout) findViewById(R.id.move);
		move.setOnClickListener(this);
		changer = (LinearLayout) findViewById(R.id.changer);
		changer.setOnClickListener(this);
		fullchanger = (LinearLayout) findViewById(R.id.fullchanger);
		fullchanger.setOnClickListener(this);
		setting = (LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		sim = (LinearLayout) findViewById(R.id.sim);
		sim.setOnClickListener(this);
		tiemcan = (LinearLayout) findViewById(R.id.tiemcan);
		tiemcan.setOnClickListener(this);
		the_nho = (LinearLayout) findViewById(R.id.thenho);
		the_nho.setOnClickListener(this);
		// Removes the notification with id 1; any exception is printed and the screen still
		// finishes opening.
		try {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("========", "2");
		// enableChanger defaults to false, so on a first run the changer labels show as off. SIM
		// and SDCARD below default to true, so their labels show as on.
		if (sharedPreferences.getBoolean("enableChanger", false)) {
			Log.i("========", "1");
			tv_changer.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			tv_changer1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		} else {
			Log.i("========", "0");
			tv_changer.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			tv_changer1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		}
		// The fullchanger and tiemcan tiles have no stored flag. Their color comes from
		// isMyServiceRunning for BroadcastFullChanging and SensorProximity respectively.
		if (!isMyServiceRunning(BroadcastFullChanging.class)) {
			tv_full.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			tv_full1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		} else {
			tv_full.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			tv_full1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		}
		if (sharedPreferences.getBoolean("SIM", true)) {
			tv_sim.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			tv_sim1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		} else {
			tv_sim.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			tv_sim1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		}
		if (!isMyServiceRunning(SensorProximity.class)) {
			tv_tiemcan.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			tv_tiemcan1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		} else {
			tv_tiemcan.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			tv_tiemcan1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		}
		if (sharedPreferences.getBoolean("SDCARD", true)) {
			sdcard.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			sdcard1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		} else {
			sdcard.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			sdcard1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		}

	}

	/**
	 * Shows the interstitial only if it has finished loading; otherwise does nothing.
	 */
	private void showInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Always opens MainAntiTheft. If AntiTheftServiceImpl is running, it also cancels
		// vibration and releases the flash after starting that activity.
		case R.id.move:
			Intent intent = new Intent(getApplicationContext(), MainAntiTheft.class);
			if (isMyServiceRunning(AntiTheftServiceImpl.class) == false) {
				startActivity(intent);
			} else {
				startActivity(intent);
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
			}
			break;
		case R.id.changer:
			//stop notification
			//turn off vibrate
			//turn off flash
			//turn off sound
			if (sharedPreferences.getBoolean("enableChanger", false)) {
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
				try {
					notificationManager.cancel(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (MainActivity.player != null) {
					if (MainActivity.player.isPlaying()) {
						MainActivity.player.stop();
					}
					MainActivity.player.release();
					MainActivity.player = null;
				}
				// The dialog has only a positive button, so dismissing it keeps enableChanger true
				// while the notification, sound, vibration and flash are already stopped.
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.stop_changer)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										tv_changer.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										tv_changer1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										// commit writes synchronously, so the next onCreate reads
										// the new value.
										editor.putBoolean("enableChanger", false);
										editor.commit();
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.start_changer)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										editor.putBoolean("enableChanger", true);
										editor.commit();
										tv_changer.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
										tv_changer1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			}
			break;
		case R.id.fullchanger:
			// Both dialog callbacks capture this final intent, so start and stop target the same
			// BroadcastFullChanging component.
			final Intent service = new Intent(this, BroadcastFullChanging.class);
			// The state comes from the live service list, not from preferences, so a service
			// stopped elsewhere takes the start branch on the next tap.
			if (!isMyServiceRunning(BroadcastFullChanging.class)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.start_full)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startService(service);
										tv_full.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
										tv_full1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			} else {
				if (MainActivity.player != null) {
					if (MainActivity.player.isPlaying()) {
						MainActivity.player.stop();
					}
					MainActivity.player.release();
					MainActivity.player = null;
				}
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.stop_full)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										stopService(service);
										tv_full.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										tv_full1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			}
			break;
		case R.id.tiemcan:
			// Built from the application context. The start and stop callbacks below both use this
			// same intent.
			final Intent proximity = new Intent(getApplicationContext(), SensorProximity.class);
			if (isMyServiceRunning(SensorProximity.class) == false) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.start_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startService(proximity);
										tv_tiemcan.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
										tv_tiemcan1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			} else {
				if (MainActivity.player != null) {
					if (MainActivity.player.isPlaying()) {
						MainActivity.player.stop();
					}
					MainActivity.player.release();
					MainActivity.player = null;
				}
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.stop_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										stopService(proximity);
										tv_tiemcan.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										tv_tiemcan1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
				// The notification manager is fetched again here, and failures are only printed.
				try {
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.sim:
			// SIM defaults to true, so when no value is stored a tap offers to turn the feature
			// off.
			if (sharedPreferences.getBoolean("SIM", true)) {
				if (MainActivity.player != null) {
					if (MainActivity.player.isPlaying()) {
						MainActivity.player.stop();
					}
					MainActivity.player.release();
					MainActivity.player = null;
				}
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.stop_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Stores false and commits before the labels are dimmed,
										// so the stored flag and the colors agree after a restart.
										editor.putBoolean("SIM", false);
										editor.commit();
										tv_sim.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										tv_sim1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.start_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										editor.putBoolean("SIM", true);
										editor.commit();
										tv_sim.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
										tv_sim1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			}
			break;
		case R.id.thenho:
			// Same flow as the sim case, keyed by SDCARD; on a fresh install the first tap takes
			// this branch because the default is true.
			if (sharedPreferences.getBoolean("SDCARD", true)) {
				if (MainActivity.player != null) {
					if (MainActivity.player.isPlaying()) {
						MainActivity.player.stop();
					}
					MainActivity.player.release();
					MainActivity.player = null;
				}
				if (MainActivity.v != null) {
					MainActivity.v.cancel();
				}
				if (Flash.cam != null) {
					Flash.cancelTasks();
					Flash.cam.stopPreview();
					Flash.cam.setPreviewCallback(null);
					Flash.cam.release();
					Flash.pon = null;
					Flash.poff = null;
					Flash.cam = null;
					Flash.releaseCam();
				}
				Log.i("=========", "true");
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.stop_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										editor.putBoolean("SDCARD", false);
										editor.commit();
										sdcard.setTextColor(getResources().getColor(R.color.cardview_dark_background));
										sdcard1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			} else {
				Log.i("==========", "Fail");
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.start_chongtrom)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										editor.putBoolean("SDCARD", true);
										editor.commit();
										sdcard.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
										sdcard1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
									}
								}).setIcon(R.mipmap.mr_icon2).show();
			}
			break;
		case R.id.setting:
			// Opens SettingActivity with no extras.
			Intent setting = new Intent(this, SettingActivity.class);
			startActivity(setting);
			break;
		}
	}

	/**
	 * Scans ActivityManager.getRunningServices with no practical count limit and compares fully
	 * qualified class names. It returns false when nothing matches, including when the list is
	 * empty. On newer Android versions this call reports only the caller's own services.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// For example, SensorProximity.class gives smart.dev.antitheft.vatgia.SensorProximity,
			// which must exactly equal the class name of the running component.
			if (serviceClass.getName()
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		Log.i("========", "2");
		super.onStart();
	}

	@Override
	public void onPause() {
		// Pauses the banner before the superclass call, and onResume resumes it after its own
		// superclass call.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// The move tile is recolored on every resume, not only in onCreate, so its color follows
		// AntiTheftServiceImpl's state each time the screen returns to the foreground.
		if (isMyServiceRunning(AntiTheftServiceImpl.class) == false) {
			tv_move1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
			tv_move2.setTextColor(getResources().getColor(R.color.cardview_dark_background));
		} else {
			tv_move1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
			tv_move2.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
		}
	}

	@Override
	public void onDestroy() {
		// Destroys the banner before the activity is torn down.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
