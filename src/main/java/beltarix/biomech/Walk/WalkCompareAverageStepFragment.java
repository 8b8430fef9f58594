/*
 * Builds the comparison average-step tab for two sessions shown side by side. Nineteen labels get
 * one asset font and a density-based sp size. Ten value cells are filled: five from
 * GaitReport.gaitCharts for time period one and five from GaitReport.secondGaitCharts for time
 * period two, both at indices 17–21. Six WebViews then load chart HTML from six separate
 * HighchartsHtmlBuilder instances: an average-step, a gait-cycle and a gradient chart per period,
 * each using the same index layout as the single-session tab. WalkCompareTabView constructs
 * GaitReport with both data sets in onCreate, before this view is created.
 */
package beltarix.biomech.Walk;

import android.annotation.SuppressLint;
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

public class WalkCompareAverageStepFragment extends Fragment {

    /**
     * Set in onCreateView and used there only to reach the assets for the font.
     */
    Context context;

    /**
     * Inflated afresh on every onCreateView call and returned to the fragment manager.
     */
    View rootView;

    public WalkCompareAverageStepFragment() {
        // Required empty public constructor
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.walkcompare_average_step, container, false);


        // One builder per chart, so none of the six charts shares a builder instance; the
        // single-session tab instead uses one builder for two charts.
        HighchartsHtmlBuilder buildAverageStep1Html = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildGaitCycle1Html = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildGradient1Html = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildAverageStep2Html = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildGaitCycle2Html = new HighchartsHtmlBuilder();
        HighchartsHtmlBuilder buildGradient2Html = new HighchartsHtmlBuilder();


        // Bounds data
        TextView maxL1 = rootView.findViewById(R.id.maxleft_t1);
        // Labels come in three groups. There are five value cells for period one and five for
        // period two. Nine row headings below get only font and size here; their text is not set
        // from code.
        TextView maxR1 = rootView.findViewById(R.id.maxright_t1);
        TextView accGap1 = rootView.findViewById(R.id.accgap_t1);
        TextView varL1 = rootView.findViewById(R.id.variability_l_t1);
        TextView varR1 = rootView.findViewById(R.id.variability_r_t1);

        TextView maxL2 = rootView.findViewById(R.id.maxleft_t2);
        TextView maxR2 = rootView.findViewById(R.id.maxright_t2);
        TextView accGap2 = rootView.findViewById(R.id.accgap_t2);
        TextView varL2 = rootView.findViewById(R.id.variability_l_t2);
        TextView varR2 = rootView.findViewById(R.id.variability_r_t2);

        TextView acc = rootView.findViewById(R.id.acceleration);
        TextView maxL = rootView.findViewById(R.id.maxleft);
        TextView maxR = rootView.findViewById(R.id.maxright);
        TextView gap = rootView.findViewById(R.id.accgap);
        TextView vari = rootView.findViewById(R.id.variability);
        TextView varXL = rootView.findViewById(R.id.variability_l1);
        TextView varXR = rootView.findViewById(R.id.variability_r1);
        TextView varYL = rootView.findViewById(R.id.variability_l2);
        TextView varYR = rootView.findViewById(R.id.variability_r2);

        // Custom Font
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        // Time periods
        maxL1.setTypeface(myFont);
        // One Typeface is loaded once and applied to all nineteen labels.
        maxR1.setTypeface(myFont);
        accGap1.setTypeface(myFont);
        varL1.setTypeface(myFont);
        varR1.setTypeface(myFont);

        maxL2.setTypeface(myFont);
        maxR2.setTypeface(myFont);
        accGap2.setTypeface(myFont);
        varL2.setTypeface(myFont);
        varR2.setTypeface(myFont);

        // rows
        acc.setTypeface(myFont);
        maxL.setTypeface(myFont);
        maxR.setTypeface(myFont);
        gap.setTypeface(myFont);
        vari.setTypeface(myFont);
        varXL.setTypeface(myFont);
        varXR.setTypeface(myFont);
        varYL.setTypeface(myFont);
        varYR.setTypeface(myFont);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        float textSize;

        // The same density buckets as the single-session tab. For example, a 160 dpi screen is
        // above DENSITY_LOW (120) and not above DENSITY_MEDIUM (160), so every label gets 25sp.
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

        // Set text sizes Time Periods
        maxL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Sizes are in sp, so they also follow the user's font-scale setting.
        maxR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        accGap1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varL1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varR1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        maxL2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxR2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        accGap2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varL2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varR2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // set text sizes table rows
        acc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxL.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        maxR.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gap.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        vari.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varXL.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varXR.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varYL.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        varYR.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Time Period 1
        // Populate table with data
        maxL1.setText(GaitReport.gaitCharts[17]);
        // Period one reads gaitCharts[17] to [21]. Indices 22–25, which the single-session tab
        // shows, are not displayed in this tab.
        maxR1.setText(GaitReport.gaitCharts[18]);
        accGap1.setText(GaitReport.gaitCharts[19]);
        varL1.setText(GaitReport.gaitCharts[20]);
        varR1.setText(GaitReport.gaitCharts[21]);

