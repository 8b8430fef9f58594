/*
 * Turns the per-frame loads and grid columns of both feet into step timings, per-zone pressures
 * and averaged stance curves through a chain of public steps, each returning whether its result is
 * usable. All working state sits in private static fields, so one recording is handled at a time
 * and the steps depend on each other: detectPeaks and detectAltPeaks set the frame count, frame
 * time and contacts every later step reads; computeStrideStats recreates the timing lists
 * computeStepStatistics appends to; processSegments needs computeWindowStatistics' area table for
 * the same rows; and the curve steps rescale stanceCurves in sequence.
 */
package beltarix.biomech.Model.analysis;

import java.util.ArrayList;

import beltarix.biomech.Model.device.SignalStore;

/**
 * Gait analysis of one insole recording held in SignalStore, run step by step by
 * SensorDataProcessor.runProtocolCheck. FileFormatter writes the results under its file keys.
 * Input: the load of each foot per frame (SignalStore.smoothedY left, smoothedX right); the
 * rows × 6 pressure grids as six column series per foot (left filteredZ, jointAngle,
 * jointVelocity, jointAcceleration, footPressure, timeSeries; right smoothedZ, resampledX,
 * resampledY, resampledZ, filteredX, filteredY), cell (frame f, row r) at f × rows + r; the frame
 * count per foot (SignalStore.rawCount) and the patient weight over g (scaleFactor).
 * Cells are pressures in kPa and one cell is 1 cm². A foot is on the ground while its load is
 * above a tenth of its highest load. Row 0 is the toe end: macro areas 1-3 are the front, middle
 * and back thirds of the rows; areas 1-10 are five bands of rows, each split into columns 0-2 and
 * 3-5. Durations are in ms, cadences in steps per minute; curves have 100 points over the stance.
 */
public class CoefficientTable {

    /**
     * Read only by prepareScaledCurves; left at 0 it makes every scaled curve 0 and that step
     * return false.
     */
    public static double scaleFactor;

