/*
 * Writes a synthetic insole recording to the app's external Insol folder and checks that
 * SampleStats appends one results section to it. It also checks that the figures read back from
 * that section match the analysis. The static fields of SampleStats, SensorFrameStats and
 * SessionState carry results between calls, so the tests blank or set them to tell fresh values
 * from stale ones. The second test narrows the analysis to the second half of the recording with
 * SensorFrameStats and FileFormatter, then reloads, and expects the section to be replaced rather
 * than added.
 */
package beltarix.biomech.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.hosts.InsoleWalk;

@RunWith(RobolectricTestRunner.class)
public class InsoleExamFileTest {

    private Context context;
    private File file;
    private String raw;

    // A recorded file: per frame a header (side, time label), the rows × 6 grid and an IMU line,
    // left and right alternating; 12 s at 40 frames/s, left foot 60 kPa, right 40 kPa
    @Before
    public void record() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The file name and the patient weight are read from the preferences, so they are
        // committed before the file is opened.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("patWeight", "70").putString("fileName", "walk.txt").commit();
        // 16 rows, a 40-frame stride and a 24-frame stance, which at 40 frames/s are 1 s and 0.6
        // s.
        InsoleWalk walk = new InsoleWalk(16, 40, 24, 60, 40);
        StringBuilder sb = new StringBuilder("InsoleVersion = 166\n");
        for (int f = 0; f < 480; f++) {
            for (String side : new String[]{"L", "R"}) {
                sb.append("Frame ").append(f).append(" Total 0 ").append(side)
                        .append(" at ").append(String.format("10:00:%02d", f / 40)).append("\n");
                for (double[] row : walk.grid(side.equals("L"), f)) {
                    for (int c = 0; c < 6; c++) {
                        // Cells are separated by three tabs, and the sixth cell ends the row with
                        // a newline.
                        sb.append(row[c]).append(c < 5 ? "\t\t\t" : "\n");
                    }
                }
                sb.append("WivaData ").append(side).append(" 1\t2\t3\t4\t5\t6\t7\t8\t9\n");
            }
        }
        raw = sb.toString();
        file = new File(context.getExternalFilesDir(null), "Insol/walk.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(raw);
        }
        // SessionState.capturing is static, so it is set here rather than left at whatever value
        // an earlier test gave it.
        SessionState.capturing = false;
    }

    private String content() throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void openingARecordingAppendsResultsThatReadBack() throws Exception {
        new SampleStats(context, "walk.txt");

        assertTrue(content().startsWith(raw));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences of "results". Exactly one shows that the file holds a single
        // results section.
        assertEquals(1, content().split("results", -1).length - 1);
        assertEquals(16, SampleStats.rowCount);
        assertEquals(60, SampleStats.percentA, 0.5);
        assertEquals(40, SampleStats.percentB, 0.5);

        // read back from the results section alone
        SampleStats.labelA = "";
        SampleStats.strideDurationLeftAvgMs = 0;
        SampleStats.maxPresArea8L = 0;
        new SampleStats(context, "walk.txt");
        assertEquals(String.valueOf(CoefficientTable.leftStepCount), SampleStats.labelA);
        assertEquals("11", SampleStats.labelB);
        assertEquals(22, SampleStats.numberSteps, 0);
        // 1000 ms is the 40-frame stride at 40 frames/s.
        assertEquals(1000, SampleStats.strideDurationLeftAvgMs, 0.01);
        assertEquals(60, SampleStats.maxPresArea8L, 0.01);
        assertEquals(40, SampleStats.maxPresArea8R, 0.01);
        assertEquals(60, SampleStats.percentA, 0.5);
        assertEquals(11.0, SampleStats.ratioA, 0);
        assertEquals(CoefficientTable.area10RightCurve.length, SampleStats.curveRightArea10.length);
    }

    @Test
    public void reanalysingTheSecondHalfRewritesTheResults() throws Exception {
        SampleStats model = new SampleStats(context, "walk.txt");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // as the overview's time window does after the averages of the window are taken
        new SensorFrameStats(prefs, 0.5, 1.0, SampleStats.rowCount, SampleStats.columnCount);
        SensorFrameStats.startIndex = 479;
        SensorFrameStats.endIndex = 957;
        FileFormatter fileFormatter = new FileFormatter("walk.txt", context, SampleStats.rowCount, SampleStats.columnCount);
        fileFormatter.overwriteFile();
        fileFormatter.closeWriter();
        model.loadSavedSession();

        // The six seconds of the window give 5 left steps and 10 in total, against 11 and 22 for
        // the whole walk.
        assertEquals("5", SampleStats.labelA);
        assertEquals(10, SampleStats.numberSteps, 0);
        assertTrue(content().startsWith(raw));
        // The raw samples stay in front, and the rewrite replaces the results section rather than
        // adding a second one.
        assertEquals(1, content().split("results", -1).length - 1);

        new SampleStats(context, "walk.txt");
        assertEquals("5", SampleStats.labelA);
        assertEquals("5", SampleStats.labelB);
        // The window's indices are stored with the results, so a fresh reopen restores them into
        // SessionState.
        assertEquals(479, SessionState.startIndex);
        assertEquals(957, SessionState.endIndex);
        // 500 ms is half of the 1000 ms stride.
        assertEquals(500, SampleStats.stepDurationRightAvgMs, 0.01);
    }
}
