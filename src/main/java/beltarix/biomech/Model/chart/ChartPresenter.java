/*
 * Builds the foot pressure display for one analysed cycle. loadData copies four pressure grids per
 * side from the frame processor chosen in CycleStatistics, transposes and interpolates each by
 * stepSize, turns each into a PressureCell list, draws that side's force curve and shows the
 * overall map. The public update methods switch which prebuilt cell list each DrawMatrixOverall
 * view draws, and reload that phase's raw grid, peak point and active bounds into shared fields.
 * The pointer, centroid and dimension methods read those fields, so they must come after loadData
 * or an update call. Each index-driven public method skips a side whose index is -1.
 */
package beltarix.biomech.Model.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.GraphicPressureLibrary.PressureCell;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.acquisition.CycleStatistics;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.ImageAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.PlatformFileStore;
import beltarix.biomech.R;

public class ChartPresenter {

    /**
     * Raw, untransposed pressure grid of the phase last shown on the left. It is set only by the
     * update methods and sizes the pointer, centroid and dimension placement. It stays null until
     * loadData or an update runs.
     */
    private double[][] leftMatrix;
    private double[][] rightMatrix;

    /**
     * Active bounds of that same grid, passed to ImageAnalyzer.centroid.
     */
    private Bounds leftPressureFrame;
    private Bounds rightPressureFrame;

    /**
     * Transposed and interpolated copies built by loadData. The update methods read only their
     * sizes, and the drawing itself comes from the matching cell lists.
     */
    double[][] leftOverallMatrix;
    double[][] rightOverallMatrix;

    double[][] leftAttackMatrix;
    double[][] rightAttackMatrix;

    double[][] leftSupportMatrix;
    double[][] rightSupportMatrix;

    double[][] leftPropulsionMatrix;
    double[][] rightPropulsionMatrix;

    /**
     * Frame processor indices chosen in loadData, where -1 means that side has no cycle. Before
     * loadData they are 0, not -1, so the -1 guards do not cover calls made earlier.
     */
    private int rightIndex;
    private int leftIndex;

    /**
     * Lists from PressureCell.findCellsAbove, computed once per grid in loadData. Switching phase
     * therefore only hands a prebuilt list to the view.
     */
    ArrayList<PressureCell> leftOverallCells=new ArrayList<PressureCell>();
    ArrayList<PressureCell> rightOverallCells=new ArrayList<PressureCell>();

    ArrayList<PressureCell> leftAttackCells=new ArrayList<PressureCell>();
    ArrayList<PressureCell> rightAttackCells=new ArrayList<PressureCell>();

    ArrayList<PressureCell> leftPropulsionCells=new ArrayList<PressureCell>();
    ArrayList<PressureCell> rightPropulsionCells=new ArrayList<PressureCell>();

    ArrayList<PressureCell> leftSupportCells=new ArrayList<PressureCell>();
    ArrayList<PressureCell> rightSupportCells=new ArrayList<PressureCell>();

    /**
     * Interpolation step given to interpolateRegion and, for the overall maps only, to
     * setGraphicMultiplication.
     */
    private final int stepSize = 3;
    /**
     * Peak coordinates in the raw grid of the current phase, read from that grid's skeleton point.
     * The positioning methods scale them to view pixels.
     */
    private double leftMaxX = 0;
    private double leftMaxY = 0;
    private double rightMaxX = 0;
    private double rightMaxY = 0;
    Context context;
    DynamicAnalysisHolder fragment;
    /**
     * True until the first updateScale call, which derives the label position from the scale
     * rather than the reverse.
     */
    boolean firstUpdate;

    /**
     * Interpolates grids in loadData and places the scale label in updateScale.
     */
    PressureMapLayout  matrixFormatter;

    DrawMatrixOverall leftMatrixView;
    DrawMatrixOverall rightMatrixView;

