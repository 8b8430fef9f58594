/*
 * Replays recorded pressure frames. The view's colour holder acts as a seek bar, and play, pause,
 * previous and next buttons drive a PressureReplayPresenter built over a MatrixViewHolder. The
 * buttons are wired in onCreateView, but the holder and presenter are created only after layout
 * plus a 20 ms delay. After another 20 ms, the cursor is placed at the middle of the colour
 * holder. Code-27 messages on HandlerHub.networkHandler trigger a chart refresh.
 */
package beltarix.biomech.Controller.Insol.Overall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.copcurve.MatrixViewHolder;
import beltarix.biomech.Model.copcurve.PressureReplayPresenter;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.R;

public class VideoInsolFragment extends Fragment {
    public View rootView;
    private MatrixViewHolder controller;
    private PressureReplayPresenter playback;
    private Boolean started = Boolean.FALSE;
    private boolean paused = false;
    public VideoInsolFragment() {}

    private void onPlayClicked(View v) {
        // Playback starts only while the paused field is false.
        if (!paused)
            playback.startPlayback();
    }

    private void onPauseClicked(View v) {
        playback.pausePlayback();
        paused = false;
    }

    private void onPreviousClicked(View v) {
        playback.stepBackward();
    }

    private void onNextClicked(View v) {
        playback.stepForward();
    }

    private void seekToStart() {
        // Seeks to half the colour holder's width: for example, a width of 400 places the cursor
        // at 200.
        playback.onCursorMoved(controller.colorHolderWidth / 2f);
        // started is set only after the first seek, so autoStart schedules set-up again only if
        // this point has not been reached.
        started = Boolean.TRUE;
    }

    private void startPlayback() {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        setUp();
        new Handler().postDelayed(this::seekToStart, 20);
    }

    private void autoStart() {
        if (!started) {
            new Handler().postDelayed(this::startPlayback, 20);
        }
    }

    private boolean onTouchSeek(View v, MotionEvent event) {
        // Only the initial press moves the cursor. Returning true keeps the gesture, so later move
        // and up events still arrive but are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            playback.onCursorMoved(event.getX());
        return true;
    }

    // Message 27 asks for a chart refresh
    private boolean onHandleMessage(Message msg) {
        if (msg.what == 27)
            playback.refreshChart();
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setUp() {
        controller = new MatrixViewHolder(rootView, requireContext());
        playback = new PressureReplayPresenter(controller);
        controller.colorHolder.setOnTouchListener((v, event) -> onTouchSeek(v, event));
        // Overwrites the shared static handler, so code-27 messages reach the presenter built just
        // above.
        HandlerHub.networkHandler = new Handler(msg -> onHandleMessage(msg));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(
                R.layout.overall_insol_videov2,
                container, false
        );
        started = Boolean.FALSE;

        ImageButton play = rootView.findViewById(R.id.playButtonId);
        ImageButton pause = rootView.findViewById(R.id.pauseButtonId);
        ImageButton previous = rootView.findViewById(R.id.previousActionId);
        ImageButton next = rootView.findViewById(R.id.nextActionId);

        play.setOnClickListener(v -> onPlayClicked(v));
        pause.setOnClickListener(v -> onPauseClicked(v));
        previous.setOnClickListener(v -> onPreviousClicked(v));
        next.setOnClickListener(v -> onNextClicked(v));

        // The posted call runs after layout, then waits 20 ms more before set-up.
        rootView.post(this::autoStart);

        return rootView;

    }

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onAttach(Context c) {super.onAttach(c);}

}
