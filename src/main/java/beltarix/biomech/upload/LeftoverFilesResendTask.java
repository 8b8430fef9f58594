package beltarix.biomech.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Sends again the result files queued as runs of 15 fields (UploadQueue.sessionToString's order),
 * whichever patient is selected now; a run that fails again is queued once more by UploadQueue.
 */
public class LeftoverFilesResendTask extends AsyncTask<URL, Integer, Long> {

    private String queue;
    private Context context;

    public LeftoverFilesResendTask(String queue, Context context) {
        this.queue = queue;
        this.context = context;
    }

    @Override
    protected Long doInBackground(URL... url) {
        // An empty queue gives one empty run, which fails the length check and is skipped.
        for (String run : queue.split("RUNSPLITTER")) {
            String[] params = run.split("PARAMSPLITTER");
            // A run with fewer than 15 fields is dropped, not queued again. Fields after the
            // fifteenth are ignored.
            if (params.length < 15)
                continue;
            // The frame count only tells a recalculation (3) apart, which a queued run never is.
            ExamRecord record = new ExamRecord(params[0], params[1], params[2], params[3], params[4], params[5],
                    params[9], params[10], params[11], params[12], params[13], params[14], "resend", 0);
            // Fields 6 to 8 are not constructor arguments, so they are set after the record is
            // built.
            record.serialNumber = params[6];
            record.model = params[7];
            record.osVersion = params[8];
            // Each run gets its own task and queue listener, so runs succeed or fail
            // independently.
            new FileUploadTask(record, new UploadQueue(context, record)).execute();
        }
        return null;
    }
}
