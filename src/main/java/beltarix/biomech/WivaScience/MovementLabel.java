/*
 * Resolves a display string for a movement identifier and a body side, reading it from the app's
 * string resources once, when the object is built. The constructor stores the context, key and
 * side, then calls resolveLabel, which switches on the key, picks a string resource and saves the
 * text in label. getLabel only returns that saved text. Many keys choose between a left and a
 * right variant by comparing side with "left", while others ignore side. Because the lookup runs
 * only in the constructor, an instance keeps the text it resolved at creation even if the
 * resources or locale change later.
 */
package beltarix.biomech.WivaScience;

import android.content.Context;

import beltarix.biomech.R;

/**
 * Package-private, so only code in this package can create labels or read them.
 */
class MovementLabel {

    /**
     * Held so that resolveLabel can reach getResources(); it is not used after the constructor
     * returns.
     */
    private Context context;
    /**
     * Chosen by exact, case-sensitive match against the case strings in resolveLabel; a key with
     * no matching case leaves label unset.
     */
    private String movementKey;
    /**
     * Stays null until a case in resolveLabel assigns it, and stays null for an unrecognised
     * movementKey.
     */
    private String label;
    /**
     * Read only by cases that have left and right variants; cases with one resource never touch
     * it.
     */
    private String side;

    /**
     * movementKey must not be null, because a switch on a null String throws NullPointerException.
     * side must not be null for keys that call side.equals, but it may be null for keys such as
     * "shoulder_flessione" that ignore it.
     */
    MovementLabel(Context context, String movementKey, String side) {

        this.context = context;
        this.movementKey = movementKey;
        this.side = side;
        // Must come after the three assignments above, because resolveLabel reads context,
        // movementKey and side.
        resolveLabel();

    }


    /**
     * Has no default branch, so a key such as "knee_rotazione" (no case) matches nothing and label
     * stays null, with no exception and no log output.
     */
    private void resolveLabel() {

        // A String switch compares keys with equals, so "Neck_rotazione" or a key with trailing
        // spaces does not match "neck_rotazione".
        switch (movementKey) {

            // Uses a single resource whatever side holds, unlike the side-specific neck, hip and
            // vertical_/horizontal_ keys below.
            case "shoulder_flessione":
                label = context.getResources().getString(R.string.shoulder_flexion);
                break;


            // COLLO
            case "neck_rotazione":
                // Only the exact string "left" selects the left resource. Any other value, such as
                // "Left", "LEFT", "sx" or an empty string, falls to the right-hand resource. For
                // example, side "LEFT" gives neck_rotation_short_right.
                label = side.equals("left") ? context.getResources().getString(R.string.neck_rotation_short_left)
                        : context.getResources().getString(R.string.neck_rotation_short_right);
                break;
            case "neck_flessione":
                label = side.equals("left") ? context.getResources().getString(R.string.neck_flexion_short_left)
                        : context.getResources().getString(R.string.neck_flexion_short_right);
                break;
            case "neck_flessione_laterale":
                label = side.equals("left") ? context.getResources().getString(R.string.neck_lat_flex_short_left)
                        : context.getResources().getString(R.string.neck_lat_flex_short_right);
                break;

            // HIP
            case "hip_flessione":
                // Same left/right pattern as the neck cases: side "left" gives
                // hip_flex_short_left, and any other non-null side gives hip_flex_short_right.
                label = side.equals("left") ? context.getResources().getString(R.string.hip_flex_short_left)
                        : context.getResources().getString(R.string.hip_flex_short_right);
                break;
            case "hip_estensione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.hip_ext_short_left) :
                        context.getResources().getString(R.string.hip_ext_short_right);
                break;
            case "hip_abduzione_adduzione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.hip_abd_add_short_left) :
                        context.getResources().getString(R.string.hip_abd_add_short_right);
                break;

            case "hip_rotazione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.hip_rot_short_left) :
                        context.getResources().getString(R.string.hip_rot_short_right);
                break;

            case "hip_rotazione_orizzontale":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.hip_rot_horizontal_short_left) :
                        context.getResources().getString(R.string.hip_rot_horizontal_short_right);
                break;

            // ANKLE
            case "ankle_dorso_plantare":
                // The plain ankle key ignores side, while the vertical_ and horizontal_ versions
                // below split by side.
                label = context.getResources().getString(R.string.ankle_dorso_plant);
                break;


            // The vertical_ and horizontal_ versions of a movement map to separate resource pairs,
            // for example ankle_dor_plant_short_* versus ankle_dor_plant_hor_short_*.
            case "vertical_ankle_dorso_plantare":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.ankle_dor_plant_short_left) :
                        context.getResources().getString(R.string.ankle_dor_plant_short_right);
                break;

