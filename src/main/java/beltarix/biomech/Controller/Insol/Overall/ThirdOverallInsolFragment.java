/*
 * Shows result controls made of five radio buttons: two choose the zone layout (3 or 10) and three
 * choose the metric (pMedia, pMax, surface). They drive a ResultsPresenter built over a
 * ControlsViewHolder. Set-up waits for the view to be laid out plus 350 ms. It then creates the
 * holder and presenter, installs HandlerHub.uiHandler and attaches the radio listeners. A code-26
 * message on that handler restores the pMedia/zone-10 defaults and redraws through the presenter.
 */
package beltarix.biomech.Controller.Insol.Overall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.copcurve.ControlsViewHolder;
import beltarix.biomech.Model.copcurve.ResultsPresenter;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.R;

public class ThirdOverallInsolFragment extends Fragment {
    public View rootView;
    private ResultsPresenter controller;
    private ControlsViewHolder view;
    private Boolean started = Boolean.FALSE;

    public ThirdOverallInsolFragment() {
        // Required empty public constructor
    }

    private void markStarted() {started = Boolean.TRUE;}

    private void startStep() {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        setUp();
        new Handler().postDelayed(this::markStarted, 50);
        started = Boolean.TRUE;
    }

    private void autoStart() {
        if (!started) new Handler().postDelayed(this::startStep, 350);
    }

    // Message 26 resets the controls to their defaults
    private boolean onHandleMessage(Message msg) {
        // setChecked(true) fires a listener only if the state changes, so onThirdToggled and
        // onSecondToggled run here only when those radios were not already checked. The explicit
        // show calls below then redraw in every case.
        if (msg.what == 26) {
            view.pMediaRadio.setChecked(true);
            view.zone10Radio.setChecked(true);

            controller.showZone10Left();
            controller.showZone10Right();
            controller.showKpaDefault();
        }

        // Returning true consumes the message, so the Handler's own handleMessage is skipped.
        return true;
    }

    /**
     * The checked branch sets inKpaMode, resets and refreshes the view. The unchecked branch flips
     * inKpaMode and resets only, so a refresh comes from the callback of whichever radio became
     * checked.
     */
    private void onFirstToggled(CompoundButton s, boolean isChecked) {
        ControlsViewHolder v = this.view;

        if (isChecked) {
            v.inKpaMode = true;
            controller.resetZone10();
            controller.refreshView();
        }
        else {
            v.inKpaMode = false;
            controller.resetZone3();
        }
    }

    /**
     * Mirrors onFirstToggled with the inKpaMode values swapped. The view is refreshed only on the
     * branch where this radio becomes checked.
     */
    private void onSecondToggled(CompoundButton s, boolean isChecked) {
        ControlsViewHolder v = this.view;

        if (isChecked) {
            v.inKpaMode = false;
            controller.resetZone3();
            controller.refreshView();
        }
        else {
            v.inKpaMode = true;
            controller.resetZone10();
        }
    }

    private void onThirdToggled(CompoundButton s, boolean isChecked) {
        if (isChecked) {
            // The button is already checked, so this call changes no state and fires no second
            // callback.
            s.setChecked(true);
            controller.selectPMedia();
        }
    }

    private void onFourthToggled(CompoundButton s, boolean isChecked) {
        if (isChecked) {
            s.setChecked(true);
            controller.selectPMax();
        }
    }

    private void onFifthToggled(CompoundButton s, boolean isChecked) {
        if (isChecked) {
            s.setChecked(true);
            controller.selectSurface();
        }
    }

    /**
     * getActivity() is non-null here because startStep returns early when it is null.
     */
    private void setUp() {

        androidx.fragment.app.FragmentActivity context = getActivity();

        view = new ControlsViewHolder(rootView, requireContext());
        controller = new ResultsPresenter(view, context);

        // The Handler must exist before the listeners below are attached, and controller and view
        // must be assigned first, because both the handler callback and the listeners use them.
        HandlerHub.uiHandler = new Handler(msg -> onHandleMessage(msg));

        view.zone3Radio.setOnCheckedChangeListener(
                (s, isChecked) -> onFirstToggled(s, isChecked)
        );

        view.zone10Radio.setOnCheckedChangeListener(
                (s, isChecked) -> onSecondToggled(s, isChecked)
        );

        view.pMediaRadio.setOnCheckedChangeListener(
                (s, isChecked) -> onThirdToggled(s, isChecked)
        );

        view.pMaxRadio.setOnCheckedChangeListener(
                (s, isChecked) -> onFourthToggled(s, isChecked)
        );

        view.surfaceRadio.setOnCheckedChangeListener(
                (s, isChecked) -> onFifthToggled(s, isChecked)
        );

    }

    @Override
    public void onDestroy() {super.onDestroy();}

    @Override
    public void onDestroyView() {super.onDestroyView();}

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onAttach(Context c) {super.onAttach(c);}

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.third_overall_view_insol, container, false);
        // Cleared for every new view so its deferred set-up is scheduled again, even when this
        // fragment instance outlives an earlier view.
        started = Boolean.FALSE;

        rootView.post(this::autoStart);

        return rootView;
    }
}
