/*
 * Posts an exam's video file to the server as multipart form data in the background, using the
 * videoPath of the ExamRecord given to the constructor. If writing the body or reading the reply
 * throws, the record goes back to the listener through saveVideo. On success, only the reply's
 * first line is logged and the local file is kept.
 */
package beltarix.biomech.upload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadVideoTask extends AsyncTask<java.net.URL, Integer, Long> {

    private String filePath;
    private UploadTarget listener;
    private ExamRecord request;

    UploadVideoTask(ExamRecord request, UploadTarget listener) {
        this.listener = listener;
        // The path is copied once, so later changes to the record do not change what is uploaded.
        filePath = request.videoPath;
        this.request = request;
    }

    private void uploadVideo(String filepath) {
        HttpURLConnection outputStream;
        try {
            String Tag = "DebugSendFiles";
            FileInputStream FIS = new FileInputStream(new File(filepath));

            String urlString = "https://www.server.example/api/upload_tapis_video.php";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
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
            // Same layout as UploadOriginalTask: a single part named "uploadedfile", whose
            // filename is the full local path, between "--*****" markers.
            output.writeBytes("Content-Disposition: form-data; " + "name=" + "\"" + "uploadedfile" + "\"" + ";" + "filename=" + "\"" + filepath + "\"" + lineEnd);
            output.writeBytes(lineEnd);
            // Reads follow available(), capped at 1 MiB per chunk. For example, a 1.5 MiB video
            // goes out as 1 MiB then 0.5 MiB, and a read of 0 bytes ends the loop.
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

            Log.e(Tag, "File  is written");
            FIS.close();

            output.flush();
            output.close();
        } catch (IOException IOE) {
            Log.e("SendVideo", "IOException: " + IOE.toString());
            listener.saveVideo(request);
            return;
        }

        // only log the server reply; a failure here returns the record for a later retry
        try {
            // getInputStream blocks for the response and throws for an error status, so such a
            // reply also sends the record back.
            DataInputStream DTS = new DataInputStream(outputStream.getInputStream());
            Log.e("DTS: ", "" + DTS.readLine());
        } catch (Exception IOE) {
            Log.e("DTSE: ", IOE.toString());
            listener.saveVideo(request);
            return;
        }

    }

    @Override
    protected Long doInBackground(URL... url) {
        uploadVideo(filePath);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
