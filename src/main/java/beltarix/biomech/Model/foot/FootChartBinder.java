package beltarix.biomech.Model.foot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;

import beltarix.biomech.GraphicPressureLibrary.PressureCell;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;
import beltarix.biomech.R;

import static android.view.View.VISIBLE;

public class FootChartBinder {
    private final Context context;
    private final FootScreenHolder views;

    /**
     * The call order is fixed. positionMarkers runs last because it ends by setting
     * WifiConnector.isPaused and isReady, so those flags are raised only after every matrix, label
     * and chart has been filled. Every step reads static TrajectoryAnalyzer state, which must
     * already hold a completed analysis.
     */
    public FootChartBinder(FootScreenHolder views, Context context) {
        this.context = context;
        this.views = views;

        setupMatrices();
        updateLabels();
        setupCharts();
        positionMarkers();
    }

    /**
     * Converts a raw reading by dividing by 500, so 250 becomes 0.5 and 0 becomes 0.
     */
    private double scaleValue(double value) {
        double numerator = value;
        double denominator = 500;
        return numerator / denominator;
    }

    /**
     * Both charts share one Description instance, so editing its text changes both.
     */
    private void setupCharts() {
        Description pieDescription = new Description();
        pieDescription.setText("Type of foot");

        views.leftPieChart.setDescription(pieDescription);
        views.leftPieChart.setRotationEnabled(true);
        views.leftPieChart.setHoleRadius(25f);
        views.leftPieChart.setTransparentCircleAlpha(0);

        views.rightPieChart.setDescription(pieDescription);
        views.rightPieChart.setRotationEnabled(true);
        views.rightPieChart.setHoleRadius(25f);
        views.rightPieChart.setTransparentCircleAlpha(0);

        populateLeftChart();
        populateRightChart();
    }

    /**
     * Starts from 0, so a row that holds only negative values reports 0. The loop length comes
     * from row 0, so the matrix must be rectangular and non-empty.
     */
    private double maxInRow(double[][] matrix, int row) {
        double maxVal = 0f;
        for (int i = 0; i < matrix[0].length; i++) {
            if (matrix[row][i] > maxVal)
                maxVal = matrix[row][i];
        }
        return maxVal;
    }

    /**
     * Starts from 0, so negative values report 0. Every row must have at least column + 1 entries.
     */
    private double maxInColumn(double[][] matrix, int column) {
        double maxVal = 0f;
        for (double[] row : matrix) {
            if (row[column] > maxVal)
                maxVal = row[column];
        }
        return maxVal;
    }

