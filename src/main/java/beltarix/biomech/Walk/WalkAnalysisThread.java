/*
 * Runs one walking-test analysis on a background thread. It converts the raw samples in the
 * statically imported arrays (accelX through magZ) to scaled, axis-corrected values according to
 * sensorModel and the range settings, and estimates static tilt and obliquity. It then filters the
 * channels, removes their opening means and calls the PeakAnalyzer steps in a fixed order. Those
 * steps work on shared static state, which this thread reads back to write a key = value text
 * result file. Progress goes to LiveWalkChart.MyHandler as message codes, and the written file is
 * described in an ExamRecord handed to UploadQueue.
 */
package beltarix.biomech.Walk;

import app.ecg.analysis.BandFilterOutputs;
import app.ecg.analysis.IirFilterDesign;
import app.ecg.analysis.PeakAnalyzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

import static app.ecg.analysis.BandFilterOutputs.*;
import static app.ecg.analysis.PeakAnalyzer.*;

/**
 * Holds only per-run settings and results; the sample arrays and analysis outputs it uses are
 * static members of the imported classes, so every run of this class shares them.
 */
public class WalkAnalysisThread extends Thread {

    /**
     * Twelve bracketed, comma-separated text forms of the 100-point curves, filled in run() and
     * written into the result file.
     */
    String [] saveData ;
    Context context;
    double sampleRateHz;
    /**
     * Mean static angles over samples 50 to 249, reset to 0 at the start of each run before
     * summing.
     */
    float staticAngleTilt = 0;
    float staticAngleObliquity = 0;
    /**
     * Session id written to the header line and the exam record; it is boxed from the
     * constructor's int, so it is never null here.
     */
    Integer sharedSessionId;
    /**
     * Trial type sent with the exam record; nothing in this class assigns it, so it is 0 unless
     * set from elsewhere in the package.
     */
    int sharedTrialType = 0;
    /**
     * Only stores its arguments; all work happens in run() once start() is called.
     */
    WalkAnalysisThread(Context context, int sharedSessionId){
        this.context = context;
        this.sharedSessionId = sharedSessionId;
    }

