/*
 * Decides, for each upload, whether exam data is sent now or parked in SharedPreferences for
 * later. The isNewPatient preference is read once at construction. When it is 0, everything goes
 * to the new-patient queues. Otherwise an upload starts a background task if the device is
 * connected (and, for files and video, the Wi-Fi SSID does not contain SMART_PLATE_2), and falls
 * back to the leftover queues. Each queue is one preference string with records joined by
 * RUNSPLITTER, paired with a boolean flag that chooses between appending and starting fresh.
 * saveVideo, saveFiles and saveOriginal only queue; submitAnalysis sends.
 */
package beltarix.biomech.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URL;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.device.RecalculateClient;
import beltarix.biomech.Utility.ConnectivityChecker;

public class UploadQueue implements UploadTarget {
    /**
     * Separates whole records inside a queue string; fields within a record are separated by the
     * literal PARAMSPLITTER.
     */
    private final String recordSeparator = "RUNSPLITTER";
    /**
     * Substring checked against the current Wi-Fi SSID. While connected to a matching network,
     * files and video are queued instead of uploaded.
     */
    private final String smartPlateName = "SMART_PLATE_2";
    /**
     * Set only by the two-argument constructor. saveFiles, uploadFiles, submitAnalysis and the two
     * file-queue helpers read it, so they need that constructor.
     */
    private ExamRecord session;
    private Context context;
    /**
     * Snapshot of the isNewPatient preference, -1 when absent. Changes made to the preference
     * later are not seen by this instance.
     */
    private int isNewPatient;

    SharedPreferences prefs;


    /**
     * Enough for uploadOriginal, uploadVideo, saveOriginal and saveVideo, which take their data as
     * arguments.
     */
    public UploadQueue(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isNewPatient = prefs.getInt("isNewPatient", -1);
    }

    public UploadQueue(Context context, ExamRecord session) {
        this.session = session;
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isNewPatient = prefs.getInt("isNewPatient", -1);
    }

    // Fields of one record are joined with PARAMSPLITTER; records are joined with RUNSPLITTER.
    private String sessionToString(ExamRecord record) {
        String fileName = record.fileName;
        String filePath = record.filePath;
        String date = record.date;
        String time = record.time;
        String duration = record.duration;
        String examType = record.examType;
        String serialNumber = record.serialNumber;
        String model = record.model;
        String osVersion = record.osVersion;
        String userId = record.userId;
        String sessionId = record.sessionId;
        String testType = record.testType;
        String note = record.note;
        String folder = record.folder;
        String sectionDatetime = record.sectionDatetime;
        // Fifteen fields in a fixed order, from fileName through sectionDatetime. A null field is
        // written as the text "null".
        return fileName + "PARAMSPLITTER" +
                filePath + "PARAMSPLITTER" +
                date + "PARAMSPLITTER" +
                time + "PARAMSPLITTER" +
                duration + "PARAMSPLITTER" +
                examType + "PARAMSPLITTER" +
                serialNumber + "PARAMSPLITTER" +
                model + "PARAMSPLITTER" +
                osVersion + "PARAMSPLITTER" +
                userId + "PARAMSPLITTER" +
                sessionId + "PARAMSPLITTER" +
                testType + "PARAMSPLITTER" +
                note + "PARAMSPLITTER" +
                folder + "PARAMSPLITTER" +
                sectionDatetime;
    }

    /**
     * Five fields: session id, test type, path, name and folder. For example, a walk file from
     * WalkDataWriter becomes
     * "7PARAMSPLITTERwalkPARAMSPLITTER<path>PARAMSPLITTER<name>PARAMSPLITTER/WalkL5".
     */
    private String fileToString(FileUpload fileUpload) {
        String sessionId = fileUpload.sessionId;
        String pdfType = fileUpload.testType;
        String filePath = fileUpload.filePath;
        String fileName = fileUpload.fileName;
        String folder = fileUpload.folder;
        return sessionId + "PARAMSPLITTER" +
                pdfType + "PARAMSPLITTER" +
                filePath + "PARAMSPLITTER" +
                fileName + "PARAMSPLITTER" +
                folder;

    }

    private void queueNewPatientFiles(){
        String dataToBeSAved;
        // The flag, not the string's content, decides whether to append. The first call stores "A"
        // and sets the flag; the second stores "A" + RUNSPLITTER + "B". While the flag is false,
        // any existing string is overwritten.
        if (prefs.getBoolean("newPatientLeftoverFiles", false)) {
            dataToBeSAved = prefs.getString("filesOfNewPatient", "");
            dataToBeSAved += recordSeparator + sessionToString(session);
            prefs.edit().putString("filesOfNewPatient", dataToBeSAved).apply();
        } else {
            prefs.edit().putString("filesOfNewPatient", sessionToString(session)).apply();
            prefs.edit().putBoolean("newPatientLeftoverFiles", true).apply();
        }
    }

    private void queueNewPatientOriginal(FileUpload fileUpload){
        String dataToSave;
        if (prefs.getBoolean("newPatientLeftoverOriginal", false)) {
            dataToSave = prefs.getString("originalOfNewPatient", "");
            // Same append rule, on the originalOfNewPatient / newPatientLeftoverOriginal pair. The
            // whole queue is logged after each append.
            dataToSave += recordSeparator + fileToString(fileUpload);
            prefs.edit().putString("originalOfNewPatient", dataToSave).apply();
            Log.e("saveNotSyncPatOrigin: ", "Files_to_send: "+dataToSave );
        } else {
            prefs.edit().putString("originalOfNewPatient", fileToString(fileUpload)).apply();
            prefs.edit().putBoolean("newPatientLeftoverOriginal", true).apply();
        }
    }

