/*
 * Drives one dynamic plate acquisition. It connects a PlatformAcquisition to the device host,
 * receives its events on uiHandler, and turns them into per-frame samples, per-step blocks and
 * on-screen pressure maps. Each frame message (23) stores a transposed and a raw matrix plus a
 * rectangle that widens the selection bounds. A step message (25) classifies the peak-intensity
 * map, bumps the success or fail counter and packs the collected vectors into a Component and a
 * Chunk, and a capture-finish message (22) crops that step's frames to the bounds and replays them
 * into WifiConnector.rotationMatrix on a background thread. startAcquisition resets the session
 * and names the file, stopAcquisition ends it, and the save dialog (27) writes the Chunks, rereads
 * the file and copies session details into static fields of WifiConnector.
 */
package beltarix.biomech.Model.acquisition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.Chunk;
import app.device.PlatformAcquisition;
import app.device.SharedBuffer;

import java.util.Objects;
import java.util.Vector;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.Platform.Overall.Dynamic.OverallContainerPlatformDynamic;
import beltarix.biomech.Controller.Platform.PlatformLiveDynamicVC;
import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.GraphicPressureLibrary.RangeHolder;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.device.DateHelper;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.Component;
import beltarix.biomech.Model.cyclestats.cycle.ImageAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.PlatformFileStore;
import beltarix.biomech.R;

public class PressureAcquisitionController {

    DrawMatrixLive altMatrixView;
    public Handler uiHandler;
    /**
     * pressureSamples gets the transposed frame of each message 23 and is what a step's Component
     * receives; matrixSamples gets the untransposed copies. Case 25 replaces both with empty
     * vectors.
     */
    public Vector<Component> pressureSamples = new Vector<>();
    public Vector<Component> matrixSamples = new Vector<>();
    /**
     * Static, so it is shared by every instance; holds the rectangles of the current step and is
     * replaced in startAcquisition and case 25.
     */
    public static Vector<Bounds> regions = new Vector<>();
    DrawMatrixLive mainMatrixView;
    PressureMapLayout matrixProcessor;
    TextView noticeView;
    int savedSessions;
    SharedPreferences preferences;
    TextView successCountView;
    LinearLayout acquisitionPanel;
    /**
     * One Component per closed step, in order; handleImageCaptureFinish reads the block at
     * sessionIndex and then advances, so each message 22 consumes the next block.
     */
    Vector<Component> sessionBlocks = new Vector<>();
    LinearLayout plotLayout;
    double[][] lastMatrix;
    double[][] currentMatrix;
    double progress;
    Bounds currentRegion;
    Handler workerHandler;
    int frameIndex;
    int sessionIndex;
    TextView failCountView;
    private int rows;
    private int cols;
    private boolean swapped;
    private int successCount;
    private int failCount;
    private int resultIndex;
    private String fileName;
    private final PlatformAcquisition connection;
    /**
     * Read once when the field is initialised, so a later change to WifiConnector.deviceHost does
     * not move this connection.
     */
    String serverAddress = WifiConnector.deviceHost;
    int serverPort = 2000;
    int fileMode = 1;
    Context context;

    private static AlertDialog alertDialog;
    Vector<Chunk> sessionRecords = new Vector<>();
    /**
     * The bounds start inverted, with minimums at 48 and maximums at 0, so the first rectangle's
     * values win both minOf and maxOf; handleImageCaptureFinish restores these values after each
     * replay.
     */
    int minTop = 48;
    int maxBottom = 0;
    int minLeft = 48;
    int maxRight = 0;

    /**
     * These codes are for workerHandler, while handleUiMessage matches bare numbers. msgConnected
     * has no case there and falls through to the final return.
     */
    final int msgDataReady = 1;
    final int msgConnected = 2;
    final int msgResultReady = 3;
    final int msgConnectDone = 4;
    final int msgConnectError = 5;
    final int msgAcquisitionError = 6;
    final int msgOpenOverall = 17;
    final int msgProtocolFailed = 18;

