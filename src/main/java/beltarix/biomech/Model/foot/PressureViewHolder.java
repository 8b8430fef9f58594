/*
 * Looks up the replay screen's views by ID in an inflated layout and keeps them in fields that
 * PressureReplayPresenter reads and writes directly. It then applies a font loaded from the app's
 * assets to fifteen text views: eight caption labels used only here and the seven value labels
 * kept as fields.
 */
package beltarix.biomech.Model.foot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.R;

/**
 * findViewById results are stored unchecked, so every ID must exist in the given layout or later
 * calls on the field fail.
 */
public class PressureViewHolder extends MatrixScreenHolder {
    public View rootView2;
    /**
     * Receives each interpolated frame from advanceFrame through setMatrix.
     */
    public DrawMatrixLive matrixView;
    LineChart chart;
    TextView maxPressLeftValue;
    TextView maxPressRightValue;
    TextView avgPressLeftValue;
    TextView avgPressRightValue;
    TextView numSensorsLeftValue;
    TextView numSensorsRightValue;
    TextView angleValue;
    /**
     * Used here to load the font and by the presenter to read colour resources.
     */
    Context context;
    View baricenter2;
    View baricenterRight2;
    View baricenterLeft2;
    /**
     * Its width and height scale the three marker positions, and both are zero until the view has
     * been laid out.
     */
    RelativeLayout baricentersHolder;

    public PressureViewHolder(View rootView, Context context) {
        this.context = context;
        rootView2 = rootView;
        // Loaded from assets on each construction and shared by all fifteen text views.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        matrixView = rootView.findViewById(R.id.video_matrix_view);
        chart = rootView.findViewById(R.id.chart_static);
        baricenter2 = rootView.findViewById(R.id.baricenter);
        baricenterRight2 = rootView.findViewById(R.id.baricenter_right);
        baricenterLeft2 = rootView.findViewById(R.id.baricenter_left);
        baricentersHolder = rootView.findViewById(R.id.baricenters_holder);
        TextView leftLabel = rootView.findViewById(R.id.left_data_label);
        TextView rightLabel = rootView.findViewById(R.id.right_data_label);
        TextView avgPressLeft = rootView.findViewById(R.id.avg_press_left);
        TextView avgPressRight = rootView.findViewById(R.id.avg_press_right);
        TextView maxPressLeft = rootView.findViewById(R.id.max_press_left);
        TextView maxPressRight = rootView.findViewById(R.id.max_press_right);
        TextView numSensorsLeft = rootView.findViewById(R.id.num_sensors_left);
        TextView numSensorsRight = rootView.findViewById(R.id.num_sensors_right);
        avgPressLeftValue = rootView.findViewById(R.id.avg_press_left_value);
        avgPressRightValue = rootView.findViewById(R.id.avg_press_right_value);
        maxPressLeftValue = rootView.findViewById(R.id.max_press_left_value);
        maxPressRightValue = rootView.findViewById(R.id.max_press_right_value);
        numSensorsLeftValue = rootView.findViewById(R.id.num_sensors_left_value);
        numSensorsRightValue = rootView.findViewById(R.id.num_sensors_right_value);
        angleValue = rootView.findViewById(R.id.angle_value);
        // Caption labels stay local because they need only the font, while the value views are
        // fields for the presenter to update.
        TextView[] view = {leftLabel, rightLabel, avgPressLeft, avgPressRight, maxPressLeft, maxPressRight, numSensorsLeft, numSensorsRight, avgPressLeftValue, avgPressRightValue, maxPressLeftValue, maxPressRightValue, numSensorsLeftValue, numSensorsRightValue, angleValue};
        applyTypeface(view, myTypeface);
    }

    @Override
    public void applyTypeface(TextView[] tv, Typeface typeface) {
        for (TextView textView : tv) {
            textView.setTypeface(typeface);
        }
    }
}
