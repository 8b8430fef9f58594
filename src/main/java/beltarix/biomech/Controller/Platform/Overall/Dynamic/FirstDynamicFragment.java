/*
 * Shows the first dynamic-analysis page: left and right pressure matrices, center-of-pressure
 * curves, marker switches, four analysis-mode buttons and a draggable divider that rescales the
 * matrices. Setup is deferred twice, first by posting to the root view and then by 50 ms, so
 * setupViews builds DynamicAnalysisHolder and ChartPresenter only after layout has given the views
 * sizes. Another 50 ms later finishLoad applies the stored SessionState.pixelSize scale. Every
 * scale change also invalidates the static PhaseViews bottom matrices, so the phases page redraws
 * along with this one. The switches write static WifiConnector flags and then invalidate the curve
 * views.
 */
package beltarix.biomech.Controller.Platform.Overall.Dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.chart.ChartPresenter;
import beltarix.biomech.Model.chart.DynamicAnalysisHolder;
import beltarix.biomech.Model.chart.PhaseViews;
import beltarix.biomech.R;

public class FirstDynamicFragment extends Fragment {
    private DynamicAnalysisHolder views;
    private ChartPresenter chartPresenter;
    private Context ctx;
    /**
     * Divider X minus raw touch X, captured on each ACTION_DOWN; the MOVE handler adds it back, so
     * it must have been set by a DOWN first.
     */
    private Float offsetter;
    private ImageView[] presets;

    public View rootView;

    /**
     * Blocks a second setup; onCreateView resets it so that a recreated view is set up again.
     */
    private Boolean isLoaded = Boolean.FALSE;

    /**
     * Called through rootView.post, so it runs after the view is attached; the no-arg Handler uses
     * the main looper of the calling thread.
     */
    private void startWhenReady(){
        if(!isLoaded){
            Handler updateHandler = new Handler();
            Runnable updater = this::setupAndScheduleLoad;
            updateHandler.postDelayed(updater, 50);

        }

    }

    /**
     * Must run after setupViews, because it uses chartPresenter; it applies the saved divider
     * position as the scale and redraws both top matrices and the phases page's bottom matrices.
     */
    private void finishLoad(){
        isLoaded = Boolean.TRUE;
        chartPresenter.updateScale(SessionState.pixelSize);
        views.matrixLeft.invalidate();
        views.matrixRight.invalidate();
        PhaseViews.leftBottomMatrix.invalidate();
        PhaseViews.rightBottomMatrix.invalidate();
    }

    private void setupAndScheduleLoad(){
        setupViews();

        Handler loadedHandler = new Handler();
        Runnable loadNotifier = this::finishLoad;

        loadedHandler.postDelayed(loadNotifier, 50);
        // Set right away rather than in finishLoad, so a repeated startWhenReady in the 50 ms gap
        // cannot schedule a second setup.
        isLoaded = Boolean.TRUE;
    }

    /**
     * On shows the maximum-point markers through positionPointers; off only hides both of them.
     */
    private void onToggleOne(CompoundButton btn, boolean newState){
        if (newState){
            chartPresenter.positionPointers();
        } else {
            views.leftMaxPointView.setVisibility(View.INVISIBLE);
            views.rightMaxPointView.setVisibility(View.INVISIBLE);
        }
    }

