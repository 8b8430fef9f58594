/*
 * Turns a recorded file into report maps, a combined grid image and chart series, passing most
 * data through the static SharedState. analyzeFile runs TapisCalculator on the file, measures the
 * two best step matrices picked through ProfileSeries, and writes their results and indices back
 * into SharedState. loadState reads those indices and other SharedState results into fields. It
 * then crops the two step regions out of SharedState.offsetGrid, rotates and mirrors each one,
 * joins them side by side and upsamples the result threefold into processedSignal. The
 * build*Report methods format the fields into ordered string maps, and buildChartData turns two
 * SharedState history arrays into line series.
 */
package beltarix.biomech.report.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.device.model.HeatmapUtils;
import app.device.model.Box;
import app.device.model.ProfileSeries;
import app.device.Bounds;
import app.device.TapisCalculator;
import app.device.SharedState;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import beltarix.biomech.Utility.StorageDirectories;

public class OverallDataModel {
    /**
     * Indices into SharedState.tracks for the two chosen steps, copied from
     * SharedState.leftBestStepIndex and rightBestStepIndex by loadState.
     */
    private int leftStepIndex;
    private int rightStepIndex;
    /**
     * Holds the same array as SharedState.offsetGrid once loadState runs; cropSignal and
     * extractSegment only read from it.
     */
    private double[][] rawSignal;
    private float offsetFactor = -1f;
    private float scaleFactor = -1f;
    /**
     * computeTotalDistance parses this as its time factor; loadState replaces the default with
     * SharedState.primaryLabel.
     */
    private String elapsedTimeText = "40";

    private String sourceName = "";

    /**
     * computeTotalDistance parses this outside its try block; computeAverageSpeed overwrites it
     * with String.valueOf of its average.
     */
    private String speedText = "5";
    /**
     * These -1 defaults stay until loadState or a setter replaces them, and a report built earlier
     * shows them as -1 or -1.0.
     */
    private float cadence = -1f;
    private int leftStepCount = -1;
    private int rightStepCount = -1;
    private double[][] processedSignal;
    private Vector<double[][]> signalHistory = new Vector<>();
    private Vector<Bounds> stepRegions = new Vector<>();
    private float leftContactTime = -1f;
    private float rightContactTime = -1f;
    private float leftFootAngle = -1f;
    private float rightFootAngle = -1f;
    private double leftPressureAverage = -1.0d;
    private double rightPressureAverage = -1.0d;
    private double leftPressureMax = -1.0d;
    private double rightPressureMax = -1.0d;
    private double leftContactArea = -1.0d;
    private double rightContactArea = -1.0d;
    private Bounds leftRegion = new Bounds();
    private Bounds rightRegion = new Bounds();
    private float leftStepLength = -1.0f;
    private float rightStepLength = -1.0f;
    private float leftStepTime = -1.0f;
    private float rightStepTime = -1.0f;
    private float leftFootRotation = -1.0f;
    private float rightFootRotation = -1.0f;
    private float leftLoadResponse = -1.0f;
    private float rightLoadResponse = -1.0f;
    private float leftSingleResponse = -1.0f;
    private float rightSingleResponse = -1.0f;
    private float leftPreSwing = -1.0f;
    private float rightPreSwing = -1.0f;
    private float leftSwing = -1.0f;
    private float rightSwing = -1.0f;
    /**
     * Replaced with a new instance on every analyzeFile call.
     */
    TapisCalculator loader;

    /**
     * Output row c holds input column colCount-1-c read top to bottom, so the 2x3 grid
     * {{a,b,c},{d,e,f}} becomes the 3x2 grid {{c,f},{b,e},{a,d}}. The grid needs at least one row,
     * and row 0 sets the width used for every row.
     */
    private double[][] rotateClockwise(double[][] grid) {
        int rowCount = grid.length;
        int colCount = grid[0].length;
        double[][] rotated = new double[colCount][rowCount];
        for (int c = 0; c < colCount; c++) {
            for (int r = 0; r < rowCount; r++) {
                rotated[c][r] = grid[r][(colCount - 1) - c];
            }
        }
        return rotated;
    }

