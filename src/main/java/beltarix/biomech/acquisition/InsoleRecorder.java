package beltarix.biomech.acquisition;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.SensorConnectActivity;
import beltarix.biomech.Utility.StorageDirectories;

/**
 * Driver of the pressure insoles (first device left, second right). Each insole is reached over
 * the serial port profile; once the link is open it sends its six-byte firmware readout, which
 * SensorConnectActivity.identifyFirmware turns into ConnectionState.firmwareVersion (15 or 16 rows
 * of 6 cells), and then streams frames of rows x 6 pressure cells followed by 9 motion values, each
 * a 16-bit little-endian number (cells unsigned, motion signed).
 *
 * Messages to the handler: 4 connected (arg2 = insole number), 10 failed attempt, 6 not found
 * (arg2), 5 connection lost, 21 new grids, 22 calibrating, 23 calibrated, 12 recording done
 * (4, 22 and 23 are the three Constants).
 * HandlerHub.fileHandler gets 31 (left) and 32 (right) for each new frame.
 *
 * While memorizing every frame goes to the exam file "Insol date time patient.txt" under /Insol,
 * in the layout Model/ResultsLoader reads: a version line ("InsoleVersion = 166" for 16 rows),
 * then per frame a header "Frame n Total sum L|R at HH:mm:ss" (fifth word the side, seventh the
 * time; the loader skips lines holding "Total" as rows), the rows (cells joined by three tabs)
 * and a line "WivaData L|R" with the 9 motion values joined by tabs.
 */
public class InsoleRecorder {
    /**
     * This is the number of connection tries per insole before message 5 ends that insole's
     * thread.
     */
    private static final int ATTEMPTS = 3;
    private static final int MOTION_VALUES = 9;

    public boolean recording = false;
    /** Latest grid of the left insole, calibration offsets removed. */
    public double[][] filteredMap;
    /** Latest grid of the right insole, calibration offsets removed. */
    public double[][] filteredMatrix;

    private final Constants codes = new Constants();
    private final Handler handler;
    private final Context context;
    private final String[] addresses;
    private final BluetoothSocket[] sockets;
    private final double[][][] offsets;
    private final boolean[] calibrating;
    /**
     * This flag is read by the device threads and written by the caller of the recording methods,
     * hence volatile.
     */
    private volatile boolean streaming = false;

    private BufferedWriter writer;
    private File file;
    private String fileName;
    private String startTime;
    private int frameCount;

    /**
     * The ten views are not used by the insoles; the live screen passes none.
     */
    public InsoleRecorder(Handler handler, int deviceCount, String firstId, String secondId, String thirdId, String fourthId,
                          View view1, View view2, View view3, View view4, View view5,
                          View view6, View view7, View view8, View view9, View view10, Context context) {
        this.handler = handler;
        this.context = context;
        // Only the first deviceCount ids are kept, and a count above 4 makes arraycopy throw.
        // Index 0 is the left insole.
        String[] ids = {firstId, secondId, thirdId, fourthId};
        addresses = new String[deviceCount];
        System.arraycopy(ids, 0, addresses, 0, deviceCount);
        sockets = new BluetoothSocket[deviceCount];
        offsets = new double[deviceCount][][];
        calibrating = new boolean[deviceCount];
    }

    /**
     * Opens the link to each insole on its own thread. The seven flags are not used by the
     * insoles; the live screen passes them all false.
     */
    public void startSensors(boolean... options) {
        // Each insole gets its own thread, so a slow or failing link on one side does not hold up
        // the other.
        for (int i = 0; i < addresses.length; i++) {
            final int device = i;
            new Thread(() -> runDevice(device)).start();
        }
    }

    public void startRecording() {
        streaming = true;
    }

