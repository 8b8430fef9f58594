/*
 * Replays recorded pressure frames from SampleStats.records one at a time. Each valid frame is
 * interpolated onto a 12-cell grid for the left matrix and the left readouts, and any other frame
 * goes to the right side. refreshChart plots both sides' per-frame averages as two lines and sets
 * frameCount, which showFrame uses to wrap at the last frame. Manual steps and timed playback
 * share frameNumber, direction and advancedPastZero and all end in showFrame. Playback is a
 * self-reposting runnable on a Handler that fires every 200 ms.
 */
package beltarix.biomech.Model.copcurve;

import android.graphics.Color;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SampleBatch;
import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;

public class PressureReplayPresenter extends CopCurvePresenter {
    private Vector<Float> leftVector = new Vector<Float>();
    private Vector<Float> rightVector = new Vector<Float>();
    /**
     * Set to "forward" or "backward" before each showFrame call; showFrame does not step for any
     * other value.
     */
    private String direction = "";
    /**
     * Set only by refreshChart, so refreshChart should run before stepping or playback.
     */
    private int frameCount = 0;

    /**
     * Surface values from the latest frame on each side; each side's percentage is computed
     * against both, so one side's share uses the other side's last value.
     */
    private double leftTotalPres = 0;
    private double rightTotalPres = 0;

    /**
     * Kept as a float because it is used both as an int index into records and as the chart
     * highlight's x value.
     */
    private float frameNumber = 0;
    /**
     * Set when a forward step shows frame 0 and moves to 1 in advance, so the next forward step
     * does not skip frame 1.
     */
    private boolean advancedPastZero = false;

    private Runnable runnable;

    private final MatrixViewHolder views;
    private final Handler handler2;

    public PressureReplayPresenter(MatrixViewHolder view) {
        super(view);
        this.views = view;
        handler2 = new Handler();
        // Sets the shared WifiConnector.isBusy flag to true as soon as the presenter is created.
        WifiConnector.isBusy = true;
    }

    private void updateLeftDisplay(Vector<double[]> data) {

        // The summary's indices 0, 1 and 2 are shown as maximum, average and surface.
        double[] dataToDisplay = SampleStats.summarizeSamples(data);

        views.maxLeftValue.setText(views.context.getString(R.string.kpa_format, String.valueOf(roundTwoDecimals(dataToDisplay[0])), "KpA"));
        views.avgLeftValue.setText(views.context.getString(R.string.kpa_format, String.valueOf(roundTwoDecimals(dataToDisplay[1])), "KpA"));
        views.surfLeftValue.setText(views.context.getString(R.string.cm_square_format, String.valueOf(roundTwoDecimals(dataToDisplay[2]))));

        leftTotalPres = dataToDisplay[2];

        // For example, a left total of 30 and a right total of 10 give 30 / 40 * 100 = 75.
        double percentageLeft = leftTotalPres / (leftTotalPres + rightTotalPres) * 100;

        views.leftPercentText.setText(String.valueOf(roundTwoDecimals(percentageLeft)));

        // The bar height is the share of the left bar's full height. For example, a share of 75%
        // with a leftBarHeight of 200 gives a height of 150.
        double maxPossibleHeight = SessionState.leftBarHeight;
        double percentageHeight = percentageLeft / 100;

        // The RelativeLayout params only carry the width and height into the LinearLayout params;
        // the cast truncates, so 150.7 becomes 150.
        views.leftRedBar.setLayoutParams(
                new LinearLayout.LayoutParams(
                        new RelativeLayout.LayoutParams(
                                views.rightBlueBar.getWidth(),
                                (int) (float) (percentageHeight * maxPossibleHeight))));

    }

