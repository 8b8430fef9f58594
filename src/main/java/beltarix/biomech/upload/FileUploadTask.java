package beltarix.biomech.upload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;

/**
 * Posts an exam's result file (its local path is the record's patientName) as multipart form data,
 * like UploadOriginalTask. Once the server has replied the analysis row follows; on a connection
 * failure the record goes back to the listener's queue. The screens waiting on
 * WifiConnector.platformHandler hear 0 (sent) or 1 (no connection).
 */
public class FileUploadTask extends AsyncTask<URL, Integer, Long> {

    private ExamRecord record;
    private UploadTarget listener;

    FileUploadTask(ExamRecord record, UploadTarget listener) {
        this.record = record;
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(URL... url) {
        try {
            FileInputStream FIS = new FileInputStream(record.filePath);
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.server.example/api/upload_file.php").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // This boundary must match the "--*****" lines written below, so changing one means
            // changing both.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            // The form's file name is the full local path.
            output.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"" + record.filePath + "\"\r\n\r\n");
            byte[] buffer = new byte[1024 * 1024];
            int bytesRead;
            // read returns -1 at the end of the file, which stops the copy.
            while ((bytesRead = FIS.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.writeBytes("\r\n--*****--\r\n");
            FIS.close();
            output.close();
            // Reading the reply waits for the server. Only its first line is logged.
            Log.e("DTS: ", "" + new DataInputStream(connection.getInputStream()).readLine());
            return 0L;
        } catch (FileNotFoundException FNFE) {
            // As for the raw signal, a missing file is only logged and not queued again.
            Log.e("NotFoundFile", FNFE.toString());
            // A null result makes onPostExecute do nothing: no analysis row, no requeue and no
            // message.
            return null;
        } catch (IOException IOE) {
            Log.e("SendFiles", IOE.toString());
            // Any other I/O failure, including having no network, counts as no connection.
            return 1L;
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result == null)
            return;
        // 0 submits the analysis row and 1 queues the record again. The same value is sent as the
        // message code.
        if (result == 0)
            listener.submitAnalysis(record.protocol);
        else
            listener.saveFiles();
        if (WifiConnector.platformHandler != null)
            WifiConnector.platformHandler.sendEmptyMessage(result.intValue());
    }
}
