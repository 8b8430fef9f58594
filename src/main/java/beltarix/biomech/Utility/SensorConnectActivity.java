/*
 * Manages the classic Bluetooth link to a sensor: it enables the adapter, opens an RFCOMM socket
 * to BluetoothState.deviceAddress with the serial port UUID, queries the battery level, and maps
 * six firmware values to version names. Results go into BluetoothState (socket, isConnectedFlag,
 * errorCode). The context is cast to Activity for toasts and the enable request, so it must be
 * one. connect, the 200 ms sleeps and the reads all block the calling thread.
 */
package beltarix.biomech.Utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import beltarix.biomech.acquisition.ConnectionState;

public class SensorConnectActivity {

    private final Context context;

    public SensorConnectActivity(Context context) {
        this.context = context;
    }

    /**
     * Runs every check in order, and each match overwrites the previous result, so the last
     * matching check wins. The checks from 516 on compare each position separately with >=, not as
     * one number. Example: {0x31,0x33,0x31,0x39,0x30,...} passes the checks at 520 and 524, so it
     * ends as "LA041_REV1-Insole_16x6". {0x31,0x34,0x30,...} fails them all because position 2 is
     * below 0x31. With no match, the result is the text "null", not a null reference. The result
     * is also stored in ConnectionState.firmwareVersion.
     */
    public static String identifyFirmware(int[] BT_firmware_num){
        // identifies the sensor version based on the firmware readout
        String firmwareVersion = "null";

        Log.e("SensorDiscriminationByFirmware", "info: ");
        Log.e("firm.length: ","" + BT_firmware_num.length);
        for(int i =0 ; i<BT_firmware_num.length ; i++) {
            Log.e("firm[i]: " ,""+ i+ ": " + BT_firmware_num[i]);
        }


        if (BT_firmware_num[0] == 0x30 && BT_firmware_num[1] == 0x31 && BT_firmware_num[2] == 0x30 && BT_firmware_num[3] == 0x30 && BT_firmware_num[4] == 0x30 && BT_firmware_num[5] == 0x36)
        {
            firmwareVersion = "L2SensB";
        }
        if (BT_firmware_num[0] == 0x30 && BT_firmware_num[1] == 0x31 && BT_firmware_num[2] == 0x30 && BT_firmware_num[3] == 0x31 && BT_firmware_num[4] == 0x30 && BT_firmware_num[5] == 0x31)
        {
            firmwareVersion = "LA032.04-adaptation";
        }
        if (BT_firmware_num[0] == 0x30 && BT_firmware_num[1] == 0x31 && BT_firmware_num[2] == 0x30 && BT_firmware_num[3] == 0x32 && BT_firmware_num[4] == 0x30 && BT_firmware_num[5] == 0x31)
        {
            firmwareVersion = "LA032.04-16bit";
        }
        if (BT_firmware_num[0] == 0x30 && BT_firmware_num[1] == 0x33 && BT_firmware_num[2] == 0x30 && BT_firmware_num[3] == 0x30 && BT_firmware_num[4] == 0x30 && BT_firmware_num[5] == 0x30)
        {
            firmwareVersion = "LA032.04-16bit";
        }
        if (BT_firmware_num[0] == 0x30 && BT_firmware_num[1] == 0x33 && BT_firmware_num[2] == 0x31 && BT_firmware_num[3] == 0x36 && BT_firmware_num[4] == 0x30 && BT_firmware_num[5] == 0x37)
        {
            firmwareVersion = "LA040_REV6-16bit";
        }
        // Also matches the exact values tested just above, so for those the result is set twice to
        // the same name.
        if (BT_firmware_num[0] >= 0x30 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x31 && BT_firmware_num[3] >= 0x36 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "LA040_REV6-16bit";
        }
        if (BT_firmware_num[0] >= 0x31 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x31 && BT_firmware_num[3] >= 0x38 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "LA041_REV1-Insole_15x6";
        }
        if (BT_firmware_num[0] >= 0x31 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x31 && BT_firmware_num[3] >= 0x39 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "LA041_REV1-Insole_16x6";
        }
        if (BT_firmware_num[0] >= 0x31 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x32 && BT_firmware_num[3] >= 0x30 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "LA041_REV1-Insole_16x6";
        }

        ConnectionState.firmwareVersion = firmwareVersion;

        return firmwareVersion;
    }


    /**
     * Uses the same thresholds as the 15x6 and 16x6 checks in identifyFirmware, the later
     * overriding the earlier, and returns an empty string when neither matches.
     */
    public static String identifyHardwareVersion(int[] BT_firmware_num){
        String firmwareVersion = "";
        if (BT_firmware_num[0] >= 0x31 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x31 && BT_firmware_num[3] >= 0x38 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "131806";
        }
        if (BT_firmware_num[0] >= 0x31 && BT_firmware_num[1] >= 0x33 && BT_firmware_num[2] >= 0x31 && BT_firmware_num[3] >= 0x39 && BT_firmware_num[4] >= 0x30)
        {
            firmwareVersion = "131901";
        }

        return firmwareVersion;
    }

