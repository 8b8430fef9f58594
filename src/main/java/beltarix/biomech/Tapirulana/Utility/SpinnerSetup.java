/*
 * Binds the treadmill speed and duration spinners to the app's default SharedPreferences, where
 * other code can read them. The speed spinner stores a float under "speedSpinnerValue", and the
 * duration spinner stores milliseconds under "treadmill_duration". Both values are worked out from
 * the selected position, not from the item text.
 */
package beltarix.biomech.Tapirulana.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import beltarix.biomech.R;

/**
 * Setup for the Spinner objects for treadmill testing Activity.
 */
public class SpinnerSetup {

    Context context;
    ArrayAdapter<String> speedAdapter;
    ArrayAdapter<String> durationAdapter;
    SharedPreferences preferences;

    public SpinnerSetup(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Resets the stored speed to 0 each time this class is created, so an earlier session's
        // speed is not reused before a selection is made.
        preferences.edit().putFloat("speedSpinnerValue", 0F).apply();
    }

    public void setupSpeedSpinner(String[] array, final Spinner spinner) {

        speedAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, array);
        spinner.setAdapter(speedAdapter);
        // The first item is selected before the listener is attached.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each step adds 0.5, so positions 0, 1 and 3 give 1.0, 1.5 and 2.5. The array's
                // labels must be in this order for the value to match.
                float speedRange = 1.0f + (0.5f * position);
                Log.e("speedSpinner", speedRange + "");
                preferences.edit().putFloat("speedSpinnerValue", speedRange).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setupDurationSpinner(String[] array, final Spinner spinner) {

        durationAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, array);
        spinner.setAdapter(durationAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Each step is 5 seconds, so position 0 stores 5000 and position 2 stores 15000.
                // The constructor writes no default, so the key is unset until a selection fires.
                preferences.edit().putInt("treadmill_duration", (position + 1)*5*1000).apply();
                spinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
