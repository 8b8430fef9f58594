/*
 * Builds the single-session average-step tab. It inflates a layout and gives every label one asset
 * font and a text size chosen from the screen density. It then fills nine value labels and loads
 * three WebViews with chart HTML from HighchartsHtmlBuilder. All data comes from the static
 * GaitReport.gaitCharts array: indices 0–16 feed the charts and 17–25 feed the labels. That array
 * must therefore hold at least 26 entries by the time onCreateView runs. WalkMainTabView
 * constructs GaitReport in its onCreate, which finishes before the pager builds this view.
 */
package beltarix.biomech.Walk;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beltarix.biomech.R;

/**
 * Contains three charts (average step, variability,  and gradient charts)
 */
public class WalkAverageStepFragment extends Fragment {

    /**
     * Set from getContext() in onCreateView; in this class it is used only to reach the assets
     * when loading the font.
     */
    Context context;

    /**
     * Inflated afresh on every onCreateView call, kept here and also returned to the fragment
     * manager.
     */
    View rootView;

    public WalkAverageStepFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would give the view a parent twice.
        rootView = inflater.inflate(R.layout.walk_average_step, container, false);

        // Only two builders are made: this one produces both the average-step and the variability
        // chart, and buildGradHtml only the gradient chart.
        HighchartsHtmlBuilder buildAverageStepHtml = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildGradHtml = new HighchartsHtmlBuilder();

        // Bounds data
        TextView maxL1 = rootView.findViewById(R.id.min_val);
        TextView maxR1 = rootView.findViewById(R.id.max_val);
        TextView var = rootView.findViewById(R.id.acc_gap);
        TextView varL1 = rootView.findViewById(R.id.variability_l1);
        TextView varR1 = rootView.findViewById(R.id.variability_r);
        TextView gradientL1 = rootView.findViewById(R.id.acc_grad_l);
        TextView gradientR1 = rootView.findViewById(R.id.acc_grad_r);
        TextView decelL1 = rootView.findViewById(R.id.decel_grad_l);
        TextView decelR1 = rootView.findViewById(R.id.decel_grad_r);

        // Custom Font
        Typeface myFont = Typeface.createFromAsset( context.getAssets(), "fonts/VeneerTwo.otf");

        // The font is loaded once from assets and shared by all twenty labels: nine value cells
        // and eleven headings.
        maxL1.setTypeface(myFont);
        maxR1.setTypeface(myFont);
        var.setTypeface(myFont);
        varL1.setTypeface(myFont);
        varR1.setTypeface(myFont);
        gradientL1.setTypeface(myFont);
        gradientR1.setTypeface(myFont);
        decelL1.setTypeface(myFont);
        decelR1.setTypeface(myFont);

        // Gradient Layout Items
        TextView gradientTitle = rootView.findViewById(R.id.textView14);
        TextView gradTitleL = rootView.findViewById(R.id.textView15);
        TextView gradTitleR = rootView.findViewById(R.id.textView17);

        TextView gradientTitle1 = rootView.findViewById(R.id.textView20);
        TextView gradTitleL1 = rootView.findViewById(R.id.textView21);
        TextView gradTitleR1 = rootView.findViewById(R.id.textView23);

        TextView descTitle = rootView.findViewById(R.id.textView22);

        TextView decelTitle = rootView.findViewById(R.id.textView26);
        TextView decelTitleL1 = rootView.findViewById(R.id.textView27);

        TextView accTitle = rootView.findViewById(R.id.textView28);
        TextView accTitleL1 = rootView.findViewById(R.id.textView29);

        gradientTitle.setTypeface(myFont);
        gradTitleL.setTypeface(myFont);
        gradTitleR.setTypeface(myFont);
        gradientTitle1.setTypeface(myFont);
        gradTitleL1.setTypeface(myFont);
        gradTitleR1.setTypeface(myFont);
        descTitle.setTypeface(myFont);
        decelTitle.setTypeface(myFont);
        decelTitleL1.setTypeface(myFont);
        accTitle.setTypeface(myFont);
        accTitleL1.setTypeface(myFont);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        float textSize;