    /**
     * Number of contacts kept by the filters for each foot, set by computeStatistics.
     */
    public static int leftStepCount;
    public static int rightStepCount;
    /**
     * Each min/max pair is taken over the values of both feet together; step, cadence, stride,
     * stance, flight and double support come from computeStatistics, contact, support and
     * propulsion from computeStepStatistics.
     */
    public static float logMinStepMs;
    public static float logMaxStepMs;
    public static float contactMinMs;
    public static float contactMaxMs;
    public static float propulsionMinMs;
    public static float propulsionMaxMs;
    public static float doubleSupportMinMs;
    public static float doubleSupportMaxMs;
    public static float supportMinMs;
    public static float supportMaxMs;
    public static float logMinCadence;
    public static float logMaxCadence;
    public static float strideMinMs;
    public static float strideMaxMs;
    public static float logMinStanceMs;
    public static float logMaxStanceMs;
    /**
     * These two hold the shortest and longest flight time over both feet.
     */
    public static float pciLogMs;
    public static float vciLogMs;
    /**
     * Per-foot means of the per-step values, 0 for a foot with none of that kind.
     */
    public static float meanLeftStepMs;
    public static float meanRightStepMs;
    public static float leftContactMeanMs;
    public static float rightContactMeanMs;
    public static float leftPropulsionMeanMs;
    public static float rightPropulsionMeanMs;
    public static float leftDoubleSupportMeanMs;
    public static float rightDoubleSupportMeanMs;
    public static float leftSupportMeanMs;
    public static float rightSupportMeanMs;
    public static float leftCadenceMean;
    public static float rightCadenceMean;
    public static float leftStrideMeanMs;
    public static float rightStrideMeanMs;
    public static float leftStanceMeanMs;
    public static float rightStanceMeanMs;
    public static float leftFlightMeanMs;
    public static float rightFlightMeanMs;
    /**
     * The whole-insole highest cell and mean loaded-cell pressure, averaged over the steps and so
     * in kPa; the impact and propulsion values come from the scaled whole-insole curve instead.
     */
    public static float leftMaxForce;
    public static float rightMaxForce;
    public static float leftAvgCurve;
    public static float rightAvgCurve;
    public static float leftImpactForce;
    public static float rightImpactForce;
    public static float leftPropForce;
    public static float rightPropForce;
    public static int totalSteps;
    /**
     * Each curve array is a row of stanceCurves itself as set by prepareScaledCurves, not a copy,
     * so an in-place change to stanceCurves shows up here.
     */
    public static float[] macroArea1LeftCurve;
    public static float[] macroArea2LeftCurve;
    public static float[] macroArea3LeftCurve;
    public static float[] macroArea1RightCurve;
    public static float[] macroArea2RightCurve;
    public static float[] macroArea3RightCurve;
    public static float[] area1LeftCurve;
    public static float[] area2LeftCurve;
    public static float[] area3LeftCurve;
    public static float[] area4LeftCurve;
    public static float[] area5LeftCurve;
    public static float[] area6LeftCurve;
    public static float[] area7LeftCurve;
    public static float[] area8LeftCurve;
    public static float[] area9LeftCurve;
    public static float[] area10LeftCurve;
    public static float[] area1RightCurve;
    public static float[] area2RightCurve;
    public static float[] area3RightCurve;
    public static float[] area4RightCurve;
    public static float[] area5RightCurve;
    public static float[] area6RightCurve;
    public static float[] area7RightCurve;
    public static float[] area8RightCurve;
    public static float[] area9RightCurve;
    public static float[] area10RightCurve;
    /**
     * Per zone, the mean pressure of the loaded cells of one step, averaged over the steps.
     */
    public static float avgPressMacroArea1Left;
    public static float avgPressMacroArea2Left;
    public static float avgPressMacroArea3Left;
    public static float avgPressArea1Left;
    public static float avgPressArea2Left;
    public static float avgPressArea3Left;
    public static float avgPressArea4Left;
    public static float avgPressArea5Left;
    public static float avgPressArea6Left;
    public static float avgPressArea7Left;
    public static float avgPressArea8Left;
    public static float avgPressArea9Left;
    public static float avgPressArea10Left;
    public static float avgPressMacroArea1Right;
    public static float avgPressMacroArea2Right;
    public static float avgPressMacroArea3Right;
    public static float avgPressArea1Right;
    public static float avgPressArea2Right;
    public static float avgPressArea3Right;
    public static float avgPressArea4Right;
    public static float avgPressArea5Right;
    public static float avgPressArea6Right;
    public static float avgPressArea7Right;
    public static float avgPressArea8Right;
    public static float avgPressArea9Right;
    public static float avgPressArea10Right;
    /**
     * Per zone, the highest single cell of a step, averaged over the steps.
     */
    public static float maxPressMacroArea1Left;
    public static float maxPressMacroArea2Left;
    public static float maxPressMacroArea3Left;
    public static float maxPressArea1Left;
    public static float maxPressArea2Left;
    public static float maxPressArea3Left;
    public static float maxPressArea4Left;
    public static float maxPressArea5Left;
    public static float maxPressArea6Left;
    public static float maxPressArea7Left;
    public static float maxPressArea8Left;
    public static float maxPressArea9Left;
    public static float maxPressArea10Left;
    public static float maxPressMacroArea1Right;
    public static float maxPressMacroArea2Right;
    public static float maxPressMacroArea3Right;
    public static float maxPressArea1Right;
    public static float maxPressArea2Right;
    public static float maxPressArea3Right;
    public static float maxPressArea4Right;
    public static float maxPressArea5Right;
    public static float maxPressArea6Right;
    public static float maxPressArea7Right;
    public static float maxPressArea8Right;
    public static float maxPressArea9Right;
    public static float maxPressArea10Right;
    /**
     * Per zone, the most loaded cells in one frame of a step, averaged over the steps; with 1 cm²
     * cells this is an area in cm².
     */
    public static float surfaceMacroArea1Left;
    public static float surfaceMacroArea2Left;
    public static float surfaceMacroArea3Left;
    public static float surfaceArea1Left;
    public static float surfaceArea2Left;
    public static float surfaceArea3Left;
    public static float surfaceArea4Left;
    public static float surfaceArea5Left;
    public static float surfaceArea6Left;
    public static float surfaceArea7Left;
    public static float surfaceArea8Left;
    public static float surfaceArea9Left;
    public static float surfaceArea10Left;
    public static float surfaceMacroArea1Right;
    public static float surfaceMacroArea2Right;
    public static float surfaceMacroArea3Right;
    public static float surfaceArea1Right;
    public static float surfaceArea2Right;
    public static float surfaceArea3Right;
    public static float surfaceArea4Right;
    public static float surfaceArea5Right;
    public static float surfaceArea6Right;
    public static float surfaceArea7Right;
    public static float surfaceArea8Right;
    public static float surfaceArea9Right;
    public static float surfaceArea10Right;

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int COLUMNS = 6;
    // 3 macro areas, 10 areas and the whole insole
    private static final int ZONES = 14;
    /**
     * Zone indexes: 0-2 macro areas, 3-12 areas 1-10, 13 the whole insole, which has no public
     * field of its own.
     */
    private static final int WHOLE = 13;
    private static final int POINTS = 100;
    /**
     * Also sets the front and back limits that split a stance into phases.
     */
    private static final float THRESHOLD = 0.1f;