    private String resultText = "";

    /**
     * Held for the whole of replayFrames, so replay threads started by successive capture-finish
     * messages show their frames one sequence after another instead of interleaving.
     */
    private final Object replayLock = new Object();


    /**
     * Set through setLiveEnabled and read by notifyPlatform, createSelectionMask and replayFrames.
     */
    private boolean liveEnabled = false;

    public PressureAcquisitionController(Context context, TextView successCount, TextView failCount, LinearLayout acquisitionPanel, TextView noticeText, LinearLayout plotLayout) {
        this.context = context;
        this.successCountView = successCount;
        this.failCountView = failCount;
        this.acquisitionPanel = acquisitionPanel;
        this.noticeView = noticeText;
        this.plotLayout = plotLayout;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // initHandlers must run before PlatformAcquisition is built, because uiHandler is passed
        // both to its constructor and to connect and would otherwise still be null. Both handlers
        // use the looper of the thread that runs this constructor.
        initHandlers();

        connection = new PlatformAcquisition(uiHandler, this.context);
        connection.connect(uiHandler, serverAddress, serverPort);

        matrixProcessor = new PressureMapLayout();

        // Scale parameters for the selected region
        int heightInterp = Math.abs(maxRight - minLeft + 1);
        int widthInterp = Math.abs(maxBottom - minTop + 1);
        // With the initial bounds both sizes are |0 - 48 + 1| = 47, so group one starts at 47 by
        // 47 with steps of 2/47; replayFrames sets it again for every frame.
        RangeHolder.setGroupOne(heightInterp, widthInterp, (float) 2 / heightInterp, (float) 2 / widthInterp);
        // Scale parameters for the full 144x144 view
        RangeHolder.setGroupTwo(144, 144, (float) 2 / 144, (float) 2 / 144);

    }

    private void notifyPlatform(int frameIndex, int progress) {
        // Forwards the frame index and progress from message 53 together with the current
        // liveEnabled flag.
        PlatformLiveDynamicVC.updateProgress(frameIndex, progress, liveEnabled);
    }

    private int maxOf(int value, int candidate) {
        return Math.max(value, candidate);
    }

    private int minOf(int value, int candidate) {
        return Math.min(value, candidate);
    }

    /**
     * Always returns a new 48 by 48 array built from the first 48 columns of the first 48 rows, so
     * a smaller source makes arraycopy throw.
     */
    public static double[][] copyMatrix(double[][] source) {
        int rows = 48;
        int cols = 48;
        double[][] copy = new double[rows][cols];
        for (int i = 0; i < copy.length; i++) {
            System.arraycopy(source[i], 0, copy[i], 0, copy[0].length);
        }
        return copy;
    }

    /**
     * Widens a low index by two cells: 5 becomes 3, while 0 and 1 stay as they are, so the result
     * never drops below zero.
     */
    private int padStart(int value) {
        return value > 1 ? value - 2 : value;
    }

    /**
     * Widens a high index by two cells: 45 becomes 47, while 46 and 47 stay, so inputs up to 47
     * never pass 47.
     */
    private int padEnd(int value) {
        return value < 46 ? value + 2 : value;
    }

    /**
     * Adds a 10-cell margin to the accumulated bounds, clamps it to 0..47, and returns an all-ones
     * array the same size cropToSelection produces. Example: minTop 20, maxBottom 30, minLeft 5,
     * maxRight 40 gives top 10, bottom 40, left 0 (from -5) and right 47 (from 50), so a 48 by 31
     * mask.
     */
    private double[][] createSelectionMask() {
        int top = minTop - 10;
        int bottom = maxBottom + 10;
        int left = minLeft - 10;
        int right = maxRight + 10;

        if (top < 0) {
            top = 0;
        }
        if (bottom > 47) {
            bottom = 47;
        }
        if (left < 0) {
            left = 0;
        }
        if (right > 47) {
            right = 47;
        }

        int height = Math.abs(bottom - top + 1);
        int width = Math.abs(right - left + 1);
        double[][] mask = new double[width][height];

        for (int i = 0; i < mask.length; i++) {
            for (int j = 0; j < mask[0].length; j++) {
                mask[i][j] = 1;
            }
        }
        // As a side effect, WifiConnector drawing is switched to follow liveEnabled as soon as the
        // mask exists.
        WifiConnector.isDrawing = liveEnabled;

        return mask;
    }

