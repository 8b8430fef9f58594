/*
 * Android fragment that shows one treadmill run: gait totals, a force line chart, a draggable
 * pressure color pointer and timed playback. onCreateView builds a MainPresenter with this
 * fragment as its listener. When the intent extra tapis_from_live is false, it also connects the
 * presenter to a protocol Handler using the first history entry. View binding waits for a view
 * post plus 50 ms, and the pointer is centered 70 ms after binding. The presenter reports back
 * through the GaitResultListener callbacks, which write into the bound views, so those callbacks
 * must not come before bindViews has run. The calibration table and its flag are shared through
 * the static fields of SharedSensorData.
 */
package beltarix.biomech.Tapirulana.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.LinkedHashMap;
import java.util.Locale;

import beltarix.biomech.GraphicPressureLibrary.RangeHolder;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.report.GaitResultListener;
import beltarix.biomech.presenter.MainPresenter;

/**
 * Shows the gait statistics, the force graph and the
 * pressure color scale of a treadmill run.
 */
public class PressureFragment extends Fragment implements GaitResultListener, OnChartValueSelectedListener {
    /** Message codes handled by the protocol handler. */
    private final int protocolEndWhat = 7;
    /**
     * Being final and set from constants, these three fields count as compile-time constants,
     * which is what lets them serve as case labels in handleMessage's switch.
     */
    private final int protocolErrorWhat = 8;
    private final int fileNotFoundWhat = 9;


    /* UI Componets */
    /** Total time. */
    private TextView totalTimeText;
    /** Total distance. */
    private TextView totalDistanceText;
    /** Total speed. */
    private TextView totalSpeedText;
    /**
     * Filled from the "Cadence" entry in onReport.
     */
    private TextView totalCadenceText;
    /** Step number (Left). */
    private TextView numStepsLeftText;
    /** Step number (Right). */
    private TextView numStepsRightText;


    /** Color pointer main holder. */
    private RelativeLayout colorPointerHolder;
    /** Color pointer value view. */
    private TextView colorPointerValue;
    /** Color pointer button view.*/
    private ImageView colorPointer;
    /** Pressure time force graph. */
    private LineChart forceGraph;
    /** Holder of the GL video. */
    private LinearLayout glVideoHolder;
    /** Left avg. pressure. */
    private TextView avgPressLeftText;
    /** Right avg. pressure. */
    private TextView avgPressRightText;



    /** Context for this class. */
    private Context context;
    /** Main presenter. */
    private MainPresenter presenter;
    /** Handler receiving the protocol messages. */
    private Handler protocolHandler;

    /**
     * Distance between the pointer's left edge and the finger's raw X, taken at ACTION_DOWN so a
     * drag keeps that distance instead of snapping the pointer to the finger; pointer at 100 and
     * finger at 130 gives -30, and a later finger at 180 sends 150 to the presenter.
     */
    private float dragOffset;
    /**
     * Reset to false in onCreateView and set true once binding has run, so scheduleInit binds a
     * given view only once.
     */
    private boolean initialized = false;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * playback runnables run on that thread; onDestroy and stopPlayback empty its queue.
     */
    private Handler playbackHandler = new Handler();
    /**
     * Holds the chain started by the latest play tap, so pause and the next play tap can remove
     * exactly that runnable.
     */
    private Runnable playbackRunnable;
    /**
     * Only stopPlayback sets this, and nothing in this class sets it back to false, so chains
     * started afterwards keep rescheduling without calling showNext.
     */
    private boolean paused = false;


    /**
     * Casts context to Activity, which holds because onCreateView sets context from getActivity();
     * the host is finished after ExamsV2 is started.
     */
    private void finishAndOpenExams() {
        startActivity(new Intent(context, ExamsV2.class));
        ((Activity) context).finish();
    }

