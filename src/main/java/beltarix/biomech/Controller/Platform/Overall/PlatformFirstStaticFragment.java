/*
 * Shows the pressure-map screen of the static platform. After a post and a 50 ms delay,
 * setupPlatform wraps the root view in a MatrixScreenHolder, builds and initializes a
 * PressureMapController, and wires a vertical drag on the separator, two left/right switches and
 * three mode buttons. A further 70 ms later, applyDefaultLayout sets the timeline to
 * SessionState.pixelSize, hides the loading view and redraws the three matrix views. Those matrix
 * views are static fields of MatrixScreenHolder and FootScreenHolder, so they are shared with any
 * other screen that uses them.
 */
package beltarix.biomech.Controller.Platform.Overall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.foot.FootScreenHolder;
import beltarix.biomech.Model.foot.MatrixScreenHolder;
import beltarix.biomech.Model.foot.PressureMapController;
import beltarix.biomech.R;

public class PlatformFirstStaticFragment extends Fragment {

    public View rootView;

    private PressureMapController controller;
    private MatrixScreenHolder platformView;
    private Context context;
    /**
     * Vertical gap between the separator's top and the finger's screen Y, captured on ACTION_DOWN
     * and added to every later move.
     */
    private float touchOffsetY;
    private Boolean initialized = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.platform_first_overall_static_v2, container, false);
        initialized = false;
        context = getActivity();
        // Setup is deferred until the view has been posted, so the holder is built from an
        // attached view.
        rootView.post(() -> scheduleInit());
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void scheduleInit() {
        if(!initialized)
            new Handler().postDelayed(() -> initAfterDelay(), 50);
    }

    private void initAfterDelay() {
        setupPlatform();
        new Handler().postDelayed(() -> applyDefaultLayout(), 70);
        // The flag is set before the 70 ms step runs, so a second scheduleInit in that window does
        // not build a new controller.
        initialized = true;
    }

    /** PRIVATE METHODS FOR SPECIFIC FUNCTIONS
    SETS UP THE PLATFORM AND SHOWS DEFAULT STATE**/

    private void applyDefaultLayout() {
        initialized = true;
        // The same call the drag listener makes with a Y position, here given
        // SessionState.pixelSize as the starting position.
        controller.updateTimeline(SessionState.pixelSize);
        platformView.loadingView.setVisibility(View.GONE);
        // The matrix views are static and shared, so each is invalidated explicitly to redraw with
        // the new timeline.
        MatrixScreenHolder.mainMatrixView.invalidate();
        FootScreenHolder.leftMatrixView.invalidate();
        FootScreenHolder.rightMatrixView.invalidate();
    }

    /**
     * Checking the right switch unchecks the left one and redraws. Setting rightSwitch to true
     * while it is already checked fires no change, and the left switch's unchecked callback does
     * nothing. Unchecking a switch directly leaves the other one as it is.
     */
    private void onSwitchOneChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            platformView.leftSwitch.setChecked(false);
            platformView.rightSwitch.setChecked(true);
            controller.updateDisplay();
        }
    }

    private void onSwitchTwoChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            platformView.leftSwitch.setChecked(true);
            platformView.rightSwitch.setChecked(false);
            controller.updateDisplay();
        }
    }

    /**
     * In each of the three mode handlers exactly one of loading, visible and selected ends up
     * true: here loading marks the first mode. The pressed button goes to full opacity and
     * dimOthers is passed that button.
     */
    private void onFirstModeClicked(View v) {
        controller.updateKpaValues();
        platformView.loading = true;
        platformView.visible = false;
        platformView.selected = false;
        platformView.leftButton.setAlpha((float) 1);
        platformView.dimOthers(platformView.leftButton);
    }

    private void onSecondModeClicked(View v) {
        controller.updatePeakKpaValues();
        platformView.loading = false;
        platformView.visible = true;
        platformView.selected = false;
        platformView.centerButton.setAlpha((float) 1);
        platformView.dimOthers(platformView.centerButton);
    }

    private void onThirdModeClicked(View v) {
        controller.updateAreaValues();
        platformView.loading = false;
        platformView.visible = false;
        platformView.selected = true;
        platformView.rightButton.setAlpha((float) 1);
        platformView.dimOthers(platformView.rightButton);
    }

    // SeekBar for manual timeline scroll in platform images
    private void setupPlatform() {
        platformView = new MatrixScreenHolder(rootView, context);
        controller = new PressureMapController(platformView, context, platformView.separatorView, platformView.colorBarValue);
        // initialize runs before updateMarkers and before any listener is attached, so no touch or
        // click can reach the controller before it has been initialized.
        controller.initialize();

        controller.updateMarkers();
        platformView.separatorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Example: the separator at y 200 touched at raw y 650 gives an offset of
                    // -450, so a move to raw y 700 gives position 250.
                    touchOffsetY = view.getY() - event.getRawY();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float positionY = event.getRawY() + touchOffsetY;
                    // Only positions above 0 and below colorBarHeight minus 2 are used, for
                    // example up to just under 498 for a height of 500. Other moves are ignored
                    // and nothing is redrawn.
                    if (positionY > 0 && positionY < (platformView.colorBarHeight - 2)) {
                        controller.updateTimeline(positionY);
                        MatrixScreenHolder.mainMatrixView.invalidate();
                        FootScreenHolder.leftMatrixView.invalidate();
                        FootScreenHolder.rightMatrixView.invalidate();
                    }
                }
                // Consuming every event keeps the ACTION_MOVE stream coming to this listener.
                return true;
            }
        });

        // Switches to select image between right and left
        platformView.rightSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchOneChecked(buttonView, isChecked));
        // Mirrors the right switch, so checking either switch clears the other.
        platformView.leftSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchTwoChecked(buttonView, isChecked));

        // Buttons to select the displayed values
        platformView.leftButton.setOnClickListener((View v) -> { onFirstModeClicked(v); });
        platformView.centerButton.setOnClickListener((View v) -> { onSecondModeClicked(v); });
        platformView.rightButton.setOnClickListener((View v) -> { onThirdModeClicked(v); });
    }


    /*************************************************************************
     *************************************************************************
     *************************************************************************
     *************************************************************************
     *
     * ANDROID METHODS SECTION
     *
     * ***********************************************************************
     * ***********************************************************************
     * ***********************************************************************
     * ***********************************************************************/

    @Override
    public void onResume() {
        super.onResume();
    }
}
