/*
 * Drives an acquisition platform over a socket and turns its replies into 0-based grids of raw and
 * calibrated values plus four tracking corners per frame. connect starts a thread that creates the
 * socket and reports the result by message. A start method then launches StartAcquisitionThread,
 * which sends the setup commands and starts either the static or the dynamic reading thread. Those
 * threads parse x/y/value triplets, map the coordinates into the grid, calibrate each value
 * through CurveModel, and publish the results through SharedBuffer fields and Handler messages.
 * Several threads read and write the same plain fields (socket, state, stop flags, counters,
 * grids), so calls must follow this order: connect, wait for message 12, start, then
 * stopAcquisition, which sets flags that the reading loops poll.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

public class PlatformAcquisition {
    //Modalità invio comandi alla piattaforma e ricezione risposte
    private static final int MODE_SINGLE_THREAD = 0;	//XON inviato dopo ogni ricezione
    private static final int MODE_MULTI_THREAD = 1;		//XON inviato prima di ogni ricezione

    /**
     * Acquisition types passed to openAcquisitionFile and StartAcquisitionThread. The type picks
     * the default storage folder and which reading thread runs, and only the static type opens an
     * output stream.
     */
    private static final char ACQUISITION_STATIC = 's';
    private static final char ACQUISITION_DYNAMIC = 'd';

    /**
     * Wait limit passed to every readUntilSequence call in both reading loops.
     */
    private static final short TIMEOUT_ACQUISITION = 2000;	//timeout in millisecondi

    /**
     * Set to DISCONNECTED at construction, to CONNECTED by ConnectThread on success, to STATIC or
     * DYNAMIC by the start methods as soon as the start thread is launched, and to FREE by
     * stopAcquisition; nothing in this class sets it back to DISCONNECTED.
     */
    enum State { DISCONNECTED, CONNECTED, STATIC, DYNAMIC, FREE}

    //stato attuale della piattaforma e degli strumenti di acquisizione
    public State state;

    public  Context context;									//contesto dell'activity chiamante

    /**
     * Used only by tickRunnable for the once-a-second message 10; the worker threads post to the
     * Handler given to the start methods instead.
     */
    private Handler handler;										//handler all'activity che crea l'oggetto (ritorno messaggi specifici)
    /**
     * Set from the Handler passed to the start methods; each reading thread sends its
     * end-of-acquisition message 20 here, so a start method must have run before any reading
     * thread ends.
     */
    private Handler uiHandler;										//riferimento all'handler dell'interfaccia utente

    public boolean debugEnabled = false;

    /**
     * Grid size used to allocate the per-frame arrays and to flip coordinates; maxIntensity and
     * the dynamic frameTable stay 48 by 48 whatever these are set to, which is why the dynamic
     * bounds check tests both sizes.
     */
    public int width = 48;												//dimensione del canvas (sistema di riferimento dei punti dell'array)
    public int height = 48;

    private SocketClient socket;													//oggetto (classe) per le comunicazioni su LAN
    /**
     * Both grids are reallocated for every frame, so a cell that got no point in that frame reads
     * 0 rather than an older value; the short grid holds the raw value and the double grid its
     * calibrated form.
     */
    public short[][] pixelValues;											//dati numerici dell'acquisizione sotto forma short
    public double[][] intensityValues;										//...sotto forma di gradazioni
    /**
     * Recreated at the start of each reading thread and queried per point together with
     * serialNumber, which StartAcquisitionThread reads before it starts any reading thread.
     */
    public CurveModel calibration;									//oggetto con le curve di calibrazione

    /**
     * Counts finished dynamic steps; it is reset after the initial drain, sent with messages 23
     * and 25, and copied to validSteps at the end.
     */
    public int acquisitionCount;									//conteggio step ricevuti
    /**
     * Running per-cell maximum of calibrated values over every dynamic frame; nothing in this
     * class resets it, so it spans all dynamic acquisitions run with this object.
     */
    public double[][] maxIntensity = new double[48][48];	//matrice nera di Max intensità

    public String serialNumber;										//numero seriale della scheda (come stringa)
    /**
     * Last byte of the 4-byte description reply; below 10 the start thread returns without
     * starting a reading thread and without posting message 19 or 52.
     */
    public int firmwareType;										//tipo firmware della scheda
    /**
     * Selects the mapping used by correctPoint and correctRect, and any value outside 0 to 3
     * leaves coordinates unchanged. Only the static path reads it; the dynamic path uses mirrored
     * instead.
     */
    public short orientation = 2;						//orientamento per la correzione del sistema di riferimento (0..3)
    /**
     * Set to 1 once the start command has been sent during setup; nothing in this class sets it
     * back to 0.
     */
    public int activated=0;												//indica se la piattaforma è stata attivata (dopo l'inizializzazione)
    /**
     * Set to 1 by each dynamic step setup and never cleared here.
     */
    public int ready=0;												//indica se la piattaforma è pronta a ricevere il comando di START o sta già acquisendo

    boolean awaitingData;
    /**
     * Both readUntilSequence calls pass it with length 2, and the loops treat a returned count of
     * exactly 2 as a frame that carries no points.
     */
    private short[] ackBuffer;									//sequenza di fine frame cercata in ricezione
    public short[] frameBuffer;							 		//dati di ricezione dello Step Frame di acquisizone

    public boolean enabledFlagA;
    public boolean enabledFlagB;

    /**
     * Each stored dynamic frame appends one Chunk and one Bounds in the same order, so index i of
     * both vectors describes the same frame; nothing in this class clears them between
     * acquisitions.
     */
    public Vector<Bounds> points;
    public Vector<Chunk> frames;
    private String logTag = "PlatformDynamic";
    /**
     * The static thread posts redraw message 22 only when acquiredCount is a multiple of this, so
     * with 5 frames 0, 5, 10 and so on trigger it; a value of 0 makes the modulo throw, which ends
     * the static loop through its catch.
     */
    public int reportInterval;

    public int batchSize;
    private Runnable tickRunnable;
    public boolean runningFlag;

    //Parametri di funzionamento della piattaforma
    public int gain;
    /**
     * Derived from the step header as (low + high * 256) * 10, so header bytes 50 and 0 give 500.
     */
    public int stepTime;									//temporizzazione scansione piattaforma in msec
    /**
     * Read big-endian from the first two bytes of the 6-byte step reply, unlike the little-endian
     * lengths elsewhere; a step is accepted only when it lies in 1 to 1024.
     */
    public int stepFrames;								//frame per step

    /**
     * Set for each step from the 6-byte reply when its fourth byte is smaller than its sixth; the
     * dynamic path then flips coordinates as width - x and height - y instead of shifting them
     * down by one.
     */
    public boolean mirrored;								//vero se è presente effetto specchio

    /**
     * Scratch fields reused by whichever reading thread is running; they hold nothing meaningful
     * between points.
     */
    int pointX;									//rilevamento del singolo punto acquisito
    int pointY;
    short pointValue;

    /**
     * Reset by each reading thread and by storeAcquisition; tickRunnable measures elapsed time
     * from it, so calling storeAcquisition during a run restarts the reported seconds.
     */
    long startMillis;
    long elapsedMillis;
    long lastTickMillis;
    /**
     * Built in the constructor with the no-argument Handler, so the ticks run on the Looper of the
     * thread that created this object, not on the reading thread that posts them.
     */
    Handler tickHandler;
    /**
     * Frames parsed in the current run, reported by tick message 10 and by message 22; it is reset
     * by the start methods, by the reading threads and by storeAcquisition.
     */
    int acquiredCount;

    /**
     * stopAcquisition always sets stopFinished and sets stopRequested only in dynamic state. The
     * static loop stops on either flag after its current frame, while the dynamic loop checks
     * stopRequested only after a whole step. Each reading thread clears both flags before its main
     * loop.
     */
    public boolean stopRequested;									//flag di interruzione dell'acquisizione avviata
    public boolean stopFinished;									//flag di interruzione dell'acquisizione già completata

    /**
     * Parsed from the fourth underscore-separated field of the name given to openAcquisitionFile,
     * with dots in the time part turned into colons.
     */
    public String dateText,timeText;
    /**
     * Decimal value of the six ASCII digits read during setup; it keeps its earlier value if that
     * reply is not exactly 6 bytes long.
     */
    public int sumValue;
    /**
     * Opened only for static acquisitions; the static thread appends to it while recording is on
     * and closes it when its loop ends.
     */
    private OutputStreamWriter fileWriter;
    private FileOutputStream fileStream;
    private File currentFile;

    /**
     * Set on every openAcquisitionFile call, static or dynamic, although only the static type
     * creates a file.
     */
    public String fileName=null;
    public String filePath=null;

    /**
     * Holds the maxFrameLimit of the last stored dynamic frame; in single-thread mode this is the
     * length announced for the packet after it.
     */
    public int lastFrameIndex;
    private String logBuffer;								//linea di log su file
    /**
     * Counts dynamic step headers that passed the step time and frame count checks; it is reset
     * when a dynamic thread starts and copied to totalSteps.
     */
    public int packetCount;
    // Last dynamic acquisition: step headers received, steps read to the end, clock start/end time.
    public int totalSteps, validSteps;
    public String startTime, endTime;
    private int pingSeconds;
    /**
     * Counts empty static frames, that is reads that returned a count of exactly 2.
     */
    int loopCount;
    /**
     * True from a successful storeAcquisition until the static loop ends; it gates every file
     * write, so points that arrive before storeAcquisition are shown but not stored.
     */
    private boolean recording;
    /**
     * Corners of the latest frame after clamping and orientation mapping; they are also published
     * as SharedBuffer.count, limit, mode and offset, holding left, right, bottom and top in that
     * order.
     */
    public int left;										//corner sx tracciamento piattaforma
    public int top;
    public int right;
    public int bottom;

    int delayMillis;								        //ritardo da aggiungere alla tempistica per comandi piattaforma

    /**
     * Count returned by the last readUntilSequence; the static loop reads that many entries from
     * SharedBuffer.buffer.
     */
    int frameCount;											//contatore per il numero dei dati ricevuti
    int stepCount;											//contatore dei dati in uno step
    int sampleCount;										//contatore delle letture

    int retryCount;											//conteggio flag di ritrasmissione

    /**
     * The static loop sets it to acquiredCount on a recorded frame while it still holds 0; both
     * start methods clear it.
     */
    int firstFrameMark;										//marcatore del primo frame registrato

    /**
     * Must run on a thread that has a Looper, because tickHandler uses the no-argument Handler
     * constructor, which throws otherwise. It only sets defaults; no socket exists until the
     * thread started by connect has run.
     */
    public PlatformAcquisition(Handler ctx, Context context) {
        state = State.DISCONNECTED;									//stato iniziale prima di eventuale connessione alla piattaforma
        ackBuffer = new short[]{250, 250};					//dati ricezione ack (fine dello step)
        frameBuffer = new short[SocketClient.bufferSize];
        stepCount = 0;											//contatore dei dati in uno step
        sampleCount = 0;										//contatore delle letture
        retryCount = 0;											//conteggio flag di ritrasmissione
        firstFrameMark = 0;

        recording=false;
        packetCount=0;
        stopRequested = false;
        stopFinished = false;
        runningFlag = false;
        batchSize=10;
        elapsedMillis=0;
        lastTickMillis=0;
        startMillis=0;
        gain = 2;
        this.handler=ctx;
        this.context=context;

        awaitingData=false;
        enabledFlagA=true;
        enabledFlagB=true;

        frames = new Vector<>();
        points = new Vector<>();

        tickHandler = new Handler();
        // Once posted, reposts itself every 1000 ms until stopAcquisition removes it. Each run
        // sends message 10 with acquiredCount and whole elapsed seconds, so 61500 ms elapsed gives
        // 61.
        tickRunnable = new Runnable() {
            public void run() {
                // Raises the priority of the thread the tick runs on, again on every run.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                elapsedMillis = (SystemClock.uptimeMillis() - startMillis);
                int sec = (int) (elapsedMillis / 1000);
                int minutes = sec / 60;
                // The minutes value is not sent; the message carries only the frame count and the
                // seconds.
                handler.obtainMessage(10, acquiredCount, sec, "").sendToTarget();

                tickHandler.postDelayed(this, 1000);

            }
        };

        delayMillis=100;
        reportInterval=5;
        pingSeconds=5;
    }

    //connessione alla piattaforma
    public int connect(Handler handler, String address, int port){
        // Returns 0 as soon as the thread starts, not once the socket is connected; the outcome
        // arrives later as message 12 or 13 on the given Handler. Every start thread uses the
        // socket field that ConnectThread assigns, so starting should wait for message 12.
        int result;

        try {
            ConnectThread connectThread = new ConnectThread(handler, address, port);		//creazione di un thread di connessione
            connectThread.start();                                                     	//avvio connessione in un altro thread

            result = 0;
        }
        catch(Exception e) {
            Log.e("clsPlatform", "Connect_Platform: catch: "+e.toString());
            result = -1;
        }
        return result;
    }

    /*BLOCCO FUNZIONI PER l'APERTURA DEL FILE DI ACQUISIZIONE*/
    private int openAcquisitionFile(File currentFolder,String selectedPatient,char acquisitionType){
        // Takes dateText and timeText from the name and, for the static type only, creates or
        // truncates the file and opens a writer on it. The name needs at least four
        // underscore-separated parts with a space in the fourth, so A_B_C_X Y.Z gives dateText X
        // and timeText Y:Z. Any other shape makes the split indexing throw, and the method returns
        // -1; success returns 0.
        int result=0;
        AppStorage appStorage;
        try {
            appStorage = new AppStorage(context);

            // A null folder falls back to the storage directory for the type; a folder that is
            // given is used as it is.
            if(currentFolder==null) {
                if (acquisitionType == ACQUISITION_STATIC)
                    currentFolder = appStorage.getStorageDir(appStorage.getPlatformPath());
                else {
                    currentFolder = appStorage.getStorageDir(appStorage.getDynamicPath());
                }
            }
            String[] timestamp;

            fileName = selectedPatient;
            filePath = String.valueOf(currentFolder);

            timestamp = fileName.split("_");
            String dateTime = timestamp[3];
            timestamp=dateTime.split(" ");
            timestamp[1]=timestamp[1].replace(".", ":");
            dateText = timestamp[0];
            timeText = timestamp[1];
            Log.e("clsPlatform", "time: "+timestamp[1]);
            Log.e("clsPlatform", "dateTime: "+dateTime);

            if (acquisitionType == ACQUISITION_STATIC) {
                // Opening the stream on this path truncates any existing file of the same name;
                // currentFile keeps the path and is set to null if closing later fails.
                currentFile = new File(currentFolder, selectedPatient);
                fileStream = new FileOutputStream(currentFolder + "/" + selectedPatient);
                fileWriter = new OutputStreamWriter(fileStream);
            }
        }
        catch(Exception e){
            Log.e("clsPlatform", "Create_Acquisition_File "+e.toString());
            result=-1;
        }
        return result;
    }
    /*FINE BLOCCO FUNZIONI PER l'APERTURA DEL FILE DI ACQUISIZIONE*/


    /*BLOCKCO FUNZIONI PER LA CORREZIONE DEL SISTEMA DI RIFERIMENTO*/

    public int[] correctPoint (int X, int Y) {
        // Maps a 1-based platform coordinate to a 0-based grid index for the current orientation,
        // using width and height. On the default 48 grid, case 2 sends (1,1) to (47,47) and
        // (48,48) to (0,0), case 0 sends (1,1) to (0,0), case 1 sends (1,1) to (47,0), and case 3
        // sends (1,1) to (0,47). Results can fall outside the grid, and callers drop them.
        int[] output= new int[2];

        switch (orientation) {
            case 2:                 //ribaltamento su entrambi gli assi
                X = width - X;
                Y = height - Y;
                break;
            case 0:                 //solo passaggio da base 1 a base 0
                X -= 1;
                Y -= 1;
                break;
            case 1:                 //rotazione
                int v = X;
                X = width - Y;
                Y = v - 1;
                break;
            case 3:                 //rotazione opposta
                int tmp = X;
                X = Y - 1;
                Y = height - tmp;
                break;

        }

        output[0]=X;
        output[1]=Y;
        return output;
    }

    /**
     * Applies the correctPoint mapping to both corners and reorders them so left stays at most
     * right and top at most bottom when the input is ordered. With L=10, T=5, R=20, B=15 on a 48
     * grid, case 1 maps the corners to (43,9) and (33,19), giving L=33, T=9, R=43, B=19, and case
     * 3 gives L=4, T=28, R=14, B=38.
     */
    public int[] correctRect (int L,int T,int R,int B) {
        int[] output= new int[4];

        switch (orientation) {
            case 2:                 //ribaltamento su entrambi gli assi
                // Flipping reverses the order, so the new left comes from the old right; the saved
                // old left and top become the new right and bottom, so L=10 and R=20 become L=28
                // and R=38.
                int tmpLeft = L;
                int tmpTop = T;
                L = width - R;
                T = height - B;
                R = width - tmpLeft;
                B = height - tmpTop;
                break;
            case 0:                 //solo passaggio da base 1 a base 0
                L -= 1;
                T -= 1;
                R -= 1;
                B -= 1;
                break;
            case 1:                 //rotazione
                // Rotation swaps the axes: the old top and bottom turn into the new right and left
                // through width minus, and the shifted old left and right turn into the new top
                // and bottom.
                L -= 1;
                R -= 1;
                int tl = L;
                int tr = R;
                L = width - B;
                R = width - T;
                B = tr;
                T = tl;
                break;
            case 3:                 //rotazione opposta
                int tmpL = L;
                int tmpR = R;
                L = T-1;
                R = B-1;
                T = height - tmpR;
                B = height - tmpL;
                break;

        }

        output[0]=L;
        output[1]=T;
        output[2]=R;
        output[3]=B;
        return output;
    }
    /*FINE BLOCCO FUNZIONI PER LA CORREZIONE DEL SISTEMA DI RIFERIMENTO*/


    /*BLOCKCO FUNZIONI PER L'AVVIO DEGLI ACCESSORI PER L'ACQUISIZIONE DELLA PIATTAFORMA*/
    //avvio acquisizioni

    //avvio acquisizione dinamica
    public int startDynamicAcquisition(Handler actualHandler,int spd,File currentFolder,String selectedPatient){
        // Stores the Handler for the end message, sets the file name fields and launches
        // StartAcquisitionThread with the dynamic type, passing spd through as the send mode. It
        // returns -1 if the name cannot be parsed, -2 on any other exception and 0 once the thread
        // is launched. state becomes DYNAMIC before the platform has answered, and the real start
        // result arrives later as message 19 or 52.
        int result;

        try {
            this.uiHandler=actualHandler;
            firstFrameMark = 0;													//se memorizzo le note il marcatore viene impostato al primo frame ricevuto

            acquiredCount = 0;
            loopCount = 0;

            result=openAcquisitionFile(currentFolder,selectedPatient,'d');

            if(result!=0){
                return result;
            }

            StartAcquisitionThread startMessage = new StartAcquisitionThread(actualHandler, spd,ACQUISITION_DYNAMIC);
            startMessage.start();

            state=State.DYNAMIC;
            Log.e("clsPlatform","State.DYNAMIC");
            result=0;
        }
        catch(Exception e){
            Log.e("clsPlatform",
                    "StartDynamicAcquisition " + e.toString());
            result=-2;
        }
        return result;
    }

    //avvio acquisizione statica
    public int startStaticAcquisition(Handler actualHandler,int spd,File currentFolder,String selectedPatient){
        // Works like the dynamic start but opens no file; a file exists only after a later
        // storeAcquisition. It returns 0 once the thread is launched or -2 on an exception.
        int result;

        try {
            this.uiHandler=actualHandler;
            firstFrameMark = 0;													//se memorizzo le note il marcatore viene impostato al primo frame ricevuto

            acquiredCount = 0;
            loopCount = 0;

            StartAcquisitionThread startMessage = new StartAcquisitionThread(actualHandler, spd,ACQUISITION_STATIC);
            startMessage.start();

            state=State.STATIC;
            result=0;
        }
        catch(Exception e){
            Log.e("clsPlatform",
                    "StartStaticAcquisition"+e.toString());
            result=-2;
        }
        return result;
    }

    /*Funzione di interruzione dell'acquisizione effetuata dall'utente.
    * In dinamica viene inviato alla piattaforma il comando di fine acquisizione.
    * In ogni caso lo stato assunto dalla piattaforma è FREE.
    * */
    public int stopAcquisition(Handler actualHandler){
        // Removes the tick first, so message 10 stops at once even while a reading thread is still
        // finishing its current frame or step. It always returns 0.
        int result;
        tickHandler.removeCallbacks(tickRunnable);

        stopFinished=true;

        if(state==State.DYNAMIC){
            stopRequested=true;																					//imposto flag per bloccare il ciclo

            byte[] buffRisp;
            String strPayload;

            // Same three-byte stop command that StartAcquisitionThread sends first and that the
            // static thread sends when it ends.
            buffRisp = new byte[3];
            buffRisp[0] = (byte)27;
            buffRisp[1] = (byte)16;
            buffRisp[2] = (byte)13;
            strPayload = new String(buffRisp,0,3);

            // Sent from a new thread so the caller does not block on the socket; the result of the
            // send is only logged.
            SendCommandThread sendCommand = new SendCommandThread(actualHandler, strPayload);

            sendCommand.start();

        }
        state=State.FREE;
        Log.e("clsPlatform","State.FREE");
        result=0;

        return result;
    }
    /*FINE BLOCKCO FUNZIONI PER L'AVVIO DEGLI ACCESSORI PER L'ACQUISIZIONE DELLA PIATTAFORMA*/

    /*FUNZIONI PER LA MEMORIZZAZIONE DELL'ACQUISIZIONE*/
    //logging su file acquisizione attuale
    public int storeAcquisition(File currentFolder, String selectedPatient, String note){
        // Opens or truncates the static file, writes one header line with the device time and the
        // note, then turns recording on so the static loop appends points. The header is year,
        // month and day joined by dots, a space, hours, minutes and seconds joined by dots, then a
        // space, the note and a newline. It returns -1 if the name cannot be parsed, -10 if there
        // is no writer or the write fails, and 0 otherwise.
        int result=0;
        String epoch;

        try {
            /*Creo il file di acquisizione (overwrite)*/
            result=openAcquisitionFile(currentFolder,selectedPatient,'s');
            if(result!=0){
                return result;
            }

            if(fileWriter==null)return -10;																//memorizzo l'acquisizione su nuovo file
            acquiredCount = 0;
            loopCount = 0;
            // Resetting the count and the start time here makes the stored frames and the reported
            // seconds restart from the moment recording begins.
            startMillis = SystemClock.uptimeMillis();

            Time t = new Time();																		//registro data e orario di memorizzazione
            t.setToNow();																				//dal device
            epoch = t.format("%Y.%m.%d %H.%M.%S") + " " + note + "\n";

            fileWriter.write(epoch);                                                                    //scrivo su file
        }
        catch (IOException e){
            Log.e("clsPlatform", "StoreAcquisition"+e.toString());
            return -10;
        }
        // recording is set only after the header line has been written, so a failed write leaves
        // recording off.
        recording=true;
        return result;
    }

    /*FINE FUNZIONI PER LA MEMORIZZAZIONE DELL'ACQUISIZIONE*/

    //classe per l'invio al server di un comando senza protocollo di ricezione risposta
    private class SendCommandThread extends Thread{
        private String command;												//stringa comando
        private Handler handler;											//handler
        private SendCommandThread(Handler handler, String command){			//costruttore
            this.handler = handler;
            this.command = command;
        }

        @Override
        public void run(){
            // The boolean result decides only which line is logged; nothing is retried and no
            // message is posted.
            boolean success = socket.sendLine(command);					//invia il comando alla piattaforma

            if(success) {															//se è stato possibile inviare il comando
                Log.d("clsPlatform", "Command sent correctly");
            } else {																//se non è stato possibile inviare il comando
                Log.d("clsPlatform", "ERRORE in thread for send command");
            }
        }
    }

    //classe per la gestione della connessione alla piattaforma in un thread separato
    private class ConnectThread extends Thread{
        /**
         * Creates the socket field itself, so every later thread uses the SocketClient from the
         * most recent connect. The message is posted before state becomes CONNECTED, so code
         * handling message 12 can still see the earlier state.
         */
        private String address;											//indirizzo IP della scheda di acquisizione
        private int port;												//numero di porta
        private Handler handler;										//handler ricevuto dal chiamante

        private ConnectThread(Handler handler, String address, int port){	//costruttore

            this.handler = handler;
            this.address = address;
            this.port = port;
        }

        @Override
        public void run(){

            Log.e("Connect_Platform_Thread","STARTED");
            boolean success;
            socket = new SocketClient();											//crea un nuovo oggetto per la comunicazione LAN
            success = socket.connect(address, port);								//tenta la connessione alla piattaforma tramite il socket
            if (success) {															//se il tentativo è riuscito
                Log.e("clsPlatform", "Connection done");
                handler.obtainMessage(12, 5, -1, "").sendToTarget();			//connessione riuscita
                state=PlatformAcquisition.State.CONNECTED;														//contrassegna lo stato come CONNECTED
            } else {																//se il tentativo è fallito
                handler.obtainMessage(13,5,-1,"").sendToTarget();				//connessione fallita
                Log.e("clsPlatform","ERRORE SOCKET BIND");
            }
        }
    }

    //classe per l'inizializzazione della piattaforma e l'avvio del thread di acquisizione
    private class StartAcquisitionThread extends Thread{
        /**
         * Runs the setup exchange in a fixed order: stop, system description, six-digit value,
         * serial number, gain, a 10-byte reply logged as battery data, command 7, then start. Each
         * command follows a sleep of delayMillis, and its reply is read right after it. Most
         * mismatched replies are only logged; only the description reply can end setup early. An
         * exception, such as a reply shorter than the indexes read, posts message 52.
         */
        private int mode;
        private Handler handler;
        private char acquisitionType;

        public StartAcquisitionThread(Handler handler, int mode,char acquisitionType){
            this.handler = handler;
            this.mode=mode;
            this.acquisitionType=acquisitionType;
        }

        @Override
        public void run () {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            // Gain is forced to 2 here and sent as the third byte of the gain command, so any
            // value set on the field beforehand is overwritten.
            gain = 2;
            byte[] buffRisp;
            byte[] buffRisp1;
            byte[] buffCmd;
            int[] risposta;
            String strPayload;
            try{
                //risposta attesa (ACK)
                buffRisp = new byte[3];
                buffRisp[0] = 27;
                buffRisp[1] = 6;
                buffRisp[2] = 13;

                //risposta alternativa al comando di fine
                buffRisp1 = new byte[3];
                buffRisp1[0] = 6;
                buffRisp1[1] = 13;
                buffRisp1[2] = 0;

                buffCmd = new byte[3];
                buffCmd[0] = 27;
                buffCmd[1] = 16;
                buffCmd[2] = 13;
                strPayload = new String(buffCmd,0,3);
                socket.sendLine(strPayload);
                risposta = socket.readByteWise(3);
                // The stop reply may be either the full ACK or the alternate form; both are
                // accepted, and any other reply is only logged while setup goes on.
                if(((risposta[0]==buffRisp[0]&&(risposta[1]==buffRisp[1]))&&(risposta[2]==buffRisp[2]))||((risposta[0]==buffRisp1[0]&&(risposta[1]==buffRisp1[1]))&&(risposta[2]==buffRisp1[2]))){
                }
                else{
                    Log.e("clsPlatform","Errore risposta comando fine");
                }

                buffCmd = new byte[4];
                buffCmd[0] = 27;
                buffCmd[1] = 18;
                buffCmd[2] = 1;
                buffCmd[3] = 13;

                strPayload = new String(buffCmd,0,4);

                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                Thread.sleep(3);

                risposta = socket.readByteWise(4);

                Log.d("clsPlatform","Letti caratteri risposta DSC");
                // A 4-byte reply sets firmwareType from its last byte; below 10, or with any other
                // length, the thread returns and sends neither message 19 nor message 52.
                if(risposta.length==4){
                    firmwareType=risposta[3];
                    Log.d("clsPlatform","LA risposta \u00e8 4 e il tipo firmware \u00e8: "+firmwareType);
                    if(firmwareType<10) {
                        return;
                    }
                }
                else {
                    Log.e("clsPlatform", "Errore risposta comando descrizione sistema");
                    return;
                }
                //legge un valore di 6 cifre ASCII
                buffCmd = new byte[3];
                buffCmd[0] = (byte)27;
                buffCmd[1] = (byte)79;
                buffCmd[2] = (byte)13;
                strPayload = new String(buffCmd,0,3);
                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                Thread.sleep(50);
                risposta = socket.readByteWise(6);
                if(risposta.length == 6){
                    sumValue=0;
                    // Each byte minus 48 is one decimal digit weighted from 10^5 down to 10^0, so
                    // the ASCII digits 001234 give 1234.
                    for(int i=0;i<6;i++) {
                        sumValue += (int)((risposta[i]-48) * Math.pow(10, 5 - i));
                    }
                }

                buffCmd = new byte[3];
                buffCmd[0] = (byte)27;
                buffCmd[1] = (byte)53; //ascii 53
                buffCmd[2] = (byte)13;
                strPayload = new String(buffCmd,0,3);
                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                Thread.sleep(50);

                risposta = socket.readByteWise(16);
                if(risposta.length == 16){
                    // Only the first 13 of the 16 bytes are copied into a zero-filled 16-byte
                    // buffer; trim then removes the trailing zero bytes, since it strips leading
                    // and trailing characters up to U+0020.
                    byte[] dataBuff = new byte[16];
                    for(int i=0;i<13;i++){
                        dataBuff[i] = (byte)risposta[i];
                    }
                    // StandardCharsets is available only from KitKat on Android, so older versions
                    // decode with the platform default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        serialNumber = new String(dataBuff,StandardCharsets.UTF_8);
                    } else {
                        serialNumber = new String(dataBuff);
                    }
                    serialNumber = serialNumber.trim();
                }
                buffCmd = new byte[4];
                buffCmd[0] = 27;
                buffCmd[1] = 14;
                buffCmd[2] = (byte)gain;
                buffCmd[3] = 13;
                strPayload = new String(buffCmd,0,4);

                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                Thread.sleep(3);

                risposta = socket.readByteWise(3);
                if((risposta[0]==buffRisp[0]&&(risposta[1]==buffRisp[1]))&&(risposta[2]==buffRisp[2])){
                }
                else{
                    Log.e("clsPlatform","Errore risposta comando GAIN");
                }

                buffCmd = new byte[4];
                buffCmd[0] = 27;
                buffCmd[1] = 40;
                buffCmd[2] = 13;
                strPayload = new String(buffCmd,0,3);

                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                Thread.sleep(3);

                risposta = socket.readByteWise(10);

                // After the three ACK bytes, the fourth byte is logged as a percentage and three
                // readings follow as little-endian pairs, so bytes 16 and 2 give 16 + 2 * 256 =
                // 528.
                if((risposta[0]==buffRisp[0]&&(risposta[1]==buffRisp[1]))&&(risposta[2]==buffRisp[2])){
                    int Lectura_1 = risposta[4] + risposta[5]*256;
                    int Lectura_2 = risposta[6] + risposta[7]*256;
                    int Lectura_3 = risposta[8] + risposta[9]*256;

                    Log.d("clsPlatform","Battery percentage = "+ risposta[3]);
                    Log.d("clsPlatform","Battery Lettura 1 = "+ Lectura_1);
                    Log.d("clsPlatform","Battery Lettura 2 = "+ Lectura_2);
                    Log.d("clsPlatform","Battery Lettura 3 = "+ Lectura_3);
                } else {
                    Log.e("clsPlatform","Errore risposta comando BATTERY");
                }

                buffCmd = new byte[3];
                buffCmd[0] = 27;
                buffCmd[1] = 7;
                buffCmd[2] = 13;
                strPayload = new String(buffCmd,0,3);
                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);
                risposta = socket.readByteWise(3);
                Log.e("risp[0]",risposta[0]+"Platform_Activation");
                Log.e("risp[1]",risposta[1]+"Platform_Activation");
                Log.e("risp[2]",risposta[2]+"Platform_Activation");

                if((risposta[0]==buffRisp[0]&&(risposta[1]==buffRisp[1]))&&(risposta[2]==buffRisp[2])){
                }
                else{
                    Log.e("clsPlatform","Platform_Activation Errore risposta comando NEW RANDOM");
                }

                buffCmd = new byte[3];
                buffCmd[0] = 27;
                buffCmd[1] = 2;
                buffCmd[2] = 13;
                strPayload = new String(buffCmd,0,3);
                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);

                risposta = socket.readByteWise(3);

                if((risposta[0]==buffRisp[0]&&(risposta[1]==buffRisp[1]))&&(risposta[2]==buffRisp[2])){
                }
                else{
                    Log.e("clsPlatform","Errore risposta comando INIZIO");
                }

                // Set even if the start reply did not match; only an exception earlier in setup
                // leaves it unset.
                activated=1;
                Thread.sleep(delayMillis);
                // The reading thread gets the same Handler and mode; message 19 is posted only
                // after the thread has started, so it may arrive after that thread's first
                // messages.
                if(acquisitionType==ACQUISITION_STATIC) {
                    StaticAcquisitionThread staticAcquisitionThread =  new StaticAcquisitionThread(handler,mode);
                    staticAcquisitionThread.start();
                } else {
                    DynamicAcquisitionThread dynamicAcquisitionThread =  new DynamicAcquisitionThread(handler,mode);
                    dynamicAcquisitionThread.start();
                }
                handler.obtainMessage(19, 5, -1, "").sendToTarget();		//misura avviata
            }
            catch(Exception e){
                handler.obtainMessage(52, 5, -1, "").sendToTarget();		//errore di avvio misura
                Log.e("clsPlatform","Crash acquisizione ");
            }
        }
    }

    /**
     * Reads frames in a loop until a stop flag is set or a read fails. After each
     * readUntilSequence, the frame's triplets and four corners are taken from SharedBuffer.buffer.
     * Each point is mapped with correctPoint, calibrated, optionally written to the file and
     * published to SharedBuffer. On exit the thread closes the file, sends the stop command,
     * compares the reply with the ACK, disconnects and posts message 20 to uiHandler.
     */
    public class StaticAcquisitionThread extends Thread{
        private Handler handler;
        private int mode;


        public StaticAcquisitionThread(Handler handler,int mode){
            this.handler = handler;
            this.mode=mode;
        }

        @Override
        public void run () {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            stopRequested = false;
            stopFinished = false;
            // A new CurveModel is made for every run, so calibration always comes from this object
            // and never from the previous run.
            calibration = new CurveModel();

            acquiredCount = 0;
            loopCount = 0;
            // Forcing '.' as the decimal separator makes the file read the same in any locale, and
            // "###.##" keeps at most two decimals, so 3.14159 is written as 3.14.
            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat format = new DecimalFormat("###.##",otherSymbols);

            startMillis = SystemClock.uptimeMillis();
            // Posting the tick here makes the elapsed seconds count from thread start; only
            // stopAcquisition removes it.
            tickHandler.postDelayed(tickRunnable, 0);

            try {

                byte[] dataBuff;
                String strPayload;
                // In single-thread mode one byte 17 goes out now and another after each handled
                // read, so one request is always pending; multi-thread mode sends it before every
                // read instead.
                if(mode==MODE_SINGLE_THREAD){
                    dataBuff = new byte[1];
                    dataBuff[0] = 17;
                    strPayload = new String(dataBuff,0,1);
                    socket.sendLine(strPayload);
                }
                while(true) {

                    if (mode == MODE_MULTI_THREAD) {
                        dataBuff = new byte[1];
                        dataBuff[0] = 17;
                        strPayload = new String(dataBuff, 0, 1);
                        socket.sendLine(strPayload);
                    }
                    // A count above 6 is a data frame, exactly 2 is an empty frame counted in
                    // loopCount, and any other count, including 0, ends the loop as a
                    // communication error.
                    frameCount = socket.readUntilSequence(ackBuffer, 2, TIMEOUT_ACQUISITION);        //ricezione dati acquisizione con numero variabile e fisso
                    if (frameCount > 6) {
                        if (mode == MODE_SINGLE_THREAD) {
                            dataBuff = new byte[1];
                            dataBuff[0] = 17;
                            strPayload = new String(dataBuff, 0, 1);
                            socket.sendLine(strPayload);
                        }
                        intensityValues = new double[width][height];
                        pixelValues = new short[width][height];
                        // Triplets are read from index 0 while i < frameCount - 9, and the corners
                        // sit at frameCount - 6 to frameCount - 3. With frameCount 15 the triplets
                        // start at 0 and 3, and the corners are at 9 to 12.
                        for(int i=0;i<frameCount-9;i+=3 ){
                            pointX = SharedBuffer.buffer[i];
                            pointY = SharedBuffer.buffer[i + 1];
                            pointValue = SharedBuffer.buffer[i + 2];
                            int[] corrected = correctPoint(pointX, pointY);
                            pointX = corrected[0];
                            pointY = corrected[1];

                            // Points that map outside the grid are skipped, so an out-of-range
                            // coordinate never indexes past the arrays.
                            if (pointX < 0 || pointY < 0 || pointX >= width || pointY >= height) {
                                continue;
                            }
                            pixelValues[pointX][pointY] = pointValue;
                            intensityValues[pointX][pointY] = calibration.computeCurveValue(serialNumber, pixelValues[pointX][pointY]);

                            if (recording) {
                                logBuffer  = "";
                                logBuffer += String.valueOf(pointX);
                                logBuffer += "\t";
                                logBuffer += String.valueOf(pointY);
                                logBuffer += "\t";
                                logBuffer += format.format(intensityValues[pointX][pointY]);
                                logBuffer += "\n";
                                // Each stored point is one line: x, tab, y, tab, the formatted
                                // calibrated value and a newline.
                                fileWriter.append(logBuffer);
                            }

                            if (debugEnabled) {
                                Log.e("clsPlatform", "X-Y-V-CV = "+pointX+" - "+pointY+" - "+(int)pixelValues[pointX][pointY]+" - "+intensityValues[pointX][pointY] );
                            }
                        }

                        // After these lines SharedBuffer.frames and table refer to this frame's
                        // arrays; the next frame allocates new ones, so a reader holding the old
                        // references keeps seeing the previous frame.
                        SharedBuffer.frames = new short[width][height];
                        SharedBuffer.table = new double[width][height];

                        SharedBuffer.frames = pixelValues;
                        SharedBuffer.table = intensityValues;

                        left=SharedBuffer.buffer[frameCount - 6];
                        top=SharedBuffer.buffer[frameCount - 5];
                        right=SharedBuffer.buffer[frameCount - 4];
                        bottom=SharedBuffer.buffer[frameCount - 3];

                        if(debugEnabled){
                            Log.d("clsPlatform","L-T-R-B = "+left+" - "+top+" - "+right+" - "+bottom );
                        }

                        // Corners are clamped to the grid size before mapping, so on a 48 grid a
                        // corner of 60 becomes 48, and orientation 0 then turns it into 47.
                        if(left>width) left=(short) width;					//se la coordinata supera il limite di campo
                        if(right>width) right=(short) width;				//la riporta al bordo del display
                        if(top>height) top=(short) height;
                        if(bottom>height) bottom=(short) height;

                        int[] idxBuff=correctRect(left,top,right,bottom);

                        left=idxBuff[0];
                        top=idxBuff[1];
                        right=idxBuff[2];
                        bottom=idxBuff[3];

                        if(recording){
                            logBuffer  = "";
                            logBuffer += "L";
                            logBuffer += "\t";
                            logBuffer += String.valueOf(left);
                            logBuffer += "\n";
                            logBuffer += "T";
                            logBuffer += "\t";
                            logBuffer += String.valueOf(top);
                            logBuffer += "\n";
                            logBuffer += "R";
                            logBuffer += "\t";
                            logBuffer += String.valueOf(right);
                            logBuffer += "\n";
                            logBuffer += "B";
                            logBuffer += "\t";
                            logBuffer += String.valueOf(bottom);
                            logBuffer += "\n";
                            fileWriter.append(logBuffer);
                        }


                        // The SharedBuffer fields double as corner slots: count holds left, limit
                        // holds right, mode holds bottom and offset holds top. The dynamic thread
                        // uses the same pairing, so any reader must too.
                        SharedBuffer.count = left;
                        SharedBuffer.limit = right;
                        SharedBuffer.mode = bottom;
                        SharedBuffer.offset = top;

                        if (acquiredCount % reportInterval == 0) {
                            handler.obtainMessage(22, acquiredCount, 0, "").sendToTarget();	//aggiornamento grafico
                        }

                        if (recording) {
                            if (firstFrameMark == 0) {                    //posizione prima lettura acquisizione
                                firstFrameMark = acquiredCount;    //è il marcatore per la registrazione delle note
                            }
                        }
                        // Incremented after the report check, so the first frame is reported with
                        // count 0.
                        acquiredCount++;
                    } else if (frameCount == 2) {
                        if (mode == MODE_SINGLE_THREAD) {
                            dataBuff = new byte[1];
                            dataBuff[0] = 17;
                            strPayload = new String(dataBuff, 0, 1);
                            socket.sendLine(strPayload);
                        }
                        loopCount++;
                    } else {
                        if(debugEnabled)Log.d("clsPlatform", "Error in the comunication");
                        stopFinished = true;
                        stopRequested = true;
                    }
                    // stopFinished from stopAcquisition also forces stopRequested, so either flag
                    // ends the loop once the current frame has been handled.
                    if (stopFinished == true) {
                        stopRequested = true;
                    }
                    if (stopRequested == true) {
                        recording = false;
                        // Closing the writer first pushes its buffered text into the stream, and
                        // the stream flush and close follow. Any exception, including a writer
                        // that was never opened, is only logged, and the loop still ends.
                        try {
                            fileWriter.close();
                            fileStream.flush();
                            fileStream.close();
                        }catch (IOException e) {
                            Log.d("IO File Close Error","Error: "+e);
                            currentFile = null;
                        }catch (Exception e) {
                            Log.d("Error in close file","Error: "+e);
                            currentFile = null;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception anywhere in the loop, such as a short read or a failed file write,
                // ends reading and goes straight to the stop command below.
                Log.e("clsPlatform", "Catch exception during acquisition " + e.toString());
            }
            // The stop command is sent even after an error; the reply is compared with the ACK
            // only to choose a debug log line, and what follows does not depend on it.
            try //inviare alla piattaforma il comando di fine acquisizione
            {
                byte[] dataBuff;
                byte[] dataBuff1;
                String strPayload;
                int[] risposta;


                dataBuff = new byte[3];
                dataBuff[0] = 27;
                dataBuff[1] = 16;
                dataBuff[2] = 13;
                strPayload = new String(dataBuff, 0, 3);

                Thread.sleep(delayMillis);
                socket.sendLine(strPayload);


                risposta = socket.readByteWise(3);

                dataBuff1 = new byte[3];
                dataBuff1[0] = 27;
                dataBuff1[1] = 6;
                dataBuff1[2] = 13;
                if (((risposta[0] == dataBuff1[0] && (risposta[1] == dataBuff1[1])) && (risposta[2] == dataBuff1[2]))) {
                    if (debugEnabled) {Log.e("clsPlatform","Static test finished correctly");}
                } else {
                    if (debugEnabled) {Log.e("clsPlatform","Static test finished but without LAST ACK");}
                }
            } catch (Exception e) {
                Log.e("clsPlatform", "Exception during stop static analysis");
            }

            // This thread calls disconnect when it ends, whether the loop stopped normally or by
            // an error.
            if (socket.disconnect()) {
                Log.d("clsPlatform", "Socket close correctly");
            }
            // The end message goes to uiHandler rather than to this thread's handler, although
            // both start methods set them from the same Handler.
            uiHandler.obtainMessage(20, 0, 0, "").sendToTarget();		//fine acquisizione
        }
    }


    /**
     * First drains any leftover data, then repeats one step at a time: the setup commands again, a
     * step header with the step time, a 6-byte reply with the frame count and orientation, then
     * packets until that many frames are counted. Each frame becomes a calibrated 48 by 48 table
     * stored in frames, with its corners stored in points, and it also updates maxIntensity and
     * SharedBuffer. The loop ends on the ACK that closes the analysis, on an error status, or on
     * stopRequested, which is checked after each step.
     */
    public class DynamicAcquisitionThread extends Thread{
        private Handler handler;
        private int mode;
        /**
         * 0 while running and 1 after the closing ACK. The negative values mark the stage that
         * failed: -1 for a drain read of 0, -16 for a bad step-time reply, -32 for a bad
         * frame-count reply, -64 for a short packet header, and -128 for an empty packet or a step
         * time of 10 with 0 frames.
         */
        private int status;
        /**
         * Frames stored in the current step; it is sent with message 53 as progress against
         * stepFrames and reset after each step.
         */
        int packetIndex=0;

        public DynamicAcquisitionThread(Handler handler, int mode){
            status=0;
            this.handler = handler;
            this.mode=mode;
        }

        @Override
        public void run () {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            // A new CurveModel is made for every run, as in the static thread.
            calibration = new CurveModel();

            acquiredCount = 0;
            loopCount = 0;

            DecimalFormat format = new DecimalFormat("###.##");

            startMillis = SystemClock.uptimeMillis();
            tickHandler.postDelayed(tickRunnable, 0);
            // startTime and endTime are device wall-clock times as hours:minutes:seconds, taken at
            // thread start and after the step loop.
            Time clock = new Time();
            clock.setToNow();
            startTime = clock.format("%H:%M:%S");
            packetCount = 0;

            try {

                byte[] dataBuff;
                byte[] buffRisp;
                byte[] buffRisp1;
                byte[] buffCmd;
                int[] risposta;
                String strPayload;

                dataBuff = new byte[1];
                dataBuff[0] = 17;
                strPayload = new String(dataBuff, 0, 1);
                // The drain sends 17 once, then reads until a read returns exactly 2. A partial
                // read sleeps one second and sends 17 again, and a read of 0 sets status -1 and
                // skips the whole acquisition.
                socket.sendLine(strPayload);
                int preStatus=0;
                do {
                    frameCount = socket.readUntilSequence(ackBuffer, 2, TIMEOUT_ACQUISITION);
                    if (frameCount > 0)
                        Log.e("clsPlatform", "LFrame = " + frameCount + " GlobalDataDim = " + SharedBuffer.bufferLength());
                    else
                        Log.e("clsPlatform", "LFrame = " + frameBuffer.length);
                    if (frameCount == 2) {
                        preStatus=1;
                    } else {
                        if (frameCount == 0) {
                            status=-1;
                            Log.e("clsPlatform", "Errore risposta comando fine");
                        } else {       //RICHIEDI QUELLO CHE MANCA.
                            Thread.sleep(1000);
                            dataBuff = new byte[1];
                            dataBuff[0] = 17;
                            strPayload = new String(dataBuff, 0, 1);
                            socket.sendLine(strPayload);
                        }
                    }
                }while ((preStatus == 0)&&(status>=0));
                // The flags are cleared only after the drain, so a stopAcquisition that arrives
                // during the drain has no effect on the step loop.
                stopRequested = false;
                stopFinished = false;
                acquisitionCount = 0;
                if(status>=0) {
                    // Each pass repeats the setup commands before a step. A mismatched reply to
                    // the stop, gain, command 8 or start command breaks out with status still 0,
                    // which is not logged as an error afterwards.
                    while (true) {
                        gain = 2;
                        //risposta attesa (ACK)
                        buffRisp = new byte[3];
                        buffRisp[0] = 27;
                        buffRisp[1] = 6;
                        buffRisp[2] = 13;
                        //risposta alternativa al comando di fine
                        buffRisp1 = new byte[3];
                        buffRisp1[0] = 6;
                        buffRisp1[1] = 13;
                        buffRisp1[2] = 0;

                        buffCmd = new byte[3];
                        buffCmd[0] = 27;
                        buffCmd[1] = 16;
                        buffCmd[2] = 13;
                        strPayload = new String(buffCmd, 0, 3);
                        Thread.sleep(delayMillis);
                        Thread.sleep(1000);
                        socket.sendLine(strPayload);
                        risposta = socket.readByteWise(3);
                        int preStatus1 = 0;
                        // The stop reply must be either the ACK or the alternate form; any other
                        // reply ends the step loop.
                        if ((risposta[0] == buffRisp[0] && (risposta[1] == buffRisp[1])) && (risposta[2] == buffRisp[2])) {
                            preStatus1 = 1;
                        } else if ((risposta[0] == buffRisp1[0] && (risposta[1] == buffRisp1[1])) && (risposta[2] == buffRisp1[2])) {
                            preStatus1 = 2;
                        } else {
                            Log.e("clsPlatform", "Errore risposta comando fine");
                            break;
                        }

                        buffCmd = new byte[4];
                        buffCmd[0] = 27;
                        buffCmd[1] = 18;
                        buffCmd[2] = 1;
                        buffCmd[3] = 13;

                        strPayload = new String(buffCmd, 0, 4);

                        Thread.sleep(delayMillis);
                        socket.sendLine(strPayload);

                        Thread.sleep(3);

                        // The 4-byte description reply is read here but not checked.
                        risposta = socket.readByteWise(4);

                        Log.d("clsPlatform", "Letti caratteri risposta DSC");
                        buffCmd = new byte[4];
                        buffCmd[0] = 27;
                        buffCmd[1] = 14;
                        buffCmd[2] = (byte) gain;
                        buffCmd[3] = 13;
                        strPayload = new String(buffCmd, 0, 4);

                        Thread.sleep(delayMillis);
                        socket.sendLine(strPayload);

                        Thread.sleep(3);

                        risposta = socket.readByteWise(3);
                        if ((risposta[0] == buffRisp[0] && (risposta[1] == buffRisp[1])) && (risposta[2] == buffRisp[2])) {
                        } else {
                            Log.e("clsPlatform", "Errore risposta comando GAIN");
                            break;
                        }

                        buffCmd = new byte[4];
                        buffCmd[0] = 27;
                        buffCmd[1] = 8;
                        buffCmd[2] = 13;
                        buffCmd[3] = 2;
                        strPayload = new String(buffCmd, 0, 3);

                        Thread.sleep(delayMillis);
                        socket.sendLine(strPayload);

                        risposta = socket.readByteWise(3);

                        if ((risposta[0] == buffRisp[0] && (risposta[1] == buffRisp[1])) && (risposta[2] == buffRisp[2])) {
                        } else {
                            Log.e("clsPlatform", "Start_Loop_Dynamic_Thread_Speed Errore risposta comando NEW RANDOM");
                            break;
                        }

                        buffCmd = new byte[3];
                        buffCmd[0] = 27;
                        buffCmd[1] = 2;
                        buffCmd[2] = 13;
                        strPayload = new String(buffCmd, 0, 3);

                        Thread.sleep(delayMillis);
                        socket.sendLine(strPayload);

                        risposta = socket.readByteWise(3);

                        if ((risposta[0] == buffRisp[0] && (risposta[1] == buffRisp[1])) && (risposta[2] == buffRisp[2])) {
                        } else {
                            Log.e("clsPlatform", "Errore risposta comando INIZIO");
                            break;
                        }
                        // ready is set only after the start command was acknowledged.
                        ready = 1;
                        Thread.sleep(delayMillis);
                        if (preStatus1 > 0) {
                            handler.obtainMessage(19, 5, -1, "").sendToTarget();		//misura avviata
                            // After start, the platform sends three bytes. The ACK ends the
                            // analysis with status 1, a third byte of 8 carries the step time in
                            // tens of milliseconds (low byte first, so 50 and 0 give 500), and
                            // anything else sets status -16.
                            risposta = socket.readByteWise(3);
                            if (((risposta[0] == 27) && (risposta[1] == 6)) && (risposta[2] == 13)) {
                                Log.e("clsPlatform", "End Analysis");
                                status = 1;
                                break; //exit by the loop
                            } else if (risposta.length == 3 && (risposta[2] == 8)) {
                                // Low byte first, scaled by 10 into milliseconds.
                                stepTime = (int) ((risposta[0] + risposta[1] * 256) * 10);
                                Log.e("clsPlatform", "Received _msStepTime = " + stepTime);
                            } else {
                                Log.e("clsPlatform", "Errore lettura step ms -10");
                                status = -16;
                                break;
                            }

                            dataBuff = new byte[1];
                            dataBuff[0] = 17;
                            strPayload = new String(dataBuff, 0, 1);
                            socket.sendLine(strPayload);

                            // The 6-byte reply gives stepFrames big-endian from its first two
                            // bytes, so 0 and 20 give 20; a null or short reply sets status -32.
                            risposta = socket.readByteWise(6);
                            if (risposta == null) {
                                handler.obtainMessage(28, 5, -1, "").sendToTarget();		//errore dopo l'avvio misura
                                status = -32;
                                break;
                            }

                            if (risposta.length == 6) {
                                // Bytes four and six decide mirrored just below; the other bytes
                                // are not used.
                                stepFrames = (int) (risposta[0] * 256 + risposta[1]);

                                if (risposta[3] < risposta[5]) {
                                    mirrored = true;
                                } else {
                                    mirrored = false;
                                }
                                Log.e("clsPlatform", "Received _nStepFrames = " + stepFrames);
                            } else {
                                Log.e("clsPlatform", "Errore lettura step ms -10");
                                status = -32;
                                break;
                            }
                            // A step time of 10, that is a raw value of 1, with zero frames is
                            // reported as -128 rather than -32; otherwise the frame count must be
                            // from 1 to 1024.
                            if (stepTime == 10 && stepFrames == 0) {
                                status = -128;
                                break;
                            }
                            if (stepFrames <= 0 || stepFrames > 1024) {
                                status = -32;
                                break;
                            }

                            packetCount++;
                            Thread.sleep(100);

                            int newDataLength = 0;
                            int frameNumber = 0;

                            if (this.mode == MODE_SINGLE_THREAD) {
                                dataBuff = new byte[1];
                                dataBuff[0] = 17;
                                strPayload = new String(dataBuff, 0, 1);
                                socket.sendLine(strPayload);

                                // In single-thread mode the first packet length is read here,
                                // before the frame loop. Each later length is read right after the
                                // previous packet. No header counts the frames here, so each
                                // packet is taken as one frame.
                                frameNumber = 1;
                                risposta = socket.readByteWise(2);

                                if (risposta.length == 2) {
                                    newDataLength = (risposta[0] + risposta[1] * 256);
                                } else {
                                    newDataLength = 0;
                                }
                                // This second 17 follows the length read, matching single-thread
                                // mode, where the request goes out after each reception.
                                socket.sendLine(strPayload);
                            }

                            awaitingData = true;
                            //numero dei frame dello step già ricevuti
                            int receivedFrames = 0;


                            // Packets are read until the frames counted from their headers reach
                            // stepFrames. A packet whose frames fail the length check still adds
                            // its frameNumber, so a step can store fewer frames than stepFrames.
                            while (receivedFrames < stepFrames) {
                                if (this.mode == MODE_MULTI_THREAD) {
                                    dataBuff = new byte[1];
                                    dataBuff[0] = 17;
                                    strPayload = new String(dataBuff, 0, 1);
                                    socket.sendLine(strPayload);
                                    Log.e("clsPlatform", "Sent XON!");
                                    risposta[0] = 0;
                                    risposta[1] = 0;
                                    risposta[2] = 0;
                                    // The three-byte header is the length low byte, the length
                                    // high byte and the number of frames in the packet, so 30, 1
                                    // and 2 mean a 286-byte packet holding two frames.
                                    risposta = socket.readByteWise(3);
                                    if (risposta.length < 3) {
                                        status = -64;
                                        break;
                                    } else {
                                        newDataLength = risposta[0] + (risposta[1]) * 256;
                                        frameNumber = risposta[2];
                                        Log.e("clsPlatform", " BufferRisp[0]: " + risposta[0] + " BufferRisp[1]: " + risposta[1] + " BufferRisp[2]: " + risposta[2]);
                                    }
                                }
                                if (newDataLength > 0) {

                                    Log.e("clsPlatform", "reading:  " + newDataLength + " bytes!!!");
                                    Log.e("clsPlatform", "reading frame number:  " + frameNumber + " frames!!!");

                                    int[] output = null;
                                    output =socket.readByteWise(newDataLength);

                                    int maxFrameLimit = newDataLength;
                                    // In single-thread mode the length of the next packet is
                                    // requested right after this one is read. It is kept in
                                    // maxFrameLimit, stored with each frame, and becomes
                                    // newDataLength for the next pass; in multi-thread mode
                                    // maxFrameLimit is just this packet's length.
                                    if ((receivedFrames < stepFrames) && this.mode == MODE_SINGLE_THREAD) {
                                        dataBuff = new byte[1];
                                        dataBuff[0] = 17;
                                        strPayload = new String(dataBuff, 0, 1);
                                        socket.sendLine(strPayload);
                                        risposta = socket.readByteWise(2);
                                        if (risposta.length == 2) {
                                            maxFrameLimit = (risposta[0] + risposta[1] * 256);
                                        } else {
                                            Log.e("clsPlatform", "Error: number of byte frame equal to zero ");
                                            status = -64;
                                            break;
                                        }
                                        socket.sendLine(strPayload);
                                    }

                                    // In a multi-frame packet, frames are separated by the value
                                    // 250: each length counts the entries before a delimiter, and
                                    // the scan then steps past it. For a, b, c, 250, d, e, 250
                                    // with two frames, the lengths are 3 and 2. A header that
                                    // announces 0 frames makes the first index throw, and the
                                    // outer catch handles it.
                                    int pointLenght[] = new int[frameNumber];
                                    pointLenght[0] = 0;
                                    int indice = 0;

                                    if (frameNumber == 1) {
                                        pointLenght[0] = newDataLength;
                                    } else {
                                        //lunghezza di ogni frame, delimitato dal valore 250
                                        for (int i = 0; i < frameNumber; i++) {
                                            int l = 0;
                                            while (indice < output.length && output[indice] != 250) {
                                                indice++;
                                                l++;
                                            }
                                            pointLenght[i] = l;
                                            indice++;
                                        }
                                    }

                                    indice = 0;

                                    // indice walks through the packet one frame at a time, moving
                                    // past each frame and its delimiter at the end of each pass.
                                    for (int f = 0; f < frameNumber; f++) {    //in caso di più Frame nel pacchetto analizzo ogni singolo frame
                                        intensityValues = new double[width][height];
                                        pixelValues = new short[width][height];	//ridimensionamento array di pixel (evita colori residui)
                                        // frameTable is the array kept in the stored Chunk and
                                        // published as SharedBuffer.table, so a fresh one is
                                        // allocated for every frame.
                                        double[][] frameTable = new double[48][48];
                                        SharedBuffer.table = new double[width][height];

                                        // A frame that needs more entries than arrived, or a
                                        // packet under 5 bytes, stops parsing the rest of this
                                        // packet; its frames are still counted toward the step
                                        // below.
                                        if (output.length < pointLenght[f] + indice || newDataLength < 5 || output.length < newDataLength) {
                                            Log.e("clsPlatform", "Frame received error ");
                                            break;
                                        } else {
                                            // Triplets run from the frame start while j < start +
                                            // length - 8, and the corners follow at length - 5 to
                                            // length - 2 from the start. For a 14-entry frame at
                                            // the start of a packet, the triplets start at 0 and 3
                                            // and the corners are at 9 to 12.
                                            for (int j = indice; j < pointLenght[f] + indice - 8; j += 3) {
                                                pointX = (int) output[j];
                                                pointY = (int) output[j + 1];
                                                pointValue = (short) output[j + 2];
                                                // orientation is ignored here. When mirrored, both
                                                // axes flip as width - x and height - y, like case 2
                                                // of correctPoint; otherwise the 1-based value is
                                                // shifted to 0-based, like case 0.
                                                if (mirrored) {    //se l'orientamento è capovolto
                                                    pointY = height - pointY;
                                                    pointX = width - pointX;
                                                    if (debugEnabled) {
                                                        Log.e("clsPlatform", "After orientamento : X " + pointX + " , Y " + pointY + " , V " + pointValue);
                                                    }
                                                } else {
                                                    pointX--;		              //altrimenti rileva il cambiamento di scala tra fisico e grafico
                                                    pointY--;
                                                    if (debugEnabled) {
                                                        Log.e("clsPlatform", "inside else X " + pointX + " , Y " + pointY + " , V " + pointValue);
                                                    }
                                                }
                                                // Besides the grid size, the check covers the fixed
                                                // 48 by 48 frameTable and maxIntensity, so a
                                                // different width or height drops points instead of
                                                // indexing past those arrays.
                                                if (pointX < 0 || pointY < 0 || pointX >= width || pointY >= height
                                                        || pointX >= frameTable.length || pointY >= frameTable[pointX].length
                                                        || pointX >= maxIntensity.length || pointY >= maxIntensity[pointX].length) {
                                                    continue;
                                                }

                                                pixelValues[pointX][pointY] = pointValue;
                                                intensityValues[pointX][pointY] = calibration.computeCurveValue(serialNumber, pixelValues[pointX][pointY]);
                                                double value = intensityValues[pointX][pointY];

                                                // A cell of maxIntensity only ever grows, keeping
                                                // the largest calibrated value seen there.
                                                if (value > maxIntensity[pointX][pointY]) {
                                                    maxIntensity[pointX][pointY] = value;
                                                }
                                                frameTable[pointX][pointY] = intensityValues[pointX][pointY];
                                            }
                                            SharedBuffer.table = new double[width][height];
                                            SharedBuffer.table = frameTable;
                                            //corner del tracciamento in coda al pacchetto
                                            left = output[indice + pointLenght[f] - 5];
                                            top = output[indice + pointLenght[f] - 4];
                                            right = output[indice + pointLenght[f] - 3];
                                            bottom = output[indice + pointLenght[f] - 2];
                                            if (debugEnabled) {
                                                Log.e("clsPlatform", "L-T-R-B = " + left + " - " + top + " - " + right + " - " + bottom);
                                            }
                                            // Corners get the same flip or shift as the points,
                                            // but unlike the static path they are not clamped
                                            // first.
                                            if (mirrored) {    //se l'orientamento è capovolto
                                                left = width - left;
                                                top = height - top;
                                                right = width - right;
                                                bottom = height - bottom;
                                                if (debugEnabled) {
                                                    Log.e("clsPlatform", "L-T-R-B after orientamento= " + left + " - " + top + " - " + right + " - " + bottom);
                                                }
                                            } else {
                                                left--;		              //altrimenti rileva il cambiamento di scala tra fisico e grafico
                                                top--;
                                                right--;
                                                bottom--;
                                                if (debugEnabled) {
                                                    Log.e("clsPlatform", "L-T-R-B inside else = " + left + " - " + top + " - " + right + " - " + bottom);
                                                }
                                            }


                                            // Stored in the same order as its Bounds just below,
                                            // keeping the two vectors aligned.
                                            Chunk frame = new Chunk(frameTable, maxFrameLimit);

                                            frames.add(frame);

                                            Bounds point = new Bounds(left,top,right,bottom);
                                            points.add(point);

                                            // Like the Chunk, this records maxFrameLimit, so in
                                            // single-thread mode it holds the next packet's
                                            // announced length.
                                            lastFrameIndex = maxFrameLimit;

                                            SharedBuffer.count = left;
                                            SharedBuffer.limit = right;
                                            SharedBuffer.mode = bottom;
                                            SharedBuffer.offset = top;

                                            // Message 23 carries the step index acquisitionCount,
                                            // not a frame count, while message 53 carries the
                                            // frames stored so far in this step together with
                                            // stepFrames.
                                            handler.obtainMessage(23, acquisitionCount, -1, "").sendToTarget();		//dato corrente memorizzato
                                            acquiredCount++;

                                            packetIndex++;
                                            handler.obtainMessage(53, packetIndex, stepFrames).sendToTarget();		//numero frame ricevuti nello step

                                            Log.e("clsPlatform", "Arrived new frame!!! ");
                                        }
                                        indice = indice + pointLenght[f] + 1;
                                    }
                                    receivedFrames = receivedFrames + frameNumber;
                                    Log.e("clsPlatform","Totale Frame received "+receivedFrames+" Frame packet = "+frameNumber);
                                    // In single-thread mode this carries the next packet's
                                    // announced length into the next pass, where a 0 ends the step
                                    // with status -128.
                                    newDataLength = maxFrameLimit;
                                } else {
                                    Log.e("clsPlatform", "Frame received error, 0 byte frame ");
                                    status = -128;
                                    break;
                                }
                            }

                            // acquisitionCount rises once per step and later becomes validSteps;
                            // message 22 sends the total number of frames for a redraw.
                            acquisitionCount++;
                            handler.obtainMessage(25, acquisitionCount, -1, "").sendToTarget();		//step concluso
                            handler.obtainMessage(22, acquiredCount, 0, "").sendToTarget();//aggiornamento grafico
                            packetIndex=0;
                        } else {
                            Log.e("clsPlatform", "Error after Dynamic Activation procedur -8");
                            status = -8;
                            break;
                        }

                        // This is the only place stopRequested is checked, after a full step, so a
                        // stop can wait for a whole step of frames to arrive.
                        if (stopRequested) {
                            break;
                        }
                    }
                    if(status<0){String message;
                        message = "Error in dynamic acquisition and of the loop";
                        Log.e("clsPlatform", message + " " + status);
                    }
                    totalSteps = packetCount;
                    validSteps = acquisitionCount;
                    clock.setToNow();
                    endTime = clock.format("%H:%M:%S");
                    // The end message and the disconnect happen only when the first drain loop did
                    // not fail, or in the catch after an exception.
                    uiHandler.obtainMessage(20, 0, 0, "").sendToTarget(); //comunica la fine dell'acquisizione

                    if (socket.disconnect()) {
                        Log.d("clsPlatform", "Socket close correctly");
                    }
                }else{
                    String message;
                    message = "Error in the first loop";
                    Log.e("clsPlatform", message + " " + status);
                }
            } catch (Exception e) {
                // An exception, such as a reply shorter than the indexes read, ends the thread
                // here with message 20 and a disconnect, and leaves status, the step totals and
                // endTime unset.
                Log.e("clsPlatform", "Crash in dynamic Acquisition " + e);
                uiHandler.obtainMessage(20, 0, 0, "").sendToTarget(); //comunica la fine dell'acquisizione
                socket.disconnect();
            }
        }
    }
}
