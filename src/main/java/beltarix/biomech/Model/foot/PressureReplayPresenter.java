/*
 * Replays recorded pressure frames from TrajectoryAnalyzer.frameList, one frame per step, on a
 * heat-map view, three marker views and a line chart. Each step transposes the frame's grid and
 * crops it around the frame's bounds with a five-cell margin. It then interpolates the crop onto
 * the matrix view, fills the text labels and places the markers in pixels relative to the crop's
 * origin. Steps come from playForward, playBackward or a Handler loop that reposts every two
 * seconds, and frameIndex and advancedPastZero carry the position between calls. Marker pixel
 * positions and a running flag are also written to static fields of WifiConnector.
 */
package beltarix.biomech.Model.foot;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.AngleCalc;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.StepData;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;

/**
 * Replays the recorded pressure frames on the matrix view and the chart, stepping forward or backward.
 */
public class PressureReplayPresenter {
    private final PressureMapLayout matrixController;
    /**
     * Bound to the constructing thread's Looper, so every playback step runs on that thread and
     * advanceFrame never overlaps itself.
     */
    private final Handler handler;
    /**
     * Current playback loop: startPlayback replaces it and cancelPending clears it, and the loop
     * reposts only while this field still refers to it.
     */
    private Runnable playbackRunnable;
    /**
     * Per-frame amplitudes of endPoint and centerPoint, filled once in setupChart.
     */
    private final Vector<Double> leftHistory = new Vector<>();
    private final Vector<Double> rightHistory = new Vector<>();
    /**
     * Read once at construction; the wrap back to frame 0 uses this count, not the list's current
     * size.
     */
    private final int frameCount;
    private final PressureViewHolder viewHolder;
    private final LinearLayout container;
    /**
     * Row and column counts of the last cropped frame; positionBarycenters divides by them, so
     * advanceFrame sets them before calling it.
     */
    private int matrixWidth;
    private int matrixHeight;
    /**
     * Frame to show next, kept as a float because the chart's Highlight takes a float x, and cast
     * to int for each list lookup.
     */
    private float frameIndex = 0;
    /**
     * Set when a forward step at frame 0 has already moved frameIndex to 1, so the following
     * forward step shows frame 1 instead of skipping to 2.
     */
    private boolean advancedPastZero = false;
    /**
     * Set to "forward" or "backward" before each advanceFrame call; any other value leaves
     * frameIndex where it is.
     */
    private String direction = "";

    /**
     * Fills the angle label and the chart immediately, so TrajectoryAnalyzer's frames and offset
     * arrays must already be populated.
     */
    public PressureReplayPresenter(PressureViewHolder holder, View matrixLayer, TextView graphLayer, LinearLayout containerLayout) {
        viewHolder = holder;
        container = containerLayout;
        matrixController = new PressureMapLayout(matrixLayer, graphLayer);
        handler = new Handler();
        frameCount = TrajectoryAnalyzer.frameList.size();
        showAngle();
        setupChart();
    }

    /**
     * endPoint feeds the left column and centerPoint the right: amplitude is shown as the maximum,
     * duration as the average, both to one decimal, and count divided by ten as the sensor count.
     */
    private void updateLabels(StepData group) {
        viewHolder.maxPressLeftValue.setText(String.format(Locale.getDefault(), "%.1f", group.endPoint.amplitude));
        viewHolder.maxPressRightValue.setText(String.format(Locale.getDefault(), "%.1f", group.centerPoint.amplitude));
        viewHolder.avgPressLeftValue.setText(String.format(Locale.getDefault(), "%.1f", group.endPoint.duration));
        viewHolder.avgPressRightValue.setText(String.format(Locale.getDefault(), "%.1f", group.centerPoint.duration));
        viewHolder.numSensorsLeftValue.setText(String.valueOf(group.endPoint.count / 10));
        viewHolder.numSensorsRightValue.setText(String.valueOf(group.centerPoint.count / 10));
    }

    /**
     * Moves an index five cells back for the crop margin only when it is above five: 8 becomes 3,
     * while 5 and 3 stay as they are, so a non-negative index stays non-negative.
     */
    private int offsetDownByFive(int i) {
        if (i > 5) {
            i -= 5;
        }
        return i;
    }

    /**
     * Moves an index five cells forward only while it stays below the limit minus five: with a
     * limit of 20, 10 becomes 15 but 16 stays 16.
     */
    private int offsetUpByFive(int i, int i1) {
        if (i < i1 - 5) {
            i += 5;
        }
        return i;
    }

