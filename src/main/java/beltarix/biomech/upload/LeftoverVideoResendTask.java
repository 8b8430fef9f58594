package beltarix.biomech.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Sends again the treadmill videos queued as runs of two fields: the video's path and its name.
 */
public class LeftoverVideoResendTask extends AsyncTask<URL, Integer, Long> {

    private Context context;
    private String queue;

    public LeftoverVideoResendTask(Context context, String queue) {
        this.context = context;
        this.queue = queue;
    }

    @Override
    protected Long doInBackground(URL... url) {
        for (String run : queue.split("RUNSPLITTER")) {
            String[] params = run.split("PARAMSPLITTER");
            // A run with an empty name loses it in split and is skipped, like a run with one
            // field.
            if (params.length < 2)
                continue;
            // The queue holds path then name; ExamRecord gets them the other way round, name
            // first.
            new UploadVideoTask(new ExamRecord(params[1], params[0]), new UploadQueue(context)).execute();
        }
        return null;
    }
}