    /**
     * Binds components and register event.
     *
     * @param v layout view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View v) {
        // Each element is an assignment expression, so one statement both stores every view in its
        // field and collects the views for the font call.
        TextView[] textViewList = {
                avgPressLeftText     = v.findViewById(R.id.avg_press_left),
                avgPressRightText    = v.findViewById(R.id.avg_press_right),
                totalTimeText        = v.findViewById(R.id.total_time_value),
                totalDistanceText    = v.findViewById(R.id.total_distance_value),
                totalSpeedText       = v.findViewById(R.id.total_speed_value),
                totalCadenceText     = v.findViewById(R.id.total_cadence_value),
                numStepsLeftText     = v.findViewById(R.id.num_steps_left),
                numStepsRightText    = v.findViewById(R.id.num_steps_right)
        };
        new TypefaceApplier(context).applyFont(textViewList);

        colorPointerHolder      = v.findViewById(R.id.color_pointer_holder);
        colorPointerValue      = v.findViewById(R.id.color_pointer_value);
        colorPointer = v.findViewById(R.id.color_pointer);
        forceGraph          = v.findViewById(R.id.force_graph);
        // Selecting a point on the chart calls onValueSelected on this fragment.
        forceGraph.setOnChartValueSelectedListener(this);
        glVideoHolder       = v.findViewById(R.id.gl_video_holder);


        ImageButton playBtn = v.findViewById(R.id.play_button);
        ImageButton pauseBtn = v.findViewById(R.id.pause_button);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once started, it runs 2 s after play and then every 5 s; while paused is true it
                // only reschedules itself. Each tap on play replaces the previous chain.
                playbackHandler.removeCallbacks(playbackRunnable);
                playbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!paused) {
                            presenter.showNext();
                        }
                        playbackHandler.postDelayed(this, 5000);
                    }
                };
                playbackHandler.postDelayed(playbackRunnable, 2000);
            }
        });
        // Stops the pending chain but leaves paused untouched.
        pauseBtn.setOnClickListener(it -> onPauseClicked(it));
        colorPointer.setOnTouchListener((view, event) -> onColorPointerTouch(view, event));

        // Runs after every field above is assigned, so any listener callback these calls trigger
        // finds its views bound.
        presenter.initialize();
        presenter.refreshView();
    }

    private void onPauseClicked(View v) {
        // Removes the one pending playback chain; stopPlayback clears every pending one.
        playbackHandler.removeCallbacks(playbackRunnable);
        // Also clears the calibrated flag that onSignal sets, so shared readers see the
        // calibration table as not current.
        SharedSensorData.calibrated = false;
    }

    private boolean onColorPointerTouch(View v, MotionEvent event) {
        // ACTION_DOWN is read with getAction, which works here because only a single pointer is
        // handled.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            dragOffset = v.getX() - event.getRawX();
        }
        if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Passes the pointer's new left X plus the holder width, letting the presenter map the
            // position onto the scale.
            presenter.updateScale(event.getRawX() + dragOffset, colorPointerHolder.getWidth());
        }
        // Returning true consumes ACTION_DOWN; without it Android would deliver no further MOVE
        // events to this view.
        return true;
    }

    /**
     * Centers the pointer at half the holder width: a 600 px holder places both views at x=300 and
     * passes "300.0" as the tag.
     */
    private void updateColorPointer() {
        initialized = true;
        float w = colorPointerHolder.getWidth();
        float defaultValue = w * 0.5f;

        onTimedResult(defaultValue, String.valueOf(defaultValue));
    }

    private void initViews(View v) {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        bindViews(v);
        // The extra 70 ms delay means the holder has usually been laid out; if this ran earlier,
        // getWidth would return 0 and the pointer would land at x=0.
        Handler colorHandler = new Handler();

        colorHandler.postDelayed(()-> updateColorPointer(), 70);
        initialized = true;
    }

    /**
     * Reached through v.post from onCreateView, so the first check happens after the view has been
     * attached; the extra 50 ms delay further postpones binding.
     */
    private void scheduleInit(View v) {
        Handler handler = new Handler();

        if(!initialized) {
            handler.postDelayed(() -> initViews(v), 50);
        }
    }

