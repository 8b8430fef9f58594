package beltarix.biomech.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Test-side stand-in for a pair of pressure insoles (16 × 6 cells), found by Bluetooth discovery
 * and reached over the serial port profile behind Robolectric's Bluetooth shadows. On its link
 * each insole first gives its six-byte firmware readout ("131901", the 16 × 6 model), then, when
 * the test walks, one frame per step of InsoleWalk: the rows × 6 cells and 9 motion values, each
 * a 16-bit little-endian number. Robolectric's device shadow hands every device one shared
 * socket, so Link (a test's @Config(shadows = InsoleDevice.Link.class)) gives each insole its own.
 */
public class InsoleDevice {

    public static final String LEFT = "00:11:22:33:44:01";
    public static final String RIGHT = "00:11:22:33:44:02";

    @Implements(BluetoothDevice.class)
    public static class Link extends ShadowBluetoothDevice {
        static final Map<String, BluetoothSocket> SOCKETS = new ConcurrentHashMap<>();

        @RealObject
        BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return SOCKETS.computeIfAbsent(device.getAddress(), a -> Shadow.newInstanceOf(BluetoothSocket.class));
        }
    }

    public final InsoleWalk walk;

    /** Both insoles on and in range, their firmware readout waiting on the link. */
    public InsoleDevice(InsoleWalk walk) throws IOException {
        this.walk = walk;
        Link.SOCKETS.clear();
        for (String address : new String[]{LEFT, RIGHT}) {
            feeder(address).write("131901".getBytes());
        }
    }

    /** The insole is switched off: every connection attempt fails. */
    public void switchOff(String address) throws IOException {
        socket(address).close();
    }

    /** Discovery finds both insoles (the broadcasts a scan sends). */
    public void discover(Context context) {
        for (String address : new String[]{LEFT, RIGHT}) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(device).setName(address.equals(LEFT) ? "Insole L" : "Insole R");
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    /** Sends the frames from..to-1 of the walk from both insoles and waits until they are read. */
    public void send(int from, int to) throws Exception {
        for (int f = from; f < to; f++) {
            feeder(LEFT).write(frame(walk.grid(true, f)));
            feeder(RIGHT).write(frame(walk.grid(false, f)));
        }
        while (socket(LEFT).getInputStream().available() + socket(RIGHT).getInputStream().available() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
    }

    /** Ends both links, so the readers stop. */
    public void close() throws IOException {
        feeder(LEFT).close();
        feeder(RIGHT).close();
    }

    private static byte[] frame(double[][] grid) {
        byte[] out = new byte[(grid.length * 6 + 9) * 2];
        int i = 0;
        for (double[] row : grid) {
            for (double cell : row) {
                out[i++] = (byte) (int) cell;
                out[i++] = (byte) ((int) cell >> 8);
            }
        }
        for (int m = 1; m <= 9; m++) {
            out[i++] = (byte) m;
            out[i++] = 0;
        }
        return out;
    }

    private static BluetoothSocket socket(String address) {
        return Link.SOCKETS.computeIfAbsent(address, a -> Shadow.newInstanceOf(BluetoothSocket.class));
    }

    private static OutputStream feeder(String address) {
        return shadowOf(socket(address)).getInputStreamFeeder();
    }
}
