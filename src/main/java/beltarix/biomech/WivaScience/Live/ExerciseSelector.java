/*
 * Drives an exercise-picking screen. It takes an exercise key plus the screen's five images, ten
 * radio buttons, five labels and two orientation switches. It fills the images and labels for that
 * key and records the movement the user ticks. Flipping a switch clears every radio and redraws
 * the screen through updateVerticalLayout or updateHorizontalLayout. Ticking a radio runs
 * onCheckedChanged, which keeps only that radio ticked, writes ExeName and TypeOfExe to the
 * default SharedPreferences, and loads a min and max from stored integers into fields other code
 * reads. Tapping an image opens a dialog with an HTML description and a picture.
 */
package beltarix.biomech.WivaScience.Live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import beltarix.biomech.R;

/**
 * One instance is the checked-change listener for all ten radios and the click listener for all
 * five images, so each callback must tell its source apart: radios by getId, images by reference.
 * Throughout the class, radio pair k (radios 2k−1 and 2k) belongs to image slot k. For example,
 * with the horizontal shoulder, radios one and two go with the first image and radios nine and ten
 * with the fifth.
 */
public class ExerciseSelector  implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Key such as "rightshoulder_selected", matched as a string in every switch statement. Nothing
     * in this class reassigns it, so one instance serves one key for its whole life. A key that no
     * case lists leaves the layout unchanged, records nothing on a tick and opens no dialog.
     */
    private String selectedExercise;
    private ImageView imageMain;
    private ImageView imageSecond;
    private ImageView imageThird;
    private ImageView imageFourth;
    private ImageView imageFifth;
    /**
     * The same ten radios in the order radioOne to radioTen, kept as an array so uncheckAllRadios
     * and checkOnlyRadio can loop over them instead of naming each one.
     */
    private RadioButton[] radioButtons;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;
    private RadioButton radioFour;
    private RadioButton radioFive;
    private RadioButton radioSix;
    private RadioButton radioSeven;
    private RadioButton radioEight;
    private RadioButton radioNine;
    private RadioButton radioTen;
    private TextView labelOne;
    private TextView labelTwo;
    private TextView labelThree;
    private TextView labelFour;
    private TextView labelFive;
    /**
     * The checked state of the two orientation switches picks which block of onCheckedChanged runs
     * for shoulders, elbows and feet. It also picks which picture or text onClick shows for
     * several shoulder image slots.
     */
    private Switch verticalSwitch;
    private Switch horizontalSwitch;
    private Context context;
    /**
     * Default shared preferences of the context. Each tick writes ExeName and TypeOfExe here and
     * reads the movement's min and max integers from here.
     */
    private SharedPreferences preferences;
    /**
     * Package-visible flag. It is set to true only inside a tick whose isChecked is true, for a
     * key that onCheckedChanged handles. Nothing in this class sets it back to false after the
     * constructor.
     */
    boolean hasSelection;
    /**
     * Package-visible flag set on each tick, chosen per joint, side and radio pair. The two sides
     * of a joint often get opposite values: vertical radio one is false for the right shoulder and
     * true for the left.
     */
    boolean positiveDirection;
    /**
     * Package-visible code set to 0, 1 or 2 on each tick, depending on joint and radio pair. For
     * example, shoulder radios seven and eight set 2, neck radios five and six set 1, and every
     * knee radio sets 0. As an int field it reads 0 before the first tick.
     */
    int movementType;
    /**
     * Set together with positiveDirection on each tick. It is true for pairs such as every neck
     * pair and the hip rotation pairs.
     */
    private boolean reversedRange;
    /**
     * Bounds loaded from SharedPreferences when a radio is ticked and exposed through getRangeMin
     * and getRangeMax. A key that was never stored reads as 0, so the range is 0..0 both before
     * any tick and after a tick whose keys are missing.
     */
    private int rangeMin;
    private int rangeMax;


    /**
     * Requires at least 5 image views, 10 radios and 5 labels; shorter arrays throw
     * ArrayIndexOutOfBoundsException, and extra entries are ignored. Radios must be passed so that
     * index 0 carries R.id.radio_one through index 9 carrying R.id.radio_ten. The reason is that
     * onCheckedChanged matches an id and then calls checkOnlyRadio on the field at that position.
     * The constructor only wires listeners; nothing is drawn until a switch changes or someone
     * calls updateVerticalLayout.
     */
    ExerciseSelector(Context context, String selectedExercise,
                     ImageView[] imageViews, RadioButton[] radioButtons, TextView[] labelTextViews,
                     Switch horizontalSwitch, Switch verticalSwitch) {
        // Every switch statement in the class matches on this string; a value no case lists makes
        // all of them fall to the default or do nothing.
        this.selectedExercise = selectedExercise;
        // Slots are fixed by position. Index 0 is the main slot, whose click opens slot one's
        // dialog; index 4 is slot five, which several layouts hide.
        this.imageMain = imageViews[0];
        this.imageSecond = imageViews[1];
        this.imageThird = imageViews[2];
        this.imageFourth = imageViews[3];
        this.imageFifth = imageViews[4];
        // Position i in the caller's array becomes the field that onCheckedChanged treats as
        // R.id.radio_(i+1), so the array order must match those ids.
        this.radioOne = radioButtons[0];
        this.radioTwo = radioButtons[1];
        this.radioThree = radioButtons[2];
        this.radioFour = radioButtons[3];
        this.radioFive = radioButtons[4];
        this.radioSix = radioButtons[5];
        this.radioSeven = radioButtons[6];
        this.radioEight = radioButtons[7];
        this.radioNine = radioButtons[8];
        this.radioTen = radioButtons[9];
        // Label k captions image slot k; the layout methods set its text or hide it together with
        // the image.
        this.labelOne = labelTextViews[0];
        this.labelTwo = labelTextViews[1];
        this.labelThree = labelTextViews[2];
        this.labelFour = labelTextViews[3];
        this.labelFive = labelTextViews[4];
        this.horizontalSwitch = horizontalSwitch;
        this.verticalSwitch = verticalSwitch;
        // Used for the dialog builder, the dialog's new ImageView and the string lookups in
        // onClick. Showing an AlertDialog needs a context tied to a window, such as an Activity.
        this.context = context;

        // Rebuilt from the ten fields rather than kept from the argument. This way the loops see
        // exactly the radios that carry this listener, in id order, whatever extra entries the
        // caller's array held.
        this.radioButtons = new RadioButton[] { radioOne, radioTwo, radioThree, radioFour,
        radioFive, radioSix, radioSeven, radioEight, radioNine, radioTen };

        // All ten radios report to onCheckedChanged. They behave as independent toggles, and
        // single choice among them comes from checkOnlyRadio.
        radioOne.setOnCheckedChangeListener(this);
        radioTwo.setOnCheckedChangeListener(this);
        radioThree.setOnCheckedChangeListener(this);
        radioFour.setOnCheckedChangeListener(this);
        radioFive.setOnCheckedChangeListener(this);
        radioSix.setOnCheckedChangeListener(this);
        radioSeven.setOnCheckedChangeListener(this);
        radioEight.setOnCheckedChangeListener(this);
        radioNine.setOnCheckedChangeListener(this);
        radioTen.setOnCheckedChangeListener(this);
        // A CompoundButton holds a single checked-change listener, so only the lambdas set at the
        // end of the constructor take effect. onCheckedChanged therefore only ever receives radio
        // events.
        this.horizontalSwitch.setOnCheckedChangeListener(this);
        this.verticalSwitch.setOnCheckedChangeListener(this);

        // Clicks on any of the five images go to onClick, which compares the clicked view by
        // reference to find the slot.
        this.imageMain.setOnClickListener(this);
        this.imageSecond.setOnClickListener(this);
        this.imageThird.setOnClickListener(this);
        this.imageFourth.setOnClickListener(this);
        this.imageFifth.setOnClickListener(this);

        // Fetched once and reused for every read and write in the tick handler.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Start state: no tick yet, both flags false and range 0..0. movementType keeps its int
        // default of 0.
        hasSelection = false;
        positiveDirection = false;
        reversedRange = false;
        rangeMin = 0;
        rangeMax = 0;

        // The two switches replace the listeners set above and keep each other mutually exclusive
        verticalSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onVerticalSwitchChanged(buttonView, isChecked)
        );

        // Each handler calls setChecked on the other switch, which fires that switch's lambda in
        // turn. A CompoundButton only notifies on an actual state change, so the chain stops after
        // one bounce.
        horizontalSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onHorizontalSwitchChanged(buttonView, isChecked)
        );
    }

    /**
     * Builds and shows an AlertDialog titled with R.string.img_desc. The message is
     * descriptionText parsed as HTML, and a newly created ImageView showing imageResourceId is the
     * dialog's custom view. A fresh ImageView is made on each call, so no view is ever attached to
     * two dialogs.
     */
    private void showDescriptionDialog(String descriptionText, int imageResourceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.img_desc);
        // Html.fromHtml turns tags in the text into styled spans, so a description resource can
        // carry bold text or line breaks.
        builder.setMessage(Html.fromHtml(descriptionText));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResourceId);

        // The OK handler is empty because an AlertDialog button dismisses its dialog by itself
        // after the click.
        builder.setPositiveButton(
                R.string.alert_ok,
                (dialog, which) -> {
                }
        ).setView(imageView);

        // show() creates and displays the dialog in one step. No reference is kept, so the dialog
        // stays until the user dismisses it.
        builder.show();
    }

    /**
     * Turning vertical on clears every tick, draws the vertical layout, then turns horizontal off.
     * Turning vertical off turns horizontal on, which redraws the horizontal layout through
     * onHorizontalSwitchChanged. Trace from horizontal on: the user turns vertical on, so
     * uncheckAllRadios runs, then updateVerticalLayout, then horizontal.setChecked(false). That
     * runs onHorizontalSwitchChanged(false), which calls vertical.setChecked(true); vertical is
     * already on, so no further event fires.
     */
    private void onVerticalSwitchChanged(CompoundButton compoundButton, boolean value) {
        if (value) {
            // Clearing first matters because the same radio position records a different ExeName
            // and range keys in the other orientation. Fields set by the last tick, such as
            // rangeMin and hasSelection, keep their values here.
            uncheckAllRadios();
            updateVerticalLayout();
            horizontalSwitch.setChecked(false);
        } else {
            // Switching vertical off forces horizontal on, whose handler then clears the radios
            // and draws its layout, so the user cannot leave both switches off.
            horizontalSwitch.setChecked(true);
        }
    }

    /**
     * Mirror of onVerticalSwitchChanged with the two switches swapped. Checked case by case,
     * together they leave exactly one switch on after any user flip, whether the switches started
     * with one, both or neither on.
     */
    private void onHorizontalSwitchChanged(CompoundButton compoundButton, boolean value) {
        if (value) {
            uncheckAllRadios();
            // updateHorizontalLayout only handles elbow, shoulder and foot keys. For any other key
            // the screen keeps its layout, but the radios have still been cleared.
            updateHorizontalLayout();
            verticalSwitch.setChecked(false);
        } else {
            verticalSwitch.setChecked(true);
        }
    }

    /**
     * Repaints the image and label slots for the horizontal variant of a joint. Elbow and foot
     * cases break into the shared tail, which hides radios five to ten. Shoulder cases return
     * early so all ten radios stay available for five movements. The method only changes the views
     * it names, so a view hidden by an earlier vertical layout stays hidden unless a case sets it
     * VISIBLE again.
     */
    private void updateHorizontalLayout() {
        switch (selectedExercise) {
            case "rightelbow_selected":
                imageMain.setImageResource(R.drawable.vertical_elbow_flex_extt_right);
                // Horizontal elbow offers one movement. The second image, labels two to five,
                // images three to five and radios three and four are hidden here, and the tail
                // hides radios five to ten, leaving radios one and two. The vertical elbow cases
                // set these views VISIBLE again when the user switches back.
                imageSecond.setVisibility(View.GONE);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setVisibility(View.GONE);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioThree.setVisibility(View.GONE);
                radioFour.setVisibility(View.GONE);
                break;
            case "leftelbow_selected":
                imageMain.setImageResource(R.drawable.vertical_elbow_flex_extt);

                // Same one-movement setup as the right elbow, differing only in the main picture.
                imageSecond.setVisibility(View.GONE);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setVisibility(View.GONE);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioThree.setVisibility(View.GONE);
                radioFour.setVisibility(View.GONE);
                break;
            case "rightshoulder_selected":
                // These four views are turned back on first because the vertical shoulder layout
                // hides them. Without this, slot five and radios nine and ten would stay hidden
                // after switching from vertical.
                imageFifth.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                radioNine.setVisibility(View.VISIBLE);
                radioTen.setVisibility(View.VISIBLE);
                // Five pictures for five horizontal movements, in the order of the radio pairs in
                // onCheckedChanged: pair one for slot one through pair five for slot five.
                imageMain.setImageResource(R.drawable.vertical_shoulder_adbb_right);
                imageSecond.setImageResource(R.drawable.vertical_shoulder_extt);
                imageThird.setImageResource(R.drawable.vertical_shoulder_flexx_right);
                imageFourth.setImageResource(R.drawable.vertical_shoulder_hor_flexx);
                imageFifth.setImageResource(R.drawable.vertical_shoulder_rott_right);
                labelOne.setText(R.string.lAbduction);
                labelTwo.setText(R.string.lExtension);
                labelThree.setText(R.string.lFlexion);
                labelFour.setText(R.string.lHor_flexion);
                labelFive.setText(R.string.lRotation);
                // Returns instead of breaking so the tail does not hide radios five to ten, which
                // the five shoulder movements need at two radios per image.
                return;
            case "leftshoulder_selected":
                imageFifth.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                radioNine.setVisibility(View.VISIBLE);
                radioTen.setVisibility(View.VISIBLE);
                imageMain.setImageResource(R.drawable.vertical_shoulder_adbb);
                imageSecond.setImageResource(R.drawable.vertical_shoulder_extt_left);
                imageThird.setImageResource(R.drawable.vertical_shoulder_flexx);
                imageFourth.setImageResource(R.drawable.vertical_shoulder_hor_flexx_left);
                imageFifth.setImageResource(R.drawable.vertical_shoulder_rott_left);
                labelOne.setText(R.string.lAbduction);
                labelTwo.setText(R.string.lExtension);
                labelThree.setText(R.string.lFlexion);
                labelFour.setText(R.string.lHor_flexion);
                labelFive.setText(R.string.lRotation);
                return;
            case "rightfoot_selected":
                // Horizontal foot uses two images with their labels, and the tail hides radios
                // five to ten. Radios three and four keep whatever visibility they had, since no
                // foot case changes them.
                imageMain.setImageResource(R.drawable.ankle_dorsi_horizontal_right);
                imageSecond.setImageResource(R.drawable.ankle_inversion_horizontal_right);
                labelOne.setText(R.string.lDorsi_plantar);
                labelTwo.setText(R.string.lEversion_inversion);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
            case "leftfoot_selected":
                imageMain.setImageResource(R.drawable.ankle_dorsi_horizontal_left);
                imageSecond.setImageResource(R.drawable.ankle_inversion_horizontal_left);
                labelOne.setText(R.string.lDorsi_plantar);
                labelTwo.setText(R.string.lEversion_inversion);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
            // Neck, abdominal, wrist, knee and hip keys, and any unknown key, reach this return
            // and leave every view as it was.
            default:
                return;
        }
        // Shared tail for the elbow and foot cases: every radio past the fourth is hidden, so no
        // tick can land on a pair without a picture.
        radioFive.setVisibility(View.GONE);
        radioSix.setVisibility(View.GONE);
        radioSeven.setVisibility(View.GONE);
        radioEight.setVisibility(View.GONE);
        radioNine.setVisibility(View.GONE);
        radioTen.setVisibility(View.GONE);
    }

    /**
     * Unchecks the ten radios in array order. Each radio that was checked fires onCheckedChanged
     * with isChecked false. Those calls set no field; for switch-dependent joints they call
     * uncheckAllRadios again, which unchecks the rest early, so the outer loop then finds nothing
     * left to change.
     */
    private void uncheckAllRadios() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setChecked(false);
        }
    }

    /**
     * Unchecks every radio whose id differs from selectedRadio's, then checks selectedRadio, which
     * gives single-choice behaviour over ten independent buttons. The comparison uses getId, so
     * the ten radios need distinct ids. In switch-dependent branches the tapped radio was just
     * unchecked by uncheckAllRadios, and this call re-checks it. CompoundButton does not re-enter
     * a button's listener while that listener is still running, which keeps this from recursing.
     */
    private void checkOnlyRadio(RadioButton selectedRadio) {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.getId() != selectedRadio.getId()) {
                radioButton.setChecked(false);
            }
        }
        selectedRadio.setChecked(true);
    }

    /**
     * Lower bound loaded by the last tick. It is 0 before any tick or when the movement's Min key
     * was never stored.
     */
    int getRangeMin() {
        return rangeMin;
    }

    /**
     * Upper bound loaded by the last tick. It is 0 before any tick or when the movement's Max key
     * was never stored.
     */
    int getRangeMax() {
        return rangeMax;
    }

    /**
     * Package-visible, so code outside this class can call it as well as the vertical switch
     * handler. Cases that break fall into the tail, which hides radios seven to ten and leaves at
     * most three pairs. Shoulder and hip cases return early: radios seven and eight stay for
     * shoulders, and all ten for hips. Example: neck sets three images, keeps radios one to six,
     * and the tail hides seven to ten.
     */
    void updateVerticalLayout() {
        switch (selectedExercise) {
            case "neck_selected":
                // Three movements, so three images and labels are used, and slots four and five
                // with their labels are hidden.
                imageMain.setImageResource(R.drawable.vertical_neck_flex_latt);
                imageSecond.setImageResource(R.drawable.vertical_neck_flexx);
                imageThird.setImageResource(R.drawable.vertical_neck_rott);
                labelOne.setText(R.string.lLat_flexion);
                labelTwo.setText(R.string.lFlexion);
                labelThree.setText(R.string.lRotation);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
            case "abdominal_selected":
                // Same shape as the neck with the spine pictures; the tail again leaves radios one
                // to six.
                imageMain.setImageResource(R.drawable.vertical_rachis_flex_latt);
                imageSecond.setImageResource(R.drawable.vertical_rachis_flexx);
                imageThird.setImageResource(R.drawable.vertical_rachis_rott);
                labelOne.setText(R.string.lLat_flexion);
                labelTwo.setText(R.string.lFlexion);
                labelThree.setText(R.string.lRotation);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
            case "rightwrist_selected":
                // Two movements. Radios five and six are hidden here and seven to ten by the tail,
                // leaving radios one to four for the two images.
                imageMain.setImageResource(R.drawable.vertical_wrist_flexion_extension_sensorr_right);
                imageSecond.setImageResource(R.drawable.wrist_radial_dev_right);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lRadial_uln);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);
                break;
            case "leftwrist_selected":
                // Same two-movement shape as the right wrist, with left-side pictures.
                imageMain.setImageResource(R.drawable.vertical_wrist_flexion_extension_sensorr);
                imageSecond.setImageResource(R.drawable.wrist_radial_dev_left);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lRadial_uln);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);
                break;
            case "leftknee_selected":
                // Three movements with radios one to six. The knee cases in onCheckedChanged only
                // match those six ids.
                imageMain.setImageResource(R.drawable.vertical_knee_flexx);
                imageSecond.setImageResource(R.drawable.knee_seated_left);
                imageThird.setImageResource(R.drawable.knee_tibia_left);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lFlex_extension_seated);
                labelThree.setText(R.string.new_knee_movement);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
           case "rightknee_selected":
                imageMain.setImageResource(R.drawable.vertical_knee_flexx_right);
                imageSecond.setImageResource(R.drawable.knee_flex_seatedd);
                imageThird.setImageResource(R.drawable.knee_tibia_right);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lFlex_extension_seated);
                labelThree.setText(R.string.new_knee_movement);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                break;
            case "leftfoot_selected":
                // Two-movement shape like the wrist. Radios three and four keep their earlier
                // visibility, since neither foot layout touches them.
                imageMain.setImageResource(R.drawable.vertical_ankle_flex_extt_l);
                imageSecond.setImageResource(R.drawable.vertical_ankle_dorsi_plantarr);
                labelOne.setText(R.string.lDorsi_plantar);
                labelTwo.setText(R.string.lEversion_inversion);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);
                break;
            case "rightfoot_selected":
                imageMain.setImageResource(R.drawable.vertical_ankle_flex_extt_r);
                imageSecond.setImageResource(R.drawable.vertical_ankle_dorsi_plantarr_right);
                labelOne.setText(R.string.lDorsi_plantar);
                labelTwo.setText(R.string.lEversion_inversion);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);
                break;
            case "leftelbow_selected":
                // Shows radios three and four, the second image and its label again; the
                // horizontal elbow layout hides all of them. Without this, the second elbow pair
                // would stay unreachable after switching from horizontal to vertical.
                radioThree.setVisibility(View.VISIBLE);
                radioFour.setVisibility(View.VISIBLE);
                imageSecond.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                imageMain.setImageResource(R.drawable.elbow_flex_ext_left_vertical);
                imageSecond.setImageResource(R.drawable.elbow_prono_supination_left);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lProno_supination);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);

                break;
            case "rightelbow_selected":
                radioThree.setVisibility(View.VISIBLE);
                radioFour.setVisibility(View.VISIBLE);
                imageSecond.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                imageMain.setImageResource(R.drawable.elbow_flex_ext_right_vertical);
                imageSecond.setImageResource(R.drawable.elbow_prono_supination_right);
                labelOne.setText(R.string.lFlex_extension);
                labelTwo.setText(R.string.lProno_supination);
                labelThree.setVisibility(View.GONE);
                labelFour.setVisibility(View.GONE);
                labelFive.setVisibility(View.GONE);
                imageThird.setVisibility(View.GONE);
                imageFourth.setVisibility(View.GONE);
                imageFifth.setVisibility(View.GONE);
                radioFive.setVisibility(View.GONE);
                radioSix.setVisibility(View.GONE);

                break;

            case "leftshoulder_selected":
                // Four movements. Slot five, its label and radios nine and ten are hidden, and the
                // early return keeps radios seven and eight, which carry the fourth movement.
                imageMain.setImageResource(R.drawable.shoulder_abd_left_vertical);
                imageSecond.setImageResource(R.drawable.shoulder_flex_ext_left_vertical);
                imageThird.setImageResource(R.drawable.vertical_shoulder_hor_flexx_left);
                imageFourth.setImageResource(R.drawable.shoulder_rotation_left_vertical);
                imageFifth.setVisibility(View.GONE);
                labelOne.setText(R.string.lAbduction);
                labelTwo.setText(R.string.lFlex_extension);
                labelThree.setText(R.string.lHor_flexion);
                labelFour.setText(R.string.lRotation);
                labelFive.setVisibility(View.GONE);
                radioNine.setVisibility(View.GONE);
                radioTen.setVisibility(View.GONE);
                return;
            case "rightshoulder_selected":
                imageMain.setImageResource(R.drawable.shoulder_abd_right_vertical);
                imageSecond.setImageResource(R.drawable.shoulder_flex_ext_right_vertical);
                imageThird.setImageResource(R.drawable.vertical_shoulder_hor_flexx);
                imageFourth.setImageResource(R.drawable.shoulder_rotation_right_vertical);
                imageFifth.setVisibility(View.GONE);
                labelOne.setText(R.string.lAbduction);
                labelTwo.setText(R.string.lFlex_extension);
                labelThree.setText(R.string.lHor_flexion);
                labelFour.setText(R.string.lRotation);
                labelFive.setVisibility(View.GONE);
                radioNine.setVisibility(View.GONE);
                radioTen.setVisibility(View.GONE);
                return;
            case "righthip_selected":
                // Five movements using every slot. Nothing is hidden and the return skips the
                // tail, so all ten radios remain. No hip case sets views VISIBLE, so hips depend
                // on all slots being visible already.
                imageMain.setImageResource(R.drawable.vertical_hip_adb_addd_right);
                imageSecond.setImageResource(R.drawable.vertical_hip_extt_right);
                imageThird.setImageResource(R.drawable.vertical_hip_flexx_right);
                imageFourth.setImageResource(R.drawable.vertical_hip_rott_right);
                imageFifth.setImageResource(R.drawable.hip_horizontal_rot_right);
                labelOne.setText(R.string.lAbd_add);
                labelTwo.setText(R.string.lExtension);
                labelThree.setText(R.string.lFlexion);
                labelFour.setText(R.string.lRotation);
                labelFive.setText(R.string.new_hip_movement);
                return;
            case "lefthip_selected":
                imageMain.setImageResource(R.drawable.vertical_hip_adb_addd);
                imageSecond.setImageResource(R.drawable.vertical_hip_extt);
                imageThird.setImageResource(R.drawable.vertical_hip_flexx);
                imageFourth.setImageResource(R.drawable.vertical_hip_rott);
                imageFifth.setImageResource(R.drawable.hip_horizontal_rot_left);
                labelOne.setText(R.string.lAbd_add);
                labelTwo.setText(R.string.lExtension);
                labelThree.setText(R.string.lFlexion);
                labelFour.setText(R.string.lRotation);
                labelFive.setText(R.string.new_hip_movement);
                return;

            // A key no case lists leaves every view as it was.
            default:
                return;
        }
        // Shared tail for the two- and three-movement joints: radios past the sixth are hidden.
        // The two-movement cases have already hidden five and six themselves.
        radioSeven.setVisibility(View.GONE);
        radioEight.setVisibility(View.GONE);
        radioNine.setVisibility(View.GONE);
        radioTen.setVisibility(View.GONE);
    }

    /**
     * Handles every radio change; the switches have their own lambdas. For each exercise key, and
     * for shoulders, elbows and feet also for each switch, it maps the ticked id to a movement.
     * checkOnlyRadio clears the other radios, ExeName and TypeOfExe are written, and movementType,
     * positiveDirection, reversedRange and the range are set. Odd radios write TypeOfExe "true"
     * and even radios "false"; otherwise both radios of a pair set the same values. Preference
     * keys carry no side, so left and right load the same bounds.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (selectedExercise) {
            case "rightshoulder_selected":
                // Vertical and horizontal blocks are separate ifs. The switch handlers leave
                // exactly one switch on after any flip, so only one block runs. If neither switch
                // is on, a tick records nothing for this joint.
                if (verticalSwitch.isChecked()) {

                    Log.e("Vertical", "jeChecked");
                    // Clears every radio, including the one just tapped, before acting. The
                    // matching branch below then re-checks the tapped radio through
                    // checkOnlyRadio, so after a tick exactly that radio is checked. On an uncheck
                    // event this still runs and the id branches are skipped.
                    uncheckAllRadios();
                    if (isChecked) {
                        // Set only when the event is a tick, so the unchecks produced by clearing
                        // never count as a selection.
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);

                            // Two separate edit().apply() calls. apply updates the in-memory
                            // preferences at once and writes to disk in the background, so a
                            // reader in the same process sees both values as soon as this handler
                            // returns.
                            preferences.edit().putString("ExeName", "vertical_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            // Right shoulder, vertical radio one: movementType 0,
                            // positiveDirection false, reversedRange false. The left-shoulder
                            // block sets positiveDirection true for this radio.
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            // getInt falls back to 0 when a key is absent. For example, with only
                            // ShoAbdMax stored as 180, the range becomes 0..180.
                            rangeMin = preferences.getInt("ShoAbdMin", 0);
                            rangeMax = preferences.getInt("ShoAbdMax", 0);
                        }
                        // Radio two repeats radio one's movement, direction and range and differs
                        // only in writing TypeOfExe "false". Every odd/even pair below follows
                        // this rule.
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoAbdMin", 0);
                            rangeMax = preferences.getInt("ShoAbdMax", 0);
                        }
                        // Radios three and four share ExeName
                        // "vertical_shoulder_estensione_flessione" and the ShoExtMin/ShoExtMax
                        // keys; on the right shoulder they set positiveDirection true.
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_shoulder_estensione_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoExtMin", 0);
                            rangeMax = preferences.getInt("ShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_shoulder_estensione_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoExtMin", 0);
                            rangeMax = preferences.getInt("ShoExtMax", 0);
                        }
                        // Radios five and six read the ShoHorFlex keys with positiveDirection
                        // true, matching slot three of the vertical shoulder layout.
                        if (buttonView.getId() == R.id.radio_five) {
                            checkOnlyRadio(radioFive);
                            preferences.edit().putString("ExeName", "vertical_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("ShoHorFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_six) {
                            checkOnlyRadio(radioSix);
                            preferences.edit().putString("ExeName", "vertical_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("ShoHorFlexMax", 0);
                        }
                        // Radios seven and eight are the fourth vertical pair and set movementType
                        // 2. Radios nine and ten have no vertical case, matching the vertical
                        // layout, which hides them.
                        if (buttonView.getId() == R.id.radio_seven) {
                            checkOnlyRadio(radioSeven);
                            preferences.edit().putString("ExeName", "vertical_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoRotMin", 0);
                            rangeMax = preferences.getInt("ShoRotMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_eight) {
                            checkOnlyRadio(radioEight);
                            preferences.edit().putString("ExeName", "vertical_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoRotMin", 0);
                            rangeMax = preferences.getInt("ShoRotMax", 0);
                        }
                    }
                }
                // Horizontal shoulder uses all five pairs and reads keys prefixed "Horizontal", so
                // vertical and horizontal ranges are stored apart even for the same radio
                // position.
                if (horizontalSwitch.isChecked()) {
                    uncheckAllRadios();
                    Log.e("Horizontal", "jeChecked");
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoAbdMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoAbdMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoAbdMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoAbdMax", 0);
                        }
                        // Horizontal radios three and four write "horizontal_shoulder_estensione",
                        // not the vertical ExeName used at the same position, with
                        // positiveDirection false on the right shoulder.
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoExtMax", 0);
                        }
                        // Radios five and six read the HorizontalShoFlex keys with
                        // positiveDirection true on the right shoulder.
                        if (buttonView.getId() == R.id.radio_five) {
                            checkOnlyRadio(radioFive);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_six) {
                            checkOnlyRadio(radioSix);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoFlexMax", 0);
                        }
                        // In horizontal, radios seven and eight write
                        // "horizontal_shoulder_flessione_orizzontale", the fourth of five
                        // movements; in vertical the same radios are the rotation pair.
                        if (buttonView.getId() == R.id.radio_seven) {
                            checkOnlyRadio(radioSeven);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoHorFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_eight) {
                            checkOnlyRadio(radioEight);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoHorFlexMax", 0);
                        }
                        // Radios nine and ten are matched only in the horizontal shoulder blocks
                        // and the hip cases. Here they set movementType 2 with the
                        // HorizontalShoRot keys.
                        if (buttonView.getId() == R.id.radio_nine) {
                            checkOnlyRadio(radioNine);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoRotMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoRotMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_ten) {
                            checkOnlyRadio(radioTen);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoRotMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoRotMax", 0);
                        }
                    }
                }
                break;
            // Same structure, ExeNames and preference keys as the right shoulder. The sides differ
            // only in positiveDirection and reversedRange. For example, vertical radios seven and
            // eight set reversedRange true here and false on the right.
            case "leftshoulder_selected":
                if (verticalSwitch.isChecked()) {
                    Log.e("Vertical", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "vertical_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            // The Log.e calls in this method are diagnostics only and change no
                            // state.
                            Log.e("Checked", "RadioOne");
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoAbdMin", 0);
                            rangeMax = preferences.getInt("ShoAbdMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            Log.e("Checked", "RadioTwo");
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoAbdMin", 0);
                            rangeMax = preferences.getInt("ShoAbdMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_shoulder_estensione_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            Log.e("Checked", "RadioThree");
                            movementType = 0;
                            // Left vertical radios three to six set positiveDirection false, where
                            // the right shoulder sets true.
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoExtMin", 0);
                            rangeMax = preferences.getInt("ShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_shoulder_estensione_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoExtMin", 0);
                            rangeMax = preferences.getInt("ShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_five) {
                            checkOnlyRadio(radioFive);
                            preferences.edit().putString("ExeName", "vertical_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("ShoHorFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_six) {
                            checkOnlyRadio(radioSix);
                            preferences.edit().putString("ExeName", "vertical_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("ShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("ShoHorFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_seven) {
                            checkOnlyRadio(radioSeven);
                            preferences.edit().putString("ExeName", "vertical_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = true;
                            rangeMin = preferences.getInt("ShoRotMin", 0);
                            rangeMax = preferences.getInt("ShoRotMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_eight) {
                            checkOnlyRadio(radioEight);
                            preferences.edit().putString("ExeName", "vertical_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = true;
                            rangeMin = preferences.getInt("ShoRotMin", 0);
                            rangeMax = preferences.getInt("ShoRotMax", 0);
                        }
                    }
                }
                if (horizontalSwitch.isChecked()) {
                    uncheckAllRadios();
                    Log.e("Horizontal", "jeChecked");
                    if (isChecked) {
                        hasSelection = true;
                        // Left horizontal radios one to four set positiveDirection true where the
                        // right side sets false, and radios five to eight set false where the
                        // right side sets true.
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoAbdMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoAbdMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_abduzione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoAbdMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoAbdMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_five) {
                            checkOnlyRadio(radioFive);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_six) {
                            checkOnlyRadio(radioSix);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_seven) {
                            checkOnlyRadio(radioSeven);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoHorFlexMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_eight) {
                            checkOnlyRadio(radioEight);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_flessione_orizzontale").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalShoHorFlexMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoHorFlexMax", 0);
                        }
                        // Left horizontal radios nine and ten also set reversedRange true, while
                        // the right side keeps it false.
                        if (buttonView.getId() == R.id.radio_nine) {
                            checkOnlyRadio(radioNine);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = true;
                            rangeMin = preferences.getInt("HorizontalShoRotMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoRotMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_ten) {
                            checkOnlyRadio(radioTen);
                            preferences.edit().putString("ExeName", "horizontal_shoulder_rotazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = true;
                            rangeMin = preferences.getInt("HorizontalShoRotMin", 0);
                            rangeMax = preferences.getInt("HorizontalShoRotMax", 0);
                        }
                    }
                }
                break;
            // Hips have one layout, so no switch is consulted and uncheckAllRadios does not run
            // first; checkOnlyRadio alone keeps a single tick. Five pairs map to five movements,
            // radios nine and ten included.
            case "righthip_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        // Right hip radios one to four set positiveDirection false; radios one and
                        // two read the HipAbdAdd keys and three and four the HipExt keys.
                        preferences.edit().putString("ExeName", "hip_abduzione_adduzione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioOne");
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipAbdAddMin", 0);
                        rangeMax = preferences.getInt("HipAbdAddMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "hip_abduzione_adduzione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioTwo");
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipAbdAddMin", 0);
                        rangeMax = preferences.getInt("HipAbdAddMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "hip_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        Log.e("Checked", "RadioThree");
                        rangeMin = preferences.getInt("HipExtMin", 0);
                        rangeMax = preferences.getInt("HipExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "hip_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipExtMin", 0);
                        rangeMax = preferences.getInt("HipExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "hip_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        // Right hip radios five and six set positiveDirection true with the
                        // HipFlex keys.
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipFlexMin", 0);
                        rangeMax = preferences.getInt("HipFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "hip_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipFlexMin", 0);
                        rangeMax = preferences.getInt("HipFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_seven) {
                        checkOnlyRadio(radioSeven);
                        preferences.edit().putString("ExeName", "hip_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        // Radios seven and eight set movementType 2 with reversedRange true.
                        // Radios nine and ten below set movementType 0, also with reversedRange
                        // true.
                        movementType = 2;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipRotMin", 0);
                        rangeMax = preferences.getInt("HipRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_eight) {
                        checkOnlyRadio(radioEight);
                        preferences.edit().putString("ExeName", "hip_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 2;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipRotMin", 0);
                        rangeMax = preferences.getInt("HipRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_nine) {
                        checkOnlyRadio(radioNine);
                        preferences.edit().putString("ExeName", "hip_rotazione_orizzontale").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipHorizontalRotMin", 0);
                        rangeMax = preferences.getInt("HipHorizontalRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_ten) {
                        checkOnlyRadio(radioTen);
                        preferences.edit().putString("ExeName", "hip_rotazione_orizzontale").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipHorizontalRotMin", 0);
                        rangeMax = preferences.getInt("HipHorizontalRotMax", 0);
                    }
                }
                break;
            // Left hip mirrors the right with the same keys. Radios one to four set
            // positiveDirection true where the right sets false, radios five, six, nine and ten
            // set false where the right sets true, and radios seven and eight are false on both
            // sides.
            case "lefthip_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "hip_abduzione_adduzione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        Log.e("Checked", "RadioOne");
                        rangeMin = preferences.getInt("HipAbdAddMin", 0);
                        rangeMax = preferences.getInt("HipAbdAddMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "hip_abduzione_adduzione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        Log.e("Checked", "RadioTwo");
                        rangeMin = preferences.getInt("HipAbdAddMin", 0);
                        rangeMax = preferences.getInt("HipAbdAddMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "hip_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        Log.e("Checked", "RadioThree");
                        rangeMin = preferences.getInt("HipExtMin", 0);
                        rangeMax = preferences.getInt("HipExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "hip_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        // The statements come in a different order from neighbouring branches, but
                        // the same three fields get the same values as radio three.
                        positiveDirection = true;
                        reversedRange = false;
                        movementType = 0;
                        rangeMin = preferences.getInt("HipExtMin", 0);
                        rangeMax = preferences.getInt("HipExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "hip_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipFlexMin", 0);
                        rangeMax = preferences.getInt("HipFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "hip_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("HipFlexMin", 0);
                        rangeMax = preferences.getInt("HipFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_seven) {
                        checkOnlyRadio(radioSeven);
                        preferences.edit().putString("ExeName", "hip_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 2;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipRotMin", 0);
                        rangeMax = preferences.getInt("HipRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_eight) {
                        checkOnlyRadio(radioEight);
                        preferences.edit().putString("ExeName", "hip_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 2;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipRotMin", 0);
                        rangeMax = preferences.getInt("HipRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_nine) {
                        checkOnlyRadio(radioNine);
                        preferences.edit().putString("ExeName", "hip_rotazione_orizzontale").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipHorizontalRotMin", 0);
                        rangeMax = preferences.getInt("HipHorizontalRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_ten) {
                        checkOnlyRadio(radioTen);
                        preferences.edit().putString("ExeName", "hip_rotazione_orizzontale").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("HipHorizontalRotMin", 0);
                        rangeMax = preferences.getInt("HipHorizontalRotMax", 0);
                    }
                }
                break;
            // Knees match only radios one to six, the three pairs the vertical knee layout leaves
            // visible. Both knees read the same KneeFlexExt, KneeFlexExtSeat and KneeTibiaAngle
            // keys.
            case "leftknee_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "knee_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeFlexExtMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtMax", 0);
                        }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "knee_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeFlexExtMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "knee_flessione_seated").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        // Radios three and four set reversedRange true with the KneeFlexExtSeat
                        // keys; the right knee sets positiveDirection true for them instead of
                        // false.
                        reversedRange = true;
                        rangeMin = preferences.getInt("KneeFlexExtSeatMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtSeatMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "knee_flessione_seated").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("KneeFlexExtSeatMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtSeatMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "knee_tibia_angle").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        // Left knee radios five and six set positiveDirection true, reversedRange
                        // false, with the KneeTibiaAngle keys.
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeTibiaAngleMin", 0);
                        rangeMax = preferences.getInt("KneeTibiaAngleMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "knee_tibia_angle").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeTibiaAngleMin", 0);
                        rangeMax = preferences.getInt("KneeTibiaAngleMax", 0);
                        }
                    }
                break;
            // Mirror of the left knee with every positiveDirection flipped: false for radios one,
            // two, five and six, and true for three and four. reversedRange and movementType match
            // the left side.
            case "rightknee_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "knee_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeFlexExtMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtMax", 0);
                        }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "knee_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeFlexExtMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "knee_flessione_seated").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("KneeFlexExtSeatMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtSeatMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "knee_flessione_seated").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("KneeFlexExtSeatMin", 0);
                        rangeMax = preferences.getInt("KneeFlexExtSeatMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "knee_tibia_angle").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeTibiaAngleMin", 0);
                        rangeMax = preferences.getInt("KneeTibiaAngleMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "knee_tibia_angle").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("KneeTibiaAngleMin", 0);
                        rangeMax = preferences.getInt("KneeTibiaAngleMax", 0);
                    }
                }
                break;
            // Neck has no side or orientation split, and all three pairs set reversedRange true.
            // movementType differs by pair: 0 for radios one and two, 2 for three and four, 1 for
            // five and six.
            case "neck_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "neck_flessione_laterale").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioOne");
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckLatFlexMin", 0);
                        rangeMax = preferences.getInt("NeckLatFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "neck_flessione_laterale").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioTwo");
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckLatFlexMin", 0);
                        rangeMax = preferences.getInt("NeckLatFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "neck_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 2;
                        Log.e("Checked", "RadioThree");
                        // Neck radios three and four are the only neck pair with positiveDirection
                        // false.
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckFlexMin", 0);
                        rangeMax = preferences.getInt("NeckFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "neck_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 2;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckFlexMin", 0);
                        rangeMax = preferences.getInt("NeckFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "neck_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 1;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckRotMin", 0);
                        rangeMax = preferences.getInt("NeckRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "neck_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 1;
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("NeckRotMin", 0);
                        rangeMax = preferences.getInt("NeckRotMax", 0);
                    }
                }
                break;
            // Same movementType pattern as the neck (0, 2, 1 across the three pairs), with
            // reversedRange true throughout. positiveDirection is the neck's value flipped for the
            // first two pairs (false, then true) and unchanged (true) for the third.
            case "abdominal_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "rachis_flessione_laterale").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioOne");
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("RachisLatFlexMin", 0);
                        rangeMax = preferences.getInt("RachisLatFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "rachis_flessione_laterale").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        Log.e("Checked", "RadioTwo");
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("RachisLatFlexMin", 0);
                        rangeMax = preferences.getInt("RachisLatFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "rachis_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 2;
                        Log.e("Checked", "RadioThree");
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("RachisFlexMin", 0);
                        rangeMax = preferences.getInt("RachisFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "rachis_flessione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 2;
                        Log.e("Checked", "RadioFour");
                        positiveDirection = true;
                        reversedRange = true;
                        rangeMin = preferences.getInt("RachisFlexMin", 0);
                        rangeMax = preferences.getInt("RachisFlexMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_five) {
                        checkOnlyRadio(radioFive);
                        preferences.edit().putString("ExeName", "rachis_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        // Radios five and six set movementType 1 with the RachisRot keys.
                        movementType = 1;
                        positiveDirection = true;
                        reversedRange = true;
                        Log.e("Checked", "RadioFive");
                        rangeMin = preferences.getInt("RachisRotMin", 0);
                        rangeMax = preferences.getInt("RachisRotMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_six) {
                        checkOnlyRadio(radioSix);
                        preferences.edit().putString("ExeName", "rachis_rotazione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 1;
                        positiveDirection = true;
                        Log.e("Checked", "RadioFive");
                        reversedRange = true;
                        rangeMin = preferences.getInt("RachisRotMin", 0);
                        rangeMax = preferences.getInt("RachisRotMax", 0);
                    }
                }
                break;
            // Vertical elbow has two pairs and horizontal elbow one, matching the layouts. In the
            // horizontal block only radio_one and radio_two are matched, since the horizontal
            // layout hides radios three to ten.
            case "leftelbow_selected":
                if (verticalSwitch.isChecked()) {
                    Log.e("Vertical", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "vertical_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            Log.e("Checked", "RadioOne");
                            reversedRange = false;
                            rangeMin = preferences.getInt("ElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("ElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            Log.e("Checked", "RadioTwo");
                            reversedRange = false;
                            rangeMin = preferences.getInt("ElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("ElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_elbow_prono_supinazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            // Radios three and four set movementType 1 and reversedRange true with
                            // the ElbowPronoSup keys. Here positiveDirection is true; the right
                            // elbow sets it false.
                            movementType = 1;
                            positiveDirection = true;
                            reversedRange = true;
                            Log.e("Checked", "RadioThree");
                            rangeMin = preferences.getInt("ElbowPronoSupMin", 0);
                            rangeMax = preferences.getInt("ElbowPronoSupMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_elbow_prono_supinazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = true;
                            reversedRange = true;
                            rangeMin = preferences.getInt("ElbowPronoSupMin", 0);
                            rangeMax = preferences.getInt("ElbowPronoSupMax", 0);
                        }
                    }
                }
                // Horizontal elbow reads the HorizontalElbowFlexExt keys, stored apart from the
                // ElbowFlexExt keys used in vertical for the same radio.
                if (horizontalSwitch.isChecked()) {
                    Log.e("Horizontal", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = false;
                            Log.e("Checked", "RadioOne");
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = false;
                            Log.e("Checked", "RadioTwo");
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalElbowFlexExtMax", 0);
                        }
                    }
                }
                break;
            // The right elbow flips positiveDirection relative to the left in every branch: true
            // for radios one and two in both orientations, false for three and four.
            case "rightelbow_selected":
                if (verticalSwitch.isChecked()) {
                    Log.e("Vertical", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "vertical_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            Log.e("Checked", "RadioOne");
                            reversedRange = false;
                            rangeMin = preferences.getInt("ElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("ElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            Log.e("Checked", "RadioTwo");
                            reversedRange = false;
                            rangeMin = preferences.getInt("ElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("ElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_elbow_prono_supinazione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = true;
                            rangeMin = preferences.getInt("ElbowPronoSupMin", 0);
                            rangeMax = preferences.getInt("ElbowPronoSupMax", 0);
                            Log.e("Checked", "RadioThree");
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_elbow_prono_supinazione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = true;
                            rangeMin = preferences.getInt("ElbowPronoSupMin", 0);
                            rangeMax = preferences.getInt("ElbowPronoSupMax", 0);
                        }
                    }
                }
                // Same clear-then-tick order as the vertical block. Radios one and two set
                // positiveDirection true and read the HorizontalElbowFlexExt keys.
                if (horizontalSwitch.isChecked()) {
                    Log.e("Horizontal", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 0;
                            positiveDirection = true;
                            Log.e("Checked", "RadioOne");
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalElbowFlexExtMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_elbow_flessione_estensione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 0;
                            positiveDirection = true;
                            Log.e("Checked", "RadioTwo");
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalElbowFlexExtMin", 0);
                            rangeMax = preferences.getInt("HorizontalElbowFlexExtMax", 0);
                        }
                    }
                }
                break;
            // Wrists have one layout and consult no switch. Radios one and two set movementType 1
            // with reversedRange false; radios three and four set movementType 0 with
            // reversedRange true. Both wrists read the same keys.
            case "rightwrist_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "wrist_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 1;
                        Log.e("Checked", "RadioOne");
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("WristFlexExtMin", 0);
                        rangeMax = preferences.getInt("WristFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "wrist_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 1;
                        Log.e("Checked", "RadioTwo");
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("WristFlexExtMin", 0);
                        rangeMax = preferences.getInt("WristFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "wrist_deviazione_ulnare_radial").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        movementType = 0;
                        // Right wrist radios three and four set positiveDirection true; the left
                        // wrist sets false.
                        positiveDirection = true;
                        reversedRange = true;
                        Log.e("Checked", "RadioThree");
                        rangeMin = preferences.getInt("WristRadUlnDevMin", 0);
                        rangeMax = preferences.getInt("WristRadUlnDevMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "wrist_deviazione_ulnare_radial").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        positiveDirection = true;
                        movementType = 0;
                        reversedRange = true;
                        rangeMin = preferences.getInt("WristRadUlnDevMin", 0);
                        rangeMax = preferences.getInt("WristRadUlnDevMax", 0);
                    }
                }
                break;
            // Same as the right wrist, except radios three and four set positiveDirection false
            // instead of true.
            case "leftwrist_selected":
                if (isChecked) {
                    hasSelection = true;
                    if (buttonView.getId() == R.id.radio_one) {
                        checkOnlyRadio(radioOne);
                        preferences.edit().putString("ExeName", "wrist_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        Log.e("Checked", "RadioOne");
                        movementType = 1;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("WristFlexExtMin", 0);
                        rangeMax = preferences.getInt("WristFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_two) {
                        checkOnlyRadio(radioTwo);
                        preferences.edit().putString("ExeName", "wrist_flessione_estensione").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        Log.e("Checked", "RadioTwo");
                        movementType = 1;
                        positiveDirection = false;
                        reversedRange = false;
                        rangeMin = preferences.getInt("WristFlexExtMin", 0);
                        rangeMax = preferences.getInt("WristFlexExtMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_three) {
                        checkOnlyRadio(radioThree);
                        preferences.edit().putString("ExeName", "wrist_deviazione_ulnare_radial").apply();
                        preferences.edit().putString("TypeOfExe", "true").apply();
                        Log.e("Checked", "RadioThree");
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("WristRadUlnDevMin", 0);
                        rangeMax = preferences.getInt("WristRadUlnDevMax", 0);
                    }
                    if (buttonView.getId() == R.id.radio_four) {
                        checkOnlyRadio(radioFour);
                        preferences.edit().putString("ExeName", "wrist_deviazione_ulnare_radial").apply();
                        preferences.edit().putString("TypeOfExe", "false").apply();
                        movementType = 0;
                        positiveDirection = false;
                        reversedRange = true;
                        rangeMin = preferences.getInt("WristRadUlnDevMin", 0);
                        rangeMax = preferences.getInt("WristRadUlnDevMax", 0);
                    }
                }
                break;
            // Feet depend on the switch. Vertical sets movementType 1 with the Ankle keys, and
            // horizontal sets movementType 2 with the HorizontalAnkle keys. Both orientations use
            // two pairs, matching the two images of each foot layout. Every left-foot branch sets
            // positiveDirection and reversedRange false.
            case "leftfoot_selected":
                if (verticalSwitch.isChecked()) {
                    Log.e("Vertical", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "vertical_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("AnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("AnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("AnkleInverEverMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("AnkleInverEverMax", 0);
                        }
                    }
                }
                // The separate Horizontal keys let one radio position load a different range after
                // a flip. For example, radio one reads AnkleDorsiPlantMin in vertical and
                // HorizontalAnkleDorsiPlantMin in horizontal.
                if (horizontalSwitch.isChecked()) {
                    Log.e("Horizontal", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "horizontal_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleInverEverMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "horizontal_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleInverEverMax", 0);
                        }
                    }
                }
                break;
            // Same as the left foot, except radios three and four set positiveDirection true in
            // both orientations; radios one and two stay false.
            case "rightfoot_selected":
                if (verticalSwitch.isChecked()) {
                    Log.e("Vertical", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "vertical_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("AnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "vertical_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("AnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "vertical_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 1;
                            // Right foot vertical radios three and four set positiveDirection true
                            // with the AnkleInverEver keys.
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("AnkleInverEverMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "vertical_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 1;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("AnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("AnkleInverEverMax", 0);
                        }
                    }
                }
                if (horizontalSwitch.isChecked()) {
                    Log.e("Horizontal", "jeChecked");
                    uncheckAllRadios();
                    if (isChecked) {
                        hasSelection = true;
                        if (buttonView.getId() == R.id.radio_one) {
                            checkOnlyRadio(radioOne);
                            preferences.edit().putString("ExeName", "horizontal_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_two) {
                            checkOnlyRadio(radioTwo);
                            preferences.edit().putString("ExeName", "horizontal_ankle_dorso_plantare").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = false;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleDorsiPlantMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleDorsiPlantMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_three) {
                            checkOnlyRadio(radioThree);
                            preferences.edit().putString("ExeName", "horizontal_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "true").apply();
                            movementType = 2;
                            // Right foot horizontal radios three and four set positiveDirection
                            // true with the HorizontalAnkleInverEver keys and movementType 2.
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleInverEverMax", 0);
                        }
                        if (buttonView.getId() == R.id.radio_four) {
                            checkOnlyRadio(radioFour);
                            preferences.edit().putString("ExeName", "horizontal_ankle_eversione_inversione").apply();
                            preferences.edit().putString("TypeOfExe", "false").apply();
                            movementType = 2;
                            positiveDirection = true;
                            reversedRange = false;
                            rangeMin = preferences.getInt("HorizontalAnkleInverEverMin", 0);
                            rangeMax = preferences.getInt("HorizontalAnkleInverEverMax", 0);
                        }
                    }
                }
                break;
            // Any other key returns without touching a field or a preference, so a tick records
            // nothing.
            default:
                return;
        }

    }

    /**
     * Opens a description dialog for the tapped image slot. Each of the five if blocks compares
     * the view by reference with one slot field, so at most one runs when the five views are
     * distinct. Inside it, the exercise key picks the text and picture, and a key with no case
     * opens nothing. Several shoulder cases also read verticalSwitch, because the same slot shows
     * a different movement in each orientation.
     */
    @Override
    public void onClick(View view) {
        // Slot one: each key shows its slot-one description with a side-specific picture. Neck and
        // abdominal each use one picture for both sides.
        if (view == imageMain) {
            switch (selectedExercise) {
                case "neck_selected":
                    showDescriptionDialog(context.getString(R.string.neck_lateral_flexion_desc),
                            R.drawable.neck_lat_flex_desc);
                    break;
                case "abdominal_selected":
                    showDescriptionDialog(context.getString(R.string.rachis_lateral_flexion_desc),
                            R.drawable.rachis_img_desc);
                    break;
                case "leftwrist_selected":
                    showDescriptionDialog(context.getString(R.string.wrist_flexion_extension_desc),
                            R.drawable.wrist_img_desc_left);
                    break;
                case "rightwrist_selected":
                    showDescriptionDialog(context.getString(R.string.wrist_flexion_extension_desc),
                            R.drawable.wrist_img_desc_right);
                    break;
                case "leftshoulder_selected":
                    // getText returns a CharSequence that may carry styling. String.valueOf turns
                    // it into a plain String for the method's parameter, dropping any spans before
                    // Html.fromHtml parses the text again.
                    showDescriptionDialog(String.valueOf(context.getText(R.string.shoulder_abduction_desc)),
                            R.drawable.shoulder_senzor_position_left);
                    break;
                case "rightshoulder_selected":
                    showDescriptionDialog(context.getString(R.string.shoulder_abduction_desc),
                            R.drawable.shoulder_senzor_position_right);
                    break;
                case "leftelbow_selected":
                    showDescriptionDialog(context.getString(R.string.elbow_flexion_extension_desc),
                            R.drawable.elbow_flex_ext_img_desc_left);
                    break;
                case "rightelbow_selected":
                    showDescriptionDialog(context.getString(R.string.elbow_flexion_extension_desc),
                            R.drawable.elbow_flex_ext_img_desc_right);
                    break;
                // Knee slot one uses knee_flexion_desc text for both knees; only the picture
                // differs by key.
                case "leftknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_flexion_desc),
                            R.drawable.knee_img_desc_right);
                    break;
                case "rightknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_flexion_desc),
                            R.drawable.knee_img_desc_left);
                    break;
                case "leftfoot_selected":
                    showDescriptionDialog(context.getString(R.string.ankle_dorsi_plantar_desc),
                            R.drawable.ankle_img_desc_left);
                    break;
                case "rightfoot_selected":
                    showDescriptionDialog(context.getString(R.string.ankle_dorsi_plantar_desc),
                            R.drawable.ankle_img_desc_right);
                    break;
                case "lefthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_abduction_adduction_desc),
                            R.drawable.hip_ab_add_left);
                    break;
                case "righthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_abduction_adduction_desc),
                            R.drawable.hip_ab_add_right);
                    break;
            }

        }
        // Slot two: wrists switch to the deviation text while keeping the slot-one picture.
        // Shoulders choose the _ver or _hor picture from verticalSwitch.
        if (view == imageSecond) {
            switch (selectedExercise) {
                case "neck_selected":
                    showDescriptionDialog(context.getString(R.string.neck_lateral_flexion_desc),
                            R.drawable.neck_lat_flex_desc);
                    break;
                case "abdominal_selected":
                    showDescriptionDialog(context.getString(R.string.rachis_lateral_flexion_desc),
                            R.drawable.rachis_img_desc);
                    break;
                case "leftwrist_selected":
                    showDescriptionDialog(context.getString(R.string.wrist_radial_ulnar_deviation_desc),
                            R.drawable.wrist_img_desc_left);
                    break;
                case "rightwrist_selected":
                    showDescriptionDialog(context.getString(R.string.wrist_radial_ulnar_deviation_desc),
                            R.drawable.wrist_img_desc_right);
                    break;
                case "leftshoulder_selected":
                    int leftImageResourceId;
                    // Only verticalSwitch is tested, so whenever it is off the _hor picture is
                    // used.
                    if (verticalSwitch.isChecked()) {
                        leftImageResourceId = R.drawable.shoulder_flex_ext_img_desc_left_ver;
                    } else {
                        leftImageResourceId = R.drawable.shoulder_flex_ext_img_desc_left_hor;
                    }
                    showDescriptionDialog(context.getString(R.string.shoulder_extension_desc),
                            leftImageResourceId);
                    break;
                case "rightshoulder_selected":
                    int rightImageResourceId;

                    if (verticalSwitch.isChecked()) {
                        rightImageResourceId = R.drawable.shoulder_flex_ext_img_desc_right_ver;
                    } else {
                        rightImageResourceId = R.drawable.shoulder_flex_ext_img_desc_right_hor;
                    }

                    showDescriptionDialog(context.getString(R.string.shoulder_extension_desc),
                            rightImageResourceId);
                    break;
                case "leftelbow_selected":
                    showDescriptionDialog(context.getString(R.string.elbow_prono_supination_desc),
                            R.drawable.elbow_prono_sup_desc_left);
                    break;
                case "rightelbow_selected":
                    showDescriptionDialog(context.getString(R.string.elbow_prono_supination_desc),
                            R.drawable.elbow_prono_sup_desc_right);
                    break;
                case "leftknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_flexion_seated_desc),
                            R.drawable.knee_img_desc_right);
                    break;
                case "rightknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_flexion_seated_desc),
                            R.drawable.knee_img_desc_left);
                    break;
                // Feet show ankle_flexion_extension_desc in slot two, with the same side picture
                // as slot one.
                case "leftfoot_selected":
                    showDescriptionDialog(context.getString(R.string.ankle_flexion_extension_desc),
                            R.drawable.ankle_img_desc_left);
                    break;
                case "rightfoot_selected":
                    showDescriptionDialog(context.getString(R.string.ankle_flexion_extension_desc),
                            R.drawable.ankle_img_desc_right);
                    break;
                case "lefthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_extension_desc),
                            R.drawable.hip_extension_left);
                    break;
                case "righthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_extension_desc),
                            R.drawable.hip_extension_right);
                    break;
            }
        }
        // Slot three: only neck, abdominal, shoulder, knee and hip keys have a case here. For
        // wrists, elbows and feet the layouts hide this image, and their keys open nothing.
        if (view == imageThird) {
            switch (selectedExercise) {
                case "neck_selected":
                    showDescriptionDialog(context.getString(R.string.neck_lateral_flexion_desc),
                            R.drawable.neck_lat_flex_desc);
                    break;
                case "abdominal_selected":
                    showDescriptionDialog(context.getString(R.string.rachis_lateral_flexion_desc),
                            R.drawable.rachis_img_desc);
                    break;
                case "leftshoulder_selected":
                    int leftImageResourceId;
                    // Only the picture depends on the switch; the text is shoulder_flexion_desc in
                    // both orientations.
                    if (verticalSwitch.isChecked()) {
                        leftImageResourceId = R.drawable.shoulder_senzor_position_right;
                    } else {
                        leftImageResourceId = R.drawable.shoulder_flex_ext_img_desc_right_hor;
                    }
                    showDescriptionDialog(context.getString(R.string.shoulder_flexion_desc),
                            leftImageResourceId);
                    break;
                case "rightshoulder_selected":
                    int rightImageResourceId;
                    if (verticalSwitch.isChecked()) {
                        rightImageResourceId = R.drawable.shoulder_senzor_position_right;
                    } else {
                        rightImageResourceId = R.drawable.shoulder_flex_ext_img_desc_right_hor;
                    }
                    showDescriptionDialog(context.getString(R.string.shoulder_flexion_desc),
                            rightImageResourceId);
                    break;

                // Knees show knee_tibia_angle_desc with a side picture, matching the third knee
                // pair in onCheckedChanged.
                case "leftknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_tibia_angle_desc),
                            R.drawable.knee_tibia_desc_left);
                    break;
                case "rightknee_selected":
                    showDescriptionDialog(context.getString(R.string.knee_tibia_angle_desc),
                            R.drawable.knee_tibia_desc_right);
                    break;
                case "lefthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_flexion_desc),
                            R.drawable.hip_flexion_left);
                    break;
                case "righthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_flexion_desc),
                            R.drawable.hip_flexion_right);
                    break;
            }

        }

        // Slot four: shoulders change both text and picture with verticalSwitch, matching layouts
        // where slot four holds rotation in vertical and horizontal flexion in horizontal. Hips
        // show rotation, and all other keys open nothing.
        if (view == imageFourth) {
            switch (selectedExercise) {

                case "leftshoulder_selected":
                    int leftImageResourceId;

                    if (verticalSwitch.isChecked()) {
                        leftImageResourceId = R.drawable.shoulder_senzor_position_rot_left;
                        showDescriptionDialog(context.getString(R.string.shoulder_rotation_desc),
                                leftImageResourceId);
                    } else {
                        leftImageResourceId = R.drawable.shoulder_senzor_position_left;
                        showDescriptionDialog(context.getString(R.string.shoulder_horizontal_flexion_desc),
                                leftImageResourceId);
                    }
                    break;
                case "rightshoulder_selected":
                    int rightImageResourceId;
                    if (verticalSwitch.isChecked()) {
                        rightImageResourceId = R.drawable.shoulder_senzor_position_rot_right;
                        showDescriptionDialog(context.getString(R.string.shoulder_rotation_desc),
                                rightImageResourceId);
                    } else {
                        rightImageResourceId = R.drawable.shoulder_senzor_position_right;
                        showDescriptionDialog(context.getString(R.string.shoulder_horizontal_flexion_desc),
                                rightImageResourceId);
                    }
                    break;

                // Hip slot four uses hip_rotation_desc with a side picture, matching the hip
                // rotation pair, radios seven and eight.
                case "lefthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_rotation_desc),
                            R.drawable.hip_img_desc_rot_left);
                    break;
                case "righthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_rotation_desc),
                            R.drawable.hip_img_desc_rot_right);
                    break;
            }
        }
        // Slot five: the vertical shoulder layout hides this image, so the shoulder cases here are
        // reached from the horizontal layout, where slot five is rotation. Hips show the text for
        // their fifth pair.
        if (view == imageFifth) {
            switch (selectedExercise) {
                case "neck_selected":
                    showDescriptionDialog(context.getString(R.string.neck_lateral_flexion_desc),
                            R.drawable.neck_lat_flex_desc);
                    break;
                case "abdominal_selected":
                    showDescriptionDialog(context.getString(R.string.rachis_lateral_flexion_desc),
                            R.drawable.neck_lat_flex_desc);
                    break;
                // The left shoulder shows shoulder_rotation_desc with the left rotation picture,
                // the same pair of text and picture that slot four shows in vertical.
                case "leftshoulder_selected":
                    showDescriptionDialog(context.getString(R.string.shoulder_rotation_desc),
                            R.drawable.shoulder_senzor_position_rot_left);
                    break;
                case "rightshoulder_selected":
                    showDescriptionDialog(context.getString(R.string.shoulder_rotation_desc),
                            R.drawable.shoulder_senzor_position_rot_right);
                    break;

                case "lefthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_rotation_horizontal),
                            R.drawable.hip_hor_rot_desc_left);
                    break;
                case "righthip_selected":
                    showDescriptionDialog(context.getString(R.string.hip_rotation_horizontal),
                            R.drawable.hip_hor_rot_desc_right);
                    break;
            }

        }

    }
}
