/*
 * Looks up the chart, the loading overlay, two percentage texts and the left and right bar holders
 * inside a given view. It copies the bars' current sizes into static SessionState fields and sets
 * a font from the app assets on the percentage texts. All of this work happens in the constructor.
 * Afterwards, other code reaches the chart and layouts through the public fields.
 */
package beltarix.biomech.Model.copcurve;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;

/**
 * Provides control and formatting for the chart panel.
 */
public class ChartPanel {

    public LineChart chart;
    public ConstraintLayout loadingView;
    public LinearLayout colorHolder;
    public float colorHolderWidth;
    public Context context;

    TextView leftPercentText;
    TextView rightPercentText;
    LinearLayout leftRedBar;
    LinearLayout rightBlueBar;
    RelativeLayout graphHolder;

    public SharedPreferences preferences;

    public ChartPanel(View view, Context context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        chart = view.findViewById(R.id.chart);
        loadingView = view.findViewById(R.id.loadingViewId);

        leftPercentText = view.findViewById(R.id.left_percentage_id);
        rightPercentText = view.findViewById(R.id.right_percentage_id);

        leftRedBar = view.findViewById(R.id.left_red_bar_holder);
        rightBlueBar = view.findViewById(R.id.right_blue_bar_holder);

        // These sizes are read once, at construction, so they hold whatever layout the view has
        // finished by then. Nothing in this class updates SessionState later.
        SessionState.leftBarHeight = leftRedBar.getHeight();
        SessionState.leftBarWidth = leftRedBar.getWidth();

        SessionState.rightBarHeight = rightBlueBar.getHeight();
        SessionState.rightBarWidth = rightBlueBar.getWidth();

        graphHolder = view.findViewById(R.id.graphHolder);
        colorHolder = view.findViewById(R.id.color_holder);
        // Like the bar sizes, this width is a one-time snapshot and does not follow later resizes
        // of colorHolder.
        colorHolderWidth = colorHolder.getWidth();

        // Must run after the lookups above, because applyFont uses both percentage text fields.
        applyFont();
    }

    /**
     * Apply the custom font to the text views in the chart panel.
     */
    private void applyFont() {
        // Loads the same asset that MetricViews.applyFont loads. Here one Typeface is shared by
        // both texts.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        leftPercentText.setTypeface(font);
        rightPercentText.setTypeface(font);
    }

}
