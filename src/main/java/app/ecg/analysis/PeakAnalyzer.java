/*
 * Turns one inertial recording, read from the static arrays of BandFilterOutputs, into gait
 * measures. Alternating vertical-acceleration peaks and valleys become steps, steps joined end to
 * start become segments and bouts, turns found from gyroX and magZ are cut out, and each bout's
 * steps are dealt to the left and right foot. Later methods derive step lengths from integrated
 * displacement, step, stride, stance and swing timing, speed and cadence, and averaged 100-point
 * cycle curves with feature arrays for accelZ and the integrated angles. All inputs, intermediates
 * and results are public static fields shared between the methods, so each method depends on
 * fields set by earlier ones and overwrites its own outputs on every call. The boolean methods
 * turn an exception in their main work into a false result, possibly after some fields were
 * already updated.
 */
package app.ecg.analysis;

import beltarix.biomech.Model.device.ArrayResampler;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * All analysis state is held in public static fields, so one recording is analysed at a time and
 * each run overwrites the previous results; nothing is per instance, and outside code reads the
 * results straight from these fields.
 */
public class PeakAnalyzer {
   public static int shortSegmentCount;
   public static float[] rightStrideTimes;
   public static int leftStepTotal;
   public static float[] shiftedMeanCurve;
   public static float angleYMin;
   /**
    * Sample indices where segments with at most four step starts begin; filled by splitSegments or
    * splitSegmentsIntoBouts and left null when no segment other than the last is short, which
    * findBoutEndCandidatesAfterShortSegments tests for.
    */
   public static int[] shortSegmentStarts;
   public static float[] leftStrideTimes;
   public static float leftStrideTimeStdDev;
   public static float[] shiftedUpperCurve;
   public static int angleYMinIndex;
   public static int boutEndCandidateCount;
   public static float[] rightStepTimes;
   public static float leftStrideTimeVariation;
   public static float[] shiftedLowerCurve;
   public static float angleYRange;
   /**
    * One entry per bout after the first (or after the short segments), holding the last step end
    * found before that bout's start; collectBoutEnds and collectBoutEndsFromValleys turn these
    * into boutEnds.
    */
   public static int[] boutEndCandidates;
   public static float[] leftStepTimes;
   public static float rightStrideTimeStdDev;
   public static float shiftedStartValue;
   public static float angleZMax;
   public static int boutEndCount;
   public static float meanStrideTime;
   public static float rightStrideTimeVariation;
   public static int shiftedStartIndex;
   public static int angleZMaxIndex;
   /**
    * Sample index closing each bout; the step, valley and profile methods pair boutEnds[i] with
    * boutStarts[i], so they read at least as many ends as there are starts.
    */
   public static int[] boutEnds;
   public static float meanRightStrideTime;
   public static float strideTimeVariation;
   public static float shiftedFirstMinValue;
   public static float angleZMin;
   public static int boutStepStartCount;
   public static float meanLeftStrideTime;
   public static float swingRatio;
   public static int shiftedFirstMinIndex;
   public static int angleZMinIndex;
   /**
    * Step start samples that fall inside any bout, appended bout by bout; boutStepEnds is filled
    * by its own test and can have a different length.
    */
   public static int[] boutStepStarts;
   public static float meanRightStepTime;
   public static float totalDistance;
   public static float shiftedPeakValue;
   public static float angleZRange;
   public static int boutStepEndCount;
   public static float meanLeftStepTime;
   public static float walkingSpeed;
   public static int shiftedPeakIndex;
   public static float angleXMax;
   public static int[] boutStepEnds;
   public static float meanStepTime;
   public static float totalStepTime;
   public static float shiftedSecondMinValue;
   public static int angleXMaxIndex;
   public static int boutValleyCount;
   public static int rightStrideTimeCount;
   public static float strideHeightPercent;
   public static int shiftedSecondMinIndex;
   public static float angleXMin;
   /**
    * Valley samples lying after a bout start and no later than its end, appended bout by bout for
    * findMidStepValleys.
    */
   public static int[] boutValleys;
   public static int leftStrideTimeCount;
   public static float bodyHeight = 1.75F;
   public static float shiftedEndValue;
   public static int angleXMinIndex;
   /**
    * Per-bout foot flag from classifyBoutSides: 1 when the mean lateral acceleration before the
    * bout start is zero or negative, else 0. splitStepsByFoot gives the bout's first step to the
    * right lists when the flag is 1 and to the left lists otherwise.
    */
   public static int[] boutSideFlags;
   public static int rightStepTimeCount;
   public static float strideLength;
   public static int shiftedEndIndex;
   public static float angleXRange;
   public static float[] angleX;
   public static int leftStepTimeCount;
   public static float leftStridePercent;
   public static float midPeakDifference;
   public static int[] zPeaks;
   /**
    * Copies of the angle arrays taken at the end of integrateAngles; the angle profile methods
    * read these copies rather than angleX, angleY and angleZ.
    */
   public static float[] angleYCopy;
   public static float[] leftSwingTimes;
   public static float rightStridePercent;
   public static float midLateMaxDeviation;
   public static int[] zValleys;
   public static float[] angleY;
   public static float[] rightSwingTimes;
   /**
    * 310 values: index and value for start, first minimum, peak, second minimum and end in 0 to 9,
    * then the upper, mean and lower 100-point curves in that order.
    */
   public static float[] rightProfileFeatures;
   public static float midEarlyMaxDeviation;
   public static int zPeakCount;
   public static float[] angleXCopy;
   public static float[] leftStanceTimes;
   public static float[][] rightStepCurves;
   public static float midRiseSlope;
   public static int zValleyCount;
   public static float[] angleZ;
   public static float[] rightStanceTimes;
   public static float[][] rightBoutMeanCurves;
   public static float midStartSlope;
   /**
    * Sample indices where magZ crosses zero, rising and falling together in ascending order;
    * zCrossingMaxima and zCrossingMinima hold the extrema found around the crossings, each sorted
    * on its own.
    */
   public static int[] zCrossings;
   public static float[] angleZCopy;
   public static float[] leftUnloadingTimes;
   public static float[][] rightBoutUpperCurves;
   public static float midEndSlope;
   public static int[] zFallingCrossings;
   /**
    * Per bout, the index into boutStepStarts of the first step starting strictly after the bout
    * start; boutLastStepIndices holds the last index whose end is still within the bout.
    */
   public static int[] boutFirstStepIndices;
   public static float[] rightUnloadingTimes;
   public static float[][] rightBoutLowerCurves;
   public static float midFallSlope;
   public static int[] zRisingCrossings;
   public static int[] boutLastStepIndices;
   public static int leftStanceCount;
   public static float[] rightMeanCurve;
   public static float midEarlyUpperValue;
   public static int zFallingCrossingCount;
   public static int leftStepCount;
   public static int rightStanceCount;
   public static float[] rightUpperCurve;
   public static float midEarlyLowerValue;
   public static int zRisingCrossingCount;
   public static int[] leftStepStarts;
   public static int leftSwingCount;
   public static float[] rightLowerCurve;
   public static float midLateUpperValue;
   public static int[] zCrossingMaxima;
   public static int rightStepCount;
   public static int rightSwingCount;
   public static float rightStartValue;
   public static float midLateLowerValue;
   public static int[] zCrossingMinima;
   public static int[] rightStepStarts;
   public static float meanLeftSwingTime;
   public static int rightStartIndex;
   public static int midEarlyDeviationIndex;
   public static int zCrossingCount;
   /**
    * Number of right steps assigned in each bout; the right profile methods skip a bout unless it
    * has at least two, and the left count per bout is the same because steps are dealt in pairs.
    */
   public static int[] rightStepCounts;
   public static float meanRightSwingTime;
   public static float rightFirstMinValue;
   public static int midLateDeviationIndex;
   public static int positiveTurnPeakCount;
   public static float[] accelMagnitude;
   public static int[] leftStepCounts;
   public static float meanLeftStanceTime;
   public static int rightFirstMinIndex;
   /**
    * 103 values: maximum, minimum and range of the shifted right mean Y angle curve, then its 100
    * points.
    */
   public static float[] rightAngleYFeatures;
   public static int negativeTurnPeakCount;
   public static float meanAccelMagnitude;
   public static int leftStepEndCount;
   public static float meanRightStanceTime;
   public static float rightPeakValue;
   public static float[] rightAngleZFeatures;
   public static int[] positiveTurnPeaks;
   public static float meanAccelX;
   public static int[] leftStepEnds;
   public static float rightUnloadingMean;
   public static int rightPeakIndex;
   public static float[] rightAngleXFeatures;
   public static int[] negativeTurnPeaks;
   public static float meanAccelY;
   public static int rightStepEndCount;
   public static float leftUnloadingMean;
   public static float rightSecondMinValue;
   /**
    * 203 values: the right-side maximum, minimum and range of the angle, the shifted right mean
    * curve in 3 to 102 and the left mean curve in 103 to 202.
    */
   public static float[] angleYFeatures;
   /**
    * Sample indices of the strongest gyroX value near each magZ crossing, positive and negative
    * turns merged; turnPeakValues holds gyroX at those samples.
    */
   public static int[] turnPeaks;
   public static float meanAccelZ;
   public static int[] rightStepEnds;
   /**
    * Loading times of the right-indexed entries followed by the left-indexed ones, in seconds, so
    * the order does not follow time across the two feet.
    */
   public static float[] loadingTimes;
   public static int rightSecondMinIndex;
   public static float[] angleZFeatures;
   public static float[] turnPeakValues;
   public static float meanGyroX;
   public static int rightMidValleyCount;
   public static float[] unloadingTimes;
   public static float rightEndValue;
   public static float[] angleXFeatures;
   public static int turnCount;
   public static float meanGyroY;
   public static int leftMidValleyCount;
   public static float[] rightLoadingTimes;
   public static int rightEndIndex;
   public static float[][] rightAngleYCurves;
   public static int[] turnEnds;
   public static float meanGyroZ;
   /**
    * Bout valleys lying strictly inside each right step, one per step that has such a valley;
    * findMidStepValleys appends nothing for a step without one.
    */
   public static int[] rightMidValleys;
   public static float[] leftLoadingTimes;
   /**
    * 323 values: 23 scalar landmarks, deviations and slopes, then the upper, mean and lower
    * 100-point curves.
    */
   public static float[] midProfileFeatures;
   public static float[][] rightAngleZCurves;
   public static int[] turnStarts;
   /**
    * Sample indices of accelZ peaks; the detectors produce them alternating with valleyIndices, a
    * peak first, so peak i is followed by valley i.
    */
   public static int[] peakIndices;
   public static int[] leftMidValleys;
   public static float meanLoadingTime;
   public static float[][] midBoutMeanCurves;
   public static float[][] rightAngleXCurves;
   public static int filteredValleyCount;
   public static int[] valleyIndices;
   public static float[] velocity;
   public static float meanUnloadingTime;
   public static float[][] midBoutUpperCurves;
   public static float[][] leftAngleYCurves;
   public static int[] filteredValleys;
   public static int peakCount;
   public static float[] displacement;
   public static float leftStepTimePercent;
   public static float[][] midBoutLowerCurves;
   public static float[][] leftAngleZCurves;
   /**
    * Start value for minimum searches; a value must fall below it to be recorded, so a search that
    * finds nothing leaves 700000 in its result.
    */
   private static double POSITIVE_LIMIT = 700000.0;
   public static int valleyCount;
   /**
    * Element-wise copy of displacement taken after the filter call; the per-step range loops read
    * this array.
    */
   public static float[] filteredDisplacement;
   public static float rightStepTimePercent;
   /**
    * Work rows for computeMidStepProfile, one per consecutive pair of mid valleys; a row is filled
    * only for pairs inside the current bout and cleared after each bout, so zero marks an unused
    * point.
    */
   public static float[][] midStepCurves;
   public static float[][] leftAngleXCurves;
   /**
    * Start value for maximum searches, mirroring POSITIVE_LIMIT; an empty search leaves -700000.
    */
   private static double NEGATIVE_LIMIT = -700000.0;
   public static int filteredPeakCount;
   /**
    * Left leg length in the inverted pendulum step length, in the same unit as the displacement
    * ranges; rightLegLength has the same role for the right foot.
    */
   public static float leftLegLength = 0.8F;
   public static float cadence;
   public static float[] midMeanCurve;
   public static float[][] rightBoutAngleYCurves;
   public static int[] filteredPeaks;
   public static float rightLegLength = 0.81F;
   public static float leftStancePercent;
   public static float[] midUpperCurve;
   public static float[][] rightBoutAngleZCurves;
   public static int[] gyroPeaks;
   public static float[] leftMinDisplacement;
   public static float rightStancePercent;
   public static float[] midLowerCurve;
   public static float[][] rightBoutAngleXCurves;
   public static int[] gyroValleys;
   public static float[] leftMaxDisplacement;
   public static float leftSwingPercent;
   public static float midFirstPeakValue;
   public static float[][] leftBoutAngleYCurves;
   public static int gyroPeakCount;
   public static float[] rightMinDisplacement;
   public static float rightSwingPercent;
   public static int midFirstPeakIndex;
   public static float[][] leftBoutAngleZCurves;
   public static int gyroValleyCount;
   public static float[] rightMaxDisplacement;
   public static float loadingPercent;
   public static float midMinValue;
   public static float[][] leftBoutAngleXCurves;
   public static int stepStartCount;
   public static float[] leftDisplacementRanges;
   public static float unloadingPercent;
   public static int midMinIndex;
   public static float[] rightMeanAngleY;
   /**
    * Start sample of each accepted step; stepEnds[i] ends the same step, and the segment methods
    * compare stepStarts[i] with stepEnds[i - 1] to detect gaps.
    */
   public static int[] stepStarts;
   public static float[] rightDisplacementRanges;
   public static float meanStancePercent;
   public static float midSecondPeakValue;
   public static float[] rightMeanAngleZ;
   public static int stepEndCount;
   public static float[] leftStepLengths;
   public static float meanSwingPercent;
   public static int midSecondPeakIndex;
   public static float[] rightMeanAngleX;
   public static int[] stepEnds;
   public static float[] rightStepLengths;
   public static int rightStrideCount;
   public static float midStartValue;
   public static float[] leftMeanAngleY;
   public static int segmentStartCount;
   public static float meanLeftStepLength;
   public static int leftStrideCount;
   public static int midStartIndex;
   public static float[] leftMeanAngleZ;
   /**
    * First step start of each run of steps that join end to start without a gap; the first entry
    * is stepStarts[0].
    */
   public static int[] segmentStarts;
   public static float meanRightStepLength;
   public static int stepCount;
   public static float midEndValue;
   public static float[] leftMeanAngleX;
   public static int boutCount;
   /**
    * All step lengths, left ones first and right ones after them; totalDistance is their sum.
    */
   public static float[] stepLengths;
   public static int strideCount;
   public static int midEndIndex;
   public static float angleYMax;
   /**
    * First sample of each bout; classifyBoutSides may move these earlier to a preceding accelZ
    * maximum.
    */
   public static int[] boutStarts;
   public static float meanStepLength;
   public static int rightStepTotal;
   /**
    * Same 310-value layout as rightProfileFeatures, taken from the mid-step curves rotated to
    * begin at their first peak.
    */
   public static float[] shiftedProfileFeatures;
   public static int angleYMaxIndex;


