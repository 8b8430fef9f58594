/*
 * Looks up the results screen's controls in an inflated layout once, keeps references to them in
 * fields and gives several of them the VeneerTwo font. ResultsPresenter, in the same package,
 * reads the radio buttons and the inKpaMode flag, writes the pressure text rows and fills the two
 * force charts. showAreas and hideAreas make rows 4 to 10 and their area labels visible or
 * invisible together. The holder stores no measurements, only view references and the mode flag.
 */
package beltarix.biomech.Model.copcurve;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import beltarix.biomech.R;

public class ControlsViewHolder {
    /**
     * ResultsPresenter reads this to choose its statistics. true selects the three-zone Macro
     * values and false, the default, selects the ten-zone Area values; nothing in this class
     * changes it.
     */
    public boolean inKpaMode = false;

    public RadioButton zone3Radio;
    public RadioButton zone10Radio;
    public RadioButton pMediaRadio;
    public RadioButton pMaxRadio;
    public RadioButton surfaceRadio;
    private TextView headerLeft;
    private TextView headerRight;
    public Context context;

    /**
     * Package-private so that ResultsPresenter can give each foot's chart its own LineData.
     */
    LineChart leftForceChart;
    LineChart rightForceChart;
    public TextView[] footTexts;

    /**
     * One text row per zone and foot. ResultsPresenter writes rows 1 to 3 in every mode, but
     * writes rows 4 to 10 only when inKpaMode is false.
     */
    TextView leftPressure1;
    TextView leftPressure2;
    TextView leftPressure3;
    TextView leftPressure4;
    TextView leftPressure5;
    TextView leftPressure6;
    TextView leftPressure7;
    TextView leftPressure8;
    TextView leftPressure9;
    TextView leftPressure10;

    TextView rightPressure1;
    TextView rightPressure2;
    TextView rightPressure3;
    TextView rightPressure4;
    TextView rightPressure5;
    TextView rightPressure6;
    TextView rightPressure7;
    TextView rightPressure8;
    TextView rightPressure9;
    TextView rightPressure10;

    /**
     * Holds rows 4 to 10 of both feet plus their seven area labels, 21 views in all, so that the
     * extra zones can be hidden or shown as one group.
     */
    private TextView[] areaTexts;

    /**
     * Each id must exist in view, because findViewById returns null otherwise. applyTypeface, or
     * the show and hide loops, would then throw a NullPointerException.
     */
    public ControlsViewHolder(View view, Context context) {
        this.context = context;

        zone3Radio = view.findViewById(R.id.zone_3_radio);
        zone10Radio = view.findViewById(R.id.zone_10_radio);

        pMediaRadio = view.findViewById(R.id.p_media_radio);
        pMaxRadio = view.findViewById(R.id.p_max_radio);
        surfaceRadio = view.findViewById(R.id.surface_radio);

        headerLeft = view.findViewById(R.id.textView59);
        headerRight = view.findViewById(R.id.textView60);

        leftForceChart = view.findViewById(R.id.force_left_graph);
        rightForceChart = view.findViewById(R.id.force_right_graph);

        TextView area4 = view.findViewById(R.id.area4);
        TextView area5 = view.findViewById(R.id.area5);
        TextView area6 = view.findViewById(R.id.area6);
        TextView area7 = view.findViewById(R.id.area7);
        TextView area8 = view.findViewById(R.id.area8);
        TextView area9 = view.findViewById(R.id.area9);
        TextView area10 = view.findViewById(R.id.area10);

        leftPressure1 = view.findViewById(R.id.left1);
        leftPressure2 = view.findViewById(R.id.left2);
        leftPressure3 = view.findViewById(R.id.left3);
        leftPressure4 = view.findViewById(R.id.left4);
        leftPressure5 = view.findViewById(R.id.left5);
        leftPressure6 = view.findViewById(R.id.left6);
        leftPressure7 = view.findViewById(R.id.left7);
        leftPressure8 = view.findViewById(R.id.left8);
        leftPressure9 = view.findViewById(R.id.left9);
        leftPressure10 = view.findViewById(R.id.left10);

        rightPressure1 = view.findViewById(R.id.right1);
        rightPressure2 = view.findViewById(R.id.right2);
        rightPressure3 = view.findViewById(R.id.right3);
        rightPressure4 = view.findViewById(R.id.right4);
        rightPressure5 = view.findViewById(R.id.right5);
        rightPressure6 = view.findViewById(R.id.right6);
        rightPressure7 = view.findViewById(R.id.right7);
        rightPressure8 = view.findViewById(R.id.right8);
        rightPressure9 = view.findViewById(R.id.right9);
        rightPressure10 = view.findViewById(R.id.right10);
        // The area caption and the two foot captions are kept in an array so that applyTypeface
        // can style them in one loop.
        footTexts =  new TextView[]{
                view.findViewById(R.id.area_txt),
                view.findViewById(R.id.left_foot_txt),
                view.findViewById(R.id.right_foot_txt)
        };

        areaTexts = new TextView[]{ area4, area5, area6, area7, area8, area9, area10,

        leftPressure4,
        leftPressure5,
        leftPressure6,
        leftPressure7,
        leftPressure8,
        leftPressure9,
        leftPressure10,

        rightPressure4,
        rightPressure5,
        rightPressure6,
        rightPressure7,
        rightPressure8,
        rightPressure9,
        rightPressure10

        };

        // Must run last, because it reads footTexts and the header fields, which are still null
        // before the lookups above.
        applyTypeface();
    }

    private void applyTypeface() {
        // The font is read from the app assets each time a holder is built, and this one Typeface
        // object is shared by every view styled below.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        pMediaRadio.setTypeface(typeface);
        pMaxRadio.setTypeface(typeface);
        surfaceRadio.setTypeface(typeface);

        headerLeft.setTypeface(typeface);
        headerRight.setTypeface(typeface);

        for(TextView textView : footTexts) {
            textView.setTypeface(typeface);
        }
    }

    void showAreas() {
        for (TextView view : areaTexts)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the hidden rows' space in the layout, so the rows that stay
     * visible do not shift.
     */
    void hideAreas() {
        for (TextView view : areaTexts)
            view.setVisibility(View.INVISIBLE);
    }
}
