/*
 * Adds callbacks for a 2D signal grid and a timed value with text to the report callback.
 */
package beltarix.biomech.report;

public interface SignalResultListener extends ReportListener {
    void onSignal(double[][] sig);

    void onTimedResult(float f, String txt);
}
