/*
 * Loads a saved insole recording into the static state shared by SampleStats, SessionState,
 * SignalStore and SensorFrameStats. The constructor picks the matrix row count from a version
 * marker and sizes the sum matrices. It then takes one of three paths. A file that already holds a
 * results section is only read by parseResults. A file without one is split into per-step batches
 * by parseMatrices, passed to SensorFrameStats, gets results appended by FileFormatter and is then
 * read by parseResults; while capturing, only parseMatrices and SensorFrameStats run. Collections
 * are reallocated on every load, while scalar fields whose key is absent from the file keep the
 * value they already held.
 */
package beltarix.biomech.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Model.device.SignalStore;
import beltarix.biomech.Utility.StorageDirectories;

/**
 * Loads a results text file and populates the static matrices.
 */

public class ResultsLoader {

    /**
     * Column count of every matrix row. It is static because the static parseRow reads it to size
     * each row array. The constructor sets it back to 6 on every load, so each parsed row holds
     * exactly six slots.
     */
    private static int matrixSize = 6;
    /**
     * File name relative to the insole directory. readFile joins it to that directory on every
     * call, so the constructor and parseResults both read the same file.
     */
    private String fileName;
    /**
     * Rows per step matrix: 16 when the version marker is found, otherwise 15. parseMatrices also
     * uses it to find the header line of the last step by counting back from the end of the text.
     */
    private int rowCount;
    /**
     * Whole file text, with a newline after every line as built by readFile. parseMatrices uses
     * the copy read by the constructor, while parseResults reloads it before scanning.
     */
    private String fileContent;
    /**
     * Default shared preferences for the context given to the constructor, assigned once and
     * exposed publicly.
     */
    public SharedPreferences preferences;

    /**
     * Load and setup member variables and call parseMatrices & parseResults
     * @param context - context used for preferences and processing
     * @param pathName - name of the file to load
     */
    public ResultsLoader (Context context, String pathName) {

        // The steps below must stay in this order. The file has to be read before rowCount is
        // chosen. rowCount has to be set before parseMatrices, which counts back rowCount + 2
        // lines to find the last header, and before SensorFrameStats, which receives it as an
        // argument.
        fileName = pathName;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If the file cannot be opened, readFile logs the error and returns an empty string. The
        // marker test below then falls back to 15 rows, and no results section is found.
        fileContent = readFile(fileName);
        // This is a plain substring test over the whole text. A file with InsoleVersion = 166
        // anywhere in it gets 16 rows per step; any other file gets 15. Because contains is used,
        // a longer value that begins with the same characters also matches.
        rowCount = fileContent.contains("InsoleVersion = 166") ? 16 : 15;

        // Reset on each construction because the field is static and shared with parseRow.
        matrixSize = 6;

        // Publishes the chosen row count on SampleStats, so code that reads SampleStats uses the
        // same value chosen here.
        SampleStats.rowCount = rowCount;
        // Fresh zero-filled accumulators of rowCount by matrixSize, for example 16 by 6 for a
        // marked file. Sums left by a previous load are dropped.
        SampleStats.sumMatrixA = new double[rowCount][matrixSize];
        SampleStats.sumMatrixB= new double[rowCount][matrixSize];

        /* If capturing/streaming then the raw steps just recorded are analysed in memory (the
           overview appends the results and queues the upload, CopCurvePresenter.prepareAndLoadPage)
           otherwise load the time matrices/results from the output file */
        if (!SessionState.capturing) {

            /* A file that already has a results section only needs its results parsed */
            if (fileContent.contains("results")) {
                // On this path only the stored results are read. No matrix parsing happens, so
                // SignalStore buffers and step batches from an earlier load are not reset by this
                // class.
                parseResults();
                // Set after parsing on this path and left true. On the other two paths
                // parseMatrices ends with calibrated false.
                SessionState.calibrated = true;
            }
            else {

                // Set before parseMatrices so that its closing step skips the plot message unless
                // filtering is on. parseMatrices then clears it again, so calibrated is false when
                // this branch finishes.
                SessionState.calibrated = true;
                // The buffers are initialised here and once more at the start of parseMatrices.
                SignalStore.initBuffers();

                // Clear old data from previous files
                SensorFrameStats.clearAll();

                /* Process time matrices from the file and calculate results */
                parseMatrices();
                // Runs after parseMatrices has filled SensorFrameStats.leftFrames, rightFrames and
                // trials. The new object itself is not stored.
                new SensorFrameStats(context, rowCount, matrixSize);

                /* Save parse results to the file with the pathname of fileName */
                FileFormatter fileFormatter = new FileFormatter(fileName, context, rowCount, matrixSize);
                // Writes the results derived from the parse into the file named by fileName.
                // closeWriter is called before parseResults reads that file back from disk.
                fileFormatter.appendResults();
                fileFormatter.closeWriter();

                // Reads back the section just appended and fills SampleStats the same way as for a
                // file that already had results.
                parseResults();
            }
        } else {
            // The capture path clears the old frames and parses the file text, but it writes
            // nothing back and does not call parseResults.
            SensorFrameStats.clearAll();
            parseMatrices();
            new SensorFrameStats(context, rowCount, matrixSize);
        }
        // SampleStats then restores the session from SensorFrameStats (loadSavedSession).
        SessionState.restored = SessionState.capturing;
    }

