/*
 * Test-side stand-in for the pressure treadmill (not part of the app): a TCP server on
 * 127.0.0.1:2000 speaking the treadmill's protocol as the app's driver (PlatformAcquisition2) reads
 * it. Commands are ESC <code> CR (the app ends most of them with a line feed, which is skipped);
 * replies are raw bytes, ACK = 27 6 13. A static run answers each XON (17) with the stand of the
 * walk's first two footprints; a dynamic run reports the belt speed until the app's stop, then
 * hands over the made-up walk (TreadmillWalk) frame by frame, a few frames per XON.
 */
package beltarix.biomech.hosts;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

public class TreadmillDevice implements Closeable {
    /** Model name (the app's calibration key), serial (80001 and up take the set-speed command). */
    public static final String MODEL = "LA044_40X40_A", SERIAL = "080001";
    /** The threshold a calibration run learns, in V*100, after CALIBRATION_REPORTS speed reports. */
    public static final int LEARNED_THRESHOLD = 135, CALIBRATION_REPORTS = 3, FRAMES_PER_PACKET = 4;
    private static final int[] ACK = {27, 6, 13};

    private final TreadmillWalk walk;
    private final ServerSocket server;
    private final Thread accept;
    private final List<Socket> clients = new Vector<>();
    /** Threshold in V*100 (0 after a reset, until a calibration run learns it). */
    public volatile int threshold = 120;
    /** Belt speed in km/h*10 from the last set-speed command. */
    public volatile int speed;
    /** Connections the app has closed. */
    public volatile int closed;

    public TreadmillDevice(TreadmillWalk walk) throws IOException {
        this.walk = walk;
        server = new ServerSocket(2000, 5, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    clients.add(s);
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            accept.join(); // the port is free once its accept has returned
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket s : clients) {
            if (!s.isClosed()) s.setSoLinger(true, 0); // reset: a read left waiting in the app fails instead of spinning
            s.close();
        }
    }

    private enum State {IDLE, STATIC, DYNAMIC, RECORDING, DOWNLOAD}