    private double[][] transpose(double[][] sourceMatrix, int rows, int cols) {
        double[][] destination = new double[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                destination[row][col] = sourceMatrix[col][row];
            }
        }
        return destination;
    }

    /**
     * startAcquisition and stopAcquisition post here, and writeSessionFile hands this handler to
     * readDynamicFile. It returns true for every code, including ones without a case.
     */
    private boolean handleWorkerMessage(Message message) {
        switch (message.what) {

            case msgResultReady:
                // resultIndex is stored by uiHandler message 10; stopAcquisition posts this code
                // so resultText is ready before writeSessionFile and exportSessionInfo use it.
                resultText = new DateHelper().formatMillisAsTime(resultIndex);
                return true;

            case msgConnectDone:
                Toast.makeText(this.context, "Connection Done with SERVER: " + serverAddress, Toast.LENGTH_LONG).show();
                return true;

            case msgConnectError:
                Toast.makeText(this.context, "Connection Error", Toast.LENGTH_LONG).show();
                return true;

            case msgAcquisitionError:
                Toast.makeText(this.context, "ERROR in acquisition", Toast.LENGTH_LONG).show();
                return true;


            case msgProtocolFailed:
                // Clearing isBusy releases the flag startAcquisition set.
                WifiConnector.isBusy = false;
                Intent intentFail = new Intent(this.context, DeviceSelect.class);
                Toast.makeText(this.context, "Protocol not executed successfully", Toast.LENGTH_LONG).show();
                // The context must be an Activity, since it is cast to one to finish it.
                context.startActivity(intentFail);
                ((Activity) this.context).finish();
                return true;

            case msgOpenOverall:
                WifiConnector.isBusy = false;
                Intent intent = new Intent(this.context, OverallContainerPlatformDynamic.class);
                // The extra key is read by the target screen exactly as spelled here.
                intent.putExtra("fromPlatformDinamicLive", true);
                context.startActivity(intent);
                ((Activity) this.context).finish();
                return true;

        }
        return true;

    }

    private void hideNotice() {
        noticeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs for message 22. The mask and crops are built first because both read the min/max
     * bounds, which are reset only afterwards for the next step. If any step throws, the catch
     * logs it and sessionIndex and the bounds keep their values.
     */
    private void handleImageCaptureFinish() {
        try {
            final double[][] mask = createSelectionMask();

            final Vector<double[][]> croppedFrames = new Vector<>();
            // A block must already exist at sessionIndex, so message 25 has to close this step
            // before message 22 arrives.
            for (int i = 0; i < sessionBlocks.elementAt(sessionIndex).children.size(); i++) {
                double[][] currentFrame = sessionBlocks.elementAt(sessionIndex).children.elementAt(i).pixels;

                // cropping selection of interest
                currentFrame = cropToSelection(currentFrame);
                // cropToSelection returns new arrays, so the replay thread works on copies that
                // later frames cannot change.
                croppedFrames.add(currentFrame);
            }
            // interpolating and set frames off the UI thread, one step after the other
            new Thread(() -> replayFrames(mask, croppedFrames)).start();
            // Advanced after the thread starts; the lambda captures only mask and croppedFrames,
            // not this index.
            sessionIndex++;

            minLeft = 48;
            minTop = 48;
            maxBottom = 0;
            maxRight = 0;
            // Clears the peak-intensity map that case 25 copies, so the next step's map starts
            // from zeros.
            connection.maxIntensity = new double[48][48];
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }


    private void replayFrames(double[][] mask, Vector<double[][]> croppedFrames) {
        synchronized (replayLock) {
            // The all-ones mask is shown first, then each interpolated frame replaces it in turn.
            WifiConnector.rotationMatrix = mask;
            WifiConnector.isDrawing = liveEnabled;
            try {
                PressureMapLayout processor = new PressureMapLayout();
                for (double[][] frame : croppedFrames) {
                    // Factor 3 per side: a 48 by 31 frame gives widthInterp 144 and heightInterp
                    // 93, with steps 2/144 and 2/93.
                    int heightInterp = 3 * frame[0].length;
                    int widthInterp = 3 * frame.length;
                    RangeHolder.setGroupOne(widthInterp, heightInterp, (float) 2 / widthInterp, (float) 2 / heightInterp);
                    // Each interpolated frame stays in rotationMatrix for about 60 ms before the
                    // next one replaces it.
                    WifiConnector.rotationMatrix = processor.interpolateRect(frame, 3, frame.length, frame[0].length);
                    Thread.sleep(60);
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
            // Placed after the try so drawing is switched off even when interpolation throws or
            // the sleep is interrupted.
            WifiConnector.isDrawing = false;
        }
    }

    private void onSaveYes(View v) {
        // Relies on fileName from startAcquisition and resultText from stopAcquisition, so both
        // must have run first.
        writeSessionFile();
        // alertDialog is the static dialog stored by case 27.
        alertDialog.dismiss();
    }

    private void onSaveNo(View v) {
        Intent intent = new Intent(this.context, PlatformMain.class);
        context.startActivity(intent);
        ((Activity) this.context).finish();
        alertDialog.dismiss();
    }


    /**
     * uiHandler is given to PlatformAcquisition and, in case 20, to WifiConnector; every code
     * returns true.
     */
    private boolean handleUiMessage(Message message) {
        switch (message.what) {
            // The dialog cannot be cancelled, so only the yes or no button closes it; it is kept
            // in the static field so those click handlers can dismiss it.
            case 27:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_alert_interface, null);

                alertDialogBuilder.setView(view);
                alertDialogBuilder.setCancelable(false);

                Button yesButton = view.findViewById(R.id.alert_yes_btn);
                Button noButton = view.findViewById(R.id.alert_no_btn);
                TextView noteTitle = view.findViewById(R.id.note_alert_title);

                noteTitle.setText(this.context.getString(R.string.save_dynamic_file));

                // Selection and movement flags are cleared before the choice is offered.
                WifiConnector.isSelecting = false;
                WifiConnector.isMoving = false;

                yesButton.setOnClickListener(v -> onSaveYes(v));


                noButton.setOnClickListener(v -> onSaveNo(v));

                alertDialog = alertDialogBuilder.create();
                // A created dialog has a window here, and making its background transparent leaves
                // only the inflated layout visible.
                Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                alertDialog.show();
                return true;

            case 12:
                Toast.makeText(this.context, "Connection Done with SERVER: " + serverAddress, Toast.LENGTH_LONG).show();
                return true;

            case 13:
                Toast.makeText(this.context, "Connection Error", Toast.LENGTH_LONG).show();
                return true;

            case 28:
                Toast.makeText(this.context, "Connection reset exception", Toast.LENGTH_LONG).show();
                return true;

            case 19:
                noticeView.setVisibility(View.VISIBLE);
                // The new Handler uses the current thread's looper and hides the notice 2000 ms
                // later.
                new Handler().postDelayed(() -> hideNotice(), 2000);
                return true;

            case 25:
                // Case 25 closes a step: it classifies the accumulated peak map, draws a padded
                // crop of it, and stores the step's data.
                rows = connection.stepTime;
                cols = connection.stepFrames;
                swapped = connection.mirrored;
                currentMatrix = PlatformFileStore.copyMatrix(connection.maxIntensity);
                currentRegion = ImageAnalyzer.boundingBox(currentMatrix);
                // leftSide chooses both the counter that goes up and the view that gets the map,
                // and is stored in the Component and Chunk.
                boolean leftSide = ImageAnalyzer.isLeftLighter(currentMatrix, currentRegion, 0);
                int startRow = padStart(currentRegion.left);
                int endRow = padEnd(currentRegion.right);
                int startCol = padStart(currentRegion.top);
                int endCol = padEnd(currentRegion.bottom);


                // Example: region left 10, right 20, top 5, bottom 15 gives startRow 8, endRow 22,
                // startCol 3, endCol 17, so height 15 and width 15.
                int height = endRow - startRow + 1;
                int width = endCol - startCol + 1;

                if (leftSide) {
                    WifiConnector.isSelecting = false;
                    successCount = successCount + 1;
                    successCountView.setText(String.valueOf(successCount));
                    double[][] transposed = transpose(currentMatrix, currentMatrix.length, currentMatrix[0].length);
                    // In cropMatrix the first offset picks rows of the transposed map, so startCol
                    // with width rows and startRow with height columns go there. setMatrixViews
                    // must have supplied both views before this case runs.
                    double[][] selection = cropMatrix(startCol, startRow, transposed, width, height);
                    double[][] interpolated = matrixProcessor.interpolateRect(selection, 5, width, height);
                    altMatrixView.setMatrix(interpolated, 5);
                } else {

                    WifiConnector.isMoving = false;
                    failCount = failCount + 1;
                    failCountView.setText(String.valueOf(failCount));
                    double[][] transposed = transpose(currentMatrix, currentMatrix.length, currentMatrix[0].length);
                    double[][] selection = cropMatrix(startCol, startRow, transposed, width, height);
                    double[][] interpolated = matrixProcessor.interpolateRect(selection, 5, width, height);
                    mainMatrixView.setMatrix(interpolated, 5);
                }

                // The Component takes this step's pressureSamples and regions; the Chunk takes the
                // connection's frames and points, and sessionRecords is what writeSessionFile
                // saves.
                Component currentBlock = new Component(rows, cols, swapped, pressureSamples, regions, true, leftSide);
                sessionBlocks.add(currentBlock);
                Chunk sessionPart = new Chunk(rows, cols, swapped, connection.frames, connection.points, true, leftSide);
                sessionRecords.add(sessionPart);

                // These are replaced rather than cleared, so the vectors just handed to the
                // Component and Chunk get no further frames from this class.
                connection.frames = new Vector<>();
                connection.points = new Vector<>();
                matrixSamples = new Vector<>();
                pressureSamples = new Vector<>();
                regions = new Vector<>();
                savedSessions++;
                return true;


            case 10:
                // Only stores the value; msgResultReady later formats it into resultText.
                resultIndex = message.arg2;
                return true;

            case 52:
                Log.e("LIVE", "Crash Acquisition");
                return true;

            case 53:
                notifyPlatform(message.arg1, message.arg2);
                return true;

            case 20:
                // WifiConnector is given this controller's uiHandler before it reconnects.
                WifiConnector.wifiHandler = uiHandler;
                WifiConnector.connectToWifi(context, 0, true, "SMART_PLATE_2");
                return true;

            case 21:
                Toast.makeText(this.context, "FILE CREATED CORRECTLY", Toast.LENGTH_LONG).show();
                return true;

            case 24:
                Toast.makeText(this.context, "ERROR IN ACQUISITION FILE CREATION ", Toast.LENGTH_LONG).show();
                return true;

            case 22:
                handleImageCaptureFinish();
                return true;

            case 23:

                // Case 23 handles one frame: the transposed SharedBuffer.table goes to
                // pressureSamples and a raw 48 by 48 copy to matrixSamples, both tagged with
                // connection.lastFrameIndex.
                lastMatrix = PlatformFileStore.transpose(SharedBuffer.table);
                Component currentFrame = new Component(lastMatrix, connection.lastFrameIndex);

                pressureSamples.add(currentFrame);
                double[][] rawMatrix = copyMatrix(SharedBuffer.table);
                currentFrame = new Component(rawMatrix, connection.lastFrameIndex);

                matrixSamples.add(currentFrame);
                // Process Rectangles

                // Rectangle position on the matrix
                int top = SharedBuffer.count;
                // The four SharedBuffer fields hold the rectangle corners under the names the
                // shared buffer uses.
                int bottom = SharedBuffer.limit;
                int left = SharedBuffer.offset;
                int right = SharedBuffer.mode;

                // When the connection reports a mirrored plate, the corners are swapped:
                // top/bottom swap and left/right swap. The stored Bounds then keep the rows (first
                // index) in left/right and the columns in top/bottom, as the plate does.
                if (connection.mirrored) {
                    // The corners are swapped before the Bounds is built, so the stored rectangle
                    // and the bounds below always use the same orientation.
                    top = SharedBuffer.limit;
                    bottom = SharedBuffer.count;
                    left = SharedBuffer.mode;
                    right = SharedBuffer.offset;
                }

                Bounds rect = new Bounds(top, left, bottom, right);
                regions.add(rect);

                // Grow the selection border to include the new rectangle
                minLeft = minOf(rect.top, minLeft);
                // Example after a reset: a rect with top 12, left 7, bottom 20 and right 15 gives
                // minLeft 12, minTop 7, maxRight 20 and maxBottom 15; later rectangles can only
                // widen these.
                minTop = minOf(rect.left, minTop);
                maxRight = maxOf(rect.bottom, maxRight);
                maxBottom = maxOf(rect.right, maxBottom);

                return true;

        }
        return true;
    }

    /**
     * Copies numRows rows starting at startRow, each with stepCount values from startCol, into a
     * new array; matrix must reach startRow + numRows rows and startCol + stepCount columns.
     */
    private double[][] cropMatrix(int startRow, int startCol, double[][] matrix, int numRows, int stepCount) {
        double[][] result = new double[numRows][stepCount];
        for (int i = 0; i < numRows; i++) {
            if (stepCount >= 0) System.arraycopy(matrix[i + startRow], startCol, result[i], 0, stepCount);
        }
        return result;
    }

    private void exportSessionInfo() {
        WifiConnector.exportTotalSteps = connection.totalSteps;
        // The ratio is text such as "8/10" for 8 valid steps out of 10.
        WifiConnector.exportStepRatio = connection.validSteps + "/" + connection.totalSteps;
        // File, date, start time, duration and user go under the names
        // OverallContainerPlatformDynamic.sendAnalysisData uploads, as
        // StaticPlatformController.exportTestResult does for a static test.
        WifiConnector.statusText = connection.fileName;
        WifiConnector.errorText = connection.filePath + "/" + connection.fileName;
        WifiConnector.saveName = connection.dateText;
        WifiConnector.deviceName = connection.startTime;
        WifiConnector.exportEndTime = connection.endTime;
        WifiConnector.userName = resultText;
        // The user id is stored as text, and is "0" when no id is saved.
        WifiConnector.fileName = String.valueOf(preferences.getInt("userId", 0));
    }

    private void writeSessionFile() {
        // A result of 1 means the write succeeded; the reread reports through workerHandler, and
        // the session details are exported only after that call.
        int writeResult = PlatformFileStore.writeDynamicFile(sessionRecords, fileName, this.context, resultText);
        if (writeResult == 1) {
            PlatformFileStore file = new PlatformFileStore(this.context, fileName, true);
            file.readDynamicFile(workerHandler);
            exportSessionInfo();
        } else {
            Log.e("FileWrite", "FAIL");
        }
    }

    /**
     * Resets counters, sample vectors, blocks, records and sessionIndex for a new session and
     * starts the device stream.
     */
    public void startAcquisition() {
        WifiConnector.isBusy = true;
        acquisitionPanel.setVisibility(View.INVISIBLE);
        progress = 0;

        frameIndex = 0;

        successCount = 0;
        failCount = 0;
        successCountView.setText(String.valueOf(successCount));
        failCountView.setText(String.valueOf(failCount));

        pressureSamples = new Vector<>();
        regions = new Vector<>();
        sessionBlocks = new Vector<>();
        matrixSamples = new Vector<>();
        sessionRecords = new Vector<>();
        sessionIndex = 0;


        currentMatrix = new double[48][48];
        try {
            Time now = new Time();
            now.setToNow();
            int idUser = preferences.getInt("userId", 0);
            String id = String.valueOf(idUser);
            // The format gives a year.month.day hour.minute.second stamp, followed by the user id.
            fileName = "Platform_Dynamic_Pressure_" + now.format("%Y.%m.%d %H.%M.%S") + "_" + id + ".txt";
            int connectionResult = connection.startDynamicAcquisition(uiHandler, fileMode, null, fileName);
            Message connectionMessage;
            // A non-negative result posts msgConnected and a negative one posts
            // msgAcquisitionError, as any exception does; arg1 and arg2 are not read by the
            // handler.
            if (connectionResult >= 0) {
                connectionMessage = workerHandler.obtainMessage(msgConnected, msgConnectError, -1, "");
            } else {
                connectionMessage = workerHandler.obtainMessage(PressureAcquisitionController.this.msgAcquisitionError, msgConnectError, -1, "");
            }
            connectionMessage.sendToTarget();
        } catch (Exception exception) {
            Message errorMessage = workerHandler.obtainMessage(PressureAcquisitionController.this.msgAcquisitionError, msgConnectError, -1, "");
            errorMessage.sendToTarget();
        }
    }

    public void stopAcquisition() {
        WifiConnector.isDrawing = false;
        acquisitionPanel.setVisibility(View.VISIBLE);
        connection.stopAcquisition(uiHandler);

        // Posted after the connection is told to stop, so resultText is computed from the last
        // resultIndex that message 10 stored.
        Message message = workerHandler.obtainMessage(msgResultReady, msgConnectError, -1, "");
        message.sendToTarget();
    }

    public void onPause() {
    }

    public void onResume() {

    }

    /**
     * Maps the touch position to a fraction of the plot width times 600: rawX 300 on a 600-wide
     * layout gives 0.5, so scaleFactor 300, and the label shows the value truncated to an int.
     */
    public void updateSliderPosition(float rawX, View windowSlider, TextView countText) {
        double centeredX = rawX / plotLayout.getWidth();
        SessionState.scaleFactor = centeredX * 600.0;
        windowSlider.setX(rawX);
        countText.setX(rawX);
        countText.setText(String.valueOf((int) SessionState.scaleFactor));
    }

    /**
     * Uses the same 10-cell margin and clamping as createSelectionMask: the output has one row per
     * index from left to right of originalFrame, each taking the values from top to bottom.
     */
    public double[][] cropToSelection(double[][] originalFrame) {
        int top = minTop - 10;
        int bottom = maxBottom + 10;
        int left = minLeft - 10;
        int right = maxRight + 10;

        if (top < 0) {
            top = 0;
        }
        if (bottom > 47) {
            bottom = 47;
        }
        if (left < 0) {
            left = 0;
        }
        if (right > 47) {
            right = 47;
        }

        int priority = Math.abs(bottom - top + 1);
        int secondPriority = Math.abs(right - left + 1);

        double[][] frame = new double[secondPriority][priority];

        for (int i = 0; i < frame.length; i++) System.arraycopy(originalFrame[i + left], top, frame[i], 0, frame[0].length);

        return frame;
    }

    /**
     * The constructor calls this before creating the connection, because both the connection and
     * connect need uiHandler.
     */
    public void initHandlers() {
        workerHandler = new Handler(this::handleWorkerMessage);
        uiHandler = new Handler(this::handleUiMessage);
    }

    /**
     * Case 25 draws into these views, so this must be called before the first step closes.
     */
    public void setMatrixViews(DrawMatrixLive main, DrawMatrixLive alt) {
        mainMatrixView = main;
        altMatrixView = alt;
    }


    public void setLiveEnabled(boolean enabled) {
        liveEnabled = enabled;
    }

}
