/*
 * Robolectric tests for the exam library screen ExamsV2, run against an in-process ClinicServer.
 * setUp gives the server one patient with a walk exam and an insole exam, writes a joint summary
 * file on the phone, and stores that patient in the default SharedPreferences that the screen
 * reads. Each test opens the screen through open(), which waits for the asynchronously filled
 * table. It then drives rows by child index: column 0 type, 1 label, 2 note, 3 date, 4 tick, 5
 * delete. Taps and ticks are expected to download files into per-type folders under the external
 * files dir and start the matching viewer, which started() picks up.
 */
package beltarix.biomech.WivaScience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import beltarix.biomech.Controller.Insol.Overall.OverallContainerInsol;
import beltarix.biomech.Controller.Platform.Overall.OverallContainerPlatformStatic;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.cyclestats.cycle.PlatformFileStore;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.View.OverallActivityView;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Walk.WalkCompareTabView;
import beltarix.biomech.Walk.WalkMainTabView;
import beltarix.biomech.WivaScience.Overall.NewVisualize;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.PlateFootprints;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

@RunWith(RobolectricTestRunner.class)
public class ExamsV2Test {

    // Names as the recorders write them: walk and insole on the server, a joint exam on the phone.
    static final String WALK = "Walk_Result_2024.03.05 09.15.00 %d.txt";
    static final String JOINT = "Science JointMobility neck_rotazione 2 left 10.20.30 2024.03.06 true %d.txt";
    static final String INSOL = "Insol 2024-03-07 11-00-00 %d.txt";