   /**
    * Double-integrates accelX into velocity and displacement, passes displacement to
    * IirFilterDesign.designAndFilterK0, then takes the peak-to-peak displacement inside each left
    * and right step as a height h and turns it into a step length. Needs sampleCount, sampleRate,
    * accelX and the per-foot step starts and ends from splitStepsByFoot. Writes step lengths and
    * their means, stride length, totalDistance and each foot's share of the stride.
    */
   public static boolean computeBandPowers() {
      try {
         int length = BandFilterOutputs.sampleCount;
         velocity = new float[length];
         displacement = new float[length];
         filteredDisplacement = new float[length];
         // Integration starts from rest: velocity and displacement at sample 0 are zero, and
         // accelX[0] is never added because both loops begin at 1.
         velocity[0] = 0.0F;
         displacement[0] = 0.0F;
         // Seconds per sample; at 100 Hz dt is 0.01, so each step below adds a hundredth of the
         // current value.
         float dt = 1.0F / BandFilterOutputs.sampleRate;

         // Rectangle-rule running sum; at dt 0.01 an accelX of 2 at sample 1 gives velocity 0.02.
         for (int i = 1; i < BandFilterOutputs.sampleCount; i++) {
            velocity[i] = velocity[i - 1] + BandFilterOutputs.accelX[i] * dt;
         }

         // Uses the current velocity[i], not the previous one; with velocity 0.02 at sample 1,
         // displacement[1] becomes 0.0002.
         for (int i = 1; i < BandFilterOutputs.sampleCount; i++) {
            displacement[i] = displacement[i - 1] + velocity[i] * dt;
         }

         // Receives 4, 0.9 and the sample rate along with the array; the copy below takes whatever
         // this call leaves in displacement.
         IirFilterDesign.designAndFilterK0(4, 0.9F, BandFilterOutputs.sampleRate, displacement);

         for (int i = 0; i < displacement.length; i++) {
            filteredDisplacement[i] = displacement[i];
         }

         // The sentinels are reset after each step so one step's extremes never carry into the
         // next.
         double min = POSITIVE_LIMIT;
         double max = NEGATIVE_LIMIT;
         // Result arrays follow the start arrays' lengths; leftStepEnds and rightStepEnds must be
         // at least as long, or indexing throws and the method returns false.
         leftMinDisplacement = new float[leftStepStarts.length];
         leftMaxDisplacement = new float[leftStepStarts.length];
         rightMinDisplacement = new float[rightStepStarts.length];
         rightMaxDisplacement = new float[rightStepStarts.length];

         for (int step = 0; step < leftStepStarts.length; step++) {
            // Covers samples from the step start up to but not including its end; a step whose end
            // is not after its start leaves both sentinels, its range becomes -1400000 and its
            // length NaN from the square root of a negative number.
            for (int i = leftStepStarts[step]; i < leftStepEnds[step]; i++) {
               if (filteredDisplacement[i] > max) {
                  max = filteredDisplacement[i];
               }

               if (filteredDisplacement[i] < min) {
                  min = filteredDisplacement[i];
               }
            }

            leftMinDisplacement[step] = (float) min;
            leftMaxDisplacement[step] = (float) max;
            min = POSITIVE_LIMIT;
            max = NEGATIVE_LIMIT;
         }

         for (int step = 0; step < rightStepStarts.length; step++) {
            for (int i = rightStepStarts[step]; i < rightStepEnds[step]; i++) {
               if (filteredDisplacement[i] > max) {
                  max = filteredDisplacement[i];
               }

               if (filteredDisplacement[i] < min) {
                  min = filteredDisplacement[i];
               }
            }

            rightMinDisplacement[step] = (float) min;
            rightMaxDisplacement[step] = (float) max;
            min = POSITIVE_LIMIT;
            max = NEGATIVE_LIMIT;
         }

         // Peak-to-peak displacement in each step, used as the pendulum height h; filtered
         // displacement going from -0.02 to 0.03 gives 0.05.
         leftDisplacementRanges = new float[leftMinDisplacement.length];
         rightDisplacementRanges = new float[rightMinDisplacement.length];

         for (int i = 0; i < leftMinDisplacement.length; i++) {
            leftDisplacementRanges[i] = leftMaxDisplacement[i] - leftMinDisplacement[i];
         }

         for (int i = 0; i < rightMinDisplacement.length; i++) {
            rightDisplacementRanges[i] = rightMaxDisplacement[i] - rightMinDisplacement[i];
         }

         leftStepLengths = new float[leftDisplacementRanges.length];
         rightStepLengths = new float[rightDisplacementRanges.length];
         meanLeftStepLength = 0.0F;
         meanRightStepLength = 0.0F;
         meanStepLength = 0.0F;
         leftStridePercent = 0.0F;
         rightStridePercent = 0.0F;
         strideLength = 0.0F;

         // Inverted pendulum: 2 * sqrt(2 * leg * h - h^2), scaled by 1.3
         for (int i = 0; i < leftDisplacementRanges.length; i++) {
            // With leg 0.8 and h 0.05: 1.6 times 0.05 minus 0.0025 is 0.0775, its square root
            // 0.2784, times 2 and 1.3 about 0.724. When h exceeds twice the leg length the
            // argument is negative and the length is NaN.
            leftStepLengths[i] = (float) (Math.sqrt(leftLegLength * 2.0F * leftDisplacementRanges[i] - Math.pow(leftDisplacementRanges[i], 2.0)) * 2.0 * 1.3F);
            meanLeftStepLength += leftStepLengths[i];
         }

         // Float division, so with no left steps the mean is 0 / 0 = NaN rather than an exception.
         meanLeftStepLength /= (float) leftStepLengths.length;

         for (int i = 0; i < rightDisplacementRanges.length; i++) {
            rightStepLengths[i] = (float) (Math.sqrt(rightLegLength * 2.0F * rightDisplacementRanges[i] - Math.pow(rightDisplacementRanges[i], 2.0)) * 2.0 * 1.3F);
            meanRightStepLength += rightStepLengths[i];
         }

         meanRightStepLength = meanRightStepLength / rightStepLengths.length;
         // meanStepLength weights both feet equally whatever their step counts.
         meanStepLength = (meanRightStepLength + meanLeftStepLength) / 2.0F;
         int leftLength = leftStepLengths.length;
         int rightLength = rightStepLengths.length;
         // Left lengths come first and right lengths after them, so the order does not follow
         // time.
         stepLengths = new float[leftDisplacementRanges.length + rightDisplacementRanges.length];
         System.arraycopy(leftStepLengths, 0, stepLengths, 0, leftLength);
         System.arraycopy(rightStepLengths, 0, stepLengths, leftLength, rightLength);

         totalDistance = 0.0F;
         for (int i = 0; i < stepLengths.length; i++) {
            totalDistance += stepLengths[i];
         }

         // Stride length is the sum of the two mean step lengths; with 0.70 left and 0.75 right it
         // is 1.45, the left share 48.3 % and the right 51.7 %.
         float strideSum = meanRightStepLength + meanLeftStepLength;
         strideLength = strideSum;
         leftStridePercent = meanLeftStepLength * 100.0F / strideSum;
         rightStridePercent = meanRightStepLength * 100.0F / strideSum;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * For every bout with at least two right steps, cuts accelZ between consecutive left mid
    * valleys, resamples each cut to 100 points and takes the per-point mean and standard deviation
    * within the bout; the bout curves are then averaged point by point. From the averaged mean
    * curve it finds a central minimum, a first peak before it and a second peak after it, the
    * largest spread before and after the minimum and four slopes, and packs them with the three
    * curves into midProfileFeatures. Reads boutCount, boutStarts, boutEnds, rightStepCount,
    * rightStepCounts and leftMidValleys.
    */
   public static boolean computeMidStepProfile() {
      try {
         midProfileFeatures = new float[323];
         // One row per consecutive pair; with rightStepCount 0 the size is negative, allocation
         // throws and the method returns false.
         midStepCurves = new float[rightStepCount - 1][100];
         midBoutMeanCurves = new float[boutCount][100];
         midBoutUpperCurves = new float[boutCount][100];
         midBoutLowerCurves = new float[boutCount][100];
         midMeanCurve = new float[100];
         midUpperCurve = new float[100];
         midLowerCurve = new float[100];
         midFirstPeakValue = 0.0F;
         midFirstPeakIndex = 0;
         midMinValue = 0.0F;
         midMinIndex = 0;
         midSecondPeakValue = 0.0F;
         midSecondPeakIndex = 0;
         midLateMaxDeviation = 0.0F;
         midEarlyMaxDeviation = 0.0F;

         for (int bout = 0; bout < boutCount; bout++) {
            if (rightStepCounts[bout] >= 2) {
               int used = 0;
               for (int step = 0; step < rightStepCount - 1; step++) {
                  float[] segment = null;
                  // A pair is used only when both of its mid valleys lie within the bout; the loop
                  // is bounded by rightStepCount but reads leftMidValleys[step + 1], so
                  // leftMidValleys needs at least rightStepCount entries.
                  if (leftMidValleys[step] >= boutStarts[bout] && leftMidValleys[step + 1] <= boutEnds[bout]) {
                     used++;
                     int size = 0;
                     // Both valleys are included, so valleys at 120 and 180 give a 61-sample
                     // segment; the array grows by one element per sample through a copy and a
                     // clone.
                     for (int sample = leftMidValleys[step]; sample <= leftMidValleys[step + 1]; sample++) {
                        if (segment == null) {
                           segment = new float[1];
                        } else {
                           float[] grown = new float[size + 1];
                           System.arraycopy(segment, 0, grown, 0, segment.length);
                           segment = grown.clone();
                        }
                        segment[size] = BandFilterOutputs.accelZ[sample];
                        size++;
                     }
                     // The resampled values are copied into the pair's row, which has room for 100
                     // points; rows of pairs outside the bout stay zero.
                     float[] resampled = ArrayResampler.resampleCircular(segment, 100);
                     for (int k = 0; k < resampled.length; k++) {
                        midStepCurves[step][k] = resampled[k];
                     }
                  }
               }

               // Sums the nonzero values at point k but divides by used, the number of pairs
               // inside the bout; rows holding 1.2, 0.9 and 1.5 give 1.2. When used is 0 the float
               // division yields NaN.
               for (int k = 0; k < 100; k++) {
                  float sum = 0.0F;
                  for (int step = 0; step < rightStepCount - 1; step++) {
                     if (midStepCurves[step][k] != 0.0) {
                        sum += midStepCurves[step][k];
                     }
                  }
                  midBoutMeanCurves[bout][k] = sum / used;
               }

               // The variance is taken afresh at each point
               for (int k = 0; k < 100; k++) {
                  // Population variance around the bout mean: for 1.2, 0.9 and 1.5 the squared
                  // differences sum to 0.18, divided by 3 that is 0.06, a deviation of about
                  // 0.245, so the band runs from 0.955 to 1.445.
                  float variance = 0.0F;
                  for (int step = 0; step < rightStepCount - 1; step++) {
                     if (midStepCurves[step][k] != 0.0) {
                        float value = midStepCurves[step][k];
                        variance += (value - midBoutMeanCurves[bout][k]) * (midStepCurves[step][k] - midBoutMeanCurves[bout][k]);
                     }
                  }
                  // Each point's spread uses only the curves at that point.
                  variance /= (float) used;
                  float deviation = (float) Math.sqrt(variance);
                  midBoutUpperCurves[bout][k] = midBoutMeanCurves[bout][k] + deviation;
                  midBoutLowerCurves[bout][k] = midBoutMeanCurves[bout][k] - deviation;
               }

               // Clearing the rows lets the next bout start from zeros, which the nonzero tests
               // above rely on to ignore pairs of other bouts.
               for (int step = 0; step < rightStepCount - 1; step++) {
                  for (int k = 0; k < 100; k++) {
                     midStepCurves[step][k] = 0.0F;
                  }
               }
            }
         }

         // boutsUsed counts, at each point, the bouts with a nonzero mean, so skipped bouts are
         // left out of the divisor.
         int boutsUsed = 0;
         // When no bout contributes at a point, the float divisor is 0 and the averaged value
         // there is NaN.
         for (int k = 0; k < 100; k++) {
            float meanSum = 0.0F;
            float upperSum = 0.0F;
            float lowerSum = 0.0F;
            boutsUsed = 0;
            for (int bout = 0; bout < boutCount; bout++) {
               if (midBoutMeanCurves[bout][k] != 0.0F) {
                  meanSum += midBoutMeanCurves[bout][k];
                  upperSum += midBoutUpperCurves[bout][k];
                  lowerSum += midBoutLowerCurves[bout][k];
                  boutsUsed++;
               }
            }
            float divisor = boutsUsed;
            midMeanCurve[k] = meanSum / divisor;
            midUpperCurve[k] = upperSum / divisor;
            midLowerCurve[k] = lowerSum / divisor;
         }

         // The minimum is the lowest strict local minimum, both neighbours higher, among points 20
         // to 79; if none exists the index stays 0 and the value stays at the 700000 sentinel.
         double minValue = POSITIVE_LIMIT;
         int minIndex = 0;
         for (int k = 20; k < 80; k++) {
            if (midMeanCurve[k] < midMeanCurve[k + 1] && midMeanCurve[k] < midMeanCurve[k - 1] && midMeanCurve[k] < minValue) {
               minValue = midMeanCurve[k];
               minIndex = k;
            }
         }
         midMinIndex = minIndex;
         midMinValue = (float) minValue;

         // Walks back from the minimum to the nearest strict local maximum with a positive value;
         // reaching index 1 without one sets the index to 0 and leaves the value at -700000.
         double firstPeakValue = NEGATIVE_LIMIT;
         int firstPeakIndex = minIndex;
         while (true) {
            if (firstPeakIndex <= 1) {
               firstPeakIndex = 0;
               break;
            }
            if (midMeanCurve[firstPeakIndex] > midMeanCurve[firstPeakIndex - 1] && midMeanCurve[firstPeakIndex] > midMeanCurve[firstPeakIndex + 1] && midMeanCurve[firstPeakIndex] > 0.0F) {
               firstPeakValue = midMeanCurve[firstPeakIndex];
               break;
            }
            firstPeakIndex--;
         }
         midFirstPeakIndex = firstPeakIndex;
         midFirstPeakValue = (float) firstPeakValue;

         double secondPeakValue = NEGATIVE_LIMIT;
         int secondPeakIndex = 0;
         // The second peak is the plain maximum from the minimum through point 98, not necessarily
         // a local maximum; point 99 is left out, and the minimum point itself wins if nothing
         // after it is higher.
         for (int k = midMinIndex; k < 99; k++) {
            if (midMeanCurve[k] > secondPeakValue) {
               secondPeakValue = midMeanCurve[k];
               secondPeakIndex = k;
            }
         }
         midSecondPeakIndex = secondPeakIndex;
         float secondPeak = (float) secondPeakValue;
         midSecondPeakValue = secondPeak;
         midStartIndex = 0;
         midStartValue = midMeanCurve[0];
         midEndIndex = 99;
         midEndValue = midMeanCurve[99];
         // Absolute gap between the two peaks; 1.4 and 0.9 give 0.5.
         if (midFirstPeakValue > secondPeak) {
            midPeakDifference = midFirstPeakValue - secondPeak;
         } else {
            midPeakDifference = secondPeak - midFirstPeakValue;
         }

         // Upper minus mean at a point equals the average, over contributing bouts, of each bout's
         // standard deviation there; the largest before the minimum is the early value and the
         // largest from the minimum onward the late one. With midMinIndex 0 the early loop is
         // empty, earlyIndex stays 0 and the value stays at -700000.
         double lateDeviation = NEGATIVE_LIMIT;
         double earlyDeviation = lateDeviation;
         int earlyIndex = 0;
         for (int k = 0; k < midMinIndex; k++) {
            if (midUpperCurve[k] - midMeanCurve[k] > earlyDeviation) {
               earlyDeviation = midUpperCurve[k] - midMeanCurve[k];
               earlyIndex = k;
            }
         }

         int lateIndex = 0;
         for (int k = midMinIndex; k < 100; k++) {
            if (midUpperCurve[k] - midMeanCurve[k] > lateDeviation) {
               lateDeviation = midUpperCurve[k] - midMeanCurve[k];
               lateIndex = k;
            }
         }

         midLateMaxDeviation = (float) lateDeviation;
         midEarlyMaxDeviation = (float) earlyDeviation;
         midEarlyUpperValue = midUpperCurve[earlyIndex];
         midEarlyLowerValue = midLowerCurve[earlyIndex];
         midLateUpperValue = midUpperCurve[lateIndex];
         midLateLowerValue = midLowerCurve[lateIndex];
         midEarlyDeviationIndex = earlyIndex;
         midLateDeviationIndex = lateIndex;
         // Slopes are value change per resampled point; a minimum of -1.0 at 40 and a second peak
         // of 0.8 at 60 give 1.8 / 20 = 0.09. The index difference is an int but the division is
         // float, so two landmarks at the same index give an infinite or NaN slope.
         midRiseSlope = (midSecondPeakValue - midMinValue) / (midSecondPeakIndex - midMinIndex);
         midStartSlope = (midFirstPeakValue - midStartValue) / (midFirstPeakIndex - midStartIndex);
         midEndSlope = (midEndValue - midSecondPeakValue) / (midEndIndex - midSecondPeakIndex);
         midFallSlope = (midMinValue - midFirstPeakValue) / (midMinIndex - midFirstPeakIndex);

         // Scalar landmarks fill 0 to 22: index and value for start, first peak, minimum, second
         // peak and end, then the peak gap, both deviations with their band values and indices,
         // and the start, fall, rise and end slopes.
         midProfileFeatures[0] = midStartIndex;
         midProfileFeatures[1] = midStartValue;
         midProfileFeatures[2] = midFirstPeakIndex;
         midProfileFeatures[3] = midFirstPeakValue;
         midProfileFeatures[4] = midMinIndex;
         midProfileFeatures[5] = midMinValue;
         midProfileFeatures[6] = midSecondPeakIndex;
         midProfileFeatures[7] = midSecondPeakValue;
         midProfileFeatures[8] = midEndIndex;
         midProfileFeatures[9] = midEndValue;
         midProfileFeatures[10] = midPeakDifference;
         midProfileFeatures[11] = midEarlyMaxDeviation;
         midProfileFeatures[12] = midLateMaxDeviation;
         midProfileFeatures[13] = midEarlyUpperValue;
         midProfileFeatures[14] = midEarlyLowerValue;
         midProfileFeatures[15] = earlyIndex;
         midProfileFeatures[16] = midLateUpperValue;
         midProfileFeatures[17] = midLateLowerValue;
         midProfileFeatures[18] = lateIndex;
         midProfileFeatures[19] = midStartSlope;
         midProfileFeatures[20] = midFallSlope;
         midProfileFeatures[21] = midRiseSlope;
         midProfileFeatures[22] = midEndSlope;

         // The upper curve goes to 23 to 122, the mean to 123 to 222 and the lower to 223 to 322.
         for (int k = 23; k < 123; k++) {
            midProfileFeatures[k] = midUpperCurve[k - 23];
         }
         for (int k = 123; k < 223; k++) {
            midProfileFeatures[k] = midMeanCurve[k - 123];
         }
         for (int k = 223; k < 323; k++) {
            midProfileFeatures[k] = midLowerCurve[k - 223];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Resets every timing output, then, when at least one bout exists, derives per-foot step and
    * stride times from step starts and ends, stance and swing from the opposite foot's mid
    * valleys, loading and unloading times, stride time variability, cadence and walking speed.
    * Needs splitStepsByFoot and findMidStepValleys to have run, and computeBandPowers for
    * totalDistance and strideLength. Every duration is a sample span times 1 / sampleRate.
    */
   public static boolean computeGaitPhases() {
      try {
         rightStrideTimes = null;
         leftStrideTimes = null;
         rightStrideTimeCount = 0;
         leftStrideTimeCount = 0;
         float leftStepTimeSum = 0.0F;
         meanLeftStrideTime = 0.0F;
         meanRightStrideTime = 0.0F;
         rightStepTimes = null;
         leftStepTimes = null;
         rightStepTimeCount = 0;
         leftStepTimeCount = 0;
         meanLeftStepTime = 0.0F;
         meanRightStepTime = 0.0F;
         meanStepTime = 0.0F;
         leftSwingTimes = null;
         rightSwingTimes = null;
         leftStanceTimes = null;
         rightStanceTimes = null;
         leftUnloadingTimes = null;
         rightUnloadingTimes = null;
         leftStanceCount = 0;
         rightStanceCount = 0;
         leftSwingCount = 0;
         rightSwingCount = 0;
         meanLeftSwingTime = 0.0F;
         meanRightSwingTime = 0.0F;
         meanLeftStanceTime = 0.0F;
         meanRightStanceTime = 0.0F;
         rightUnloadingMean = 0.0F;
         leftUnloadingMean = 0.0F;
         loadingTimes = null;
         unloadingTimes = null;
         rightLoadingTimes = null;
         leftLoadingTimes = null;
         cadence = 0.0F;
         leftStancePercent = 0.0F;
         rightStancePercent = 0.0F;
         leftSwingPercent = 0.0F;
         rightSwingPercent = 0.0F;
         loadingPercent = 0.0F;
         unloadingPercent = 0.0F;
         meanStancePercent = 0.0F;
         meanSwingPercent = 0.0F;
         leftStepTimePercent = 0.0F;
         rightStepTimePercent = 0.0F;
         rightStrideCount = 0;
         leftStrideCount = 0;
         stepCount = 0;
         swingRatio = 0.0F;
         walkingSpeed = 0.0F;
         strideHeightPercent = 0.0F;
         float dt = 1.0F / BandFilterOutputs.sampleRate;
         if (boutCount != 0) {
            // Each step time is its sample span times dt; 55 samples at 100 Hz give 0.55 s. The
            // array grows by one per step, so its length ends equal to leftStepCount; with no left
            // steps it stays null and reading its length throws, returning false.
            for (int i = 0; i < leftStepCount; i++) {
               if (leftStepTimes == null) {
                  leftStepTimes = new float[1];
               } else {
                  float[] grown = new float[leftStepTimeCount + 1];
                  System.arraycopy(leftStepTimes, 0, grown, 0, leftStepTimes.length);
                  leftStepTimes = grown.clone();
               }
               leftStepTimes[leftStepTimeCount] = (leftStepEnds[i] - leftStepStarts[i]) * dt;
               meanLeftStepTime += leftStepTimes[leftStepTimeCount];
               leftStepTimeCount++;
            }
            meanLeftStepTime /= (float) leftStepTimes.length;

            for (int i = 0; i < rightStepCount; i++) {
               if (rightStepTimes == null) {
                  rightStepTimes = new float[1];
               } else {
                  float[] grown = new float[rightStepTimeCount + 1];
                  System.arraycopy(rightStepTimes, 0, grown, 0, rightStepTimes.length);
                  rightStepTimes = grown.clone();
               }
               rightStepTimes[rightStepTimeCount] = (rightStepEnds[i] - rightStepStarts[i]) * dt;
               meanRightStepTime += rightStepTimes[rightStepTimeCount];
               rightStepTimeCount++;
            }
            meanRightStepTime /= (float) rightStepTimes.length;
            meanStepTime = (meanLeftStepTime + meanRightStepTime) / 2.0F;

            // A stride is a step of one foot followed by the next step of the other foot
            for (int i = 0; i < leftStepTimes.length - 1; i++) {
               if (leftStrideTimes == null) {
                  leftStrideTimes = new float[1];
               } else {
                  float[] grown = new float[leftStrideTimeCount + 1];
                  System.arraycopy(leftStrideTimes, 0, grown, 0, leftStrideTimes.length);
                  leftStrideTimes = grown.clone();
               }
               // A left step of 0.55 s and the following right step of 0.57 s give a 1.12 s
               // stride; the right array needs an entry at index i + 1 for every left stride.
               leftStrideTimes[leftStrideTimeCount] = leftStepTimes[i] + rightStepTimes[i + 1];
               meanLeftStrideTime += leftStrideTimes[leftStrideTimeCount];
               leftStrideTimeCount++;
            }
            meanLeftStrideTime /= (float) leftStrideTimes.length;

            for (int i = 0; i < rightStepTimes.length - 1; i++) {
               if (rightStrideTimes == null) {
                  rightStrideTimes = new float[1];
               } else {
                  float[] grown = new float[rightStrideTimeCount + 1];
                  System.arraycopy(rightStrideTimes, 0, grown, 0, rightStrideTimes.length);
                  rightStrideTimes = grown.clone();
               }
               // Mirror of the left strides: right step i plus left step i + 1.
               rightStrideTimes[rightStrideTimeCount] = rightStepTimes[i] + leftStepTimes[i + 1];
               meanRightStrideTime += rightStrideTimes[rightStrideTimeCount];
               rightStrideTimeCount++;
            }
            meanRightStrideTime /= (float) rightStrideTimes.length;
            meanStrideTime = (meanLeftStrideTime + meanRightStrideTime) / 2.0F;

            // For each left step but the last, when the right mid valley of the same index comes
            // after the step start, stance runs from the start to that valley and swing from the
            // valley to the next left start; otherwise stance runs to the next right mid valley
            // and swing from the same-index valley to this start. Start 100, valley 160 and next
            // start 210 at 100 Hz give 0.60 s stance and 0.50 s swing.
            for (int step = 0; step < leftStepStarts.length - 1; step++) {
               if (rightMidValleys[step] > leftStepStarts[step]) {
                  if (leftStanceTimes == null) {
                     leftStanceTimes = new float[1];
                  } else {
                     float[] grown = new float[leftStanceCount + 1];
                     System.arraycopy(leftStanceTimes, 0, grown, 0, leftStanceTimes.length);
                     leftStanceTimes = grown.clone();
                  }
                  leftStanceTimes[leftStanceCount] = (rightMidValleys[step] - leftStepStarts[step]) * dt;
                  // Only stance below 2 s is added and counted; a longer value is written, but the
                  // count does not advance, so the next stance overwrites that slot.
                  if (leftStanceTimes[leftStanceCount] < 2.0F) {
                     meanLeftStanceTime += leftStanceTimes[leftStanceCount];
                     leftStanceCount++;
                  }
                  if (leftSwingTimes == null) {
                     leftSwingTimes = new float[1];
                  } else {
                     float[] grown = new float[leftSwingCount + 1];
                     System.arraycopy(leftSwingTimes, 0, grown, 0, leftSwingTimes.length);
                     leftSwingTimes = grown.clone();
                  }
                  leftSwingTimes[leftSwingCount] = (leftStepStarts[step + 1] - rightMidValleys[step]) * dt;
                  // Swing is kept the same way, with a 1 s limit.
                  if (leftSwingTimes[leftSwingCount] < 1.0F) {
                     meanLeftSwingTime += leftSwingTimes[leftSwingCount];
                     leftSwingCount++;
                  }
               } else {
                  if (leftStanceTimes == null) {
                     leftStanceTimes = new float[1];
                  } else {
                     float[] grown = new float[leftStanceCount + 1];
                     System.arraycopy(leftStanceTimes, 0, grown, 0, leftStanceTimes.length);
                     leftStanceTimes = grown.clone();
                  }
                  leftStanceTimes[leftStanceCount] = (rightMidValleys[step + 1] - leftStepStarts[step]) * dt;
                  if (leftStanceTimes[leftStanceCount] < 2.0F) {
                     meanLeftStanceTime += leftStanceTimes[leftStanceCount];
                     leftStanceCount++;
                  }
                  if (leftSwingTimes == null) {
                     leftSwingTimes = new float[1];
                  } else {
                     float[] grown = new float[leftSwingCount + 1];
                     System.arraycopy(leftSwingTimes, 0, grown, 0, leftSwingTimes.length);
                     leftSwingTimes = grown.clone();
                  }
                  leftSwingTimes[leftSwingCount] = (leftStepStarts[step] - rightMidValleys[step]) * dt;
                  if (leftSwingTimes[leftSwingCount] < 1.0F) {
                     meanLeftSwingTime += leftSwingTimes[leftSwingCount];
                     leftSwingCount++;
                  }
               }
            }

            // The means use the accepted counts; if none was accepted the float division gives
            // NaN.
            meanLeftStanceTime /= (float) leftStanceCount;
            meanLeftSwingTime /= (float) leftSwingCount;
            // Phase share of the stride; 0.68 s stance in a 1.12 s stride is 60.7 %.
            leftStancePercent = meanLeftStanceTime * 100.0F / meanLeftStrideTime;
            leftSwingPercent = meanLeftSwingTime * 100.0F / meanLeftStrideTime;

            // The right side repeats the left logic with the left mid valleys.
            for (int step = 0; step < rightStepStarts.length - 1; step++) {
               if (leftMidValleys[step] > rightStepStarts[step]) {
                  if (rightStanceTimes == null) {
                     rightStanceTimes = new float[1];
                  } else {
                     float[] grown = new float[rightStanceCount + 1];
                     System.arraycopy(rightStanceTimes, 0, grown, 0, rightStanceTimes.length);
                     rightStanceTimes = grown.clone();
                  }
                  rightStanceTimes[rightStanceCount] = (leftMidValleys[step] - rightStepStarts[step]) * dt;
                  if (rightStanceTimes[rightStanceCount] < 2.0F) {
                     meanRightStanceTime += rightStanceTimes[rightStanceCount];
                     rightStanceCount++;
                  }
                  if (rightSwingTimes == null) {
                     rightSwingTimes = new float[1];
                  } else {
                     float[] grown = new float[rightSwingCount + 1];
                     System.arraycopy(rightSwingTimes, 0, grown, 0, rightSwingTimes.length);
                     rightSwingTimes = grown.clone();
                  }
                  rightSwingTimes[rightSwingCount] = (rightStepStarts[step + 1] - leftMidValleys[step]) * dt;
                  if (rightSwingTimes[rightSwingCount] < 1.0F) {
                     meanRightSwingTime += rightSwingTimes[rightSwingCount];
                     rightSwingCount++;
                  }
               } else {
                  if (rightStanceTimes == null) {
                     rightStanceTimes = new float[1];
                  } else {
                     float[] grown = new float[rightStanceCount + 1];
                     System.arraycopy(rightStanceTimes, 0, grown, 0, rightStanceTimes.length);
                     rightStanceTimes = grown.clone();
                  }
                  rightStanceTimes[rightStanceCount] = (leftMidValleys[step + 1] - rightStepStarts[step]) * dt;
                  if (rightStanceTimes[rightStanceCount] < 2.0F) {
                     meanRightStanceTime += rightStanceTimes[rightStanceCount];
                     rightStanceCount++;
                  }
                  if (rightSwingTimes == null) {
                     rightSwingTimes = new float[1];
                  } else {
                     float[] grown = new float[rightSwingCount + 1];
                     System.arraycopy(rightSwingTimes, 0, grown, 0, rightSwingTimes.length);
                     rightSwingTimes = grown.clone();
                  }
                  rightSwingTimes[rightSwingCount] = (rightStepStarts[step] - leftMidValleys[step]) * dt;
                  if (rightSwingTimes[rightSwingCount] < 1.0F) {
                     meanRightSwingTime += rightSwingTimes[rightSwingCount];
                     rightSwingCount++;
                  }
               }
            }

            meanRightStanceTime /= (float) rightStanceCount;
            meanRightSwingTime /= (float) rightSwingCount;
            rightStancePercent = meanRightStanceTime * 100.0F / meanRightStrideTime;
            rightSwingPercent = meanRightSwingTime * 100.0F / meanRightStrideTime;
            // Both percentages weight the feet equally.
            meanStancePercent = (rightStancePercent + leftStancePercent) / 2.0F;
            meanSwingPercent = (rightSwingPercent + leftSwingPercent) / 2.0F;

            int rightSteps = rightStepCount;
            int leftSteps = leftStepCount;
            // Combined arrays hold the right-indexed entries first and the left-indexed ones after
            // them.
            loadingTimes = new float[rightSteps + leftSteps];
            unloadingTimes = new float[rightSteps + leftSteps];
            rightLoadingTimes = new float[rightSteps];
            leftLoadingTimes = new float[leftSteps];
            leftUnloadingTimes = new float[rightSteps];
            rightUnloadingTimes = new float[leftSteps];
            meanLoadingTime = 0.0F;
            meanUnloadingTime = 0.0F;

            // Each loading time spans a step start to a mid valley and each unloading time a mid
            // valley to a step end, times dt; start 100 and valley 130 at 100 Hz give 0.30 s.
            for (int i = 0; i < rightStepCount; i++) {
               rightLoadingTimes[i] = (rightMidValleys[i] - rightStepStarts[i]) * dt;
               leftUnloadingTimes[i] = (leftStepEnds[i] - leftMidValleys[i]) * dt;
            }

            for (int i = 0; i < leftStepCount; i++) {
               leftLoadingTimes[i] = (leftMidValleys[i] - leftStepStarts[i]) * dt;
               rightUnloadingTimes[i] = (rightStepEnds[i] - rightMidValleys[i]) * dt;
            }

            for (int i = 0; i < rightStepCount; i++) {
               loadingTimes[i] = rightLoadingTimes[i];
               unloadingTimes[i] = leftUnloadingTimes[i];
               meanLoadingTime += loadingTimes[i];
               meanUnloadingTime += unloadingTimes[i];
               leftUnloadingMean += unloadingTimes[i];
            }

            leftUnloadingMean /= (float) rightStepCount;

            for (int i = rightStepCount; i < rightStepCount + leftStepCount; i++) {
               loadingTimes[i] = leftLoadingTimes[i - rightStepCount];
               unloadingTimes[i] = rightUnloadingTimes[i - rightStepCount];
               meanLoadingTime += loadingTimes[i];
               meanUnloadingTime += unloadingTimes[i];
               rightUnloadingMean += unloadingTimes[i];
            }

            rightUnloadingMean /= (float) leftStepCount;
            // Overall means divide by the step count of both feet together.
            meanLoadingTime /= (float) (rightStepCount + leftStepCount);
            meanUnloadingTime /= (float) (rightStepCount + leftStepCount);
            leftUnloadingMean = meanLeftSwingTime;
            rightUnloadingMean = meanRightSwingTime;
            // Loading and unloading shares are relative to the mean stride time.
            loadingPercent = meanLoadingTime * 100.0F / meanStrideTime;
            unloadingPercent = meanUnloadingTime * 100.0F / meanStrideTime;

            // Sample standard deviation with n minus 1, then coefficient of variation in percent:
            // strides 1.10, 1.14 and 1.12 give mean 1.12, squared sum 0.0008, deviation 0.02 and
            // 1.79 %. With a single stride the divisor is 0 and the result is NaN.
            leftStrideTimeStdDev = 0.0F;
            leftStrideTimeVariation = 0.0F;
            float leftMean = meanLeftStrideTime;
            float leftSquares = 0.0F;
            for (int i = 0; i < leftStrideTimes.length; i++) {
               leftSquares += (leftStrideTimes[i] - leftMean) * (leftStrideTimes[i] - leftMean);
            }
            leftStrideTimeStdDev = (float) Math.sqrt(leftSquares / (leftStrideTimes.length - 1));
            leftStrideTimeVariation = leftStrideTimeStdDev * 100.0F / leftMean;

            rightStrideTimeStdDev = 0.0F;
            rightStrideTimeVariation = 0.0F;
            float rightMean = meanRightStrideTime;
            float rightSquares = 0.0F;
            for (int i = 0; i < rightStrideTimes.length; i++) {
               rightSquares += (rightStrideTimes[i] - rightMean) * (rightStrideTimes[i] - rightMean);
            }
            rightStrideTimeStdDev = (float) Math.sqrt(rightSquares / (rightStrideTimes.length - 1));
            rightStrideTimeVariation = rightStrideTimeStdDev * 100.0F / rightMean;
            // Averages the two feet's coefficients.
            strideTimeVariation = (rightStrideTimeVariation + leftStrideTimeVariation) / 2.0F;

            // Each foot's share of the combined mean step times; 0.55 and 0.57 give 49.1 % and
            // 50.9 %.
            leftStepTimePercent = meanLeftStepTime * 100.0F / (meanLeftStepTime + meanRightStepTime);
            rightStepTimePercent = meanRightStepTime * 100.0F / (meanLeftStepTime + meanRightStepTime);
            // Above 1 when the mean right swing is longer than the left.
            swingRatio = meanRightSwingTime / meanLeftSwingTime;
            // Strides per minute from the mean stride time; 1.12 s gives about 53.6.
            cadence = 60.0F / meanStrideTime;
            rightStrideCount = rightStrideTimes.length;
            leftStrideCount = leftStrideTimes.length;
            // Totals add the two feet's counts.
            strideCount = rightStrideTimes.length + leftStrideTimes.length;
            rightStepTotal = rightStepTimes.length;
            leftStepTotal = leftStepTimes.length;
            stepCount = rightStepTimes.length + leftStepTimes.length;

            float rightStepTimeSum = 0.0F;
            for (int i = 0; i < rightStepTimes.length; i++) {
               rightStepTimeSum += rightStepTimes[i];
            }
            for (int i = 0; i < leftStepTimes.length; i++) {
               leftStepTimeSum += leftStepTimes[i];
            }
            totalStepTime = rightStepTimeSum + leftStepTimeSum;
            // Distance per minute over the summed step durations: 30 m over 25 s of steps gives
            // 72. totalDistance comes from computeBandPowers, so that method has to run first for
            // the same recording.
            walkingSpeed = totalDistance / totalStepTime * 60.0F;
            // Stride length as a percentage of bodyHeight; 1.45 over the default 1.75 gives 82.9
            // %.
            strideHeightPercent = strideLength / bodyHeight * 100.0F;
            return true;
         }
         // With no bouts the method still reports success, leaving the reset values above.
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * atan(rise / run) converted to degrees with 180 over pi; 1 and 1 give 45. The result stays
    * between -90 and 90, a negative run is not told apart from a positive run with the opposite
    * rise, and run 0 yields plus or minus 90, or NaN when rise is 0 too.
    */
   public static double angleInDegrees(float run, float rise) {
      return Math.atan(rise / run) * 57.29577951308232;
   }

   /**
    * Same computation as angleInDegrees.
    */
   public static double inclinationInDegrees(float run, float rise) {
      return Math.atan(rise / run) * 57.29577951308232;
   }

   /**
    * Exchange sort in place: position i ends with the smallest remaining value. The array passed
    * in is modified and the same reference returned, so [5, 2, 9, 1] becomes [1, 2, 5, 9] for the
    * caller too; duplicates are kept.
    */
   public static int[] sortAscending(int[] values) {
      for (int i = 0; i < values.length; i++) {
         for (int j = i + 1; j < values.length; j++) {
            if (values[i] > values[j]) {
               int swap = values[i];
               values[i] = values[j];
               values[j] = swap;
            }
         }
      }
      return values;
   }

   /**
    * Builds the right-step cycle profile from accelZ: each cycle runs from one right step start to
    * the next, is resampled to 100 points and averaged with a per-point standard deviation band
    * within its bout, and the bout curves are averaged point by point. From the mean curve it
    * takes a peak between points 10 and 79, the lowest points before and after it and the curve
    * ends, and packs them with the three curves into rightProfileFeatures.
    */
   public static boolean computeRightStepProfile() {
      try {
         rightProfileFeatures = new float[310];
         // One row per consecutive pair of right step starts; a rightStepCount of 0 makes the
         // allocation throw and the method return false.
         rightStepCurves = new float[rightStepCount - 1][100];
         rightBoutMeanCurves = new float[boutCount][100];
         rightBoutUpperCurves = new float[boutCount][100];
         rightBoutLowerCurves = new float[boutCount][100];
         rightMeanCurve = new float[100];
         rightUpperCurve = new float[100];
         rightLowerCurve = new float[100];
         rightStartValue = 0.0F;
         rightStartIndex = 0;
         rightFirstMinValue = 0.0F;
         rightFirstMinIndex = 0;
         rightPeakValue = 0.0F;
         rightPeakIndex = 0;
         rightSecondMinValue = 0.0F;
         rightSecondMinIndex = 0;
         rightEndValue = 0.0F;
         rightEndIndex = 0;

         for (int bout = 0; bout < boutCount; bout++) {
            if (rightStepCounts[bout] >= 2) {
               int used = 0;
               for (int step = 0; step < rightStepCount - 1; step++) {
                  float[] segment = null;
                  // A cycle runs from one right step start to the next, both inclusive, and is
                  // used only when both starts lie inside the bout.
                  if (rightStepStarts[step] >= boutStarts[bout] && rightStepStarts[step + 1] <= boutEnds[bout]) {
                     used++;
                     int size = 0;
                     for (int sample = rightStepStarts[step]; sample <= rightStepStarts[step + 1]; sample++) {
                        if (segment == null) {
                           segment = new float[1];
                        } else {
                           float[] grown = new float[size + 1];
                           System.arraycopy(segment, 0, grown, 0, segment.length);
                           segment = grown.clone();
                        }
                        segment[size] = BandFilterOutputs.accelZ[sample];
                        size++;
                     }
                     float[] resampled = ArrayResampler.resampleCircular(segment, 100);
                     for (int k = 0; k < resampled.length; k++) {
                        rightStepCurves[step][k] = resampled[k];
                     }
                  }
               }

               for (int k = 0; k < 100; k++) {
                  float sum = 0.0F;
                  for (int step = 0; step < rightStepCount - 1; step++) {
                     if (rightStepCurves[step][k] != 0.0) {
                        sum += rightStepCurves[step][k];
                     }
                  }
                  // Nonzero values summed and divided by the number of cycles inside the bout;
                  // used 0 gives NaN.
                  rightBoutMeanCurves[bout][k] = sum / used;
               }

               // The variance is taken afresh at each point
               for (int k = 0; k < 100; k++) {
                  float variance = 0.0F;
                  for (int step = 0; step < rightStepCount - 1; step++) {
                     if (rightStepCurves[step][k] != 0.0) {
                        float value = rightStepCurves[step][k];
                        variance += (value - rightBoutMeanCurves[bout][k]) * (rightStepCurves[step][k] - rightBoutMeanCurves[bout][k]);
                     }
                  }
                  // Divided by used, so the band is the population standard deviation around the
                  // bout mean.
                  variance /= (float) used;
                  float deviation = (float) Math.sqrt(variance);
                  rightBoutUpperCurves[bout][k] = rightBoutMeanCurves[bout][k] + deviation;
                  rightBoutLowerCurves[bout][k] = rightBoutMeanCurves[bout][k] - deviation;
               }

               for (int step = 0; step < rightStepCount - 1; step++) {
                  for (int k = 0; k < 100; k++) {
                     rightStepCurves[step][k] = 0.0F;
                  }
               }
            }
         }

         int boutsUsed = 0;
         for (int k = 0; k < 100; k++) {
            float meanSum = 0.0F;
            float upperSum = 0.0F;
            float lowerSum = 0.0F;
            boutsUsed = 0;
            for (int bout = 0; bout < boutCount; bout++) {
               // Bouts whose mean is exactly zero at a point, such as those skipped for having
               // fewer than two right steps, are left out of the divisor there.
               if (rightBoutMeanCurves[bout][k] != 0.0F) {
                  meanSum += rightBoutMeanCurves[bout][k];
                  upperSum += rightBoutUpperCurves[bout][k];
                  lowerSum += rightBoutLowerCurves[bout][k];
                  boutsUsed++;
               }
            }
            float divisor = boutsUsed;
            rightMeanCurve[k] = meanSum / divisor;
            rightUpperCurve[k] = upperSum / divisor;
            rightLowerCurve[k] = lowerSum / divisor;
         }

         // The peak is the highest strict local maximum among points 10 to 79; with none, the
         // index stays 0 and the value -700000.
         double peakValue = NEGATIVE_LIMIT;
         int peakIndex = 0;
         for (int k = 10; k < 80; k++) {
            if (rightMeanCurve[k] > rightMeanCurve[k + 1] && rightMeanCurve[k] > rightMeanCurve[k - 1] && rightMeanCurve[k] > peakValue) {
               peakValue = rightMeanCurve[k];
               peakIndex = k;
            }
         }
         rightPeakIndex = peakIndex;
         rightPeakValue = (float) peakValue;

         double firstMinValue = POSITIVE_LIMIT;
         int firstMinIndex = 0;
         // The first minimum is the lowest point after index 0 and before the peak; with a peak at
         // 0 or 1 the loop is empty and 700000 remains.
         for (int k = 1; k < rightPeakIndex; k++) {
            if (rightMeanCurve[k] < firstMinValue) {
               firstMinValue = rightMeanCurve[k];
               firstMinIndex = k;
            }
         }
         rightFirstMinIndex = firstMinIndex;
         rightFirstMinValue = (float) firstMinValue;

         double secondMinValue = POSITIVE_LIMIT;
         int secondMinIndex = 0;
         // The second minimum is the lowest point from the peak through 98, so a curve that keeps
         // falling puts it at 98.
         for (int k = rightPeakIndex; k < 99; k++) {
            if (rightMeanCurve[k] < secondMinValue) {
               secondMinValue = rightMeanCurve[k];
               secondMinIndex = k;
            }
         }
         rightSecondMinIndex = secondMinIndex;
         rightSecondMinValue = (float) secondMinValue;
         rightStartIndex = 0;
         rightStartValue = rightMeanCurve[0];
         rightEndIndex = 99;
         rightEndValue = rightMeanCurve[99];

         // Positions 0 and 8 hold the fixed start and end indices 0 and 99, each followed by its
         // value.
         rightProfileFeatures[0] = 0;
         rightProfileFeatures[1] = rightStartValue;
         rightProfileFeatures[2] = rightFirstMinIndex;
         rightProfileFeatures[3] = rightFirstMinValue;
         rightProfileFeatures[4] = rightPeakIndex;
         rightProfileFeatures[5] = rightPeakValue;
         rightProfileFeatures[6] = secondMinIndex;
         rightProfileFeatures[7] = rightSecondMinValue;
         rightProfileFeatures[8] = 99;
         rightProfileFeatures[9] = rightEndValue;

         // Upper curve in 10 to 109, mean in 110 to 209, lower in 210 to 309.
         for (int k = 10; k < 110; k++) {
            rightProfileFeatures[k] = rightUpperCurve[k - 10];
         }
         for (int k = 110; k < 210; k++) {
            rightProfileFeatures[k] = rightMeanCurve[k - 110];
         }
         for (int k = 210; k < 310; k++) {
            rightProfileFeatures[k] = rightLowerCurve[k - 210];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Rotates the mid-step mean, upper and lower curves so they begin at midFirstPeakIndex, then
    * finds the same landmarks as computeRightStepProfile and packs the same 310-value layout. It
    * reads only the mid curves and midFirstPeakIndex, so computeMidStepProfile must have succeeded
    * first.
    */
   public static boolean computeShiftedProfile() {
      try {
         shiftedProfileFeatures = new float[310];
         shiftedMeanCurve = new float[100];
         shiftedUpperCurve = new float[100];
         shiftedLowerCurve = new float[100];
         shiftedStartValue = 0.0F;
         shiftedStartIndex = 0;
         shiftedFirstMinValue = 0.0F;
         shiftedFirstMinIndex = 0;
         shiftedPeakValue = 0.0F;
         shiftedPeakIndex = 0;
         shiftedSecondMinValue = 0.0F;
         shiftedSecondMinIndex = 0;
         shiftedEndValue = 0.0F;
         shiftedEndIndex = 0;

         // Rotate the mid-step curves so that they begin at the first peak
         int shift = midFirstPeakIndex;
         // Points before the first peak are set aside and appended at the end: with a shift of 15,
         // points 15 to 99 become 0 to 84 and points 0 to 14 become 85 to 99. A shift of 0 leaves
         // the curves unchanged.
         float[] headMean = new float[shift];
         float[] headUpper = new float[shift];
         float[] headLower = new float[shift];
         for (int k = 0; k < midFirstPeakIndex; k++) {
            headMean[k] = midMeanCurve[k];
            headUpper[k] = midUpperCurve[k];
            headLower[k] = midLowerCurve[k];
         }

         for (int k = 0; k < 100; k++) {
            int currentShift = midFirstPeakIndex;
            if (k >= 100 - currentShift) {
               shiftedMeanCurve[k] = headMean[k - 100 + currentShift];
               shiftedUpperCurve[k] = headUpper[k - 100 + currentShift];
               shiftedLowerCurve[k] = headLower[k - 100 + currentShift];
            } else {
               shiftedMeanCurve[k] = midMeanCurve[currentShift + k];
               shiftedUpperCurve[k] = midUpperCurve[currentShift + k];
               shiftedLowerCurve[k] = midLowerCurve[currentShift + k];
            }
         }

         // Same landmark rules as the right-step profile, applied to the rotated mean curve.
         double peakValue = NEGATIVE_LIMIT;
         int peakIndex = 0;
         for (int k = 10; k < 80; k++) {
            if (shiftedMeanCurve[k] > shiftedMeanCurve[k + 1] && shiftedMeanCurve[k] > shiftedMeanCurve[k - 1] && shiftedMeanCurve[k] > peakValue) {
               peakValue = shiftedMeanCurve[k];
               peakIndex = k;
            }
         }
         shiftedPeakIndex = peakIndex;
         shiftedPeakValue = (float) peakValue;

         double firstMinValue = POSITIVE_LIMIT;
         int firstMinIndex = 0;
         for (int k = 1; k < shiftedPeakIndex; k++) {
            if (shiftedMeanCurve[k] < firstMinValue) {
               firstMinValue = shiftedMeanCurve[k];
               firstMinIndex = k;
            }
         }
         shiftedFirstMinIndex = firstMinIndex;
         shiftedFirstMinValue = (float) firstMinValue;

         double secondMinValue = POSITIVE_LIMIT;
         int secondMinIndex = 0;
         for (int k = shiftedPeakIndex; k < 99; k++) {
            if (shiftedMeanCurve[k] < secondMinValue) {
               secondMinValue = shiftedMeanCurve[k];
               secondMinIndex = k;
            }
         }
         shiftedSecondMinIndex = secondMinIndex;
         shiftedSecondMinValue = (float) secondMinValue;
         shiftedStartIndex = 0;
         shiftedStartValue = shiftedMeanCurve[0];
         shiftedEndIndex = 99;
         shiftedEndValue = shiftedMeanCurve[99];

         shiftedProfileFeatures[0] = 0;
         shiftedProfileFeatures[1] = shiftedStartValue;
         shiftedProfileFeatures[2] = shiftedFirstMinIndex;
         shiftedProfileFeatures[3] = shiftedFirstMinValue;
         shiftedProfileFeatures[4] = shiftedPeakIndex;
         shiftedProfileFeatures[5] = shiftedPeakValue;
         shiftedProfileFeatures[6] = secondMinIndex;
         shiftedProfileFeatures[7] = shiftedSecondMinValue;
         shiftedProfileFeatures[8] = 99;
         shiftedProfileFeatures[9] = shiftedEndValue;

         for (int k = 10; k < 110; k++) {
            shiftedProfileFeatures[k] = shiftedUpperCurve[k - 10];
         }
         for (int k = 110; k < 210; k++) {
            shiftedProfileFeatures[k] = shiftedMeanCurve[k - 110];
         }
         for (int k = 210; k < 310; k++) {
            shiftedProfileFeatures[k] = shiftedLowerCurve[k - 210];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * When turns were found, keeps only accelZ peaks and valleys outside them: before the first
    * turn start, more than a quarter second after a turn end and before the next start, or more
    * than a quarter second after the last turn end. The kept peaks are filtered again using the
    * last valley before each turn, and each peak is finally moved to a later local maximum.
    * filteredPeaks ends with the kept peaks before that move and peakIndices with the moved ones.
    * Needs detectTurns and a peak detector to have run.
    */
   public static boolean removeTurnPeaks() {
      try {
         if (turnCount > 0) {
            filteredPeakCount = 0;
            int[] keptPeaks = null;
            filteredPeaks = null;

            // Keep the peaks before the first turn, between turns and after the last turn
            for (int p = 0; p < peakCount; p++) {
               // Peaks are appended group by group, before the first turn, between turns, after
               // the last, so with sorted peaks and turns the result stays in time order.
               if (peakIndices[p] < turnStarts[0]) {
                  if (filteredPeaks == null) {
                     filteredPeaks = new int[1];
                  } else {
                     int[] grown = new int[filteredPeakCount + 1];
                     System.arraycopy(filteredPeaks, 0, grown, 0, filteredPeaks.length);
                     filteredPeaks = grown.clone();
                  }
                  filteredPeaks[filteredPeakCount] = peakIndices[p];
                  filteredPeakCount++;
               }
            }

            for (int turn = 1; turn < turnCount; turn++) {
               for (int p = 0; p < peakCount; p++) {
                  // A peak must lie more than a quarter second past the previous turn end; at 100
                  // Hz the integer sampleRate / 4 is 25, so a peak exactly 25 samples after the
                  // end is dropped.
                  if (peakIndices[p] < turnStarts[turn] && peakIndices[p] > turnEnds[turn - 1] + BandFilterOutputs.sampleRate / 4) {
                     if (filteredPeaks == null) {
                        filteredPeaks = new int[1];
                     } else {
                        int[] grown = new int[filteredPeakCount + 1];
                        System.arraycopy(filteredPeaks, 0, grown, 0, filteredPeaks.length);
                        filteredPeaks = grown.clone();
                     }
                     filteredPeaks[filteredPeakCount] = peakIndices[p];
                     filteredPeakCount++;
                  }
               }
            }

            for (int p = 0; p < peakCount; p++) {
               if (peakIndices[p] > turnEnds[turnCount - 1] + BandFilterOutputs.sampleRate / 4) {
                  if (filteredPeaks == null) {
                     filteredPeaks = new int[1];
                  } else {
                     int[] grown = new int[filteredPeakCount + 1];
                     System.arraycopy(filteredPeaks, 0, grown, 0, filteredPeaks.length);
                     filteredPeaks = grown.clone();
                  }
                  filteredPeaks[filteredPeakCount] = peakIndices[p];
                  filteredPeakCount++;
               }
            }

            filteredValleyCount = 0;
            filteredValleys = null;

            for (int v = 0; v < valleyCount; v++) {
               // In the groups before and between turns a valley is kept only where accelZ is
               // negative; the group after the last turn keeps valleys whatever their sign.
               if (valleyIndices[v] < turnStarts[0] && BandFilterOutputs.accelZ[valleyIndices[v]] < 0.0F) {
                  if (filteredValleys == null) {
                     filteredValleys = new int[1];
                  } else {
                     int[] grown = new int[filteredValleyCount + 1];
                     System.arraycopy(filteredValleys, 0, grown, 0, filteredValleys.length);
                     filteredValleys = grown.clone();
                  }
                  filteredValleys[filteredValleyCount] = valleyIndices[v];
                  filteredValleyCount++;
               }
            }

            for (int turn = 1; turn < turnCount; turn++) {
               for (int v = 0; v < valleyCount; v++) {
                  if (BandFilterOutputs.accelZ[valleyIndices[v]] < 0.0F && valleyIndices[v] < turnStarts[turn] && valleyIndices[v] > turnEnds[turn - 1] + BandFilterOutputs.sampleRate / 4) {
                     if (filteredValleys == null) {
                        filteredValleys = new int[1];
                     } else {
                        int[] grown = new int[filteredValleyCount + 1];
                        System.arraycopy(filteredValleys, 0, grown, 0, filteredValleys.length);
                        filteredValleys = grown.clone();
                     }
                     filteredValleys[filteredValleyCount] = valleyIndices[v];
                     filteredValleyCount++;
                  }
               }
            }

            for (int v = 0; v < valleyCount; v++) {
               if (valleyIndices[v] > turnEnds[turnCount - 1] + BandFilterOutputs.sampleRate / 4) {
                  if (filteredValleys == null) {
                     filteredValleys = new int[1];
                  } else {
                     int[] grown = new int[filteredValleyCount + 1];
                     System.arraycopy(filteredValleys, 0, grown, 0, filteredValleys.length);
                     filteredValleys = grown.clone();
                  }
                  filteredValleys[filteredValleyCount] = valleyIndices[v];
                  filteredValleyCount++;
               }
            }

            // The filtered lists replace the originals; if no peak or no valley survives, the list
            // is null, clone throws and the method returns false.
            peakIndices = filteredPeaks.clone();
            peakCount = filteredPeakCount;
            valleyIndices = filteredValleys.clone();
            valleyCount = filteredValleyCount;
            int currentValleyCount = valleyCount;
            int[] candidatePeaks;
            int candidateCount;
            // When peaks outnumber valleys the last peak is left out of the candidates.
            if (peakCount > currentValleyCount) {
               candidatePeaks = new int[peakCount - 1];
               candidateCount = peakCount - 1;
               for (int p = 0; p < candidateCount; p++) {
                  candidatePeaks[p] = peakIndices[p];
               }
            } else {
               candidatePeaks = peakIndices.clone();
               candidateCount = peakCount;
            }

            // Last valley before each turn starts
            int[] lastValleyBeforeTurn = new int[turnCount];
            int lastValley = 0;
            // For each turn, scans valleys from the last one backwards, down to index 1, for the
            // latest valley before the turn start; when none is found the value of the previous
            // turn, or 0 for the first turn, is reused.
            for (int turn = 0; turn < turnCount; turn++) {
               for (int v = valleyCount - 1; v > 0; v--) {
                  if (valleyIndices[v] < turnStarts[turn]) {
                     lastValley = valleyIndices[v];
                     break;
                  }
               }
               lastValleyBeforeTurn[turn] = lastValley;
            }

            int keptCount = 0;
            for (int p = 0; p < candidateCount; p++) {
               // This pass bounds each group by those valleys instead of the turn starts, so a
               // peak after the last valley before a turn is removed as well.
               if (candidatePeaks[p] < lastValleyBeforeTurn[0]) {
                  if (keptPeaks == null) {
                     keptPeaks = new int[1];
                  } else {
                     int[] grown = new int[keptCount + 1];
                     System.arraycopy(keptPeaks, 0, grown, 0, keptPeaks.length);
                     keptPeaks = grown.clone();
                  }
                  keptPeaks[keptCount] = candidatePeaks[p];
                  keptCount++;
               }
            }

            for (int turn = 1; turn < turnCount; turn++) {
               for (int p = 0; p < candidateCount; p++) {
                  if (candidatePeaks[p] < lastValleyBeforeTurn[turn] && candidatePeaks[p] > turnEnds[turn - 1] + BandFilterOutputs.sampleRate / 4) {
                     if (keptPeaks == null) {
                        keptPeaks = new int[1];
                     } else {
                        int[] grown = new int[keptCount + 1];
                        System.arraycopy(keptPeaks, 0, grown, 0, keptPeaks.length);
                        keptPeaks = grown.clone();
                     }
                     keptPeaks[keptCount] = candidatePeaks[p];
                     keptCount++;
                  }
               }
            }

            for (int p = 0; p < candidateCount; p++) {
               if (candidatePeaks[p] > turnEnds[turnCount - 1] + BandFilterOutputs.sampleRate / 4) {
                  if (keptPeaks == null) {
                     keptPeaks = new int[1];
                  } else {
                     int[] grown = new int[keptCount + 1];
                     System.arraycopy(keptPeaks, 0, grown, 0, keptPeaks.length);
                     keptPeaks = grown.clone();
                  }
                  keptPeaks[keptCount] = candidatePeaks[p];
                  keptCount++;
               }
            }

            // If no candidate survives, keptPeaks is null and the clone throws, giving false.
            filteredPeaks = keptPeaks.clone();
            filteredPeakCount = keptCount;
         } else {
            // Without turns the detected lists pass through unchanged.
            filteredPeaks = peakIndices.clone();
            filteredPeakCount = peakCount;
            filteredValleys = valleyIndices.clone();
            filteredValleyCount = valleyCount;
         }

         peakIndices = filteredPeaks.clone();
         peakCount = filteredPeakCount;
         valleyIndices = filteredValleys.clone();
         valleyCount = filteredValleyCount;

         // Move each peak to a later local maximum that is above 60 % of it
         for (int peak = 0; peak < peakCount - 1; peak++) {
            // Scans from the sample after the peak up to its paired valley. The threshold is
            // recomputed from the current peak index, so after a move later maxima are compared
            // with the new peak: from 2.0, a 1.5 maximum moves it (above 1.2), then a 1.0 maximum
            // moves it again (above 0.9). The last peak is never moved.
            for (int sample = peakIndices[peak] + 1; sample < valleyIndices[peak]; sample++) {
               float[] signal = BandFilterOutputs.accelZ;
               if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                  if (signal[sample] > signal[peakIndices[peak]] * 0.6) {
                     peakIndices[peak] = sample;
                  }
               }
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * With at least two bouts and no short segments, records for each bout after the first the last
    * step end found before its start, one candidate end per preceding bout. Otherwise the
    * candidates stay null with count 0 and the method still returns true.
    */
   public static boolean findBoutEndCandidates() {
      try {
         boutEndCandidateCount = 0;
         boutEndCandidates = null;
         if (boutCount >= 2 && shortSegmentCount == 0) {
            int lastEnd = 0;
            for (int bout = 1; bout < boutStarts.length; bout++) {
               // The last matching entry wins, which is the largest end when stepEnds is
               // ascending; if none matches, the previous bout's value, or 0, is reused.
               for (int end = 0; end < stepEnds.length; end++) {
                  if (stepEnds[end] < boutStarts[bout]) {
                     lastEnd = stepEnds[end];
                  }
               }
               if (boutEndCandidates == null) {
                  boutEndCandidates = new int[1];
               } else {
                  int[] grown = new int[boutEndCandidateCount + 1];
                  System.arraycopy(boutEndCandidates, 0, grown, 0, boutEndCandidates.length);
                  boutEndCandidates = grown.clone();
               }
               boutEndCandidates[boutEndCandidateCount] = lastEnd;
               boutEndCandidateCount++;
            }
            return true;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Like findBoutEndCandidates but tolerating short segments: with at least two bouts and no more
    * short segments than bouts minus 1, the search starts at bout shortCount + 1 instead of bout
    * 1. Four bouts and one short segment give candidates for bouts 2 and 3 only.
    */
   public static boolean findBoutEndCandidatesAfterShortSegments() {
      try {
         boutEndCandidateCount = 0;
         boutEndCandidates = null;
         int bouts = boutCount;
         if (bouts >= 2) {
            int shortCount = shortSegmentCount;
            if (shortCount <= bouts - 1) {
               // With no short-segment list this is the same search as findBoutEndCandidates over
               // every bout after the first.
               if (shortSegmentStarts == null) {
                  int lastEnd = 0;
                  for (int bout = 1; bout < boutStarts.length; bout++) {
                     for (int end = 0; end < stepEnds.length; end++) {
                        if (stepEnds[end] < boutStarts[bout]) {
                           lastEnd = stepEnds[end];
                        }
                     }
                     if (boutEndCandidates == null) {
                        boutEndCandidates = new int[1];
                     } else {
                        int[] grown = new int[boutEndCandidateCount + 1];
                        System.arraycopy(boutEndCandidates, 0, grown, 0, boutEndCandidates.length);
                        boutEndCandidates = grown.clone();
                     }
                     boutEndCandidates[boutEndCandidateCount] = lastEnd;
                     boutEndCandidateCount++;
                  }
                  return true;
               }

               int lastEnd = 0;
               // Here the step ends are bounded by stepEndCount rather than the array length.
               for (int bout = shortCount + 1; bout < boutCount; bout++) {
                  for (int end = 0; end < stepEndCount; end++) {
                     if (stepEnds[end] < boutStarts[bout]) {
                        lastEnd = stepEnds[end];
                     }
                  }
                  if (boutEndCandidates == null) {
                     boutEndCandidates = new int[1];
                  } else {
                     int[] grown = new int[boutEndCandidateCount + 1];
                     System.arraycopy(boutEndCandidates, 0, grown, 0, boutEndCandidates.length);
                     boutEndCandidates = grown.clone();
                  }
                  boutEndCandidates[boutEndCandidateCount] = lastEnd;
                  boutEndCandidateCount++;
               }
               return true;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Classifies each segment by the step starts it contains: a segment other than the last becomes
    * a bout with more than four, otherwise a short segment; the last segment, running to the end
    * of the recording, becomes a bout with four or more and is never listed as short. Segments at
    * 0, 800 and 1500 with 6, 3 and 5 step starts give bouts at 0 and 1500 and a short segment at
    * 800. Only starts are set here; bout ends come from the bout-end methods.
    */
   public static boolean splitSegments() {
      try {
         boutCount = 0;
         boutStarts = null;
         shortSegmentCount = 0;
         shortSegmentStarts = null;
         for (int segment = 0; segment < segmentStarts.length - 1; segment++) {
            int stepsInSegment = 0;
            for (int step = 0; step < stepStarts.length; step++) {
               // A step belongs to a segment when its start is at or after the segment start and
               // before the next segment start.
               if (stepStarts[step] >= segmentStarts[segment] && stepStarts[step] < segmentStarts[segment + 1]) {
                  stepsInSegment++;
               }
            }
            if (stepsInSegment > 4) {
               if (boutStarts == null) {
                  boutStarts = new int[1];
               } else {
                  int[] grown = new int[boutCount + 1];
                  System.arraycopy(boutStarts, 0, grown, 0, boutStarts.length);
                  boutStarts = grown.clone();
               }
               boutStarts[boutCount] = segmentStarts[segment];
               boutCount++;
            } else {
               if (shortSegmentStarts == null) {
                  shortSegmentStarts = new int[1];
               } else {
                  int[] grown = new int[shortSegmentCount + 1];
                  System.arraycopy(shortSegmentStarts, 0, grown, 0, shortSegmentStarts.length);
                  shortSegmentStarts = grown.clone();
               }
               shortSegmentStarts[shortSegmentCount] = segmentStarts[segment];
               shortSegmentCount++;
            }
         }

         int stepsInLast = 0;
         for (int step = 0; step < stepStarts.length; step++) {
            if (stepStarts[step] >= segmentStarts[segmentStarts.length - 1]) {
               stepsInLast++;
            }
         }
         // The last segment needs four steps, one fewer than the others.
         if (stepsInLast >= 4) {
            if (boutStarts == null) {
               boutStarts = new int[1];
            } else {
               int[] grown = new int[boutCount + 1];
               System.arraycopy(boutStarts, 0, grown, 0, boutStarts.length);
               boutStarts = grown.clone();
            }
            boutStarts[boutCount] = segmentStarts[segmentStarts.length - 1];
            boutCount++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Same computation as splitSegments, writing the same fields.
    */
   public static boolean splitSegmentsIntoBouts() {
      try {
         boutCount = 0;
         boutStarts = null;
         shortSegmentCount = 0;
         shortSegmentStarts = null;
         for (int segment = 0; segment < segmentStarts.length - 1; segment++) {
            int stepsInSegment = 0;
            for (int step = 0; step < stepStarts.length; step++) {
               if (stepStarts[step] >= segmentStarts[segment] && stepStarts[step] < segmentStarts[segment + 1]) {
                  stepsInSegment++;
               }
            }
            if (stepsInSegment > 4) {
               if (boutStarts == null) {
                  boutStarts = new int[1];
               } else {
                  int[] grown = new int[boutCount + 1];
                  System.arraycopy(boutStarts, 0, grown, 0, boutStarts.length);
                  boutStarts = grown.clone();
               }
               boutStarts[boutCount] = segmentStarts[segment];
               boutCount++;
            } else {
               if (shortSegmentStarts == null) {
                  shortSegmentStarts = new int[1];
               } else {
                  int[] grown = new int[shortSegmentCount + 1];
                  System.arraycopy(shortSegmentStarts, 0, grown, 0, shortSegmentStarts.length);
                  shortSegmentStarts = grown.clone();
               }
               shortSegmentStarts[shortSegmentCount] = segmentStarts[segment];
               shortSegmentCount++;
            }
         }

         int stepsInLast = 0;
         for (int step = 0; step < stepStarts.length; step++) {
            if (stepStarts[step] >= segmentStarts[segmentStarts.length - 1]) {
               stepsInLast++;
            }
         }
         if (stepsInLast >= 4) {
            if (boutStarts == null) {
               boutStarts = new int[1];
            } else {
               int[] grown = new int[boutCount + 1];
               System.arraycopy(boutStarts, 0, grown, 0, boutStarts.length);
               boutStarts = grown.clone();
            }
            boutStarts[boutCount] = segmentStarts[segmentStarts.length - 1];
            boutCount++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Fills boutEnds from the candidates: with no short segments they are copied as they are;
    * otherwise, for each candidate, every step end below it is appended, so one candidate can add
    * many entries. Finally the last step end after the start of the final bout is appended as that
    * bout's end. boutStarts must be set, or the final step throws and the method returns false.
    */
   public static boolean collectBoutEnds() {
      try {
         boutEndCount = 0;
         boutEnds = null;
         if (boutEndCandidateCount != 0) {
            if (shortSegmentCount == 0) {
               for (int i = 0; i < boutEndCandidates.length; i++) {
                  if (boutEnds == null) {
                     boutEnds = new int[1];
                  } else {
                     int[] grown = new int[boutEndCount + 1];
                     System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                     boutEnds = grown.clone();
                  }
                  boutEnds[boutEndCount] = boutEndCandidates[i];
                  boutEndCount++;
               }
            } else {
               for (int i = 0; i < boutEndCandidates.length; i++) {
                  for (int end = 0; end < stepEnds.length; end++) {
                     if (stepEnds[end] < boutEndCandidates[i]) {
                        if (boutEnds == null) {
                           boutEnds = new int[1];
                        } else {
                           int[] grown = new int[boutEndCount + 1];
                           System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                           boutEnds = grown.clone();
                        }
                        boutEnds[boutEndCount] = stepEnds[end];
                        boutEndCount++;
                     }
                  }
               }
            }
         }

         // Scans step ends from the last towards index 1 and appends the first one past the final
         // bout start, returning at once; index 0 is never examined and nothing is appended when
         // no end qualifies.
         for (int end = stepEnds.length - 1; end > 0; end--) {
            if (stepEnds[end] > boutStarts[boutStarts.length - 1]) {
               if (boutEnds == null) {
                  boutEnds = new int[1];
               } else {
                  int[] grown = new int[boutEndCount + 1];
                  System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                  boutEnds = grown.clone();
               }
               boutEnds[boutEndCount] = stepEnds[end];
               boutEndCount++;
               return true;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Like collectBoutEnds, but each candidate is first replaced by the first valley after it, and
    * the final bout's end comes from the accelZ signal or the first valley. nextValleys gets one
    * entry per candidate that has a later valley, so every candidate needs one; reading past the
    * end of that list makes the method return false.
    */
   public static boolean collectBoutEndsFromValleys() {
      try {
         boutEndCount = 0;
         int[] nextValleys = null;
         boutEnds = null;
         if (boutEndCandidateCount != 0) {
            int nextCount = 0;
            for (int candidate = 0; candidate < boutEndCandidateCount; candidate++) {
               for (int v = 0; v < valleyCount; v++) {
                  // Valleys at or before the candidate are skipped; the first later one is taken
                  // and the inner loop stops.
                  if (valleyIndices[v] <= boutEndCandidates[candidate]) {
                     continue;
                  }
                  if (nextValleys == null) {
                     nextValleys = new int[1];
                  } else {
                     int[] grown = new int[nextCount + 1];
                     System.arraycopy(nextValleys, 0, grown, 0, nextValleys.length);
                     nextValleys = grown.clone();
                  }
                  nextValleys[nextCount] = valleyIndices[v];
                  nextCount++;
                  break;
               }
            }
            boutEndCandidates = nextValleys.clone();
            if (shortSegmentCount == 0) {
               for (int candidate = 0; candidate < boutEndCandidateCount; candidate++) {
                  if (boutEnds == null) {
                     boutEnds = new int[1];
                  } else {
                     int[] grown = new int[boutEndCount + 1];
                     System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                     boutEnds = grown.clone();
                  }
                  boutEnds[boutEndCount] = boutEndCandidates[candidate];
                  boutEndCount++;
               }
            } else {
               for (int candidate = 0; candidate < boutEndCandidateCount; candidate++) {
                  for (int end = 0; end < stepEndCount; end++) {
                     if (stepEnds[end] < boutEndCandidates[candidate]) {
                        if (boutEnds == null) {
                           boutEnds = new int[1];
                        } else {
                           int[] grown = new int[boutEndCount + 1];
                           System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                           boutEnds = grown.clone();
                        }
                        boutEnds[boutEndCount] = stepEnds[end];
                        boutEndCount++;
                     }
                  }
               }
            }
         }

         // When the first valley does not come after the last step end, the final end is the first
         // strict local minimum of accelZ from the last step end on, and nothing is appended if
         // none occurs before the recording ends. Otherwise the first valley itself is appended.
         if (valleyCount > 0) {
            int firstValley = valleyIndices[0];
            if (firstValley <= stepEnds[stepEndCount - 1]) {
               for (int sample = stepEnds[stepEndCount - 1]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                  float[] signal = BandFilterOutputs.accelZ;
                  if (signal[sample] < signal[sample + 1] && signal[sample] < signal[sample - 1]) {
                     if (boutEnds == null) {
                        boutEnds = new int[1];
                     } else {
                        int[] grown = new int[boutEndCount + 1];
                        System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
                        boutEnds = grown.clone();
                     }
                     boutEnds[boutEndCount] = sample;
                     boutEndCount++;
                     return true;
                  }
               }
               return true;
            }
            if (boutEnds == null) {
               boutEnds = new int[1];
            } else {
               int[] grown = new int[boutEndCount + 1];
               System.arraycopy(boutEnds, 0, grown, 0, boutEnds.length);
               boutEnds = grown.clone();
            }
            boutEnds[boutEndCount] = valleyIndices[0];
            boutEndCount++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Finds alternating accelZ peaks and valleys by hysteresis, does the same on gyroX to get a
    * mean gyro peak height, and locates the strongest rotation. The span around that rotation
    * where gyroX stays beyond the plus or minus 10 band is treated as one turn, and peaks strictly
    * inside it are removed together with their valleys. Each remaining peak is then moved to a
    * later local maximum above 80 % of it. margin trims only the samples used for the two ranges.
    */
   public static boolean detectPeaksWithGyro(int margin) {
      // The range is measured outside the try, between margin and sampleCount minus margin; if the
      // margins leave no samples the two sentinels cancel and the threshold is 0.
      double max = NEGATIVE_LIMIT;
      double min = POSITIVE_LIMIT;
      for (int sample = margin; sample < BandFilterOutputs.sampleCount - margin; sample++) {
         float[] signal = BandFilterOutputs.accelZ;
         if (signal[sample] > max) {
            max = signal[sample];
         }
         if (signal[sample] < min) {
            min = signal[sample];
         }
      }
      // The hysteresis step is 30 % of max plus the magnitude of min; max 3.0 and min -2.0 give
      // 1.5.
      float threshold = (float) ((max + Math.abs(min)) * 30.0) / 100.0F;
      double runningMax = NEGATIVE_LIMIT;
      double runningMin = POSITIVE_LIMIT;
      try {
         peakIndices = null;
         valleyIndices = null;
         peakCount = 0;
         valleyCount = 0;
         boolean lookingForPeak = true;
         int minIndex = 0;
         int maxIndex = 0;

         // Hysteresis over the whole recording, margins not applied: while seeking a peak, the
         // running maximum's index is recorded once the signal drops more than the threshold below
         // it, then the running minimum restarts at the current sample and the valley search
         // begins, and the reverse for valleys. Peaks and valleys therefore alternate, starting
         // with a peak; with threshold 1.5, a maximum of 3.0 at 120 is recorded when the signal
         // reaches 1.4.
         for (int sample = 0; sample < BandFilterOutputs.sampleCount; sample++) {
            float[] signal = BandFilterOutputs.accelZ;
            if (signal[sample] > runningMax) {
               runningMax = signal[sample];
               maxIndex = sample;
            }
            if (signal[sample] < runningMin) {
               runningMin = signal[sample];
               minIndex = sample;
            }
            if (lookingForPeak) {
               if (signal[sample] < runningMax - threshold) {
                  if (peakIndices == null) {
                     peakIndices = new int[1];
                     peakIndices[0] = maxIndex;
                  } else {
                     // Each append copies into an array one longer and clones it; the same growth
                     // pattern is used for every list in this class.
                     int[] grown = new int[peakCount + 1];
                     System.arraycopy(peakIndices, 0, grown, 0, peakIndices.length);
                     peakIndices = grown.clone();
                     peakIndices[peakCount] = maxIndex;
                  }
                  runningMin = BandFilterOutputs.accelZ[sample];
                  peakCount++;
                  minIndex = sample;
                  lookingForPeak = false;
               }
            } else {
               if (signal[sample] > threshold + runningMin) {
                  if (valleyIndices == null) {
                     valleyIndices = new int[1];
                     valleyIndices[0] = minIndex;
                  } else {
                     int[] grown = new int[valleyCount + 1];
                     System.arraycopy(valleyIndices, 0, grown, 0, valleyIndices.length);
                     valleyIndices = grown.clone();
                     valleyIndices[valleyCount] = minIndex;
                  }
                  runningMax = BandFilterOutputs.accelZ[sample];
                  valleyCount++;
                  maxIndex = sample;
                  lookingForPeak = true;
               }
            }
         }

         double gyroMax = NEGATIVE_LIMIT;
         double gyroMin = POSITIVE_LIMIT;
         double gyroPeakSum = 0.0;
         int gyroMaxIndex = 0;
         int gyroMinIndex = 0;
         for (int sample = margin; sample < BandFilterOutputs.sampleCount - margin; sample++) {
            float[] gyro = BandFilterOutputs.gyroX;
            if (gyro[sample] > gyroMax) {
               gyroMax = gyro[sample];
               gyroMaxIndex = sample;
            }
            if (gyro[sample] < gyroMin) {
               gyroMin = gyro[sample];
               gyroMinIndex = sample;
            }
         }
         // The gyroX step is 10 % of its range; max 80 and min -60 give 14.
         float gyroThreshold = (float) ((Math.abs(gyroMin) + gyroMax) * 10.0) / 100.0F;
         double runningGyroMax = NEGATIVE_LIMIT;
         double runningGyroMin = POSITIVE_LIMIT;
         gyroPeaks = null;
         gyroValleys = null;
         gyroPeakCount = 0;
         gyroValleyCount = 0;
         boolean lookingForGyroPeak = true;
         int gyroMinSample = 0;
         int gyroMaxSample = 0;

         for (int sample = 0; sample < BandFilterOutputs.sampleCount; sample++) {
            float[] gyro = BandFilterOutputs.gyroX;
            if (gyro[sample] > runningGyroMax) {
               runningGyroMax = gyro[sample];
               gyroMaxSample = sample;
            }
            if (gyro[sample] < runningGyroMin) {
               runningGyroMin = gyro[sample];
               gyroMinSample = sample;
            }
            if (lookingForGyroPeak) {
               if (gyro[sample] < runningGyroMax - gyroThreshold) {
                  if (gyroPeaks == null) {
                     gyroPeaks = new int[1];
                     gyroPeaks[0] = gyroMaxSample;
                  } else {
                     int[] grown = new int[gyroPeakCount + 1];
                     System.arraycopy(gyroPeaks, 0, grown, 0, gyroPeaks.length);
                     gyroPeaks = grown.clone();
                     gyroPeaks[gyroPeakCount] = gyroMaxSample;
                  }
                  runningGyroMin = BandFilterOutputs.gyroX[sample];
                  gyroPeakCount++;
                  // Sums the running maximum at each gyro peak for the mean peak height; with no
                  // gyro peaks the mean is 0 / 0 = NaN, the comparison with it fails and the
                  // negative band is used.
                  gyroPeakSum += runningGyroMax;
                  gyroMinSample = sample;
                  lookingForGyroPeak = false;
               }
            } else {
               if (gyro[sample] > gyroThreshold + runningGyroMin) {
                  if (gyroValleys == null) {
                     gyroValleys = new int[1];
                     gyroValleys[0] = gyroMinSample;
                  } else {
                     int[] grown = new int[gyroValleyCount + 1];
                     System.arraycopy(gyroValleys, 0, grown, 0, gyroValleys.length);
                     gyroValleys = grown.clone();
                     gyroValleys[gyroValleyCount] = gyroMinSample;
                  }
                  runningGyroMax = BandFilterOutputs.gyroX[sample];
                  gyroValleyCount++;
                  gyroMaxSample = sample;
                  lookingForGyroPeak = true;
               }
            }
         }

         double meanGyroPeak = gyroPeakSum / gyroPeakCount;
         boolean positiveTurn;
         // The strongest rotation is the extreme with the larger magnitude; on a tie the minimum
         // is taken and the turn treated as negative. A positive maximum of 70 against a mean peak
         // of 40 exceeds 60 and selects the positive band.
         if (Math.abs(gyroMax) > Math.abs(gyroMin)) {
            positiveTurn = true;
         } else {
            gyroMax = gyroMin;
            gyroMaxIndex = gyroMinIndex;
            positiveTurn = false;
         }

         // Find where the strongest rotation enters and leaves the +/-10 band
         float[] gyro = BandFilterOutputs.gyroX;
         int turnEnd = gyroMaxIndex;
         int turnStart = gyroMaxIndex;
         boolean startFound = false;
         // Only a positive maximum 1.5 times the mean peak value is searched with the positive
         // band; every other case uses the negative band, starting from the strongest rotation's
         // index.
         if (positiveTurn && gyroMax > meanGyroPeak + 0.5 * meanGyroPeak) {
            // The turn end is the first sample from the strongest rotation on that is above +10
            // with the next below +10; if none is found it becomes 0, and then every peak passes
            // the at-or-after-end test so nothing is removed.
            while (turnEnd < BandFilterOutputs.sampleCount - 1 && !(gyro[turnEnd] > 10.0F && gyro[turnEnd + 1] < 10.0F)) {
               turnEnd++;
            }
            if (turnEnd >= BandFilterOutputs.sampleCount - 1) {
               turnEnd = 0;
            }
            // The start is the nearest sample going back that is above +10 with the previous one
            // below +10; samples 0 to 2 are never chosen and a missing start becomes 0.
            for (; turnStart > 2; turnStart--) {
               if (gyro[turnStart] > 10.0F && gyro[turnStart - 1] < 10.0F) {
                  startFound = true;
                  break;
               }
            }
         } else {
            while (turnEnd < BandFilterOutputs.sampleCount - 1 && !(gyro[turnEnd] < -10.0F && gyro[turnEnd + 1] > -10.0F)) {
               turnEnd++;
            }
            if (turnEnd >= BandFilterOutputs.sampleCount - 1) {
               turnEnd = 0;
            }
            for (; turnStart > 2; turnStart--) {
               if (gyro[turnStart] < -10.0F && gyro[turnStart - 1] > -10.0F) {
                  startFound = true;
                  break;
               }
            }
         }
         if (!startFound) {
            turnStart = 0;
         }

         filteredPeakCount = 0;
         filteredPeaks = null;
         for (int p = 0; p < peakIndices.length; p++) {
            // Only peaks strictly inside the turn window are removed; a peak exactly at its start
            // or end stays.
            if (peakIndices[p] <= turnStart || peakIndices[p] >= turnEnd) {
               if (filteredPeaks == null) {
                  filteredPeaks = new int[1];
               } else {
                  int[] grown = new int[filteredPeakCount + 1];
                  System.arraycopy(filteredPeaks, 0, grown, 0, filteredPeaks.length);
                  filteredPeaks = grown.clone();
               }
               filteredPeaks[filteredPeakCount] = peakIndices[p];
               filteredPeakCount++;
            }
         }
         filteredValleyCount = 0;
         filteredValleys = null;
         // Each valley follows the peak of the same index and goes with it
         for (int v = 0; v < valleyCount; v++) {
            // peakIndices must hold at least valleyCount entries, which the alternating detection
            // above provides.
            if (peakIndices[v] <= turnStart || peakIndices[v] >= turnEnd) {
               if (filteredValleys == null) {
                  filteredValleys = new int[1];
               } else {
                  int[] grown = new int[filteredValleyCount + 1];
                  System.arraycopy(filteredValleys, 0, grown, 0, filteredValleys.length);
                  filteredValleys = grown.clone();
               }
               filteredValleys[filteredValleyCount] = valleyIndices[v];
               filteredValleyCount++;
            }
         }
         peakIndices = filteredPeaks.clone();
         peakCount = filteredPeakCount;
         valleyIndices = filteredValleys == null ? null : filteredValleys.clone();
         valleyCount = filteredValleyCount;

         // Move each peak to a later local maximum that is above 80 % of it
         for (int peak = 0; peak < peakCount - 1; peak++) {
            // Same later-maximum refinement as in removeTurnPeaks, at 80 %, with the threshold
            // following each move; the last peak is never moved.
            for (int sample = peakIndices[peak] + 1; sample < valleyIndices[peak]; sample++) {
               float[] signal = BandFilterOutputs.accelZ;
               if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                  if (signal[sample] > signal[peakIndices[peak]] * 0.8) {
                     peakIndices[peak] = sample;
                  }
               }
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Finds alternating accelZ peaks and valleys with the hysteresis of detectPeaksWithGyro, using
    * 25 % of the range over the margin-trimmed samples, and removes no turns. After the trim
    * below, peakCount equals valleyCount.
    */
   public static boolean detectPeaks(int margin) {
      double max = NEGATIVE_LIMIT;
      double min = POSITIVE_LIMIT;
      for (int sample = margin; sample < BandFilterOutputs.sampleCount - margin; sample++) {
         float[] signal = BandFilterOutputs.accelZ;
         if (signal[sample] > max) {
            max = signal[sample];
         }
         if (signal[sample] < min) {
            min = signal[sample];
         }
      }
      float threshold = (float) ((max + Math.abs(min)) * 25.0) / 100.0F;
      double runningMax = NEGATIVE_LIMIT;
      double runningMin = POSITIVE_LIMIT;
      try {
         peakIndices = null;
         valleyIndices = null;
         peakCount = 0;
         valleyCount = 0;
         boolean lookingForPeak = true;
         int minIndex = 0;
         int maxIndex = 0;

         for (int sample = 0; sample < BandFilterOutputs.sampleCount; sample++) {
            float[] signal = BandFilterOutputs.accelZ;
            if (signal[sample] > runningMax) {
               runningMax = signal[sample];
               maxIndex = sample;
            }
            if (signal[sample] < runningMin) {
               runningMin = signal[sample];
               minIndex = sample;
            }
            if (lookingForPeak) {
               if (signal[sample] < runningMax - threshold) {
                  if (peakIndices == null) {
                     peakIndices = new int[1];
                     peakIndices[0] = maxIndex;
                  } else {
                     int[] grown = new int[peakCount + 1];
                     System.arraycopy(peakIndices, 0, grown, 0, peakIndices.length);
                     peakIndices = grown.clone();
                     peakIndices[peakCount] = maxIndex;
                  }
                  runningMin = BandFilterOutputs.accelZ[sample];
                  peakCount++;
                  minIndex = sample;
                  lookingForPeak = false;
               }
            } else {
               if (signal[sample] > threshold + runningMin) {
                  if (valleyIndices == null) {
                     valleyIndices = new int[1];
                     valleyIndices[0] = minIndex;
                  } else {
                     int[] grown = new int[valleyCount + 1];
                     System.arraycopy(valleyIndices, 0, grown, 0, valleyIndices.length);
                     valleyIndices = grown.clone();
                     valleyIndices[valleyCount] = minIndex;
                  }
                  runningMax = BandFilterOutputs.accelZ[sample];
                  valleyCount++;
                  maxIndex = sample;
                  lookingForPeak = true;
               }
            }
         }

         // Detection starts with a peak, so there is at most one more peak than valleys; dropping
         // that last peak leaves peak i paired with valley i.
         if (peakCount > valleyCount) {
            int[] trimmed = new int[peakCount - 1];
            for (int p = 0; p < peakCount - 1; p++) {
               trimmed[p] = peakIndices[p];
            }
            peakIndices = trimmed.clone();
            peakCount--;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Finds alternating magZ peaks and valleys with a 60 % hysteresis step, then locates zero
    * crossings of magZ and, for each, a nearby local maximum and minimum. With no peaks and no
    * valleys a single rising crossing is used; with one peak and no valleys a single falling
    * crossing after it; otherwise falling crossings after peaks and rising ones before them.
    * detectTurns reads the resulting crossings and extrema.
    */
   public static boolean detectVerticalCrossings(int margin) {
      double max = NEGATIVE_LIMIT;
      double min = POSITIVE_LIMIT;
      for (int sample = margin; sample < BandFilterOutputs.sampleCount - margin; sample++) {
         float[] signal = BandFilterOutputs.magZ;
         if (signal[sample] > max) {
            max = signal[sample];
         }
         if (signal[sample] < min) {
            min = signal[sample];
         }
      }
      // 60 % of the range; max 40 and min -30 give 42.
      float threshold = (float) ((max + Math.abs(min)) * 60.0) / 100.0F;
      double runningMax = NEGATIVE_LIMIT;
      double runningMin = POSITIVE_LIMIT;
      try {
         zPeaks = null;
         zValleys = null;
         zPeakCount = 0;
         zValleyCount = 0;
         boolean lookingForPeak = true;
         int minIndex = 0;
         int maxIndex = 0;

         for (int sample = 0; sample < BandFilterOutputs.sampleCount; sample++) {
            float[] signal = BandFilterOutputs.magZ;
            if (signal[sample] > runningMax) {
               runningMax = signal[sample];
               maxIndex = sample;
            }
            if (signal[sample] < runningMin) {
               runningMin = signal[sample];
               minIndex = sample;
            }
            if (lookingForPeak) {
               if (signal[sample] < runningMax - threshold) {
                  if (zPeaks == null) {
                     zPeaks = new int[1];
                     zPeaks[0] = maxIndex;
                  } else {
                     int[] grown = new int[zPeakCount + 1];
                     System.arraycopy(zPeaks, 0, grown, 0, zPeaks.length);
                     zPeaks = grown.clone();
                     zPeaks[zPeakCount] = maxIndex;
                  }
                  runningMin = BandFilterOutputs.magZ[sample];
                  zPeakCount++;
                  minIndex = sample;
                  lookingForPeak = false;
               }
            } else {
               if (signal[sample] > threshold + runningMin) {
                  if (zValleys == null) {
                     zValleys = new int[1];
                     zValleys[0] = minIndex;
                  } else {
                     int[] grown = new int[zValleyCount + 1];
                     System.arraycopy(zValleys, 0, grown, 0, zValleys.length);
                     zValleys = grown.clone();
                     zValleys[zValleyCount] = minIndex;
                  }
                  runningMax = BandFilterOutputs.magZ[sample];
                  zValleyCount++;
                  maxIndex = sample;
                  lookingForPeak = true;
               }
            }
         }

         zCrossings = null;
         zCrossingMaxima = null;
         zCrossingMinima = null;
         int peaks = zPeakCount;
         // A single crossing is kept: the first rise from negative to positive, the first local
         // maximum at or after it and the last local minimum at or before it; entries stay 0 when
         // nothing is found.
         if (peaks == 0 && zValleyCount == 0) {
            zCrossings = new int[1];
            zCrossingMaxima = new int[1];
            zCrossingMinima = new int[1];
            zCrossingCount = 1;
            for (int sample = 0; sample < BandFilterOutputs.sampleCount - 1; sample++) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] < 0.0F && signal[sample + 1] > 0.0F) {
                  zCrossings[0] = sample;
                  break;
               }
            }
            for (int sample = zCrossings[0]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                  zCrossingMaxima[0] = sample;
                  break;
               }
            }
            for (int sample = zCrossings[0]; sample > 1; sample--) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] < signal[sample + 1] && signal[sample] < signal[sample - 1]) {
                  zCrossingMinima[0] = sample;
                  break;
               }
            }
         } else if (peaks == 1 && zValleyCount == 0) {
            // With one peak only, the crossing is the first fall to negative after that peak,
            // followed by the next local minimum and preceded by the last local maximum.
            zCrossings = new int[1];
            zCrossingMaxima = new int[1];
            zCrossingMinima = new int[1];
            zCrossingCount = 1;
            for (int sample = zPeaks[0]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] > 0.0F && signal[sample + 1] < 0.0F) {
                  zCrossings[0] = sample;
                  break;
               }
            }
            for (int sample = zCrossings[0]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] < signal[sample + 1] && signal[sample] < signal[sample - 1]) {
                  zCrossingMinima[0] = sample;
                  break;
               }
            }
            for (int sample = zCrossings[0]; sample > 1; sample--) {
               float[] signal = BandFilterOutputs.magZ;
               if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                  zCrossingMaxima[0] = sample;
                  break;
               }
            }
         } else if (peaks > 0 && zValleyCount > 0) {
            // Collects falling and rising crossings separately before merging them.
            zFallingCrossings = null;
            zRisingCrossings = null;
            zFallingCrossingCount = 0;
            zRisingCrossingCount = 0;
            int firstPeak;
            // When magZ starts negative, the first rise before the second peak is recorded and the
            // falling search begins at the second peak; this branch needs at least two peaks.
            if (BandFilterOutputs.magZ[0] < 0.0F) {
               for (int sample = 0; sample < zPeaks[1]; sample++) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] < 0.0F && signal[sample + 1] > 0.0F) {
                     if (zRisingCrossings == null) {
                        zRisingCrossings = new int[1];
                        zRisingCrossings[0] = sample;
                     } else {
                        int[] grown = new int[zRisingCrossingCount + 1];
                        System.arraycopy(zRisingCrossings, 0, grown, 0, zRisingCrossings.length);
                        zRisingCrossings = grown.clone();
                        zRisingCrossings[zRisingCrossingCount] = sample;
                     }
                     zRisingCrossingCount++;
                     break;
                  }
               }
               firstPeak = 1;
            } else {
               firstPeak = 0;
            }

            // For each peak from firstPeak on, the first positive-to-negative step at or after it
            // is the falling crossing.
            for (int p = firstPeak; p < zPeakCount; p++) {
               for (int sample = zPeaks[p]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] > 0.0F && signal[sample + 1] < 0.0F) {
                     if (zFallingCrossings == null) {
                        zFallingCrossings = new int[1];
                        zFallingCrossings[0] = sample;
                     } else {
                        int[] grown = new int[zFallingCrossingCount + 1];
                        System.arraycopy(zFallingCrossings, 0, grown, 0, zFallingCrossings.length);
                        zFallingCrossings = grown.clone();
                        zFallingCrossings[zFallingCrossingCount] = sample;
                     }
                     zFallingCrossingCount++;
                     break;
                  }
               }
            }

            // When magZ ends positive, the first rise after the last valley is added as a rising
            // crossing.
            if (BandFilterOutputs.magZ[BandFilterOutputs.sampleCount - 1] > 0.0F) {
               for (int sample = zValleys[zValleyCount - 1]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] < 0.0F && signal[sample + 1] > 0.0F) {
                     if (zRisingCrossings == null) {
                        zRisingCrossings = new int[1];
                        zRisingCrossings[0] = sample;
                     } else {
                        int[] grown = new int[zRisingCrossingCount + 1];
                        System.arraycopy(zRisingCrossings, 0, grown, 0, zRisingCrossings.length);
                        zRisingCrossings = grown.clone();
                        zRisingCrossings[zRisingCrossingCount] = sample;
                     }
                     zRisingCrossingCount++;
                     break;
                  }
               }
            }

            // For each peak after the first, the nearest negative-to-positive step going back from
            // it is a rising crossing.
            for (int p = 1; p < zPeakCount; p++) {
               for (int sample = zPeaks[p]; sample > 1; sample--) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] > 0.0F && signal[sample - 1] < 0.0F) {
                     if (zRisingCrossings == null) {
                        zRisingCrossings = new int[1];
                        zRisingCrossings[0] = sample;
                     } else {
                        int[] grown = new int[zRisingCrossingCount + 1];
                        System.arraycopy(zRisingCrossings, 0, grown, 0, zRisingCrossings.length);
                        zRisingCrossings = grown.clone();
                        zRisingCrossings[zRisingCrossingCount] = sample;
                     }
                     zRisingCrossingCount++;
                     break;
                  }
               }
            }

            // Falling crossings fill the first slots of both extrema arrays and rising crossings
            // the slots after them; unfilled slots stay 0.
            zCrossingMaxima = new int[zFallingCrossingCount + zRisingCrossingCount];
            zCrossingMinima = new int[zFallingCrossingCount + zRisingCrossingCount];

            for (int c = 0; c < zFallingCrossingCount; c++) {
               // Extrema are searched at least a quarter second away from the crossing: at 100 Hz
               // a falling crossing at 500 takes the nearest local maximum at or before 475 and
               // the nearest local minimum at or after 525. Rising crossings swap the roles.
               for (int sample = zFallingCrossings[c] - BandFilterOutputs.sampleRate / 4; sample > 1; sample--) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                     zCrossingMaxima[c] = sample;
                     break;
                  }
               }
               for (int sample = zFallingCrossings[c] + BandFilterOutputs.sampleRate / 4; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] < signal[sample + 1] && signal[sample] < signal[sample - 1]) {
                     zCrossingMinima[c] = sample;
                     break;
                  }
               }
            }

            for (int c = 0; c < zRisingCrossingCount; c++) {
               for (int sample = zRisingCrossings[c] - BandFilterOutputs.sampleRate / 4; sample > 1; sample--) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] < signal[sample + 1] && signal[sample] < signal[sample - 1]) {
                     zCrossingMinima[zFallingCrossingCount + c] = sample;
                     break;
                  }
               }
               for (int sample = zRisingCrossings[c] + BandFilterOutputs.sampleRate / 4; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                  float[] signal = BandFilterOutputs.magZ;
                  if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1]) {
                     zCrossingMaxima[zFallingCrossingCount + c] = sample;
                     break;
                  }
               }
            }

            // Each list is sorted on its own, so entry i of each is the i-th earliest of its kind.
            zCrossingMaxima = sortAscending(zCrossingMaxima);
            zCrossingMinima = sortAscending(zCrossingMinima);
            zCrossings = new int[zFallingCrossingCount + zRisingCrossingCount];
            System.arraycopy(zRisingCrossings, 0, zCrossings, 0, zRisingCrossingCount);
            System.arraycopy(zFallingCrossings, 0, zCrossings, zRisingCrossingCount, zFallingCrossingCount);
            zCrossings = sortAscending(zCrossings);
            zCrossingCount = zFallingCrossingCount + zRisingCrossingCount;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Starts a new segment wherever a step does not begin exactly at the previous step's end, so a
    * run of back-to-back steps forms one segment. Steps (100, 160), (160, 220) and (300, 360) give
    * segment starts 100 and 300. stepStarts must hold at least one step and stepEnds at least one
    * fewer entries than stepStarts.
    */
   public static boolean findSegmentStarts() {
      try {
         segmentStartCount = 0;
         segmentStarts = null;
         segmentStarts = new int[1];
         segmentStarts[0] = stepStarts[0];
         segmentStartCount = 1;
         for (int i = 1; i < stepStarts.length; i++) {
            if (stepStarts[i] != stepEnds[i - 1]) {
               int[] grown = new int[segmentStartCount + 1];
               System.arraycopy(segmentStarts, 0, grown, 0, segmentStarts.length);
               segmentStarts = grown.clone();
               segmentStarts[segmentStartCount] = stepStarts[i];
               segmentStartCount++;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Same computation as findSegmentStarts.
    */
   public static boolean findContinuousSegments() {
      try {
         segmentStartCount = 0;
         segmentStarts = null;
         segmentStarts = new int[1];
         segmentStarts[0] = stepStarts[0];
         segmentStartCount = 1;
         for (int i = 1; i < stepStarts.length; i++) {
            if (stepStarts[i] != stepEnds[i - 1]) {
               int[] grown = new int[segmentStartCount + 1];
               System.arraycopy(segmentStarts, 0, grown, 0, segmentStarts.length);
               segmentStarts = grown.clone();
               segmentStarts[segmentStartCount] = stepStarts[i];
               segmentStartCount++;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Moves each bout start back to a nearby higher accelZ maximum, then decides which foot starts
    * the bout from the sign of the mean accelY over a short window ending at the start. The moved
    * starts replace boutStarts and the flags are read by splitStepsByFoot.
    */
   public static boolean classifyBoutSides() {
      try {
         int[] adjustedStarts = new int[boutCount];
         for (int bout = 0; bout < boutCount; bout++) {
            // Looks back up to sampleRate / 2 samples for a strict local maximum higher than
            // accelZ at the start; the value is reset to the original start on each unmatched
            // sample, so it stays there when nothing is found. A bout starting within that window
            // of sample 0 can make the scan read before the array, and the method then returns
            // false.
            for (int sample = boutStarts[bout]; sample > boutStarts[bout] - BandFilterOutputs.sampleRate / 2; sample--) {
               float[] signal = BandFilterOutputs.accelZ;
               if (signal[sample] > signal[sample + 1] && signal[sample] > signal[sample - 1] && signal[sample] > signal[boutStarts[bout]]) {
                  adjustedStarts[bout] = sample;
                  break;
               }
               adjustedStarts[bout] = boutStarts[bout];
            }
         }
         boutStarts = adjustedStarts.clone();
         boutSideFlags = new int[boutStarts.length];
         float average = 0.0F;
         for (int bout = 0; bout < boutStarts.length; bout++) {
            average = 0.0F;
            int pairs = 0;
            if (boutStarts[bout] > 20) {
               // The window is sampleRate / 10 times 2 samples with integer division first, 20 at
               // 100 Hz, running up to the start; each pass averages a sample with the next, so 21
               // midpoints are summed and the last one reads the sample after the start.
               int sample = boutStarts[bout] - BandFilterOutputs.sampleRate / 10 * 2;
               while (sample <= boutStarts[bout]) {
                  float[] side = BandFilterOutputs.accelY;
                  float value = side[sample];
                  sample++;
                  // average sums the midpoints of neighbouring samples for this bout and is
                  // divided by their count after the loop.
                  average += (value + side[sample]) / 2.0F;
                  pairs++;
               }
            } else {
               // For starts at sample 20 or earlier the averaging begins at sample 1; a start at 0
               // leaves pairs at 0, the average NaN and the flag 1.
               int sample = 1;
               while (sample <= boutStarts[bout]) {
                  float[] side = BandFilterOutputs.accelY;
                  float value = side[sample];
                  sample++;
                  average += (value + side[sample]) / 2.0F;
                  pairs++;
               }
            }
            average /= pairs;
            // A positive mean gives flag 0, which splitStepsByFoot reads as the left foot starting
            // the bout; zero or negative gives 1.
            if (average > 0.0F) {
               boutSideFlags[bout] = 0;
            } else {
               boutSideFlags[bout] = 1;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * For each magZ crossing from detectVerticalCrossings, takes the sample with the largest
    * absolute gyroX between the crossing's maximum and minimum as a turn peak, splits peaks by
    * sign, merges them in sample order and stores gyroX at each. Around every peak it then finds
    * where gyroX enters and leaves the plus or minus 10 band, giving turnStarts and turnEnds for
    * removeTurnPeaks.
    */
   public static boolean detectTurns() {
      try {
         positiveTurnPeakCount = 0;
         negativeTurnPeakCount = 0;
         turnCount = 0;
         positiveTurnPeaks = null;
         negativeTurnPeaks = null;
         double largest = NEGATIVE_LIMIT;
         for (int c = 0; c < zCrossingCount; c++) {
            int strongest = 0;
            // The search runs between the two extrema in time order, depending on whether the
            // maximum comes before the crossing; if that range is empty, strongest stays 0 and
            // gyroX[0] decides the sign.
            if (zCrossingMaxima[c] < zCrossings[c]) {
               for (int sample = zCrossingMaxima[c]; sample < zCrossingMinima[c]; sample++) {
                  if (Math.abs(BandFilterOutputs.gyroX[sample]) > largest) {
                     largest = Math.abs(BandFilterOutputs.gyroX[sample]);
                     strongest = sample;
                  }
               }
            } else {
               for (int sample = zCrossingMinima[c]; sample < zCrossingMaxima[c]; sample++) {
                  if (Math.abs(BandFilterOutputs.gyroX[sample]) > largest) {
                     largest = Math.abs(BandFilterOutputs.gyroX[sample]);
                     strongest = sample;
                  }
               }
            }
            // Zero or negative gyroX counts as a negative turn.
            if (!(BandFilterOutputs.gyroX[strongest] > 0.0F)) {
               if (negativeTurnPeaks == null) {
                  negativeTurnPeaks = new int[1];
                  negativeTurnPeaks[0] = strongest;
               } else {
                  int[] grown = new int[negativeTurnPeakCount + 1];
                  System.arraycopy(negativeTurnPeaks, 0, grown, 0, negativeTurnPeaks.length);
                  negativeTurnPeaks = grown.clone();
                  negativeTurnPeaks[negativeTurnPeakCount] = strongest;
               }
               negativeTurnPeakCount++;
            } else {
               if (positiveTurnPeaks == null) {
                  positiveTurnPeaks = new int[1];
                  positiveTurnPeaks[0] = strongest;
               } else {
                  int[] grown = new int[positiveTurnPeakCount + 1];
                  System.arraycopy(positiveTurnPeaks, 0, grown, 0, positiveTurnPeaks.length);
                  positiveTurnPeaks = grown.clone();
                  positiveTurnPeaks[positiveTurnPeakCount] = strongest;
               }
               positiveTurnPeakCount++;
            }
            // largest is reset so each crossing's search is independent.
            largest = NEGATIVE_LIMIT;
         }

         int positives = positiveTurnPeakCount;
         int negatives = negativeTurnPeakCount;
         turnPeaks = new int[positives + negatives];
         turnPeakValues = new float[positives + negatives];
         // When neither sign occurs turnCount stays 0.
         if (positives > 0 && negatives > 0) {
            System.arraycopy(negativeTurnPeaks, 0, turnPeaks, 0, negatives);
            System.arraycopy(positiveTurnPeaks, 0, turnPeaks, negativeTurnPeakCount, positiveTurnPeakCount);
            // With both signs present the merged peaks are sorted by sample; with one sign the
            // list keeps its crossing order.
            turnPeaks = sortAscending(turnPeaks);
            turnCount = positiveTurnPeakCount + negativeTurnPeakCount;
         } else if (positives > 0 && negatives == 0) {
            turnPeaks = positiveTurnPeaks.clone();
            turnCount = positiveTurnPeakCount;
         } else if (positives == 0 && negatives > 0) {
            turnPeaks = negativeTurnPeaks.clone();
            turnCount = negativeTurnPeakCount;
         }

         for (int turn = 0; turn < turnCount; turn++) {
            turnPeakValues[turn] = BandFilterOutputs.gyroX[turnPeaks[turn]];
         }

         if (turnCount > 0) {
            float[] values = new float[turnCount];
            int[] positions = new int[turnCount];
            int[] positive = new int[turnCount];
            for (int turn = 0; turn < turnCount; turn++) {
               values[turn] = turnPeakValues[turn];
               positions[turn] = turnPeaks[turn];
               if (turnPeakValues[turn] > 0.0F) {
                  positive[turn] = 1;
               } else {
                  positive[turn] = 0;
               }
            }

            turnEnds = new int[turnCount];
            turnStarts = new int[turnCount];
            for (int turn = 0; turn < turnCount; turn++) {
               // For a positive turn the start is the first sample above +10 going back from the
               // peak and the end the last sample above +10 going forward; with gyroX above 10
               // from 301 to 389 around a peak at 340, the turn runs from 301 to 389. Negative
               // turns use -10 the same way, and a bound that is not found stays 0.
               if (positive[turn] == 1) {
                  for (int sample = positions[turn]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                     float[] gyro = BandFilterOutputs.gyroX;
                     if (gyro[sample] > 10.0F && gyro[sample + 1] < 10.0F) {
                        turnEnds[turn] = sample;
                        break;
                     }
                  }
                  for (int sample = positions[turn]; sample > 1; sample--) {
                     float[] gyro = BandFilterOutputs.gyroX;
                     if (gyro[sample] > 10.0F && gyro[sample - 1] < 10.0F) {
                        turnStarts[turn] = sample;
                        break;
                     }
                  }
               } else {
                  for (int sample = positions[turn]; sample < BandFilterOutputs.sampleCount - 1; sample++) {
                     float[] gyro = BandFilterOutputs.gyroX;
                     if (gyro[sample] < -10.0F && gyro[sample + 1] > -10.0F) {
                        turnEnds[turn] = sample;
                        break;
                     }
                  }
                  for (int sample = positions[turn]; sample > 1; sample--) {
                     float[] gyro = BandFilterOutputs.gyroX;
                     if (gyro[sample] < -10.0F && gyro[sample - 1] > -10.0F) {
                        turnStarts[turn] = sample;
                        break;
                     }
                  }
               }
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Finds, for each bout, the range of its steps in boutStepStarts and boutStepEnds and deals
    * them alternately to the two feet, producing per-foot start and end lists and per-bout counts.
    * Needs boutStarts, boutEnds, boutStepStarts, boutStepEnds and boutSideFlags.
    */
   public static boolean splitStepsByFoot() {
      try {
         leftStepCount = 0;
         leftStepStarts = null;
         rightStepCount = 0;
         rightStepStarts = null;
         leftStepEndCount = 0;
         leftStepEnds = null;
         rightStepEndCount = 0;
         rightStepEnds = null;
         int[] starts = boutStarts;
         boutFirstStepIndices = new int[starts.length];
         boutLastStepIndices = new int[starts.length];
         rightStepCounts = new int[starts.length];
         leftStepCounts = new int[starts.length];

         for (int bout = 0; bout < boutStarts.length; bout++) {
            for (int step = 0; step < boutStepStarts.length; step++) {
               // The first step of a bout is the first step start strictly after the bout start; a
               // step starting exactly on it is not chosen, and with no match the index stays 0.
               if (boutStepStarts[step] > boutStarts[bout]) {
                  boutFirstStepIndices[bout] = step;
                  break;
               }
            }
            // The last step is the highest index whose end is within the bout, searched down to
            // index 1; with no match it stays 0.
            for (int step = boutStepEnds.length - 1; step > 0; step--) {
               if (boutStepEnds[step] <= boutEnds[bout]) {
                  boutLastStepIndices[bout] = step;
                  break;
               }
            }
         }

         for (int bout = 0; bout < boutFirstStepIndices.length; bout++) {
            int rightSteps = 0;
            int leftSteps = 0;
            // Steps alternate between the feet; the side flag tells which foot starts the bout
            for (int step = boutFirstStepIndices[bout]; step < boutLastStepIndices[bout]; step += 2) {
               int leftStartStep;
               int rightStartStep;
               // Steps go in pairs from the first index, stopping before the last index: with
               // indices 0 to 5 and flag 1, the right foot gets steps 0, 2 and 4 and the left 1, 3
               // and 5; with 0 to 4 only pairs (0, 1) and (2, 3) are used. Each foot's end comes
               // from the same index as its start.
               if (boutSideFlags[bout] == 1) {
                  leftStartStep = step + 1;
                  rightStartStep = step;
               } else {
                  leftStartStep = step;
                  rightStartStep = step + 1;
               }

               if (leftStepStarts == null) {
                  leftStepStarts = new int[1];
               } else {
                  int[] grown = new int[leftStepCount + 1];
                  System.arraycopy(leftStepStarts, 0, grown, 0, leftStepStarts.length);
                  leftStepStarts = grown.clone();
               }
               leftStepStarts[leftStepCount] = boutStepStarts[leftStartStep];
               leftStepCount++;
               leftSteps++;

               if (rightStepStarts == null) {
                  rightStepStarts = new int[1];
               } else {
                  int[] grown = new int[rightStepCount + 1];
                  System.arraycopy(rightStepStarts, 0, grown, 0, rightStepStarts.length);
                  rightStepStarts = grown.clone();
               }
               rightStepStarts[rightStepCount] = boutStepStarts[rightStartStep];
               rightStepCount++;
               rightSteps++;

               if (leftStepEnds == null) {
                  leftStepEnds = new int[1];
               } else {
                  int[] grown = new int[leftStepEndCount + 1];
                  System.arraycopy(leftStepEnds, 0, grown, 0, leftStepEnds.length);
                  leftStepEnds = grown.clone();
               }
               leftStepEnds[leftStepEndCount] = boutStepEnds[leftStartStep];
               leftStepEndCount++;

               if (rightStepEnds == null) {
                  rightStepEnds = new int[1];
               } else {
                  int[] grown = new int[rightStepEndCount + 1];
                  System.arraycopy(rightStepEnds, 0, grown, 0, rightStepEnds.length);
                  rightStepEnds = grown.clone();
               }
               rightStepEnds[rightStepEndCount] = boutStepEnds[rightStartStep];
               rightStepEndCount++;
            }
            // Both feet receive the same number of steps in each bout.
            rightStepCounts[bout] = rightSteps;
            leftStepCounts[bout] = leftSteps;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * For each left and each right step, takes the first bout valley strictly between the step's
    * start and end and appends it. A step with no such valley adds nothing, so a list can be
    * shorter than its step count, and with no valley at all it stays null.
    */
   public static boolean findMidStepValleys() {
      try {
         rightMidValleyCount = 0;
         leftMidValleyCount = 0;
         rightMidValleys = null;
         leftMidValleys = null;
         for (int step = 0; step < leftStepCount; step++) {
            for (int v = 0; v < boutValleyCount; v++) {
               if (boutValleys[v] <= leftStepStarts[step] || boutValleys[v] >= leftStepEnds[step]) {
                  continue;
               }
               if (leftMidValleys == null) {
                  leftMidValleys = new int[1];
               } else {
                  int[] grown = new int[leftMidValleyCount + 1];
                  System.arraycopy(leftMidValleys, 0, grown, 0, leftMidValleys.length);
                  leftMidValleys = grown.clone();
               }
               leftMidValleys[leftMidValleyCount] = boutValleys[v];
               leftMidValleyCount++;
               break;
            }
         }

         for (int step = 0; step < rightStepCount; step++) {
            for (int v = 0; v < boutValleyCount; v++) {
               if (boutValleys[v] <= rightStepStarts[step] || boutValleys[v] >= rightStepEnds[step]) {
                  continue;
               }
               if (rightMidValleys == null) {
                  rightMidValleys = new int[1];
               } else {
                  int[] grown = new int[rightMidValleyCount + 1];
                  System.arraycopy(rightMidValleys, 0, grown, 0, rightMidValleys.length);
                  rightMidValleys = grown.clone();
               }
               rightMidValleys[rightMidValleyCount] = boutValleys[v];
               rightMidValleyCount++;
               break;
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Accepts peak-to-peak intervals as steps when they are shorter than 1.5 times a reference
    * taken from the first four intervals, producing paired stepStarts and stepEnds. Needs
    * peakIndices and peakCount from a detector.
    */
   public static boolean selectRegularSteps() {
      try {
         int intervalCount = peakCount - 1;
         int[] intervals = new int[intervalCount];
         int sum = 0;
         int counted = 0;
         int reference = 0;
         // The mean of the first four peak intervals is the reference
         for (int p = 0; p < peakIndices.length - 1; p++) {
            intervals[p] = peakIndices[p + 1] - peakIndices[p];
            sum += intervals[p];
            // The reference is set once, at the fourth interval, with integer division: 50, 52, 48
            // and 54 sum to 204 and give 51. With fewer than four intervals it stays 0 and no
            // positive interval qualifies.
            if (++counted == 4) {
               reference = sum / 4;
            }
         }

         stepStartCount = 0;
         stepStarts = null;
         stepEndCount = 0;
         stepEnds = null;
         for (int p = 0; p < intervalCount - 1; p++) {
            // Integer limit reference plus reference times 50 / 100: 51 plus 25 is 76, so a
            // 90-sample interval is rejected. The last interval is left to the check below.
            if (intervals[p] < reference * 50 / 100 + reference) {
               if (stepStarts == null) {
                  stepStarts = new int[1];
               } else {
                  int[] grown = new int[stepStartCount + 1];
                  System.arraycopy(stepStarts, 0, grown, 0, stepStarts.length);
                  stepStarts = grown.clone();
               }
               stepStarts[stepStartCount] = peakIndices[p];
               stepStartCount++;
               if (stepEnds == null) {
                  stepEnds = new int[1];
               } else {
                  int[] grown = new int[stepEndCount + 1];
                  System.arraycopy(stepEnds, 0, grown, 0, stepEnds.length);
                  stepEnds = grown.clone();
               }
               stepEnds[stepEndCount] = peakIndices[p + 1];
               stepEndCount++;
            }
         }

         int last = intervalCount - 1;
         // When the last interval qualifies, its step starts at the previously accepted end rather
         // than at that interval's first peak; at least one earlier step must have been accepted,
         // or reading ends.length throws and the method returns false.
         if (intervals[last] < reference + reference * 50 / 100) {
            if (stepStarts == null) {
               stepStarts = new int[1];
            } else {
               int[] grown = new int[stepStartCount + 1];
               System.arraycopy(stepStarts, 0, grown, 0, stepStarts.length);
               stepStarts = grown.clone();
            }
            int[] ends = stepEnds;
            stepStarts[stepStartCount] = ends[ends.length - 1];
            stepStartCount++;
            if (ends == null) {
               stepEnds = new int[1];
            } else {
               int[] grown = new int[stepEndCount + 1];
               System.arraycopy(ends, 0, grown, 0, ends.length);
               stepEnds = grown.clone();
            }
            stepEnds[stepEndCount] = peakIndices[peakIndices.length - 1];
            stepEndCount++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Same selection as selectRegularSteps, with a float reference and a 75 % tolerance for every
    * interval but the last, which keeps the 50 % limit.
    */
   public static boolean selectRegularStepsByMean() {
      try {
         stepStartCount = 0;
         stepStarts = null;
         stepEndCount = 0;
         stepEnds = null;
         int intervalCount = peakCount - 1;
         int[] intervals = new int[intervalCount];
         float reference = 0.0F;
         int sum = 0;
         int counted = 0;
         // The mean of the first four peak intervals is the reference
         for (int p = 0; p < peakCount - 1; p++) {
            intervals[p] = peakIndices[p + 1] - peakIndices[p];
            sum += intervals[p];
            if (++counted == 4) {
               reference = sum / 4.0F;
            }
         }

         for (int p = 0; p < intervalCount - 1; p++) {
            // With reference 51.0 the limit for inner intervals is 89.25, so 89 is accepted and 90
            // rejected; the last interval must stay below 76.5.
            if (intervals[p] < 75.0F * reference / 100.0F + reference) {
               if (stepStarts == null) {
                  stepStarts = new int[1];
               } else {
                  int[] grown = new int[stepStartCount + 1];
                  System.arraycopy(stepStarts, 0, grown, 0, stepStarts.length);
                  stepStarts = grown.clone();
               }
               stepStarts[stepStartCount] = peakIndices[p];
               stepStartCount++;
               if (stepEnds == null) {
                  stepEnds = new int[1];
               } else {
                  int[] grown = new int[stepEndCount + 1];
                  System.arraycopy(stepEnds, 0, grown, 0, stepEnds.length);
                  stepEnds = grown.clone();
               }
               stepEnds[stepEndCount] = peakIndices[p + 1];
               stepEndCount++;
            }
         }

         int last = intervalCount - 1;
         if (intervals[last] < reference + 50.0F * reference / 100.0F) {
            if (stepStarts == null) {
               stepStarts = new int[1];
            } else {
               int[] grown = new int[stepStartCount + 1];
               System.arraycopy(stepStarts, 0, grown, 0, stepStarts.length);
               stepStarts = grown.clone();
            }
            int[] ends = stepEnds;
            int endCount = stepEndCount;
            // The last step starts at the previous accepted end, as in selectRegularSteps.
            stepStarts[stepStartCount] = ends[endCount - 1];
            stepStartCount++;
            if (ends == null) {
               stepEnds = new int[1];
            } else {
               int[] grown = new int[endCount + 1];
               System.arraycopy(ends, 0, grown, 0, ends.length);
               stepEnds = grown.clone();
            }
            stepEnds[stepEndCount] = peakIndices[peakCount - 1];
            stepEndCount++;
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * For each bout, collects step starts from the bout start up to but not including its end, and
    * step ends after the bout start up to and including its end, each with its own test, appending
    * bout by bout. A step crossing a boundary can therefore contribute its start but not its end,
    * so the two lists can differ in length. stepEnds must be as long as stepStarts and boutEnds as
    * long as boutStarts.
    */
   public static boolean collectBoutSteps() {
      try {
         boutStepStartCount = 0;
         boutStepStarts = null;
         boutStepEndCount = 0;
         boutStepEnds = null;
         for (int bout = 0; bout < boutStarts.length; bout++) {
            for (int step = 0; step < stepStarts.length; step++) {
               if (stepStarts[step] >= boutStarts[bout] && stepStarts[step] < boutEnds[bout]) {
                  if (boutStepStarts == null) {
                     boutStepStarts = new int[1];
                  } else {
                     int[] grown = new int[boutStepStartCount + 1];
                     System.arraycopy(boutStepStarts, 0, grown, 0, boutStepStarts.length);
                     boutStepStarts = grown.clone();
                  }
                  boutStepStarts[boutStepStartCount] = stepStarts[step];
                  boutStepStartCount++;
               }
               if (stepEnds[step] > boutStarts[bout] && stepEnds[step] <= boutEnds[bout]) {
                  if (boutStepEnds == null) {
                     boutStepEnds = new int[1];
                  } else {
                     int[] grown = new int[boutStepEndCount + 1];
                     System.arraycopy(boutStepEnds, 0, grown, 0, boutStepEnds.length);
                     boutStepEnds = grown.clone();
                  }
                  boutStepEnds[boutStepEndCount] = stepEnds[step];
                  boutStepEndCount++;
               }
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Collects, bout by bout, the valleys after each bout start and no later than its end, for
    * findMidStepValleys.
    */
   public static boolean collectBoutValleys() {
      try {
         boutValleyCount = 0;
         boutValleys = null;
         for (int bout = 0; bout < boutCount; bout++) {
            for (int v = 0; v < valleyCount; v++) {
               if (valleyIndices[v] > boutStarts[bout] && valleyIndices[v] <= boutEnds[bout]) {
                  if (boutValleys == null) {
                     boutValleys = new int[1];
                  } else {
                     int[] grown = new int[boutValleyCount + 1];
                     System.arraycopy(boutValleys, 0, grown, 0, boutValleys.length);
                     boutValleys = grown.clone();
                  }
                  boutValleys[boutValleyCount] = valleyIndices[v];
                  boutValleyCount++;
               }
            }
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   // Only the offsets and the rotation are read; the three sample arrays are not used.
   public static void rotateAxes(float[] xSamples, float[] ySamples, float[] zSamples, float[] offsets, float[][] rotation) {
      // Subtracts the offsets from each magnetometer axis and multiplies by the 3 by 3 matrix,
      // writing the rotated values back in place.
      RealMatrix samples = new Array2DRowRealMatrix(3, BandFilterOutputs.sampleCount);
      // One column per sample with x, y and z rows, so the single product below rotates every
      // sample at once.
      for (int i = 0; i < BandFilterOutputs.sampleCount; i++) {
         samples.setEntry(0, i, BandFilterOutputs.magX[i] - offsets[0]);
         samples.setEntry(1, i, BandFilterOutputs.magY[i] - offsets[1]);
         samples.setEntry(2, i, BandFilterOutputs.magZ[i] - offsets[2]);
      }
      RealMatrix matrix = new Array2DRowRealMatrix(3, 3);
      for (int row = 0; row < 3; row++) {
         for (int column = 0; column < 3; column++) {
            matrix.setEntry(row, column, rotation[row][column]);
         }
      }
      // The 3 by 3 matrix times the 3 by sampleCount samples gives one rotated column per sample;
      // with the identity matrix and offsets 1, 2 and 3, a sample (5, 5, 5) becomes (4, 3, 2).
      RealMatrix rotated = matrix.multiply(samples);
      // The arrays are overwritten, so a second call offsets and rotates the already rotated
      // values again.
      for (int i = 0; i < BandFilterOutputs.sampleCount; i++) {
         BandFilterOutputs.magX[i] = (float) rotated.getEntry(0, i);
         BandFilterOutputs.magY[i] = (float) rotated.getEntry(1, i);
         BandFilterOutputs.magZ[i] = (float) rotated.getEntry(2, i);
      }
   }

   /**
    * Integrates gyroX, gyroY and gyroZ into angles with the running sum used in computeBandPowers,
    * passes each angle array to its own IirFilterDesign call and keeps element-wise copies in
    * angleXCopy, angleYCopy and angleZCopy for the angle profile methods.
    */
   public static boolean integrateAngles() {
      try {
         int length = BandFilterOutputs.sampleCount;
         angleX = new float[length];
         angleYCopy = new float[length];
         angleY = new float[length];
         angleXCopy = new float[length];
         angleZ = new float[length];
         angleZCopy = new float[length];
         angleX[0] = 0.0F;
         angleY[0] = 0.0F;
         angleZ[0] = 0.0F;
         float dt = 1.0F / BandFilterOutputs.sampleRate;
         // Sample 0 starts at zero and gyro value 0 is never added; a constant rate of 30 for 100
         // samples at 100 Hz adds 30.
         for (int i = 1; i < BandFilterOutputs.sampleCount; i++) {
            angleX[i] = angleX[i - 1] + BandFilterOutputs.gyroX[i] * dt;
            angleY[i] = angleY[i - 1] + BandFilterOutputs.gyroY[i] * dt;
            angleZ[i] = angleZ[i - 1] + BandFilterOutputs.gyroZ[i] * dt;
         }
         // Each axis goes to a differently named call with 4, 0.9 and the sample rate; the copies
         // below take whatever these calls leave in the arrays.
         IirFilterDesign.designAndFilterN(4, 0.9F, BandFilterOutputs.sampleRate, angleX);
         IirFilterDesign.designAndFilterP(4, 0.9F, BandFilterOutputs.sampleRate, angleY);
         IirFilterDesign.designAndFilterR(4, 0.9F, BandFilterOutputs.sampleRate, angleZ);
         for (int i = 0; i < angleZ.length; i++) {
            angleYCopy[i] = angleY[i];
            angleXCopy[i] = angleX[i];
            angleZCopy[i] = angleZ[i];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * For bouts with at least two right steps, cuts the three angle copies between consecutive
    * right step starts, resamples each cut to 100 points and averages per bout and then across
    * bouts. The averaged curves are shifted ten points, their extremes and ranges stored, and each
    * axis packed into a 103-value array. It also allocates the left-side arrays and the 203-value
    * arrays that computeAngleProfiles fills.
    */
   public static boolean computeRightAngleProfiles() {
      try {
         rightAngleYFeatures = new float[103];
         rightAngleZFeatures = new float[103];
         rightAngleXFeatures = new float[103];
         angleYFeatures = new float[203];
         angleZFeatures = new float[203];
         angleXFeatures = new float[203];
         // Both foot counts must be at least 1, since the left arrays are also allocated here with
         // leftStepCount minus 1 rows.
         rightAngleYCurves = new float[rightStepCount - 1][100];
         rightAngleZCurves = new float[rightStepCount - 1][100];
         rightAngleXCurves = new float[rightStepCount - 1][100];
         leftAngleYCurves = new float[leftStepCount - 1][100];
         leftAngleZCurves = new float[leftStepCount - 1][100];
         leftAngleXCurves = new float[leftStepCount - 1][100];
         rightBoutAngleYCurves = new float[boutCount][100];
         rightBoutAngleZCurves = new float[boutCount][100];
         rightBoutAngleXCurves = new float[boutCount][100];
         leftBoutAngleYCurves = new float[boutCount][100];
         leftBoutAngleZCurves = new float[boutCount][100];
         leftBoutAngleXCurves = new float[boutCount][100];
         rightMeanAngleY = new float[100];
         rightMeanAngleZ = new float[100];
         rightMeanAngleX = new float[100];
         leftMeanAngleY = new float[100];
         leftMeanAngleZ = new float[100];
         leftMeanAngleX = new float[100];
         angleYMax = 0.0F;
         angleYMaxIndex = 0;
         angleYMin = 0.0F;
         angleYMinIndex = 0;
         angleYRange = 0.0F;
         angleZMax = 0.0F;
         angleZMaxIndex = 0;
         angleZMin = 0.0F;
         angleZMinIndex = 0;
         angleZRange = 0.0F;
         angleXMax = 0.0F;
         angleXMaxIndex = 0;
         angleXMin = 0.0F;
         angleXMinIndex = 0;
         angleXRange = 0.0F;

         for (int bout = 0; bout < boutCount; bout++) {
            if (rightStepCounts[bout] >= 2) {
               int used = 0;
               for (int step = 0; step < rightStepCount - 1; step++) {
                  // A cycle runs from one right step start to the next, inclusive, only when both
                  // lie inside the bout; the three axes are cut from the same samples.
                  if (rightStepStarts[step] >= boutStarts[bout] && rightStepStarts[step + 1] <= boutEnds[bout]) {
                     used++;
                     float[] ySegment = null;
                     float[] zSegment = null;
                     float[] xSegment = null;
                     int xSize = 0;
                     int ySize = 0;
                     int zSize = 0;
                     for (int sample = rightStepStarts[step]; sample <= rightStepStarts[step + 1]; sample++) {
                        if (ySegment == null) {
                           ySegment = new float[1];
                        } else {
                           float[] grown = new float[ySize + 1];
                           System.arraycopy(ySegment, 0, grown, 0, ySegment.length);
                           ySegment = grown.clone();
                        }
                        ySegment[ySize] = angleYCopy[sample];
                        ySize++;
                        if (zSegment == null) {
                           zSegment = new float[1];
                        } else {
                           float[] grown = new float[zSize + 1];
                           System.arraycopy(zSegment, 0, grown, 0, zSegment.length);
                           zSegment = grown.clone();
                        }
                        zSegment[zSize] = angleZCopy[sample];
                        zSize++;
                        if (xSegment == null) {
                           xSegment = new float[1];
                        } else {
                           float[] grown = new float[xSize + 1];
                           System.arraycopy(xSegment, 0, grown, 0, xSegment.length);
                           xSegment = grown.clone();
                        }
                        xSegment[xSize] = angleXCopy[sample];
                        xSize++;
                     }
                     float[] yResampled = ArrayResampler.resampleCircular(ySegment, 100);
                     float[] zResampled = ArrayResampler.resampleCircular(zSegment, 100);
                     float[] xResampled = ArrayResampler.resampleCircular(xSegment, 100);
                     for (int k = 0; k < yResampled.length; k++) {
                        rightAngleYCurves[step][k] = yResampled[k];
                     }
                     for (int k = 0; k < zResampled.length; k++) {
                        rightAngleZCurves[step][k] = zResampled[k];
                     }
                     for (int k = 0; k < xResampled.length; k++) {
                        rightAngleXCurves[step][k] = xResampled[k];
                     }
                  }
               }

               // Per-point bout means: nonzero values summed per axis and divided by the number of
               // cycles inside the bout, with no spread computed.
               for (int k = 0; k < 100; k++) {
                  float ySum = 0.0F;
                  float zSum = 0.0F;
                  float xSum = 0.0F;
                  for (int step = 0; step < rightStepCount - 1; step++) {
                     if (rightAngleYCurves[step][k] != 0.0) {
                        ySum += rightAngleYCurves[step][k];
                     }
                     if (rightAngleZCurves[step][k] != 0.0) {
                        zSum += rightAngleZCurves[step][k];
                     }
                     if (rightAngleXCurves[step][k] != 0.0) {
                        xSum += rightAngleXCurves[step][k];
                     }
                  }
                  float divisor = used;
                  rightBoutAngleYCurves[bout][k] = ySum / divisor;
                  rightBoutAngleZCurves[bout][k] = zSum / divisor;
                  rightBoutAngleXCurves[bout][k] = xSum / divisor;
               }

               // Rows are cleared after each bout so the next bout's nonzero tests see only its
               // own cycles.
               for (int step = 0; step < rightStepCount - 1; step++) {
                  for (int k = 0; k < 100; k++) {
                     rightAngleYCurves[step][k] = 0.0F;
                     rightAngleZCurves[step][k] = 0.0F;
                     rightAngleXCurves[step][k] = 0.0F;
                  }
               }
            }
         }

         int boutsUsed = 0;
         for (int k = 0; k < 100; k++) {
            float ySum = 0.0F;
            float zSum = 0.0F;
            float xSum = 0.0F;
            boutsUsed = 0;
            for (int bout = 0; bout < boutCount; bout++) {
               // The Y curve decides whether a bout counts at a point; that bout's Z and X values
               // are added or skipped with it.
               if (rightBoutAngleYCurves[bout][k] != 0.0F) {
                  ySum += rightBoutAngleYCurves[bout][k];
                  zSum += rightBoutAngleZCurves[bout][k];
                  xSum += rightBoutAngleXCurves[bout][k];
                  boutsUsed++;
               }
            }
            float divisor = boutsUsed;
            rightMeanAngleY[k] = ySum / divisor;
            rightMeanAngleZ[k] = zSum / divisor;
            rightMeanAngleX[k] = xSum / divisor;
         }

         // Drop the first 10 points and extend the end by mirroring the dropped slope
         float[] yHeadDiffs = new float[10];
         float[] yTail = new float[10];
         float[] yShifted = new float[100];
         for (int k = 0; k < 10; k++) {
            // Each tail point is the last value minus one dropped difference, not a running sum:
            // with the first three points 0, 0.2 and 0.5 and a last value of 3, the differences
            // are -0.2 and -0.3 and the tail begins 3.2 and 3.3.
            yHeadDiffs[k] = rightMeanAngleY[k] - rightMeanAngleY[k + 1];
         }
         for (int k = 0; k < 10; k++) {
            yTail[k] = rightMeanAngleY[99] - yHeadDiffs[k];
         }
         for (int k = 0; k < 90; k++) {
            yShifted[k] = rightMeanAngleY[k + 10];
         }
         for (int k = 90; k < 100; k++) {
            yShifted[k] = yTail[k - 90];
         }
         for (int k = 0; k < 100; k++) {
            rightMeanAngleY[k] = yShifted[k];
         }

         float[] zHeadDiffs = new float[10];
         float[] zTail = new float[10];
         float[] zShifted = new float[100];
         for (int k = 0; k < 10; k++) {
            zHeadDiffs[k] = rightMeanAngleZ[k] - rightMeanAngleZ[k + 1];
         }
         for (int k = 0; k < 10; k++) {
            zTail[k] = rightMeanAngleZ[99] - zHeadDiffs[k];
         }
         for (int k = 0; k < 90; k++) {
            zShifted[k] = rightMeanAngleZ[k + 10];
         }
         for (int k = 90; k < 100; k++) {
            zShifted[k] = zTail[k - 90];
         }
         for (int k = 0; k < 100; k++) {
            rightMeanAngleZ[k] = zShifted[k];
         }

         float[] xHeadDiffs = new float[10];
         float[] xTail = new float[10];
         float[] xShifted = new float[100];
         for (int k = 0; k < 10; k++) {
            xHeadDiffs[k] = rightMeanAngleX[k] - rightMeanAngleX[k + 1];
         }
         for (int k = 0; k < 10; k++) {
            xTail[k] = rightMeanAngleX[99] - xHeadDiffs[k];
         }
         for (int k = 0; k < 90; k++) {
            xShifted[k] = rightMeanAngleX[k + 10];
         }
         for (int k = 90; k < 100; k++) {
            xShifted[k] = xTail[k - 90];
         }
         for (int k = 0; k < 100; k++) {
            rightMeanAngleX[k] = xShifted[k];
         }

         double yMax = NEGATIVE_LIMIT;
         double yMin = POSITIVE_LIMIT;
         double zMax = NEGATIVE_LIMIT;
         double zMin = POSITIVE_LIMIT;
         double xMax = NEGATIVE_LIMIT;
         double xMin = POSITIVE_LIMIT;
         int yMaxIndex = 0;
         int yMinIndex = 0;
         int zMaxIndex = 0;
         int zMinIndex = 0;
         int xMaxIndex = 0;
         int xMinIndex = 0;
         // Extremes of the shifted curves; on ties the earliest index is kept.
         for (int k = 0; k < 100; k++) {
            if (rightMeanAngleY[k] > yMax) {
               yMax = rightMeanAngleY[k];
               yMaxIndex = k;
            }
            if (rightMeanAngleY[k] < yMin) {
               yMin = rightMeanAngleY[k];
               yMinIndex = k;
            }
            if (rightMeanAngleZ[k] > zMax) {
               zMax = rightMeanAngleZ[k];
               zMaxIndex = k;
            }
            if (rightMeanAngleZ[k] < zMin) {
               zMin = rightMeanAngleZ[k];
               zMinIndex = k;
            }
            if (rightMeanAngleX[k] > xMax) {
               xMax = rightMeanAngleX[k];
               xMaxIndex = k;
            }
            if (rightMeanAngleX[k] < xMin) {
               xMin = rightMeanAngleX[k];
               xMinIndex = k;
            }
         }
         angleYMaxIndex = yMaxIndex;
         angleYMax = (float) yMax;
         angleYMinIndex = yMinIndex;
         angleYMin = (float) yMin;
         angleZMaxIndex = zMaxIndex;
         angleZMax = (float) zMax;
         angleZMinIndex = zMinIndex;
         angleZMin = (float) zMin;
         angleXMaxIndex = xMaxIndex;
         angleXMax = (float) xMax;
         angleXMinIndex = xMinIndex;
         angleXMin = (float) xMin;
         angleYRange = angleYMax - angleYMin;
         angleZRange = angleZMax - angleZMin;
         angleXRange = angleXMax - angleXMin;

         // Each 103-value array holds maximum, minimum and range, followed by the 100-point
         // shifted mean curve.
         rightAngleYFeatures[0] = angleYMax;
         rightAngleYFeatures[1] = angleYMin;
         rightAngleYFeatures[2] = angleYRange;
         for (int k = 3; k < 103; k++) {
            rightAngleYFeatures[k] = rightMeanAngleY[k - 3];
         }
         rightAngleZFeatures[0] = angleZMax;
         rightAngleZFeatures[1] = angleZMin;
         rightAngleZFeatures[2] = angleZRange;
         for (int k = 3; k < 103; k++) {
            rightAngleZFeatures[k] = rightMeanAngleZ[k - 3];
         }
         rightAngleXFeatures[0] = angleXMax;
         rightAngleXFeatures[1] = angleXMin;
         rightAngleXFeatures[2] = angleXRange;
         for (int k = 3; k < 103; k++) {
            rightAngleXFeatures[k] = rightMeanAngleX[k - 3];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Averages left-step angle cycles per bout and across bouts as computeRightAngleProfiles does
    * for right steps, without the ten-point shift, and packs the 203-value feature arrays: right
    * extremes and range in 0 to 2, right mean curves in 3 to 102 and left mean curves in 103 to
    * 202. It reads the right-side means and extremes, so computeRightAngleProfiles must run first.
    */
   public static boolean computeAngleProfiles() {
      try {
         angleYFeatures = new float[203];
         angleZFeatures = new float[203];
         angleXFeatures = new float[203];
         leftAngleYCurves = new float[leftStepCount - 1][100];
         leftAngleZCurves = new float[leftStepCount - 1][100];
         leftAngleXCurves = new float[leftStepCount - 1][100];
         leftBoutAngleYCurves = new float[boutCount][100];
         leftBoutAngleZCurves = new float[boutCount][100];
         leftBoutAngleXCurves = new float[boutCount][100];
         leftMeanAngleY = new float[100];
         leftMeanAngleZ = new float[100];
         leftMeanAngleX = new float[100];

         for (int bout = 0; bout < boutCount; bout++) {
            // A bout is used only with at least two left steps.
            if (leftStepCounts[bout] >= 2) {
               int used = 0;
               for (int step = 0; step < leftStepCount - 1; step++) {
                  // A cycle runs from one left step start to the next, inclusive, with both inside
                  // the bout.
                  if (leftStepStarts[step] >= boutStarts[bout] && leftStepStarts[step + 1] <= boutEnds[bout]) {
                     used++;
                     float[] ySegment = null;
                     float[] zSegment = null;
                     float[] xSegment = null;
                     int ySize = 0;
                     int zSize = 0;
                     int xSize = 0;
                     for (int sample = leftStepStarts[step]; sample <= leftStepStarts[step + 1]; sample++) {
                        if (ySegment == null) {
                           ySegment = new float[1];
                        } else {
                           float[] grown = new float[ySize + 1];
                           System.arraycopy(ySegment, 0, grown, 0, ySegment.length);
                           ySegment = grown.clone();
                        }
                        ySegment[ySize] = angleYCopy[sample];
                        ySize++;
                        if (zSegment == null) {
                           zSegment = new float[1];
                        } else {
                           float[] grown = new float[zSize + 1];
                           System.arraycopy(zSegment, 0, grown, 0, zSegment.length);
                           zSegment = grown.clone();
                        }
                        zSegment[zSize] = angleZCopy[sample];
                        zSize++;
                        if (xSegment == null) {
                           xSegment = new float[1];
                        } else {
                           float[] grown = new float[xSize + 1];
                           System.arraycopy(xSegment, 0, grown, 0, xSegment.length);
                           xSegment = grown.clone();
                        }
                        xSegment[xSize] = angleXCopy[sample];
                        xSize++;
                     }
                     float[] yResampled = ArrayResampler.resampleCircular(ySegment, 100);
                     float[] zResampled = ArrayResampler.resampleCircular(zSegment, 100);
                     float[] xResampled = ArrayResampler.resampleCircular(xSegment, 100);
                     for (int k = 0; k < yResampled.length; k++) {
                        leftAngleYCurves[step][k] = yResampled[k];
                     }
                     for (int k = 0; k < zResampled.length; k++) {
                        leftAngleZCurves[step][k] = zResampled[k];
                     }
                     for (int k = 0; k < xResampled.length; k++) {
                        leftAngleXCurves[step][k] = xResampled[k];
                     }
                  }
               }

               for (int k = 0; k < 100; k++) {
                  float ySum = 0.0F;
                  float zSum = 0.0F;
                  float xSum = 0.0F;
                  for (int step = 0; step < leftStepCount - 1; step++) {
                     if (leftAngleYCurves[step][k] != 0.0) {
                        ySum += leftAngleYCurves[step][k];
                     }
                     if (leftAngleZCurves[step][k] != 0.0) {
                        zSum += leftAngleZCurves[step][k];
                     }
                     if (leftAngleXCurves[step][k] != 0.0) {
                        xSum += leftAngleXCurves[step][k];
                     }
                  }
                  float divisor = used;
                  leftBoutAngleYCurves[bout][k] = ySum / divisor;
                  leftBoutAngleZCurves[bout][k] = zSum / divisor;
                  leftBoutAngleXCurves[bout][k] = xSum / divisor;
               }

               for (int step = 0; step < leftStepCount - 1; step++) {
                  for (int k = 0; k < 100; k++) {
                     leftAngleYCurves[step][k] = 0.0F;
                     leftAngleZCurves[step][k] = 0.0F;
                     leftAngleXCurves[step][k] = 0.0F;
                  }
               }
            }
         }

         // Divides by the bouts that contributed at each point, so skipped bouts are left out.
         for (int k = 0; k < 100; k++) {
            float ySum = 0.0F;
            float zSum = 0.0F;
            float xSum = 0.0F;
            int boutsUsed = 0;
            for (int bout = 0; bout < boutCount; bout++) {
               if (leftBoutAngleYCurves[bout][k] != 0.0F) {
                  ySum += leftBoutAngleYCurves[bout][k];
                  zSum += leftBoutAngleZCurves[bout][k];
                  xSum += leftBoutAngleXCurves[bout][k];
                  boutsUsed++;
               }
            }
            // Float sums over an int count; a point where no bout contributes becomes NaN.
            int bouts = boutsUsed;
            leftMeanAngleY[k] = ySum / bouts;
            leftMeanAngleZ[k] = zSum / bouts;
            leftMeanAngleX[k] = xSum / bouts;
         }

         // Indices 0 to 2 repeat the right-side extremes and range; no left extremes are computed.
         angleYFeatures[0] = angleYMax;
         angleYFeatures[1] = angleYMin;
         angleYFeatures[2] = angleYRange;
         for (int k = 3; k < 103; k++) {
            angleYFeatures[k] = rightMeanAngleY[k - 3];
         }
         for (int k = 103; k < 203; k++) {
            angleYFeatures[k] = leftMeanAngleY[k - 103];
         }
         angleZFeatures[0] = angleZMax;
         angleZFeatures[1] = angleZMin;
         angleZFeatures[2] = angleZRange;
         for (int k = 3; k < 103; k++) {
            angleZFeatures[k] = rightMeanAngleZ[k - 3];
         }
         for (int k = 103; k < 203; k++) {
            angleZFeatures[k] = leftMeanAngleZ[k - 103];
         }
         angleXFeatures[0] = angleXMax;
         angleXFeatures[1] = angleXMin;
         angleXFeatures[2] = angleXRange;
         for (int k = 3; k < 103; k++) {
            angleXFeatures[k] = rightMeanAngleX[k - 3];
         }
         for (int k = 103; k < 203; k++) {
            angleXFeatures[k] = leftMeanAngleX[k - 103];
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }
}