    private void serve(Socket s) {
        State state = State.IDLE, next = State.IDLE;
        int frame = 0, reports = 0;
        try {
            s.setSoTimeout(100);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                int b;
                try {
                    b = in.read();
                } catch (SocketTimeoutException quiet) {
                    if (state == State.RECORDING) { // belt speed report while the walk is recorded
                        if (threshold == 0 && ++reports >= CALIBRATION_REPORTS) threshold = LEARNED_THRESHOLD;
                        int v = speed * 10;
                        send(out, 254, 253, 252, v & 255, v >> 8, 0, 0, threshold & 255, threshold >> 8, threshold > 0 ? 1 : 0);
                    }
                    continue;
                }
                if (b < 0) {
                    closed++;
                    break;
                }
                if (b == 17 && state == State.STATIC) {
                    Thread.sleep(40);
                    out.write(staticFrame(walk.stepFrames + 1));
                } else if (b == 17 && state == State.DOWNLOAD && frame < walk.frameCount) {
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    int n = Math.min(FRAMES_PER_PACKET, walk.frameCount - frame);
                    for (int k = 0; k < n; k++) frames.write(dynamicFrame(frame++));
                    send(out, 252, frames.size() & 255, frames.size() >> 8, n, 252);
                    out.write(frames.toByteArray());
                } else if (b == 27) {
                    int code = read(in);
                    switch (code) {
                        case 16: // stop: ends a static run; ends a recording and offers its frames
                            read(in);
                            if (state == State.RECORDING) {
                                int columns = walk.frameCount - 1;
                                send(out, 251, walk.frameCount & 255, walk.frameCount >> 8,
                                        columns & 255, (columns >> 8) & 255, columns >> 16);
                                state = State.DOWNLOAD;
                                frame = 0;
                            } else {
                                send(out, ACK);
                                state = State.IDLE;
                            }
                            break;
                        case 18: // description: the fourth byte is the firmware type
                            read(in); read(in);
                            send(out, 0, 0, 0, 12);
                            break;
                        case 79:
                            read(in);
                            out.write(SERIAL.getBytes(StandardCharsets.US_ASCII));
                            break;
                        case 53:
                            read(in);
                            out.write(java.util.Arrays.copyOf(MODEL.getBytes(StandardCharsets.US_ASCII), 16));
                            break;
                        case 14: // gain
                            read(in); read(in);
                            send(out, ACK);
                            break;
                        case 40: // battery: percent and three voltages
                            read(in);
                            send(out, 27, 6, 13, 80, 0x10, 0x0e, 0x10, 0x0e, 0x10, 0x0e);
                            break;
                        case 112: case 113: // new static / dynamic test
                            read(in);
                            next = code == 112 ? State.STATIC : State.RECORDING;
                            send(out, ACK);
                            break;
                        case 2: // start
                            read(in);
                            state = next;
                            reports = 0;
                            send(out, ACK);
                            break;
                        case 117: // set speed: CR LF lo hi (km/h*10)
                            read(in); read(in);
                            speed = read(in) + read(in) * 256;
                            send(out, ACK);
                            break;
                        case 118: // file name, then the 12 characters of the name, echoed
                            read(in);
                            send(out, ACK);
                            byte[] name = new byte[12];
                            for (int i = 0; i < 12; ) {
                                int c = read(in);
                                if (c != 10) name[i++] = (byte) c;
                            }
                            out.write(name);
                            break;
                        case 114: // reset threshold
                            read(in);
                            threshold = 0;
                            send(out, ACK);
                            break;
                        case 116: // write threshold: CR, then three digits 0..9 (threshold*100)
                            read(in);
                            int value = 0;
                            for (int i = 0; i < 3; ) {
                                int c = read(in);
                                if (c != 10) { value = value * 10 + c; i++; }
                            }
                            threshold = value;
                            send(out, 27, 6, 13, value & 255, value >> 8);
                            break;
                        case 115: // read threshold
                            read(in);
                            send(out, 27, 6, 13, threshold & 255, threshold >> 8);
                            break;
                        default:
                            read(in);
                    }
                }
                out.flush();
            }
        } catch (Exception closed) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one byte, waiting through the quiet time-outs. */
    private static int read(InputStream in) throws IOException {
        while (true) {
            try {
                return in.read();
            } catch (SocketTimeoutException quiet) {
            }
        }
    }

    private static void send(OutputStream out, int... bytes) throws IOException {
        for (int b : bytes) out.write(b);
    }

    /** Static frame: x y v per cell, 4 reserved bytes, speed*100 (0), L T R B, 250 250. */
    byte[] staticFrame(int f) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (int[] c : walk.cells(f)) write(s, c[0], c[1], c[2]);
        write(s, 0, 0, 0, 0, 0, 0);
        write(s, walk.corners(f));
        write(s, 250, 250);
        return s.toByteArray();
    }

    /** Dynamic frame: belt column (24 bits), time ms (24 bits), speed*100 (16 bits), x y v per cell,
     *  3 reserved bytes, L T R B, 250 250; all values little endian. */
    byte[] dynamicFrame(int f) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        int ms = f * TreadmillWalk.FRAME_MS;
        write(s, f & 255, (f >> 8) & 255, f >> 16, ms & 255, (ms >> 8) & 255, ms >> 16,
                TreadmillWalk.SPEED & 255, TreadmillWalk.SPEED >> 8);
        for (int[] c : walk.cells(f)) write(s, c[0], c[1], c[2]);
        write(s, 0, 0, 0);
        write(s, walk.corners(f));
        write(s, 250, 250);
        return s.toByteArray();
    }

    private static void write(ByteArrayOutputStream s, int... bytes) {
        for (int b : bytes) s.write(b);
    }
}