    /**
     * On SDK level 10 and above, calls createInsecureRfcommSocketToServiceRecord through
     * reflection; any exception from that is logged and the code falls back to
     * createRfcommSocketToServiceRecord.
     */
    private BluetoothSocket createSocket(BluetoothDevice device) throws IOException {
        if (Build.VERSION.SDK_INT >= 10) {
            try {
                final Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
                return (BluetoothSocket) m.invoke(device, BluetoothState.SERIAL_PORT_UUID);
            }
            catch (Exception e) {
                Log.e("CreateBTsocket" , "Catch " + e.toString());
            }
        }
        return device.createRfcommSocketToServiceRecord(BluetoothState.SERIAL_PORT_UUID);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from a background thread.
     */
    private void showFatalError(String shortError, String longError) {
        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, shortError + " - "+ longError, Toast.LENGTH_LONG).show());
    }

    /**
     * No adapter shows an error; a disabled adapter starts the system enable request with request
     * code 1, whose answer goes to the Activity's onActivityResult; an enabled adapter needs
     * nothing.
     */
    public void enableBluetooth(){
        if(BluetoothState.bluetoothAdapter == null) {
            showFatalError("Fatal Error", "Bluetooth not support");
        }
        else if (!BluetoothState.bluetoothAdapter.isEnabled()) {
            //prompt user to turn on Bluetooth
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, 1);
        }
    }

    public void connectSocket(){

        // Requires BluetoothState.bluetoothAdapter and deviceAddress to be set; a null adapter
        // throws here.
        BluetoothDevice device = BluetoothState.bluetoothAdapter.getRemoteDevice(BluetoothState.deviceAddress);
        try {

            BluetoothState.bluetoothSocket = null;
            BluetoothState.bluetoothSocket = createSocket(device);

        } catch (IOException e) {
            Log.e("catch","createSocket");
            // The error ends this method here, so connect() is never called on a null socket.
            showFatalError("Fatal Error", "In onResume() and socket create failed: " + e.getMessage() + ".");
            BluetoothState.isConnectedFlag = false;
            return;
        }

        // Cancel discovery, even though we didn't start it
        BluetoothState.bluetoothAdapter.cancelDiscovery();
        Log.e("btAdapter","" + BluetoothState.bluetoothAdapter);

        try {
            // Blocks until the link is up or throws IOException on failure.
            BluetoothState.bluetoothSocket.connect();
            Log.e("SensorConnect" ,"createBtSocket-Connect");
            try {
                // Pauses 200 ms after connecting before the link is marked connected.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BluetoothState.isConnectedFlag = true;
        } catch (IOException e) {
            Log.e("SensorConnect" ,"createBtSocket-catch" + e.toString());
            BluetoothState.isConnectedFlag = false;
            try
            {
                // The closed socket stays in BluetoothState.bluetoothSocket; only isConnectedFlag
                // shows that the connection failed.
                BluetoothState.bluetoothSocket.close();
            }
            catch (IOException e2)
            {
                // Error code 2 is set only when closing the socket after a failed connect also
                // fails.
                BluetoothState.errorCode = 2;
                showFatalError("Fatal Error", "In onResume() and unable to close socket during connection failure" + e2.getMessage() + ".");
            }
        }
    }

    /**
     * Writes the three-byte query, waits 200 ms, then reads five bytes one at a time. Each byte is
     * masked with 0xFF, so the values range from 0 to 255 (a byte of -1 becomes 255). A write
     * error is only logged and the read is still tried; an exception while reading returns null.
     */
    public int[] readBatteryLevel(){

        String data = "";
        byte[] bData = new byte[3];
        bData[0] = 0x1B; //escape character in ASCII for read status of battery
        bData[1] = 0x28; // '(' symbol in ASCII
        bData[2] = 0x0D; // carriage return symbol in ASCII

        data = new String(bData,0, bData.length);

        try {
            BluetoothState.outputStream = BluetoothState.bluetoothSocket.getOutputStream();
            Log.e("bateryLevel ", " Data to send: " + data);
            BluetoothState.outputStream.write(bData);
        } catch (IOException e) {
            Log.e("read_battery","...Error data send: " + e.getMessage());
        }

        // wait before reading the 5 byte answer
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            BluetoothState.secondaryInput = BluetoothState.bluetoothSocket.getInputStream();
            int[] RispLevBatt = new int[5];
            for (int i = 0; i < 5; i++) {
                byte[] rbyte = new byte[1];
                // Blocks until a byte arrives; the return value is not checked, so at end of
                // stream the slot keeps 0.
                BluetoothState.secondaryInput.read(rbyte);
                RispLevBatt[i] = rbyte[0] & 0xFF;
            }
            Log.e("Risp", RispLevBatt.toString());
            Log.e("Risp0","" + RispLevBatt[0]);
            Log.e("Risp1","" + RispLevBatt[1]);
            Log.e("Risp2","" + RispLevBatt[2]);
            Log.e("Risp3","" + RispLevBatt[3]);
            Log.e("Risp4","" + RispLevBatt[4]);
            return RispLevBatt;
        }
        catch(Exception e){
            Log.e("Batttery level ","Error readBateryLevel " + e.toString());
        }

        return null;
    }

}
