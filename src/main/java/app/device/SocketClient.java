/*
 * Wraps one TCP socket. connect opens it and sets up a text writer and raw byte streams over it;
 * the send methods write through those, and the read methods gather unsigned bytes into int or
 * short arrays. Reads called before a successful connect end in a caught exception and return null
 * or 0. Sends called then skip writing and still return true. readUntilSequence also stores what
 * it gathers in SharedBuffer.buffer.
 */
package app.device;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SocketClient {
    /**
     * Sets the size of each read in readUntilSequence; it is static, so changing it affects every
     * instance.
     */
    public static int bufferSize = 8192;
    public OutputStream output;
    public PrintWriter writer;
    public InputStream input;
    public Socket socket = null;

    int chunkSize = 4 * 1024; // 4 KB

    /**
     * Returns length values from 0 to 255, or null on any exception, including a -1 end of stream,
     * which is logged. A read returning 0 is retried. If the first read of a pass returns fewer
     * than length bytes, the rest are read one byte at a time. The & 0xff mask turns byte -1 into
     * 255.
     */
    public int[] readUnsignedBytes(int length) {
        try {
            int[] result = new int[length];
            int filled = 0;
            while (filled < length) {
                byte[] chunk = new byte[length];
                int bytesRead;
                do {
                    bytesRead = input.read(chunk);
                    if (bytesRead < 0) {
                        throw new IOException("End of stream");
                    }
                } while (bytesRead == 0);
                for (int i = 0; i < bytesRead; i++) {
                    result[filled] = chunk[i] & 0xff;
                    filled++;
                }
                if (bytesRead < length) {
                    // read the rest one byte at a time
                    while (bytesRead < length) {
                        byte[] single = new byte[1];
                        bytesRead += input.read(single);
                        result[filled] = single[0] & 0xff;
                        filled++;
                    }
                }
            }
            if (length == length) {
                return result;
            }
            Log.e("Protocol_Utility_TAG", "Errore READ_BYTE : Risp.length diverso Dim");
            return null;
        } catch (Exception e) {
            Log.e("Protocol_Utility_TAG", "Errore READ_BYTE : " + e);
            return null;
        }
    }

    /**
     * Reads exactly length bytes one at a time, each masked to 0 to 255; a -1 from a closed stream
     * ends the read and null is returned.
     */
    public int[] readByteWise(int length) {
        try {
            int[] result = new int[length];
            byte[] single = new byte[1];
            Log.e("TAG", "READ_BYTExBYTE pre while");
            int filled = 0;
            while (filled < length) {
                int bytesRead = input.read(single);
                if (bytesRead < 0) {
                    throw new IOException("End of stream");
                }
                // A read that returns 0 fills nothing, so the same slot is retried on the next
                // pass.
                if (bytesRead > 0) {
                    result[filled] = single[0] & 0xff;
                    filled += bytesRead;
                }
            }
            if (length == length) {
                return result;
            }
            Log.e("Protocol_Utility_TAG", "Errore READ_BYTE : Risp.length diverso Dim");
            return result;
        } catch (Exception e) {
            Log.e("Protocol_Utility_TAG", "Errore READ_BYTE2 : " + e);
            return null;
        }
    }

    /**
     * True only means no exception was thrown: with output still null nothing is written, yet true
     * is returned.
     */
    public boolean sendBytes(byte[] request) {
        try {
            if (output != null) {
                this.output.write(request);
                this.output.flush();
            }
            Log.d("Protocol_Utility_TAG", "Messaggio inviato");
            return true;
        } catch (Exception e) {
            Log.e("Protocol_Utility_TAG", "Errore SEND_MESSAGE_BYTE : " + e);
            return false;
        }
    }

    public boolean sendLine(String request) {
        try {
            // checkError flushes and reports any earlier write failure. A writer in error state
            // sends nothing, yet true is still returned, because PrintWriter reports failures only
            // through checkError.
            if (writer != null && !writer.checkError()) {
                writer.println(request);
                writer.flush();
            }
            Log.d(
                "Protocol_Utility_TAG",
                "Messaggio inviato"
            );
            return true;
        } catch (Exception e) {
            Log.e(
                "Protocol_Utility_TAG",
                "Errore SEND_MESSAGE_STRING : " + e
            );
            return false;
        }
    }

    public boolean sendText(String text) {
        try {
            PrintWriter printWriter = this.writer;
            if (printWriter != null && !printWriter.checkError()) {
                this.writer.print(text);
                this.writer.flush();
            }
            Log.d("Protocol_Utility_TAG", "Messaggio inviato");
            return true;
        } catch (Exception e) {
            Log.e("Protocol_Utility_TAG", "Errore SEND_MESSAGE_STRING : " + e);
            return false;
        }
    }

    public boolean connect(String host, int port) {
        try {
            this.socket = new Socket(InetAddress.getByName(host), port);
            if (this.socket == null) {
                return false;
            }
            // The writer has autoflush on and sits on the same socket stream as output, so
            // buffered text must be flushed before raw bytes follow, or the two arrive out of
            // order.
            this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream())), true);
            this.output = this.socket.getOutputStream();
            this.input = this.socket.getInputStream();
            return true;
        } catch (IOException e) {
            Log.e("Protocol_Utility_TAG", "Errore SOCKET_BIND : " + e);
            return false;
        }
    }

    /**
     * Closes each non-null stream, then the writer, then the socket; the first exception skips the
     * rest and yields false. The fields keep the closed objects, so later reads and byte sends hit
     * closed streams until connect replaces them.
     */
    public boolean disconnect() {
        try {
            OutputStream outputStream = this.output;
            if (outputStream != null) {
                outputStream.close();
            }
            InputStream inputStream = this.input;
            if (inputStream != null) {
                inputStream.close();
            }
            PrintWriter printWriter = this.writer;
            if (printWriter != null) {
                printWriter.close();
            }
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("Protocol_Utility_TAG", "Errore SOCKET_CLOSE : " + e);
            return false;
        }
    }

    /**
     * Reads in blocks of bufferSize until the last limit values received equal buffer_in[0..limit)
     * or timeout ms of uptime have passed. It then stores the gathered values in
     * SharedBuffer.buffer and returns their count. Any exception returns 0 and leaves SharedBuffer
     * untouched.
     */
    public int readUntilSequence(short[] buffer_in, int limit, long timeout) {
        int readSize = bufferSize;
        byte[] tempData = new byte[readSize];
        long startTime = SystemClock.uptimeMillis();

        try {
            short[] received = new short[0];
            boolean foundSequence = false;
            int count = 0;
            short[] newBuffer;
            while (true) {
                int bytesRead = input.read(tempData, 0, readSize);

                // Each non-empty read grows a fresh array by bytesRead and appends the new bytes
                // as 0 to 255 shorts after the count already held.
                if (bytesRead > 0) {
                    int newSize = received.length + bytesRead;
                    newBuffer = new short[newSize];
                    System.arraycopy(received, 0, newBuffer, 0, received.length);

                    for (int i = 0; i < bytesRead; i++) {
                        newBuffer[i + count] = (short) (tempData[i] & 0xFF);
                        Log.d("Protocol_Utility_TAG", "Buffer  [" + i + "] = " + (int) newBuffer[i]);
                    }

                    // compare the tail of the received data with the expected sequence
                    if (newSize >= limit) {
                        // Only the tail is compared, so a sequence split across reads is still
                        // found. For example, limit 2, buffer_in {13, 10} and one read of 65 13 10
                        // give newSize 3; positions 1 and 2 match, and 3 is returned. With limit 0
                        // the first non-empty read ends the loop.
                        int match = 0;
                        while (true) {
                            if (match >= limit) {
                                foundSequence = true;
                                break;
                            }
                            if (newBuffer[(newSize - limit) + match] != buffer_in[match]) {
                                foundSequence = false;
                                break;
                            }
                            match++;
                        }
                    }

                    if (foundSequence) {
                        Log.d("Protocol_Utility_TAG", "Entrato ReadComplete = true ");
                        break;
                    }

                    count = newSize;
                    received = newBuffer;
                }

                // Elapsed time is checked only after read returns, so a blocking read with no data
                // can hold the loop past timeout. A -1 end of stream adds nothing, so read keeps
                // being called until the timeout.
                long duration = SystemClock.uptimeMillis() - startTime;

                if (duration >= timeout) {
                    // Gives newBuffer a value even when no read ever returned data, in which case
                    // an empty array of length 0 is stored.
                    newBuffer = received;
                    break;
                }
            }
            SharedBuffer.setBuffer(newBuffer);
            return newBuffer.length;
        } catch (Exception e) {
            Log.d("Protocol_Utility_TAG", "Exception : " + e);
            return 0;
        }
    }

}