        // Time Period 2
        maxL2.setText(GaitReport.secondGaitCharts[17]);
        // Period two reads the same indices from secondGaitCharts. Both arrays must hold at least
        // 22 entries, or these lookups throw ArrayIndexOutOfBoundsException.
        maxR2.setText(GaitReport.secondGaitCharts[18]);
        accGap2.setText(GaitReport.secondGaitCharts[19]);
        varL2.setText(GaitReport.secondGaitCharts[20]);
        varR2.setText(GaitReport.secondGaitCharts[21]);

        // Time period one chart line for average step chart
        String[] left = {GaitReport.gaitCharts[0], GaitReport.gaitCharts[1], GaitReport.gaitCharts[2],
                GaitReport.gaitCharts[3], GaitReport.gaitCharts[4]};

        // Time period two chart line for average step chart
        String[] right = {GaitReport.secondGaitCharts[0], GaitReport.secondGaitCharts[1], GaitReport.secondGaitCharts[2],
                GaitReport.secondGaitCharts[3], GaitReport.secondGaitCharts[4]};

        // Chart One Displays Average Step chart for Time Period One
        WebView mChart0 = rootView.findViewById(R.id.avg_stept1);
        // JavaScript is enabled before loading so any script in the generated page can run. The
        // base URL resolves relative references against assets/html.
        mChart0.getSettings().setJavaScriptEnabled(true);

        // Line chart one
        mChart0.loadDataWithBaseURL("file:///android_asset/html/", buildAverageStep1Html.buildChartHtml(1, 1, "Avg Step T1", left, "", "",
                GaitReport.gaitCharts[5], "", "", "", "", "", "", "",
                "", "", "", ""), "text/html", "UTF-8", "");

        // Chart One Displays Gait Cycle I chart for Time Period One
        WebView mChart1 = rootView.findViewById(R.id.gait1t1);
        mChart1.getSettings().setJavaScriptEnabled(true);

        // Line chart two
        mChart1.loadDataWithBaseURL("file:///android_asset/html/", buildGaitCycle1Html.buildChartHtml(2, 2, "Gait Cycle T1", null, GaitReport.gaitCharts[6],
                GaitReport.gaitCharts[7], GaitReport.gaitCharts[8], "", "", "", "", "", GaitReport.gaitCharts[11],
                GaitReport.gaitCharts[12], GaitReport.gaitCharts[13], GaitReport.gaitCharts[14], GaitReport.gaitCharts[15], GaitReport.gaitCharts[16]), "text/html",
                "UTF-8", "");


        // Chart One Displays Gradient Chart for Time Period One
        WebView mChart2 = rootView.findViewById(R.id.gait2t1);
        mChart2.getSettings().setJavaScriptEnabled(true);

        // Line chart three
        mChart2.loadDataWithBaseURL("file:///android_asset/html/", buildGradient1Html.buildChartHtml(3, 3, "Gait Cycle T1", null, GaitReport.gaitCharts[6],
                GaitReport.gaitCharts[7], GaitReport.gaitCharts[8], GaitReport.gaitCharts[9], GaitReport.gaitCharts[10], "", "", "", "",
                "", "", "", "", ""), "text/html", "UTF-8", "");


        // Chart Two Displays Average Step chart for Time Period Two
        WebView mChart3 = rootView.findViewById(R.id.avg_stept2);
        mChart3.getSettings().setJavaScriptEnabled(true);

        // Line chart four
        mChart3.loadDataWithBaseURL("file:///android_asset/html/", buildAverageStep2Html.buildChartHtml(1, 1, "Avg Step T2", right, "", "",
                GaitReport.secondGaitCharts[5], "", "", "", "", "", "", "",
                "", "", "", ""), "text/html", "UTF-8", "");

        // Chart Two Displays Gait Cycle II chart for Time Period Two
        WebView mChart4 = rootView.findViewById(R.id.gait1t2);
        mChart4.getSettings().setJavaScriptEnabled(true);

        // Line chart five
        mChart4.loadDataWithBaseURL("file:///android_asset/html/", buildGaitCycle2Html.buildChartHtml(2, 2, "Gait Cycle T2", null, GaitReport.secondGaitCharts[6],
                GaitReport.secondGaitCharts[7], GaitReport.secondGaitCharts[8], "", "", "", "", "", GaitReport.secondGaitCharts[11],
                GaitReport.secondGaitCharts[12], GaitReport.secondGaitCharts[13], GaitReport.secondGaitCharts[14], GaitReport.secondGaitCharts[15], GaitReport.secondGaitCharts[16]), "text/html",
                "UTF-8", "");


        // Chart Two Displays Gradient chart for Time Period Two
        WebView mChart5 = rootView.findViewById(R.id.gait2t2);
        mChart5.getSettings().setJavaScriptEnabled(true);

        // Line chart six
        mChart5.loadDataWithBaseURL("file:///android_asset/html/", buildGradient2Html.buildChartHtml(3, 3, "Gait Cycle T2", null,
                GaitReport.secondGaitCharts[6], GaitReport.secondGaitCharts[7], GaitReport.secondGaitCharts[8], GaitReport.secondGaitCharts[9], GaitReport.secondGaitCharts[10], "", "", "",
                "", "", "", "", "", ""), "text/html", "UTF-8", "");

        return rootView;
    }

}
