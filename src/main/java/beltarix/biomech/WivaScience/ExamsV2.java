/*
 * Shows one patient's recorded exams in a table, lets the user filter them by type or date, select
 * rows, then download missing files and open the matching viewer, or re-upload an exam still
 * listed as not uploaded. onCreate asks the server for the file list when it can and otherwise
 * scans local storage; parseFilesForPatient or loadExamsFromDisk then produce a "[label, note]"
 * text kept in filesJson. buildExamList and filterExams split that text into parallel per-row
 * arrays, and populateList draws one row per index. The per-protocol flags and the AppState
 * history carry the selection into downloadSelected, getFolderName and prepareNextIntent.
 * Completion arrives as messages on BluetoothState.uiHandler, handled by handleMessage, and upload
 * results arrive on WifiConnector.platformHandler.
 */
package beltarix.biomech.WivaScience;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import beltarix.biomech.Controller.Insol.Overall.OverallContainerInsol;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.Controller.Platform.Overall.Dynamic.OverallContainerPlatformDynamic;
import beltarix.biomech.Controller.Platform.Overall.OverallContainerPlatformStatic;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.cyclestats.cycle.PlatformFileStore;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.Model.device.RecalculateClient;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.View.OverallActivityView;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.DownloadTask;
import beltarix.biomech.Utility.FileDeleter;
import beltarix.biomech.Utility.RequestApp;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.Utility.TimedRecord;
import beltarix.biomech.Walk.GaitReport;
import beltarix.biomech.Walk.WalkCompareTabView;
import beltarix.biomech.Walk.WalkMainTabView;
import beltarix.biomech.WivaScience.Overall.NewVisualize;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamsV2 extends LocaleBaseClass {

    /**
     * Message.what codes matched in handleMessage; they must agree with the codes the download,
     * delete and recalculation helpers post to BluetoothState.uiHandler.
     */
    final static int MSG_CHECK_DOWNLOAD = 14;
    final static int MSG_FILE_DELETED = 13;
    final static int MSG_FILE_MISSING = 12;
    final static int MSG_RECALC_READY = 15;
    final static int MSG_OPEN_NEXT = 16;
    final static int MSG_OPEN_NEXT_HIDE = 17;
    final static int MSG_RESET = 18;

    /**
     * Local storage subfolder names; populateList uses them to find a row's file for the delete
     * icon, and getFolderName pairs each one with a server folder name.
     */
    final String WALK_DIR = "/WalkL5";
    final String BIOMECH_DIR = "/Biomech";
    final String INSOL_DIR = "/Insol";
    final String PLATFORM_DIR = "/Platform";
    final String PLATFORM_DYNAMIC_DIR = "/PlatformDynamic";
    final String TAPIRULANA_DIR = "/Tapirulana";
    /**
     * Flag given to FileDeleter when parseFilesForPatient drops a stale local insole file, unlike
     * the empty flag used by the row's delete button.
     */
    final String YES_FLAG = "Y";
    /**
     * Number of rows populateList draws; buildExamList and filterExams reassign it, and the
     * local-file scans raise it while counting.
     */
    private int examCount = 0;
    /**
     * Sizes in dp, overwritten in onCreate by screen size class and passed through dpToPx before
     * setTextSize.
     */
    private int titleTextSize = 12;
    private int rowTextSize = 7;
    /**
     * Row of the last checked unsent exam; handleSendResult marks this row as sent when an upload
     * succeeds.
     */
    private int pendingIndex;
    private int userId;
    /**
     * Counts type filters chosen in the spinner, so picking "All types" only clears and rebuilds
     * the list after at least one type filter has been applied.
     */
    private int filterChangeCount;
    private boolean noFiles = false;
    /**
     * One flag per protocol; onCheckChanged uses them to refuse mixing protocols, and
     * getFolderName and prepareNextIntent pick the folder and viewer from the first true flag in a
     * fixed order.
     */
    private boolean walkSelected, insolSelected, jointSelected, staticSelected, dynamicSelected;
    private boolean tapirulanaSelected = false;
    /**
     * True while the last toggled row is unsent; the action button then uploads instead of
     * downloading, and walk or joint checks are refused.
     */
    private boolean sendPending;
    /**
     * Per-row flags indexed like rawRecords: selectedFlags counts checked rows for countSelected,
     * and sentFlags is false for names found in the failed-upload list.
     */
    private boolean[] selectedFlags;
    private boolean[] sentFlags;
    /**
     * Text of the full current list as "[label, note]" pairs; filterExams and the "All types"
     * entry rebuild from it, so it must be set before either runs.
     */
    private String filesJson = "";
    /**
     * Server directory URL built in downloadSelected; MSG_RECALC_READY reuses it, so it must
     * already hold the insole folder when a recalculated file arrives.
     */
    private String baseUrl;
    /**
     * Server folder segment, set as a side effect of getFolderName.
     */
    private String folderName;
    /**
     * Parallel arrays sized by buildExamList or filterExams; an index is a row number, which is
     * also the checkbox id.
     */
    private String[] typeNames, displayNames, rawRecords, notesArr, exerciseNames;
    private AlertDialog noteDialog;
    private LinearLayout pleaseWaitView;
    /**
     * Row indices in the order they were checked.
     */
    private ArrayList<Integer> checkedIndices = new ArrayList<>();
    /**
     * SSID substring; while the device is on a network whose name contains it, the server list is
     * not fetched and uploads and downloads are refused.
     */
    private final String smartPlateTag = "SMART_PLATE_2";
    /**
     * JSON array text from the last server reply, passed on to parseFilesForPatient.
     */
    public String lastFileList;
    /**
     * Viewer to open next; prepareNextIntent sets it before any download starts so that
     * finishOrOpen and the MSG_OPEN_NEXT cases can start it later.
     */
    private Intent nextIntent;
    SharedPreferences prefs;
    Typeface typeface;
    TextView headerText;
    TextView actionView;
    Spinner examSpinner;
    ScrollView scrollView;
    CalendarView calendarView;
    ImageButton calendarButton;
    MovementLabel movementLabel;
    private DownloadTask downloadTask;
    /**
     * Shown by downloadSelected and dismissed by finishOrOpen or on MSG_FILE_MISSING; finishOrOpen
     * calls dismiss on it, so it must have been created first.
     */
    public static ProgressDialog progressDialog;
    StorageDirectories storage;

    // Handles the info button in the list
    private void onInfoClicked(int index, View view) {

        // Notes are stored with their quote characters; showNoteDialog strips them or swaps in the
        // no-note text.
        showNoteDialog(notesArr[index]);
    }

    // Handles checkbox changes in the list
    private void onCheckChanged(int index, CheckBox box, CompoundButton button, boolean selected) {

        if (selected) {
            checkedIndices.add(index);
        } else {
            // Integer.valueOf makes this remove(Object), so the index value is removed rather than
            // the element at that position.
            checkedIndices.remove(Integer.valueOf(index));
            // Unchecking also drops the record from the history that downloadSelected and
            // resendFailedUploads read.
            AppState.getHistory().remove(rawRecords[index]);
        }

        // A refused check calls setChecked(false), which fires this listener again with selected
        // false, and that second call undoes the flags and list entries added by the first.
        if (rawRecords[index].contains("Walk")) {

            if (insolSelected || jointSelected || staticSelected || dynamicSelected || sendPending) {
                Toast.makeText(ExamsV2.this, R.string.cant_combine_protocols, Toast.LENGTH_LONG).show();
                box.setChecked(false);
            } else if (!selected) {
                selectedFlags[index] = false;
                box.setChecked(false);
                walkSelected = countSelected() > 0;
            } else {

                selectedFlags[index] = true;
                box.setChecked(true);
                walkSelected = true;

                // countSelected includes the flag just set, so a count of 1 means this is the
                // first walk row and 2 means it is the second.
                if (countSelected() == 1) {
                    actionView.setText(R.string.show);
                    // The first walk exam is kept as the device name and report subtitle; a second
                    // one becomes the device address and footnote, and the button switches to
                    // compare.
                    AppState.setDeviceName(rawRecords[index]);
                    AppState.addHistory(rawRecords[index]);
                    GaitReport.sectionSubtitle = rawRecords[index];
                    actionView.setText(R.string.show);
                } else if (countSelected() == 2) {
                    AppState.setDeviceAddress(rawRecords[index]);
                    AppState.addHistory(rawRecords[index]);
                    GaitReport.footnote = rawRecords[index];
                    actionView.setText(R.string.compare);
                } else if (countSelected() > 2) {
                    box.setChecked(false);
                    Toast.makeText(ExamsV2.this,
                            getResources().getString(R.string.walk_select),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (rawRecords[index].contains("Joint")) {

            if (insolSelected || walkSelected || staticSelected || dynamicSelected || sendPending) {
                Toast.makeText(ExamsV2.this, R.string.cant_combine_protocols, Toast.LENGTH_LONG).show();
                box.setChecked(false);
            } else if (!selected) {
                selectedFlags[index] = false;
                box.setChecked(false);
                jointSelected = countSelected() > 0;
            } else {

                selectedFlags[index] = true;
                box.setChecked(true);
                jointSelected = true;

                // Joint rows follow the walk pattern, but no upper limit is set here: every check
                // past the first stores its name as the device address.
                if (countSelected() == 1) {
                    actionView.setText(R.string.show);
                    AppState.setDeviceName(rawRecords[index]);
                    AppState.addHistory(rawRecords[index]);
                } else if (countSelected() > 1) {
                    AppState.setDeviceAddress(rawRecords[index]);
                    AppState.addHistory(rawRecords[index]);
                    actionView.setText(R.string.compare);
                }
            }
        }

        // Runs for every toggle, including unchecks and refused checks: an unsent row replaces the
        // whole history with itself alone and turns the button into send, while a sent row ends
        // send mode.
        if (!sentFlags[index]) {
            sendPending = true;
            actionView.setText(R.string.send_file);
            AppState.clearHistory();
            AppState.addHistory(rawRecords[index]);
            pendingIndex = index;
        } else {
            sendPending = false;
        }
    }

    // Confirms delete action from the table row
    private void deleteFileConfirmed(String folder, int index, ImageView view, DialogInterface dialog, int which) {

        // An empty flag makes FileDeleter report the result as MSG_FILE_DELETED. The icon is
        // hidden with visibility 8 (GONE).
        new FileDeleter().deleteFile(folder, rawRecords[index], "");
        view.setVisibility(8);
    }

    // Shows confirmation prompt before deleting a file
    private void showDeleteDialog(String folder, int index, ImageView view, View clickedView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ExamsV2.this);
        builder.setTitle(getString(R.string.delete_file_title));
        builder.setMessage(getString(R.string.delete_file));
        builder.setPositiveButton(R.string.delete_yes, (d, w) -> deleteFileConfirmed(folder, index, view, d, w));
        // The negative button only closes the dialog; nothing is deleted.
        builder.setNegativeButton(R.string.delete_no, (d, w) -> { });
        builder.show();
    }

    // Handles the server response for the file list request
    private void onFilesReceived(String response) {

        String jsonStr = response;

        try {

            // The reply must be a JSON object holding "filenameArray"; a missing key throws and
            // falls into the local-only path below.
            JSONObject object = new JSONObject(jsonStr);
            JSONArray array = object.getJSONArray("filenameArray");
            int count = array.length();
            lastFileList = array.toString();

            // An empty server list, or a reply that cannot be parsed, falls back to local files.
            if (count == 0) {
                noFiles = true;
            }
        } catch (Exception e) {
            Log.e("CatchGetFiles: ", "EXAMSv2: " + e.toString());
            noFiles = true;
        }

        // A non-empty server list is merged with local files; any other outcome shows local files
        // only.
        if (!noFiles) {
            parseFilesForPatient(lastFileList);
            return;
        }

        loadExamsFromDisk();
    }

    // Handles the error from the file list request
    private void onFilesError(VolleyError error) {

        Log.e("server resp: ", "" + error);
        // Any network or server error lists local exams, so the screen still works without the
        // server.
        loadExamsFromDisk();
    }

    // Handles UI messages from download, delete and recalculation tasks
    private boolean handleMessage(Message msg) {

        switch (msg.what) {

            case MSG_FILE_MISSING:
                Toast.makeText(ExamsV2.this, R.string.file_doesnt_exist, Toast.LENGTH_SHORT).show();
                // The missing-file case closes the progress dialog and the wait overlay, leaving
                // the user on the list.
                progressDialog.dismiss();
                pleaseWaitView.setVisibility(View.INVISIBLE);
                break;
            case MSG_FILE_DELETED:
                Toast.makeText(ExamsV2.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
                break;
            case MSG_CHECK_DOWNLOAD:
                // An empty message list opens the viewer at once; otherwise each name in it is
                // first removed from the history.
                if (AppState.getMessages().isEmpty()) {
                    finishOrOpen();
                } else {
                    removeQueuedAndFinish();
                }
                break;
            case MSG_RECALC_READY:
                // The recalculated insole file name comes from preferences; spaces are escaped as
                // %20 only in the URL, and the file is stored under /Insol as item 0 of 1.
                String fileName = prefs.getString("recalculatedFilename", "");
                String encoded = Objects.requireNonNull(fileName).replace(" ", "%20");
                downloadTask = new DownloadTask(ExamsV2.this, prefs.getString("recalculatedFilename", ""), "/Insol", 0, 1);
                downloadTask.execute(baseUrl + encoded);
                break;
            case MSG_RESET:
                pleaseWaitView.setVisibility(View.INVISIBLE);
                // A reset hides the overlay and forgets the selected records so the next tap
                // starts afresh.
                AppState.clearHistory();
                break;
            case MSG_OPEN_NEXT:
                // Both open cases start nextIntent and close this activity; the second also hides
                // the wait overlay.
                startActivity(nextIntent);
                finish();
                break;
            case MSG_OPEN_NEXT_HIDE:
                pleaseWaitView.setVisibility(View.INVISIBLE);
                startActivity(nextIntent);
                finish();
                break;
        }

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    // Handles the result callback from the send (upload) operation
    private boolean handleSendResult(Message msg) {

        // Code 0 reports a successful upload and 1 a missing connection; other codes are ignored.
        switch (msg.what) {

            case 0:
                Toast.makeText(ExamsV2.this, getString(R.string.file_sent_success), Toast.LENGTH_LONG).show();
                sentFlags[pendingIndex] = true;
                // Rebuilding from filesJson recomputes every row's sent state from the
                // failed-upload list, so a resent row turns from red to grey.
                buildExamList(filesJson);
                break;
            case 1:
                Toast.makeText(ExamsV2.this, getString(R.string.no_internet_for_send_file), Toast.LENGTH_LONG).show();
                break;
        }

        // Returning true tells the Handler the message was consumed.
        return true;
    }

    // Handles the click on the upload/download button
    private void onSendClicked(View view) {

        if (sendPending) {

            if (new ConnectivityChecker().isConnected(ExamsV2.this) && !WifiConnector.getCurrentSsid(ExamsV2.this).contains(smartPlateTag)) {
                // In send mode the history holds only the unsent row placed there by
                // onCheckChanged, so index 0 is that file.
                resendFailedUploads(AppState.getHistory().get(0));
            } else {
                Toast.makeText(ExamsV2.this, R.string.no_net_send, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Outside send mode the button downloads and opens the selected exams.
        downloadSelected();
    }

    // Dismisses the note dialog
    private void dismissNoteDialog(View view) {

        noteDialog.dismiss();
    }

    // Starts a background thread that loads the selected platform file
    private void startCopy(final String mode) {

        // The file is read on a worker thread, and its results are posted to
        // BluetoothState.uiHandler, which handleMessage serves on the UI thread.
        Thread copyThread = new Thread() {
            @Override
            public void run() {

                PlatformFileStore newFileStore = new PlatformFileStore(
                        ExamsV2.this, AppState.getHistory().get(0));

                // Only the exact text "STATIC" reads the static file; any other mode reads the
                // dynamic one.
                if (mode.equals("STATIC")) {
                    newFileStore.readStaticFile(BluetoothState.uiHandler);
                    return;
                }

                newFileStore.readDynamicFile(BluetoothState.uiHandler);
            }
        };

        copyThread.start();
    }

    // Retries failed uploads matching the given filename
    private void resendFailedUploads(String filename) {

        // The stored list is runs joined by "RUNSPLITTER", each holding at least 15 fields joined
        // by "PARAMSPLITTER". Fields 6 to 8 are the serial number, model and OS version; field
        // 11 is the protocol name.
        String currentList = prefs.getString("failedOrNotUploaded", "");
        String[] runs = currentList.split("RUNSPLITTER");
        StringBuilder builder = new StringBuilder();

        for (String run : runs) {

            // A run counts as matching when it contains the file name anywhere; each matching run
            // is re-uploaded and left out of the list written back.
            if (run.contains(filename)) {

                String[] params = run.split("PARAMSPLITTER");
                String runFileName = params[0];
                String filePath = params[1];
                String date = params[2];
                String time = params[3];
                String duration = params[4];
                String examType = params[5];
                String serialNumber = params[6];
                String model = params[7];
                String osVersion = params[8];
                String userId = params[9];
                String sessionId = params[10];
                String protocolName = params[11];
                String notes = params[12];
                String folder = params[13];
                String sectionDatetime = params[14];
                // The protocol name stored in the run is turned into the numeric code the upload
                // record takes.
                int protocol = protocolIndex(protocolName);
                ExamRecord record = new ExamRecord(runFileName, filePath, date, time, duration,
                        examType, userId, sessionId, protocolName, notes, folder, sectionDatetime,
                        "resend", protocol);
                record.serialNumber = serialNumber;
                record.model = model;
                record.osVersion = osVersion;
                // Each matching run is queued through UploadQueue with mode "resend"; the upload
                // result reaches handleSendResult via WifiConnector.platformHandler.
                new UploadQueue(ExamsV2.this, record).uploadFiles();
                continue;
            }

            // Kept runs are joined with a trailing separator; String.split drops the trailing
            // empty piece, so the next read sees the same runs.
            builder.append(run);
            builder.append("RUNSPLITTER");
        }

        // Written also when no run was kept, so a resent run leaves the queue.
        prefs.edit().putString("failedOrNotUploaded", builder.toString()).apply();
    }

    // Prepares the next activity intent based on exam types and selection
    private void prepareNextIntent() {

        // Order matters: two walk exams open the compare view before the single-walk test, and
        // with no protocol flag set the joint viewer NewVisualize is the default.
        if (walkSelected && countSelected() == 2) {
            nextIntent = new Intent(ExamsV2.this, WalkCompareTabView.class);
        } else if (walkSelected) {
            nextIntent = new Intent(ExamsV2.this, WalkMainTabView.class);
        } else if (insolSelected) {
            nextIntent = new Intent(ExamsV2.this, OverallContainerInsol.class);
        } else if (staticSelected) {
            nextIntent = new Intent(ExamsV2.this, OverallContainerPlatformStatic.class);
            // The live-capture extras are false because these viewers are opened from stored
            // files.
            nextIntent.putExtra("fromPlatformStaticLive", false);
        } else if (dynamicSelected) {
            nextIntent = new Intent(ExamsV2.this, OverallContainerPlatformDynamic.class);
            nextIntent.putExtra("fromPlatformDinamicLive", false);
        } else if (tapirulanaSelected) {
            nextIntent = new Intent(ExamsV2.this, OverallActivityView.class);
            nextIntent.putExtra("tapis_from_live", false);
        } else {
            nextIntent = new Intent(ExamsV2.this, NewVisualize.class);
        }

        // Every target receives FromExams true, whatever branch chose it.
        nextIntent.putExtra("FromExams", true);
    }

    // Downloads selected exam files from the server
    private void downloadSelected() {

        // Messages are cleared first so that MSG_CHECK_DOWNLOAD only sees entries added by this
        // batch.
        AppState.getMessages().clear();

        if (AppState.getHistory().isEmpty()) {
            Toast.makeText(ExamsV2.this, R.string.havent_selectes_exam, Toast.LENGTH_SHORT).show();
        } else {

            // The intent is chosen before any download starts because finishOrOpen and the handler
            // messages use it later.
            prepareNextIntent();

            // getFolderName must run before baseUrl is built because it sets folderName.
            String folder = getFolderName();
            ArrayList<String> files = AppState.getHistory();
            // Server directory for the selected type; each file name is appended with spaces
            // turned into %20.
            baseUrl = "https://www.exams-host.example/Biomech/UserFiles/Exercize_Data/" + folderName;
            // Only files not already in the local folder are fetched; when every file is present
            // the viewer opens at once.
            ArrayList<String> toDownload = filterNotDownloaded(files, folder);
            int count = toDownload.size();

            String existDeviceName = AppState.getDeviceName();
            String existDeviceAddress = AppState.getDeviceAddress();

            // Both the device name and the device address empty means no exam was chosen through
            // selectExam or onCheckChanged.
            if (existDeviceName.equals("") && existDeviceAddress.equals("")) {
                Toast.makeText(ExamsV2.this, R.string.havent_selectes_exam, Toast.LENGTH_SHORT).show();
            } else {

                progressDialog = new ProgressDialog(ExamsV2.this);
                progressDialog.setMessage(getString(R.string.downloading_files));
                progressDialog.show();

                if (toDownload.isEmpty()) {
                    finishOrOpen();
                } else if (!new ConnectivityChecker().isConnected(ExamsV2.this)) {
                    progressDialog.dismiss();
                    Toast.makeText(ExamsV2.this, R.string.no_net_cant_download, Toast.LENGTH_SHORT).show();
                    // A failed row tap is undone here; from the action button the overlay is
                    // hidden, so resetAfterFailedTap returns early.
                    resetAfterFailedTap();
                } else if (WifiConnector.getCurrentSsid(ExamsV2.this).contains("SMART_TAPIS_1")
                        || WifiConnector.getCurrentSsid(ExamsV2.this).contains(smartPlateTag)) {
                    progressDialog.dismiss();
                    Toast.makeText(ExamsV2.this, R.string.conn_valid_wifi, Toast.LENGTH_SHORT).show();
                    resetAfterFailedTap();
                } else {

                    // One DownloadTask per missing file, each given its position and the total;
                    // for example two selected walk files with one already local give one task
                    // with index 0 of count 1.
                    for (int i = 0; i < count; i++) {

                        String filename = toDownload.get(i).replace(" ", "%20");
                        downloadTask = new DownloadTask(ExamsV2.this, toDownload.get(i), folder, i, count);
                        downloadTask.execute(baseUrl + filename);
                    }
                }
            }
        }

        // Set on every call, even when nothing was selected or downloaded.
        prefs.edit().putBoolean("insolFromExam", true).apply();
    }

    // Drops every exam selection and the history built from it
    private void clearSelection() {

        // selectedFlags is not touched here; callers that need unchecked rows allocate a new array
        // themselves.
        walkSelected = false;
        insolSelected = false;
        jointSelected = false;
        staticSelected = false;
        dynamicSelected = false;
        tapirulanaSelected = false;
        sendPending = false;
        checkedIndices.clear();
        AppState.clearHistory();
    }

    // Hides the wait overlay of a row tap whose download could not start and clears its selection
    private void resetAfterFailedTap() {

        // The overlay is only visible after a row tap, so button-started downloads keep their
        // selection.
        if (pleaseWaitView.getVisibility() != View.VISIBLE) {
            return;
        }
        pleaseWaitView.setVisibility(View.INVISIBLE);
        clearSelection();
        // A fresh array unchecks every row before populateList redraws the table.
        selectedFlags = new boolean[selectedFlags.length];
        populateList();
    }

    // Marks the exam at the given index as selected
    private void selectExam(int index) {

        String fileName;

        // Tags are tested in this order and the first match wins; a name with none of these tags
        // is treated as a joint exam.
        if (rawRecords[index].contains("Walk")) {
            walkSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
            GaitReport.sectionSubtitle = rawRecords[index];
        } else if (rawRecords[index].contains("Insol")) {
            insolSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
            fileName = rawRecords[index];
            // The stored file name is what finishOrOpen later sends for insole recalculation.
            prefs.edit().putString("fileName", fileName).apply();
        } else if (rawRecords[index].contains("Platform_Static")) {
            staticSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
            fileName = rawRecords[index];
            prefs.edit().putString("fileName", fileName).apply();
        } else if (rawRecords[index].contains("Platform_Dynamic")) {
            dynamicSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
            fileName = rawRecords[index];
            prefs.edit().putString("fileName", fileName).apply();
        } else if (rawRecords[index].contains("Tapirulana")) {
            tapirulanaSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
            fileName = rawRecords[index];
            prefs.edit().putString("fileName", fileName).apply();
        } else {
            jointSelected = true;
            AppState.setDeviceName(rawRecords[index]);
            AppState.addHistory(rawRecords[index]);
        }
    }

    // Builds the table header row with column names
    private void buildTableHeader() {

        TableLayout table = findViewById(R.id.exams_table_header);
        // Columns 0 to 5 stretch in both this header and the list table, which keeps their widths
        // in step.
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);
        table.setColumnStretchable(3, true);
        table.setColumnStretchable(4, true);
        table.setColumnStretchable(5, true);

        TableRow row = new TableRow(this);
        // -2 is WRAP_CONTENT for width and height, with weight 1.
        row.setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));

        TextView col1 = new TextView(this);
        col1.setText(getResources().getString(R.string.exam_name));
        col1.setGravity(Gravity.CENTER_VERTICAL);
        col1.setPadding(20, 20, 20, 20);
        col1.setTextSize(dpToPx(titleTextSize));
        col1.setTypeface(typeface);
        row.addView(col1);

        TextView col2 = new TextView(this);
        col2.setText(getResources().getString(R.string.exercise));
        col2.setGravity(Gravity.CENTER_VERTICAL);
        col2.setPadding(20, 20, 20, 20);
        col2.setTextSize(dpToPx(titleTextSize));
        col2.setTypeface(typeface);
        row.addView(col2);

        // This blank header cell sits above the info icon column so the date heading lines up with
        // the date column.
        TextView col3 = new TextView(this);
        col3.setText("");
        col3.setGravity(Gravity.CENTER_VERTICAL);
        col3.setPadding(20, 20, 20, 20);
        row.addView(col3);

        TextView col4 = new TextView(this);
        col4.setText(getResources().getString(R.string.exam_date));
        col4.setGravity(Gravity.CENTER_VERTICAL);
        col4.setPadding(20, 20, 20, 20);
        col4.setTextSize(dpToPx(titleTextSize));
        col4.setTypeface(typeface);
        row.addView(col4);

        table.addView(row);
    }

    // Filters the list by the date picked in the calendar
    private void setupCalendar() {

        // A date pick hands year, 0-based month and day to onDateChanged.
        calendarView.setOnDateChangeListener((view, year, month, day) ->
                onDateChanged(view, year, month, day));
    }

    // Sets up the spinner for filtering exams by type
    private void setupFilterSpinner() {

        // The spinner position picks the case below; the key passed to filterExams is a tag from
        // file names, not the label shown here.
        String[] filterOptions = {"All types", "JointMobiliy", "Walk", "Insol", "Smart Static", "Smart Dynamic", "Treadmill"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_exam_list, filterOptions);
        examSpinner.setAdapter(adapter);
        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        // At position 0 the full list is rebuilt and the selection cleared only
                        // once a type filter has been applied before.
                        if (filterChangeCount > 0) {
                            clearSelection();
                            buildExamList(filesJson);
                        }
                        break;
                    case 1:
                        // Each type choice bumps the counter and keeps only names containing that
                        // tag.
                        filterChangeCount++;
                        filterExams("JointMobility", false);
                        break;
                    case 2:
                        filterChangeCount++;
                        filterExams("Walk", false);
                        break;
                    case 3:
                        filterChangeCount++;
                        filterExams("Insol", false);
                        break;
                    case 4:
                        filterChangeCount++;
                        filterExams("Platform_Static", false);
                        break;
                    case 5:
                        filterChangeCount++;
                        filterExams("Platform_Dynamic", false);
                        break;
                    case 6:
                        filterChangeCount++;
                        filterExams("Tapirulana", false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Converts a dp value to pixels for the current display
    public static int dpToPx(float dp) {

        // Uses the system display metrics and truncates to int; at density 2.0, 12 dp gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    // Formats an exam file name into a human-readable title
    private String examTitle(String filename) {

        // Recorded exams comes with this name string, must be parsed and sorted by date
        String title = "";
        DateHelper dateHelper = new DateHelper();

        // Each tag reads its date and time from a fixed position in the name, and a later matching
        // branch overwrites an earlier title; a name matching none returns an empty title.
        if (filename.contains("Science") && filename.contains("JointMobility")) {

            String[] parts = filename.split(" ");

            // Joint names are split on spaces: field 6 is the date and field 5 the time.
            String date = parts[6];
            String time = parts[5];

            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        if (filename.contains("Walk_Result")) {

            // For a name "Walk_Result_D T ...", the first space field "Walk_Result_D" split on "_"
            // gives D at index 2, and T is the second space field; dots in D become dashes.
            String date = filename.split(" ")[0].split("_")[2];
            String time = filename.split(" ")[1];
            date = date.replace(".", "-");
            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        if (filename.contains("Insol")) {

            String[] parts = filename.split(" ");

            String date = parts[1];
            String time = parts[2];

            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        if (filename.contains("Platform_Static") || filename.contains("Platform_Dynamic")) {

            // Platform names split on "_" hold "date time" in piece 3, which is then split on the
            // space.
            String raw = filename.split("_")[3];
            String date = raw.split(" ")[0];
            String time = raw.split(" ")[1];
            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        if (filename.contains("Tapirulana_Dynamic")) {

            // Treadmill names hold their "date time" piece at "_" index 4 for dynamic runs and
            // index 2 for static ones.
            String raw = filename.split("_")[4];
            String date = raw.split(" ")[0];
            String time = raw.split(" ")[1];
            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        if (filename.contains("Tapirulana_Static")) {

            String raw = filename.split("_")[2];
            String date = raw.split(" ")[0];
            String time = raw.split(" ")[1];
            title = dateHelper.normalizeToDots(date) + " " + dateHelper.normalizeToDotsAlt(time);
        }

        return title;
    }

    // Builds all table rows for the exam list view
    private void populateList() {

        TableLayout table = findViewById(R.id.exams_list);
        // Every call clears the table and rebuilds all rows from the per-row arrays, which must
        // hold at least examCount entries.
        table.removeAllViews();
        table.refreshDrawableState();
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);
        table.setColumnStretchable(3, true);
        table.setColumnStretchable(4, true);
        table.setColumnStretchable(5, true);

        TableRow dummy = new TableRow(this);
        // One layout params object, width and height WRAP_CONTENT with weight 1, is shared by all
        // rows.
        TableRow.LayoutParams params = new TableRow.LayoutParams(-2, -2, 1.0f);
        dummy.setLayoutParams(params);

        for (int i = 0; i < examCount; i++) {

            final int index = i;
            TableRow row = new TableRow(this);
            row.setLayoutParams(params);
            // Tapping a row selects that single exam and goes straight to download and open,
            // unlike the checkbox.
            row.setOnClickListener(view -> onExamClicked(row, index, view));

            TextView nameView = new TextView(this);
            TextView typeView = new TextView(this);
            TextView dateView = new TextView(this);
            CheckBox checkBox = new CheckBox(this);
            ImageView infoIcon = new ImageView(this);
            ImageView deleteIcon = new ImageView(this);

            int textColor;

            // Red marks a row whose name is in the failed-upload list; grey marks one that was
            // uploaded.
            if (!sentFlags[i]) {
                textColor = Color.RED;
            } else {
                textColor = Color.DKGRAY;
            }

            nameView.setText(exerciseNames[i]);
            nameView.setTypeface(typeface);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            nameView.setTextSize(dpToPx(rowTextSize));
            nameView.setPadding(5, 10, 5, 10);
            nameView.setTextColor(textColor);
            row.addView(nameView);

            typeView.setText(typeNames[i]);
            typeView.setTypeface(typeface);
            typeView.setGravity(Gravity.CENTER_VERTICAL);
            typeView.setTextSize(dpToPx(rowTextSize));
            typeView.setPadding(5, 10, 0, 10);
            typeView.setTextColor(textColor);
            row.addView(typeView);

            infoIcon.setImageResource(R.drawable.info_img);
            TableRow.LayoutParams iconParams = new TableRow.LayoutParams(-2, -2);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            infoIcon.setLayoutParams(iconParams);
            infoIcon.setPadding(0, 10, 5, 10);
            infoIcon.setClickable(true);
            infoIcon.setOnClickListener(view -> onInfoClicked(index, view));
            row.addView(infoIcon);

            dateView.setText(displayNames[i]);
            dateView.setTypeface(typeface);
            dateView.setGravity(Gravity.CENTER_VERTICAL);
            dateView.setTextSize(dpToPx(rowTextSize));
            dateView.setPadding(5, 0, 0, 0);
            dateView.setTextColor(textColor);
            row.addView(dateView);

            checkBox.setGravity(Gravity.CENTER);
            // The checkbox id is the row index.
            checkBox.setId(i);
            checkBox.setOnCheckedChangeListener((button, selected) -> onCheckChanged(index, checkBox, button, selected));
            row.addView(checkBox);

            // Joint and walk rows always show a checkbox so they can be compared; other types show
            // one only while unsent, where checking it arms send mode.
            if (rawRecords[i].contains("Joint") || rawRecords[i].contains("Walk") || !sentFlags[i]) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }

            String deleteFolder;

            // The row's folder follows its name tag, as in getFolderName; names without a known
            // tag are looked up in the Biomech folder.
            if (rawRecords[i].contains("Walk_Result")) {
                deleteFolder = WALK_DIR;
            } else if (rawRecords[i].contains("Insol")) {
                deleteFolder = INSOL_DIR;
            } else if (rawRecords[i].contains("Platform_Static")) {
                deleteFolder = PLATFORM_DIR;
            } else if (rawRecords[i].contains("Platform_Dynamic")) {
                deleteFolder = PLATFORM_DYNAMIC_DIR;
            } else if (rawRecords[i].contains("Tapirulana")) {
                deleteFolder = TAPIRULANA_DIR;
            } else {
                deleteFolder = BIOMECH_DIR;
            }

            deleteIcon.setImageResource(R.drawable.delete_img);
            deleteIcon.setId(i);
            TableRow.LayoutParams delParams = new TableRow.LayoutParams(-2, -2);
            delParams.gravity = Gravity.CENTER_VERTICAL;
            deleteIcon.setLayoutParams(delParams);

            // The delete icon is offered only for a file on disk that is neither in the
            // new-patient list nor in the failed-upload list, so files waiting for upload keep no
            // delete button.
            if (fileExists(rawRecords[i], deleteFolder)) {

                if (!prefs.getString("filesOfNewPatient", "").contains(rawRecords[i])) {

                    if (!prefs.getString("failedOrNotUploaded", "").contains(rawRecords[i])) {
                        deleteIcon.setClickable(true);
                    } else {
                        deleteIcon.setVisibility(View.INVISIBLE);
                        deleteIcon.setClickable(false);
                    }
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                    deleteIcon.setClickable(false);
                }
            } else {
                deleteIcon.setClickable(false);
                deleteIcon.setVisibility(View.INVISIBLE);
            }

            // The icon passes its folder and row to the confirmation dialog, which hides the icon
            // after deleting.
            deleteIcon.setOnClickListener(view -> showDeleteDialog(deleteFolder, index, deleteIcon, view));
            row.addView(deleteIcon);
            table.addView(row);
        }

        // Redraws the scroll container so the rebuilt rows show.
        Objects.<View>requireNonNull(getWindow()
                .getDecorView()
                .findViewById(R.id.scroll_id))
                .invalidate();
    }

    // Resolves the folder name and storage subfolder for the selected exam type
    private String getFolderName() {

        String storageFolder;

        // The first true flag wins, and with none set the joint folders are used; the return value
        // is the local subfolder while folderName gets the server path.
        if (walkSelected) {
            folderName = "Walk/";
            storageFolder = WALK_DIR;
        } else if (insolSelected) {
            folderName = "Insol/";
            storageFolder = INSOL_DIR;
        } else if (staticSelected) {
            folderName = "Platform/";
            storageFolder = PLATFORM_DIR;
        } else if (dynamicSelected) {
            folderName = "Platform_Dinamic/";
            storageFolder = PLATFORM_DYNAMIC_DIR;
        } else if (tapirulanaSelected) {
            folderName = "Tapirulana/";
            storageFolder = TAPIRULANA_DIR;
        } else {
            folderName = "Joint_Mobility/";
            storageFolder = BIOMECH_DIR;
        }
        return storageFolder;
    }

    // Fetches remote file list from the server for the current patient
    private void fetchRemoteFiles() {

        // Request params come from getParams(): user_id is sent as a form field together with a
        // Content-Type entry.
        StringRequest request = new StringRequest(1, "https://www.exams-host.example/Rehab/get_files_from_ftp.php",
                response -> onFilesReceived(response),
                error -> onFilesError(error)) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("user_id", String.valueOf(userId));
                return params;
            }
        };

        // The request goes through the app's shared request queue after its context is set.
        RequestApp requestApp = new RequestApp();
        requestApp.setAppContext(this);
        RequestApp.getInstance();
        requestApp.addToRequestQueue(request);
    }

    // Returns a numeric index for the given protocol name, or 0 if unknown
    private int protocolIndex(String name) {

        // Exact, case-sensitive match of the stored protocol name; for example "Treadmill" gives
        // 6, and any unlisted name gives 0, the same as "Joint".
        switch (name) {
            case "Joint":
                return 0;
            case "Walk":
                return 1;
            case "Insol":
                return 2;
            case "Platform_Static":
                return 4;
            case "Platform_Dinamic":
                return 5;
            case "Treadmill":
                return 6;
            default:
                return 0;
        }
    }

    // Either opens the exam activity or triggers recalculation
    private void finishOrOpen() {

        // The dialog is dismissed first, so downloadSelected must have created it.
        progressDialog.dismiss();

        if (!insolSelected) {

            // Platform exams stay on this screen while startCopy reads the file; what happens next
            // comes through uiHandler messages.
            if (staticSelected) {
                startCopy("STATIC");
                return;
            }
            if (dynamicSelected) {
                startCopy("DYNAMIC");
                return;
            }

            // Other non-insole exams open the viewer, and the activity is finished at the end.
            startActivity(nextIntent);
            pleaseWaitView.setVisibility(View.INVISIBLE);
        } else {

            // Online, an insole exam is sent for recalculation under its stored name and the
            // activity stays open waiting for MSG_RECALC_READY; offline it opens the viewer
            // directly.
            if (new ConnectivityChecker().isConnected(ExamsV2.this)) {
                String fileName = prefs.getString("fileName", "");
                prefs.edit().putString("currentRecFilename", fileName).apply();
                new RecalculateClient(ExamsV2.this, fileName).checkForDownload();
                return;
            }

            startActivity(nextIntent);
        }
        // Reached by every path that did not return early above.
        finish();
    }

    // Returns true if the given file name is not in the failed-upload list
    private boolean isNotFailed(String name) {

        // Substring test on the stored text; with no failed list every name counts as uploaded.
        return !prefs.getString("failedOrNotUploaded", "").contains(name);
    }

    // Formats the selected date and applies the exam filter
    private void onDateChanged(CalendarView view, int year, int month, int day) {

        // CalendarView months are 0-based, so the stored month gets +1. Parts are zero-padded
        // like the dates in the file names: month index 2 and day 5 give "...03.05".
        String formatted = String.format(Locale.US, "%d.%02d.%02d", year, month + 1, day);
        // The date text is a date filter, so each matching name takes the type branch that fits
        // its own tag.
        filterExams(formatted, true);
        examSpinner.setSelection(-1);
        // The calendar hides once a date is picked; calendar_clicked shows it again.
        calendarView.setVisibility(View.INVISIBLE);
    }

    // Handles a tap on an exam row in the list
    private void onExamClicked(TableRow row, int index, View view) {

        // The row fades from full to 40 percent opacity as feedback for the tap.
        Animation animation = new AlphaAnimation(1.0f, 0.4f);
        row.startAnimation(animation);
        // resetAfterFailedTap only acts while this overlay is visible, which marks a download
        // started by a row tap.
        pleaseWaitView.setVisibility(View.VISIBLE);
        selectExam(index);
        downloadSelected();
    }

    /**
     * Merges server labels with local files the server text does not mention, sorts them through
     * TimedRecord's ordering by parsed title date, and writes the result to filesJson before
     * building the list; with nothing to show it returns to patient selection.
     */
    public void parseFilesForPatient(String jsonRecords) {

        ArrayList<String> outputParts = new ArrayList<>();
        ArrayList<File> allLocalFiles = getAllExamFiles();
        ArrayList<TimedRecord> timedRecords = new ArrayList<>();

        // Strips brackets and quotes off the pair structure into a flat "label,note,label,note"
        // list; for example [["A","n"],["B",""]] splits into four pieces, so labels and notes must
        // hold no comma or bracket or the pairs shift.
        String cleaned = jsonRecords.replace("[[", "")
                .replace("[", "")
                .replace("]", "")
                .replace("]]", "")
                .replace(", ", ",")
                .replace(" [", "");
        String[] pairs = cleaned.split(",");

        ArrayList<String> labelsFromWeb = new ArrayList<>();
        ArrayList<String> notesFromWeb = new ArrayList<>();

        // Even pieces are labels without quotes; odd pieces are notes kept with their quotes, and
        // a missing last note becomes two quote characters.
        for (int i = 0; i < pairs.length; i += 2) {
            labelsFromWeb.add(pairs[i].replace("\"", ""));
            notesFromWeb.add(i + 1 < pairs.length ? pairs[i + 1] : "\"\"");
        }

        for (String label : labelsFromWeb) {

            String title = examTitle(label);
            TimedRecord record = new TimedRecord();
            // Each record's sort date is parsed from the title examTitle builds from the name.
            record.setDate(new DateHelper().parseDate(title));
            record.setLabel(label);
            timedRecords.add(record);
        }

        for (File file : allLocalFiles) {

            if (file != null) {

                if (file.getName().contains("JointMobility") || file.getName().contains("Walk_Result") || file.getName().contains("Platform_Static") || file.getName().contains("Insol") || file.getName().contains("Platform_Dynamic") || file.getName().contains("Tapirulana_Dynamic") || file.getName().contains("Tapirulana_Static") && file.getName().contains(String.valueOf(userId))) {

                    // examCount is raised here for every matching local file, but buildExamList
                    // later sets it again from the merged list.
                    examCount++;
                    String filename = file.getName();
                    String title = examTitle(filename);
                    TimedRecord record = new TimedRecord();
                    record.setDate(new DateHelper().parseDate(title));
                    record.setLabel(file.getName());

                    // An insole name is compared by its first four space-separated fields, so a
                    // local file whose leading part is on the server counts as already listed.
                    if (filename.contains("Insol")) {
                        String[] parts = filename.split(" ");
                        filename = parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3];
                    }

                    if (!jsonRecords.contains(filename)) {
                        timedRecords.add(record);
                    }
                }
            }
        }

        Collections.sort(timedRecords);

        for (int i = 0; i < timedRecords.size(); i++) {

            String checkLabel = timedRecords.get(i).getLabel();

            // Insole labels are shortened the same way for the server check below.
            if (checkLabel.contains("Insol")) {
                String[] parts = checkLabel.split(" ");
                checkLabel = parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3];
            }

            // Output is built as "[label" then "note]" so that its toString has the same
            // two-per-exam shape that buildExamList and filterExams split. Server exams keep
            // their note; local ones get an empty one.
            int webIndex = labelsFromWeb.indexOf(timedRecords.get(i).getLabel());
            outputParts.add("[" + timedRecords.get(i).getLabel());
            outputParts.add((webIndex >= 0 ? notesFromWeb.get(webIndex) : "\"\"") + "]");

            // A local insole file whose short name is on the server but whose full name is not is
            // deleted from disk, though it still appears in this list.
            if (jsonRecords.contains(checkLabel) && checkLabel.contains("Insol") && !jsonRecords.contains(timedRecords.get(i).getLabel())) {
                new FileDeleter().deleteFile(INSOL_DIR, timedRecords.get(i).getLabel(), YES_FLAG);
            }
        }

        // filesJson is set before building so later filters and "All types" start from the merged
        // list.
        if (!outputParts.isEmpty()) {
            filesJson = outputParts.toString();
            buildExamList(outputParts.toString());
        } else {
            showNoFiles();
        }
    }

    /**
     * Leaves for the patient list because this patient has no exams to show.
     */
    public void showNoFiles() {

        Toast.makeText(ExamsV2.this, getString(R.string.no_files_for_this_pat), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(ExamsV2.this, PatientSelect.class));
        finish();
    }

    /**
     * Counts true entries in selectedFlags, which must already be allocated by buildExamList or
     * filterExams.
     */
    public int countSelected() {

        int total = 0;

        for (boolean item : selectedFlags) {
            if (item) total++;
        }

        return total;
    }

    /**
     * Shows the calendar; a picked date hides it again in onDateChanged.
     */
    public void calendar_clicked(View view) {

        calendarView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists local files only, sorted by the date parsed from each name, each with an empty note;
     * with none it goes back to patient selection.
     */
    public void loadExamsFromDisk() {

        ArrayList<String> outputParts = new ArrayList<>();
        ArrayList<File> allLocalFiles = getAllExamFiles();
        ArrayList<TimedRecord> timedRecords = new ArrayList<>();

        for (File file : allLocalFiles) {

            if (file.getName().startsWith("Science") && file.getName().contains("JointMobility") || file.getName().contains("Walk_Result") || file.getName().contains("Insol") || file.getName().contains("Platform_Static") || file.getName().contains("Platform_Dynamic") || file.getName().contains("Tapirulana") && file.getName().contains(String.valueOf(userId))) {

                examCount++;
                String filename = file.getName();
                String title = examTitle(filename);
                TimedRecord record = new TimedRecord();
                record.setDate(new DateHelper().parseDate(title));
                record.setLabel(filename);
                timedRecords.add(record);
            }
        }

        Collections.sort(timedRecords);

        for (int i = 0; i < timedRecords.size(); i++) {
            outputParts.add("[" + timedRecords.get(i).getLabel());
            // Two quote characters as the note make showNoteDialog show the no-note text.
            outputParts.add("\"\"]");
        }

        if (!outputParts.isEmpty()) {
            filesJson = outputParts.toString();
            buildExamList(outputParts.toString());
        } else {
            showNoFiles();
        }
    }

    public void showNoteDialog(String note) {

        // Notes of two quotes or a single quote are empty; others have every quote removed before
        // display.
        if (note.equals("\"\"") || note.equals("\"")) {
            note = getString(R.string.no_note);
        } else {
            note = note.replace("\"", "");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ExamsV2.this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.custom_note_exam_alert, null);
        builder.setView(dialogView);
        // The dialog cannot be cancelled, so only the confirm button closes it through the
        // noteDialog field.
        builder.setCancelable(false);
        TextView msgView = dialogView.findViewById(R.id.alert_note_msg);
        TextView titleView = dialogView.findViewById(R.id.note_alert_title);
        Button confirmBtn = dialogView.findViewById(R.id.alert_confirm_btn);

        msgView.setTypeface(typeface);
        titleView.setTypeface(typeface);
        confirmBtn.setTypeface(typeface);
        msgView.setText(note);

        noteDialog = builder.create();
        // A transparent window background lets the custom layout draw its own frame.
        Objects.requireNonNull(noteDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noteDialog.show();
        confirmBtn.setOnClickListener(v -> dismissNoteDialog(v));
    }

    /**
     * Removes from the history each name listed in AppState messages, then continues with
     * finishOrOpen; any exception only shows a toast.
     */
    public void removeQueuedAndFinish() {

        try {
            for (int i = 0; i < AppState.getMessages().size(); i++) {
                AppState.getHistory().remove(AppState.getMessages().get(i));
            }
            finishOrOpen();

        } catch (Exception e) {
            Toast.makeText(ExamsV2.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the pairs text into names and notes, fills one slot per name that contains the user
     * id and a known type tag, and ends by redrawing the table.
     */
    public void buildExamList(String filesJson) {

        // The header is built on every rebuild, before the rows.
        buildTableHeader();
        examCount = 0;

        ArrayList<String> nameHistory = new ArrayList<>();
        ArrayList<String> fileList = new ArrayList<>();

        String cleaned = filesJson.replace("[[", "")
                .replace("[", "")
                .replace("]", "")
                .replace("]]", "")
                .replace(", ", ",")
                .replace(" [", "");
        String[] pairs = cleaned.split(",");

        // Even pieces are names with quotes removed; odd pieces are the notes, which keep their
        // quotes.
        for (int i = 0; i < pairs.length; i += 2) {
            nameHistory.add(pairs[i].replace("\"", ""));
        }
        for (int i = 1; i < pairs.length; i += 2) {
            fileList.add(pairs[i]);
        }

        // Arrays are sized for every name, but only names matching a tag and the user id fill a
        // slot, so examCount is cut to counter at the end.
        examCount = nameHistory.size();
        displayNames = new String[examCount];
        exerciseNames = new String[examCount];
        typeNames = new String[examCount];
        selectedFlags = new boolean[examCount];
        rawRecords = new String[examCount];
        notesArr = new String[examCount];
        sentFlags = new boolean[examCount];
        int counter = 0;

        // Runs until every slot is filled or the names run out, one record name per pass
        for (int i = 0; counter < examCount && i < nameHistory.size(); i++) {

            // Joint names are split on spaces: field 1 is the exercise, fields 2 and 4 build the
            // movement label, field 5 is the time and field 6 the date.
            if (nameHistory.get(i).contains("Science") && nameHistory.get(i).contains("JointMobility") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String[] parts = recordName.split(" ");
                movementLabel = new MovementLabel(ExamsV2.this, parts[2], parts[4]);
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                // The date is shown in the user's preferred format followed by the normalized
                // time.
                displayNames[counter] = new DateHelper().convertDateByPreference(parts[6], ExamsV2.this) + " " + new DateHelper().normalizeToDotsAlt(parts[5]);
                exerciseNames[counter] = parts[1];
                typeNames[counter] = movementLabel.getLabel();
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Walk_Result") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                // Walk and platform names reuse the field positions that examTitle reads.
                String date = recordName.split(" ")[0].split("_")[2];
                String time = recordName.split(" ")[1];
                date = date.replace(".", "-");
                typeNames[counter] = "Walk";
                notesArr[counter] = fileList.get(i);
                rawRecords[counter] = recordName;
                displayNames[counter] = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + new DateHelper().normalizeToDotsAlt(time);
                exerciseNames[counter] = "Walk";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Insol") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String[] parts = recordName.split(" ");
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                displayNames[counter] = new DateHelper().convertDateByPreference(parts[1], ExamsV2.this) + " " + new DateHelper().normalizeToDotsAlt(parts[2]);
                exerciseNames[counter] = "Insol";
                typeNames[counter] = "Insol";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Platform_Static") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String raw = recordName.split("_")[3];
                String date = raw.split(" ")[0];
                String time = raw.split(" ")[1];
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                displayNames[counter] = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + time;
                exerciseNames[counter] = "SMART PLATE";
                typeNames[counter] = "SMART STATIC";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Platform_Dynamic") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String raw = recordName.split("_")[3];
                String date = raw.split(" ")[0];
                String time = raw.split(" ")[1];
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                displayNames[counter] = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + time;
                exerciseNames[counter] = "SMART PLATE";
                typeNames[counter] = "SMART DYNAMIC";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Tapirulana_Dynamic") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String raw = recordName.split("_")[4];
                String date = raw.split(" ")[0];
                String time = raw.split(" ")[1];
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                displayNames[counter] = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + time;
                exerciseNames[counter] = "TREADMILL";
                typeNames[counter] = "DYNAMIC";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }

            if (nameHistory.get(i).contains("Tapirulana_Static") && nameHistory.get(i).contains(String.valueOf(userId))) {

                String recordName = nameHistory.get(i);
                String raw = recordName.split("_")[2];
                String date = raw.split(" ")[0];
                String time = raw.split(" ")[1];
                rawRecords[counter] = recordName;
                notesArr[counter] = fileList.get(i);
                displayNames[counter] = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + time;
                exerciseNames[counter] = "TREADMILL";
                typeNames[counter] = "STATIC";
                sentFlags[counter] = isNotFailed(nameHistory.get(i));
                counter++;
            }
        }

        // Rows past counter stay unused because populateList only draws examCount rows.
        examCount = counter;
        populateList();
    }

    /**
     * Rebuilds the rows from filesJson keeping only names that contain the filter text and the
     * user id; with no match it shows a toast and keeps the current list and selection.
     */
    public void filterExams(String filter, boolean isDateFilter) {

        ArrayList<String> patientHistory = new ArrayList<>();
        ArrayList<String> fileList = new ArrayList<>();
        String filterText = filter;

        String cleaned = filesJson.replace("[[", "")
                .replace("[", "")
                .replace("]", "")
                .replace("]]", "")
                .replace(", ", ",")
                .replace(" [", "");
        String[] pairs = cleaned.split(",");

        for (int i = 0; i < pairs.length; i += 2) {
            patientHistory.add(pairs[i].replace("\"", ""));
        }
        for (int i = 1; i < pairs.length; i += 2) {
            fileList.add(pairs[i]);
        }

        // Here examCount is the number of names before filtering, used as the loop bound below.
        examCount = patientHistory.size();
        int total = 0;

        for (int i = 0; i < examCount; i++) {
            if (patientHistory.get(i).contains(filter) && patientHistory.get(i).contains(String.valueOf(userId))) {
                total++;
            }
        }

        if (total <= 0) {
            Toast.makeText(ExamsV2.this, "There are no exams under this filter", Toast.LENGTH_SHORT).show();
            return;
        }

        // Arrays are sized to the match count, and the old selection is dropped since row indices
        // change.
        displayNames = new String[total];
        exerciseNames = new String[total];
        typeNames = new String[total];
        selectedFlags = new boolean[total];
        rawRecords = new String[total];
        notesArr = new String[total];
        sentFlags = new boolean[total];
        clearSelection();

        String recordName = "";
        String notes = "";
        String displayDate = "";
        String exerciseType = "";
        String typeName = "";
        boolean isSent = false;
        int counter = 0;

        for (int i = 0; i < examCount; i++) {

            // For a date filter filterText becomes each name, so the branch follows the name's own
            // tag; for a type filter the key alone picks the branch.
            if (isDateFilter) {
                filterText = patientHistory.get(i);
            }

            if (patientHistory.get(i).contains(filter) && patientHistory.get(i).contains(String.valueOf(userId))) {

                if (filterText.contains("JointMobility")) {

                    recordName = patientHistory.get(i);
                    String[] parts = recordName.split(" ");
                    movementLabel = new MovementLabel(ExamsV2.this, parts[2], parts[4]);
                    notes = fileList.get(i);
                    // In this view joint and walk rows show the time before the date.
                    displayDate = parts[5] + " " + new DateHelper().convertDateByPreference(parts[6], ExamsV2.this);
                    exerciseType = parts[1];
                    typeName = movementLabel.getLabel();
                    isSent = isNotFailed(patientHistory.get(i));
                } else if (filterText.contains("Walk")) {

                    String date = patientHistory.get(i).split(" ")[0].split("_")[2];
                    String time = patientHistory.get(i).split(" ")[1];
                    notes = fileList.get(i);
                    recordName = patientHistory.get(i);
                    date = date.replace(".", "-");
                    displayDate = time + " " + new DateHelper().convertDateByPreference(date, ExamsV2.this);
                    isSent = isNotFailed(patientHistory.get(i));
                    exerciseType = "Walk";
                    typeName = "Walk";
                } else if (filterText.contains("Insol")) {

                    recordName = patientHistory.get(i);
                    notes = fileList.get(i);
                    String[] parts = recordName.split(" ");
                    displayDate = new DateHelper().convertDateByPreference(parts[1], ExamsV2.this) + " " + parts[2];
                    isSent = isNotFailed(patientHistory.get(i));
                    exerciseType = "Insol";
                    typeName = "Insol";
                } else if (filterText.contains("Platform_Static") || filterText.contains("Platform_Dynamic")) {

                    recordName = patientHistory.get(i);
                    notes = fileList.get(i);
                    String raw = recordName.split("_")[3];
                    String date = raw.split(" ")[0];
                    String time = raw.split(" ")[1];
                    displayDate = new DateHelper().convertDateByPreference(date, ExamsV2.this) + " " + time;
                    isSent = isNotFailed(patientHistory.get(i));
                    if (filterText.contains("Platform_Static")) {
                        typeName = "SMART STATIC";
                    }
                    if (filterText.contains("Platform_Dynamic")) {
                        typeName = "SMART DYNAMIC";
                    }
                    exerciseType = "SMART PLATE";
                } else if (filterText.contains("Tapirulana")) {
                    recordName = patientHistory.get(i);
                    notes = fileList.get(i);
                    isSent = isNotFailed(patientHistory.get(i));
                    // Treadmill rows get a fixed placeholder date text.
                    displayDate = "00-00-00";
                    exerciseType = "TREADMILL";
                    typeName = "TREADMILL";
                }

                rawRecords[counter] = recordName;
                notesArr[counter] = notes;
                displayNames[counter] = displayDate;
                exerciseNames[counter] = exerciseType;
                typeNames[counter] = typeName;
                sentFlags[counter] = isSent;
                counter++;
            }
        }

        // Afterwards examCount is the number of filtered rows that populateList will draw.
        examCount = total;
        populateList();
    }

    // Checks whether a file with the given name exists in the specified directory
    public boolean fileExists(String fileName, String subDirectory) {

        try {

            // Creates the folder if needed; a null listing makes requireNonNull throw, which is
            // caught and gives false.
            File folder = storage.ensureDirectory(subDirectory);
            File[] files = new File(folder.getPath()).listFiles();

            for (File file : Objects.requireNonNull(files)) {

                // Only an exact, case-sensitive name match counts.
                if (file.getName().equals(fileName)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {

            Log.e("Exception", " fileExist" + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    // Filters the list to only include files not yet downloaded locally
    public ArrayList<String> filterNotDownloaded(ArrayList<String> fileList, String subDirectory) {

        // Works on a copy so the caller's history is not changed.
        ArrayList<String> filteredList = new ArrayList<>(fileList);

        try {

            File dir = storage.ensureDirectory(subDirectory);
            File[] localFiles = new File(dir.getPath()).listFiles();

            for (int i = 0; i < filteredList.size(); i++) {

                String targetName = filteredList.get(i);

                for (File file : Objects.requireNonNull(localFiles)) {

                    if (file.getName().equals(targetName)) {
                        // Found names are blanked rather than removed so the loop index stays
                        // valid.
                        filteredList.set(i, "");
                    }
                }
            }
        } catch (Exception e) {

            // If listing fails, names not yet checked stay in the list and will be downloaded.
            Log.e("CatchFilesForDownload", e.toString());
            e.printStackTrace();
        }

        // Blanks are removed back to front so removal does not shift unvisited items; for example
        // [A, "", C] becomes [A, C].
        for (int i = filteredList.size() - 1; i >= 0; i--) {

            if (filteredList.get(i).equals("")) {
                filteredList.remove(i);
            }
        }

        return filteredList;
    }

    @Override
    public void onBackPressed() {

        // Back always returns to patient selection instead of the previous screen.
        startActivity(new Intent(ExamsV2.this, PatientSelect.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exams);
        String patientName = "";
        String patientSurname = "";
        int isNewPatient = -1;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        storage = new StorageDirectories();
        // Marks that no capture is in progress while browsing stored exams.
        SessionState.capturing = false;
        sendPending = false;
        patientName = prefs.getString("patName", "");
        patientSurname = prefs.getString("patSurname", "");
        // The user id defaults to 0; names are kept only when they contain its digits as a
        // substring.
        userId = prefs.getInt("userId", 0);
        isNewPatient = prefs.getInt("isNewPatient", -1);
        // Starts with an empty selection history so records from an earlier screen are not reused.
        AppState.clearHistory();
        actionView = findViewById(R.id.compare_show_exe);
        actionView.setTypeface(typeface);
        headerText = findViewById(R.id.exams_header_text);
        headerText.setTypeface(typeface);
        scrollView = findViewById(R.id.scroll_id);
        pleaseWaitView = findViewById(R.id.please_wait_view);
        TextView pleaseWaitTxt = findViewById(R.id.please_wait_tv);
        pleaseWaitTxt.setTypeface(typeface);
        pleaseWaitView.setVisibility(View.INVISIBLE);
        examSpinner = findViewById(R.id.type_of_exam_spinner);
        calendarView = findViewById(R.id.calendar_view);
        calendarButton = findViewById(R.id.calendar_button);
        calendarView.setVisibility(View.INVISIBLE);
        setupFilterSpinner();
        setupCalendar();
        headerText.setText(String.format("%s %s", patientName, patientSurname));

        // The masked size is one value, so at most one of these four blocks changes the text
        // sizes.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            rowTextSize = 8;
            titleTextSize = 13;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            rowTextSize = 8;
            titleTextSize = 12;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            rowTextSize = 3;
            titleTextSize = 8;
        }
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            rowTextSize = 3;
            titleTextSize = 15;
        }

        // Replaces the shared UI handler with this activity's handler, which download, delete,
        // recalculation and file-read results reach; it is set before the file list is loaded.
        BluetoothState.uiHandler = new Handler(msg -> handleMessage(msg));

        // The server list is asked for only when online, when isNewPatient is not 0 (a missing
        // value of -1 still asks), and when the SSID lacks the plate tag.
        if (new ConnectivityChecker().isConnected(ExamsV2.this) && isNewPatient != 0 && !WifiConnector.getCurrentSsid(ExamsV2.this).contains(smartPlateTag)) {
            fetchRemoteFiles();
        } else {
            loadExamsFromDisk();
        }

        // Upload results from WifiConnector arrive at handleSendResult.
        WifiConnector.platformHandler = new Handler(msg -> handleSendResult(msg));
        // The action button downloads or sends depending on sendPending at the time of the tap.
        actionView.setOnClickListener(view -> onSendClicked(view));
    }

    /**
     * Makes sure the six exam folders exist and gathers files whose names hold that folder's type
     * tag and the user id, returned in folder order; a folder that cannot be listed makes
     * requireNonNull throw.
     */
    public ArrayList<File> getAllExamFiles() {

        File biomechDir = storage.ensureDirectory(storage.getBiomechDirectory());
        File walkL5Dir = storage.ensureDirectory(storage.getWalkL5Directory());
        File insolDir = storage.ensureDirectory(storage.getInsoleDirectory());
        File platformDir = storage.ensureDirectory(storage.getPlatformDirectory());
        File platformDynamicDir = storage.ensureDirectory(storage.getPlatformDynamicDirectory());
        File tapirulanaDir = storage.ensureDirectory(storage.getTapirulanaDirectory());
        File biomchDirAlt = new File(biomechDir.getPath());
        File walkL5DirAlt = new File(walkL5Dir.getPath());
        File insolDirAlt = new File(insolDir.getPath());
        File platformDirAlt = new File(platformDir.getPath());
        File platformDynamicDirAlt = new File(platformDynamicDir.getPath());
        File tapirulanaDirAlt = new File(tapirulanaDir.getPath());
        File[] biomchFiles = biomchDirAlt.listFiles();
        File[] walkL5Files = walkL5DirAlt.listFiles();
        File[] insolFiles = insolDirAlt.listFiles();
        File[] platformFiles = platformDirAlt.listFiles();
        File[] platformDynamicFiles = platformDynamicDirAlt.listFiles();
        File[] tapirulanaFiles = tapirulanaDirAlt.listFiles();
        ArrayList<File> accBiomech = new ArrayList<>();
        ArrayList<File> accWalk = new ArrayList<>();
        ArrayList<File> accInsol = new ArrayList<>();
        ArrayList<File> accStatic = new ArrayList<>();
        ArrayList<File> accDynamic = new ArrayList<>();
        ArrayList<File> accTapirulana = new ArrayList<>();

        for (File file : Objects.requireNonNull(biomchFiles)) {
            // A substring test on the name against both the type tag and the user id digits.
            if (file.getName().contains("JointMobility") && file.getName().contains(String.valueOf(userId))) {
                accBiomech.add(file);
            }
        }
        for (File file : Objects.requireNonNull(walkL5Files)) {
            if (file.getName().contains("Walk_Result") && file.getName().contains(String.valueOf(userId))) {
                accWalk.add(file);
            }
        }
        for (File file : Objects.requireNonNull(insolFiles)) {
            if (file.getName().contains("Insol") && file.getName().contains(String.valueOf(userId))) {
                accInsol.add(file);
            }
        }
        for (File file : Objects.requireNonNull(platformFiles)) {
            if (file.getName().contains("Platform_Static") && file.getName().contains(String.valueOf(userId))) {
                accStatic.add(file);
            }
        }
        for (File file : Objects.requireNonNull(platformDynamicFiles)) {
            if (file.getName().contains("Platform_Dynamic") && file.getName().contains(String.valueOf(userId))) {
                accDynamic.add(file);
            }
        }
        for (File file : Objects.requireNonNull(tapirulanaFiles)) {
            if (file.getName().contains("Tapirulana") && file.getName().contains(String.valueOf(userId))) {
                accTapirulana.add(file);
            }
        }

        // Folder order is kept here; callers sort by date afterwards.
        ArrayList<File> result = new ArrayList<>(accBiomech);
        result.addAll(accWalk);
        result.addAll(accInsol);
        result.addAll(accStatic);
        result.addAll(accDynamic);
        result.addAll(accTapirulana);
        return result;
    }
}
