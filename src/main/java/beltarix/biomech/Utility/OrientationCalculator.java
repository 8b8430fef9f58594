package beltarix.biomech.Utility;

public class OrientationCalculator {

    /**
     * Holds the array from the latest computeOrientation call: three angles followed by the
     * quaternion W, X, Y, Z.
     */
    public static float[] lastOrientation = {0,0,0,0,0,0,0};

    /**
     * corrects the first three values with the error between the estimated and the measured direction,
     * integrates them into the given quaternion and returns three angles in degrees
     * followed by the normalised quaternion
     */
    public static float[] computeOrientation(
            final float accX, final float accY, final float accZ,
            final float magX, final float magY, final float magZ,
            final float gyroX, final float gyroY, final float gyroZ,
            final float q0, final float q1, final float q2, final float q3){

        // recipNorm holds the norm itself, not its reciprocal, so the steps below divide by it.
        float recipNorm;
        float propX, propY, propZ;
        // These start at zero on every call, so no integral term is carried between calls.
        float intX = 0.0f, intY = 0.0f, intZ = 0.0f;
        float rateX, rateY, rateZ;
        float quatZ, quatX, quatY, quatW;

        float[] values = new float[7];

        float[] mag_vector = new float[3];
        float[] g_vector = new float[3];

        //   Normalize magnetometer measurement
        recipNorm = (float)Math.sqrt( (magX * magX) + (magY * magY) +
                (magZ * magZ));
        mag_vector[0] = (float) (magX / recipNorm);
        mag_vector[1] = (float) (magY / recipNorm);
        mag_vector[2] = (float) (magZ / recipNorm);


        // ESTIMATED direction of Gravity
        g_vector[0] = 2*(q1*q3 - q0*q2 );
        g_vector[1] = 2*(q0*q1 + q2*q3 );
        g_vector[2] = q0*q0 - q1*q1 - q2*q2 + q3*q3;

        // ERROR is crossproduct between reference direction of field and direction measured by sensor
        propX = (g_vector[1]*mag_vector[2] - g_vector[2]*mag_vector[1]);
        propY = (g_vector[2]*mag_vector[0] - g_vector[0]*mag_vector[2]);
        propZ = (g_vector[0]*mag_vector[1] - g_vector[1]*mag_vector[0]);

        // Apply feedback terms
        intX += propX;
        intY += propY;
        intZ += propZ;
        // gyroX and gyroY act as the proportional and integral gains on the error, while gyroZ
        // below scales each integration step.
        rateX = accX - (gyroX * propX + intX * gyroY);
        rateY = accY - (gyroX * propY + intY * gyroY);
        rateZ = accZ - (propZ * gyroX + intZ * gyroY);

        // Integrate the quaternion
        quatW = q0 + (-q1 * rateX - q2 * rateY - q3 * rateZ) * gyroZ;
        quatX = q1 + (q0 * rateX + q2 * rateZ - q3 * rateY) * gyroZ;
        quatY = q2 + (q0 * rateY - q1 * rateZ + q3 * rateX) * gyroZ;
        quatZ = q3 + (rateZ * q0 + rateY * q1 - rateX * q2) * gyroZ;

        // Normalise quaternion
        recipNorm = (float) Math.sqrt(quatW * quatW + quatX * quatX + quatY * quatY + quatZ * quatZ);
        quatW /= recipNorm;
        quatX /= recipNorm;
        quatY /= recipNorm;
        quatZ /= recipNorm;

        // quaternion to angles in degrees
        float heading = (float) Math.atan2(2*quatX*quatY - 2*quatW*quatZ, 2*quatX*quatX + 2*quatW*quatW - 1) * 180.0f / (float) Math.PI;
        float att = (float) -Math.asin(2*quatX*quatZ + 2*quatW*quatY) * 180.0f / (float) Math.PI;
        float bank = (float) (Math.atan2(2*quatY*quatZ - 2*quatW*quatX, 2*quatW*quatW + 2*quatZ*quatZ - 1) * 180.0 / Math.PI);

        values[0] =  heading;
        values[1] =  att;
        values[2] =  bank;
        values[3] =  quatW;
        values[4] =  quatX;
        values[5] =  quatY;
        values[6] =  quatZ;

        // The returned array is the same object stored here, so a caller that changes it also
        // changes lastOrientation.
        OrientationCalculator.lastOrientation = values;
        return values;
    }


}
