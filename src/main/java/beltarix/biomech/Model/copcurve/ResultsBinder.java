/*
 * Copies the static results held in SampleStats, plus a step count from CoefficientTable, into the
 * text views of a MetricViews object. It also scales each left and right bar to show where an
 * average falls within a fixed range. Construction runs bindResults at once, so the views must
 * already be found and the bar holder measured. bindResults reads the patient weight from the
 * shared preferences, writes every text with up to two decimals, and then calls setBarWidth once
 * per bar. The force bars use a range scaled by that weight, while the others use constant bounds.
 */
package beltarix.biomech.Model.copcurve;

import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.Objects;

import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.Model.device.DateHelper;

/**
 * Associates the SampleStats with the Metric views
 */
public class ResultsBinder {
    /**
     * The view holder whose package-private fields this class writes. It is set once, in the
     * constructor.
     */
    private MetricViews views;

    /**
     * Binding happens during construction, so creating a ResultsBinder before SampleStats is
     * filled shows whatever those static fields hold at that moment.
     */
    public ResultsBinder(MetricViews views) {
        this.views = views;
        bindResults();
    }

    /**
     * Maps value into the range from min to max as a fraction of the holder width. For example,
     * cadence 108.6 within 84 to 133.2 gives 24.6 / 49.2 = 0.5, which is 300 pixels for a
     * 600-pixel holder.
     */
    private void setBarWidth(float value, LinearLayout bar, double min, double max) {
        LinearLayout.LayoutParams layoutParams;
        // A value below min would give a negative fraction. Replacing it with 0.02 keeps a sliver
        // of bar visible, for example 12 pixels out of 600.
        double minOffset = 0.02;
        // A value exactly at min gives 0 and a zero-width bar, because only negative results are
        // replaced. A value above max gives a fraction over 1, so the bar is wider than the
        // holder.
        double parsedValue = (value - min) / (max - min);

        if (parsedValue < 0)
            parsedValue = minOffset;

        // The cast to int truncates, so 299.7 pixels becomes 299.
        int barWidth = (int) ((double) views.linearBarHolder.getWidth() * parsedValue);

        // A new LayoutParams carries only width and the bar's current height, replacing whatever
        // params the bar had before.
        layoutParams = new LinearLayout.LayoutParams(barWidth, bar.getHeight());

        bar.setLayoutParams(layoutParams);
    }

