/*
 * Fills the results screen held by a ControlsViewHolder with data read from static fields of
 * SampleStats. Pressure or surface figures go into the left and right text rows, and per-zone
 * curves go into the two force charts. Two choices drive it: the pMedia, pMax and surface radios,
 * through the select methods, decide which statistic is written, and inKpaMode, inside each select
 * method, decides between three Macro values and ten Area values. resetZone3 and resetZone10
 * switch the charts between ten and three curves and show or hide the extra rows. Values are read
 * only when these methods run, so the screen changes only when one of them is called again.
 */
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

public class ResultsPresenter {

    /**
     * Keeps at most two fraction digits, drops trailing zeros and uses the default locale's
     * separator: 3.14159 becomes "3.14" and 2.0 becomes "2". DecimalFormat is not synchronized, so
     * this shared instance needs all calls on one thread, as view updates already do.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private ControlsViewHolder views;
    private Context context;

    /**
     * Starts the screen in the average-pressure, ten-zone state. pMedia and zone10 are checked,
     * both charts get ten curves and every row gets its avgPresArea value, which matches what
     * selectPMedia shows while inKpaMode has its default false.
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
     * Turns the first datasetNumber arrays of series into line data sets, with set i labelled
     * setLabels[i] and coloured graph_colors[i]. series, setLabels and the colour array each need
     * at least datasetNumber entries, or indexing throws. A null array inside series throws at
     * values.length, and an empty array gives a set with no points.
     */
    private ArrayList<ILineDataSet> buildSeries(float[][] series, int datasetNumber, String[] setLabels) {
        int[] colors = views.context.getResources().getIntArray(R.array.graph_colors);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for(int i = 0; i < datasetNumber; ++i) {
            List<Entry> yVals = new ArrayList<>();

            // x is the sample index, y the sample value
            float[] values = series[i];
            // For values {0.5, 1.2} the entries are (0, 0.5) and (1, 1.2). Arrays of different
            // lengths therefore produce curves that end at different x positions on the same
            // chart.
            for (int index = 0; index < values.length; index++) {
                yVals.add(new Entry(index, values[index]));
            }

            LineDataSet set = new LineDataSet(yVals, setLabels[i]);
            set.setColor(colors[i]);
            // Draws only the line, with no marker at each sample.
            set.setDrawCircles(false);
            dataSets.add(set);
        }

        return dataSets;
    }

