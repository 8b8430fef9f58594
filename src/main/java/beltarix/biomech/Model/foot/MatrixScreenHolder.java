/*
 * Binds the pressure-matrix screen's views from an inflated view and holds them, together with a
 * few public state flags, for code that drives the screen. The constructor stores the main matrix
 * view in a static field and passes its height and width, plus the loading text view, to static
 * fields of WifiConnector. It also records the heights of a side bar holder and the color bar
 * image, and applies the VeneerTwo typeface to eighteen labels and both switches. The three
 * buttons form an array that dimOthers uses to lower the opacity of every button except one.
 */
package beltarix.biomech.Model.foot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.Model.PlatformUtility.DrawBaricenterLine;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

public class MatrixScreenHolder {

    // Main matrix view
    public static DrawMatrixOverall mainMatrixView;

    // Views
    public View rootView;
    public ConstraintLayout loadingView;
    DrawBaricenterLine baricenterLine;

    // Bars
    LinearLayout anteroBarHolder, posteroBarHolder, lateralLeftBarHolder, lateralRightBarHolder;
    ImageView anteroBar, posteroBar, lateralLeftBar, lateralRightBar;
    /**
     * Taken from the lateral-left holder's height during construction and never updated
     * afterwards.
     */
    float barHeight;

    // Arrow below the matrix
    View lowerArrow;

    // textViews
    TextView topLabel, bottomLabel;
    TextView anteroValueLabel, posteroValueLabel, lateralLeftValueLabel, lateralRightValueLabel;
    public Button leftButton, centerButton, rightButton;
    TextView centerOfGravityLabel, loadingMatrixText;

    TextView matrixTitle;

    // Other
    public float colorBarHeight;
    public TextView colorBarValue;
    public TextView loadingMessage;

    public Button[] buttons;
    public View separatorView;

    public Switch leftSwitch, rightSwitch;

    // state variables
    public boolean loading = false, visible = true, selected = false;

    /**
     * Leaves every view field null and the static matrix view untouched; it can be called only
     * from within this package.
     */
    MatrixScreenHolder() {};

