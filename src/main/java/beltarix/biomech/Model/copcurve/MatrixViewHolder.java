/*
 * Binds both feet's live pressure matrices and their maximum, average and surface readouts from an
 * inflated layout, after the ChartPanel constructor has run, then gives the fixed labels the
 * VeneerTwo font. The value views stay package-private and keep the layout's typeface so that
 * other code in this package can write readings into them. The labels, insole captions and
 * scale-end texts are private and are only restyled here.
 */
package beltarix.biomech.Model.copcurve;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.R;

public class MatrixViewHolder extends ChartPanel {
    /**
     * Public, so code outside this package can reach both matrix views directly.
     */
    public DrawMatrixLive rightMatrix;
    public DrawMatrixLive leftMatrix;
    TextView maxLeftValue;
    final private TextView maxLeftLabel;
    TextView maxRightValue;
    final private TextView maxRightLabel;
    TextView avgLeftValue;
    final private TextView avgLeftLabel;
    TextView avgRightValue;
    final private TextView avgRightLabel;
    TextView surfLeftValue;
    private final TextView surfLeftLabel;
    TextView surfRightValue;
    private final TextView surfRightLabel;

    private final TextView leftInsoleText;
    private final TextView rightInsoleText;
    private final TextView mbarZeroText;
    private final TextView mbar2000Text;

    /**
     * super(view, context) runs first, as Java requires, and these lookups then search the same
     * view. An id missing from the layout leaves a null field that applyTypeface would
     * dereference.
     */
    public MatrixViewHolder(View view, Context context) {
        super(view, context);

        rightMatrix = view.findViewById(R.id.right_matrix);
        leftMatrix = view.findViewById(R.id.left_matrix);

        maxLeftLabel = view.findViewById(R.id.maxLeftId);
        maxRightLabel = view.findViewById(R.id.maxRightId);

        maxLeftValue = view.findViewById(R.id.maxLeftValueId);
        maxRightValue = view.findViewById(R.id.maxRightIdVal);

        avgLeftLabel = view.findViewById(R.id.averageLeftId);
        avgRightLabel = view.findViewById(R.id.averageRightId);

        avgLeftValue = view.findViewById(R.id.averageLeftValueId);
        avgRightValue = view.findViewById(R.id.averageRightValId);

        surfLeftLabel = view.findViewById(R.id.surfaceLeftId);
        surfRightLabel = view.findViewById(R.id.surfaceRightId);

        surfLeftValue = view.findViewById(R.id.surfaceLeftValueId);
        surfRightValue = view.findViewById(R.id.surfaceRightValId);

        leftInsoleText = view.findViewById(R.id.left_insole_txt);
        rightInsoleText = view.findViewById(R.id.right_insole_txt);
        mbarZeroText = view.findViewById(R.id.mbar_zero_text);
        mbar2000Text = view.findViewById(R.id.mbar_2000_txt);

        applyTypeface(context);
    }


    /**
     * Only the labels, insole captions and scale-end texts get the font; the six value fields keep
     * their layout typeface.
     */
    private void applyTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        leftInsoleText.setTypeface(typeface);
        rightInsoleText.setTypeface(typeface);
        mbarZeroText.setTypeface(typeface);
        mbar2000Text.setTypeface(typeface);

        maxLeftLabel.setTypeface(typeface);
        maxRightLabel.setTypeface(typeface);

        avgLeftLabel.setTypeface(typeface);
        avgRightLabel.setTypeface(typeface);

        surfLeftLabel.setTypeface(typeface);
        surfRightLabel.setTypeface(typeface);
    }

}
