/*
 * Writes an insole session's results as a plain-text report into a file in the insole storage
 * directory, and can start an upload afterwards. The report is built from static state held
 * elsewhere: averaged pressure matrices, percentages, timing and marker positions from
 * SensorFrameStats and SessionState, then gait coefficients and pressure curves from
 * CoefficientTable. appendResults appends a literal "results" marker followed by the report.
 * overwriteFile first cuts the file back to the text before the first marker, so a rerun replaces
 * the earlier results instead of stacking a second copy. The writer opened by appendResults is
 * held in a field shared with writeReport and closeWriter, and closeWriter also sets SessionState
 * flags and may start an upload.
 */
package beltarix.biomech.Model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

/**
 * Holds no report data of its own. Every value it writes is read from static fields at the moment
 * of writing, so those statics must already be filled before appendResults or overwriteFile runs.
 * The expected call order is: construct, then appendResults or overwriteFile, then closeWriter.
 */
public class FileFormatter {

    /**
     * Target of every read and write. It is set once by initFile and set to null when closeWriter
     * fails. A later overwriteFile after that point has no file to open.
     */
    private File file;
    /**
     * Opened by appendResults, written and closed by writeReport, and closed again by closeWriter.
     * It stays null until appendResults has run at least once.
     */
    private BufferedWriter writer = null;
    /**
     * Only the name inside the insole directory, not a full path. initFile joins it to that
     * directory.
     */
    private String fileName;
    /**
     * Kept only so sendResults can pass it to UploadQueue.
     */
    private Context context;

    //constructor
    public FileFormatter(String fName, Context cont, int rows, int cols) {
        // rows and cols fix how much of each average matrix writeReport prints, so they must not
        // exceed the dimensions of SensorFrameStats.averageFrameLeft and averageFrameRight.
        fileName = fName;
        context = cont;
        this.rows = rows;
        this.columns = cols;
        // Only builds the File object. Nothing is created or opened on disk until appendResults or
        // overwriteFile runs.
        initFile();
    }

    private void initFile()
    {
        // The directory comes from StorageDirectories, so every FileFormatter writes into the same
        // insole directory, and files with equal names point at the same file.
        StorageDirectories dirs = new StorageDirectories();
        // The File returned by ensureDirectory becomes the parent of the report file. Its result
        // is used as is, without a check here.
        File dir = dirs.ensureDirectory(dirs.getInsoleDirectory());
        // Holds only a path; whether the file exists is first tested when it is opened.
        file = new File(dir, fileName);
    }

    /**
     * Set by the constructor and read only by writeReport's two matrix loops. Declared after
     * initFile, but Java field order has no effect on their use.
     */
    private int columns,rows;
    /**
     * Builds the whole report in memory, then writes it in one call through the writer that
     * appendResults just opened, and closes it. It must only run after that writer is open,
     * because a null writer would fail at the write. The order of sections here is the order of
     * lines in the file.
     */
    private void writeReport()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("AverageLeftMatrix: ");
        builder.append("\n");
        // Prints the first rows × columns cells of the left matrix, one matrix row per line. For
        // example, rows 2 and columns 3 give "a\t\t\tb\t\t\tc\n" followed by a second line of the
        // same shape. With columns 0, nothing at all is printed for the matrix.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {

