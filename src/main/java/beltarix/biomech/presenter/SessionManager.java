/*
 * Runs a treadmill session against the acquisition client and reports outcomes to a StatusListener
 * as integer codes. sendData and sendCommand report 2 on a non-negative result and 6 on a negative
 * one or any exception, while connect relays file analysis results as 9, 8 or 7. After a run,
 * processPressureData transposes and interpolates the client's sensor matrix into
 * SharedSensorData. uploadSession either queues the exam and its video for upload or, when offline
 * or on the treadmill's network, appends them to SharedPreferences for a later attempt. The model
 * here is its own instance, separate from MainPresenter's shared one.
 */
package beltarix.biomech.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import app.device.PlatformAcquisition2;
import app.device.SharedState;

import java.io.File;

import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.GraphicPressureLibrary.RangeHolder;
import beltarix.biomech.Model.DeviceInfo;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.report.model.OverallDataModel;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

public class SessionManager {
    private final int successCode = 2;
    private final int failureCode = 6;
    private PlatformAcquisition2 client;
    private OverallDataModel model;
    private Handler handler;
    private Context context;
    private int deviceId = 1;
    private StatusListener manager;
    /**
     * Remote folder name written into both uploaded exam records and saved leftover records.
     */
    private static String remoteFolder = "/Tapirulana";

    public interface StatusListener {
        void onStatus(int status);
    }

    public SessionManager(StatusListener manager, Context context, Handler handler) {
        this.manager = manager;
        this.context = context;
        this.handler = handler;
        new PressureMapLayout();
        this.model = new OverallDataModel();
        this.client = new PlatformAcquisition2(this.handler, this.context);
    }

    public void connectToDevice() {
        client.connect(handler, WifiConnector.deviceHost, 2000);
    }

    /**
     * Analysis results outside 0 to 2 produce no status callback.
     */
    public void connect(Handler handler, String name) {
        int status = model.analyzeFile(handler, name, context);
        if (status == 0)
            manager.onStatus(9);
        if (status == 1)
            manager.onStatus(8);
        if (status == 2)
            manager.onStatus(7);
    }

    public void sendData(String path, boolean areMarksChecked, float targetWeight) {
        try {
            int status = client.startDynamicAcquisition(handler, deviceId, null, path, areMarksChecked, targetWeight);
            if (status >= 0) {
                manager.onStatus(successCode);
            } else {
                manager.onStatus(failureCode);
            }
        } catch (Exception e) {
            manager.onStatus(failureCode);
        }
    }

    public void sendCommand(String path) {
        try {
            // The static acquisition passes fixed arguments false and 5.5f where the dynamic call
            // takes the caller's marks flag and target weight.
            int status = client.startStaticAcquisition(handler, deviceId, null, path, false, 5.5f);
            if (status >= 0) {
                manager.onStatus(successCode);
            } else {
                manager.onStatus(failureCode);
            }
        } catch (Exception e) {
            manager.onStatus(failureCode);
        }
    }

    public void disconnect() {
        client.stopAcquisition(handler);
    }

    public File createVideoFile(int type, String fileName) {
        //create video
        File mediaStorageDir = new StorageDirectories().ensureDirectory("/TapirulanaVideo");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Splits on the literal ".txt" (the dot is regex-escaped), so "run1.txt" becomes
        // "run1.mp4"; a name without ".txt" is kept whole, as in "run1.csv.mp4".
        String[] split = fileName.split("\\.txt");

        // Create a media file name
        return new File(  mediaStorageDir.getPath() + File.separator +
                     split[0] + ".mp4");

    }