    private void updateRightDisplay(Vector<double[]> data) {

        double[] dataToDisplay = SampleStats.summarizeSamples(data);

        views.maxRightValue.setText(views.context.getString(R.string.kpa_format, String.valueOf(roundTwoDecimals(dataToDisplay[0])), "KpA"));
        views.avgRightValue.setText(views.context.getString(R.string.kpa_format, String.valueOf(roundTwoDecimals(dataToDisplay[1])), "KpA"));
        views.surfRightValue.setText(views.context.getString(R.string.cm_square_format, String.valueOf(roundTwoDecimals(dataToDisplay[2]))));

        rightTotalPres = dataToDisplay[2];

        double percentageRight = rightTotalPres / (leftTotalPres + rightTotalPres) * 100;

        views.rightPercentText.setText(String.valueOf(roundTwoDecimals(percentageRight)));

        double maxPossibleHeight = SessionState.leftBarHeight;
        double percentageHeight = percentageRight / 100;

        views.rightBlueBar.setLayoutParams(
                new LinearLayout.LayoutParams(
                        new RelativeLayout.LayoutParams(
                                views.rightBlueBar.getWidth(),
                                (int) (float) (percentageHeight * maxPossibleHeight))));

    }

    /**
     * Sums rowCount rows of columnCount values each from the vector and divides by how many were
     * read, so 2 rows of 3 columns give the mean of 6 values.
     */
    private double averageOf(Vector<double[]> list) {
        double avg = 0;
        double count = 0;

        for (int t = 0; t < SampleStats.rowCount; t++) {
            for (int i = 0; i < SampleStats.columnCount; i++) {
                double val = list.elementAt(t)[i];

                avg += val;
                count++;
            }
        }

        return avg / count;
    }

    private void stopPlayback() {
        // With runnable set to null, a run already in progress fails its runnable == this check
        // and does not post itself again.
        handler2.removeCallbacks(runnable);
        runnable = null;
    }

    private void cancelScheduledPlayback() {
        // Unlike stopPlayback, this keeps runnable, so a run already in progress still posts
        // itself again.
        handler2.removeCallbacks(runnable);
    }

    private void showFrame() {

        // On the last frame playback stops and the index wraps to 0. With frameCount 5, frame 4
        // leads here and frame 0 is shown next with no step.
        if (((int) frameNumber) == (frameCount - 1)) {
            stopPlayback();
            frameNumber = 0;
        }

        // step in the current direction, unless at the first frame
        if (frameNumber != 0) {
            if (direction.equals("backward")) {
                frameNumber = frameNumber - 1;
            } else if (direction.equals("forward") && !advancedPastZero) {
                frameNumber = frameNumber + 1;
            }
        }
        // Cleared after a single use, so only the forward step right after frame 0 is held back.
        advancedPastZero = false;

        // Only valid frames go to the left side; every other frame is drawn on the right, matching
        // the split in refreshChart.
        if (SampleStats.records.elementAt((int) frameNumber).valid) {
            double[][] sampleArray = graphBuilder.interpolateVector(SampleStats.records.elementAt((int) frameNumber).samples, 12);
            views.leftMatrix.setMatrix(sampleArray, 12);
            updateLeftDisplay(SampleStats.records.elementAt((int) frameNumber).samples);
        } else {
            double[][] sampleArray = graphBuilder.interpolateVector(SampleStats.records.elementAt((int) frameNumber).samples, 12);
            views.rightMatrix.setMatrix(sampleArray, 12);
            updateRightDisplay(SampleStats.records.elementAt((int) frameNumber).samples);
        }

        // Highlights the current frame on data set 0; the false argument leaves the chart's
        // selection listener uncalled.
        Highlight entry = new Highlight(frameNumber, frameNumber, 0);
        views.chart.highlightValue(entry, false);

        // A forward step from frame 0 first shows frame 0 itself and only then advances, so the
        // next forward step shows frame 1 without stepping again.
        if (frameNumber == 0 && direction.equals("forward")) {
            frameNumber = frameNumber + 1;
            advancedPastZero = true;
        }
    }

    public void stepForward() {
        direction = "forward";
        showFrame();
    }

