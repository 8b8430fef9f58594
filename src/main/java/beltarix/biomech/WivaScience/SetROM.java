/*
 * Lets the user view and edit the stored minimum and maximum range-of-motion values for one joint,
 * kept as integers in the default SharedPreferences. The joint comes from the "jointSelected"
 * preference. onCreate binds five rows, each with an image, a min field, a max field and two side
 * labels, then calls updateVerticalLayout to fill the rows with that joint's images, labels and
 * stored values. For shoulder, foot and elbow, two switches choose between a vertical and a
 * horizontal key set, and flipping them saves the fields under the outgoing set before loading the
 * other. Pressing back turns empty fields into zero, writes the shown set through saveCurrentRom
 * and opens SelectJoint.
 */
package beltarix.biomech.WivaScience;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.R;

/**
 * Every method reads or writes the same ten EditText fields, so what gets stored depends on which
 * joint branch and orientation last filled them. Methods that load values and methods that save
 * values for the same set must therefore use identical keys in identical rows.
 */
public class SetROM extends LocaleBaseClass {


    /**
     * Rows one to five of the form. Layout methods hide unused rows with View.GONE. Only two rows
     * are ever set back to VISIBLE: elbow row two and shoulder row five, because one orientation
     * of those joints hides a row that the other orientation needs.
     */
    LinearLayout romLayoutOne,
                 romLayoutTwo,
                 romLayoutThree,
                 romLayoutFour,
                 romLayoutFive;

    /**
     * One picture per row, chosen per joint, per side and per orientation by updateVerticalLayout
     * and updateHorizontalLayout for the rows that joint uses.
     */
    ImageView firstRomImage,
              secondRomImage,
              thirdRomImage,
              fourthRomImage,
              fifthRomImage;

    /**
     * Min and max inputs per row. The save methods parse them with Integer.valueOf, so every field
     * a save reads must hold an integer string at that moment. This is why saveVerticalRom,
     * saveHorizontalRom and onBackPressed first replace empty text with "0".
     */
    EditText minValueFirst,
             maxValueFirst,
             minValueSecond,
             maxValueSecond,
             minValueThird,
             maxValueThird,
             minValueFourth,
             maxValueFourth,
             minValueFifth,
             maxValueFifth;

    /**
     * Two labels per row naming the two directions of that row's movement, for example Ext and
     * Flex. The load methods rewrite them for each joint, since the same row stands for different
     * movements on different joints.
     */
    TextView firstNegative,
             firstPositive,
             secondNegative,
             secondPositive,
             thirdNegative,
             thirdPositive,
             fourthNegative,
             fourthPositive,
             fifthNegative,
             fifthPositive;

    /**
     * All ten labels in row order. Built in onCreate so one loop can apply the custom font to
     * every label.
     */
    TextView[] allLabels;
    /**
     * All ten inputs, min before max for each row. Used to apply the font and to replace empty
     * text with "0" before saving.
     */
    EditText[] allInputs;

    /**
     * Joint key read once in onCreate, such as "leftknee_selected". Left and right cases share
     * storage keys and differ only in images. When no value is stored it is "", which matches no
     * switch case, so nothing is loaded or saved.
     */
    String jointSelected;

    /**
     * Face loaded from assets in onCreate and applied to all labels and inputs.
     */
    Typeface font;
    /**
     * Holds every range value. Keys combine joint and movement with a Min or Max suffix, and the
     * horizontal set adds a Horizontal prefix. getInt falls back to 0 for a key never written.
     */
    SharedPreferences prefs;
    Context context;

    /**
     * Each switch's listener sets the other switch to the opposite state, so after any toggle
     * exactly one of the two is checked.
     */
    private Switch horizontalSwitch;
    private Switch verticalSwitch;