    /**
     * Each list needs at least six points, or get() throws. Dots 1–6 sit on the left matrix and
     * come from lowerPoints. Dots 7–12 sit on the right matrix and come from upperPoints. The
     * first two points are swapped, so dot 1 and dot 7 take index 1, and dot 2 and dot 8 take
     * index 0.
     */
    private void positionMarkers() {

        PointF upper1 = TrajectoryAnalyzer.upperPoints.get(0);
        PointF upper2 = TrajectoryAnalyzer.upperPoints.get(1);
        PointF upper3 = TrajectoryAnalyzer.upperPoints.get(2);
        PointF upper4 = TrajectoryAnalyzer.upperPoints.get(3);
        PointF upper5 = TrajectoryAnalyzer.upperPoints.get(4);
        PointF upper6 = TrajectoryAnalyzer.upperPoints.get(5);

        PointF lower1 = TrajectoryAnalyzer.lowerPoints.get(0);
        PointF lower2 = TrajectoryAnalyzer.lowerPoints.get(1);
        PointF lower3 = TrajectoryAnalyzer.lowerPoints.get(2);
        PointF lower4 = TrajectoryAnalyzer.lowerPoints.get(3);
        PointF lower5 = TrajectoryAnalyzer.lowerPoints.get(4);
        PointF lower6 = TrajectoryAnalyzer.lowerPoints.get(5);

        // Scale each point from matrix cells to the size of its matrix view

        int matSizeX = TrajectoryAnalyzer.lowerCurve.pressure.length;
        int matSizeY = TrajectoryAnalyzer.lowerCurve.pressure[0].length;

        double ratioX = (double) lower2.x / matSizeX;
        double ratioY = (double) lower2.y / matSizeY;

        // The -10 px nudge is applied to X for dots 1–4, 6, 7–10, and to Y for dots 5, 6, 11 and
        // 12. Changing which axis is nudged moves that marker on screen.
        views.redDot1.setX(((float) (views.leftMatrixWidth * ratioX)) - 10f);
        views.redDot1.setY((float) (views.leftMatrixHeight * ratioY));
        views.redDot1.setVisibility(VISIBLE);

        ratioX = (double) lower1.x / matSizeX;
        ratioY = (double) lower1.y / matSizeY;

        views.redDot2.setX(((float) (views.leftMatrixWidth * ratioX)) - 10f);
        views.redDot2.setY((float) (views.leftMatrixHeight * ratioY));
        views.redDot2.setVisibility(VISIBLE);

        ratioX = (double) lower3.x / matSizeX;
        ratioY = (double) lower3.y / matSizeY;

        views.redDot3.setX(((float) (views.leftMatrixWidth * ratioX)) - 10f);
        views.redDot3.setY((float) (views.leftMatrixHeight * ratioY));
        views.redDot3.setVisibility(VISIBLE);

        ratioX = (double) lower4.x / matSizeX;
        ratioY = (double) lower4.y / matSizeY;

        views.redDot4.setX(((float) (views.leftMatrixWidth * ratioX)) - 10f);
        views.redDot4.setY((float) (views.leftMatrixHeight * ratioY));
        views.redDot4.setVisibility(VISIBLE);

        ratioX = (double) lower5.x / matSizeX;
        ratioY = (double) lower5.y / matSizeY;

        views.redDot5.setX((float) (views.leftMatrixWidth * ratioX));
        views.redDot5.setY(((float) (views.leftMatrixHeight * ratioY)) - 10f);
        views.redDot5.setVisibility(VISIBLE);


        ratioX = (double) lower6.x / matSizeX;
        ratioY = (double) lower6.y / matSizeY;

        views.redDot6.setX(((float) (views.leftMatrixWidth * ratioX)) - 10f);
        views.redDot6.setY(((float) (views.leftMatrixHeight * ratioY)) - 10f);
        views.redDot6.setVisibility(VISIBLE);

        matSizeX = TrajectoryAnalyzer.upperCurve.pressure.length;
        matSizeY = TrajectoryAnalyzer.upperCurve.pressure[0].length;

        ratioX = (double) upper2.x / matSizeX;
        ratioY = (double) upper2.y / matSizeY;

        views.redDot7.setX(((float) (views.rightMatrixWidth * ratioX)) - 10f);
        views.redDot7.setY((float) (views.rightMatrixHeight * ratioY));
        views.redDot7.setVisibility(VISIBLE);

        ratioX = (double) upper1.x / matSizeX;
        ratioY = (double) upper1.y / matSizeY;

        views.redDot8.setX(((float) (views.rightMatrixWidth * ratioX)) - 10f);
        views.redDot8.setY((float) (views.rightMatrixHeight * ratioY));
        views.redDot8.setVisibility(VISIBLE);

        ratioX = (double) upper3.x / matSizeX;
        ratioY = (double) upper3.y / matSizeY;

        views.redDot9.setX(((float) (views.rightMatrixWidth * ratioX)) - 10f);
        views.redDot9.setY((float) (views.rightMatrixHeight * ratioY));
        views.redDot9.setVisibility(VISIBLE);

        ratioX = (double) upper4.x / matSizeX;
        ratioY = (double) upper4.y / matSizeY;

        views.redDot10.setX(((float) (views.rightMatrixWidth * ratioX)) - 10f);
        views.redDot10.setY((float) (views.rightMatrixHeight * ratioY));
        views.redDot10.setVisibility(VISIBLE);

        ratioX = (double) upper5.x / matSizeX;
        ratioY = (double) upper5.y / matSizeY;

        views.redDot11.setX((float) (views.rightMatrixWidth * ratioX));
        views.redDot11.setY(((float) (views.rightMatrixHeight * ratioY)) - 10f);
        views.redDot11.setVisibility(VISIBLE);


        ratioX = (double) upper6.x / matSizeX;
        ratioY = (double) upper6.y / matSizeY;

        views.redDot12.setX((float) (views.rightMatrixWidth * ratioX));
        views.redDot12.setY(((float) (views.rightMatrixHeight * ratioY)) - 10f);
        views.redDot12.setVisibility(VISIBLE);

        WifiConnector.isPaused = true;
        WifiConnector.isReady = true;
    }


