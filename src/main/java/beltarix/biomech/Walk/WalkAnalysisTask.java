/*
 * Turns one recorded walk into gait results on a background thread. The raw accelerometer and
 * gyroscope samples in BandFilterOutputs' static arrays are converted to physical units according
 * to the sensor model, static tilt and obliquity are taken from early samples, and the signals are
 * filtered and zero-centred. The PeakAnalyzer steps then run in a fixed order, each working on
 * PeakAnalyzer's shared static state. Success or failure goes to LiveWalkChart's handler, the
 * metrics and 100-point curves go to a text file, and that file is queued for upload as an
 * ExamRecord. The sample arrays must be filled before start() and are rewritten in place.
 */
package beltarix.biomech.Walk;

import app.ecg.analysis.BandFilterOutputs;
import app.ecg.analysis.IirFilterDesign;
import app.ecg.analysis.PeakAnalyzer;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * A Thread subclass, so the work in run() happens off the caller's thread once start() is called;
 * each instance handles one session's recording.
 */
public class WalkAnalysisTask extends Thread {
    /**
     * Used for preferences, the telephony service, the content resolver and the upload queue.
     */
    Context context;
    Integer sessionId;
    float staticTilt;
    float staticObliquity;
    /**
     * Set to 0 by the constructor and not changed here, so the ExamRecord always receives "0" as
     * the exam number.
     */
    int walkIndex;
    /**
     * Filled in during run() from the telephony service, the secure settings or "0", and kept on
     * the instance; it is not part of the ExamRecord built here.
     */
    public String deviceId;
    public String deviceModel;
    public String osVersion;

    /**
     * Copied from BandFilterOutputs at the start of run(); it sets the length of the two-second
     * window used for the mean offsets.
     */
    double sampleRate;

    /**
     * Twelve bracketed, comma-separated text lists of 100 curve values each, built after the
     * analysis and written into the result file.
     */
    String[] curveStrings;

    /**
     * Only stores the inputs and zeroes the angle fields; all analysis happens in run().
     */
    WalkAnalysisTask(Context context, int sessionId){
        this.staticTilt = 0;
        this.staticObliquity = 0;
        this.walkIndex = 0;
        this.context = context;
        this.sessionId = sessionId;
    }

