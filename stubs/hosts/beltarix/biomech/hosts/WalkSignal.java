package beltarix.biomech.hosts;

import java.util.Random;

/**
 * Test-side stand-in for what the Bluetooth IMU sensor streams during a walk exam: a made-up walk
 * in the sensor's unsigned 16-bit counts (LA032.04-16bit at range setting 3: 2048 counts per g,
 * 16.4 counts per deg/s), channels accX, accY, accZ, gyroX, gyroY, gyroZ, magX, magY, magZ. X is
 * vertical (the app negates Y and Z). The subject stands for 3 s, walks, turns 180 degrees on the
 * spot in the middle (3 s at 60 deg/s about X), walks back and stands for the last 3 s.
 */
public class WalkSignal {

    public static float[][] record(int sampleRate, int seconds, double stepSeconds) {
        int n = sampleRate * seconds;
        float[][] samples = new float[9][n];
        Random noise = new Random(7);
        double turnStart = seconds / 2.0 - 1.5, turnEnd = seconds / 2.0 + 1.5;
        for (int i = 0; i < n; i++) {
            double t = (double) i / sampleRate;
            boolean walking = t >= 3 && t < seconds - 3 && (t < turnStart || t >= turnEnd);
            double step = 2 * Math.PI * (t - (t < turnStart ? 3 : turnEnd)) / stepSeconds;
            double a = walking ? 1 : 0;
            double yawRate = t >= turnStart && t < turnEnd ? 60 : 0;
            double heading = Math.toRadians(60 * Math.min(Math.max(t - turnStart, 0), 3));
            double vertical = 9.81 + a * 1.5 * Math.cos(step);
            double side = a * 0.8 * Math.sin(step / 2);
            double forward = a * (2.0 * Math.sin(step) + 0.8 * Math.sin(2 * step));
            double[] values = {vertical / 9.81 * 2048, -side / 9.81 * 2048, -forward / 9.81 * 2048,
                    (yawRate + a * 4 * Math.sin(step / 2)) * 16.4, a * 3 * Math.sin(step) * 16.4,
                    a * 3 * Math.cos(step / 2) * 16.4,
                    400, 365 + 250 * Math.sin(heading), -18.6 + 250 * Math.cos(heading)};
            for (int c = 0; c < 9; c++) {
                samples[c][i] = ((int) Math.round(values[c] + noise.nextGaussian() * 3)) & 0xFFFF;
            }
        }
        return samples;
    }
}
