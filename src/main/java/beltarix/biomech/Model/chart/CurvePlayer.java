/*
 * Steps through the per-frame pressure matrices of up to two recorded sides, using frame data read
 * from CycleStatistics.frameProcessors. Each step crops and filters one frame into a matrix view
 * and mirrors the frame's positions into static WifiConnector fields. It also resizes the video
 * curve views. The constructor builds a shared line chart of both force curves. After
 * startPlayback, Handler ticks advance each side every 150 ms until stopPlayback, and playForward
 * or playBackward move one frame on demand. The class and WifiConnector share state through the
 * static fields and the isLoaded and isDirty flags.
 */
package beltarix.biomech.Model.chart;

import android.graphics.Color;
import android.os.Handler;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import beltarix.biomech.GraphicPressureLibrary.DynamicVideoCurve_Left;
import beltarix.biomech.GraphicPressureLibrary.DynamicVideoCurve_Right;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.MatrixCropper;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.acquisition.CycleStatistics;
import app.device.Bounds;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;

public class CurvePlayer {
    private final ChartViewHolder host;
    private final DynamicVideoCurve_Left leftChart;
    private final DynamicVideoCurve_Right rightChart;
    private final MatrixCropper leftSmoother;
    private final MatrixCropper rightSmoother;
    private final int leftIndex;
    private final int rightIndex;
    /**
     * Smoothing window passed to both croppers; each side has its own cropper, so their bounds are
     * kept apart.
     */
    private final int windowSize = 10;
    /**
     * Shared by both chart setups: the right setup appends to the list the left one filled, so the
     * chart ends up showing both curves.
     */
    private final ArrayList<ILineDataSet> dataSets;
    private final Handler rightHandler;
    private final Handler leftHandler;
    private final PressureMapLayout mapLayout;
    private boolean firstFrame;
    /**
     * Set by every entry point before a step; only "forward" and "backward" change a position, and
     * any other value leaves it where it is.
     */
    private String direction = "";
    private float leftPosition = 0f;
    private float rightPosition = 0f;
    private int leftCount = 0;
    private int rightCount = 0;
    private Runnable leftTick;
    private Runnable rightTick;

    public CurvePlayer(ChartViewHolder host) {
        this.host = host;
        leftChart = host.leftVideoCurve;
        rightChart = host.rightVideoCurve;
        // The indices are swapped on purpose: the right side reads leftReferenceIndex and the left
        // side reads rightReferenceIndex. A value of -1 means that side has no data, and every
        // later step on that side is skipped.
        rightIndex = CycleStatistics.leftReferenceIndex;
        leftIndex = CycleStatistics.rightReferenceIndex;
        WifiConnector.retryCount = rightIndex;
        WifiConnector.plateIndex = leftIndex;

        mapLayout = new PressureMapLayout(host.separatorView, host.headerText);
        leftSmoother = new MatrixCropper(mapLayout, windowSize);
        rightSmoother = new MatrixCropper(mapLayout, windowSize);
        dataSets = new ArrayList<>();

        if (leftIndex != -1) {
            setupLeftChart();
        }
        if (rightIndex != -1) {
            setupRightChart();
        }

        // Each Handler binds to the looper of the constructing thread, which is where the ticks
        // later run.
        leftHandler = new Handler();
        rightHandler = new Handler();

        firstFrame = true;
        // Both flags start cleared; advanceLeft sets isLoaded and advanceRight sets isDirty once a
        // frame is shown.
        WifiConnector.isDirty = false;
        WifiConnector.isLoaded = false;
    }

    private void stopLeftTicks() {
        leftHandler.removeCallbacks(leftTick);
    }

    private void stopRightTicks() {
        rightHandler.removeCallbacks(rightTick);
    }

