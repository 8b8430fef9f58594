/*
 * Crops pressure frames held in TrajectoryAnalyzer into foot matrices. It interpolates them for
 * the matrix view and fills the screen's labels, bars, rotating arrows and markers from the same
 * frames. initialize must run first: it derives crop windows and sizes from frame bounds, stores
 * them in static WifiConnector fields, crops, rebuilds the cell lists and calls updateDisplay.
 * updateDisplay chooses its data by switch: rightSwitch shows the left matrix with frameB figures,
 * leftSwitch the right matrix with frameA figures, and with both checked the second pass
 * overwrites the first. The binding flags visible, loading and selected then choose which
 * statistic fills the labels and which frame places the markers.
 */
package beltarix.biomech.Model.foot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import beltarix.biomech.GraphicPressureLibrary.PressureCell;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.AngleCalc;
import app.device.Bounds;
import beltarix.biomech.R;

/**
 * Every method changes Android views, which may only be touched from the thread that created them;
 * the state it shares with other code lives in static fields of WifiConnector, SessionState and
 * MatrixScreenHolder.
 */
public class PressureMapController {
    /**
     * Cells taken from the interpolated matrices by PressureCell.findCellsAbove; they are what the
     * matrix view receives, and reloadMatrices replaces them.
     */
    ArrayList<PressureCell> leftFrames = new ArrayList<>();
    ArrayList<PressureCell> rightFrames = new ArrayList<>();
    /**
     * Null until reloadMatrices runs, so showLeftMatrix and showRightMatrix throw
     * NullPointerException if called before initialize.
     */
    double[][] leftMatrix;
    double[][] rightMatrix;
    /**
     * Start at 48 and serve as the shiftForward limits for frameB's right and bottom bounds;
     * initialize then overwrites them with the computed spans, so a later initialize uses the
     * previous spans as limits.
     */
    private int gridRows = 48;
    private int gridCols = 48;

    private final Context context;
    private final MatrixScreenHolder binding;
    private final PressureMapLayout graphic;

    public PressureMapController(MatrixScreenHolder binding, Context context, View colorDraw, TextView matrixShortName) {
        this.context = context;
        // Makes the first updateTimeline call take its position from SessionState.pixelSize
        // instead of the tap.
        this.firstFrame = true;
        this.binding = binding;
        // Replaces WifiConnector.uiHandler with one that hides the loading text; any handler
        // stored there before is dropped.
        installHandler();
        graphic = new PressureMapLayout(colorDraw, matrixShortName);
    }

    private boolean firstFrame;
    /**
     * Keeps at most one decimal and drops a trailing zero, e.g. 12.34 becomes "12.3" and 12.0
     * becomes "12".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#");
    /**
     * Top-left offsets of frameB's crop window, set in initialize and reused by both branches of
     * updateDisplay.
     */
    private int startRow = 0;
    private int startCol = 0;

