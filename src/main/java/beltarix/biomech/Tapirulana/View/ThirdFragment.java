/*
 * Shows twelve left/right step and gait phase values plus one double fly value, filled from a
 * ThirdPresenter. Setup is deferred as in the other fragments: onCreateView posts to the view, and
 * scheduleSetup waits 50 ms before setupViews runs. setupViews binds and styles the fields, then
 * creates the presenter and calls loadSummary. onReport then writes each field from a fixed key of
 * the report map. The delayed step after binding only sets isLaidOut again, since there is no
 * pointer to place on this page.
 */
package beltarix.biomech.Tapirulana.View;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.R;
import beltarix.biomech.report.ReportListener;
import beltarix.biomech.presenter.ThirdPresenter;

public class ThirdFragment extends Fragment implements ReportListener {
    Context context;
    private TextView stepTimeLeft;
    private TextView stepTimeRight;
    private TextView stepLengthLeft;
    private TextView stepLengthRight;
    private TextView loadResponseLeft;
    private TextView loadResponseRight;
    private TextView singleResponseLeft;
    private TextView singleResponseRight;
    private TextView prePSwingLeft;
    private TextView prePSwingRight;
    private TextView swingLeft;
    private TextView swingRight;
    private TextView doubleFly;
    private boolean isLaidOut = false;

    private ThirdPresenter presenter;

    private void bindViews(View view) {
        // The layout ids carry no meaning of their own. The field-to-id pairing here is the only
        // link between a report key and a place on screen, so swapping two ids swaps the values
        // shown.
        TextView[] fieldText = new TextView[]{
                stepLengthLeft = view.findViewById(R.id.textView134),
                stepLengthRight = view.findViewById(R.id.textView135),
                stepTimeLeft = view.findViewById(R.id.textView136),
                stepTimeRight = view.findViewById(R.id.textView137),
                loadResponseLeft = view.findViewById(R.id.textView145),
                loadResponseRight = view.findViewById(R.id.textView146),
                singleResponseLeft = view.findViewById(R.id.textView147),
                singleResponseRight = view.findViewById(R.id.textView148),
                prePSwingLeft = view.findViewById(R.id.textView149),
                prePSwingRight = view.findViewById(R.id.textView150),
                swingLeft = view.findViewById(R.id.textView151),
                swingRight = view.findViewById(R.id.textView152),
                doubleFly = view.findViewById(R.id.textView133)
        };
        new TypefaceApplier(context).applyFont(fieldText);
        // The presenter is created only after every field is bound, because onReport dereferences
        // all thirteen fields.
        presenter = new ThirdPresenter(this);
        presenter.loadSummary();
    }

    private void markReady() {
        isLaidOut = true;
    }

    private void setupViews(View view) {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        bindViews(view);
        // markReady only sets the flag, which the next line also sets at once.
        new Handler().postDelayed(() -> markReady(), 70L);
        isLaidOut = true;
    }

    private void scheduleSetup(View view) {
        // Nothing is scheduled once setup has marked the fragment as laid out.
        if (!isLaidOut) new Handler().postDelayed(() -> setupViews(view), 50L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tapirulana_third_overall,
                container, false);
        isLaidOut = false;
        context = getActivity();
        // Runs after onCreateView has returned the view, from the view's message queue.
        view.post(() -> scheduleSetup(view));
        return view;
    }

    @Override
    public void onReport(LinkedHashMap<String, String> report) {
        // A key missing from the report yields null from get for that field.
        stepLengthLeft.setText(report.get("Step_length_left"));
        stepLengthRight.setText(report.get("Step_length_right"));
        stepTimeLeft.setText(report.get("Step_time_left"));
        stepTimeRight.setText(report.get("Step_time_right"));
        loadResponseLeft.setText(report.get("Load_response_left"));
        loadResponseRight.setText(report.get("Load_response_right"));
        singleResponseLeft.setText(report.get("Single_response_left"));
        singleResponseRight.setText(report.get("Single_response_right"));
        prePSwingLeft.setText(report.get("Pre_swing_left"));
        prePSwingRight.setText(report.get("Pre_swing_right"));
        swingLeft.setText(report.get("Swing_left"));
        swingRight.setText(report.get("Swing_right"));
        doubleFly.setText(report.get("Double_fly"));
    }
}
