/*
 * Activity that turns each record of AppState.getHistory() into one on-screen block. The block
 * holds date, title and Active/Passive headers, a Highcharts chart in a WebView, a LINE GRAPH
 * switch and a row of five summary cells. onCreate sets count from the history, then setAdapter
 * runs loadSessionData. That fills parallel arrays, all indexed by record, from each record's
 * space-separated fields, a RangeOfMotionConfig and a parsed SessionReport. Clicking a block's
 * switch calls refreshGraph, which flips that block's columnMode and reloads its WebView as a line
 * chart or a bar chart. Back returns to ExamsV2, or to LiveActivity when the FromLive extra is
 * true.
 */
package beltarix.biomech.WivaScience.Overall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.DataFileReader;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.WivaScience.Live.LiveActivity;

public class NewVisualize extends LocaleBaseClass {
    
    
    private int[] imageResources;
    /**
     * dataFiles holds the text read for each record; activeStates holds "Active" or "Passive".
     */
    private String[] dataFiles, activeStates;
    /**
     * Outer plot-band ends, 10 beyond the negated minimum and the maximum.
     */
    private int[] rangeLow, rangeHigh;
    private ArrayList<String> records;
    /**
     * Record count, set in onCreate before setAdapter; every per-record array is sized to it.
     */
    int count;
    /**
     * first, second and third hold axis indices from RangeOfMotionConfig, which are passed to
     * SessionReport getters; minAngles holds the negated minimum range.
     */
    private int[] firstAngles, secondAngles, thirdAngles, maxAngles, minAngles, selectedAngles;
    private String[] timeStrings, dateStrings, sectionTags, jointNames, jointSides, timeLabels, bodyPartLabels, partLabels, firstDetails, secondDetails, startAngleLabels, graphTitles;
    /**
     * columnMode is true while a block shows its bar chart; noneFlags (from isReversed) swaps in
     * the labelNone text; hasDataFlags (from isSwapped) is passed to each SessionReport.
     */
    private boolean[] columnMode, noneFlags, hasDataFlags;
    private String[] firstSummaries, secondSummaries;
    private List<List<Switch>> switchGroups = new ArrayList<List<Switch>>();
    List<Switch> switches;
    Typeface face;
    LinearLayout linearLayout;
    ScrollView scrollView;
    /**
     * Reassigned for every record and every refresh, so it only holds the last report parsed.
     */
    SessionReport display;
    private boolean fromLive;
    /**
     * Shared by all blocks but recomputed from columnMode at the start of refreshGraph, so the
     * per-block state lives in columnMode.
     */
    private String chartType = "column";
    RangeOfMotionConfig jointProfile;