    /**
     * Takes its views from the holder once, so the holder's divider, textView70 and matrix views
     * must already exist. firstUpdate starts true so that the first updateScale seeds the scale.
     */
    public ChartPresenter(DynamicAnalysisHolder dynamicAnalysisHolder, Context context) {
        this.context=context;
        this.fragment=dynamicAnalysisHolder;
        firstUpdate=true;
        matrixFormatter = new PressureMapLayout(dynamicAnalysisHolder.divider,dynamicAnalysisHolder.textView70);
        leftMatrixView=dynamicAnalysisHolder.matrixLeft;
        rightMatrixView=dynamicAnalysisHolder.matrixRight;
    }

    /**
     * Publishes the right processor's projectedBounds and the raw grid size to static
     * WifiConnector fields, with columns from the inner length and rows from the outer, then shows
     * copCurveRight.
     */
    private void setRightPhaseDimensions() {

        WifiConnector.rightPoints = CycleStatistics.frameProcessors.elementAt(rightIndex).projectedBounds;
        WifiConnector.cellColumns = rightMatrix[0].length;
        WifiConnector.cellRows = rightMatrix.length;
        fragment.copCurveRight.setVisibility(View.VISIBLE);
    }

    /**
     * The peak is placed as a fraction of the matrix size scaled by the matrix holder size,
     * then shifted by half the marker size so the marker is centred. For example, leftMaxX 10 on
     * 40 rows with matrixHolderWidth 400 gives 100 px, minus half the width.
     */
    private void positionLeftPointer() {

        Log.e("maxPointLeft", leftMaxX + ", " + leftMaxY);
        fragment.leftMaxPointView.setX((float) (WifiConnector.matrixHolderWidth * (leftMaxX / leftMatrix.length) - fragment.leftMaxPointView.getWidth() / 2.0F));
        fragment.leftMaxPointView.setY((float) (WifiConnector.matrixHolderHeight * (leftMaxY / leftMatrix[0].length) - fragment.leftMaxPointView.getHeight() / 2.0F));
        fragment.leftMaxPointView.setVisibility(View.VISIBLE);
    }



    /**
     * Uses the same placement as the left pointer, without logging. For example, rightMaxY 15 on a
     * grid 30 wide with matrixHolderHeight 300 puts the marker centre at 150 px.
     */
    private void positionRightPointer() {

        fragment.rightMaxPointView.setX((float) (WifiConnector.matrixHolderWidth * (rightMaxX / rightMatrix.length) - fragment.rightMaxPointView.getWidth() / 2.0F));
        fragment.rightMaxPointView.setY((float) (WifiConnector.matrixHolderHeight * (rightMaxY / rightMatrix[0].length) - fragment.rightMaxPointView.getHeight() / 2.0F));
        fragment.rightMaxPointView.setVisibility(View.VISIBLE);
    }
    /**
     * Smooths single-sample spikes in place and returns the same array, so the curve held in
     * CycleStatistics is changed as well. Null stays null, and arrays shorter than three are
     * returned untouched.
     */
    private double[] removeSpikes(double[]force)
    {
        if (force == null)
            return null;
        for (int c = 2; c < force.length; c++)
        {
            double distance1 = force[c-2]-force[c];
            double distance2 = force[c-2]-force[c-1];
            double distance3 = force[c]-force[c-1];
            // A middle sample counts as a spike when it sits further from either neighbour than
            // twice the gap between those neighbours, and it is replaced by their mean. For 10,
            // 50, 12 the limit is 4, so 50 becomes 11. For 5, 6, 5 the limit is 0, so any
            // difference triggers and 6 becomes 5. The corrected value feeds the next window.
            if (Math.abs(distance2)>Math.abs(2*distance1) || Math.abs(distance3)>Math.abs(2*distance1))
            {
                force[c-1]=(force[c-2]+force[c])/2;
            }
        }
        return force;
    }

    /**
     * Shows the overall cell list and, unlike the phase updates, also sets the graphic
     * multiplication. The reads at the end reload leftMatrix, the peak and the bounds from
     * secondaryGrid, the same grid loadData used for this map.
     */
    private void updateLeftOverall()
    {
        // The interpolated matrix supplies only the view dimensions here.
        double[][] matrix =leftOverallMatrix;
        leftMatrixView.setMAIN_MATRIX(leftOverallCells);
        leftMatrixView.setDimensions(matrix.length,matrix[0].length);
        leftMatrixView.setSingleWidth(matrix.length);

        leftMatrixView.setGraphicMultiplication(stepSize);
        leftMatrixView.invalidate();

        leftMaxX=CycleStatistics.frameProcessors.elementAt(leftIndex).secondaryGrid.skeleton.x;
        leftMaxY=CycleStatistics.frameProcessors.elementAt(leftIndex).secondaryGrid.skeleton.y;
        leftPressureFrame=CycleStatistics.frameProcessors.elementAt(leftIndex).secondaryGrid.activeBounds;
        leftMatrix=CycleStatistics.frameProcessors.elementAt(leftIndex).secondaryGrid.pressure;
    }



