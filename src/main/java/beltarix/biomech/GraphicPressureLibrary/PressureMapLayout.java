/*
 * Moves marker and label views across a display and resamples coarse grids of readings into finer
 * ones. The three non-empty constructors each fill one set of view fields, and a view method works
 * only on an instance built with the set it uses: setFirstLabel and setSecondLabel need the peak
 * markers, setXLabel and setYLabel the indicator, and createLabels then setValueLabel the two
 * layouts. Marker positions and a scale value go into static SessionState fields. The interpolate
 * methods touch no views; each spreads samples scale cells apart in a zeroed array, fills between
 * them along rows, then along columns, then ramps the border cells.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;

public class PressureMapLayout {
    Context context;
    private RelativeLayout container;
    private LinearLayout parentLayout;
    private TextView markerView;
    private TextView valueLabel;
    private TextView indicatorLabel;
    private TextView labelA;
    private TextView labelB;
    private View markerA;
    private View markerB;
    private View indicator;
    /**
     * Sample grid size read by interpolateGrid and interpolateVector; only the five-argument
     * constructor changes it from 15 by 6.
     */
    public int rows = 15;
    public int columns = 6;

    public PressureMapLayout() {

    }

    /**
     * Fills only the peak marker fields, so setFirstLabel and setSecondLabel are the view methods
     * this instance supports; the others would meet null fields and throw NullPointerException.
     */
    public PressureMapLayout(View markerPeakX, View markerPeakY, TextView labelPeakX, TextView labelPeakY) {
        markerA = markerPeakX;
        markerB = markerPeakY;
        labelA = labelPeakX;
        labelB = labelPeakY;
    }

    /**
     * Fills only the indicator fields used by setXLabel and setYLabel; rows and columns keep their
     * defaults.
     */
    public PressureMapLayout(View indicator, TextView indicatorLabel) {
        this.indicator = indicator;
        this.indicatorLabel = indicatorLabel;
    }

    /**
     * The only constructor that sets the layouts and context, which createLabels and setValueLabel
     * depend on; rows and columns here size the inputs of interpolateGrid and interpolateVector.
     */
    public PressureMapLayout(RelativeLayout layout, LinearLayout parentLayout, Context context, int rows, int columns) {
        container = layout;
        this.parentLayout = parentLayout;
        this.context = context;
        this.columns = columns;
        this.rows = rows;

    }

    /**
     * Sizes come from parentLayout, so this must run after that layout has been measured; before
     * then getWidth and getHeight return 0 and both views come out with no size. With a
     * 500-pixel-wide parent, labelWidth is 30, so the value label is 60 wide and the marker 30,
     * both four times the parent's height.
     */
    public void createLabels() {
        int pixelWidth = parentLayout.getWidth();
        int pixelHeight = parentLayout.getHeight();

        valueLabel = new TextView(context);
        int labelWidth = (int) (parentLayout.getWidth() * 0.06);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth * 2, pixelHeight * 4);
        valueLabel.setLayoutParams(new LinearLayout.LayoutParams(params));
        valueLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The value label sits in container at x equal to the parent's width, while the marker
        // below goes into parentLayout at half its width, so the two x values are in different
        // parents' coordinates.
        valueLabel.setX(pixelWidth);
        valueLabel.setY(0);
        valueLabel.setTextSize(9);
        valueLabel.setTextColor(Color.rgb(0, 0, 0));
        container.addView(valueLabel);
        // The text is read before the last line reassigns SessionState.scaleFactor, so it shows
        // the value held when this method was entered.
        valueLabel.setText(String.valueOf(SessionState.scaleFactor));

        markerView = new TextView(context);
        int viewWidth = (int) (parentLayout.getWidth() * 0.06);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(viewWidth, pixelHeight * 4);
        markerView.setLayoutParams(new LinearLayout.LayoutParams(params2));
        markerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        markerView.setX((float) (pixelWidth * 0.5));
        markerView.setY(0);
        markerView.setBackgroundColor(context.getResources().getColor(R.color.white));
        parentLayout.addView(markerView);
        // With PressureScale.scale at its default 1000 this stores 500.
        SessionState.scaleFactor = PressureScale.scale / 2;
    }

    /**
     * Indicator and label share the new x and the text is replaced; y is left alone, just as
     * setYLabel leaves x.
     */
    public void setXLabel(float x, String label) {
        indicator.setX(x);
        indicatorLabel.setX(x);
        indicatorLabel.setText(label);
    }

    public void setYLabel(float y, String label) {
        indicator.setY(y);
        indicatorLabel.setY(y);
        indicatorLabel.setText(label);
    }

    /**
     * Needs createLabels to have run. The label is shifted left by a quarter of its current width:
     * 60 pixels wide and x 200 puts it at 185. Before the label is laid out its width reads 0, so
     * it lands exactly at x.
     */
    public void setValueLabel(float x, String value) {
        markerView.setX(x);
        valueLabel.setX(x - valueLabel.getWidth() / 4.0f);
        valueLabel.setText(value);
    }

    /**
     * Marker and label share x, and x is also kept in SessionState.startMarkerX.
     */
    public void setFirstLabel(float x, String label) {
        markerA.setX(x);
        labelA.setX(x);
        labelA.setText(label);
        SessionState.startMarkerX = x;
    }

    public void setSecondLabel(float x, String label) {
        markerB.setX(x);
        // Unlike the first label, this one starts 80 pixels left of its marker: a marker at 300
        // puts the label at 220. The x itself goes to SessionState.endMarkerX.
        labelB.setX(x - 80);
        labelB.setText(label);
        SessionState.endMarkerX = x;
    }

    /**
     * Interpolation routine
     * takes an array populated on data points and populates the
     * points in between with a linear interpolation
     *
     * @param matrix - Array of data values
     * @param scale  - number of elements to interpolate over for each data point
     * @return array of interpolated data
     */
    @SuppressWarnings("Duplicates")
    public double[][] interpolateGrid(double[][] matrix, int scale) {

        // These locals shadow the fields and hold the output size: 15 rows, 6 columns and scale 4
        // give a 60 by 24 array.
        int rows = this.rows * scale;
        int columns = this.columns * scale;

        double[][] result = new double[rows][columns];
        int p, q;
        int x, y;
        int s, r;

        // Sample (s, r) lands at (p + s * scale, p + r * scale), so with scale 4 the sample rows
        // are 2, 6, ..., 58.
        p = scale / 2;

        /*
         *  passes data values into array.
         */
        s = 0;
        // The bound is the last sample index, so exactly this.rows by this.columns entries of
        // matrix are read; a smaller matrix throws ArrayIndexOutOfBoundsException and extra
        // entries are ignored. Scale 1 leaves every later loop empty and returns a copy; scale 0
        // gives an empty array whose first write throws.
        for (x = p; x <= (this.rows * scale) - scale + p; x = x + scale) {
            r = 0;
            for (y = p; y <= (this.columns * scale) - scale + p; y = y + scale) {
                result[x][y] = matrix[s][r];
                r++;
            }
            s++;
        }

        /*
         * interpolate values for X direction
         */
        for (x = p; x <= (this.rows * scale) - scale + p; x = x + scale) {
            // Stops one sample short of the last column because each step reads the next sample at
            // y + scale. Between 10 at y = 2 and 30 at y = 6 with scale 4, columns 3, 4 and 5 get
            // 15, 20 and 25.
            for (y = p; y <= (this.columns * scale) - scale + p - scale; y = y + scale) {
                for (q = 1; q < scale; q++)
                    result[x][y + q] = q * (result[x][y + scale] - result[x][y]) / scale + result[x][y];
            }
        }

        /*
         * interpolate for Y direction
         */
        for (y = p; y <= (this.columns * scale) - scale + p; y++) {
            // Walks every column, not just sample columns, and reads sample rows the row pass
            // already filled, so that pass must come first; columns outside p to the last sample
            // column stay zero until the edge passes.
            for (x = p; x <= (this.rows * scale) - scale + p - scale; x = x + scale) {
                for (q = 1; q < scale; q++)
                    result[x + q][y] = q * (result[x + scale][y] - result[x][y]) / scale + result[x][y];
            }
        }

        /*
         * fill in edges
         */
        int aop = (int) Math.floor(scale / 2.0f);

        // aop equals p for any positive scale. This pass fills the rows before the first and after
        // the last sample row across all columns; at columns outside the sample band it reads
        // zeros, which the column pass below overwrites.
        for (y = 0; y <= (this.columns * scale) - 1; y++) {
            for (x = 0; x < aop; x++) {
                // Ramps linearly toward zero at the border, reaching (1 - aop/scale) of the
                // nearest filled value. For example, with scale = 4 and value 10, index 0 becomes
                // 10 - 2*10/4 = 5. Trailing cells past the last sample, scale - 1 - aop of them,
                // ramp the same way from that sample.
                result[x][y] = result[aop][y] - (aop - x) * (result[aop][y]) / scale;
                // With scale 4 there is one trailing row against two leading ones: for 15 rows
                // only row 59 is written, as three quarters of row 58.
                if (x < scale - 1 - aop)
                    result[((this.rows * scale) - x - 1)][y] = result[((this.rows * scale) - scale + aop)][y] - (scale - 1 - aop - x) * result[((this.rows * scale) - scale + aop)][y] / scale;
            }
        }

        // Runs after the row pass so corner cells ramp from edge rows already filled; for scale 4
        // the top-left cell ends at a quarter of the nearest sample.
        for (x = 0; x <= (this.rows * scale) - 1; x++) {
            for (y = 0; y < aop; y++) {
                result[x][y] = result[x][aop] - (aop - y) * result[x][aop] / scale;
                // With odd scale the ends match: scale 3 gives one leading and one trailing
                // column, each two thirds of its neighbour.
                if (y < scale - 1 - aop)
                    result[x][((this.columns * scale) - y - 1)] = result[x][((this.columns * scale) - scale + aop)] - (scale - 1 - aop - y) * result[x][((this.columns * scale) - scale + aop)] / scale;
            }
        }

        return result;
    }

    /**
     * Same steps and bounds as interpolateGrid, but sample row s is input.elementAt(s); the Vector
     * needs at least this.rows arrays, each with at least this.columns values, or elementAt or the
     * array index throws.
     */
    @SuppressWarnings("Duplicates")
    public double[][] interpolateVector(Vector<double[]> input, int scale) {

        int rows = this.rows * scale;
        int columns = this.columns * scale;
        double[][] result = new double[rows][columns];
        int p, q;
        int x, y;
        int s, r;

        p = scale / 2;
        //passes data values into array.
        s = 0;
        for (x = p; x <= (this.rows * scale) - scale + p; x = x + scale) {
            r = 0;
            for (y = p; y <= (this.columns * scale) - scale + p; y = y + scale) {
                result[x][y] = input.elementAt(s)[r];
                r++;
            }
            s++;
        }
        // interpolate values for X direction
        for (x = p; x <= (this.rows * scale) - scale + p; x = x + scale) {
            for (y = p; y <= (this.columns * scale) - scale + p - scale; y = y + scale) {
                for (q = 1; q < scale; q++)
                    result[x][y + q] = q * (result[x][y + scale] - result[x][y]) / scale + result[x][y];
            }
        }
        // interpolate for Y direction
        for (y = p; y <= (this.columns * scale) - scale + p; y++) {
            for (x = p; x <= (this.rows * scale) - scale + p - scale; x = x + scale) {
                for (q = 1; q < scale; q++)
                    result[x + q][y] = q * (result[x + scale][y] - result[x][y]) / scale + result[x][y];
            }
        }
        int aop = (int) Math.floor((float) scale / 2);
        for (y = 0; y <= (this.columns * scale) - 1; y++) {
            for (x = 0; x < aop; x++) {
                result[x][y] = result[aop][y] - (aop - x) * (result[aop][y]) / scale;
                if (x < scale - 1 - aop)
                    result[((this.rows * scale) - x - 1)][y] = result[((this.rows * scale) - scale + aop)][y] - (scale - 1 - aop - x) * result[((this.rows * scale) - scale + aop)][y] / scale;
            }
        }
        for (x = 0; x <= (this.rows * scale) - 1; x++) {
            for (y = 0; y < aop; y++) {
                result[x][y] = result[x][aop] - (aop - y) * result[x][aop] / scale;
                if (y < scale - 1 - aop)
                    result[x][((this.columns * scale) - y - 1)] = result[x][((this.columns * scale) - scale + aop)] - (scale - 1 - aop - y) * result[x][((this.columns * scale) - scale + aop)] / scale;
            }
        }
        return result;
    }

    /**
     * Takes the grid size from its arguments rather than the fields, so the output is rows * scale
     * by columns * scale whatever this instance holds.
     */
    @SuppressWarnings("Duplicates")
    public double[][] interpolateRect(double[][] matrix, int scale, int rows, int columns) {

        // The parameters are overwritten with the scaled sizes, so every later bound is in output
        // cells. Rows 3, columns 2 and scale 2 give a 6 by 4 array with samples at rows 1, 3, 5
        // and columns 1, 3, no trailing row or column, and row 0 at half of row 1.
        rows = rows * scale;
        columns = columns * scale;
        double[][] result = new double[rows][columns];
        int p, q;
        int x, y;
        int s, r;

        p = scale / 2;
        //passes data values into array.
        s = 0;
        for (x = p; x <= rows - scale + p; x = x + scale) {
            r = 0;
            for (y = p; y <= columns - scale + p; y = y + scale) {
                result[x][y] = matrix[s][r];
                r++;
            }
            s++;
        }
        // interpolate values for X direction
        for (x = p; x <= rows - scale + p; x = x + scale) {
            for (y = p; y <= columns - scale + p - scale; y = y + scale) {
                for (q = 1; q < scale; q++)
                    result[x][y + q] = q * (result[x][y + scale] - result[x][y]) / scale + result[x][y];
            }
        }
        // interpolate for Y direction
        for (y = p; y <= columns - scale + p; y++) {
            for (x = p; x <= rows - scale + p - scale; x = x + scale) {
                for (q = 1; q < scale; q++)
                    result[x + q][y] = q * (result[x + scale][y] - result[x][y]) / scale + result[x][y];
            }
        }
        int aop = (int) Math.floor((float) scale / 2);
        for (y = 0; y <= columns - 1; y++) {
            for (x = 0; x < aop; x++) {
                result[x][y] = result[aop][y] - (aop - x) * (result[aop][y]) / scale;
                if (x < scale - 1 - aop)
                    result[((rows) - x - 1)][y] = result[((rows) - scale + aop)][y] - (scale - 1 - aop - x) * result[((rows) - scale + aop)][y] / scale;
            }
        }
        for (x = 0; x <= rows - 1; x++) {
            for (y = 0; y < aop; y++) {
                result[x][y] = result[x][aop] - (aop - y) * result[x][aop] / scale;
                if (y < scale - 1 - aop)
                    result[x][((columns) - y - 1)] = result[x][((columns) - scale + aop)] - (scale - 1 - aop - y) * result[x][((columns) - scale + aop)] / scale;
            }
        }
        return result;
    }

    /**
     * Interpolates to a square matrix with 48 * scale rows and columns.
     */
    @SuppressWarnings("Duplicates")
    public double[][] interpolateSquare(double[][] matrix, int scale) {

        // The size is fixed at 48 * scale square, ignoring the fields, so matrix needs at least 48
        // rows of 48 values; scale 2 gives 96 by 96.
        int rows = 48 * scale;
        int columns = rows;
        double[][] result = new double[rows][columns];
        int p, q;
        int x, y;
        int s, r;

        p = scale / 2;
        //passes data values into array.
        s = 0;
        for (x = p; x <= rows - scale + p; x = x + scale) {
            r = 0;
            for (y = p; y <= columns - scale + p; y = y + scale) {
                result[x][y] = matrix[s][r];
                r++;
            }
            s++;
        }
        // interpolate values for X direction
        for (x = p; x <= rows - scale + p; x = x + scale) {
            for (y = p; y <= columns - scale + p - scale; y = y + scale) {
                for (q = 1; q < scale; q++)
                    result[x][y + q] = q * (result[x][y + scale] - result[x][y]) / scale + result[x][y];
            }
        }
        // interpolate for Y direction
        for (y = p; y <= columns - scale + p; y++) {
            for (x = p; x <= rows - scale + p - scale; x = x + scale) {
                for (q = 1; q < scale; q++)
                    result[x + q][y] = q * (result[x + scale][y] - result[x][y]) / scale + result[x][y];
            }
        }
        int aop = (int) Math.floor((float) scale / 2);
        for (y = 0; y <= columns - 1; y++) {
            for (x = 0; x < aop; x++) {
                result[x][y] = result[aop][y] - (aop - x) * (result[aop][y]) / scale;
                if (x < scale - 1 - aop)
                    result[((rows) - x - 1)][y] = result[((rows) - scale + aop)][y] - (scale - 1 - aop - x) * result[((rows) - scale + aop)][y] / scale;
            }
        }
        for (x = 0; x <= rows - 1; x++) {
            for (y = 0; y < aop; y++) {
                result[x][y] = result[x][aop] - (aop - y) * result[x][aop] / scale;
                if (y < scale - 1 - aop)
                    result[x][((columns) - y - 1)] = result[x][((columns) - scale + aop)] - (scale - 1 - aop - y) * result[x][((columns) - scale + aop)] / scale;
            }
        }
        return result;
    }

    /**
     * Does the same arithmetic as interpolateRect, so the same arguments give the same result.
     */
    public double[][] interpolateRegion(double[][] matrix, int scale, int rows, int columns) {

        rows = rows * scale;
        columns = columns * scale;

        double[][] result = new double[rows][columns];
        int p, q;
        int x, y;
        int s, r;

        p = scale / 2;

        //passes data values into array.

        s = 0;
        for (x = p; x <= rows - scale + p; x = x + scale) {
            r = 0;
            for (y = p; y <= columns - scale + p; y = y + scale) {
                result[x][y] = matrix[s][r];
                r++;
            }
            s++;
        }

        // interpolate values for X direction

        for (x = p; x <= rows - scale + p; x = x + scale) {
            for (y = p; y <= columns - scale + p - scale; y = y + scale) {
                for (q = 1; q < scale; q++)
                    result[x][y + q] = q * (result[x][y + scale] - result[x][y]) / scale + result[x][y];
            }
        }

        // interpolate for Y direction

        for (y = p; y <= columns - scale + p; y++) {
            for (x = p; x <= rows - scale + p - scale; x = x + scale) {
                for (q = 1; q < scale; q++)
                    result[x + q][y] = q * (result[x + scale][y] - result[x][y]) / scale + result[x][y];
            }
        }

        // fill in edges

        int aop = (int) Math.floor((float) scale / 2);

        for (y = 0; y <= columns - 1; y++) {
            for (x = 0; x < aop; x++) {
                result[x][y] = result[aop][y] - (aop - x) * (result[aop][y]) / scale;
                if (x < scale - 1 - aop)
                    result[((rows) - x - 1)][y] = result[((rows) - scale + aop)][y] - (scale - 1 - aop - x) * result[((rows) - scale + aop)][y] / scale;
            }
        }

        for (x = 0; x <= rows - 1; x++) {
            for (y = 0; y < aop; y++) {
                result[x][y] = result[x][aop] - (aop - y) * result[x][aop] / scale;
                if (y < scale - 1 - aop)
                    result[x][((columns) - y - 1)] = result[x][((columns) - scale + aop)] - (scale - 1 - aop - y) * result[x][((columns) - scale + aop)] / scale;
            }
        }
        return result;
    }
}