    @Override
    public void run() {
        // Raises this thread's scheduling priority to THREAD_PRIORITY_URGENT_DISPLAY for the whole
        // analysis.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Copies the shared sampleRate; it bounds the mean window below and is cast to int for the
        // peak detectors, so 100.0 gives 100 and any fractional part is dropped.
        sampleRateHz = sampleRate;

        Time now = new Time();
        now.setToNow();

        // Examination timestamp text; it names the result file and is later split at its first
        // space into date and time, so it must contain a space.
        String dateTimeExamination = pref.getString("walkDateTime", "");

        // Each matching model branch assigns both values before using them.
        float aSens_16G;
        float gSens;

        if(sensorModel.equalsIgnoreCase("L2SensB") || sensorModel.equalsIgnoreCase("LA032.04-adaptation")){
            // Setting 1 selects 0.2; 0 and any other value use 0.8.
            if (accelRangeSetting == 0) {
                aSens_16G = (float) 0.8;
            } else {
                if (accelRangeSetting == 1) {
                    aSens_16G = (float) 0.2;
                } else {
                    aSens_16G = (float) 0.8;                 // DEFAULT
                }
            }

            // Setting 1 selects 3.883495; 0 and any other value use 0.9708738.
            if (gyroRangeSetting == 0) {
                gSens = (float) 0.9708738;
            } else {
                if (gyroRangeSetting == 1) {
                    gSens = (float) 3.883495;
                } else {
                    gSens = (float) 0.9708738;               // DEFAULT
                }
            }

            for (int i = 0; i < accelX.length; i++) {
                double aSens_16G_task;

                // Recomputed per sample but constant for the run: 9.81 / 0.8 = 12.2625, so a raw
                // 100 becomes 100 × 0.00322265625 × 12.2625 ≈ 3.95. Conversion is in place, so
                // running it twice on the same arrays would scale them twice.
                aSens_16G_task = 9.81 / aSens_16G;

                accelX[i] = (float) ((accelX[i]*0.00322265625)*aSens_16G_task);
                accelY[i] = (float) ((accelY[i]*0.00322265625)*aSens_16G_task);
                accelZ[i] = (float) ((accelZ[i]*0.00322265625)*aSens_16G_task);

                // The gyro channels are multiplied by gSens here, while the 16-bit branch
                // below divides by it.
                gyroX[i] = gyroX[i]*gSens;
                gyroY[i] = gyroY[i]*gSens;
                gyroZ[i] = gyroZ[i]*gSens;

                // swap X and Y and invert all three axes
                float tmp;

                // tmp keeps the original X for the new Y; for example X = 2, Y = 5 become X = -5,
                // Y = -2.
                tmp = gyroX[i];
                gyroX[i] = gyroY[i] * (float) -1.0;
                gyroY[i] = tmp * (float) -1.0;
                gyroZ[i] = gyroZ[i] * (float) -1.0;

            }
        }

        // If sensorModel matches neither branch, the raw values go on to the later steps with no
        // scaling at all.
        if(sensorModel.equalsIgnoreCase("LA032.04-16bit")){
            // These initial values act as the fallback: a setting outside 0 to 3 hits default and
            // keeps 16384 and 131.
            aSens_16G = (float) 16384.0;
            gSens = (float) 131.0;

            switch (accelRangeSetting) {
                case 0:
                    aSens_16G = (float) 16384.0;          // DEFAULT
                    break;
                case 1:
                    aSens_16G = (float) 8192.0;
                    break;
                case 2:
                    aSens_16G = (float) 4096.0;
                    break;
                case 3:
                    aSens_16G = (float) 2048.0;
                    break;
                default:
                    break;
            }

            switch (gyroRangeSetting) {
                case 0:
                    gSens = (float) 131.0;            // DEFAULT
                    break;
                case 1:
                    gSens = (float) 65.5;
                    break;
                case 2:
                    gSens = (float) 32.8;
                    break;
                case 3:
                    gSens = (float) 16.4;
                    break;
                default:
                    break;
            }

            // raw values are unsigned 16-bit; convert them to signed
            for (int i = 0; i < accelX.length; i++) {
                // Two's-complement reinterpretation: 32768 becomes -32768 and 65535 becomes -1,
                // while 0 to 32767 stay as they are.
                if (accelX[i] >= 32768) {
                    accelX[i] = accelX[i] - 65536;
                }
                if (accelY[i] >= 32768) {
                    accelY[i] = accelY[i] - 65536;
                }
                if (accelZ[i] >= 32768) {
                    accelZ[i] = accelZ[i] - 65536;
                }
                if(gyroX[i] >= 32768){
                    gyroX[i] = gyroX[i] - 65536;
                }
                if(gyroY[i] >= 32768){
                    gyroY[i] = gyroY[i] - 65536;
                }
                if(gyroZ[i] >= 32768){
                    gyroZ[i] = gyroZ[i] - 65536;
                }

                if(magX[i] >= 32768){
                    magX[i] = magX[i] - 65536;
                }

                if(magY[i] >= 32768){
                    magY[i] = magY[i] - 65536;
                }

                if(magZ[i] >= 32768){
                    magZ[i] = magZ[i] - 65536;
                }

                // With accel setting 0 a raw 16384 becomes 16384 × 9.81 / 16384 = 9.81, and a raw
                // -8192 becomes -4.905.
                accelX[i] = (float) (((double)accelX[i]*9.81)/(double)aSens_16G);
                accelY[i] = (float) (((double)accelY[i]*9.81)/(double)aSens_16G);
                accelZ[i] = (float) (((double)accelZ[i]*9.81)/(double)aSens_16G);

                // The magnetometer channels are sign-converted above but not scaled here; they only
                // get the offset and matrix transform below.
                gyroX[i] = gyroX[i]/gSens;
                gyroY[i] = gyroY[i]/gSens;
                gyroZ[i] = gyroZ[i]/gSens;
            }
        }

        // Runs for every model, matched or not, flipping the sign of Y and Z after any conversion
        // above; the static angle sums below use these signs.
        for (int i = 0; i < accelZ.length; i++){
            accelY[i] = accelY[i] * -1;
            accelZ[i] = accelZ[i] * -1;
        }

        staticAngleTilt = 0;
        staticAngleObliquity = 0;
        // Averages over the 200 samples from index 50 through 249 of the converted but still
        // unfiltered data, so the arrays need at least 250 samples; a shorter recording throws
        // here, outside the try block below, and ends the thread.
        for (int j = 50; j < 250; j++){
            staticAngleObliquity = (float) (staticAngleObliquity + PeakAnalyzer.angleInDegrees(accelX[j], accelY[j]));
            staticAngleTilt = (float) (staticAngleTilt + PeakAnalyzer.inclinationInDegrees(accelX[j], accelZ[j]));
        }
        // Divides by the fixed count of 200 summed samples, so a sum of 1000 gives 5.
        staticAngleTilt = staticAngleTilt / 200;
        staticAngleObliquity = staticAngleObliquity / 200;

        // Fixed offset and matrix for the magnetometer correction; the matrix is symmetric, each
        // entry [i][j] equal to [j][i].
        float[] offset = {-38.9f, 365.0f, -18.6f};

        float[][] transform = new float[3][3];
        transform[0][0] = 0.955579f;
        transform[0][1] = 0.0144374f;
        transform[0][2] = -0.0701349f;
        transform[1][0] = 0.0144374f;
        transform[1][1] = 0.91038f;
        transform[1][2] = 0.0835359f;
        transform[2][0] = -0.0701349f;
        transform[2][1] = 0.0835359f;
        transform[2][2] = 0.845824f;

        // Applies the fixed offset and 3x3 matrix to the magnetometer channels, in place, before
        // they are filtered.
        PeakAnalyzer.rotateAxes(magX, magY, magZ, offset, transform);

        int filterOrder = 4;
        // Acceleration and gyro channels are filtered with 5.0, magnetometer with 0.5, both at
        // order 4 and both in place.
        IirFilterDesign.filterSixChannels(filterOrder, 5.0f, sampleRate, accelX, accelY, accelZ, gyroX, gyroY, gyroZ);
        IirFilterDesign.filterThreeChannels(filterOrder, 0.5f, sampleRate, magX, magY, magZ);

        // Allocated fresh each run with sampleCount + 1 slots; the loop below fills only
        // accelX.length of them.
        accelMagnitude = new float[sampleCount + 1];

        for (int i1 = 0; i1 < accelX.length; i1++) {
            // Magnitude is computed before the per-axis means are removed, so its own mean is
            // taken separately into meanAccelMagnitude rather than derived from the axis means.
            accelMagnitude[i1] = (float) (Math.sqrt(Math.pow(accelX[i1], 2) + Math.pow(accelY[i1], 2) + Math.pow(accelZ[i1], 2)));
        }

        // remove DC component
        meanAccelMagnitude = 0;
        meanAccelX = 0;
        meanAccelY = 0;
        meanAccelZ = 0;
        meanGyroX = 0;
        meanGyroY = 0;
        meanGyroZ = 0;

        int counter = 0;

        // Averages the first 2 × sampleRateHz samples, for example 200 at 100 Hz, so the recording
        // must be at least that long; counter ends at that count.
        for (int i2 = 0; i2 < (sampleRateHz * 2); i2++) {
            meanAccelMagnitude = meanAccelMagnitude + accelMagnitude[i2];
            meanAccelX = meanAccelX + accelX[i2];
            meanAccelY = meanAccelY + accelY[i2];
            meanAccelZ = meanAccelZ + accelZ[i2];
            meanGyroX = meanGyroX + gyroX[i2];
            meanGyroY = meanGyroY + gyroY[i2];
            meanGyroZ = meanGyroZ + gyroZ[i2];
            counter++;
        }
        meanAccelMagnitude = meanAccelMagnitude / counter;
        meanAccelX = meanAccelX / counter;
        meanAccelY = meanAccelY / counter;
        meanAccelZ = meanAccelZ / counter;
        meanGyroX = meanGyroX / counter;
        meanGyroY = meanGyroY / counter;
        meanGyroZ = meanGyroZ / counter;

        // Subtracts those opening means from every sample; the magnetometer channels are left as
        // they are.
        for (int i3 = 0; i3 < accelX.length; i3++) {
            accelX[i3] = accelX[i3] - meanAccelX;
            accelY[i3] = accelY[i3] - meanAccelY;
            accelZ[i3] = accelZ[i3] - meanAccelZ;
            accelMagnitude[i3] = accelMagnitude[i3] - meanAccelMagnitude;
            gyroX[i3] = gyroX[i3] - meanGyroX;
            gyroY[i3] = gyroY[i3] - meanGyroY;
            gyroZ[i3] = gyroZ[i3] - meanGyroZ;
        }

        // The peak steps run in this fixed order on PeakAnalyzer's shared state; each result is
        // stored in its own variable first, so every step runs even when an earlier one returns
        // false.
        boolean success2 = PeakAnalyzer.detectPeaks((int) sampleRateHz);

        boolean success3 = PeakAnalyzer.detectVerticalCrossings((int) sampleRateHz);
        boolean success4 = PeakAnalyzer.detectTurns();
        boolean success5 = PeakAnalyzer.removeTurnPeaks();
        boolean success6 = PeakAnalyzer.selectRegularStepsByMean();
        boolean success7 = PeakAnalyzer.findContinuousSegments();
        boolean success8 = PeakAnalyzer.splitSegmentsIntoBouts();
        boolean success9 = PeakAnalyzer.findBoutEndCandidatesAfterShortSegments();
        boolean success10 = PeakAnalyzer.collectBoutEndsFromValleys();
        boolean success11 = PeakAnalyzer.collectBoutSteps();

        boolean success13 = PeakAnalyzer.collectBoutValleys();
        boolean success14 = PeakAnalyzer.classifyBoutSides();
        boolean success15 = PeakAnalyzer.integrateAngles();
        boolean success16 = PeakAnalyzer.splitStepsByFoot();
        boolean success17 = PeakAnalyzer.findMidStepValleys();
        boolean success18 = PeakAnalyzer.computeBandPowers();
        boolean success19 = PeakAnalyzer.computeGaitPhases();
        boolean success20 = PeakAnalyzer.computeMidStepProfile();
        boolean success21 = PeakAnalyzer.computeRightStepProfile();
        boolean success22 = PeakAnalyzer.computeShiftedProfile();
        boolean success23 = PeakAnalyzer.computeRightAngleProfiles();
        boolean success24 = PeakAnalyzer.computeAngleProfiles();

        // The combined result only picks the message: what = 7 when every step returned true, 8
        // otherwise, with arg1 = 8 either way. The result file below is written in both cases.
        if (success2 && success3 && success4 && success5 && success6 && success7
                && success8 && success9 && success10 && success11 && success13
                && success14 && success15 && success16 && success17 && success18 && success19
                && success20 && success21 && success22 && success23 && success24) {
            LiveWalkChart.MyHandler.obtainMessage(7, 8, -1, "").sendToTarget();
        } else {
            LiveWalkChart.MyHandler.obtainMessage(8, 8, -1, "").sendToTarget();
        }

        try {
            // Each of the 12 curves becomes one text array; with three values it would read
            // [a,b,c]. Every curve must have at least 100 entries, indices 0 to 99.
            saveData = new String[12];

            saveData[0] = "[";
            saveData[1] = "[";
            saveData[2] = "[";
            saveData[3] = "[";
            saveData[4] = "[";
            saveData[5] = "[";
            saveData[6] = "[";
            saveData[7] = "[";
            saveData[8] = "[";
            saveData[9] = "[";
            saveData[10] = "[";
            saveData[11] = "[";
            for (int i4 = 0; i4 < 100; i4++) {
                saveData[0] += PeakAnalyzer.shiftedUpperCurve[i4];
                saveData[1] += PeakAnalyzer.shiftedMeanCurve[i4];
                saveData[2] += PeakAnalyzer.shiftedLowerCurve[i4];
                saveData[3] += PeakAnalyzer.midUpperCurve[i4];
                saveData[4] += PeakAnalyzer.midMeanCurve[i4];
                saveData[5] += PeakAnalyzer.midLowerCurve[i4];
                saveData[6] += PeakAnalyzer.rightMeanAngleY[i4];
                saveData[7] += PeakAnalyzer.leftMeanAngleY[i4];
                saveData[8] += PeakAnalyzer.rightMeanAngleZ[i4];
                saveData[9] += PeakAnalyzer.leftMeanAngleZ[i4];
                saveData[10] += PeakAnalyzer.rightMeanAngleX[i4];
                saveData[11] += PeakAnalyzer.leftMeanAngleX[i4];
                // No comma after index 99, so each string holds exactly 100 values and 99 commas.
                if (i4 != 99) {
                    saveData[0] += ",";
                    saveData[1] += ",";
                    saveData[2] += ",";
                    saveData[3] += ",";
                    saveData[4] += ",";
                    saveData[5] += ",";
                    saveData[6] += ",";
                    saveData[7] += ",";
                    saveData[8] += ",";
                    saveData[9] += ",";
                    saveData[10] += ",";
                    saveData[11] += ",";
                }
            }
            saveData[0] += "]";
            saveData[1] += "]";
            saveData[2] += "]";
            saveData[3] += "]";
            saveData[4] += "]";
            saveData[5] += "]";
            saveData[6] += "]";
            saveData[7] += "]";
            saveData[8] += "]";
            saveData[9] += "]";
            saveData[10] += "]";
            saveData[11] += "]";

            // User id from preferences, -1 when none is stored; it goes into the file name, header
            // line and exam record.
            int idPatientGlob = pref.getInt("userId", -1);

            StorageDirectories storageDir = new StorageDirectories();
            // The result file goes in the WalkL5 directory from StorageDirectories, passed through
            // ensureDirectory before use.
            File path = storageDir.ensureDirectory(storageDir.getWalkL5Directory());

            // The file name is also stored in the shared GaitReport.sectionSubtitle; for user 42
            // it reads Walk_Result_<timestamp> 42.txt, and FileOutputStream overwrites any
            // existing file of that name.
            GaitReport.sectionSubtitle = "Walk_Result_" + dateTimeExamination + " " + idPatientGlob + ".txt";
            File file = new File(path, GaitReport.sectionSubtitle);

            FileOutputStream outStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outStream);

            String line;

            // Header joins timestamp, duration, user and session with '|', for example
            // <timestamp>|Duration = 30|UserID = 42|SessionID = 7.
            line = dateTimeExamination + "|";
            line = line +"Duration = " + SharedState.durationSeconds + "|";
            line = line +"UserID = " + idPatientGlob + "|";
            line = line +"SessionID = " + sharedSessionId;

            outputStreamWriter.append((line  +"\n"));
            outputStreamWriter.append("Number_step_right_walking = " + rightStepTotal + "\n");
            outputStreamWriter.append(("Number_step_left_walking = " + leftStepTotal +"\n"));
            outputStreamWriter.append(("Speed = " + walkingSpeed +"\n"));
            outputStreamWriter.append(("cadence_walking = " + cadence +"\n"));
            outputStreamWriter.append(("Stride_length_avg = " + strideLength +"\n"));
            outputStreamWriter.append(("Stride_Height_perc = " + strideHeightPercent +"\n"));
            // The stride value is the mean of the left and right stride times.
            outputStreamWriter.append(("Stride_duration_avg = " + ((meanLeftStrideTime + meanRightStrideTime) / 2) + "\n"));
            // Averages of the left and right values, so stance values of 60 and 62 give 61.
            outputStreamWriter.append(("stance_walking_avg_perc = " + ((leftStancePercent + rightStancePercent) / 2) + "\n"));
            outputStreamWriter.append(("swing_walking_avg_perc = " + ((leftSwingPercent + rightSwingPercent) / 2) + "\n"));
            outputStreamWriter.append(("double_support_walking_avg_perc = " + loadingPercent + "\n"));
            outputStreamWriter.append(("single_support_walking_avg_perc = " + unloadingPercent + "\n"));
            outputStreamWriter.append(("Step_Length_L_avg = " + meanLeftStepLength +"\n"));
            outputStreamWriter.append(("Step_Length_L_avg_perc = " + leftStridePercent +"\n"));
            outputStreamWriter.append(("Step_Length_R_avg = " + meanRightStepLength +"\n"));
            outputStreamWriter.append(("Step_Length_R_avg_perc = " + rightStridePercent +"\n"));
            outputStreamWriter.append(("Step_duration_left_avg = " + meanLeftStepTime +"\n"));
            outputStreamWriter.append(("perc_left_walking_avg = " + leftStepTimePercent +"\n"));
            outputStreamWriter.append(("Step_duration_right_avg = " + meanRightStepTime +"\n"));
            outputStreamWriter.append(("perc_right_walking_avg = " + rightStepTimePercent +"\n"));
            outputStreamWriter.append(("stance_left_walking_avg_perc = " + leftStancePercent +"\n"));
            outputStreamWriter.append(("stance_right_walking_avg_perc = " + rightStancePercent +"\n"));
            outputStreamWriter.append(("swing_left_walking_avg_perc = " + leftSwingPercent +"\n"));
            outputStreamWriter.append(("swing_right_walking_avg_perc = " + rightSwingPercent +"\n"));
            outputStreamWriter.append(("Variability_Walking_L_perc = " + leftStrideTimeVariation +"\n"));
            outputStreamWriter.append(("Variability_Walking_R_perc = " + rightStrideTimeVariation +"\n"));
            outputStreamWriter.append(("MaxVarL = " + midLateMaxDeviation +"\n"));
            outputStreamWriter.append(("MaxVarR = " + midEarlyMaxDeviation +"\n"));
            outputStreamWriter.append(("Acc_Gradient_Left = " + midRiseSlope +"\n"));
            outputStreamWriter.append(("Acc_Gradient_Right = " + midStartSlope +"\n"));
            outputStreamWriter.append(("Dec_Gradient_Left = " + midEndSlope +"\n"));
            outputStreamWriter.append(("Dec_Gradient_Right = " + midFallSlope +"\n"));
            outputStreamWriter.append(("symmetry_swing_duration_walking = " + swingRatio +"\n"));

            // Extreme points of the shifted profile, each as a Pos (index) and Val pair, followed
            // by the three 100-point shifted curves.
            outputStreamWriter.append(("PosMax1Shifted = " + shiftedStartIndex +"\n"));
            outputStreamWriter.append(("ValMax1Shifted = " + shiftedStartValue +"\n"));
            outputStreamWriter.append(("PosMin1Shifted = " + shiftedFirstMinIndex +"\n"));
            outputStreamWriter.append(("ValMin1Shifted = " + shiftedFirstMinValue +"\n"));
            outputStreamWriter.append(("PosMax2Shifted = " + shiftedPeakIndex +"\n"));
            outputStreamWriter.append(("ValMax2Shifted = " + shiftedPeakValue +"\n"));
            outputStreamWriter.append(("PosMin2Shifted = " + shiftedSecondMinIndex +"\n"));
            outputStreamWriter.append(("ValMin2Shifted = " + shiftedSecondMinValue +"\n"));
            outputStreamWriter.append(("PosMax3Shifted = " + shiftedEndIndex +"\n"));
            outputStreamWriter.append(("ValMax3Shifted = " + shiftedEndValue +"\n"));
            outputStreamWriter.append(("TOTAvgAccCurvePlusStdShifted = " + saveData[0] +"\n"));
            outputStreamWriter.append(("TOTAvgAccCurveShifted = " + saveData[1] +"\n"));
            outputStreamWriter.append(("TOTAvgAccCurveMinusStdShifted = " + saveData[2] +"\n"));
            // Same layout for the mid-step profile; several values written earlier, such as the
            // gradients and maximum deviations, are repeated here from the same source fields.
            outputStreamWriter.append(("MPosMin1 = " + midStartIndex +"\n"));
            outputStreamWriter.append(("MValMin1 = " + midStartValue +"\n"));
            outputStreamWriter.append(("MPosMax1 = " + midFirstPeakIndex +"\n"));
            outputStreamWriter.append(("MValMax1 = " + midFirstPeakValue +"\n"));
            outputStreamWriter.append(("MPosMin2 = " + midMinIndex +"\n"));
            outputStreamWriter.append(("MValMin2 = " + midMinValue +"\n"));
            outputStreamWriter.append(("MPosMax2 = " + midSecondPeakIndex +"\n"));
            outputStreamWriter.append(("MValMax2 = " + midSecondPeakValue +"\n"));
            outputStreamWriter.append(("MPosMin3 = " + midEndIndex +"\n"));
            outputStreamWriter.append(("MValMin3 = " + midEndValue +"\n"));
            outputStreamWriter.append(("Acc_Gap = " + midPeakDifference +"\n"));
            outputStreamWriter.append(("Max_Var_Right = " + midEarlyMaxDeviation +"\n"));
            outputStreamWriter.append(("Max_Var_Left = " + midLateMaxDeviation +"\n"));
            outputStreamWriter.append(("UpperPointNarrowRight = " + midEarlyUpperValue +"\n"));
            outputStreamWriter.append(("LowerPointNarrowRight = " + midEarlyLowerValue +"\n"));
            outputStreamWriter.append(("PositionNarrowRight = " + midEarlyDeviationIndex +"\n"));
            outputStreamWriter.append(("UpperPointNarrowLeft = " + midLateUpperValue +"\n"));
            outputStreamWriter.append(("LowerPointNarrowLeft = " + midLateLowerValue +"\n"));
            outputStreamWriter.append(("PositionNarrowLeft = " + midLateDeviationIndex +"\n"));
            outputStreamWriter.append(("Acc_Gradient_Right = " + midStartSlope +"\n"));
            outputStreamWriter.append(("Acc_Gradient_Left = " + midRiseSlope +"\n"));
            outputStreamWriter.append(("Dec_Gradient_Right = " + midFallSlope +"\n"));
            outputStreamWriter.append(("Dec_Gradient_Left = " + midEndSlope +"\n"));
            outputStreamWriter.append(("TOTMAvgAccCurvePlusStd = " + saveData[3] +"\n"));
            outputStreamWriter.append(("TOTMAvgAccCurve = " + saveData[4] +"\n"));
            outputStreamWriter.append(("TOTMAvgAccCurveMinusStd = " + saveData[5] +"\n"));
            // Static angles come from the pre-filter average computed before peak detection; the
            // Tilt, Obliquity and Rotation blocks use the angle Y, Z and X results respectively.
            outputStreamWriter.append(("StaticAngleTilt = " + staticAngleTilt +"\n"));
            outputStreamWriter.append(("StaticAngleObliquity = " + staticAngleObliquity +"\n"));
            outputStreamWriter.append(("ValMaxTilt = " + angleYMax +"\n"));
            outputStreamWriter.append(("ValMinTilt = " + angleYMin +"\n"));
            outputStreamWriter.append(("RangeTilt = " + angleYRange +"\n"));
            outputStreamWriter.append(("TOTAvgTiltCurveR = " + saveData[6] +"\n"));
            outputStreamWriter.append(("TOTAvgTiltCurveL = " + saveData[7] +"\n"));
            outputStreamWriter.append(("ValMaxObliquity = " + angleZMax +"\n"));
            outputStreamWriter.append(("ValMinObliquity = " + angleZMin +"\n"));
            outputStreamWriter.append(("RangeObliquity = " + angleZRange +"\n"));
            outputStreamWriter.append(("TOTAvgObliquityCurveR = " + saveData[8] +"\n"));
            outputStreamWriter.append(("TOTAvgObliquityCurveL = " + saveData[9] +"\n"));
            outputStreamWriter.append(("ValMaxRotation = " + angleXMax +"\n"));
            outputStreamWriter.append(("ValMinRotation = " + angleXMin +"\n"));
            outputStreamWriter.append(("RangeRotation = " + angleXRange +"\n"));
            outputStreamWriter.append(("TOTAvgRotationCurveR = " + saveData[10] +"\n"));
            outputStreamWriter.append(("TOTAvgRotationCurveL = " + saveData[11]+"\n"));

            // Closing the writer flushes its buffered text to outStream before the stream itself
            // is flushed and closed.
            outputStreamWriter.close();
            outStream.flush();
            outStream.close();

            // Splits the timestamp at its first space: for "D 14.30.05" dateWalk is "D" and
            // timeWalk becomes "14:30:05" once dots are replaced. Without a space indexOf gives -1
            // and substring(0, -1) throws, so the generic catch logs Error_02 after the file is
            // already written; no record is queued and message 6 is not sent.
            String dateWalk = dateTimeExamination.substring(0, dateTimeExamination.indexOf(' '));

            String timeWalk = dateTimeExamination.substring(dateTimeExamination.indexOf(' ')+1);
            timeWalk = timeWalk.replace(".", ":");

            ExamRecord examRecord;
            // Fixed record values: folder Walk, path /WalkL5, empty exam type, ip -1, term send
            // and weight 1.
            String ip = "-1";
            String term = "send";
            String folderdb = "Walk";
            String examtype = "";
            String pathdb = "/WalkL5";
            int weight = 1;

            // The record points at the file just written by name and absolute path, with every
            // numeric field passed as a string.
            examRecord = new ExamRecord(file.getName(),
                    file.getAbsolutePath(),
                    dateWalk,
                    timeWalk,
                    String.valueOf(SharedState.durationSeconds),
                    String.valueOf(sharedTrialType),
                    String.valueOf(idPatientGlob),
                    String.valueOf(sharedSessionId),
                    folderdb,
                    examtype,
                    pathdb,
                    ip,
                    term,
                    weight);
            new UploadQueue(context, examRecord).uploadFiles();

            // Sent only after the file is written and the record handed to UploadQueue, with what
            // and arg1 both 6.
            LiveWalkChart.MyHandler.obtainMessage(6, 6, -1, "").sendToTarget();

            Log.d("clsWalkL5_mag", "END CREATION RESULT FILE ANALYSIS");

        } catch (IOException e) {
            // Covers creating or writing the file; the failure is only logged and no message
            // reaches the handler.
            Log.e("clsWalkL5_mag", "Error_01: " + e);


        } catch (Exception e) {
            // Any other exception, such as a curve shorter than 100 entries or a timestamp without
            // a space, is likewise only logged.
            Log.e("clsWalkL5_mag", "Error_02: " + e);
        }

    }
}
