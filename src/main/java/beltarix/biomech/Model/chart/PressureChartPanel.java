/*
 * Splits each foot's sequence of 48 by 48 pressure snapshots into three consecutive index ranges,
 * draws the averaged pressure map of one range, and shows each range's share of positive cells in
 * pies and text beside user-set target percentages. The constructor reads the targets and colours
 * from default shared preferences. initialize() must run next: it sets the default 30%/70% split,
 * the bounding boxes that every later crop reuses, and the first counts and charts. The four move
 * methods respond when a marker view is moved to a new x. Each turns that x into snapshot indices,
 * redraws one phase matrix, recounts all three ranges and refreshes the pies, reading samples from
 * the shared CycleStatistics.frameProcessors vector.
 */
package beltarix.biomech.Model.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.PieDataSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

import beltarix.biomech.GraphicPressureLibrary.PressureCell;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.MatrixCropper;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.acquisition.CycleStatistics;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.ImageAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.Snapshot;
import beltarix.biomech.R;

/**
 * Classe per la gestione dei grafici a torta dei sensori
 */
public class PressureChartPanel {

    /**
     * Shows percentages with at most one decimal, so 33.333 becomes "33.3" and 20.0 becomes "20".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#.#");

    /**
     * Indice relativo al sensore di sinistra
     */
    private final int leftSensorIndex;
    /**
     * Indice associato al sensore di destra
     */
    private final int rightSensorIndex;

    /**
     * Contesto relativo all'attività corrente
     */
    private final Context context;

    /**
     * Moltiplicatore grafico relativo alla matrice
     */
    private final int graphicMultiplication = 10;

    /**
     * Percentuale dell'appoggio
     */
    private final int supportPercent;
    /**
     * Percentuale associata alla propulsione
     */
    private final int propulsionPercent;
    /**
     * Percentuale associata all'attacco
     */
    private final int attachmentPercent;

    /**
     * Colore associato all'appoggio
     */
    private final int supportColor;
    /**
     * Colore associato alla propulsione
     */
    private final int propulsionColor;
    /**
     * Colore associato all'attacco
     */
    private final int attachmentColor;

    /**
     * Coordinata X relativa alla partenza del sensore di sinistra
     */
    private float leftStartX;
    /**
     * Coordinata X relativa alla partenza del sensore di destra
     */
    private float rightStartX;

    /**
     * Coordinata di fine sensori a sinistra
     */
    private float leftEndX;
    /**
     * Coordinata di fine sensori a destra
     */
    private float rightEndX;

    /**
     * Indice della partenza del sensore di sinistra
     */
    private int leftStartIndex;
    /**
     * Indice della fine del sinistro
     */
    private int leftEndIndex;
    /**
     * Indice intermedio a sinistra
     */
    private int leftMidIndex;
    /**
     * Indice dell'ultimo campione sinistro
     */
    private int leftLastIndex;

    /**
     * Indice di partenza del sensore di destra
     */
    private int rightStartIndex;
    /**
     * Fine destro
     */
    private int rightEndIndex;
    /**
     * Intermedio destro
     */
    private int rightMidIndex;
    /**
     * Ultimo campione destro
     */
    private int rightLastIndex;

    /**
     * Conteggi esterni a destra e sinistra
     */
    private int rightOuterCount, leftOuterCount;
    /**
     * Conteggi interni a destra e sinistra
     */
    private int rightInnerCount, leftInnerCount;
    /**
     * Conteggi rimanimentanti a destra e sinistra
     */
    private int rightRestCount, leftRestCount;

    /**
     * Bounding boxes delle matrici medie (SINISTRA-DESTRA)
     */
    private Bounds leftBounds, rightBounds;

    /**
     * Istanza relativa alla view dell'holder delle visualizzazioni delle fasi
     */
    private final PhaseViews viewHolder;

    /**
     * Istanza relativa al processore delle matrici {@link MatrixCropper}
     */
    private final MatrixCropper matrixProcessor;

