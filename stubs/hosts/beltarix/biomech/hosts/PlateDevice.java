/*
 * Test-side stand-in for the pressure platform (not part of the app): the plate's TCP server, on
 * 127.0.0.1:2000 where the run points WifiConnector.deviceHost, speaking the protocol
 * app.device.PlatformAcquisition reads. Someone standing on it (a static test) gives the same
 * frame on every XON, one each 50 ms; a walk gives its steps one after another, each after the
 * app's step start command, then waits until the app sends the end command. Its model name picks
 * the linear calibration (value = count), so frames carry the made-up pressures as counts below 250.
 */
package beltarix.biomech.hosts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class PlateDevice implements Closeable {
    private static final int ESC = 27, CR = 13, XON = 17, END = 250;
    private static final byte[] ACK = {27, 6, 13};
    private static final int FRAMES_PER_PACKET = 3;

    private final ServerSocket server;
    private final double[][] standing;
    private final List<double[][][]> steps;
    private Socket client;
    /** Static frames sent; steps given in full; true once every step is given and the end is awaited. */
    public volatile int framesSent, stepsSent;
    public volatile boolean waiting;

    /** standing: the [x][y] frame of someone standing (null: an empty plate); steps: each step's frames. */
    public PlateDevice(double[][] standing, List<double[][][]> steps) throws IOException {
        this.standing = standing;
        this.steps = steps;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 2000));
        Thread thread = new Thread(this::serve, "plate");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                client = s;
                talk(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException | InterruptedException e) {
                // closed
            }
        }
    }

    private void talk(InputStream in, OutputStream out) throws IOException, InterruptedException {
        boolean stepMode = false;
        int stage = 0, frame = 0; // stage 0 idle, 1 step header sent, 2 sending the step's packets
        while (true) {
            int b = in.read();
            if (b < 0) return;
            if (b == XON) {
                if (stage == 1) {
                    out.write(new byte[] {0, (byte) steps.get(stepsSent).length, 0, 1, 0, 0});
                    stage = 2;
                    frame = 0;
                } else if (stage == 2) {
                    double[][][] step = steps.get(stepsSent);
                    int n = Math.min(FRAMES_PER_PACKET, step.length - frame);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int f = 0; f < n; f++) {
                        if (f > 0) body.write(END);
                        body.write(frame(step[frame + f], false));
                    }
                    out.write(new byte[] {(byte) body.size(), (byte) (body.size() >> 8), (byte) n});
                    body.writeTo(out);
                    frame += n;
                    if (frame == step.length) {
                        stepsSent++;
                        stage = 0;
                    }
                } else if (standing != null) {
                    Thread.sleep(50);
                    out.write(frame(standing, true));
                    framesSent++;
                } else {
                    out.write(new byte[] {(byte) END, (byte) END});
                }
                out.flush();
                continue;
            }
            if (b != ESC) continue; // the line separator after each command
            int command = in.read();
            if (command == 18 || command == 14) in.read();
            while (b != CR && b >= 0) b = in.read();
            switch (command) {
                case 18: out.write(new byte[] {0, 0, 0, 12}); break; // description: firmware type 12
                case 79: out.write("012345".getBytes(StandardCharsets.US_ASCII)); break;
                case 53: out.write("LA044_40X40_B\0\0\0".getBytes(StandardCharsets.US_ASCII)); break;
                case 40: out.write(ACK); out.write(new byte[] {80, 0, 0, 0, 0, 0, 0}); break; // battery
                case 7: stepMode = false; out.write(ACK); break;
                case 8: stepMode = true; out.write(ACK); break;
                case 2:
                    out.write(ACK);
                    if (stepMode && stepsSent < steps.size()) {
                        out.write(new byte[] {60, 0, 8}); // a step of 600 ms
                        stage = 1;
                    } else if (stepMode) {
                        waiting = true; // the next end command answers this start
                    }
                    break;
                default: out.write(ACK); // end (16), gain (14)
            }
            out.flush();
        }
    }

    /**
     * One frame: x, y, count of each loaded cell, then the trailer with the contact rectangle.
     * A static frame comes turned round (the app's orientation 2) and ends with 250 250; a
     * step's frame is 1-based as it lies.
     */
    private static byte[] frame(double[][] grid, boolean turned) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) {
                int v = (int) Math.min(249, Math.round(grid[x][y]));
                if (v <= 0) continue;
                out.write(turned ? 48 - x : x + 1);
                out.write(turned ? 48 - y : y + 1);
                out.write(v);
            }
        int[] c = PlateFootprints.contact(grid);
        out.write(0); out.write(0); out.write(0);
        if (turned) {
            out.write(48 - c[2]); out.write(48 - c[3]); out.write(48 - c[0]); out.write(48 - c[1]);
            out.write(END); out.write(END);
        } else {
            out.write(c[0] + 1); out.write(c[1] + 1); out.write(c[2] + 1); out.write(c[3] + 1);
            out.write(0);
        }
        return out.toByteArray();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
    }
}