        // Density buckets map to sp sizes: up to DENSITY_LOW (120) gives 27, up to MEDIUM (160)
        // 25, up to HIGH (240) 24, up to XHIGH (320) 18, up to XXHIGH (480) 14, and anything
        // denser 12. For example, a 420 dpi screen is above 320 and not above 480, so it gets 14.
        // Denser screens get smaller sp values.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            textSize = 27;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            textSize = 25;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            textSize = 24;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            textSize = 18;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            textSize = 14;
        } else {
            textSize = 12;
        }

        // All twenty labels get the same size in sp, which also follows the user's system
        // font-scale setting.
        maxL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        var.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradientL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradientR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        decelL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        decelR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Gradient Info
        gradientTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradTitleL.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradTitleR.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradientTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradTitleL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gradTitleR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        descTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        decelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        decelTitleL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        accTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        accTitleL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Each value cell shows a gaitCharts string as-is. Indices 17 to 25 are used only by these
        // labels, never by the charts below.
        maxL1.setText(GaitReport.gaitCharts[17]);
        maxR1.setText(GaitReport.gaitCharts[18]);

        var.setText(GaitReport.gaitCharts[19]);

        varL1.setText(GaitReport.gaitCharts[20]);
        varR1.setText(GaitReport.gaitCharts[21]);

        gradientL1.setText(GaitReport.gaitCharts[22]);
        gradientR1.setText(GaitReport.gaitCharts[23]);

        decelL1.setText(GaitReport.gaitCharts[24]);
        decelR1.setText(GaitReport.gaitCharts[25]);

        // AVERAGE STEP
        String[] left = {GaitReport.gaitCharts[0], GaitReport.gaitCharts[1], GaitReport.gaitCharts[2],
                GaitReport.gaitCharts[3], GaitReport.gaitCharts[4]};

        WebView mChart = rootView.findViewById(R.id.average_step);
        // JavaScript is turned on before loading so that any script in the generated page can run.
        // The base URL makes relative references in that page resolve against the app's
        // assets/html folder.
        mChart.getSettings().setJavaScriptEnabled(true);
        // Kind 1 chart: the five strings in left fill the single array argument, index 5 goes in
        // its own slot, and every other slot is an empty string.
        mChart.loadDataWithBaseURL("file:///android_asset/html/", buildAverageStepHtml.buildChartHtml(1, 1, "Average Step", left, "", "", GaitReport.gaitCharts[5],
                "", "", "", "", "", "", "", "", "", "", ""), "text/html", "UTF-8", "");

        // VARIABILITY
        WebView varyChart = rootView.findViewById(R.id.variability);
        varyChart.getSettings().setJavaScriptEnabled(true);
        // Kind 2 chart: the array argument is null; it takes indices 6–8 and 11–16, with empty
        // strings between them.
        varyChart.loadDataWithBaseURL("file:///android_asset/html/", buildAverageStepHtml.buildChartHtml(2, 2, "Cycle Gait", null, GaitReport.gaitCharts[6],
                GaitReport.gaitCharts[7], GaitReport.gaitCharts[8], "", "", "", "", "", GaitReport.gaitCharts[11], GaitReport.gaitCharts[12], GaitReport.gaitCharts[13],
                GaitReport.gaitCharts[14], GaitReport.gaitCharts[15], GaitReport.gaitCharts[16]), "text/html",
                "UTF-8", "");


        // GRADIENT
        WebView gradChart = rootView.findViewById(R.id.gradients);
        gradChart.getSettings().setJavaScriptEnabled(true);
        // Kind 3 chart: it shares indices 6–8 with the variability chart and adds 9 and 10,
        // leaving the last nine slots empty.
        gradChart.loadDataWithBaseURL("file:///android_asset/html/", buildGradHtml.buildChartHtml(3, 3, "Cycle Gait", null, GaitReport.gaitCharts[6],
                GaitReport.gaitCharts[7], GaitReport.gaitCharts[8], GaitReport.gaitCharts[9], GaitReport.gaitCharts[10], "", "", "", "",
                "", "", "", "", ""), "text/html", "UTF-8", "");

        return rootView;
    }
}
