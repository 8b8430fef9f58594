package beltarix.biomech.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.device.SharedState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.device.RecalculateClient;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.SplashScreen;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.Walk.GaitReport;
import beltarix.biomech.WivaScience.SelectJoint;
import beltarix.biomech.database.DatabaseAccess;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.presenter.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private ClinicServer server;
    private Application app;
    private SharedPreferences prefs;
    private int patient;
    private SSLSocketFactory sockets;

    @Before
    public void setUp() throws Exception {
        sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        server = ClinicServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");
        patient = server.addPatient(doctor.id, "Ada", "Rossi", "1980-05-01");
        // what PatientSelect.selectPatient stores for a server patient
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id)
                .putInt("userId", patient).putInt("isNewPatient", 1).commit();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void online() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The connection drops while sending: every https handshake fails (nothing is trusted). */
    private void networkFails() throws Exception {
        KeyStore none = KeyStore.getInstance("PKCS12");
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        WifiConnector.platformHandler = null;
        BluetoothState.uiHandler = null;
    }

    private File file(String folder, String name, String text) throws Exception {
        File f = new File(new StorageDirectories().ensureDirectory(folder), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A walk recording as LiveWalkChart writes it: header, one sample, then finishWriting queues it. */
    private File walkRecording(int id) {
        WalkDataWriter writer = new WalkDataWriter(0, "105", app, id);
        writer.writeSample(1f, 2f, 3f, 4f, 5f, 6f);
        writer.finishWriting();
        return new File(new StorageDirectories().ensureDirectory("/WalkL5"), GaitReport.sectionTitle);
    }

    /** LiveActivityView (treadmill) renames its result and video, sets the labels and calls SessionManager.uploadSession. */
    private File[] treadmillSession(String id) throws Exception {
        String name = "Compressed_Raw_Tapirulana_Dynamic_2024.03.31 14.45.48_" + id + "_30";
        File result = file("/Tapirulana", name + ".txt", "treadmill frames");
        File video = file("/TapirulanaVideo", name + ".mp4", "video bytes");
        SharedState.tertiaryLabel = result.getName();
        SharedState.secondaryLabel = result.getAbsolutePath();
        SharedState.primaryLabel = "30";
        new SessionManager(status -> { }, app, new Handler(Looper.getMainLooper()))
                .uploadSession(video, id, "2024.03.31 14:45:48", prefs);
        return new File[]{result, video};
    }

    @Test
    public void anExamRecordedOfflineIsSentByTheNextOnlineStart() throws Exception {
        offline();
        File[] session = treadmillSession(String.valueOf(patient));
        File raw = walkRecording(patient);
        assertTrue(prefs.getString("failedOrNotUploaded", "").startsWith(session[0].getName()));
        assertTrue(prefs.getString("notUploadedVideo", "").startsWith(session[1].getAbsolutePath()));
        assertTrue(prefs.getString("failedOriginalSignal", "").startsWith(patient + "PARAMSPLITTERwalk"));

        online();
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ClinicServer.await(() -> server.file(session[0].getName()) != null && server.file(session[1].getName()) != null
                && server.file(raw.getName()) != null && !server.analyses.isEmpty());
        Map<String, String> row = server.analyses.get(0);
        assertEquals(String.valueOf(patient), row.get("pat_id"));
        assertEquals(session[0].getName(), row.get("file_name"));
        assertEquals("Treadmill", row.get("type_of_test"));
        assertEquals("treadmill frames", new String(server.file(session[0].getName()), StandardCharsets.UTF_8));
        for (String queue : new String[]{"failedOrNotUploaded", "notUploadedVideo", "failedOriginalSignal"})
            assertEquals(queue, "", prefs.getString(queue, null));
        for (String flag : new String[]{"leftoverFiles", "leftoverTapisVideo", "leftoverOriginal"})
            assertFalse(flag, prefs.getBoolean(flag, true));
        ClinicServer.await(() -> !raw.exists());
    }

    /** LiveActivity.uploadSessionFiles: the joint summary through uploadFiles, the raw signal through uploadOriginal. */
    private File[] jointExam(String id) throws Exception {
        File summary = file("/Biomech", "Science JointMobility Neck 7 Left 10.00.00 2024-03-31 1 " + id + ".txt", "angles");
        File raw = file("/Biomech", "Joint_Original_Signal 2024-03-31 10.00.00 " + id + ".txt", "samples");
        new UploadQueue(app, new ExamRecord(summary.getName(), summary.getAbsolutePath(), "2024-03-31", "10.00.00",
                "20", "1", id, "7", "Joint", "sore", "/Biomech", "-1", "send", 0)).uploadFiles();
        new UploadQueue(app).uploadOriginal(new FileUpload(id, "joint", raw.getAbsolutePath(), raw.getName(), "/Biomech"));
        return new File[]{summary, raw};
    }

    @Test
    public void anOnlineExamArrivesAtOnceWithItsAnalysisRow() throws Exception {
        File[] exam = jointExam(String.valueOf(patient));
        File[] session = treadmillSession(String.valueOf(patient));

        ClinicServer.await(() -> server.files.size() == 4 && server.analyses.size() == 2);
        for (File sent : new File[]{exam[0], exam[1], session[0], session[1]}) assertNotNull(sent.getName(), server.file(sent.getName()));
        Map<String, String> row = server.analyses.get(server.analyses.get(0).get("type_of_test").equals("Joint") ? 0 : 1);
        assertEquals(String.valueOf(patient), row.get("pat_id"));
        assertEquals(exam[0].getName(), row.get("file_name"));
        assertEquals("sore", row.get("note"));
        assertEquals("7", row.get("section_id"));
        assertEquals("", prefs.getString("failedOrNotUploaded", ""));
        ClinicServer.await(() -> !exam[1].exists());
        assertTrue(exam[0].exists());
    }

    @Test
    public void theExamsOfAPatientCreatedOfflineFollowItToTheServer() throws Exception {
        // NewPatient stores an offline patient with flag 0 and PatientSelect.selectPatient stores the flag;
        // a long id keeps its digits out of the test's temporary path, where the remap replaces them too
        String old = "480731";
        new DatabaseAccess(app).insertPatient(old, "Bo", "Neri", "1990-01-02", 0, "", "80", "80", "70", "170");
        prefs.edit().putInt("userId", Integer.parseInt(old)).putInt("isNewPatient", 0).commit();
        File[] session = treadmillSession(old); // its queued raw signals: PatientSelectTest
        assertEquals("", prefs.getString("failedOrNotUploaded", ""));

        Robolectric.buildActivity(PatientSelect.class).setup();

        ClinicServer.await(() -> server.patients.size() == 2);
        String id = String.valueOf(Collections.max(server.patients.keySet()));
        ClinicServer.await(() -> !server.analyses.isEmpty() && server.files.size() == 2);
        assertNotNull(server.file(session[0].getName().replace(old, id)));
        assertNotNull(server.file(session[1].getName().replace(old, id)));
        assertEquals(id, server.analyses.get(0).get("pat_id"));
        for (String queue : new String[]{"filesOfNewPatient", "videoOfNewPatient", "notSyncedFiles", "notSyncedVideo"})
            assertEquals(queue, "", prefs.getString(queue, null));
    }

    /** SelectJoint's way out: back, confirm, type the session note, confirm. */
    private void leaveWithNote(SelectJoint joint, String note) {
        joint.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes_btn).performClick();
        Dialog noteDialog = ShadowDialog.getLatestDialog();
        ((EditText) noteDialog.findViewById(R.id.note_input)).setText(note);
        noteDialog.findViewById(R.id.alert_confirm_btn).performClick();
        assertTrue(joint.isFinishing());
    }

    @Test
    public void aSessionNoteIsSentOnlineWithTheFetchedSectionAndQueuedOffline() throws Exception {
        AppState.setSerialNumber("2024-03-31 10:00:00");
        SelectJoint online = Robolectric.buildActivity(SelectJoint.class).setup().get();
        ClinicServer.await(() -> prefs.getInt("sectionId", -1) > 0);
        leaveWithNote(online, "walks better");
        ClinicServer.await(() -> !server.notes.isEmpty());
        Map<String, String> note = server.notes.get(0);
        assertEquals(String.valueOf(prefs.getInt("sectionId", -1)), note.get("section_id"));
        assertEquals(server.sections.get(0).get("section_id"), note.get("section_id"));
        assertEquals("walks better", note.get("note"));
        assertEquals(String.valueOf(patient), note.get("user_id"));

        offline();
        leaveWithNote(Robolectric.buildActivity(SelectJoint.class).setup().get(), "tired");
        assertTrue(prefs.getBoolean("leftoverNotes", false));
        online();
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ClinicServer.await(() -> server.notes.size() == 2);
        assertEquals("tired", server.notes.get(1).get("note"));
        assertEquals("", prefs.getString("notUploadedSessionNote", null));
    }

    @Test
    public void aSendThatFailsGoesBackToItsQueue() throws Exception {
        List<Integer> results = new ArrayList<>();
        // ExamsV2 and the dynamic platform results wait here for what 0 (sent) or 1 (no connection)
        WifiConnector.platformHandler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        networkFails();
        File[] exam = jointExam(String.valueOf(patient));
        File video = treadmillSession(String.valueOf(patient))[1];
        // SelectJoint.saveSessionNote online
        new NoteSendRequest(app, "7", String.valueOf(patient), "ok", "Joint", "2024-03-31 10:00:00").send();

        ClinicServer.await(() -> prefs.getBoolean("leftoverFiles", false) && prefs.getBoolean("leftoverOriginal", false)
                && prefs.getBoolean("leftoverTapisVideo", false) && prefs.getBoolean("leftoverNotes", false));
        ClinicServer.await(() -> results.size() == 2);
        assertEquals(Arrays.asList(1, 1), results);
        assertTrue(prefs.getString("failedOrNotUploaded", "").startsWith(exam[0].getName() + "PARAMSPLITTER" + exam[0].getAbsolutePath()));
        assertEquals(patient + "PARAMSPLITTERjointPARAMSPLITTER" + exam[1].getAbsolutePath() + "PARAMSPLITTER" + exam[1].getName()
                + "PARAMSPLITTER/Biomech", prefs.getString("failedOriginalSignal", ""));
        assertEquals(video.getAbsolutePath() + "PARAMSPLITTER" + video.getName(), prefs.getString("notUploadedVideo", ""));
        assertEquals("7PARAMSPLITTER" + patient + "PARAMSPLITTERokPARAMSPLITTERJointPARAMSPLITTER2024-03-31 10:00:00",
                prefs.getString("notUploadedSessionNote", ""));
        assertTrue(exam[1].exists());
        assertTrue(server.files.isEmpty());
    }

    @Test
    public void aRecalculatedInsoleFileUpdatesItsAnalysisRow() throws Exception {
        // InsoleRecorder's name, then CopCurvePresenter's for its recalculation
        String first = "Insol 2024-03-31 10-00-00 " + patient + ".txt";
        server.addExam(patient, first, "n/a", "grid".getBytes(StandardCharsets.UTF_8));
        File again = file("/Insol", "Insol 2024-03-31 10-00-00 " + patient + " 2024-03-31_11-00-00.txt", "grid again");
        // CopCurvePresenter.saveAndUploadFile: the row to update, then the upload with frame count 3
        new RecalculateClient(app, again.getName()).checkRecalculateDate(String.valueOf(patient));
        ClinicServer.await(() -> prefs.contains("anaId_for_update"));
        new UploadQueue(app, new ExamRecord(again.getName(), again.getAbsolutePath(), "10:00:00", "10:00:20", "00:00:20",
                "-1", String.valueOf(patient), "-1", "Insol", "n/a", "/Insol", "-1", "send", 3)).uploadFiles();

        ClinicServer.await(() -> again.getName().equals(server.analyses.get(0).get("recalculated")));
        assertEquals(1, server.analyses.size());
        assertNotNull(server.file(again.getName()));
        // ExamsV2 then asks whether the first file has a recalculated one to download
        List<Integer> results = new ArrayList<>();
        BluetoothState.uiHandler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        new RecalculateClient(app, first).checkForDownload();
        ClinicServer.await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(15), results);
        assertEquals(again.getName(), prefs.getString("recalculatedFilename", ""));
    }

    @Test
    public void theNextStartDropsTheRunsItCannotSendAndSendsTheRest() throws Exception {
        File kept = file("/Biomech", "kept " + patient + ".txt", "angles");
        File gone = new File(kept.getParentFile(), "gone " + patient + ".txt");
        String run = "PARAMSPLITTER2024-03-31PARAMSPLITTER10.00.00PARAMSPLITTER20PARAMSPLITTER1PARAMSPLITTER-1PARAMSPLITTERmodel"
                + "PARAMSPLITTER15PARAMSPLITTER" + patient + "PARAMSPLITTER7PARAMSPLITTERJointPARAMSPLITTERsorePARAMSPLITTER/BiomechPARAMSPLITTER-1";
        prefs.edit().putBoolean("leftoverFiles", true).putString("failedOrNotUploaded", "broken runPARAMSPLITTERx"
                + "RUNSPLITTER" + gone.getName() + "PARAMSPLITTER" + gone.getAbsolutePath() + run
                + "RUNSPLITTER" + kept.getName() + "PARAMSPLITTER" + kept.getAbsolutePath() + run).commit();

        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ClinicServer.await(() -> server.analyses.size() == 1);
        assertEquals(kept.getName(), server.analyses.get(0).get("file_name"));
        assertEquals(Collections.singleton(kept.getName()), server.files.keySet());
        assertEquals("", prefs.getString("failedOrNotUploaded", null));
        assertFalse(prefs.getBoolean("leftoverFiles", true));
    }
}
