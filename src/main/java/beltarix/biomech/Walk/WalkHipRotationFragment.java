/*
 * Shows hip tilt, obliquity and rotation for two walk trials side by side. It inflates a layout,
 * applies a font from the app assets to every text view, and sets text sizes from a density
 * lookup. It fills the calibration and min/max/range values from the GaitReport.angleCharts and
 * GaitReport.secondAngleCharts arrays. It then renders six charts: one HighchartsHtmlBuilder
 * produces an HTML string for each, and each string is loaded into its own JavaScript-enabled
 * WebView. Both arrays must hold at least 26 entries before the view is created, because indices
 * up to 25 are read directly.
 */
package beltarix.biomech.Walk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beltarix.biomech.R;

/**
 * All work happens in onCreateView, which has to run again whenever the view is recreated to pick
 * up new GaitReport data.
 */
public class WalkHipRotationFragment extends Fragment {
    View rootView;
    Context context;
    /**
     * The lint suppression covers the setJavaScriptEnabled calls below, which the chart HTML needs
     * so its scripts can run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from getActivity(), and it is needed before anything else because the font below
        // is loaded from its assets.
        context = getActivity();

        rootView = inflater.inflate(R.layout.walkcompare_hip_rotation, container, false);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        TextView trial1CalibrationTilt = rootView.findViewById(R.id.static_tilt_t1);
        TextView trial1CalibrationObli = rootView.findViewById(R.id.static_obliq_t1);
        TextView trial2CalibrationTilt = rootView.findViewById(R.id.static_tilt_t2);
        TextView trial2CalibrationObli = rootView.findViewById(R.id.static_obliq_t2);

        TextView tiltMin1 = rootView.findViewById(R.id.tilt_min_t1);
        TextView tiltMax1 = rootView.findViewById(R.id.tilt_max_t1);
        TextView tiltRange1 = rootView.findViewById(R.id.tilt_range_t1);
        TextView obliqMin1 = rootView.findViewById(R.id.obliquity_min_t1);
        TextView obliqMax1 = rootView.findViewById(R.id.obliquity_max_t1);
        TextView obliqRange1 = rootView.findViewById(R.id.obliquity_range_t1);
        TextView rotationMin1 = rootView.findViewById(R.id.rotation_min_t1);
        TextView rotationMax1 = rootView.findViewById(R.id.rotation_max_t1);
        TextView rotationRange1 = rootView.findViewById(R.id.rotation_range_t1);

        TextView tiltMin2 = rootView.findViewById(R.id.tilt_min_t2);
        TextView tiltMax2 = rootView.findViewById(R.id.tilt_max_t2);
        TextView tiltRange2 = rootView.findViewById(R.id.tilt_range_t2);
        TextView obliqMin2 = rootView.findViewById(R.id.obliquity_min_t2);
        TextView obliqMax2 = rootView.findViewById(R.id.obliquity_max_t2);
        TextView obliqRange2 = rootView.findViewById(R.id.obliquity_range_t2);
        TextView rotationMin2 = rootView.findViewById(R.id.rotation_min_t2);
        TextView rotationMax2 = rootView.findViewById(R.id.rotation_max_t2);
        TextView rotationRange2 = rootView.findViewById(R.id.rotation_range_t2);

        // These views carry the trial headers and the static row captions. They receive only a
        // font and size, and their text comes from the layout.
        TextView trialLabel1 = rootView.findViewById(R.id.textView34);
        TextView trialLabel2 = rootView.findViewById(R.id.textView3);
        TextView tiltLabel = rootView.findViewById(R.id.tilt_min);
        TextView tiltLabel2 = rootView.findViewById(R.id.tilt_max);
        TextView tiltLabel3 = rootView.findViewById(R.id.tilt_range);
        TextView obliqLabel = rootView.findViewById(R.id.obliquity_min);
        TextView obliqLabel2 = rootView.findViewById(R.id.obliquity_max);
        TextView obliqLabel3 = rootView.findViewById(R.id.obliquity_range);
        TextView rotationLabel = rootView.findViewById(R.id.rotation_min);
        TextView rotationLabel2 = rootView.findViewById(R.id.rotation_max);
        TextView rotationLabel3 = rootView.findViewById(R.id.rotation_range);

        trialLabel1.setTypeface(font);
        trialLabel2.setTypeface(font);

        trial1CalibrationTilt.setTypeface(font);
        trial1CalibrationObli.setTypeface(font);
        trial2CalibrationTilt.setTypeface(font);
        trial2CalibrationObli.setTypeface(font);

        tiltLabel.setTypeface(font);
        tiltLabel2.setTypeface(font);
        tiltLabel3.setTypeface(font);
        obliqLabel.setTypeface(font);
        obliqLabel2.setTypeface(font);
        obliqLabel3.setTypeface(font);
        rotationLabel.setTypeface(font);
        rotationLabel2.setTypeface(font);
        rotationLabel3.setTypeface(font);

        tiltMin1.setTypeface(font);
        tiltMax1.setTypeface(font);
        tiltRange1.setTypeface(font);
        obliqMin1.setTypeface(font);
        obliqMax1.setTypeface(font);
        obliqRange1.setTypeface(font);
        rotationMin1.setTypeface(font);
        rotationMax1.setTypeface(font);
        rotationRange1.setTypeface(font);

        tiltMin2.setTypeface(font);
        tiltMax2.setTypeface(font);
        tiltRange2.setTypeface(font);
        obliqMin2.setTypeface(font);
        obliqMax2.setTypeface(font);
        obliqRange2.setTypeface(font);
        rotationMin2.setTypeface(font);
        rotationMax2.setTypeface(font);
        rotationRange2.setTypeface(font);

        //Adjust textsize according to pixel density
        int density = getResources().getDisplayMetrics().densityDpi;
        int trialTitleTextSize = 0;
        int legendTextSize = 0;
        int textSize = 0;
        if(density<=120){
            trialTitleTextSize = 42;
            legendTextSize = 22;
            textSize = 22;
        } else if (density <= 160) {
            trialTitleTextSize = 40;
            legendTextSize = 20;
            textSize = 20;
        } else if (density <= 240) {
            trialTitleTextSize = 35;
            legendTextSize = 18;
            textSize = 18;
        } else if (density <= 320) {
            trialTitleTextSize = 28;
            legendTextSize = 10;
            textSize = 14;
        } else if (density <= 480) {
            trialTitleTextSize = 26;
            legendTextSize = 8;
            textSize = 13;
        } else {
            trialTitleTextSize = 20;
            legendTextSize = 6;
            textSize = 10;
        }

        trialLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, legendTextSize);
        trialLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, trialTitleTextSize);

        // Every calibration, caption and value view shares textSize, so one change here resizes
        // the whole grid.
        trial1CalibrationTilt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        trial1CalibrationObli.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        trial2CalibrationTilt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        trial2CalibrationObli.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        tiltLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        tiltMin1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltMax1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltRange1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqMin1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqMax1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqRange1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationMin1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationMax1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationRange1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        tiltMin2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltMax2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tiltRange2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqMin2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqMax2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        obliqRange2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationMin2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationMax2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        rotationRange2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Indices 15 and 16 hold the calibration tilt and obliquity values. Each is formatted into
        // a per-trial string resource, with t1 used for the first array and t2 for the second.
        trial1CalibrationTilt.setText(getString(R.string.walk_hip_rotation_t1, GaitReport.angleCharts[15]));
        trial1CalibrationObli.setText(getString(R.string.walk_hip_rotation_t1, GaitReport.angleCharts[16]));
        trial2CalibrationTilt.setText(getString(R.string.walk_hip_rotation_t2, GaitReport.secondAngleCharts[15]));
        trial2CalibrationObli.setText(getString(R.string.walk_hip_rotation_t2, GaitReport.secondAngleCharts[16]));

        // Indices 17 to 25 are read in groups of three, each as min, max and range, in the order
        // tilt, obliquity and rotation. The second trial below uses the same layout.
        tiltMin1.setText(GaitReport.angleCharts[17]);
        tiltMax1.setText(GaitReport.angleCharts[18]);
        tiltRange1.setText(GaitReport.angleCharts[19]);
        obliqMin1.setText(GaitReport.angleCharts[20]);
        obliqMax1.setText(GaitReport.angleCharts[21]);
        obliqRange1.setText(GaitReport.angleCharts[22]);
        rotationMin1.setText(GaitReport.angleCharts[23]);
        rotationMax1.setText(GaitReport.angleCharts[24]);
        rotationRange1.setText(GaitReport.angleCharts[25]);

        tiltMin2.setText(GaitReport.secondAngleCharts[17]);
        tiltMax2.setText(GaitReport.secondAngleCharts[18]);
        tiltRange2.setText(GaitReport.secondAngleCharts[19]);
        obliqMin2.setText(GaitReport.secondAngleCharts[20]);
        obliqMax2.setText(GaitReport.secondAngleCharts[21]);
        obliqRange2.setText(GaitReport.secondAngleCharts[22]);
        rotationMin2.setText(GaitReport.secondAngleCharts[23]);
        rotationMax2.setText(GaitReport.secondAngleCharts[24]);
        rotationRange2.setText(GaitReport.secondAngleCharts[25]);

        // One builder instance produces all six chart HTML strings. Each call is given its own
        // title and data, and its result is used immediately.
        HighchartsHtmlBuilder hcb1 = new HighchartsHtmlBuilder();

        WebView tilt1WV = rootView.findViewById(R.id.tilt_t1);
        // JavaScript must be enabled on each WebView before its content is loaded, or the
        // generated chart scripts will not run.
        tilt1WV.getSettings().setJavaScriptEnabled(true);
        // The tilt chart passes angleCharts entries 0, 1 and 2 into fixed argument slots and
        // leaves the remaining slots as empty strings. The second integer argument is 1 for tilt,
        // 3 for obliquity and 5 for rotation.
        String tilt1Html = hcb1.buildChartHtml(4, 1, "Tilt T1", null, GaitReport.angleCharts[0], GaitReport.angleCharts[1], "", "", "", GaitReport.angleCharts[2], "", "", "", "", "", "", "", "");
        // With this base URL, relative references inside the generated HTML resolve against the
        // html folder in the app's assets.
        tilt1WV.loadDataWithBaseURL("file:///android_asset/html/", tilt1Html, "text/html", "UTF-8", "");

        WebView tilt2WV = rootView.findViewById(R.id.tilt_t2);
        tilt2WV.getSettings().setJavaScriptEnabled(true);
        // The trial 2 charts read the same indices of secondAngleCharts.
        String tilt2Html = hcb1.buildChartHtml(4, 1, "Tilt T2", null, GaitReport.secondAngleCharts[0], GaitReport.secondAngleCharts[1], "", "", "", GaitReport.secondAngleCharts[2], "", "", "", "", "", "", "", "");
        tilt2WV.loadDataWithBaseURL("file:///android_asset/html/", tilt2Html, "text/html", "UTF-8", "");


        WebView obliq1WV = rootView.findViewById(R.id.obliquity_t1);
        obliq1WV.getSettings().setJavaScriptEnabled(true);
        // Obliquity reads indices 5, 6 and 7, the same three-slot pattern as tilt shifted by five.
        String obliq1Html = hcb1.buildChartHtml(4, 3, "Obliquity T1", null, GaitReport.angleCharts[5], GaitReport.angleCharts[6], "", "", "", GaitReport.angleCharts[7], "", "", "", "", "", "", "", "");
        obliq1WV.loadDataWithBaseURL("file:///android_asset/html/", obliq1Html, "text/html", "UTF-8", "");

        WebView obliq2WV = rootView.findViewById(R.id.obliquity_t2);
        obliq2WV.getSettings().setJavaScriptEnabled(true);
        String obliq2Html = hcb1.buildChartHtml(4, 3, "Obliquity T2", null, GaitReport.secondAngleCharts[5], GaitReport.secondAngleCharts[6], "", "", "", GaitReport.secondAngleCharts[7], "", "", "", "", "", "", "", "");
        obliq2WV.loadDataWithBaseURL("file:///android_asset/html/", obliq2Html, "text/html", "UTF-8", "");


        WebView rotation1WV = rootView.findViewById(R.id.rotation_t1);
        rotation1WV.getSettings().setJavaScriptEnabled(true);
        // Rotation reads indices 10, 11 and 12, shifted by five again. Indices 3, 4, 8, 9, 13 and
        // 14 are not read in this fragment.
        String rotation1Html = hcb1.buildChartHtml(4, 5, "Rotation T1", null, GaitReport.angleCharts[10], GaitReport.angleCharts[11], "", "", "", GaitReport.angleCharts[12], "", "", "", "", "", "", "", "");
        rotation1WV.loadDataWithBaseURL("file:///android_asset/html/", rotation1Html, "text/html", "UTF-8", "");

        WebView rotation2WV = rootView.findViewById(R.id.rotation_t2);
        rotation2WV.getSettings().setJavaScriptEnabled(true);
        String rotation2Html = hcb1.buildChartHtml(4, 5, "Rotation T2", null, GaitReport.secondAngleCharts[10], GaitReport.secondAngleCharts[11], "", "", "", GaitReport.secondAngleCharts[12], "", "", "", "", "", "", "", "");
        rotation2WV.loadDataWithBaseURL("file:///android_asset/html/", rotation2Html, "text/html", "UTF-8", "");
        // The WebViews load their content asynchronously, so the charts may still be rendering
        // when the view is returned.
        return rootView;
    }

}