    /**
     * Called when the vertical switch changes state. Turning it on saves the fields, which still
     * show the horizontal set, under horizontal keys before updateVerticalLayout overwrites them.
     * Turning it off checks the horizontal switch, which hands the whole change over to
     * onHorizontalChecked.
     */
    private void onVerticalChecked(CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            saveHorizontalRom();
            updateVerticalLayout();
            // This unchecks horizontal and runs onHorizontalChecked(false). Its
            // verticalSwitch.setChecked(true) changes nothing, so no listener fires again, and its
            // saveCurrentRom stores the freshly loaded vertical values.
            horizontalSwitch.setChecked(false);
        }else{
            // Keeps one switch on. This runs onHorizontalChecked(true), which saves the vertical
            // set and loads the horizontal one.
            horizontalSwitch.setChecked(true);
        }

    }

    /**
     * Mirror of onVerticalChecked. Turning horizontal on saves the fields under vertical keys
     * first, because updateHorizontalLayout replaces them with the horizontal set. Turning it off
     * checks vertical, whose listener saves the horizontal set and loads the vertical one before
     * control returns here.
     */
    private void onHorizontalChecked(CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            saveVerticalRom();
            updateHorizontalLayout();
            // This runs onVerticalChecked(false), which calls horizontalSwitch.setChecked(true).
            // That switch is already on, so the call does nothing and the chain stops.
            verticalSwitch.setChecked(false);
        }else{
            verticalSwitch.setChecked(true);
        }
        // Runs on both branches, after the nested listener has finished. Exactly one switch is
        // checked by then, so the values just loaded are written back under the keys of the
        // orientation now shown.
        saveCurrentRom();
    }

    /**
     * Writes all five hip rows, using the same keys loadHipRom reads. Each line opens its own
     * editor and applies it. apply updates the in-memory preferences at once and writes to disk in
     * the background, so later getInt calls see the new value.
     */
    public void saveHipRom(){
        prefs.edit().putInt("HipAbdAddMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HipAbdAddMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HipExtMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("HipExtMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
        prefs.edit().putInt("HipFlexMin", Integer.valueOf(minValueThird.getText().toString())).apply();
        prefs.edit().putInt("HipFlexMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
        prefs.edit().putInt("HipRotMin", Integer.valueOf(minValueFourth.getText().toString())).apply();
        prefs.edit().putInt("HipRotMax", Integer.valueOf(maxValueFourth.getText().toString())).apply();
        prefs.edit().putInt("HipHorizontalRotMin", Integer.valueOf(minValueFifth.getText().toString())).apply();
        prefs.edit().putInt("HipHorizontalRotMax", Integer.valueOf(maxValueFifth.getText().toString())).apply();
    }

    /**
     * Stores only rows one to three, matching the knee branches of updateVerticalLayout, which
     * hide rows four and five.
     */
    public void saveKneeRom(){
        prefs.edit().putInt("KneeFlexExtMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("KneeFlexExtMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("KneeFlexExtSeatMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("KneeFlexExtSeatMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
        prefs.edit().putInt("KneeTibiaAngleMin", Integer.valueOf(minValueThird.getText().toString())).apply();
        prefs.edit().putInt("KneeTibiaAngleMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
    }

    /**
     * Stores only rows one and two. The wrist branches hide rows three to five.
     */
    public void saveWristRom(){
        prefs.edit().putInt("WristFlexExtMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("WristFlexExtMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("WristRadUlnDevMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("WristRadUlnDevMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
    }

    /**
     * Fills rows one and two from the vertical ankle keys and sets their direction labels. A key
     * never saved yields 0, so a first visit shows 0 in every field.
     */
    public void loadAnkleRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("AnkleDorsiPlantMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("AnkleDorsiPlantMax", 0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("AnkleInverEverMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("AnkleInverEverMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelDorsi));
        firstPositive.setText(getResources().getString(R.string.labelPlantar));
        secondNegative.setText(getResources().getString(R.string.labelEversion));
        secondPositive.setText(getResources().getString(R.string.labelInversion));
    }

    /**
     * Uses the same labels as loadAnkleRom but Horizontal-prefixed keys, so each orientation keeps
     * its own ranges. For example, HorizontalAnkleDorsiPlantMin and AnkleDorsiPlantMin change
     * independently.
     */
    public void loadHorizontalAnkleRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("HorizontalAnkleDorsiPlantMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("HorizontalAnkleDorsiPlantMax", 0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("HorizontalAnkleInverEverMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("HorizontalAnkleInverEverMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelDorsi));
        firstPositive.setText(getResources().getString(R.string.labelPlantar));
        secondNegative.setText(getResources().getString(R.string.labelEversion));
        secondPositive.setText(getResources().getString(R.string.labelInversion));
    }

    /**
     * Vertical elbow fills two rows: flex/ext in row one, and a second movement in row two whose
     * labels are Right and Left.
     */
    public void loadElbowRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("ElbowFlexExtMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("ElbowFlexExtMax", 0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("ElbowPronoSupMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("ElbowPronoSupMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelExt));
        firstPositive.setText(getResources().getString(R.string.labelFlex));

        secondNegative.setText(getResources().getString(R.string.labelRight));
        secondPositive.setText(getResources().getString(R.string.labelLeft));

    }

    /**
     * Only row one has a horizontal elbow set. The row-two fields keep whatever they held;
     * updateHorizontalLayout hides that row and saveHorizontalElbowRom reads only row one.
     */
    public void loadHorizontalElbowRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("HorizontalElbowFlexExtMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("HorizontalElbowFlexExtMax", 0)));

        firstNegative.setText(getResources().getString(R.string.labelExt));
        firstPositive.setText(getResources().getString(R.string.labelFlex));

    }

    /**
     * Hip fills all five rows. Rows two and three both use Flex and Ext, but in opposite order:
     * Flex then Ext for the HipExt keys, Ext then Flex for the HipFlex keys.
     */
    public void loadHipRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("HipAbdAddMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("HipAbdAddMax",0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("HipExtMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("HipExtMax",0)));
        minValueThird.setText(String.valueOf(prefs.getInt("HipFlexMin", 0)));
        maxValueThird.setText(String.valueOf(prefs.getInt("HipFlexMax",0)));
        minValueFourth.setText(String.valueOf(prefs.getInt("HipRotMin", 0)));
        maxValueFourth.setText(String.valueOf(prefs.getInt("HipRotMax",0)));
        minValueFifth.setText(String.valueOf(prefs.getInt("HipHorizontalRotMin", 0)));
        maxValueFifth.setText(String.valueOf(prefs.getInt("HipHorizontalRotMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelAdduction));
        firstPositive.setText(getResources().getString(R.string.labelAbduction));

        secondNegative.setText(getResources().getString(R.string.labelFlex));
        secondPositive.setText(getResources().getString(R.string.labelExt));

        thirdNegative.setText(getResources().getString(R.string.labelExt));
        thirdPositive.setText(getResources().getString(R.string.labelFlex));

        fourthNegative.setText(getResources().getString(R.string.labelInternal));
        fourthPositive.setText(getResources().getString(R.string.labelExternal));

        fifthNegative.setText(getResources().getString(R.string.labelInternal));
        fifthPositive.setText(getResources().getString(R.string.labelExternal));

    }

    /**
     * Fills three rows. Row two reads the seated flex/ext keys and row three the tibia angle keys.
     */
    public void loadKneeRom(){

        minValueFirst.setText(String.valueOf(prefs.getInt("KneeFlexExtMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("KneeFlexExtMax",0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("KneeFlexExtSeatMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("KneeFlexExtSeatMax",0)));
        minValueThird.setText(String.valueOf(prefs.getInt("KneeTibiaAngleMin", 0)));
        maxValueThird.setText(String.valueOf(prefs.getInt("KneeTibiaAngleMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelExt));
        firstPositive.setText(getResources().getString(R.string.labelFlex));
        secondNegative.setText(getResources().getString(R.string.labelFlex));
        secondPositive.setText(getResources().getString(R.string.labelExt));
        thirdNegative.setText(getResources().getString(R.string.labelExt));
        thirdPositive.setText(getResources().getString(R.string.labelFlex));
    }

    /**
     * Vertical shoulder fills four rows in this order: abduction, extension, horizontal flexion,
     * rotation. Row five is hidden for this set.
     */
    public void loadShoulderRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("ShoAbdMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("ShoAbdMax",0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("ShoExtMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("ShoExtMax",0)));
        minValueThird.setText(String.valueOf(prefs.getInt("ShoHorFlexMin", 0)));
        maxValueThird.setText(String.valueOf(prefs.getInt("ShoHorFlexMax",0)));
        minValueFourth.setText(String.valueOf(prefs.getInt("ShoRotMin", 0)));
        maxValueFourth.setText(String.valueOf(prefs.getInt("ShoRotMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelAdduction));
        firstPositive.setText(getResources().getString(R.string.labelAbduction));

        secondNegative.setText(getResources().getString(R.string.labelExt));
        secondPositive.setText(getResources().getString(R.string.labelFlex));

        thirdNegative.setText(getResources().getString(R.string.labelBackwards));
        thirdPositive.setText(getResources().getString(R.string.labelForward));

        fourthNegative.setText(getResources().getString(R.string.labelExternal));
        fourthPositive.setText(getResources().getString(R.string.labelInternal));

    }

    /**
     * Horizontal shoulder fills five rows, adding a flexion row three. Horizontal flexion and
     * rotation therefore sit one row lower than in the vertical set: ShoRotMin shows in row four,
     * HorizontalShoRotMin in row five.
     */
    public void loadHorizontalShoulderRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("HorizontalShoAbdMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("HorizontalShoAbdMax",0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("HorizontalShoExtMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("HorizontalShoExtMax",0)));
        minValueThird.setText(String.valueOf(prefs.getInt("HorizontalShoFlexMin", 0)));
        maxValueThird.setText(String.valueOf(prefs.getInt("HorizontalShoFlexMax",0)));
        minValueFourth.setText(String.valueOf(prefs.getInt("HorizontalShoHorFlexMin", 0)));
        maxValueFourth.setText(String.valueOf(prefs.getInt("HorizontalShoHorFlexMax",0)));
        minValueFifth.setText(String.valueOf(prefs.getInt("HorizontalShoRotMin", 0)));
        maxValueFifth.setText(String.valueOf(prefs.getInt("HorizontalShoRotMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelAdduction));
        firstPositive.setText(getResources().getString(R.string.labelAbduction));

        secondNegative.setText(getResources().getString(R.string.labelFlex));
        secondPositive.setText(getResources().getString(R.string.labelExt));

        thirdNegative.setText(getResources().getString(R.string.labelExt));
        thirdPositive.setText(getResources().getString(R.string.labelFlex));

        fourthNegative.setText(getResources().getString(R.string.labelBackwards));
        fourthPositive.setText(getResources().getString(R.string.labelForward));

        fifthNegative.setText(getResources().getString(R.string.labelExternal));
        fifthPositive.setText(getResources().getString(R.string.labelInternal));

    }

    /**
     * Wrist fills two rows. Row two carries the radial/ulnar deviation keys, with Ulnar and Radial
     * labels.
     */
    public void loadWristRom(){
        minValueFirst.setText(String.valueOf(prefs.getInt("WristFlexExtMin", 0)));
        maxValueFirst.setText(String.valueOf(prefs.getInt("WristFlexExtMax",0)));
        minValueSecond.setText(String.valueOf(prefs.getInt("WristRadUlnDevMin", 0)));
        maxValueSecond.setText(String.valueOf(prefs.getInt("WristRadUlnDevMax",0)));

        firstNegative.setText(getResources().getString(R.string.labelExt));
        firstPositive.setText(getResources().getString(R.string.labelFlex));
        secondNegative.setText(getResources().getString(R.string.labelUlnar));
        secondPositive.setText(getResources().getString(R.string.labelRadial));
    }

    /**
     * Replaces the default back handling; super is not called. Navigation happens by starting
     * SelectJoint and finishing this activity.
     */
    @Override
    public void onBackPressed() {
        Intent goBackHome = new Intent(this, SelectJoint.class);

        // Every empty input becomes "0" so the parse in the save methods succeeds. For example, if
        // elbow's row-two max is blank with vertical checked, ElbowPronoSupMax is stored as 0.
        // Hidden rows are included, which is harmless because the save picks only the rows of the
        // current joint.
        for (EditText eachFilledField : allInputs){
            if(eachFilledField.getText().toString().equals("")){
                eachFilledField.setText("0");
            }
        }

        // Saves before leaving so the next screen can already read the new values from
        // preferences.
        saveCurrentRom();

        startActivity(goBackHome);
        // Removes this screen from the back stack, so pressing back on SelectJoint does not return
        // here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call below, which looks views up in this layout.
        setContentView(R.layout.set_rom_con);
        font = Typeface.createFromAsset(getAssets(),"fonts/VeneerTwo.otf");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        context = this;
        // Keeps the keyboard closed when the screen opens, even though the first visible view is
        // an input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // When this preference is false, the switches stay invisible with vertical checked, so
        // saveCurrentRom stores the orientation-dependent joints under the vertical keys.
        boolean secondLayout = prefs.getBoolean("setSecondLayout", false);
        // Read once. The switch cases in every load and save method compare against this value for
        // the life of the activity.
        jointSelected = prefs.getString("jointSelected", "");

        //RomLayouts
        romLayoutOne = findViewById(R.id.rom_lin_one);
        romLayoutTwo = findViewById(R.id.rom_lin_two);
        romLayoutThree = findViewById(R.id.rom_lin_three);
        romLayoutFour = findViewById(R.id.rom_lin_four);
        romLayoutFive = findViewById(R.id.rom_lin_five);

        //ImageViews
        firstRomImage = findViewById(R.id.first_rom_img);
        secondRomImage = findViewById(R.id.second_rom_img);
        thirdRomImage = findViewById(R.id.third_rom_img);
        fourthRomImage = findViewById(R.id.fourth_rom_img);
        fifthRomImage = findViewById(R.id.fifth_rom_img);

        //EditTexts
        minValueFirst = findViewById(R.id.min_value_first);
        maxValueFirst = findViewById(R.id.max_value_first);
        minValueSecond = findViewById(R.id.min_value_second);
        maxValueSecond = findViewById(R.id.max_value_second);
        minValueThird = findViewById(R.id.min_value_third);
        maxValueThird = findViewById(R.id.max_value_third);
        minValueFourth = findViewById(R.id.min_value_fourth);
        maxValueFourth = findViewById(R.id.max_value_fourth);
        minValueFifth = findViewById(R.id.min_value_fifth);
        maxValueFifth = findViewById(R.id.max_value_fifth);

        //Switches
        horizontalSwitch = findViewById(R.id.horizontal_switch);
        verticalSwitch = findViewById(R.id.vertical_switch);

        firstNegative = findViewById(R.id.first_negative);
        firstPositive = findViewById(R.id.first_positive);
        secondNegative = findViewById(R.id.second_negative);
        secondPositive = findViewById(R.id.second_positive);
        thirdNegative = findViewById(R.id.third_negative);
        thirdPositive = findViewById(R.id.third_positive);
        fourthNegative = findViewById(R.id.fourth_negative);
        fourthPositive = findViewById(R.id.fourth_positive);
        fifthNegative = findViewById(R.id.fifth_negative);
        fifthPositive = findViewById(R.id.fifth_positive);

        allLabels = new TextView[]{firstNegative,firstPositive,
                                   secondNegative,secondPositive,
                                   thirdNegative,thirdPositive,
                                   fourthNegative,fourthPositive,
                                   fifthNegative,fifthPositive};

        // Applies the asset face to each label.
        for(TextView eachLabel: allLabels){
            eachLabel.setTypeface(font);
        }

        allInputs = new EditText[]{minValueFirst,maxValueFirst,
                                   minValueSecond,maxValueSecond,
                                   minValueThird,maxValueThird,
                                   minValueFourth,maxValueFourth,
                                   minValueFifth,maxValueFifth};

        // Applies the same face to each input.
        for(EditText eachInput: allInputs){
            eachInput.setTypeface(font);
        }


        // In both branches vertical starts checked, so the screen always opens on the vertical
        // set, which matches the updateVerticalLayout call below.
        if(secondLayout){
            horizontalSwitch.setVisibility(View.VISIBLE);
            verticalSwitch.setVisibility(View.VISIBLE);
            verticalSwitch.setChecked(true);
            horizontalSwitch.setChecked(false);
        }else{
            horizontalSwitch.setVisibility(View.INVISIBLE);
            verticalSwitch.setVisibility(View.INVISIBLE);
            verticalSwitch.setChecked(true);
        }

        // Listeners are attached only after the initial states are set, so those setChecked calls
        // run no save or load code.
        verticalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVerticalChecked(buttonView, isChecked));
        horizontalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHorizontalChecked(buttonView, isChecked));

        // The only load at start-up. It fills rows, images and labels for the joint from the
        // vertical keys.
        updateVerticalLayout();

    }

    /**
     * Called while the fields still hold the horizontal set. It saves them under horizontal keys
     * for shoulder, foot or elbow; for other joints it only fills blanks.
     */
    public void saveHorizontalRom(){
        // Blank fields become "0" first, because the save methods below parse every field they
        // read.
        for (EditText eachFilledField : allInputs){
            if(eachFilledField.getText().toString().equals("")){
                eachFilledField.setText("0");
            }
        }

        switch (jointSelected){
            case "leftelbow_selected":
            case "rightelbow_selected":saveHorizontalElbowRom();
                break;

            case "leftfoot_selected":
            case "rightfoot_selected":saveHorizontalAnkleRom();
                break;

            case "leftshoulder_selected":
            case "rightshoulder_selected":saveHorizontalShoulderRom();
                break;
        }
    }

    /**
     * Saves the fields under the keys of the joint and of whichever switch is checked. It does no
     * blank-filling itself, so callers must make sure the fields it reads hold integers. Neck and
     * abdominal are written inline here and read inline in updateVerticalLayout, three rows each.
     */
    public void saveCurrentRom(){
        switch (jointSelected){
            case "neck_selected":prefs.edit().putInt("NeckLatFlexMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
                                  prefs.edit().putInt("NeckLatFlexMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
                                  prefs.edit().putInt("NeckFlexMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
                                  prefs.edit().putInt("NeckFlexMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
                                  prefs.edit().putInt("NeckRotMin", Integer.valueOf(minValueThird.getText().toString())).apply();
                                  prefs.edit().putInt("NeckRotMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
                break;

            case "abdominal_selected":prefs.edit().putInt("RachisLatFlexMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
                                      prefs.edit().putInt("RachisLatFlexMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
                                      prefs.edit().putInt("RachisFlexMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
                                      prefs.edit().putInt("RachisFlexMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
                                      prefs.edit().putInt("RachisRotMin", Integer.valueOf(minValueThird.getText().toString())).apply();
                                      prefs.edit().putInt("RachisRotMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
                break;

            case "leftshoulder_selected":
            case "rightshoulder_selected":
                                            // The two ifs are tested independently. Since the
                                            // switch listeners keep exactly one switch checked,
                                            // only one of them runs.
                                            if(verticalSwitch.isChecked()) {
                                                saveShoulderRom();
                                            }
                                            if(horizontalSwitch.isChecked()) {
                                                saveHorizontalShoulderRom();
                                            }
                break;

            case "lefthip_selected":
            // Hip, knee and wrist have only one key set, so the switch state is ignored.
            case "righthip_selected":saveHipRom();
                break;

            case "leftknee_selected":
            case "rightknee_selected":saveKneeRom();
                break;

            case "leftfoot_selected":
            case "rightfoot_selected":
                                        if(verticalSwitch.isChecked()) {
                                            saveAnkleRom();
                                        }
                                        if(horizontalSwitch.isChecked()) {
                                            saveHorizontalAnkleRom();
                                        }
                break;

            case "leftelbow_selected":
            case "rightelbow_selected":
                                        if(verticalSwitch.isChecked()) {
                                            saveElbowRom();
                                        }
                                        if(horizontalSwitch.isChecked()) {
                                            saveHorizontalElbowRom();
                                        }
                break;

            case "leftwrist_selected":
            case "rightwrist_selected":saveWristRom();
                break;
        }
    }

    /**
     * Counterpart of saveHorizontalRom, called from onHorizontalChecked while the fields still
     * show the vertical set. For joints other than shoulder, foot and elbow it only fills blanks.
     */
    public void saveVerticalRom(){
        for (EditText eachFilledField : allInputs){
            if(eachFilledField.getText().toString().equals("")){
                eachFilledField.setText("0");
            }
        }

        switch (jointSelected){
            case "leftelbow_selected":
            case "rightelbow_selected":saveElbowRom();
                break;

            case "leftfoot_selected":
            case "rightfoot_selected":saveAnkleRom();
                break;

            case "leftshoulder_selected":
            case "rightshoulder_selected":saveShoulderRom();
                break;
        }
    }

    /**
     * For each joint this sets the row images, hides unused rows, and loads the stored vertical
     * values and direction labels. Left and right cases use the same keys and labels and differ
     * only in drawables. Any joint without a case leaves the form as inflated.
     */
    public void updateVerticalLayout(){
        switch (jointSelected){
            case "neck_selected":firstRomImage.setImageResource(R.drawable.vertical_neck_flex_latt);
                                  secondRomImage.setImageResource(R.drawable.vertical_neck_flexx);
                                  thirdRomImage.setImageResource(R.drawable.vertical_neck_rott);

                                  firstNegative.setText(getResources().getString(R.string.labelLeft));
                                  firstPositive.setText(getResources().getString(R.string.labelRight));

                                  secondNegative.setText(getResources().getString(R.string.labelExt));
                                  secondPositive.setText(getResources().getString(R.string.labelFlex));

                                  thirdNegative.setText(getResources().getString(R.string.labelLeft));
                                  thirdPositive.setText(getResources().getString(R.string.labelRight));

                                  // Neck uses three rows.
                                  romLayoutFour.setVisibility(View.GONE);
                                  romLayoutFive.setVisibility(View.GONE);

                                  minValueFirst.setText(String.valueOf(prefs.getInt("NeckLatFlexMin", 0)));
                                  maxValueFirst.setText(String.valueOf(prefs.getInt("NeckLatFlexMax", 0)));
                                  minValueSecond.setText(String.valueOf(prefs.getInt("NeckFlexMin", 0)));
                                  maxValueSecond.setText(String.valueOf(prefs.getInt("NeckFlexMax", 0)));
                                  minValueThird.setText(String.valueOf(prefs.getInt("NeckRotMin", 0)));
                                  maxValueThird.setText(String.valueOf(prefs.getInt("NeckRotMax", 0)));

                break;

            case "abdominal_selected":firstRomImage.setImageResource(R.drawable.vertical_rachis_flex_latt);
                                      secondRomImage.setImageResource(R.drawable.vertical_rachis_flexx);
                                      thirdRomImage.setImageResource(R.drawable.vertical_rachis_rott);

                                      // Abdominal also uses three rows, with the same labels as
                                      // neck.
                                      romLayoutFour.setVisibility(View.GONE);
                                      romLayoutFive.setVisibility(View.GONE);

                                      minValueFirst.setText(String.valueOf(prefs.getInt("RachisLatFlexMin", 0)));
                                      maxValueFirst.setText(String.valueOf(prefs.getInt("RachisLatFlexMax", 0)));
                                      minValueSecond.setText(String.valueOf(prefs.getInt("RachisFlexMin", 0)));
                                      maxValueSecond.setText(String.valueOf(prefs.getInt("RachisFlexMax", 0)));
                                      minValueThird.setText(String.valueOf(prefs.getInt("RachisRotMin", 0)));
                                      maxValueThird.setText(String.valueOf(prefs.getInt("RachisRotMax", 0)));

                                      firstNegative.setText(getResources().getString(R.string.labelLeft));
                                      firstPositive.setText(getResources().getString(R.string.labelRight));

                                      secondNegative.setText(getResources().getString(R.string.labelExt));
                                      secondPositive.setText(getResources().getString(R.string.labelFlex));

                                      thirdNegative.setText(getResources().getString(R.string.labelLeft));
                                      thirdPositive.setText(getResources().getString(R.string.labelRight));
                                      break;

            // Hides row five, which updateHorizontalLayout shows for the shoulder, so returning
            // from horizontal leaves four rows.
            case "leftshoulder_selected":
                                        firstRomImage.setImageResource(R.drawable.shoulder_abd_left_vertical);
                                        secondRomImage.setImageResource(R.drawable.shoulder_flex_ext_left_vertical);
                                        thirdRomImage.setImageResource(R.drawable.vertical_shoulder_hor_flexx_left);
                                        fourthRomImage.setImageResource(R.drawable.shoulder_rotation_left_vertical);

                                        romLayoutFive.setVisibility(View.GONE);

                                        loadShoulderRom();
                break;

            // Hip uses all five rows. This branch changes no visibility, and no other method in
            // this activity hides hip rows.
            case "lefthip_selected":firstRomImage.setImageResource(R.drawable.vertical_hip_adb_addd);
                                    secondRomImage.setImageResource(R.drawable.vertical_hip_extt);
                                    thirdRomImage.setImageResource(R.drawable.vertical_hip_flexx);
                                    fourthRomImage.setImageResource(R.drawable.vertical_hip_rott);
                                    fifthRomImage.setImageResource(R.drawable.hip_horizontal_rot_left);

                                    loadHipRom();
                break;

            case "leftknee_selected":firstRomImage.setImageResource(R.drawable.vertical_knee_flexx);
                                        secondRomImage.setImageResource(R.drawable.knee_seated_left);
                                        thirdRomImage.setImageResource(R.drawable.knee_tibia_left);

                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadKneeRom();
                break;

            case "leftfoot_selected":firstRomImage.setImageResource(R.drawable.vertical_ankle_flex_extt_l);
                                        secondRomImage.setImageResource(R.drawable.vertical_ankle_dorsi_plantarr);

                                        // Foot uses two rows in both orientations.
                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadAnkleRom();
                break;

            // Shows row two again, because the horizontal elbow layout hides it.
            case "leftelbow_selected":romLayoutTwo.setVisibility(View.VISIBLE);
                                      firstRomImage.setImageResource(R.drawable.elbow_flex_ext_left_vertical);
                                      secondRomImage.setImageResource(R.drawable.elbow_prono_supination_left);

                                      romLayoutThree.setVisibility(View.GONE);
                                      romLayoutFour.setVisibility(View.GONE);
                                      romLayoutFive.setVisibility(View.GONE);

                                      loadElbowRom();
                break;

            // Wrist uses two rows.
            case "leftwrist_selected":firstRomImage.setImageResource(R.drawable.vertical_wrist_flexion_extension_sensorr);
                                      secondRomImage.setImageResource(R.drawable.wrist_radial_dev_left);

                                      romLayoutThree.setVisibility(View.GONE);
                                      romLayoutFour.setVisibility(View.GONE);
                                      romLayoutFive.setVisibility(View.GONE);

                                      loadWristRom();
                break;

            // Same steps as the left shoulder, with right-side images.
            case "rightshoulder_selected":
                                        firstRomImage.setImageResource(R.drawable.shoulder_abd_right_vertical);
                                        secondRomImage.setImageResource(R.drawable.shoulder_flex_ext_right_vertical);
                                        thirdRomImage.setImageResource(R.drawable.vertical_shoulder_hor_flexx);
                                        fourthRomImage.setImageResource(R.drawable.shoulder_rotation_right_vertical);

                                        romLayoutFive.setVisibility(View.GONE);

                                        loadShoulderRom();
                break;

            case "righthip_selected":firstRomImage.setImageResource(R.drawable.vertical_hip_adb_addd_right);
                                     secondRomImage.setImageResource(R.drawable.vertical_hip_extt_right);
                                     thirdRomImage.setImageResource(R.drawable.vertical_hip_flexx_right);
                                     fourthRomImage.setImageResource(R.drawable.vertical_hip_rott_right);
                                     fifthRomImage.setImageResource(R.drawable.hip_horizontal_rot_right);

                                     loadHipRom();
                break;

            case "rightknee_selected":firstRomImage.setImageResource(R.drawable.vertical_knee_flexx_right);
                                        secondRomImage.setImageResource(R.drawable.knee_flex_seatedd);
                                        thirdRomImage.setImageResource(R.drawable.knee_tibia_right);

                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadKneeRom();
                break;

            case "rightfoot_selected":firstRomImage.setImageResource(R.drawable.vertical_ankle_flex_extt_r);
                                        secondRomImage.setImageResource(R.drawable.vertical_ankle_dorsi_plantarr_right);

                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadAnkleRom();
                break;

            // Same steps as the left elbow, with right-side images, including making row two
            // visible again.
            case "rightelbow_selected":romLayoutTwo.setVisibility(View.VISIBLE);
                                        firstRomImage.setImageResource(R.drawable.elbow_flex_ext_right_vertical);
                                        secondRomImage.setImageResource(R.drawable.elbow_prono_supination_right);

                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadElbowRom();
                break;

            case "rightwrist_selected":firstRomImage.setImageResource(R.drawable.vertical_wrist_flexion_extension_sensorr_right);
                                        secondRomImage.setImageResource(R.drawable.wrist_radial_dev_right);

                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadWristRom();
                break;
        }
    }

    /**
     * Only shoulder, foot and elbow have a horizontal layout; for any other joint nothing changes.
     * Each branch sets images and rows, then loads the Horizontal-prefixed values.
     */
    public void updateHorizontalLayout(){
        switch (jointSelected){
            case "leftelbow_selected":firstRomImage.setImageResource(R.drawable.vertical_elbow_flex_extt);

                                        // Horizontal elbow keeps only row one.
                                        romLayoutTwo.setVisibility(View.GONE);
                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadHorizontalElbowRom();
                break;

            case "leftfoot_selected":firstRomImage.setImageResource(R.drawable.ankle_dorsi_horizontal_left);
                                        secondRomImage.setImageResource(R.drawable.ankle_inversion_horizontal_left);

                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadHorizontalAnkleRom();
                break;

            // Row five is shown again because the vertical shoulder layout hides it; the
            // horizontal set needs all five rows.
            case "leftshoulder_selected":romLayoutFive.setVisibility(View.VISIBLE);
                                        firstRomImage.setImageResource(R.drawable.vertical_shoulder_adbb);
                                        secondRomImage.setImageResource(R.drawable.vertical_shoulder_extt_left);
                                        thirdRomImage.setImageResource(R.drawable.vertical_shoulder_flexx);
                                        fourthRomImage.setImageResource(R.drawable.vertical_shoulder_hor_flexx_left);
                                        fifthRomImage.setImageResource(R.drawable.vertical_shoulder_rott_left);

                                        loadHorizontalShoulderRom();
                break;

            // Same steps as the left shoulder, with right-side images.
            case "rightshoulder_selected":romLayoutFive.setVisibility(View.VISIBLE);
                                        firstRomImage.setImageResource(R.drawable.vertical_shoulder_adbb_right);
                                        secondRomImage.setImageResource(R.drawable.vertical_shoulder_extt);
                                        thirdRomImage.setImageResource(R.drawable.vertical_shoulder_flexx_right);
                                        fourthRomImage.setImageResource(R.drawable.vertical_shoulder_hor_flexx);
                                        fifthRomImage.setImageResource(R.drawable.vertical_shoulder_rott_right);

                                        loadHorizontalShoulderRom();
                break;

            // Same rows as the left foot, with right-side images.
            case "rightfoot_selected":firstRomImage.setImageResource(R.drawable.ankle_dorsi_horizontal_right);
                                        secondRomImage.setImageResource(R.drawable.ankle_inversion_horizontal_right);

                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadHorizontalAnkleRom();
                break;

            case "rightelbow_selected":firstRomImage.setImageResource(R.drawable.vertical_elbow_flex_extt_right);

                                        romLayoutTwo.setVisibility(View.GONE);
                                        romLayoutThree.setVisibility(View.GONE);
                                        romLayoutFour.setVisibility(View.GONE);
                                        romLayoutFive.setVisibility(View.GONE);

                                        loadHorizontalElbowRom();
                break;
        }
    }

    /**
     * Writes four rows, matching loadShoulderRom row for row; row five is ignored.
     */
    public void saveShoulderRom(){
        prefs.edit().putInt("ShoAbdMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("ShoAbdMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("ShoExtMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("ShoExtMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
        prefs.edit().putInt("ShoHorFlexMin", Integer.valueOf(minValueThird.getText().toString())).apply();
        prefs.edit().putInt("ShoHorFlexMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
        prefs.edit().putInt("ShoRotMin", Integer.valueOf(minValueFourth.getText().toString())).apply();
        prefs.edit().putInt("ShoRotMax", Integer.valueOf(maxValueFourth.getText().toString())).apply();
    }

    /**
     * Writes all five rows, matching loadHorizontalShoulderRom, so every row-to-key pairing here
     * must stay in step with that method.
     */
    public void saveHorizontalShoulderRom(){
        prefs.edit().putInt("HorizontalShoAbdMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoAbdMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoExtMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoExtMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoFlexMin", Integer.valueOf(minValueThird.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoFlexMax", Integer.valueOf(maxValueThird.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoHorFlexMin", Integer.valueOf(minValueFourth.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoHorFlexMax", Integer.valueOf(maxValueFourth.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoRotMin", Integer.valueOf(minValueFifth.getText().toString())).apply();
        prefs.edit().putInt("HorizontalShoRotMax", Integer.valueOf(maxValueFifth.getText().toString())).apply();
    }

    /**
     * Vertical ankle set, rows one and two, same keys as loadAnkleRom.
     */
    public void saveAnkleRom(){
        prefs.edit().putInt("AnkleDorsiPlantMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("AnkleDorsiPlantMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("AnkleInverEverMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("AnkleInverEverMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
    }

    /**
     * Horizontal ankle set, rows one and two, same keys as loadHorizontalAnkleRom.
     */
    public void saveHorizontalAnkleRom(){
        prefs.edit().putInt("HorizontalAnkleDorsiPlantMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HorizontalAnkleDorsiPlantMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HorizontalAnkleInverEverMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("HorizontalAnkleInverEverMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
    }

    /**
     * Vertical elbow set, rows one and two, same keys as loadElbowRom.
     */
    public void saveElbowRom(){
        prefs.edit().putInt("ElbowFlexExtMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("ElbowFlexExtMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
        prefs.edit().putInt("ElbowPronoSupMin", Integer.valueOf(minValueSecond.getText().toString())).apply();
        prefs.edit().putInt("ElbowPronoSupMax", Integer.valueOf(maxValueSecond.getText().toString())).apply();
    }

    /**
     * Only row one belongs to the horizontal elbow set, so the row-two fields are never stored
     * under a horizontal key.
     */
    public void saveHorizontalElbowRom(){
        prefs.edit().putInt("HorizontalElbowFlexExtMin", Integer.valueOf(minValueFirst.getText().toString())).apply();
        prefs.edit().putInt("HorizontalElbowFlexExtMax", Integer.valueOf(maxValueFirst.getText().toString())).apply();
    }

}
