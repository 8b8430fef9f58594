/*
 * Drives a platform device over a socket. Public entry points start background threads. Each
 * thread sends commands framed by ESC and CR, reads fixed-length replies, and reports to the
 * caller's Handler with numeric message codes. connect must succeed first, because it stores the
 * SocketClient that every later thread uses. Starting an acquisition opens the output files; a
 * setup thread then queries and configures the device and hands off to a static loop or a dynamic
 * loop. The static loop decodes one frame at a time from SharedBuffer into rotated matrices. The
 * dynamic loop reads packets of grouped frames, fills the SharedState grids and per-frame arrays,
 * and writes text rows to the main file.
 */
package app.device;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import app.device.model.Box;
import app.device.model.Cluster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Holds connection, geometry, decoding and file state in instance fields that the caller's thread
 * and the worker threads read and write directly, so a start, a stop and a running loop all see
 * the same counters and flags.
 */
public class PlatformAcquisition2 {

    //Stati della connessione con la piattaforma
    enum ConnectionState {DISCONNECTED,CONNECTED,STATIC,DYNAMIC,FREE};

    //Handler per tornare al thread principale dell'applicazione
    private Handler replyHandler;

    //Log dettagliato
    public boolean verbose = true;

    //Default columns and rows
    public int columns=48,rows=48;
    //Cell size used to average the dynamic frame values
    public float xStep=(float)1.5,yStep=(float)1.0;
    /**
     * Used only in the dynamic header row: it is written first, and when it is greater than 1 the
     * header also carries columns, rows, xStep and yStep.
     */
    public float zoom=(float)1.0;

    //platform orientation, rotation applied to the received coordinates
    public short orientation = 2;

    //frame end marker
    private short[] frameMarker={250,250};
    /**
     * The static loop reads each frame up to the 250,250 marker above into SharedBuffer.buffer;
     * this array is used there only for its length, which is logged when no frame length is
     * returned.
     */
    public short[] receiveBuffer=new short[SocketClient.bufferSize];
    /**
     * Calibrated values indexed as [x][y], with x below columns and y below rows; each static
     * frame gets a newly allocated matrix, which is then published as SharedBuffer.table.
     */
    public double[][] valueMatrix;
    /**
     * Raw readings for the same cells as valueMatrix; each static frame replaces the matrix and
     * publishes it as SharedBuffer.frames.
     */
    public short[][] rawMatrix;

    //Variabili usate per la decodifica del frame raw
    int sampleX,sampleY;
    /**
     * The dynamic loop narrows each unsigned byte to short, so values stay between 0 and 255.
     */
    short sampleValue;

    //Counters to analyze frames sequence
    int frameIndex=0,columnTally=0,rowTally=0;
    /**
     * Return value of readUntilSequence in the static loop: above 6 means a frame, exactly 2 means
     * only the end marker arrived (idle), and any other value ends the loop as a communication
     * error.
     */
    int frameLength;
    /**
     * Reset by both start methods and by each loop thread, and again at the start of every dynamic
     * cycle; it indexes the per-frame SharedState arrays and is reported by the timer and in the
     * final message.
     */
    int frameCount;
    /**
     * Counts static reads that returned only the end marker; reset at every start.
     */
    int idleCount;

    //Frame rectangle, left,top,right,bottom
    public int left,top,right,bottom;

    //Flags for acquisition interruption
    public boolean stopRequested,commError;

    //Object for all internal acquisition thread
    private SocketClient connection;

    //File principale di acquisizione
    private OutputStreamWriter mainWriter;
    /**
     * Set for both acquisition types; its absolute path and name are copied into SharedState
     * labels once the files are open.
     */
    private File mainFile;
    /**
     * Opened only for dynamic acquisitions; the static type writes to extendedStream instead.
     */
    private FileOutputStream mainStream;
    /**
     * Needed by AppStorage to resolve the storage directory.
     */
    private Context appContext;

    //File esteso
    private OutputStreamWriter extendedWriter;
    /**
     * Opened for every static acquisition, and for dynamic acquisitions only when DebugEnabled is
     * true.
     */
    private File extendedFile;
    private FileOutputStream extendedStream;

    //Matrice ricostruita
    private OutputStreamWriter reconstructedWriter;
    /**
     * Opened and filled only when DebugEnabled is true; it receives per-cell averages rebuilt from
     * the dynamic grids.
     */
    private File reconstructedFile;
    private FileOutputStream reconstructedStream;

    //Occorrenze per cella
    private OutputStreamWriter occurrencesWriter;
    /**
     * Opened and filled only when DebugEnabled is true; it receives the per-cell hit counts from
     * pointGrid.
     */
    private File occurrencesFile;
    private FileOutputStream occurrencesStream;

    /**
     * Opened and closed only when DebugEnabled is true; no rows are written to it here.
     */
    private OutputStreamWriter bariWriter;
    private File bariFile;
    private FileOutputStream bariStream;

    /**
     * Only ever set to null, in the dynamic close handlers.
     */
    private File logFile;
    /**
     * Reused to build each tab-separated row before it is appended to the main file.
     */
    private String lineBuffer;
    /**
     * Each buffer holds one row for its debug file and is rebuilt for every row.
     */
    private String extendedBuffer, reconstructedBuffer, occurrencesBuffer;

    /**
     * Holds the byte length of the whole dynamic packet that contained the last decoded frame, not
     * the length of that frame.
     */
    public int lastFrameBytes;

    //Riferimento modello di calibrazione usato
    public String deviceName;
    /**
     * Built from six ASCII digits during setup; a value of 80001 or more makes a dynamic start
     * send the speed command.
     */
    public int serialNumber;
    /**
     * Set to false by the constructor; while it is false the static loop writes no extended-file
     * rows and sends no message 23.
     */
    private boolean matrixLogging;
    /**
     * Replaced by a new CurveModel at the start of each loop thread; computeCurveValue(deviceName,
     * raw) turns every raw sample into the value stored in the matrices and grids.
     */
    public CurveModel calibrator;
    /**
     * Meant to record the first frame logged with matrixLogging; reset to 0 by each start method.
     */
    int firstFrame = 0;

    private int retryCount = 5;
    private Runnable timerTask;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so this
     * object must be created on a thread that has one; the timer ticks run on that thread.
     */
    Handler timerHandler = new Handler();
    long elapsedMillis = 0;
    long lastTickMillis = 0;
    /**
     * Set when a loop thread starts; the timer measures elapsed time from it with uptimeMillis.
     */
    long startMillis = 0;
    private String logTag = "PlatformDynamic";
    /**
     * Milliseconds slept before most commands so the device can finish the previous one.
     */
    int commandDelay = 100;
    /**
     * Receives message 20 from stopAcquisition and from the static loop; each start method
     * replaces it with its own handler.
     */
    private Handler uiHandler;
    /**
     * The static loop posts message 22 when frameCount % reportInterval is 0, so reportInterval
     * must not be zero.
     */
    public int reportInterval = 5,progressInterval = 10;
    /**
     * Set to DYNAMIC or STATIC by the start methods and to FREE by stopAcquisition;
     * stopAcquisition sends the device stop command only in DYNAMIC.
     */
    public ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * Set to 1 just before the static loop thread starts.
     */
    public int staticActive=0;
    public int dynamicActive=0;
    /**
     * gainSetting is reset to 2 before every gain command and sent as its third byte; firmwareType
     * is the fourth byte of the description reply, and a value below 10 ends setup.
     */
    public int gainSetting=2,firmwareType=0;

    //Dynamic acquisition data
    public int bufferIndex=0;
    /**
     * Frame count the device announces for each dynamic cycle; it is cleared before the wait loop,
     * which repeats until a header sets it to a nonzero value.
     */
    public int stepFrames = 0;
    /**
     * Read only in a log line of the dynamic loop.
     */
    public boolean flipped = false;
    /**
     * Incremented once for each dynamic cycle that leaves its frame loop.
     */
    public int pendingReads = 0, xonCount = 0;

    public boolean autoCalibrate = true, showStatus = true;
    boolean globalVisualization = false;
    /**
     * Reset before the start command of each dynamic cycle and incremented for every decoded
     * sample.
     */
    int sampleTotal = 0;
    public Vector<Cluster> sampleList=new Vector<Cluster>();
    public Vector<Box> boundsList =new Vector<Box>();

    /**
     * Fixed at false, so every block it guards is skipped and the extra dynamic debug files are
     * never opened or written.
     */
    private static final Boolean DebugEnabled = false;

    /**
     * Keeps the handlers and context, and builds the one-second timer task; no socket is opened
     * until connect is called.
     */
    public PlatformAcquisition2(Handler handler, Context appcontext)
    {
        // Receives the timer's message 10 for the life of this object, while uiHandler changes
        // with each start.
        replyHandler=handler;
        // a stop before any start reports to this handler; each start sets its own
        uiHandler = handler;
        // With logging off the static loop skips its per-sample file rows.
        matrixLogging = false;
        appContext = appcontext;

        //Timer reporting the elapsed acquisition time every second
        timerTask = new Runnable() {
            // Runs on the Looper thread of timerHandler and reposts itself, so it keeps ticking
            // until stopAcquisition removes it.
            @Override
            public void run() {
                // Raises the priority of the thread that runs the tick, which is the thread
                // timerHandler is bound to, not a worker thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                // For example, 125300 ms elapsed gives 125 total seconds, 2 minutes and 5 seconds;
                // only the seconds part, from 0 to 59, is sent.
                elapsedMillis = SystemClock.uptimeMillis() - startMillis;
                int totalSeconds = (int) (elapsedMillis / 1000);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String mex ="";
                // Message 10 carries frameCount in arg1 and the seconds part in arg2, with an
                // empty string as obj; minutes are computed but not sent.
                replyHandler.obtainMessage(10, frameCount, seconds, mex).sendToTarget();
                // Each loop-thread start posts this task again with zero delay, and a single
                // removeCallbacks in stopAcquisition removes every pending post.
                timerHandler.postDelayed(this, 1000);
            }
        };
    }

