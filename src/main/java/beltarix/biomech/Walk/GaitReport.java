/*
 * Turns one or two arrays of gait results into display data for a report: table columns of
 * formatted values and bracketed chart-data strings. A constructor takes up to 88 raw result
 * strings per exercise. It rounds each scalar entry to two decimals and copies the bracketed
 * series entries unchanged, then calls the builder methods. The table builders return parallel
 * 23-element arrays, where row i lines up across labels, value columns, normal ranges and units,
 * and rows 0, 10, 15 and 20 act as section headers. The chart builders cut the series into
 * per-sample point lists. All results go into static fields, so each new report replaces the data
 * of the one built before it.
 */
package beltarix.biomech.Walk;

import android.content.Context;

import java.util.Locale;

import beltarix.biomech.R;

public class GaitReport {
    public static String sectionTitle, sectionSubtitle, footnote;
    /**
     * Every builder reads localized strings through this, so both constructors set it before any
     * build call.
     */
    Context context;
    /**
     * Formatted copy of the first exercise's results, indexed exactly as the input array; the
     * builders read it at fixed positions, such as 2 to 10 for the first table rows and 32 to 40
     * for the phase borders.
     */
    static String[] values;
    static String[] secondValues;
    /**
     * Chart arrays of 26 slots each: bracketed point lists come first, then ready-made text values
     * with units.
     */
    static String[] gaitCharts, angleCharts;
    static String[] secondGaitCharts, secondAngleCharts;
    /**
     * Parallel 23-row table columns; row i of labels, leftColumn, rightColumn, the normals and
     * units all describe the same measure.
     */
    static String[] labels, rightColumn, leftColumn;
    /**
     * Second exercise's columns, filled only by the two-exercise constructor.
     */
    static String[] secondRightColumn, secondLeftColumn;
    /**
     * Built only by the single-exercise constructor; the two-exercise constructor leaves them as
     * an earlier report set them, or null.
     */
    static String[] menNormals, womenNormals;
    public static String[] units;

    /**
     * Builds a one-exercise report. More than 88 entries in selectedValues overflow values with an
     * ArrayIndexOutOfBoundsException, fewer leave the tail slots null, and a non-numeric scalar
     * entry throws NumberFormatException from parseDouble.
     */
    GaitReport(Context context, String[] selectedValues) {
        this.context = context;
        values = new String[88];
        for (int i =0; i < selectedValues.length; i++) {
            // The excluded positions (42-44, 68-70, 76-77, 81-82, 86-87) hold the bracketed
            // comma-separated series; parsing them as numbers would throw, and the chart builders
            // strip and split them on their own.
            if(i != 42 && i != 43 && i != 44 && i != 68 && i != 69 && i != 70 &&
               i != 76 && i != 77 && i != 81 && i != 82 && i != 86 && i != 87) {
                // For example "1.456" becomes "1.46" and "0.5" becomes "0.50".
                values[i] = String.format(Locale.US, "%.2f", Double.parseDouble(selectedValues[i]));
                // Formatting with Locale.US always gives ASCII digits and a dot decimal mark, which
                // keeps the comma free to act only as the separator inside the bracketed chart
                // strings.
                values[i] = values[i].replace(",", ".");
            }
            else {
                // Series are copied as they are, so a null here reaches substring in the chart
                // builders and throws there.
                values[i] = selectedValues[i];
            }
        }

        angleCharts = new String[26];
        gaitCharts = new String[26];

        labels = null;
        rightColumn = null;
        leftColumn = null;
        menNormals = null;
        womenNormals = null;
        units = null;

        // The builders only read values and context, so their order among themselves does not
        // matter, but they must run after the loop above has filled values.
        labels = buildLabels();
        rightColumn = buildRightColumn(values);
        leftColumn = buildLeftColumn(values);
        menNormals = buildMenNormals();
        womenNormals = buildWomenNormals();
        units = buildUnits();
        gaitCharts = buildGaitCharts(values);
        angleCharts = buildAngleCharts(values);
    }

