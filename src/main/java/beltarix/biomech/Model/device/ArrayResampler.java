package beltarix.biomech.Model.device;

public class ArrayResampler {

    // Resamples an input array into a new array of size numSamples by linear
    // interpolation, wrapping around to the first value at the end
    public static float[] resampleCircular(float[] input, int numSamples) {
        // Needs numSamples of at least 1 and a non-empty input, otherwise output[0] or input[0]
        // throws.
        float[] output = new float[numSamples];
        int inputLength = input.length;
        float scaleRatio = (float) inputLength / numSamples;

        output[0] = input[0];

        // The copy of input[0] appended at the end lets the last sample interpolate back toward
        // the start without going out of bounds.
        float[] extendedInput = new float[inputLength + 1];
        for (int i = 0; i < inputLength; i++) {
            extendedInput[i] = input[i];
        }
        extendedInput[inputLength] = input[0];

        // Output k sits at position k*len/numSamples. Resampling 4 values to 8 gives pos 0.5, 1.0
        // and so on, halfway points between neighbours. pos stays below len, so ceilIndex is at
        // most len.
        for (int i = 2; i < numSamples + 1; i++) {
            float pos = (i - 1) * scaleRatio;
            int floorIndex = (int) pos;
            int ceilIndex = floorIndex + 1;
            output[i - 1] = (ceilIndex - pos) * extendedInput[floorIndex]
                    + (pos - floorIndex) * extendedInput[ceilIndex];
        }

        return output;
    }
}