    /**
     * The PhaseViews must already hold its bar, pie, text and matrix views, because the bars are
     * coloured here and the rest are used later. No index ranges are set here, so initialize() has
     * to run before any count or move.
     */
    public PressureChartPanel(PhaseViews viewHolder, Context context) {

        this.context = context;
        this.viewHolder = viewHolder;

        // Preferences come from the default store of the application context, so the values do not
        // depend on which component passed the context.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        PressureMapLayout refMatrixLayout = new PressureMapLayout();

        // The cropper receives the same multiplier of 10 that is later passed to every matrix view
        // through setGraphicMultiplication.
        this.matrixProcessor = new MatrixCropper(refMatrixLayout, graphicMultiplication);

        /*
        Preparo i parametri di visualizzazione dei sensori
         */
        // Crossed as in ChartPresenter and CurvePlayer, so every page shows each foot on the same side.
        rightSensorIndex = CycleStatistics.leftReferenceIndex;
        leftSensorIndex = CycleStatistics.rightReferenceIndex;

        /*
        Prendo i parametri salvati dalle preferenze
         */
        String temp = pref.getString("config_appoggio_perc", "40");
        // Percentages are stored as strings. requireNonNull throws NullPointerException on a null
        // value, and parseInt throws NumberFormatException on anything that is not a plain
        // integer, such as "40.5" or "".
        Objects.requireNonNull(temp);

        supportPercent = Integer.parseInt(temp);

        temp = pref.getString("config_propulsione_perc", "30");
        Objects.requireNonNull(temp);

        propulsionPercent = Integer.parseInt(temp);

        temp = pref.getString("config_attacco_perc", "30");
        Objects.requireNonNull(temp);

        attachmentPercent = Integer.parseInt(temp);

        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known colour name and throws
        // IllegalArgumentException otherwise, so a bad stored colour makes construction fail.
        supportColor = Color.parseColor(pref.getString("config_appoggio_color", "#0000FF"));
        propulsionColor = Color.parseColor(pref.getString("config_propulsione_color", "#FF0000"));
        attachmentColor = Color.parseColor(pref.getString("config_attacco_color", "#FFFF00"));

        // The same three colours, in support, propulsion and attachment order, are also used for
        // the pie slices, so each bar matches its slice.
        viewHolder.leftSupportBar.setBackgroundColor(supportColor);
        viewHolder.rightSupportBar.setBackgroundColor(supportColor);
        viewHolder.leftPropulsionBar.setBackgroundColor(propulsionColor);
        viewHolder.rightPropulsionBar.setBackgroundColor(propulsionColor);
        viewHolder.leftAttackBar.setBackgroundColor(attachmentColor);
        viewHolder.rightAttackBar.setBackgroundColor(attachmentColor);
    }

