/*
 * Builds the walk results table: it picks padding from the screen size class and text sizes from
 * the density, styles the right and left step headings, then adds 23 rows, one per index of the
 * GaitReport label, left, right, men's norm, women's norm and units arrays. isLargeScreen is set
 * by the size switch and read by the density check, so the switch must run first.
 */
package beltarix.biomech.Walk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beltarix.biomech.R;

public class WalkTableFragment extends Fragment {

    View rootView;
    Context context;
    /**
     * Set only by the size switch in onCreateView; it changes the text sizes only for densities
     * above 320 and up to 480.
     */
    boolean isLargeScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        context = getActivity();
        // The font is loaded once and applied to the headings and to every cell created in the
        // loop.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        int paddingLeft = 0;
        int paddingTop = 0;

        rootView = inflater.inflate(R.layout.walk_table, container, false);
        final TextView rightStepHeading = rootView.findViewById(R.id.rightstep_t2);
        final TextView leftStepHeading = rootView.findViewById(R.id.leftstep_t2);
        final TextView labelRight = rootView.findViewById(R.id.rightsteps);
        final TextView labelLeft = rootView.findViewById(R.id.leftsteps);

        // Masking leaves just the size-class bits of screenLayout, so the switch compares against
        // the SCREENLAYOUT_SIZE constants alone.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                isLargeScreen=true;
                paddingLeft = 5;
                paddingTop = 9;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                isLargeScreen=false;
                paddingLeft = 4;
                paddingTop = 7;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                isLargeScreen=false;
                paddingLeft = 1;
                paddingTop = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                isLargeScreen=true;
                paddingLeft = 8;
                paddingTop = 11;
                break;
            // An undefined or unknown size class gets the small-screen padding.
            default:
                isLargeScreen=false;
                paddingLeft = 1;
                paddingTop = 1;
        }

        int dpi = getResources().getDisplayMetrics().densityDpi;
        int headingTextSize = 10;
        int tableTextSize = 10;

        // The first matching bound wins; for example a 480 dpi large screen gets 15 and 32, the
        // same density on a normal screen gets 7 and 18, and anything above 480 gets 8 and 18.
        // Every branch sets both sizes, so the initial values of 10 are always replaced.
        if( dpi<=120){
            tableTextSize = 20;
            headingTextSize = 40;
        }
        else if (dpi<=160){
            tableTextSize= 17;
            headingTextSize = 35;
        }
        else if (dpi<=240){
            tableTextSize= 14;
            headingTextSize = 32;
        }
        else if (dpi<=320){
            tableTextSize= 12;
            headingTextSize = 27;
        }
        else if (dpi<=480){
            if(isLargeScreen){
                tableTextSize= 15;
                headingTextSize = 32;
            }
            else{
                tableTextSize= 7;
                headingTextSize = 18;
            }
        }
        else{
            tableTextSize= 8;
            headingTextSize = 18;
        }

        rightStepHeading.setTypeface(tf);
        leftStepHeading.setTypeface(tf);
        labelRight.setTypeface(tf);
        labelLeft.setTypeface(tf);
        rightStepHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP,headingTextSize);
        leftStepHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP,headingTextSize);
        labelRight.setTextSize(TypedValue.COMPLEX_UNIT_SP,headingTextSize);
        labelLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP,headingTextSize);

        // values[0] fills the right step heading and values[1] the left one.
        rightStepHeading.setText(GaitReport.values[0]);
        leftStepHeading.setText(GaitReport.values[1]);

        TableLayout table = rootView.findViewById(R.id.infoTable);
        // One LayoutParams object is shared by every row, so changing it affects all of them.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(5,10,3,10);

        // The count is fixed at 23, so each GaitReport array read below needs at least 23 entries
        // or the loop throws.
        for (int i = 0; i< 23;i++) {
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(params);
            // Left and vertical padding come from the size class; right padding is always 5.
            row.setPadding(paddingLeft, paddingTop, 5, paddingTop);
            TextView label = new TextView(getActivity());
            TextView leftColumnText = new TextView(getActivity());
            TextView rightColumnText = new TextView(getActivity());
            TextView menNormal = new TextView(getActivity());
            TextView womenNormal = new TextView(getActivity());
            TextView units = new TextView(getActivity());
            label.setTypeface(tf);
            leftColumnText.setTypeface(tf);
            rightColumnText.setTypeface(tf);
            menNormal.setTypeface(tf);
            womenNormal.setTypeface(tf);
            units.setTypeface(tf);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            leftColumnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            rightColumnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            menNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            womenNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            units.setTextSize(TypedValue.COMPLEX_UNIT_SP, tableTextSize);
            label.setText(GaitReport.labels[i]);
            leftColumnText.setText(GaitReport.leftColumn[i]);
            rightColumnText.setText(GaitReport.rightColumn[i]);
            menNormal.setText(GaitReport.menNormals[i]);
            womenNormal.setText(GaitReport.womenNormals[i]);
            units.setText(GaitReport.units[i]);

            // Rows 0, 10, 15 and 20 get a black background and white text to stand apart from the
            // other rows.
            if (i == 0 || i == 10 || i == 15 || i == 20) {
                row.setBackgroundResource(R.color.black);
                label.setTextColor(Color.WHITE);
                leftColumnText.setTextColor(Color.WHITE);
                rightColumnText.setTextColor(Color.WHITE);
                menNormal.setTextColor(Color.WHITE);
                womenNormal.setTextColor(Color.WHITE);
                units.setTextColor(Color.WHITE);
            }
            // Views are added in column order: label, left, right, men's norm, women's norm,
            // units.
            row.addView(label);
            row.addView(leftColumnText);
            row.addView(rightColumnText);
            row.addView(menNormal);
            row.addView(womenNormal);
            row.addView(units);
            table.addView(row);
        }

        return rootView;
    }
}
