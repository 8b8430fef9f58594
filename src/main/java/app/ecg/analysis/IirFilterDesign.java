/*
 * Designs fixed-form IIR filters from a cutoff-to-sampling-rate ratio and runs them forward and
 * backward over sensor channels, storing the results in static fields of PeakAnalyzer and
 * BandFilterOutputs. Each designAndFilter or filter...Channels method first builds numerator and
 * denominator coefficients. It then takes a warm-start state from literals or from
 * solveLinearSystem and calls filterZeroPhase once per channel. filterZeroPhase pads the signal by
 * odd reflection, calls iirFilter twice with a reversal in between, and trims the padding.
 * solveLinearSystem relies on cofactorMatrix, determinant and invertMatrix to invert a small
 * matrix by cofactor expansion, which suits only low filter orders.
 */
package app.ecg.analysis;

/**
 * IIR filter design and zero-phase (forward-backward) filtering utilities,
 * using a transposed direct-form difference-equation filter.
 */
public class IirFilterDesign {

    /**
     * Returns the inverse of the matrix, built from its cofactors.
     */
    private static double[][] cofactorMatrix(double[][] matrix, int size) {
        // minor is reused for every (row, col) pair; only its top-left (size-1) by (size-1) block
        // is filled and read, and every entry of that block is overwritten on each pass.
        double[][] minor = new double[size][size];
        double[][] cofactors = new double[size][size];

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // mr and mc walk the minor in row-major order with width size-1, because mc wraps
                // to 0 after reaching size-2. For size 3, row 0 and col 0, matrix entries (1,1),
                // (1,2), (2,1), (2,2) land at (0,0), (0,1), (1,0), (1,1).
                int mr = 0, mc = 0;

                for (int p = 0; p < size; p++) {
                    for (int q = 0; q < size; q++) {
                        if (p != row && q != col) {
                            minor[mr][mc] = matrix[p][q];
                            if (mc < (size - 2)) mc++;
                            else { mc = 0; mr++; }
                        }
                    }
                }

                // The sign alternates by position: (0,0) gets +, (0,1) gets -, (1,1) gets +.
                cofactors[row][col] = Math.pow(-1.0, row + col) * determinant(minor, size - 1);
            }
        }

        // The cofactors are not the result; invertMatrix transposes them into the adjugate and
        // divides by the determinant of the original matrix.
        return invertMatrix(matrix, cofactors, size);
    }

    /**
     * Computes the determinant recursively by Laplace expansion along the first row, so cost grows
     * factorially with size; a 4x4 from solveLinearSystem expands into four 3x3 determinants, each
     * into three 2x2, each into two 1x1. Only the top-left size by size block is read, which lets
     * cofactorMatrix pass its larger minor buffer.
     */
    private static double determinant(double[][] matrix, int size) {
        double det = 0.0;
        double sign = 1.0;
        double[][] sub = new double[size][size];

        // Base case of the recursion; a 2x2 therefore expands to matrix[0][0]*matrix[1][1] -
        // matrix[0][1]*matrix[1][0].
        if (size == 1) {
            return matrix[0][0];
        }

        for (int k = 0; k < size; k++) {
            int sr = 0, sc = 0;

            for (int p = 0; p < size; p++) {
                for (int q = 0; q < size; q++) {
                    sub[p][q] = 0;
                    // Row 0 and column k are dropped, so sub holds the minor of entry (0, k),
                    // filled row-major with width size-1 as in cofactorMatrix.
                    if (p != 0 && q != k) {
                        sub[sr][sc] = matrix[p][q];
                        if (sc < (size - 2)) sc++;
                        else { sc = 0; sr++; }
                    }
                }
            }

            // sign flips after each column, giving the +, -, +, ... pattern of first-row
            // cofactors.
            det = det + matrix[0][k] * determinant(sub, size - 1) * sign;
            sign = -sign;
        }

        return det;
    }

    /**
     * Forward-backward IIR filtering with mirrored padding, returning a
     * zero-phase output trimmed back to the input length.
     */
    public static float[] filterZeroPhase(double[] num, double[] den, float[] input, double[] warmStartZi, int paddingOrder) {
        // Padding is an odd reflection about the end samples, so the padded signal continues the
        // local slope instead of jumping. input must hold more than paddingOrder samples, since
        // the head reads input[paddingOrder] and the tail reads back to
        // input[length-1-paddingOrder].
        double[] headBuffer = new double[paddingOrder];
        double[] tailBuffer = new double[paddingOrder];
        int writeIdx;

        writeIdx = 0;
        for (int i = paddingOrder; i > 0; i--) {
            // For paddingOrder 3 the head is 2x0-x3, 2x0-x2, 2x0-x1, so the sample next to x0
            // mirrors x1 through x0.
            headBuffer[writeIdx] = 2 * input[0] - input[i];
            writeIdx++;
        }

        writeIdx = 0;
        for (int i = input.length - 2; i >= (input.length - 1) - paddingOrder; i--) {
            // The tail mirrors outward from the last sample: its first entry is 2*xLast -
            // x[length-2], then uses x[length-3], and so on for paddingOrder entries.
            tailBuffer[writeIdx] = 2 * input[input.length - 1] - input[i];
            writeIdx++;
        }

        // Total length is input.length + 2*paddingOrder; an input of 20 samples with paddingOrder
        // 12 gives 44.
        double[] paddedSignal = new double[headBuffer.length + input.length + tailBuffer.length];

        for (int i = 0; i < headBuffer.length; i++) {
            paddedSignal[i] = headBuffer[i];
        }

        for (int i = 0; i < input.length; i++) {
            paddedSignal[i + headBuffer.length] = input[i];
        }

        for (int i = 0; i < tailBuffer.length; i++) {
            paddedSignal[i + headBuffer.length + input.length] = tailBuffer[i];
        }

        // This is the padded signal in forward order; the first pass runs over it unchanged.
        double[] reversedSignal = paddedSignal.clone();
        double[] scaledWarmStart = new double[warmStartZi.length];

        for (int i = 0; i < warmStartZi.length; i++) {
            // The warm-start state is the steady state for a constant unit input, so scaling by
            // the first padded sample starts the filter as if that value had been held forever,
            // which suppresses the start-up transient.
            scaledWarmStart[i] = warmStartZi[i] * reversedSignal[0];
        }

        double[] forwardFiltered = iirFilter(num, den, reversedSignal, scaledWarmStart);

        double[] reversedFiltered = new double[forwardFiltered.length];
        // The copy is needed because the reversal writes into forwardFiltered while reading its
        // other end; without it, values would be overwritten before they are read.
        double[] tempBuffer = forwardFiltered.clone();

        for (int i = 0; i < forwardFiltered.length; i++) {
            forwardFiltered[i] = tempBuffer[forwardFiltered.length - i - 1];
        }

        for (int i = 0; i < warmStartZi.length; i++) {
            // Scaled by the first sample of the reversed sequence, which is the last output of the
            // forward pass, so the backward pass also starts in steady state.
            scaledWarmStart[i] = warmStartZi[i] * forwardFiltered[0];
        }

        reversedFiltered = iirFilter(num, den, forwardFiltered, scaledWarmStart);
        // The second-pass output is still time-reversed, so the loop below reads it from the end
        // toward the start, skipping paddingOrder samples at each end; this restores forward order
        // and the input length. With padded length 44 and paddingOrder 12 it reads indices 31 down
        // to 12, giving 20 samples.
        float[] outputSignal = new float[reversedFiltered.length - 2 * paddingOrder];
        writeIdx = 0;

        for (int i = (reversedFiltered.length - 1) - paddingOrder; i >= paddingOrder; i--) {
            outputSignal[writeIdx] = (float) reversedFiltered[i];
            writeIdx++;
        }

        return outputSignal;
    }

    /**
     * Computes the filter's initial state for a step input by solving the
     * linear system built from the denominator and numerator coefficients.
     */
    public static double[] solveLinearSystem(double[] denominator, double[] numerator, int signalLength) {
        // All work arrays are sized from the denominator; for a fourth-order filter (length 5) the
        // system is 4x4 and constants has 3 entries, all left at zero.
        double[] constants = new double[denominator.length - 2];
        double[][] leftMatrix = new double[constants.length][constants.length];
        double[][] augmentedMatrix = new double[constants.length][denominator.length - 1];
        double[] coefficients = new double[denominator.length - 1];
        double[][] shiftedMatrix = new double[denominator.length - 1][denominator.length - 1];
        double[][] reverseMatrix = new double[denominator.length - 1][denominator.length - 1];
        double[][] combinedMatrix = new double[denominator.length - 1][denominator.length - 1];
        double[] scaledNumerator = new double[denominator.length - 1];
        double[] shiftedNumerator = new double[denominator.length - 1];
        double[] rightVector = new double[denominator.length - 1];
        double[] solutionVector = new double[denominator.length - 1];
        double[][] inverseBuffer = new double[denominator.length - 1][denominator.length - 1];

        // The steps below build the companion matrix C of the denominator, form I - C, and solve
        // (I - C)^T z = b[1..] - a[1..]*b[0]. The solution z is the iirFilter state that
        // reproduces itself on every step for a constant unit input, which filterZeroPhase then
        // scales by the signal level.
        if (denominator.length > 1) {
            for (int r = 0; r < constants.length; r++) {
                for (int c = 0; c < constants.length; c++) {
                    if (r == c) leftMatrix[r][c] = 1.0;
                    else leftMatrix[r][c] = 0.0;
                }
            }

            // augmentedMatrix is the identity with a zero column appended, so its rows supply the
            // ones just below the diagonal of the companion matrix.
            for (int r = 0; r < constants.length; r++) {
                for (int c = 0; c < constants.length; c++) {
                    augmentedMatrix[r][c] = leftMatrix[r][c];
                }
            }

            for (int r = 0; r < constants.length; r++) {
                augmentedMatrix[r][constants.length] = constants[r];
            }

            for (int r = 0; r < coefficients.length; r++) {
                int d = r + 1;
                // The companion matrix's first row holds the negated denominator coefficients
                // after the leading one; a[0] is taken as 1 and is not divided out.
                coefficients[r] = -denominator[d];
            }

            for (int r = 0; r < coefficients.length; r++) {
                for (int c = 0; c < coefficients.length; c++) {
                    // For a fourth-order filter, row 0 is (-a1, -a2, -a3, -a4), row 1 is
                    // (1,0,0,0), row 2 is (0,1,0,0) and row 3 is (0,0,1,0).
                    shiftedMatrix[r][c] = (r == 0) ? coefficients[c] : augmentedMatrix[r - 1][c];
                }
            }

            for (int r = 0; r < coefficients.length; r++) {
                for (int c = 0; c < coefficients.length; c++) {
                    if (r == c) reverseMatrix[r][c] = 1.0;
                    else reverseMatrix[r][c] = 0.0;
                }
            }

            for (int r = 0; r < coefficients.length; r++) {
                for (int c = 0; c < coefficients.length; c++) {
                    combinedMatrix[r][c] = reverseMatrix[r][c] - shiftedMatrix[r][c];
                }
            }

            for (int r = 0; r < coefficients.length; r++) {
                scaledNumerator[r] = coefficients[r] * numerator[0];
                // The two negations cancel, leaving a[r+1]*b[0].
                scaledNumerator[r] = -scaledNumerator[r];
            }

            for (int r = 0; r < coefficients.length; r++) {
                int d = r + 1;
                shiftedNumerator[r] = numerator[d];
            }

            for (int r = 0; r < coefficients.length; r++) {
                // Entry r becomes b[r+1] - a[r+1]*b[0], the weight with which each input sample
                // reaches state r once the output's direct term b[0]*x passes through the
                // feedback.
                rightVector[r] = shiftedNumerator[r] - scaledNumerator[r];
            }

            // If I - C is singular, invertMatrix divides by a zero determinant and the solution
            // holds Infinity or NaN rather than throwing.
            inverseBuffer = cofactorMatrix(combinedMatrix, coefficients.length);

            for (int c = 0; c < coefficients.length; c++) {
                for (int r = 0; r < coefficients.length; r++) {
                    // Indexing inverseBuffer[r][c] multiplies by the transpose of the inverse,
                    // which equals the inverse of (I - C)^T and so solves the transposed system
                    // described above.
                    solutionVector[c] = solutionVector[c] + inverseBuffer[r][c] * rightVector[r];
                }
            }
        } else {
            for (int r = 0; r < coefficients.length; r++) {
                for (int c = 0; c < coefficients.length; c++) {
                    solutionVector[c] = 0.0;
                }
            }
        }

        return solutionVector;
    }

    /**
     * Designs a fourth-order filter whose numerator is scale*(1 - z^-1)^4, so a constant input
     * yields zero output. It runs the filter zero-phase over inputSignal and stores the result in
     * PeakAnalyzer.displacement, replacing any earlier array. Coefficients and warm start are set
     * only for filterOrder 4; the order-2 branch allocates arrays but assigns nothing to them.
     */
    public static void designAndFilterK0(int filterOrder, float midFrequency, float samplingRate, float[] inputSignal) {
        double[] numerator = null;
        double[] denominator = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];
        }

        double[] warmStartZi = null;

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            // tanValue is tan(pi*midFrequency/samplingRate), computed as sin over cos, and it
            // grows without bound as midFrequency nears samplingRate/2. With midFrequency 0.5 and
            // samplingRate 100, d is about 0.0157 and tanValue is about 0.0157.
            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.sin(d) / Math.cos(d);
            // scale is the reciprocal of the fixed quartic 1 + 2.6131259t + 3.4142136t^2 +
            // 2.6131259t^3 + t^4 in t = tanValue; multiplying every coefficient by it lets
            // denominator[0] stay at 1.
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            double fourthOrderB1 = -4.0 * scale;
            // Each denominator term is a quartic in tanValue built from the same constants, times
            // scale; 5.2262518 and 6.8284272 are twice 2.6131259 and 3.4142136.
            double fourthOrderA1 = -(4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = -(4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            // The numerator taps scale*(1, -4, 6, -4, 1) sum to zero, which is what gives zero
            // gain at DC.
            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, inputSignal.length);
        }

        // Padding is three times the filter order, 12 samples for order 4, so inputSignal needs
        // more than 12 samples.
        float[] result = filterZeroPhase(numerator, denominator, inputSignal, warmStartZi, (denominator.length - 1) * 3);
        PeakAnalyzer.displacement = result;
    }

    /**
     * Same design and filtering as designAndFilterK0; only the destination differs,
     * PeakAnalyzer.angleX. A change to the design has to be repeated in each of the four copies.
     */
    public static void designAndFilterN(int filterOrder, float midFrequency, float samplingRate, float[] inputSignal) {
        double[] numerator = null;
        double[] denominator = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];
        }

        double[] warmStartZi = null;

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.sin(d) / Math.cos(d);
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            double fourthOrderB1 = -4.0 * scale;
            double fourthOrderA1 = -(4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = -(4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, inputSignal.length);
        }

        float[] result = filterZeroPhase(numerator, denominator, inputSignal, warmStartZi, (denominator.length - 1) * 3);
        PeakAnalyzer.angleX = result;
    }

    /**
     * Same design and filtering as designAndFilterK0, with the result stored in
     * PeakAnalyzer.angleY.
     */
    public static void designAndFilterP(int filterOrder, float midFrequency, float samplingRate, float[] inputSignal) {
        double[] numerator = null;
        double[] denominator = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];
        }

        double[] warmStartZi = null;

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.sin(d) / Math.cos(d);
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            double fourthOrderB1 = -4.0 * scale;
            double fourthOrderA1 = -(4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = -(4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, inputSignal.length);
        }

        float[] result = filterZeroPhase(numerator, denominator, inputSignal, warmStartZi, (denominator.length - 1) * 3);
        PeakAnalyzer.angleY = result;
    }

    /**
     * Same design and filtering as designAndFilterK0, with the result stored in
     * PeakAnalyzer.angleZ.
     */
    public static void designAndFilterR(int filterOrder, float midFrequency, float samplingRate, float[] inputSignal) {
        double[] numerator = null;
        double[] denominator = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];
        }

        double[] warmStartZi = null;

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.sin(d) / Math.cos(d);
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            double fourthOrderB1 = -4.0 * scale;
            double fourthOrderA1 = -(4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = -(4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, inputSignal.length);
        }

        float[] result = filterZeroPhase(numerator, denominator, inputSignal, warmStartZi, (denominator.length - 1) * 3);
        PeakAnalyzer.angleZ = result;
    }

    /**
     * Designs one filter that passes DC with unit gain and rejects the Nyquist frequency, then
     * filters six channels zero-phase into the accel and gyro fields of BandFilterOutputs. For
     * order 4 the warm start is computed once from the coefficients; for order 2 it is fixed.
     */
    public static void filterSixChannels(int filterOrder, float midFrequency, float samplingRate,
                                         float[] input1, float[] input2, float[] input3,
                                         float[] input4, float[] input5, float[] input6) {
        double[] numerator = null;
        double[] denominator = null;
        double[] warmStartZi = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];

            double d = (midFrequency / samplingRate) * Math.PI;
            // Here tanValue is cot(pi*midFrequency/samplingRate), the reciprocal of the value used
            // in designAndFilterK0; for d near 0.0157 it is about 63.7.
            double tanValue = Math.cos(d) / Math.sin(d);
            double normalizer = (1.4142136 * tanValue + 1.0 + 1.0 * Math.pow(tanValue, 2.0));
            double scale = 1.0 / normalizer;

            // The numerator scale*(1, 2, 1) and the denominator both sum to 4*scale, because the
            // tanValue terms cancel, so DC gain is exactly one. The numerator's double zero at z =
            // -1 removes the Nyquist frequency.
            double secondOrderB0 = 1.0 * scale;
            double secondOrderB1 = 2.0 * scale;
            double secondOrderB2 = 1.0 * scale;
            double secondOrderA1 = (2.0 - 2.0 * Math.pow(tanValue, 2.0)) * scale;
            double secondOrderA2 = (1.0 - 1.4142136 * tanValue + 1.0 * Math.pow(tanValue, 2.0)) * scale;

            numerator[0] = secondOrderB0;
            numerator[1] = secondOrderB1;
            numerator[2] = secondOrderB2;
            denominator[0] = 1;
            denominator[1] = secondOrderA1;
            denominator[2] = secondOrderA2;

            // The order-2 warm start is a pair of fixed literals rather than a solveLinearSystem
            // result, so it stays the same whatever midFrequency and samplingRate are.
            warmStartZi = new double[]{0.9325000047683716, -0.34529998898506165};
        }

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.cos(d) / Math.sin(d);
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            // The numerator scale*(1, 4, 6, 4, 1) sums to 16*scale, as does the denominator, so
            // this order-4 filter also has unit DC gain. Compared with designAndFilterK0, the
            // signs of the odd-index terms differ.
            double fourthOrderB1 = 4.0 * scale;
            double fourthOrderA1 = (4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = (4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, input1.length);
        }

        // filterOrder must be 2 or 4; any other value leaves denominator null, and this line
        // throws NullPointerException.
        int paddingOrder = (denominator.length - 1) * 3;
        // The same coefficient and warm-start arrays serve all six channels; filterZeroPhase and
        // iirFilter only read them, so each channel starts from the same state scaled by its own
        // first padded sample.
        BandFilterOutputs.accelX = filterZeroPhase(numerator, denominator, input1, warmStartZi, paddingOrder);
        BandFilterOutputs.accelY = filterZeroPhase(numerator, denominator, input2, warmStartZi, paddingOrder);
        BandFilterOutputs.accelZ = filterZeroPhase(numerator, denominator, input3, warmStartZi, paddingOrder);
        BandFilterOutputs.gyroX = filterZeroPhase(numerator, denominator, input4, warmStartZi, paddingOrder);
        BandFilterOutputs.gyroY = filterZeroPhase(numerator, denominator, input5, warmStartZi, paddingOrder);
        BandFilterOutputs.gyroZ = filterZeroPhase(numerator, denominator, input6, warmStartZi, paddingOrder);
    }

    /**
     * Same design as filterSixChannels, applied to three inputs, with results stored in
     * BandFilterOutputs.magX, magY and magZ.
     */
    public static void filterThreeChannels(int filterOrder, float midFrequency, float samplingRate,
                                           float[] input1, float[] input2, float[] input3) {
        double[] numerator = null;
        double[] denominator = null;
        double[] warmStartZi = null;

        if (filterOrder == 2) {
            numerator = new double[3];
            denominator = new double[3];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.cos(d) / Math.sin(d);
            double normalizer = (1.4142136 * tanValue + 1.0 + 1.0 * Math.pow(tanValue, 2.0));
            double scale = 1.0 / normalizer;

            double secondOrderB0 = 1.0 * scale;
            double secondOrderB1 = 2.0 * scale;
            double secondOrderB2 = 1.0 * scale;
            double secondOrderA1 = (2.0 - 2.0 * Math.pow(tanValue, 2.0)) * scale;
            double secondOrderA2 = (1.0 - 1.4142136 * tanValue + 1.0 * Math.pow(tanValue, 2.0)) * scale;

            numerator[0] = secondOrderB0;
            numerator[1] = secondOrderB1;
            numerator[2] = secondOrderB2;
            denominator[0] = 1;
            denominator[1] = secondOrderA1;
            denominator[2] = secondOrderA2;

            warmStartZi = new double[]{0.9325000047683716, -0.34529998898506165};
        }

        if (filterOrder == 4) {
            numerator = new double[5];
            denominator = new double[5];

            double d = (midFrequency / samplingRate) * Math.PI;
            double tanValue = Math.cos(d) / Math.sin(d);
            double normalizer = (1.0 * Math.pow(tanValue, 0.0) + 2.6131259 * Math.pow(tanValue, 1.0) + 3.4142136 * Math.pow(tanValue, 2.0) + 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0));
            double scale = 1.0 / normalizer;
            double fourthOrderB1 = 4.0 * scale;
            double fourthOrderA1 = (4.0 + 5.2262518 * tanValue - 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA2 = (6.0 - 6.8284272 * Math.pow(tanValue, 2.0) + 6.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA3 = (4.0 - 5.2262518 * tanValue + 5.2262518 * Math.pow(tanValue, 3.0) - 4.0 * Math.pow(tanValue, 4.0)) * scale;
            double fourthOrderA4 = (1.0 - 2.6131259 * tanValue + 3.4142136 * Math.pow(tanValue, 2.0) - 2.6131259 * Math.pow(tanValue, 3.0) + 1.0 * Math.pow(tanValue, 4.0)) * scale;

            numerator[0] = scale;
            numerator[1] = fourthOrderB1;
            numerator[2] = 6.0 * scale;
            numerator[3] = fourthOrderB1;
            numerator[4] = 1.0 * scale;
            denominator[0] = 1;
            denominator[1] = fourthOrderA1;
            denominator[2] = fourthOrderA2;
            denominator[3] = fourthOrderA3;
            denominator[4] = fourthOrderA4;
            warmStartZi = solveLinearSystem(denominator, numerator, input1.length);
        }

        int paddingOrder = (denominator.length - 1) * 3;
        BandFilterOutputs.magX = filterZeroPhase(numerator, denominator, input1, warmStartZi, paddingOrder);
        BandFilterOutputs.magY = filterZeroPhase(numerator, denominator, input2, warmStartZi, paddingOrder);
        BandFilterOutputs.magZ = filterZeroPhase(numerator, denominator, input3, warmStartZi, paddingOrder);
    }

    /**
     * Runs a transposed direct-form II difference equation: each output is y[k] = z0 + b0*x[k],
     * then each state is updated from the next state, the input and that output. denominator[0] is
     * taken as 1 and never read. coefficients needs at least denominator.length entries and
     * zStateInit at least denominator.length - 1.
     */
    public static double[] iirFilter(double[] coefficients, double[] denominator, double[] inputSeries, double[] zStateInit) {
        double[] zState = new double[denominator.length];
        System.arraycopy(zStateInit, 0, zState, 0, denominator.length - 1);
        zState = zState.clone();
        // zState has one slot more than the filter state, and that slot is never written, so the
        // last update z[n-2] = z[n-1] + ... reads zero without a special case.
        zState[zState.length - 1] = 0;

        double[] filteredSeries = new double[inputSeries.length];

        for (int k = 0; k < inputSeries.length; k++) {
            filteredSeries[k] = zState[0] + coefficients[0] * inputSeries[k];
            for (int j = 1; j < denominator.length; j++) {
                // Updating j in increasing order matters: z[j-1] is overwritten only after the
                // output has read it, and z[j] still holds the previous step's value when read.
                // For order 2 the updates are z0 = z1 + b1*x - a1*y, then z1 = 0 + b2*x - a2*y.
                zState[j - 1] = zState[j] + coefficients[j] * inputSeries[k] - denominator[j] * filteredSeries[k];
            }
        }

        double[] initialCondition = new double[denominator.length - 1];
        System.arraycopy(zState, 0, initialCondition, 0, initialCondition.length);

        return filteredSeries;
    }

    /**
     * Builds the inverse as adjugate over determinant, where adjacent is the transpose of
     * cofactors. A zero determinant yields Infinity or NaN entries, since double division does not
     * throw.
     */
    private static double[][] invertMatrix(double[][] matrix, double[][] cofactors, int size) {
        double det;
        double[][] adjacent = new double[size][size];
        double[][] inverse = new double[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                adjacent[i][j] = cofactors[j][i];
            }
        }

        det = determinant(matrix, size);

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                inverse[i][j] = adjacent[i][j] / det;
            }
        }

        return inverse;
    }
}