    private void advanceLeft() {
        // Position 0 is never moved here, so backward stops at the first frame. Forward leaves 0
        // alone, and the bump after the highlight moves it to 1 instead.
        if (leftPosition != 0) {
            if (direction.equals("backward"))
                leftPosition--;
            else if (direction.equals("forward"))
                leftPosition++;
        }

        // Reaching the last index wraps to 0 before drawing, so with leftCount 5 the frames shown
        // cycle 0, 2, 3, 0. Frame 1 is passed over because the forward bump below and the
        // increment above both act.
        if ((int) leftPosition == leftCount - 1) {
            leftPosition = 0;
        }

        Bounds bounds = CycleStatistics.frameProcessors.elementAt(leftIndex).bounds;
        double[][] pressures = CycleStatistics.frameProcessors.elementAt(leftIndex).samples.elementAt((int) leftPosition).matrixA;
        double[][] pressureMap = leftSmoother.cropAndFilter(pressures, bounds);
        host.leftMatrixView.setMatrix(pressureMap, 10);

        WifiConnector.snapshotPoints = CycleStatistics.frameProcessors.elementAt(leftIndex).projectedCenters;
        WifiConnector.centerPoint = CycleStatistics.frameProcessors.elementAt(leftIndex).samples.elementAt(0).position;
        WifiConnector.lastPoint = CycleStatistics.frameProcessors.elementAt(leftIndex).samples.elementAt((int) leftPosition).position;
        WifiConnector.dragDistance = leftPosition;
        WifiConnector.isLoaded = true;

        // Highlights the x equal to the frame index on data set 0 without firing listeners; only
        // the left side drives the chart marker.
        Highlight entry = new Highlight(leftPosition, leftPosition, 0);
        host.lineChart.highlightValue(entry, false);

        if (leftPosition == 0 && direction.equals("forward"))
            leftPosition++;

        // Reuses bounds for the cropper's bounds after cropAndFilter, not the processor's raw
        // bounds, so the curve view matches the cropped matrix.
        bounds = leftSmoother.getBounds();
        leftChart.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        leftChart.invalidate();
    }

    private void advanceRight() {
        if (rightPosition != 0) {
            if (direction.equals("backward"))
                rightPosition--;
            else if (direction.equals("forward"))
                rightPosition++;
        }

        if ((int) rightPosition == rightCount - 1) {
            rightPosition = 0;
        }

        Bounds bounds = CycleStatistics.frameProcessors.elementAt(rightIndex).bounds;
        double[][] pressures = CycleStatistics.frameProcessors.elementAt(rightIndex).samples.elementAt((int) rightPosition).matrixA;
        double[][] pressureMap = rightSmoother.cropAndFilter(pressures, bounds);
        host.rightMatrixView.setMatrix(pressureMap, 10);

        // Grid dimensions come from peakGrid: the row count goes to historyLimit and the first
        // row's length goes to historySize.
        WifiConnector.historySize = CycleStatistics.frameProcessors.elementAt(rightIndex).peakGrid[0].length;
        WifiConnector.historyLimit = CycleStatistics.frameProcessors.elementAt(rightIndex).peakGrid.length;
        WifiConnector.historyPoints = CycleStatistics.frameProcessors.elementAt(rightIndex).projectedCenters;
        WifiConnector.startPoint = CycleStatistics.frameProcessors.elementAt(rightIndex).samples.elementAt(0).position;
        WifiConnector.endPoint = CycleStatistics.frameProcessors.elementAt(rightIndex).samples.elementAt((int) rightPosition).position;

        // Unlike advanceLeft, the bump happens before dragAngle is stored, so WifiConnector sees 1
        // rather than 0 on the first forward step.
        if (rightPosition == 0.0 && direction.equals("forward"))
            rightPosition++;

        WifiConnector.dragAngle = rightPosition;
        WifiConnector.isDirty = true;

        bounds = rightSmoother.getBounds();
        rightChart.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        rightChart.invalidate();
    }

    //remove errant data
    private double[] despike(double[] ary1) {
        // Works on the caller's array in place, so the CycleStatistics curve itself is changed.
        // Each middle sample is replaced by its neighbours' mean when its jump from either
        // neighbour is more than twice the gap between those neighbours. Example: 0, 10, 0 gives d
        // = 0 and d1 = -10, so 10 becomes 0, while 0, 1, 2 is left as it is. Arrays shorter than 3
        // are returned unchanged.
        for (int i = 2; i < ary1.length; i++) {
            double d = ary1[i - 2] - ary1[i];
            double d1 = ary1[i - 2] - ary1[i - 1];
            double d2 = ary1[i] - ary1[i - 1];

            if (Math.abs(d1) > Math.abs(2 * d) || Math.abs(d2) > Math.abs(2 * d))
                ary1[i - 1] = (ary1[i - 2] + ary1[i]) / 2;
        }
        return ary1;
    }

