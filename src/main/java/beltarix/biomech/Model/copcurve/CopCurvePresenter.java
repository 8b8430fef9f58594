/*
 * Drives an insole pressure review screen from recorded session data. It turns the left and right
 * summed pressure grids into interpolated heat maps, draws a two-series line chart with
 * elapsed-time labels, places peak, centre-of-pressure and time markers, and sizes the load-share
 * bars. When the user confirms a slider range or the full range, it re-averages the trials,
 * rewrites the session file, and renames and queues that file for upload. Most state lives in the
 * static fields of SessionState, SampleStats and SensorFrameStats, which these methods read and
 * write directly. Call setBinding before setModel, because setModel draws into the bound views;
 * setModel must run before any handler that uses model or SessionState.startTime.
 */
package beltarix.biomech.Model.copcurve;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import beltarix.biomech.GraphicPressureLibrary.PressureCell;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.SensorFrameStats;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.FileFormatter;
import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Model.device.RecalculateClient;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

public class CopCurvePresenter {

    /**
     * Scale factor used in three places: for grid interpolation, as the matrix views' graphic
     * multiplication, and as the divisor in onCopChecked. Keep all three equal so the curves line
     * up with the drawn cells.
     */
    private final int multiplication = 13;

    /**
     * Null until setBinding runs, so every method that reads it needs setBinding called first.
     */
    private InsolViews binding;

    /**
     * Cells of the interpolated left grid returned by findCellsAbove; replaced on each
     * updateMatrixViews call.
     */
    ArrayList<PressureCell> mainMatrix = new ArrayList<>();

    /**
     * Right-foot counterpart of mainMatrix, refreshed at the same time.
     */
    ArrayList<PressureCell> secondMatrix = new ArrayList<>();

    /**
     * Divides the insole width when placing peak markers, and is passed to SensorFrameStats.
     */
    int xDivisions = 6; // columns

    /**
     * Starts at 15 for the constructor's graphBuilder; setModel replaces it with
     * SampleStats.rowCount before any marker is placed.
     */
    int yDivisions = 15; // rows

    /**
     * Built in setBinding around the start and end markers and their labels; the marker-move
     * handlers and showFullRange reposition it.
     */
    private PressureMapLayout overlay;

    public Handler handler;
    private final ChartPanel activity;

    /**
     * Lets onCursorMoved seed the colour-scale cursor from the session peak exactly once.
     */
    private boolean firstRun;

    /**
     * Builds the colour-scale labels and interpolates pressure grids; setModel updates its row
     * count to match the loaded data.
     */
    PressureMapLayout graphBuilder;

    private SampleStats model;

    /**
     * new Handler() binds to the calling thread's Looper, so construct this on a thread that has
     * one. The grid builder starts with the default 15 rows and 6 columns before any data is
     * known.
     */
    public CopCurvePresenter(ChartPanel activity) {
        this.activity = activity;
        handler = new Handler();
        firstRun = true;
        graphBuilder = new PressureMapLayout(activity.graphHolder, activity.colorHolder, activity.context, yDivisions, xDivisions);
        graphBuilder.createLabels();
    }

    /**
     * Escapes only spaces, so a name such as "A B.txt" becomes "A%20B.txt"; other characters are
     * left as they are.
     */
    private String encodeSpaces(String name) {
        return name.replace(" ", "%20");
    }

    /**
     * Turns the slider pixel positions into fractions of the plot width. For example, with width
     * 500 and a left slider at 125 the result is 0.25; a right slider at 600 gives 1.2, which is
     * reset to 1. Out-of-range values fall back to the full range: 0 on the left, 1 on the right.
     */
    private double[] getNormalizedPosition() {
        double left = (double) SessionState.leftSliderX / binding.plotArea.getWidth();
        double right = (double) SessionState.rightSliderX / binding.plotArea.getWidth();

        if (left < 0 || left > 1) left = 0;

        if (right > 1 || right < 0) right = 1;

        return new double[]{left, right};
    }