    /**
     * Every id used below must resolve in the given view, because the results are used straight
     * away for sizes, typeface, alpha and, later, the id checks in dimOthers.
     */
    public MatrixScreenHolder(View view, Context context) {

        this.rootView = view;

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        loadingView = view.findViewById(R.id.loadingViewId);
        baricenterLine = view.findViewById(R.id.baricenter_line);

        // create main matrix view + variables
        mainMatrixView = rootView.findViewById(R.id.main_gl_second);
        // The matrix view's height goes to markerSize and its width to markerOffset, both as read
        // at this moment.
        WifiConnector.markerSize = mainMatrixView.getHeight();
        WifiConnector.markerOffset = mainMatrixView.getWidth();

        // color bar container
        anteroBarHolder = view.findViewById(R.id.antero_bar_holder);
        posteroBarHolder = view.findViewById(R.id.postero_bar_holder);
        lateralLeftBarHolder = view.findViewById(R.id.lateral_L_bar_holder);
        lateralRightBarHolder = view.findViewById(R.id.lateral_R_bar_holder);

        // color bar
        anteroBar = view.findViewById(R.id.antero_bar);
        posteroBar = view.findViewById(R.id.posteriore_bar);
        lateralLeftBar = view.findViewById(R.id.lateral_left_bar);
        lateralRightBar = view.findViewById(R.id.lateral_right_bar);
        barHeight = lateralLeftBarHolder.getHeight();
        ImageView colorBarImage = view.findViewById(R.id.color_bar_img);
        colorBarHeight = colorBarImage.getHeight();

        lowerArrow = view.findViewById(R.id.lower_arrow);

        // findTextViews in screen
        topLabel = view.findViewById(R.id.textView74);
        bottomLabel = view.findViewById(R.id.textView104);
        anteroValueLabel = view.findViewById(R.id.textView77);
        posteroValueLabel = view.findViewById(R.id.textView79);
        lateralLeftValueLabel = view.findViewById(R.id.textView81);
        lateralRightValueLabel = view.findViewById(R.id.textView82);
        leftButton = view.findViewById(R.id.textView84);
        centerButton = view.findViewById(R.id.textView83);
        rightButton = view.findViewById(R.id.textView85);
        colorBarValue = view.findViewById(R.id.color_bar_value);
        centerOfGravityLabel = view.findViewById(R.id.center_of_gravity_deg);
        loadingMatrixText = view.findViewById(R.id.loading_matrix_view_text);
        loadingMessage = view.findViewById(R.id.could_take_a_while_msg);
        matrixTitle = view.findViewById(R.id.textView107);
        TextView aLabelMatrix = view.findViewById(R.id.label_A);
        TextView pLabelMatrix = view.findViewById(R.id.label_P);
        TextView lLabelMatrix = view.findViewById(R.id.label_L);
        TextView rLabelMatrix = view.findViewById(R.id.label_R);
        TextView leftLabel = view.findViewById(R.id.left_label);
        TextView rightLabel = view.findViewById(R.id.right_label);

        // WifiConnector keeps a static reference to the loading text, so code there can reach this
        // label after the holder is built.
        WifiConnector.statusView = loadingMatrixText;

        TextView[] elementsWithVeneerFont = {anteroValueLabel,
                posteroValueLabel, lateralLeftValueLabel, lateralRightValueLabel, leftButton,
                centerButton, rightButton, colorBarValue, centerOfGravityLabel, loadingMatrixText,
                loadingMessage, matrixTitle, aLabelMatrix, pLabelMatrix, lLabelMatrix, rLabelMatrix,
                leftLabel, rightLabel};

        // topLabel and bottomLabel are not in the list and keep their layout font.
        applyTypeface(elementsWithVeneerFont, typeface);

        // Left and right start at half opacity while center keeps its layout alpha, so the center
        // button begins as the highlighted one.
        leftButton.setAlpha(0.5f);
        rightButton.setAlpha(0.5f);

        // dimOthers walks the buttons in this order, and every entry must be non-null.
        buttons = new Button[]{leftButton, centerButton, rightButton};

        separatorView = view.findViewById(R.id.view01);

        // create switches + color bar
        leftSwitch = view.findViewById(R.id.switch1);
        leftSwitch.setTypeface(typeface);
        rightSwitch = view.findViewById(R.id.switch2);
        rightSwitch.setTypeface(typeface);
        LinearLayout colorBarHolder = view.findViewById(R.id.color_bar_holder);

        // arrows
        posteroArrow = view.findViewById(R.id.posteriore_arrow);
        lateralArrow = view.findViewById(R.id.lateral_arrow);

        // pointer
        leftPointer = view.findViewById(R.id.left_pointer);
        rightPointer = view.findViewById(R.id.right_pointer);
        baricenter = view.findViewById(R.id.baricenter);
        baricenterRight = view.findViewById(R.id.baricenter_right);
        baricenterLeft = view.findViewById(R.id.baricenter_left);
    }

    /**
     * Compares by view id, not by reference. With exc = centerButton, left and right are set to
     * 0.5 and center keeps whatever alpha it had, so this method never raises the chosen button
     * back to full opacity. Any button sharing exc's id is skipped.
     */
    public void dimOthers(Button exc) {
        for (Button button : buttons) {
            if (button.getId() != exc.getId()) {
                button.setAlpha(0.5f);
            }
        }
    }


    /**
     * Same loop as FootScreenHolder's version with the arguments in reverse order; a null entry
     * throws and stops the remaining views from being styled.
     */
    public void applyTypeface(TextView[] textViews, Typeface typeface) {
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }
    /**
     * Declared after the methods but assigned in the constructor, which Java allows because field
     * declarations may appear anywhere in the class body.
     */
    ImageView posteroArrow;
    ImageView lateralArrow;
    View leftPointer;
    View rightPointer;
    View baricenter;
    View baricenterRight;
    View baricenterLeft;
}