    // kinds of per-step durations kept for each foot
    private static final int STANCE = 0;
    private static final int STRIDE = 1;
    private static final int FLIGHT = 2;
    private static final int STEP = 3;
    private static final int DOUBLE_SUPPORT = 4;
    private static final int CADENCE = 5;
    private static final int CONTACT = 6;
    private static final int SUPPORT = 7;
    private static final int PROPULSION = 8;

    /**
     * Set by detectContacts from the sample rate; it stays 0 until then, which would make every
     * duration 0.
     */
    private static float msPerFrame;
    /**
     * Shared by both feet: the shortest of rawCount and the two load arrays, so every frame index
     * is valid in both.
     */
    private static int frames;
    /**
     * The load arrays themselves from SignalStore, kept for computePercentages, which needs both
     * feet set.
     */
    private static float[][] loads = new float[2][];
    // {first frame, frame after the last} of every ground contact, per foot
    @SuppressWarnings("unchecked")
    private static ArrayList<int[]>[] contacts = new ArrayList[]{new ArrayList<int[]>(), new ArrayList<int[]>()};
    /**
     * Indexed [foot][kind], in ms except cadence in steps per minute; the nine kinds match the
     * constants above, and the lists exist only after computeStrideStats, which addFrames and mean
     * rely on.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Float>[][] timings = new ArrayList[2][9];
    /**
     * Area zone (3-12) of each grid cell, built by computeWindowStatistics and read by
     * processSegments.
     */
    private static int[][] areaOfCell;
    /**
     * Indexed [foot][zone][frame]: summed pressure, highest cell and count of cells above 0.
     */
    private static float[][][] zoneLoad;
    private static float[][][] zonePeak;
    private static int[][][] zoneCells;
    /**
     * Indexed [foot][zone]; each is a sum of per-step shares, so after computeStepStatistics it is
     * the mean over the steps.
     */
    private static float[][] zoneAvg = new float[2][ZONES];
    private static float[][] zoneMax = new float[2][ZONES];
    private static float[][] zoneSurface = new float[2][ZONES];
    /**
     * Indexed [foot][zone][point]; first summed pressure per frame, then percent of body load,
     * then the patient's weight unit.
     */
    private static float[][][] stanceCurves = new float[2][ZONES][POINTS];

    public static boolean detectAltPeaks(int freq) {
        return detectContacts(RIGHT, SignalStore.smoothedX, freq);
    }

    public static boolean detectPeaks(int freq) {
        return detectContacts(LEFT, SignalStore.smoothedY, freq);
    }

    // Ground contacts are the runs of frames whose load is above a tenth of the foot's highest load
    private static boolean detectContacts(int side, float[] load, int freq) {
        // At 100 Hz a frame lasts 10 ms.
        msPerFrame = 1000f / freq;
        // Recomputed the same way on each side's call, so the order of the two detect calls does
        // not change it.
        frames = Math.min(SignalStore.rawCount, Math.min(SignalStore.smoothedX.length, SignalStore.smoothedY.length));
        loads[side] = load;
        contacts[side] = new ArrayList<>();
        // Example: a highest load of 800 gives a limit of 80; only values strictly above it count,
        // so an all-zero load finds no contact.
        float limit = THRESHOLD * highest(load, 0, frames);
        int start = -1;
        // Runs one frame past the end, where onGround is false, so a contact still open at the
        // last frame is closed with end = frames.
        for (int f = 0; f <= frames; f++) {
            boolean onGround = f < frames && load[f] > limit;
            if (onGround && start < 0) {
                start = f;
            } else if (!onGround && start >= 0) {
                contacts[side].add(new int[]{start, f});
                start = -1;
            }
        }
        return !contacts[side].isEmpty();
    }

    public static boolean filterAltPeaks() {
        return filterContacts(RIGHT);
    }

    public static boolean filterPeaks() {
        return filterContacts(LEFT);
    }

    // Drops the contacts cut by the start or end of the recording and those shorter than 100 ms
    private static boolean filterContacts(int side) {
        ArrayList<int[]> kept = new ArrayList<>();
        for (int[] contact : contacts[side]) {
            // contact[0] > 0 drops a contact already under way at frame 0 and contact[1] < frames
            // one still open at the end; at 10 ms per frame, 10 frames pass the 100 ms test and 9
            // do not.
            if (contact[0] > 0 && contact[1] < frames && (contact[1] - contact[0]) * msPerFrame >= 100) {
                kept.add(contact);
            }
        }
        contacts[side] = kept;
        // At least two contacts are needed, since stride and flight pair a contact with the next
        // one.
        return kept.size() > 1;
    }

