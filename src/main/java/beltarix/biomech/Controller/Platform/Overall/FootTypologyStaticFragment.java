/*
 * Shows the foot typology screen: it inflates the layout and, after a post and a 50 ms delay,
 * wraps the root view in a FootScreenHolder and hands it to a FootChartBinder. The initialized
 * flag stops that setup from running again once it has been done.
 */
package beltarix.biomech.Controller.Platform.Overall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.foot.FootChartBinder;
import beltarix.biomech.Model.foot.FootScreenHolder;
import beltarix.biomech.R;

public class FootTypologyStaticFragment extends Fragment {

    public View rootView;
    private boolean initialized = false;
    private Context context;
    /**
     * The binder is kept in this field after setup, so it stays referenced for as long as the
     * fragment is.
     */
    FootChartBinder controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.foot_typology_static_ver2, container, false);
        initialized = false;
        context = getActivity();
        rootView.post(() -> scheduleInit());
        return rootView;
    }

    private void scheduleInit() {
        if(!initialized)
            new Handler().postDelayed(() -> initAfterDelay(), 50);
    }

    private void initAfterDelay() {
        setupFootTypology();
        new Handler().postDelayed(() -> markInitialized(), 70);
        // The flag is set true here right after setup and again by markInitialized 70 ms later, so
        // the second assignment changes nothing.
        initialized = true;
    }

    private void markInitialized() {
        initialized = true;
    }

    private void setupFootTypology() {
        FootScreenHolder footView = new FootScreenHolder(rootView, context);
        controller = new FootChartBinder(footView, context);
    }
}