    private void updateLabels() {
        // Ottieni il valore di TrajectoryAnalyzer.lowerScale
        float lowerScale = TrajectoryAnalyzer.lowerScale;

        // Genera il testo usando l'indice intero
        String text = context.getString(R.string.arch_index, "%", (int) lowerScale);
        views.archIndexLeftLabel.setText(text);


        // Calcola la nuova posizione
        double percentage = lowerScale / 50f;
        double screenWidth = views.footScaleWidth;
        double moveValue = percentage * screenWidth;

        // Imposta il testo e la posizione del valore
        views.archIndexLeftValue.setText(String.valueOf((int) lowerScale));
        views.archIndexLeftValue.setX((int) moveValue);

        // Ottieni il valore di TrajectoryAnalyzer.upperScale
        float upperScale = TrajectoryAnalyzer.upperScale;

        // Genera il testo usando l'indice intero
        String text2 = context.getString(R.string.arch_index, "%", (int) upperScale);
        views.archIndexRightLabel.setText(text2);

        // Calcola la nuova posizione
        percentage = upperScale / 50f;
        screenWidth = views.footScaleWidth;
        moveValue = percentage * screenWidth;


        // Imposta il testo e la posizione del valore
        views.archIndexRightValue.setText(String.valueOf((int) upperScale));
        views.archIndexRightValue.setX((int) moveValue);


        // Column maxima use the top and bottom bounds as column indices, and row maxima use the
        // left and right bounds as row indices. Each bound must be a valid index into
        // frameA.values.
        double value1 = maxInColumn(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.margin.top);
        double value2 = maxInColumn(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.crop.top);
        double value3 = maxInColumn(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.margin.bottom);
        double value4 = maxInColumn(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.crop.bottom);

        double value5 = maxInRow(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.margin.left);
        double value6 = maxInRow(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.crop.left);
        double value7 = maxInRow(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.margin.right);
        double value8 = maxInRow(TrajectoryAnalyzer.frameA.values, TrajectoryAnalyzer.frameA.crop.right);

        // Create a DecimalFormat instance
        DecimalFormat decimalFormat = new DecimalFormat("###.##");

        String leftFootHeightLabel;
        String leftFootWidthLabel;
        String rightFootHeightLabel;
        String rightFootWidthLabel;

        // Each size is the frameB span minus the two edge maxima scaled by 1/500. For example,
        // crop.left = 2, crop.right = 12, value6 = 250 and value8 = 500 give 10 - (0.5 + 1.0) =
        // 8.5, shown as "8.5 CM".
        leftFootWidthLabel = decimalFormat.format((TrajectoryAnalyzer.frameB.crop.right - TrajectoryAnalyzer.frameB.crop.left) - (scaleValue(value8) + scaleValue(value6))) + " CM";
        leftFootHeightLabel = decimalFormat.format((TrajectoryAnalyzer.frameB.crop.bottom - TrajectoryAnalyzer.frameB.crop.top) - (scaleValue(value4) + scaleValue(value2))) + " CM";
        rightFootWidthLabel = decimalFormat.format((TrajectoryAnalyzer.frameB.margin.right - TrajectoryAnalyzer.frameB.margin.left) - (scaleValue(value7) + scaleValue(value5))) + " CM";
        rightFootHeightLabel = decimalFormat.format((TrajectoryAnalyzer.frameB.margin.bottom - TrajectoryAnalyzer.frameB.margin.top) - (scaleValue(value3) + scaleValue(value1))) + " CM";

        views.leftFootHeightLabel.setText(leftFootHeightLabel);
        views.leftFootWidthLabel.setText(leftFootWidthLabel);
        views.rightFootHeightLabel.setText(rightFootHeightLabel);
        views.rightFootWidthLabel.setText(rightFootWidthLabel);
    }