    /**
     * Mirror of updateLeftOverall for the right view and rightIndex.
     */
    private void updateRightOverall()
    {
        double[][] matrix =rightOverallMatrix;
        rightMatrixView.setMAIN_MATRIX(rightOverallCells);
        rightMatrixView.setDimensions(matrix.length,matrix[0].length);
        rightMatrixView.setSingleWidth(matrix.length);
        rightMatrixView.setGraphicMultiplication(stepSize);
        rightMatrixView.invalidate();

        rightMaxX=CycleStatistics.frameProcessors.elementAt(rightIndex).secondaryGrid.skeleton.x;
        rightMaxY=CycleStatistics.frameProcessors.elementAt(rightIndex).secondaryGrid.skeleton.y;
        rightPressureFrame=CycleStatistics.frameProcessors.elementAt(rightIndex).secondaryGrid.activeBounds;
        rightMatrix=CycleStatistics.frameProcessors.elementAt(rightIndex).secondaryGrid.pressure;
    }



    /**
     * The support phase reads quaternaryGrid. The grid chosen here must match the one loadData
     * used for leftSupportCells, or the peak and centroid would describe a different map than the
     * one drawn.
     */
    private void updateLeftSupport() {
        double[][] matrix =leftSupportMatrix;
        leftMatrixView.setMAIN_MATRIX(leftSupportCells);
        leftMatrixView.setDimensions(matrix.length,matrix[0].length);
        leftMatrixView.setSingleWidth(matrix.length);
        leftMatrixView.invalidate();

        leftMaxX=CycleStatistics.frameProcessors.elementAt(leftIndex).quaternaryGrid.skeleton.x;
        leftMaxY=CycleStatistics.frameProcessors.elementAt(leftIndex).quaternaryGrid.skeleton.y;
        leftPressureFrame=CycleStatistics.frameProcessors.elementAt(leftIndex).quaternaryGrid.activeBounds;
        leftMatrix=CycleStatistics.frameProcessors.elementAt(leftIndex).quaternaryGrid.pressure;
    }


    private void updateRightSupport() {
        double[][] matrix =rightSupportMatrix;
        rightMatrixView.setMAIN_MATRIX(rightSupportCells);
        rightMatrixView.setDimensions(matrix.length,matrix[0].length);
        rightMatrixView.setSingleWidth(matrix.length);
        rightMatrixView.invalidate();

        rightMaxX=CycleStatistics.frameProcessors.elementAt(rightIndex).quaternaryGrid.skeleton.x;
        rightMaxY=CycleStatistics.frameProcessors.elementAt(rightIndex).quaternaryGrid.skeleton.y;
        rightPressureFrame=CycleStatistics.frameProcessors.elementAt(rightIndex).quaternaryGrid.activeBounds;
        rightMatrix=CycleStatistics.frameProcessors.elementAt(rightIndex).quaternaryGrid.pressure;
    }

    /**
     * Plots the left chart from CycleStatistics.rightForceCurve, matching loadData's pairing of
     * the left side with rightReferenceIndex. After despiking, sample i becomes the point (i,
     * force[i]).
     */
    private void drawLeftStepChart(LineChart routeChart) {
        double[] force = removeSpikes(CycleStatistics.rightForceCurve);
        // A missing curve becomes a single zero sample, so the chart still receives one entry.
        if(force==null)
            force = new double[1];
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        List<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < force.length; i++) {
            values.add(new Entry(i, (float) force[i]));
        }
        // Red filled line with no circles or value labels. The right chart is identical apart from
        // being blue.
        LineDataSet set0 = new LineDataSet(values, "Caracteristic step SX");
        set0.setColor(Color.RED);
        set0.setDrawCircles(false);
        set0.setDrawFilled(true);
        set0.setDrawValues(false);
        dataSets.add(set0);

