/*
 * Records one walk session's raw accelerometer and gyroscope samples into a tab-separated text
 * file and, once finished, hands that file to UploadQueue as an original-signal upload. The
 * constructor opens the file and writes a header line and a column line. writeSample then appends
 * one row per call, and finishWriting closes the streams and queues or starts the upload. Calls
 * must follow that order, because all three share the writer field.
 */
package beltarix.biomech.upload;

import app.ecg.analysis.BandFilterOutputs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.Walk.GaitReport;

public class WalkDataWriter {

    /**
     * Scratch buffer, rebuilt from empty before each append.
     */
    private String line = "";
    private OutputStreamWriter writer;
    private FileOutputStream stream;
    private File file;
    Context context;
    String sessionId;
    String startTime;


    /**
     * Only exam 0 opens a file. For any other value writer stays null, so the column line below
     * and every writeSample call depend on exam being 0.
     */
    public WalkDataWriter(int exam, String version, Context context, int sessionId) {
        this.context = context;

        this.sessionId = String.valueOf(sessionId);

        // version must be a numeric string and is divided by 100; for example, "250" gives 2.5,
        // written as "2.5". A non-numeric version throws NumberFormatException before any file is
        // opened.
        Double protocolVersion = (Double.valueOf(version))/100;
        String protocolVersionS = String.valueOf(protocolVersion);

        if (exam == 0) {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss", Locale.getDefault());
                startTime = sdf.format(cal.getTime());

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String newDatetime = sdf1.format(cal.getTime());

                StorageDirectories storageDirectories = new StorageDirectories();
                File fileOldpath = storageDirectories.ensureDirectory(storageDirectories.getWalkL5Directory());

                Time mTime = new Time();
                mTime.setToNow();

                String mDateTime = mTime.format("%Y.%m.%d %H.%M.%S");
                String mDateTimeF = mTime.format("%Y-%m-%d %H.%M.%S");
                // Both patterns put their single space at the same index. The index found in the
                // dotted form therefore splits the dashed form into its date part and its H.M.S
                // time part.
                String mDate = mDateTimeF.substring(0, mDateTime.indexOf(' '));
                String mTime_1 = mDateTimeF.substring(mDateTime.indexOf(' ') + 1);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The dotted timestamp is stored under walkDateTime, and the same value begins the
                // header line.
                prefs.edit().putString("walkDateTime", mDateTime).apply();

                // Name pattern: Walk_Original_Signal <Y-m-d> <H.M.S> <sessionId>.txt. The same
                // string is assigned to GaitReport.sectionTitle.
                String str = "Walk_Original_Signal " + mDate + " " + mTime_1 + " " + sessionId + ".txt";
                GaitReport.sectionTitle = str;
                file = new File(fileOldpath, str);
                // Opened in append mode, so a file that already has this name gains lines instead
                // of being replaced.
                stream = new FileOutputStream(file, true);
                writer = new OutputStreamWriter(stream);
                line = "";

                // Header fields are joined by |, as in "<timestamp>|Frequency = ...|Sens Acc =
                // ...|Sens Gyro = ...|Sensor Version = 2.5". The values are read from
                // BandFilterOutputs at this moment.
                line = mDateTime;
                line += "|";
                line += "Frequency = " + BandFilterOutputs.sampleRate;
                line += "|";
                line += "Sens Acc = " + BandFilterOutputs.accelRangeSetting;
                line += "|";
                line += "Sens Gyro = " + BandFilterOutputs.gyroRangeSetting;
                line += "|";
                line += "Sensor Version = " + protocolVersionS;
                line += "\n";
                writer.append(line);

            } catch (IOException e) {
                Log.e("ORIGINAL_DATA_WRITING", e.toString());
                e.printStackTrace();
            }
        }

        try {
            // Nine tab-separated column names. writeSample emits its values in this same order.
            line = "";
            line += "AccX";
            line += "\t";
            line += "AccY";
            line += "\t";
            line += "AccZ";
            line += "\t";
            line += "MagX";
            line += "\t";
            line += "MagY";
            line += "\t";
            line += "MagZ";
            line += "\t";
            line += "GyroX";
            line += "\t";
            line += "GyroY";
            line += "\t";
            line += "GyroZ";
            line += "\n";

            Log.e("originalString: ", line);

            writer.append(line);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    public void finishWriting() {

        try{
            // Closing first makes the file complete before it is handed to the uploader. Any
            // exception, a null writer included, is logged and skips the upload.
            writer.close();
            stream.close();

            FileUpload fileValues = new FileUpload(
                    sessionId,
                    "walk",
                    file.getAbsolutePath(),
                    file.getName(),
                    "/WalkL5");

            // The one-argument UploadQueue is enough here, because uploadOriginal takes all its
            // data from fileValues rather than from a session.
            new UploadQueue(context).uploadOriginal(fileValues);
        }
        catch(Exception e){

            Log.e("OriginalDataWriting", "stopWritting_crash: "+ e.toString());
        }
    }


    // Magnetometer columns are always written as 0.
    public void writeSample(Float accX, Float accY, Float accZ, Float gyroX, Float gyroY, Float gyroZ) {
        try {


            line = "";
            // Each Float is concatenated through its string form, so a null value is written as
            // "null". If the append fails, this row is lost but later rows still append.
            line += accX;
            line += "\t";
            line += accY;
            line += "\t";
            line += accZ;
            line += "\t";
            line += String.valueOf(0);
            line += "\t";
            line += String.valueOf(0);
            line += "\t";
            line += String.valueOf(0);
            line += "\t";
            line += gyroX;
            line += "\t";
            line += gyroY;
            line += "\t";
            line += gyroZ;
            line += "\n";

            writer.append(line);

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }


}
