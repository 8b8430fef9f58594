/*
 * Shows the hip tilt, obliquity and rotation page: it inflates a layout, applies one asset font
 * and density-based text sizes to its labels, fills them from GaitReport.angleCharts, and renders
 * six Highcharts WebViews. Entries 0 to 14 of angleCharts feed the charts in groups of five per
 * angle (tilt 0-4, obliquity 5-9, rotation 10-14), and entries 15 to 25 feed the text. Each angle
 * gets an area chart (mode 4) and a line chart (mode 5), both built by one shared
 * HighchartsHtmlBuilder.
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

public class HipRotationFragment extends Fragment {

    View rootView;
    Context context;



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be attached when this runs; the activity is the context used to load
        // the font from assets.
        context = getActivity();

        rootView = inflater.inflate(R.layout.walk_hip_rotation, container, false);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        final TextView tiltLabel = rootView.findViewById(R.id.static_tilt_t1);
        final TextView obliquityLabel = rootView.findViewById(R.id.static_obliq_t1);
        final TextView minTilt= rootView.findViewById(R.id.tilt_min);
        final TextView maxTilt = rootView.findViewById(R.id.tilt_max);
        final TextView rangeTilt = rootView.findViewById(R.id.tilt_range);
        final TextView minObliquity = rootView.findViewById(R.id.obliquity_min);
        final TextView maxObliquity = rootView.findViewById(R.id.obliquity_max);
        final TextView rangeObliquity = rootView.findViewById(R.id.obliquity_range);
        final TextView minRotation = rootView.findViewById(R.id.rotation_min);
        final TextView maxRotation = rootView.findViewById(R.id.rotation_max);
        final TextView rangeRotation = rootView.findViewById(R.id.rotation_range);

        // These two views take the heading and table-value sizes below; every other label takes
        // the border-title size.
        final TextView templateText = rootView.findViewById(R.id.textView34);
        final TextView rightStepText = rootView.findViewById(R.id.textView3);

        templateText.setTypeface(tf);
        rightStepText.setTypeface(tf);
        tiltLabel.setTypeface(tf);
        obliquityLabel.setTypeface(tf);
        minTilt.setTypeface(tf);
        maxTilt.setTypeface(tf);
        rangeTilt.setTypeface(tf);
        minObliquity.setTypeface(tf);
        maxObliquity.setTypeface(tf);
        rangeObliquity.setTypeface(tf);
        minRotation.setTypeface(tf);
        maxRotation.setTypeface(tf);
        rangeRotation.setTypeface(tf);

        int dpi = getResources().getDisplayMetrics().densityDpi;

        // sizes for densities above 480 dpi
        int rightStepHeadingTextSize = 20;
        int borderTitlesTextSize = 10;
        int tableValuesTextSize = 6;

        // The dpi checks run from smallest up and the first match wins: a 320 dpi screen skips the
        // first three and takes 28, 14 and 10, while anything above 480 keeps the defaults.
        if( dpi<=120){
            rightStepHeadingTextSize = 42;
            borderTitlesTextSize = 22;
            tableValuesTextSize = 22;
        }
        else if (dpi<=160){
            rightStepHeadingTextSize = 40;
            borderTitlesTextSize = 20;
            tableValuesTextSize = 20;
        }
        else if (dpi<=240){
            rightStepHeadingTextSize = 35;
            borderTitlesTextSize = 18;
            tableValuesTextSize = 18;
        }
        else if (dpi<=320){
            rightStepHeadingTextSize = 28;
            borderTitlesTextSize = 14;
            tableValuesTextSize = 10;
        }
        else if (dpi<=480){
            rightStepHeadingTextSize = 26;
            borderTitlesTextSize = 13;
            tableValuesTextSize = 8;
        }

        // Sizes are applied as scaled pixels, so the user's font-scale setting still enlarges them
        // on top of the dpi choice.
        rightStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP,rightStepHeadingTextSize);
        templateText.setTextSize(TypedValue.COMPLEX_UNIT_SP,tableValuesTextSize);
        tiltLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        obliquityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        minTilt.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        maxTilt.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        rangeTilt.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        minObliquity.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        maxObliquity.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        rangeObliquity.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        minRotation.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        maxRotation.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);
        rangeRotation.setTextSize(TypedValue.COMPLEX_UNIT_SP,borderTitlesTextSize);

        // Indices 15 and 16 are the two section titles; 17 to 25 are the min, max and range values
        // for tilt, obliquity and rotation, three each, passed with a prefix word to the
        // format_two_strings resource.
        tiltLabel.setText(GaitReport.angleCharts[15]);
        obliquityLabel.setText(GaitReport.angleCharts[16]);
        minTilt.setText(getString(R.string.format_two_strings,"Min ",GaitReport.angleCharts[17]));
        maxTilt.setText(getString(R.string.format_two_strings,"Max ",GaitReport.angleCharts[18]));
        rangeTilt.setText(getString(R.string.format_two_strings,"Range ",GaitReport.angleCharts[19]));
        minObliquity.setText(getString(R.string.format_two_strings,"Min ",GaitReport.angleCharts[20]));
        maxObliquity.setText(getString(R.string.format_two_strings,"Max ",GaitReport.angleCharts[21]));
        rangeObliquity.setText(getString(R.string.format_two_strings,"Range ",GaitReport.angleCharts[22]));
        minRotation.setText(getString(R.string.format_two_strings,"Min ",GaitReport.angleCharts[23]));
        maxRotation.setText(getString(R.string.format_two_strings,"Max ",GaitReport.angleCharts[24]));
        rangeRotation.setText(getString(R.string.format_two_strings,"Range ",GaitReport.angleCharts[25]));

        // One builder serves all six charts; each call clears its buffer, and generatedHTML holds
        // the copy returned just before it is loaded.
        HighchartsHtmlBuilder htmlBuilder = new HighchartsHtmlBuilder();
        String generatedHTML;
//Tilt Area Chart
        WebView tiltAreaChart = rootView.findViewById(R.id.tilt_area);
        // JavaScript must be on before loading, since the chart is drawn by script; without it the
        // WebView shows only an empty div.
        tiltAreaChart.getSettings().setJavaScriptEnabled(true);
        // Mode 4 reads seriesTable2, seriesTable3 and seriesTable5, which here are angleCharts 0,
        // 1 and 2; seriesTable1 can be null since mode 4 never reads it, and the empty strings
        // fill the slots it skips. idChart values 1 to 6 give each WebView its own container id.
        generatedHTML = htmlBuilder.buildChartHtml(4,1,"Tilt",null,
                GaitReport.angleCharts[0],GaitReport.angleCharts[1],
                "","","",
                GaitReport.angleCharts[2],"","","","","","","","");
        // Loaded with the asset html folder as base URL and UTF-8 encoding; the empty last
        // argument is the history URL.
        tiltAreaChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

//Tilt Line Chart
        WebView tiltLineChart = rootView.findViewById(R.id.tilt_line);
        tiltLineChart.getSettings().setJavaScriptEnabled(true);
        // Mode 5 reads seriesTable5, 6 and 7, here angleCharts 2, 3 and 4, so entry 2 is drawn as
        // the gray dashed spline in both tilt charts.
        generatedHTML = htmlBuilder.buildChartHtml(5,2,"Tilt",null,
                "","","","","", GaitReport.angleCharts[2],GaitReport.angleCharts[3],GaitReport.angleCharts[4],"","","","","","");
        tiltLineChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

//Obliquity Area Chart
        WebView obliquityAreaChart = rootView.findViewById(R.id.obliquity_area);
        obliquityAreaChart.getSettings().setJavaScriptEnabled(true);
        // Same layout as tilt shifted by five: angleCharts 5 and 6 fill the areas and 7 is the
        // dashed spline.
        generatedHTML = htmlBuilder.buildChartHtml(4,3,"Obliquity",null,
                GaitReport.angleCharts[5],GaitReport.angleCharts[6],"","","", GaitReport.angleCharts[7],"","","","","","","","");
        obliquityAreaChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

//Obliquity Line Chart
        WebView obliquityLineChart = rootView.findViewById(R.id.obliquity_line);
        obliquityLineChart.getSettings().setJavaScriptEnabled(true);
        // angleCharts 7 is reused as the dashed spline, with 8 in blue and 9 in red.
        generatedHTML = htmlBuilder.buildChartHtml(5,4,"Obliquity",null,
                "","","","","",GaitReport.angleCharts[7],GaitReport.angleCharts[8],GaitReport.angleCharts[9],"","","","","","");
        obliquityLineChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

//Rotation Area Chart
        WebView rotationAreaChart = rootView.findViewById(R.id.rotation_area);
        rotationAreaChart.getSettings().setJavaScriptEnabled(true);
        // Rotation uses the third group of five: 10 and 11 as fills, 12 as the dashed spline.
        generatedHTML = htmlBuilder.buildChartHtml(4,5,"Rotation",null,
                GaitReport.angleCharts[10],GaitReport.angleCharts[11],"","","",GaitReport.angleCharts[12],"","","","","","","","");
        rotationAreaChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

//Rotation Line Chart
        WebView rotationLineChart = rootView.findViewById(R.id.rotation_line);
        rotationLineChart.getSettings().setJavaScriptEnabled(true);
        // Entry 12 again serves as the dashed spline, with 13 in blue and 14 in red.
        generatedHTML = htmlBuilder.buildChartHtml(5,6,"Rotation",null,
                "","","","","",GaitReport.angleCharts[12],GaitReport.angleCharts[13],GaitReport.angleCharts[14],"","","","","","");
        rotationLineChart.loadDataWithBaseURL("file:///android_asset/html/",generatedHTML,"text/html","UTF-8","");

        return rootView;
    }
}
