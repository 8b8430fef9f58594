/*
 * Loads the step report from the model shared by MainPresenter and hands it to the ReportListener;
 * MainPresenter must be constructed first.
 */
package beltarix.biomech.presenter;

import java.util.LinkedHashMap;

import beltarix.biomech.report.ReportListener;
import beltarix.biomech.report.model.OverallDataModel;

public class ThirdPresenter
{
    ReportListener view;
    OverallDataModel model;

    public ThirdPresenter(ReportListener view) {
        this.view = view;
        this.model = MainPresenter.model;
    }

    public void loadSummary(){
        LinkedHashMap<String, String> data = model.buildStepReport();
        view.onReport(data);
    }

}