    /**
     * Reads data[c][r] into a result sized with data's row and column counts swapped.
     */
    private double[][] transposeAndCrop(double[][] data, Bounds bounds) {
        // After the transpose, bounds.left and bounds.right index rows and bounds.top and
        // bounds.bottom index columns, so the row origin comes from left and the column origin
        // from top.
        int x = bounds.top;
        int y = bounds.left;
        double[][] dataNew = new double[data[0].length][data.length];
        for (int r = 0; r < data[0].length; r++) {
            for (int c = 0; c < data.length; c++) {
                dataNew[r][c] = data[c][r];
            }
        }
        // The crop uses the padded minRow/minColumn as its origin, so positionBarycenters is given
        // the same padded origin.
        return cropMatrix(y, x, dataNew, bounds);
    }

    /**
     * Clearing the field as well as the queue stops a loop even when called from inside its own
     * run, because the runnable reposts only while the field still points to it.
     */
    private void cancelPending() {
        handler.removeCallbacks(playbackRunnable);
        playbackRunnable = null;
    }

    /**
     * Removes only the queued post; the field keeps its runnable.
     */
    private void cancelScheduled() {
        handler.removeCallbacks(playbackRunnable);
    }

    private void cancelRunnable() {
        handler.removeCallbacks(playbackRunnable);
    }