    /**
     * Builds a comparison report from two exercises, formatting both with the same rules and
     * deriving the second exercise's columns and charts with the same builders. The second array
     * is read at every index of the first, so it must be at least as long.
     */
    GaitReport(Context context, String[] firstGaitExercise, String[] secondGaitExercise) {
        this.context = context;
        values = new String[88];
        secondValues = new String[88];
        for (int i =0; i < firstGaitExercise.length; i++) {
            if(i != 42 && i != 43 && i != 44 && i != 68 && i != 69 && i != 70 &&
               i != 76 && i != 77 && i != 81 && i != 82 && i != 86 && i != 87) {
                values[i] = String.format(Locale.US, "%.2f", Double.parseDouble(firstGaitExercise[i]));
                values[i] = values[i].replace(",", ".");
                secondValues[i] = String.format(Locale.US, "%.2f", Double.parseDouble(secondGaitExercise[i]));
                secondValues[i] = secondValues[i].replace(",", ".");
            }
            else {
                values[i] = firstGaitExercise[i];
                secondValues[i] = secondGaitExercise[i];
            }
        }

        gaitCharts = new String[26];
        angleCharts = new String[26];
        secondAngleCharts = new String[26];
        secondGaitCharts = new String[26];

        labels = null;
        rightColumn = null;
        leftColumn = null;
        secondRightColumn = null;
        secondLeftColumn = null;
        units = null;

        // Labels and units are shared by both exercises; only the value columns and charts are
        // built once per exercise.
        labels = buildLabels();
        rightColumn = buildRightColumn(values);
        leftColumn = buildLeftColumn(values);
        secondRightColumn = buildRightColumn(secondValues);
        secondLeftColumn = buildLeftColumn(secondValues);
        units = buildUnits();
        gaitCharts = buildGaitCharts(values);
        angleCharts = buildAngleCharts(values);
        secondGaitCharts = buildGaitCharts(secondValues);
        secondAngleCharts = buildAngleCharts(secondValues);
    }

    /**
     * Column for single measures and the left side. Rows 1-9 take values[2] to values[10], rows
     * 11-14 pair a left value with its percentage, rows 16-19 take the odd positions 23 to 29, and
     * rows 21-22 take values[31] and values[55]; rows 0, 10, 15 and 20 carry a header string.
     */
    private String[] buildLeftColumn(String[] values) {
        // With values[11]="0.65" and values[12]="49.80", row 11 reads "0.65 (49.80%)".
        return new String[]{context.getResources().getString(R.string.value), values[2], values[3],
                        values[4], values[5], values[6], values[7], values[8], values[9], values[10],
                          context.getResources().getString(R.string.left_value),
                                        values[11] + " (" + values[12] + "%)",
                                        values[15] + " (" + values[16] + "%)",
                                        values[19], values[21],
                          context.getResources().getString(R.string.left_value),
                                        values[23], values[25], values[27], values[29],
                          context.getResources().getString(R.string.value),
                                        values[31], values[55]};
    }



    /**
     * Fixed reference column for men, row-aligned with labels; "..." marks rows that have no
     * reference figure.
     */
    private String[] buildMenNormals() {
        return new String[]{context.getResources().getString(R.string.normal_value_men), "77.4 (± 9.48)",
                            "52.8 (± 3.8)", "1.46 (± 0.130)", "84.7 (± 6.1)", "1.14 (± 0.08)",
                            "60.3 (± 1.7)", "39.6 (± 1.9)", "9.4 (± 2.3)", "41 (± 2)",
                            context.getResources().getString(R.string.normal_value_men), "50%",
                            "...", "60.31 (± 1.7)", "39.6 (± 1.9)",
                            context.getResources().getString(R.string.normal_value_men),
                            "...", "...", "...", "...",
                            context.getResources().getString(R.string.normal_value_men),
                            "...", "..."};
    }

    /**
     * Same layout as buildMenNormals; apart from its header rows it differs only in rows 1 to 5
     * and 8.
     */
    private String[] buildWomenNormals() {
        return new String[]{context.getResources().getString(R.string.normal_value_women), "71.4 (± 10.2)",
                "55.8 (± 4.4)", "1.28 (± 0.154)", "80.7 (± 9.1)", "1.08 (± 0.08)",
                "60.3 (± 1.7)", "39.6 (± 1.9)", "9.6 (± 4.6)", "41 (± 2)",
                context.getResources().getString(R.string.normal_value_women), "50%",
                "...", "60.31 (± 1.7)", "39.6 (± 1.9)",
                context.getResources().getString(R.string.normal_value_women),
                "...", "...", "...", "...",
                context.getResources().getString(R.string.normal_value_women),
                "...", "..."};
    }

