/*
 * Binds the foot-analysis screen's views once, from an already inflated view, and keeps references
 * to them for later use. The constructor looks up both matrix views, both pie charts, the matrix
 * holders and the typology scale, and records the holder sizes as they are at that moment. It
 * writes the left holder's height and width into static fields of WifiConnector. It then gives
 * every label the VeneerTwo typeface through applyTypeface and collects the twelve red-dot images
 * into one ordered array.
 */
package beltarix.biomech.Model.foot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

public class FootScreenHolder {

    // Views
    PieChart leftPieChart;
    PieChart rightPieChart;

    public RelativeLayout leftMatrixHolder;
    public RelativeLayout rightMatrixHolder;

    // Main matrix view
    public static DrawMatrixOverall leftMatrixView;
    /**
     * Static, so every FootScreenHolder shares these references and each new holder overwrites
     * both.
     */
    public static DrawMatrixOverall rightMatrixView;

    // TextViews
    TextView leftFootHeightLabel;
    TextView leftFootWidthLabel;
    TextView rightFootHeightLabel;
    TextView rightFootWidthLabel;
    TextView archIndexLeftLabel;
    TextView archIndexLeftValue;
    TextView archIndexRightValue;

    // Arch index
    TextView archIndexRightLabel;

    // Foot scale
    double footScaleWidth;

    // Matrix
    float leftMatrixWidth, leftMatrixHeight, rightMatrixHeight, rightMatrixWidth;

    /**
     * Individual references to the dots on the typology scale; redDots below holds the same twelve
     * views in numeric order.
     */
    ImageView redDot1, redDot2, redDot3, redDot4, redDot5, redDot6, redDot7, redDot8,
            redDot9, redDot10, redDot11, redDot12;

    /**
     * Final and filled at the end of the constructor, so index 0 is redDot1 and index 11 is
     * redDot12.
     */
    private final ImageView[] redDots;

    /**
     * Every id looked up here must exist in the given view's hierarchy, because findViewById
     * returns null for a missing id and the size reads and the typeface loop would then throw a
     * NullPointerException. The context is used only to reach the assets that hold the font file.
     */
    public FootScreenHolder(View view, Context context) {

        // Get typeface for veneer text view
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        // Create main matrix view + variables
        leftMatrixView = view.findViewById(R.id.view_matrix_sx);
        rightMatrixView = view.findViewById(R.id.view_matrix_dx);

        // Pie charts
        leftPieChart = view.findViewById(R.id.piechart_left);
        rightPieChart = view.findViewById(R.id.piechart_right);

        // The eight scale-number text views are searched only under this subtree rather than from
        // the root view.
        View rootFootScale = view.findViewById(R.id.root_foot_scale);
        LinearLayout footScaleHolder = view.findViewById(R.id.foot_typology_scale_holder);
        // getWidth reports the laid-out size at this moment, so this is a one-time snapshot that
        // is 0 if the view has not been measured yet; later layout changes are not reflected.
        footScaleWidth = footScaleHolder.getWidth();

        // Get sizes of the matrix holders
        leftMatrixHolder = view.findViewById(R.id.matrix_holder_sx);
        rightMatrixHolder = view.findViewById(R.id.matrix_holder_dx);
        leftMatrixWidth = leftMatrixHolder.getWidth();
        leftMatrixHeight = leftMatrixHolder.getHeight();
        rightMatrixHeight = rightMatrixHolder.getHeight();
        rightMatrixWidth = rightMatrixHolder.getWidth();
        // WifiConnector's static fields receive the left holder's height and width, and they keep
        // these snapshot values until another holder is built; the right holder's sizes stay only
        // in this object.
        WifiConnector.aspectRatio = leftMatrixHeight;
        WifiConnector.zoomFactor = leftMatrixWidth;

        // Create textviews array to apply typeface
        TextView[] textViewsArray = new TextView[] {
                // Left foot label
                view.findViewById(R.id.left_foot_txt),
                // Words on scale indicating foot type (14)
                view.findViewById(R.id.heavy_high_arch_foot),
                view.findViewById(R.id.high_arch_foot),
                view.findViewById(R.id.light_high_arch_foot),
                view.findViewById(R.id.normal_foot),
                view.findViewById(R.id.light_flat_foot),
                view.findViewById(R.id.flat_foot),
                view.findViewById(R.id.heavy_flat_foot),
                view.findViewById(R.id.heavy_high_arch_foot_right),
                view.findViewById(R.id.high_arch_foot_right),
                view.findViewById(R.id.light_high_arch_foot_right),
                view.findViewById(R.id.normal_foot_right),
                view.findViewById(R.id.light_flat_foot_right),
                view.findViewById(R.id.flat_foot_right),
                view.findViewById(R.id.heavy_flat_foot_right),
                // Numbers on the arch index scale (8)
                rootFootScale.findViewById(R.id.textView_0),
                rootFootScale.findViewById(R.id.textView_7),
                rootFootScale.findViewById(R.id.textView_14),
                rootFootScale.findViewById(R.id.textView_21),
                rootFootScale.findViewById(R.id.textView_28),
                rootFootScale.findViewById(R.id.textView_35),
                rootFootScale.findViewById(R.id.textView_42),
                rootFootScale.findViewById(R.id.textView_100),
                // Right foot label
                view.findViewById(R.id.right_foot_txt),

                // Text views for width and height of foot
                view.findViewById(R.id.height_txt),
                view.findViewById(R.id.width_txt),
                view.findViewById(R.id.height_txt_right),
                view.findViewById(R.id.width_txt_right),

                // Arch index and foot size text views kept as fields
                archIndexLeftLabel = view.findViewById(R.id.arch_index_textView),
                archIndexLeftValue = view.findViewById(R.id.AI_text_value),
                archIndexRightValue = view.findViewById(R.id.AI_text_value_right),
                archIndexRightLabel = view.findViewById(R.id.arch_index_textView_right),
                leftFootHeightLabel = view.findViewById((R.id.left_foot_height)),
                leftFootWidthLabel = view.findViewById(R.id.left_foot_width),
                rightFootHeightLabel = view.findViewById(R.id.right_foot_height),
                rightFootWidthLabel = view.findViewById(R.id.right_foot_width)
        };

        // Apply this typeface to each text view
        applyTypeface(typeface, textViewsArray);

        // Red dots on the typology scale
        redDot1 = view.findViewById(R.id.red_dot01);
        redDot2 = view.findViewById(R.id.red_dot02);
        redDot3 = view.findViewById(R.id.red_dot03);
        redDot4 = view.findViewById(R.id.red_dot04);
        redDot5 = view.findViewById(R.id.red_dot05);
        redDot6 = view.findViewById(R.id.red_dot06);
        redDot7 = view.findViewById(R.id.red_dot07);
        redDot8 = view.findViewById(R.id.red_dot08);
        redDot9 = view.findViewById(R.id.red_dot09);
        redDot10 = view.findViewById(R.id.red_dot10);
        redDot11 = view.findViewById(R.id.red_dot11);
        redDot12 = view.findViewById(R.id.red_dot12);

        redDots = new ImageView[] {
                redDot1, redDot2, redDot3, redDot4, redDot5, redDot6,
                redDot7, redDot8, redDot9, redDot10, redDot11, redDot12};
    }

    /**
     * Sets the same typeface on each view in order. The constructor passes 36 views, and its last
     * eight entries are assignment expressions, so those fields are stored and styled in one step.
     * An empty array does nothing, and a null entry throws at setTypeface, which leaves the later
     * views unstyled.
     */
    public void applyTypeface(Typeface typeface, TextView[] textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }
}
