/*
 * Builds a screen that compares two walk trials side by side. It inflates a layout and gives its
 * fixed text views a font from the app assets and a text size chosen from screen density. It fills
 * those views from static fields of GaitReport, then appends 23 generated rows to a table.
 * Everything shown is read from GaitReport at view creation, so those fields must already hold
 * both trials' data when onCreateView runs.
 */
package beltarix.biomech.Walk;

import android.content.Context;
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

import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;

public class WalkCompareTableFragment extends Fragment {
    /**
     * Both fields are set on each onCreateView call and keep the latest inflated view and host
     * activity.
     */
    View rootView;
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity context is needed first, because the font below is loaded from its asset
        // manager.
        context = getActivity();
        // One Typeface instance is shared by every text view styled here, including all generated
        // table cells.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        rootView = inflater.inflate(R.layout.walkcompare_table, container, false);

        TextView rTo1 = rootView.findViewById(R.id.rightstep_t1);
        TextView lTo1 = rootView.findViewById(R.id.leftstep_t1);
        TextView rTo2 = rootView.findViewById(R.id.rightstep_t2);
        TextView lTo2 = rootView.findViewById(R.id.leftstep_t2);

        TextView test1 = rootView.findViewById(R.id.test1);
        TextView test2 = rootView.findViewById(R.id.test2);

        TextView rTo = rootView.findViewById(R.id.rightsteps);
        TextView lTo = rootView.findViewById(R.id.leftsteps);
        TextView finalT1 = rootView.findViewById(R.id.t1);
        TextView finalT2 = rootView.findViewById(R.id.t2);

        //Adjust textsize according to pixel density
        int textSize = 0;
        int rowHeight = 0;
        // densityDpi falls through the first matching threshold. For example, 420 dpi fails the
        // 120, 160, 240 and 320 checks and lands in the 480 branch, giving textSize 18 and
        // rowHeight 8. Anything above 480 gets the smallest values.
        int density = getResources().getDisplayMetrics().densityDpi;
        if(density<=120){
            textSize = 40;
            rowHeight = 20;
        } else if (density <= 160) {
            textSize = 35;
            rowHeight = 17;
        } else if (density <= 240) {
            textSize = 26;
            rowHeight = 14;
        } else if (density <=320) {
            textSize = 25;
            rowHeight = 10;
        } else if (density <=480) {
            textSize = 18;
            rowHeight = 8;
        } else {
            textSize = 15;
            rowHeight = 6;
        }

        rTo1.setTypeface(font);
        lTo1.setTypeface(font);
        rTo2.setTypeface(font);
        lTo2.setTypeface(font);

        test1.setTypeface(font);
        test2.setTypeface(font);

        rTo.setTypeface(font);
        lTo.setTypeface(font);
        finalT1.setTypeface(font);
        finalT2.setTypeface(font);

        // Sizes are in sp, so the user's font scale still applies on top of the density-based
        // choice.
        rTo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        lTo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rTo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        lTo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        test1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        test2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        lTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        finalT1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        finalT2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // sectionSubtitle must contain at least one space, and its first token must contain at
        // least two underscores. The third underscore-separated part is passed to DateHelper for
        // formatting, and anything shorter throws ArrayIndexOutOfBoundsException. For "a_b_c d",
        // the date part is "c" and the time part is "d".
        String trialDate1 = new DateHelper().convertDateByPreference(GaitReport.sectionSubtitle.split(" ")[0].split("_")[2], context);
        String timeOfFile1 = GaitReport.sectionSubtitle.split(" ")[1];
        test1.setText(getString(R.string.walk_hip_rotation_t1_v2, trialDate1,
                timeOfFile1));
        // The second trial's date and time are taken from GaitReport.footnote with the same space
        // and underscore layout as above.
        String trialDate2 = new DateHelper().convertDateByPreference(GaitReport.footnote.split(" ")[0].split("_")[2], context);
        String timeOfFile2 = GaitReport.footnote.split(" ")[1];
        test2.setText(getString(R.string.walk_hip_rotation_t2_v2, trialDate2, timeOfFile2));
        // values and secondValues must each have at least two entries: index 0 goes to the
        // right-side view and index 1 to the left.
        rTo1.setText(GaitReport.values[0]);
        lTo1.setText(GaitReport.values[1]);
        rTo2.setText(GaitReport.secondValues[0]);
        lTo2.setText(GaitReport.secondValues[1]);

        //Create info table
        TableLayout infoTable = rootView.findViewById(R.id.compareInfoTable);
        TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow row;
        TextView label;
        TextView data;
        TextView data2;
        TextView data3;
        TextView data4;
        TextView unit;
        // Each of labels, leftColumn, rightColumn, secondLeftColumn, secondRightColumn and units
        // must have at least 23 entries, or this loop throws partway and leaves a partly built
        // table.
        for (int i = 0; i < 23; i++) {
            row = new TableRow(getActivity());
            row.setLayoutParams(rowLayout);
            row.setPadding(1, 1, 1, 1);
            label = new TextView(getActivity());
            data = new TextView(getActivity());
            data2 = new TextView(getActivity());
            data3 = new TextView(getActivity());
            data4 = new TextView(getActivity());
            unit = new TextView(getActivity());
            label.setTypeface(font);
            data.setTypeface(font);
            data2.setTypeface(font);
            data3.setTypeface(font);
            data4.setTypeface(font);
            unit.setTypeface(font);
            // Table cells use rowHeight, the smaller of the two density-based values, as their
            // text size in sp.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            data.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            data2.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            data3.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            data4.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowHeight);
            label.setText(GaitReport.labels[i]);
            data.setText(GaitReport.leftColumn[i]);
            data2.setText(GaitReport.rightColumn[i]);
            data3.setText(GaitReport.secondLeftColumn[i]);
            data4.setText(GaitReport.secondRightColumn[i]);
            unit.setText(GaitReport.units[i]);
            // Rows 0, 10, 15 and 20 are drawn as section headers with a black background and white
            // text, so their array entries are section titles rather than data.
            if (i==0 || i==10 || i==15 || i==20) { //title
                row.setBackgroundResource(R.color.black);
                label.setTextColor(Color.WHITE);
                data.setTextColor(Color.WHITE);
                data2.setTextColor(Color.WHITE);
                data3.setTextColor(Color.WHITE);
                data4.setTextColor(Color.WHITE);
                unit.setTextColor(Color.WHITE);
            }
            // Cells are added in column order: label, trial 1 left, trial 1 right, trial 2 left,
            // trial 2 right, unit.
            row.addView(label);
            row.addView(data);
            row.addView(data2);
            row.addView(data3);
            row.addView(data4);
            row.addView(unit);
            infoTable.addView(row);
        }
        return rootView;
    }

}
