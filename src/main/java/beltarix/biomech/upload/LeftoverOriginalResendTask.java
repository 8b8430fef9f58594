package beltarix.biomech.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Sends again the raw signal files queued as runs of 5 fields: session id, test type, path, name,
 * folder.
 */
public class LeftoverOriginalResendTask extends AsyncTask<URL, Integer, Long> {

    private String queue;
    private Context context;

    public LeftoverOriginalResendTask(String queue, Context context) {
        this.queue = queue;
        this.context = context;
    }

    /**
     * Runs every queued original upload; url is not read and the result is always null.
     */
    @Override
    protected Long doInBackground(URL... url) {
        // An empty queue splits into one empty run, which the length check skips.
        for (String run : queue.split("RUNSPLITTER")) {
            String[] params = run.split("PARAMSPLITTER");
            // String.split drops trailing empty strings, so a run with an empty folder has fewer
            // than 5 fields and is skipped too.
            if (params.length < 5)
                continue;
            FileUpload fileUpload = new FileUpload(params[0], params[1], params[2], params[3], params[4]);
            new UploadOriginalTask(fileUpload, new UploadQueue(context)).execute();
        }
        return null;
    }
}
