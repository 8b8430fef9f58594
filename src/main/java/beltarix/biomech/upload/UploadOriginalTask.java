/*
 * Sends one file to the server as a multipart POST on a background thread, and deletes the local
 * copy once the server's reply has been read. The path, upload name and folder come from the
 * request object given to the constructor. doInBackground ignores its URL arguments and calls
 * uploadFile. On most failures, notifyFailure hands the request back to the listener through
 * saveOriginal so it can be kept for a later try.
 */
package beltarix.biomech.upload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import beltarix.biomech.Utility.FileDeleter;

public class UploadOriginalTask extends AsyncTask<java.net.URL, Integer, Long> {

    private UploadTarget listener;
    private FileUpload request;

    private String filePath;
    private String uploadName;
    private String uploadTag;

    UploadOriginalTask(FileUpload request, UploadTarget listener) {
        this.listener = listener;
        this.request = request;
        filePath = request.filePath;
        uploadName = request.fileName;
        uploadTag = request.folder;
    }


    private void uploadFile(String filepath) {
        HttpURLConnection outputStream;
        try {

            String Tag = "DebugDebug";
            FileInputStream FIS = new FileInputStream(new File(filepath));

            String urlString = "https://www.server.example/api/upload_original.php";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The boundary in the header must match the markers written around the file part: the
            // body opens with "--*****" and closes with "--*****--".
            String boundary = "*****";
            int bufferSize, bytesRead, bytesAvailable;
            byte[] buffer;
            int maxBufferSize = 1 * 1024 * 1024;
            URL url = new URL(urlString);
            outputStream = (HttpURLConnection) url.openConnection();
            outputStream.setDoInput(true);
            outputStream.setDoOutput(true);
            outputStream.setUseCaches(false);
            outputStream.setRequestMethod("POST");
            outputStream.setRequestProperty("Connection", "Keep-Alive");
            outputStream.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary="
                            + boundary);
            DataOutputStream output = new DataOutputStream(
                    outputStream.getOutputStream());
            output.writeBytes(twoHyphens + boundary + lineEnd);
            // The part's filename is the full local path, not uploadName.
            output.writeBytes("Content-Disposition: form-data; " + "name=" + "\"" + "uploadedfile" + "\"" + ";" + "filename=" + "\"" + filepath + "\"" + lineEnd);
            output.writeBytes(lineEnd);


            // Chunk sizes follow available(), capped at 1 MiB. A 2.5 MiB file is sent as 1 MiB, 1
            // MiB and 0.5 MiB; after that available() is 0, read asks for 0 bytes and returns 0,
            // and the loop ends. An empty file sends only the part headers and the closing
            // boundary.
            bytesAvailable = FIS.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = FIS.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                output.write(buffer, 0, bufferSize);
                bytesAvailable = FIS.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = FIS.read(buffer, 0, bufferSize);
            }
            output.writeBytes(lineEnd);
            output.writeBytes(twoHyphens + boundary + twoHyphens
                    + lineEnd);

            Log.e ( Tag,"File is written");
            FIS.close();
            output.flush();
            output.close();
        } catch (FileNotFoundException FNFE) {
            // A missing file is only logged. The listener is not told, so the request is not
            // returned.
            Log.e("NotFoundOriginal", FNFE.toString());
            FNFE.printStackTrace();
            return;
        } catch (MalformedURLException MURLE) {
            notifyFailure();
            Log.e("MalformedOriginal", MURLE.toString());
            MURLE.printStackTrace();
            return;
        } catch (ProtocolException PE) {
            notifyFailure();
            Log.e("ProtocolOriginal", PE.toString());
            PE.printStackTrace();
            return;
        } catch (IOException IOE) {
            notifyFailure();
            Log.e("IOOriginal", IOE.toString());
            IOE.printStackTrace();
            return;
        }
        // read the server reply, then delete the uploaded file
        try {
            // getInputStream waits for the response and throws IOException for an error status, so
            // a 4xx or 5xx reply lands in the catch below.
            DataInputStream DTS = new DataInputStream(outputStream.getInputStream());
            Log.e("DTS: ", "" + DTS.readLine());
            DTS.close();
            FileDeleter deleter = new FileDeleter();
            // The file is deleted by folder and upload name, and only after a reply line was read.
            deleter.deleteFile(uploadTag, uploadName, "");
        } catch (IOException IOE) {
            // If reading the reply fails, the file is kept and the request goes back to the listener.
            notifyFailure();
            Log.e("SendOriginal ", "" + "DTSE: " + IOE.toString());
        }
    }

    private void notifyFailure() {
        // Passes the same request object back, so the listener receives the same path, name and
        // folder.
        listener.saveOriginal(request);
    }

    @Override
    protected Long doInBackground(URL... url) {
        uploadFile(filePath);
        // The result carries no status; the outcome is reported only through the listener.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
