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
    private MetricViews views;

    public ResultsBinder(MetricViews views) {
        this.views = views;
        bindResults();
    }

    private void setBarWidth(float value, LinearLayout bar, double min, double max) {
        LinearLayout.LayoutParams layoutParams;
        double minOffset = 0.02;
        double parsedValue = (value - min) / (max - min);

        if (parsedValue < 0)
            parsedValue = minOffset;

        int barWidth = (int) ((double) views.linearBarHolder.getWidth() * parsedValue);

        layoutParams = new LinearLayout.LayoutParams(barWidth, bar.getHeight());

        bar.setLayoutParams(layoutParams);
    }

    public void bindResults() {

        float PATIENT_WEIGHT = Float.parseFloat(Objects.requireNonNull(views.preferences.getString("patWeight", "")));

        if (PATIENT_WEIGHT == 0 || PATIENT_WEIGHT < 1) {
            PATIENT_WEIGHT = 1;
        }

        String totalTime = new DateHelper().formatMillisAsTime(SampleStats.totalTime.intValue());

        views.totalTimeValue.setText(totalTime);
        views.numStepsValue.setText(String.valueOf(CoefficientTable.stepCount));

        DecimalFormat df = new DecimalFormat("#.##");

        views.textView44Value.setText(df.format(SampleStats.summaryValueC));
        views.textView45Value.setText(df.format(SampleStats.summaryValueH));
        views.textView48Value.setText(df.format(SampleStats.summaryValueE));
        views.textView49Value.setText(df.format(SampleStats.summaryValueJ));
        views.textView52Value.setText(df.format(SampleStats.summaryValueG));
        views.textView53Value.setText(df.format(SampleStats.summaryValueL));
        views.textView46Value.setText(df.format(SampleStats.summaryValueD));
        views.textView47Value.setText(df.format(SampleStats.summaryValueI));
        views.textView50Value.setText(df.format(SampleStats.summaryValueK));
        views.textView51Value.setText(df.format(SampleStats.summaryValueF));
        views.cadenceMinValue.setText(df.format(SampleStats.cadenceMin));
        views.cadenceMaxValue.setText(df.format(SampleStats.cadenceMax));
        views.strideTimeMinValue.setText(df.format(SampleStats.strideTimeMin));
        views.strideTimeMaxValue.setText(df.format(SampleStats.strideTimeMax));
        views.stancePhaseMinValue.setText(df.format(SampleStats.stancePhaseMin));
        views.stancePhaseMaxValue.setText(df.format(SampleStats.stancePhaseMax));
        views.flightPhaseMinValue.setText(df.format(SampleStats.flightPhaseMin));
        views.flightPhaseMaxValue.setText(df.format(SampleStats.flightPhaseMax));
        views.stepTimeLeftValue.setText(df.format(SampleStats.stepTimeLeft));
        views.stepTimeRightValue.setText(df.format(SampleStats.stepTimeRight));
        views.contactPhaseTimeLeftValue.setText(df.format(SampleStats.contactPhaseTimeLeft));
        views.contactPhaseTimeRightValue.setText(df.format(SampleStats.contactPhaseTimeRight));
        views.propulsionPhaseTimeLeftValue.setText(df.format(SampleStats.propulsionPhaseTimeLeft));
        views.propulsionPhaseTimeRightValue.setText(df.format(SampleStats.propulsionPhaseTimeRight));
        views.doubleSupportTimeLeftValue.setText(df.format(SampleStats.doubleSupportTimeLeft));
        views.doubleSupportTimeRightValue.setText(df.format(SampleStats.doubleSupportTimeRight));
        views.supportPhaseTimeLeftValue.setText(df.format(SampleStats.supportPhaseTimeLeft));
        views.supportPhaseTimeRightValue.setText(df.format(SampleStats.supportPhaseTimeRight));
        views.cadenceLeftValue.setText(df.format(SampleStats.cadenceLeft));
        views.cadenceRightValue.setText(df.format(SampleStats.cadenceRight));
        views.strideTimeLeftValue.setText(df.format(SampleStats.strideTimeLeft));
        views.strideTimeRightValue.setText(df.format(SampleStats.strideTimeRight));
        views.stancePhaseLeftValue.setText(df.format(SampleStats.stancePhaseLeft));
        views.stancePhaseRightValue.setText(df.format(SampleStats.stancePhaseRight));
        views.flightPhaseLeftValue.setText(df.format(SampleStats.flightPhaseLeft));
        views.flightPhaseRightValue.setText(df.format(SampleStats.flightPhaseRight));
        views.maxPresKpaLeftValue.setText(df.format(SampleStats.maxPresKpaLeft));
        views.maxPresKpaRightValue.setText(df.format(SampleStats.maxPresKpaRight));
        views.averagePresLeftValue.setText(df.format(SampleStats.averagePresLeft));
        views.averagePresRightValue.setText(df.format(SampleStats.averagePresRight));
        views.impactForceLeftValue.setText(df.format(SampleStats.impactForceLeft));
        views.impactForceRightValue.setText(df.format(SampleStats.impactForceRight));
        views.propulsionForceLeftValue.setText(df.format(SampleStats.propulsionForceLeft));
        views.propulsionForceRightValue.setText(df.format(SampleStats.propulsionForceRight));

        views.numStepsValue.setText(String.valueOf(SampleStats.numSteps));

        setBarWidth(SampleStats.cadenceLeft, views.cadenceLeftBar, 84, 133.2);
        setBarWidth(SampleStats.cadenceRight, views.cadenceRightBar, 84, 133.2);

        setBarWidth(SampleStats.strideTimeLeft, views.strideTimeLeftBar, 870, 1350);
        setBarWidth(SampleStats.strideTimeRight, views.strideTimeRightBar, 870, 1350);

        setBarWidth(SampleStats.stepTimeLeft, views.stepTimeLeftBar, 440, 680);
        setBarWidth(SampleStats.stepTimeRight, views.stepTimeRightBar, 440, 680);

        setBarWidth(SampleStats.doubleSupportTimeLeft, views.doubleSupportTimeLeftBar, 76, 124);
        setBarWidth(SampleStats.doubleSupportTimeRight, views.doubleSupportTimeRightBar, 76, 124);

        setBarWidth(SampleStats.stancePhaseLeft, views.stancePhaseLeftBar, 440, 860);
        setBarWidth(SampleStats.stancePhaseRight, views.stancePhaseRightBar, 440, 860);

        setBarWidth(SampleStats.flightPhaseLeft, views.flightPhaseLeftBar, 290, 530);
        setBarWidth(SampleStats.flightPhaseRight, views.flightPhaseRightBar, 290, 530);

        setBarWidth(SampleStats.contactPhaseTimeLeft, views.contactPhaseTimeLeftBar, 86, 134);
        setBarWidth(SampleStats.contactPhaseTimeRight, views.contactPhaseTimeRightBar, 86, 134);

        setBarWidth(SampleStats.supportPhaseTimeLeft, views.supportPhaseTimeLeftBar, 172, 268);
        setBarWidth(SampleStats.supportPhaseTimeRight, views.supportPhaseTimeRightBar, 172, 268);

        setBarWidth(SampleStats.propulsionPhaseTimeLeft, views.propulsionPhaseTimeLeftBar, 258, 402);
        setBarWidth(SampleStats.propulsionPhaseTimeRight, views.propulsionPhaseTimeRightBar, 258, 402);

        setBarWidth(SampleStats.maxPresKpaLeft, views.maxPresKpaLeftBar, 50, 600);
        setBarWidth(SampleStats.maxPresKpaRight, views.maxPresKpaRightBar, 50, 600);

        setBarWidth(SampleStats.averagePresLeft, views.averagePresLeftBar, 50, 300);
        setBarWidth(SampleStats.averagePresRight, views.averagePresRightBar, 50, 300);

        setBarWidth(SampleStats.impactForceLeft, views.impactForceLeftBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);
        setBarWidth(SampleStats.impactForceRight, views.impactForceRightBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);

        setBarWidth(SampleStats.propulsionForceLeft, views.propulsionForceLeftBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);
        setBarWidth(SampleStats.propulsionForceRight, views.propulsionForceRightBar, PATIENT_WEIGHT * 0.8, (PATIENT_WEIGHT) * 2);

    }

}
