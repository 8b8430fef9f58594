package beltarix.biomech.presenter;

import android.util.Log;

import java.util.LinkedHashMap;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.report.SignalResultListener;
import beltarix.biomech.report.model.OverallDataModel;

/**
 * Feeds the contact report and the signal to the SignalResultListener from the model that
 * MainPresenter created. That model must exist before this constructor runs, because the reference
 * is copied only once, here.
 */
public class SecondPresenter
{
    SignalResultListener view;
    OverallDataModel model;

    public SecondPresenter(SignalResultListener view) {
        this.view = view;
        this.model = MainPresenter.model;
    }

    public void loadView()
    {
        LinkedHashMap<String, String> result = model.buildContactReport();
        view.onReport(result);
        view.onSignal(model.getSignal());
        Log.e("SecondPresenter", "getDataForView");
    }

    public void updateScale(float position, float max){
        double ratio = position / max;
        // Same scaling as MainPresenter.updateScale: position over max times 600, written to the
        // shared SessionState.scaleFactor.
        SessionState.scaleFactor = (ratio * 600);
        view.onTimedResult(position, String.valueOf((int)SessionState.scaleFactor));
    }

}
