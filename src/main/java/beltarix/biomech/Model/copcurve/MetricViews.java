package beltarix.biomech.Model.copcurve;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beltarix.biomech.R;

/**
 * Holds the views of the metrics screen and applies the custom font to them.
 */
public class MetricViews {

    SharedPreferences preferences;

    public Context context;
    public TextView textView25Label;
    public TextView textView18Label;

    TextView textView44Value;
    TextView textView46Value;
    TextView textView48Value;
    TextView textView51Value;
    TextView textView52Value;
    TextView textView45Value;
    TextView textView47Value;
    TextView textView49Value;
    TextView textView50Value;
    TextView textView53Value;
    TextView stepTimeLeftValue;
    TextView doubleSupportTimeLeftValue;
    TextView contactPhaseTimeLeftValue;
    TextView supportPhaseTimeLeftValue;
    TextView propulsionPhaseTimeLeftValue;
    TextView stepTimeRightValue;
    TextView doubleSupportTimeRightValue;
    TextView contactPhaseTimeRightValue;
    TextView supportPhaseTimeRightValue;
    TextView propulsionPhaseTimeRightValue;
    TextView maxPresKpaLeftValue;
    TextView averagePresLeftValue;
    TextView impactForceLeftValue;
    TextView propulsionForceLeftValue;
    TextView maxPresKpaRightValue;
    TextView averagePresRightValue;
    TextView impactForceRightValue;
    TextView propulsionForceRightValue;
    public TextView legendLabel1;
    public TextView legendLabel2;
    public TextView legendLabel3;
    public TextView legendLabel4;


    TextView cadenceMinValue;
    TextView cadenceMaxValue;
    TextView cadenceLeftValue;
    TextView cadenceRightValue;
    TextView strideTimeMinValue;
    TextView strideTimeMaxValue;
    TextView strideTimeLeftValue;
    TextView strideTimeRightValue;
    TextView stancePhaseMinValue;
    TextView stancePhaseMaxValue;
    TextView stancePhaseLeftValue;
    TextView stancePhaseRightValue;
    TextView flightPhaseMinValue;
    TextView flightPhaseMaxValue;
    TextView flightPhaseLeftValue;
    TextView flightPhaseRightValue;
    TextView totalTimeValue;
    TextView numStepsValue;

    LinearLayout cadenceLeftBar;
    LinearLayout cadenceRightBar;
    LinearLayout strideTimeLeftBar;
    LinearLayout strideTimeRightBar;
    LinearLayout stancePhaseLeftBar;
    LinearLayout stancePhaseRightBar;
    LinearLayout flightPhaseLeftBar;
    LinearLayout flightPhaseRightBar;
    LinearLayout stepTimeLeftBar;
    LinearLayout stepTimeRightBar;
    LinearLayout doubleSupportTimeLeftBar;
    LinearLayout doubleSupportTimeRightBar;
    LinearLayout contactPhaseTimeLeftBar;
    LinearLayout contactPhaseTimeRightBar;
    LinearLayout supportPhaseTimeLeftBar;
    LinearLayout supportPhaseTimeRightBar;
    LinearLayout propulsionPhaseTimeLeftBar;
    LinearLayout propulsionPhaseTimeRightBar;
    LinearLayout maxPresKpaLeftBar;
    LinearLayout maxPresKpaRightBar;
    LinearLayout averagePresLeftBar;
    LinearLayout averagePresRightBar;
    LinearLayout impactForceLeftBar;
    LinearLayout impactForceRightBar;
    LinearLayout propulsionForceLeftBar;
    LinearLayout propulsionForceRightBar;
    LinearLayout linearBarHolder;


