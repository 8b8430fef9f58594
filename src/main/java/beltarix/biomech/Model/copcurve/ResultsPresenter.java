package beltarix.biomech.Model.copcurve;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.R;

/**
 * Copies the static SampleStats results into the holder's charts and text rows. Which figures
 * appear depends on the checked radio and views.inKpaMode.
 */
public class ResultsPresenter {

    /**
     * Drops trailing zeros and keeps at most two decimals: 3.14159 becomes "3.14" and 5.0 becomes
     * "5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private ControlsViewHolder views;
    private Context context;

    /**
     * Starts in average-pressure, 10-zone mode. The radios are checked before the charts and rows
     * are filled, so a later refreshView matches what is drawn.
     */
    public ResultsPresenter(ControlsViewHolder views, Context context1) {
        this.views = views;
        this.context = context1;

        views.pMediaRadio.setChecked(true);
        this.views.zone10Radio.setChecked(true);
        showZone10Left();
        showZone10Right();
        showKpaDefault();
    }

    /**
     * Requires datasetNumber to be no larger than series.length, setLabels.length and the
     * graph_colors array, or an index goes out of bounds. A null series entry throws; an empty one
     * gives a line with no points.
     */
    private ArrayList<ILineDataSet> buildSeries(float[][] series, int datasetNumber, String[] setLabels) {
        int[] colors = views.context.getResources().getIntArray(R.array.graph_colors);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for(int i = 0; i < datasetNumber; ++i) {
            List<Entry> yVals = new ArrayList<>();

            // x is the sample index, y the sample value
            float[] values = series[i];
            for (int index = 0; index < values.length; index++) {
                yVals.add(new Entry(index, values[index]));
            }

            LineDataSet set = new LineDataSet(yVals, setLabels[i]);
            set.setColor(colors[i]);
            set.setDrawCircles(false);
            dataSets.add(set);
        }

        return dataSets;
    }