    /**
     * Parse the selected row from the stored file into the array to display on screen
     * @param list - list that will have row appended to it
     * @param line - row data from file
     */
    private static void parseRow (Vector<double[]> list, String line) {

        // Splits one matrix row on runs of three tabs and parses each piece as a double into a new
        // array of matrixSize slots, then appends that array to the list. With matrixSize 6, the
        // pieces 1.0, 2.5 and 3 give {1.0, 2.5, 3.0, 0, 0, 0}, because unfilled slots stay 0.0.
        // More than six pieces throws ArrayIndexOutOfBoundsException and a non-numeric piece
        // throws NumberFormatException; neither is caught here.
        double [] lineVals = new double[matrixSize];
        // A single tab is not a separator, so two values joined by one tab form one piece and fail
        // to parse.
        String [] digitArray = line.split("\t\t\t");

        for (int d = 0; d < digitArray.length; d++) {
            lineVals[d] = Double.parseDouble(digitArray[d]);
        }

        // The list keeps this array itself, so the batches built from the list refer to these
        // arrays.
        list.add(lineVals);
    }

    /**
     * Compare the sizes of left and right samples and return the smalles size
     * @param samplesA left samples
     * @param samplesB right samples
     */
    private Integer minSize(Vector<Vector<double[]>> samplesA, Vector<Vector<double[]>> samplesB) {
        // Only the outer vector sizes are compared, not the rows inside each batch. For example,
        // 12 left batches and 11 right batches give 11.
        return Math.min(samplesA.size(), samplesB.size());
    }