        LineData routeData = new LineData(dataSets);
        routeChart.setData(routeData);
        styleChart(routeChart);
    }
    /**
     * Right counterpart, fed from leftForceCurve.
     */
    private void drawRightStepChart(LineChart routeChart) {
        double[] force = removeSpikes(CycleStatistics.leftForceCurve);
        if(force==null)
         force = new double[1];
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        List<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < force.length; i++) {
            values.add(new Entry(i, (float) force[i]));
        }
        LineDataSet set0 = new LineDataSet(values, "Caracteristic step DX");
        set0.setColor(Color.BLUE);
        set0.setDrawCircles(false);
        set0.setDrawFilled(true);
        set0.setDrawValues(false);
        dataSets.add(set0);

        LineData routeData = new LineData(dataSets);
        routeChart.setData(routeData);
        styleChart(routeChart);
    }

    /**
     * The attack phase reads primaryGrid for both the peak and the raw grid.
     */
    private void updateLeftAttack() {
        double[][] matrix =leftAttackMatrix;
        leftMatrixView.setMAIN_MATRIX(leftAttackCells);
        leftMatrixView.setDimensions(matrix.length,matrix[0].length);
        leftMatrixView.setSingleWidth(matrix.length);
        leftMatrixView.invalidate();

        leftMaxX=CycleStatistics.frameProcessors.elementAt(leftIndex).primaryGrid.skeleton.x;
        leftMaxY=CycleStatistics.frameProcessors.elementAt(leftIndex).primaryGrid.skeleton.y;
        leftPressureFrame=CycleStatistics.frameProcessors.elementAt(leftIndex).primaryGrid.activeBounds;
        leftMatrix=CycleStatistics.frameProcessors.elementAt(leftIndex).primaryGrid.pressure;
    }

    private void updateRightAttack() {
        double[][] matrix =rightAttackMatrix;
        rightMatrixView.setMAIN_MATRIX(rightAttackCells);
        rightMatrixView.setDimensions(matrix.length,matrix[0].length);
        rightMatrixView.setSingleWidth(matrix.length);
        rightMatrixView.invalidate();

        rightMaxX=CycleStatistics.frameProcessors.elementAt(rightIndex).primaryGrid.skeleton.x;
        rightMaxY=CycleStatistics.frameProcessors.elementAt(rightIndex).primaryGrid.skeleton.y;
        rightPressureFrame=CycleStatistics.frameProcessors.elementAt(rightIndex).primaryGrid.activeBounds;
        rightMatrix=CycleStatistics.frameProcessors.elementAt(rightIndex).primaryGrid.pressure;
    }

    /**
     * The propulsion phase reads tertiaryGrid.
     */
    private void updateLeftPropulsion() {
        double[][] matrix =leftPropulsionMatrix;
        leftMatrixView.setMAIN_MATRIX(leftPropulsionCells);
        leftMatrixView.setDimensions(matrix.length,matrix[0].length);
        leftMatrixView.setSingleWidth(matrix.length);
        leftMatrixView.invalidate();

        leftMaxX=CycleStatistics.frameProcessors.elementAt(leftIndex).tertiaryGrid.skeleton.x;
        leftMaxY=CycleStatistics.frameProcessors.elementAt(leftIndex).tertiaryGrid.skeleton.y;
        leftPressureFrame=CycleStatistics.frameProcessors.elementAt(leftIndex).tertiaryGrid.activeBounds;
        leftMatrix=CycleStatistics.frameProcessors.elementAt(leftIndex).tertiaryGrid.pressure;
    }


    private void updateRightPropulsion() {
        double[][] matrix =rightPropulsionMatrix;
        rightMatrixView.setMAIN_MATRIX(rightPropulsionCells);
        rightMatrixView.setDimensions(matrix.length,matrix[0].length);
        rightMatrixView.setSingleWidth(matrix.length);
        rightMatrixView.invalidate();

        rightMaxX=CycleStatistics.frameProcessors.elementAt(rightIndex).tertiaryGrid.skeleton.x;
        rightMaxY=CycleStatistics.frameProcessors.elementAt(rightIndex).tertiaryGrid.skeleton.y;
        rightPressureFrame=CycleStatistics.frameProcessors.elementAt(rightIndex).tertiaryGrid.activeBounds;
        rightMatrix=CycleStatistics.frameProcessors.elementAt(rightIndex).tertiaryGrid.pressure;
    }


    /**
     * Places the centroid marker using ImageAnalyzer.centroid of leftMatrix within
     * leftPressureFrame, scaled like the peak pointer. A centroid x of 20 on 40 rows with
     * matrixHolderWidth 400 lands at 200 px before half the marker width is subtracted. The result
     * follows whichever phase was loaded last.
     */
    private void positionLeftCenter() {

        PointF center = ImageAnalyzer.centroid(leftMatrix, leftPressureFrame);

        fragment.leftBaricenterView.setX((float) (WifiConnector.matrixHolderWidth * (double) (center.x / leftMatrix.length) - fragment.leftBaricenterView.getWidth() / 2.0F));
        fragment.leftBaricenterView.setY((float) (WifiConnector.matrixHolderHeight * (double) (center.y / leftMatrix[0].length) - fragment.leftBaricenterView.getHeight() / 2.0F));
        fragment.leftBaricenterView.setVisibility(View.VISIBLE);
    }

    private void positionRightCenter() {
        PointF center = ImageAnalyzer.centroid(rightMatrix, rightPressureFrame);

        fragment.rightBaricenterView.setX((float) (WifiConnector.matrixHolderWidth * (double) (center.x / rightMatrix.length) - fragment.rightBaricenterView.getWidth() / 2.0F));
        fragment.rightBaricenterView.setY((float) (WifiConnector.matrixHolderHeight * (double) (center.y / rightMatrix[0].length) - fragment.rightBaricenterView.getHeight() / 2.0F));
        fragment.rightBaricenterView.setVisibility(View.VISIBLE);
    }

    /**
     * Publishes projectedCenters as topPoints and the raw grid's column and row counts as
     * cellCount and cellDepth. The right side writes bottomPoints, cellColumns and cellRows
     * instead.
     */
    private void setLeftOverallDimensions() {

        WifiConnector.topPoints = CycleStatistics.frameProcessors.elementAt(leftIndex).projectedCenters;
        WifiConnector.cellCount = leftMatrix[0].length;
        WifiConnector.cellDepth = leftMatrix.length;
        fragment.copCurveLeft.setVisibility(View.VISIBLE);
    }

    private void setRightOverallDimensions() {

        WifiConnector.bottomPoints = CycleStatistics.frameProcessors.elementAt(rightIndex).projectedCenters;
        WifiConnector.cellColumns = rightMatrix[0].length;
        WifiConnector.cellRows = rightMatrix.length;
        fragment.copCurveRight.setVisibility(View.VISIBLE);
    }


    /**
     * Phase variant: it writes the same sizes but sends projectedBounds to leftPoints. Both
     * variants write the same static cell counts, so the value from the latest call remains.
     */
    private void setLeftPhaseDimensions() {

        WifiConnector.leftPoints = CycleStatistics.frameProcessors.elementAt(leftIndex).projectedBounds;
        WifiConnector.cellCount = leftMatrix[0].length;
        WifiConnector.cellDepth = leftMatrix.length;
        fragment.copCurveLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the right side before the left, each only when its index is set. It needs leftMatrix
     * and rightMatrix already loaded.
     */
    public void positionPointers() {
        if (rightIndex != -1)
            positionRightPointer();

        if (leftIndex != -1)
            positionLeftPointer();


    }



    /**
     * A label at the full controls width stands for a scale of 600. The first call ignores labelX,
     * seeds scaleFactor from pixelSize and computes the position: pixelSize 200 with controlsWidth
     * 300 gives 100 px. Later calls go the other way: labelX 150 on a width of 300 sets
     * scaleFactor to 300. The label text shows the truncated integer.
     */
    public void updateScale(float labelX) {
        if (firstUpdate)
        {
            SessionState.scaleFactor = SessionState.pixelSize;
            labelX=(float)(SessionState.scaleFactor/600)*fragment.controlsWidth;
            firstUpdate=false;
        }
        else
            SessionState.scaleFactor=(labelX/ fragment.controlsWidth)* 600.0;
        matrixFormatter.setXLabel(labelX, String.valueOf((int) SessionState.scaleFactor));
    }

    /**
     * Restores the overall maps after a phase was shown, and with them the secondaryGrid peak and
     * bounds.
     */
    public void updateOverall() {
        if(rightIndex!=-1) {
            updateRightOverall();
        }
        if(leftIndex!=-1) {
            updateLeftOverall();
        }
    }

    /**
     * Must run before every other public method except updateScale and styleChart. The right side
     * takes CycleStatistics.leftReferenceIndex and the left side rightReferenceIndex, and the step
     * charts follow the same pairing. The overall map is shown last, so leftMatrix and rightMatrix
     * end up holding secondaryGrid data.
     */
    public void loadData() {

        rightIndex=CycleStatistics.leftReferenceIndex;
        leftIndex=CycleStatistics.rightReferenceIndex;
        // The duration field is given WifiConnector.lastUrl.
        fragment.durationValue.setText(WifiConnector.lastUrl);
        if(leftIndex!=-1) {
            //image processing to find the pixels matrix
            leftOverallMatrix = CycleStatistics.frameProcessors.elementAt(this.leftIndex).secondaryGrid.pressure;
            leftOverallMatrix = PlatformFileStore.transposeSubmatrix(leftOverallMatrix, leftOverallMatrix.length, leftOverallMatrix[0].length);
            leftOverallMatrix = matrixFormatter.interpolateRegion(leftOverallMatrix, stepSize, leftOverallMatrix.length, leftOverallMatrix[0].length);
            leftOverallCells = PressureCell.findCellsAbove(leftOverallMatrix);

            leftAttackMatrix = CycleStatistics.frameProcessors.elementAt(this.leftIndex).primaryGrid.pressure;
            leftAttackMatrix = PlatformFileStore.transposeSubmatrix(leftAttackMatrix, leftAttackMatrix.length, leftAttackMatrix[0].length);
            leftAttackMatrix = matrixFormatter.interpolateRegion(leftAttackMatrix, stepSize, leftAttackMatrix.length, leftAttackMatrix[0].length);
            leftAttackCells = PressureCell.findCellsAbove(leftAttackMatrix);


            leftSupportMatrix = CycleStatistics.frameProcessors.elementAt(this.leftIndex).quaternaryGrid.pressure;
            leftSupportMatrix = PlatformFileStore.transposeSubmatrix(leftSupportMatrix, leftSupportMatrix.length, leftSupportMatrix[0].length);
            leftSupportMatrix = matrixFormatter.interpolateRegion(leftSupportMatrix, stepSize, leftSupportMatrix.length, leftSupportMatrix[0].length);
            leftSupportCells = PressureCell.findCellsAbove(leftSupportMatrix);


            leftPropulsionMatrix = CycleStatistics.frameProcessors.elementAt(this.leftIndex).tertiaryGrid.pressure;
            leftPropulsionMatrix = PlatformFileStore.transposeSubmatrix(leftPropulsionMatrix, leftPropulsionMatrix.length, leftPropulsionMatrix[0].length);
            leftPropulsionMatrix = matrixFormatter.interpolateRegion(leftPropulsionMatrix, stepSize, leftPropulsionMatrix.length, leftPropulsionMatrix[0].length);
            leftPropulsionCells = PressureCell.findCellsAbove(leftPropulsionMatrix);

            drawLeftStepChart(fragment.leftGraph);
            updateLeftOverall();
        }
        if(rightIndex!=-1) {

            //image processing to find the pixels matrix
            rightOverallMatrix = CycleStatistics.frameProcessors.elementAt(this.rightIndex).secondaryGrid.pressure;
            rightOverallMatrix = PlatformFileStore.transposeSubmatrix(rightOverallMatrix, rightOverallMatrix.length, rightOverallMatrix[0].length);
            rightOverallMatrix = matrixFormatter.interpolateRegion(rightOverallMatrix, stepSize, rightOverallMatrix.length, rightOverallMatrix[0].length);
            rightOverallCells = PressureCell.findCellsAbove(rightOverallMatrix);

            rightAttackMatrix = CycleStatistics.frameProcessors.elementAt(this.rightIndex).primaryGrid.pressure;
            rightAttackMatrix = PlatformFileStore.transposeSubmatrix(rightAttackMatrix, rightAttackMatrix.length, rightAttackMatrix[0].length);
            rightAttackMatrix = matrixFormatter.interpolateRegion(rightAttackMatrix, stepSize, rightAttackMatrix.length, rightAttackMatrix[0].length);
            rightAttackCells = PressureCell.findCellsAbove(rightAttackMatrix);


            rightSupportMatrix = CycleStatistics.frameProcessors.elementAt(this.rightIndex).quaternaryGrid.pressure;
            rightSupportMatrix = PlatformFileStore.transposeSubmatrix(rightSupportMatrix, rightSupportMatrix.length, rightSupportMatrix[0].length);
            rightSupportMatrix = matrixFormatter.interpolateRegion(rightSupportMatrix, stepSize, rightSupportMatrix.length, rightSupportMatrix[0].length);
            rightSupportCells = PressureCell.findCellsAbove(rightSupportMatrix);


            rightPropulsionMatrix = CycleStatistics.frameProcessors.elementAt(this.rightIndex).tertiaryGrid.pressure;
            rightPropulsionMatrix = PlatformFileStore.transposeSubmatrix(rightPropulsionMatrix, rightPropulsionMatrix.length, rightPropulsionMatrix[0].length);
            rightPropulsionMatrix = matrixFormatter.interpolateRegion(rightPropulsionMatrix, stepSize, rightPropulsionMatrix.length, rightPropulsionMatrix[0].length);
            rightPropulsionCells = PressureCell.findCellsAbove(rightPropulsionMatrix);

            drawRightStepChart(fragment.rightGraph);
            updateRightOverall();
        }

    }


    /**
     * Sets black text on the legend, the x axis and both y axes, with a white background. The
     * final invalidate redraws the new data and colours.
     */
    public void styleChart(LineChart stancePieChart) {
        //set the text color for the chart legend
        stancePieChart.getLegend().setTextColor(context.getResources().getColor(R.color.black));
        stancePieChart.getXAxis().setTextColor(context.getResources().getColor(R.color.black));
        stancePieChart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.black));
        stancePieChart.getAxisRight().setTextColor(context.getResources().getColor(R.color.black));
        stancePieChart.setBackgroundColor(Color.WHITE);
        //refresh the chart
        stancePieChart.invalidate();
    }

    /**
     * Right then left, like the other phase switches. It needs loadData first because it reads the
     * matrices and cell lists built there.
     */
    public void updateSupport() {
        if (rightIndex != -1) {
            updateRightSupport();
        }
        if (leftIndex != -1) {
            updateLeftSupport();
        }
    }

    public void updateAttack() {
        if (rightIndex != -1) {
            updateRightAttack();
        }
        if (leftIndex != -1) {
            updateLeftAttack();
        }
    }
    public void updatePropulsion() {
        if (rightIndex != -1) {
            updateRightPropulsion();
        }
        if (leftIndex != -1) {
            updateLeftPropulsion();
        }
    }
    /**
     * Centroids follow the phase most recently loaded by an update method.
     */
    public void positionCenters() {
        if (rightIndex != -1) {
            positionRightCenter();
        }
        if (leftIndex != -1) {
            positionLeftCenter();
        }
    }
    /**
     * Overall and phase dimension calls write the same static cell counts and differ only in which
     * point set they publish.
     */
    public void setOverallDimensions() {
        if (rightIndex != -1) {
            setRightOverallDimensions();
        }
        if (leftIndex != -1) {
            setLeftOverallDimensions();
        }
    }

    public void setPhaseDimensions() {
        if (rightIndex != -1) {
            setRightPhaseDimensions();
        }
        if (leftIndex != -1) {
            setLeftPhaseDimensions();
        }
    }
}
