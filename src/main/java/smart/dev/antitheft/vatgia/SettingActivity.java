/*
 * Presents the app's settings screen: on creation it loads a banner and an interstitial ad, wires
 * every settings row to one click handler, and colours the vibrate and flash labels from their
 * stored flags. onClick dispatches on the tapped row's id: the vibrate and flash rows confirm and
 * then invert a boolean in the preferences file, the four sound rows record a category in
 * Model.RINGTONE_SETTING and open SettingSound, the password row saves a recovery email, and the
 * service row opens a checkbox dialog. Those checkboxes reflect either stored flags or, through
 * isMyServiceRunning, whether a service class is running. All writes go through the one editor
 * built in onCreate, so it must run before any click.
 */
package smart.dev.antitheft.vatgia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A single activity acts as the click listener for all its rows, so onClick must branch on the
 * view id; a row whose id has no case is silently ignored.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable row containers from activity_setting; each is registered with this activity as its
     * click listener in onCreate.
     */
    LinearLayout sound_move, sound_changer, change_password, sound_full, service_is_running, more, vibrate, Flash_, sound_proximity;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Intent intent;
    /**
     * Checkboxes of the service dialog; they are looked up again from the new dialog each time it
     * opens, so these fields point at the most recently shown dialog.
     */
    CheckBox checkBox_changer, checkbox_sdcard, checkBox_full, checkBox_sim, checkBox_move, checkBox_proximity;
    private AdView mAdView;
    /**
     * Shown as soon as it finishes loading, through the listener set in onCreate.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Two labels per feature; both are recoloured together to show whether vibrate or flash is on.
     */
    TextView tv_vibrate1, tv_vibrate2, tv_flash1, tv_flash2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(adRequest);
        // Showing from onAdLoaded means the interstitial appears as soon as the ad arrives, with
        // no user action, while this screen is open.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                showInterstitial();
            }
        });
        // All settings on this screen share this one file and editor.
        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        sound_move = (LinearLayout) findViewById(R.id.sound_move);
        sound_move.setOnClickListener(this);

        sound_changer = (LinearLayout) findViewById(R.id.sound_changer);
        sound_changer.setOnClickListener(this);

        sound_full = (LinearLayout) findViewById(R.id.sound_full);
        sound_full.setOnClickListener(this);

        change_password = (LinearLayout) findViewById(R.id.change_password);
        change_password.setOnClickListener(this);

        service_is_running = (LinearLayout) findViewById(R.id.service_is_running);
        service_is_running.setOnClickListener(this);

        more = (LinearLayout) findViewById(R.id.more);
        more.setOnClickListener(this);

        vibrate = (LinearLayout) findViewById(R.id.vibrate);
        vibrate.setOnClickListener(this);

        Flash_ = (LinearLayout) findViewById(R.id.Flash);
        Flash_.setOnClickListener(this);

        sound_proximity = (LinearLayout) findViewById(R.id.sound_proximity);
        sound_proximity.setOnClickListener(this);

        tv_vibrate1 = (TextView) findViewById(R.id.tv_vibrate1);
        tv_vibrate2 = (TextView) findViewById(R.id.tv_vibrate2);
        // VIBRATE defaults to true, so on a fresh install the labels take the enabled colour;
        // indicator_tabs_color marks on and cardview_dark_background marks off, and the toggle
        // handlers below keep that same mapping.
        if (sharedPreferences.getBoolean("VIBRATE", true) == true) {
            tv_vibrate1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
            tv_vibrate2.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
        } else {
            tv_vibrate1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            tv_vibrate2.setTextColor(getResources().getColor(R.color.cardview_dark_background));
        }

        tv_flash1 = (TextView) findViewById(R.id.tv_flash1);
        tv_flash2 = (TextView) findViewById(R.id.tv_flash2);
        // Same colour rule as vibrate, keyed on "Flash", which also defaults to true.
        if (sharedPreferences.getBoolean("Flash", true) == true) {
            tv_flash1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
            tv_flash2.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
        } else {
            tv_flash1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            tv_flash2.setTextColor(getResources().getColor(R.color.cardview_dark_background));
        }
    }

    /**
     * Every branch reads its flags from sharedPreferences at click time, so the screen always acts
     * on the currently stored values rather than on anything cached in fields.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vibrate:
                String vi;
                // The message only describes what the Yes button will do: if VIBRATE is stored
                // true (or absent), the dialog offers to disable it.
                if (sharedPreferences.getBoolean("VIBRATE", true) == true) {
                    vi = getResources().getString(R.string.disable_vibrate);
                } else {
                    vi = getResources().getString(R.string.enables_vibrate);
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(vi)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is read again when Yes is pressed instead of reusing
                                // the value chosen for the message, so the write always inverts
                                // what is stored at that moment; pressing no button leaves it
                                // unchanged.
                                if (sharedPreferences.getBoolean("VIBRATE", true) == true) {
                                    editor.putBoolean("VIBRATE", false);
                                    // commit writes synchronously before the labels change, so
                                    // code reading the file after this point already sees the new
                                    // value.
                                    editor.commit();
                                    tv_vibrate1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                                    tv_vibrate2.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                                } else {
                                    editor.putBoolean("VIBRATE", true);
                                    editor.commit();
                                    tv_vibrate1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
                                    tv_vibrate2.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
                                }
                            }
                        })
                        .setIcon(R.mipmap.mr_icon2)
                        .show();
                break;
            case R.id.Flash:

                String fl;
                // Mirrors the vibrate branch for the "Flash" key: the message offers to disable
                // when stored true or missing, and to enable otherwise.
                if (sharedPreferences.getBoolean("Flash", true) == true) {
                    fl = getResources().getString(R.string.disable_flash);
                } else {
                    fl = getResources().getString(R.string.enables_flash);
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(fl)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Inverts the stored Flash flag at press time, e.g. true becomes
                                // false and the labels turn cardview_dark_background.
                                if (sharedPreferences.getBoolean("Flash", true) == true) {
                                    editor.putBoolean("Flash", false);
                                    editor.commit();
                                    tv_flash1.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                                    tv_flash2.setTextColor(getResources().getColor(R.color.cardview_dark_background));
                                } else {
                                    editor.putBoolean("Flash", true);
                                    editor.commit();
                                    tv_flash1.setTextColor(getResources().getColor(R.color.indicator_tabs_color));
                                    tv_flash2.setTextColor(getResources().getColor(R.color.indicator_tabs_color));

                                }
                            }
                        })
                        .setIcon(R.mipmap.mr_icon2)
                        .show();
                break;
            case R.id.sound_move:
                intent = new Intent(SettingActivity.this, SettingSound.class);
                // Each sound row differs only in this string; it is written before startActivity,
                // and since the new activity is created later, the static already holds MOVE,
                // CHANGER, FULL or PROXIMITY when SettingSound opens.
                Model.RINGTONE_SETTING = "MOVE";
                Log.i("===============", "MOVE");
                startActivity(intent);


                break;
            case R.id.sound_changer:
                intent = new Intent(SettingActivity.this, SettingSound.class);
                Model.RINGTONE_SETTING = "CHANGER";
                Log.i("===============", "CHANGER");
                startActivity(intent);
                break;
            case R.id.sound_full:
                intent = new Intent(SettingActivity.this, SettingSound.class);
                Model.RINGTONE_SETTING = "FULL";
                Log.i("===============", "FULL");
                startActivity(intent);
                break;
            case R.id.sound_proximity:
                intent = new Intent(SettingActivity.this, SettingSound.class);
                Model.RINGTONE_SETTING = "PROXIMITY";
                Log.i("===============", "PROXIMITY");
                startActivity(intent);
                break;
            case R.id.change_password:
                final Dialog dialog = new Dialog(SettingActivity.this);
                dialog.setContentView(R.layout.activity_dialg);
                dialog.setTitle(getResources().getString(R.string.Recovery_email));
                final EditText editText = (EditText) dialog.findViewById(R.id.et_email);
                Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editText.getText().toString().trim().equalsIgnoreCase("")) {
                            // Stored under RESTOREPASSWORD, overwriting any earlier address.
                            editor.putString("RESTOREPASSWORD", editText.getText().toString().trim());
                            editor.commit();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.full_information), Toast.LENGTH_LONG).show();
                        }
                        // The dialog closes whether or not a value was saved, so an empty entry
                        // needs the row to be tapped again.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.service_is_running:
                final Dialog running = new Dialog(SettingActivity.this);
                running.setContentView(R.layout.service_is_running);
                running.setTitle(getResources().getString(R.string.service_is_running));
                // Declared final so the full-charge listener below can capture the same Intent for
                // both startService and stopService.
                final Intent service;
                checkBox_changer = (CheckBox) running.findViewById(R.id.checkBox_changer);
                // enableChanger defaults to false, unlike the other stored flags here, so the box
                // starts unchecked until it is turned on.
                if (sharedPreferences.getBoolean("enableChanger", false) == true) {
                    checkBox_changer.setChecked(true);
                } else checkBox_changer.setChecked(false);
                // The new state is decided from the stored flag, not from b. When the two agree,
                // e.g. the user checks the box and the flag was false, the flag becomes true and
                // setChecked(true) matches the box's current state, so the listener does not fire
                // again.
                checkBox_changer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Any alarm sound is stopped if it plays, and released, before the
                        // setting changes. The static is set to null so later null checks see that
                        // no player exists.
                        if (MainActivity.player != null) {
                            if (MainActivity.player.isPlaying()) {
                                MainActivity.player.stop();
                            }
                            MainActivity.player.release();
                            MainActivity.player = null;
                        }
                        if (sharedPreferences.getBoolean("enableChanger", false) == true) {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.stop_chongtrom), Toast.LENGTH_SHORT).show();
                            editor.putBoolean("enableChanger", false);
                            editor.commit();
                            checkBox_changer.setChecked(false);
                        } else {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.start_chongtrom), Toast.LENGTH_SHORT).show();
                            editor.putBoolean("enableChanger", true);
                            editor.commit();
                            checkBox_changer.setChecked(true);
                        }
                    }
                });

                checkBox_move = (CheckBox) running.findViewById(R.id.checkBox_move);
                // Movement and proximity boxes reflect whether their service classes are running
                // right now, not a stored flag.
                if (isMyServiceRunning(AntiTheftServiceImpl.class) == false) {
                    checkBox_move.setChecked(false);
                } else checkBox_move.setChecked(true);

                checkbox_sdcard = (CheckBox) running.findViewById(R.id.checkBox_sdcard);
                // SDCARD and SIM read their flags with a default of true, so they appear checked
                // unless a false value was stored.
                if (sharedPreferences.getBoolean("SDCARD", true) == true) {
                    checkbox_sdcard.setChecked(true);
                } else checkbox_sdcard.setChecked(false);
                service = new Intent(SettingActivity.this, BroadcastFullChanging.class);
                checkBox_full = (CheckBox) running.findViewById(R.id.checkBox_full);
                if (isMyServiceRunning(BroadcastFullChanging.class) == true) {
                    checkBox_full.setChecked(true);
                } else checkBox_full.setChecked(false);
                // Toggling is driven by the live service state rather than by b: a stopped service
                // is started and the box checked, a running one is stopped and the box cleared.
                checkBox_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (MainActivity.player != null) {
                            if (MainActivity.player.isPlaying()) {
                                MainActivity.player.stop();
                            }
                            MainActivity.player.release();
                            MainActivity.player = null;
                        }
                        // isMyServiceRunning is queried at tap time, so a service that stopped on
                        // its own since the dialog opened is started again here rather than
                        // stopped.
                        if (isMyServiceRunning(BroadcastFullChanging.class) == false) {
                            startService(service);
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.start_full), Toast.LENGTH_SHORT).show();
                            checkBox_full.setChecked(true);
                        } else {
                            stopService(service);
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.stop_full), Toast.LENGTH_SHORT).show();
                            checkBox_full.setChecked(false);

                        }
                    }
                });

                checkBox_sim = (CheckBox) running.findViewById(R.id.checkBox_sim);
                if (sharedPreferences.getBoolean("SIM", true) == true) {
                    checkBox_sim.setChecked(true);
                } else checkBox_sim.setChecked(false);

                checkBox_proximity = (CheckBox) running.findViewById(R.id.checkBox_proximity);
                if (isMyServiceRunning(SensorProximity.class) == false) {
                    checkBox_proximity.setChecked(false);
                } else checkBox_proximity.setChecked(true);

                Button dialogrunning = (Button) running.findViewById(R.id.button_ok);
                dialogrunning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        running.dismiss();
                    }
                });

                // Shown only after every box is set, so the initial setChecked calls happen before
                // the changer and full-charge listeners can react to user taps.
                running.show();

                break;
            case R.id.more:
                String url = "https://play.google.com/store/apps/details?id=smart.dev.antitheft.vatgia";
                // ACTION_VIEW with the store page address lets the system pick an app that can
                // open it; with no handler installed startActivity would throw.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
    }

    /**
     * Guarded by isLoaded because showing an interstitial that has not finished loading has no ad
     * to display.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Reports whether a service whose class name equals serviceClass's fully qualified name
     * appears in the system's running services list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so a match is not missed because of a size
        // limit; the loop returns on the first match and false when none is found.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