    /**
     * Needs the stored file name to have at least four space-separated parts. Part 3 minus its
     * extension becomes the code, parts 1 and 2 the start and end times. For example, "N S E
     * C.txt" saved at date D, time T becomes "N S E C D_T.txt".
     */
    private void saveAndUploadFile() {

        Time time = new Time();

        time.setToNow();

        String timestamp = time.format("%Y-%m-%d %H-%M-%S");

        // The format string puts a single space between the date and the time, so the split yields
        // exactly two parts, later joined with an underscore.
        String[] parts = timestamp.split(" ");

        // get previous name of the file
        String fileName = activity.preferences.getString("fileName", "");

        String[] file = fileName.split(" ");

        String code = file[3].split("\\.")[0];

        String newFileName = file[0] + " " + file[1] + " " + file[2] + " " + code + " " + parts[0] + "_" + parts[1] + ".txt";

        StorageDirectories storageDirectories = new StorageDirectories();

        File root = storageDirectories.ensureDirectory(storageDirectories.getInsoleDirectory());

        File oldFile = new File(root, fileName);

        File newFile = new File(root, newFileName);

        // rename to the new timestamped name
        if (oldFile.exists()) {

            // The rename runs only when the old file exists. Either way, newFile's path is the one
            // stored and sent for upload below.
            oldFile.renameTo(newFile);

        }

        // start and end times of the file
        String startTime = file[1].replace("-", ":");

        String endTime = file[2].replace("-", ":");

        // calculate the duration of the file
        double rawTime = new DateHelper().timeDifferenceSeconds(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1));

        String duration = new DateHelper().formatMillisAsTime((int) rawTime);

        // store the new file name
        activity.preferences.edit().putString("fileName", newFileName).apply();

        new RecalculateClient(activity.context, newFileName).checkRecalculateDate(code);

