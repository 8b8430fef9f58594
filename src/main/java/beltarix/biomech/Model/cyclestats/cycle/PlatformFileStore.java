/*
 * Writes step frames, each holding 48 by 48 grids with bounding rectangles, to a key = value and
 * tab-separated text file in the dynamic directory. It also parses that format, or a simpler
 * static one, back into Component objects. Parsing fills the instance's 48 by 48 matrix cell by
 * cell, and each rectangle line copies it into a new Component and then clears it, so the matrix
 * is scratch space between rectangle lines. Parsed groups go to CycleStatistics (dynamic) or
 * TrajectoryAnalyzer (static), and the outcome is posted to a Handler as code 17 or 18. The output
 * stream, writer, file and rectangle list are static, so every instance and call shares them.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import app.device.Chunk;
import app.device.Bounds;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.acquisition.CycleStatistics;
import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;
import beltarix.biomech.R;
import beltarix.biomech.Utility.StorageDirectories;

public class PlatformFileStore
{
    //regions of the scanned carpet.
    public static Vector<Bounds> rectangles = new Vector<>();
    /**
     * Subfolders passed to StorageDirectories.ensureDirectory: writes and dynamic reads use the
     * first, static reads the second.
     */
    static String dynamicDirectory = "/PlatformDynamic";
    static String staticDirectory = "/Platform";
    /*used to write to file*/
    private static FileOutputStream fileOutput;
    private static OutputStreamWriter writer;
    private static File currentFile;
    /**
     * The what field the read methods post: 17 when the analysis returns true, 18 otherwise.
     */
    final int successCode = 17, failureCode = 18;
    private final String logTag = "MOD_FILE";
    /**
     * Components of the group being parsed; readDynamicFile swaps in a fresh vector each time it
     * closes a group into frames.
     */
    public Vector<Component> steps = new Vector<Component>();
    /**
     * Finished dynamic groups, one Component per Me._msStepTime block; nothing here resets it, so
     * a second readDynamicFile on the same instance appends to the earlier frames.
     */
    Vector<Component> frames = new Vector<Component>();
    private String fileName = "PlatformStatic_test_file02.txt";
    /**
     * Scratch 48 by 48 grid filled by the parsers; coordinates come straight from the file, so a
     * value outside 0 to 47 throws ArrayIndexOutOfBoundsException.
     */
    private double[][] matrix;

    Context context;

    /**
     * Allocates and zeroes the grid, logs the file name and stores it for the read methods to
     * open.
     */
    public PlatformFileStore(Context context, String file)
    {
        super();
        matrix = new double[48][48];

        Log.e(logTag, file);
        this.context = context;

        clearMatrix();
        fileName = file;
    }

    /**
     * Same as the other constructor except that the file name is not logged.
     */
    public PlatformFileStore(Context context, String file, boolean ignoreInit)
    {
        super();
        matrix = new double[48][48];

        this.context = context;
        fileName = file;
        clearMatrix();
    }

    /**
     * Creates the file in the dynamic directory and stores the stream and writer in the static
     * fields that writeDynamicFile writes through; FileOutputStream truncates an existing file of
     * that name. Returns 1 on success and 0 if the file cannot be opened.
     */
    private static int openOutput(String s)
    {
        boolean open = true;

        StorageDirectories storage = new StorageDirectories();
        File outputDir = storage.ensureDirectory( dynamicDirectory );

        try
        {
            currentFile = new File(outputDir, s);
            fileOutput = new FileOutputStream(outputDir + "/" + s);
            writer = new OutputStreamWriter(fileOutput);
        }
        catch (FileNotFoundException e)
        {
            open = false;
        }
        return (open ? 1 : 0);
    }

    /**
     * Returns a new 48 by 48 transpose; the input must be at least 48 by 48 or indexing throws.
     */
    public static double[][] transpose(double[][] m)
    {
        double[][] temp = new double[48][48];
        for (int i = 0; i < 48; i++)
            for (int j = 0; j < 48; j++)
                temp[i][j] = m[j][i];
        return temp;
    }

    /**
     * Copies the top-left 48 by 48 block into a new array, so a Component keeps its values after
     * clearMatrix zeroes the source.
     */
    public static double[][] copyMatrix(double[][] m)
    {
        double[][] temp = new double[48][48];
        for (int i = 0; i < 48; i++)
            for (int j = 0; j < 48; j++)
                temp[i][j] = m[i][j];
        return temp;
    }

    private void clearMatrix()
    {
        for (int i = 0; i < 48; i++)
            for (int j = 0; j < 48; j++)
                matrix[i][j] = 0;
    }

    /**
     * Transposes the top-left rows by columns block into a new columns by rows array; for rows 2
     * and columns 3 the result is 3 by 2 and m[1][2] lands in temp[2][1].
     */
    public static double[][] transposeSubmatrix(double[][] m, int rows, int columns)
    {
        double[][] temp = new double[columns][rows];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < columns; j++)
                temp[j][i] = m[i][j];
        return temp;
    }

    /**
     * Takes its size from m and m's first row; for the square 48 by 48 grid the result keeps that
     * size, so clearMatrix and later cell writes still fit.
     */
    private double[][] transposeCopy(double[][] m)
    {
        int rows = m.length;
        int columns = m[0].length;

        double[][] temp = new double[columns][rows];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < columns; j++)
                temp[j][i] = m[i][j];
        return temp;
    }

    /*splits a string on the "\t" and returns the second field*/
    private String secondField(String text)
    {
        // Throws ArrayIndexOutOfBoundsException if the text has no tab, so only key-tab-value
        // lines may be passed.
        String[] splitted = text.split("\t");
        return splitted[1];
    }

    /**
     * Writes a header, then for each Chunk five key = value lines and, per child grid, its
     * positive cells and the matching links rectangle. Returns 0 if the file cannot be opened or a
     * write fails, otherwise 1. It goes through the static writer, so two calls must not overlap.
     */
    public static int writeDynamicFile(Vector<Chunk> elements, String filename, Context ctx, String time)
    {
        if (openOutput(filename) == 0) return 0;
        DecimalFormat precision;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();    //create to modify symbols in a DecimalFormat object
        symbols.setDecimalSeparator('.');    //set the decimal separator to a dot

        // At most two decimals with a dot in any locale, e.g. 12.5 stays 12.5 and 3.456 becomes
        // 3.46; readDynamicFile reads these back with Float.parseFloat.
        precision = new DecimalFormat("###.##", symbols);

        try
        {
            String text;

            Time n = new Time();
            n.setToNow();
            // Date, clock and the caller's time string are separated by spaces; readDynamicFile
            // takes the third space-separated token of this line.
            text = n.format("%Y.%m.%d %H.%M.%S") + " " + time + "\n";
            writer.write(text);

            for (int i = 0; i < elements.size(); i++)
            {
                // These key texts are what readDynamicFile matches with contains, so changing them
                // breaks parsing.
                text = "Me._msStepTime" + " = " + String.valueOf(elements.elementAt(i).width) + "\n";
                text += "Me._nStepFrames" + " = " + String.valueOf(elements.elementAt(i).height) + "\n";
                text += "Orientamento" + " = " + String.valueOf(elements.elementAt(i).visible) + "\n";
                text += "isDestro"+ " = " + String.valueOf(elements.elementAt(i).locked) + "\n";
                text += "Visualizza"+ " = " + String.valueOf(elements.elementAt(i).active) + "\n";
                writer.append(text);

                for (int j = 0; j < elements.elementAt(i).children.size(); j++)
                {
                    // Stays true until this child's first positive cell, so nBytes2 is written at
                    // most once and only for children with data.
                    boolean writeNBytes2 = true;
                    for (int k = 0; k < 48; k++)
                        for (int jj = 0; jj < 48; jj++)
                        {
                            double elem = elements.elementAt(i).children.elementAt(j).matrix[k][jj];
                            // Zero and negative cells are skipped; the reader restores them as
                            // zero from its cleared matrix.
                            if (elem > 0)
                            {
                                if (writeNBytes2)
                                {
                                    text = "nBytes2" + " = " + elements.elementAt(i).children.elementAt(j).index + "\n";
                                    writer.append(text);
                                }
                                writeNBytes2 = false;
                                text = "";
                                text += "\n";
                                // Each cell line is X-Y-V, row k, column jj and the formatted
                                // value, tab-separated.
                                text = "X-Y-V" + "\t";
                                text += String.valueOf( k );
                                text += "\t";
                                text += String.valueOf( jj );
                                text += "\t";
                                text += precision.format(elem);
                                text += "\n";
                                writer.append(text);
                            }
                        }
                    if (!writeNBytes2)        //se ho scritto almeno un nBytes2 significa che devo mettere anche i cordinate del rettangolo
                    {
                        text = "";
                        // The rectangle comes from links at the same index j, so links needs at
                        // least as many entries as children.
                        text = "L-T-R-B" + "\t";
                        text += String.valueOf( elements.elementAt(i).links.elementAt(j).left );
                        text += "\t";
                        text += String.valueOf( elements.elementAt(i).links.elementAt(j).top );
                        text += "\t";
                        text += String.valueOf( elements.elementAt(i).links.elementAt(j).right );
                        text += "\t";
                        text += String.valueOf( elements.elementAt(i).links.elementAt(j).bottom );
                        text += "\n";
                        writer.append(text);
                    }
                }
            }
        }
        catch (IOException e)
        {
            Log.e("ModFile","write_dynamic_file 1 "+e.toString());
            return 0;
        }

        try
        {
            // Closing the writer flushes its buffered characters into fileOutput.
            writer.close();
            fileOutput.flush();
            fileOutput.close();
            return 1;
        }
        catch (IOException e)
        {
            Log.e("MOdFile", "Error: " + e);
        }
        catch (Exception e)
        {
            Log.e("ModFile", "Error: " + e);
        }
        // Reached only when closing throws: the error is logged, the file reference dropped and 1
        // still returned.
        currentFile = null;
        return 1;
    }

    /**
     * Parses the dynamic file into frames of per-child Components, runs CycleStatistics and posts
     * 17 or 18. Cell and rectangle lines use the state set by the latest key lines, so each
     * block's keys must precede its data, as writeDynamicFile writes them.
     */
    public void readDynamicFile(Handler mHandler)
    {
        int state;
        // After a read error this holds whatever was read before it.
        String text = readFileText(fileName, dynamicDirectory);
        steps = new Vector<Component>();
        rectangles = new Vector<Bounds>();
        // Cleared first so a header without a third token leaves no stale value.
        WifiConnector.lastUrl = "";

        String[] splitted = text.split("\n");
        int initIndex = 1;
        // A first line without msStep is the writer's header, whose third token, the caller's time
        // string, is formatted through duration_format; otherwise the first line is parsed as
        // data.
        if (!splitted[0].contains("msStep"))
        {
            String[] tokens = splitted[0].split(" ");
            if (tokens.length > 2)
            {
                WifiConnector.lastUrl = context.getString( R.string.duration_format, tokens[2] );
            }
        }
        else
        { //start from beginning
            initIndex = 0;
        }

        int timeStep = 0, nFrames = 0;
        boolean orientation = false;
        boolean leftFoot = false;
        boolean isVisible = false;
        int nBytes2 = 0;
        for (int i = initIndex; i < splitted.length; i++)
        {
            String line = splitted[i];
            if (line.contains("Me._msStepTime"))
            {
                // A new block closes the previous one into frames; i > 1 skips this for the first
                // block, which sits at index 0 or 1 depending on the header.
                if (i > 1)
                {
                    Component tmp;
                    tmp = new Component(timeStep, nFrames, orientation, steps, rectangles, isVisible, leftFoot);
                    frames.add(tmp);
                    steps = new Vector<Component>();
                    rectangles = new Vector<Bounds>();
                }
                // Values follow " = " exactly as the writer emits it.
                timeStep = Integer.parseInt(line.split(" = ")[1]);
            }
            if (line.contains("Me._nStepFrames")) nFrames = Integer.parseInt(line.split(" = ")[1]);
            if (line.contains("Orientamento"))
            {
                // Any value other than the exact text false counts as true.
                if (String.valueOf(line.split(" = ")[1]).equals("false"))
                    orientation = false;
                else	orientation = true;
            }
            if (line.contains("isDestro"))
            {
                // Here the whole line is searched, so leftFoot is false only when it contains
                // false.
                if(line.contains("false")) leftFoot = false;
                else leftFoot = true;
            }
            if (line.contains("Visualizza"))
            {
                if(line.contains("false")) isVisible = false;
                else isVisible = true;
            }
            // Kept until the next nBytes2 line and handed to the Component built at the rectangle
            // line.
            if (line.contains("nBytes2")) nBytes2 = Integer.parseInt(line.split(" = ")[1]);
            if (line.contains("X-Y-V"))
            {
                String[] s = splitTabs(line);
                int xPosition, yPosition;
                // With orientation true the two coordinates swap, so X-Y-V 3 7 v stores v at
                // matrix[7][3].
                if (orientation) {
                    xPosition = Integer.parseInt(s[2]);
                    yPosition = Integer.parseInt(s[1]);
                }
                else	{
                    xPosition = Integer.parseInt(s[1]);
                    yPosition = Integer.parseInt(s[2]);
                }
                float level = Float.parseFloat(s[3]);
                matrix[xPosition][yPosition] = level;
            }
            // Among the lines the writer emits, only L-T-R-B contains a capital L, so this closes
            // one child grid.
            if (line.contains("L"))
            {
                String[] s = splitTabs(line);
                int l = Integer.parseInt(s[1]);
                int t = Integer.parseInt(s[2]);
                int r = Integer.parseInt(s[3]);
                int b = Integer.parseInt(s[4]);

                // The fields are then read in right, bottom, left, top order (s[3], s[4], s[1],
                // s[2] become l, t, r, b), and the filled grid is transposed before copying.
                if (orientation)
                {
                    l = Integer.parseInt(s[3]);
                    t = Integer.parseInt(s[4]);
                    r = Integer.parseInt(s[1]);
                    b = Integer.parseInt(s[2]);
                    matrix = transposeCopy(matrix);
                }
                //create Component and clear matrix
                Bounds temporaryRect = new Bounds(l, t, r, b);
                rectangles.add(temporaryRect);
                // Copied so that clearMatrix can zero the grid for the next child.
                double[][] temporaryMatrix_B = copyMatrix(matrix);
                Component step = new Component(temporaryMatrix_B, nBytes2);
                steps.add(step);
                clearMatrix();
                // No later Me._msStepTime line closes the final block, so it is added here when
                // the rectangle is the file's last line.
                if (i == splitted.length - 1)// add last cycle's single
                {
                    Component tmp = new Component(timeStep, nFrames, orientation, steps, rectangles, isVisible, leftFoot);
                    frames.add(tmp);
                }
            }
        }

        // rectangles now holds the last block's bounds, since it is replaced at each block
        // boundary but not after the final one.
        CycleStatistics report = new CycleStatistics(this.context, frames, rectangles );

        state = ( report.analyze() ? successCode : failureCode);
        // The message's what field is the result code; both args are 1.
        mHandler.obtainMessage( state, 1, 1, "" ).sendToTarget();
    }

    /**
     * Reads in a static carpet file and test it using the trajectory analyzer.
     * @see TrajectoryAnalyzer
     * @param mHandler : used to update UI with results
     */

    public void readStaticFile(Handler mHandler)
    {
        int state;
        // Static files come from the Platform directory; the header's third space-separated token
        // goes to WifiConnector.lastResponse unchanged.
        String text = readFileText(fileName, staticDirectory);
        steps = new Vector<Component>();
        PlatformFileStore.rectangles = new Vector<Bounds>();
        WifiConnector.lastResponse = "";
        String[] splitted = text.split("\n");
        String line;
        String[] s;
        String[] tokens = splitted[0].split(" ");
        int left = 0, top = 0, right = 0, bottom;
        if (tokens.length > 2)
        {
            WifiConnector.lastResponse = tokens[2];
        }
        // Parsing starts after the header. Lines without L, T, R or B are x, y and value cells; L,
        // T and R set one edge from their second field, and B closes the group, so B must come
        // last and a missing edge keeps the previous group's value.
        for (int i = 1; i < splitted.length; i++)
        {
            line = splitted[i];
            if (  !line.contains("L") && !line.contains("T") && !line.contains("R") && !line.contains("B") )
            {
                s = splitTabs(line);
                int xPos = Integer.valueOf(s[0]);//0-47
                int yPos = Integer.valueOf(s[1]);
                float datum = Float.valueOf(s[2]);
                matrix[xPos][yPos] = datum;
            }

            if (line.contains("L")) left = Integer.valueOf(secondField(line));
            if (line.contains("T")) top = Integer.valueOf(secondField(line));
            if (line.contains("R")) right = Integer.valueOf(secondField(line));
            if (line.contains("B"))    //new Component and clear matrix
            {
                bottom = Integer.valueOf(secondField(line));
                Bounds temporaryRect = new Bounds(left, top, right, bottom); //L-T-R-B
                rectangles.add(temporaryRect);
                // normalize and validate act on the object already added, so the list holds the
                // adjusted bounds.
                temporaryRect.normalize();
                temporaryRect.validate();
                double[][] temporaryMatrix_B = copyMatrix(matrix);
                // Static Components get fixed 48 by 48 dimensions in place of an nBytes2 value.
                Component step = new Component(temporaryMatrix_B, 48, 48);
                steps.add(step);
                clearMatrix();
            }
        }
        Log.e( logTag, "READ_MATRIX_DONE" );
        int nSteps = steps.size();

        TrajectoryAnalyzer analyzer = new TrajectoryAnalyzer(steps, nSteps, rectangles );
        state = ( analyzer.process() ? successCode : failureCode);

        mHandler.obtainMessage( state, 1, 1, "" ).sendToTarget();
    }


    /**
     * Reads a text file given path and name
     * @param filename: name of file to open
     * @param subfolder: named directory to open within
     * @return the contents of the file as a String
     */
    public String readFileText(String filename, String subfolder)
    {
        // Each line is rejoined with a newline, so the callers' split sees the original lines, and
        // split drops trailing empty strings.
        StringBuilder strBuild = new StringBuilder();

        BufferedReader reader = null;

        StorageDirectories storage = new StorageDirectories();

        File outputDir = storage.ensureDirectory(subfolder);

        try
        {
            reader = new BufferedReader(new FileReader(outputDir + "/" + filename));

            String buffer;
            while ((buffer = reader.readLine()) != null)
            {
                strBuild.append(buffer).append("\n");
            }
            reader.close();
        }
        catch (IOException e)
        {
            // Errors are only logged, so callers get whatever was read, possibly nothing.
            Log.e( logTag,"openAndReadFile() " + e.toString() );
        }
        return strBuild.toString();
    }

    /**
     * Tabs separate the fields in both file formats.
     */
    public String[] splitTabs( String input )
    {
        return input.split("\t");
    }
}