    // ******************************************************
    // CREATE NUOVO FILE DI OGNI ACQUISIZIONE
    // ******************************************************
    private int openAcquisitionFiles(File filePath,String fileName,char type) {
        // Returns 0 once the files for the requested type are open, or -1 after logging any
        // exception; all files go in the "/Tapirulana" directory that AppStorage resolves.
        String filePrefix = "";
        try {
            String the_folder = new AppStorage(appContext).getStorageDir("/Tapirulana").toString();
            // Type 's' writes its samples to the extended stream under the given file name;
            // mainFile only records that path for the labels.
            if (type == 's') {
                filePrefix = the_folder + "/";
                mainFile = new File(the_folder, fileName);
                extendedStream = new FileOutputStream(filePrefix + fileName);
                extendedWriter = new OutputStreamWriter(extendedStream);
            } else
                {
                mainFile = new File(the_folder, fileName);
                // FileOutputStream opened without the append flag truncates any existing file of
                // the same name.
                mainStream = new FileOutputStream(the_folder + "/" + fileName);
                mainWriter = new OutputStreamWriter(mainStream);
                // With DebugEnabled false, a dynamic acquisition opens only the main file.
                if (DebugEnabled)
                    {
                    String New_File_Name = "Extended_Tapis_Dynamic_" + fileName;
                    extendedFile = new File(the_folder, New_File_Name);
                    extendedStream = new FileOutputStream(the_folder + "/" + New_File_Name);
                    extendedWriter = new OutputStreamWriter(extendedStream);

                    New_File_Name = "Ricostruita_" + fileName;
                    reconstructedFile = new File(the_folder, New_File_Name);
                    reconstructedStream = new FileOutputStream(the_folder + "/" + New_File_Name);
                    reconstructedWriter = new OutputStreamWriter(reconstructedStream);

                    New_File_Name = "Occorrenze_" + fileName;
                    occurrencesFile = new File(the_folder, New_File_Name);
                    occurrencesStream = new FileOutputStream(the_folder + "/" + New_File_Name);
                    occurrencesWriter = new OutputStreamWriter(occurrencesStream);

                    New_File_Name = "Bari_" + fileName;
                    bariFile = new File(the_folder, New_File_Name);
                    bariStream = new FileOutputStream(the_folder + "/" + New_File_Name);
                    bariWriter = new OutputStreamWriter(bariStream);
                }
            }
            // Runs only after the selected branch has created its files, so the labels always
            // point at the file just opened.
            SharedState.secondaryLabel = mainFile.getAbsolutePath();
            SharedState.tertiaryLabel = mainFile.getName();
        }  catch (Exception e) {
            Log.e("clsPlatform", "Create_Acquisition_File " + e.toString());
            return -1;
        }
        return 0;
    }

    // ****************************************************************
    // SCRIVE SOGLIA FUNZIONE DA CHIAMARE ESTERNAMENTE
    // ****************************************************************
    public void writeThreshold(Handler handler,String threshold) {
        // The thread constructor parses the string, so a malformed or null value throws on the
        // caller's thread before any command is sent.
        new WriteThresholdThread(handler,threshold).start();
    }

    // *********************************************
    // CONNETTE PIATTAFORMA 1) FUNZIONE ESTERNA
    // *********************************************
    public int connect(Handler handler, String addr,int port) {
        // A return of 0 means only that the thread started; the socket result arrives later as
        // message 12 on success or 13 on failure.
        try {
            new ConnectThread(handler,addr,port).start();
        }catch (Exception e) {
            return -1;
        }
        return 0;
    }

    // ********************************
    // LEGGE SOGLIA FUNZIONE ESTERNA
    // ********************************
    public void readThreshold(Handler handler) {
        // The result arrives asynchronously as message 39 with the value in hundredths; a bad
        // reply produces no message.
        new ReadThresholdThread(handler).start();
    }

    // *************************************************
    // RESETTA SOGLIA NELLA PIATTAFORMA - ESTERNO
    // *************************************************
    public void resetThreshold(Handler handler) { new ResetThresholdThread(handler).start(); }

    // ************************************************************
    // RUOTA X Y IN BASE ALL'ORIENTAMENTO DELLA PIATTAFORMA
    // ************************************************************
    public int[] rotatePoint(int x, int y) {
        // Maps a device coordinate to screen orientation using columns and rows. With 48x48 and
        // the point (10,5), orientation 1 gives (44,10), orientation 2 gives (38,43) and
        // orientation 3 gives (5,39).
        int[] pt = new int[2];
        int tmp;
        switch(orientation) {
            // Case 0 falls through to default, so any orientation outside 1 to 3 leaves the point
            // unchanged.
            case 0:
                // T0S0R0 is the default rotation
            default:
                break;
            case 1:
                // T01S0R0 -90 degree rotated platform
                tmp=columns-y+1; y=x; x=tmp;
                break;
            case 2:
                // T02S0R0 is the rotation 180°
                y=rows-y; x=columns-x;
                break;
            case 3:
                // T03S0R0 is the rotation 90°
                tmp=rows-x+1; x=y; y=tmp;
                break;
        }
        pt[0]=x;pt[1]=y;
        return pt;
    }

    // ************************************************************
    // RUOTA RETTANGOLO IN INCIDENZA TAPIRULOV DINAMICO
    // ************************************************************
    //Define new left, top, right, bottom according to rotation angle
    public int[] rotateRect(int l, int t, int r, int b) {
        // Returns {left, top, right, bottom} after rotation, mirrored so that left stays at most
        // right and top stays at most bottom for inputs inside the grid.
        int[] piedi = new int[4];
        int tmp1,tmp2;
        switch(orientation) {
            case 0:
                // T0S0R0 is the default rotation
            default:
                piedi[0] = l;
                piedi[1] = t;
                piedi[2] = r;
                piedi[3] = b;
                break;
            case 1:
                // T01S0R0 -90 degree rotated platform
                tmp1= columns - t + 1;
                tmp2= columns - b + 1;
                // For example, with 48 columns and l=5, t=10, r=20, b=30, orientation 1 gives left
                // 19, top 5, right 39, bottom 20.
                piedi[0] = tmp2;        // left = columns - bottom + 1
                piedi[1] = l;           // top = left
                piedi[2] = tmp1;        // right = columns - top + 1
                piedi[3] = r;           // bottom = right
                break;
            case 2:
                // T02S0R0 is the rotation 180°
                tmp1= columns - r + 1;
                tmp2= columns - l + 1;
                piedi[0] = tmp1;       // left = columns -right+1
                piedi[2] = tmp2;       // right = columns - left +1
                tmp1= rows - b + 1;
                tmp2= rows - t + 1;
                piedi[1] = tmp1;        // top = rows - bottom +1
                piedi[3] = tmp2;        // bottom = rows - top + 1
                break;
            case 3:
                // T03S0R0 is the rotation 90°
                tmp1= rows - l + 1;
                piedi[0] = t;           // left = top
                tmp2= rows - r + 1;
                piedi[1] = tmp2;        // top = rows - right + 1
                piedi[2] = b;           // right = bottom
                piedi[3] = tmp1;        // bottom = rows - left +1
                break;
        }
        return piedi;
    }

    // ******************************************
    // INIZIA ACQUISIZIONE DINAMICA - ESTERNO
    // ******************************************
    public int startDynamicAcquisition(Handler handler,int attempt,File path,String fileName,boolean isMobile, float speed) {
        // Returns -1 if the files cannot be opened, -2 on any other exception, and 0 once the
        // setup thread has started; isMobile and speed become that thread's isMobile and
        // threshold.
        try {
            uiHandler = handler;
            // The counters are cleared before the files are opened, so a failed open still leaves
            // them at zero.
            firstFrame = 0;
            frameCount = 0;
            idleCount = 0;
// CREATE NUOVO FILE
            int retValue = openAcquisitionFiles(path,fileName, 'd');
            // On failure neither a thread nor a state change happens.
            if (retValue != 0) return retValue;
// CREA THREAD DINAMICO
            new StartAcquisitionThread(handler,attempt,'d',isMobile, speed).start();
            // Set after start(), so the setup thread may already be talking to the device when the
            // state changes.
            state = ConnectionState.DYNAMIC;
            Log.e("clsPlatform", "State.DYNAMIC");
        } catch (Exception e) {
            Log.e("clsPlatform","StartDynamicAcquisition " + e.toString());
            return -2;
        }
        return 0;
    }

    // *********************************************
    // INIZIA ACQUISIZIONE STATICA - ESTERNO
    // *********************************************
    public int startStaticAcquisition(Handler handler, int attempt, File path, String fileName, Boolean isMobile, float speed) {
        // Same contract as the dynamic start; a null isMobile fails when it is unboxed for the
        // thread constructor, which the catch turns into -2.
        try {
            uiHandler = handler;
            firstFrame = 0;
            frameCount = 0;
            idleCount = 0;
            //CREATE NUOVO FILE
            int retValue = openAcquisitionFiles(path, fileName, 's');
            if (retValue != 0) return retValue;
            //CREA THREAD STATICO
            new StartAcquisitionThread(handler, attempt, 's', isMobile, speed).start();
            // The static path writes through the extended writer opened by the 's' branch of
            // openAcquisitionFiles.
            state = ConnectionState.STATIC;
        } catch (Exception e) {
            Log.e("clsPlatform", "StartStaticAcquisition" + e.toString());
            return -2;
        }
        return 0;
    }

    // ************************************
    // FERMA ACQUISIZIONE GRAFICO - ESTERNO
    // ************************************
    public int stopAcquisition(Handler handlerOther) {
        // Stops the timer first so no further message 10 is posted after the stop.
        timerHandler.removeCallbacks(timerTask);
        // The static loop sees commError after its current read, sets stopRequested and leaves;
        // the dynamic loop checks only stopRequested, once per cycle.
        commError = true;

        switch (state) {
            case DYNAMIC:
                // The running dynamic cycle still finishes its frame loop before the outer loop
                // reads this flag.
                stopRequested=true;
                byte[] bytes = new byte[]{27, 16, 13};  // Stop dynamic analysis
                String message = new String(bytes, 0, 3);
                // Sent on a separate thread over the shared connection, so it can interleave with
                // reads the dynamic thread is making.
                new SendCommandThread(handlerOther, message).start();
                break;
            case STATIC:
                break;
            default:
                break;
        }
        // Posts message 20 to the handler of the most recent start, or to the constructor's
        // handler if none has run.
        uiHandler.obtainMessage(20, 0, 0, "").sendToTarget();
        // The state becomes FREE whatever it was before, and the method returns 0 in every case.
        state = ConnectionState.FREE;
        Log.e("clsPlatform","State.FREE");
        return 0;
    }

    // **************************
    // THREAD SCRITTURA SOGLIA
    // **************************
    // Thread for write threshold
    private class WriteThresholdThread extends Thread {
        /**
         * Receives message 40 with the confirmed threshold in hundredths; a bad reply only logs.
         */
        private Handler handler;
        private float threshold;

