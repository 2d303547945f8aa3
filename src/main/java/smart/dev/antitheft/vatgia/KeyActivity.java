/*
 * Collects a numeric password from a keypad of twelve clickable layouts and builds it in sum, one
 * digit per tap, showing each step in the text field. On OK a non-empty value goes to
 * KeyConfirmActivity through the static Model.password, and this screen closes. A checkbox
 * switches the field between masked and plain digits. The AdMob banner is loaded in onCreate and
 * then paused, resumed and destroyed along with the activity.
 */
package smart.dev.antitheft.vatgia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class KeyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Digits entered so far. This string is the only source of the shown text, because every key
     * press rewrites editText from it. It starts empty for each new instance, so returning here
     * from the confirm screen starts a fresh entry.
     */
    String sum = "";

    LinearLayout button0;
    LinearLayout button1;
    LinearLayout button2;
    LinearLayout button3;
    LinearLayout button4;
    LinearLayout button5;
    LinearLayout button6;
    LinearLayout button7;
    LinearLayout button8;
    LinearLayout button9;
    LinearLayout buttonx;
    LinearLayout ok;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    EditText editText;
    CheckBox checkBox;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // Load an ad into the AdMob banner view.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Every key, including buttonx and ok, uses this activity as its listener, so all taps are
        // handled in onClick and told apart by view id.
        button0 = (LinearLayout)findViewById(R.id.button0);
        button0.setOnClickListener(this);
        button1 = (LinearLayout)findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button2 = (LinearLayout)findViewById(R.id.button2);
        button2.setOnClickListener(this);
        button3 = (LinearLayout)findViewById(R.id.button3);
        button3.setOnClickListener(this);
        button4 = (LinearLayout)findViewById(R.id.button4);
        button4.setOnClickListener(this);
        button5 = (LinearLayout)findViewById(R.id.button5);
        button5.setOnClickListener(this);
        button6 = (LinearLayout)findViewById(R.id.button6);
        button6.setOnClickListener(this);
        button7 = (LinearLayout)findViewById(R.id.button7);
        button7.setOnClickListener(this);
        button8 = (LinearLayout)findViewById(R.id.button8);
        button8.setOnClickListener(this);
        button9 = (LinearLayout)findViewById(R.id.button9);
        button9.setOnClickListener(this);
        buttonx = (LinearLayout)findViewById(R.id.buttonx);
        buttonx.setOnClickListener(this);
        ok= (LinearLayout)findViewById(R.id.ok);
        ok.setOnClickListener(this);

        editText = (EditText)findViewById(R.id.editText);

        checkBox= (CheckBox)findViewById(R.id.checkBox);
        // When unchecked the digits are masked; when checked they show plainly. Until the box is
        // first toggled, the field keeps whatever transformation the layout gives it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else{
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Digit keys append to sum, so pressing 1, 2 and then 3 gives "123". There is no
        // single-digit delete: buttonx is the only way to change an entry, and it clears it
        // completely.
        switch (v.getId()){
            case R.id.button0:
                sum+="0";
                editText.setText(sum);
                break;
            case R.id.button1:
                sum+="1";
                editText.setText(sum);
                break;
            case R.id.button2:
                sum+="2";
                editText.setText(sum);
                break;
            case R.id.button3:
                sum+="3";
                editText.setText(sum);
                break;
            case R.id.button4:
                sum+="4";
                editText.setText(sum);
                break;
            case R.id.button5:
                sum+="5";
                editText.setText(sum);
                break;
            case R.id.button6:
                sum+="6";
                editText.setText(sum);
                break;
            case R.id.button7:
                sum+="7";
                editText.setText(sum);
                break;
            case R.id.button8:
                sum+="8";
                editText.setText(sum);
                break;
            case R.id.button9:
                sum+="9";
                editText.setText(sum);
                break;
            case R.id.buttonx:
                sum="";
                editText.setText(sum);
                break;
            case R.id.ok:
                Log.i("","-------------------");
                // An empty entry is refused with a long toast, and the user stays on this screen.
                // Any other entry moves on without being saved, because only the confirm screen
                // writes to preferences.
                if(!sum.equalsIgnoreCase("")){
                    Intent i2= new Intent(this, KeyConfirmActivity.class);
                    // Model.password is static, so the value is still there after the switch to
                    // KeyConfirmActivity, which compares its own entry against it.
                    Model.password=sum;
                    startActivity(i2);
                    // Finishing removes this screen from the back stack. Every dialog choice on
                    // the confirm screen that comes back here starts a new KeyActivity instead of
                    // returning to this one.
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Bạn chưa nhập password",Toast.LENGTH_LONG).show();
                }
                break;
            default:break;
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner follows the activity: it pauses before super.onPause and resumes after
        // super.onResume.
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
        // The banner is destroyed before super.onDestroy so it releases its resources while the
        // activity still exists.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
