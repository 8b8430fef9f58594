/*
 * Collects the text and bar views of the metrics screen from one inflated view and gives all of
 * the texts a common font. The constructor finds each view by id. It keeps the value texts and
 * bars as fields for ResultsBinder to fill and resize, and keeps several headings only as locals.
 * It then passes every text view, in one array, to applyFont. Most fields are package-private, so
 * only classes in this package, such as ResultsBinder, reach them. The preferences field is shared
 * the same way and is read by ResultsBinder for the patient weight.
 */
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

    /**
     * Default shared preferences for the context. ResultsBinder reads the "patWeight" entry from
     * it to scale the force bars.
     */
    SharedPreferences preferences;

    public Context context;
    /**
     * Public labels that are only looked up and given the font here. ResultsBinder writes no text
     * into them.
     */
    public TextView textView25Label;
    public TextView textView18Label;

    /**
     * Value texts for the per-metric minimum and maximum. ResultsBinder fills them in pairs, for
     * example textView44Value and textView45Value with the minimum and maximum step duration.
     */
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
    /**
     * Left and right averages for the time phases. Each has a matching bar below whose width
     * ResultsBinder sets from the same value.
     */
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
    /**
     * Pressure and force readings per side. The force texts pair with bars whose range
     * ResultsBinder scales by patient weight.
     */
    TextView maxPresKpaLeftValue;
    TextView averagePresLeftValue;
    TextView impactForceLeftValue;
    TextView propulsionForceLeftValue;
    TextView maxPresKpaRightValue;
    TextView averagePresRightValue;
    TextView impactForceRightValue;
    TextView propulsionForceRightValue;
    /**
     * Legend texts, public so code outside this package can change them. This class only sets
     * their font.
     */
    public TextView legendLabel1;
    public TextView legendLabel2;
    public TextView legendLabel3;
    public TextView legendLabel4;


    /**
     * Minimum, maximum, left and right texts for cadence, stride, stance and flight. ResultsBinder
     * writes all four of each group.
     */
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
    /**
     * Total session time and step count. ResultsBinder writes numStepsValue twice, and its later
     * write is the one that stays shown.
     */
    TextView totalTimeValue;
    TextView numStepsValue;

    /**
     * Bars whose widths ResultsBinder.setBarWidth replaces at bind time. Their heights are kept
     * and their widths become a fraction of linearBarHolder's width.
     */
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
    /**
     * Its measured width is the full scale for every bar. If it is read before layout, it reports
     * zero and every bar gets zero width.
     */
    LinearLayout linearBarHolder;


    /**
     * Each id must exist in the given view. findViewById returns null for a missing id, and a null
     * text view in the labels array makes applyFont throw a NullPointerException.
     */
    public MetricViews(View view, Context context) {

        this.context = context;

        // Resolved once and kept in a field, so ResultsBinder reads the same instance rather than
        // looking it up again.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The bars are not added to the font array below, since only TextView entries take a
        // typeface.
        cadenceLeftBar = view.findViewById(R.id.cadence_left_bar);
        cadenceRightBar = view.findViewById(R.id.cadence_right_bar);
        strideTimeLeftBar = view.findViewById(R.id.stride_time_left_bar);
        strideTimeRightBar = view.findViewById(R.id.stride_time_right_bar);
        stancePhaseLeftBar = view.findViewById(R.id.stance_phase_left_bar);
        stancePhaseRightBar = view.findViewById(R.id.stance_phase_right_bar);
        flightPhaseLeftBar = view.findViewById(R.id.flight_phase_left_bar);
        flightPhaseRightBar = view.findViewById(R.id.flight_phase_right_bar);
        stepTimeLeftBar = view.findViewById(R.id.step_time_left_bar);
        stepTimeRightBar = view.findViewById(R.id.step_time_right_bar);
        doubleSupportTimeLeftBar = view.findViewById(R.id.double_support_time_left_bar);
        doubleSupportTimeRightBar = view.findViewById(R.id.double_support_time_right_bar);
        contactPhaseTimeLeftBar = view.findViewById(R.id.contact_phase_time_left_bar);
        contactPhaseTimeRightBar = view.findViewById(R.id.contact_phase_time_right_bar);
        supportPhaseTimeLeftBar = view.findViewById(R.id.support_phase_time_left_bar);
        supportPhaseTimeRightBar = view.findViewById(R.id.support_phase_time_right_bar);
        propulsionPhaseTimeLeftBar = view.findViewById(R.id.propulsion_phase_time_left_bar);
        propulsionPhaseTimeRightBar = view.findViewById(R.id.propulsion_phase_time_right_bar);
        maxPresKpaLeftBar = view.findViewById(R.id.max_pres_kpa_left_bar);
        maxPresKpaRightBar = view.findViewById(R.id.max_pres_kpa_right_bar);
        averagePresLeftBar = view.findViewById(R.id.average_pres_left_bar);
        averagePresRightBar = view.findViewById(R.id.average_prs_right_bar);
        impactForceLeftBar = view.findViewById(R.id.impact_force_left_bar);
        impactForceRightBar = view.findViewById(R.id.impact_force_right_bar);
        propulsionForceLeftBar = view.findViewById(R.id.propulsion_force_left_bar);
        propulsionForceRightBar = view.findViewById(R.id.propulsion_force_right_bar);
        linearBarHolder = view.findViewById(R.id.linear_bar_holder);

        // Heading views are kept only as locals. After the constructor returns, they are reachable
        // only through the view tree, because their only job here is to receive the font.
        TextView kineticsLabel = view.findViewById(R.id.textView31);
        TextView spacioTemLabel = view.findViewById(R.id.textView54);

        TextView cadenceLabel = view.findViewById(R.id.textView19);
        TextView strideTimeLabel = view.findViewById(R.id.textView24);
        TextView totalCadenceTimeLabel = view.findViewById(R.id.textView30);
        TextView stancePhaseLabel = view.findViewById(R.id.textView39);
        TextView flightPhaseLabel = view.findViewById(R.id.textView40);
        TextView stepTimeLabel = view.findViewById(R.id.textView41);
        TextView doubleSupporTimeLabel = view.findViewById(R.id.textView42);
        TextView contactPhaseTimeLabel = view.findViewById(R.id.textView43);
        TextView supportPhaseTimeLabel = view.findViewById(R.id.textView55);
        TextView propulsionPhaseTimeLabel = view.findViewById(R.id.textView56);
        TextView maxPresKpaLabel = view.findViewById(R.id.textView57);
        TextView averagePresLabel = view.findViewById(R.id.textView58);
        TextView impactForceLabel = view.findViewById(R.id.textView33);
        TextView stancePhaseText = view.findViewById(R.id.stance_phase_txt);
        TextView flightPhaseText = view.findViewById(R.id.flight_phase_txt);

        // These two are stored in public fields as well as being added to the font array.
        textView25Label = view.findViewById(R.id.textView25);
        textView18Label = view.findViewById(R.id.textView18);

        // Value views are found in a different order from the one in which their fields are
        // declared. Order has no effect, since each field is assigned by its own id.
        textView44Value = view.findViewById(R.id.textView44);
        textView46Value = view.findViewById(R.id.textView46);
        textView48Value = view.findViewById(R.id.textView48);
        textView51Value = view.findViewById(R.id.textView51);
        textView52Value = view.findViewById(R.id.textView52);
        textView45Value = view.findViewById(R.id.textView45);
        textView47Value = view.findViewById(R.id.textView47);
        textView49Value = view.findViewById(R.id.textView49);
        textView50Value = view.findViewById(R.id.textView50);
        textView53Value = view.findViewById(R.id.textView53);

        stepTimeLeftValue = view.findViewById(R.id.step_time_left);
        doubleSupportTimeLeftValue = view.findViewById(R.id.double_support_time_left);
        contactPhaseTimeLeftValue = view.findViewById(R.id.contact_phase_time_left);
        supportPhaseTimeLeftValue = view.findViewById(R.id.support_phase_time_left);
        propulsionPhaseTimeLeftValue = view.findViewById(R.id.propulsion_phase_time_left);
        stepTimeRightValue = view.findViewById(R.id.step_time_right);
        doubleSupportTimeRightValue = view.findViewById(R.id.double_support_time_right);
        contactPhaseTimeRightValue = view.findViewById(R.id.contact_phase_time_right);
        supportPhaseTimeRightValue = view.findViewById(R.id.support_phase_time_right);
        propulsionPhaseTimeRightValue = view.findViewById(R.id.propulsion_phase_time_right);
        maxPresKpaLeftValue = view.findViewById(R.id.max_pres_kpa_left);
        averagePresLeftValue = view.findViewById(R.id.average_pres_left);
        impactForceLeftValue = view.findViewById(R.id.impact_force_left);
        propulsionForceLeftValue = view.findViewById(R.id.propulsion_force_left);
        maxPresKpaRightValue = view.findViewById(R.id.max_pres_kpa_right);
        averagePresRightValue = view.findViewById(R.id.average_pres_right);
        impactForceRightValue = view.findViewById(R.id.impact_force_right);
        propulsionForceRightValue = view.findViewById(R.id.propulsion_force_right);
        // The four legend texts are found by numbered ids, unlike the value views that use
        // descriptive ids.
        legendLabel1 = view.findViewById(R.id.textView35);
        legendLabel2 = view.findViewById(R.id.textView36);
        legendLabel3 = view.findViewById(R.id.textView37);
        legendLabel4 = view.findViewById(R.id.textView38);


        // Cadence, stride, stance and flight texts. The stance and flight ids drop the "_value"
        // suffix that the cadence and stride ids use.
        cadenceMinValue = view.findViewById(R.id.cadence_min_value);
        cadenceMaxValue = view.findViewById(R.id.cadence_max_value);
        cadenceLeftValue = view.findViewById(R.id.cadence_left_value);
        cadenceRightValue = view.findViewById(R.id.cadence_right_value);
        strideTimeMinValue = view.findViewById(R.id.stride_time_min_value);
        strideTimeMaxValue = view.findViewById(R.id.stride_time_max_value);
        strideTimeLeftValue = view.findViewById(R.id.stride_time_left_value);
        strideTimeRightValue = view.findViewById(R.id.stride_time_right_value);
        stancePhaseMinValue = view.findViewById(R.id.stance_phase_min);
        stancePhaseMaxValue = view.findViewById(R.id.stance_phase_max);
        stancePhaseLeftValue = view.findViewById(R.id.stance_phase_left);
        stancePhaseRightValue = view.findViewById(R.id.stance_phase_right);
        flightPhaseMinValue = view.findViewById(R.id.flight_phase_time_min);
        flightPhaseMaxValue = view.findViewById(R.id.flight_phase_time_max);
        flightPhaseLeftValue = view.findViewById(R.id.flight_phase_time_left);
        flightPhaseRightValue = view.findViewById(R.id.flight_phase_time_right);
        totalTimeValue = view.findViewById(R.id.total_time_value);
        numStepsValue = view.findViewById(R.id.num_steps_value);

        // Every text view found above, locals and fields alike, goes into one array so a single
        // loop can style them all. A new text view on the screen gets the font only if it is added
        // here.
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

        // Runs last, after every lookup, so the array holds resolved views rather than unassigned
        // fields.
        applyFont(labels);

    }

    /**
     * Apply a custom font to the metric views.
     *
     * @param labels is an array of TextViews (labels) to apply similar font style.
     */
    public void applyFont(TextView[] labels) {
        // Creates a new Typeface from the asset on each call and shares it across all entries of
        // the given array.
        Typeface veneer = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");
        // Runs once per array entry in order. A null entry stops the loop with an exception,
        // leaving later entries without the font.
        for (TextView label : labels) {
            label.setTypeface(veneer);
        }
    }

}