    public MetricViews(View view, Context context) {

        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        cadenceLeftBar = (LinearLayout) view.findViewById(R.id.cadence_left_bar);
        cadenceRightBar = (LinearLayout) view.findViewById(R.id.cadence_right_bar);
        strideTimeLeftBar = (LinearLayout) view.findViewById(R.id.stride_time_left_bar);
        strideTimeRightBar = (LinearLayout) view.findViewById(R.id.stride_time_right_bar);
        stancePhaseLeftBar = (LinearLayout) view.findViewById(R.id.stance_phase_left_bar);
        stancePhaseRightBar = (LinearLayout) view.findViewById(R.id.stance_phase_right_bar);
        flightPhaseLeftBar = (LinearLayout) view.findViewById(R.id.flight_phase_left_bar);
        flightPhaseRightBar = (LinearLayout) view.findViewById(R.id.flight_phase_right_bar);
        stepTimeLeftBar = (LinearLayout) view.findViewById(R.id.step_time_left_bar);
        stepTimeRightBar = (LinearLayout) view.findViewById(R.id.step_time_right_bar);
        doubleSupportTimeLeftBar = (LinearLayout) view.findViewById(R.id.double_support_time_left_bar);
        doubleSupportTimeRightBar = (LinearLayout) view.findViewById(R.id.double_support_time_right_bar);
        contactPhaseTimeLeftBar = (LinearLayout) view.findViewById(R.id.contact_phase_time_left_bar);
        contactPhaseTimeRightBar = (LinearLayout) view.findViewById(R.id.contact_phase_time_right_bar);
        supportPhaseTimeLeftBar = (LinearLayout) view.findViewById(R.id.support_phase_time_left_bar);
        supportPhaseTimeRightBar = (LinearLayout) view.findViewById(R.id.support_phase_time_right_bar);
        propulsionPhaseTimeLeftBar = (LinearLayout) view.findViewById(R.id.propulsion_phase_time_left_bar);
        propulsionPhaseTimeRightBar = (LinearLayout) view.findViewById(R.id.propulsion_phase_time_right_bar);
        maxPresKpaLeftBar = (LinearLayout) view.findViewById(R.id.max_pres_kpa_left_bar);
        maxPresKpaRightBar = (LinearLayout) view.findViewById(R.id.max_pres_kpa_right_bar);
        averagePresLeftBar = (LinearLayout) view.findViewById(R.id.average_pres_left_bar);
        averagePresRightBar = (LinearLayout) view.findViewById(R.id.average_prs_right_bar);
        impactForceLeftBar = (LinearLayout) view.findViewById(R.id.impact_force_left_bar);
        impactForceRightBar = (LinearLayout) view.findViewById(R.id.impact_force_right_bar);
        propulsionForceLeftBar = (LinearLayout) view.findViewById(R.id.propulsion_force_left_bar);
        propulsionForceRightBar = (LinearLayout) view.findViewById(R.id.propulsion_force_right_bar);
        linearBarHolder = (LinearLayout) view.findViewById(R.id.linear_bar_holder);

        TextView kineticsLabel = (TextView) view.findViewById(R.id.textView31);
        TextView spacioTemLabel = (TextView) view.findViewById(R.id.textView54);

        TextView cadenceLabel = (TextView) view.findViewById(R.id.textView19);
        TextView strideTimeLabel = (TextView) view.findViewById(R.id.textView24);
        TextView totalCadenceTimeLabel = (TextView) view.findViewById(R.id.textView30);
        TextView stancePhaseLabel = (TextView) view.findViewById(R.id.textView39);
        TextView flightPhaseLabel = (TextView) view.findViewById(R.id.textView40);
        TextView stepTimeLabel = (TextView) view.findViewById(R.id.textView41);
        TextView doubleSupporTimeLabel = (TextView) view.findViewById(R.id.textView42);
        TextView contactPhaseTimeLabel = (TextView) view.findViewById(R.id.textView43);
        TextView supportPhaseTimeLabel = (TextView) view.findViewById(R.id.textView55);
        TextView propulsionPhaseTimeLabel = (TextView) view.findViewById(R.id.textView56);
        TextView maxPresKpaLabel = (TextView) view.findViewById(R.id.textView57);
        TextView averagePresLabel = (TextView) view.findViewById(R.id.textView58);
        TextView impactForceLabel = (TextView) view.findViewById(R.id.textView33);
        TextView stancePhaseText = (TextView) view.findViewById(R.id.stance_phase_txt);
        TextView flightPhaseText = (TextView) view.findViewById(R.id.flight_phase_txt);

        textView25Label = (TextView) view.findViewById(R.id.textView25);
        textView18Label = (TextView) view.findViewById(R.id.textView18);

        textView44Value = (TextView) view.findViewById(R.id.textView44);
        textView46Value = (TextView) view.findViewById(R.id.textView46);
        textView48Value = (TextView) view.findViewById(R.id.textView48);
        textView51Value = (TextView) view.findViewById(R.id.textView51);
        textView52Value = (TextView) view.findViewById(R.id.textView52);
        textView45Value = (TextView) view.findViewById(R.id.textView45);
        textView47Value = (TextView) view.findViewById(R.id.textView47);
        textView49Value = (TextView) view.findViewById(R.id.textView49);
        textView50Value = (TextView) view.findViewById(R.id.textView50);
        textView53Value = (TextView) view.findViewById(R.id.textView53);

        stepTimeLeftValue = (TextView) view.findViewById(R.id.step_time_left);
        doubleSupportTimeLeftValue = (TextView) view.findViewById(R.id.double_support_time_left);
        contactPhaseTimeLeftValue = (TextView) view.findViewById(R.id.contact_phase_time_left);
        supportPhaseTimeLeftValue = (TextView) view.findViewById(R.id.support_phase_time_left);
        propulsionPhaseTimeLeftValue = (TextView) view.findViewById(R.id.propulsion_phase_time_left);
        stepTimeRightValue = (TextView) view.findViewById(R.id.step_time_right);
        doubleSupportTimeRightValue = (TextView) view.findViewById(R.id.double_support_time_right);
        contactPhaseTimeRightValue = (TextView) view.findViewById(R.id.contact_phase_time_right);
        supportPhaseTimeRightValue = (TextView) view.findViewById(R.id.support_phase_time_right);
        propulsionPhaseTimeRightValue = (TextView) view.findViewById(R.id.propulsion_phase_time_right);
        maxPresKpaLeftValue = (TextView) view.findViewById(R.id.max_pres_kpa_left);
        averagePresLeftValue = (TextView) view.findViewById(R.id.average_pres_left);
        impactForceLeftValue = (TextView) view.findViewById(R.id.impact_force_left);
        propulsionForceLeftValue = (TextView) view.findViewById(R.id.propulsion_force_left);
        maxPresKpaRightValue = (TextView) view.findViewById(R.id.max_pres_kpa_right);
        averagePresRightValue = (TextView) view.findViewById(R.id.average_pres_right);
        impactForceRightValue = (TextView) view.findViewById(R.id.impact_force_right);
        propulsionForceRightValue = (TextView) view.findViewById(R.id.propulsion_force_right);
        legendLabel1 = (TextView) view.findViewById(R.id.textView35);
        legendLabel2 = (TextView) view.findViewById(R.id.textView36);
        legendLabel3 = (TextView) view.findViewById(R.id.textView37);
        legendLabel4 = (TextView) view.findViewById(R.id.textView38);


        cadenceMinValue = (TextView) view.findViewById(R.id.cadence_min_value);
        cadenceMaxValue = (TextView) view.findViewById(R.id.cadence_max_value);
        cadenceLeftValue = (TextView) view.findViewById(R.id.cadence_left_value);
        cadenceRightValue = (TextView) view.findViewById(R.id.cadence_right_value);
        strideTimeMinValue = (TextView) view.findViewById(R.id.stride_time_min_value);
        strideTimeMaxValue = (TextView) view.findViewById(R.id.stride_time_max_value);
        strideTimeLeftValue = (TextView) view.findViewById(R.id.stride_time_left_value);
        strideTimeRightValue = (TextView) view.findViewById(R.id.stride_time_right_value);
        stancePhaseMinValue = (TextView) view.findViewById(R.id.stance_phase_min);
        stancePhaseMaxValue = (TextView) view.findViewById(R.id.stance_phase_max);
        stancePhaseLeftValue = (TextView) view.findViewById(R.id.stance_phase_left);
        stancePhaseRightValue = (TextView) view.findViewById(R.id.stance_phase_right);
        flightPhaseMinValue = (TextView) view.findViewById(R.id.flight_phase_time_min);
        flightPhaseMaxValue = (TextView) view.findViewById(R.id.flight_phase_time_max);
        flightPhaseLeftValue = (TextView) view.findViewById(R.id.flight_phase_time_left);
        flightPhaseRightValue = (TextView) view.findViewById(R.id.flight_phase_time_right);
        totalTimeValue = (TextView) view.findViewById(R.id.total_time_value);
        numStepsValue = (TextView) view.findViewById(R.id.num_steps_value);

        TextView[] labels = {
                kineticsLabel, spacioTemLabel, cadenceLabel, strideTimeLabel, totalCadenceTimeLabel, stancePhaseLabel, flightPhaseLabel,
                stepTimeLabel, doubleSupporTimeLabel, contactPhaseTimeLabel, supportPhaseTimeLabel, propulsionPhaseTimeLabel, maxPresKpaLabel,
                averagePresLabel, impactForceLabel, stancePhaseText, flightPhaseText, textView25Label, textView18Label, textView44Value, textView46Value, textView48Value,
                textView51Value, textView52Value, textView45Value, textView47Value, textView49Value, textView50Value, textView53Value,

                stepTimeLeftValue,
                doubleSupportTimeLeftValue,
                contactPhaseTimeLeftValue,
                supportPhaseTimeLeftValue,
                propulsionPhaseTimeLeftValue,
                stepTimeRightValue,
                doubleSupportTimeRightValue,
                contactPhaseTimeRightValue,
                supportPhaseTimeRightValue,
                propulsionPhaseTimeRightValue,
                maxPresKpaLeftValue,
                averagePresLeftValue,
                impactForceLeftValue,
                propulsionForceLeftValue,
                maxPresKpaRightValue,
                averagePresRightValue,
                impactForceRightValue,
                propulsionForceRightValue,
                legendLabel1,
                legendLabel2,
                legendLabel3,
                legendLabel4,
                cadenceMinValue,
                cadenceMaxValue,
                cadenceLeftValue,
                cadenceRightValue,
                strideTimeMinValue,
                strideTimeMaxValue,
                strideTimeLeftValue,
                strideTimeRightValue,
                stancePhaseMinValue,
                stancePhaseMaxValue,
                stancePhaseLeftValue,
                stancePhaseRightValue,
                flightPhaseMinValue,
                flightPhaseMaxValue,
                flightPhaseLeftValue,
                flightPhaseRightValue,
                totalTimeValue,
                numStepsValue

        };

        applyFont(labels);

    }

    /**
     * Apply a custom font to the metric views.
     *
     * @param labels is an array of TextViews (labels) to apply similar font style.
     */
    public void applyFont(TextView[] labels) {
        Typeface veneer = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        for (TextView label : labels) {
            label.setTypeface(veneer);
        }
    }

}
