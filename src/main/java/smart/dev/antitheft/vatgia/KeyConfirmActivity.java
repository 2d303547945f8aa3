/*
 * Second step of setting a password. The same keypad builds a second entry in sum, and OK compares
 * it with the value KeyActivity left in Model.password. On a match, a dialog asks whether to save:
 * yes stores the entry under "PasswordLogin" in the private "MyPreferences" file and opens
 * MainActivity, and no starts a fresh KeyActivity. On a mismatch, a dialog clears Model.password
 * and returns to KeyActivity. Each dialog button finishes this screen, and the banner ad follows
 * the lifecycle in the same way as in KeyActivity.
 */
package smart.dev.antitheft.vatgia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class KeyConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Second entry, built separately from the first. It starts empty, so confirming means typing
     * the whole password again.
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
        setContentView(R.layout.activity_password_confirm);

        // Load an ad into the AdMob banner view.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The editor is created once here and is used only in the save button's handler. The
        // password is written to this private "MyPreferences" file.
        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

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
        // Same masking switch as on the first screen: unchecked masks the digits and checked shows
        // them.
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
        // Keys work as in KeyActivity: digits append to sum, and buttonx clears it.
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
                // The whole string is compared with the first entry. For example, a first entry of
                // "1234" matches a second entry of "1234", while "123" goes to the mismatch
                // dialog. If Model.password is null, the comparison returns false.
                if(sum.equalsIgnoreCase(Model.password)){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.save)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The password is stored only when the user confirms. commit
                                    // writes synchronously, so the value is in the preferences
                                    // file before MainActivity starts.
                                    editor.putString("PasswordLogin",sum);
                                    editor.commit();
                                    // MainActivity is started, the success toast is shown, and
                                    // then finish closes this screen, so Back from MainActivity
                                    // does not return to the confirmation keypad.
                                    Intent i2= new Intent(KeyConfirmActivity.this, MainActivity.class);
                                    startActivity(i2);
                                    Toast.makeText(KeyConfirmActivity.this,
                                            getResources().getString(R.string.save_success),
                                            Toast.LENGTH_LONG).show();
                                    finish();
                                }})
                            .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining leaves Model.password unchanged. The new
                                    // KeyActivity starts with an empty entry and overwrites
                                    // Model.password on its next accepted OK.
                                    Intent i=new Intent(KeyConfirmActivity.this,KeyActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .setIcon(R.mipmap.mr_icon2)
                            .show();

                }
                else{
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.incorrect_password)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first entry is cleared so an old value cannot be matched
                                    // later. The user must enter both passwords again on the fresh
                                    // KeyActivity.
                                    Model.password="";
                                    Intent i2= new Intent(KeyConfirmActivity.this, KeyActivity.class);
                                        startActivity(i2);
                                        finish();

                                }})
                            .setIcon(R.mipmap.mr_icon2)
                            .show();
                }
                break;
            default:break;
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner pauses before super.onPause and resumes after super.onResume, in the same
        // order as on the first screen.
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
