/*
 * Shows a chart page with a movable cursor, two draggable marker sliders and a pair of switches,
 * built from a ChartPanel, an InsolViews, a SampleStats model and a CopCurvePresenter that
 * receives every user action. onCreateView inflates the layout, greys out the recalculate and
 * restore buttons and posts set-up to run after the view is attached. Set-up waits another 50 ms
 * to build the components, and 50 ms after that it draws the cursor at SessionState.peakPressure.
 * HandlerHub.logHandler is pointed at this fragment, so a message with what 30 can re-enable the
 * buttons and notify three other hub handlers. Shared SessionState flags decide whether the
 * background page computation or the butterfly page runs.
 */
package beltarix.biomech.Controller.Insol.Overall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.copcurve.ChartPanel;
import beltarix.biomech.Model.copcurve.CopCurvePresenter;
import beltarix.biomech.Model.copcurve.InsolViews;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;

public class FirstOverallFragment extends Fragment {
    public View rootView;
    private Button recalcButton,restoreButton;
    /**
     * Difference between the slider view's x and the finger's raw x, captured on ACTION_DOWN so
     * that a drag keeps the grab point under the finger.
     */
    private float sliderAOffset,sliderBOffset;
    /**
     * Set false in onCreateView and true once initialize or refreshGraph has run.
     */
    private Boolean viewsReady = false;

    // -----------------------
    // Objects for MVC setup :
    //------------------------
    private ChartPanel setup;
    private InsolViews views;
    private CopCurvePresenter controller;

    // -----------------------
    // Helper methods:
    // -----------------------
    private void initialize() {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        // -----
        // Init:
        // -----
        createComponents();
        // ----------------------------------------------------------
        // After a little delay move cursor to current point and draw:
        // ----------------------------------------------------------
        Handler replotHandler = new Handler();
        // refreshGraph uses the controller and views, so it is scheduled only after
        // createComponents has built them.
        replotHandler.postDelayed(() -> refreshGraph(), 50);
        viewsReady = true;
    }
    private void initializeWhenReady() {
        // Set-up is scheduled only while viewsReady is false.
        if (!viewsReady) {
            Handler initHandler = new Handler();
            initHandler.postDelayed(() -> {
                initialize();
            }, 50);
        }
    }

    // -----------------------
    // Listeners for UI Elements:
    // -----------------------
    private void onRecalculateClick(View v) {
        controller.submitSelection();
    }
    private void onRestoreClick(View v){
        controller.showFullRange();
    }
    private void refreshGraph(){
        // The stored peak-pressure value is passed to the presenter as the cursor's x position.
        controller.onCursorMoved((float) SessionState.peakPressure);
        setup.loadingView.setVisibility(View.GONE);
        views.graphView.invalidate();
        views.overlayView.invalidate();
        viewsReady = true;
    }
    private boolean handleRefresh(Message message){
        // Only what 30 is acted on. The buttons turn white and clickable only when
        // SessionState.smoothed is set, while the three hub messages (what 25, 26 and 27, arg1 5,
        // arg2 -1) are sent either way. Returning false lets the Handler's own handleMessage run
        // as well.
        if(message.what == 30) {
            if (SessionState.smoothed) {
                restoreButton.setTextColor(Color.WHITE);
                restoreButton.setClickable(true);
                recalcButton.setTextColor(Color.WHITE);
                recalcButton.setClickable(true);
            }
            HandlerHub.dataHandler.obtainMessage(25, 5, -1).sendToTarget();
            HandlerHub.uiHandler.obtainMessage(26, 5, -1).sendToTarget();
            HandlerHub.networkHandler.obtainMessage(27, 5, -1).sendToTarget();
            // Clears the flag that createComponents set to true.
            SessionState.filtered = false;
            return false;
        }
        return false;
    }
    private void computeInBackground(){
        // Runs on the background thread that createComponents starts.
        controller.prepareAndLoadPage();
    }

