/*
 * Shows a PIN keypad that stops a running alarm once the typed digits match the stored
 * "PasswordLogin" preference. Digit buttons build the string in sum, and OK picks a stop routine
 * by Model.Resultitent, which the component that raised the alarm sets before this screen opens.
 * Each routine stops and releases the shared MainActivity.player, tears down the static Flash
 * state, cancels the MainActivity.v vibration, stops that alarm's own service or notification
 * where it has one, then opens the next screen and finishes. The fifth wrong PIN in one instance
 * of this screen sends the user to ChangePassword instead.
 */
package smart.dev.antitheft.vatgia;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityStopAlarm extends AppCompatActivity implements View.OnClickListener {
    private AdView mAdView;
    LinearLayout ok;
    CheckBox checkBox;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Digits typed so far. Each digit button appends one character and buttonx resets it to empty,
     * so pressing 4, 0, 7 gives "407".
     */
    String sum="";
    /**
     * Count of wrong PINs entered on this instance. It starts at 0 each time the activity is
     * created, so leaving and reopening the screen restarts the count.
     */
    int dem=0;
    /**
     * The keypad keys are LinearLayouts, not Buttons. All of them share this activity's onClick,
     * which tells them apart by view id.
     */
    LinearLayout button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,buttonx;
    EditText editText;
    /**
     * Fetched in onCreate, and fetched again in the branches that cancel notification id 1 before
     * using it.
     */
    private NotificationManager notificationManager;
    String TAG="ActivityStopAlarm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_stop_alarm);
        mAdView = (AdView) findViewById(R.id.adView);
        // Requests a banner ad for the AdView. The lifecycle methods at the end pause, resume and
        // destroy that same view.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        notificationManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the same "MyPreferences" file that AntiTheftServiceImpl reads for its Flash,
        // VIBRATE and NOTIFI switches. Here only "PasswordLogin" is read, as the PIN to compare
        // against.
        sharedPreferences=getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Registers every key and the OK view with the same listener. A view whose id has no case
        // in onClick would do nothing when tapped.
        button0=(LinearLayout)findViewById(R.id.button0);
        button0.setOnClickListener(this);
        button1=(LinearLayout)findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button2=(LinearLayout)findViewById(R.id.button2);
        button2.setOnClickListener(this);
        button3=(LinearLayout)findViewById(R.id.button3);
        button3.setOnClickListener(this);
        button4=(LinearLayout)findViewById(R.id.button4);
        button4.setOnClickListener(this);
        button5=(LinearLayout)findViewById(R.id.button5);
        button5.setOnClickListener(this);
        button6=(LinearLayout)findViewById(R.id.button6);
        button6.setOnClickListener(this);
        button7=(LinearLayout)findViewById(R.id.button7);
        button7.setOnClickListener(this);
        button8=(LinearLayout)findViewById(R.id.button8);
        button8.setOnClickListener(this);
        button9=(LinearLayout)findViewById(R.id.button9);
        button9.setOnClickListener(this);
        buttonx=(LinearLayout)findViewById(R.id.buttonx);
        buttonx.setOnClickListener(this);
        ok=(LinearLayout)findViewById(R.id.ok);
        ok.setOnClickListener(this);
        editText=(EditText)findViewById(R.id.editText);
        checkBox=(CheckBox)findViewById(R.id.checkBox);
        // Lets the user reveal the typed PIN. Checked shows plain text and unchecked masks it. The
        // box's first state comes from the layout, and nothing here sets it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // PasswordTransformationMethod masks each character.
                // HideReturnsTransformationMethod only changes line breaks, so the digits show as
                // typed.
                if(!isChecked) {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Keys only edit sum and copy it into editText. All checking happens under R.id.ok. The
        // field is refreshed from sum on every press, so sum is the value that counts, not any
        // text typed straight into editText.
        switch (v.getId())
        {
            case R.id.button1:
                sum=sum+"1";
                editText.setText(sum);
                break;
            case R.id.button2:
                sum=sum+"2";
                editText.setText(sum);
                break;
            case R.id.button3:
                sum=sum+"3";
                editText.setText(sum);
                break;
            case R.id.button4:
                sum=sum+"4";
                editText.setText(sum);
                break;
            case R.id.button5:
                sum=sum+"5";
                editText.setText(sum);
                break;
            case R.id.button6:
                sum=sum+"6";
                editText.setText(sum);
                break;
            case R.id.button7:
                sum=sum+"7";
                editText.setText(sum);
                break;
            case R.id.button8:
                sum=sum+"8";
                editText.setText(sum);
                break;
            case R.id.button9:
                sum=sum+"9";
                editText.setText(sum);
                break;
            // Clears the whole entry. There is no key that deletes a single digit.
            case R.id.buttonx:
                sum="";
                editText.setText(sum);
                break;
            case R.id.button0:
                sum=sum+"0";
                editText.setText(sum);
                break;
            // An empty entry only shows the wrong-password toast. A non-empty entry goes to the
            // branch named by Model.Resultitent. If that value matches none of the six names,
            // pressing OK does nothing.
            case R.id.ok:
                if(!sum.equalsIgnoreCase("")) {
                    // Alarm raised by the accelerometer service. AntiTheftServiceImpl.startAlarm
                    // sets this value just before it builds the notification that opens this
                    // screen.
                    if (Model.Resultitent.equalsIgnoreCase("AntiTheftServiceImpl")) {
                        // The entry is only digits, so ignoring case here gives the same result as
                        // an exact comparison.
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            // The player is stopped only while it is playing, then released and
                            // set to null. The null matters: AntiTheftMovement clears
                            // Model.inAlarmMode only when MainActivity.player is null, and
                            // startAlarm builds a new player only in that case. Leaving the
                            // reference set would keep motion detection switched off.
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            // Stops the blinking tasks, then frees the camera held by Flash and
                            // clears its static references. Setting Flash.cam to null lets the
                            // next startAlarm start a fresh ManageFlash, because it only does so
                            // when cam is null.
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            // MainActivity.v holds the Vibrator that startAlarm set repeating.
                            // Without cancel() it would keep buzzing after this screen closes.
                            if(MainActivity.v!=null)
                            {
                                MainActivity.v.cancel();
                            }
                            // A correct PIN for this alarm type returns to MainAntiTheft, while
                            // every other branch returns to MainActivity.
                            Intent intent=new Intent(ActivityStopAlarm.this,MainAntiTheft.class);
                            startActivity(intent);
                            dem=0;
                            finish();
                        }
                        else
                        {
                            // Each miss counts once. For example, the 5th wrong entry makes dem
                            // equal 5, which opens ChangePassword and finishes this screen. The ==
                            // test does not fire again because the activity is already finishing.
                            dem++;
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            if (dem == 5){
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else if (Model.Resultitent.equalsIgnoreCase("BroadcastFullChanging")) {
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            // The count resets before the teardown, though finish() below ends
                            // this instance anyway.
                            dem = 0;
                            if(MainActivity.v!=null)
                            {
                                MainActivity.v.cancel();
                            }
                            // stopService is called without first checking that the service runs.
                            // The PROXIMITY branch checks first.
                            Intent service=new Intent(ActivityStopAlarm.this,BroadcastFullChanging.class);
                            stopService(service);
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            Intent intent=new Intent(ActivityStopAlarm.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                         else {
                            // The wrong-PIN handling matches the other branches: a toast, then the
                            // count, then ChangePassword on the 5th miss.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            dem++;
                            if (dem == 5){
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }


                        }
                    } else if (Model.Resultitent.equalsIgnoreCase("PROXIMITY")) {
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            if (MainActivity.v != null) {
                                MainActivity.v.cancel();
                            }
                            Intent service=new Intent(ActivityStopAlarm.this,SensorProximity.class);
                            // Stops SensorProximity only when the running-services list shows it,
                            // using isMyServiceRunning below.
                            if(isMyServiceRunning(SensorProximity.class)) {
                                stopService(service);
                            }
                            Intent intent=new Intent(ActivityStopAlarm.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            dem++;
                            if (dem == 5) {
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else if (Model.Resultitent.equalsIgnoreCase("BroadcastChanger")) {
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            if (MainActivity.v != null) {
                                MainActivity.v.cancel();
                            }
                            // Re-fetches the manager before cancelling. Cancelling an id that is
                            // not showing has no effect.
                            notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(1);
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            Intent intent=new Intent(ActivityStopAlarm.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            dem++;
                            if (dem == 5) {
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else if (Model.Resultitent.equalsIgnoreCase("SD")) {
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            // A failure while cancelling the notification is only printed, so the
                            // vibration is still stopped and the screen still moves on.
                            try
                            {
                                notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(1);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if(MainActivity.v!=null)
                            {
                                MainActivity.v.cancel();
                            }
                            Intent intent=new Intent(ActivityStopAlarm.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            dem++;
                            if (dem == 5) {
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else if (Model.Resultitent.equalsIgnoreCase("SimChangedReceiver")) {
                        if (sharedPreferences.getString("PasswordLogin", "").equalsIgnoreCase(sum)) {
                            if(MainActivity.player!=null) {
                                if(MainActivity.player.isPlaying()) {
                                    MainActivity.player.stop();
                                }
                                MainActivity.player.release();
                                MainActivity.player = null;
                            }
                            // As in the SD branch, a failed cancel is logged and does not stop the
                            // rest of the teardown.
                            try
                            {
                                notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(1);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            if(Flash.cam!=null) {
                                Flash.cancelTasks();
                                Flash.cam.stopPreview();
                                Flash.cam.setPreviewCallback(null);
                                Flash.cam.release();
                                Flash.pon = null;
                                Flash.poff = null;
                                Flash.cam = null;
                                Flash.releaseCam();
                            }
                            if(MainActivity.v!=null)
                            {
                                MainActivity.v.cancel();
                            }
                            Intent intent=new Intent(ActivityStopAlarm.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                            dem++;
                            if (dem == 5) {
                                Intent intent = new Intent(ActivityStopAlarm.this, ChangePassword.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
                else
                {
                    // Shown when OK is pressed with nothing typed. dem is not increased here, so
                    // empty entries never lead to ChangePassword.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Walks the services the ActivityManager reports and returns true on the first whose component
     * class name equals serviceClass's fully qualified name. It returns false if none match or the
     * list is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Pauses the ad before the superclass call. onResume does the reverse, resuming the ad after
     * it.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // Releases the AdView before the activity is torn down. The null checks cover a failed
            // onCreate that never assigned it.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
