/*
 * Activity that prepares an angle graph screen. It inflates its layout, applies an asset font to
 * five buttons and colours the first one black. It reads one data file into graphData through
 * DataFileReader and sets up a WebView with JavaScript on and an almost transparent background. It
 * also reads the Joint, Name, Date and Time extras from the intent that started it.
 */
package beltarix.biomech.WivaScience.Overall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;

import java.io.IOException;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.R;
import beltarix.biomech.Utility.DataFileReader;

public class AngleGraphVisualization extends LocaleBaseClass {

    /**
     * Holds the text read in onCreate; it keeps the empty string when the read throws.
     */
    String graphData = "";

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.angle_graph_visualization);

        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/VeneerTwo.otf");

        intent = getIntent();
        String savedJointName = intent.getStringExtra("Joint");
        String savedSessionName = intent.getStringExtra("Name");
        String savedSessionDate = intent.getStringExtra("Date");
        String savedSessionTime= intent.getStringExtra("Time");

        // These ids are looked up in the layout set just above, so setContentView must run first
        // or findViewById returns null.
        final Button radio_btn1= ( Button )findViewById( R.id.very_mild );
        final Button radio_btn2= ( Button )findViewById( R.id.mild);
        final Button radio_btn3= ( Button )findViewById( R.id.moderate );
        final Button radio_btn4= ( Button )findViewById( R.id.strong );
        final Button radio_btn5= ( Button )findViewById( R.id.very_strong );

        radio_btn1.setTypeface(face);
        radio_btn2.setTypeface(face);
        radio_btn3.setTypeface(face);
        radio_btn4.setTypeface(face);
        radio_btn5.setTypeface(face);

        radio_btn1.setTextColor(Color.BLACK);
        WebView webView= findViewById(R.id.angle_graph_first);
        String data = "Science JointMobility neck_selected 0 9-48-0 2017-26-5 false 6.txt";

        // An IOException is only logged, and onCreate goes on with graphData still empty.
        try {
            graphData = DataFileReader.readDataFile(data, "Biomech");
        } catch (IOException e) {
            Log.e("readFromFile", e.toString());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // 0x01000000 is black with alpha 1 of 255, so the view is almost fully transparent; before
        // Honeycomb, Color.TRANSPARENT is used instead.
        webView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 0x01000000 : Color.TRANSPARENT);
    }

    /**
     * The view is cast to RadioButton, so any other view type throws ClassCastException; the
     * checked state is read, but the only case, main_radio_btn, does nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();


        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.main_radio_btn:
                break;
        }
    }
}