        /**
         * Parses the threshold with Float.valueOf on the calling thread, before the worker starts.
         */
        private WriteThresholdThread(Handler handler,String threshold) {
            this.handler=handler;
            this.threshold=Float.valueOf(threshold);
        }
        @Override
        public void run() {
            try {
                // The value is scaled to hundredths and truncated: "0.5" gives 50, padded to
                // "050", and "1.5" gives 150.
                int iThreshold=(int) (threshold*100);
                String sztest = "";
                String sztest2 = "00";
                //Pad threshold value to three digits
                if (iThreshold < 10) sztest = sztest2 + String.valueOf(iThreshold);
                else if (iThreshold < 100) sztest = "0" + String.valueOf(iThreshold);
                else sztest = String.valueOf(iThreshold);

                // il valore della soglia viene memorizzato in un vettore di tre byte
                byte szatest [] = new byte[3];
                String tmp1=sztest.charAt(0) + "";
                String tmp2=sztest.charAt(1) + "";
                String tmp3=sztest.charAt(2) + "";
                // Each digit goes out as its numeric value, not its ASCII code: "050" becomes the
                // bytes 0, 5, 0. Only the first three characters are used, so a four-digit value
                // loses its last digit.
                szatest[0]= (byte)Integer.valueOf(tmp1).intValue();
                szatest[1]= (byte)Integer.valueOf(tmp2).intValue();
                szatest[2]= (byte)Integer.valueOf(tmp3).intValue();

                // Expected prefix of an acknowledgement; the two bytes after it carry the value
                // the device now holds.
                byte[] ris = new byte[] {27,6,13};
                // The command byte and the three digit bytes go out as two separate sends, each
                // preceded by a pause.
                Thread.sleep(commandDelay);
                byte[] bytes3 = new byte[] {27, 116, 13};   // Send ESC IMPOSTA_SOGLIA_TAPIS CR
                String command3 = new String(bytes3, 0, 3);
                connection.sendLine(command3);
                Log.e("clsPlatform", "Ho inviato ESC IMPOSTA_SOGLIA_TAPIS CR");
                Thread.sleep(commandDelay);
                byte[] bytes4 = new byte[] {szatest[0],szatest[1],szatest[2]};
                String command4 = new String(bytes4, 0, 3);
                connection.sendLine(command4);
                Log.e("clsPlatform","Ho inviato " + sztest);
                // Expects five values: the three-byte acknowledgement followed by the threshold as
                // a little-endian 16-bit number.
                int[] risp = connection.readByteWise(5);

                if ((risp[0] == ris[0]) && (risp[1] == ris[1]) && (risp[2] == ris[2])) {
                    // For example, risp[3]=50 and risp[4]=0 give 50, that is 0.50; the raw 50 is
                    // what goes out in arg1.
                    threshold = (risp[3] + risp[4] * 256) / 100.0F;
                    int to_send = risp[3] + risp[4] * 256;
                    Log.e("clsPlatform","Ho letto il seguente valore di soglia: "+threshold);
                    Log.e("clsPlatform","Risposta Corretta scrittura soglia!");
                    handler.obtainMessage(40, to_send, -1, "").sendToTarget();
                }else{
                    Log.e("clsPlatform","Errore risposta comando reset soglia");
                }
            } catch (Exception e) {
                // Also reached when a negative value puts "-" among the three digits, when the
                // thread is interrupted, or when a reply is shorter than indexed.
                Log.e("clsPlatform","Crash comando write soglia , forse la soglia ha meno di 3 caratteri");
            }
        }
    }

    // *******************************
    // THREAD CONNESSIONE SOCKET
    // *******************************
    // Thread for connect
    private class ConnectThread extends Thread {
        /**
         * Receives message 12 on success or 13 on failure, both with arg1 5.
         */
        private Handler handler;
        private String address;
        private int port;
        /**
         * Only stores the target; the socket is created inside run().
         */
        private ConnectThread(Handler handler,String addr,int p) {
            this.handler=handler;
            address=addr;
            port=p;
        }
        @Override
        public void run() {
            // Replaces the shared connection that every command and acquisition thread uses, so it
            // must finish before any of them start.
            connection = new SocketClient();
            if(connection.connect(address,port)) {
                Log.d("clsPlatform","Connection done");
                handler.obtainMessage(12, 5, -1, "").sendToTarget();
            }else{
                handler.obtainMessage(13, 5, -1, "").sendToTarget();
                Log.d("clsPlatform","ERRORE SOCKET BIND");
            }
        }
    }

    // ********************************
    // THREAD SCRITTURA COMANDO
    // ********************************
    // Thread for send command
    private class SendCommandThread extends Thread {
        /**
         * Fire-and-forget: the outcome of sendLine is only logged, and no message is sent.
         */
        private Handler handler;
        private String command;
        private SendCommandThread(Handler handler,String command) {
            this.handler=handler;
            this.command=command;
        }
        @Override
        public void run() {
            // Reads the connection field when it runs, so the command goes out on whichever
            // connection was stored last.
            boolean result=connection.sendLine(command);
            Log.d("clsPlatform",result == true ? "Command sent correctly": "ERRORE in thread for send command");
        }
    }

    // ******************************************
    // THREAD LETTURA SOGLIA TAPIS
    // ******************************************
    // Thread for read threshold
    private class ReadThresholdThread extends Thread {
        /**
         * Receives message 39 with the threshold in hundredths.
         */
        private Handler handler;
        private Float threshold;
        /**
         * Keeps only the handler; the command is built in run().
         */
        private ReadThresholdThread(Handler h) {
            handler=h;
        }
        @Override
        public void run() {
            try {
                // The reply is the acknowledgement followed by a little-endian threshold in
                // hundredths.
                byte[] ris = new byte[] {27, 6,13};
                byte[] bytes2 = new byte[] {27, 115,13};   // Read soglia;
                String command2 = new String(bytes2, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command2);
                int risp[]=connection.readByteWise(5);
                // For example, bytes 27, 6, 13, 4, 0 give 4, posted as 4 and logged as 0.04.
                if ((risp[0] == ris[0]) && (risp[1] == ris[1]) && (risp[2] == ris[2])) {
                    threshold = (risp[3] + risp[4] * 256) / 100.0F;
                    int to_send = risp[3] + risp[4] * 256;
                    Log.e("clsPlatform","Ho letto il seguente valore di soglia: "+threshold);
                    handler.obtainMessage(39, to_send, -1, "").sendToTarget();
                } else {
                    Log.e("clsPlatform","Errore risposta comando read soglia");
                }
            } catch (Exception e) {
                Log.e("clsPlatform","Crash comando read soglia");
            }
        }
    }

    // ***********************************
    // THREAD ESTERNO RESET SOGLIA TAPIS
    // ***********************************
    // Thread for reset threshold
    private class ResetThresholdThread extends Thread {
        /**
         * Receives message 34 with arg1 5 when the device acknowledges the reset.
         */
        private Handler handler;
        /**
         * Keeps only the handler; the command is built in run().
         */
        private ResetThresholdThread(Handler h) {
            handler = h;
        }
        @Override
        public void run() {
            try {
                // Resets the shared gain even though this command does not send it.
                gainSetting = 2;
                byte[] ris = new byte[] {27, 6, 13};
                byte[] bytes = new byte[] {27, 114, 13};  // Send command to reset threshold value;
                String command = new String(bytes, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command);
                // Unlike the read, the reset reply is only the three-byte acknowledgement with no
                // value.
                int[] risp = connection.readByteWise(3);
                if ((risp[0] == ris[0]) && (risp[1] == ris[1]) && (risp[2] == ris[2])) {
                    handler.obtainMessage(34, 5, -1, "").sendToTarget();
                } else {
                    Log.e("clsPlatform","Errore risposta comando reset soglia");
                }
            } catch (Exception e) {
                Log.e("clsPlatform","Crash risposta comando reset soglia");
            }
            // Logged after the try block, so it appears even when the reply was wrong or an
            // exception was caught.
            Log.e("clsPlatform","Reset Threshold Correctly");
        }
    }

    // *******************************************
    // THREAD ESTERNO START ACQUISITION
    // *******************************************
    // Thread preparing the platform and starting static or dynamic acquisition
    private class StartAcquisitionThread extends Thread {
        /**
         * 's' starts the static loop after setup; any other value takes the dynamic path.
         */
        private char type;
        private boolean isMobile;
        private Handler handler;
        private float threshold;
        /**
         * Passed to the loop thread: in the static loop 0 sends the next XON after each frame and
         * 1 sends one before each read.
         */
        private int mode;

