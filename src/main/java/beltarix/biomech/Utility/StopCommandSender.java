/*
 * Sends the three-byte stop sequence to the connected sensor, waits 200 ms, then discards whatever
 * input is already buffered so later reads start on fresh data. It stores the socket's output
 * stream in BluetoothState and one input stream as both primaryInput and secondaryInput. It
 * returns 1 on success and 0 on IOException, and requires BluetoothState.bluetoothSocket to be
 * set.
 */
package beltarix.biomech.Utility;

import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class StopCommandSender {
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static int sendStopCommand(){
        byte[] bData = new byte[3];
        bData[0] = 0x1B;        // escape character in ASCII
        bData[1] = 0x25;         // % symbol in ASCII
        bData[2] = 0x0D;     // carriage return symbol in ASCII

        String data = new String(bData, 0, bData.length);

        try {
            BluetoothState.outputStream = BluetoothState.bluetoothSocket.getOutputStream();
            Log.e("STOP_COMMAND", "...Data to send: " + data + "...");
            BluetoothState.outputStream.write(bData);

            BluetoothState.primaryInput = null;
            BluetoothState.primaryInput = BluetoothState.bluetoothSocket.getInputStream();
            BluetoothState.secondaryInput = BluetoothState.primaryInput;

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // drain whatever the sensor still has buffered
            while (BluetoothState.secondaryInput.available() > 0) {
                byte[] BFFIN = new byte[1];
                BluetoothState.secondaryInput.read(BFFIN);
            }

            return 1;

        } catch (IOException e) {
            Log.e("STOP_COMMAND", "...Errore STOP_COMMAND: " + e.getMessage() + "...");
            return 0;
        }
    }
}
