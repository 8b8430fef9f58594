/*
 * Converts raw 16-bit sensor samples held in SignalStore's shared static arrays into signed,
 * range-scaled values in place, then runs a fixed chain of CoefficientTable analysis steps over
 * them. The single entry point first aligns the paired sample counts and picks accelerometer and
 * gyroscope divisors from the stored range settings. It then converts and scales each sample up to
 * segmentCount, and only after that calls the analysis steps, which read the same shared state.
 * The outcome is reported only through a log line.
 */
package beltarix.biomech.Model.analysis;

import android.util.Log;

import beltarix.biomech.Model.device.SignalStore;

public class SensorDataProcessor {

    public static int pending;
    /**
     * Read once when the class initialises, so later changes to SignalStore.windowLength are not
     * seen here.
     */
    public static int frequency = SignalStore.windowLength;

    public static void runProtocolCheck(int durationSec) {

        // Sets the priority of the calling thread, and it stays raised after this method returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        Log.e("FrequencyCls", "" + (double) frequency);
        // Because the name is set just before the check below, the conversion branch always runs.
        SignalStore.recordName = "LA032.04-16bit";
        // Both pairs of counts end as the smaller of the two; for example, segmentCount 500 and
        // lagCount 480 both become 480. segmentCount then bounds the conversion loop.
        if (SignalStore.segmentCount > SignalStore.lagCount) {
            SignalStore.segmentCount = SignalStore.lagCount;
        } else SignalStore.lagCount = SignalStore.segmentCount;
        if (SignalStore.cycleIndex > SignalStore.rawCount) {
            SignalStore.cycleIndex = SignalStore.rawCount;
        } else SignalStore.rawCount = SignalStore.cycleIndex;
        if (SignalStore.recordName.equalsIgnoreCase("LA032.04-16bit")) {
            // scale factor of the accelerometer range
            float divA = 16384;
            // Range settings 0 to 3 halve the divisor at each step; any other value keeps 16384.
            switch (SignalStore.filterOrder) {
                case 0:
                    divA = 16384;
                    break;
                case 1:
                    divA = 8192;
                    break;
                case 2:
                    divA = 4096;
                    break;
                case 3:
                    divA = 2048;
                    break;
            }
            // scale factor of the gyroscope range
            float divG = 1;
            int ordG = SignalStore.smoothingOrder;
            // Settings 1, 2 and 3 give 65.5, 32.8 and 16.4; every other value, 0 included, gives
            // 131.
            switch (ordG) {
                case 3:
                    divG = 16.4f;
                    break;
                default:
                    divG = 131;
                    break;
                case 2:
                    divG = 32.8f;
                    break;
                case 1:
                    divG = 65.5f;
            }
            // Samples are rewritten in place, so a run expects raw counts; a second run would
            // divide already-scaled values again.
            for (int i = 0; i < SignalStore.segmentCount; i++) {
                // raw unsigned 16-bit samples to signed values
                if (SignalStore.xAccel[i] >= 32768)
                    SignalStore.xAccel[i] -= 65536;
                if (SignalStore.yAccel[i] >= 32768)
                    SignalStore.yAccel[i] -= 65536;
                if (SignalStore.zAccel[i] >= 32768)
                    SignalStore.zAccel[i] -= 65536;
                if (SignalStore.xMag[i] >= 32768)
                    SignalStore.xMag[i] -= 65536;
                if (SignalStore.yMag[i] >= 32768)
                    SignalStore.yMag[i] -= 65536;
                if (SignalStore.zMag[i] >= 32768)
                    SignalStore.zMag[i] -= 65536;
                if (SignalStore.xGyro[i] >= 32768)
                    SignalStore.xGyro[i] -= 65536;
                if (SignalStore.yGyro[i] >= 32768)
                    SignalStore.yGyro[i] -= 65536;
                if (SignalStore.zGyro[i] >= 32768)
                    SignalStore.zGyro[i] -= 65536;
                if (SignalStore.pitchSignal[i] >= 32768)
                    SignalStore.pitchSignal[i] -= 65536;
                if (SignalStore.rollSignal[i] >= 32768)
                    SignalStore.rollSignal[i] -= 65536;
                if (SignalStore.yawSignal[i] >= 32768)
                    SignalStore.yawSignal[i] -= 65536;
                if (SignalStore.rightHip[i] >= 32768)
                    SignalStore.rightHip[i] -= 65536;
                if (SignalStore.leftAnkle[i] >= 32768)
                    SignalStore.leftAnkle[i] -= 65536;
                if (SignalStore.rightAnkle[i] >= 32768)
                    SignalStore.rightAnkle[i] -= 65536;
                if (SignalStore.leftKnee[i] >= 32768)
                    SignalStore.leftKnee[i] -= 65536;
                if (SignalStore.rightKnee[i] >= 32768)
                    SignalStore.rightKnee[i] -= 65536;
                if (SignalStore.leftHip[i] >= 32768)
                    SignalStore.leftHip[i] -= 65536;
                // With filterOrder 1, a raw 57344 first becomes 57344 - 65536 = -8192 and then
                // -8192 / 8192 = -1.0.
                SignalStore.xAccel[i] = SignalStore.xAccel[i] / divA;
                SignalStore.yAccel[i] = SignalStore.yAccel[i] / divA;
                SignalStore.zAccel[i] = SignalStore.zAccel[i] / divA;
                SignalStore.pitchSignal[i] = SignalStore.pitchSignal[i] / divA;
                SignalStore.rollSignal[i] = SignalStore.rollSignal[i] / divA;
                SignalStore.yawSignal[i] = SignalStore.yawSignal[i] / divA;
                // Only these six arrays take the gyroscope divisor; xGyro, yGyro, zGyro, leftKnee,
                // rightKnee and leftHip keep their signed counts.
                SignalStore.xMag[i] = SignalStore.xMag[i] / divG;
                SignalStore.yMag[i] = SignalStore.yMag[i] / divG;
                SignalStore.zMag[i] = SignalStore.zMag[i] / divG;
                SignalStore.rightHip[i] = SignalStore.rightHip[i] / divG;
                SignalStore.leftAnkle[i] = SignalStore.leftAnkle[i] / divG;
                SignalStore.rightAnkle[i] = SignalStore.rightAnkle[i] / divG;
            }
        }
        int freq = (int) frequency;
        // Every step is called and its result stored before any result is tested, so a failing
        // step does not stop the later ones; they run in this order over the shared state.
        boolean edPis = CoefficientTable.detectAltPeaks(freq);
        boolean edPires = CoefficientTable.detectPeaks(freq);
        boolean edFis = CoefficientTable.filterAltPeaks();
        boolean edFires = CoefficientTable.filterPeaks();
        boolean edSis = CoefficientTable.computeStrideStats();
        boolean edSires = CoefficientTable.computeStatistics();
        boolean enter = CoefficientTable.computeWindowStatistics(durationSec);
        boolean evres = CoefficientTable.processSegments(durationSec);
        String end = "not corectly";
        boolean estres = CoefficientTable.computeStepStatistics();
        boolean spsw = CoefficientTable.matchReferenceCurves();
        boolean atribuire = CoefficientTable.computePercentages();
        boolean turul = CoefficientTable.prepareScaledCurves();
        boolean real = CoefficientTable.computeCurveStatistics();
        // The success message needs all thirteen results to be true; otherwise the initial message
        // is logged.
        if (real && turul && atribuire && spsw && estres && evres && enter && edSires
                && edSis && edFires && edFis && edPis && edPires)
            end = "end corectly";
        Log.e("Prototcol", end);
    }
}