    private boolean onGraphTouch(View v,MotionEvent motionEvent){
        // Only a press moves the cursor, but every event is consumed so the view keeps receiving
        // the rest of the gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            controller.onCursorMoved(motionEvent.getX());
            views.graphView.invalidate();
            views.overlayView.invalidate();
            return true;
        }
        return true;
    }
    private boolean onSliderATouch(View v, MotionEvent motionEvent){
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                SessionState.leftSliderX = sliderAOffset;
                // Example: a slider at x 100 pressed at raw x 130 gives an offset of -30, and
                // dragging to raw x 180 then places it at 150.
                sliderAOffset = v.getX() - motionEvent.getRawX();
            }
            if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                // The shared left position and the presenter receive the same new x.
                SessionState.leftSliderX = motionEvent.getRawX()+sliderAOffset;
                controller.onLeftMarkerMoved(motionEvent.getRawX() + sliderAOffset);
            }
        return true;
    }
    /**
     * Same drag arithmetic as the left slider, applied to the right marker and
     * SessionState.rightSliderX.
     */
    private boolean onSliderBTouch(View v, MotionEvent motionEvent){
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            SessionState.rightSliderX = sliderBOffset;
            sliderBOffset = v.getX() - motionEvent.getRawX();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            SessionState.rightSliderX = motionEvent.getRawX() + sliderBOffset;
            controller.onRightMarkerMoved(motionEvent.getRawX() + sliderBOffset);
        }
        return true;
    }
    /**
     * Keeps the two switches opposite. Turning A on turns B off and calls onCopChecked, and
     * turning A off turns B on and calls onMaxPointChecked; setChecked on the other switch also
     * fires that switch's listener when its state changes.
     */
    private void onSwitchAChanged(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            views.switchA.setChecked(true);
            views.switchB.setChecked(false);
            controller.onCopChecked();
        }else{
            views.switchA.setChecked(false);
            views.switchB.setChecked(true);
            controller.onMaxPointChecked();
        }
    }
    /**
     * Mirror of switch A: B on selects onMaxPointChecked, and B off selects onCopChecked.
     */
    private void onSwitchBChanged(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            views.switchB.setChecked(true);
            views.switchA.setChecked(false);
            controller.onMaxPointChecked();
        }else{
            views.switchB.setChecked(false);
            views.switchA.setChecked(true);
            controller.onCopChecked();
        }
    }

    // -----------------------------
    // Main Process starts from here :
    // -----------------------------
    @SuppressLint("ClickableViewAccessibility")
    private void createComponents(){
        // ---------------------------------------------------
        // Creates the default setup parameters for this page:
        // ---------------------------------------------------
        setup = new ChartPanel(rootView,requireContext());
        views = new InsolViews(rootView, requireContext());
        // Replaces any earlier logHandler, so messages with what 30 now reach handleRefresh here.
        HandlerHub.logHandler = new Handler(message -> handleRefresh(message));
        SessionState.filtered = true;
        SampleStats model = new SampleStats(setup.context, setup.preferences.getString("fileName", ""));
        controller = new CopCurvePresenter(setup);
        // The presenter gets its views and model before any listener below can call it.
        controller.setBinding(views);
        controller.setModel(model);
        // ----------------------------------------------------
        // processing is done in the background:
        // ----------------------------------------------------
        Runnable backgroundRunnable = () -> computeInBackground();
        Thread backgroundThread = new Thread(backgroundRunnable);
        // The background computation starts only while capturing; otherwise the thread is created
        // but never started.
        if (SessionState.capturing) backgroundThread.start();

        // --------------------------------------------------------
        // CONDITION.1 : If device is connected show the indicator:
        // --------------------------------------------------------
        ConnectivityChecker checker = new ConnectivityChecker();
        if(checker.isConnected(views.deviceAddress)){
            views.connectionIndicator.setVisibility(View.VISIBLE);
            // When connected and not capturing, the butterfly page is loaded on this thread
            // instead.
            if(!SessionState.capturing) controller.loadButterflyPage();
        }else views.connectionIndicator.setVisibility(View.INVISIBLE);
        // -------------------
        // setting actions :
        // -------------------
        setup.colorHolder.setOnTouchListener((view, motionEvent) -> onGraphTouch(view, motionEvent));
        views.sliderAView.setOnTouchListener((view,motionEvent)->onSliderATouch(view,motionEvent));
        views.sliderBView.setOnTouchListener((view,motionEvent)->onSliderBTouch(view,motionEvent));
        views.switchA.setOnCheckedChangeListener((view,isChecked)->onSwitchAChanged(view,isChecked));
        views.switchB.setOnCheckedChangeListener((view,isChecked)->onSwitchBChanged(view,isChecked));
    }
    // ---------------------------------------------------------------------------//
    // This method is called when the view of the fragment is going to be created.//
    // ---------------------------------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.first_overall_view_insolv2, container, false);
        //custom font
        String fontPath = "fonts/VeneerTwo.otf";
        Typeface tfLatoReg = Typeface.createFromAsset(requireActivity().getAssets(), fontPath);
        recalcButton = rootView.findViewById(R.id.overal_recalculate);
        recalcButton.setTypeface(tfLatoReg);
        recalcButton.setOnClickListener(view -> onRecalculateClick(view));
        recalcButton.setTextColor(Color.GRAY);
        // Both buttons start grey and unclickable; handleRefresh turns them on.
        recalcButton.setClickable(false);
        restoreButton = rootView.findViewById(R.id.overal_restore);
        restoreButton.setTypeface(tfLatoReg);
        restoreButton.setOnClickListener(view -> onRestoreClick(view));
        restoreButton.setTextColor(Color.GRAY);
        restoreButton.setClickable(false);
        viewsReady = false;
        // Posting to rootView runs set-up only after the view has been attached, not during
        // inflation.
        rootView.post(()->initializeWhenReady());
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


}