    /**
     * Right-side counterpart of buildLeftColumn. It has empty strings on single-value rows and a
     * right_value header on rows 10 and 15. Its even positions sit opposite the left entries:
     * 13/14 against 11/12, 17/18 against 15/16, 20 against 19, 22 against 21, and 24-30 against
     * 23-29.
     */
    private String[] buildRightColumn(String[] values) {
        return new String[]{"","","","","","","","","","",
                            context.getResources().getString(R.string.right_value),
                            values[13] + " (" + values[14] + "%)",
                            values[17] + " (" + values[18] + "%)",
                            values[20], values[22],
                            context.getResources().getString(R.string.right_value),
                            values[24], values[26], values[28], values[30],
                            "","",""};
    }

    /**
     * Row titles for the table; the header titles repeat (rows 0 and 10, rows 15 and 20), so each
     * section gets its own heading.
     */
    private String[] buildLabels() {
        return new String[]{context.getResources().getString(R.string.spacial_temporal_gait),
                context.getResources().getString(R.string.speed),
                context.getResources().getString(R.string.cadence),
                context.getResources().getString(R.string.stride_length),
                context.getResources().getString(R.string.stride_height),
                context.getResources().getString(R.string.gait_cycle_duration),
                context.getResources().getString(R.string.stance_duration),
                context.getResources().getString(R.string.swing_duration),
                context.getResources().getString(R.string.double_support),
                context.getResources().getString(R.string.single_support),
                context.getResources().getString(R.string.spacial_temporal_gait),
                context.getResources().getString(R.string.step_length),
                context.getResources().getString(R.string.step_duration),
                context.getResources().getString(R.string.stance_duration),
                context.getResources().getString(R.string.swing_duration),
                context.getResources().getString(R.string.indexes),
                context.getResources().getString(R.string.variability_table),
                context.getResources().getString(R.string.max_variability),
                context.getResources().getString(R.string.acc_gradient_table),
                context.getResources().getString(R.string.dec_gradient_table),
                context.getResources().getString(R.string.indexes),
                context.getResources().getString(R.string.symmetry),
                context.getResources().getString(R.string.acceleration_gap)};
    }