    /**
     * Stops using the frames; a recording in progress is closed, the links are released and
     * message 12 opens the results.
     */
    public void stopRecording() {
        streaming = false;
        // Without an open recording there is no file to close and no results to show, and the
        // links stay open.
        if (!recording) return;
        // The lock lets a frame being written finish before the writer closes. onFrame checks
        // writer for null under the same lock.
        synchronized (this) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("InsoleRecorder", "close " + e);
            }
            writer = null;
        }
        // Closing the sockets makes the blocked reads in runDevice throw. Since streaming is
        // already false, no message 5 follows.
        for (BluetoothSocket socket : sockets) {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                Log.e("InsoleRecorder", "socket " + e);
            }
        }
        // The exam record of the upload is built from these (FileFormatter.sendResults), in the
        // order CopCurvePresenter gives its own record.
        String endTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        SessionState.deviceName = fileName;
        SessionState.serialNumber = file.toString();
        SessionState.fileName = startTime;
        SessionState.notes = endTime;
        SessionState.subject = new DateHelper().formatMillisAsTime(new DateHelper().timeDifferenceSeconds(startTime, endTime).intValue());
        // The id is -1 when no user id is stored.
        SessionState.patientName = String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt("userId", -1));
        SessionState.comment = "/Insol";
        handler.obtainMessage(12).sendToTarget();
    }

    /**
     * Starts writing the frames to a new exam file, whose name is kept in the preference
     * "fileName" for the results screens.
     */
    public void startMemorize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Date now = new Date();
        startTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
        // The time uses dashes, so the name holds no colons. The user id is -1 when none is
        // stored.
        fileName = "Insol " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now) + " "
                + new SimpleDateFormat("HH-mm-ss", Locale.getDefault()).format(now) + " " + prefs.getInt("userId", -1) + ".txt";
        StorageDirectories dirs = new StorageDirectories();
        file = new File(dirs.ensureDirectory(dirs.getInsoleDirectory()), fileName);
        synchronized (this) {
            try {
                // FileWriter creates or truncates the file, so a second start in the same second
                // by the same user replaces the earlier file.
                writer = new BufferedWriter(new FileWriter(file));
                // The version line comes first. 166 marks 16 rows, and every other firmware name
                // gets 156.
                writer.write("InsoleVersion = " + (ConnectionState.firmwareVersion.equals("LA041_REV1-Insole_16x6") ? "166" : "156") + "\n");
            } catch (IOException e) {
                Log.e("InsoleRecorder", "open " + e);
                // On failure, recording stays false, so no frame is written and stopRecording
                // returns early.
                return;
            }
            // Frames are numbered from 1 in each file.
            frameCount = 0;
            recording = true;
        }
        prefs.edit().putString("fileName", fileName).apply();
    }

    /**
     * Calibration: the next frame of each insole becomes its zero.
     */
    public void resetCounters() {
        // Message 22 goes out before the flags are set. Each insole clears its own flag on its
        // next frame.
        handler.obtainMessage(codes.mediumLimit).sendToTarget();
        for (int i = 0; i < calibrating.length; i++) calibrating[i] = true;
    }

    private void runDevice(int device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = addresses[device];
        // An unusable adapter or address reports message 6 with the insole number (1 or 2), and no
        // connection is tried.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            handler.obtainMessage(6, 0, device + 1).sendToTarget();
            return;
        }
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        // The loop runs until a socket is stored. Each failure sends 10, and the third one ends
        // the thread with 5. Tries follow each other without a pause.
        for (int attempt = 0; sockets[device] == null; attempt++) {
            try {
                BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(BluetoothState.SERIAL_PORT_UUID);
                socket.connect();
                sockets[device] = socket;
            } catch (IOException e) {
                handler.obtainMessage(10, 0, device + 1).sendToTarget();
                if (attempt + 1 == ATTEMPTS) {
                    handler.obtainMessage(5).sendToTarget();
                    return;
                }
            }
        }
        try {
            DataInputStream in = new DataInputStream(sockets[device].getInputStream());
            int[] firmware = new int[6];
            // The six readout bytes precede the first frame and must be consumed first, or every
            // frame is read out of alignment.
            for (int i = 0; i < firmware.length; i++) firmware[i] = in.readUnsignedByte();
            SensorConnectActivity.identifyFirmware(firmware);
            int rows = ConnectionState.firmwareVersion.equals("LA041_REV1-Insole_16x6") ? 16 : 15;
            handler.obtainMessage(codes.smallLimit, 0, device + 1).sendToTarget();

            // With 16 rows a frame is (96 + 9) * 2 = 210 bytes; with 15 rows it is (90 + 9) * 2 =
            // 198.
            byte[] frame = new byte[(rows * 6 + MOTION_VALUES) * 2];
            while (true) {
                // readFully blocks until a whole frame has arrived. A stream that ends mid-frame
                // throws and leaves the loop.
                in.readFully(frame);
                // A fresh grid per frame means a grid already handed out is never changed
                // afterwards.
                double[][] grid = new double[rows][6];
                for (int r = 0; r < rows; r++)
                    for (int c = 0; c < 6; c++)
                        grid[r][c] = (frame[2 * (r * 6 + c)] & 0xFF) | (frame[2 * (r * 6 + c) + 1] & 0xFF) << 8;
                float[] motion = new float[MOTION_VALUES];
                for (int m = 0; m < MOTION_VALUES; m++)
                    motion[m] = (short) ((frame[2 * (rows * 6 + m)] & 0xFF) | (frame[2 * (rows * 6 + m) + 1] & 0xFF) << 8);
                onFrame(device, grid, motion);
            }
        } catch (IOException e) {
            // Closing the socket at the end of a recording also ends up here.
            if (streaming) handler.obtainMessage(5).sendToTarget();
        }
    }

    private void onFrame(int device, double[][] grid, float[] motion) {
        // The zero is taken from this frame's raw values even when not streaming. The rows are
        // cloned so later frames share nothing with it.
        if (calibrating[device]) {
            offsets[device] = new double[grid.length][];
            for (int r = 0; r < grid.length; r++) offsets[device][r] = grid[r].clone();
            calibrating[device] = false;
            boolean done = true;
            // Message 23 is sent only once every insole has taken its zero.
            for (boolean c : calibrating) done &= !c;
            if (done) handler.obtainMessage(codes.largeLimit).sendToTarget();
        }
        // Frames before startRecording or after stopRecording are read and then dropped.
        if (!streaming) return;
        if (offsets[device] != null)
            for (int r = 0; r < grid.length; r++)
                for (int c = 0; c < grid[r].length; c++)
                    grid[r][c] = Math.max(0, grid[r][c] - offsets[device][r][c]);
        boolean left = device == 0;
        // This lock is shared with startMemorize and stopRecording, so the writer is not swapped
        // mid-frame.
        synchronized (this) {
            if (left) filteredMap = grid;
            else filteredMatrix = grid;
            if (recording && writer != null) writeFrame(left, grid, motion);
        }
        HandlerHub.fileHandler.obtainMessage(left ? 31 : 32).sendToTarget();
        // Message 21 starts only once both sides have a grid. From then on, every frame of either
        // side sends it.
        if (filteredMap != null && filteredMatrix != null) handler.obtainMessage(21).sendToTarget();
    }

    private void writeFrame(boolean left, double[][] grid, float[] motion) {
        // A single count covers both insoles, so left and right frames share one numbering.
        frameCount++;
        double total = 0;
        for (double[] row : grid) for (double cell : row) total += cell;
        StringBuilder sb = new StringBuilder();
        // Split on spaces, the header reads Frame, n, Total, sum, side, at, time, putting the side
        // fifth and the time seventh.
        sb.append("Frame ").append(frameCount).append(" Total ").append(total).append(' ')
                .append(left ? "L" : "R").append(" at ")
                .append(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date())).append('\n');
        for (double[] row : grid) {
            for (int c = 0; c < row.length; c++) {
                // Three tabs separate the cells, with none after the last cell. The motion values
                // below use single tabs.
                if (c > 0) sb.append("\t\t\t");
                sb.append(row[c]);
            }
            sb.append('\n');
        }
        sb.append("WivaData ").append(left ? "L" : "R").append(' ');
        for (int m = 0; m < motion.length; m++) {
            if (m > 0) sb.append('\t');
            sb.append(motion[m]);
        }
        sb.append('\n');
        try {
            writer.write(sb.toString());
        } catch (IOException e) {
            // A failed write is only logged. That frame is lost and the recording goes on.
            Log.e("InsoleRecorder", "write " + e);
        }
    }
}
