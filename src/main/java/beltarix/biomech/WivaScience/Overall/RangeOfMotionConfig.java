/*
 * Supplies the settings for a range-of-motion graph, chosen by an exercise key string. The
 * settings are stored minimum and maximum limits read from the app's default shared preferences,
 * three axis indices, localized title, axis and direction labels, two display flags and an image
 * resource. Every getter except getDrawableId runs loadConfig again, so preferences and resources
 * are re-read on each call and a getter sees whatever is stored at that moment. getDrawableId
 * instead branches on the exercise key and, for most keys, on the side string. The two-argument
 * constructor prepares the preferences that loadConfig reads, while the three-argument one records
 * the side that getDrawableId needs.
 */
package beltarix.biomech.WivaScience.Overall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import beltarix.biomech.R;

/**
 * A config class containing ranges, axes and labels for the rom graph
 * */
class RangeOfMotionConfig {

    /**
     * Source of resources for every localized string loadConfig assigns; both constructors set it.
     */
    private Context context;
    /**
     * Selects the case in both loadConfig and getDrawableId. Matching is exact and case-sensitive,
     * and a null key makes either string switch throw NullPointerException.
     */
    private String exerciseKey;
    /**
     * Default shared preferences of the context, holding the per-exercise limits as ints; only the
     * two-argument constructor assigns it.
     */
    private SharedPreferences preferences;
    /**
     * getDrawableId compares this with "left" and "right" exactly; any other value matches no
     * inner case. Only the three-argument constructor sets it.
     */
    private String side;
    /**
     * Limits read from preferences; they stay 0 when the key matches no case, and also when
     * nothing is stored under the preference name, since every read passes 0 as its default.
     */
    private int minRange = 0;
    private int maxRange = 0;
    private int minRangeAlt = 0;
    private int maxRangeAlt = 0;
    /**
     * Localized heading for the exercise; it has no initializer, so it stays null for a key that
     * matches no case in loadConfig.
     */
    private String title;
    private String titleAlt;
    /**
     * Labels for the two directions of the motion. Paired exercises store them in opposite order,
     * e.g. hip_flessione puts labelFlex first and labelExt second, while hip_estensione does the
     * reverse.
     */
    private String firstLabel;
    private String secondLabel;
    /**
     * Caption for the graph, also null until a matching case assigns it.
     */
    private String graphLabel;
    /**
     * Set to true only by the three knee cases in loadConfig; for every other key, including an
     * unknown one, it remains false.
     */
    private boolean reversed;
    /**
     * Indices picked per exercise. Each case in loadConfig assigns a permutation of 0, 1 and 2,
     * and these initial values 0, 1, 2 are what an unknown key returns.
     */
    private int primaryAxis = 0;
    private int secondaryAxis = 1;
    private int tertiaryAxis = 2;
    /**
     * Held as a field rather than a local, so a getDrawableId call whose key or side matches
     * nothing returns the id chosen by the previous call on this instance, or 0 if there was none.
     */
    private int drawableId = 0;
    /**
     * Axis names start as empty strings, so unlike title an unknown key yields "" here rather than
     * null.
     */
    private String firstAxisName = "";
    private String secondAxisName = "";
    private String firstAxisNameAlt = "";
    private String secondAxisNameAlt = "";
    /**
     * Set to true only for neck_flessione, neck_flessione_laterale, neck_rotazione,
     * vertical_ankle_dorso_plantare and wrist_flessione_estensione; false for every other key.
     */
    private boolean swapped = false;

