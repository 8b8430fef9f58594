package beltarix.biomech.report;

import c.b.a.a.d.j;

/**
 * Receives gait results; extends ReportListener, so implementers also get the onReport maps.
 */
public interface GaitResultListener extends ReportListener {
    void onChartData(j cd, String[] lengths);

    void onStepCount(int count);

    void onTimedResult(float f, String txt);

    void onSignal(double[][] sig);
}
