/*
 * Holds the Bluetooth link state that the rest of the code shares through static fields: the
 * adapter, the open socket and its streams, a connected flag, an error code, a UI handler and
 * sensor offset and rate values. SensorConnectActivity sets bluetoothSocket, isConnectedFlag and
 * errorCode; readBatteryLevel and StopCommandSender store the socket's streams here.
 */
package beltarix.biomech.Utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothState {
    public static float accelOffsetZ, accelOffsetX, accelOffsetY;
    public static float gyroRateX = 0.0f, gyroRateY = 0.0f, gyroRateZ = 0.0f;

    public static BluetoothAdapter bluetoothAdapter = null;
    public static BluetoothSocket bluetoothSocket = null;
    public static int errorCode = 0;
    public static OutputStream outputStream;
    public static InputStream secondaryInput;
    public static InputStream primaryInput;
    public static boolean isConnectedFlag = false;
    public static int[] firmwareBytes = new int[6];
    /**
     * DownloadTask posts its result messages here without a null check, so it must be set before a
     * download finishes or fails.
     */
    public static Handler uiHandler;
    public static int sampleCount;


    // Well-known serial port profile (SPP) UUID
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Passed to getRemoteDevice in connectSocket, so it must hold a valid address before
     * connecting.
     */
    public static String deviceAddress;
}