    /**
     * Average pressure when inKpaMode is true: writes the avgPresMacro values into rows 1 to 3
     * only, and rows 4 to 10 keep the text they last had.
     */
    private void showKpaValues() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro1L), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro1R), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro2L), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro2R), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro3L), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresMacro3R), "KpA"));
    }

    /**
     * Sets the legend and all three axes to black text, then calls invalidate so the chart redraws
     * with the LineData just given to it.
     */
    private void styleChart(LineChart chart) {
        chart.getLegend().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getXAxis().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getAxisLeft().setTextColor(views.context.getResources().getColor(R.color.black));
        chart.getAxisRight().setTextColor(views.context.getResources().getColor(R.color.black));

        chart.invalidate();
    }

    /**
     * Replaces the left chart's data with the three macroCurveLeftArea arrays as curves 1 to 3,
     * coloured with graph_colors entries 0 to 2.
     */
    private void showLeftForceThree() {
        float[][] series = new float[][]{ SampleStats.macroCurveLeftArea1, SampleStats.macroCurveLeftArea2, SampleStats.macroCurveLeftArea3 };
        String[] setLabels = new String[]{ "1", "2", "3" };
        int numDatasets = 3;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.leftForceChart.setData(new LineData(dataSets));
        styleChart(views.leftForceChart);
    }

    /**
     * Maximum pressure when inKpaMode is false: writes the maxPresArea values into all ten rows of
     * both feet.
     */
    private void showKpaSetTwo() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea1L), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea1R), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea2L), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea2R), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea3L), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea3R), "KpA"));

        views.leftPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea4L), "KpA"));
        views.rightPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea4R), "KpA"));
        views.leftPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea5L), "KpA"));
        views.rightPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea5R), "KpA"));
        views.leftPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea6L), "KpA"));
        views.rightPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea6R), "KpA"));
        views.leftPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea7L), "KpA"));
        views.rightPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea7R), "KpA"));
        views.leftPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea8L), "KpA"));
        views.rightPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea8R), "KpA"));
        views.leftPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea9L), "KpA"));
        views.rightPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea9R), "KpA"));
        views.leftPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea10L), "KpA"));
        views.rightPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresArea10R), "KpA"));
    }

    /**
     * Maximum pressure when inKpaMode is true: writes the maxPresMacro values into rows 1 to 3
     * only.
     */
    private void showKpaSetOne() {
        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro1L), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro1R), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro2L), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro2R), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro3L), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.maxPresMacro3R), "KpA"));
    }

    /**
     * Replaces the right chart's data with the three macroCurveRightArea arrays, drawn the same
     * way as the left chart.
     */
    private void showRightForceThree() {
        float[][] series = new float[][]{ SampleStats.macroCurveRightArea1, SampleStats.macroCurveRightArea2, SampleStats.macroCurveRightArea3 };
        String[] setLabels = new String[]{ "1", "2", "3" };
        int numDatasets = 3;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.rightForceChart.setData(new LineData(dataSets));
        styleChart(views.rightForceChart);
    }

    /**
     * Surface when inKpaMode is false: writes the surfaceArea values into all ten rows.
     * cm_square_format receives only the number, while kpa_format also receives the unit text.
     */
    private void showCmSquareSetOne() {
        views.leftPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea1L)));
        views.rightPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea1R)));
        views.leftPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea2L)));
        views.rightPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea2R)));
        views.leftPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea3L)));
        views.rightPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea3R)));
        views.leftPressure4.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea4L)));
        views.rightPressure4.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea4R)));
        views.leftPressure5.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea5L)));
        views.rightPressure5.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea5R)));
        views.leftPressure6.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea6L)));
        views.rightPressure6.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea6R)));
        views.leftPressure7.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea7L)));
        views.rightPressure7.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea7R)));
        views.leftPressure8.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea8L)));
        views.rightPressure8.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea8R)));
        views.leftPressure9.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea9L)));
        views.rightPressure9.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea9R)));
        views.leftPressure10.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea10L)));
        views.rightPressure10.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceArea10R)));

    }

    /**
     * Surface when inKpaMode is true: writes the surfaceMacro values into rows 1 to 3 only.
     */
    private void showCmSquareSetTwo() {
        views.leftPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro1L)));
        views.rightPressure1.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro1R)));
        views.leftPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro2L)));
        views.rightPressure2.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro2R)));
        views.leftPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro3L)));
        views.rightPressure3.setText(context.getString(R.string.cm_square_format, decimalFormat.format(SampleStats.surfaceMacro3R)));
    }

    /**
     * Rewrites the rows for whichever radio is checked. Each select method unchecks the other two
     * radios, so once one test matches, the later tests fail. If pMedia and pMax are both checked,
     * only selectPMedia runs and pMax ends up unchecked. If no radio is checked, nothing is
     * written.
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
     * Clears only the other two radios and leaves checking this one to its caller, so the three
     * radios act as one exclusive group.
     */
    public void selectPMax() {
        views.pMediaRadio.setChecked(false);
        views.surfaceRadio.setChecked(false);

        // true writes the three maxPresMacro rows through showKpaSetOne; false writes all ten
        // maxPresArea rows through showKpaSetTwo.
        if (views.inKpaMode) {
            showKpaSetOne();
        } else {
            showKpaSetTwo();
        }
    }

    public void selectPMedia() {
        views.pMaxRadio.setChecked(false);
        views.surfaceRadio.setChecked(false);

        // true writes the three avgPresMacro rows through showKpaValues; false writes all ten
        // avgPresArea rows through showKpaDefault.
        if (views.inKpaMode) {
            showKpaValues();
        } else {
            showKpaDefault();
        }
    }

    /**
     * Public because the constructor also uses it for the first screen, and it writes avgPresArea
     * into all ten rows without reading inKpaMode.
     */
    public void showKpaDefault() {

        views.leftPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea1L), "KpA"));
        views.rightPressure1.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea1R), "KpA"));
        views.leftPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea2L), "KpA"));
        views.rightPressure2.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea2R), "KpA"));
        views.leftPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea3L), "KpA"));
        views.rightPressure3.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea3R), "KpA"));

        views.leftPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea4L), "KpA"));
        views.rightPressure4.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea4R), "KpA"));
        views.leftPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea5L), "KpA"));
        views.rightPressure5.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea5R), "KpA"));
        views.leftPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea6L), "KpA"));
        views.rightPressure6.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea6R), "KpA"));
        views.leftPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea7L), "KpA"));
        views.rightPressure7.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea7R), "KpA"));
        views.leftPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea8L), "KpA"));
        views.rightPressure8.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea8R), "KpA"));
        views.leftPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea9L), "KpA"));
        views.rightPressure9.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea9R), "KpA"));
        views.leftPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea10L), "KpA"));
        views.rightPressure10.setText(context.getString(R.string.kpa_format, decimalFormat.format(SampleStats.avgPresArea10R), "KpA"));
    }

    /**
     * graph_colors must hold at least ten colours, because buildSeries indexes it up to 9 here.
     */
    public void showZone10Left() {
        float[][] series = new float[][]{ SampleStats.curveLeftArea1, SampleStats.curveLeftArea2, SampleStats.curveLeftArea3, SampleStats.curveLeftArea4, SampleStats.curveLeftArea5,
                SampleStats.curveLeftArea6, SampleStats.curveLeftArea7, SampleStats.curveLeftArea8, SampleStats.curveLeftArea9, SampleStats.curveLeftArea10 };
        String[] setLabels = new String[]{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        int numDatasets = 10;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.leftForceChart.setData(new LineData(dataSets));
        styleChart(views.leftForceChart);
    }

    /**
     * Same as showZone10Left, but fills the right chart from the curveRightArea arrays.
     */
    public void showZone10Right() {
        float[][] series = new float[][]{ SampleStats.curveRightArea1, SampleStats.curveRightArea2, SampleStats.curveRightArea3, SampleStats.curveRightArea4, SampleStats.curveRightArea5,
                SampleStats.curveRightArea6, SampleStats.curveRightArea7, SampleStats.curveRightArea8, SampleStats.curveRightArea9, SampleStats.curveRightArea10 };
        String[] setLabels = new String[]{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        int numDatasets = 10;

        ArrayList<ILineDataSet> dataSets = buildSeries(series, numDatasets, setLabels);

        views.rightForceChart.setData(new LineData(dataSets));
        styleChart(views.rightForceChart);
    }

    public void selectSurface() {
        views.pMediaRadio.setChecked(false);
        views.pMaxRadio.setChecked(false);

        // true writes the three surfaceMacro rows through showCmSquareSetTwo; false writes all ten
        // surfaceArea rows through showCmSquareSetOne.
        if (views.inKpaMode) {
            showCmSquareSetTwo();
        } else {
            showCmSquareSetOne();
        }
    }

    /**
     * Switches the screen to ten zones: clears the zone3 radio, makes rows 4 to 10 and their
     * labels visible and redraws both charts with ten curves. It changes neither inKpaMode nor the
     * row texts, so rows 4 to 10 show whatever they last held until a select method or refreshView
     * writes them again.
     */
    public void resetZone3() {
        views.zone3Radio.setChecked(false);
        views.showAreas();
        showZone10Left();
        showZone10Right();
    }

    /**
     * Switches the screen to three zones: clears the zone10 radio, hides rows 4 to 10 with their
     * labels and redraws both charts with the three macro curves, leaving inKpaMode and the row
     * texts unchanged.
     */
    public void resetZone10() {
        views.zone10Radio.setChecked(false);
        views.hideAreas();
        showLeftForceThree();
        showRightForceThree();
    }
}