    private void queueNewPatientVideo(ExamRecord fileUpload){
        String dataToSave;
        if (prefs.getBoolean("newPatientLeftoverVideo", false)){
            dataToSave = prefs.getString("videoOfNewPatient", "");
            // Video records carry only two fields: videoPath and patientId.
            dataToSave += recordSeparator + fileUpload.videoPath + "PARAMSPLITTER" + fileUpload.patientId;
            prefs.edit().putString("videoOfNewPatient", dataToSave).apply();
        } else {
            prefs.edit().putString("videoOfNewPatient", fileUpload.videoPath + "PARAMSPLITTER" + fileUpload.patientId).apply();
            prefs.edit().putBoolean("newPatientLeftoverVideo", true).apply();
        }
    }

    private void queueLeftoverFiles(){
        String dataToBeSAved;
        // Same append-or-start rule, on the failedOrNotUploaded / leftoverFiles pair.
        if (prefs.getBoolean("leftoverFiles", false)){
            dataToBeSAved = prefs.getString("failedOrNotUploaded", "");
            dataToBeSAved += recordSeparator + sessionToString(session);
            prefs.edit().putString("failedOrNotUploaded", dataToBeSAved).apply();
        } else {
            prefs.edit().putString("failedOrNotUploaded", sessionToString(session)).apply();
            prefs.edit().putBoolean("leftoverFiles", true).apply();
        }
    }

    private void queueLeftoverOriginal(FileUpload fileUpload){
        String dataToSave;
        if (prefs.getBoolean("leftoverOriginal", false)){
            // Uses the failedOriginalSignal / leftoverOriginal pair.
            dataToSave = prefs.getString("failedOriginalSignal", "");
            dataToSave += recordSeparator + fileToString(fileUpload);
            prefs.edit().putString("failedOriginalSignal", dataToSave).apply();
            Log.e("saveUnsentOriginals: ", "Files_to_send: "+dataToSave );
        } else {
            prefs.edit().putString("failedOriginalSignal", fileToString(fileUpload)).apply();
            prefs.edit().putBoolean("leftoverOriginal", true).apply();
        }
    }

    private void queueLeftoverVideo(ExamRecord fileUpload){
        String dataToSave;
        // Uses the notUploadedVideo / leftoverTapisVideo pair, with the two-field video record.
        if (prefs.getBoolean("leftoverTapisVideo", false)){
            dataToSave = prefs.getString("notUploadedVideo", "");
            dataToSave += recordSeparator + fileUpload.videoPath + "PARAMSPLITTER" + fileUpload.patientId;
            prefs.edit().putString("notUploadedVideo", dataToSave).apply();
        } else {
            prefs.edit().putString("notUploadedVideo", fileUpload.videoPath + "PARAMSPLITTER" + fileUpload.patientId).apply();
            prefs.edit().putBoolean("leftoverTapisVideo", true).apply();
        }
    }


    @Override
    public void saveVideo(ExamRecord recordToSave){
        // Only an exact 0 selects the new-patient queue. The unset value -1 and every other value
        // go to the leftover queue.
        if (isNewPatient == 0)
            queueNewPatientVideo(recordToSave);
        else
            queueLeftoverVideo(recordToSave);
    }

    @Override
    public void saveFiles(){
        if (isNewPatient == 0){
            queueNewPatientFiles();
        }
        else
            queueLeftoverFiles();
    }

    @Override
    public void saveOriginal(FileUpload fileUpload){
        if (isNewPatient == 0)
            queueNewPatientOriginal(fileUpload);
        else
            queueLeftoverOriginal(fileUpload);
    }

    @Override
    public void submitAnalysis(int protocol){
        // Protocol 3 re-uploads a recalculated file, using the analysis id stored under
        // anaId_for_update (empty if unset) and session.fileName. Every other value inserts a new
        // analysis record built from session.
        if (protocol != 3) {
            new AnalysisUploaderV2(context, session).upload();
        } else {
            RecalculateClient.uploadRecalculatedFile(prefs.getString("anaId_for_update", ""), session.fileName, context);
        }
    }

    public void uploadFiles() {
        // New patients are always queued, even when online. Otherwise the task starts only when
        // the device is connected and the SSID lacks SMART_PLATE_2; on a network named
        // SMART_PLATE_2_A, for example, the files are queued.
        if (isNewPatient == 0)
            queueNewPatientFiles();
        else if (new ConnectivityChecker().isConnected(context) && !WifiConnector.getCurrentSsid(context).contains(smartPlateName)) {
            // The task receives both the session and this queue.
            FileUploadTask uploadTask = new FileUploadTask(session, this);
            uploadTask.execute(new URL[]{});
       }
       else
            queueLeftoverFiles();
    }

    public void uploadOriginal(FileUpload fileUpload) {
        if (isNewPatient == 0){
            queueNewPatientOriginal(fileUpload);
        } else
        if (new ConnectivityChecker().isConnected(context)) {
            UploadOriginalTask upload = new UploadOriginalTask(fileUpload, this);
            upload.execute(new URL[]{});
        } else
            queueLeftoverOriginal(fileUpload);
    }

    public void uploadVideo(ExamRecord fileUpload) {
        if (isNewPatient == 0)
            queueNewPatientVideo(fileUpload);
        else{
            // Same network rule as uploadFiles. A failed check queues the two-field video record.
            if (new ConnectivityChecker().isConnected(context) && !WifiConnector.getCurrentSsid(context).contains(smartPlateName)) {
                UploadVideoTask upload = new UploadVideoTask(fileUpload, this);
                upload.execute(new URL[]{});
            } else {
                queueLeftoverVideo(fileUpload);

            }
        }
    }

}