            case "horizontal_ankle_dorso_plantare":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.ankle_dor_plant_hor_short_left) :
                        context.getResources().getString(R.string.ankle_dor_plant_hor_short_right);
                break;

            case "ankle_eversione_inversione":
                // Like ankle_dorso_plantare, a single side-independent string.
                label = context.getResources().getString(R.string.ankle_ever_inversion);
                break;


            case "vertical_ankle_eversione_inversione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.ankle_ever_inv_short_left) :
                        context.getResources().getString(R.string.ankle_ever_inv_short_right);
                break;

            case "horizontal_ankle_eversione_inversione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.ankle_ever_inv_hor_short_left) :
                        context.getResources().getString(R.string.ankle_ever_inv_hor_short_right);
                break;


            // SHOULDER
            case "shoulder_abduzione":
                // These four shoulder keys, with no vertical_ or horizontal_ prefix, each resolve
                // to one string regardless of side.
                label = context.getResources().getString(R.string.shoulder_abduction);
                break;
            case "shoulder_estensione":
                label = context.getResources().getString(R.string.shoulder_extension);
                break;

            case "shoulder_flessione_orizzontale":
                label = context.getResources().getString(R.string.shoulder_horizontal_flex);
                break;

            case "shoulder_rotazione":
                label = context.getResources().getString(R.string.shoulder_rotation);
                break;

            // From here on, shoulder keys with a vertical_ or horizontal_ prefix use side to pick
            // between short left and right strings.
            case "vertical_shoulder_abduzione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_abduction_short_left) :
                        context.getResources().getString(R.string.sho_abduction_short_right);
                break;
            case "horizontal_shoulder_abduzione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_abduction_hor_short_left) :
                        context.getResources().getString(R.string.sho_abduction_hor_short_right);
                break;
            case "vertical_shoulder_flessione_orizzontale":
                    label = side.equals("left") ?
                            context.getResources().getString(R.string.sho_hor_flex_hor_short_left) :
                            context.getResources().getString(R.string.sho_hor_flex_hor_short_right);
                    break;
            case "horizontal_shoulder_flessione_orizzontale":
                    label = side.equals("left") ?
                            context.getResources().getString(R.string.sho_hor_flex_hor_short_left) :
                            context.getResources().getString(R.string.sho_hor_flex_hor_short_right);
                    break;
            case "horizontal_shoulder_flessione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_flexion_hor_short_left) :
                        context.getResources().getString(R.string.sho_flexion_hor_short_right);
                break;
            case "vertical_shoulder_estensione_flessione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_ext_flex_short_left) :
                        context.getResources().getString(R.string.sho_ext_flex_short_right);
                break;



            case "horizontal_shoulder_estensione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_extension_hor_short_left) :
                        context.getResources().getString(R.string.sho_extension_hor_short_right);
                break;
            case "horizontal_shoulder_rotazione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_rotation_hor_short_left) :
                        context.getResources().getString(R.string.sho_rotation_hor_short_right);
                break;




            // Pairs with horizontal_shoulder_rotazione above, which uses the *_hor_* resources.
            // This vertical key uses sho_rotation_short_left and sho_rotation_short_right.
            case "vertical_shoulder_rotazione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.sho_rotation_short_left) :
                            context.getResources().getString(R.string.sho_rotation_short_right);
                    break;

            // ELBOW
            case "vertical_elbow_flessione_estensione":
                // The elbow flexion-extension keys follow the same layout: vertical_ and
                // horizontal_ keys are side-specific, and the unprefixed key further down is not.
                label = side.equals("left") ?
                        context.getResources().getString(R.string.elb_flex_ext_short_left) :
                        context.getResources().getString(R.string.elb_flex_ext_short_right);
                break;

            case "horizontal_elbow_flessione_estensione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.elb_flex_ext_hor_short_left) :
                        context.getResources().getString(R.string.elb_flex_ext_hor_short_right);
                break;


            // Unprefixed elbow key with one side-independent string, like the unprefixed shoulder
            // keys.
            case "elbow_flessione_estensione":
                label = context.getResources().getString(R.string.elbow_flex_ext);
                break;

            case "vertical_elbow_prono_supinazione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.elb_prono_sup_short_left) :
                        context.getResources().getString(R.string.elb_prono_sup_short_right);
                break;


            // Side-independent, like elbow_flessione_estensione.
            case "elbow_prono_supinazione":
                label = context.getResources().getString(R.string.elbow_prono_sup);
                break;

            // WRIST
            case "wrist_deviazione_ulnare_radial":
                    // Wrist keys have no vertical_ or horizontal_ prefix, but they still split by
                    // side.
                    label = side.equals("left") ?
                            context.getResources().getString(R.string.wrist_dev_uln_rad_short_left) :
                            context.getResources().getString(R.string.wrist_dev_uln_rad_short_right);
                    break;
            case "wrist_flessione_estensione":
                    label = side.equals("left") ?
                            context.getResources().getString(R.string.wrist_flex_ext_short_left) :
                            context.getResources().getString(R.string.wrist_flex_ext_short_right);
                    break;

            // KNEE
            case "knee_flessione_estensione":

                // The knee keys, including the seated variant, all need a non-null side, because
                // each calls side.equals.
                label = side.equals("left") ?
                        context.getResources().getString(R.string.knee_fle_ext_short_left) :
                        context.getResources().getString(R.string.knee_fle_ext_short_right);

                        break;

            // Resolves the same way as the case above, using its own knee_tibia resource pair.
            case "knee_tibia_angle":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.knee_tibia_short_left) :
                        context.getResources().getString(R.string.knee_tibia_short_right);

                break;

            case "knee_flessione_seated":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.knee_seated_short_left) :
                        context.getResources().getString(R.string.knee_seated_short_right);

                break;

            // RACHIS



            case "rachis_flessione":
                // The rachis keys also split by side, so a caller with no meaningful side still
                // has to pass a non-null value, and any value other than "left" gives the
                // right-hand string.
                label = side.equals("left") ?
                        context.getResources().getString(R.string.rachis_flexion_short_left) :
                        context.getResources().getString(R.string.rachis_flexion_short_right);

                break;

            case "rachis_rotazione":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.rachis_rotation_short_left) :
                        context.getResources().getString(R.string.rachis_rotation_short_right);

                break;

            case "rachis_flessione_laterale":
                label = side.equals("left") ?
                        context.getResources().getString(R.string.rachis_lat_flexion_short_left) :
                        context.getResources().getString(R.string.rachis_lat_flexion_short_right);

                break;

        }
    }

    /**
     * Does no lookup of its own; it returns the text fixed in the constructor.
     */
    String getLabel() {
        // May return null when movementKey matched no case, so callers that display it must handle
        // null.
        return label;
    }


}