    /**
     * Build with this constructor when the loadConfig getters are needed, since it is the one that
     * obtains the preferences those getters read. side stays null, so getDrawableId for a key that
     * branches on side would throw NullPointerException from the string switch.
     */
    RangeOfMotionConfig(Context context, String exerciseKey) {
        this.exerciseKey = exerciseKey;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Records side for getDrawableId. preferences is not assigned here, so getters that run
     * loadConfig for a known key need an instance built with the two-argument constructor.
     */
    RangeOfMotionConfig(Context context, String exerciseKey, String side) {
        this.context = context;
        this.exerciseKey = exerciseKey;
        this.side = side;
    }

    /**
     * Overwrites every field a case assigns, so calling it repeatedly with unchanged stored
     * preferences gives the same values. A key that matches no case leaves all fields at their
     * initial values. Per SharedPreferences, a value stored under one of these names with a
     * non-int type makes getInt throw ClassCastException.
     */
    private void loadConfig(){
        switch (exerciseKey) {
            // Flexion direction comes first (labelFlex, then labelExt) with graphLabelExtFlex,
            // default axis order 0, 1, 2 and both flags false. With nothing stored under
            // HipFlexMin and HipFlexMax, both limits read as 0.
            case "hip_flessione":
                minRange = preferences.getInt("HipFlexMin",0);
                maxRange = preferences.getInt("HipFlexMax",0);
                minRangeAlt = preferences.getInt("HipFlexMin",0);
                maxRangeAlt = preferences.getInt("HipFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.hip_flex);
                titleAlt = context.getResources().getString(R.string.hip_flex);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Mirror of hip_flessione: same axis order and axis names, but the labels run Ext then
            // Flex and the graph label is the FlexExt variant. Its limits come from its own
            // HipExtMin and HipExtMax names.
            case "hip_estensione":
                minRange = preferences.getInt("HipExtMin", 0);
                maxRange = preferences.getInt("HipExtMax", 0);
                minRangeAlt = preferences.getInt("HipExtMin",0);
                maxRangeAlt = preferences.getInt("HipExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.hip_ext);
                titleAlt = context.getResources().getString(R.string.hip_ext);
                firstLabel = context.getResources().getString(R.string.labelExt);
                secondLabel = context.getResources().getString(R.string.labelFlex);
                graphLabel = context.getResources().getString(R.string.graphLabelFlexExt);
                reversed = false;
                swapped = false;
                break;
            // Abduction label first with graphLabelAddAbd. The first axis name is flex_ext where
            // the flexion cases use abd_add, while the order stays 0, 1, 2.
            case "hip_abduzione_adduzione":
                minRange = preferences.getInt("HipAbdAddMin", 0);
                maxRange = preferences.getInt("HipAbdAddMax", 0);
                minRangeAlt = preferences.getInt("HipAbdAddMin",0);
                maxRangeAlt = preferences.getInt("HipAbdAddMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.hip_abd_add);
                titleAlt = context.getResources().getString(R.string.hip_abd_add);
                firstLabel = context.getResources().getString(R.string.labelAbduction);
                secondLabel = context.getResources().getString(R.string.labelAdduction);
                graphLabel = context.getResources().getString(R.string.graphLabelAddAbd);
                reversed = false;
                swapped = false;
                break;
            // The primary axis moves to index 2, with secondary 0 and tertiary 1, so
            // getPrimaryAxis returns 2 for this exercise. Labels run External then Internal.
            case "hip_rotazione":
                minRange = preferences.getInt("HipRotMin", 0);
                maxRange = preferences.getInt("HipRotMax", 0);
                minRangeAlt = preferences.getInt("HipRotMin",0);
                maxRangeAlt = preferences.getInt("HipRotMax",0);
                primaryAxis = 2;
                secondaryAxis = 0;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.flex);
                secondAxisName = context.getResources().getString(R.string.vert_rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex);
                secondAxisNameAlt = context.getResources().getString(R.string.vert_rot);
                title = context.getResources().getString(R.string.hip_rot);
                titleAlt = context.getResources().getString(R.string.hip_rot);
                firstLabel = context.getResources().getString(R.string.labelExternal);
                secondLabel = context.getResources().getString(R.string.labelInternal);
                graphLabel = context.getResources().getString(R.string.graphLabelIntExter);
                reversed = false;
                swapped = false;
                break;
            // Reads the same HipRotMin and HipRotMax names as hip_rotazione, so one stored pair of
            // limits serves both exercises. Unlike hip_rotazione it keeps axis order 0, 1, 2 and
            // lists vert_rot before flex.
            case "hip_rotazione_orizzontale":
                minRange = preferences.getInt("HipRotMin", 0);
                maxRange = preferences.getInt("HipRotMax", 0);
                minRangeAlt = preferences.getInt("HipRotMin",0);
                maxRangeAlt = preferences.getInt("HipRotMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.vert_rot);
                secondAxisName = context.getResources().getString(R.string.flex);
                firstAxisNameAlt = context.getResources().getString(R.string.vert_rot);
                secondAxisNameAlt = context.getResources().getString(R.string.flex);
                title = context.getResources().getString(R.string.hip_rot_horizontal);
                titleAlt = context.getResources().getString(R.string.hip_rot_horizontal);
                firstLabel = context.getResources().getString(R.string.labelExternal);
                secondLabel = context.getResources().getString(R.string.labelInternal);
                graphLabel = context.getResources().getString(R.string.graphLabelIntExter);
                reversed = false;
                swapped = false;
                break;
            // First of the three knee cases that set reversed to true; its labels, graph label and
            // axes otherwise match hip_flessione.
            case "knee_flessione_estensione":
                minRange = preferences.getInt("KneeFlexExtMin", 0);
                maxRange = preferences.getInt("KneeFlexExtMax", 0);
                minRangeAlt = preferences.getInt("KneeFlexExtMin",0);
                maxRangeAlt = preferences.getInt("KneeFlexExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.knee_fle_ext);
                titleAlt = context.getResources().getString(R.string.knee_fle_ext);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = true;
                swapped = false;
                break;
            // Reversed like the other knee cases, but labels run Ext then Flex with the FlexExt
            // graph label, the opposite order to knee_flessione_estensione. Limits come from the
            // KneeFlexExtSeat names.
            case "knee_flessione_seated":
                minRange = preferences.getInt("KneeFlexExtSeatMin", 0);
                maxRange = preferences.getInt("KneeFlexExtSeatMax", 0);
                minRangeAlt = preferences.getInt("KneeFlexExtSeatMin",0);
                maxRangeAlt = preferences.getInt("KneeFlexExtSeatMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.knee_seated);
                titleAlt = context.getResources().getString(R.string.knee_seated);
                firstLabel = context.getResources().getString(R.string.labelExt);
                secondLabel = context.getResources().getString(R.string.labelFlex);
                graphLabel = context.getResources().getString(R.string.graphLabelFlexExt);
                reversed = true;
                swapped = false;
                break;
            // Same label order, axis order and reversed flag as knee_flessione_estensione; only
            // the preference names and the title differ.
            case "knee_tibia_angle":
                minRange = preferences.getInt("KneeTibiaAngleMin", 0);
                maxRange = preferences.getInt("KneeTibiaAngleMax", 0);
                minRangeAlt = preferences.getInt("KneeTibiaAngleMin",0);
                maxRangeAlt = preferences.getInt("KneeTibiaAngleMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.knee_tibia);
                titleAlt = context.getResources().getString(R.string.knee_tibia);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = true;
                swapped = false;
                break;
            // Axis order 2, 0, 1, the same permutation as hip_rotazione, with the Plantar label
            // first. vertical_ankle_dorso_plantare further down uses order 1, 0, 2 and sets
            // swapped, while this case keeps swapped false.
            case "horizontal_ankle_dorso_plantare":
                minRange = preferences.getInt("HorizontalAnkleDorsiPlantMin", 0);
                maxRange = preferences.getInt("HorizontalAnkleDorsiPlantMax", 0);
                minRangeAlt = preferences.getInt("HorizontalAnkleDorsiPlantMin",0);
                maxRangeAlt = preferences.getInt("HorizontalAnkleDorsiPlantMax",0);
                primaryAxis = 2;
                secondaryAxis = 0;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.flex);
                secondAxisName = context.getResources().getString(R.string.vert_rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex);
                secondAxisNameAlt = context.getResources().getString(R.string.vert_rot);
                title = context.getResources().getString(R.string.ankle_dor_plant_hor);
                titleAlt = context.getResources().getString(R.string.ankle_dor_plant_hor);
                firstLabel = context.getResources().getString(R.string.labelPlantar);
                secondLabel = context.getResources().getString(R.string.labelDorsi);
                graphLabel = context.getResources().getString(R.string.graphLabelDorsiPlantar);
                reversed = false;
                swapped = false;
                break;
            // Labels, graph label and axis order match vertical_shoulder_abduzione; limits come
            // from the Horizontal-prefixed names.
            case "horizontal_shoulder_abduzione":
                minRange = preferences.getInt("HorizontalShoAbdMin",0);
                maxRange = preferences.getInt("HorizontalShoAbdMax",0);
                minRangeAlt = preferences.getInt("HorizontalShoAbdMin",0);
                maxRangeAlt = preferences.getInt("HorizontalShoAbdMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_abduction_hor);
                titleAlt = context.getResources().getString(R.string.sho_abduction_hor);
                firstLabel = context.getResources().getString(R.string.labelAbduction);
                secondLabel = context.getResources().getString(R.string.labelAdduction);
                graphLabel = context.getResources().getString(R.string.graphLabelAddAbd);
                reversed = false;
                swapped = false;
                break;
            // Flex before Ext with the ExtFlex graph label and default axis order; limits come
            // from HorizontalShoFlexMin and HorizontalShoFlexMax.
            case "horizontal_shoulder_flessione":
                minRange = preferences.getInt("HorizontalShoFlexMin",0);
                maxRange = preferences.getInt("HorizontalShoFlexMax",0);
                minRangeAlt = preferences.getInt("HorizontalShoFlexMin",0);
                maxRangeAlt = preferences.getInt("HorizontalShoFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_flexion_hor);
                titleAlt = context.getResources().getString(R.string.sho_flexion_hor);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Mirror of horizontal_shoulder_flessione in its labels: Ext first and the FlexExt
            // graph label. minRange and maxRange come from HorizontalShoExtMin and
            // HorizontalShoExtMax.
            case "horizontal_shoulder_estensione":
                minRange = preferences.getInt("HorizontalShoExtMin", 0);
                maxRange = preferences.getInt("HorizontalShoExtMax", 0);
                minRangeAlt = preferences.getInt("HorizontalShoExtMax",0);
                maxRangeAlt = preferences.getInt("HorizontalShoExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_extension_hor);
                titleAlt = context.getResources().getString(R.string.sho_extension_hor);
                firstLabel = context.getResources().getString(R.string.labelExt);
                secondLabel = context.getResources().getString(R.string.labelFlex);
                graphLabel = context.getResources().getString(R.string.graphLabelFlexExt);
                reversed = false;
                swapped = false;
                break;
            // Axis order 2, 0, 1. Labels run Internal then External, the reverse of the hip
            // rotation cases. Apart from preference names and title, every value matches
            // vertical_shoulder_rotazione.
            case "horizontal_shoulder_rotazione":
                minRange = preferences.getInt("HorizontalShoRotMin", 0);
                maxRange = preferences.getInt("HorizontalShoRotMax", 0);
                minRangeAlt = preferences.getInt("HorizontalShoRotMin",0);
                maxRangeAlt = preferences.getInt("HorizontalShoRotMax",0);
                primaryAxis = 2;
                secondaryAxis = 0;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.vert_rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.vert_rot);
                title = context.getResources().getString(R.string.sho_rotation_hor);
                titleAlt = context.getResources().getString(R.string.sho_rotation_hor);
                firstLabel = context.getResources().getString(R.string.labelInternal);
                secondLabel = context.getResources().getString(R.string.labelExternal);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 2, 1, 0 with swapped true; this is the first neck case to set that flag.
            // Labels run Flex then Ext.
            case "neck_flessione":
                minRange = preferences.getInt("NeckFlexMin",0);
                maxRange = preferences.getInt("NeckFlexMax",0);
                minRangeAlt = preferences.getInt("NeckFlexMin",0);
                maxRangeAlt = preferences.getInt("NeckFlexMax",0);
                primaryAxis = 2;
                secondaryAxis = 1;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.rot);
                secondAxisName = context.getResources().getString(R.string.lat_flex);
                firstAxisNameAlt = context.getResources().getString(R.string.rot);
                secondAxisNameAlt = context.getResources().getString(R.string.lat_flex);
                title = context.getResources().getString(R.string.neck_flexion);
                titleAlt = context.getResources().getString(R.string.neck_flexion);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = true;
                break;
            // Axis order 0, 2, 1, the same permutation as rachis_flessione_laterale, with the
            // Right label first and swapped true.
            case "neck_flessione_laterale":
                minRange = preferences.getInt("NeckLatFlexMin", 0);
                maxRange = preferences.getInt("NeckLatFlexMax", 0);
                minRangeAlt = preferences.getInt("NeckLatFlexMin",0);
                maxRangeAlt = preferences.getInt("NeckLatFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 2;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.flex);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.neck_lat_flex);
                titleAlt = context.getResources().getString(R.string.neck_lat_flex);
                firstLabel = context.getResources().getString(R.string.labelRight);
                secondLabel = context.getResources().getString(R.string.labelLeft);
                graphLabel = context.getResources().getString(R.string.graphLabelleftRight);
                reversed = false;
                swapped = true;
                break;
            // Axis order 1, 2, 0 with the same axis names and Right/Left labels as
            // rachis_rotazione; the two cases differ in swapped, which is true here and false
            // there.
            case "neck_rotazione":
                minRange = preferences.getInt("NeckRotMin",0);
                maxRange = preferences.getInt("NeckRotMax",0);
                minRangeAlt = preferences.getInt("NeckRotMin",0);
                maxRangeAlt = preferences.getInt("NeckRotMax",0);
                primaryAxis = 1;
                secondaryAxis = 2;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.lat_flex);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.lat_flex);
                title = context.getResources().getString(R.string.neck_rotation);
                titleAlt = context.getResources().getString(R.string.neck_rotation);
                firstLabel = context.getResources().getString(R.string.labelRight);
                secondLabel = context.getResources().getString(R.string.labelLeft);
                graphLabel = context.getResources().getString(R.string.graphLabelleftRight);
                reversed = false;
                swapped = true;
                break;
            // Forward then Backwards labels with graphLabelBackFor. Every setting apart from
            // preference names and title matches horizontal_shoulder_flessione_orizzontale, and
            // getDrawableId also handles the two keys with one case.
            case "vertical_shoulder_flessione_orizzontale":
                minRange = preferences.getInt("ShoHorFlexMin",0);
                maxRange = preferences.getInt("ShoHorFlexMax",0);
                minRangeAlt = preferences.getInt("ShoHorFlexMin",0);
                maxRangeAlt = preferences.getInt("ShoHorFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_hor_flex);
                titleAlt = context.getResources().getString(R.string.sho_hor_flex);
                firstLabel = context.getResources().getString(R.string.labelForward);
                secondLabel = context.getResources().getString(R.string.labelBackwards);
                graphLabel = context.getResources().getString(R.string.graphLabelBackFor);
                reversed = false;
                swapped = false;
                break;
            // Identical to the vertical variant above except for the Horizontal-prefixed
            // preference names and the title string.
            case "horizontal_shoulder_flessione_orizzontale":
                minRange = preferences.getInt("HorizontalShoHorFlexMin",0);
                maxRange = preferences.getInt("HorizontalShoHorFlexMax",0);
                minRangeAlt = preferences.getInt("HorizontalShoHorFlexMin",0);
                maxRangeAlt = preferences.getInt("HorizontalShoHorFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_hor_flex_hor);
                titleAlt = context.getResources().getString(R.string.sho_hor_flex_hor);
                firstLabel = context.getResources().getString(R.string.labelForward);
                secondLabel = context.getResources().getString(R.string.labelBackwards);
                graphLabel = context.getResources().getString(R.string.graphLabelBackFor);
                reversed = false;
                swapped = false;
                break;
            // Abduction first with flex_ext and rot as axis names and default order, the same
            // settings as the horizontal shoulder abduction case.
            case "vertical_shoulder_abduzione":
                minRange = preferences.getInt("ShoAbdMin",0);
                maxRange = preferences.getInt("ShoAbdMax",0);
                minRangeAlt = preferences.getInt("ShoAbdMin",0);
                maxRangeAlt = preferences.getInt("ShoAbdMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_abduction);
                titleAlt = context.getResources().getString(R.string.sho_abduction);
                firstLabel = context.getResources().getString(R.string.labelAbduction);
                secondLabel = context.getResources().getString(R.string.labelAdduction);
                graphLabel = context.getResources().getString(R.string.graphLabelAddAbd);
                reversed = false;
                swapped = false;
                break;
            // Labels run Flex then Ext with graphLabelExtFlex, and the limits come from ShoExtMin
            // and ShoExtMax.
            case "vertical_shoulder_estensione_flessione":
                minRange = preferences.getInt("ShoExtMin", 0);
                maxRange = preferences.getInt("ShoExtMax", 0);
                minRangeAlt = preferences.getInt("ShoExtMin",0);
                maxRangeAlt = preferences.getInt("ShoExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.sho_ext_flex);
                titleAlt = context.getResources().getString(R.string.sho_ext_flex);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 2, 0, 1 with abd_add and vert_rot as axis names; labels run Internal then
            // External.
            case "vertical_shoulder_rotazione":
                minRange = preferences.getInt("ShoRotMin",0);
                maxRange = preferences.getInt("ShoRotMax",0);
                minRangeAlt = preferences.getInt("ShoRotMin",0);
                maxRangeAlt = preferences.getInt("ShoRotMax",0);
                primaryAxis = 2;
                secondaryAxis = 0;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.vert_rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.vert_rot);
                title = context.getResources().getString(R.string.sho_rotation);
                titleAlt = context.getResources().getString(R.string.sho_rotation);
                firstLabel = context.getResources().getString(R.string.labelInternal);
                secondLabel = context.getResources().getString(R.string.labelExternal);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 1, 0, 2, so getPrimaryAxis returns 1. The Inversion label comes first,
            // with graphLabelEverInversion.
            case "vertical_ankle_eversione_inversione":
                minRange = preferences.getInt("AnkleInverEverMin", 0);
                maxRange = preferences.getInt("AnkleInverEverMax", 0);
                minRangeAlt = preferences.getInt("AnkleInverEverMin",0);
                maxRangeAlt = preferences.getInt("AnkleInverEverMax",0);
                primaryAxis = 1;
                secondaryAxis = 0;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.ankle_ever_inv);
                titleAlt = context.getResources().getString(R.string.ankle_ever_inv);
                firstLabel = context.getResources().getString(R.string.labelInversion);
                secondLabel = context.getResources().getString(R.string.labelEversion);
                graphLabel = context.getResources().getString(R.string.graphLabelEverInversion);
                reversed = false;
                swapped = false;
                break;
            // Same labels as the vertical inversion case but with axis order 2, 1, 0, so the
            // primary index differs between the two positions of this movement.
            case "horizontal_ankle_eversione_inversione":
                minRange = preferences.getInt("HorizontalAnkleInverEverMin", 0);
                maxRange = preferences.getInt("HorizontalAnkleInverEverMax", 0);
                minRangeAlt = preferences.getInt("HorizontalAnkleInverEverMin",0);
                maxRangeAlt = preferences.getInt("HorizontalAnkleInverEverMax",0);
                primaryAxis = 2;
                secondaryAxis = 1;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.ankle_ever_inv_hor);
                titleAlt = context.getResources().getString(R.string.ankle_ever_inv_hor);
                firstLabel = context.getResources().getString(R.string.labelInversion);
                secondLabel = context.getResources().getString(R.string.labelEversion);
                graphLabel = context.getResources().getString(R.string.graphLabelEverInversion);
                reversed = false;
                swapped = false;
                break;
            // Axis order 1, 0, 2 with swapped true. Its first axis name is inv_eve, a string no
            // other case uses.
            case "vertical_ankle_dorso_plantare":
                minRange = preferences.getInt("AnkleDorsiPlantMin", 0);
                maxRange = preferences.getInt("AnkleDorsiPlantMax", 0);
                minRangeAlt = preferences.getInt("AnkleDorsiPlantMin",0);
                maxRangeAlt = preferences.getInt("AnkleDorsiPlantMax",0);
                primaryAxis = 1;
                secondaryAxis = 0;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.inv_eve);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.inv_eve);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.ankle_dor_plant);
                titleAlt = context.getResources().getString(R.string.ankle_dor_plant);
                firstLabel = context.getResources().getString(R.string.labelPlantar);
                secondLabel = context.getResources().getString(R.string.labelDorsi);
                graphLabel = context.getResources().getString(R.string.graphLabelDorsiPlantar);
                reversed = false;
                swapped = true;
                break;
            // Axis order 1, 2, 0 with Right then Left labels and the leftRight graph label;
            // swapped stays false.
            case "rachis_rotazione":
                minRange = preferences.getInt("RachisRotMin", 0);
                maxRange = preferences.getInt("RachisRotMax", 0);
                minRangeAlt = preferences.getInt("RachisRotMin",0);
                maxRangeAlt = preferences.getInt("RachisRotMax",0);
                primaryAxis = 1;
                secondaryAxis = 2;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.lat_flex);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.lat_flex);
                title = context.getResources().getString(R.string.rachis_rotation);
                titleAlt = context.getResources().getString(R.string.rachis_rotation);
                firstLabel = context.getResources().getString(R.string.labelRight);
                secondLabel = context.getResources().getString(R.string.labelLeft);
                graphLabel = context.getResources().getString(R.string.graphLabelleftRight);
                reversed = false;
                swapped = false;
                break;
            // Axis order 0, 2, 1 with Right then Left labels; both flags false.
            case "rachis_flessione_laterale":
                minRange = preferences.getInt("RachisLatFlexMin", 0);
                maxRange = preferences.getInt("RachisLatFlexMax", 0);
                minRangeAlt = preferences.getInt("RachisLatFlexMin",0);
                maxRangeAlt = preferences.getInt("RachisLatFlexMax",0);
                primaryAxis = 0;
                secondaryAxis = 2;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.rachis_lat_flexion);
                titleAlt = context.getResources().getString(R.string.rachis_lat_flexion);
                firstLabel = context.getResources().getString(R.string.labelRight);
                secondLabel = context.getResources().getString(R.string.labelLeft);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 2, 0, 1 with lat_flex and rot as axis names; labels run Flex then Ext.
            case "rachis_flessione":
                minRange = preferences.getInt("RachisFlexMin", 0);
                maxRange = preferences.getInt("RachisFlexMax", 0);
                minRangeAlt = preferences.getInt("RachisFlexMin",0);
                maxRangeAlt = preferences.getInt("RachisFlexMax",0);
                primaryAxis = 2;
                secondaryAxis = 0;
                tertiaryAxis = 1;
                firstAxisName = context.getResources().getString(R.string.lat_flex);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.lat_flex);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.rachis_flexion);
                titleAlt = context.getResources().getString(R.string.rachis_flexion);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelleftRight);
                reversed = false;
                swapped = false;
                break;
            // Default order 0, 1, 2 with Flex then Ext labels; settings match the horizontal elbow
            // case except for preference names and title.
            case "vertical_elbow_flessione_estensione":
                minRange = preferences.getInt("ElbowFlexExtMin", 0);
                maxRange = preferences.getInt("ElbowFlexExtMax", 0);
                minRangeAlt = preferences.getInt("ElbowFlexExtMin",0);
                maxRangeAlt = preferences.getInt("ElbowFlexExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.elb_flex_ext);
                titleAlt = context.getResources().getString(R.string.elb_flex_ext);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 1, 2, 0. Labels run Left then Right, the opposite of the neck and rachis
            // cases, and the second axis name is abd_add.
            case "vertical_elbow_prono_supinazione":
                minRange = preferences.getInt("ElbowPronoSupMin", 0);
                maxRange = preferences.getInt("ElbowPronoSupMax", 0);
                minRangeAlt = preferences.getInt("ElbowPronoSupMin",0);
                maxRangeAlt = preferences.getInt("ElbowPronoSupMax",0);
                primaryAxis = 1;
                secondaryAxis = 2;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.abd_add);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.abd_add);
                title = context.getResources().getString(R.string.elb_prono_sup);
                titleAlt = context.getResources().getString(R.string.elb_prono_sup);
                firstLabel = context.getResources().getString(R.string.labelLeft);
                secondLabel = context.getResources().getString(R.string.labelRight);
                graphLabel = context.getResources().getString(R.string.graphLabelleftRight);
                reversed = false;
                swapped = false;
                break;
            // Same labels, axis names and order as vertical_elbow_flessione_estensione, with
            // limits from the Horizontal-prefixed names.
            case "horizontal_elbow_flessione_estensione":
                minRange = preferences.getInt("HorizontalElbowFlexExtMin",0);
                maxRange = preferences.getInt("HorizontalElbowFlexExtMax",0);
                minRangeAlt = preferences.getInt("HorizontalElbowFlexExtMin",0);
                maxRangeAlt = preferences.getInt("HorizontalElbowFlexExtMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.abd_add);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.abd_add);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.elb_flex_ext_hor);
                titleAlt = context.getResources().getString(R.string.elb_flex_ext_hor);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = false;
                break;
            // Axis order 1, 2, 0 with swapped true; the axis names run rot then abd_add.
            case "wrist_flessione_estensione":
                minRange = preferences.getInt("WristFlexExtMin", 0);
                maxRange = preferences.getInt("WristFlexExtMax", 0);
                minRangeAlt = preferences.getInt("WristFlexExtMin",0);
                maxRangeAlt = preferences.getInt("WristFlexExtMax",0);
                primaryAxis = 1;
                secondaryAxis = 2;
                tertiaryAxis = 0;
                firstAxisName = context.getResources().getString(R.string.rot);
                secondAxisName = context.getResources().getString(R.string.abd_add);
                firstAxisNameAlt = context.getResources().getString(R.string.rot);
                secondAxisNameAlt = context.getResources().getString(R.string.abd_add);
                title = context.getResources().getString(R.string.wrist_flex_ext);
                titleAlt = context.getResources().getString(R.string.wrist_flex_ext);
                firstLabel = context.getResources().getString(R.string.labelFlex);
                secondLabel = context.getResources().getString(R.string.labelExt);
                graphLabel = context.getResources().getString(R.string.graphLabelExtFlex);
                reversed = false;
                swapped = true;
                break;
            // Radial label first with graphLabelUlnarRadial, default axis order and both flags
            // false.
            case "wrist_deviazione_ulnare_radial":
                minRange = preferences.getInt("WristRadUlnDevMin",0);
                maxRange = preferences.getInt("WristRadUlnDevMax",0);
                minRangeAlt = preferences.getInt("WristRadUlnDevMin",0);
                maxRangeAlt = preferences.getInt("WristRadUlnDevMax",0);
                primaryAxis = 0;
                secondaryAxis = 1;
                tertiaryAxis = 2;
                firstAxisName = context.getResources().getString(R.string.flex_ext);
                secondAxisName = context.getResources().getString(R.string.rot);
                firstAxisNameAlt = context.getResources().getString(R.string.flex_ext);
                secondAxisNameAlt = context.getResources().getString(R.string.rot);
                title = context.getResources().getString(R.string.wrist_dev_uln_rad);
                titleAlt = context.getResources().getString(R.string.wrist_dev_uln_rad);
                firstLabel = context.getResources().getString(R.string.labelRadial);
                secondLabel = context.getResources().getString(R.string.labelUlnar);
                graphLabel = context.getResources().getString(R.string.graphLabelUlnarRadial);
                reversed = false;
                swapped = false;
                break;
        }
    }

    /**
     * Runs the whole loadConfig switch before returning, so each call re-reads preferences and
     * resources. For an unknown key the result is null.
     */
    String getTitle() {
        loadConfig();
        return title;
    }

    /**
     * Reloads the same way; the graph caption is null when the key matches no case.
     */
    String getGraphLabel() {
        loadConfig();
        return graphLabel;
    }

    /**
     * Returns true only for knee_flessione_estensione, knee_flessione_seated and knee_tibia_angle;
     * an unknown key returns false.
     */
    boolean isReversed() {
        loadConfig();
        return reversed;
    }

    /**
     * Example: neck_flessione gives 2, neck_rotazione gives 1, and an unknown key gives the
     * initial 0.
     */
    int getPrimaryAxis() {
        loadConfig();
        return primaryAxis;
    }

    /**
     * Pairs with getSecondLabel: for hip_flessione this returns the labelFlex string and
     * getSecondLabel the labelExt string, while hip_estensione swaps them.
     */
    String getFirstLabel() {
        loadConfig();
        return firstLabel;
    }

    /**
     * Null for an unknown key, like the first label.
     */
    String getSecondLabel() {
        loadConfig();
        return secondLabel;
    }

    /**
     * Example: hip_rotazione gives 0, neck_flessione gives 1, and an unknown key keeps the initial
     * 1.
     */
    int getSecondaryAxis() {
        loadConfig();
        return secondaryAxis;
    }

    /**
     * Returns "" rather than null for an unknown key because the field starts as an empty string.
     */
    String getFirstAxisName(){
        loadConfig();
        return firstAxisName;
    }

    /**
     * Also "" for an unknown key. For hip_rotazione it is the vert_rot string, after flex as the
     * first name.
     */
    String getSecondAxisName(){
        loadConfig();
        return secondAxisName;
    }

    /**
     * With getPrimaryAxis and getSecondaryAxis it completes a permutation of 0, 1, 2. For
     * wrist_flessione_estensione the three return 1, 2 and 0, so this returns 0.
     */
    int getTertiaryAxis() {
        loadConfig();
        return tertiaryAxis;
    }

    /**
     * Does not call loadConfig, so it neither reads preferences nor needs them. The image is
     * chosen from exerciseKey and, for most keys, from side. Every key loadConfig handles also has
     * a case here.
     */
    int getDrawableId() {
        switch (exerciseKey) {
            case "vertical_ankle_eversione_inversione":
                // The inner switch matches "left" and "right" exactly. Any other side leaves
                // drawableId at its previous value.
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_ankle_dorsi_plantarr;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_ankle_dorsi_plantarr_right;
                        break;
                }
                break;
            // The horizontal shoulder rotation key picks between a left and a right shoulder
            // rotation image.
            case "horizontal_shoulder_rotazione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_shoulder_rott_left;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_shoulder_rott_right;
                        break;
                }
                break;
            case "hip_rotazione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_hip_rott;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_hip_rott_right;
                        break;
                }
                break;
            // Side-independent image. Six keys ignore side: neck_flessione,
            // neck_flessione_laterale, neck_rotazione and the three rachis keys. For these, a null
            // side is never switched on.
            case "neck_flessione":
                drawableId = R.drawable.vertical_neck_flexx;
                break;
            case "vertical_shoulder_rotazione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.shoulder_rotation_left_vertical;
                        break;
                    case "right":
                        drawableId = R.drawable.shoulder_rotation_right_vertical;
                        break;
                }
                break;
            case "horizontal_ankle_dorso_plantare":
                switch (side){
                    case "left":
                        drawableId = R.drawable.ankle_dorsi_horizontal_left;
                        break;
                    case "right":
                        drawableId = R.drawable.ankle_dorsi_horizontal_right;
                        break;
                }
                break;
            // Side-independent, like the neck cases.
            case "rachis_flessione_laterale":
                drawableId = R.drawable.vertical_rachis_flex_latt;
                break;
            case "vertical_ankle_dorso_plantare":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_ankle_flex_extt_l;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_ankle_flex_extt_r;
                        break;
                }
                break;
            case "knee_tibia_angle":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.knee_tibia_left;
                        break;
                    case "right":
                        drawableId = R.drawable.knee_tibia_right;
                        break;
                }
                break;
            case "neck_rotazione":
                drawableId = R.drawable.vertical_neck_rott;
                break;
            case "hip_rotazione_orizzontale":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.hip_horizontal_rot_left;
                        break;
                    case "right":
                        drawableId = R.drawable.hip_horizontal_rot_right;
                        break;
                }
                break;
            case "wrist_deviazione_ulnare_radial":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.wrist_radial_dev_left;
                        break;
                    case "right":
                        drawableId = R.drawable.wrist_radial_dev_right;
                        break;
                }
                break;
            case "vertical_shoulder_estensione_flessione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.shoulder_flex_ext_left_vertical;
                        break;
                    case "right":
                        drawableId = R.drawable.shoulder_flex_ext_right_vertical;
                        break;
                }
                break;
            case "horizontal_elbow_flessione_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_elbow_flex_extt;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_elbow_flex_extt_right;
                        break;
                }
                break;
            case "hip_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_hip_extt;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_hip_extt_right;
                        break;
                }
                break;
            // The two keys fall through to one shared left/right image pair.
            case "horizontal_shoulder_flessione_orizzontale":
            case "vertical_shoulder_flessione_orizzontale":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_shoulder_hor_flexx_left;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_shoulder_hor_flexx;
                        break;
                }
                break;
            case "horizontal_ankle_eversione_inversione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.ankle_inversion_horizontal_left;
                        break;
                    case "right":
                        drawableId = R.drawable.ankle_inversion_horizontal_right;
                        break;
                }
                break;
            case "knee_flessione_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_knee_flexx;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_knee_flexx_right;
                        break;
                }
                break;
            case "rachis_flessione":
                drawableId = R.drawable.vertical_rachis_flexx;
                break;
            case "rachis_rotazione":
                drawableId = R.drawable.vertical_rachis_rott;
                break;
            case "horizontal_shoulder_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_shoulder_extt_left;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_shoulder_extt;
                        break;
                }
                break;
            case "vertical_shoulder_abduzione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.shoulder_abd_left_vertical;
                        break;
                    case "right":
                        drawableId = R.drawable.shoulder_abd_right_vertical;
                        break;
                }
                break;
            case "horizontal_shoulder_flessione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_shoulder_flexx;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_shoulder_flexx_right;
                        break;
                }
                break;
            case "neck_flessione_laterale":
                drawableId = R.drawable.vertical_neck_flex_latt;
                break;
            case "vertical_elbow_prono_supinazione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.elbow_prono_supination_left;
                        break;
                    case "right":
                        drawableId = R.drawable.elbow_prono_supination_right;
                        break;
                }
                break;
            case "hip_abduzione_adduzione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_hip_adb_addd;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_hip_adb_addd_right;
                        break;
                }
                break;
            case "hip_flessione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_hip_flexx;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_hip_flexx_right;
                        break;
                }
                break;
            case "horizontal_shoulder_abduzione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_shoulder_adbb;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_shoulder_adbb_right;
                        break;
                }
                break;
            case "vertical_elbow_flessione_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.elbow_flex_ext_left_vertical;
                        break;
                    case "right":
                        drawableId = R.drawable.elbow_flex_ext_right_vertical;
                        break;
                }
                break;
            case "wrist_flessione_estensione":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.vertical_wrist_flexion_extension_sensorr;
                        break;
                    case "right":
                        drawableId = R.drawable.vertical_wrist_flexion_extension_sensorr_right;
                        break;
                }
                break;
            // Left and right images for the seated knee exercise.
            case "knee_flessione_seated":
                switch (side) {
                    case "left":
                        drawableId = R.drawable.knee_seated_left;
                        break;
                    case "right":
                        drawableId = R.drawable.knee_flex_seatedd;
                        break;
                }
                break;
            // Unknown key: drawableId keeps its last value, which is 0 on a fresh instance.
            default:
                break;
        }
        return drawableId;
    }

    /**
     * Returns true only for neck_flessione, neck_flessione_laterale, neck_rotazione,
     * vertical_ankle_dorso_plantare and wrist_flessione_estensione.
     */
    boolean isSwapped() {
        loadConfig();
        return swapped;
    }

    /**
     * Example: with 120 stored under HipFlexMax and key hip_flessione this returns 120, and with
     * nothing stored it returns 0. The value is returned as stored, without comparing it to the
     * minimum.
     */
    int getMaxRange() {
        loadConfig();
        return maxRange;
    }

    /**
     * Reads the Min preference name of the current key on each call. An unknown key or a missing
     * stored value gives 0.
     */
    int getMinRange() {
        loadConfig();
        return minRange;
    }

}