        // upload only when enabled in the preferences
        if (activity.preferences.getBoolean("upload", true)) {

            // The user id comes from preferences and falls back to -1 when missing.
            ExamRecord examRecord = new ExamRecord(newFileName, newFile.toString(), startTime, endTime,
                    duration, "-1", String.valueOf(activity.preferences.getInt("userId", -1)),
                    "-1", "Insol", "n/a", "/Insol", "-1", "send", 3);

            new UploadQueue(activity.context, examRecord).uploadFiles();

        }

    }

    /**
     * Shows both load-share percentages rounded to two decimals and scales each bar's height by
     * them. For example, percentA 62.345 becomes 62.35, then 0.6235, and a bar height of 400 gives
     * 249 pixels. The bar widths stay unchanged.
     */
    private void updateLayoutSizes() {

        activity.leftPercentText.setText(String.valueOf(roundTwoDecimals(SampleStats.percentA)));

        activity.rightPercentText.setText(String.valueOf(roundTwoDecimals(SampleStats.percentB)));

        double leftPercentExpr = roundTwoDecimals(SampleStats.percentA) / 100.0;

        double rightPercentExpr = roundTwoDecimals(SampleStats.percentB) / 100.0;

        activity.leftRedBar.setLayoutParams(new LinearLayout.LayoutParams(SessionState.leftBarWidth, (int) (SessionState.leftBarHeight * leftPercentExpr)));

        activity.rightBlueBar.setLayoutParams(new LinearLayout.LayoutParams(SessionState.rightBarWidth, (int) (SessionState.rightBarHeight * rightPercentExpr)));

    }

    /**
     * Shows the selected duration and both time labels, and moves the markers to their stored x
     * positions.
     */
    private void updateCursorLabels() {

        Double deltaSeconds = new DateHelper().timeDifferenceSeconds(SessionState.startTimeLabel, SessionState.endTimeLabel);

        String value = new DateHelper().formatMillisAsTime(deltaSeconds.intValue());

        binding.timeDiffText.setText(value);

        // 1st label
        binding.startTimeText.setText(SessionState.startTimeLabel);

        // 2nd label
        binding.endTimeText.setText(SessionState.endTimeLabel);

        binding.minPeakMarker.setX(SessionState.startMarkerX);

        binding.startTimeText.setX(SessionState.startMarkerX);

        // When the end marker sits exactly at gain, the marker is pulled left by 2.5% of gain and
        // its label by 4.5%. For example, gain 1000 puts the marker at 975 and the label at 955.
        // Otherwise the label sits 15 pixels left of the marker.
        if (SessionState.endMarkerX == SessionState.gain) {

            binding.maxPeakMarker.setX(SessionState.endMarkerX - (int) (SessionState.gain * 0.025));

            binding.endTimeText.setX(SessionState.endMarkerX - (int) (SessionState.gain * 0.045));

        } else {

            binding.maxPeakMarker.setX(SessionState.endMarkerX);

            binding.endTimeText.setX(SessionState.endMarkerX - 15);

        }

        binding.leftLabelText.setText(SampleStats.labelA);

        binding.rightLabelText.setText(SampleStats.labelB);

    }

    /**
     * Interpolates both summed grids and raises the running, stream and drawing flags before the
     * first draw.
     */
    private void initMatrices() {

        SessionState.leftPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixA, multiplication);

        SessionState.rightPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixB, multiplication);

        SessionState.running = true;

        SessionState.streamReady = true;

        SessionState.isDrawing = true;

        updateMatrixViews();

    }

    /**
     * Plots sampleValues in red and peakValues in blue between SessionState.startIndex (inclusive)
     * and endIndex (exclusive). The x-axis label array is indexed by absolute sample index, so it
     * is sized to the whole peakValues list, and each label is the time elapsed since the first
     * label.
     */
    private void updateChart() {

        int startIndex = SessionState.startIndex;

        int endIndex = SessionState.endIndex;

        int paddedSize = SampleStats.peakValues.size();

        List<Entry> values = new ArrayList<>();

        for (int index = startIndex; index < endIndex; ++index)
            values.add(new Entry(index, SampleStats.sampleValues.elementAt(index).floatValue()));

        String[] timeRange = new String[paddedSize];

        List<Entry> values2 = new ArrayList<>();

        for (int index = startIndex; index < endIndex; ++index) {

            values2.add(new Entry(index, SampleStats.peakValues.elementAt(index).floatValue()));

            // Elapsed seconds are truncated to whole seconds before formatting.
            double millis = new DateHelper().timeDifferenceSeconds(SampleStats.labels.elementAt(0), SampleStats.labels.elementAt(index));

            timeRange[index] = new DateHelper().formatMillisAsTime((int) millis);

        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet dataSet = new LineDataSet(values, "Left");

        dataSet.setColor(Color.RED);

        dataSet.setDrawCircles(false);

        dataSets.add(dataSet);

        LineDataSet dataSet2 = new LineDataSet(values2, "Right");

        dataSet2.setColor(Color.BLUE);

        dataSet2.setDrawCircles(false);

        dataSets.add(dataSet2);

        LineData data = new LineData(dataSets);

        activity.chart.setData(data);

        // change colors of the Chart
        activity.chart.getLegend().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getXAxis().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getAxisLeft().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getAxisRight().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(timeRange));

        activity.chart.invalidate();

    }

    /**
     * Does the same as updateChart, but over the index range passed in, where endIndex is
     * exclusive; the selection and full-range handlers use it.
     */
    private void updateChartRange(int startIndex, int endIndex) {

        int paddedSize = SampleStats.peakValues.size();

        List<Entry> values = new ArrayList<>();

        for (int index = startIndex; index < endIndex; ++index)
            values.add(new Entry(index, SampleStats.sampleValues.elementAt(index).floatValue()));

        String[] timeRange = new String[paddedSize];

        List<Entry> values2 = new ArrayList<>();

        for (int index = startIndex; index < endIndex; ++index) {

            values2.add(new Entry(index, SampleStats.peakValues.elementAt(index).floatValue()));

            double millis = new DateHelper().timeDifferenceSeconds(SampleStats.labels.elementAt(0), SampleStats.labels.elementAt(index));

            timeRange[index] = new DateHelper().formatMillisAsTime((int) millis);

        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet dataSet = new LineDataSet(values, "Left");

        dataSet.setColor(Color.RED);

        dataSet.setDrawCircles(false);

        dataSets.add(dataSet);

        LineDataSet dataSet2 = new LineDataSet(values2, "Right");

        dataSet2.setColor(Color.BLUE);

        dataSet2.setDrawCircles(false);

        dataSets.add(dataSet2);

        LineData data = new LineData(dataSets);

        activity.chart.setData(data);

        activity.chart.getLegend().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getXAxis().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getAxisLeft().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getAxisRight().setTextColor(activity.context.getResources().getColor(R.color.white));

        activity.chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(timeRange));

        activity.chart.invalidate();

    }

    /**
     * Shows the centre-of-pressure curves and hides the single peak markers; showMaxPoint does the
     * opposite.
     */
    private void showCurveView() {

        binding.peakMarkerA.setVisibility(View.INVISIBLE);

        binding.peakMarkerB.setVisibility(View.INVISIBLE);

        binding.rightCopCurve.setVisibility(View.VISIBLE);

        binding.leftCopCurve.setVisibility(View.VISIBLE);

    }

    /**
     * model.updatePeakPositions must run before the markers are placed, since it supplies the peak
     * row and column. Each marker lands at its row or column over the grid size times the insole
     * view size; for example, row 5 of 15 on a 600-pixel insole gives y 200.
     */
    private void showMaxPoint() {

        binding.peakMarkerA.setVisibility(View.VISIBLE);

        binding.peakMarkerB.setVisibility(View.VISIBLE);

        model.updatePeakPositions();

        binding.peakMarkerA.setY((float) (binding.leftInsole.getHeight() * (SampleStats.peakRowA / (double) yDivisions)));

        binding.peakMarkerA.setX((float) (binding.leftInsole.getWidth() * (SampleStats.peakColA / (double) xDivisions)));

        binding.peakMarkerB.setY((float) (binding.rightInsole.getHeight() * (SampleStats.peakRowB / (double) yDivisions)));

        binding.peakMarkerB.setX((float) (binding.rightInsole.getWidth() * (SampleStats.peakColB / (double) xDivisions)));

        binding.leftCopCurve.setVisibility(View.INVISIBLE);

        binding.rightCopCurve.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the gap between two time labels, formatted after truncation to whole seconds.
     */
    private String formatTimeDifference(String start, String end) {

        double rawCount = new DateHelper().timeDifferenceSeconds(start, end);

        return new DateHelper().formatMillisAsTime((int) rawCount);

    }

    /**
     * Maps both fractions onto label indices across size minus 1. For example, with 11 labels,
     * fractions 0.25 and 0.8 give indices 2 and 8. An end fraction of 0 is rewritten to 1 inside
     * the caller's array, so a zero end means the last label.
     */
    private String[] getTimeStrings(double[] normalized) {

        double rawIndex = SampleStats.labels.size() - 1;

        int startIndex = (int) (rawIndex * normalized[0]);

        String startTime = SampleStats.labels.elementAt(startIndex);

        if (normalized[1] == 0) normalized[1] = 1;

        int endIndex = (int) (rawIndex * normalized[1]);

        String endTime = SampleStats.labels.elementAt(endIndex);

        return new String[]{startTime, endTime};
    }

    /**
     * The grid height comes from the outer array length and the width from row 0, so both grids
     * must be non-empty. invalidate is called last so each view redraws with its new cells and
     * size.
     */
    private void updateMatrixViews() {

        mainMatrix = PressureCell.findCellsAbove(SessionState.leftPressure);

        secondMatrix = PressureCell.findCellsAbove(SessionState.rightPressure);

        binding.leftMatrixView.setMAIN_MATRIX(mainMatrix);

        binding.leftMatrixView.setDimensions(SessionState.leftPressure.length, SessionState.leftPressure[0].length);

        binding.leftMatrixView.setSingleWidth(SessionState.leftPressure.length);

        binding.leftMatrixView.setGraphicMultiplication(multiplication);

        binding.rightMatrixView.setMAIN_MATRIX(secondMatrix);

        binding.rightMatrixView.setDimensions(SessionState.rightPressure.length, SessionState.rightPressure[0].length);

        binding.rightMatrixView.setSingleWidth(SessionState.rightPressure.length);

        binding.rightMatrixView.setGraphicMultiplication(multiplication);

        binding.leftMatrixView.invalidate();

        binding.rightMatrixView.invalidate();

    }

    /**
     * Appends the results to the session file and closes the writer. It then blocks the calling
     * thread for three seconds before posting the page load to the web view's queue.
     */
    public void prepareAndLoadPage() {

        FileFormatter fileFormatter = new FileFormatter(activity.preferences.getString("fileName", "")
                , activity.context, SampleStats.rowCount, SampleStats.columnCount);

        fileFormatter.appendResults();

        fileFormatter.closeWriter();

        // wait three seconds before loading the page
        try {

            Thread.sleep(3000);

        } catch (InterruptedException e) {

            e.printStackTrace();

        }

        binding.webView.post(this::loadButterflyPage);

    }

    /**
     * Stores the left insole size in SessionState before computePeaks runs. It computes the peaks
     * with the same multiplication used for interpolation, then gives each curve view that divisor
     * and its grid dimensions.
     */
    public void onCopChecked() {

        SessionState.insoleHeight = binding.leftInsole.getHeight();

        SessionState.insoleWidth = binding.leftInsole.getWidth();

        Toast.makeText(activity.context, R.string.cop_curve_checked, Toast.LENGTH_SHORT).show();

        int divide = multiplication;

        model.computePeaks(divide);

        binding.leftCopCurve.setRange(divide, SessionState.leftPressure.length, SessionState.leftPressure[0].length);

        binding.rightCopCurve.setRange(divide, SessionState.rightPressure.length, SessionState.rightPressure[0].length);

        showCurveView();

    }

    /**
     * Order matters here. The row count must be set before initMatrices interpolates, and
     * startTime and endTime, which the marker handlers measure from, are set only at the end.
     */
    public void setModel(SampleStats model) {

        this.model = model;

        yDivisions = SampleStats.rowCount;

        graphBuilder.rows = yDivisions;

        updateLayoutSizes();

        initMatrices();

        updateChart();

        SessionState.startTime = SampleStats.labels.get(0);

        SessionState.endTime = SampleStats.labels.get(SampleStats.labels.size() - 1);

    }

    public void setBinding(InsolViews binding) {

        this.binding = binding;

        // The overlay wraps the same marker and label views that updateCursorLabels positions
        // right after.
        overlay = new PressureMapLayout(binding.minPeakMarker, binding.maxPeakMarker,
                binding.startTimeText, binding.endTimeText);

        updateCursorLabels();

    }

    public void onMaxPointChecked() {

        Toast.makeText(activity.context, R.string.max_point_checked, Toast.LENGTH_SHORT).show();

        showMaxPoint();

    }

    public void onCursorMoved(float x) {

        // On the first call x is ignored and derived from peakPressure on a 0 to 600 scale. Later
        // calls map x back to that scale. For example, width 300 and x 150 give 300.
        if (firstRun) {

            SessionState.scaleFactor = SessionState.peakPressure;

            x = (float) (SessionState.scaleFactor / 600.0) * activity.colorHolderWidth;

            firstRun = false;

        } else {

            SessionState.scaleFactor = (x / activity.colorHolderWidth) * 600.0;

        }

        // The label shows the scale value truncated to an integer.
        graphBuilder.setValueLabel(x, String.valueOf((int) SessionState.scaleFactor));

    }

    /**
     * The shown time is measured from the session start to the label under
     * SessionState.leftSliderX. The x argument only positions the label.
     */
    public void onLeftMarkerMoved(float x) {

        String time = formatTimeDifference(SessionState.startTime, getTimeStrings(getNormalizedPosition())[0]);

        overlay.setFirstLabel(x, time);

    }

    /**
     * Same as onLeftMarkerMoved, but uses the right slider's fraction and the second label.
     */
    public void onRightMarkerMoved(float x) {

        String time = formatTimeDifference(SessionState.startTime, getTimeStrings(getNormalizedPosition())[1]);

        overlay.setSecondLabel(x, time);

    }

    /**
     * Applies the slider range. It re-averages trials, redraws the grids, bars, labels and chart,
     * rewrites the session file, and uploads it when a network connection is available.
     */
    public void submitSelection() {

        SessionState.capturing = false;

        // Chart indices come from the sample and peak list sizes; trial indices below come from
        // the trial list sizes, so the two ranges can differ.
        int minPeak = (int) (getNormalizedPosition()[0] * (SampleStats.sampleValues.size() - 1));

        int maxPeak = (int) (getNormalizedPosition()[1] * (SampleStats.peakValues.size() - 1));

        // A left fraction of 0 or less is replaced by the position of one pixel. For example, with
        // width 500 and 1001 samples the index is 1/500 × 1000 = 2.
        if (minPeak <= 0)
            minPeak = (int) (1.0 / binding.plotArea.getWidth() * (SampleStats.sampleValues.size() - 1));

        if (maxPeak == 0) maxPeak = (SampleStats.peakValues.size() - 1);

        // Caps the end index at the sample count, since updateChartRange treats it as exclusive.
        if (maxPeak > SampleStats.sampleValues.size()) maxPeak = SampleStats.sampleValues.size();

        // selecting the range back on the model class
        int startIndex = (int) (getNormalizedPosition()[0] * (SampleStats.samplesByTrialA.size() - 1));

        int endIndex = (int) (getNormalizedPosition()[1] * (SampleStats.samplesByTrialB.size() - 1));

        // update underlying matrices
        model.averageTrials(startIndex, endIndex - 1);

        // update the graphics matrices on the screen through the matrix view.
        SessionState.leftPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixA, multiplication);

        SessionState.rightPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixB, multiplication);

        SessionState.running = true;

        updateMatrixViews();

        // update percentages
        SampleStats.computeLoadShare();

        updateLayoutSizes();

        // duration estimation
        String minLabel = getTimeStrings(getNormalizedPosition())[0];
        String maxLabel = getTimeStrings(getNormalizedPosition())[1];

        String value = formatTimeDifference(minLabel, maxLabel);

        binding.timeDiffText.setText(value);

        SensorFrameStats.startTime = formatTimeDifference(SessionState.startTime, getTimeStrings(getNormalizedPosition())[0]);

        SensorFrameStats.endTime = formatTimeDifference(SessionState.startTime, getTimeStrings(getNormalizedPosition())[1]);

        binding.startTimeText.setText(SensorFrameStats.startTime);

        binding.endTimeText.setText(SensorFrameStats.endTime);

        updateChartRange(minPeak, maxPeak);

        new SensorFrameStats(activity.preferences, getNormalizedPosition()[0], getNormalizedPosition()[1], yDivisions, xDivisions);

        // saving the selection into files

        if (SensorFrameStats.leftSums.isEmpty() || SensorFrameStats.rightSums.isEmpty() || SensorFrameStats.labels.isEmpty()) {

            SensorFrameStats.restoreSeries(SampleStats.sampleValues, SampleStats.peakValues, SampleStats.labels);

        }

        SensorFrameStats.duration = new DateHelper().timeDifferenceSeconds(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1));

        FileFormatter fileFormatter = new FileFormatter(activity.preferences.getString("fileName", "")
                , activity.context, SampleStats.rowCount, SampleStats.columnCount);

        // Both indices are set before overwriteFile is called.
        SensorFrameStats.startIndex = minPeak;

        SensorFrameStats.endIndex = maxPeak;

        fileFormatter.overwriteFile();

        fileFormatter.closeWriter();

        binding.leftLabelText.setText(String.valueOf(CoefficientTable.leftStepCount));

        binding.rightLabelText.setText(String.valueOf(CoefficientTable.rightStepCount));

        model.loadSavedSession();

        // notify the handlers
        HandlerHub.dataHandler.obtainMessage(25, 5, -1).sendToTarget();

        HandlerHub.uiHandler.obtainMessage(26, 5, -1).sendToTarget();

        // Without a connection the file is neither renamed nor uploaded; the user only sees a
        // toast.
        if (new ConnectivityChecker().isConnected(activity.context)) {

            saveAndUploadFile();

        } else {

            Toast.makeText(activity.context, R.string.no_net_cannot_send, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Resets to the whole session. It averages trials 0 to trialCount, labels the range from
     * 00:00:00 to the full duration, rewrites the file, and calls saveAndUploadFile without
     * checking connectivity, unlike submitSelection.
     */
    public void showFullRange() {

        SessionState.capturing = false;

        model.averageTrials(0, SessionState.trialCount);

        SessionState.leftPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixA, multiplication);

        SessionState.rightPressure = graphBuilder.interpolateGrid(SampleStats.sumMatrixB, multiplication);

        SessionState.running = true;

        updateMatrixViews();

        // update percentages
        SampleStats.computeLoadShare();

        updateLayoutSizes();

        overlay.setSecondLabel(SessionState.rightOffset, formatTimeDifference(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1)));

        overlay.setFirstLabel(SessionState.leftOffset, "00:00:00");

        // Uses the smaller of the two list sizes so that both elementAt calls in updateChartRange
        // stay in bounds.
        int rawSize = SampleStats.sampleValues.size() >= SampleStats.peakValues.size() ? SampleStats.peakValues.size() : SampleStats.sampleValues.size();

        int startIndex = 0;

        // Because updateChartRange's end is exclusive, this last index is left out of the plot.
        int endIndex = rawSize - 1;

        updateChartRange(startIndex, endIndex);

        // duration estimation
        double result = new DateHelper().timeDifferenceSeconds(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1));

        String value = new DateHelper().formatMillisAsTime((int) result);

        binding.timeDiffText.setText(value);

        SensorFrameStats.startTime = "00:00:00";

        SensorFrameStats.endTime = formatTimeDifference(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1));

        new SensorFrameStats(activity.preferences, yDivisions);

        // saving the selection into files

        SensorFrameStats.restoreSeries(SampleStats.sampleValues, SampleStats.peakValues, SampleStats.labels);

        SensorFrameStats.duration = new DateHelper().timeDifferenceSeconds(SampleStats.labels.get(0), SampleStats.labels.get(SampleStats.labels.size() - 1));

        FileFormatter fileFormatter = new FileFormatter(activity.preferences.getString("fileName", "")
                , activity.context, SampleStats.rowCount, SampleStats.columnCount);

        SensorFrameStats.startIndex = startIndex;

        SensorFrameStats.endIndex = endIndex;

        fileFormatter.overwriteFile();

        fileFormatter.closeWriter();

        binding.leftLabelText.setText(String.valueOf(CoefficientTable.leftStepCount));

        binding.rightLabelText.setText(String.valueOf(CoefficientTable.rightStepCount));

        model.loadSavedSession();

        // notify the handlers
        HandlerHub.dataHandler.obtainMessage(25, 5, -1).sendToTarget();

        HandlerHub.uiHandler.obtainMessage(26, 5, -1).sendToTarget();

        saveAndUploadFile();

    }

    /**
     * Rounds to two decimals, and NaN becomes 0.0. For example, 12.345 becomes 1234.5, Math.round
     * makes that 1235, and the result is 12.35.
     */
    double roundTwoDecimals(double d) {

        if (!Double.isNaN(d)) {

            double result = Math.round(d * 100.0);

            return result / 100;

        } else return 0.0;

    }

    /**
     * Loads the butterfly curve page into the web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadButterflyPage() {

        // JavaScript is turned on so the page's script can run in the web view.
        binding.webView.getSettings().setJavaScriptEnabled(true);

        // The two settings fit the page to the view width.
        binding.webView.getSettings().setLoadWithOverviewMode(true);

        binding.webView.getSettings().setUseWideViewPort(true);

        binding.webView.setBackgroundColor(Color.TRANSPARENT);

        String fileName = activity.preferences.getString("fileName", "");

        Objects.requireNonNull(fileName);

        // The stored file name, with spaces escaped, is passed as a query parameter.
        String url = "https://insole-portal.example/mobile_views/mobile_view_insol_cop_butterfly.php?lang=en&filename=" + encodeSpaces(fileName);

        // The full address is logged at error level on every load.
        Log.e("COP_BUTTERFLY", "URL: " + url);

        binding.webView.loadUrl(url);

    }

}
