package beltarix.biomech.Model.copcurve;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import beltarix.biomech.GraphicPressureLibrary.DrawCopCurve;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.GraphicPressureLibrary.DrawCopCurveRight;
import beltarix.biomech.R;

/**
 * The views of the first insole results page besides the chart panel: the averaged matrices with
 * their COP curves and max points, the two time markers over the plot with their labels, the
 * COP / max point switches and the butterfly web page.
 */
public class InsolViews {
    /**
     * The context the connectivity check runs in.
     */
    public Context deviceAddress;

    /**
     * The plot holds the chart (graphView) with the markers laid over it (overlayView).
     */
    public View plotArea;
    public View graphView;
    public View overlayView;
    /**
     * The time markers are dragged directly, so each slider is its marker view.
     */
    public View minPeakMarker, maxPeakMarker;
    public View sliderAView, sliderBView;
    public TextView startTimeText, endTimeText, timeDiffText;

    public View leftInsole, rightInsole;
    public DrawMatrixOverall leftMatrixView, rightMatrixView;
    public DrawCopCurve leftCopCurve;
    public DrawCopCurveRight rightCopCurve;
    public View peakMarkerA, peakMarkerB;
    public TextView leftLabelText, rightLabelText;

    public CompoundButton switchA, switchB;
    public View connectionIndicator;
    public WebView webView;

    /**
     * Every view is looked up once from the page. An id that root does not hold leaves its field
     * null.
     */
    public InsolViews(View root, Context context) {
        deviceAddress = context;

        plotArea = root.findViewById(R.id.plot_area);
        graphView = root.findViewById(R.id.chart);
        // The overlay is the plot area itself, not a separate view, so both fields point to one
        // object.
        overlayView = plotArea;
        minPeakMarker = root.findViewById(R.id.min_peak_marker);
        maxPeakMarker = root.findViewById(R.id.max_peak_marker);
        // The sliders are the marker views themselves, so moving a slider moves its marker and
        // there is nothing else to keep in sync.
        sliderAView = minPeakMarker;
        sliderBView = maxPeakMarker;
        startTimeText = root.findViewById(R.id.start_time_text);
        endTimeText = root.findViewById(R.id.end_time_text);
        timeDiffText = root.findViewById(R.id.time_diff_text);

        leftInsole = root.findViewById(R.id.left_insole);
        rightInsole = root.findViewById(R.id.right_insole);
        leftMatrixView = root.findViewById(R.id.left_matrix_view);
        rightMatrixView = root.findViewById(R.id.right_matrix_view);
        // The looked-up view is cast to the field's type, so a layout element of another class
        // fails here with a ClassCastException.
        leftCopCurve = root.findViewById(R.id.left_cop_curve);
        rightCopCurve = root.findViewById(R.id.right_cop_curve);
        peakMarkerA = root.findViewById(R.id.peak_marker_a);
        peakMarkerB = root.findViewById(R.id.peak_marker_b);
        leftLabelText = root.findViewById(R.id.left_label_text);
        rightLabelText = root.findViewById(R.id.right_label_text);

        switchA = root.findViewById(R.id.cop_curve_switch);
        switchB = root.findViewById(R.id.max_point_switch);
        connectionIndicator = root.findViewById(R.id.connection_indicator);
        webView = root.findViewById(R.id.butterfly_web_view);
    }
}