    //create initial curve
    private void setupLeftChart() {
        List<Entry> lineData = new ArrayList<>();
        double[] corrected_left = despike(CycleStatistics.rightForceCurve);
        String[] xAxesLabel = new String[corrected_left.length];
        for (int i = 0; i < xAxesLabel.length; i++) {
            lineData.add(new Entry(i, (float) corrected_left[i]));
            // Expects segmentLabels to be at least as long as the curve; each label is a
            // millisecond value formatted as a time.
            xAxesLabel[i] = new DateHelper().formatMillisAsTime(CycleStatistics.segmentLabels[i]);
        }

        LineDataSet dataSet_1 = new LineDataSet(lineData, "Left");
        dataSet_1.setColor(Color.RED);
        dataSet_1.setDrawCircles(false);

        dataSets.add(dataSet_1);

        final LineData data = new LineData(dataSets);
        host.lineChart.setData(data);

        host.lineChart.getLegend().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getXAxis().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getAxisLeft().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getAxisRight().setTextColor(host.context.getResources().getColor(R.color.white));

        // Only the left setup installs axis labels, and the right setup runs afterwards without
        // replacing them.
        host.lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxesLabel));
        host.lineChart.invalidate();
    }

    private void setupRightChart() {
        List<Entry> lineData = new ArrayList<>();
        double[] corrected_right = despike(CycleStatistics.leftForceCurve);
        String[] xAxesLabel = new String[corrected_right.length];
        for (int i = 0; i < xAxesLabel.length; i++) {
            lineData.add(new Entry(i, (float) corrected_right[i]));

            if (leftIndex == -1)
                xAxesLabel[i] = String.valueOf(i);
        }

        LineDataSet dataSet_2 = new LineDataSet(lineData, "Right");
        dataSet_2.setColor(Color.BLUE);
        dataSet_2.setDrawCircles(false);

        dataSets.add(dataSet_2);

        // Rebuilt from the shared list, so when the left side exists both curves are drawn.
        final LineData data = new LineData(dataSets);
        host.lineChart.setData(data);

        host.lineChart.getLegend().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getXAxis().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getAxisLeft().setTextColor(host.context.getResources().getColor(R.color.white));
        host.lineChart.getAxisRight().setTextColor(host.context.getResources().getColor(R.color.white));

        host.lineChart.invalidate();
    }

    public void playForward() {
        direction = "forward";

        // One manual step per side, right before left; both sides share one direction field.
        if (rightIndex != -1)
            advanceRight();
        if (leftIndex != -1)
            advanceLeft();
    }

    public void playBackward() {
        direction = "backward";

        if (rightIndex != -1)
            advanceRight();
        if (leftIndex != -1)
            advanceLeft();
    }

    public void showTime(float timeValue) {
        // On the first call the argument is ignored. The scale comes from pixelSize, and the label
        // position is derived as scaleFactor / 600 × layoutWidth. Later calls invert this, so
        // timeValue 300 with layoutWidth 1200 gives a scale of 150.
        if (firstFrame) {
            SessionState.scaleFactor = SessionState.pixelSize;
            timeValue = (float) (SessionState.scaleFactor / 600.0) * host.layoutWidth;
            firstFrame = false;
        } else {
            SessionState.scaleFactor = 600 * (double) (timeValue / host.layoutWidth);
        }

        mapLayout.setXLabel(timeValue, String.valueOf((int) SessionState.scaleFactor));
    }

    public void startPlayback() {
        // Counts are refreshed on every start, while positions are kept, so a start after pause
        // resumes where it stopped.
        if (leftIndex != -1)
            leftCount = CycleStatistics.frameProcessors.elementAt(leftIndex).samples.size();
        if (rightIndex != -1)
            rightCount = CycleStatistics.frameProcessors.elementAt(rightIndex).samples.size();

        // Pending ticks are cleared before the runnables are replaced; otherwise an old chain
        // would keep reposting itself alongside the new one.
        stopLeftTicks();
        stopRightTicks();
        leftTick = new Runnable() {
            @Override
            public void run() {
                // Forces forward on every tick, overriding any direction left by playBackward.
                direction = "forward";
                advanceLeft();
                leftHandler.postDelayed(this, 150);
            }
        };
        rightTick = new Runnable() {
            @Override
            public void run() {
                direction = "forward";
                advanceRight();
                rightHandler.postDelayed(this, 150);
            }
        };

        if (rightIndex != -1)
            rightHandler.postDelayed(rightTick, 150);
        if (leftIndex != -1)
            leftHandler.postDelayed(leftTick, 150);
    }

    /**
     * Positions and counts are left untouched, so only the timers and flags are reset.
     */
    public void stopPlayback() {
        // The loaded and dirty flags are cleared right away, and the pending ticks are removed
        // on the calling thread.
        WifiConnector.isLoaded = false;
        WifiConnector.isDirty = false;

        if (leftIndex != -1 )
            stopLeftTicks();

        if (rightIndex != -1)
            stopRightTicks();

    }

    /**
     * Same as stopPlayback; pausing and stopping keep the same frame position.
     */
    public void pause() {
        stopPlayback();
    }
}