        /**
         * p becomes mode, t becomes type, m becomes isMobile and th becomes threshold, which is
         * the speed used by the dynamic speed command.
         */
        public StartAcquisitionThread(Handler h,int p, char t, boolean m,float th) {
            handler=h;
            mode=p;
            type=t;
            isMobile = m;
            threshold = th;
        }
        @Override
        public void run() {
            int result;
            try {
                // Raises the priority of this setup thread to match the loop threads it starts.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                // Esc 16 CR - Sending end request to platform (if don't respond)
                gainSetting = 2;
                // The standard acknowledgement, reused to check every later reply in this setup.
                byte[] bytes=new byte[] {27,6,13};
                // A second accepted reply to the stop command; it gives result 2 instead of 1, and
                // both allow setup to continue.
                byte[] ris=new byte[] {06,13,00};
                byte[] bytes2 = new byte[] {27, 16, 13};  // Command to stop test
                String command2 = new String(bytes2, 0, 3);
                // Stops any test still running on the device before describing and configuring it.
                connection.sendLine(command2);
                int risp[] = connection.readByteWise(3);
                // result must still be positive at the end of setup for a loop thread to start;
                // every later failure only sets it to a negative value.
                if ((risp[0] == bytes[0]) && (risp[1] == bytes[1]) && (risp[2] == bytes[2])) {
                    result = 1;
                } else {
                    if ((risp[0] == ris[0]) && (risp[1] == ris[1]) && (risp[2] == ris[2])) {
                        result = 2;
                    } else {
                        result = -2;
                        Log.e("clsPlatform", "Errore risposta comando fine");
                    }
                }
                // Sending platform description request
                byte[] bytes3=new byte[] {27,18,1,13};
                String command3=new String(bytes3, 0, 4);
                Thread.sleep(commandDelay);
                connection.sendLine(command3);
                // Short pause before reading the four-byte description reply.
                Thread.sleep(3);
                risp = connection.readByteWise(4);
                Log.d("clsPlatform","Letti caratteri risposta DSC");
                // A reply of the wrong length ends setup with no message to the handler.
                if (risp.length != 4) {
                    Log.e("clsPlatform","Errore risposta comando descrizione sistema");
                    return;
                } else {
                    firmwareType = risp[3];
                    Log.d("clsPlatform","LA risposta è 4 e il tipo firmware è: " + firmwareType);
                    // Firmware types below 10 end setup here, also without a message.
                    if (firmwareType < 10) {
                        return;
                    }
                }
                // Richiede il numero seriale della piattaforma
                byte[] bytes5 = new byte[] {27,79,13};
                String command5 = new String(bytes5, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command5);
                // The serial reply is six ASCII digits read in one block.
                Thread.sleep(50);
                risp = connection.readByteWise(6);
                if (risp.length == 6) {
                    serialNumber = 0;
                    // Each digit is weighted by a power of ten: "080123" gives 0+80000+0+100+20+3
                    // = 80123. If the reply is not six values, the previous serialNumber is kept.
                    for (int i=0;i<6;i++) {
                        double mult = Math.pow(10, 5-i);
                        int tmpint = risp[i] - 48;
                        double double_tmpint = (double) tmpint;
                        serialNumber += (int)(double_tmpint*mult);
                    }
                }
                // richiede il nome del modello della piattaforma
                byte[] bytes7 = new byte[] {27,53,13};
                String command7 = new String(bytes7, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command7);
                Thread.sleep(50);
                // The model reply is 16 values; only the first 13 are copied, and the rest of the
                // array stays zero.
                risp = connection.readByteWise(16);
                if (risp.length == 16) {
                    byte[] tmpbyte = new byte[16];
                    for (int i=0;i<13;i++) {
                        tmpbyte[i]=(byte)(risp[i]);
                    }
                    // StandardCharsets exists only from KITKAT, so older versions decode with the
                    // platform default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        deviceName = new String(tmpbyte, StandardCharsets.UTF_8);
                    } else {
                        deviceName = new String(tmpbyte);
                    }
                    // trim strips characters up to U+0020, which removes the trailing zero bytes
                    // left in the array.
                    deviceName = deviceName.trim();
                }
                // Sending GAIN parameters
                byte[] bytes6 = new byte[] {27, 14, (byte) gainSetting,13};
                String command6 = new String(bytes6, 0, 4);
                Thread.sleep(commandDelay);
                connection.sendLine(command6);
                Thread.sleep(3);
                risp = connection.readByteWise(3);
                // Check response string
                if ((risp[0] == bytes[0]) && (risp[1] == bytes[1]) && (risp[2] == bytes[2])) {

                } else {
                    result = -4;
                    Log.e("clsPlatform","Errore risposta comando GAIN");
                }
                // Only the first three bytes are sent.
                byte[] bytes9 = new byte[4];
                bytes9[0] = 27;
                bytes9[1] = 40;
                bytes9[2] = 13;  // Battery
                String command9 = new String(bytes9, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command9);
                Thread.sleep(3);
                // Battery reply: the acknowledgement, a percentage byte, then three little-endian
                // readings.
                int risp9[] = connection.readByteWise(10);
                if ((risp9[0] == bytes[0]) && (risp9[1] == bytes[1]) && (risp9[2] == bytes[2])) {
                    // For example, bytes 52 and 18 give 52 + 18*256 = 4660; the readings are only
                    // logged.
                    int volt1 = risp9[4] + risp9[5] * 256;
                    int volt2 = risp9[6] + risp9[7] * 256;
                    int volt3 = risp9[8] + risp9[9] * 256;
                    Log.d("clsPlatform", "Battery percentage = " + risp9[3]);
                    Log.d("clsPlatform", "Battery Lettura 1 = " + volt1);
                    Log.d("clsPlatform", "Battery Lettura 2 = " + volt2);
                    Log.d("clsPlatform", "Battery Lettura 3 = " + volt3);
                } else {
                    Log.e("clsPlatform","Errore risposta comando BATTERY");
                }


                // The speed command is sent only to devices with a serial of 80001 or more, and
                // only for dynamic acquisitions.
                if ((serialNumber >= 80001) && (type == 'd')) {
                    // Written as a negation so that NaN, zero and negative speeds all take the
                    // error branch; message 51 tells the caller the dynamic start cannot proceed.
                    if (!(threshold > 0)) {
                        Log.e("clsPlatform", "Errore command SET SPEED, I cannot start dynamic acquisition");
                        handler.obtainMessage(51, 5, -1, "").sendToTarget();
                        result = -6;
                    } else {
                        // The speed is sent in tenths, truncated: 30.0 gives 300, sent as low byte
                        // 44 and high byte 1.
                        int iThreshold = (int) (threshold * 10);
                        byte[] send10 = new byte[] {27, 117, (byte) 13, (byte) 10, (byte) ((iThreshold >> 0) & 0xFF), (byte) ((iThreshold >> 8) & 0xFF)};
                        Thread.sleep(commandDelay);
                        // Sent with sendBytes as one raw six-byte array: ESC, 117, CR, 10, then
                        // the little-endian value.
                        connection.sendBytes(send10); // Set speed
                        Thread.sleep(3);
                        int risp10[] = connection.readByteWise(3);
                        if ((risp10[0] == bytes[0]) && (risp10[1] == bytes[1]) && (risp10[2] == bytes[2])) {

                        } else {
                            result = -7;
                            Log.e("clsPlatform", "Errore risposta comando SET_SPEED");
                        }
                    }
                } else {
                    // Logged for static acquisitions and for serials below 80001 alike.
                    Log.e("clsPlatform","Command SET_SPEED not send because firmware > 80001 or we are in static ");
                }
                // Reached only if the stop, gain and speed steps all left result positive.
                if (result > 0) {
                    if (type == 's') {
                        // In the static branch the two activation replies are only logged; a wrong
                        // reply does not stop the loop from starting.
                        byte[] send10 = new byte[] {27, 112, 13};
                        String command10 = new String(send10, 0, 3);
                        Thread.sleep(commandDelay);
                        connection.sendLine(command10);
                        int risp10[] =connection.readByteWise(3);
                        Log.e("risp[0]", risp10[0] + "Platform_Activation");
                        Log.e("risp[1]", risp10[1] + "Platform_Activation");
                        Log.e("risp[2]", risp10[2] + "Platform_Activation");
                        if ((risp10[0] == bytes[0]) && (risp10[1] == bytes[1]) && (risp10[2] == bytes[2])) {

                        } else {
                            Log.e("clsPlatform", "Platform_Activation Errore risposta comando NEW RANDOM");
                        }
                        byte[] send14 = new byte[] {27, 2, 13};
                        String command14 = new String(send14, 0, 3);
                        Thread.sleep(commandDelay);
                        connection.sendLine(command14);
                        int risp14[]=connection.readByteWise(3);
                        if ((risp14[0] == bytes[0]) && (risp14[1] == bytes[1]) && (risp14[2] == bytes[2])) {

                        } else {
                            Log.e("clsPlatform", "Errore risposta comando INIZIO");
                        }
                        // Marks the static loop as active just before it starts.
                        staticActive=1;
                        Thread.sleep(commandDelay);
                        // The static loop takes over the connection; this setup thread then posts
                        // message 19 and ends.
                        new StaticAcquisitionThread(handler,mode).start();
                    } else {
                        // Only the first three bytes of this four-byte array are sent.
                        byte[] send13 = new byte[4];
                        send13[0] = 27;
                        send13[1] = 115;
                        send13[2] = 13;
                        String command13 = new String(send13, 0, 3);
                        Thread.sleep(commandDelay);
                        connection.sendLine(command13); // Read threshold
                        Thread.sleep(3);
                        int risp13[]=connection.readByteWise(5);
                        if ((risp13[0] == bytes[0]) && (risp13[1] == bytes[1]) && (risp13[2] == bytes[2])) {
                            // For example, bytes 4 and 0 give 0.04, below 0.05, which raises
                            // message 36 unless the platform is mobile.
                            float soglia = (risp13[3] + risp13[4] * 256) / 100.0F;
                            if (soglia < 0.05 && !isMobile) {
                                handler.obtainMessage(36, 5, -1, "").sendToTarget(); // express error message
                            }
                            Log.e("clsPlatform","Ho letto il seguente valore di soglia: " + soglia);
                        } else {
                            Log.e("clsPlatform","Errore risposta comando read soglia, I cannot start acquisition");
                            // A bad reply also raises message 36, but the dynamic loop is still
                            // started below.
                            handler.obtainMessage(36, 5, -1, "").sendToTarget(); // express error message
                        }
                        // The dynamic thread repeats its own stop, description, gain and start
                        // sequence before reading frames.
                        new DynamicAcquisitionThread(handler,mode).start();
                    }
// OK DINAMICA E STATICA
                    handler.obtainMessage(19, 5, -1, "").sendToTarget();
                }
            } catch (Exception e) {
                // No message reaches the handler here, so the caller only knows setup ended from
                // the absence of message 19.
                Log.e("clsPlatform","Crash acquisizione ");
            }
        }
    }

    // *******************************************
    // THREAD ESTERNO STATIC ACQUISITION
    // *******************************************
    // Thread for static acquisition
    private class StaticAcquisitionThread extends Thread {
        /**
         * Receives progress messages 22, 23 and 29 from the static loop.
         */
        private Handler handler;
        private int mode;
        /**
         * p is the XON mode handed down from the setup thread.
         */
        public StaticAcquisitionThread(Handler h,int p) {
            handler=h;
            mode=p;
        }
        @Override
        public void run() {
            // Runs the read loop at urgent-display priority so frames are drained quickly.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            // Clears the flags this loop polls, so a stop raised before this point is lost.
            stopRequested = false;
            commError = false;
            // A fresh calibrator for this acquisition; computeCurveValue is called once per
            // in-range sample.
            calibrator = new CurveModel();
// initialize frame counters
            frameCount = 0;
            idleCount = 0;
// initialize decimal formatter
            DecimalFormat df = new DecimalFormat("###.##");

// prepare running timer
            startMillis = SystemClock.uptimeMillis();
            // Posts the first tick at once on timerHandler's thread; later ticks follow every
            // second.
            timerHandler.postDelayed(timerTask, 0);

            try {
                // In mode 0 one XON is sent here and then one after each frame or idle read; in
                // mode 1 one is sent before every read.
                if (mode == 0) {
// send first acquisition request
                    byte[] bytes1 = new byte[] {17}; // XON DC1
                    String command1 = new String(bytes1, 0, 1);
                    connection.sendLine(command1);
                }
                while (true) {
// send acquisition request for every frame
                    if (mode==1) {
                        byte[] bytes1 = new byte[]{17};
                        String command1 = new String(bytes1,0,1);
                        connection.sendLine(command1);
                    }
// wait for data from device
                    frameLength = connection.readUntilSequence(frameMarker,2, 2000L);
                    // On a nonpositive length the log shows receiveBuffer's length instead.
                    Log.e("clsPlatform", frameLength > 0 ? "LFrame = "+frameLength+" GlobalDataDim = "+SharedBuffer.bufferLength() : "LFrame = "+ receiveBuffer.length);
                    // Lengths from 7 upward count as a frame; exactly 2 is an idle marker; any
                    // other length is treated as lost communication.
                    if (frameLength > 6) {
// check datasource mode
                        if (mode==0) {
// send next XON if autoFlux enabled
                            byte[] bytes1 = new byte[] {17}; // XON DC1
                            String command1 = new String(bytes1,0,1);
                            connection.sendLine(command1);
                        }
// parse raw frame data
                        valueMatrix = new double[columns][rows];
                        rawMatrix = new short[columns][rows];

                        // Samples are (x, y, value) triplets; the last 12 entries hold the trailer
                        // read below. With frameLength 27, x takes 0, 3, 6, 9 and 12, which is
                        // five samples.
                        for (int x = 0; x < (frameLength - 12); x += 3) {
                            sampleX = SharedBuffer.buffer[x];           // X coordinate
                            sampleY = SharedBuffer.buffer[x + 1];       // Y coordinate
                            sampleValue = SharedBuffer.buffer[x + 2];   // Measured value
                            if (verbose) Log.e("clsPlatform","X-Y = "+sampleX+" - "+sampleY);
                            // Rotation happens before the bounds check, so the check applies to
                            // screen coordinates.
                            int coords[]=rotatePoint(sampleX, sampleY);
                            sampleX=coords[0];
                            sampleY=coords[1];
                            Log.e("clsPlatform","POST ROTATION X-Y = "+sampleX+" - "+sampleY);
                            // Rotated coordinates equal to or above columns or rows are not
                            // stored.
                            if (sampleX < columns && sampleY < rows) {
// store frame data on byte/float arrays
                                rawMatrix[sampleX][sampleY] = sampleValue;
                                // The raw and calibrated values of one cell share the same [x][y]
                                // indices.
                                valueMatrix[sampleX][sampleY] = calibrator.computeCurveValue(deviceName, sampleValue);
                            }
// log this frame sample if required
                            if (matrixLogging) {
                                extendedBuffer = "";
                                extendedBuffer = String.valueOf(sampleX);
                                extendedBuffer += "\t";
                                extendedBuffer += String.valueOf(sampleY);
                                extendedBuffer += "\t";
                                extendedBuffer += df.format(valueMatrix[sampleX][sampleY]);
                                extendedBuffer += "\n";
                                extendedWriter.append(extendedBuffer);
                            }
// log sample data
                            if (verbose && sampleX < columns && sampleY < rows) Log.e("clsPlatform","V-CV = "+rawMatrix[sampleX][sampleY]+" - "+valueMatrix[sampleX][sampleY]);
                        }
// store frame data for analysis
                        SharedBuffer.frames = new short[columns][rows];
                        SharedBuffer.table = new double[columns][rows];
                        SharedBuffer.frames = rawMatrix;
                        SharedBuffer.table = valueMatrix;
// decode frame range data
                        left = SharedBuffer.buffer[frameLength - 6];
                        top = SharedBuffer.buffer[frameLength - 5];
                        right = SharedBuffer.buffer[frameLength - 4];
                        bottom = SharedBuffer.buffer[frameLength - 3];
                        if (verbose) {
                            Log.d("clsPlatform", "L-T-R-B = " + left + " - " + top + " - " + right + " - " + bottom);
// valore della velocità /100
                            SharedBuffer.scale = SharedBuffer.buffer[frameLength - 8] + SharedBuffer.buffer[frameLength - 7] * 256;
                            SharedBuffer.scale = SharedBuffer.scale / 100;
                            Log.e("clsPlatform", "Speed  = " + SharedBuffer.scale);
                            // Message 29 with arg2 1 goes out on every 50th frame, also only when
                            // verbose is true.
                            if (frameCount % 50 == 0) {
                                handler.obtainMessage(29, frameCount,1, "").sendToTarget();
                            }
                        }
// control if out of device operating metrics
                        if (left > columns) left = (short)columns;
                        if (right > columns) right = (short)columns;
                        if (top > rows) top = (short)rows;
                        if (bottom > rows) bottom = (short)rows;
// rotate frame area target
                        int pt[]=rotateRect(left,top,right,bottom);
                        left=pt[0];
                        top=pt[1];
                        right=pt[2];
                        bottom=pt[3];
                        if (matrixLogging) {
                            extendedBuffer = "";
                            extendedBuffer += "L\t";
                            extendedBuffer += String.valueOf(left);
                            extendedBuffer += "\n";
                            extendedBuffer += "T\t";
                            extendedBuffer += String.valueOf(top);
                            extendedBuffer += "\n";
                            extendedBuffer += "R\t";
                            extendedBuffer += String.valueOf(right);
                            extendedBuffer += "\n";
                            extendedBuffer += "B\t";
                            extendedBuffer += String.valueOf(bottom);
                            extendedBuffer += "\n";
                            extendedWriter.append(extendedBuffer);
                        }
// set up frame area parameters
                        SharedBuffer.count = left;
                        SharedBuffer.limit = right;
                        SharedBuffer.mode = bottom;
                        SharedBuffer.offset = top;
// display current capture bitmap
                        if (matrixLogging) {
                            // Off while matrixLogging stays false.
                            handler.obtainMessage(23, frameCount, 0, "").sendToTarget();
                        }
                        // Frame 0 always reports, then every reportInterval-th frame.
                        if (frameCount % reportInterval == 0) {
                            handler.obtainMessage(22, frameCount,0, "").sendToTarget();
                        }
                        if (matrixLogging && (firstFrame == 0)) {
                            firstFrame = frameCount;
                        }
                        // Incremented only for frames that passed the length check; idle reads go
                        // to idleCount.
                        frameCount++;
                    } else {
// invalid data length
                        if (frameLength == 2) {
// send next XON if autoFlux enabled
                            if (mode==0) {
                                byte[] bytes1 = new byte[] {17}; // XON DC1
                                String command1 = new String(bytes1,0,1);
                                connection.sendLine(command1);
                            }
                            // Counted separately so the frame count only reflects decoded frames.
                            idleCount++;
                        } else {
                            // This break skips the commError check below, so no message 20 is
                            // posted here.
                            if (verbose) Log.e("clsPlatform","Error in the comunication");
                            commError=true;
                            stopRequested=true;
// communication lost: close without notifying
                            break;
                        }
                    }
                    // commError comes from stopAcquisition or the branch above; here it turns into
                    // a stop and message 20.
                    if (commError) {
                        stopRequested=true;
                        uiHandler.obtainMessage(20, 0, 0, "").sendToTarget();
                    }
// stop acquisition if needed
                    if (stopRequested) {
                        break;
                    }
                }
                try {
                    // close() flushes the writer into the stream before the stream is flushed and
                    // closed.
                    extendedWriter.close();
                    extendedStream.flush();
                    extendedStream.close(); // finally close file
                }
                catch (IOException e) {
// handle close errors
                    Log.e("IO File Close Error", "Error: " + e);
                    // A close failure clears mainFile; the acquisition is still considered
                    // finished.
                    mainFile = null;
                }
                catch (Exception e) {
// handle other errors
                    Log.e("Error in close file", "Error: " + e);
                    mainFile = null;
                }
            } catch (Exception e) {
                // An exception inside the loop skips the file close above but still reaches the
                // stop command below.
                Log.e("clsPlatform","Catch exception during acquisition "+e.toString());
            }
// STOP static acquisition by client
            try {
                // Sent after every exit from the loop, so the device ends its test even after a
                // communication error.
                byte[] bytes22=new byte[] {27,16,13};    // Sending end acquisition command
                String command22=new String(bytes22, 0, 3);
                Thread.sleep(commandDelay);
                connection.sendLine(command22);
                int[] rispFinal=connection.readByteWise(3);
                // A wrong reply only changes the log line; the socket is still closed next.
                if ((rispFinal[0] == 27) && (rispFinal[1] == 06) && (rispFinal[2] == 13)) {
                    if (verbose) Log.d("clsPlatform","Static test finished correctly");
                }
                else {
                    if (verbose) Log.d("clsPlatform","Static test finished but without LAST ACK");
                }
            } catch (Exception e) {
                Log.e("clsPlatform","Exception during stop static analysis");
            }
// close connection
            if (connection.disconnect()) Log.d("clsPlatform","Socket close correctly");
        }
    }

