package app.device.model;

/**
 * Test duration as "<date> H:M:S", read by ProfileSeries.computeBins. It starts as the literal ""
 * because computeBins compares it with "" by reference; nothing on the treadmill path sets it.
 */
public class Settings2 {
    /**
     * Any other "" literal is the same interned object, so assigning one still reads as unset.
     */
    public static String dateTime = "";
}
