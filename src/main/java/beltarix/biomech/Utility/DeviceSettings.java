package beltarix.biomech.Utility;

/**
 * The Bluetooth devices chosen on the connect screens, kept in static fields: the Wiva sensor
 * (SelectAnalysis), the left and right insoles (InsolConnectDevices) and the insole ids the
 * recorder is opened with (ConnectionController).
 */
public class DeviceSettings {
    /**
     * These fields are static, so a choice lasts only while the process lives. Each field is null
     * until a screen sets it.
     */
    public static String deviceName, deviceAddress;
    public static String leftName, leftAddress, rightName, rightAddress;
    public static boolean leftReady, rightReady;
    public static String thirdDeviceId, fourthDeviceId;
}