    /**
     * Height is the smaller row count and width is the sum of the two row-0 widths, and rows past
     * the shorter input are dropped. A 3x2 left and a 4x3 right give 3x5, with columns 0-1 from
     * left and 2-4 from right.
     */
    private double[][] joinColumns(double[][] left, double[][] right) {
        int rowCount = left.length <= right.length ? left.length : right.length;
        int colCount = left[0].length + right[0].length;
        double[][] joined = (double[][]) Array.newInstance(double.class, rowCount, colCount);

        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < joined[0].length; c++) {
                if (c < left[0].length) {
                    joined[r][c] = left[r][c];
                } else {
                    joined[r][c] = right[r][c - left[0].length];
                }
            }
        }
        return joined;
    }

    /**
     * Bounds fields are read crosswise: top gives the first column, left the first row, bottom the
     * end column and right the end row, matching how loadState fills them from colStart, rowStart,
     * colEnd and rowEnd. Each edge gets a 4-cell margin only when that stays inside the grid;
     * otherwise the edge is kept as it is, not clamped.
     */
    private double[][] cropSignal(double[][] grid, Bounds bounds) {
        int left = subtractIfPositive(bounds.top, 4);
        int top = subtractIfPositive(bounds.left, 4);
        int right = addIfInBounds(bounds.bottom, 4, grid[0].length);
        // Subtracting top turns this into a row count. Example: left 10 and right 50 on a 100-row
        // grid give top 6 and 54 - 6 = 48 rows. top 2 and bottom 20 on a 30-column grid give left
        // 2 (since 2 - 4 < 0) and right 24, so 22 columns. End indices are exclusive.
        int bottom = addIfInBounds(bounds.right, 4, grid.length) - top;
        int width = right - left;
        double[][] cropped = (double[][]) Array.newInstance(double.class, bottom, width);
        for (int r = 0; r < bottom; r++) {
            for (int c = 0; c < width; c++) {
                cropped[r][c] = grid[r + top][c+left];
            }
        }
        return cropped;
    }

    /**
     * Mean of SharedState.weights divided by 100. With an empty array count is 0, and the float
     * division yields NaN instead of throwing.
     */
    private float computeAverageSpeed() {
        int count = 0;
        float sum = 0;
        for (float w : SharedState.weights) {
            sum += w;
            count++;
        }
        float avg = (sum / count) / 100.0f;
        // computeTotalDistance reads speedText, so calling this first makes the distance use the
        // fresh average.
        setSpeedText(String.valueOf(avg));
        return avg;
    }

    private float computeTotalDistance() {
        // 5/18 is the km/h-to-m/s factor: speed text 18 gives 5, and with time text 40 the
        // distance is 200. A speedText that does not parse throws NumberFormatException here,
        // outside the try.
        float speed = (Float.valueOf(getSpeedText()) * 5) / 18;
        float time = 1f;
        // A time text that is not a number leaves time at 1, so the result is just the converted
        // speed.
        try {
            time = Float.valueOf(getElapsedTimeText());
        } catch (Exception ex) {
        }
        return speed * time;
    }

    /**
     * Rebuilt on each call so it has one Bounds per SharedState.tracks entry, at the same index.
     * The local names do not match the fields they read: the constructor receives rowStart,
     * colStart, rowEnd and colEnd, in that order.
     */
    private void loadStepRegions() {
        stepRegions = new Vector<>();
        for (int i = 0; i < SharedState.tracks.size(); i++) {
            int row1 = SharedState.tracks.elementAt(i).rowStart;
            int col1 = SharedState.tracks.elementAt(i).rowEnd;
            int row2 = SharedState.tracks.elementAt(i).colStart;
            int col2 = SharedState.tracks.elementAt(i).colEnd;
            Bounds b = new Bounds(row1, row2, col1, col2);
            stepRegions.add(b);
        }
    }



    /**
     * Returns value unchanged, not 0, when the subtraction would go negative: (3, 4) gives 3,
     * while (10, 4) gives 6.
     */
    private int subtractIfPositive(int value, int offset) {
        int result = value - offset;
        if (result >= 0) return result;
        return value;
    }

    /**
     * Returns value unchanged when the sum would reach limit: (28, 4, 30) gives 28, while (20, 4,
     * 30) gives 24.
     */
    private int addIfInBounds(int value, int offset, int limit) {
        int result = value + offset;
        if (result < limit) return result;
        return value;
    }



    /**
     * Uses the device locale, so the decimal separator may be a comma; in an English locale -1
     * becomes "-1.0".
     */
    private String formatOneDecimal(double value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Copies every row and the columns from start.top minus a 5-column margin up to end.bottom
     * plus 5, exclusive. Example: start.top 20 and end.bottom 40 give columns 15 to 44, 30 in all.
     * A start.top of 4 or less gets no margin.
     */
    private double[][] extractSegment(double[][] signal, Bounds start, Bounds end) {
        int startCol = end.bottom + 5;
        int endCol = start.top;
        if (endCol > 4) endCol -= 5;
        int colCount = startCol - endCol;
        int rowCount = signal.length;
        // If end.bottom + 5 is below the start column, the width is negative and Array.newInstance
        // throws NegativeArraySizeException. Columns past the signal's width throw
        // ArrayIndexOutOfBoundsException during the copy.
        double[][] segment = (double[][]) Array.newInstance(double.class, rowCount, colCount);
        for (int r = 0; r < signal.length; r++) {
            for (int c = 0; c < colCount; c++) {
                segment[r][c] = signal[r][c + endCol];
            }
        }
        return segment;
    }

    /**
     * The left series plots SharedState.velocityHistory in red and the right series plots
     * SharedState.accelHistory in blue, both without point markers, with the sample index as x.
     */
    public LineData buildChartData() {
        ArrayList<ILineDataSet> sets = new ArrayList<>();

        LineDataSet set1 = new LineDataSet(buildLeftHistogramEntries(), "Left");
        set1.setColor(Color.RED);
        set1.setDrawCircles(false);
        sets.add(set1);

        LineDataSet set2 = new LineDataSet(buildRightHistogramEntries(), "Right");
        set2.setColor(Color.BLUE);
        set2.setDrawCircles(false);
        sets.add(set2);

        return new LineData(sets);
    }

    public void setLeftStepTime(float left_step_time) {
        leftStepTime = left_step_time;
    }

    public float getLeftLoadResponse() {
        return leftLoadResponse;
    }

    public void setRightStepTime(float right_step_time) {
        rightStepTime = right_step_time;
    }

    public float getRightLoadResponse() {
        return rightLoadResponse;
    }

    public void setLeftSwing(float left_swing) {
        leftSwing = left_swing;
    }

    public double[][] getProcessedSignal() {
        return processedSignal;
    }

    public void setRightSwing(float right_swing) {
        rightSwing = right_swing;
    }

    public float getLeftPreSwing() {
        return leftPreSwing;
    }

    public void setSpeedText(String text) {
        speedText = text;
    }

    public float getRightPreSwing() {
        return rightPreSwing;
    }

    public void setElapsedTimeText(String text) {
        elapsedTimeText = text;
    }

    /**
     * LinkedHashMap keeps insertion order, so consumers get left/right pairs in this fixed key
     * order. Values come from fields filled by loadState or the setters.
     */
    public LinkedHashMap<String, String> buildContactReport() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Contact_time_left", formatOneDecimal(getLeftContactTime()));
        map.put("Contact_time_right", formatOneDecimal(getRightContactTime()));
        map.put("Foot_rotation_angle_left", formatOneDecimal(getLeftFootAngle()));
        map.put("Foot_rotation_angle_right", formatOneDecimal(getRightFootAngle()));
        map.put("Foot_pressure_avg_left", formatOneDecimal(getLeftPressureAverage()));
        map.put("Foot_pressure_avg_right", formatOneDecimal(getRightPressureAverage()));
        map.put("Foot_pressure_max_left", formatOneDecimal(getLeftPressureMax()));
        map.put("Foot_pressure_max_right", formatOneDecimal(getRightPressureMax()));
        map.put("Foot_contact_area_left", formatOneDecimal(getLeftContactArea()));
        map.put("Foot_contact_area_right", formatOneDecimal(getRightContactArea()));
        return map;
    }

    public float getLeftSingleResponse() {
        return leftSingleResponse;
    }

    public float getRightSingleResponse() {
        return rightSingleResponse;
    }

    public float getLeftStepLength() {
        return leftStepLength;
    }

    public float getRightStepLength() {
        return rightStepLength;
    }

    public int getLeftStepCount() {
        return leftStepCount;
    }

    public int getRightStepCount() {
        return rightStepCount;
    }

    public float getLeftStepTime() {
        return leftStepTime;
    }

    public float getRightStepTime() {
        return rightStepTime;
    }

    /**
     * Reads the live SharedState.tracks size, which can differ from stepRegions if the tracks
     * change after loadState.
     */
    public int getRegionCount() {
        return SharedState.tracks.size();
    }

    public float getLeftSwing() {
        return leftSwing;
    }

    public float getRightSwing() {
        return rightSwing;
    }

    /**
     * Double_fly is the raw SharedState.meanFrameGap value, not rounded to one decimal like the
     * others.
     */
    public LinkedHashMap<String, String> buildStepReport() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Step_length_left", formatOneDecimal(getLeftStepLength()));
        map.put("Step_length_right", formatOneDecimal(getRightStepLength()));
        map.put("Step_time_left", formatOneDecimal(getLeftStepTime()));
        map.put("Step_time_right", formatOneDecimal(getRightStepTime()));
        map.put("Foot_rotation_left", formatOneDecimal(getLeftFootRotation()));
        map.put("Foot_rotation_right", formatOneDecimal(getRightFootRotation()));
        map.put("Load_response_left", formatOneDecimal(getLeftLoadResponse()));
        map.put("Load_response_right", formatOneDecimal(getRightLoadResponse()));
        map.put("Single_response_left", formatOneDecimal(getLeftSingleResponse()));
        map.put("Single_response_right", formatOneDecimal(getRightSingleResponse()));
        map.put("Pre_swing_left", formatOneDecimal(getLeftPreSwing()));
        map.put("Pre_swing_right", formatOneDecimal(getRightPreSwing()));
        map.put("Swing_left", formatOneDecimal(getLeftSwing()));
        map.put("Swing_right", formatOneDecimal(getRightSwing()));
        map.put("Double_fly",String.valueOf(SharedState.meanFrameGap));
        return map;
    }

    public String getSpeedText() {
        return speedText;
    }

    public String getElapsedTimeText() {
        return elapsedTimeText;
    }

    /**
     * Indices are positions in stepRegions, which loadState fills. Before loadState the list is
     * empty, so get throws ArrayIndexOutOfBoundsException, and rawSignal is still null.
     */
    public double[][] extractBetween(int startIdx, int endIdx) {
        return extractSegment(rawSignal, stepRegions.get(startIdx), stepRegions.get(endIdx));
    }

    // Upsamples the grid by the given scale: places the samples, interpolates linearly
    // along rows and columns, then extrapolates the border cells.
    public double[][] interpolateGrid(double[][] input, int scale, int rows, int cols) {
        int offset;
        // Output is rows*scale by cols*scale; rows and cols must not exceed the input's size.
        double[][] interp = (double[][]) Array.newInstance(double.class, rows * scale, cols * scale);
        // dim = scale/2 is both the border width and the offset of the first sample: with scale 3,
        // input (0,0) lands at (1,1), (0,1) at (1,4) and (1,0) at (4,1).
        int dim = scale / 2;
        int originRow = 0;
        for (int r = dim; r <= (interp.length - dim) - 1; r += scale) {
            int originCol = 0;
            for (int c2 = dim; c2 <= (interp[0].length - dim) - 1; c2 += scale) {
                interp[r][c2] = input[originRow][originCol];
                originCol++;
            }
            originRow++;
        }
        // Fills the scale-1 cells between horizontally adjacent samples, on sample rows only:
        // values 0 and 3 at columns 1 and 4 put 1 and 2 into columns 2 and 3.
        for (int r2 = dim; r2 <= (interp.length - dim) - 1; r2 += scale) {
            for (int c3 = dim; c3 <= (interp[0].length - dim) - 1 - scale; c3 += scale) {
                for (int i = 1; i < scale; i++) {
                    interp[r2][c3 + i] = (interp[r2][c3] + ((((double) i) * (interp[r2][c3 + scale] - interp[r2][c3])) / ((double) scale)));
                }
            }
        }
        // c4 steps by 1 rather than by scale, so this pass interpolates down every interior
        // column, including the ones the row pass filled; the interior becomes bilinear.
        for (int c4 = dim; c4 <= (interp[0].length - dim) - 1; c4++) {
            for (int r3 = dim; r3 <= (interp.length - dim) - 1 - scale; r3 += scale) {
                for (int i2 = 1; i2 < scale; i2++) {
                    interp[r3 + i2][c4] = (interp[r3][c4] + ((((double) i2) * (interp[r3 + scale][c4] - interp[r3][c4])) / ((double) scale)));
                }
            }
        }
        double startDim = Math.floor((double) dim);
        double factor = Math.floor((double) dim);
        // Border rows scale the nearest interior row toward zero instead of continuing its slope.
        // With scale 3, row 0 becomes 2/3 of row 1 and the last row 2/3 of the row above it,
        // because distance is dim minus the border row's index.
        for (int c5 = 0; c5 <= interp[0].length - 1; c5++) {
            for (int r4 = 0; r4 < ((int) startDim); r4++) {
                double edge = interp[(int) startDim][c5];
                double distance = factor - (double) r4;
                interp[r4][c5] = edge - ((distance * interp[(int) startDim][c5]) / ((double) scale));
                double[] mirrorRow = interp[(interp.length - r4) - 1];
                double lastRow = (double) (interp.length - 1);
                offset = (int) (lastRow - startDim);
                mirrorRow[c5] = interp[offset][c5] - ((distance * interp[offset][c5]) / ((double) scale));
            }
        }
        // Runs over all rows after the row borders are set, so corners are scaled twice. With
        // scale 3, cell (0,0) becomes 2/3 of (0,1), which is already 2/3 of (1,1), giving 4/9 of
        // the first sample.
        for (int r5 = 0; r5 <= interp.length - 1; r5++) {
            for (int c6 = 0; c6 < dim; c6++) {
                double[] row = interp[r5];
                double edge = interp[r5][(int) startDim];
                double distance = factor - (double) c6;
                row[c6] = edge - ((distance * interp[r5][(int) startDim]) / ((double) scale));
                double lastCol = (double) (interp[0].length - 1);
                row[(interp[0].length - c6) - 1] = row[(int) (lastCol - startDim)] - ((distance * interp[r5][(int) (lastCol - startDim)]) / ((double) scale));
            }
        }
        return interp;
    }

    /**
     * Uses the last "_" part of the file name, without its extension, as primaryLabel. Returns 2
     * if the directory is missing, 0 on any exception, and 1 on success. It writes the best step
     * indices into SharedState.leftBestStepIndex and SharedState.rightBestStepIndex, which
     * loadState reads.
     */
    public int analyzeFile(Handler handler, String fileName, Context context) {
        String[] split = fileName.split("_");
        SharedState.primaryLabel = split[split.length-1].split("\\.")[0];
        StorageDirectories storage = new StorageDirectories();
        // The result is still checked with exists(); when it returns 2, SharedState.primaryLabel
        // has already been set.
        File dir = storage.ensureDirectory(storage.getTapirulanaDirectory());
        if (!dir.exists()) {
            Log.e("main model", "Error in find directory for read file");
            return 2;
        }
        try {
            loader = new TapisCalculator();
            loader.configure(handler, dir, fileName, true,context);

            // The static ProfileSeries best indices are read right after this construction over
            // SharedState.segments; the secondary index becomes the left step and the primary
            // index the right.
            ProfileSeries pro = new ProfileSeries(SharedState.segments, null);
            int start = SharedState.leftBestStepIndex = ProfileSeries.secondaryBestIndex;
            double[][] secondaryFootprint = loader.extractStepFromTotalMatrix("Max", start);
            Box box1 =HeatmapUtils.boundingBox(secondaryFootprint);
            // measureFoot gets false for the left step and true for the right. result[0] is stored
            // as footMeasure and result[1] as footAngle on the same track.
            double[] result = ProfileSeries.records.get(ProfileSeries.secondaryBestIndex).measureFoot(secondaryFootprint, box1, false);
            SharedState.tracks.elementAt(ProfileSeries.secondaryBestIndex).footMeasure = result[0];
            // Angles of 90 or more drop by 90 only once: 97 becomes 7, but 190 becomes 100.
            if (result[1] >= 90) result[1] = result[1] - 90;
            SharedState.tracks.elementAt(ProfileSeries.secondaryBestIndex).footAngle = result[1];
            int start2 = SharedState.rightBestStepIndex = ProfileSeries.primaryBestIndex;
            double[][] primaryFootprint = loader.extractStepFromTotalMatrix("Max", start2);
            Box box2 = HeatmapUtils.boundingBox(primaryFootprint);
            double[] result2 = ProfileSeries.records.get(ProfileSeries.primaryBestIndex).measureFoot(primaryFootprint, box2, true);
            SharedState.tracks.elementAt(ProfileSeries.primaryBestIndex).footMeasure = result2[0];
            if (result2[1] >= 90) result2[1] = result2[1] - 90;
            SharedState.tracks.elementAt(ProfileSeries.primaryBestIndex).footAngle = result2[1];
            Log.e("main model", "End Write result file");

        } catch (Exception e) {
            // SharedState writes made before the failure stay in place; a crash while measuring
            // the right step leaves the left results stored.
            Log.e("OverallDataModel", "Crash around tapis protocol call ");
            return 0;
        }
        return 1;
    }

    /**
     * Mirrors each row left to right, so {a,b,c} becomes {c,b,a}. Row 0's width is used for every
     * row, and the input array is not modified.
     */
    public double[][] reverseColumns(double[][] input) {
        double[][] result = (double[][]) Array.newInstance(double.class, input.length, input[0].length);
        for (int i = 0; i < input.length; i++) {
            for (int j = input[0].length - 1; j >= 0; j--) {
                result[i][(input[0].length - 1) - j] = input[i][j];
            }
        }
        return result;
    }


    /**
     * Reads the indices analyzeFile stored; indices outside SharedState.tracks make elementAt
     * throw ArrayIndexOutOfBoundsException.
     */
    public void loadState() {
        leftStepIndex = SharedState.leftBestStepIndex;
        rightStepIndex = SharedState.rightBestStepIndex;

        rawSignal = SharedState.offsetGrid;
        setLeftStepCount(SharedState.leftStepCount);
        setRightStepCount(SharedState.rightStepCount);
        setCadence(SharedState.cadence);
        // Replaces the time text with the file-name suffix taken by analyzeFile: a file named
        // run_40.csv gives "40", which computeTotalDistance then parses.
        elapsedTimeText = SharedState.primaryLabel;
        // Refreshes stepRegions so extractBetween and buildSpeedStrings see the current track
        // list.
        loadStepRegions();
        setLeftContactTime(SharedState.tracks.elementAt(leftStepIndex).contactTime);
        setRightContactTime(SharedState.tracks.elementAt(rightStepIndex).contactTime);
        setLeftPressureAverage(SharedState.tracks.elementAt(leftStepIndex).pressureAverage);
        setRightPressureAverage(SharedState.tracks.elementAt(rightStepIndex).pressureAverage);
        setLeftPressureMax(SharedState.tracks.elementAt(leftStepIndex).pressureMax);
        setRightPressureMax(SharedState.tracks.elementAt(rightStepIndex).pressureMax);
        setLeftContactArea(SharedState.tracks.elementAt(leftStepIndex).contactArea);
        setRightContactArea(SharedState.tracks.elementAt(rightStepIndex).contactArea);
        setLeftFootAngle((float) SharedState.tracks.elementAt(leftStepIndex).footAngle);
        setRightFootAngle((float) SharedState.tracks.elementAt(rightStepIndex).footAngle);
        // top and bottom take the column range and left and right the row range, the crosswise
        // layout cropSignal expects.
        leftRegion.bottom = SharedState.tracks.elementAt(leftStepIndex).colEnd;
        leftRegion.top = SharedState.tracks.elementAt(leftStepIndex).colStart;
        leftRegion.right = SharedState.tracks.elementAt(leftStepIndex).rowEnd;
        leftRegion.left = SharedState.tracks.elementAt(leftStepIndex).rowStart;


        rightRegion.bottom = SharedState.tracks.elementAt(rightStepIndex).colEnd;
        rightRegion.top = SharedState.tracks.elementAt(rightStepIndex).colStart;
        rightRegion.right = SharedState.tracks.elementAt(rightStepIndex).rowEnd;
        rightRegion.left = SharedState.tracks.elementAt(rightStepIndex).rowStart;

        // Each crop covers the step's row and column range plus a margin of up to 4 cells per
        // side.
        double[][] lv = cropSignal(rawSignal, leftRegion);
        double[][] rv = cropSignal(rawSignal, rightRegion);

        // After rotating, and after the mirroring below, a crop of h rows by w columns becomes w
        // rows by h columns.
        double[][] lb = rotateClockwise(lv);
        double[][] rb = rotateClockwise(rv);

        // The left step fills the first columns and the right step the rest, and only the smaller
        // row count is kept. Crops of 30x12 and 28x14 become 12x30 and 14x28, joined into 12x58.
        double[][] scaled = joinColumns(reverseColumns(lb), reverseColumns(rb));

        // Threefold upsampling turns the 12x58 example into 36x174.
        setProcessedSignal(interpolateGrid(scaled, 3, scaled.length, scaled[0].length));

        setLeftStepLength(SharedState.meanLeftStepLength);
        setRightStepLength(SharedState.meanRightStepLength);
        setLeftStepTime(SharedState.meanLeftStepTime);
        setRightStepTime(SharedState.meanRightStepTime);
        setLeftFootRotation(SharedState.leftFootRotation);
        setRightFootRotation(SharedState.rightFootRotation);
        setLeftLoadResponse(SharedState.leftLoadResponsePercent);
        setRightLoadResponse(SharedState.rightLoadResponsePercent);
        setLeftSingleResponse(SharedState.leftSingleSupportPercent);
        setRightSingleResponse(SharedState.rightSingleSupportPercent);

        setLeftPreSwing(SharedState.leftPreSwingPercent);
        setRightPreSwing(SharedState.rightPreSwingPercent);
        setLeftSwing(SharedState.leftSwingPercent);
        setRightSwing(SharedState.rightSwingPercent);
        int x = SharedState.tracks.size();
        // Read only when there are at least 6 tracks.
        if (x > 5) {
            int direc = SharedState.tracks.elementAt(5).frameLoads.size();
            int ll = SharedState.tracks.elementAt(5).index;
        }
    }

    public void setCadence(float cadence) {
        this.cadence = cadence;
    }

    /**
     * Builds one string per sample: weights[i]/100 converted by 5/18, times stepMap[i]/1000. A
     * weight of 1800 and a stepMap value of 2000 give 18 * 5/18 * 2 = 10.
     */
    public String[] buildSpeedStrings() {
        int count = stepRegions.size();
        // The count is the longer of the two history arrays. weights and stepMap must each hold at
        // least that many entries, or the loop throws ArrayIndexOutOfBoundsException.
        int totalSamples = Math.max(SharedState.velocityHistory.length, SharedState.accelHistory.length);
        String[] sps = new String[totalSamples];
        // This integer division throws ArithmeticException when stepRegions is empty, as it is
        // before loadState.
        int step = totalSamples / count;
        for (int i = 0; i < totalSamples; i++) {
            sps[i] = (String.valueOf((SharedState.weights[i] / 100.0f) * 5.0f / 18.0f * (SharedState.stepMap[i] / 1000)));
        }
        return sps;
    }

    public void setRightContactArea(double contactArea) {
        rightContactArea = contactArea;
    }

    public void setLeftContactArea(double contactArea) {
        leftContactArea = contactArea;
    }

    public void setLeftContactTime(float contactTime) {
        leftContactTime = contactTime;
    }

    public void setRightContactTime(float contactTime) {
        rightContactTime = contactTime;
    }


    /**
     * x values are 0, 1, 2 and so on in array order; y is each velocityHistory value cast to
     * float.
     */
    public List<Entry> buildLeftHistogramEntries() {
        List<Entry> entries = new ArrayList<>();
        int idx = 0;
        for (int i = 0; i < SharedState.velocityHistory.length; i++) {
            float val = (float) SharedState.velocityHistory[i];
            entries.add(new Entry(idx, val));
            idx++;
        }
        return entries;
    }

    public void setLeftPressureAverage(double averagePressure) {
        leftPressureAverage = averagePressure;
    }

    /**
     * Same layout as the left entries, but built from SharedState.accelHistory.
     */
    public List<Entry> buildRightHistogramEntries() {
        List<Entry> entries = new ArrayList<>();
        int idx = 0;
        for (int i = 0; i < SharedState.accelHistory.length; i++) {
            float val = (float) SharedState.accelHistory[i];
            entries.add(new Entry(idx, val));
            idx++;
        }
        return entries;
    }

    public void setRightPressureAverage(double averagePressure) {
        rightPressureAverage = averagePressure;
    }

    public void setLeftPressureMax(double maxPressure) {
        leftPressureMax = maxPressure;
    }

    /**
     * Returns the array loadState stored, which is null before loadState runs.
     */
    public double[][] getSignal() {
        return getProcessedSignal();
    }

    public void setRightPressureMax(double maxPressure) {
        rightPressureMax = maxPressure;
    }

    public float getCadence() {
        return cadence;
    }

    public double getLeftContactArea() {
        return leftContactArea;
    }

    public double getRightContactArea() {
        return rightContactArea;
    }

    public float getLeftContactTime() {
        return leftContactTime;
    }

    public float getRightContactTime() {
        return rightContactTime;
    }

    /**
     * Speed must stay before distance, because computeAverageSpeed rewrites speedText, which
     * computeTotalDistance reads. Time is the raw text, and cadence and step counts go through
     * String.valueOf, so they are not rounded.
     */
    public LinkedHashMap<String, String> buildSummaryReport() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Total_time", getElapsedTimeText());
        map.put("Total_speed", formatOneDecimal(computeAverageSpeed()));
        map.put("Total_distance", formatOneDecimal(computeTotalDistance()));
        map.put("Cadence", String.valueOf(getCadence()));
        map.put("Step_number_left", String.valueOf(getLeftStepCount()));
        map.put("Step_number_right", String.valueOf(getRightStepCount()));
        return map;
    }

    public void setProcessedSignal(double[][] signal) {
        processedSignal = signal;
    }

    public double getLeftPressureAverage() {
        return leftPressureAverage;
    }

    public void setLeftSingleResponse(float s) {
        leftSingleResponse = s;
    }

    public double getRightPressureAverage() {
        return rightPressureAverage;
    }

    public void setRightSingleResponse(float s) {
        rightSingleResponse = s;
    }

    public double getLeftPressureMax() {
        return leftPressureMax;
    }

    public double getRightPressureMax() {
        return rightPressureMax;
    }

    public float getLeftFootAngle() {
        return leftFootAngle;
    }

    public float getRightFootAngle() {
        return rightFootAngle;
    }

    public float getLeftFootRotation() {
        return leftFootRotation;
    }

    public float getRightFootRotation() {
        return rightFootRotation;
    }

    public void setLeftPreSwing(float s) {
        leftPreSwing = s;
    }

    public void setRightPreSwing(float s) {
        rightPreSwing = s;
    }

    public void setLeftStepCount(int leftStepCount) {
        this.leftStepCount = leftStepCount;
    }

    public void setRightStepCount(int rightStepCount) {
        this.rightStepCount = rightStepCount;
    }

    public void setLeftFootAngle(float angle) {
        leftFootAngle = angle;
    }

    public void setRightFootAngle(float angle) {
        rightFootAngle = angle;
    }

    public void setLeftFootRotation(float s) {
        leftFootRotation = s;
    }

    public void setRightFootRotation(float s) {
        rightFootRotation = s;
    }

    public void setLeftLoadResponse(float s) {
        leftLoadResponse = s;
    }

    public void setRightLoadResponse(float s) {
        rightLoadResponse = s;
    }

    public void setLeftStepLength(float s) {
        leftStepLength = s;
    }

    public void setRightStepLength(float s) {
        rightStepLength = s;
    }
}