// *************************************
// THREAD ESTERNO LOOP DINAMICO
// *************************************
// Thread for external dynamic acquisition
    private class DynamicAcquisitionThread extends Thread {
        /**
         * Receives messages 19, 25, 29, 30, 37 and the final 27 from the dynamic loop.
         */
        private Handler handler;
        /**
         * 0 keeps the cycle running, 1 means the device signalled the end of analysis, and
         * negative values are failure codes logged at the end.
         */
        private int mode, errore = 0;

        /**
         * p is the mode handed down from the setup thread.
         */
        public DynamicAcquisitionThread(Handler h, int p) {
            handler=h;
            mode=p;
        }

        @Override
        public void run() {
            // risultato records which stop reply came back; frame_letti counts reads in the wait
            // loop.
            int risultato, frame_letti;
            int[] risposta;
            Message h1;
            // Runs at urgent-display priority, like the static loop.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            // A fresh calibrator for the whole dynamic acquisition, shared by every cycle.
            calibrator = new CurveModel();
// initialize frame counters
            frameCount = 0;
            idleCount = 0;
// initialize decimal formatter
            DecimalFormat df = new DecimalFormat("###.##");
// prepare running timer
            startMillis = SystemClock.uptimeMillis();
            // Starts the tick from this moment; stopAcquisition removes it.
            timerHandler.postDelayed(timerTask, 0);
            try {
                // Cleared once before the outer loop, not at the start of each cycle.
                errore=0;
                // The one-byte XON array is reused to request every packet.
                byte[] send5 = new byte[] {17}; //XON to retrieve max frame number in flux
                stopRequested = false;
                commError = false;
                // Counts completed frame loops over the whole acquisition.
                xonCount=0;
                // the activation sequence is repeated after every acquisition until a stop is requested
                while (true) {
                    // Resets the shared gain before it is sent again in this cycle.
                    gainSetting = 2;
                    // Holds the message of the first activation step that failed; null means every
                    // step was acknowledged.
                    String erroreAvvio = null;
                    // comando is the standard acknowledgement, and comando1 is the other accepted
                    // reply to the stop command.
                    byte[] comando = new byte[]{27, 6, 13};
                    byte[] comando1 = new byte[]{6, 13, 0};
                    byte[] bytes = new byte[] {27, 16, 13};
                    String command = new String(bytes, 0, 3);
                    // The two sleeps add up to 1.1 s before each cycle's stop command, giving the
                    // device time to settle after the previous cycle.
                    Thread.sleep(commandDelay);
                    Thread.sleep(1000);
                    connection.sendLine(command);
                    risposta = connection.readByteWise(3);
                    risultato = 0;
                    // Both accepted stop replies let activation continue.
                    if ((risposta[0] == comando[0]) && (risposta[1] == comando[1]) && (risposta[2] == comando[2])) {
                        risultato = 1;
                    } else {
                        if ((risposta[0] == comando1[0]) && (risposta[1] == comando1[1]) && (risposta[2] == comando1[2])) {
                            risultato = 2;
                        } else {
                            erroreAvvio = "Errore risposta comando fine";
                        }
                    }
                    if (erroreAvvio == null) {
                        // The description reply is read and discarded, keeping the stream aligned
                        // for the gain reply.
                        byte[] bytes3 = new byte[] {27, 18, 1, 13};
                        String command3 = new String(bytes3, 0, 4);
                        Thread.sleep(commandDelay);
                        connection.sendLine(command3);
                        Thread.sleep(3);
                        connection.readByteWise(4);
                        Log.d("clsPlatform","Letti caratteri risposta DSC");
                        // Gain is resent in every cycle, always as 2.
                        byte[] bytes1 = new byte[] {27, 14, (byte) gainSetting, 13};
                        String command1 = new String(bytes1, 0, 4);
                        Thread.sleep(commandDelay);
                        connection.sendLine(command1);
                        Thread.sleep(3);
                        risposta = connection.readByteWise(3);
                        if ((risposta[0] == comando[0]) && (risposta[1] == comando[1]) && (risposta[2] == comando[2])) {
                            Time new_Time = new Time();
                            new_Time.setToNow();
                            byte[] nome = new byte[4];
                            nome[0] = 27;
                            nome[1] = 118;
                            nome[2] = 13;
                            // Command 118 is acknowledged first, then the file name is sent as
                            // text.
                            String filename = new String(nome, 0, 3);
                            Thread.sleep(commandDelay);
                            connection.sendLine(filename); // SEND Timestamp
                            Thread.sleep(3);
                            risposta = connection.readByteWise(3);
                            if ((risposta[0] == comando[0]) && (risposta[1] == comando[1]) && (risposta[2] == comando[2])) {
                                Thread.sleep(commandDelay);
                                // Always sends the same name; the 12-value reply is read only to
                                // clear it from the stream.
                                connection.sendText("TEST_001.txt");
                                Thread.sleep(3);
                                connection.readByteWise(12);
                                // Only the first three bytes go out.
                                byte[] avvio = new byte[] {27, 113, 13, 2};
                                String command4 = new String(avvio, 0, 3);
                                Thread.sleep(commandDelay);
                                connection.sendLine(command4); // Nuovo random
                                risposta = connection.readByteWise(3);
                                // Cleared before the start command so it counts only this cycle's
                                // samples.
                                sampleTotal = 0;
                                if ((risposta[0] == comando[0]) && (risposta[1] == comando[1]) && (risposta[2] == comando[2])) {
                                    byte[] start = new byte[4];
                                    start[0] = 27;
                                    start[1] = 2;
                                    start[2] = 13;
                                    String command5 = new String(start, 0, 3);
                                    Thread.sleep(commandDelay);
                                    connection.sendLine(command5); // Start
                                    risposta = connection.readByteWise(3);
                                    if ((risposta[0] == comando[0]) && (risposta[1] == comando[1]) && (risposta[2] == comando[2])) {
                                        // Set once the device acknowledges the start command.
                                        dynamicActive=1;
                                        Thread.sleep(commandDelay);
                                    } else {
                                        erroreAvvio = "Errore risposta comando INIZIO";
                                    }
                                } else {
                                    erroreAvvio = "Start_Loop_Dynamic_Thread_Speed Errore risposta comando NEW RANDOM";
                                }
                            } else {
                                erroreAvvio = "Errore risposta comando SET FILE NAME";
                            }
                        } else {
                            erroreAvvio = "Errore risposta comando GAIN";
                        }
                    }
                    // Any activation failure ends the whole acquisition; control goes to the file
                    // close and the final message 27.
                    if (erroreAvvio != null) {
                        Log.e("clsPlatform", erroreAvvio);
                        break;
                    }
                    if (risultato <= 0) {
                        Log.e("clsPlatform", "Error after Dynamic Activation procedur -8");
                        errore = -8;
                        break;
                    }
                    // Message 19 is sent once per successful activation.
                    handler.obtainMessage(19, 5, -1, "").sendToTarget();
                    // Cleared so the wait loop runs until a step header arrives.
                    stepFrames = 0;

                    // Starts at 1 and is incremented before each read, so the first status message
                    // carries 2.
                    frame_letti = 1;
                    while (stepFrames == 0) {
                        Log.e("TAG", "Conteggio cicli " + frame_letti);
                        frame_letti++;
                        risposta = connection.readByteWise(3);
                        // A null read is logged and read again without changing errore.
                        if (risposta == null) {
                            Log.e("clsPlatform","read null array");
                        } else if ((risposta[0] == 27) && (risposta[1] == 6) && (risposta[2] == 13)) {
                            Log.e("clsPlatform","End Analysis");
                            errore = 1;
                            break;
                        } else if (risposta.length == 3 && risposta[0] == 251) {
// ACQ 10 TER Invio al PDA del numero di passi per l'acquisizione dinamica
                            stepFrames = risposta[1] + risposta[2] * 256;
// ACQ 11 Leggo il numero totale di colonne della matrice
                            risposta = connection.readByteWise(3);
                            // A second three-value read carries the total column count as a
                            // little-endian 24-bit number: 16, 1, 0 give 272. The preceding header
                            // 251 with 44 and 1 gives 300 step frames, which ends the wait.
                            SharedState.totalColumns = risposta[0] + risposta[1] * 256 + risposta[2] * 65536;
                        } else if (risposta.length == 3 && risposta[0] == 254 && risposta[1] == 253 && risposta[2] == 252) {
                            // A status header 254, 253, 252 is followed by seven values: speed in
                            // hundredths, time after threshold, threshold voltage in hundredths,
                            // and a calibration flag. For example, 94 and 1 give 350, so a speed
                            // of 3.5.
                            int[] pacchetto = connection.readByteWise(7);
                            SharedBuffer.scale = (pacchetto[0] + pacchetto[1] * 256) / 100.0F;
                            float tempo_dopo_soglia = pacchetto[2] + pacchetto[3] * 256;
                            float voltaggio_soglia = (pacchetto[4] + pacchetto[5] * 256) / 100.0F;
                            // Message 29 carries frame_letti in arg1, and arg2 is 1 when the flag
                            // is 1 and -1 otherwise.
                            int is_Calibrata = pacchetto[6];
                            if (is_Calibrata == 1)
                                h1 = handler.obtainMessage(29, frame_letti, 1, "");
                            else
                                h1 = handler.obtainMessage(29, frame_letti, -1, "");
                            h1.sendToTarget();
                            Log.e("clsPlatform", "Velocità calcolata : " + SharedBuffer.scale + " Tempo sensore : " + tempo_dopo_soglia + " Volt soglia" + voltaggio_soglia + " isCalibrata " + is_Calibrata);
                        } else {
                            // Any other reply ends the cycle with errore -16.
                            Log.e("clsPlatform","Errore lettura step ms -10");
                            errore = -16;
                            break;
                        }
                    }
                    // Covers both the end-of-analysis code 1 and the failure codes.
                    if (errore != 0) {
                        break;
                    }

                    Log.e("clsPlatform","Number of Total Matrix Column = "+SharedState.totalColumns);
                    Log.e("clsPlatform","Received _nStepFrames = "+stepFrames);
                    // num_step_send is the total sent to the caller as message 30 with arg2 0.
                    int num_step_send=stepFrames;
                    if (num_step_send<=0) {
                        errore=-32;
                        break;
                    }
                    // The same message code later carries the received count in arg2 as frames
                    // arrive.
                    handler.obtainMessage(30,num_step_send,0,"").sendToTarget();
                    // Set once a cycle has a step count.
                    globalVisualization=true;
                    extendedBuffer = "";
                    extendedBuffer += "Me._nStepFrames = " + String.valueOf(stepFrames);
                    extendedBuffer += "\n";
                    // The header row is the zoom, a newline, then the device name, stepFrames and
                    // totalColumns separated by tabs. For example, zoom 1.0 with 300 steps and 272
                    // columns gives "1.0", then "<name>\t300\t272".
                    lineBuffer = "";
                    lineBuffer = Float.toString(zoom);
                    lineBuffer += "\n";
                    lineBuffer += deviceName;
                    lineBuffer += "\t";
                    lineBuffer += String.valueOf(stepFrames);
                    lineBuffer += "\t";
                    lineBuffer += String.valueOf(SharedState.totalColumns);
                    if (zoom > 1) {
                        lineBuffer += "\t";
                        lineBuffer += String.valueOf(columns);
                        lineBuffer += "\t";
                        lineBuffer += String.valueOf(rows);
                        lineBuffer += "\t";
                        lineBuffer += String.valueOf(xStep);
                        lineBuffer += "\t";
                        lineBuffer += String.valueOf(yStep);
                    }
                    lineBuffer += "\n";
                    // Each cycle appends a new header to the same main file, so one file can hold
                    // several cycles.
                    mainWriter.append(lineBuffer);

                    // The grids are columns by totalColumns+rows, because a sample's row is
                    // shifted by its frame offset. With 272 columns and 48 rows each x has 320
                    // entries.
                    SharedState.pointGrid = new short[columns][SharedState.totalColumns + rows];
                    SharedState.sampleGrid = new double[columns][SharedState.totalColumns + rows];
                    SharedState.weightGrid = new double[columns][SharedState.totalColumns + rows];
                    SharedState.offsetGrid = new double[columns][SharedState.totalColumns + rows];
                    // The per-frame arrays have stepFrames entries and are indexed by frameCount,
                    // which counts only accepted frames.
                    SharedState.indexMap = new int[stepFrames];
                    SharedState.stepMap = new int[stepFrames];
                    SharedState.weights = new float[stepFrames];
                    SharedState.cubeIndex = new int [stepFrames][columns][rows];
                    SharedState.cubeValues = new double [stepFrames][columns][rows];
                    // selectedCount is set to stepFrames inside the allocation and sizes the next
                    // two arrays.
                    SharedState.timeSeries = new double [SharedState.selectedCount = stepFrames];
                    SharedState.histogram = new int [SharedState.selectedCount];
                    SharedState.anchorPoints = new PointF [SharedState.selectedCount];
                    SharedState.meanFootGap = 0;
                    SharedState.cadence = 0;
                    SharedState.stepCount = 0;
                    SharedState.tracks = null;
                    SharedState.meanLeftStepLength = 0;
                    SharedState.meanLeftStepTime = 0;
                    SharedState.leftFootRotation = 0;
                    SharedState.meanLeftContactTime = 0;
                    SharedState.meanRightStepLength = 0;
                    SharedState.startAngle = 0;
                    SharedState.meanRightStepTime = 0;
                    SharedState.meanRightContactTime = 0;
                    // These starting values are chosen so the first frame always replaces them:
                    // frameIndex is the minimum left, stageIndex the minimum shifted top,
                    // pageIndex the maximum right and maxBottom the maximum shifted bottom.
                    SharedState.frameIndex = 100;
                    SharedState.pageIndex = 0;
                    SharedState.stageIndex = 1000000;
                    SharedState.maxBottom = 0;
                    // A new list per cycle collects one Box for each accepted frame.
                    SharedState.profiles = new Vector<Box> ();

                    // numero_fdinamici is the frame count of the current packet;
                    // numero_frame_ricevuti is the running total compared with stepFrames.
                    int numero_fdinamici = 0;
                    int numero_frame_ricevuti = 0;
                    // Restarts frame indexing for this cycle's per-frame arrays.
                    frameCount = 0;
                    // Packets are requested one at a time until the announced number of frames
                    // have been counted.
                    while (numero_frame_ricevuti < stepFrames) {
                        send5[0] = 17;
                        String command5 = new String(send5, 0, 1);
                        Log.e("clsPlatform","Inviato XON e aspetto il pacchetto con i frame accorpati");
                        // Sent with sendText, unlike the static loop's sendLine.
                        connection.sendText(command5);
                        risposta[0] = 0;
                        risposta[1] = 0;
                        risposta[2] = 0;
                        // Packet header: 252, a little-endian byte count, a frame count, then 252.
                        // For example, 252, 44, 1, 3, 252 means 300 bytes holding 3 frames.
                        risposta = connection.readByteWise(5);
                        if ((risposta.length == 5) && (risposta[0] == 252) && (risposta[4] == 252)) {
                            int byte_acque = risposta[1] + risposta[2] * 256;
                            numero_fdinamici = risposta[3];
                            // A zero byte count ends the cycle with -128.
                            if (byte_acque > 0) {
                                Log.e("clsPlatform", "reading:  "+byte_acque+" bytes!!!");
                                Log.e("clsPlatform", "reading frame number:  "+numero_fdinamici+" frames!!!");
                                // The payload is read as unsigned values from 0 to 255 so
                                // multibyte fields can be rebuilt without sign fixes.
                                int[] ricevuto = connection.readUnsignedBytes(byte_acque); //Read received frame
                                // A frame count of 0 makes the next line throw, and the outer
                                // catch ends the acquisition.
                                int[] byteaframe = new int[numero_fdinamici];
                                byteaframe[0] = 0;
                                // A single frame uses the whole payload, including its own end
                                // marker.
                                if (numero_fdinamici == 1) {
                                    byteaframe[0] = byte_acque;
                                    Log.e("clsPlatform","byteframe[0]="+byte_acque+" bytes+1!!! ");
                                } else {
                                    // frames in the packet are separated by the 250,250 marker
                                    int conto_singolo = 0;
                                    // indice walks the whole payload while each frame is measured.
                                    int indice = 0;
                                    // Each frame's length is its bytes before the 250,250 marker
                                    // plus 2 for the marker: 10 bytes, marker, 7 bytes, marker
                                    // gives {12, 9}. A missing marker lets the scan run past the
                                    // end and throw.
                                    for (int j = 0; j < numero_fdinamici; ) {
                                        conto_singolo = 0;
                                        while (true) {
                                            if (!(ricevuto[indice] == 250 && ricevuto[indice + 1] == 250)) {
                                                conto_singolo++;
                                                indice++;
                                            } else {
                                                indice += 2;
                                                break;
                                            }
                                        }
                                        // The stored length includes the marker, matching the
                                        // single-frame case.
                                        byteaframe[j] = conto_singolo + 2;
                                        Log.e("clsPlatform","byteframe["+j+"]="+conto_singolo+" bytes!!! actual index= "+indice);
                                        j++;
                                    }
                                }
                                // The start of the current frame in the payload; it moves forward
                                // only after a frame is decoded.
                                int pacchetto_bt_index = 0;
                                for (int k = 0; k < numero_fdinamici; k++) {
                                    // New arrays for each frame, since they are stored by
                                    // reference in the cubes.
                                    int[][] index = new int[columns][rows];
                                    double[][] valori = new double[columns][rows];
                                    // SharedBuffer.table is replaced with an empty matrix for each
                                    // frame and is not filled here.
                                    SharedBuffer.table = new double[columns][rows];
                                    Log.e("clsPlatform","Indice Frame accorpato: "+k);
                                    Log.e("clsPlatform","bt.length= "+ricevuto.length+" - Position_Index "+pacchetto_bt_index+" - byteframe[k]= "+byteaframe[k]+"orientamento "+flipped);

                                    // Rejects frames that run past the payload or have no length;
                                    // message 37 carries stepFrames and the count received so far,
                                    // and frameCount is not advanced.
                                    if(ricevuto.length < byteaframe[k] + pacchetto_bt_index || byteaframe[k] <= 0) {
                                        Log.e("clsPlatform","Frame received error ");
                                        handler.obtainMessage(37, stepFrames, numero_frame_ricevuti, "").sendToTarget();
                                    } else {
                                        // histogram stores each accepted frame's byte length.
                                        SharedState.histogram[frameCount] = byteaframe[k];
                                        // The frame header holds a 3-byte little-endian row
                                        // offset, a 3-byte step value and a 2-byte weight: 20, 0,
                                        // 0 gives an offset of 20.
                                        SharedState.indexMap[frameCount] = ricevuto[pacchetto_bt_index] + ricevuto[pacchetto_bt_index + 1] * 256 + ricevuto[pacchetto_bt_index + 2] * 65536;
                                        SharedState.stepMap[frameCount] = ricevuto[pacchetto_bt_index + 3] + ricevuto[pacchetto_bt_index + 4] * 256 + ricevuto[pacchetto_bt_index + 5] * 65536;
                                        SharedState.weights[frameCount] = ricevuto[pacchetto_bt_index + 6] + ricevuto[pacchetto_bt_index + 7] * 256;

                                        // Writes one main-file row per frame: index, length,
                                        // offset, step and weight.
                                        lineBuffer = "";
                                        lineBuffer += String.valueOf(frameCount);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(byteaframe[k]);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(SharedState.indexMap[frameCount]);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(SharedState.stepMap[frameCount]);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(SharedState.weights[frameCount]);
                                        lineBuffer += "\n";
                                        mainWriter.append(lineBuffer);

                                        // Samples start after the 8 header bytes.
                                        int pcount = pacchetto_bt_index + 8; //I primi 8 byte sono gli indici del frame accorpato
                                        int campioni_contati = 0;
                                        double cache_total = 0;
                                        // Stops 9 before the frame end, which leaves the trailer
                                        // holding the rectangle and the marker. For a 29-byte
                                        // frame at index 0, pcount takes 8, 11, 14 and 17, which
                                        // is four samples.
                                        for (; pcount < (byteaframe[k] + pacchetto_bt_index - 9); pcount += 3) {
                                            sampleX = ricevuto[pcount];
                                            sampleY = ricevuto[pcount + 1];
                                            sampleValue = (short) ricevuto[pcount + 2];
                                            campioni_contati++;

                                            lineBuffer = "";
                                            lineBuffer = String.valueOf(sampleX);
                                            lineBuffer += "\t";
                                            lineBuffer += String.valueOf(sampleY);
                                            lineBuffer += "\t";
                                            lineBuffer += String.valueOf(sampleValue);
                                            lineBuffer += "\n";
                                            mainWriter.append(lineBuffer);

                                            // One calibration per sample, used by the grids, the
                                            // cube and the mean below.
                                            double cache_calcolato = calibrator.computeCurveValue(deviceName, sampleValue);
                                            // The row in the grids is y shifted by this frame's
                                            // offset: y 5 with offset 20 gives row 25, which must
                                            // stay below totalColumns+rows.
                                            int col_index = sampleY + SharedState.indexMap[frameCount];
                                            Log.e("clsPlatform","X " + sampleX + " , Y " + sampleY + " , V " + sampleValue + " column_index "+col_index);
                                            // pointGrid counts hits per cell, sampleGrid sums
                                            // calibrated values, and weightGrid keeps the largest
                                            // one.
                                            SharedState.pointGrid[sampleX][col_index] ++;
                                            SharedState.sampleGrid[sampleX][col_index] += cache_calcolato;
                                            if(SharedState.weightGrid[sampleX][col_index] < cache_calcolato) {
                                                SharedState.weightGrid[sampleX][col_index] = cache_calcolato;
                                            }
                                            cache_total = cache_total + cache_calcolato;
                                            // index keeps the raw value and valori the calibrated
                                            // one at the frame's own [x][y].
                                            index[sampleX][sampleY] = sampleValue;
                                            valori[sampleX][sampleY] = cache_calcolato;
                                            sampleTotal++;
                                        }
                                        // The cubes keep this frame's two matrices at its
                                        // frameCount slot.
                                        SharedState.cubeIndex [frameCount] = index;
                                        SharedState.cubeValues [frameCount] = valori;
                                        if (campioni_contati > 0) {
                                            // Mean calibrated value per sample divided by the cell
                                            // area: a total of 30 over 4 samples with steps 1.5
                                            // and 1.0 gives 30/(4*1.5) = 5.0. Frames with no
                                            // samples keep 0.
                                            SharedState.timeSeries[frameCount] = cache_total / (campioni_contati * xStep * yStep);
                                        }

                                        // The rectangle sits 6 to 3 bytes before the frame end,
                                        // just before the marker.
                                        left = ricevuto[byteaframe[k] + pacchetto_bt_index - 6];
                                        top = ricevuto[byteaframe[k] + pacchetto_bt_index - 5];
                                        right = ricevuto[byteaframe[k] + pacchetto_bt_index - 4];
                                        bottom = ricevuto[byteaframe[k] + pacchetto_bt_index - 3];
                                        // One Box per accepted frame, in arrival order.
                                        Box tmpBox = new Box (left, top, right, bottom);
                                        SharedState.profiles.add (tmpBox);
                                        lineBuffer = "";
                                        lineBuffer += String.valueOf(left);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(top);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(right);
                                        lineBuffer += "\t";
                                        lineBuffer += String.valueOf(bottom);
                                        lineBuffer += "\n";
                                        mainWriter.append(lineBuffer);
                                        // Running extents over the cycle, using the starting
                                        // values set before the frame loop; top and bottom are
                                        // shifted by the frame offset.
                                        if(SharedState.frameIndex > left) SharedState.frameIndex = left;
                                        if(SharedState.stageIndex > (top + SharedState.indexMap[frameCount])) {
                                            SharedState.stageIndex = top + SharedState.indexMap[frameCount];
                                        }
                                        if(SharedState.pageIndex < right) SharedState.pageIndex = right;
                                        if(SharedState.maxBottom < (bottom + SharedState.indexMap[frameCount])) SharedState.maxBottom = bottom + SharedState.indexMap[frameCount];
                                        if (verbose)
                                            Log.d("clsPlatform","L-T-R-B = " + left + " - " + top + " - " + right + " - " + bottom);
                                        // Skipped while DebugEnabled is false.
                                        if (DebugEnabled) {
                                            for (int j = 0; j < rows; j++) {
                                                extendedBuffer = "";
                                                if (j == 0) {
                                                    extendedBuffer += String.valueOf(frameCount);
                                                    extendedBuffer += "\t";
                                                    extendedBuffer += String.valueOf(SharedState.indexMap[frameCount]);
                                                    extendedBuffer += "\t";
                                                    extendedBuffer += String.valueOf (SharedState.stepMap[frameCount]);
                                                    extendedBuffer += "\n";
                                                }
                                                extendedBuffer += String.valueOf(j);
                                                extendedBuffer += "\t";
                                                for (int i = 0; i < columns; i++) {
                                                    extendedBuffer += String.valueOf(index[i][j]);
                                                    extendedBuffer += "\t";
                                                }
                                                extendedBuffer += "\n";
                                                extendedWriter.append(extendedBuffer);
                                            }
                                        }
                                        // Records the whole packet size.
                                        lastFrameBytes = byte_acque;
                                        // Advanced only for accepted frames, so it can end the
                                        // cycle below stepFrames.
                                        frameCount++;
                                        Log.e("clsPlatform","Arrived new frame!!! ");
                                        // Moves to the next frame in the packet by this frame's
                                        // length including its marker.
                                        pacchetto_bt_index += byteaframe[k];
                                    }
                                }
                                // Adds the packet's announced count even for frames that were
                                // rejected, so the loop still ends after stepFrames announced
                                // frames.
                                numero_frame_ricevuti += numero_fdinamici;
                                Log.e("clsPlatform","Totale Frame received "+numero_frame_ricevuti+" Frame packet = "+numero_fdinamici);
                                // Message 30 carries the total in arg1 and the frames counted so
                                // far in arg2.
                                handler.obtainMessage(30,stepFrames, numero_frame_ricevuti,"").sendToTarget();
                            } else {
                                Log.e("clsPlatform","Frame received error, 0 byte frame ");
                                // The byte-count check failed, so the cycle ends with -128.
                                errore = -128;
                            }
                        } else {
                            // A header framed by 253 instead of 252 gives -60; any other header
                            // gives -64.
                            if ((risposta.length >= 5) && (risposta[0] == 253) && (risposta[4] == 253)) {
                                Log.e("clsPlatform","ERROR app_sum e Frame_accorpati - DOWNLOAD_ERROR inside firmware !!!");
                                errore = -60;
                            } else {
                                Log.e("clsPlatform","ERROR app_sum e Frame_accorpati !!!");
                                errore = -64;
                            }
                        }
                        // Any failure code ends the frame loop for this cycle.
                        if (errore != 0)
                            break;
                    }
                    // Counted after every frame loop, including one cut short by a failure.
                    xonCount++;
                    if (DebugEnabled) {
                        Log.e("clsPlatform","Inizio scrittura file 2 e 3 "+numero_frame_ricevuti+" Frame packet = "+numero_fdinamici);

                        // Skipped while DebugEnabled is false; when enabled, each row holds
                        // per-cell averages and hit counts over the shifted grid.
                        for (int r=0;r<(SharedState.totalColumns+rows);r++) {
                            reconstructedBuffer = "";
                            occurrencesBuffer = "";
                            for (int c=0;c<columns;c++) {
                                if(SharedState.pointGrid[c][r] > 0) {
                                    SharedState.offsetGrid[c][r] = (int)(SharedState.sampleGrid[c][r]/((double)SharedState.pointGrid[c][r]));
                                    reconstructedBuffer += String.valueOf((int)SharedState.offsetGrid[c][r]);
                                    reconstructedBuffer += "\t";
                                    occurrencesBuffer += String.valueOf(SharedState.pointGrid[c][r]);
                                } else {
                                    reconstructedBuffer += "0";
                                    reconstructedBuffer += "\t";
                                    occurrencesBuffer += "0";
                                }
                                occurrencesBuffer += "\t";
                            }
                            reconstructedBuffer += "\n";
                            reconstructedWriter.append(reconstructedBuffer);
                            occurrencesBuffer += "\n";
                            occurrencesWriter.append(occurrencesBuffer);
                        }
                    }
                    // Message 25 goes out after every frame loop; only stopRequested ends the
                    // outer loop at this point, and otherwise a new activation begins.
                    handler.obtainMessage(25, stepFrames, -1, "").sendToTarget();
                    // Read once per cycle, so a stop request waits for the current frame loop to
                    // finish.
                    if (stopRequested) {
                        break;
                    }
                }
                // Only negative codes are logged; the end-of-analysis code 1 is not.
                if (errore < 0) Log.e("clsPlatform","Error in dynamic acquisition and of the loop "+errore);
                try {
                    // close() flushes the writer before the stream is flushed and closed.
                    mainWriter.close();
                    mainStream.flush();
                    mainStream.close();    // finally close file
                } catch (IOException io) {
                    // handle close errors
                    Log.d("IO File Close Error", "Error: " + io);
                    // A close failure only clears logFile; the socket is still closed below.
                    logFile = null;
                } catch (Exception e) {
                    Log.d("Error in close file", "Error: " + e);
                    logFile = null;
                }
                // Skipped while DebugEnabled is false.
                if (DebugEnabled) {
                    try {
                        extendedWriter.close();
                        extendedStream.flush();
                        extendedStream.close();    // finally close file
                    } catch (IOException io) {
                        // handle close errors
                        Log.d("IO File Close Error", "Error: " + io);
                        mainFile = null;
                    } catch (Exception e) {
                        Log.d("Error in close file", "Error: " + e);
                        mainFile = null;
                    }

                    try {
                        reconstructedWriter.close();
                        reconstructedStream.flush();
                        reconstructedStream.close();    // finally close file
                    } catch (IOException io) {
                        // handle close errors
                        Log.d("IO File2 Close Error", "Error: " + io);
                        reconstructedFile = null;
                    } catch (Exception e) {
                        Log.d("Error in close file2", "Error: " + e);
                        reconstructedFile = null;
                    }

                    try {
                        occurrencesWriter.close();
                        occurrencesStream.flush();
                        occurrencesStream.close();    // finally close file
                    } catch (IOException io) {
                        // handle close errors
                        Log.d("IO File3 Close Error", "Error: " + io);
                        occurrencesFile = null;
                    } catch (Exception e) {
                        Log.d("Error in close file3", "Error: " + e);
                        occurrencesFile = null;
                    }

                    try {
                        occurrencesWriter.close();
                        occurrencesStream.flush();
                        occurrencesStream.close();    // finally close file
                    } catch (IOException io) {
                        // handle close errors
                        Log.d("IO File3 Close Error", "Error: " + io);
                        occurrencesFile = null;
                    } catch (Exception e) {
                        Log.d("Error in close file3", "Error: " + e);
                        occurrencesFile = null;
                    }

                    try {
                        bariWriter.close();
                        bariStream.flush();
                        bariStream.close();    // finally close file
                    } catch (IOException io) {
                        // handle close errors
                        Log.d("IO File4 Close Error", "Error: " + io);
                        bariFile = null;
                    } catch (Exception e) {
                        Log.d("Error in close file4", "Error: " + e);
                        bariFile = null;
                    }
                }
                // Closes the socket at the end of every acquisition that reaches this point; a new
                // connect is needed before the next one.
                if (connection.disconnect()) {
                    Log.d("clsPlatform","Socket close correctly");
                }
                // Message 27 carries the frameCount of the last cycle.
                handler.obtainMessage(27,frameCount, 0, "").sendToTarget();
            } catch (Exception e) {
                // Any exception closes the main file and the socket and still sends message 27, so
                // the caller always hears that the loop ended.
                Log.e("clsPlatform","Crash in dynamic Acquisition "+e);
                try {
                    mainWriter.close();
                    mainStream.close();
                } catch (Exception ex) {
                    Log.d("Error in close file", "Error: " + ex);
                }
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    Log.d("clsPlatform", "Error: " + ex);
                }
                handler.obtainMessage(27,frameCount, 0, "").sendToTarget();
            }
        }
    }
}