    // Builds one block per recorded session: header labels, bar graph with a line-graph switch, and summary texts
    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    private void setAdapter() {
        
        // Must run first, because the loop below reads every array this call fills.
        loadSessionData();

        // create layout param objects to use in android code by separating them from XML
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fixed 640-pixel height for the chart row.
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 640);
        // Weights 0.87 and 0.13 split the chart row between the WebView and the switch column.
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.87f);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.13f);
        lparams4.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
        lparams5.topMargin = 15;
        LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
        lparams6.topMargin = 15;
        lparams6.gravity = Gravity.END;
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 110);
        LinearLayout.LayoutParams lparams8 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lparams8.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams lparams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams9.topMargin = 28;
        lparams9.bottomMargin = 10;
        LinearLayout.LayoutParams lparams10 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams lparams11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lparams11.topMargin = 10;

        scrollView = new ScrollView(this);
        LinearLayout l = findViewById(R.id.main_layout_holder);
        l.setVerticalScrollBarEnabled(true);
        l.addView(scrollView);

        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(lparams1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        // One block per history record, added to the vertical layout inside the scroll view.
        for (int i = 0; i < count; i++) {
            LinearLayout hLO1 = new LinearLayout(this);
            hLO1.setLayoutParams(lparams9);

            TextView textView = new TextView(this);
            DateHelper dateHelper = new DateHelper();
            // The stored date text is reformatted to the user's date preference before display.
            String dateToDisplay = dateHelper.convertDateByPreference(dateStrings[i],NewVisualize.this);
            textView.setText(dateToDisplay + "  " + timeStrings[i]);
            textView.setTextSize(23);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(face);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setLayoutParams(lparams10);
            hLO1.addView(textView);

            TextView textView2 = new TextView(this);
            textView2.setText(timeLabels[i]);
            textView2.setTextSize(23);
            textView2.setTextColor(Color.BLACK);
            textView2.setTypeface(face);
            textView2.setGravity(Gravity.CENTER_HORIZONTAL);
            textView2.setLayoutParams(lparams10);
            hLO1.addView(textView2);

            TextView textView3 = new TextView(this);
            textView3.setText(activeStates[i]);
            textView3.setTextSize(23);
            textView3.setTextColor(Color.BLACK);
            textView3.setTypeface(face);
            textView3.setGravity(Gravity.CENTER_HORIZONTAL);
            textView3.setLayoutParams(lparams10);
            hLO1.addView(textView3);

            LinearLayout hLO2 = new LinearLayout(this);
            hLO2.setLayoutParams(lparams2);
            hLO2.setOrientation(LinearLayout.HORIZONTAL);

            // Parses the record's data again, since display only keeps the last report made in
            // loadSessionData.
            display = new SessionReport(this.dataFiles[i], "neck_selected", 0, minAngles[i], maxAngles[i], this.hasDataFlags[i]);
            display.parseSamples();
            WebView webView = new WebView(this);
            webView.setLayoutParams(lparams3);
            webView.getSettings().setJavaScriptEnabled(true);
            // The bar chart's bands get maxAngles to rangeHigh and minAngles to rangeLow. The base
            // URL lets the page's relative script paths load from the app's html asset folder.
            webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildBarGraphHtml(display.getSummaryRow(firstAngles[i]), display.getSummaryRow(secondAngles[i]), display.getSummaryRow(thirdAngles[i]), new String[]{sectionTags[i], jointNames[i], jointSides[i]}, maxAngles[i], rangeHigh[i], minAngles[i], rangeLow[i], "", graphTitles[i], true), "text/html", "UTF-8", "");
            // Alpha 1 of 255 keeps the WebView almost transparent so the layout shows through.
            webView.setBackgroundColor(0x01000000);
            webView.setBackgroundColor(0x01000000);
            hLO2.addView(webView);

            LinearLayout hLO3 = new LinearLayout(this);
            hLO3.setLayoutParams(lparams4);
            hLO3.setOrientation(LinearLayout.VERTICAL);

            LinearLayout hLO5 = new LinearLayout(this);
            hLO5.setLayoutParams(lparams4);
            hLO5.setOrientation(LinearLayout.VERTICAL);

            TextView radioText1 = new TextView(this);

            radioText1.setGravity(Gravity.CENTER_VERTICAL);
            radioText1.setTextColor(Color.BLACK);
            radioText1.setTextSize(13f);
            radioText1.setText("LINE GRAPH");

            hLO5.addView(radioText1);


            Switch switchBtn1 = new Switch(this);

            // Action 3 toggles between bar and line charts; the listener captures this block's
            // WebView and index, so each switch redraws only its own chart.
            switchBtn1.setOnClickListener(createClickListener(webView, i,3, switchBtn1));

            hLO5.addView(switchBtn1);

            // A fresh list is made and appended for every block, so switchGroups gets one entry
            // per record.
            switches = new ArrayList<>();

            switchGroups.add(switches);

            LinearLayout hLO4 = new LinearLayout(this);
            hLO4.setLayoutParams(lparams7);
            hLO4.setOrientation(LinearLayout.HORIZONTAL);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(lparams8);
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_selected));
            imageView.setImageResource(imageResources[i]);
            hLO4.addView(imageView);

            // Five cells after the image: first-label extremes, first-label average, second-label
            // extremes, second-label average and start angle.
            for (int j = 0; j < 5; j++) {
                TextView textView6 = new TextView(this);
                textView6.setLayoutParams(lparams8);
                textView6.setGravity(Gravity.CENTER_HORIZONTAL);
                if (j == 0) {
                    // Pairs bodyPartLabels with secondDetails, which is getMinMax index 1; the j
                    // == 1 cell pairs it with secondSummaries the same way.
                    textView6.setText(bodyPartLabels[i] + System.getProperty("line.separator") + secondDetails[i]);
                } else if (j == 1) {
                    textView6.setText(getString(R.string.averageLabel) + " " + bodyPartLabels[i] + secondSummaries[i]);
                } else if (j == 2) {
                    // When noneFlags is set, labelNone replaces the value text in both
                    // second-label cells.
                    if (noneFlags[i] == true) {
                        textView6.setText(partLabels[i] + System.getProperty("line.separator") + getString(R.string.labelNone));
                    } else {
                        textView6.setText(partLabels[i] + System.getProperty("line.separator") + firstDetails[i]);
                    }
                } else if (j == 3) {
                    if (noneFlags[i] == true) {
                        textView6.setText(getString(R.string.averageLabel) + " " + partLabels[i] + getString(R.string.labelNone));
                    } else {
                        textView6.setText(getString(R.string.averageLabel) + " " + partLabels[i] + firstSummaries[i]);
                    }
                } else {
                    textView6.setText(getString(R.string.startAngleText, startAngleLabels[i]));
                }
                textView6.setTextSize(15);
                textView6.setTypeface(face);
                textView6.setTextColor(Color.BLACK);
                hLO4.addView(textView6);
            }

            View separator3 = new View(this);
            separator3.setLayoutParams(lparams11);
            separator3.setBackgroundColor(Color.BLACK);

            // Added after the WebView, so the switch column sits to the right of the chart.
            hLO2.addView(hLO5);
            // Block order: header row, chart row, summary row, black separator line.
            linearLayout.addView(hLO1);
            linearLayout.addView(hLO2);
            linearLayout.addView(hLO4);
            linearLayout.addView(separator3);

        }
    }

    /**
     * Fills every per-record array from records, so count and records must be set before it runs.
     */
    void loadSessionData() {

        String[] fileDescriptions, sessionModes, selectedAxes;
        fileDescriptions = new String[count];
        dataFiles = new String[count];
        firstAngles = new int[count];
        secondAngles = new int[count];
        thirdAngles = new int[count];
        timeLabels = new String[count];
        sessionModes = new String[count];
        activeStates = new String[count];
        columnMode = new boolean[count];
        selectedAxes = new String[count];
        selectedAngles = new int[count];
        rangeLow= new int[count];
        rangeHigh= new int[count];
        minAngles = new int[count];
        maxAngles = new int[count];
        firstSummaries = new String[count];
        secondSummaries = new String[count];
        imageResources=new int[count];
        dateStrings = new String[count];
        timeStrings = new String[count];
        sectionTags = new String[count];
        jointNames = new String[count];
        jointSides = new String[count];
        bodyPartLabels = new String[count];
        partLabels = new String[count];
        graphTitles = new String[count];
        firstDetails = new String[count];
        secondDetails = new String[count];
        startAngleLabels = new String[count];
        noneFlags = new boolean[count];
        hasDataFlags=new boolean[count];

        for (int i = 0; i < count; i++) {

            fileDescriptions[i] = records.get(i);
            // Fields 2, 4, 5, 6 and 7 are read, so each record needs at least eight
            // space-separated tokens or this throws ArrayIndexOutOfBoundsException.
            String[] name = fileDescriptions[i].split(" ");
            sessionModes[i] = name[2];
            selectedAxes[i] = name[4];
            activeStates[i] = name[7];
            // Only the exact text "true" gives Active; any other value, including "True", gives
            // Passive.
            if (activeStates[i].equals("true")) {
                activeStates[i] = "Active";
            } else {
                activeStates[i] = "Passive";
            }
            timeStrings[i] = name[5];
            dateStrings[i] = name[6];

            jointProfile=new RangeOfMotionConfig(this, sessionModes[i]);
            sectionTags[i] = "MAIN";
            jointNames[i] = jointProfile.getFirstAxisName();
            jointSides[i] = jointProfile.getSecondAxisName();
            timeLabels[i] = jointProfile.getTitle();
            hasDataFlags[i] = jointProfile.isSwapped();
            minAngles[i] = jointProfile.getMinRange();
            maxAngles[i] = jointProfile.getMaxRange();
            // Example: getMinRange 40 and getMaxRange 60 give minAngles -40, rangeLow -50 and
            // rangeHigh 70, so the bar chart bands run from 60 to 70 and from -40 to -50.
            minAngles[i] = minAngles[i] * -1;
            rangeLow[i] = minAngles[i] - 10;
            rangeHigh[i] = maxAngles[i] + 10;
            bodyPartLabels[i] = jointProfile.getFirstLabel();
            partLabels[i] =jointProfile.getSecondLabel();
            graphTitles[i] = jointProfile.getGraphLabel();
            noneFlags[i] = jointProfile.isReversed();
            firstAngles[i] = jointProfile.getPrimaryAxis();
            secondAngles[i] = jointProfile.getSecondaryAxis();
            thirdAngles[i] = jointProfile.getTertiaryAxis();
            columnMode[i] = true;
            // Every block starts on its first axis in column mode.
            selectedAngles[i] = firstAngles[i];

            // The second config, which also takes the selected axis, is used only for the image;
            // jointProfile is left holding it.
            jointProfile=new RangeOfMotionConfig(this, sessionModes[i],selectedAxes[i]);
            imageResources[i] = jointProfile.getDrawableId();

            // On IOException the entry stays null and is still passed to SessionReport below.
            try {
                dataFiles[i] = DataFileReader.readDataFile(fileDescriptions[i],"Biomech");
            } catch (IOException e) {
                Log.e("readFromFile1", e.toString());
            }

            display = new SessionReport(this.dataFiles[i], "neck_selected", 0, minAngles[i], maxAngles[i], this.hasDataFlags[i]);
            display.parseSamples();
            // Index 0 goes to firstSummaries and index 1 to secondSummaries, so the result needs
            // at least two entries; the same holds for getMinMax.
            String array[] = display.getMeanSigns(firstAngles[i]);
            firstSummaries[i] = array[0];
            secondSummaries[i] = array[1];

            String[] angles = display.getMinMax(firstAngles[i]);
            firstDetails[i] = angles[0];
            secondDetails[i] = angles[1];

            startAngleLabels[i] = display.getSecondValue(firstAngles[i]);
        }
        //End of Initialization

    }


    /**
     * Rebuilds the report from the stored text on each call, so the chart always reflects
     * dataFiles rather than an earlier report.
     */
    private void refreshGraph(int position, int a, Switch sBtn, WebView webView, View v) {
        display = new SessionReport(dataFiles[position], "neck_selected", 0, minAngles[position], maxAngles[position], hasDataFlags[position]);
        display.parseSamples();

        if (columnMode[position] == true) {
            chartType = "column";
        } else {
            chartType = "line";
        }

        // Actions 0 to 2 select an axis. In line mode, 1 and 2 return without redrawing and 0
        // redraws the line chart. Action 3, the only one setAdapter passes, toggles the chart
        // type.
        switch (a) {
            case 0:
                Log.e("MAIN_ANGLE",sBtn.isChecked()+"");
                selectedAngles[position] = firstAngles[position];
                if (chartType.equals("line")) {
                    // Line charts take getRow, whose index 2 feeds the Speed series; bar charts
                    // take getSummaryRow.
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildLineGraphHtml(display.getRow(firstAngles[position]), display.getRow(secondAngles[position]), display.getRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, chartType, "", graphTitles[position]), "text/html", "UTF-8", "");
                } else {
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildBarGraphHtml(display.getSummaryRow(firstAngles[position]), display.getSummaryRow(secondAngles[position]), display.getSummaryRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, maxAngles[position], rangeHigh[position], minAngles[position], rangeLow[position], "", graphTitles[position], true), "text/html", "UTF-8", "");
                }
                break;
            case 1:
                selectedAngles[position] = secondAngles[position];
                if (chartType.equals("line")) {
                    return;
                } else {
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildBarGraphHtml(display.getSummaryRow(firstAngles[position]), display.getSummaryRow(secondAngles[position]), display.getSummaryRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, maxAngles[position], rangeHigh[position], minAngles[position], rangeLow[position], "", graphTitles[position], true), "text/html", "UTF-8", "");
                }
                break;
            case 2:
                selectedAngles[position] = thirdAngles[position];
                if (chartType.equals("line")) {
                    return;
                } else {
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildBarGraphHtml(display.getSummaryRow(firstAngles[position]), display.getSummaryRow(secondAngles[position]), display.getSummaryRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, maxAngles[position], rangeHigh[position], minAngles[position], rangeLow[position], "", graphTitles[position], true), "text/html", "UTF-8", "");
                }
                break;
            case 3:
                if (chartType.equals("column")) {
                    // Flips the stored mode first, so the next click on this switch takes the
                    // other branch.
                    columnMode[position] = false;
                    chartType = "line";
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildLineGraphHtml(display.getRow(firstAngles[position]), display.getRow(secondAngles[position]), display.getRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, chartType, "", graphTitles[position]), "text/html", "UTF-8", "");
                } else {
                    columnMode[position] = true;
                    chartType = "column";
                    webView.loadDataWithBaseURL("file:///android_asset/html/", GraphHtmlBuilder.buildBarGraphHtml(display.getSummaryRow(firstAngles[position]), display.getSummaryRow(secondAngles[position]), display.getSummaryRow(thirdAngles[position]), new String[]{sectionTags[position], jointNames[position], jointSides[position]}, maxAngles[position], rangeHigh[position], minAngles[position], rangeLow[position], "", graphTitles[position], true), "text/html", "UTF-8", "");
                }
                break;
        }
    }


    /**
     * The final parameters are captured by the lambda, so each listener keeps its own WebView,
     * index and action.
     */
    View.OnClickListener createClickListener(final WebView webView, final int pos,final int a,final Switch sBtn) {
        return v -> refreshGraph(pos, a, sBtn, webView, v);
    }

    @Override
    public void onBackPressed() {
        // Clears the stored device name and address before leaving.
        AppState.setDeviceName("");
        AppState.setDeviceAddress("");

            // Empties the history list this screen read from AppState.
            records.clear();
            Intent mIntent;
            // FromLive decides the target: LiveActivity when true, otherwise ExamsV2; this
            // activity then finishes.
            if (fromLive == false) {
                mIntent = new Intent(NewVisualize.this, ExamsV2.class);
            } else {
                mIntent = new Intent(NewVisualize.this, LiveActivity.class);
            }
            startActivity(mIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_visualize);


        // Loaded before setAdapter, because every text view built there uses face.
        face = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        Intent intent = getIntent();
        fromLive = intent.getBooleanExtra("FromLive", false);
        records=AppState.getHistory();
        // An empty history gives count 0, so setAdapter adds only an empty scroll view.
        count=records.size();
        setAdapter();
    }
}