    /**
     * Rebuilt in every setUp, so no test depends on another's order.
     */
    private ClinicServer server;
    private SharedPreferences prefs;
    /**
     * The app's external files dir; every exam folder the tests check (/Biomech, /WalkL5, /Insol,
     * /Tapirulana) sits below it.
     */
    private File root;
    /**
     * The three file names with the real patient id filled in, kept so tests can match rows,
     * server files and local paths.
     */
    private String walk, joint, insol;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The id returned here is both the %d in every exam name and the userId preference, so
        // server exams and local files belong to the selected patient.
        int patient = server.addPatient(server.addDoctor("doc@clinic.example").id, "Ada", "Lovelace", "1990-01-02");
        walk = String.format(WALK, patient);
        joint = String.format(JOINT, patient);
        insol = String.format(INSOL, patient);
        // Only the walk carries a note; the insole's is empty and the joint exam exists only as a
        // local file, so the list must merge server and phone sources.
        server.addExam(patient, walk, "after surgery", "walk result\n".getBytes());
        server.addExam(patient, insol, "", "insole exam\n".getBytes());
        write("/Biomech/" + joint, "joint summary\n");
        // what PatientSelect.selectPatient stores for a server patient
        prefs.edit().putInt("userId", patient).putString("patName", "Ada").putString("patSurname", "Lovelace")
                .putInt("isNewPatient", 1).putString("dateFormat", "eu").putString("failedOrNotUploaded", "").commit();
    }

    /**
     * The parent folders are created first because Files.write does not create missing
     * directories; a path starting with "/" still resolves under root with File(File, String).
     */
    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * setup() runs create, start and resume, but rows arrive later, so the wait polls until the
     * table has at least one child.
     */
    private ExamsV2 open() throws Exception {
        ExamsV2 exams = Robolectric.buildActivity(ExamsV2.class).setup().get();
        ClinicServer.await(() -> list(exams).getChildCount() > 0);
        return exams;
    }

    private static TableLayout list(ExamsV2 exams) {
        return exams.findViewById(R.id.exams_list);
    }

    private static TableRow row(ExamsV2 exams, int i) {
        return (TableRow) list(exams).getChildAt(i);
    }

    private static String text(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    /**
     * Viewers start only after a download finishes, so peek polls without consuming;
     * getNextStartedActivity then removes the intent, and a second call would not see it.
     */
    private static Intent started(ExamsV2 exams) throws Exception {
        ClinicServer.await(() -> shadowOf(exams).peekNextStartedActivity() != null);
        return shadowOf(exams).getNextStartedActivity();
    }

    @Test
    public void listsServerAndLocalExamsByDateAndFiltersThem() throws Exception {
        // Rows are sorted by date: walk on the 5th, joint on the 6th, insole on the 7th, giving
        // indices 0, 1 and 2.
        ExamsV2 exams = open();

        assertEquals(3, list(exams).getChildCount());
        assertEquals("Walk 05-03-2024 09.15.00", text(row(exams, 0), 0) + " " + text(row(exams, 0), 3));
        assertEquals("JointMobility 06-03-2024 10.20.30", text(row(exams, 1), 0) + " " + text(row(exams, 1), 3));
        assertEquals("Insol 07-03-2024 11.00.00", text(row(exams, 2), 0) + " " + text(row(exams, 2), 3));
        // the server's note is kept; the local exam has none
        row(exams, 0).getChildAt(2).performClick();
        // Column 2 of a row opens a note dialog; it must be closed with the confirm button before
        // the next row's dialog is checked through getLatestDialog.
        assertEquals("after surgery", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_note_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_btn).performClick();
        row(exams, 1).getChildAt(2).performClick();
        assertEquals("No note", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_note_msg)).getText().toString());

        ((Spinner) exams.findViewById(R.id.type_of_exam_spinner)).setSelection(3);
        // The spinner's selection listener is posted to the main looper, so idling it is needed
        // before counting rows; the test expects position 3 to keep only the insole exam.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list(exams).getChildCount());
        assertEquals("Insol", text(row(exams, 0), 0));

        // a day below 10 in a month below 10, as a user picks it in the calendar (months count from 0)
        exams.findViewById(R.id.calendar_button).performClick();
        CalendarView calendar = exams.findViewById(R.id.calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // CalendarView offers no getter for its listener, so reflection reads it from the internal
        // delegate to call it the way a real pick would.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Month 2 with months counted from 0 is March, so the pick is 06-03-2024; only the joint
        // exam carries that date, and the test expects it alone, even though the spinner was last
        // on the insole filter.
        picked.onSelectedDayChange(calendar, 2024, 2, 6);
        assertEquals(1, list(exams).getChildCount());
        assertEquals("JointMobility", text(row(exams, 0), 0));
    }

    @Test
    public void deletesTheLocalExam() throws Exception {
        ExamsV2 exams = open();
        // The delete view is kept before the click because the row's state changes after deletion
        // and the test reads this same view again.
        View delete = row(exams, 1).getChildAt(5);
        assertEquals(View.INVISIBLE, row(exams, 0).getChildAt(5).getVisibility()); // server only

        delete.performClick();
        // Deletion happens only after the confirmation dialog's positive button; idling the looper
        // lets the removal and the toast run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(new File(root, "/Biomech/" + joint).exists());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAServerExamDownloadsItAndOpensItsViewer() throws Exception {
        ExamsV2 exams = open();

        // A tap on a server-only row downloads the file into /WalkL5/ and starts WalkMainTabView;
        // the list activity is expected to finish behind it.
        row(exams, 0).performClick();
        Intent viewer = started(exams);

        assertEquals(WalkMainTabView.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("FromExams", false));
        assertArrayEquals("walk result\n".getBytes(), Files.readAllBytes(new File(root, "/WalkL5/" + walk).toPath()));
        assertTrue(exams.isFinishing());
    }

    @Test
    public void tickingAQueuedExamSendsItAndTheRowTurnsSent() throws Exception {
        // the joint recording's upload failed: LiveActivity's record, queued by the app's own queue
        File file = new File(root, "/Biomech/" + joint);
        // saveFiles puts the joint file into the app's own upload queue, which the list is
        // expected to mark in red for a failed or pending upload.
        new UploadQueue(RuntimeEnvironment.getApplication(), new ExamRecord(joint, file.getAbsolutePath(), "2024-03-06",
                "10:20:30", "12", "1", "" + prefs.getInt("userId", 0), "1", "Joint", "", "/Biomech", "2024.03.06", "send", 0)).saveFiles();
        ExamsV2 exams = open();
        assertEquals(Color.RED, ((TextView) row(exams, 1).getChildAt(0)).getCurrentTextColor());
        TextView action = exams.findViewById(R.id.compare_show_exe);

        // Ticking column 4 of the queued row switches the shared action button to SEND; with one
        // server row ticked it would read otherwise, as the compare test shows.
        row(exams, 1).getChildAt(4).performClick();
        assertEquals("SEND", action.getText().toString());
        action.performClick();
        ClinicServer.await(() -> "File sent".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals("joint summary\n".getBytes(), server.file(joint));
        // The server keeps analysis records in a list; the sent file's entry is expected at index
        // 2, after those already present.
        ClinicServer.await(() -> server.analyses.size() == 3);
        assertEquals(joint, server.analyses.get(2).get("file_name"));
        // A successful send is expected to drop the name from the failedOrNotUploaded preference
        // and repaint the row dark grey instead of red.
        assertFalse(prefs.getString("failedOrNotUploaded", "").contains(joint));
        assertEquals(Color.DKGRAY, ((TextView) row(exams, 1).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void twoTickedWalksAreDownloadedAndCompared() throws Exception {
        // Changing 03.05 to 03.04 makes an exam one day older, so it sorts to row 0 and the
        // original walk moves to row 1.
        String older = walk.replace("03.05", "03.04");
        server.addExam(prefs.getInt("userId", 0), older, "", "older walk\n".getBytes());
        ExamsV2 exams = open();
        TextView action = exams.findViewById(R.id.compare_show_exe);

        row(exams, 0).getChildAt(4).performClick();
        row(exams, 1).getChildAt(4).performClick();
        assertEquals("COMPARE", action.getText().toString());
        action.performClick();
        Intent viewer = started(exams);

        assertEquals(WalkCompareTabView.class.getName(), viewer.getComponent().getClassName());
        // For a comparison the two file names travel through AppState, with the older exam in the
        // device-name slot and the newer in the device-address slot.
        assertEquals(older, AppState.getDeviceName());
        assertEquals(walk, AppState.getDeviceAddress());
        assertTrue(new File(root, "/WalkL5/" + older).exists() && new File(root, "/WalkL5/" + walk).exists());
    }

    @Test
    public void anInsoleExamOpensAfterTheRecalculationCheck() throws Exception {
        ExamsV2 exams = open();

        // Row 2 is the insole; before opening, the app posts the file name to
        // checkForDownload.php, and the viewer then reads the name from the fileName preference
        // with insolFromExam set.
        row(exams, 2).performClick();
        Intent viewer = started(exams);

        assertEquals(insol, server.lastForm("checkForDownload.php").get("filename"));
        assertEquals(OverallContainerInsol.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("FromExams", false));
        assertTrue(prefs.getBoolean("insolFromExam", false));
        assertEquals(insol, prefs.getString("fileName", ""));
        assertTrue(new File(root, "/Insol/" + insol).exists());
    }

    @Test
    public void aPlatformExamIsReadBeforeItsViewerOpens() throws Exception {
        // A plate file: one header line with date, time and the duration the test later expects in
        // WifiConnector.lastResponse, then per frame the non-zero cells of a 48 by 48 grid as x,
        // y, value lines and four L/T/R/B contact lines.
        StringBuilder plate = new StringBuilder("2024.03.08 10.00.00 00:00:03\n");
        for (int frame = 0; frame < 3; frame++) {
            double[][] grid = PlateFootprints.standing(3, 1, 1);
            for (int x = 0; x < 48; x++)
                for (int y = 0; y < 48; y++) if (grid[x][y] > 0) plate.append(x + "\t" + y + "\t" + grid[x][y] + "\n");
            int[] c = PlateFootprints.contact(grid);
            plate.append("L\t" + c[0] + "\nT\t" + c[1] + "\nR\t" + c[2] + "\nB\t" + c[3] + "\n");
        }
        String name = "Platform_Static_Pressure_2024.03.08 10.00.00_" + prefs.getInt("userId", 0) + ".txt";
        server.addExam(prefs.getInt("userId", 0), name, "", plate.toString().getBytes());
        ExamsV2 exams = open();
        // Dated the 8th, the platform exam sorts after the other three into row 3, and its label
        // column reads SMART STATIC.
        assertEquals("SMART STATIC", text(row(exams, 3), 1));

        row(exams, 3).performClick();
        Intent viewer = started(exams);

        assertEquals(OverallContainerPlatformStatic.class.getName(), viewer.getComponent().getClassName());
        assertFalse(viewer.getBooleanExtra("fromPlatformStaticLive", true));
        // Three frames were written, so three entries are expected in the static store once the
        // file is read, before the viewer starts.
        assertEquals(3, PlatformFileStore.rectangles.size());
        assertEquals("00:00:03", WifiConnector.lastResponse);
    }

    @Test
    public void treadmillAndLocalJointExamsOpenTheirViewers() throws Exception {
        // Dated the 9th, the treadmill exam sorts into row 3, after the walk, joint and insole.
        String treadmill = "Tapirulana_Static_2024.03.09 08.00.00_" + prefs.getInt("userId", 0) + ".txt";
        server.addExam(prefs.getInt("userId", 0), treadmill, "", "treadmill\n".getBytes());
        ExamsV2 exams = open();
        row(exams, 3).performClick();
        Intent viewer = started(exams);
        assertEquals(OverallActivityView.class.getName(), viewer.getComponent().getClassName());
        assertFalse(viewer.getBooleanExtra("tapis_from_live", true));
        assertEquals(treadmill, prefs.getString("fileName", ""));
        assertTrue(new File(root, "/Tapirulana/" + treadmill).exists());

        // the joint file is on the phone already: nothing to download
        exams = open();
        row(exams, 1).performClick();
        viewer = started(exams);
        assertEquals(NewVisualize.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("FromExams", false));
        // Opening a local joint exam puts just its file name into the AppState history.
        assertEquals(Collections.singletonList(joint), AppState.getHistory());
    }

    @Test
    public void aMissingServerFileOrADeviceWifiKeepsTheListOpen() throws Exception {
        // The file is removed from the server's storage while its row stays listed, so the
        // download attempt fails.
        server.files.remove(walk);
        ExamsV2 exams = open();
        row(exams, 0).performClick();
        ClinicServer.await(() -> ShadowToast.showedToast("The file does not exist"));
        // After the failure the wait overlay is hidden again and the screen stays open instead of
        // finishing.
        assertEquals(View.INVISIBLE, exams.findViewById(R.id.please_wait_view).getVisibility());
        assertFalse(exams.isFinishing());

        exams = open();
        // A connected Wi-Fi named like a measuring plate stands for the phone being on a device
        // network, where the test expects no download and a prompt to join a valid network.
        WifiInfo plate = ShadowWifiInfo.newInstance();
        shadowOf(plate).setSSID("SMART_PLATE_2");
        shadowOf(plate).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) exams.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(plate);
        row(exams, 2).performClick();
        assertEquals(exams.getString(R.string.conn_valid_wifi), ShadowToast.getTextOfLatestToast());
        assertFalse(ExamsV2.progressDialog.isShowing());
        assertFalse(exams.isFinishing());
    }

    @Test
    public void aRightHipExtensionIsLabelledForTheRightSide() throws Exception {
        // The neck file is removed so the only local joint exam is the right hip extension, which
        // stays at row 1 by date.
        new File(root, "/Biomech/" + joint).delete();
        write("/Biomech/" + joint.replace("neck_rotazione 2 left", "hip_estensione 2 right"), "joint summary\n");
        ExamsV2 exams = open();

        // The label comes from the file name's movement and side words, here hip_estensione and
        // right.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hip_ext_short_right), text(row(exams, 1), 1));
    }

    @Test
    public void aJointFileWithoutTheScienceTagLeavesTheOtherExamsListed() throws Exception {
        // a joint summary on the phone whose name lacks the leading "Science"
        write("/Biomech/" + joint.substring("Science ".length()), "joint summary\n");
        ExamsV2 exams = open();

        // Three rows are expected: the untagged file adds none, and the tagged one is still
        // listed.
        assertEquals(3, list(exams).getChildCount());
        assertEquals("JointMobility", text(row(exams, 1), 0));
    }
}
