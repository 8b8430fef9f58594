/*
 * Inflates a results layout and, once the view has been laid out and a further 350 ms have passed,
 * builds a MetricViews and ResultsBinder over it and installs a Handler in HandlerHub.dataHandler.
 * From then on, a message with code 25 on that handler binds the results into the views. The
 * started flag is cleared for each new view, so each view is set up once.
 */
package beltarix.biomech.Controller.Insol.Overall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.copcurve.MetricViews;
import beltarix.biomech.Model.copcurve.ResultsBinder;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.R;

public class SecondOverallInsolFragment extends Fragment {
    public View rootView;
    private ResultsBinder helper;
    private Boolean started = Boolean.FALSE;
    public SecondOverallInsolFragment() {}

    @Override
    public void onDestroy() {super.onDestroy();}

    @Override
    public void onDestroyView() {super.onDestroyView();}

    private void markStarted() {started = Boolean.TRUE;}

    private void startStep() {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        setUp();
        new Handler().postDelayed(this::markStarted, 50);
        started = Boolean.TRUE;
    }

    private void autoStart() {
        if (!started) {
            new Handler().postDelayed(this::startStep, 350);
        }
    }

    // Message 25 asks for the results to be bound
    private boolean onHandleMessage(Message msg) {
        // helper is assigned only in setUp, and setUp also creates this handler, so a code-25
        // message cannot arrive before helper exists. Returning false lets the Handler's own
        // handleMessage run as well.
        if (msg.what == 25)
            helper.bindResults();
        return false;
    }

    private void setUp() {
        MetricViews views = new MetricViews(rootView, requireContext());
        helper = new ResultsBinder(views);

        // Replacing the shared static field means messages go to whichever fragment ran setUp most
        // recently. Without a Looper argument, the Handler binds to the calling thread's Looper,
        // which is the main thread here.
        HandlerHub.dataHandler = new Handler(msg -> onHandleMessage(msg));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(
                R.layout.second_overall_view_insolv2, container,
                false
        );
        started = Boolean.FALSE;

        // The post runs after the view is attached and laid out; autoStart then waits another 350
        // ms.
        rootView.post(this::autoStart);

        return rootView;
    }

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onAttach(Context c) {super.onAttach(c);}



}
