/*
 * Hosts the preference screen inflated from R.xml.preferences and reacts to its changes in the
 * default shared preferences. The listener is registered in onResume and removed in onPause, so
 * changes are acted on only while this screen is in the foreground. Turning activate on starts
 * AntiTheftServiceImpl, and turning it off silences the shared player, vibrator and Flash
 * resources. Timeout and sensitivity values are parsed into Model's static settings.
 */
package smart.dev.antitheft.vatgia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

public class MainAntiTheft extends AppCompatActivity {

	private PreferenceChangeListener prefListener;
	private SharedPreferences prefs;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_main);

		// The MyPreferences store is opened here, while the listener watches the separate default
		// preferences that a PreferenceFragment writes to.
		sharedPreferences = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefListener = new PreferenceChangeListener();
		// Replaces the whole content area with the settings fragment.
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new SettingsFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			switch (key) {
			case "activate":
				// A change to true starts AntiTheftServiceImpl from the application context. A
				// change to false stops and releases the player, cancels vibration and releases
				// Flash.cam.
				boolean active = prefs.getBoolean(key, false);
				if (active) {
					Intent intent = new Intent(
							getApplicationContext(),
							AntiTheftServiceImpl.class);
					startService(intent);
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
				}
				break;
			case "timeout":
				// The raw string, or "0" if none is stored, goes to Model.parseSetting along with
				// a default and lower and upper bounds. The result replaces the static
				// Model.TIMEOUT.
				String timeoutString = prefs.getString(key, "0");
				Model.TIMEOUT = Model.parseSetting(timeoutString, Model.TIMEOUT_DEFAULT,
						Model.TIMEOUT_LOWER_BOUND, Model.TIMEOUT_UPPER_BOUND);
				break;
			case "sensitivity":
				// Same as timeout, but with "1" as the fallback string and the sensitivity default
				// and bounds, stored into Model.SENSITIVITY.
				String sensitivityString = prefs.getString(key, "1");
				Model.SENSITIVITY = Model.parseSetting(sensitivityString, Model.SENSITIVITY_DEFAULT,
						Model.SENSITIVITY_LOWER_BOUND, Model.SENSITIVITY_UPPER_BOUND);
				break;
			}
		}
	}
}
