/*
 * Binds the widgets of a dynamic analysis screen from an inflated layout and gives them one shared
 * font. The constructor looks up each widget by id and sets the font on the four letter buttons
 * and, through applyTypeface, on a group of labels. It also copies the left matrix holder's size
 * into static fields of WifiConnector. Other code then reaches the widgets through the public
 * fields.
 */
package beltarix.biomech.Model.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import beltarix.biomech.GraphicPressureLibrary.DrawCopCurve;
import beltarix.biomech.GraphicPressureLibrary.DrawCopCurveRight;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

public class DynamicAnalysisHolder {
    public DrawMatrixOverall matrixLeft;
    public DrawMatrixOverall matrixRight;

    LineChart leftGraph;
    LineChart rightGraph;

    public Button btnA, btnM, btnS, btnI;
    public DrawCopCurveRight copCurveRight;
    public DrawCopCurve copCurveLeft;
    public Switch baricentroSwitch, copCurveSwitch, maxCurveSwitch, maxPointSwitch;

    public ImageButton analysisA, analysisM, analysisS, analysisI;

    public View
            divider,
            leftMaxPointView, rightMaxPointView,
            leftBaricenterView, rightBaricenterView;

    public TextView textView70, averageTxt;
    TextView durationValue;

    public LinearLayout controlsLayout;
    public float controlsWidth;

    /**
     * The given view must contain every id looked up here, since most results are used at once and
     * a missing one makes the constructor throw a NullPointerException.
     */
    public DynamicAnalysisHolder(View view, Context context) {
        // One Typeface is loaded from the app assets and reused for every button and label, so the
        // font file is read only once per holder.
        Typeface face= Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        btnA = view.findViewById(R.id.btn_A);
        btnA.setTypeface(face);
        btnM = view.findViewById(R.id.btn_M);
        btnM.setTypeface(face);
        btnS = view.findViewById(R.id.btn_S);
        btnS.setTypeface(face);
        btnI = view.findViewById(R.id.btn_I);
        btnI.setTypeface(face);

        copCurveRight = view.findViewById(R.id.draw_cop_right);
        copCurveLeft = view.findViewById(R.id.draw_cop_left);

        analysisA = view.findViewById(R.id.dynamic_analysis_A);
        analysisM = view.findViewById(R.id.dynamic_analysis_M);
        analysisS = view.findViewById(R.id.dynamic_analysis_S);
        analysisI = view.findViewById(R.id.dynamic_analysis_I);

        baricentroSwitch = view.findViewById(R.id.switch_baricentro);
        copCurveSwitch = view.findViewById(R.id.switch_cop_curve);
        maxCurveSwitch = view.findViewById(R.id.switch_max_curve);
        maxPointSwitch = view.findViewById(R.id.switch_max_point);

        controlsLayout = view.findViewById(R.id.linearLayout30);
        // getWidth returns 0 until the layout has been measured, so this is a one-time snapshot
        // taken at construction, not a live width.
        controlsWidth = controlsLayout.getWidth();

        leftGraph = view.findViewById(R.id.dynamic_left_graph);
        rightGraph = view.findViewById(R.id.dynamic_right_graph);

        divider = view.findViewById(R.id.view01);

        leftMaxPointView = view.findViewById(R.id.left_maxPoint);
        rightMaxPointView = view.findViewById(R.id.right_maxPoint);

        leftBaricenterView = view.findViewById(R.id.left_baricenter);
        rightBaricenterView = view.findViewById(R.id.right_baricenter);

        RelativeLayout layout =  view.findViewById(R.id.matrix_left_holder);
        // These are static fields, so every reader of WifiConnector sees the size from the most
        // recently built holder, and it is 0 by 0 if the layout was not yet measured.
        WifiConnector.matrixHolderWidth = layout.getWidth();
        WifiConnector.matrixHolderHeight = layout.getHeight();

        // Three array elements also assign fields in passing, so averageTxt, textView70 and
        // durationValue are set here and get the font in the same step.
        applyTypeface(new TextView[]{
                view.findViewById(R.id.cop_curve_txt),
                view.findViewById(R.id.max_curve_txt),
                view.findViewById(R.id.baricentro_txt),
                view.findViewById(R.id.max_point_txt),
                view.findViewById(R.id.textView75),
                view.findViewById(R.id.textView76),
                averageTxt = view.findViewById(R.id.average_txt),
                textView70 = view.findViewById(R.id.textView70),
                durationValue = view.findViewById(R.id.duration_value_tv),

        }, face);

        matrixLeft = view.findViewById(R.id.matrix_left);
        matrixRight = view.findViewById(R.id.matrix_right);
    }

    /**
     * Apply the typeface to all text views.
     */
    public void applyTypeface(TextView[] views, Typeface face) {
        // Each element must be non-null, since a null entry throws when setTypeface is called on
        // it.
        for (TextView view: views) {
            view.setTypeface(face);
        }
    }
}