                // An index past the array bounds throws ArrayIndexOutOfBoundsException, which
                // neither this method nor appendResults catches. The static matrix must therefore
                // be at least rows by columns.
                builder.append(SensorFrameStats.averageFrameLeft[i][j]);
                // Three tabs go between cells and a newline only after the last cell, so every
                // matrix line ends cleanly with no trailing separator.
                if (j == columns-1) {
                    builder.append("\n");
                } else {
                    builder.append("\t\t\t");
                }

            }
        }
        // Same layout as the left matrix and limited by the same rows and columns, so both
        // matrices print identical shapes.
        builder.append("AverageRightMatrix: ");
        builder.append("\n");
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {

                builder.append(SensorFrameStats.averageFrameRight[i][j]);
                if (j == columns-1) {
                    builder.append("\n");
                } else {
                    builder.append("\t\t\t");
                }

            }
        }

        // Scalar entries follow as one "Label: value" line each. Each value is appended with its
        // default text form.
        builder.append("LeftPercentage: ");
        builder.append(SensorFrameStats.leftPercent);
        builder.append("\n");

        builder.append("RightPercentage: ");
        builder.append(SensorFrameStats.rightPercent);
        builder.append("\n");

        builder.append("secondsOfExercise: ");
        builder.append(SensorFrameStats.duration);
        builder.append("\n");

        builder.append("StartIndex: ");
        builder.append(SensorFrameStats.startIndex);
        builder.append("\n");

        builder.append("EndIndex: ");
        builder.append(SensorFrameStats.endIndex);
        builder.append("\n");

        builder.append("StartTimeLabel: ");
        builder.append(SensorFrameStats.startTime);
        builder.append("\n");

        builder.append("EndTimeLabel: ");
        builder.append(SensorFrameStats.endTime);
        builder.append("\n");


        // Both timeline positions are written divided by SessionState.gain rather than as stored.
        // For example, a marker at 300 with gain 2 is written as 150. If both values are integers,
        // the result is truncated, so 301 / 2 also gives 150.
        builder.append("StartTimeline_posX: ");
        builder.append(SessionState.startMarkerX / SessionState.gain);
        builder.append("\n");

        builder.append("EndTimeline_posX: ");
        builder.append(SessionState.endMarkerX / SessionState.gain);
        builder.append("\n");

        builder.append("LeftAvgInsolesPress: ");
        builder.append("\n");
        // Values are joined with "@" and a newline follows only the last one. For example, sums 3,
        // 5 and 7 give "3@5@7\n". An empty list adds nothing, so the next label starts on the very
        // next line.
        for (int i = 0; i < SensorFrameStats.leftSums.size(); i++) {

            builder.append(SensorFrameStats.leftSums.elementAt(i));
            if (i == SensorFrameStats.leftSums.size() - 1) {
                builder.append("\n");
            } else {
                builder.append("@");
            }
        }

        builder.append("RightAvgInsolesPress: ");
        builder.append("\n");
        for (int i = 0; i < SensorFrameStats.rightSums.size(); i++) {

            builder.append(SensorFrameStats.rightSums.elementAt(i));
            if (i == SensorFrameStats.rightSums.size() - 1) {
                builder.append("\n");
            } else {
                builder.append("@");
            }
        }

        // Same "@" layout as the pressure sums. Each element of labels is appended in its default
        // text form.
        builder.append("Times: ");
        builder.append("\n");
        for (int i = 0; i < SensorFrameStats.labels.size(); i++) {

            builder.append(SensorFrameStats.labels.elementAt(i));
            if (i == SensorFrameStats.labels.size() - 1) {
                builder.append("\n");
            } else {
                builder.append("@");
            }

        }

        // Writes one less than the number of trials, not the count itself. For example, 4 trials
        // give 3, and an empty trials list gives -1.
        builder.append("ArrayOfLeftAndRightSize: ");
        builder.append(SensorFrameStats.trials.size() - 1);
        builder.append("\n");

        builder.append("AverageMaxPressColorValue: ");
        builder.append(SessionState.peakPressure);
        builder.append("\n");

        // The parameter section is appended directly after the peak pressure line, so its first
        // key begins on a new line with no separator.
        builder.append(buildParameterReport());

        try {
            // Write and close happen together. After this the writer is closed, so a later
            // closeWriter closes it again, which has no effect on an already closed Writer.
            writer.write(builder.toString());
            writer.close();
        } catch (IOException ex) {
            // On failure the error is only logged and the report may be missing or partial in the
            // file. Nothing is returned to signal this to the caller.
            Log.e("FileFormatter", "FormatFileResult: " + ex.toString());
        }
    }

    /**
     * Opens a fresh writer in append mode, writes the marker, and hands over to writeReport, which
     * fills and closes it. Called directly it adds another marker and report after any earlier
     * ones; overwriteFile calls it after trimming so only one set remains.
     */
    public void appendResults() {
        try {
            // The true flag appends instead of truncating. If the file does not exist yet,
            // FileWriter creates it.
            FileWriter fw = new FileWriter(file, true);
            writer = new BufferedWriter(fw);
            // The marker has no newline after it, so the file reads "resultsAverageLeftMatrix: ".
            // overwriteFile relies on this exact word to find where earlier results begin.
            writer.write("results");
            writeReport();
        } catch (IOException e) {
            // Only an IOException from opening the file or writing the marker lands here. Failures
            // inside writeReport are logged there, and runtime exceptions from it pass straight
            // through.
            Log.e("FILE_FORMATTER", "addResultsToFile-EXCEPTION: " + e.toString());
        }
    }

    /**
     * Ends a write cycle and then sets session state. SessionState.connected is set to true
     * whether or not the close succeeded. An upload starts only when SessionState.capturing is
     * true.
     */
    public void closeWriter() {

        try {
            // When appendResults never ran, writer is null and this throws a NullPointerException.
            // The second catch below takes that case.
            writer.close();
        } catch (IOException e) {
                Log.e("FileFormatter1", "Error: " + e);
                // On a close failure, file is dropped to null so this instance no longer refers to
                // it.
                file = null;
        } catch (Exception e) {
            Log.e("FileFormatter2", "Error: " + e);
            // Catches everything else, such as the null writer case, with the same outcome: log
            // the error and clear file.
            file = null;
        }
        // Runs after either catch, so a failed close still marks the session connected.
        SessionState.connected = true;

        if(SessionState.capturing) {
            // The upload is only queued after the close attempt, so UploadQueue is created after
            // writeReport has already written the report.
            sendResults();
        }

    }

    // Cuts the file back to what precedes the first "results" marker, then appends fresh results
    public void overwriteFile()
    {

        // Collects the whole current file as text in memory. Large files are held in full.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            // A missing file makes FileReader throw FileNotFoundException, an IOException caught
            // below. The file is then left as it is, and appendResults still runs at the end.
            br = new BufferedReader(new FileReader(file));
            String line;
            // readLine drops line endings, and each line gets "\n" back. So "\r\n" endings become
            // "\n", and a last line without a newline gains one.
            while((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // split treats its argument as a regular expression, but "results" has no special
            // characters, so it matches literally. The cut is at the first occurrence anywhere,
            // even mid-line, and everything from there on is dropped.
            String[] layers = sb.toString().split("results");
            try {
                // Opening without the append flag truncates the file, so only layers[0] remains
                // after this write.
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                // With no marker in the file, layers[0] is the whole text, so the content is
                // rewritten unchanged except for the line-ending normalisation above.
                bw.write(layers[0]);
                bw.close();
                fw.close();
            } catch (IOException ex) {
                Log.e("FileFormatter.java", "OVERWRITE ", ex);
            }
        } catch (IOException e) {
            // Reached when the file cannot be opened or read. Nothing is truncated in that case,
            // because the inner write is never reached.
            Log.e("FileFormatter.java", "OVERWRITE_FILE " + e);
        }
        finally
        {
            // The reader is closed in finally so it is released whether reading succeeded or not.
            // A failure here is only logged.
            try { if (br != null) br.close(); }
            catch (IOException orLse) { Log.e("FileFormatter.java", "OVERWRITE_FILE " + orLse); }
        }
        // Always called, even after a logged failure above. If the trim failed but the file
        // exists, a second marker and report are appended after the old ones.
        appendResults();
    }

    public void sendResults() {
                // Builds one ExamRecord from the current SessionState values plus fixed literal
                // arguments, then hands it to a new UploadQueue. The SessionState fields must hold
                // this session's values before the call, because they are read at this moment.
                ExamRecord er = new ExamRecord(SessionState.deviceName,SessionState.serialNumber,
                        SessionState.fileName,SessionState.notes, SessionState.subject,"-1", SessionState.patientName, "-1","Insol","n/a",SessionState.comment,"-1","send",2);
                // The Context given to the constructor is passed on here; this is its only use in
                // this class.
                UploadQueue uq = new UploadQueue(context,er);
                uq .uploadFiles();
    }

    // A curve that cannot be read is written as 100 placeholder values of "1"
    private String buildParameterReport()
    {
        // Returns the coefficient and curve part of the report as one string, which writeReport
        // appends. Values are read from CoefficientTable's static fields at call time, so
        // CoefficientTable must be filled before the report is written.
        StringBuilder sb = new StringBuilder();
        // Each scalar gets one "Key: value\n" line. The key is fixed text that does not depend on
        // the field's name.
        sb.append("Number_Steps_L: ").append(CoefficientTable.leftStepCount).append("\n");
        sb.append("Number_Steps_R: ").append(CoefficientTable.rightStepCount).append("\n");
        sb.append("Min_step_duration_ms: ").append(CoefficientTable.logMinStepMs).append("\n");
        sb.append("Max_step_duration_ms: ").append(CoefficientTable.logMaxStepMs).append("\n");
        sb.append("Contact_Phase_Min_ms: ").append(CoefficientTable.contactMinMs).append("\n");
        sb.append("Contact_Phase_Max_ms: ").append(CoefficientTable.contactMaxMs).append("\n");
        sb.append("Propulsion_Phase_Min_ms: ").append(CoefficientTable.propulsionMinMs).append("\n");
        sb.append("Propulsion_Phase_Max_ms: ").append(CoefficientTable.propulsionMaxMs).append("\n");
        sb.append("Min_double_support_ms: ").append(CoefficientTable.doubleSupportMinMs).append("\n");
        sb.append("Max_double_support_ms: ").append(CoefficientTable.doubleSupportMaxMs).append("\n");
        sb.append("Support_Phase_Min_ms: ").append(CoefficientTable.supportMinMs).append("\n");
        sb.append("Support_Phase_Max_ms: ").append(CoefficientTable.supportMaxMs).append("\n");
        sb.append("Min_CADENCE_step_min: ").append(CoefficientTable.logMinCadence).append("\n");
        sb.append("Max_CADENCE_step_min: ").append(CoefficientTable.logMaxCadence).append("\n");
        sb.append("Min_stride_duration_ms: ").append(CoefficientTable.strideMinMs).append("\n");
        sb.append("Max_stride_duration_ms: ").append(CoefficientTable.strideMaxMs).append("\n");
        sb.append("Min_stance_time_ms: ").append(CoefficientTable.logMinStanceMs).append("\n");
        sb.append("Max_stance_time_ms: ").append(CoefficientTable.logMaxStanceMs).append("\n");
        // The two flight-time keys take their values from pciLogMs and vciLogMs. Changing either
        // field changes what is written under these keys.
        sb.append("Min_flight_time_ms: ").append(CoefficientTable.pciLogMs).append("\n");
        sb.append("Max_flight_time_ms: ").append(CoefficientTable.vciLogMs).append("\n");
        sb.append("Step_duration_left_avg_ms: ").append(CoefficientTable.meanLeftStepMs).append("\n");
        sb.append("Step_duration_right_avg_ms: ").append(CoefficientTable.meanRightStepMs).append("\n");
        sb.append("Contact_Phase_L_avg_ms: ").append(CoefficientTable.leftContactMeanMs).append("\n");
        sb.append("Contact_Phase_R_avg_ms: ").append(CoefficientTable.rightContactMeanMs).append("\n");
        sb.append("Propulsion_Phase_L_avg_ms: ").append(CoefficientTable.leftPropulsionMeanMs).append("\n");
        sb.append("Propulsion_Phase_R_avg_ms: ").append(CoefficientTable.rightPropulsionMeanMs).append("\n");
        sb.append("Double_support_left_avg_ms: ").append(CoefficientTable.leftDoubleSupportMeanMs).append("\n");
        sb.append("Double_support_right_avg_ms: ").append(CoefficientTable.rightDoubleSupportMeanMs).append("\n");
        sb.append("Support_Phase_L_avg_ms: ").append(CoefficientTable.leftSupportMeanMs).append("\n");
        sb.append("Support_Phase_R_avg_ms: ").append(CoefficientTable.rightSupportMeanMs).append("\n");
        sb.append("CADENCE_L_step_min: ").append(CoefficientTable.leftCadenceMean).append("\n");
        sb.append("CADENCE_R_step_min: ").append(CoefficientTable.rightCadenceMean).append("\n");
        sb.append("Stride_duration_left_avg_ms: ").append(CoefficientTable.leftStrideMeanMs).append("\n");
        sb.append("Stride_duration_right_avg_ms: ").append(CoefficientTable.rightStrideMeanMs).append("\n");
        sb.append("Stance_time_left_avg_ms: ").append(CoefficientTable.leftStanceMeanMs).append("\n");
        sb.append("Stance_time_right_avg_ms: ").append(CoefficientTable.rightStanceMeanMs).append("\n");
        sb.append("Flight_time_left_avg_ms: ").append(CoefficientTable.leftFlightMeanMs).append("\n");
        sb.append("Flight_time_right_avg_ms: ").append(CoefficientTable.rightFlightMeanMs).append("\n");
        sb.append("ValMaxL_r: ").append(CoefficientTable.leftMaxForce).append("\n");
        sb.append("ValMaxR_r: ").append(CoefficientTable.rightMaxForce).append("\n");
        sb.append("Avg_avgCurveL_r: ").append(CoefficientTable.leftAvgCurve).append("\n");
        sb.append("Avg_avgCurveR_r: ").append(CoefficientTable.rightAvgCurve).append("\n");
        sb.append("ImpactForceL_avg: ").append(CoefficientTable.leftImpactForce).append("\n");
        sb.append("ImpactForceR_avg: ").append(CoefficientTable.rightImpactForce).append("\n");
        sb.append("PropulsionForceL_avg: ").append(CoefficientTable.leftPropForce).append("\n");
        sb.append("PropulsionForceR_avg: ").append(CoefficientTable.rightPropForce).append("\n");
        // Last scalar of the gait block. The curve sections follow at once, each on a line of its
        // own.
        sb.append("Number_Steps: ").append(CoefficientTable.totalSteps).append("\n");

        // Each curve label has no newline of its own, so the values follow on the same line. An
        // empty array adds nothing, not even the newline, so the next label continues on this same
        // line.
        sb.append("TOTAvgPressCurveMACRO_AREA1_L: ");
        // Always 0 here and reset to 0 before each later curve, so every curve is written from its
        // first element.
        int begin = 0;
        try {
            // Reading length throws a NullPointerException when the array is null. That jumps to
            // the catch before anything has been appended for this curve.
            for (int i = begin; i < CoefficientTable.macroArea1LeftCurve.length; i++) {
                sb.append(CoefficientTable.macroArea1LeftCurve[i]);
                if (i == CoefficientTable.macroArea1LeftCurve.length - 1) {
                    sb.append("\n");
                } else {
                    sb.append("@");
                }
            }
        } catch (Exception e) {
            // The filler is "1@1@…@1\n": x runs 0 to 99, so there are 100 ones, 99 separators, and
            // a newline after the last. This left macro-area fallback writes no log entry.
            for (int x = 0; x < 100; x++) {
                sb.append("1");
                if (x == 99) {
                    sb.append("\n");
                } else {
                    sb.append("@");
                }
            }

        }

        // Second of three left macro-area curves. It uses the same join and fallback as the first,
        // so any null curve is written as the same filler line.
        sb.append("TOTAvgPressCurveMACRO_AREA2_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.macroArea2LeftCurve.length; i++) {
                    sb.append(CoefficientTable.macroArea2LeftCurve[i]);
                    if (i == CoefficientTable.macroArea2LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Third left macro-area curve, after which the right-foot macro areas follow in the
            // same 1 to 3 order.
            sb.append("TOTAvgPressCurveMACRO_AREA3_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.macroArea3LeftCurve.length; i++) {
                    sb.append(CoefficientTable.macroArea3LeftCurve[i]);
                    if (i == CoefficientTable.macroArea3LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Right-foot macro-area curves repeat the left layout exactly. Only the
            // CoefficientTable field and the key suffix differ.
            sb.append("TOTAvgPressCurveMACRO_AREA1_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.macroArea1RightCurve.length; i++) {
                    sb.append(CoefficientTable.macroArea1RightCurve[i]);
                    if (i == CoefficientTable.macroArea1RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveMACRO_AREA2_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.macroArea2RightCurve.length; i++) {
                    sb.append(CoefficientTable.macroArea2RightCurve[i]);
                    if (i == CoefficientTable.macroArea2RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Last macro-area curve. Ten per-area curves for each foot follow, left first.
            sb.append("TOTAvgPressCurveMACRO_AREA3_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.macroArea3RightCurve.length; i++) {
                    sb.append(CoefficientTable.macroArea3RightCurve[i]);
                    if (i == CoefficientTable.macroArea3RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Per-area curves for the left foot, areas 1 to 10 in order. A null curve is replaced
            // by the 100-value filler here too, again without any log entry.
            sb.append("TOTAvgPressCurveAREA1_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area1LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area1LeftCurve[i]);
                    if (i == CoefficientTable.area1LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA2_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area2LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area2LeftCurve[i]);
                    if (i == CoefficientTable.area2LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA3_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area3LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area3LeftCurve[i]);
                    if (i == CoefficientTable.area3LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA4_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area4LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area4LeftCurve[i]);
                    if (i == CoefficientTable.area4LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Same join and fallback as the other curves; only the source array and key differ.
            sb.append("TOTAvgPressCurveAREA5_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area5LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area5LeftCurve[i]);
                    if (i == CoefficientTable.area5LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA6_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area6LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area6LeftCurve[i]);
                    if (i == CoefficientTable.area6LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA7_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area7LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area7LeftCurve[i]);
                    if (i == CoefficientTable.area7LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA8_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area8LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area8LeftCurve[i]);
                    if (i == CoefficientTable.area8LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Areas 9 and 10 complete the ten left-foot curves before the right-foot set begins.
            sb.append("TOTAvgPressCurveAREA9_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area9LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area9LeftCurve[i]);
                    if (i == CoefficientTable.area9LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA10_L: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area10LeftCurve.length; i++) {
                    sb.append(CoefficientTable.area10LeftCurve[i]);
                    if (i == CoefficientTable.area10LeftCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Right-foot per-area curves, areas 1 to 10. Unlike all earlier curves, a failure here
            // is logged before the filler is written.
            sb.append("TOTAvgPressCurveAREA1_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area1RightCurve.length; i++) {
                    sb.append(CoefficientTable.area1RightCurve[i]);
                    if (i == CoefficientTable.area1RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                // Every right-foot per-area block logs the same "Exception_1" text, so the log
                // alone does not tell which area failed.
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA2_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area2RightCurve.length; i++) {
                    sb.append(CoefficientTable.area2RightCurve[i]);
                    if (i == CoefficientTable.area2RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA3_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area3RightCurve.length; i++) {
                    sb.append(CoefficientTable.area3RightCurve[i]);
                    if (i == CoefficientTable.area3RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA4_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area4RightCurve.length; i++) {
                    sb.append(CoefficientTable.area4RightCurve[i]);
                    if (i == CoefficientTable.area4RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Fifth of the ten right-foot curves; the layout matches areas 1 to 4.
            sb.append("TOTAvgPressCurveAREA5_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area5RightCurve.length; i++) {
                    sb.append(CoefficientTable.area5RightCurve[i]);
                    if (i == CoefficientTable.area5RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA6_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area6RightCurve.length; i++) {
                    sb.append(CoefficientTable.area6RightCurve[i]);
                    if (i == CoefficientTable.area6RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA7_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area7RightCurve.length; i++) {
                    sb.append(CoefficientTable.area7RightCurve[i]);
                    if (i == CoefficientTable.area7RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA8_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area8RightCurve.length; i++) {
                    sb.append(CoefficientTable.area8RightCurve[i]);
                    if (i == CoefficientTable.area8RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            sb.append("TOTAvgPressCurveAREA9_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area9RightCurve.length; i++) {
                    sb.append(CoefficientTable.area9RightCurve[i]);
                    if (i == CoefficientTable.area9RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }

            // Last curve of the report. Its filler or final value ends with a newline, so the
            // scalar area statistics start on a new line.
            sb.append("TOTAvgPressCurveAREA10_R: ");
            begin = 0;
            try {
                for (int i = begin; i < CoefficientTable.area10RightCurve.length; i++) {
                    sb.append(CoefficientTable.area10RightCurve[i]);
                    if (i == CoefficientTable.area10RightCurve.length - 1) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }
            } catch (Exception e) {
                Log.e("FILE_FORMATTER", "Exception_1 " + e.toString());
                for (int x = 0; x < 100; x++) {
                    sb.append("1");
                    if (x == 99) {
                        sb.append("\n");
                    } else {
                        sb.append("@");
                    }
                }

            }
        // Average pressures per region, one line each: three macro areas then ten areas for the
        // left foot, then the same thirteen for the right foot.
        sb.append("AvgPresMacroArea1L: ");
        sb.append(CoefficientTable.avgPressMacroArea1Left);
        sb.append("\n");

        sb.append("AvgPresMacroArea2L: ");
        sb.append(CoefficientTable.avgPressMacroArea2Left);
        sb.append("\n");

        sb.append("AvgPresMacroArea3L: ");
        sb.append(CoefficientTable.avgPressMacroArea3Left);
        sb.append("\n");

        sb.append("AvgPresArea1L: ");
        sb.append(CoefficientTable.avgPressArea1Left);
        sb.append("\n");

        sb.append("AvgPresArea2L: ");
        sb.append(CoefficientTable.avgPressArea2Left);
        sb.append("\n");

        sb.append("AvgPresArea3L: ");
        sb.append(CoefficientTable.avgPressArea3Left);
        sb.append("\n");

        sb.append("AvgPresArea4L: ");
        sb.append(CoefficientTable.avgPressArea4Left);
        sb.append("\n");

        sb.append("AvgPresArea5L: ");
        sb.append(CoefficientTable.avgPressArea5Left);
        sb.append("\n");

        sb.append("AvgPresArea6L: ");
        sb.append(CoefficientTable.avgPressArea6Left);
        sb.append("\n");

        sb.append("AvgPresArea7L: ");
        sb.append(CoefficientTable.avgPressArea7Left);
        sb.append("\n");

        sb.append("AvgPresArea8L: ");
        sb.append(CoefficientTable.avgPressArea8Left);
        sb.append("\n");

        sb.append("AvgPresArea9L: ");
        sb.append(CoefficientTable.avgPressArea9Left);
        sb.append("\n");

        sb.append("AvgPresArea10L: ");
        sb.append(CoefficientTable.avgPressArea10Left);
        sb.append("\n");

        // Right-foot averages begin here, in the same macro-then-area order as the left.
        sb.append("AvgPresMacroArea1R: ");
        sb.append(CoefficientTable.avgPressMacroArea1Right);
        sb.append("\n");

        sb.append("AvgPresMacroArea2R: ");
        sb.append(CoefficientTable.avgPressMacroArea2Right);
        sb.append("\n");

        sb.append("AvgPresMacroArea3R: ");
        sb.append(CoefficientTable.avgPressMacroArea3Right);
        sb.append("\n");

        sb.append("AvgPresArea1R: ");
        sb.append(CoefficientTable.avgPressArea1Right);
        sb.append("\n");

        sb.append("AvgPresArea2R: ");
        sb.append(CoefficientTable.avgPressArea2Right);
        sb.append("\n");

        sb.append("AvgPresArea3R: ");
        sb.append(CoefficientTable.avgPressArea3Right);
        sb.append("\n");

        sb.append("AvgPresArea4R: ");
        sb.append(CoefficientTable.avgPressArea4Right);
        sb.append("\n");

        sb.append("AvgPresArea5R: ");
        sb.append(CoefficientTable.avgPressArea5Right);
        sb.append("\n");

        sb.append("AvgPresArea6R: ");
        sb.append(CoefficientTable.avgPressArea6Right);
        sb.append("\n");

        sb.append("AvgPresArea7R: ");
        sb.append(CoefficientTable.avgPressArea7Right);
        sb.append("\n");

        sb.append("AvgPresArea8R: ");
        sb.append(CoefficientTable.avgPressArea8Right);
        sb.append("\n");

        sb.append("AvgPresArea9R: ");
        sb.append(CoefficientTable.avgPressArea9Right);
        sb.append("\n");

        sb.append("AvgPresArea10R: ");
        sb.append(CoefficientTable.avgPressArea10Right);
        sb.append("\n");

        // Maximum pressures, in the same 26-line left-then-right order as the averages above.
        sb.append("MaxPresMacroArea1L: ");
        sb.append(CoefficientTable.maxPressMacroArea1Left);
        sb.append("\n");

        sb.append("MaxPresMacroArea2L: ");
        sb.append(CoefficientTable.maxPressMacroArea2Left);
        sb.append("\n");

        sb.append("MaxPresMacroArea3L: ");
        sb.append(CoefficientTable.maxPressMacroArea3Left);
        sb.append("\n");

        sb.append("MaxPresArea1L: ");
        sb.append(CoefficientTable.maxPressArea1Left);
        sb.append("\n");

        sb.append("MaxPresArea2L: ");
        sb.append(CoefficientTable.maxPressArea2Left);
        sb.append("\n");

        sb.append("MaxPresArea3L: ");
        sb.append(CoefficientTable.maxPressArea3Left);
        sb.append("\n");

        sb.append("MaxPresArea4L: ");
        sb.append(CoefficientTable.maxPressArea4Left);
        sb.append("\n");

        sb.append("MaxPresArea5L: ");
        sb.append(CoefficientTable.maxPressArea5Left);
        sb.append("\n");

        sb.append("MaxPresArea6L: ");
        sb.append(CoefficientTable.maxPressArea6Left);
        sb.append("\n");

        sb.append("MaxPresArea7L: ");
        sb.append(CoefficientTable.maxPressArea7Left);
        sb.append("\n");

        sb.append("MaxPresArea8L: ");
        sb.append(CoefficientTable.maxPressArea8Left);
        sb.append("\n");

        sb.append("MaxPresArea9L: ");
        sb.append(CoefficientTable.maxPressArea9Left);
        sb.append("\n");

        sb.append("MaxPresArea10L: ");
        sb.append(CoefficientTable.maxPressArea10Left);
        sb.append("\n");

        // Right-foot maxima, macro areas 1 to 3 then areas 1 to 10.
        sb.append("MaxPresMacroArea1R: ");
        sb.append(CoefficientTable.maxPressMacroArea1Right);
        sb.append("\n");

        sb.append("MaxPresMacroArea2R: ");
        sb.append(CoefficientTable.maxPressMacroArea2Right);
        sb.append("\n");

        sb.append("MaxPresMacroArea3R: ");
        sb.append(CoefficientTable.maxPressMacroArea3Right);
        sb.append("\n");

        sb.append("MaxPresArea1R: ");
        sb.append(CoefficientTable.maxPressArea1Right);
        sb.append("\n");

        sb.append("MaxPresArea2R: ");
        sb.append(CoefficientTable.maxPressArea2Right);
        sb.append("\n");

        sb.append("MaxPresArea3R: ");
        sb.append(CoefficientTable.maxPressArea3Right);
        sb.append("\n");

        sb.append("MaxPresArea4R: ");
        sb.append(CoefficientTable.maxPressArea4Right);
        sb.append("\n");

        sb.append("MaxPresArea5R: ");
        sb.append(CoefficientTable.maxPressArea5Right);
        sb.append("\n");

        sb.append("MaxPresArea6R: ");
        sb.append(CoefficientTable.maxPressArea6Right);
        sb.append("\n");

        sb.append("MaxPresArea7R: ");
        sb.append(CoefficientTable.maxPressArea7Right);
        sb.append("\n");

        sb.append("MaxPresArea8R: ");
        sb.append(CoefficientTable.maxPressArea8Right);
        sb.append("\n");

        sb.append("MaxPresArea9R: ");
        sb.append(CoefficientTable.maxPressArea9Right);
        sb.append("\n");

        sb.append("MaxPresArea10R: ");
        sb.append(CoefficientTable.maxPressArea10Right);
        sb.append("\n");

        // Surface values, in the same 26-line order again, closing the report.
        sb.append("SurfaceMacroArea1L: ");
        sb.append(CoefficientTable.surfaceMacroArea1Left);
        sb.append("\n");

        sb.append("SurfaceMacroArea2L: ");
        sb.append(CoefficientTable.surfaceMacroArea2Left);
        sb.append("\n");

        sb.append("SurfaceMacroArea3L: ");
        sb.append(CoefficientTable.surfaceMacroArea3Left);
        sb.append("\n");

        sb.append("SurfaceArea1L: ");
        sb.append(CoefficientTable.surfaceArea1Left);
        sb.append("\n");

        sb.append("SurfaceArea2L: ");
        sb.append(CoefficientTable.surfaceArea2Left);
        sb.append("\n");

        sb.append("SurfaceArea3L: ");
        sb.append(CoefficientTable.surfaceArea3Left);
        sb.append("\n");

        sb.append("SurfaceArea4L: ");
        sb.append(CoefficientTable.surfaceArea4Left);
        sb.append("\n");

        sb.append("SurfaceArea5L: ");
        sb.append(CoefficientTable.surfaceArea5Left);
        sb.append("\n");

        sb.append("SurfaceArea6L: ");
        sb.append(CoefficientTable.surfaceArea6Left);
        sb.append("\n");

        sb.append("SurfaceArea7L: ");
        sb.append(CoefficientTable.surfaceArea7Left);
        sb.append("\n");

        sb.append("SurfaceArea8L: ");
        sb.append(CoefficientTable.surfaceArea8Left);
        sb.append("\n");

        sb.append("SurfaceArea9L: ");
        sb.append(CoefficientTable.surfaceArea9Left);
        sb.append("\n");

        sb.append("SurfaceArea10L: ");
        sb.append(CoefficientTable.surfaceArea10Left);
        sb.append("\n");

        // Right-foot surface values begin here.
        sb.append("SurfaceMacroArea1R: ");
        sb.append(CoefficientTable.surfaceMacroArea1Right);
        sb.append("\n");

        sb.append("SurfaceMacroArea2R: ");
        sb.append(CoefficientTable.surfaceMacroArea2Right);
        sb.append("\n");

        sb.append("SurfaceMacroArea3R: ");
        sb.append(CoefficientTable.surfaceMacroArea3Right);
        sb.append("\n");

        sb.append("SurfaceArea1R: ");
        sb.append(CoefficientTable.surfaceArea1Right);
        sb.append("\n");

        sb.append("SurfaceArea2R: ");
        sb.append(CoefficientTable.surfaceArea2Right);
        sb.append("\n");

        sb.append("SurfaceArea3R: ");
        sb.append(CoefficientTable.surfaceArea3Right);
        sb.append("\n");

        sb.append("SurfaceArea4R: ");
        sb.append(CoefficientTable.surfaceArea4Right);
        sb.append("\n");

        sb.append("SurfaceArea5R: ");
        sb.append(CoefficientTable.surfaceArea5Right);
        sb.append("\n");

        sb.append("SurfaceArea6R: ");
        sb.append(CoefficientTable.surfaceArea6Right);
        sb.append("\n");

        sb.append("SurfaceArea7R: ");
        sb.append(CoefficientTable.surfaceArea7Right);
        sb.append("\n");

        sb.append("SurfaceArea8R: ");
        sb.append(CoefficientTable.surfaceArea8Right);
        sb.append("\n");

        sb.append("SurfaceArea9R: ");
        sb.append(CoefficientTable.surfaceArea9Right);
        sb.append("\n");

        // Final line of the report. It ends with a newline, so the file ends with one too.
        sb.append("SurfaceArea10R: ");
        sb.append(CoefficientTable.surfaceArea10Right);
        sb.append("\n");


        // The returned text ends with a newline, so anything appended later to the file starts on
        // a fresh line.
        return sb.toString();
    }

}