    /**
     * testDate must hold a date and a time separated by a space, since both halves are read by
     * index and a missing space throws.
     */
    public void uploadSession(File videoFile, String clientName, String testDate, SharedPreferences storage){
        ConnectivityChecker checker = new ConnectivityChecker();
        if(checker.isConnected(context)) {
            // while connected to the treadmill's own network the session is kept for a later upload
            boolean uploadAllowed = !WifiConnector.getCurrentSsid(context).contains("SMART_TAPIS_1");
            if (uploadAllowed) {
                ExamRecord record = new ExamRecord(SharedState.tertiaryLabel, SharedState.secondaryLabel,
                        testDate.split(" ")[0], testDate.split(" ")[1],
                        SharedState.primaryLabel, "-1", clientName, "-1",
                        "Treadmill", "n/a", remoteFolder, "-1", "send", 6
                );
                UploadQueue uploadQueue = new UploadQueue(context, record);
                uploadQueue.uploadFiles();
                ExamRecord videoRecord = new ExamRecord(videoFile.getName(), videoFile.getAbsolutePath());
                uploadQueue.uploadVideo(videoRecord);
            } else {
                // The network-restricted branch and the offline branch store the same leftover
                // data.
                saveLeftovers( storage, testDate.split(" ")[0],testDate.split(" ")[1], clientName, videoFile);
            }
        } else {
            saveLeftovers( storage, testDate.split(" ")[0],testDate.split(" ")[1], clientName, videoFile);
        }
    }
    /**
     * A record is a set of fields joined by PARAMSPLITTER. The first stored record has no prefix
     * and raises the flag, and later ones are appended with a RUNSPLITTER prefix, so saving A then
     * B leaves "A" and then "ARUNSPLITTERB".
     */
    private void saveLeftovers(SharedPreferences storage, String testDate, String testTime, String clientName, File videoFile) {
        SharedPreferences.Editor x;
        if (storage.getBoolean("leftoverFiles", false)) {
            String existingData = storage.getString("failedOrNotUploaded", "");
            String data = "RUNSPLITTER" + SharedState.tertiaryLabel + "PARAMSPLITTER" + SharedState.secondaryLabel +  "PARAMSPLITTER" +
                    testDate + "PARAMSPLITTER" + testTime + "PARAMSPLITTER" + SharedState.primaryLabel  +
                    "PARAMSPLITTER" + "-1" + "PARAMSPLITTER" +  "-1"+"PARAMSPLITTER" +
                    new DeviceInfo().getModel()+"PARAMSPLITTER"+new DeviceInfo().getOsVersion()+"PARAMSPLITTER"+clientName+"PARAMSPLITTER"+ "-1" + "PARAMSPLITTER"+  "Treadmill"+"PARAMSPLITTER"+ "n/a" +"PARAMSPLITTER"+
                    remoteFolder+
                    "PARAMSPLITTER" + "-1";

            // The append is only staged here; the shared apply after the if/else commits it.
            x = storage.edit().putString("failedOrNotUploaded", existingData + data);
        } else {
            storage.edit().putString(
                    "failedOrNotUploaded",
                    SharedState.tertiaryLabel + "PARAMSPLITTER" + SharedState.secondaryLabel  +  "PARAMSPLITTER" +
                            testDate + "PARAMSPLITTER" + testTime + "PARAMSPLITTER" + SharedState.primaryLabel  +
                            "PARAMSPLITTER" + "-1" + "PARAMSPLITTER" +  "-1"+"PARAMSPLITTER" +
                            new DeviceInfo().getModel()+"PARAMSPLITTER"+new DeviceInfo().getOsVersion()+"PARAMSPLITTER"+clientName+"PARAMSPLITTER"+ "-1" + "PARAMSPLITTER"+  "Treadmill"+"PARAMSPLITTER"+ "n/a" +"PARAMSPLITTER"+
                            remoteFolder+
                            "PARAMSPLITTER" + "-1"
            ).apply();
            // The record string is committed by its own editor above, and the flag through x
            // below, as two separate writes.
            x = storage.edit().putBoolean("leftoverFiles", true);
        }
        x.apply();

        // Video entries follow the same scheme: absolute path and file name joined by
        // PARAMSPLITTER, with RUNSPLITTER before each entry after the first.
        if (storage.getBoolean("leftoverTapisVideo", false)) {
            String existingData = storage.getString("notUploadedVideo", "");
            String name = videoFile.getAbsolutePath();
            String fileName = videoFile.getName();
            String newData = "RUNSPLITTER" + name + "PARAMSPLITTER" + fileName;
            x = storage.edit().putString("notUploadedVideo", existingData + newData);
        } else {
            storage.edit().putString("notUploadedVideo", videoFile.getAbsolutePath() + "PARAMSPLITTER" + videoFile.getName()).apply();
            x = storage.edit().putBoolean("leftoverTapisVideo", true);
        }
        x.apply();
    }

    public void processPressureData() {
        double[][] values = client.valueMatrix;
        // swap rows and columns of the raw sensor matrix
        double[][] pivotPoints = new double[values.length][values[0].length];
        for (int i = 0; i < pivotPoints.length; i++) {
            for (int j = 0; j < pivotPoints[i].length; j++) {
                pivotPoints[i][j] = values[j][i];
            }
        }
        // The transposed grid is passed with its row and column counts; the returned grid's size,
        // not the input's, drives the values below.
        double[][] cropped = model.interpolateGrid(pivotPoints, 3, pivotPoints.length, pivotPoints[0].length);
        SharedSensorData.resultTable = cropped;

        int w = cropped[0].length;
        int h = cropped.length;
        float rows = (float) h;
        float columns = (float) w;
        // The last two arguments are 2 divided by each dimension; for example, 40 rows gives 0.05.
        RangeHolder.setGroupFour(rows, columns, 2f / rows, 2f / columns);
        // Raised only after resultTable holds the new grid.
        SharedSensorData.active = true;
    }
}