    /**
     * Used in 3-zone mode, so only rows 1-3 are written. Rows 4-10 keep their previous text, but
     * they are hidden then.
     */
    private void showKpaValues() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesLeft1), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesRight1), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesLeft2), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesRight2), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesLeft3), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressure3ZonesRight3), "KpA"));
    }

    /**
     * Applies the same colour call to the legend and all three axes. Then it forces a redraw,
     * because setData alone does not repaint the chart.
     */
    private void styleChart(LineChart chart) {
        chart.getLegend().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getXAxis().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getAxisLeft().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getAxisRight().setTextColor(views.context.getResources().getColor(R.color.black));

        chart.invalidate();
    }

    /**
     * This is the 3-zone counterpart of showZone10Left, with three lines and three colours.
     */
    private void showLeftForceThree() {
        float[][] series = new float[][]{ SampleStats.force3ZonesLeft1, SampleStats.force3ZonesLeft2, SampleStats.force3ZonesLeft3 };
        String[] setLabels = new String[]{ "1", "2", "3" };
        int numDatasets = 3;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.leftForceChart.setData(new LineData(dataSets));
        styleChart(views.leftForceChart);
    }

    /**
     * Shows maximum pressure for all ten zones and is used when inKpaMode is false.
     */
    private void showKpaSetTwo() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft1), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight1), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft2), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight2), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft3), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight3), "KpA"));

        views.leftPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft4), "KpA"));
        views.rightPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight4), "KpA"));
        views.leftPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft5), "KpA"));
        views.rightPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight5), "KpA"));
        views.leftPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft6), "KpA"));
        views.rightPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight6), "KpA"));
        views.leftPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft7), "KpA"));
        views.rightPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight7), "KpA"));
        views.leftPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft8), "KpA"));
        views.rightPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight8), "KpA"));
        views.leftPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft9), "KpA"));
        views.rightPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight9), "KpA"));
        views.leftPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureLeft10), "KpA"));
        views.rightPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressureRight10), "KpA"));
    }

    /**
     * Shows maximum pressure for the three zones and is used when inKpaMode is true. Rows 4-10 are
     * left untouched.
     */
    private void showKpaSetOne() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesLeft1), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesRight1), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesLeft2), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesRight2), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesLeft3), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPressure3ZonesRight3), "KpA"));
    }

    private void showRightForceThree() {
        float[][] series = new float[][]{ SampleStats.force3ZonesRight1, SampleStats.force3ZonesRight2, SampleStats.force3ZonesRight3 };
        String[] setLabels = new String[]{ "1", "2", "3" };
        int numDatasets = 3;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.rightForceChart.setData(new LineData(dataSets));
        styleChart(views.rightForceChart);
    }

    /**
     * Shows surface area for all ten zones and is used when inKpaMode is false, despite the "One"
     * and "Two" naming being the reverse of the pressure methods.
     */
    private void showCmSquareSetOne() {
        views.leftPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft1)));
        views.rightPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight1)));
        views.leftPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft2)));
        views.rightPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight2)));
        views.leftPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft3)));
        views.rightPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight3)));
        views.leftPressure4.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft4)));
        views.rightPressure4.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight4)));
        views.leftPressure5.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft5)));
        views.rightPressure5.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight5)));
        views.leftPressure6.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft6)));
        views.rightPressure6.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight6)));
        views.leftPressure7.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft7)));
        views.rightPressure7.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight7)));
        views.leftPressure8.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft8)));
        views.rightPressure8.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight8)));
        views.leftPressure9.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft9)));
        views.rightPressure9.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight9)));
        views.leftPressure10.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceLeft10)));
        views.rightPressure10.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceRight10)));

    }

    /**
     * Shows surface area for the three zones and is used when inKpaMode is true. Only rows 1-3 are
     * written.
     */
    private void showCmSquareSetTwo() {
        views.leftPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesLeft1)));
        views.rightPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesRight1)));
        views.leftPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesLeft2)));
        views.rightPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesRight2)));
        views.leftPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesLeft3)));
        views.rightPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surface3ZonesRight3)));
    }

    /**
     * Re-renders the rows for whichever measure radio is checked. If none is checked, nothing
     * changes. The charts are not redrawn here.
     */
    public void refreshView(){
        if (views.pMediaRadio.isChecked()) {
            selectPMedia();
        }

        if (views.pMaxRadio.isChecked()) {
            selectPMax();
        }

        if (views.surfaceRadio.isChecked()) {
            selectSurface();
        }
    }

    /**
     * The other two radios are unchecked by hand. Each select method clears its siblings, so the
     * shown code keeps at most one checked.
     */
    public void selectPMax() {
        views.pMediaRadio.setChecked(false);
        views.surfaceRadio.setChecked(false);

        if (views.inKpaMode) {
            showKpaSetOne();
        } else {
            showKpaSetTwo();
        }
    }

    public void selectPMedia() {
        views.pMaxRadio.setChecked(false);
        views.surfaceRadio.setChecked(false);

        if (views.inKpaMode) {
            showKpaValues();
        } else {
            showKpaDefault();
        }
    }

    /**
     * Shows average pressure for all ten zones. It is public because the constructor and the
     * non-kPa branch of selectPMedia both use it.
     */
    public void showKpaDefault() {

        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft1), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight1), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft2), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight2), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft3), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight3), "KpA"));

        views.leftPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft4), "KpA"));
        views.rightPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight4), "KpA"));
        views.leftPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft5), "KpA"));
        views.rightPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight5), "KpA"));
        views.leftPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft6), "KpA"));
        views.rightPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight6), "KpA"));
        views.leftPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft7), "KpA"));
        views.rightPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight7), "KpA"));
        views.leftPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft8), "KpA"));
        views.rightPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight8), "KpA"));
        views.leftPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft9), "KpA"));
        views.rightPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight9), "KpA"));
        views.leftPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureLeft10), "KpA"));
        views.rightPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPressureRight10), "KpA"));
    }

    /**
     * Draws ten lines from the 10-zone force arrays, with labels "1" to "10" and colours taken in
     * order from graph_colors.
     */
    public void showZone10Left() {
        float[][] series = new float[][]{ SampleStats.forceLeft1, SampleStats.forceLeft2, SampleStats.forceLeft3, SampleStats.forceLeft4, SampleStats.forceLeft5,
                SampleStats.forceLeft6, SampleStats.forceLeft7, SampleStats.forceLeft8, SampleStats.forceLeft9, SampleStats.forceLeft10 };
        String[] setLabels = new String[]{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        int numDatasets = 10;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.leftForceChart.setData(new LineData(dataSets));
        styleChart(views.leftForceChart);
    }

    public void showZone10Right() {
        float[][] series = new float[][]{ SampleStats.forceRight1, SampleStats.forceRight2, SampleStats.forceRight3, SampleStats.forceRight4, SampleStats.forceRight5,
                SampleStats.forceRight6, SampleStats.forceRight7, SampleStats.forceRight8, SampleStats.forceRight9, SampleStats.forceRight10 };
        String[] setLabels = new String[]{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        int numDatasets = 10;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.rightForceChart.setData(new LineData(dataSets));
        styleChart(views.rightForceChart);
    }

    public void selectSurface() {
        views.pMediaRadio.setChecked(false);
        views.pMaxRadio.setChecked(false);

        if (views.inKpaMode) {
            showCmSquareSetTwo();
        } else {
            showCmSquareSetOne();
        }
    }

    /**
     * Switches to the 10-zone view: it unchecks the 3-zone radio, reveals rows 4-10 and redraws
     * both charts. It does not change inKpaMode or the row text, so callers must update the flag
     * and call refreshView.
     */
    public void resetZone3() {
        views.zone3Radio.setChecked(false);
        views.showAreas();
        showZone10Left();
        showZone10Right();
    }

    /**
     * Switches to the 3-zone view: it hides rows 4-10 and draws three lines per foot. As with
     * resetZone3, inKpaMode and the row text are left to the caller.
     */
    public void resetZone10() {
        views.zone10Radio.setChecked(false);
        views.hideAreas();
        showLeftForceThree();
        showRightForceThree();
    }
}
