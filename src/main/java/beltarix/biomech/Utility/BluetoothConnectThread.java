/*
 * Runs a fixed start-up exchange with a Bluetooth device and keeps the streams in the static
 * BluetoothState. The constructor stores the socket's streams. run then writes empty frames, waits
 * 200 ms and reads answers of set lengths. It sends two four-byte commands, after storing range
 * values in BandFilterOutputs, and then waits for the first data frame. The outcome goes to
 * BluetoothState.uiHandler: message 4 with errorCode 1 when data arrives, or message 5 with
 * errorCode 2 at end of stream or on a failed read. readSensorData separately reads six bytes
 * through BluetoothState.bluetoothSocket.
 */
package beltarix.biomech.Utility;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ecg.analysis.BandFilterOutputs;

public class BluetoothConnectThread extends Thread {
    /**
     * A stream that could not be obtained is stored in BluetoothState as null.
     */
    public BluetoothConnectThread(BluetoothSocket mmSocket) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
            Log.e("ConnectedThread", e.toString());
        }
        BluetoothState.secondaryInput = tmpIn;
        BluetoothState.outputStream = tmpOut;
    }

    public static int[] readSensorData() {
        try {
            (BluetoothState.outputStream = BluetoothState.bluetoothSocket.getOutputStream()).write(new byte[]{});
            Thread.sleep(200);
            BluetoothState.secondaryInput = BluetoothState.bluetoothSocket.getInputStream();
            int[] returnData = new int[6];
            // Six one-byte reads, each turned into an unsigned value from 0 to 255, so a byte of
            // -1 becomes 255. A read that returns -1 leaves that byte as 0.
            for (int i = 0; i < 6; i++) {
                byte[] d = new byte[1];
                BluetoothState.secondaryInput.read(d);
                returnData[i] = Byte.toUnsignedInt(d[0]);
            }
            return returnData;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException or an interruption, so callers get null instead of an
        // array.
        return null;
    }

    /** At the end of the stream the link is reported lost (message 5), as a failed read is below. */
    private static boolean linkClosed(int read) {
        // Only a negative count, which InputStream.read returns at end of stream, counts as
        // closed; the message carries that count as its first argument.
        if (read >= 0) return false;
        BluetoothState.uiHandler.obtainMessage(5, read, -1, "").sendToTarget();
        BluetoothState.errorCode = 2;
        return true;
    }

    @Override
    public void run() {
        int BytesRead = 0;
        // The sample count is reset each time the thread starts its run.
        BluetoothState.sampleCount = 0;

        try
        {
            BluetoothState.outputStream.write(new byte[]{});
            Thread.sleep(200);
        }

        catch (InterruptedException e)
        {
            Log.e("", "");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e("", "");
            e.printStackTrace();
        }


        byte[] buffer = new byte[4];
        // These first bytes are read and discarded; a single read may return fewer than four.
        try{ BluetoothState.secondaryInput.read(buffer); }
        catch( IOException e ){ Log.e("ConnThread2", e.toString()); }

        try{ BluetoothState.outputStream.write(new byte[]{}); }
        catch( IOException e ){ Log.e("ConnThread3", e.toString()); }

        try{ Thread.sleep(200); }
        catch( InterruptedException e ){ e.printStackTrace(); }

        // Declared outside the outer loop, so the count builds up across the continue passes.
        // Reads of 2, 3 and 1 give 2, 5 and 6, and only at 6 does the sequence move on. The outer
        // loop repeats only through that continue, since every later path returns or stays in the
        // last inner loop.
        int streamData = 0;
        while (true) {
            Log.e("ConnThread4", "while(true)");
            try {
                byte[] buffer0 = new byte[6];
                // keeps reading until the six byte answer has arrived in total
                int read = BluetoothState.secondaryInput.read(buffer0);
                if (linkClosed(read)) return;
                streamData += read;
                if (streamData < buffer0.length) continue;
            }
            catch (IOException e)
            {    }


            try{ BluetoothState.outputStream.write(new byte[]{}); }
            catch( IOException e ){ Log.e("ConnThread5", e.toString()); }

            try{ Thread.sleep(200); }
            catch( InterruptedException e ){ e.printStackTrace(); }



            int BytesRead0 = 0;

            try {
                // Collects at least four bytes in total, in reads of up to four: reads of 1 and 3
                // reach 4 and break, while a read of 0 adds nothing and reads again.
                while(true)
                {
                    byte[] buffer5 = new byte[4];
                    int read = BluetoothState.secondaryInput.read(buffer5);
                    if (linkClosed(read)) return;
                    BytesRead0+=read;
                    if(BytesRead0>0)
                        if(BytesRead0>=buffer5.length)
                        {
                            break;
                        }
                }
            }
            catch (IOException e) {    }


            // The range setting is stored as 3 before the command is sent, and the command's last
            // byte carries the same 3.
            BandFilterOutputs.accelRangeSetting=Integer.valueOf("3");
            byte[] accelRangeCommand={27,96,13,Byte.valueOf("3")};

            try{ BluetoothState.outputStream.write(accelRangeCommand); }
            catch( IOException e ){ e.printStackTrace(); }

            try{ Thread.sleep(200); }
            catch( InterruptedException e ){ e.printStackTrace(); }



            int BytesRead5 = 0;
            try
            {
                while(true)
                {
                    byte[] buffer5 = new byte[4];
                    int read = BluetoothState.secondaryInput.read(buffer5);
                    if (linkClosed(read)) return;
                    BytesRead5+=read;
                    if(BytesRead5>0)
                        if(BytesRead5>=buffer5.length)
                        {
                            break;
                        }
                }
            }
            catch (IOException e) { }

            // Same pattern as the accel step: the value 3 is stored, then sent as the command's
            // last byte.
            BandFilterOutputs.gyroRangeSetting=Integer.valueOf("3");
            byte[] gyroRangeCommand={27,97,13,Byte.valueOf("3")};

            try{ BluetoothState.outputStream.write(gyroRangeCommand); }
            catch( IOException e ){ e.printStackTrace(); }

            try{ Thread.sleep(200); }
            catch( InterruptedException e ){ e.printStackTrace(); }



            int BytesRead6 = 0;
            try
            {
                while(true)
                {
                    byte[] buffer6 = new byte[4];
                    int read = BluetoothState.secondaryInput.read(buffer6);
                    if (linkClosed(read)) return;
                    BytesRead6+=read;
                    if(BytesRead6>0)
                        if(BytesRead6>=buffer6.length)
                        {
                            break;
                        }
                }
            }
            catch (IOException e) { }




            try{ BluetoothState.outputStream.write(new byte[]{}); }
            catch( IOException e ){ e.printStackTrace(); }

            try{ Thread.sleep(200); }
            catch( InterruptedException e ){ e.printStackTrace(); }



            while(true)
            {
                try
                {
                    // Reads up to 21 bytes. Any positive count ends the thread as connected, and
                    // the bytes are not examined here; the three offsets are zeroed before each
                    // check.
                    byte[] buffer7 = new byte[21];
                    BytesRead = BluetoothState.secondaryInput.read(buffer7);
                    BluetoothState.accelOffsetX = 0.f;
                    BluetoothState.accelOffsetY = 0.f;
                    BluetoothState.accelOffsetZ = 0.f;


                    if (BytesRead > 0) {
                        // connection established
                        BluetoothState.uiHandler.obtainMessage(4, BytesRead, -1, "").sendToTarget();
                        BluetoothState.errorCode = 1;
                        Log.e("ConnDoneCOrr", "1");
                        return;
                    }
                    else {
                        // connection lost
                        BluetoothState.uiHandler.obtainMessage(5, BytesRead, -1, "").sendToTarget();
                        BluetoothState.errorCode = 2;
                        Log.e("ConnDoneCOrr", "2");
                        Thread.sleep( 1000 );
                    }
                }
                catch (IOException e) {
                    BluetoothState.uiHandler.obtainMessage(5, BytesRead, -1, "").sendToTarget();
                    Log.e("ConnError", e.toString());
                    BluetoothState.errorCode = 2;
                    return;
                }
                catch (InterruptedException e) {
                    // An interrupted wait sets errorCode 2, and the loop reads again.
                    BluetoothState.errorCode = 2;
                    e.printStackTrace();
                }

            }
        }

    }
}