    /**
     * Splits total pressure into two row bands and returns each as a percentage of the whole,
     * anterior first. Rows whose index exceeds round(0.4 × rows) count as anterior: with 10 rows
     * the split is at 4, so rows 5 to 9 are anterior and 0 to 4 posterior.
     */
    private double[] regionPercentages(double[][] data) {
        double ant = 0;
        double post = 0;
        double divide = data.length * .4;
        double sum = 0;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                if (i > Math.round(divide))
                    ant += data[i][j];
                else
                    post += data[i][j];
                sum += data[i][j];
            }
        }
        // Dividing by the sum, multiplying by 10000 and dividing by 100 yields a percentage, e.g.
        // 30 of 120 gives 0.25, then 2500, then 25. An all-zero matrix makes sum 0 and both
        // results NaN.
        ant /= sum;
        ant *= 10000;
        ant /= 100;
        post /= sum;
        post *= 10000;
        post /= 100;
        return new double[]{ant, post};
    }

    /**
     * Moves a bound five cells back, but values of 5 or less are returned unchanged rather than
     * clamped, e.g. 8 gives 3 and 4 stays 4.
     */
    private int shiftBack(int value) {
        if (value > 5)
            return value - 5;
        else
            return value;
    }

    /**
     * Moves a bound five cells forward only while it is below limit minus 5, e.g. with limit 48,
     * 40 gives 45 while 43 stays 43.
     */
    private int shiftForward(int value, int limit) {
        if (value < limit - 5)
            return value + 5;
        else
            return value;
    }

    /**
     * Writes element (i, j) to (j, i) in a new array of the input's own shape.
     */
    private double[][] transpose(double[][] values) {
        int rows = values.length;
        int cols = values[0].length;
        double[][] result = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                result[j][i] = values[i][j];
            }
        }
        return result;
    }

    /**
     * Cuts both foot crops with one window taken from frameD's bounds: frameC becomes
     * rightFootCrop and frameD leftFootCrop. WifiConnector.sampleCount and trialCount must already
     * be set by initialize, and frameC is read using frameD's dimensions.
     */
    private void cropPlatformMatrices() {
        double[][] source = TrajectoryAnalyzer.frameD.values;
        int rows = source.length;
        int cols = source[0].length;
        // rowStart comes from the left bound and colStart from the top bound; since temp is
        // transposed, colStart is passed as the row offset and rowStart as the column offset.
        int rowStart = shiftBack(TrajectoryAnalyzer.frameD.bounds.left);
        int colStart = shiftBack(TrajectoryAnalyzer.frameD.bounds.top);
        double[][] temp = new double[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // temp[r][c] takes values[c][r], so temp holds the transpose of frameC.
                temp[r][c] = TrajectoryAnalyzer.frameC.values[c][r];
            }
        }
        WifiConnector.rightFootCrop = subMatrix(colStart, rowStart, temp, WifiConnector.sampleCount, WifiConnector.trialCount);
        // Refilling temp leaves the right crop intact because subMatrix copied its rows into new
        // arrays.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                temp[r][c] = TrajectoryAnalyzer.frameD.values[c][r];
            }
        }
        WifiConnector.leftFootCrop = subMatrix(colStart, rowStart, temp, WifiConnector.sampleCount, WifiConnector.trialCount);
    }

    /**
     * A message with what 0 hides the loading text; returning true reports every message as
     * handled, including other codes.
     */
    private boolean handleHideMessage(Message message) {
        if (message.what == 0)
            binding.loadingMatrixText.setVisibility(View.GONE);
        return true;
    }

    /**
     * Copies a requiredRows × requiredCols window whose top-left is (row, col), e.g. row 3, col 2
     * and size 4 × 5 take rows 3 to 6 and columns 2 to 6. A window past the edge of data throws
     * ArrayIndexOutOfBoundsException.
     */
    private double[][] subMatrix(int row, int col, double[][] data, int requiredRows, int requiredCols) {
        double[][] result = new double[requiredRows][requiredCols];
        for (int i = 0; i < requiredRows; i++) {
            System.arraycopy(data[i + row], col, result[i], 0, requiredCols);
        }
        return result;
    }

    private void installHandler() {
        // Handler(Callback) binds to the looper of the thread running the constructor, so the
        // callback runs on that thread.
        WifiConnector.uiHandler = new Handler(message -> handleHideMessage(message));
    }

    /**
     * Maps a posterior/anterior ratio to one of five angles; e.g. 40 / 60 = 0.67 falls in (0.61,
     * 0.71] and gives 90°. Negative values give 0°, while NaN fails every test and gives 180°.
     */
    private void rotateIndicator(double value, ImageView imageView) {
        if (value <= .4)
            imageView.setRotation(0);
        else if (value <= .61)
            imageView.setRotation(45);
        else if (value <= .71)
            imageView.setRotation(90);
        else if (value <= 1.5)
            imageView.setRotation(135);
        else
            imageView.setRotation(180);
    }

    /**
     * Passes the cell list, the matrix dimensions and the row count as single width to the shared
     * view, then invalidates it.
     */
    private void showLeftMatrix() {
        MatrixScreenHolder.mainMatrixView.setMAIN_MATRIX(leftFrames);
        MatrixScreenHolder.mainMatrixView.setDimensions(leftMatrix.length, leftMatrix[0].length);
        MatrixScreenHolder.mainMatrixView.setSingleWidth(leftMatrix.length);
        MatrixScreenHolder.mainMatrixView.invalidate();
    }

    /**
     * Each flag writes the same top and bottom labels, so when several are set the last call wins:
     * area over duration over peak values.
     */
    private void refreshStats() {
        if (binding.visible)
            updatePeakKpaValues();
        if (binding.loading)
            updateKpaValues();
        if (binding.selected)
            updateAreaValues();
    }

    @SuppressLint("SetTextI18n")
    private void showAngle(float[] xy) {
        // The six coordinates are stored in WifiConnector in array order before
        // AngleCalc.computeAngle, which takes no arguments, is called.
        WifiConnector.angleStep = xy[0];
        WifiConnector.angleOffset = xy[1];
        WifiConnector.leftAngle = xy[2];
        WifiConnector.rightAngle = xy[3];
        WifiConnector.topAngle = xy[4];
        WifiConnector.bottomAngle = xy[5];
        double angle = AngleCalc.computeAngle();
        // One decimal in the default locale plus a degree sign, e.g. 12.34 becomes "12.3°".
        binding.centerOfGravityLabel.setText(String.format(Locale.getDefault(), "%.1f", angle) + "°");
        // The loading branch of updateMarkers clears this flag and hides the label again.
        WifiConnector.isCalibrated = true;
        binding.centerOfGravityLabel.setVisibility(View.VISIBLE);
    }

    private void reloadMatrices() {
        binding.loadingMatrixText.setVisibility(View.GONE);
        // The left matrix is built from the left crop and the right one from the right crop.
        // Both must already be set by cropPlatformMatrices.
        leftMatrix = graphic.interpolateRegion(WifiConnector.leftFootCrop, 5, WifiConnector.leftFootCrop.length, WifiConnector.leftFootCrop[0].length);
        // findCellsAbove turns each interpolated matrix into the cell list the matrix view draws.
        leftFrames = PressureCell.findCellsAbove(leftMatrix);
        rightMatrix = graphic.interpolateRegion(WifiConnector.rightFootCrop, 5, WifiConnector.rightFootCrop.length, WifiConnector.rightFootCrop[0].length);
        rightFrames = PressureCell.findCellsAbove(rightMatrix);
        // Set on every reload; nothing here clears it.
        SessionState.invertRight = true;
    }

    /**
     * Five bands over the lateral ratio; e.g. 45 / 55 = 0.82 lies in (0.66, 0.88] and gives 45°.
     * Zero, negative, NaN or Infinity fall through to 180°.
     */
    private void rotateArrowByRatio(double ratio, ImageView target) {
        if (ratio > 0 && ratio <= .66)
            target.setRotation(0);
        else if (ratio > .66 && ratio <= .88)
            target.setRotation(45);
        else if (ratio > .88 && ratio <= 1.12)
            target.setRotation(90);
        else if (ratio > 1.12 && ratio <= 1.5)
            target.setRotation(135);
        else
            target.setRotation(180);
    }

    /**
     * Mirror of showLeftMatrix for the right matrix and its cells.
     */
    private void showRightMatrix() {
        MatrixScreenHolder.mainMatrixView.setMAIN_MATRIX(rightFrames);
        MatrixScreenHolder.mainMatrixView.setDimensions(rightMatrix.length, rightMatrix[0].length);
        MatrixScreenHolder.mainMatrixView.setSingleWidth(rightMatrix.length);
        MatrixScreenHolder.mainMatrixView.invalidate();
    }

    /**
     * Same five-step rotation with bands at 0.7, 0.85, 1.15 and 1.3; e.g. 0.75 gives 45° and 1.0
     * gives 90°. Zero or less, NaN and Infinity give 180°.
     */
    private void rotateMarker(double ratio, View target) {
        if (ratio > 0 && ratio <= .7)
            target.setRotation(0);
        else if (ratio > .7 && ratio <= .85)
            target.setRotation(45);
        else if (ratio > .85 && ratio <= 1.15)
            target.setRotation(90);
        else if (ratio > 1.15 && ratio <= 1.3)
            target.setRotation(135);
        else
            target.setRotation(180);
    }

    /**
     * Maps a grid coordinate to view pixels and centres the marker on it: with xMin 10, xMax 30,
     * xVal 20 and a 600 px view the point is 300 px, and a 40 px marker is set at 280. An empty
     * range divides by zero in double arithmetic and yields Infinity or NaN.
     */
    private void placeMarker(View marker, float xVal, float yVal, int xMin, int yMin, int xMax, int yMax) {
        marker.setX((float) (MatrixScreenHolder.mainMatrixView.getWidth() * ((double) (xVal - xMin) / (xMax - xMin))) - (marker.getWidth() / 2));
        marker.setY((float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (yVal - yMin) / (yMax - yMin))) - (marker.getHeight() / 2));
    }

    /**
     * x coordinates are scaled over rowMin..rowMax and y over colMin..colMax for all three markers
     * and the angle label.
     */
    private void positionMarkers(float centerX, float centerY, float leftX, float leftY, float rightX, float rightY, int colMin, int rowMin, int rowMax, int colMax) {
        // Uncentred pixel position of the centre marker; the angle label is placed around it
        float centerPixelX = (float) (MatrixScreenHolder.mainMatrixView.getWidth() * ((double) (centerX - rowMin) / (rowMax - rowMin)));
        float centerPixelY = (float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (centerY - colMin) / (colMax - colMin)));
        placeMarker(binding.baricenter, centerX, centerY, rowMin, colMin, rowMax, colMax);
        placeMarker(binding.baricenterLeft, leftX, leftY, rowMin, colMin, rowMax, colMax);
        placeMarker(binding.baricenterRight, rightX, rightY, rowMin, colMin, rowMax, colMax);
        binding.baricenter.setVisibility(View.VISIBLE);
        binding.baricenterLeft.setVisibility(View.VISIBLE);
        binding.baricenterRight.setVisibility(View.VISIBLE);
        binding.centerOfGravityLabel.setX(centerPixelX - binding.centerOfGravityLabel.getWidth() / 2);
        // Centres the label on the centre point and raises it 30 px above it.
        binding.centerOfGravityLabel.setY(centerPixelY - binding.centerOfGravityLabel.getHeight() / 2 - 30);
    }

    /**
     * Order matters: spans first, then the crop that needs them, then the matrices built from the
     * crops, then the display that reads the matrices.
     */
    public void initialize() {
        binding.matrixTitle.setText(WifiConnector.lastResponse);
        // frameB's window: start bounds shifted back, end bounds shifted forward up to gridRows
        // and gridCols. With left 10, right 30 and limit 48 the rows run 5 to 35, a span of 31.
        startRow = shiftBack(TrajectoryAnalyzer.frameB.bounds.left);
        startCol = shiftBack(TrajectoryAnalyzer.frameB.bounds.top);
        int endRow = shiftForward(TrajectoryAnalyzer.frameB.bounds.right, gridRows);
        int endCol = shiftForward(TrajectoryAnalyzer.frameB.bounds.bottom, gridCols);
        // These spans are inclusive; frameIndex and connectMode hold the column span, pointCount
        // and selectedIndex the row span.
        WifiConnector.frameIndex = endCol - startCol + 1;
        WifiConnector.pointCount = endRow - startRow + 1;
        WifiConnector.connectMode = endCol - startCol + 1;
        WifiConnector.selectedIndex = endRow - startRow + 1;
        // frameD's window is limited by frameD's own column and row counts, and its spans have no
        // +1: top 12, bottom 40 and 48 rows give colStart 7, colLimit 45 and a span of 38.
        int rowStart = shiftBack(TrajectoryAnalyzer.frameD.bounds.left);
        int colStart = shiftBack(TrajectoryAnalyzer.frameD.bounds.top);
        int rowLimit = shiftForward(TrajectoryAnalyzer.frameD.bounds.right, TrajectoryAnalyzer.frameD.values[0].length);
        int colLimit = shiftForward(TrajectoryAnalyzer.frameD.bounds.bottom, TrajectoryAnalyzer.frameD.values.length);
        WifiConnector.sampleCount = colLimit - colStart;
        WifiConnector.trialCount = rowLimit - rowStart;
        WifiConnector.screenWidth = rowLimit - rowStart;
        WifiConnector.screenHeight = colLimit - colStart;
        // From here gridRows and gridCols hold frameB's spans instead of 48.
        gridRows = WifiConnector.selectedIndex;
        gridCols = WifiConnector.connectMode;
        WifiConnector.rowCount = WifiConnector.selectedIndex;
        WifiConnector.columnCount = WifiConnector.connectMode;
        cropPlatformMatrices();
        binding.baricenterLine.setVisibility(View.VISIBLE);
        reloadMatrices();
        updateDisplay();
    }

    public void updateDisplay() {
        // Pairs the left matrix with frameB: fills the lateral and anteroposterior bars, turns
        // both arrows, then refreshes labels and markers.
        if (binding.rightSwitch.isChecked()) {
            showLeftMatrix();
            // Shares are relative to startPoint.phase, e.g. endPoint 30 over startPoint 60 gives
            // 50. A zero startPoint total yields Infinity or NaN, not an exception.
            double totalA = TrajectoryAnalyzer.frameB.endPoint.phase / TrajectoryAnalyzer.frameB.startPoint.phase * 100;
            double totalB = TrajectoryAnalyzer.frameB.centerPoint.phase / TrajectoryAnalyzer.frameB.startPoint.phase * 100;
            binding.lateralLeftValueLabel.setText(String.format("%s %%", String.format(Locale.getDefault(), "%.1f", totalA)));
            binding.lateralRightValueLabel.setText(String.format("%s %%", String.format(Locale.getDefault(), "%.1f", totalB)));
            // Bar height is barHeight scaled by the share and truncated to int, e.g. 200 with 37.5
            // % gives 75.
            binding.lateralLeftBar.setLayoutParams(new LinearLayout.LayoutParams(binding.lateralLeftBarHolder.getWidth(), (int) (binding.barHeight * (totalA / 100))));
            binding.lateralRightBar.setLayoutParams(new LinearLayout.LayoutParams(binding.lateralRightBarHolder.getWidth(), (int) (binding.barHeight * (totalB / 100))));
            // Centre share over end share, e.g. 45 / 55 ≈ 0.82 turns the arrow to 45°.
            rotateArrowByRatio(totalB / totalA, binding.lateralArrow);
            // frameB is transposed, cropped at (startCol, startRow) to connectMode × selectedIndex
            // cells and split by regionPercentages; the same crop is built again on the next line
            // for the posterior share.
            double anterior = regionPercentages(subMatrix(startCol, startRow, transpose(TrajectoryAnalyzer.frameB.values), WifiConnector.connectMode, WifiConnector.selectedIndex))[0];
            double posterior = regionPercentages(subMatrix(startCol, startRow, transpose(TrajectoryAnalyzer.frameB.values), WifiConnector.connectMode, WifiConnector.selectedIndex))[1];
            binding.anteroValueLabel.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.1f", anterior)));
            binding.posteroValueLabel.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.1f", posterior)));
            binding.anteroBar.setLayoutParams(new LinearLayout.LayoutParams(binding.anteroBarHolder.getWidth(), (int) (binding.barHeight * (anterior / 100))));
            binding.posteroBar.setLayoutParams(new LinearLayout.LayoutParams(binding.posteroBarHolder.getWidth(), (int) (binding.barHeight * (posterior / 100))));
            // e.g. anterior 60 and posterior 40 give 0.67 and a 90° arrow; anterior 0 gives
            // Infinity and 180°.
            rotateIndicator(posterior / anterior, binding.posteroArrow);
            refreshStats();
            updateMarkers();
        }
        // Pairs the right matrix with frameA, still cropping at frameB's offsets; frameIndex and
        // pointCount equal connectMode and selectedIndex after initialize. With both switches
        // checked this pass runs last and its values remain.
        if (binding.leftSwitch.isChecked()) {
            showRightMatrix();
            double totalA = TrajectoryAnalyzer.frameA.endPoint.phase / TrajectoryAnalyzer.frameA.startPoint.phase * 100;
            double totalB = TrajectoryAnalyzer.frameA.centerPoint.phase / TrajectoryAnalyzer.frameA.startPoint.phase * 100;
            binding.lateralLeftValueLabel.setText(String.format("%s %%", String.format(Locale.getDefault(), "%.1f", totalA)));
            binding.lateralRightValueLabel.setText(String.format("%s %%", String.format(Locale.getDefault(), "%.1f", totalB)));
            binding.lateralLeftBar.setLayoutParams(new LinearLayout.LayoutParams(binding.lateralLeftBarHolder.getWidth(), (int) (binding.barHeight * (totalA / 100))));
            binding.lateralRightBar.setLayoutParams(new LinearLayout.LayoutParams(binding.lateralRightBarHolder.getWidth(), (int) (binding.barHeight * (totalB / 100))));
            rotateArrowByRatio(totalB / totalA, binding.lateralArrow);
            double anterior = regionPercentages(subMatrix(startCol, startRow, transpose(TrajectoryAnalyzer.frameA.values), WifiConnector.frameIndex, WifiConnector.pointCount))[0];
            double posterior = regionPercentages(subMatrix(startCol, startRow, transpose(TrajectoryAnalyzer.frameA.values), WifiConnector.frameIndex, WifiConnector.pointCount))[1];
            binding.anteroValueLabel.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.1f", anterior)));
            binding.posteroValueLabel.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.1f", posterior)));
            binding.anteroBar.setLayoutParams(new LinearLayout.LayoutParams(binding.anteroBarHolder.getWidth(), (int) (binding.barHeight * (anterior / 100))));
            binding.posteroBar.setLayoutParams(new LinearLayout.LayoutParams(binding.posteroBarHolder.getWidth(), (int) (binding.barHeight * (posterior / 100))));
            rotateIndicator(posterior / anterior, binding.posteroArrow);
            refreshStats();
            updateMarkers();
        }
    }

    /**
     * Converts between a colour-bar position and SessionState.scaleFactor, with the full bar
     * height mapped to 600.
     */
    public void updateTimeline(float tappedY) {
        // The first call ignores the tap and derives the position from pixelSize, e.g. pixelSize
        // 300 on a 400 px bar gives 200.
        if (firstFrame) {
            SessionState.scaleFactor = SessionState.pixelSize;
            tappedY = (float) (SessionState.scaleFactor / 600.0) * binding.colorBarHeight;
            firstFrame = false;
        } else {
            // Later calls go the other way: a tap at 100 on a 400 px bar gives 0.25 × 600 = 150.
            double ratio = tappedY / binding.colorBarHeight;
            SessionState.scaleFactor = ratio * 600.0;
        }
        // The label shows the scale truncated to an integer.
        graphic.setYLabel(tappedY, String.valueOf((int) SessionState.scaleFactor));
    }

    /**
     * Shows the end and centre points' duration and turns lowerArrow by centre over end, e.g. 6 /
     * 8 = 0.75 gives 45°; the switches choose frameB or frameA as in updateDisplay.
     */
    public void updateKpaValues() {
        if (binding.rightSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameB.endPoint.duration)));
            binding.bottomLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameB.centerPoint.duration)));
            rotateMarker(TrajectoryAnalyzer.frameB.centerPoint.duration / TrajectoryAnalyzer.frameB.endPoint.duration, binding.lowerArrow);
        }
        if (binding.leftSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameA.endPoint.duration)));
            binding.bottomLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameA.centerPoint.duration)));
            rotateMarker(TrajectoryAnalyzer.frameA.centerPoint.duration / TrajectoryAnalyzer.frameA.endPoint.duration, binding.lowerArrow);
        }
    }

    /**
     * Same as updateKpaValues but from amplitude; a zero end amplitude gives Infinity or NaN and a
     * 180° arrow.
     */
    public void updatePeakKpaValues() {
        if (binding.rightSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameB.endPoint.amplitude)));
            binding.bottomLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameB.centerPoint.amplitude)));
            rotateMarker(TrajectoryAnalyzer.frameB.centerPoint.amplitude / TrajectoryAnalyzer.frameB.endPoint.amplitude, binding.lowerArrow);
        }
        if (binding.leftSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameA.endPoint.amplitude)));
            binding.bottomLabel.setText(context.getString(R.string.kpa_format02, decimalFormat.format(TrajectoryAnalyzer.frameA.centerPoint.amplitude)));
            rotateMarker(TrajectoryAnalyzer.frameA.centerPoint.amplitude / TrajectoryAnalyzer.frameA.endPoint.amplitude, binding.lowerArrow);
        }
    }

    /**
     * Shows counts with the area format; the casts to double avoid integer division, so 30 / 40
     * gives 0.75 and 45° rather than 0.
     */
    public void updateAreaValues() {
        if (binding.rightSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.cm_square_format, String.valueOf(TrajectoryAnalyzer.frameB.endPoint.count)));
            binding.bottomLabel.setText(context.getString(R.string.cm_square_format, String.valueOf(TrajectoryAnalyzer.frameB.centerPoint.count)));
            rotateMarker((double) TrajectoryAnalyzer.frameB.centerPoint.count / (double) TrajectoryAnalyzer.frameB.endPoint.count, binding.lowerArrow);
        }
        if (binding.leftSwitch.isChecked()) {
            binding.topLabel.setText(context.getString(R.string.cm_square_format, String.valueOf(TrajectoryAnalyzer.frameA.endPoint.count)));
            binding.bottomLabel.setText(context.getString(R.string.cm_square_format, String.valueOf(TrajectoryAnalyzer.frameA.centerPoint.count)));
            rotateMarker((double) TrajectoryAnalyzer.frameA.centerPoint.count / (double) TrajectoryAnalyzer.frameA.endPoint.count, binding.lowerArrow);
        }
    }

    /**
     * Places the two pointers and three markers in a window from frameB's bounds; binding.loading
     * uses frameA's points and hides the angle, binding.visible uses frameB's and shows it. Both
     * pointers are made visible whatever the flags.
     */
    public void updateMarkers() {
        // Marker area: frameB's bounds widened by a margin of two cells
        Bounds bounds = TrajectoryAnalyzer.frameB.bounds;
        int margin = 2;
        int rowMin = bounds.left - margin;
        // The +1 includes the last cell: left 10 and right 30 give rowMin 8, rowMax 33 and 25
        // rows.
        int rowMax = bounds.right + margin + 1;
        int colMin = bounds.top - margin;
        int colMax = bounds.bottom + margin + 1;
        // Publishes the window origin to WifiConnector.
        WifiConnector.channelCount = rowMin;
        WifiConnector.rangeStart = colMin;
        int rows = rowMax - rowMin;
        int cols = colMax - colMin;
        if (binding.loading) {
            // Pointers are set at their coordinate's start, not centred as placeMarker does; the
            // left pointer follows endPoint, the right centerPoint.
            binding.leftPointer.setX((float) (MatrixScreenHolder.mainMatrixView.getWidth() * (double) ((float) (TrajectoryAnalyzer.frameA.endPoint.x - rowMin) / rows)));
            binding.leftPointer.setY((float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (TrajectoryAnalyzer.frameA.endPoint.y - colMin) / cols)));
            binding.rightPointer.setX((float) (MatrixScreenHolder.mainMatrixView.getWidth() * ((double) (TrajectoryAnalyzer.frameA.centerPoint.x - rowMin) / rows)));
            binding.rightPointer.setY((float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (TrajectoryAnalyzer.frameA.centerPoint.y - colMin) / cols)));
            positionMarkers(TrajectoryAnalyzer.frameA.origin.x, TrajectoryAnalyzer.frameA.origin.y, TrajectoryAnalyzer.frameA.anchor.x, TrajectoryAnalyzer.frameA.anchor.y, TrajectoryAnalyzer.frameA.target.x, TrajectoryAnalyzer.frameA.target.y, colMin, rowMin, rowMax, colMax);
            // If visible is also set, its branch runs after this one and shows the label again.
            WifiConnector.isCalibrated = false;
            binding.centerOfGravityLabel.setVisibility(View.INVISIBLE);
        }
        if (binding.visible) {
            binding.leftPointer.setX((float) (MatrixScreenHolder.mainMatrixView.getWidth() * (double) ((float) (TrajectoryAnalyzer.frameB.endPoint.x - rowMin) / rows)));
            binding.leftPointer.setY((float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (TrajectoryAnalyzer.frameB.endPoint.y - colMin) / cols)));
            binding.rightPointer.setX((float) (MatrixScreenHolder.mainMatrixView.getWidth() * ((double) (TrajectoryAnalyzer.frameB.centerPoint.x - rowMin) / rows)));
            binding.rightPointer.setY((float) (MatrixScreenHolder.mainMatrixView.getHeight() * ((double) (TrajectoryAnalyzer.frameB.centerPoint.y - colMin) / cols)));
            positionMarkers(TrajectoryAnalyzer.frameB.origin.x, TrajectoryAnalyzer.frameB.origin.y, TrajectoryAnalyzer.frameB.anchor.x, TrajectoryAnalyzer.frameB.anchor.y, TrajectoryAnalyzer.frameB.target.x, TrajectoryAnalyzer.frameB.target.y, colMin, rowMin, rowMax, colMax);
            showAngle(new float[]{TrajectoryAnalyzer.frameB.origin.x, TrajectoryAnalyzer.frameB.origin.y, TrajectoryAnalyzer.frameB.anchor.x, TrajectoryAnalyzer.frameB.anchor.y, TrajectoryAnalyzer.frameB.target.x, TrajectoryAnalyzer.frameB.target.y});
        }
        binding.leftPointer.setVisibility(View.VISIBLE);
        binding.rightPointer.setVisibility(View.VISIBLE);
    }
}