    /**
     * Per step: stance (strike to toe off), stride (strike to the next strike of the same foot),
     * flight (toe off to the next strike), step (strike of the other foot to this strike), its
     * cadence, and double support (this strike to the other foot's toe off).
     */
    public static boolean computeStrideStats() {
        for (int side = LEFT; side <= RIGHT; side++) {
            for (int kind = 0; kind < timings[side].length; kind++) {
                // All nine kinds are recreated, contact, support and propulsion included, so this
                // must run before computeStepStatistics and any earlier phase values are lost.
                timings[side][kind] = new ArrayList<>();
            }
            ArrayList<int[]> own = contacts[side];
            for (int i = 0; i < own.size(); i++) {
                int[] contact = own.get(i);
                addFrames(side, STANCE, contact[1] - contact[0]);
                if (i + 1 < own.size()) {
                    // Example at 10 ms per frame: strikes at frames 120 and 230 give a stride of
                    // 1100 ms; the last contact has no next one and adds no stride or flight.
                    addFrames(side, STRIDE, own.get(i + 1)[0] - contact[0]);
                    addFrames(side, FLIGHT, own.get(i + 1)[0] - contact[1]);
                }
                int[] previous = null;
                // Contacts are stored in time order, so the scan leaves previous at the latest
                // other-foot contact that began before this strike.
                for (int[] other : contacts[1 - side]) {
                    if (other[0] < contact[0]) {
                        previous = other;
                    }
                }
                // A contact with no earlier contact of the other foot adds no step, cadence or
                // double support, so these lists can be shorter than the stance list.
                if (previous != null) {
                    addFrames(side, STEP, contact[0] - previous[0]);
                    // The gap is at least one frame because other[0] < contact[0]; example: 55
                    // frames at 10 ms is 550 ms, about 109.1 steps per minute.
                    timings[side][CADENCE].add(60000f / ((contact[0] - previous[0]) * msPerFrame));
                    // Overlap of the two contacts after this strike, clamped at 0 when the other
                    // foot lifted first; previous [100,170) and contact [150,220) give 20 frames,
                    // 200 ms.
                    addFrames(side, DOUBLE_SUPPORT, Math.max(0, Math.min(previous[1], contact[1]) - contact[0]));
                }
            }
        }
        // True when each foot has a stride, that is at least two kept contacts.
        return !timings[LEFT][STRIDE].isEmpty() && !timings[RIGHT][STRIDE].isEmpty();
    }

    public static boolean computeStatistics() {
        // Counts are the filtered contacts, so a foot's count can exceed its number of step or
        // stride values.
        leftStepCount = contacts[LEFT].size();
        rightStepCount = contacts[RIGHT].size();
        totalSteps = leftStepCount + rightStepCount;
        meanLeftStepMs = mean(LEFT, STEP);
        meanRightStepMs = mean(RIGHT, STEP);
        leftCadenceMean = mean(LEFT, CADENCE);
        rightCadenceMean = mean(RIGHT, CADENCE);
        leftStrideMeanMs = mean(LEFT, STRIDE);
        rightStrideMeanMs = mean(RIGHT, STRIDE);
        leftStanceMeanMs = mean(LEFT, STANCE);
        rightStanceMeanMs = mean(RIGHT, STANCE);
        leftFlightMeanMs = mean(LEFT, FLIGHT);
        rightFlightMeanMs = mean(RIGHT, FLIGHT);
        leftDoubleSupportMeanMs = mean(LEFT, DOUBLE_SUPPORT);
        rightDoubleSupportMeanMs = mean(RIGHT, DOUBLE_SUPPORT);
        // Extremes pool both feet; an empty kind gives 0.
        logMinStepMs = extreme(STEP, false);
        logMaxStepMs = extreme(STEP, true);
        logMinCadence = extreme(CADENCE, false);
        logMaxCadence = extreme(CADENCE, true);
        strideMinMs = extreme(STRIDE, false);
        strideMaxMs = extreme(STRIDE, true);
        logMinStanceMs = extreme(STANCE, false);
        logMaxStanceMs = extreme(STANCE, true);
        pciLogMs = extreme(FLIGHT, false);
        vciLogMs = extreme(FLIGHT, true);
        doubleSupportMinMs = extreme(DOUBLE_SUPPORT, false);
        doubleSupportMaxMs = extreme(DOUBLE_SUPPORT, true);
        return totalSteps > 0;
    }