    /**
     * Steps run in this order: unit conversion, sign flips, static angles, filtering, magnitude,
     * offset removal, analysis chain, result message, result file, upload. Each step reads the
     * previous step's output from the shared static arrays, so reordering them changes the
     * results.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void run() {
        // Raises the priority of this analysis thread only, not of the thread that started it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sampleRate = BandFilterOutputs.sampleRate;
        Time now = new Time();
        now.setToNow();
        // Defaults to an empty string; it is used in the file name and is later split at its first
        // space into date and time.
        String walkDateTime = prefs.getString("walkDateTime", "");

        //scale raw sensor data
        if ((BandFilterOutputs.sensorModel.equalsIgnoreCase("L2SensB")) ||
                (BandFilterOutputs.sensorModel.equalsIgnoreCase("LA032.04-adaptation") )) {
            // These starting values are kept when a range setting matches no case, so an unknown
            // setting is scaled like setting 0.
            float scaleRangeA = 0.8f;
            float scaleGyroA = 0.9708738f;

            switch (BandFilterOutputs.accelRangeSetting) {
                case 0:
                    scaleRangeA = 0.8f;
                    break;
                case 1:
                    scaleRangeA = 0.2f;
                    break;
            }

            switch (BandFilterOutputs.gyroRangeSetting) {
                case 0:
                    scaleGyroA = 0.9708738f;
                    break;
                case 1:
                    scaleGyroA = 3.883495f;
                    break;
            }

            // All six channels are indexed by the length of accelX, so every array must be at
            // least that long.
            for (int i = 0; i < BandFilterOutputs.accelX.length; i++) {
                // Each raw count is multiplied by a fixed factor and by 9.81 divided by the range
                // factor; for example, at setting 0 a raw 100 gives 100 × 0.00322265625 × 12.2625
                // ≈ 3.95.
                BandFilterOutputs.accelX[i] = (float) ((BandFilterOutputs.accelX[i] * 0.00322265625) *
                        (9.81 / scaleRangeA));
                BandFilterOutputs.accelY[i] = (float) ((BandFilterOutputs.accelY[i] * 0.00322265625) *
                        (9.81 / scaleRangeA));
                BandFilterOutputs.accelZ[i] = (float) ((BandFilterOutputs.accelZ[i] * 0.00322265625) *
                        (9.81 / scaleRangeA));

                // Gyro channels are only multiplied by the range factor; at setting 1 the factor
                // is four times the setting-0 factor.
                BandFilterOutputs.gyroX[i] = BandFilterOutputs.gyroX[i] * scaleGyroA;
                BandFilterOutputs.gyroY[i] = BandFilterOutputs.gyroY[i] * scaleGyroA;
                BandFilterOutputs.gyroZ[i] = BandFilterOutputs.gyroZ[i] * scaleGyroA;

                // Swaps the gyro axes after scaling: the new X is the old Y negated, the new Y is
                // the old X negated, and Z is negated. The temporary c keeps the old X before it
                // is overwritten.
                float c = (-1) * BandFilterOutputs.gyroX[i];
                BandFilterOutputs.gyroX[i] = (-1) * BandFilterOutputs.gyroY[i];
                BandFilterOutputs.gyroY[i] = c;
                BandFilterOutputs.gyroZ[i] = (-1) * BandFilterOutputs.gyroZ[i];
            }
        }

        // This branch and the one above match different model strings, so at most one runs; for
        // any other model the samples stay unscaled.
        if (BandFilterOutputs.sensorModel.equalsIgnoreCase("LA032.04-16bit")) {
            float scaleRange = 16384;
            float scaleGyro = 131;

            // Each higher setting halves the divisor, from 16384 down to 2048; an unmatched
            // setting keeps the setting-0 divisor.
            switch (BandFilterOutputs.accelRangeSetting) {
                case 0:
                    scaleRange = 16384;
                    break;
                case 1:
                    scaleRange = 8192;
                    break;
                case 2:
                    scaleRange = 4096;
                    break;
                case 3:
                    scaleRange = 2048;
                    break;
            }

            switch (BandFilterOutputs.gyroRangeSetting) {
                case 0:
                    scaleGyro = 131;
                    break;
                case 1:
                    scaleGyro = 65.5f;
                    break;
                case 2:
                    scaleGyro = 32.8f;
                    break;
                case 3:
                    scaleGyro = 16.4f;
                    break;
            }

            // Each value is first read as an unsigned 16-bit count and turned into a signed one,
            // and only then scaled.
            for (int i = 0; i < BandFilterOutputs.accelX.length; i++) {
                // Values of 32768 or more are shifted down by 65536, so 65535 becomes -1 and 40000
                // becomes -25536.
                if (BandFilterOutputs.accelX[i] >= 32768)
                    BandFilterOutputs.accelX[i] = BandFilterOutputs.accelX[i] - 65536;
                if (BandFilterOutputs.accelY[i] >= 32768)
                    BandFilterOutputs.accelY[i] = BandFilterOutputs.accelY[i] - 65536;
                if (BandFilterOutputs.accelZ[i] >= 32768)
                    BandFilterOutputs.accelZ[i] = BandFilterOutputs.accelZ[i] - 65536;

                if (BandFilterOutputs.gyroX[i] >= 32768)
                    BandFilterOutputs.gyroX[i] = BandFilterOutputs.gyroX[i] - 65536;
                if (BandFilterOutputs.gyroY[i] >= 32768)
                    BandFilterOutputs.gyroY[i] = BandFilterOutputs.gyroY[i] - 65536;
                if (BandFilterOutputs.gyroZ[i] >= 32768)
                    BandFilterOutputs.gyroZ[i] = BandFilterOutputs.gyroZ[i] - 65536;

                // The magnetometer channels get only the sign conversion and are not scaled.
                if (BandFilterOutputs.magX[i] >= 32768)
                    BandFilterOutputs.magX[i] = BandFilterOutputs.magX[i] - 65536;
                if (BandFilterOutputs.magY[i] >= 32768)
                    BandFilterOutputs.magY[i] = BandFilterOutputs.magY[i] - 65536;
                if (BandFilterOutputs.gyroZ[i] >= 32768)
                    BandFilterOutputs.gyroZ[i] = BandFilterOutputs.gyroZ[i] - 65536;


                // Signed count × 9.81 / divisor; for example, -25536 at setting 0 gives about
                // -15.29.
                BandFilterOutputs.accelX[i] = (float) (BandFilterOutputs.accelX[i] * 9.81 / scaleRange);
                BandFilterOutputs.accelY[i] = (float) (BandFilterOutputs.accelY[i] * 9.81 / scaleRange);
                BandFilterOutputs.accelZ[i] = (float) (BandFilterOutputs.accelZ[i] * 9.81 / scaleRange);

                // Gyro counts are divided by the range divisor; for example, 262 at setting 0
                // gives 2.0.
                BandFilterOutputs.gyroX[i] = BandFilterOutputs.gyroX[i] / scaleGyro;
                BandFilterOutputs.gyroY[i] = BandFilterOutputs.gyroY[i] / scaleGyro;
                BandFilterOutputs.gyroZ[i] = BandFilterOutputs.gyroZ[i] / scaleGyro;
            }
        }

        // Runs for every sensor model, including unmatched ones, and inverts Y and Z after any
        // scaling, so the static angles and the filter see the flipped signs.
        for (int i = 0; i < BandFilterOutputs.accelZ.length; i++) {
            BandFilterOutputs.accelY[i] = BandFilterOutputs.accelY[i] * -1;
            BandFilterOutputs.accelZ[i] = BandFilterOutputs.accelZ[i] * -1;
        }

        // Reset before the sums, so a reused instance does not carry over earlier values.
        staticTilt = 0;
        staticObliquity = 0;
        // Averages samples 50 through 249, which are still unfiltered, so the recording needs at
        // least 250 samples. Obliquity uses the X and Y accelerations and tilt uses X and Z.
        for (int i = 50; i < 250; i++) {
            staticObliquity += PeakAnalyzer.angleInDegrees(
                    BandFilterOutputs.accelX[i], BandFilterOutputs.accelY[i]);
            staticTilt += PeakAnalyzer.inclinationInDegrees(
                    BandFilterOutputs.accelX[i], BandFilterOutputs.accelZ[i]);
        }
        // Divides by 200, the number of samples summed in the loop above.
        staticTilt /= 200;
        staticObliquity /= 200;

        // All six signal channels are handed over together, with the sample rate; the magnitude
        // and mean steps below read these same arrays afterwards.
        IirFilterDesign.filterSixChannels(4, 6,
                BandFilterOutputs.sampleRate, BandFilterOutputs.accelX, BandFilterOutputs.accelY,
                BandFilterOutputs.accelZ, BandFilterOutputs.gyroX, BandFilterOutputs.gyroY,
                BandFilterOutputs.gyroZ);

        // The magnitude is taken per sample from the three acceleration channels, so a sample of
        // (3, 4, 0) gives 5.
        PeakAnalyzer.accelMagnitude = new float[BandFilterOutputs.sampleCount +1];
        for (int i = 0; i < BandFilterOutputs.accelX.length; i++) {
            PeakAnalyzer.accelMagnitude[i] = (float) Math.sqrt(
                    Math.pow(BandFilterOutputs.accelX[i], 2) +
                            Math.pow(BandFilterOutputs.accelY[i], 2) +
                            Math.pow(BandFilterOutputs.accelZ[i], 2));
        }

        // The means are shared static fields in PeakAnalyzer, so they are reset here before the
        // sums.
        PeakAnalyzer.meanAccelMagnitude = 0;
        PeakAnalyzer.meanAccelX = 0;
        PeakAnalyzer.meanAccelY = 0;
        PeakAnalyzer.meanAccelZ = 0;
        PeakAnalyzer.meanGyroX = 0;
        PeakAnalyzer.meanGyroY = 0;
        PeakAnalyzer.meanGyroZ = 0;

        // Counts the samples actually summed, which serves as the divisor for every mean.
        int accNum = 0;
        // Covers the first 2 × sampleRate samples, for example 200 samples at a rate of 100; if
        // the rate is zero or less, accNum stays 0 and the divisions below get a zero divisor.
        for (int i = 0; i < sampleRate * 2; i++) {
            PeakAnalyzer.meanAccelMagnitude += PeakAnalyzer.accelMagnitude[i];
            PeakAnalyzer.meanAccelX += BandFilterOutputs.accelX[i];
            PeakAnalyzer.meanAccelY += BandFilterOutputs.accelY[i];
            PeakAnalyzer.meanAccelZ += BandFilterOutputs.accelZ[i];
            PeakAnalyzer.meanGyroX += BandFilterOutputs.gyroX[i];
            PeakAnalyzer.meanGyroY += BandFilterOutputs.gyroY[i];
            PeakAnalyzer.meanGyroZ += BandFilterOutputs.gyroZ[i];
            accNum += 1;
        }
        // Each mean uses the same count, so all seven channels share one window.
        PeakAnalyzer.meanAccelMagnitude /= accNum;
        PeakAnalyzer.meanAccelX /= accNum;
        PeakAnalyzer.meanAccelY /= accNum;
        PeakAnalyzer.meanAccelZ /= accNum;
        PeakAnalyzer.meanGyroX /= accNum;
        PeakAnalyzer.meanGyroY /= accNum;
        PeakAnalyzer.meanGyroZ /= accNum;

        // Subtracts the window means from the whole recording so each channel, and the magnitude,
        // is centred near zero during those first seconds before peak detection starts.
        for (int i = 0; i < BandFilterOutputs.accelX.length; i++) {
            BandFilterOutputs.accelX[i] -= PeakAnalyzer.meanAccelX;
            BandFilterOutputs.accelY[i] -= PeakAnalyzer.meanAccelY;
            BandFilterOutputs.accelZ[i] -= PeakAnalyzer.meanAccelZ;
            PeakAnalyzer.accelMagnitude[i] -= PeakAnalyzer.meanAccelMagnitude;
            BandFilterOutputs.gyroX[i] -= PeakAnalyzer.meanGyroX;
            BandFilterOutputs.gyroY[i] -= PeakAnalyzer.meanGyroY;
            BandFilterOutputs.gyroZ[i] -= PeakAnalyzer.meanGyroZ;
        }

        //detectPeaks
        //gyroPeaksA1
        boolean gyroPeaksA1 = PeakAnalyzer.detectPeaksWithGyro((int) sampleRate);

        //elabObliquity
        boolean elabObliquity = PeakAnalyzer.selectRegularSteps();

        //sort_simple_diff_min
        boolean sort_simple_diff_min = PeakAnalyzer.findSegmentStarts();

        //scanGyroPeaks
        boolean scanGyroPeaks = PeakAnalyzer.splitSegments();

        //scanAccPeaks
        boolean scanAccPeaks = PeakAnalyzer.findBoutEndCandidates();

        //scanningPeaks
        boolean scanningPeaks = PeakAnalyzer.collectBoutEnds();

        //windowAccStats
        boolean windowAccStats = PeakAnalyzer.collectBoutSteps();

        //windowGyroStats
        boolean windowGyroStats = PeakAnalyzer.collectBoutValleys();

        //createFSkeletons_simple_diff
        boolean createFSkeletons_simple_diff = PeakAnalyzer.classifyBoutSides();

        //estractOptimumF
        boolean estractOptimumF = PeakAnalyzer.integrateAngles();

        //sobel_diff
        boolean sobel_diff = PeakAnalyzer.splitStepsByFoot();

        //histoTicks
        boolean histoTicks = PeakAnalyzer.findMidStepValleys();

        //histoBuckets
        boolean histoBuckets = PeakAnalyzer.computeBandPowers();

        //histoPeaks
        boolean histoPeaks = PeakAnalyzer.computeGaitPhases();

        //filterPeaks
        boolean filterPeaks = PeakAnalyzer.computeMidStepProfile();

        //maxHisto1
        boolean maxHisto1 = PeakAnalyzer.computeRightStepProfile();

        //maxHisto2
        boolean maxHisto2 = PeakAnalyzer.computeShiftedProfile();

        //maxHisto3
        boolean maxHisto3 = PeakAnalyzer.computeRightAngleProfiles();

        //maxHisto4
        boolean maxHisto4 = PeakAnalyzer.computeAngleProfiles();

        // Each analysis step was called as its own statement, so every step ran even if an earlier
        // one returned false; only this combined test depends on all the results.
        if ((gyroPeaksA1) && (elabObliquity) && (sort_simple_diff_min) && (scanGyroPeaks) &&
                (scanAccPeaks) && (scanningPeaks) && (windowAccStats) && (windowGyroStats) &&
                (createFSkeletons_simple_diff) && (estractOptimumF) && (sobel_diff) &&
                (histoTicks) && (histoBuckets) && (histoPeaks) && (filterPeaks) &&
                (maxHisto1) && (maxHisto2) && (maxHisto3) && (maxHisto4)) {
            // Message 7 means every step succeeded; message 8 below means at least one failed. The
            // result file is written in both cases.
            LiveWalkChart.MyHandler.obtainMessage(7, 8, -1, "").sendToTarget();
        } else {
            LiveWalkChart.MyHandler.obtainMessage(8, 8, -1, "").sendToTarget();
        }

        try {
            // Each list starts with "[" and grows by string concatenation inside the loop.
            curveStrings = new String[12];
            curveStrings[0] = "[";
            curveStrings[1] = "[";
            curveStrings[2] = "[";
            curveStrings[3] = "[";
            curveStrings[4] = "[";
            curveStrings[5] = "[";
            curveStrings[6] = "[";
            curveStrings[7] = "[";
            curveStrings[8] = "[";
            curveStrings[9] = "[";
            curveStrings[10] = "[";
            curveStrings[11] = "[";
            // Reads indices 0 to 99 of every curve array, so each must hold at least 100 values; a
            // shorter array throws and skips the file and the upload.
            for (int i = 0; i < 100; i++) {
                // Locale.US keeps the decimal point as "." so it cannot clash with the ","
                // separator; 1.234 is written as 1.23 and -0.5 as -0.50.
                curveStrings[0] += String.format(Locale.US, "%.2f", PeakAnalyzer.shiftedUpperCurve[i]);
                curveStrings[1] += String.format(Locale.US, "%.2f", PeakAnalyzer.shiftedMeanCurve[i]);
                curveStrings[2] += String.format(Locale.US, "%.2f", PeakAnalyzer.shiftedLowerCurve[i]);
                curveStrings[3] += String.format(Locale.US, "%.2f", PeakAnalyzer.midUpperCurve[i]);
                curveStrings[4] += String.format(Locale.US, "%.2f", PeakAnalyzer.midMeanCurve[i]);
                curveStrings[5] += String.format(Locale.US, "%.2f", PeakAnalyzer.midLowerCurve[i]);
                curveStrings[6] += String.format(Locale.US, "%.2f", PeakAnalyzer.rightMeanAngleY[i]);
                curveStrings[7] += String.format(Locale.US, "%.2f", PeakAnalyzer.leftMeanAngleY[i]);
                curveStrings[8] += String.format(Locale.US, "%.2f", PeakAnalyzer.rightMeanAngleZ[i]);
                curveStrings[9] += String.format(Locale.US, "%.2f", PeakAnalyzer.leftMeanAngleZ[i]);
                curveStrings[10] += String.format(Locale.US, "%.2f", PeakAnalyzer.rightMeanAngleX[i]);
                curveStrings[11] += String.format(Locale.US, "%.2f", PeakAnalyzer.leftMeanAngleX[i]);
                // Adds a comma after every value except the hundredth, so the lists have no
                // trailing comma.
                if (i != 99) {
                    curveStrings[0] += ",";
                    curveStrings[1] += ",";
                    curveStrings[2] += ",";
                    curveStrings[3] += ",";
                    curveStrings[4] += ",";
                    curveStrings[5] += ",";
                    curveStrings[6] += ",";
                    curveStrings[7] += ",";
                    curveStrings[8] += ",";
                    curveStrings[9] += ",";
                    curveStrings[10] += ",";
                    curveStrings[11] += ",";
                }
            }
            // Closing brackets turn each list into the form [a,b,...] used by the curve keys in
            // the file.
            curveStrings[0] += "]";
            curveStrings[1] += "]";
            curveStrings[2] += "]";
            curveStrings[3] += "]";
            curveStrings[4] += "]";
            curveStrings[5] += "]";
            curveStrings[6] += "]";
            curveStrings[7] += "]";
            curveStrings[8] += "]";
            curveStrings[9] += "]";
            curveStrings[10] += "]";
            curveStrings[11] += "]";

            // write Analysis results on File
            String vStr = "";
            // -1 is written when no user id is stored.
            int userId = prefs.getInt("userId", -1);

            StorageDirectories dirs = new StorageDirectories();
            // The result file goes into the walk results directory, which is created first if it
            // is missing.
            File dir = dirs.ensureDirectory(dirs.getWalkL5Directory());
            // The file name is also kept in GaitReport's static field; for example, walkDateTime
            // "x 10.30" with user 7 gives "Walk_Result_x 10.30 7.txt".
            GaitReport.sectionSubtitle = "Walk_Result_" + walkDateTime + " " + userId + ".txt";

            File file = new File(dir, GaitReport.sectionSubtitle);

            // Opening the stream creates the file or truncates an existing one of the same name.
            FileOutputStream fOutput = new FileOutputStream(file);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOutput);
            // The first line is a "|"-separated header with date and time, duration, user and
            // session; every later line is "key = value".
            vStr = walkDateTime + "|";
            vStr += "Duration = " + SharedState.durationSeconds + "|";
            vStr += "UserID = " + userId + "|";
            vStr += "SessionID = " + sessionId;
            myOutWriter.append(vStr + "\n");
            // Metrics are written as plain string concatenation, so floats use Java's default text
            // form rather than the two-decimal format of the curves.
            vStr = "Number_step_right_walking = " + PeakAnalyzer.rightStepTotal + "\n";
            vStr += "Number_step_left_walking = " + PeakAnalyzer.leftStepTotal + "\n";
            vStr += "Speed = " + PeakAnalyzer.walkingSpeed + "\n";
            vStr += "cadence_walking = " + PeakAnalyzer.cadence + "\n";
            vStr += "Stride_length_avg = " + PeakAnalyzer.strideLength + "\n";
            vStr += "Stride_Height_perc = " + PeakAnalyzer.strideHeightPercent + "\n";
            // Averages the left and right stride durations and divides by 2.0F, so the sum is done
            // in float.
            vStr += "Stride_duration_avg = " + (PeakAnalyzer.meanLeftStrideTime + PeakAnalyzer.meanRightStrideTime) / 2.0F + "\n";
            // The stance and swing averages are computed the same way as the stride duration, and
            // the per-side values are also written below.
            vStr += "stance_walking_avg_perc = " + (PeakAnalyzer.leftStancePercent + PeakAnalyzer.rightStancePercent) / 2.0F + "\n";
            vStr += "swing_walking_avg_perc = " + (PeakAnalyzer.leftSwingPercent + PeakAnalyzer.rightSwingPercent) / 2.0F + "\n";
            vStr += "double_support_walking_avg_perc = " + PeakAnalyzer.loadingPercent + "\n";
            vStr += "single_support_walking_avg_perc = " + PeakAnalyzer.unloadingPercent + "\n";
            vStr += "Step_Length_L_avg = " + PeakAnalyzer.meanLeftStepLength + "\n";
            vStr += "Step_Length_L_avg_perc = " + PeakAnalyzer.leftStridePercent + "\n";
            vStr += "Step_Length_R_avg = " + PeakAnalyzer.meanRightStepLength + "\n";
            vStr += "Step_Length_R_avg_perc = " + PeakAnalyzer.rightStridePercent + "\n";
            vStr += "Step_duration_left_avg = " + PeakAnalyzer.meanLeftStepTime + "\n";
            vStr += "perc_left_walking_avg = " + PeakAnalyzer.leftStepTimePercent + "\n";
            vStr += "Step_duration_right_avg = " + PeakAnalyzer.meanRightStepTime + "\n";
            vStr += "perc_right_walking_avg = " + PeakAnalyzer.rightStepTimePercent + "\n";
            vStr += "stance_left_walking_avg_perc = " + PeakAnalyzer.leftStancePercent + "\n";
            vStr += "stance_right_walking_avg_perc = " + PeakAnalyzer.rightStancePercent + "\n";
            vStr += "swing_left_walking_avg_perc = " + PeakAnalyzer.leftSwingPercent + "\n";
            vStr += "swing_right_walking_avg_perc = " + PeakAnalyzer.rightSwingPercent + "\n";
            vStr += "Variability_Walking_L_perc = " + PeakAnalyzer.leftStrideTimeVariation + "\n";
            vStr += "Variability_Walking_R_perc = " + PeakAnalyzer.rightStrideTimeVariation + "\n";
            vStr += "MaxVarL = " + PeakAnalyzer.midLateMaxDeviation + "\n";
            vStr += "MaxVarR = " + PeakAnalyzer.midEarlyMaxDeviation + "\n";
            vStr += "Acc_Gradient_Left = " + PeakAnalyzer.midRiseSlope + "\n";
            vStr += "Acc_Gradient_Right = " + PeakAnalyzer.midStartSlope + "\n";
            vStr += "Dec_Gradient_Left = " + PeakAnalyzer.midEndSlope + "\n";
            vStr += "Dec_Gradient_Right = " + PeakAnalyzer.midFallSlope + "\n";
            vStr += "symmetry_swing_duration_walking = " + PeakAnalyzer.swingRatio + "\n";
            vStr += "PosMax1Shifted = " + PeakAnalyzer.shiftedStartIndex + "\n";
            vStr += "ValMax1Shifted = " + PeakAnalyzer.shiftedStartValue + "\n";
            vStr += "PosMin1Shifted = " + PeakAnalyzer.shiftedFirstMinIndex + "\n";
            vStr += "ValMin1Shifted = " + PeakAnalyzer.shiftedFirstMinValue + "\n";
            vStr += "PosMax2Shifted = " + PeakAnalyzer.shiftedPeakIndex + "\n";
            vStr += "ValMax2Shifted = " + PeakAnalyzer.shiftedPeakValue + "\n";
            vStr += "PosMin2Shifted = " + PeakAnalyzer.shiftedSecondMinIndex + "\n";
            vStr += "ValMin2Shifted = " + PeakAnalyzer.shiftedSecondMinValue + "\n";
            vStr += "PosMax3Shifted = " + PeakAnalyzer.shiftedEndIndex + "\n";
            vStr += "ValMax3Shifted = " + PeakAnalyzer.shiftedEndValue + "\n";
            // The shifted-profile curves and their turning points come from the analysis chain;
            // the order of the keys is the order of the file.
            vStr += "TOTAvgAccCurvePlusStdShifted = " + curveStrings[0] + "\n";
            vStr += "TOTAvgAccCurveShifted = " + curveStrings[1] + "\n";
            vStr += "TOTAvgAccCurveMinusStdShifted = " + curveStrings[2] + "\n";
            vStr += "MPosMin1 = " + PeakAnalyzer.midStartIndex + "\n";
            vStr += "MValMin1 = " + PeakAnalyzer.midStartValue + "\n";
            vStr += "MPosMax1 = " + PeakAnalyzer.midFirstPeakIndex + "\n";
            vStr += "MValMax1 = " + PeakAnalyzer.midFirstPeakValue + "\n";
            vStr += "MPosMin2 = " + PeakAnalyzer.midMinIndex + "\n";
            vStr += "MValMin2 = " + PeakAnalyzer.midMinValue + "\n";
            vStr += "MPosMax2 = " + PeakAnalyzer.midSecondPeakIndex + "\n";
            vStr += "MValMax2 = " + PeakAnalyzer.midSecondPeakValue + "\n";
            vStr += "MPosMin3 = " + PeakAnalyzer.midEndIndex + "\n";
            vStr += "MValMin3 = " + PeakAnalyzer.midEndValue + "\n";
            vStr += "Acc_Gap = " + PeakAnalyzer.midPeakDifference + "\n";
            vStr += "Max_Var_Right = " + PeakAnalyzer.midEarlyMaxDeviation + "\n";
            vStr += "Max_Var_Left = " + PeakAnalyzer.midLateMaxDeviation + "\n";
            vStr += "UpperPointNarrowRight = " + PeakAnalyzer.midEarlyUpperValue + "\n";
            vStr += "LowerPointNarrowRight = " + PeakAnalyzer.midEarlyLowerValue + "\n";
            vStr += "PositionNarrowRight = " + PeakAnalyzer.midEarlyDeviationIndex + "\n";
            vStr += "UpperPointNarrowLeft = " + PeakAnalyzer.midLateUpperValue + "\n";
            vStr += "LowerPointNarrowLeft = " + PeakAnalyzer.midLateLowerValue + "\n";
            vStr += "PositionNarrowLeft = " + PeakAnalyzer.midLateDeviationIndex + "\n";
            vStr += "Acc_Gradient_Right = " + PeakAnalyzer.midStartSlope + "\n";
            vStr += "Acc_Gradient_Left = " + PeakAnalyzer.midRiseSlope + "\n";
            vStr += "Dec_Gradient_Right = " + PeakAnalyzer.midFallSlope + "\n";
            vStr += "Dec_Gradient_Left = " + PeakAnalyzer.midEndSlope + "\n";
            vStr += "TOTMAvgAccCurvePlusStd = " + curveStrings[3] + "\n";
            vStr += "TOTMAvgAccCurve = " + curveStrings[4] + "\n";
            vStr += "TOTMAvgAccCurveMinusStd = " + curveStrings[5] + "\n";
            // The static angles computed earlier in this method are written next to the dynamic
            // angle ranges and the left and right average curves.
            vStr += "StaticAngleTilt = " + staticTilt + "\n";
            vStr += "StaticAngleObliquity = " + staticObliquity + "\n";
            vStr += "ValMaxTilt = " + PeakAnalyzer.angleYMax + "\n";
            vStr += "ValMinTilt = " + PeakAnalyzer.angleYMin + "\n";
            vStr += "RangeTilt = " + PeakAnalyzer.angleYRange + "\n";
            vStr += "TOTAvgTiltCurveR = " + curveStrings[6] + "\n";
            vStr += "TOTAvgTiltCurveL = " + curveStrings[7] + "\n";
            vStr += "ValMaxObliquity = " + PeakAnalyzer.angleZMax + "\n";
            vStr += "ValMinObliquity = " + PeakAnalyzer.angleZMin + "\n";
            vStr += "RangeObliquity = " + PeakAnalyzer.angleZRange + "\n";
            vStr += "TOTAvgObliquityCurveR = " + curveStrings[8] + "\n";
            vStr += "TOTAvgObliquityCurveL = " + curveStrings[9] + "\n";
            vStr += "ValMaxRotation = " + PeakAnalyzer.angleXMax + "\n";
            vStr += "ValMinRotation = " + PeakAnalyzer.angleXMin + "\n";
            vStr += "RangeRotation = " + PeakAnalyzer.angleXRange + "\n";
            vStr += "TOTAvgRotationCurveR = " + curveStrings[10] + "\n";
            vStr += "TOTAvgRotationCurveL = " + curveStrings[11];


            // Closing the writer flushes the buffered text to the file before it is handed to the
            // upload queue.
            myOutWriter.append(vStr + "\n");
            myOutWriter.close();

            fOutput.flush();
            fOutput.close();

            try {
                // On devices where this call throws SecurityException, the id becomes "0"; when it
                // returns null, the secure ANDROID_ID is used instead.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if ((telephonyManager.getDeviceId()) != null) {
                    deviceId = telephonyManager.getDeviceId();
                } else {
                    deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                }
            } catch (SecurityException ex) {
                deviceId = "0";
                Log.e("Phone id catch", ex.toString());
            }


            // The model and OS release come from the build constants and are stored on the
            // instance with the device id.
            deviceModel = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;

            // Requires a space in walkDateTime; without one, indexOf returns -1, substring throws,
            // and the generic catch below skips the upload and message 6.
            String vDate = walkDateTime.substring(0, walkDateTime.indexOf(" "));
            String vTime = walkDateTime.substring(walkDateTime.indexOf(" ") + 1);
            // Turns dot-separated time into colon-separated, so "10.30.15" becomes "10:30:15".
            vTime = vTime.replace(".", ":");

            // Describes the written file for the upload layer: its name, local path, date, time,
            // duration, user, session, exam type and remote directory.
            ExamRecord elm = new ExamRecord(
                    file.getName(),    // : Name of the exam
                    file.getAbsolutePath(),        // : Local path of the exam
                    vDate,                    // : Date of the exam
                    vTime,            // : Time of the exam
                    String.valueOf(SharedState.durationSeconds),   // : Duration of the exam
                    String.valueOf(walkIndex),                    // : Number that identify this exam
                    String.valueOf(userId),           // : ID of the user performing the test
                    String.valueOf(sessionId),        // : ID of the session
                    "Walk",             // : Type of exam
                    "",          // : Devices name
                    "/WalkL5",           // : Ending remote directory
                    "-1",             // : OPT_1
                    "send",             // : OPT_2
                    1                   // : stat
            );

            // Queues the file for upload only after it has been fully written and closed.
            new UploadQueue(context, elm).uploadFiles();

            // Message 6 is sent only when the file and the upload request both succeed; any
            // exception before this point skips it.
            LiveWalkChart.MyHandler.obtainMessage(6, 6, -1, "").sendToTarget();

            Log.e("clsWalkL5_accgyro", "END CREATION RESULT FILE ANALYSIS");
        }
        catch (IOException e) {
            // Errors while creating or writing the file end here; the success or failure message
            // has already been sent, but no upload or message 6 follows.
            Log.e("clsWalkL5_accgyro", "IOException: " + e);
        } catch (Exception e) {
            // Catches everything else, such as out-of-range curve indices or a walkDateTime
            // without a space, and only logs it.
            Log.e("clsWalkL5_accgyro", "Exception: " + e);
        }
    }
}