    /**
     * Counts cells with a positive reading over three consecutive half-open snapshot ranges:
     * [start, end), [end, mid) and [mid, last). A range whose lower bound is not below its upper
     * bound counts 0. Every index in the first and last ranges must be below snapshots.size(), or
     * elementAt throws ArrayIndexOutOfBoundsException; the middle range skips indices past the end.
     * Each matrixA is read as [y][x] over a 48 by 48 area.
     */
    private void countRightSamples() {

        // elementAt throws if rightSensorIndex is -1 or past the end of frameProcessors;
        // initialize() checks for -1 before calling, but the move methods do not.
        Vector<Snapshot> rightSnapshot = CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples;

        int count = 0;

        for (int i = rightStartIndex; i < rightEndIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    if (rightSnapshot.elementAt(i).matrixA[y][x] > 0)
                        count++;
                }
            }
        }

        // The first range feeds rightOuterCount, which updateRightPieData turns into the attack
        // share.
        rightOuterCount = count;
        count = 0;

        for (int i = rightEndIndex; i < rightMidIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    if (i < rightSnapshot.size())
                        if (rightSnapshot.elementAt(i).matrixA[y][x] > 0)
                            count++;
                }
            }
        }

        // The middle range feeds rightInnerCount, which becomes the support share.
        rightInnerCount = count;
        count = 0;

        for (int i = rightMidIndex; i < rightLastIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (rightSnapshot.elementAt(i).matrixA[y][x] > 0)
                        count++;
                }
            }
        }

        // The last range feeds rightRestCount, which becomes the propulsion share.
        rightRestCount = count;
    }

    /**
     * Left-hand counterpart of countRightSamples, using the left sensor's samples and the four
     * left indices, with the same range rules and the same size guard on the middle range. Each
     * snapshot can add up to 48 × 48 = 2304 to a count, so leftStartIndex 0 and leftEndIndex 30
     * scan snapshots 0 to 29.
     */
    private void countLeftSamples() {

        Vector<Snapshot> leftSnapshot = CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples;

        int count = 0;

        for (int i = leftStartIndex; i < leftEndIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (leftSnapshot.elementAt(i).matrixA[y][x] > 0)
                        count++;
                }
            }
        }
        leftOuterCount = count;
        count = 0;

        for (int i = leftEndIndex; i < leftMidIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    // Only the middle range checks the size, because moveLeftStart can push
                    // leftMidIndex past the last snapshot while it keeps the middle width.
                    int size = leftSnapshot.size();
                    if (i < size)
                        if (leftSnapshot.elementAt(i).matrixA[y][x] > 0)
                            count++;
                }
            }
        }

        leftInnerCount = count;
        count = 0;

        for (int i = leftMidIndex; i < leftLastIndex; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (leftSnapshot.elementAt(i).matrixA[y][x] > 0)
                        count++;
                }
            }
        }

        leftRestCount = count;
    }

    /**
     * Builds a 48 by 48 map in which each cell is the mean of its positive readings over snapshots
     * 0 to numberOfSnapshots - 1. Zero and negative readings are skipped, so a cell reading 4, 0
     * and 6 averages 5, not 3.33, and a cell that is never positive stays 0. A count of 0 or less
     * returns all zeros, and a count above the vector size throws.
     */
    private double[][] averageMatrix(Vector<Snapshot> snapshotVector, int numberOfSnapshots) {

        int[][] count = new int[48][48];
        double[][] valueSum = new double[48][48];
        double[][] average = new double[48][48];

        for (int i = 0; i < numberOfSnapshots; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (snapshotVector.elementAt(i).matrixA[y][x] > 0) {

                        double value = snapshotVector.elementAt(i).matrixA[y][x];

                        valueSum[y][x] = valueSum[y][x] + value;

                        count[y][x] = count[y][x] + 1;
                    }

                    // The mean is refreshed after every snapshot, so when the loop ends each cell
                    // holds its full sum divided by its positive count. The check keeps cells with
                    // no positive reading at 0 rather than dividing 0 by 0.
                    if (count[y][x] > 0) {
                        average[y][x] = valueSum[y][x] / count[y][x];
                    }
                }

            }
        }

        return average;
    }

    /**
     * Draws the right-hand phase matrix as the positive-only average of snapshots [startCount,
     * stopCount). rightBounds must already hold the bounding box computed in initialize(). An empty
     * range yields an all-zero average.
     */
    private void drawRightMatrix(int startCount, int stopCount) {

        int[][] count = new int[48][48];
        double[][] valueSum = new double[48][48];
        Vector<Snapshot> rightSnapshot = CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples;
        double[][] max = new double[48][48];
        double[][] average = new double[48][48];

        // Every index in [startCount, stopCount) must be below the sample count, because elementAt
        // throws for an index past the end.
        for (int i = startCount; i < stopCount; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (rightSnapshot.elementAt(i).matrixA[y][x] > 0) {

                        double value = rightSnapshot.elementAt(i).matrixA[y][x];

                        valueSum[y][x] = valueSum[y][x] + value;

                        count[y][x] = count[y][x] + 1;

                        if (value > max[y][x])
                            max[y][x] = value;
                    }

                    if (count[y][x] > 0) {
                        average[y][x] = valueSum[y][x] / count[y][x];
                    }
                }
            }
        }

        /*
        Ora ho la matrice media da visualizzare, ne effettuo il cropping
         */
        double[][] testArray = matrixProcessor.cropAndFilter(average, rightBounds);
        ArrayList<PressureCell> cellArray = PressureCell.findCellsAbove(testArray);

        viewHolder.rightPhasesMatrix.setMAIN_MATRIX(cellArray);
        // The cropped map's row count is the first dimension, and it is also the value passed as
        // the single width below.
        viewHolder.rightPhasesMatrix.setDimensions(testArray.length, testArray[0].length);

        viewHolder.rightPhasesMatrix.setSingleWidth(testArray.length);
        viewHolder.rightPhasesMatrix.setGraphicMultiplication(graphicMultiplication);

        // invalidate() asks the view to redraw with the new cells on its next draw pass.
        viewHolder.rightPhasesMatrix.invalidate();
    }

    /**
     * This is the left-hand counterpart of drawRightMatrix. It crops with leftBounds, which
     * initialize() must have set first.
     */
    private void drawLeftMatrix(int startCount, int stopCount) {

        int[][] count = new int[48][48];
        double[][] valueSum = new double[48][48];
        Vector<Snapshot> leftSnapshot = CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples;
        double[][] max = new double[48][48];
        double[][] average = new double[48][48];

        for (int i = startCount; i < stopCount; i++) {
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {

                    if (leftSnapshot.elementAt(i).matrixA[y][x] > 0) {

                        double value = leftSnapshot.elementAt(i).matrixA[y][x];

                        valueSum[y][x] = valueSum[y][x] + value;

                        count[y][x] = count[y][x] + 1;

                        if (value > max[y][x])
                            max[y][x] = value;
                    }

                    if (count[y][x] > 0) {
                        average[y][x] = valueSum[y][x] / count[y][x];
                    }
                }
            }
        }

        /*
        Effettuo il cropping della matrice dopo che è stata creata la matrice delle medie
         */
        double[][] testArray = matrixProcessor.cropAndFilter(average, leftBounds);
        // The crop uses leftBounds from initialize(), so every phase map is framed the same way as
        // the overall average map.
        ArrayList<PressureCell> cellArray = PressureCell.findCellsAbove(testArray);

        /*
        Imposto i relativi parametri della matrice
         */

        viewHolder.leftPhasesMatrix.setMAIN_MATRIX(cellArray);
        viewHolder.leftPhasesMatrix.setDimensions(testArray.length, testArray[0].length);

        viewHolder.leftPhasesMatrix.setSingleWidth(testArray.length);
        viewHolder.leftPhasesMatrix.setGraphicMultiplication(graphicMultiplication);

        viewHolder.leftPhasesMatrix.invalidate();
    }

    /**
     * Styles the two left pies and fills them. leftPie, the inner chart with a 35% hole, shows
     * measured shares. leftPieExt, with a 65% hole, shows the configured targets. Description and
     * legend are hidden on both.
     */
    private void setupLeftPieCharts(PieChart leftPie, PieChart leftPieExt) {

        leftPie.getDescription().setEnabled(false);
        leftPie.setCenterTextSize(10);
        leftPie.setHoleRadius(35);
        leftPie.setTransparentCircleRadius(10);
        leftPie.getLegend().setEnabled(false);

        leftPieExt.getDescription().setEnabled(false);
        leftPieExt.setCenterTextSize(10);
        leftPieExt.setHoleRadius(65);
        leftPieExt.setTransparentCircleRadius(50);
        leftPieExt.getLegend().setEnabled(false);

        updateLeftPieData(leftPie, leftPieExt);
    }

    /**
     * Right-hand counterpart of setupLeftPieCharts, with the same radii and the same split between
     * measured and target data.
     */
    private void setupRightPieCharts(PieChart rightPie, PieChart rightPieExt) {

        rightPie.getDescription().setEnabled(false);
        rightPie.setCenterTextSize(10);
        rightPie.setHoleRadius(35);
        rightPie.setTransparentCircleRadius(10);
        rightPie.getLegend().setEnabled(false);

        rightPieExt.getDescription().setEnabled(false);
        rightPieExt.setCenterTextSize(10);
        rightPieExt.setHoleRadius(65);
        rightPieExt.setTransparentCircleRadius(50);
        rightPieExt.getLegend().setEnabled(false);

        updateRightPieData(rightPie, rightPieExt);
    }

    /**
     * Maps two x positions inside holder to snapshot indices. Each x is divided by the holder
     * width; a start fraction outside 0..1 becomes 0 and an end fraction outside becomes 1. Each
     * fraction is then scaled by totalCount - 1 and truncated. With width 500, startX 150, stopX
     * 400 and totalCount 101, the fractions are 0.3 and 0.8, giving [30, 80]. A stopX of 600 gives
     * 1.2, which is reset to 1 and gives 100.
     */
    private int[] rangeToIndices(float startX, float stopX, RelativeLayout holder, int totalCount) {

        // Before layout the width is 0, and the division yields Infinity or NaN instead of a
        // fraction, so the indices stop following the marker.
        double limiteIniziale = startX / holder.getWidth();
        double limiteFinale = stopX / holder.getWidth();

        if (limiteIniziale < 0 || limiteIniziale > 1) {

            limiteIniziale = 0;
        }

        if (limiteFinale > 1 || limiteFinale < 0) {

            limiteFinale = 1;
        }

        // Scaling by totalCount - 1 keeps results at or below the last valid index; an empty
        // sample vector gives -1 for a fraction of 1.
        int foo = (int) (limiteIniziale * (totalCount - 1));
        int foo1 = (int) (limiteFinale * (totalCount - 1));

        return new int[]{foo, foo1};
    }

    /**
     * Builds a dataset with icons off, a slice gap of 3 and a selection shift of 5, and applies
     * the colours to the slices in entry order.
     */
    private PieDataSet createPieDataSet(ArrayList<PieEntry> pieEntries, String label, ArrayList<Integer> colors) {

        PieDataSet pieDataSet = new PieDataSet(pieEntries, label);

        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0f, 40f));
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setColors(colors);

        return pieDataSet;
    }

    /**
     * Fills the left outer ring with the target percentages and the inner pie with the measured
     * share of positive cells per range, then writes the measured shares as text. The first range
     * (leftOuterCount) gives the attack share, the middle (leftInnerCount) the support share and
     * the last (leftRestCount) the propulsion share. Counts of 200, 500 and 300 give 20, 50 and
     * 30.
     */
    private void updateLeftPieData(PieChart leftPieChart, PieChart leftPieExt) {

        ArrayList<PieEntry> outerPieEntries = new ArrayList<>();
        ArrayList<PieEntry> innerPieEntries = new ArrayList<>();

        outerPieEntries.add(new PieEntry(supportPercent, 0));
        outerPieEntries.add(new PieEntry(propulsionPercent, 1));
        outerPieEntries.add(new PieEntry(attachmentPercent, 2));

        // total is a double, so the divisions below are floating point; when all three counts are
        // 0 every share becomes NaN instead of throwing.
        double total = leftOuterCount + leftInnerCount + leftRestCount;

        float leftPropPerc, leftForePerc, leftAttPerc;

        leftPropPerc = (float) (100 * (leftInnerCount / total));
        leftForePerc = (float) (100 * (leftRestCount / total));
        leftAttPerc = (float) (100 * (leftOuterCount / total));

        // The entry order gives each measured slice the colour of its target slice: the middle
        // range takes the support colour, the last range propulsion, and the first range
        // attachment.
        innerPieEntries.add(new PieEntry(leftPropPerc, 0));
        innerPieEntries.add(new PieEntry(leftForePerc, 1));
        innerPieEntries.add(new PieEntry(leftAttPerc, 2));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(supportColor);
        colors.add(propulsionColor);
        colors.add(attachmentColor);

        PieData pieOuterData = new PieData(createPieDataSet(outerPieEntries, "Outer data", colors));

        // PercentFormatter adds a percent sign to each slice value.
        pieOuterData.setValueFormatter(new PercentFormatter());
        pieOuterData.setValueTextSize(11f);
        pieOuterData.setValueTextColor(Color.WHITE);

        PieData pieInnerData = new PieData(createPieDataSet(innerPieEntries, "Inner data", colors));

        pieInnerData.setValueFormatter(new PercentFormatter());
        pieInnerData.setValueTextSize(11f);
        pieInnerData.setValueTextColor(Color.WHITE);

        // The inner chart receives the measured data and the outer ring receives the targets.
        leftPieChart.setData(pieInnerData);
        leftPieExt.setData(pieOuterData);

        // highlightValues(null) clears any slice still selected from the previous data.
        leftPieChart.highlightValues(null);
        leftPieExt.highlightValues(null);

        leftPieChart.invalidate();
        leftPieExt.invalidate();

        /*
        Imposto le percentuali di sopra nei TextView
         */

        viewHolder.leftAttackValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(leftAttPerc), "%"));
        // leftPropPerc holds the middle range share and goes to the support text; leftForePerc
        // holds the last range share and goes to the propulsion text.
        viewHolder.leftSupportValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(leftPropPerc), "%"));
        viewHolder.leftPropulsionValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(leftForePerc), "%"));
    }

    /**
     * Right-hand counterpart of updateLeftPieData. total is an int here, but each count is cast to
     * double before dividing, so the shares match the left side, including NaN when all counts are
     * 0.
     */
    private void updateRightPieData(PieChart rightPie, PieChart rightPieExt) {

        ArrayList<PieEntry> outerPieEntries = new ArrayList<>();
        ArrayList<PieEntry> innerPieEntries = new ArrayList<>();

        outerPieEntries.add(new PieEntry(supportPercent, 0));
        outerPieEntries.add(new PieEntry(propulsionPercent, 1));
        outerPieEntries.add(new PieEntry(attachmentPercent, 2));

        int total = rightOuterCount + rightInnerCount + rightRestCount;

        float rightPropPerc, rightForePerc, rightAttPerc;

        rightPropPerc = (float) (100 * ((double) rightInnerCount / total));
        rightForePerc = (float) (100 * ((double) rightRestCount / total));
        rightAttPerc = (float) (100 * ((double) rightOuterCount / total));

        innerPieEntries.add(new PieEntry(rightPropPerc, 0));
        innerPieEntries.add(new PieEntry(rightForePerc, 1));
        innerPieEntries.add(new PieEntry(rightAttPerc, 2));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(supportColor);
        colors.add(propulsionColor);
        colors.add(attachmentColor);

        PieData pieOuterData = new PieData(createPieDataSet(outerPieEntries, "Outer data", colors));

        pieOuterData.setValueFormatter(new PercentFormatter());
        pieOuterData.setValueTextSize(11f);
        pieOuterData.setValueTextColor(Color.WHITE);

        PieData pieInnerData = new PieData(createPieDataSet(innerPieEntries, "Inner data", colors));

        pieInnerData.setValueFormatter(new PercentFormatter());
        pieInnerData.setValueTextSize(11f);
        pieInnerData.setValueTextColor(Color.WHITE);

        rightPie.setData(pieInnerData);
        rightPieExt.setData(pieOuterData);

        rightPie.highlightValues(null);
        rightPieExt.highlightValues(null);

        rightPie.invalidate();
        rightPieExt.invalidate();

        viewHolder.rightAttackValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(rightAttPerc), "%"));
        viewHolder.rightSupportValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(rightPropPerc), "%"));
        viewHolder.rightPropulsionValue.setText(context.getString(R.string.percentage_format_string, percentFormat.format(rightForePerc), "%"));
    }

    /**
     * Moves the marker view to x and treats it as the boundary between the first and middle
     * ranges. The middle range keeps its length: with leftEndIndex 30 and leftMidIndex 70, a new
     * boundary of 20 gives 20 and 60. The phase matrix then shows the average of the snapshots
     * before the boundary, and the counts and pies are refreshed.
     */
    public void moveLeftStart(float x, View view) {

        view.setX(x);
        leftStartX = x;

        // Ampiezza della fase intermedia da mantenere dopo lo spostamento
        int startLeftCount = leftMidIndex - leftEndIndex;

        // Only countArray[0], derived from leftStartX, is used here; the end marker's position
        // does not change any index.
        int[] countArray = rangeToIndices(leftStartX, leftEndX, viewHolder.leftUpperHolder, CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples.size());

        leftEndIndex = countArray[0];
        leftMidIndex = leftEndIndex + startLeftCount;

        // Drawing, counting and then updating must stay in this order, because updateLeftPieData
        // reads the counts set by countLeftSamples.
        drawLeftMatrix(0, countArray[0]);

        countLeftSamples();

        updateLeftPieData(viewHolder.leftInnerPie, viewHolder.leftOuterPie);
    }

    /**
     * This is the right-hand counterpart of moveLeftStart. Here rightMidIndex can reach past the
     * last snapshot, and the right middle count loop skips indices past the end, as on the left.
     */
    public void moveRightStart(float x, View view) {

        view.setX(x);
        rightStartX = x;

        // Ampiezza della fase intermedia da mantenere dopo lo spostamento
        int startRightCount = rightMidIndex - rightEndIndex;

        int[] countArray = rangeToIndices(rightStartX, rightEndX, viewHolder.rightUpperHolder, CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples.size());

        rightEndIndex = countArray[0];
        rightMidIndex = rightEndIndex + startRightCount;

        drawRightMatrix(0, countArray[0]);

        countRightSamples();

        updateRightPieData(viewHolder.rightInnerPie, viewHolder.rightOuterPie);
    }

    /**
     * Moves the marker to x as the boundary between the middle and last ranges. Both boundaries
     * are recomputed, the first from leftStartX and the second from x. With width 500, 101
     * snapshots, leftStartX 150 and x 400, leftEndIndex becomes 30 and leftMidIndex 80. The phase
     * matrix then shows the last range.
     */
    public void moveLeftEnd(float x, View view) {

        view.setX(x);
        leftEndX = x;

        int[] countArray = rangeToIndices(leftStartX, leftEndX, viewHolder.leftUpperHolder, CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples.size());

        leftEndIndex = countArray[0];
        leftMidIndex = countArray[1];

        // The upper bound size - 1 leaves out the final snapshot, as leftLastIndex does.
        drawLeftMatrix(countArray[1], CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples.size() - 1);

        countLeftSamples();

        updateLeftPieData(viewHolder.leftInnerPie, viewHolder.leftOuterPie);
    }

    /**
     * Right-hand counterpart of moveLeftEnd, using rightStartX and the right holder's width.
     */
    public void moveRightEnd(float x, View view) {

        view.setX(x);
        rightEndX = x;

        int[] countArray = rangeToIndices(rightStartX, rightEndX, viewHolder.rightUpperHolder, CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples.size());

        rightEndIndex = countArray[0];
        rightMidIndex = countArray[1];

        drawRightMatrix(countArray[1], CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples.size() - 1);

        countRightSamples();

        updateRightPieData(viewHolder.rightInnerPie, viewHolder.rightOuterPie);
    }

    /**
     * For each sensor index that is not -1, splits the snapshots at 30% and 70% of the last index,
     * draws the overall average map, shows snapshot 0 as the phase map and counts the ranges, then
     * fills the pies. It must run before any move method, because those crop with the bounds set
     * here.
     */
    public void initialize() {

        SessionState.invertRight = true;

        int tempCount;
        double proporzione, tempCountDouble;

            /*
            SINISTRA
             */

        if (leftSensorIndex != -1) {

            // tempCount is the last index. With 101 snapshots it is 100, so the ranges are [0,30),
            // [30,70) and [70,100). With no snapshots it is -1 and both split points truncate to
            // 0.
            tempCount = CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples.size() - 1;

            leftStartIndex = 0;

            tempCountDouble = (double) tempCount;

            proporzione = 0.3;
            leftEndIndex = (int) (tempCountDouble * proporzione);

            proporzione = 0.7;
            leftMidIndex = (int) (tempCountDouble * proporzione);

            leftLastIndex = tempCount;

        }

        if (rightSensorIndex != -1) {

            tempCount = CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples.size() - 1;

            rightStartIndex = 0;

            tempCountDouble = (double) tempCount;

            proporzione = 0.3;
            rightEndIndex = (int) (proporzione * tempCountDouble);

            proporzione = 0.7;
            rightMidIndex = (int) (tempCountDouble * proporzione);

            rightLastIndex = tempCount;
        }

        if (leftSensorIndex != -1) {

            // Averages all snapshots except the last one, matching leftLastIndex. The bounding box
            // of this average becomes leftBounds, which every later left crop uses.
            double[][] averageMatrix = averageMatrix(CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples, CycleStatistics.frameProcessors.elementAt(leftSensorIndex).samples.size() - 1);
            // The bounds must be set before drawLeftMatrix below, which crops with leftBounds.
            leftBounds = ImageAnalyzer.boundingBox(averageMatrix);
            double[][] cropped = matrixProcessor.cropAndFilter(averageMatrix, leftBounds);
            ArrayList<PressureCell> ulArray = PressureCell.findCellsAbove(cropped);

            // leftBottomMatrix is a static field of PhaseViews, so it is reached through the class
            // rather than viewHolder.
            PhaseViews.leftBottomMatrix.setMAIN_MATRIX(ulArray);
            PhaseViews.leftBottomMatrix.setDimensions(cropped.length, cropped[0].length);

            PhaseViews.leftBottomMatrix.setSingleWidth(cropped.length);
            PhaseViews.leftBottomMatrix.setGraphicMultiplication(graphicMultiplication);

            PhaseViews.leftBottomMatrix.invalidate();

            // The range [0,1) shows only snapshot 0 at first; a sample vector with no snapshots
            // throws here.
            drawLeftMatrix(leftStartIndex, 1);
            countLeftSamples();
        }

        if (rightSensorIndex != -1) {

            // Same as the left side: the last snapshot is excluded, and the result sets
            // rightBounds.
            double[][] averageMatrix = averageMatrix(CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples, CycleStatistics.frameProcessors.elementAt(rightSensorIndex).samples.size() - 1);
            // The right bounds are needed by drawRightMatrix just below and by every later
            // right-hand move.
            rightBounds = ImageAnalyzer.boundingBox(averageMatrix);
            double[][] cropped = matrixProcessor.cropAndFilter(averageMatrix, rightBounds);
            ArrayList<PressureCell> ulArray = PressureCell.findCellsAbove(cropped);

            PhaseViews.rightBottomMatrix.setMAIN_MATRIX(ulArray);
            PhaseViews.rightBottomMatrix.setDimensions(cropped.length, cropped[0].length);

            PhaseViews.rightBottomMatrix.setSingleWidth(cropped.length);
            PhaseViews.rightBottomMatrix.setGraphicMultiplication(graphicMultiplication);

            PhaseViews.rightBottomMatrix.invalidate();

            drawRightMatrix(rightStartIndex, 1);
            countRightSamples();
        }

        // The pies are set up only after both sides are counted; each setup reads only its own
        // side's counts.
        if (leftSensorIndex != -1) {

            setupLeftPieCharts(viewHolder.leftInnerPie, viewHolder.leftOuterPie);
        }

        if (rightSensorIndex != -1) {

            setupRightPieCharts(viewHolder.rightInnerPie, viewHolder.rightOuterPie);
        }
    }
}