    private void onToggleTwo(CompoundButton btn, boolean newState){
        if (newState){
            chartPresenter.positionCenters();
        } else {
            views.leftBaricenterView.setVisibility(View.INVISIBLE);
            views.rightBaricenterView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The copCurve switch mirrors its state into WifiConnector.isConnecting; both branches
     * invalidate the curves so they redraw under the new flag.
     */
    private void onToggleThree(CompoundButton btn, boolean newState){
        if (newState){
            WifiConnector.isConnecting = true;
            chartPresenter.setOverallDimensions();
        } else {
            WifiConnector.isConnecting = false;
        }
        views.copCurveRight.invalidate();
        views.copCurveLeft.invalidate();

    }

    /**
     * The dimensions are recomputed only when turning on, but isSaved always follows the switch.
     */
    private void onToggleFour(CompoundButton btn, boolean newState){
        if (newState){
            chartPresenter.setPhaseDimensions();
        }
        WifiConnector.isSaved = newState;
        views.copCurveRight.invalidate();
        views.copCurveLeft.invalidate();
    }

    /**
     * Each mode handler shows its own indicator, hides the other three, relabels averageTxt and
     * asks the presenter for that mode's data.
     */
    private void onAverageClicked(View v){
        views.analysisA.setVisibility(View.VISIBLE);
        showOnlyIndicator(views.analysisA);
        views.averageTxt.setText(getResources().getString(R.string.platform_average));
        chartPresenter.updateOverall();
    }

    private void onMaximumClicked(View v){
        views.analysisM.setVisibility(View.VISIBLE);
        showOnlyIndicator(views.analysisM);
        views.averageTxt.setText(getResources().getString(R.string.platform_maximum));
        chartPresenter.updateAttack();
    }

    private void onTimeClicked(View v){
        views.analysisS.setVisibility(View.VISIBLE);
        showOnlyIndicator(views.analysisS);
        views.averageTxt.setText(getResources().getString(R.string.platform_time));
        chartPresenter.updatePropulsion();
    }

    private void onIntegralClicked(View v){
        views.analysisI.setVisibility(View.VISIBLE);
        showOnlyIndicator(views.analysisI);
        views.averageTxt.setText(getResources().getString(R.string.platform_integral));
        chartPresenter.updateSupport();
    }

    /**
     * Hides every preset except the one passed in, which the caller has already made visible;
     * passing analysisM hides A, S and I.
     */
    private void showOnlyIndicator(ImageView indicator){
        for(ImageView presetIndicator : presets){
            if(presetIndicator != indicator) presetIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void setupViews(){
        views = new DynamicAnalysisHolder(rootView, ctx);
        chartPresenter = new ChartPresenter(views, ctx);
        // Data is loaded before any listener is attached, so every toggle or button finds the
        // presenter ready.
        chartPresenter.loadData();

        presets = new ImageView[]{views.analysisA, views.analysisM, views.analysisS, views.analysisI};

        views.maxPointSwitch.setOnCheckedChangeListener((btn, newState) -> onToggleOne(btn, newState));
        views.baricentroSwitch.setOnCheckedChangeListener((btn, newState) -> onToggleTwo(btn, newState));
        views.copCurveSwitch.setOnCheckedChangeListener((btn, newState) -> onToggleThree(btn, newState));
        views.maxCurveSwitch.setOnCheckedChangeListener((btn, newState) -> onToggleFour(btn, newState));

        views.btnA.setOnClickListener(v -> onAverageClicked(v));
        views.btnM.setOnClickListener(v -> onMaximumClicked(v));
        views.btnS.setOnClickListener(v -> onTimeClicked(v));
        views.btnI.setOnClickListener(v -> onIntegralClicked(v));

        // Dragging the divider rescales both matrices live and redraws them together with the
        // phases page's bottom matrices.
        views.divider.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    offsetter = view.getX() - motionEvent.getRawX();
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    // Example: divider at x=300 and finger down at raw 320 give offsetter -20;
                    // moving to raw 400 gives 380, applied only if 0 < 380 < controlsWidth-2.
                    float tentPosition = motionEvent.getRawX()+offsetter;
                    if(tentPosition > 0
                            && tentPosition < views.controlsWidth-2.0f){
                        chartPresenter.updateScale(tentPosition);
                        views.matrixLeft.invalidate();
                        views.matrixRight.invalidate();
                        PhaseViews.leftBottomMatrix.invalidate();
                        PhaseViews.rightBottomMatrix.invalidate();
                    }
                }
                // Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE events
                // that follow.
                return true;
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager inserts the returned view itself.
        rootView = inflater.inflate(R.layout.platform_first_overall_dynamic, container, false);
        isLoaded = Boolean.FALSE;

        ctx = getContext();

        // Setup waits until after this view is laid out.
        rootView.post(this::startWhenReady);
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