    /**
     * Moves frameIndex one step in the current direction, then renders that frame; frameList must
     * hold at least one frame, since elementAt throws otherwise.
     */
    private void advanceFrame() {
        // At the last frame, the loop is stopped and the index wraps to 0 in either direction, so
        // the step after the end shows frame 0 again.
        if ((int) frameIndex == frameCount - 1) {
            cancelPending();
            frameIndex = 0;
        }

        // Frame 0 is never moved here: backward at 0 shows frame 0 again, and forward at 0 is
        // handled after rendering. Forward run from 0: show 0 and set the index to 1 with the
        // flag; the next call skips the increment and shows 1; the call after that shows 2.
        if (frameIndex != 0) {
            if (direction.equals("backward")) {
                frameIndex -= 1;
            } else if (direction.equals("forward") && !advancedPastZero) {
                frameIndex += 1;
            }
        }
        advancedPastZero = false;

        // The same crop is shown and measured into matrixHeight and matrixWidth, so the marker
        // positions below are relative to the region on screen.
        double[][] matrix = transposeAndCrop(TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).values, TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).bounds);
        viewHolder.matrixView.setMatrix(matrixController.interpolateRegion(matrix, 5, matrix.length, matrix[0].length), 5);
        matrixHeight = matrix.length;
        matrixWidth = matrix[0].length;
        updateLabels(TrajectoryAnalyzer.frameList.elementAt((int) frameIndex));
        positionBarycenters(
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).origin.x,
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).origin.y,
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).anchor.x,
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).anchor.y,
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).target.x,
                TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).target.y,
                offsetDownByFive(TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).bounds.left),
                offsetDownByFive(TrajectoryAnalyzer.frameList.elementAt((int) frameIndex).bounds.top)
        );
        // Highlights x = frameIndex on data set 0 without firing the chart's selection listener.
        Highlight h = new Highlight(frameIndex, frameIndex, 0);
        viewHolder.chart.highlightValue(h, false);

        if (frameIndex == 0 && direction.equals("forward")) {
            frameIndex += 1;
            advancedPastZero = true;
        }
    }

    /**
     * The lint suppression covers the concatenated, untranslated label text.
     */
    @SuppressLint("SetTextI18n")
    private void showAngle() {
        double val = AngleCalc.computeAngle();
        viewHolder.angleValue.setText("Angle: " + String.format(Locale.getDefault(), "%.1f", val) + "°");
    }

    private void setupChart() {

        // Stores each frame's endPoint and centerPoint amplitudes in the history vectors; the
        // chart below plots the offset arrays instead.
        if (TrajectoryAnalyzer.frameList.size() > 0) {
            for (int i = 0; i < TrajectoryAnalyzer.frameList.size(); i++) {
                leftHistory.add(TrajectoryAnalyzer.frameList.get(i).endPoint.amplitude);
                rightHistory.add(TrajectoryAnalyzer.frameList.get(i).centerPoint.amplitude);
            }
        }

        List<Entry> dataSets1 = new ArrayList<>();
        List<Entry> dataSets2 = new ArrayList<>();
        List<Entry> dataSets3 = new ArrayList<>();
        // Plots yOffsets, zOffsets and xOffsets as the Left, Right and Center lines, with each
        // point's x being its array index.
        int datasetSize = TrajectoryAnalyzer.yOffsets.length;
        int datasetSize2 = TrajectoryAnalyzer.zOffsets.length;
        int datasetSize3 = TrajectoryAnalyzer.xOffsets.length;

        for (int i = 0; i < datasetSize; i++) {
            double val = TrajectoryAnalyzer.yOffsets[i];
            dataSets1.add(new Entry(i, (float) val));
        }

        // Labels are sized by zOffsets and read from frameCounts at the same index, so frameCounts
        // must be at least that long; IndexAxisValueFormatter then shows labels[i] at x = i.
        String[] labels = new String[datasetSize2];
        for (int i = 0; i < datasetSize2; i++) {
            double val = TrajectoryAnalyzer.zOffsets[i];
            dataSets2.add(new Entry(i, (float) val));
            DateHelper dateHelper = new DateHelper();
            labels[i] = dateHelper.formatMillisAsTime(TrajectoryAnalyzer.frameCounts[i]);
        }

        for (int i = 0; i < datasetSize3; i++) {
            double val = TrajectoryAnalyzer.xOffsets[i];
            dataSets3.add(new Entry(i, (float) val));
        }

        ArrayList<ILineDataSet> dataSet = new ArrayList<>();

        LineDataSet lineDataSet1 = new LineDataSet(dataSets1, "Left");
        lineDataSet1.setColor(Color.RED);
        lineDataSet1.setDrawCircles(false);
        dataSet.add(lineDataSet1);

        LineDataSet lineDataSet2 = new LineDataSet(dataSets2, "Right");
        lineDataSet2.setColor(Color.BLUE);
        lineDataSet2.setDrawCircles(false);
        dataSet.add(lineDataSet2);

        LineDataSet lineDataSet3 = new LineDataSet(dataSets3, "Center");
        lineDataSet3.setColor(Color.GREEN);
        lineDataSet3.setDrawCircles(false);
        dataSet.add(lineDataSet3);

        LineData lineData = new LineData(dataSet);
        viewHolder.chart.setData(lineData);

        viewHolder.chart.getLegend().setTextColor(viewHolder.context.getResources().getColor(R.color.white));

        viewHolder.chart.getXAxis().setTextColor(viewHolder.context.getResources().getColor(R.color.white));

        viewHolder.chart.getAxisLeft().setTextColor(viewHolder.context.getResources().getColor(R.color.white));

        viewHolder.chart.getAxisRight().setTextColor(viewHolder.context.getResources().getColor(R.color.white));

        viewHolder.chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));

        // Forces a redraw with the new data and colours.
        viewHolder.chart.invalidate();

    }

    /**
     * Converts grid coordinates to pixels inside baricentersHolder by subtracting the crop origin,
     * dividing by the crop size and multiplying by the holder size. Example: barX 10 with
     * leftColumn 3 and a 15-column crop gives 7/15, so 140 px in a 300 px wide holder.
     */
    private void positionBarycenters(float barX, float barY, float leftX, float leftY,
                                     float rightX, float rightY, int topRow, int leftColumn) {
        double relX = (barX - leftColumn) / (double) matrixWidth;
        double relY = (barY - topRow) / (double) matrixHeight;
        double maxX = viewHolder.baricentersHolder.getWidth();
        double maxY = viewHolder.baricentersHolder.getHeight();
        viewHolder.baricenter2.setX((float) (maxX * relX));
        viewHolder.baricenter2.setY((float) (maxY * relY));

        double relLeftX = (leftX - leftColumn) / (double) matrixWidth;
        double relLeftY = (leftY - topRow) / (double) matrixHeight;
        viewHolder.baricenterLeft2.setX((float) (this.viewHolder.baricentersHolder.getWidth() * relLeftX));
        // The left marker's pixel x and y are also copied to WifiConnector.focusX and focusY, and
        // the right marker's to depthOffset and scaleX.
        WifiConnector.focusX = (float) (this.viewHolder.baricentersHolder.getWidth() * relLeftX);
        viewHolder.baricenterLeft2.setY((float) (this.viewHolder.baricentersHolder.getHeight() * relLeftY));
        WifiConnector.focusY = (float) (this.viewHolder.baricentersHolder.getHeight() * relLeftY);

        double relRightX = (rightX - leftColumn) / (double) matrixWidth;
        double relRightY = (rightY - topRow) / (double) matrixHeight;
        viewHolder.baricenterRight2.setX((float) (this.viewHolder.baricentersHolder.getWidth() * relRightX));
        WifiConnector.depthOffset = (float) (this.viewHolder.baricentersHolder.getWidth() * relRightX);
        viewHolder.baricenterRight2.setY((float) (this.viewHolder.baricentersHolder.getHeight() * relRightY));
        WifiConnector.scaleX = (float) (this.viewHolder.baricentersHolder.getHeight() * relRightY);

        this.viewHolder.baricenter2.setVisibility(View.VISIBLE);
        this.viewHolder.baricenterLeft2.setVisibility(View.VISIBLE);
        viewHolder.baricenterRight2.setVisibility(View.VISIBLE);
        // Cleared again by stopPlayback and hideBarycenters.
        WifiConnector.isRunning = true;
    }

    public void playForward() {
        direction = "forward";
        advanceFrame();
    }

    public void playBackward() {
        direction = "backward";
        advanceFrame();
    }

    /**
     * Maps a position along the container onto a 0–600 scale: v = 150 in a 300 px wide container
     * gives 300. The result goes to SessionState.scaleFactor and, truncated to int, into the map
     * layout's x label.
     */
    public void seekTo(float v) {
        float time = v;
        int width = container.getWidth();
        double relShift = (time / width) * 600.0;
        SessionState.scaleFactor = relShift;
        matrixController.setXLabel(v, String.valueOf((int) relShift));
    }

    /**
     * The first frame appears only after the first 2000 ms delay, not at once.
     */
    public void startPlayback() {
        this.viewHolder.baricenter2.setVisibility(View.VISIBLE);
        this.viewHolder.baricenterLeft2.setVisibility(View.VISIBLE);
        this.viewHolder.baricenterRight2.setVisibility(View.VISIBLE);
        // The runnable reposts itself every 2000 ms, forcing forward direction, until playback
        // is stopped or restarted.
        handler.removeCallbacks(playbackRunnable);
        playbackRunnable = new Runnable() {
            @Override
            public void run() {
                direction = "forward";
                advanceFrame();
                // The identity check ends this chain once the field is replaced or cleared,
                // including by cancelPending when the last frame is reached.
                if (playbackRunnable == this) {
                    handler.postDelayed(this, 2000);
                }
            }
        };
        handler.postDelayed(playbackRunnable, 2000);
    }

    /**
     * Removes the queued step but leaves playbackRunnable set; a later startPlayback builds a
     * fresh runnable.
     */
    public void stopPlayback() {
        cancelScheduled();
        WifiConnector.isRunning = false;
    }

    /**
     * Copies rows offsetDownByFive(y) to offsetUpByFive(bounds.right, rows) and columns
     * offsetDownByFive(x) to offsetUpByFive(bounds.bottom, columns), both ends inclusive. The
     * block size comes from bounds while the copy starts at y and x, so these must equal
     * bounds.left and bounds.top, as transposeAndCrop passes them.
     */
    public double[][] cropMatrix(int y, int x, double[][] matrix, Bounds bounds) {
        int y2;
        int x2;
        int top = offsetDownByFive(y);
        int left = offsetDownByFive(x);
        int bottom = offsetUpByFive(bounds.right, matrix.length);
        int rowFrom = offsetDownByFive(bounds.left);
        int colFrom = offsetDownByFive(bounds.top);
        int right = offsetUpByFive(bounds.bottom, matrix[0].length);
        // Example on a 40 x 30 grid with bounds left 10, right 20, top 3, bottom 12: rows 5 to 25
        // give 21 rows, and columns 3 to 17 give 15 columns, since a top of 3 gets no margin.
        y2 = bottom - rowFrom + 1;
        x2 = right - colFrom + 1;
        double[][] data = new double[y2][x2];
        for (int i = 0; i < y2; i++) {
            if (x2 >= 0) {
                System.arraycopy(matrix[i + top], left, data[i], 0, x2);
            }
        }

        return data;
    }

    /**
     * Hides all three markers, clears the running flag and drops any queued playback step.
     */
    public void hideBarycenters() {
        this.viewHolder.baricenter2.setVisibility(View.INVISIBLE);
        this.viewHolder.baricenterLeft2.setVisibility(View.INVISIBLE);
        viewHolder.baricenterRight2.setVisibility(View.INVISIBLE);
        WifiConnector.isRunning = false;
        cancelRunnable();
    }
}