    /**
     * Handles the messages of the protocol run.
     *
     * @param msg message of the protocol run.
     * @return true
     */
    private boolean handleMessage(Message msg) {
        // What 7 and 9 both toast, finish the host and open ExamsV2; what 8 only toasts; any other
        // code is ignored. Returning true marks the message as handled.
        switch(msg.what) {
            case protocolEndWhat:
                Toast.makeText(context, "CALL_TAPIS_PROTOCOL_FILE_NOT_FOUND", Toast.LENGTH_LONG).show();
                finishAndOpenExams();
                break;
            case protocolErrorWhat:
                Toast.makeText(context, "CALL_TAPIS_PROTOCOL_END", Toast.LENGTH_LONG).show();
                break;
            case fileNotFoundWhat:
                Toast.makeText(context, "CALL_TAPIS_PROTOCOL_ERROR", Toast.LENGTH_LONG).show();
                finishAndOpenExams();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Inits the handler for receiving the protocol messages.
     */
    private void setupHandler() {
        // Called only on the path where tapis_from_live is false, so protocolHandler exists only
        // then; onStepCount sends through it.
        protocolHandler = new Handler(msg -> handleMessage(msg));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.tapirulana_first_overall, container, false);
        // Cleared here so a recreated view is bound again instead of being skipped by
        // scheduleInit.
        initialized = false;

        // Gets the host context and creates the presenter.
        context = getActivity();
        presenter = new MainPresenter(this, (FragmentActivity) context);

        // A missing extra defaults to true, which skips the connection; only an explicit false
        // connects.
        boolean notCall = ((FragmentActivity) context).getIntent().getBooleanExtra("tapis_from_live", true);
        if(!notCall) {
            int pos = 0;
            // Takes the history entry at index 0 and casts it to String, so the history must
            // contain at least one entry of that type.
            String historyPath = (String) AppState.getHistory().get(pos);

            // The handler is built first because connect receives it.
            setupHandler();
            presenter.connect(protocolHandler, historyPath);
        }
        // post defers scheduling until the view is attached to a window.
        v.post(() -> scheduleInit(v));

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so no playback runnable calls
        // the presenter after the fragment is destroyed.
        playbackHandler.removeCallbacksAndMessages(null);
        // glVideoHolder is still null when bindViews never ran, for example after an early detach.
        if (glVideoHolder != null)
            glVideoHolder.removeAllViews();
    }

    @Override
    public void onTimedResult(float x, String tag) {
        // The pointer and its label share one X, so the label follows the pointer during a drag.
        colorPointer.setX(x);
        colorPointerValue.setX(x);
        colorPointerValue.setText(getString(R.string.kpa_format02, tag));
    }

    @Override
    public void onStepCount(int num) {
        // The step count becomes msg.what, so only counts 7, 8 and 9 match a case in handleMessage
        // and every other count is dropped; arg1 is 5 and arg2 is -1.
        protocolHandler.obtainMessage(num, 5, -1, "").sendToTarget();
    }

    @Override
    public void onReport(LinkedHashMap<String, String> results) {
        // Each value is looked up by its exact key; a key missing from the map passes null to the
        // format.
        totalTimeText.setText(getString(R.string.sec_format, results.get("Total_time")));
        totalDistanceText.setText(getString(R.string.distance_format, results.get("Total_distance")));
        totalSpeedText.setText(getString(R.string.speed_format, results.get("Total_speed")));
        totalCadenceText.setText(getString(R.string.cadence_format, results.get("Cadence")));
        numStepsLeftText.setText(getString(R.string.step_num_format_L, results.get("Step_number_left")));
        numStepsRightText.setText(getString(R.string.step_num_format_R, results.get("Step_number_right")));
    }

    @Override
    public void onSignal(double[][] table) {
        // Reads table[0], so the table needs at least one row; rows are the outer index and
        // columns the inner one.
        int cols = table[0].length;
        int rows = table.length;
        float x = (float) rows;
        float y = (float) cols;

        // A 4 x 8 table gives setGroupFour(4, 8, 0.5, 0.25): the sizes, then 2 divided by each
        // size.
        RangeHolder.setGroupFour(x, y, 2.0f / x, 2.0f / y);
        // Published statically with the flag set; onPauseClicked clears the flag again.
        SharedSensorData.calibrationTable = table;
        SharedSensorData.calibrated = true;
    }

    @Override
    public void onValueSelected(Entry entry, Highlight h) {
        float value = entry.getY();

        // presenter.isSelected decides the side: true writes the left average, false the right
        // one.
        if(presenter.isSelected(entry, entry.getX())) {
            // One decimal in the default locale, so 12.345 shows as 12.3, or 12,3 in a comma
            // locale.
            avgPressLeftText.setText( String.format(Locale.getDefault(), "%.1f", value) );
        } else {
            avgPressRightText.setText( String.format(Locale.getDefault(), "%.1f", value) );
        }
    }



    @Override
    public void onChartData(LineData data, String[] xVals) {
        forceGraph.setData(data);
        // The legend and all three axes are colored white from the app's color resource.
        forceGraph.getLegend().setTextColor(requireContext().getColor(R.color.white));

        forceGraph.getXAxis().setTextColor(requireContext().getColor(R.color.white));
        forceGraph.getAxisLeft().setTextColor(requireContext().getColor(R.color.white));
        forceGraph.getAxisRight().setTextColor(requireContext().getColor(R.color.white));

        XAxis xAxis = forceGraph.getXAxis();
        // Labels each X index with the matching xVals entry, so xVals must line up with the entry
        // indices.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals));
        xAxis.setTextColor(Color.WHITE);

        Description desc = new Description();
        desc.setText("Distance");
        forceGraph.setDescription(desc);

        // invalidate makes the chart redraw with the new data.
        forceGraph.invalidate();
    }

    /**
     * Left empty, so the last printed averages stay after a deselection.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Clears every pending playback callback and sets paused, which a later pause tap alone does
     * not do.
     */
    void stopPlayback() {
        playbackHandler.removeCallbacksAndMessages(null);
        paused = true;
    }
}
