package smart.dev.antitheft.vatgia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen for the motion alarm. The fragment writes to the default preferences, and the
 * listener turns those writes into service start and alarm thresholds.
 */
public class MainAntiTheft extends AppCompatActivity {

	private PreferenceChangeListener prefListener;
	private SharedPreferences prefs;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_main);

		sharedPreferences = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Kept in a field because SharedPreferences holds its listeners only weakly. A listener
		// created inline could be garbage-collected and stop firing.
		prefListener = new PreferenceChangeListener();
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new SettingsFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes are handled only while this screen is visible. Values set elsewhere reach Model
		// only when this screen changes them again.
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
				boolean active = prefs.getBoolean(key, false);
				if (active) {
					Intent intent = new Intent(
							getApplicationContext(),
							AntiTheftServiceImpl.class);
					startService(intent);
				} else {
					// Turning the switch off silences the current alarm but does not call
					// stopService.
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
				String timeoutString = prefs.getString(key, "0");
				// An empty or non-numeric entry takes the default.
				int timeout;
				try {
					timeout = Integer.parseInt(timeoutString);
				} catch (NumberFormatException e) {
					timeout = Model.TIMEOUT_DEFAULT;
				}
				// Clamped to 0..60. For example, "90" becomes 60 and "-5" becomes 0.
				if (timeout > Model.TIMEOUT_UPPER_BOUND) {

					timeout = Model.TIMEOUT_UPPER_BOUND;
				} else if (timeout < Model.TIMEOUT_LOWER_BOUND) {
					timeout = Model.TIMEOUT_LOWER_BOUND;
				}
				Model.TIMEOUT = timeout;
				break;
			case "sensitivity":
				String sensitivityString = prefs.getString(key, "1");
				int sensitivity;
				try {
					sensitivity = Integer.parseInt(sensitivityString);
				} catch (NumberFormatException e) {
					sensitivity = Model.SENSITIVITY_DEFAULT;
				}
				// Clamped to 20..200. The default "1" therefore becomes 20.
				if (sensitivity > Model.SENSITIVITY_UPPER_BOUND) {

					sensitivity = Model.SENSITIVITY_UPPER_BOUND;
				} else if (sensitivity < Model.SENSITIVITY_LOWER_BOUND) {
					sensitivity = Model.SENSITIVITY_LOWER_BOUND;
				}
				Model.SENSITIVITY = sensitivity;
				break;
			}
		}
	}
}