    /**
     * Produces 26 chart entries from one exercise: slots 0-8 are point lists over 100 samples,
     * 9-16 are short point lists from scalar results, and 17-25 are text values. Lists are nested
     * brackets such as "[[1,12.3],[2,12.9]]", so each series string read here must hold at least
     * 100 comma-separated items once its outer brackets are removed, or indexing past the end
     * throws.
     */
    private String[] buildGaitCharts(String[] values) {

        String[] charts = new String[26];
        String temp = values[43];
        String leftAccX = values[42];
        String leftAccY = values[44];

        // Removes only the first and last character, taken as the enclosing brackets; a string
        // shorter than two characters makes substring throw.
        temp = temp.substring(1,temp.length() - 1);
        leftAccX = leftAccX.substring(1,leftAccX.length() - 1);
        leftAccY = leftAccY.substring(1,leftAccY.length() - 1);

        // split keeps each item's text as it is, spaces included, so the lists print the series
        // values exactly as the input holds them.
        String[] angles = temp.split(",");
        String[] accX = leftAccX.split(",");
        String[] accY = leftAccY.split(",");

        temp = values[69]; //Right Ankle Angle
        leftAccX = values[68]; //Right acc x
        leftAccY = values[70]; //Right acc y

        temp = temp.substring(1,temp.length() - 1);
        leftAccX = leftAccX.substring(1,leftAccX.length() - 1);
        leftAccY = leftAccY.substring(1,leftAccY.length() - 1);

        String[] angles2 = temp.split(",");
        String[] accX2 = leftAccX.split(",");
        String[] accY2 = leftAccY.split(",");

        // Slots 0-4 cut the left angle curve into consecutive phases bordered by the sample
        // numbers in values[32], [34], [36], [38] and [40]; slots 5 and 8 are whole trunk tracks,
        // and slots 6-7 split the right angle curve.
        charts[0] = "["; //Left Loading response
        charts[1] = "["; //Left stance time
        charts[2] = "["; //Left pre swing time
        charts[3] = "["; //Left swing time
        charts[4] = "["; //Left terminal contact
        charts[5] = "["; //Left trunk x vs y
        charts[6] = "["; //Right stance time
        charts[7] = "["; //Right pre swing time
        charts[8] = "["; //Right trunk x vs y
        // i is zero-based while the written sample number is i + 1, so the left phase tests
        // compare i + 1 with each border.
        for (int i = 0; i < 100; i++) {
            if ((double) (i + 1) < Double.parseDouble(values[32])) //left TO
            {
                charts[0] += "[" + (i + 1); //Left Loading response
                charts[0] += "," + angles[i] + "],";
            }

            // A sample equal to a border is written twice, closing the ending phase without a
            // trailing comma and opening the next, so adjacent segments meet. With
            // values[32]="10.00" and values[34]="20.00": samples 1-9 fill slot 0, sample 10 ends
            // slot 0 and starts slot 1, samples 11-19 fill slot 1, and sample 20 ends slot 1 and
            // starts slot 2.
            if ((double) (i + 1) == Double.parseDouble(values[32])) //left TO
            {
                charts[0] += "[" + (i + 1); // Left stance time
                charts[0] += "," + angles[i] + "]";
                charts[1] += "[" + (i + 1); // finish loading response and stance phase begins
                charts[1] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) > Double.parseDouble(values[32]) && (double) (i + 1) < Double.parseDouble(values[34])) //left TF
            {
                charts[1] += "[" + (i + 1); // Left stance time, T0 to TF
                charts[1] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) == Double.parseDouble(values[34])) //left TF
            {
                charts[1] += "[" + (i + 1); // Left stance time until here
                charts[1] += "," + angles[i] + "]";
                charts[2] += "[" + (i + 1); // Left preSwing time begins here
                charts[2] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) > Double.parseDouble(values[34]) && (double) (i + 1) < Double.parseDouble(values[36])) //right TO
            {
                charts[2] += "[" + (i + 1);
                charts[2] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) == Double.parseDouble(values[36])) //right TO
            {
                charts[2] += "[" + (i + 1);
                charts[2] += "," + angles[i] + "]";
                charts[3] += "[" + (i + 1);
                charts[3] += "," + angles[i] + "],"; // Left swing time begins here
            }
            if ((double) (i + 1) > Double.parseDouble(values[36]) && (double) (i + 1) < Double.parseDouble(values[38])) //right TF
            {
                charts[3] += "[" + (i + 1);
                charts[3] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) == Double.parseDouble(values[38])) //right TF
            {
                charts[3] += "[" + (i + 1);
                charts[3] += "," + angles[i] + "]";
                charts[4] += "[" + (i + 1);
                charts[4] += "," + angles[i] + "],"; // left terminal contact begins here
            }
            // Samples after the border in values[40] belong to no left phase.
            if ((double) (i + 1) > Double.parseDouble(values[38]) && (double) (i + 1) < Double.parseDouble(values[40])) //right TF next
            {
                charts[4] += "[" + (i + 1);
                charts[4] += "," + angles[i] + "],";
            }
            if ((double) (i + 1) == Double.parseDouble(values[40])) //right TF next
            {
                charts[4] += "[" + (i + 1);
                charts[4] += "," + angles[i] + "]"; // left terminal contact ends here
            }
            // Each trunk entry holds three numbers: the sample number, then acceleration y, then
            // x. The comma after an entry is skipped only for i = 99, so the list closes without a
            // dangling separator.
            charts[5] += "[" + (i + 1);
            charts[5] += "," + accY[i];
            charts[5] += "," + accX[i] + "]";
            if (i != 99)
                charts[5] += ",";

            // Unlike the left phases, the right split compares the zero-based i with values[36].
            // With values[36]="60.00", samples 1-60 (i 0-59) fill slot 6, sample 61 ends slot 6
            // and starts slot 7, and samples 62-100 fill slot 7.
            if ((double) (i) < Double.parseDouble(values[36]))
            {
                charts[6] += "[" + (i + 1); // right stance time
                charts[6] += "," + angles2[i] + "],";
            }
            else {

                if ((double) (i) == Double.parseDouble(values[36]))
                {
                    charts[6] += "[" + (i + 1);
                    charts[6] += "," + angles2[i] + "]";
                    charts[7] += "[" + (i + 1); // right stance time finishes here
                    charts[7] += "," + angles2[i] + "],"; // right pre swing time starts here
                }
                else {
                    // Slot 7 gets a comma after every entry except the last sample, so its final
                    // entry is followed directly by the closing bracket added after the loop.
                    charts[7] += "[" + (i + 1);
                    charts[7] += "," + angles2[i] + "]";

                    if (i != 99)
                        charts[7] += ",";
                }
            }
            charts[8] += "[" + (i + 1); //Right trunk x vs y
            charts[8] += "," + accY2[i] ;
            charts[8] += "," + accX2[i] + "]";
            if (i != 99)
                charts[8] += ",";
        }
        // Each list opened with "[" is closed here after the loop, so a phase that received no
        // samples becomes "[]".
        charts[0] += "]"; // Left Loading response
        charts[1] += "]"; // Left stance time
        charts[2] += "]"; // Left pre swing time
        charts[3] += "]"; // Left swing time
        charts[4] += "]"; // Left terminal contact
        charts[5] += "]"; // Left trunk x vs y
        charts[6] += "]"; // Right stance time
        charts[7] += "]"; // Right pre swing time
        charts[8] += "]"; // Right trunk x vs y
        // Slots 9 and 10 are three-point polylines from scalar pairs; both contain the point
        // (values[49], values[50]), so the two lines join there.
        charts[9] = "[[" + values[45] + "," + values[46] + "],"; // Left gait cycle time
        charts[9] += "[" + values[47] + "," + values[48] + "],"; // Left Acceleration
        charts[9] += "[" + values[49] + "," + values[50] + "]]"; // Left Max Knee Ang and KneeY

        charts[10] = "[[" + values[49] + "," + values[50] + "],"; // Left Max Knee Ang and KneeY
        charts[10] += "[" + values[51] + "," + values[52] + "]," ; // Right Acceleration
        charts[10] += "[" + values[53] + "," + values[54] + "]]"; // Right Max Knee Ang and Y

        // Slot 11 is a vertical segment at x = values[63], running from y = values[62] to y =
        // values[61].
        charts[11] = "[[" + values[63] + "," + values[62] + "],"; // Mean ML left
        charts[11] += "[" + values[63] + "," + values[61] + "]]"; // Mean AP left

        // Slots 12 and 13 draw small chevrons at the two ends of that segment. Their outer points
        // sit 0.5 left and right on x, 0.1 above the values[62] end and 0.1 below the values[61]
        // end. With values[63]="3.00" and values[62]="2.00", slot 12 becomes
        // [[2.5,2.1],[3.00,2.00],[3.5,2.1]]; offset points come from double arithmetic and are not
        // rounded to two decimals.
        charts[12] = "[[" + (Double.parseDouble(values[63])-0.5) + "," + (Double.parseDouble(values[62]) + 0.1) + "],"; // STD ML left
        charts[12] += "[" + values[63] + "," + values[62] + "],"; //mean + STD
        charts[12] += "[" + (Double.parseDouble(values[63])+0.5) + "," + (Double.parseDouble(values[62]) + 0.1) + "]]"; // mean + STD last

        charts[13] = "[[" + (Double.parseDouble(values[63])-0.5) + "," + (Double.parseDouble(values[61]) - 0.1) + "],"; // STD AP left
        charts[13] += "[" + values[63] + "," + values[61] + "],"; //mean - STD
        charts[13] += "[" + (Double.parseDouble(values[63])+0.5) + "," + (Double.parseDouble(values[61]) - 0.1) + "]]"; // mean -STD last

        // Slots 14 to 16 repeat the segment-and-chevron pattern of slots 11 to 13, with x =
        // values[60] and ends at values[59] and values[58].
        charts[14] = "[[" + values[60] + "," + values[59] + "],"; // max deviation region left
        charts[14] += "[" + values[60] + "," + values[58] + "]]";

        charts[15] = "[[" + (Double.parseDouble(values[60])-0.5) + "," + (Double.parseDouble(values[59]) + 0.1) + "],"; // STD ML left
        charts[15] += "[" + values[60] + "," + values[59] + "],"; //mean + STD
        charts[15] += "[" + (Double.parseDouble(values[60])+0.5) + "," + (Double.parseDouble(values[59]) + 0.1) + "]]"; // mean + STD last

        charts[16] = "[[" + (Double.parseDouble(values[60])-0.5) + "," + (Double.parseDouble(values[58]) - 0.1) + "],"; // STD AP left
        charts[16] += "[" + values[60] + "," + values[58] + "],"; //mean - STD
        charts[16] += "[" + (Double.parseDouble(values[60])+0.5) + "," + (Double.parseDouble(values[58]) - 0.1) + "]]"; // mean -STD last

        // Slots 17-19 append m/s² to values[48], values[52] and values[55]; slots 20-21 append %
        // to values[57] and values[56]; slots 22-25 copy values 65, 64, 67 and 66 as they are.
        charts[17] = values[48] + " m/s²";
        charts[18] = values[52] + " m/s²";
        charts[19] = values[55] + " m/s²";
        charts[20] = values[57] + " %";
        charts[21] = values[56] + " %";
        charts[22] = values[65];
        charts[23] = values[64];
        charts[24] = values[67];
        charts[25] = values[66];

        return charts;
    }

    /**
     * Produces 26 angle-chart entries: slots 0-14 are 100-sample point lists of six measured
     * series and three fixed reference curves, and slots 15-25 are degree texts. The series at
     * values[76], [77], [81], [82], [86] and [87] must each hold at least 100 items after their
     * brackets are stripped.
     */
    private String[] buildAngleCharts(String[] values) {
        String[] charts = new String[26];
        String temp = values[76];
        String vars = values[77];

        String temp2 = values[81];
        String vars2 = values[82];

        String temp3 = values[86];
        String vars3 = values[87];

        temp = temp.substring(1,temp.length() - 1);
        vars = vars.substring(1,vars.length() - 1);

        temp2 = temp2.substring(1,temp2.length() - 1);
        vars2 = vars2.substring(1,vars2.length() - 1);

        temp3 = temp3.substring(1,temp3.length() - 1);
        vars3 = vars3.substring(1,vars3.length() - 1);

        String[] leftHip = temp.split(",");
        String[] leftKneeAngle = vars.split(",");

        String[] leftAnkleDorsi = temp2.split(",");
        String[] leftAnklePronoSup = vars2.split(",");

        String[] leftElbow = temp3.split(",");
        String[] leftShoulderAngles = vars3.split(",");

        // Fixed reference curves, 100 samples per gait cycle
        double leftKneeRef[] = {
                -0.0439, -0.0686, -0.1010, -0.1423, -0.1935, -0.2551, -0.3268, -0.4069, -0.4924, -0.5794, -0.6628, -0.7382,
                -0.8013, -0.8495, -0.8815, -0.8971, -0.8974, -0.8838, -0.8582, -0.8225, -0.7781, -0.7261, -0.6671, -0.6019,
                -0.5313, -0.4562, -0.3778, -0.2977, -0.2175, -0.1391, -0.0644, 0.0049, 0.0673, 0.1217, 0.1677, 0.2053, 0.2349,
                0.2573, 0.2738, 0.2859, 0.2953, 0.3039, 0.3135, 0.3251, 0.3391, 0.3554, 0.3727, 0.3892, 0.4026, 0.4105,
                0.4106, 0.4010, 0.3809, 0.3501, 0.3089, 0.2585, 0.2004, 0.1368, 0.0706, 0.0048, -0.0572, -0.1123, -0.1575,
                -0.1906, -0.2100, -0.2155, -0.2080, -0.1893, -0.1620, -0.1292, -0.0934, -0.0564, -0.0195, 0.0171, 0.0532,
                0.0891, 0.1253, 0.1618, 0.1988, 0.2363, 0.2736, 0.3103, 0.3453, 0.3777, 0.4063, 0.4304, 0.4494, 0.4633, 0.4729,
                0.4790, 0.4830, 0.4863, 0.4901, 0.4951, 0.5014, 0.5082, 0.5145, 0.5184, 0.5178, 0.5067
        };

        // The reference curves reach slots 2, 7 and 12 through the string form of double, e.g.
        // -0.0439 prints as "-0.0439", so they are not padded to two decimals like the formatted
        // values.
        double leftHipRef[] = {
                0.1528, 0.3542, 0.6036, 0.8965, 1.2262, 1.5839, 1.9592, 2.3400, 2.7132, 3.0653, 3.3827, 3.6530, 3.8658, 4.0139,
                4.0932, 4.1025, 4.0441, 3.9224, 3.7439, 3.5175, 3.2519, 2.9559, 2.6385, 2.3080, 1.9721, 1.6374, 1.3102, 0.9961,
                0.6998, 0.4258, 0.1780, -0.0404, -0.2267, -0.3791, -0.4957, -0.5765, -0.6225, -0.6353, -0.6176, -0.5735, -0.5082,
                -0.4284, -0.3424, -0.2591, -0.1890, -0.1423, -0.1287, -0.1568, -0.2331, -0.3618, -0.5446, -0.7816, -1.0661,
                -1.3905, -1.7444, -2.1155, -2.4902, -2.8538, -3.1918, -3.4906, -3.7381, -3.9239, -4.0421, -4.0892, -4.0651,
                -3.9728, -3.8182, -3.6086, -3.3529, -3.0624, -2.7468, -2.4156, -2.0774, -1.7399, -1.4096, -1.0919, -0.7919,
                -0.5132, -0.2592, -0.0331, 0.1631, 0.3269, 0.4571, 0.5525, 0.6125, 0.6379, 0.6302, 0.5921, 0.5275, 0.4417,
                0.3412, 0.2340, 0.1287, 0.0349, -0.0377, -0.0794, -0.0812, -0.0353, 0.0640, 0.2193
        };

        double leftAnkleRef[] = {
                3.7236, 3.8100, 3.8439, 3.8316, 3.7818, 3.7049, 3.6124, 3.5164, 3.4279, 3.3565, 3.3096, 3.2917, 3.3036, 3.3428,
                3.4040, 3.4801, 3.5622, 3.6410, 3.7073, 3.7529, 3.7713, 3.7567, 3.7065, 3.6188, 3.4935, 3.3315, 3.1339, 2.9033,
                2.6418, 2.3519, 2.0360, 1.6960, 1.3339, 0.9511, 0.5483, 0.1270, -0.3113, -0.7644, -1.2289, -1.6999, -2.1709,
                -2.6338, -3.0795, -3.4983, -3.8806, -4.2176, -4.5023, -4.7301, -4.8987, -5.0085, -5.0623, -5.0641, -5.0227,
                -4.9468, -4.8459, -4.7300, -4.6086, -4.4905, -4.3833, -4.2918, -4.2185, -4.1635, -4.1236, -4.0940, -4.0691,
                -4.0422, -4.0072, -3.9585, -3.8915, -3.8039, -3.6943, -3.5626, -3.4098, -3.2372, -3.0462, -2.8381, -2.6129,
                -2.3705, -2.1094, -1.8277, -1.5234, -1.1940, -0.8380, -0.4546, -0.0435, 0.3937, 0.8539, 1.3329, 1.8248, 2.3225,
                2.8175, 3.3009, 3.7633, 4.1952, 4.5878, 4.9336, 5.2263, 5.4616, 5.6372, 5.7478
        };

        // Slots 0-14 start as an open bracket; slots 15-25 are assigned as text after the loop.
        charts[0] = "[";
        charts[1] = "[";
        charts[2] = "[";
        charts[3] = "[";
        charts[4] = "[";
        charts[5] = "[";
        charts[6] = "[";
        charts[7] = "[";
        charts[8] = "[";
        charts[9] = "[";
        charts[10] = "[";
        charts[11] = "[";
        charts[12] = "[";
        charts[13] = "[";
        charts[14] = "[";
        for (int i = 0; i < 100; i++) {
            // Charts 0/1, 5/6 and 10/11 are split at the sample given by values[36]
            if ((double) (i) < Double.parseDouble(values[36]))
            {
                charts[0] += "[" + (i + 1);
                charts[0] += "," + leftHip[i] + "],";
                charts[5] += "[" + (i + 1);
                charts[5] += "," + leftAnkleDorsi[i] + "],";
                charts[10] += "[" + (i + 1);
                charts[10] += "," + leftElbow[i] + "],";
            }
            else {
                // At i equal to values[36] the sample goes into both halves, as in the right split
                // of buildGaitCharts. With values[36]="60.00", slots 0, 5 and 10 hold samples
                // 1-61, and slots 1, 6 and 11 hold samples 61-100.
                if ((double) (i) == Double.parseDouble(values[36]))
                {
                    charts[0] += "[" + (i + 1);
                    charts[0] += "," + leftHip[i] + "]";
                    charts[1] += "[" + (i + 1);
                    charts[1] += "," + leftHip[i] + "],";
                    charts[5] += "[" + (i + 1);
                    charts[5] += "," + leftAnkleDorsi[i] + "]";
                    charts[6] += "[" + (i + 1);
                    charts[6] += "," + leftAnkleDorsi[i] + "],";
                    charts[10] += "[" + (i + 1);
                    charts[10] += "," + leftElbow[i] + "]";
                    charts[11] += "[" + (i + 1);
                    charts[11] += "," + leftElbow[i] + "],";
                }
                else {
                    charts[1] += "[" + (i + 1);
                    charts[1] += "," + leftHip[i] + "]";
                    charts[6] += "[" + (i + 1);
                    charts[6] += "," + leftAnkleDorsi[i] + "]";
                    charts[11] += "[" + (i + 1);
                    charts[11] += "," + leftElbow[i] + "]";
                    if (i != 99)
                    {
                        charts[1] += ",";
                        charts[6] += ",";
                        charts[11] += ",";
                    }
                }
            }

            // Slots 3, 4, 8, 9, 13 and 14 take whole measured series, and slots 2, 7 and 12 the
            // reference curves.
            charts[3] += "[" + (i + 1);
            charts[3] += "," + leftHip[i] + "]";

            charts[4] += "[" + (i + 1);
            charts[4] += "," + leftKneeAngle[i] + "]";

            charts[2] += "[" + (i + 1);
            charts[2] += "," + leftKneeRef[i] + "]";

            charts[8] += "[" + (i + 1);
            charts[8] += "," + leftAnkleDorsi[i] + "]";

            charts[9] += "[" + (i + 1);
            charts[9] += "," + leftAnklePronoSup[i] + "]";

            charts[7] += "[" + (i + 1);
            charts[7] += "," + leftHipRef[i] + "]";

            charts[13] += "[" + (i + 1);
            charts[13] += "," + leftElbow[i] + "]";

            charts[14] += "[" + (i + 1);
            charts[14] += "," + leftShoulderAngles[i] + "]";

            charts[12] += "[" + (i + 1);
            charts[12] += "," + leftAnkleRef[i] + "]";

            // One comma check serves all nine full-length lists, since each gains exactly one
            // entry per sample.
            if (i != 99)
            {
                charts[3] += ",";
                charts[4] += ",";
                charts[2] += ",";
                charts[8] += ",";
                charts[9] += ",";
                charts[7] += ",";
                charts[13] += ",";
                charts[14] += ",";
                charts[12] += ",";
            }
        }

        // Closes slots 0-14; a half that got no samples, such as slots 1, 6 and 11 when values[36]
        // is 100 or more, ends up as "[]".
        charts[0] += "]";
        charts[1] += "]";
        charts[2] += "]";
        charts[3] += "]";
        charts[4] += "]";
        charts[5] += "]";
        charts[6] += "]";
        charts[7] += "]";
        charts[8] += "]";
        charts[9] += "]";
        charts[10] += "]";
        charts[11] += "]";
        charts[12] += "]";
        charts[13] += "]";
        charts[14] += "]";

        // Appends ° to values 71-75, 78-80 and 83-85. Within each group the slot order swaps two
        // neighbours, e.g. slot 17 takes values[74] and slot 18 takes values[73].
        charts[15] = values[71] + "°";
        charts[16] = values[72] + "°";
        charts[17] = values[74] + "°";
        charts[18] = values[73] + "°";
        charts[19] = values[75] + "°";
        charts[20] = values[79] + "°";
        charts[21] = values[78] + "°";
        charts[22] = values[80] + "°";
        charts[23] = values[84] + "°";
        charts[24] = values[83] + "°";
        charts[25] = values[85] + "°";

        return charts;
    }

    /**
     * Unit column, row-aligned with labels: rows 0, 10, 15 and 20 carry the localized unit header,
     * rows 18-19 hold "..." and row 21 has no unit. It is public, but like the other builders it
     * reads context, which the constructors set first.
     */
    public String[] buildUnits() {
        return new String[]{ context.getResources().getString(R.string.unit), "m/min",
                "strides/min", "m", "%", "s", "%", "%", "%", "%",
                context.getResources().getString(R.string.unit),
                "m", "s", "%", "%",
                context.getResources().getString(R.string.unit),
                "%", "m/s²", "...", "...",
                context.getResources().getString(R.string.unit),
                "", "m/s²"};
    }


}
