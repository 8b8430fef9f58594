/*
 * Adds callbacks for chart data, a step count, a timed value and a signal grid to the report map
 * callback.
 */
package beltarix.biomech.report;

import com.github.mikephil.charting.data.LineData;

public interface GaitResultListener extends ReportListener {
    void onChartData(LineData cd, String[] lengths);

    void onStepCount(int count);

    void onTimedResult(float f, String txt);

    void onSignal(double[][] sig);
}
