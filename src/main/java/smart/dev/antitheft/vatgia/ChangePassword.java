/*
 * Sets a new login password once three checks pass: the current-password field must match the
 * stored "RESTOREPASSWORD" value, and the new and confirmation fields must agree. The new value is
 * then saved as "PasswordLogin". A banner ad loads when the screen is created, and an interstitial
 * is shown as soon as it finishes loading. Each failed check shows its own toast and leaves the
 * screen open.
 */
package smart.dev.antitheft.vatgia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ChangePassword extends AppCompatActivity {
    /**
     * Current, new and confirmation inputs, bound from the layout in onCreate.
     */
    EditText et_mkhientai, et_mkmoi,et_xacnhanmk;
    private AdView mAdView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InterstitialAd mInterstitialAd ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        // Kept for the click handler, which writes through it.
        editor = sharedPreferences.edit();
        setContentView(R.layout.activity_change_password);
        insertAd();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest ad=new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ad);
        // The listener is attached after loadAd and shows the ad the moment loading completes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        et_mkhientai=(EditText) findViewById(R.id.et_mkhientai);
        et_mkmoi=(EditText) findViewById(R.id.et_mkmoi);
        et_xacnhanmk=(EditText) findViewById(R.id.et_xacnhanmk);
        Button btnChangePw=(Button) findViewById(R.id.btn_change_password);

        btnChangePw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses trimmed text, as the comparisons below do, so a field of
                // only spaces counts as empty.
                if (!et_xacnhanmk.getText().toString().trim().equalsIgnoreCase("")&&!et_mkmoi.getText().toString().trim().equalsIgnoreCase("")&&!et_mkhientai.getText().toString().trim().equalsIgnoreCase("")){
                // Compared ignoring case, so "Secret" matches a stored "secret", while the new
                // pair below must match case for case.
                if (sharedPreferences.getString("RESTOREPASSWORD","").equalsIgnoreCase(et_mkhientai.getText().toString().trim())){
                    // New password and confirmation must match exactly.
                    if (et_mkmoi.getText().toString().trim().equals(et_xacnhanmk.getText().toString().trim())){
                        // commit writes synchronously and returns only after the value is stored,
                        // before MainActivity is started.
                        editor.putString("PasswordLogin", et_xacnhanmk.getText().toString().trim());
                        editor.commit();
                        Toast.makeText(ChangePassword.this,getResources().getString(R.string.Success),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(ChangePassword.this,MainActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so going back does not return to it.
                        finish();
                    }else {
                        Toast.makeText(ChangePassword.this,getResources().getString(R.string.Passwords_do),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ChangePassword.this,getResources().getString(R.string.Incorrect_email),Toast.LENGTH_SHORT).show();
                }
            }else {
                    Toast.makeText(ChangePassword.this,getResources().getString(R.string.full_information),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Loads a banner into the adView from the layout; setContentView must already have run.
     */
    private void insertAd(){
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    private void showInterstitial() {
        // The guard shows the interstitial only once an ad is actually ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
