/*
 * Static, process-wide holders shared across classes, chiefly the value array stored by setBuffer.
 */
package app.device;

public class SharedBuffer {
    public static short[] buffer;
    public static short[][] frames;
    public static double[][] table;
    public static int count;
    public static int limit;
    public static int offset;
    public static float scale;
    public static int mode;

    public static int bufferLength() {
        short[] current = buffer;
        if (current != null) {
            return current.length;
        }
        return 0;
    }

    /**
     * Leaves buffer pointing at the caller's own array, so later writes to values show through. A
     * null values throws before buffer changes.
     */
    public static void setBuffer(short[] values) {
        buffer = new short[values.length];
        buffer = values;
    }
}