    public void stepBackward() {
        direction = "backward";
        showFrame();
    }

    /**
     * Each call builds a new runnable and posts it. Any earlier scheduled runnable is removed
     * first, so only one runs at a time.
     */
    public void startPlayback() {
        // Removes the previous runnable before replacing it; once the field changes, the old
        // instance no longer matches runnable == this.
        handler2.removeCallbacks(runnable);
        // advances one frame every 200 ms
        runnable = new Runnable() {
            @Override
            public void run() {
                direction = "forward";
                showFrame();
                // The runnable posts itself again after each frame, so playback continues until
                // playback is stopped or restarted.
                if (runnable == this) {
                    handler2.postDelayed(this, 200);
                }
            }
        };

        handler2.postDelayed(runnable, 200);
    }

    public void refreshChart() {

        // With no records the previous series are kept and redrawn, and frameCount becomes 0.
        if (SampleStats.records.size() > 0) {
            leftVector = new Vector<Float>();
            rightVector = new Vector<Float>();

            // Each record adds one point to both series, so the series stay the same length as
            // records. The side a record does not belong to repeats its last value, or 0 if it has
            // none. For example, valid, invalid, valid records with averages 5, 3, 7 give left 5,
            // 5, 7 and right 0, 3, 3.
            for (SampleBatch batch : SampleStats.records) {
                if (!batch.valid) {
                    rightVector.add((float) averageOf(batch.samples));

                    if (leftVector.size() <= 0) {
                        leftVector.add(0.0f);
                    } else {
                        leftVector.add(leftVector.elementAt(leftVector.size() - 1));
                    }
                } else {
                    leftVector.add((float) averageOf(batch.samples));

                    if (rightVector.size() <= 0) {
                        rightVector.add(0.0f);
                    } else {
                        rightVector.add(rightVector.elementAt(rightVector.size() - 1));
                    }
                }
            }
        }

        List<Entry> v1e1 = new ArrayList<>();
        List<Entry> v1b1 = new ArrayList<>();

        int v1size = leftVector.size();
        int v2size = rightVector.size();

        // The x value of each entry is its record index, the same value showFrame passes to
        // Highlight.
        for (int i = 0; i < v1size; i++) {
            float val1 = leftVector.elementAt(i);

            Entry j = new Entry(i, val1);
            v1e1.add(j);
        }

        String[] labels = new String[v2size];

        for (int i = 0; i < v2size; i++) {

            float val2 = rightVector.elementAt(i);

            Entry b1 = new Entry(i, val2);
            v1b1.add(b1);

            labels[i] = String.valueOf(i);
        }

        // Red is the left series and blue the right, matching the leftRedBar and rightBlueBar
        // views.
        LineDataSet v1DataSet1 = new LineDataSet(v1e1, "Left");
        v1DataSet1.setColor(Color.RED);
        v1DataSet1.setDrawCircles(false);


        LineDataSet v1DataSet2 = new LineDataSet(v1b1, "Right");
        v1DataSet2.setColor(Color.BLUE);
        v1DataSet2.setDrawCircles(false);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(v1DataSet1);
        dataSets.add(v1DataSet2);

        LineData data = new LineData(dataSets);

        views.chart.setData(data);

        views.chart.getLegend().setTextColor(views.context.getResources().getColor(R.color.white));

        views.chart.getXAxis().setTextColor(views.context.getResources().getColor(R.color.white));

        views.chart.getAxisLeft().setTextColor(views.context.getResources().getColor(R.color.white));

        views.chart.getAxisRight().setTextColor(views.context.getResources().getColor(R.color.white));

        views.chart.invalidate();

        // Frames are counted from records, not from the series, so showFrame wraps at the last
        // record.
        frameCount = SampleStats.records.size();
    }

    public void pausePlayback() {
        // Pausing keeps frameNumber and direction, so the next startPlayback continues from the
        // current frame.
        cancelScheduledPlayback();
    }
}
