package beltarix.biomech.hosts;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side stand-in for the Bluetooth motion sensor's walk stream, on the shadow socket the
 * handshake left connected (written apart so that it can move into the sensor's stand-in). The
 * walk readers' start command is an empty write, so nothing arrives to start the stream: a test
 * calls start() once the reader runs (after Start), in place of that command. The sensor then
 * streams blocks of 10 samples in the layout its firmware digits select (up to 31801: acc X,Y,Z,
 * gyro X,Y,Z; above: acc, mag, gyro and a spare byte), each value an unsigned 16-bit count, low
 * byte first. It stands still (the walk's first sample, 100 samples a second) until walk(), then
 * streams the walk as fast as it is read, then stands still (its last sample) until ESC '%' CR.
 */
public class WalkStream {
    private final float[][] walk;
    private final boolean withMag;
    private final OutputStream toApp;
    private final InputStream fromApp, appEnd;
    private volatile boolean walking, stopped;
    private volatile int sent;

    public WalkStream(BluetoothSocket socket, int[] firmware, float[][] walk) throws IOException {
        this.walk = walk;
        StringBuilder digits = new StringBuilder();
        for (int digit : firmware) digits.append(digit - 48);
        withMag = Integer.parseInt(digits.toString()) > 31801;
        toApp = shadowOf(socket).getInputStreamFeeder();
        fromApp = shadowOf(socket).getOutputStreamSink();
        appEnd = socket.getInputStream();
        new Thread(this::listen, "walk-commands").start();
    }

    /** In place of the start-stream command the app leaves out. */
    public void start() {
        new Thread(this::stream, "walk-stream").start();
    }

    /** The subject walks: the walk follows on the stream. */
    public void walk() {
        walking = true;
    }

    /** The whole walk was sent and the app has read it. */
    public boolean walked() {
        try {
            return sent == walk[0].length && appEnd.available() == 0;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean stopped() {
        return stopped;
    }

    private void stream() {
        int n = walk[0].length;
        int[] channels = withMag ? new int[]{0, 1, 2, 6, 7, 8, 3, 4, 5} : new int[]{0, 1, 2, 3, 4, 5};
        byte[] block = new byte[10 * (withMag ? 19 : 12)];
        try {
            while (!stopped) {
                boolean still = !walking || sent == n;
                for (int s = 0, at = 0; s < 10; s++, at += block.length / 10) {
                    int i = !walking ? 0 : sent == n ? n - 1 : sent++;
                    for (int c = 0; c < channels.length; c++) {
                        int value = (int) walk[channels[c]][i];
                        block[at + 2 * c] = (byte) value;
                        block[at + 2 * c + 1] = (byte) (value >> 8);
                    }
                }
                toApp.write(block);
                toApp.flush();
                if (still) Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its end
        }
    }

    private void listen() {
        try {
            int[] last = new int[3];
            while (!stopped) {
                last[0] = last[1];
                last[1] = last[2];
                last[2] = fromApp.read();
                if (last[2] < 0) return;
                stopped = last[0] == 0x1B && last[1] == '%' && last[2] == '\r';
            }
        } catch (IOException e) {
            // the app closed its end
        }
    }
}
