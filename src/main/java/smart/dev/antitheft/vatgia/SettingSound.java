/*
 * Lets the user pick one of the listed sounds for a single alarm and saves it. onCreate reads
 * Model.RINGTONE_SETTING once to choose which alarm's preference key to edit and which default to
 * show, then checks the stored choice in the list. The click listener writes the chosen row under
 * that same key and closes the screen. Model.RINGTONE_SETTING must be set before the activity
 * starts. Any value other than the three named ones edits the motion alarm's key.
 */
package smart.dev.antitheft.vatgia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chooses the sound of the alarm named by Model.RINGTONE_SETTING. The choice is stored as "1".."10"
 * under that alarm's key, where the alarm reads it to pick R.raw.song1..song10.
 */
public class SettingSound extends AppCompatActivity {

    ListView listView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Set in onCreate and read later by the click listener, so both always use the same alarm's
     * key.
     */
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sound);
        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The defaults are the ones each alarm uses when nothing is stored.
        String choice;
        // The branches are tested in order and ignore case. The final else catches every other
        // value.
        if (Model.RINGTONE_SETTING.equalsIgnoreCase("CHANGER")) {
            key = Model.RINGTONE_CHANGER;
            choice = sharedPreferences.getString(key, "4");
        } else if (Model.RINGTONE_SETTING.equalsIgnoreCase("FULL")) {
            key = Model.RINGTONE_FULL;
            choice = sharedPreferences.getString(key, "7");
        } else if (Model.RINGTONE_SETTING.equalsIgnoreCase("PROXIMITY")) {
            key = Model.RINGTONE_PROXIMITY;
            choice = sharedPreferences.getString(key, "2");
        } else {
            key = Model.RINGTONE_MOVE;
            choice = sharedPreferences.getString(key, "1");
        }

        listView = (ListView) findViewById(R.id.list_sound);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.sounds)));
        // Stored choices are 1-based and list rows are 0-based. The charger default "4" checks row
        // 3.
        listView.setItemChecked(Integer.parseInt(choice) - 1, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 2 is stored as "3". commit writes synchronously, so the value is saved
                // before finish closes the screen.
                editor.putString(key, String.valueOf(position + 1));
                editor.commit();
                finish();
            }
        });
    }
}