    public void bindResults() {

        // The stored weight must parse as a float, or parseFloat throws a NumberFormatException
        // and nothing is bound.
        float PATIENT_WEIGHT = Float.parseFloat(Objects.requireNonNull(views.preferences.getString("patWeight", "")));

        // Any weight below 1, including zero or a negative value, becomes 1, so the force ranges
        // below never collapse to zero width.
        if (PATIENT_WEIGHT == 0 || PATIENT_WEIGHT < 1) {
            PATIENT_WEIGHT = 1;
        }

        // SampleStats.ratioA is truncated to an int by intValue before DateHelper formats it.
        String totalTime = new DateHelper().formatMillisAsTime(SampleStats.ratioA.intValue());

        // The step count written next is replaced later in this method by SampleStats.numberSteps.
        views.totalTimeValue.setText(totalTime);
        views.numStepsValue.setText(String.valueOf(CoefficientTable.totalSteps));

        // Shows at most two decimals and drops trailing zeros, so 3.14159 prints as "3.14" and 5.0
        // prints as "5".
        DecimalFormat df = new DecimalFormat("#.##");

        views.textView44Value.setText(df.format(SampleStats.minStepDurationMs));
        views.textView45Value.setText(df.format(SampleStats.maxStepDurationMs));
        views.textView48Value.setText(df.format(SampleStats.propulsionPhaseMinMs));
        views.textView49Value.setText(df.format(SampleStats.propulsionPhaseMaxMs));
        views.textView52Value.setText(df.format(SampleStats.supportPhaseMinMs));
        views.textView53Value.setText(df.format(SampleStats.supportPhaseMaxMs));
        views.textView46Value.setText(df.format(SampleStats.contactPhaseMinMs));
        views.textView47Value.setText(df.format(SampleStats.contactPhaseMaxMs));
        views.textView50Value.setText(df.format(SampleStats.maxDoubleSupportMs));
        views.textView51Value.setText(df.format(SampleStats.minDoubleSupportMs));
        views.cadenceMinValue.setText(df.format(SampleStats.minCadenceStepMin));
        views.cadenceMaxValue.setText(df.format(SampleStats.maxCadenceStepMin));
        views.strideTimeMinValue.setText(df.format(SampleStats.minStrideDurationMs));
        views.strideTimeMaxValue.setText(df.format(SampleStats.maxStrideDurationMs));
        views.stancePhaseMinValue.setText(df.format(SampleStats.minStanceTimeMs));
        views.stancePhaseMaxValue.setText(df.format(SampleStats.maxStanceTimeMs));
        views.flightPhaseMinValue.setText(df.format(SampleStats.minFlightTimeMs));
        views.flightPhaseMaxValue.setText(df.format(SampleStats.maxFlightTimeMs));
        views.stepTimeLeftValue.setText(df.format(SampleStats.stepDurationLeftAvgMs));
        views.stepTimeRightValue.setText(df.format(SampleStats.stepDurationRightAvgMs));
        views.contactPhaseTimeLeftValue.setText(df.format(SampleStats.contactPhaseLeftAvgMs));
        views.contactPhaseTimeRightValue.setText(df.format(SampleStats.contactPhaseRightAvgMs));
        views.propulsionPhaseTimeLeftValue.setText(df.format(SampleStats.propulsionPhaseLeftAvgMs));
        views.propulsionPhaseTimeRightValue.setText(df.format(SampleStats.propulsionPhaseRightAvgMs));
        views.doubleSupportTimeLeftValue.setText(df.format(SampleStats.doubleSupportLeftAvgMs));
        views.doubleSupportTimeRightValue.setText(df.format(SampleStats.doubleSupportRightAvgMs));
        views.supportPhaseTimeLeftValue.setText(df.format(SampleStats.supportPhaseLeftAvgMs));
        views.supportPhaseTimeRightValue.setText(df.format(SampleStats.supportPhaseRightAvgMs));
        views.cadenceLeftValue.setText(df.format(SampleStats.cadenceLeftStepMin));
        views.cadenceRightValue.setText(df.format(SampleStats.cadenceRightStepMin));
        views.strideTimeLeftValue.setText(df.format(SampleStats.strideDurationLeftAvgMs));
        views.strideTimeRightValue.setText(df.format(SampleStats.strideDurationRightAvgMs));
        views.stancePhaseLeftValue.setText(df.format(SampleStats.stanceTimeLeftAvgMs));
        views.stancePhaseRightValue.setText(df.format(SampleStats.stanceTimeRightAvgMs));
        views.flightPhaseLeftValue.setText(df.format(SampleStats.flightTimeLeftAvgMs));
        views.flightPhaseRightValue.setText(df.format(SampleStats.flightTimeRightAvgMs));
        views.maxPresKpaLeftValue.setText(df.format(SampleStats.valMaxLeftR));
        views.maxPresKpaRightValue.setText(df.format(SampleStats.valMaxRightR));
        views.averagePresLeftValue.setText(df.format(SampleStats.avgCurveLeftR));
        views.averagePresRightValue.setText(df.format(SampleStats.avgCurveRightR));
        views.impactForceLeftValue.setText(df.format(SampleStats.impactForceLeftAvg));
        views.impactForceRightValue.setText(df.format(SampleStats.impactForceRightAvg));
        views.propulsionForceLeftValue.setText(df.format(SampleStats.propulsionForceLeftAvg));
        views.propulsionForceRightValue.setText(df.format(SampleStats.propulsionForceRightAvg));

        // Replaces the CoefficientTable.totalSteps text set above, so this count is the one
        // displayed.
        views.numStepsValue.setText(String.valueOf(SampleStats.numberSteps));

        // Each left and right pair shares one constant range. The text for a metric shows the raw
        // value, while its bar shows only its position inside that range.
        setBarWidth(SampleStats.cadenceLeftStepMin, views.cadenceLeftBar, 84, 133.2);
        setBarWidth(SampleStats.cadenceRightStepMin, views.cadenceRightBar, 84, 133.2);

        setBarWidth(SampleStats.strideDurationLeftAvgMs, views.strideTimeLeftBar, 870, 1350);
        setBarWidth(SampleStats.strideDurationRightAvgMs, views.strideTimeRightBar, 870, 1350);

        setBarWidth(SampleStats.stepDurationLeftAvgMs, views.stepTimeLeftBar, 440, 680);
        setBarWidth(SampleStats.stepDurationRightAvgMs, views.stepTimeRightBar, 440, 680);

        setBarWidth(SampleStats.doubleSupportLeftAvgMs, views.doubleSupportTimeLeftBar, 76, 124);
        setBarWidth(SampleStats.doubleSupportRightAvgMs, views.doubleSupportTimeRightBar, 76, 124);

        setBarWidth(SampleStats.stanceTimeLeftAvgMs, views.stancePhaseLeftBar, 440, 860);
        setBarWidth(SampleStats.stanceTimeRightAvgMs, views.stancePhaseRightBar, 440, 860);

        setBarWidth(SampleStats.flightTimeLeftAvgMs, views.flightPhaseLeftBar, 290, 530);
        setBarWidth(SampleStats.flightTimeRightAvgMs, views.flightPhaseRightBar, 290, 530);

        setBarWidth(SampleStats.contactPhaseLeftAvgMs, views.contactPhaseTimeLeftBar, 86, 134);
        setBarWidth(SampleStats.contactPhaseRightAvgMs, views.contactPhaseTimeRightBar, 86, 134);

        setBarWidth(SampleStats.supportPhaseLeftAvgMs, views.supportPhaseTimeLeftBar, 172, 268);
        setBarWidth(SampleStats.supportPhaseRightAvgMs, views.supportPhaseTimeRightBar, 172, 268);

        setBarWidth(SampleStats.propulsionPhaseLeftAvgMs, views.propulsionPhaseTimeLeftBar, 258, 402);
        setBarWidth(SampleStats.propulsionPhaseRightAvgMs, views.propulsionPhaseTimeRightBar, 258, 402);

        // Pressure bars use wide fixed bounds. A reading of 325 within 50 to 600 gives a fraction
        // of 0.5.
        setBarWidth(SampleStats.valMaxLeftR, views.maxPresKpaLeftBar, 50, 600);
        setBarWidth(SampleStats.valMaxRightR, views.maxPresKpaRightBar, 50, 600);

        setBarWidth(SampleStats.avgCurveLeftR, views.averagePresLeftBar, 50, 300);
        setBarWidth(SampleStats.avgCurveRightR, views.averagePresRightBar, 50, 300);

        // Force bounds follow the patient weight, from 0.8 to 2 times it. A weight of 70 gives 56
        // to 140, so a force of 98 fills half the holder.
        setBarWidth(SampleStats.impactForceLeftAvg, views.impactForceLeftBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);
        setBarWidth(SampleStats.impactForceRightAvg, views.impactForceRightBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);

        // Propulsion force uses the same weight-scaled range as impact force, so both sets of bars
        // are directly comparable.
        setBarWidth(SampleStats.propulsionForceLeftAvg, views.propulsionForceLeftBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);
        setBarWidth(SampleStats.propulsionForceRightAvg, views.propulsionForceRightBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);

    }

}
