/*
 * Shows a playback screen with a draggable pointer on a colour bar and play, pause, previous and
 * next buttons that drive a PressureReplayPresenter. The presenter is not built in onCreateView:
 * the view first posts schedulePointerInit, which waits 100 ms, builds the presenter and the
 * pointer's drag listener in setupColorBar, then waits another 50 ms to seek to the middle of the
 * colour holder. Button clicks and pointer drags all go to that one presenter, and the initialized
 * flag keeps this setup chain from repeating once it has finished.
 */
package beltarix.biomech.Controller.Platform.Overall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.foot.PressureReplayPresenter;
import beltarix.biomech.Model.foot.PressureViewHolder;
import beltarix.biomech.R;

public class ColorBarStaticFragment extends Fragment {

    public View rootView;
    private Context context;

    private PressureReplayPresenter colorBarController;
    private TextView colorBarValue;
    private View pointerView;

    /**
     * Horizontal gap between the pointer's left edge and the finger's screen X, captured on
     * ACTION_DOWN so that a drag keeps the point where the pointer was grabbed.
     */
    private float touchOffsetX;
    private LinearLayout colorHolder;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Reset in onCreateView and set only in positionPointer; while it is false,
     * schedulePointerInit starts the setup chain.
     */
    private Boolean initialized = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.platform_third_overall_static, container, false);
        initialized = false;
        context = getActivity();

        colorBarValue = rootView.findViewById(R.id.color_bar_value);
        pointerView = rootView.findViewById(R.id.barColorPointer);
        colorHolder = rootView.findViewById(R.id.color_holder);
        playButton = rootView.findViewById(R.id.play_btn);
        pauseButton = rootView.findViewById(R.id.pause_btn);
        ImageButton previousButton = rootView.findViewById(R.id.previous_btn);
        ImageButton nextButton = rootView.findViewById(R.id.next_btn);

        playButton.setOnClickListener((View v) -> { onPlayClicked(v); });
        pauseButton.setOnClickListener((View v) -> { onPauseClicked(v); });
        previousButton.setOnClickListener((View v) -> { onPreviousClicked(v); });
        nextButton.setOnClickListener((View v) -> { onNextClicked(v); });

        // The runnable runs on the UI thread after the view is attached, and the later steps read
        // colorHolder.getWidth().
        rootView.post(() -> schedulePointerInit());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // colorBarController exists only after the delayed setup. If this runs before then, there
        // is no playback to stop.
        if (colorBarController != null)
            colorBarController.stopPlayback();
    }

    private void onPlayClicked(View v) {
        colorBarController.startPlayback();
        // The button whose action is active is dimmed to half opacity and the other is restored to
        // full, so the two alphas always show opposite states.
        playButton.setAlpha((float) 0.5);
        pauseButton.setAlpha((float) 1);
    }

    private void onPauseClicked(View v) {
        colorBarController.hideBarycenters();
        pauseButton.setAlpha((float) 0.5);
        playButton.setAlpha((float) 1);
    }

    private void onPreviousClicked(View v) {
        colorBarController.playBackward();
    }

    private void onNextClicked(View v) {
        colorBarController.playForward();
    }

    private void schedulePointerInit() {
        if(!initialized)
            new Handler().postDelayed(() -> positionPointerDelayed(), 100);
    }

    private void positionPointerDelayed() {
        setupColorBar();
        new Handler().postDelayed(() -> positionPointer(), 50);
    }

    private void positionPointer() {
        // The pointer starts at the horizontal centre, for example a 600 px wide holder gives
        // seekTo(300).
        colorBarController.seekTo(colorHolder.getWidth() / 2.0F);
        initialized = true;
    }

    private void setupColorBar() {
        PressureViewHolder view = new PressureViewHolder(rootView, context);
        colorBarController = new PressureReplayPresenter(view, pointerView, colorBarValue, colorHolder);
        pointerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Example: the pointer at x 120 touched at raw x 400 gives an offset of -280, so a
                // move to raw x 450 places it at 170.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    touchOffsetX = view.getX() - event.getRawX();

                if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float positionX = event.getRawX() + touchOffsetX;
                    // Moves are accepted only between 0 and the holder width minus half the
                    // pointer width, for example 0 to 580 for a 600 px holder and a 40 px pointer.
                    // Positions outside this range are dropped and the pointer stays where it was.
                    if(positionX > 0 && positionX < (colorHolder.getWidth() - pointerView.getWidth() / 2.0F))  {
                        colorBarController.seekTo(positionX);
                    }
                }
                // Returning true consumes the whole gesture, so the later ACTION_MOVE events keep
                // reaching this listener.
                return true;
            }
        });
    }
}
