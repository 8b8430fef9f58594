/*
 * Downloads one URL into a file in app storage on a background thread. Any exception is logged,
 * the file name is added to AppState's messages, message 12 with arg1 36 goes to
 * BluetoothState.uiHandler, and the exception text becomes the result shown in an error toast. On
 * success a toast is shown, and only the last task of a batch, where index + 1 equals total, sends
 * message 14 with arg1 36.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the first URL argument into the given directory under fileName, holding a
 * partial wake lock from onPreExecute to onPostExecute or onCancelled. index and total identify this download
 * within a batch.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock wakeLock;
    private String fileName;
    private String directory;
    private int index;
    private int total;
    /**
     * Message codes sent to BluetoothState.uiHandler: 14 when the whole batch is done, 12 when
     * this download throws.
     */
    final int successWhat = 14;
    final int errorWhat = 12;

    public DownloadTask(Context context, String fileName, String directory, int index, int total) {
        this.context = context;
        this.fileName = fileName;
        this.directory = directory;
        this.index = index;
        this.total = total;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument passed to execute is used.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.addRequestProperty("User-Agent","Mozilla/4.0");
            connection.connect();

            // a response other than HTTP 200 OK is only logged; its error body is still written to the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Server returned HTTP ", "Code: " + connection.getResponseCode()
                        + " ResponseMSg: " + connection.getResponseMessage());
            }

            // Returns -1 when the server sends no length, and then progress is never published.
            int fileLength = connection.getContentLength();

            // The directory string is appended directly to the storage root, so it needs its own
            // leading separator.
            File dir = new StorageDirectories().ensureDirectory(directory);
            Log.e("Dir ", "" + dir);

            input = connection.getInputStream();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.e("Input st: ", "" + input);
                File fi = new File(dir, fileName);
                output = new FileOutputStream(fi);

                byte data[] = new byte[4096];
                // This local total counts bytes and hides the field total, which still holds the
                // batch size used in onPostExecute.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        // The finally block still closes the streams and disconnects; AsyncTask
                        // then calls onCancelled instead of onPostExecute, and any bytes already
                        // written stay in the file.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } else {
                input = connection.getErrorStream();
                Log.e("Input st: ", "" + input);
                File fi = new File(dir, fileName);
                output = new FileOutputStream(fi);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            }
        } catch (Exception e) {
            Log.e("Catch download file: ", e.toString());
            AppState.addMessage(fileName);
            BluetoothState.uiHandler.obtainMessage(errorWhat, 36, -1, "").sendToTarget();
            // A non-null result is what onPostExecute treats as failure.
            return e.toString();
        } finally {
            // Runs on success, on cancellation and after the catch, so the file and connection are
            // closed in every case.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                Log.e("fi2: ", ignored.toString());
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // The lock is always acquired in onPreExecute, so it is non-null here.
        wakeLock.release();
        if (result != null)
            Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
            // Example: with total 3, only the task with index 2 reports completion of the batch;
            // the others only show a toast.
            if (index + 1 == total)
                BluetoothState.uiHandler.obtainMessage(successWhat, 36, -1, "").sendToTarget();
        }
    }

    @Override
    protected void onCancelled(String result) {
        // Checks both null and isHeld before releasing, unlike onPostExecute.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress values are published but not displayed.
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // keep the CPU awake during the download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The class name serves as the wake lock tag shown in system diagnostics.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                DownloadTask.class.getName());
        wakeLock.acquire();
    }
}