    // Puts each cell of the rows × 6 grid in one of the ten areas
    public static boolean computeWindowStatistics(int rows) {
        areaOfCell = new int[rows][COLUMNS];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                // Example with rows = 20: r * 5 / rows makes bands 0-4 of four rows each, doubled
                // and offset by 3, plus 1 for columns 3-5; row 0 column 0 is zone 3 (area 1), row
                // 19 column 5 is zone 12 (area 10).
                areaOfCell[r][c] = 3 + (r * 5 / rows) * 2 + (c < COLUMNS / 2 ? 0 : 1);
            }
        }
        // Zero rows give an empty table and false.
        return rows > 0;
    }

    // Load, highest cell and number of loaded cells of every zone in every frame of each foot
    public static boolean processSegments(int rows) {
        // Per foot, the six column series in column order 0-5, picked by c below.
        float[][][] grids = {
                {SignalStore.filteredZ, SignalStore.jointAngle, SignalStore.jointVelocity,
                        SignalStore.jointAcceleration, SignalStore.footPressure, SignalStore.timeSeries},
                {SignalStore.smoothedZ, SignalStore.resampledX, SignalStore.resampledY,
                        SignalStore.resampledZ, SignalStore.filteredX, SignalStore.filteredY}};
        // New arrays each call, so the sums start at zero; frames comes from detectContacts and
        // areaOfCell must have been built for the same rows.
        zoneLoad = new float[2][ZONES][frames];
        zonePeak = new float[2][ZONES][frames];
        zoneCells = new int[2][ZONES][frames];
        for (int side = LEFT; side <= RIGHT; side++) {
            for (int f = 0; f < frames; f++) {
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < COLUMNS; c++) {
                        float value = grids[side][c][f * rows + r];
                        // Each cell is added to three zones: its macro third, its area and the
                        // whole insole; with 20 rows, r * 3 / rows puts rows 0-6 in zone 0, 7-13
                        // in zone 1 and 14-19 in zone 2.
                        addToZone(side, r * 3 / rows, f, value);
                        addToZone(side, areaOfCell[r][c], f, value);
                        addToZone(side, WHOLE, f, value);
                    }
                }
            }
        }
        return frames > 0;
    }

    /**
     * Every value adds to the load, but only values above 0 count as loaded cells; the peak starts
     * at 0, so it never goes below 0.
     */
    private static void addToZone(int side, int zone, int frame, float value) {
        zoneLoad[side][zone][frame] += value;
        zonePeak[side][zone][frame] = Math.max(zonePeak[side][zone][frame], value);
        if (value > 0) {
            zoneCells[side][zone][frame]++;
        }
    }

    /**
     * Stance phases of every step: contact (strike until the front third is loaded), support
     * (until the back third is unloaded) and propulsion (until toe off). Per zone over a step:
     * the mean pressure of the loaded cells, the highest cell and the largest loaded surface,
     * each averaged over the steps.
     */
    public static boolean computeStepStatistics() {
        for (int side = LEFT; side <= RIGHT; side++) {
            // Reset each call so the per-step shares below are not added to an earlier run's
            // totals.
            zoneAvg[side] = new float[ZONES];
            zoneMax[side] = new float[ZONES];
            zoneSurface[side] = new float[ZONES];
            // Zone 0 is the toe-end third and zone 2 the third at the other end.
            float[] front = zoneLoad[side][0];
            float[] back = zoneLoad[side][2];
            for (int[] contact : contacts[side]) {
                // The limits are a tenth of this step's own highest front and back load, not of
                // the whole recording.
                float frontLimit = THRESHOLD * highest(front, contact[0], contact[1]);
                float backLimit = THRESHOLD * highest(back, contact[0], contact[1]);
                int flat = contact[0];
                // flat is the first frame whose front load is above its limit; if none is, it
                // reaches the toe off and the whole stance counts as contact.
                while (flat < contact[1] && front[flat] <= frontLimit) {
                    flat++;
                }
                int heelOff = contact[1];
                // heelOff steps back from toe off over frames whose back load is at or below its
                // limit, never below flat, so it ends on the frame after the last loaded back
                // frame.
                while (heelOff > flat && back[heelOff - 1] <= backLimit) {
                    heelOff--;
                }
                // The three phases always add up to the stance; example: contact [100,160), front
                // loaded from 112, back last loaded at 139 give 12, 28 and 20 frames.
                addFrames(side, CONTACT, flat - contact[0]);
                addFrames(side, SUPPORT, heelOff - flat);
                addFrames(side, PROPULSION, contact[1] - heelOff);
                for (int zone = 0; zone < ZONES; zone++) {
                    float load = 0;
                    int cells = 0;
                    for (int f = contact[0]; f < contact[1]; f++) {
                        load += zoneLoad[side][zone][f];
                        cells += zoneCells[side][zone][f];
                    }
                    // Each step adds a 1/steps share, so the sums become means over the steps; the
                    // loop only runs when there is a contact, so steps is never 0.
                    float steps = contacts[side].size();
                    // Total pressure over the loaded cells of all the step's frames; a step with
                    // no loaded cell in the zone adds 0.
                    zoneAvg[side][zone] += (cells > 0 ? load / cells : 0) / steps;
                    zoneMax[side][zone] += highest(zonePeak[side][zone], contact[0], contact[1]) / steps;
                    // The most cells loaded in a single frame of the step.
                    zoneSurface[side][zone] += mostCells(zoneCells[side][zone], contact[0], contact[1]) / steps;
                }
            }
        }
        leftContactMeanMs = mean(LEFT, CONTACT);
        rightContactMeanMs = mean(RIGHT, CONTACT);
        leftSupportMeanMs = mean(LEFT, SUPPORT);
        rightSupportMeanMs = mean(RIGHT, SUPPORT);
        leftPropulsionMeanMs = mean(LEFT, PROPULSION);
        rightPropulsionMeanMs = mean(RIGHT, PROPULSION);
        contactMinMs = extreme(CONTACT, false);
        contactMaxMs = extreme(CONTACT, true);
        supportMinMs = extreme(SUPPORT, false);
        supportMaxMs = extreme(SUPPORT, true);
        propulsionMinMs = extreme(PROPULSION, false);
        propulsionMaxMs = extreme(PROPULSION, true);
        return !contacts[LEFT].isEmpty() && !contacts[RIGHT].isEmpty();
    }

    // Each stance stretched to 100 points, so that steps of any length line up, and averaged
    public static boolean matchReferenceCurves() {
        // A fresh array, so a rerun does not add to the previous curves.
        stanceCurves = new float[2][ZONES][POINTS];
        for (int side = LEFT; side <= RIGHT; side++) {
            for (int[] contact : contacts[side]) {
                for (int zone = 0; zone < ZONES; zone++) {
                    float[] load = zoneLoad[side][zone];
                    for (int p = 0; p < POINTS; p++) {
                        // Point p sits p/99 of the way from the first to the last frame of the
                        // contact; example: contact [100,160), p = 50 gives about 129.8, so f =
                        // 129 and the value is load[129] + about 0.8 × (load[130] - load[129]).
                        float position = contact[0] + p * (contact[1] - 1 - contact[0]) / (float) (POINTS - 1);
                        int f = (int) position;
                        // At the last frame of the contact there is no later frame to blend, so
                        // its own value is used.
                        float next = f + 1 < contact[1] ? load[f + 1] : load[f];
                        float value = load[f] + (position - f) * (next - load[f]);
                        stanceCurves[side][zone][p] += value / contacts[side].size();
                    }
                }
            }
        }
        return !contacts[LEFT].isEmpty() && !contacts[RIGHT].isEmpty();
    }

    // The curves in percent of body weight: over whole strides both feet together carry it
    public static boolean computePercentages() {
        // Needs both feet's loads, so both detect steps must have run.
        double total = 0;
        for (int f = 0; f < frames; f++) {
            total += loads[LEFT][f] + loads[RIGHT][f];
        }
        // Mean combined load per frame; example: a mean of 700 turns a curve point of 350 into 50.
        float bodyLoad = frames > 0 ? (float) (total / frames) : 0;
        for (int side = LEFT; side <= RIGHT; side++) {
            for (int zone = 0; zone < ZONES; zone++) {
                for (int p = 0; p < POINTS; p++) {
                    // Rescales stanceCurves in place, so it must run once after each
                    // matchReferenceCurves.
                    stanceCurves[side][zone][p] = bodyLoad > 0 ? stanceCurves[side][zone][p] * 100 / bodyLoad : 0;
                }
            }
        }
        return bodyLoad > 0;
    }

    // The percentage curves in the unit of the patient's weight (scaleFactor is weight over g)
    public static boolean prepareScaledCurves() {
        // scaleFactor times g gives back the weight; example: 70 gives 686.7, so a point at 50
        // becomes about 343.4.
        float weight = (float) (scaleFactor * 9.81);
        float[][][] zoneCurves = new float[2][ZONES][POINTS];
        for (int side = LEFT; side <= RIGHT; side++) {
            for (int zone = 0; zone < ZONES; zone++) {
                for (int p = 0; p < POINTS; p++) {
                    zoneCurves[side][zone][p] = stanceCurves[side][zone][p] * weight / 100;
                }
            }
        }
        // The public curve fields below point at rows of this new array.
        stanceCurves = zoneCurves;
        macroArea1LeftCurve = stanceCurves[LEFT][0];
        macroArea1RightCurve = stanceCurves[RIGHT][0];
        macroArea2LeftCurve = stanceCurves[LEFT][1];
        macroArea2RightCurve = stanceCurves[RIGHT][1];
        macroArea3LeftCurve = stanceCurves[LEFT][2];
        macroArea3RightCurve = stanceCurves[RIGHT][2];
        area1LeftCurve = stanceCurves[LEFT][3];
        area1RightCurve = stanceCurves[RIGHT][3];
        area2LeftCurve = stanceCurves[LEFT][4];
        area2RightCurve = stanceCurves[RIGHT][4];
        area3LeftCurve = stanceCurves[LEFT][5];
        area3RightCurve = stanceCurves[RIGHT][5];
        area4LeftCurve = stanceCurves[LEFT][6];
        area4RightCurve = stanceCurves[RIGHT][6];
        area5LeftCurve = stanceCurves[LEFT][7];
        area5RightCurve = stanceCurves[RIGHT][7];
        area6LeftCurve = stanceCurves[LEFT][8];
        area6RightCurve = stanceCurves[RIGHT][8];
        area7LeftCurve = stanceCurves[LEFT][9];
        area7RightCurve = stanceCurves[RIGHT][9];
        area8LeftCurve = stanceCurves[LEFT][10];
        area8RightCurve = stanceCurves[RIGHT][10];
        area9LeftCurve = stanceCurves[LEFT][11];
        area9RightCurve = stanceCurves[RIGHT][11];
        area10LeftCurve = stanceCurves[LEFT][12];
        area10RightCurve = stanceCurves[RIGHT][12];
        return weight > 0;
    }

    /**
     * Impact and propulsion forces are the highest points of the first and second half of the
     * whole-insole curve; the highest and the mean pressure are those of the whole insole.
     */
    public static boolean computeCurveStatistics() {
        // Points 0-49 give the impact force and 50-99 the propulsion force; highest returns 0 for
        // a curve that never rises above 0, which makes this step return false.
        leftImpactForce = highest(stanceCurves[LEFT][WHOLE], 0, POINTS / 2);
        rightImpactForce = highest(stanceCurves[RIGHT][WHOLE], 0, POINTS / 2);
        leftPropForce = highest(stanceCurves[LEFT][WHOLE], POINTS / 2, POINTS);
        rightPropForce = highest(stanceCurves[RIGHT][WHOLE], POINTS / 2, POINTS);
        leftMaxForce = zoneMax[LEFT][WHOLE];
        rightMaxForce = zoneMax[RIGHT][WHOLE];
        leftAvgCurve = zoneAvg[LEFT][WHOLE];
        rightAvgCurve = zoneAvg[RIGHT][WHOLE];
        // Zones 0-2 feed the macro-area fields and zones 3-12 areas 1-10, for mean, highest and
        // surface alike.
        avgPressMacroArea1Left = zoneAvg[LEFT][0];
        avgPressMacroArea2Left = zoneAvg[LEFT][1];
        avgPressMacroArea3Left = zoneAvg[LEFT][2];
        avgPressArea1Left = zoneAvg[LEFT][3];
        avgPressArea2Left = zoneAvg[LEFT][4];
        avgPressArea3Left = zoneAvg[LEFT][5];
        avgPressArea4Left = zoneAvg[LEFT][6];
        avgPressArea5Left = zoneAvg[LEFT][7];
        avgPressArea6Left = zoneAvg[LEFT][8];
        avgPressArea7Left = zoneAvg[LEFT][9];
        avgPressArea8Left = zoneAvg[LEFT][10];
        avgPressArea9Left = zoneAvg[LEFT][11];
        avgPressArea10Left = zoneAvg[LEFT][12];
        avgPressMacroArea1Right = zoneAvg[RIGHT][0];
        avgPressMacroArea2Right = zoneAvg[RIGHT][1];
        avgPressMacroArea3Right = zoneAvg[RIGHT][2];
        avgPressArea1Right = zoneAvg[RIGHT][3];
        avgPressArea2Right = zoneAvg[RIGHT][4];
        avgPressArea3Right = zoneAvg[RIGHT][5];
        avgPressArea4Right = zoneAvg[RIGHT][6];
        avgPressArea5Right = zoneAvg[RIGHT][7];
        avgPressArea6Right = zoneAvg[RIGHT][8];
        avgPressArea7Right = zoneAvg[RIGHT][9];
        avgPressArea8Right = zoneAvg[RIGHT][10];
        avgPressArea9Right = zoneAvg[RIGHT][11];
        avgPressArea10Right = zoneAvg[RIGHT][12];
        maxPressMacroArea1Left = zoneMax[LEFT][0];
        maxPressMacroArea2Left = zoneMax[LEFT][1];
        maxPressMacroArea3Left = zoneMax[LEFT][2];
        maxPressArea1Left = zoneMax[LEFT][3];
        maxPressArea2Left = zoneMax[LEFT][4];
        maxPressArea3Left = zoneMax[LEFT][5];
        maxPressArea4Left = zoneMax[LEFT][6];
        maxPressArea5Left = zoneMax[LEFT][7];
        maxPressArea6Left = zoneMax[LEFT][8];
        maxPressArea7Left = zoneMax[LEFT][9];
        maxPressArea8Left = zoneMax[LEFT][10];
        maxPressArea9Left = zoneMax[LEFT][11];
        maxPressArea10Left = zoneMax[LEFT][12];
        maxPressMacroArea1Right = zoneMax[RIGHT][0];
        maxPressMacroArea2Right = zoneMax[RIGHT][1];
        maxPressMacroArea3Right = zoneMax[RIGHT][2];
        maxPressArea1Right = zoneMax[RIGHT][3];
        maxPressArea2Right = zoneMax[RIGHT][4];
        maxPressArea3Right = zoneMax[RIGHT][5];
        maxPressArea4Right = zoneMax[RIGHT][6];
        maxPressArea5Right = zoneMax[RIGHT][7];
        maxPressArea6Right = zoneMax[RIGHT][8];
        maxPressArea7Right = zoneMax[RIGHT][9];
        maxPressArea8Right = zoneMax[RIGHT][10];
        maxPressArea9Right = zoneMax[RIGHT][11];
        maxPressArea10Right = zoneMax[RIGHT][12];
        surfaceMacroArea1Left = zoneSurface[LEFT][0];
        surfaceMacroArea2Left = zoneSurface[LEFT][1];
        surfaceMacroArea3Left = zoneSurface[LEFT][2];
        surfaceArea1Left = zoneSurface[LEFT][3];
        surfaceArea2Left = zoneSurface[LEFT][4];
        surfaceArea3Left = zoneSurface[LEFT][5];
        surfaceArea4Left = zoneSurface[LEFT][6];
        surfaceArea5Left = zoneSurface[LEFT][7];
        surfaceArea6Left = zoneSurface[LEFT][8];
        surfaceArea7Left = zoneSurface[LEFT][9];
        surfaceArea8Left = zoneSurface[LEFT][10];
        surfaceArea9Left = zoneSurface[LEFT][11];
        surfaceArea10Left = zoneSurface[LEFT][12];
        surfaceMacroArea1Right = zoneSurface[RIGHT][0];
        surfaceMacroArea2Right = zoneSurface[RIGHT][1];
        surfaceMacroArea3Right = zoneSurface[RIGHT][2];
        surfaceArea1Right = zoneSurface[RIGHT][3];
        surfaceArea2Right = zoneSurface[RIGHT][4];
        surfaceArea3Right = zoneSurface[RIGHT][5];
        surfaceArea4Right = zoneSurface[RIGHT][6];
        surfaceArea5Right = zoneSurface[RIGHT][7];
        surfaceArea6Right = zoneSurface[RIGHT][8];
        surfaceArea7Right = zoneSurface[RIGHT][9];
        surfaceArea8Right = zoneSurface[RIGHT][10];
        surfaceArea9Right = zoneSurface[RIGHT][11];
        surfaceArea10Right = zoneSurface[RIGHT][12];
        return leftImpactForce > 0 && rightImpactForce > 0;
    }

    private static void addFrames(int side, int kind, int frameCount) {
        // Example: 12 frames at 10 ms per frame give 120 ms.
        timings[side][kind].add(frameCount * msPerFrame);
    }

    // 0 when the foot has no value of this kind
    private static float mean(int side, int kind) {
        float sum = 0;
        for (float value : timings[side][kind]) {
            sum += value;
        }
        return timings[side][kind].isEmpty() ? 0 : sum / timings[side][kind].size();
    }

    // Lowest or highest value of this kind over both feet, 0 when there is none
    private static float extreme(int kind, boolean highest) {
        ArrayList<Float> all = new ArrayList<>(timings[LEFT][kind]);
        all.addAll(timings[RIGHT][kind]);
        // Starting from the first value, not 0, keeps the minimum from sticking at 0.
        float result = all.isEmpty() ? 0 : all.get(0);
        for (float value : all) {
            result = highest ? Math.max(result, value) : Math.min(result, value);
        }
        return result;
    }

    private static float highest(float[] values, int from, int to) {
        // Starts at 0, so an empty range gives 0 and values below 0 are never returned.
        float result = 0;
        for (int i = from; i < to; i++) {
            result = Math.max(result, values[i]);
        }
        return result;
    }

    private static int mostCells(int[] values, int from, int to) {
        // Same as highest but for cell counts; an empty range gives 0.
        int result = 0;
        for (int i = from; i < to; i++) {
            result = Math.max(result, values[i]);
        }
        return result;
    }
}