    private void populateLeftChart() {
        ArrayList<PieEntry> yValues = new ArrayList<>();

        // Entries are added in the order A, C, B, and the colours below are applied in that same
        // order, so A is red, C is blue and B is green. Reordering either list changes which label
        // gets which colour.
        yValues.add(new PieEntry(TrajectoryAnalyzer.lowerOffsetX, "A"));
        yValues.add(new PieEntry(TrajectoryAnalyzer.lowerOffsetZ, "C"));
        yValues.add(new PieEntry(TrajectoryAnalyzer.lowerOffsetY, "B"));

        PieDataSet dataSet = new PieDataSet(yValues, "Foot typology");
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(12f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.BLUE);
        colors.add(Color.GREEN);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        views.leftPieChart.getLegend().setForm(Legend.LegendForm.CIRCLE);

        views.leftPieChart.setData(data);
        views.leftPieChart.invalidate();
    }

    private void populateRightChart() {
        ArrayList<PieEntry> yValues = new ArrayList<>();

        // This uses the same A, C, B order as the left chart, so the colours match between the two
        // feet.
        yValues.add(new PieEntry(TrajectoryAnalyzer.upperOffsetX, "A"));
        yValues.add(new PieEntry(TrajectoryAnalyzer.upperOffsetZ, "C"));
        yValues.add(new PieEntry(TrajectoryAnalyzer.upperOffsetY, "B"));

        PieDataSet dataSet = new PieDataSet(yValues, "Foot typology");
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(12f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.BLUE);
        colors.add(Color.GREEN);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        views.rightPieChart.getLegend().setForm(Legend.LegendForm.CIRCLE);

        views.rightPieChart.setData(data);
        views.rightPieChart.invalidate();
    }


    // Funzione per trasporre una matrice
    private double[][] transpose(double[][] matrix) {
        int rows = matrix.length;
        int cols = matrix[0].length;
        double[][] transposed = new double[cols][rows];

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                transposed[j][i] = matrix[i][j];
            }
        }

        return transposed;
    }

    /**
     * The matrices are transposed before display, so the view's row count equals the original
     * column count. The marker ratios in positionMarkers are computed against the untransposed
     * sizes.
     */
    public void setupMatrices() {
        // Ottieni la matrice di dati per lowerCurve
        double[][] lowerDataMatrix = transpose(TrajectoryAnalyzer.lowerCurve.pressure);

        // Imposta i valori della matrice principale utilizzando la matrice ottenuta
        views.leftMatrixView.setMAIN_MATRIX(PressureCell.findCellsAbove(lowerDataMatrix));

        // Imposta row e col in base alle dimensioni della matrice
        views.leftMatrixView.setMatrixSize(lowerDataMatrix.length, lowerDataMatrix[0].length);

        // Imposta singleWidth in base al numero di righe della matrice
        views.leftMatrixView.setSingleWidth(lowerDataMatrix.length);

        // Forza il ridisegno della view
        views.leftMatrixView.invalidate();


        // Ripeti lo stesso processo per upperCurve
        double[][] upperDataMatrix = transpose(TrajectoryAnalyzer.upperCurve.pressure);

        views.rightMatrixView.setMAIN_MATRIX(PressureCell.findCellsAbove(upperDataMatrix));
        views.rightMatrixView.setMatrixSize(upperDataMatrix.length, upperDataMatrix[0].length);
        views.rightMatrixView.setSingleWidth(upperDataMatrix.length);
        views.rightMatrixView.invalidate();

    }
}
