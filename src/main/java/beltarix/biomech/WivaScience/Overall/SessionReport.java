/*
 * Parses one comma-separated session line into pitch, yaw and roll series, pain series and gyro
 * series, then formats them as text rows for tables. parseSamples walks the tokens, and marker
 * tokens switch section flags; it ends by calling buildSummaries. buildSummaries prints each list
 * as text, splits the motion series into sign runs and attaches matching pain or gyro values to
 * those runs. getRow and getSummaryRow refill one shared rows list and return it as an array,
 * while getMeanSigns, getMinMax and getSecondValue read the parsed float lists directly. Until
 * parseSamples has run, every list is empty and every text is still the empty string.
 */
package beltarix.biomech.WivaScience.Overall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionReport {

    /**
     * Filled by buildSummaries with one copy of rate and sampleCount per pitch sample.
     */
    private List<Integer> rateValues;
    private List<Integer> sampleCounts;
    /**
     * Chooses the gyro series for the yaw and pitch rows: gyro Y with yaw and gyro Z with pitch
     * when true, and the reverse when false.
     */
    private boolean painFirst;
    private int rate, sampleCount;
    private String gyroXText, gyroYText, pitchText, rollText, rateText, sampleCountText, gyroZText, painLevelText, yawText, pitchPainText, yawPainText, rollSummary, pitchSummary, yawSummary, sessionLine, yawRanges, pitchRanges, rollRanges;
    /**
     * The ...Lists hold one bracketed text per series, such as "[1, 2]", and the ...Buffer lists
     * collect the tokens of the series being read.
     */
    private List<String> rows, yawPainLists, pitchPainLists, gyroXLists, yawPainBuffer, pitchPainBuffer, gyroXBuffer;
    private List<Float> yawValues, pitchValues, rollValues, gyroYValues, gyroZValues, painLevelValues;
    /**
     * Section flags for parseSamples; each is switched on by the marker token that opens its
     * section and off by a later marker.
     */
    private boolean inRoll, inPitch, inYaw, inPitchPain, inYawPain, inGyroX, inGyroY, inGyroZ, inPainLevel;

    public SessionReport(String sessionString, String bodyPart, Integer analysedBodyPartIndex, Integer rate, Integer rawEmg, boolean painFirst){
        // Variable instantiation
        this.yawText = "";
        this.pitchText = "";
        this.rollText = "";
        this.gyroYText = "";
        this.gyroZText = "";
        this.painLevelText = "";
        this.rateText = "";
        this.yawRanges = "";
        this.pitchRanges = "";
        this.rollRanges = "";
        this.yawValues = new ArrayList<>();
        this.pitchValues = new ArrayList<>();
        this.rollValues = new ArrayList<>();
        this.sampleCountText = "";
        this.sessionLine = "";
        this.inRoll = false;
        this.inPitch = false;
        this.inYaw = false;
        this.inYawPain = false;
        this.inPainLevel = false;
        this.inGyroY = false;
        this.inGyroZ = false;
        this.inPitchPain = false;
        this.inGyroX = false;
        this.rows = new ArrayList<>();
        this.rateValues = new ArrayList<>();
        this.sampleCounts = new ArrayList<>();
        // rate and rawEmg are unboxed here, so a null argument throws NullPointerException; rawEmg
        // is kept as sampleCount.
        this.rate = rate;
        this.sampleCount = rawEmg;
        this.pitchPainLists = new ArrayList<>();
        this.gyroXLists = new ArrayList<>();
        this.yawPainLists = new ArrayList<>();
        this.yawSummary = "";
        this.pitchSummary = "";
        this.rollSummary = "";
        this.painFirst = painFirst;
        this.gyroYValues = new ArrayList<>();
        this.gyroZValues = new ArrayList<>();
        this.painLevelValues = new ArrayList<>();
        this.gyroXText = "";
        this.yawPainText = "";
        this.pitchPainText = "";
        this.yawPainBuffer = new ArrayList<>();
        this.pitchPainBuffer = new ArrayList<>();
        this.gyroXBuffer = new ArrayList<>();
        this.sessionLine = sessionString;
        BodySiteMapper mapper = new BodySiteMapper(bodyPart, analysedBodyPartIndex);
    }
    private void buildSummaries() {
        // Each list text gets "***" appended, so "[1, 2]" and "[3, 4]" become "[1, 2]***[3,
        // 4]***", the form parseSeriesText expects. Because += appends to the existing text, a
        // second call repeats the lists.
        for (String yawPainList : this.pitchPainLists) {
            pitchPainText += yawPainList + "***";
        }
        // The Java literal "\\t" is a backslash followed by t, so this removes that two-character
        // text, not tab characters.
        this.pitchPainText = this.pitchPainText.replace("\\t", "");

        for (String gyroXList : this.gyroXLists) {
            this.gyroXText += gyroXList + "***";
        }

        this.gyroXText = this.gyroXText.replace("\\t", "");

        for (String yawPainList : this.yawPainLists) {
            this.yawPainText += yawPainList + "***";
        }

        this.yawPainText = this.yawPainText.replace("\\t", "");


        // One copy per pitch sample keeps these columns as long as the pitch column: three pitch
        // values with rate 50 give "[50, 50, 50]".
        for (int i = 0; i < this.pitchValues.size(); i++){
            this.sampleCounts.add(this.sampleCount);
            this.rateValues.add(this.rate);
        }
        this.sampleCountText = String.valueOf(this.sampleCounts);
        this.rateText = String.valueOf(this.rateValues);
        this.pitchText = this.pitchValues.toString();
        this.rollText = this.rollValues.toString();
        this.yawText = this.yawValues.toString();
        this.gyroYText = this.gyroYValues.toString();
        this.gyroZText = this.gyroZValues.toString();
        this.painLevelText = this.painLevelValues.toString();

        this.pitchRanges = String.valueOf(findRanges(this.pitchValues));
        this.yawRanges = String.valueOf(findRanges(this.yawValues));
        this.rollRanges = String.valueOf(findRanges(this.rollValues));

        // The motion series are printed with toString and read back by parseFloatList, giving the
        // same values. The pain and gyro X texts go through parseSeriesText, which keeps only
        // every second number.
        ArrayList<Float> parsedYaw = parseFloatList(this.yawText);
        ArrayList<Float> parsedRoll = parseFloatList(this.rollText);
        ArrayList<Float> parsedPitch = parseFloatList(this.pitchText);

        ArrayList<Float> parsedYawPain = parseSeriesText(this.yawPainText);
        ArrayList<Float> parsedKgGyroX = parseSeriesText(this.gyroXText);
        ArrayList<Float> parsedPitchPain = parseSeriesText(this.pitchPainText);

        // Roll is matched against the gyro X series, while yaw and pitch are matched against their
        // pain series.
        this.yawSummary = String.valueOf(matchRanges(parsedYaw, parsedYawPain));
        this.rollSummary = String.valueOf(matchRanges(parsedRoll, parsedKgGyroX));
        this.pitchSummary = String.valueOf(matchRanges(parsedPitch, parsedPitchPain));
    }
    /**
     * Example: [-3.5, -2.0, 4.8] gives a negative sum of -5.5 and a positive sum of 4.8, so the
     * result is ["-1", "1"]. Zero values fall into the positive sum but still count in the
     * divisor.
     */
    private String[] signedMeans(List<Float> values){
        // Sums negative and positive values separately and divides each sum by the total count
        float average_neg = 0, average_pos = 0;
        for (int i = 0; i < values.size(); i++){
            if (values.get(i) < 0){
                average_neg += values.get(i);
            }else{
                average_pos += values.get(i);
            }
        }
        // Skipping the division when a sum is 0 also covers an empty list, which would otherwise
        // divide an int by zero and throw ArithmeticException; an empty list gives ["0", "0"].
        if(average_neg == 0){
            average_neg = 0;
        }else{
            // The cast binds before the division, so the truncated sum is divided as an int: -5.5
            // becomes -5, and -5 / 3 is -1.
            average_neg = (int) (average_neg) / values.size();
        }
        if(average_pos == 0){
            average_pos = 0;
        }else{
            average_pos = (int) (average_pos) / values.size();
        }

        return new String[]{String.valueOf((int) average_neg), String.valueOf((int) average_pos)};
    }
    /**
     * Splits the series into runs of one sign and returns one [run number, value of largest
     * magnitude] pair per run, both as floats. Example: [2, 5, -1, -4, 3] gives [[0.0, 5.0], [1.0,
     * -4.0], [2.0, 3.0]]; an empty list gives an empty result.
     */
    private List<List> findRanges(List<Float> values) {
        // Method that finds ranges in a given list
        List<List> ranges = new ArrayList<>(); // Instantiation of list that will be filled with ranges in the next steps
        int i = 0, maxValue = 0, cntRange = 0;
        boolean neg = false;

        for (float val : values) {
            List<Float> range = new ArrayList<>();
            // The flag named neg is true while the current run is positive; a first value that
            // truncates to 0 starts a non-positive run.
            if (i == 0) {
                if ((int) val > 0) {
                    neg = true;
                } else {
                    neg = false;
                }
            } else if (!neg) {
                // Signs are tested on the int-truncated value, so anything strictly between -1 and
                // 1 never starts a new run and joins the current one.
                if ((int) val > 0) {
                    range.add((float) cntRange);
                    range.add((float) maxValue);
                    ranges.add(range);
                    cntRange += 1;
                    neg = true;
                    maxValue = (int) val;
                }
            } else {
                if ((int) val < 0) {
                    range.add((float) cntRange);
                    range.add((float) maxValue);
                    ranges.add(range);
                    cntRange += 1;
                    neg = false;
                    maxValue = (int) val;
                }
            }

            // maxValue keeps the truncated value with the largest magnitude seen in the current
            // run; on a tie the earlier value stays.
            if (Math.abs(maxValue) < Math.abs((int) val)) {
                maxValue = (int) val;
            }

            i += 1;

            // No sign change closes the last run, so it is emitted once the final element has been
            // handled.
            if (i == values.size()) {
                List<Float> lastRange = new ArrayList<>();
                lastRange.add((float) cntRange);
                lastRange.add((float) maxValue);
                ranges.add(lastRange);
            }
        }

        return ranges;
    }
    /**
     * Counts sign runs over mRanges the same way as findRanges. For each run whose elements equal
     * entries in values, it emits [run number, matched value of largest magnitude]. Example:
     * mRanges [2, 5, -1, -4, 3] with values [5, -4] gives [[0.0, 5.0], [1.0, -4.0]].
     */
    private List<List> matchRanges(List<Float> mRanges, List<Float> values){

        // Method that attaches the matching values to ranges

        List<List> ranges = new ArrayList<>(); // Instantiation of list that will be filled with ranges in the next steps
        int i = 0, maxValue = 0, cntRange_Range = 0, cntRange_Val = 0, cntAttachments = 0;
        boolean neg = false;

        for (float mRange : mRanges) {
            if (i == 0) {
                if ((int) mRange > 0) {
                    neg = true;
                } else {
                    neg = false;
                }
            } else if (!neg) {
                if ((int) mRange > 0) {
                    cntRange_Range += 1;
                    neg = true;
                }
            } else {
                if ((int) mRange < 0) {
                    cntRange_Range += 1;
                    neg = false;
                }
            }

            // Matching uses exact float equality, and every equal entry in values counts as one
            // attachment, so duplicates are all seen.
            for (float value: values) {
                List<Float> range = new ArrayList<>();
                if (value == mRange){
                    // The first match after a reset records which run the current group belongs
                    // to.
                    if(cntAttachments == 0){
                        cntRange_Val = cntRange_Range;
                    }
                    // A match in a later run closes the previous group: its pair is emitted and
                    // maxValue restarts at 0 before the new value is compared.
                    if (cntRange_Range > cntRange_Val){
                        range.add((float) cntRange_Val);
                        range.add((float) maxValue);
                        ranges.add(range);

                        cntRange_Val = cntRange_Range;
                        cntAttachments = 0;
                        maxValue = 0;
                    }

                    if (Math.abs(maxValue) < Math.abs((int) value)) {
                        maxValue = (int) value;
                    }

                    cntAttachments += 1;

                }
            }

            i += 1;

            // The final group is always emitted for a non-empty mRanges, so with no matches at all
            // the result is [[0.0, 0.0]]; an empty mRanges gives an empty list.
            if (i == mRanges.size()) {
                List<Float> range = new ArrayList<>();
                range.add((float) cntRange_Val);
                range.add((float) maxValue);
                ranges.add(range);
            }
        }

        return ranges;
    }

    private void fillYawRow(){
        // Each fill method clears the shared rows list first, so only the last one called decides
        // what the getters return.
        this.rows.clear();

        this.rows.add(this.yawRanges);
        this.rows.add(this.yawSummary);
    }
    private void fillPitchRow(){
        this.rows.clear();

        this.rows.add(this.pitchRanges);
        this.rows.add(this.pitchSummary);
    }
    private void fillRollRow(){
        this.rows.clear();

        this.rows.add(this.rollRanges);
        this.rows.add(this.rollSummary);
    }

    private ArrayList<Float> parseSeriesText(String rawText) {
        // Method that parses string to float, Method is used for parsing values that are extracted from list
        ArrayList<Float> output = new ArrayList<>();
        // Trace for "[1, 2]***[3, 4]***": joining "]***[" with a comma and removing brackets,
        // stars and spaces gives "1,2,3,4". The loop below keeps positions 1 and 3, so the result
        // is [2.0, 4.0].
        rawText = rawText.replace("***,", "");
        rawText = rawText.replace("]***[", ",");
        rawText = rawText.replace("[", "");
        rawText = rawText.replace("]", "");
        rawText = rawText.replace("***", "");
        rawText = rawText.replace(" ", "");
        String[] splited = rawText.split(",");
        // An empty text would split into one empty token that Float.parseFloat rejects with
        // NumberFormatException, so an empty list is returned instead.
        if(!rawText.equals("")){
            for (int i = 1; i < splited.length; i+=2) {

                output.add(Float.parseFloat(splited[i]));
            }
        }

        return output;

    }

    private void fillYawPainRow(){
        this.rows.clear();
        this.rows.add(this.yawText);
        this.rows.add(this.yawPainText);
        // With painFirst true, gyro Y goes in the yaw row; fillPitchPainRow makes the opposite
        // choice, so each gyro series appears in one of the two rows.
        if (painFirst == true){
            this.rows.add(this.gyroYText);
        }else{
            this.rows.add(this.gyroZText);
        }

        this.rows.add(this.sampleCountText);
        this.rows.add(this.rateText);
    }
    private void fillPitchPainRow(){
        this.rows.clear();
        this.rows.add(this.pitchText);
        this.rows.add(this.pitchPainText);
        if (painFirst == true){
            this.rows.add(this.gyroZText);
        }else{

            this.rows.add(this.gyroYText);
        }
        this.rows.add(this.sampleCountText);
        this.rows.add(this.rateText);
    }
    /**
     * Reads back text in the form List.toString produces: "[1.0, -2.5]" gives [1.0, -2.5], and
     * "[]" becomes an empty string and returns an empty list.
     */
    private ArrayList<Float> parseFloatList(String rawText) {
        rawText = rawText.replace("[", "");
        rawText = rawText.replace(" ", "");
        rawText = rawText.replace("]", "");
        String[] splited = rawText.split(",");
        ArrayList<Float> output = new ArrayList<>();
        if(!rawText.equals("")){
            for (String var:splited) {

                output.add(Float.parseFloat(var));
            }
        }

        return output;

    }
    /**
     * Roll row columns: roll values, gyro X series text, pain levels, then the repeated sample
     * count and rate.
     */
    private void fillRollGyroRow(){
        this.rows.clear();
        this.rows.add(this.rollText);
        this.rows.add(this.gyroXText);
        this.rows.add(this.painLevelText);
        this.rows.add(this.sampleCountText);
        this.rows.add(this.rateText);
    }
    void parseSamples(){
        // Method takes the session line and splits it into values.
        // Then the parser saves floats that correspond to each range separately in list.
        // At the end of the parsing method calls creation of report
        String[] parsedLine = this.sessionLine.split(",");
        // Within each token the collecting checks run before the marker checks. A marker token is
        // therefore handled under the old section, and the token after it is the first one of the
        // new section.
        for(String val: parsedLine){
            if(this.inPitch) {
                if(!val.contains("FullPitch")){
                    // Only the pitch section skips empty tokens; in the yaw, roll, gyro Y/Z and
                    // pain-level sections, any token that is not a number makes Float.valueOf
                    // throw NumberFormatException.
                    if(!val.isEmpty()){
                        this.pitchValues.add(Float.valueOf(val));
                    }

                }
            }
            if(this.inYaw) {
                if (!val.contains("FullYaw")) {
                    this.yawValues.add(Float.valueOf(val));
                }
            }
            if(this.inRoll) {
                if (!val.contains("Pain_Level_Roll")) {
                    this.rollValues.add(Float.valueOf(val));
                }
            }

            // Pain and gyro X tokens are kept as strings. A "***" token or the closing marker
            // flushes the buffer as one text like "[1, 2]", so the last series before the marker
            // is kept.
            if(this.inPitchPain) {
                if(val.contains("Pain_Level_Pitch") || val.equals("***")){
                    this.pitchPainLists.add(this.pitchPainBuffer.toString());
                    this.pitchPainBuffer.clear();
                }else{
                    this.pitchPainBuffer.add(val);
                }

            }
            if(this.inYawPain) {
                if(val.contains("Pain_Level_Yaw") || val.equals("***")){
                    this.yawPainLists.add(this.yawPainBuffer.toString());
                    this.yawPainBuffer.clear();
                }else{
                    this.yawPainBuffer.add(val);
                }

            }
            if(this.inGyroX) {
                if(val.contains("GyroX") || val.equals("***")){
                    this.gyroXLists.add(this.gyroXBuffer.toString());
                    this.gyroXBuffer.clear();
                }else{
                    this.gyroXBuffer.add(val);
                }
            }
            if(this.inGyroY) {
                if (!val.contains("GyroY")) {
                    this.gyroYValues.add(Float.valueOf(val));
                }
            }
            if(this.inGyroZ) {
                if (!val.contains("GyroZ")) {
                    this.gyroZValues.add(Float.valueOf(val));
                }
            }
            if(this.inPainLevel) {
                if (!val.contains("PainLevel")) {
                    this.painLevelValues.add(Float.valueOf(val));
                }
            }

            // Marker order: FullRoll opens the pitch values, FullPitch switches to yaw, FullYaw
            // switches to roll, and Pain_Level_Roll ends roll and opens the pitch pain series.
            if(val.contains("FullRoll")){
                this.inPitch = true;
            }
            if(val.contains("FullPitch")){
                this.inYaw = true;
                this.inPitch = false;
            }
            if(val.contains("FullYaw")){
                this.inRoll = true;
                this.inYaw = false;
            }

            if(val.contains("Pain_Level_Roll")){
                this.inPainLevel = false;
                this.inPitchPain = true;
                this.inRoll = false;
            }
            // Next, Pain_Level_Pitch leads to yaw pain, Pain_Level_Yaw to gyro X, GyroX to gyro Y,
            // GyroY to gyro Z and GyroZ to the pain-level values.
            if(val.contains("Pain_Level_Pitch")){
                this.inPitchPain = false;
                this.inYawPain = true;
            }
            if(val.contains("Pain_Level_Yaw")){
                this.inYawPain = false;
                this.inGyroX = true;
            }
            if(val.contains("GyroX")){
                this.inGyroX = false;
                this.inGyroY = true;
            }
            if(val.contains("GyroY")){
                this.inGyroY = false;
                this.inGyroZ = true;
            }
            if(val.contains("GyroZ")){
                this.inGyroZ = false;
                this.inPainLevel = true;
            }

            // Next steps only set the flag for the identification within for loop
            if(val.contains("MaxRoll")){
                this.inPainLevel = false;
            }
            if(val.contains("MaxPitch")){

            }
            if(val.contains("MaxYaw")){

            }
            // The underscored Pain_Level_ markers do not contain "PainLevel", so only a token with
            // that exact run of letters clears every pain and gyro flag here.
            if(val.contains("PainLevel")){
                this.inPitchPain = false;
                this.inGyroX = false;
                this.inYawPain = false;
                this.inGyroY = false;
                this.inGyroZ = false;
                this.inPainLevel = false;
            }

        }
        // Calling parseSamples again adds the same tokens to the already filled lists and texts.
        buildSummaries();
    }

    /**
     * Index 0 gives the five roll columns, 1 the yaw columns and 2 the pitch columns; any other
     * index gives the two-element pitch summary row from fillPitchRow.
     */
    String[] getRow(int tableIndex){
        switch (tableIndex){
            case 0:
                 fillRollGyroRow();
                break;
            case 1:
                 fillYawPainRow();
                break;
            case 2:
                 fillPitchPainRow();
                break;
            default:
                 fillPitchRow();
                 break;
        }

        // toArray copies rows into this new array, so a returned row does not change when a later
        // call clears rows.
        String[] output = new String[this.rows.size()];
        return this.rows.toArray(output);
    }
    /**
     * Returns [ranges, matched summary] for roll at 0, yaw at 1 and pitch for any other index.
     */
    String[] getSummaryRow(int index) {
        switch (index){
            case 0:
                fillRollRow();
                break;
            case 1:
                fillYawRow();
                break;
            default:
                fillPitchRow();
                break;
        }

        String[] output = new String[this.rows.size()];
        return this.rows.toArray(output);
    }

    /**
     * Type 0 selects roll and 1 selects yaw; 2 and any other value select pitch.
     */
    String[] getMeanSigns(int type){

        List<Float> listVal = null;

        switch (type){
            case 0: listVal = this.rollValues;
                break;
            case 1: listVal = this.yawValues;
                break;
            case 2: listVal = this.pitchValues;
                break;
            default: listVal = this.pitchValues;
                break;
        }

        return signedMeans(listVal);

    }
    /**
     * Type 0 is roll, 1 yaw and 2 pitch; any other type, or an empty series, leaves both at 0.
     */
    String[] getMinMax(int type){
        float MAX = 0, MIN = 0;
        switch (type){
            case 0:
                if(!this.rollValues.isEmpty()){
                    MAX = Collections.max(this.rollValues);
                    MIN = Collections.min(this.rollValues);
                }
                break;
            case 1:
                if(!this.yawValues.isEmpty()){
                    MAX = Collections.max(this.yawValues);
                    MIN = Collections.min(this.yawValues);
                }
                break;
            case 2:
                if(!this.pitchValues.isEmpty()){
                    MAX = Collections.max(this.pitchValues);
                    MIN = Collections.min(this.pitchValues);
                }
                break;
            default:
                break;
        }
        // Casting truncates toward zero, so a minimum of -3.7 and a maximum of 8.9 give ["-3",
        // "8"].
        return new String[]{String.valueOf((int) MIN), String.valueOf((int) MAX)};
    }

    String getSecondValue(int type){
        // Method returns the second value of the selected series
        float val = 0;
        switch (type){
            case 0:
                // A series with fewer than two values gives 0.
                if(this.rollValues.size() > 1){
                    val = this.rollValues.get(1);
                }
                break;
            case 1:
                if(this.yawValues.size() > 1){
                    val = this.yawValues.get(1);
                }
                break;
            case 2:
                if(this.pitchValues.size() > 1){
                    val = this.pitchValues.get(1);
                }
                break;
            default:
                break;
        }

        // The cast truncates toward zero, so 2.9 gives "2" and -2.9 gives "-2"; an unknown type
        // gives "0".
        return String.valueOf((int) val);
    }

}