    /**
     * Parse all the results from the saved file and update the SampleStats members with the file data
     */
    private void parseResults () {

        // Re-reads the file so that text appended after the constructor's first read is included.
        // It then scans, line by line, the text after the first occurrence of results. Each line
        // is tested against every key in this fixed order, so a line whose key contains a shorter
        // key feeds both fields. Multi-line sections are tracked with the flags below. Scalar
        // lines have the form key, space, value.
        fileContent = readFile(fileName);

        // These five collections are replaced before the scan, so values from an earlier load
        // never mix with this file. Scalar fields, in contrast, keep their old value when their
        // key is absent.
        SampleStats.sampleValues = new Vector<Float>();
        SampleStats.peakValues = new Vector<Float>();
        SampleStats.labels = new Vector<String>();
        SampleStats.samplesA = new Vector<double[]>();
        SampleStats.samplesB = new Vector<double[]>();

        // split takes a regex and cuts at every occurrence. results[1] is therefore the text
        // between the first and second occurrence, and anything after a second occurrence is not
        // scanned. Text without the word gives a one-element array, so indexing [1] would throw.
        String [] results = fileContent.split("results");
        // readFile ended every line with a single newline, so files written with CR LF endings
        // split the same way here.
        results = results[1].split("\n");

        // isReadingA and isReadingB cover the two average matrices. isReadingTime and
        // isReadingTimeB cover the two @-joined value blocks, and isReadingALabel covers the
        // labels after Times. Each flag is switched on by its header and switched off either by
        // looking one line ahead or by a later header.
        boolean isReadingA = false;
        boolean isReadingB = false;
        boolean isReadingALabel = false;
        boolean isReadingTime = false;
        boolean isReadingTimeB = false;

        // The loop has no early exit, so every line runs through every test below, including lines
        // inside a multi-line section.
        for (int r = 0; r < results.length; r++) {

            String line = results[r];

            // LOAD INSOLE MATRIX VALUES
            if (isReadingA) {

                /* If next line starts section B then this line must be the last line of section A */
                String nextLine = results[r + 1];
                // Looks one line ahead so that the row just before the AverageRightMatrix header
                // is still parsed, after which reading stops. results[r + 1] is read outside any
                // try block, so the left matrix must be followed by at least one more line.
                if (nextLine.contains("AverageRightMatrix")) {
                    isReadingA = false;
                }

                // Each row goes through parseRow, so it may hold at most matrixSize values
                // separated by three tabs.
                parseRow(
                        SampleStats.samplesA,
                        line);
            }

            // Tested after the reading block, so the header line itself is never parsed as a row
            // and reading starts on the next line.
            if (line.contains("AverageLeftMatrix")) {
                isReadingA = true;
            }

            // Ends the right matrix. Because this test runs before the isReadingB block, the
            // LeftPercentage line is not parsed as a row. Its value is the second space-separated
            // token, so LeftPercentage 52.3 sets percentA to 52.3.
            if (line.contains("LeftPercentage")) {
                String [] digitArray = line.split(" ");
                SampleStats.percentA = Double.parseDouble(digitArray[1]);
                isReadingB = false;
            }

             // SAMPLES B AVERAGE MATRIX 
            if (isReadingB) {

                // There is no look-ahead here. Every line strictly between the AverageRightMatrix
                // header and the LeftPercentage line is treated as a right-matrix row.
                parseRow(
                        SampleStats.samplesB,
                        line
                );
            }

            // Also clears isReadingA, so left reading stops at this header even if its look-ahead
            // did not fire. It is placed after the B block so that the header is not parsed as a
            // row.
            if (line.contains("AverageRightMatrix")) {
                isReadingA = false;
                isReadingB = true;
            }

            // No flag changes here; the right matrix has already ended at the LeftPercentage line.
            if (line.contains("RightPercentage")) {
                String [] digitArray = line.split(" ");
                SampleStats.percentB = Double.parseDouble(digitArray[1]);
            }

            // The value of this key is stored in ratioA and is taken, like every scalar, from the
            // second space-separated token.
            if (line.contains("secondsOfExercise")) {
                String [] digitArray = line.split(" ");
                SampleStats.ratioA = Double.parseDouble(digitArray[1]);
            }

            // The X value goes to peakRowA and the Y value to peakColA, and the right side below
            // follows the same pattern. Integer.parseInt throws on a decimal such as 3.0, and no
            // try block catches it.
            if (line.contains("LeftMaxPressPosX")) {
                String [] digitArray = line.split(" ");
                SampleStats.peakRowA = Integer.parseInt(digitArray[1]);
            }

            if (line.contains("LeftMaxPressPosY")) {
                String [] digitArray = line.split(" ");
                SampleStats.peakColA = Integer.parseInt(digitArray[1]);
            }

            // RightMaxPressPosX does not contain LeftMaxPressPosX, so the left and right peak
            // tests never fire on the same line.
            if (line.contains("RightMaxPressPosX")) {
                String [] digitArray = line.split(" ");
                SampleStats.peakRowB = Integer.parseInt(digitArray[1]);
            }

            if (line.contains("RightMaxPressPosY")) {
                String [] digitArray = line.split(" ");
                SampleStats.peakColB = Integer.parseInt(digitArray[1]);
            }

            // StartIndex and EndIndex are stored on SessionState, not SampleStats, and both are
            // parsed as integers.
            if (line.contains("StartIndex")) {
                String [] digitArray = line.split(" ");
                SessionState.startIndex = Integer.parseInt(digitArray[1]);
            }

            if (line.contains("EndIndex")) {
                String [] digitArray = line.split(" ");
                SessionState.endIndex = Integer.parseInt(digitArray[1]);
            }

            // Labels are kept as the raw second token, so a label containing a space is cut off at
            // its first space.
            if (line.contains("StartTimeLabel")) {
                String [] digitArray = line.split(" ");
                SessionState.startTimeLabel = digitArray[1];
            }

            if (line.contains("EndTimeLabel")) {
                String [] digitArray = line.split(" ");
                SessionState.endTimeLabel = digitArray[1];
            }

            // Marker positions are scaled by SessionState.gain as they are loaded; for example,
            // 120 with a gain of 2 stores 240. gain therefore has to be set before this runs.
            if (line.contains("StartTimeline_posX")) {
                String [] digitArray = line.split(" ");
                SessionState.startMarkerX = Float.parseFloat(digitArray[1]) * SessionState.gain;
            }

            if (line.contains("EndTimeline_posX")) {
                String [] digitArray = line.split(" ");
                SessionState.endMarkerX = Float.parseFloat(digitArray[1]) * SessionState.gain;
            }

            // LOAD TIME MATRICES TIME VALUES

            if (isReadingTime) {

                /* If next line starts section RightAvgInsolePress then this line must be the last line of section AvgInsolePres */
                try {
                    // Uses the same one-line look-ahead as the left matrix, but inside the try.
                    // Running past the last line or reading a bad number is only logged, and the
                    // scan moves on.
                    String nextLine = results[r + 1];
                    if (nextLine.contains("RightAvgInsolesPress")) {
                        isReadingTime = false;
                    }

                    String [] digitArray = line.split("@");

                    for (int l = 0; l < digitArray.length; l++) {
                        SampleStats.sampleValues.add(Float.parseFloat(digitArray[l]));
                    }
                } catch (Exception e) {
                    // The tag and message text tell this left-block failure apart from the
                    // right-block failure logged below.
                    Log.e("FILE_READ", "EXCEPTION_1 "+e.toString());
                }
            }

            // Checked after the read block so that the header line is not parsed as values.
            if (line.contains("LeftAvgInsolesPress")) {
                isReadingTime = true;
            }

            // The right block is read the same way. It ends at the line before one containing
            // Times, which is also the header that starts the label block.
            if (isReadingTimeB) {

                /* If next line starts section Times then this line must be the last line of section RightAvgInsolesPress */
                try {
                    String nextLine = results[r + 1];
                    if (nextLine.contains("Times")) {
                        isReadingTimeB = false;
                    }

                    String [] digitArray = line.split("@");

                    for (String aDigitArray : digitArray) {
                        // Right-side values go to peakValues, while left-side values went to
                        // sampleValues.
                        SampleStats.peakValues.add(Float.parseFloat(aDigitArray));
                    }
                } catch (Exception e) {
                    Log.e("FILE_READ", "EXCEPTION_2 "+e.toString());
                }
            }

            // Also switches off the left block, in case its look-ahead did not see this header.
            if (line.contains("RightAvgInsolesPress")) {
                isReadingTime = false;
                isReadingTimeB = true;
            }

            // Checked before the label block so that this line is not added as labels. It sets
            // sampleCount as an integer and ends label reading.
            if (line.contains("ArrayOfLeftAndRightSize")) {
                String [] digitArray = line.split(" ");
                SampleStats.sampleCount = Integer.parseInt(digitArray[1]);
                isReadingALabel = false;
            }

            // Every line between the Times header and the ArrayOfLeftAndRightSize line is split on
            // @ and appended to labels in file order.
            if (isReadingALabel) {
                String [] digitArray = line.split("@");
                SampleStats.labels.addAll(Arrays.asList(digitArray));
            }

            // Set after the label block so that the Times header itself is not added as a label.
            if (line.contains("Times")) {
                isReadingALabel = true;
            }

            // Load Value Table Values
            if (line.contains("AverageMaxPressColorValue")) {
                // peakPressure is stored on SessionState as a double, while most other values here
                // are floats on SampleStats.
                String [] digitArray = line.split(" ");
                SessionState.peakPressure = Double.parseDouble(digitArray[1]);
            }
            // The Number_Steps test further down also matches this line and the Number_Steps_R
            // line, because contains finds the shorter key inside the longer ones.
            if (line.contains("Number_Steps_L")) {
                String [] digitArray = line.split(" ");
                SampleStats.labelA  = digitArray[1];
            }
            if (line.contains("Number_Steps_R")) {
                String [] digitArray = line.split(" ");
                SampleStats.labelB = digitArray[1];
            }
            // The timing keys from here to the curve arrays are all key, space, float lines with
            // no try block. A missing value or bad number throws out of parseResults and out of
            // the constructor.
            if (line.contains("Min_step_duration_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.minStepDurationMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_step_duration_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxStepDurationMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Contact_Phase_Min_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.contactPhaseMinMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Contact_Phase_Max_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.contactPhaseMaxMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Propulsion_Phase_Min_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionPhaseMinMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Propulsion_Phase_Max_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionPhaseMaxMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Min_double_support_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.minDoubleSupportMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_double_support_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxDoubleSupportMs = Float.parseFloat(digitArray[1]);
            }
            // Support_Phase_Max_ms and Support_Phase_Min_ms do not contain each other, so their
            // order here does not matter.
            if (line.contains("Support_Phase_Max_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.supportPhaseMaxMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Support_Phase_Min_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.supportPhaseMinMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Min_CADENCE_step_min")) {
                String [] digitArray = line.split(" ");
                SampleStats.minCadenceStepMin = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_CADENCE_step_min")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxCadenceStepMin = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Min_stride_duration_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.minStrideDurationMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_stride_duration_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxStrideDurationMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Min_stance_time_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.minStanceTimeMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_stance_time_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxStanceTimeMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Min_flight_time_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.minFlightTimeMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Max_flight_time_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.maxFlightTimeMs = Float.parseFloat(digitArray[1]);
            }
            // The per-side averages use the same format, and L or R in the key selects the Left or
            // Right field.
            if (line.contains("Step_duration_left_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.stepDurationLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Step_duration_right_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.stepDurationRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Contact_Phase_L_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.contactPhaseLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Contact_Phase_R_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.contactPhaseRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Propulsion_Phase_L_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionPhaseLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Propulsion_Phase_R_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionPhaseRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Double_support_left_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.doubleSupportLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Double_support_right_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.doubleSupportRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Support_Phase_L_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.supportPhaseLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Support_Phase_R_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.supportPhaseRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("CADENCE_L_step_min")) {
                String [] digitArray = line.split(" ");
                SampleStats.cadenceLeftStepMin = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("CADENCE_R_step_min")) {
                String [] digitArray = line.split(" ");
                SampleStats.cadenceRightStepMin = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Stride_duration_left_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.strideDurationLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Stride_duration_right_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.strideDurationRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Stance_time_left_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.stanceTimeLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Stance_time_right_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.stanceTimeRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Flight_time_left_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.flightTimeLeftAvgMs = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Flight_time_right_avg_ms")) {
                String [] digitArray = line.split(" ");
                SampleStats.flightTimeRightAvgMs = Float.parseFloat(digitArray[1]);
            }
            // ValMax, curve-average and force values are parsed as floats per side, with no
            // fallback when parsing fails.
            if (line.contains("ValMaxL_r")) {
                String [] digitArray = line.split(" ");
                SampleStats.valMaxLeftR = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("ValMaxR_r")) {
                String [] digitArray = line.split(" ");
                SampleStats.valMaxRightR = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Avg_avgCurveL_r")) {
                String [] digitArray = line.split(" ");
                SampleStats.avgCurveLeftR = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("Avg_avgCurveR_r")) {
                String [] digitArray = line.split(" ");
                SampleStats.avgCurveRightR = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("ImpactForceL_avg")) {
                String [] digitArray = line.split(" ");
                SampleStats.impactForceLeftAvg = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("ImpactForceR_avg")) {
                String [] digitArray = line.split(" ");
                SampleStats.impactForceRightAvg = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("PropulsionForceL_avg")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionForceLeftAvg = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("PropulsionForceR_avg")) {
                String [] digitArray = line.split(" ");
                SampleStats.propulsionForceRightAvg = Float.parseFloat(digitArray[1]);
            }
            // Also matches the Number_Steps_L and Number_Steps_R lines, so numberSteps ends up
            // holding the value of whichever of those lines comes last. For example, Number_Steps
            // 40, then Number_Steps_L 20, then Number_Steps_R 21 leaves 21.
            if (line.contains("Number_Steps")) {
                String [] digitArray = line.split(" ");
                SampleStats.numberSteps = Float.parseFloat(digitArray[1]);
            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA1_L")) {
                // Curve lines put a colon and a space before their values, unlike the scalar
                // lines. The array is sized to the number of @-separated values, so KEY: 1@2@3
                // replaces any earlier array with a three-element one.
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                // These lines have no try block. A line without the colon separator throws
                // ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException;
                // either one ends the whole parse.
                SampleStats.macroCurveLeftArea1 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveLeftArea1[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA2_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.macroCurveLeftArea2 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveLeftArea2[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA3_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.macroCurveLeftArea3 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveLeftArea3[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA1_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.macroCurveRightArea1 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveRightArea1[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA2_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.macroCurveRightArea2 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveRightArea2[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveMACRO_AREA3_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.macroCurveRightArea3 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.macroCurveRightArea3[a] = Float.parseFloat(numberArray[a]);
                }

            }

            /* TOTAvg Curve Values for Area Left */
            if (line.contains("TOTAvgPressCurveAREA1_L")) {
                // The ten-area curves use the same format. AREA1_L cannot match an AREA10_L line,
                // because contains needs the 1 to be followed directly by _L. The MACRO_ keys
                // above do not contain these keys either.
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea1 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea1[a] = Float.parseFloat(numberArray[a]);
                }
            }
            if (line.contains("TOTAvgPressCurveAREA2_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea2 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea2[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA3_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea3 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea3[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA4_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea4 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea4[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA5_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea5 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea5[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA6_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea6 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea6[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA7_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea7 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea7[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA8_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea8 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea8[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA9_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea9 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea9[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA10_L")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveLeftArea10 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveLeftArea10[a] = Float.parseFloat(numberArray[a]);
                }

            }
            /* TOTAvg Curve Values for Area Right */
            if (line.contains("TOTAvgPressCurveAREA1_R")) {
                // The right-side curves mirror the left ones, with the same array sizing and the
                // same failure behaviour.
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea1 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea1[a] = Float.parseFloat(numberArray[a]);
                }
            }
            if (line.contains("TOTAvgPressCurveAREA2_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea2 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea2[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA3_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea3 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea3[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA4_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea4 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea4[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA5_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea5 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea5[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA6_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea6 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea6[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA7_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea7 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea7[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA8_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea8 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea8[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA9_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea9 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea9[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("TOTAvgPressCurveAREA10_R")) {
                String [] digitArray = line.split(": ");
                String [] numberArray = digitArray[1].split("@");
                SampleStats.curveRightArea10 = new float[numberArray.length];
                for (int a = 0; a < numberArray.length; a++) {
                    SampleStats.curveRightArea10[a] = Float.parseFloat(numberArray[a]);
                }

            }
            if (line.contains("AvgPresMacroArea1L")) {
                try {
                    // Macro-area values are wrapped in try. A missing second token or a bad number
                    // falls back to 1.0f instead of stopping the parse, and nothing is logged.
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro1L = 1.0f;
                }
            }
            if (line.contains("AvgPresMacroArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro1R = 1.0f;
                }
            }
            if (line.contains("AvgPresMacroArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro2L = 1.0f;
                }
            }
            if (line.contains("AvgPresMacroArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro2R = 1.0f;
                }
            }
            if (line.contains("AvgPresMacroArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro3L = 1.0f;
                }
            }
            if (line.contains("AvgPresMacroArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresMacro3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresMacro3R = 1.0f;
                }
            }
            // MaxPresMacroArea keys do not contain the MaxPresArea keys further down, so these
            // lines fill only the macro fields.
            if (line.contains("MaxPresMacroArea1L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro1L = 1.0f;
                }
            }
            if (line.contains("MaxPresMacroArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro1R = 1.0f;
                }
            }
            if (line.contains("MaxPresMacroArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro2L = 1.0f;
                }
            }
            if (line.contains("MaxPresMacroArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro2R = 1.0f;
                }
            }
            if (line.contains("MaxPresMacroArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro3L = 1.0f;
                }
            }
            if (line.contains("MaxPresMacroArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresMacro3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresMacro3R = 1.0f;
                }
            }
            // Surface macro values use the same 1.0f fallback as the average and maximum macro
            // values.
            if (line.contains("SurfaceMacroArea1L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro1L = 1.0f;
                }
            }
            if (line.contains("SurfaceMacroArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro1R = 1.0f;
                }
            }
            if (line.contains("SurfaceMacroArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro2L = 1.0f;
                }
            }
            if (line.contains("SurfaceMacroArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro2R = 1.0f;
                }
            }
            if (line.contains("SurfaceMacroArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro3L = 1.0f;
                }
            }
            if (line.contains("SurfaceMacroArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceMacro3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceMacro3R = 1.0f;
                }
            }

            /* Values for the 10 areas */
            if (line.contains("AvgPresArea1L")) {
                try {
                    // The ten-area values also fall back to 1.0f. AvgPresArea1L does not match an
                    // AvgPresArea10L line, because the digit must be followed directly by L.
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea1L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea1R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea2L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea2R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea3L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea3R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea4L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea4L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea4L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea4R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea4R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea4R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea5L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea5L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea5L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea5R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea5R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea5R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea6L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea6L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea6L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea6R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea6R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea6R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea7L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea7L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea7L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea7R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea7R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea7R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea8L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea8L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea8L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea8R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea8R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea8R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea9L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea9L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea9L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea9R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea9R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea9R = 1.0f;
                }
            }
            if (line.contains("AvgPresArea10L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea10L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea10L = 1.0f;
                }
            }
            if (line.contains("AvgPresArea10R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.avgPresArea10R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.avgPresArea10R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea1L")) {
                try {
                    String [] digitArray = line.split(" ");
                    // Maximum pressure per area uses the same format and the same 1.0f fallback as
                    // the averages above.
                    SampleStats.maxPresArea1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea1L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea1R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea2L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea2R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea3L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea3R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea4L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea4L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea4L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea4R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea4R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea4R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea5L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea5L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea5L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea5R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea5R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea5R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea6L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea6L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea6L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea6R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea6R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea6R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea7L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea7L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea7L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea7R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea7R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea7R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea8L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea8L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea8L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea8R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea8R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea8R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea9L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea9L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea9L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea9R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea9R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea9R = 1.0f;
                }
            }
            if (line.contains("MaxPresArea10L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea10L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea10L = 1.0f;
                }
            }
            if (line.contains("MaxPresArea10R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.maxPresArea10R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.maxPresArea10R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea1L")) {
                try {
                    String [] digitArray = line.split(" ");
                    // SurfaceArea1L is not contained in SurfaceMacroArea1L, so macro values and
                    // area values stay in separate fields.
                    SampleStats.surfaceArea1L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea1L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea1R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea1R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea1R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea2L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea2L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea2L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea2R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea2R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea2R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea3L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea3L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea3L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea3R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea3R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea3R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea4L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea4L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea4L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea4R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea4R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea4R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea5L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea5L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea5L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea5R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea5R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea5R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea6L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea6L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea6L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea6R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea6R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea6R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea7L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea7L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea7L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea7R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea7R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea7R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea8L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea8L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea8L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea8R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea8R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea8R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea9L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea9L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea9L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea9R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea9R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea9R = 1.0f;
                }
            }
            if (line.contains("SurfaceArea10L")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea10L = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea10L = 1.0f;
                }
            }
            if (line.contains("SurfaceArea10R")) {
                try {
                    String [] digitArray = line.split(" ");
                    SampleStats.surfaceArea10R = Float.parseFloat(digitArray[1]);
                } catch (Exception e) {
                    SampleStats.surfaceArea10R = 1.0f;
                }
            }
        }

        // Set after every results parse, whatever the section contained.
        SessionState.invertLeft = true;
    }

    /**
     * Reads all of the contents of a text file from disk and returns it as
     * a String.
     *
     * @param path the name of the file inside the insole directory.
     * @return contents of the string
     */
    private String readFile (String path) {

        // Builds the text line by line and adds a newline after each line, so the result always
        // ends with a newline and CR LF endings become plain newlines. On IOException the error is
        // logged and whatever was read so far is returned; if the file could not be opened, that
        // is an empty string.
        StringBuilder fileContents = new StringBuilder();
        StorageDirectories storageDirectories = new StorageDirectories();
        // The insole directory is resolved through ensureDirectory before the file name is joined
        // to it.
        File weekSubDir = storageDirectories.ensureDirectory(storageDirectories.getInsoleDirectory());

        try {
            // The path is appended after a slash, so it is always resolved inside that directory,
            // even when it starts with a slash itself.
            FileReader fileReader = new FileReader(weekSubDir + "/" + path);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                fileContents.append(line).append("\n");
            }

            bufferedReader.close();
        }
        catch (IOException e) {
            Log.e("FILE_READ", "eror"+e.toString());
        }

        return fileContents.toString();
    }


    /**
     * Parses the raw time matrices of the loaded file into left/right step batches.
     *
     * This function requires valid message handlers to run properly.
     */
    public void parseMatrices () {

        // Walks the text before results. Step headers, meaning lines whose fifth space-separated
        // token is L or R, switch between collecting left rows in aList and right rows in bList.
        // Each time a side ends, its rows are wrapped in a SampleBatch labelled with that step's
        // header label. The batch is added to SampleStats.records and to the per-side trial list,
        // and header-driven flushes also add it to SensorFrameStats. WivaData lines and the six
        // columns of every row are copied into SignalStore series.
        SignalStore.initBuffers();

        // New vectors are created on every call, so batches from an earlier parse are dropped from
        // SampleStats. The SensorFrameStats lists are not reset here; the constructor clears them
        // before each call.
        SampleStats.records = new Vector<>();
        SampleStats.samplesByTrialA = new Vector<>();
        SampleStats.samplesByTrialB = new Vector<>();

        // vectors for each left/right array
        Vector<double[]> aList = new Vector<double[]>();
        // The same vector object is stored in several lists when a side is flushed. It is
        // therefore replaced with a fresh vector after each flush instead of being cleared.
        Vector<double[]> bList = new Vector<double[]>();

        // Holds the label for the next batch to be flushed. After each flush it moves on to the
        // label of the header that caused the flush.
        String currentStep = "";

        // key decision variables
        boolean isReadingA = false;
        boolean isReadingB = false;

        // Only the part before the first occurrence of results is used. Text without the word is
        // returned whole as results[0].
        String [] results = fileContent.split("results");
        // String.split drops trailing empty strings, so the final newline added by readFile does
        // not create an empty last element. The next statement reads the seventh space-separated
        // token of the second line as the first step's label, so the text needs at least two
        // lines.
        results = results[0].split("\n");

        // Label of the first step, taken from the second line of the file
        String labelRL = results[1].split(" ")[6];

        // Step counters and first-step flags
        int countLeft = 0;
        // Each counter counts consecutive headers of one side and is reset by a header of the
        // other side. A second R in a row (count 2) flushes the right rows read since the first R.
        // The two initiated flags only record that the first header has been seen.
        int countRight = 0;
        boolean leftInitiated = false;
        boolean rightInitiated = false;

        // l is the line count of the matrix part. The row at index l - 2 below closes the final
        // batch of whichever side is being read.
        int l = results.length;

        for (int r = 0; r < l; r++) {

            // Each line is first offered to the active section and is then tested for a step
            // header.
            String line = results[r];

            // LOAD INSOLE MATRIX VALUES
            if (isReadingA) {

                // A WivaData line inside the left section carries nine tab-separated values in its
                // third space-separated token. They go one each into nine SignalStore series;
                // fewer than nine throws, and any extra values are ignored.
                if (line.contains("WivaData")) {

                    String [] digitArray = line.split(" ")[2].split("\t");
                    SignalStore.scaleSeries.add(Float.parseFloat(digitArray[0]));
                    SignalStore.residualSeries.add(Float.parseFloat(digitArray[1]));
                    SignalStore.trendSeries.add(Float.parseFloat(digitArray[2]));
                    SignalStore.baselineSeries.add(Float.parseFloat(digitArray[3]));
                    SignalStore.thresholdSeries.add(Float.parseFloat(digitArray[4]));
                    SignalStore.weightSeries.add(Float.parseFloat(digitArray[5]));
                    SignalStore.leftKneeSeries.add(Float.parseFloat(digitArray[6]));
                    SignalStore.rightKneeSeries.add(Float.parseFloat(digitArray[7]));
                    SignalStore.recordSeries.add(Float.parseFloat(digitArray[8]));

                } else if (!line.contains("Total")) {

                    /* At the second to last line, close the current batch and store it */
                    if (r == l - 2) {

                        // The row is added before the batch is built, so the final left batch
                        // includes the row at l - 2.
                        parseRow(aList, line);

                        // Label of the line rowCount + 2 lines from the end
                        String rawLog = results[results.length - (rowCount + 2)];
                        // With 100 lines and rowCount 16, this reads index 82, and indices 83
                        // through 98 are then exactly 16 rows ending at l - 2. That line is
                        // therefore the last step's header when its rows follow it directly; its
                        // seventh token becomes the label.
                        currentStep = rawLog.split(" ")[6];

                        // The flag true marks a left batch. It is stored in records,
                        // samplesByTrialA and leftFrames, and aList then starts empty again.
                        SampleBatch sampleBatchLeft = new SampleBatch(aList, true, currentStep);

                        SampleStats.records.add(sampleBatchLeft);
                        SampleStats.samplesByTrialA.add(aList);
                        SensorFrameStats.leftFrames.add(aList);
                        aList = new Vector<double[]>();

                        // The closing row still feeds the six SignalStore series, like every other
                        // left row.
                        String [] digitArray = line.split("\t\t\t");
                        SignalStore.rightAnkleSeries.add(Float.parseFloat(digitArray[0]));
                        SignalStore.stepLengthSeries.add(Float.parseFloat(digitArray[1]));
                        SignalStore.cadenceSeries.add(Float.parseFloat(digitArray[2]));
                        SignalStore.strideSeries.add(Float.parseFloat(digitArray[3]));
                        SignalStore.speedSeries.add(Float.parseFloat(digitArray[4]));
                        SignalStore.maxSeries.add(Float.parseFloat(digitArray[5]));

                    } else {

                        // Every other left row feeds the six series column by column before
                        // joining aList. A row with fewer than six values throws here, before
                        // parseRow is reached.
                        String [] digitArray = line.split("\t\t\t");
                        SignalStore.rightAnkleSeries.add(Float.parseFloat(digitArray[0]));
                        SignalStore.stepLengthSeries.add(Float.parseFloat(digitArray[1]));
                        SignalStore.cadenceSeries.add(Float.parseFloat(digitArray[2]));
                        SignalStore.strideSeries.add(Float.parseFloat(digitArray[3]));
                        SignalStore.speedSeries.add(Float.parseFloat(digitArray[4]));
                        SignalStore.maxSeries.add(Float.parseFloat(digitArray[5]));

                        parseRow(aList, line);
                    }
                }
            }

            // SAMPLES B MATRIX ROWS
            if (isReadingB) {

                // Right-side WivaData lines feed a different set of nine series from the left-side
                // ones.
                if (line.contains("WivaData")) {

                    String [] digitArray = line.split(" ")[2].split("\t");
                    SignalStore.minSeries.add(Float.parseFloat(digitArray[0]));
                    SignalStore.meanSeries.add(Float.parseFloat(digitArray[1]));
                    SignalStore.medianSeries.add(Float.parseFloat(digitArray[2]));
                    SignalStore.varianceSeries.add(Float.parseFloat(digitArray[3]));
                    SignalStore.energySeries.add(Float.parseFloat(digitArray[4]));
                    SignalStore.peakSeries.add(Float.parseFloat(digitArray[5]));
                    SignalStore.valleySeries.add(Float.parseFloat(digitArray[6]));
                    SignalStore.rangeSeries.add(Float.parseFloat(digitArray[7]));
                    SignalStore.offsetSeries.add(Float.parseFloat(digitArray[8]));

                } else if (!line.contains("Total")) {

                    /* At the second to last line, close the current batch and store it */
                    if (r == l - 2) {

                        // Only one side can be reading at index l - 2, so only one final batch is
                        // closed here. The right batch goes to samplesByTrialB and records.
                        parseRow(bList, line);

                        // Label of the line rowCount + 2 lines from the end
                        String rawLog = results[results.length - (rowCount + 2)];
                        currentStep = rawLog.split(" ")[6];

                        SampleStats.samplesByTrialB.add(bList);

                        SampleBatch sampleBatchRight = new SampleBatch(bList, false, currentStep);

                        SampleStats.records.add(sampleBatchRight);
                        bList = new Vector<double[]>();

                        String [] digitArray = line.split("\t\t\t");
                        SignalStore.zSeries.add(Float.parseFloat(digitArray[0]));
                        SignalStore.leftKneeAngleSeries.add(Float.parseFloat(digitArray[1]));
                        SignalStore.rightKneeAngleSeries.add(Float.parseFloat(digitArray[2]));
                        SignalStore.leftHipSeries.add(Float.parseFloat(digitArray[3]));
                        SignalStore.rightHipSeries.add(Float.parseFloat(digitArray[4]));
                        SignalStore.leftAnkleSeries.add(Float.parseFloat(digitArray[5]));

                    }
                    else {

                        // Right rows feed six series that are separate from the left rows' six.
                        String [] digitArray = line.split("\t\t\t");
                        SignalStore.zSeries.add(Float.parseFloat(digitArray[0]));
                        SignalStore.leftKneeAngleSeries.add(Float.parseFloat(digitArray[1]));
                        SignalStore.rightKneeAngleSeries.add(Float.parseFloat(digitArray[2]));
                        SignalStore.leftHipSeries.add(Float.parseFloat(digitArray[3]));
                        SignalStore.rightHipSeries.add(Float.parseFloat(digitArray[4]));
                        SignalStore.leftAnkleSeries.add(Float.parseFloat(digitArray[5]));

                        // The row joins bList only after all six series have accepted its values.
                        parseRow(bList, line);
                    }
                }
            }

            // Header detection runs after row handling, so a header line is first offered to
            // whichever section was active before it. Such a line must therefore contain WivaData
            // or Total, or it is parsed as a matrix row. Tab-separated matrix rows usually split
            // into a single token here.
            String [] values = line.split(" ");

            /* Skip lines with five tokens or fewer */
            if (values.length <= 5) {
                // A header needs more than five tokens, since index 4 gives the side. Any flush
                // also reads index 6, which needs at least seven tokens.
                continue;
            }

            // GET CONDENSED LABEL TO CHECK IF RIGHT
            if (values[4].equals("R")) {

                // ADD ONE TO COUNTRIGHT, IF TRUE THEN ADD COPY OF NEXT ARRAYS TO THE HARVESTER
                countRight++;

                // A second R header in a row means the right rows since the previous R form a
                // finished step. They are stored under currentStep, and currentStep then takes
                // this header's label.
                if (countRight > 1) {

                    SampleStats.samplesByTrialB.add(bList);
                    SensorFrameStats.rightFrames.add(bList);

                    SampleBatch sampleBatchRightB =
                            new SampleBatch(
                                    bList,
                                    false,
                                    currentStep
                            );

                    SampleStats.records.add(
                            sampleBatchRightB
                    );

                    // Header-driven flushes also register the batch in SensorFrameStats.trials, in
                    // file order.
                    SensorFrameStats.trials.add(
                            sampleBatchRightB
                    );

                    bList = new Vector<double[]>();
                    currentStep = values[6];
                }

                /* On the first step header, start with the file's first label */
                if (!rightInitiated && !leftInitiated) {
                    // Only the very first header of either side takes labelRL. The count-driven
                    // flush above cannot fire on that header, because the count is still 1.
                    currentStep = labelRL;
                    rightInitiated = true;
                }

                // Leaving the left side: any collected left rows become a left batch. For example,
                // an L header labelled X followed by rows, then an R header labelled Y, stores the
                // left batch as X and sets currentStep to Y for the right rows that follow.
                if (aList.size() > 0) {

                    SampleStats.samplesByTrialA.add(aList);
                    SensorFrameStats.leftFrames.add(aList);

                    SampleBatch sampleBatchLeft = new SampleBatch(
                            aList,
                            true,
                            currentStep
                    );

                    SampleStats.records.add(sampleBatchLeft);
                    SensorFrameStats.trials.add(sampleBatchLeft);

                    aList = new Vector<double[]>();
                    currentStep = values[6];
                }

                // Switch to reading right rows
                isReadingA = false;
                // From here rows go to bList. countLeft is reset so that the next L header counts
                // as the first of its run.
                isReadingB = true;
                countLeft = 0;
            }

            // GET CONDENSED LABEL TO CHECK IF LEFT
            if (values[4].equals("L")) {

                // ADD ONE TO COUNTLEFT, IF TRUE THEN ADD COPY OF NEXT ARRAYS TO THE HARVESTER
                countLeft++;

                // ON THE FIRST STEP HEADER SET THE CURRENT LABEL TO THE FILE'S FIRST LABEL
                if (!rightInitiated && !leftInitiated) {
                    // Mirrors the R branch: labelRL applies only when no header of either side has
                    // been seen yet.
                    currentStep = labelRL;
                    leftInitiated = true;
                }

                // IF COUNT HIGHER THAN 1 THEN SEPARATE BY STEP IN SEPARATE ARRAYLISTS
                if (countLeft > 1) {

                    // Consecutive L headers: the previous step's left rows are flushed under
                    // currentStep before this header's label takes over.
                    SampleStats.samplesByTrialA.add(aList);
                    SensorFrameStats.leftFrames.add(aList);

                    SampleBatch sampleBatchLeft = new SampleBatch(
                            aList,
                            true,
                            currentStep
                    );

                    SampleStats.records.add(sampleBatchLeft);
                    SensorFrameStats.trials.add(sampleBatchLeft);

                    aList = new Vector<double[]>();
                    currentStep = values[6];
                }

                // Flush any pending right rows
                if (bList.size() > 0) {

                    // Leaving the right side: pending right rows become a right batch under the
                    // label set when their R header arrived, and currentStep then moves to this L
                    // header's label.
                    SampleStats.samplesByTrialB.add(bList);
                    SensorFrameStats.rightFrames.add(bList);

                    SampleBatch bSampleBatch =
                            new SampleBatch(
                                    bList,
                                    false,
                                    currentStep
                            );

                    SampleStats.records.add(
                            bSampleBatch
                    );

                    SensorFrameStats.trials.add(
                            bSampleBatch
                    );

                    bList = new Vector<double[]>();
                    currentStep = values[6];
                }

                // Rows now go to aList. countRight is reset so that the next R header starts a new
                // run.
                isReadingA = true;
                isReadingB = false;
                countRight = 0;
            }
        }

        SessionState.exporting = true;
        // Counts trials as the smaller of the two batch counts; for example, 12 left and 11 right
        // gives 11, and a text with only left steps gives 0.
        SessionState.trialCount = minSize(SampleStats.samplesByTrialA, SampleStats.samplesByTrialB);

        // Plot the time matrices unless flagged by the file loader
        if (!SessionState.calibrated) {
            // Sent only when the caller did not set calibrated beforehand, which in the
            // constructor means the capture path with calibrated false. HandlerHub.plotHandler
            // must be non-null whenever this line runs.
            HandlerHub.plotHandler.obtainMessage(24, 5, -1).sendToTarget();
        }

        // Filter if user specified it
        if (SessionState.filtered) {

            // With filtering on, smoothed is set and both handlers get a message. This happens
            // even when calibrated suppressed the plain plot message above.
            SessionState.smoothed = true;
            HandlerHub.logHandler.obtainMessage(30, 5, -1).sendToTarget();
            HandlerHub.plotHandler.obtainMessage(24, 5, -1).sendToTarget();
        }

        // Cleanup for calibrate
        if (SessionState.calibrated) {
            // calibrated is false after every call, whatever it was before. A caller that set it
            // only to skip the plot message does not need to clear it afterwards.
            SessionState.calibrated = false;
        }
    }
}
