/*
 * Parses a tab-separated raw file of per-sample value matrices, lays every sample onto one shared
 * timeline grid held in static fields of SharedState, and then derives steps and their timing,
 * length and load figures from that grid. configure is the entry point: it stores the file
 * location and options, calls readRawFile, and runs the chain in runCalculations only when the
 * read returns true. In that chain findStepsFromTotalMatrix, defineLeftRightFromTotalMatrix,
 * findStepMarginFromRawMatrix, calculateStepParameters and calculateGlobalParameters each read
 * what the stage before wrote into SharedState. Grid dimensions and the Ts and Ve scale factors
 * are instance fields that the file header may replace, and the grid-building and measuring stages
 * use them. Each stage catches its own exceptions, logs them and returns false.
 */
package app.device;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;

import app.device.model.Cluster;
import app.device.model.Box;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class TapisCalculator
{

    /**
     * Folder of the raw file; readRawFile opens directory + "/" + fileName, so configure must set
     * both before the read.
     */
    private File directory;

    /**
     * Compile-time switch for the five diagnostic text files. While it is false,
     * createAcquisitionFiles is never called and every write and close is skipped, so the writer
     * fields stay null.
     */
    private static final Boolean  debugOutput = false;
    /**
     * Diagnostic outputs, all opened by createAcquisitionFiles: 2 gets the averaged grid rows, 3
     * the per-cell contribution counts, 4 each sample's bounding box, 5 each sample's centroid and
     * 6 each sample's full matrix.
     */
    private File file2;
    private OutputStreamWriter outputStreamWriter2;
    private FileOutputStream fileOutputStream2;
    private File file3;
    private OutputStreamWriter outputStreamWriter3;
    private FileOutputStream fileOutputStream3;
    private File file4;
    private OutputStreamWriter outputStreamWriter4;
    private FileOutputStream fileOutputStream4;
    private File file5;
    private OutputStreamWriter outputStreamWriter5;
    private FileOutputStream fileOutputStream5;
    private File file6;
    private OutputStreamWriter outputStreamWriter6;
    private FileOutputStream fileOutputStream6;

    private String fileName;

    public boolean active=true;
    /**
     * Grid size in cells: the first index of every grid runs over map_width, and the second index
     * of the per-sample matrices runs over map_height. A version 2 header overwrites both, while a
     * version 1 file keeps whatever the instance already holds, 48 by 48 on a fresh one.
     */
    private int map_width=48;
    private int map_height=48;
    /**
     * Scale factors read from a version 2 header. Ts turns column differences into step length and
     * travelled distance into column shifts, and the product Ts * Ve scales value sums into
     * timeSeries, contact area and per-sample load.
     */
    private float Ts = 1.5f;
    private float Ve = 1.0f;
    /**
     * Number of entries in states; addState searches only the first state_Number entries, so it
     * must be reset together with states.
     */
    private int state_Number=0;
    /**
     * When true, readRawFile replaces outlying weight levels with the most frequent one and
     * recomputes every sample's start column before the grids are rebuilt.
     */
    private boolean selectCrossOver=true;
    /**
     * Distinct weight levels seen so far, each with how often it occurred; filled only through
     * addState.
     */
    private Vector<StepState> states;
    Handler handler;
    /**
     * Used only to locate the storage folder for the diagnostic files.
     */
    private Context context;

    /* Identify the two Support Border Frame
     * */
    private Box[] findBorderFrames(double[][][] Timeline_Matrix, int frame, Box frame_Limit, int start_Step_Index, int end_Step_Index, int margin)
    {
        // Each box starts with its minimum at the grid size and its maximum at 0, given the (minX,
        // minY, maxX, maxY) order this class passes to Box. The first positive cell assigned to a
        // box therefore sets all four limits, and a box that receives no cell stays inverted.
        Box []boxes=new Box[2];
        boxes[0] = new Box(map_width, map_height, 0,0);
        boxes[1] = new Box( map_width, map_height, 0,0);

        try
        {
            // j is scanned upward, and a positive cell goes to the first box while its j is less
            // than margin past the last j that joined that box. Because j only grows and the mark
            // moves only with the first box, every later cell lands in the second box once one is
            // that far away. Example with margin 10 and positive j 5–12, then 23–25: 5–12 fill box
            // 0 with the mark at 12, and 23 is not below 22, so 23–25 form box 1. A second run
            // starting at 20 would have joined box 0.
            int border_1_Position=frame_Limit.minY;
            for (int j = frame_Limit.minY; j <= frame_Limit.maxY ; j++)
            {
                for(int k = frame_Limit.minX ; k <= frame_Limit.maxX ; k++)
                {
                    // Cells are addressed [frame][k][j], so k is the first matrix index and feeds
                    // minX/maxX, and j the second and feeds minY/maxY.
                    if((Timeline_Matrix[frame][k][j]>0))
                    {
                        if(j<(border_1_Position+margin))
                        {
                           if(k<boxes[0].minX)
                            {
                                boxes[0].minX=k;
                            }

                            if(j<boxes[0].minY)
                            {
                                boxes[0].minY=j;
                            }

                            if(k>boxes[0].maxX)
                            {
                                boxes[0].maxX=k;
                            }

                            if(j>boxes[0].maxY)
                            {
                                boxes[0].maxY=j;
                            }

                            border_1_Position=j;


                        }
                        else
                        {
                            if(k<boxes[1].minX)
                            {
                                boxes[1].minX=k;
                            }

                            if(j<boxes[1].minY)
                            {
                               boxes[1].minY=j;
                            }

                            if(k>boxes[1].maxX)
                            {
                                boxes[1].maxX=k;
                            }

                            if(j>boxes[1].maxY)
                            {
                                boxes[1].maxY=j;
                            }
                        }

                    }

                }
            }
        }catch (Exception e)
        {
            // Any exception, such as limits reaching outside the frame's arrays, replaces both
            // results with Box(0,0,0,0) rather than returning partly filled boxes.
            Log.e("TapisCalculation","Crash inside Calculate_Real_Border_Frame : "+e);
            boxes[0] = new Box( 0,0,0,0);
            boxes[1] = new Box( 0,0,0,0);
        }
        return  boxes;
    }




    /**
     Append a level to the states vector, or increase the appearance counter
     of the state that already has this level
     */
    private void addState(float level)
    {
        StepState state;
        //first state, always insert
        if(state_Number==0)
        {
            state = new StepState();
        }
        else {

            //look for state appearance
        boolean flag=false;
            // Levels are matched with exact float equality, so 5.0 and 5.0001 stay separate
            // entries. Example: addState(5), addState(5), addState(7) leaves [5 seen twice, 7 seen
            // once] and state_Number 2.
            for(int i=0;i<state_Number;i++)
            {
                //state is already exist
                if(states.elementAt(i).level==level)
                {
                    //append to state
                    states.elementAt(i).occurrences++;
                    flag=true;
                }
            }
            //stop
            if(flag)
            {
                return;
            }
            //new state, add to state_Number counter
            state = new StepState();
        }

        state.level = level;
        state.occurrences = 1;
        //add level to vector
        states.add(state);
        // The search above is bounded by this counter, not by states.size(), so the counter has to
        // grow with each append.
        state_Number=state_Number+1;
    }

    /***
     Open debug output files
     */
    private int createAcquisitionFiles(File directory2, String stm_File, char type)
    {
        //open output debug file
        try
        {
            // The files go into the storage folder that AppStorage returns for this subpath, not
            // into directory2. Each of the five names is the raw file's name behind its own
            // prefix.
            File dir = new AppStorage(context).getStorageDir("/TestTapirulana");
            String file_name="Test_Ricostruita_"+stm_File;

            file_name.replace("TestTapirulana","");
            file2 = new File(dir, file_name);
            // The stream is opened on the same path as file2, dir joined to the name with a slash,
            // so an existing file of that name is overwritten.
            fileOutputStream2 = new FileOutputStream (dir+"/"+file_name);
            outputStreamWriter2 = new OutputStreamWriter(fileOutputStream2);



            file_name="Test_Occorrenze_"+stm_File;
            file_name.replace("TestTapirulana","");
            file3 = new File(dir, file_name);
            fileOutputStream3 = new FileOutputStream (dir+"/"+file_name);
            outputStreamWriter3 = new OutputStreamWriter(fileOutputStream3);

            file_name="Quadri_"+stm_File;
            file_name.replace("TestTapirulana","");
            file4 = new File(dir, file_name);
            fileOutputStream4 = new FileOutputStream (dir+"/"+file_name);
            outputStreamWriter4 = new OutputStreamWriter(fileOutputStream4);

            file_name="Bari_"+stm_File;
            file_name.replace("TestTapirulana","");
            file5 = new File(dir, file_name);
            fileOutputStream5 = new FileOutputStream (dir+"/"+file_name);
            outputStreamWriter5 = new OutputStreamWriter(fileOutputStream5);


            file_name="Extended_Frames_"+stm_File;
            file_name.replace("TestTapirulana","");
            file6 = new File(dir, file_name);
            fileOutputStream6 = new FileOutputStream (dir+"/"+file_name);
            outputStreamWriter6 = new OutputStreamWriter(fileOutputStream6);

            // 0 means all five writers were opened; any exception is logged and gives -1, and
            // readRawFile does not look at the result.
            return 0;

        }
        catch (Exception e)
        {
            Log.e("TapisCalculation","Create_Acquisition_File "+e.toString());
            return -1;
        }

    }

    /***
     determine if point (x,y) is isolated
     */
    private boolean isIsolated(int x, int y, double[][] surface, int end_Row_Limit, int end_Col_Limit)
    {
        // x indexes the first dimension, limited by end_Row_Limit, and y the second, limited by
        // end_Col_Limit. A positive cell counts as isolated when every neighbour that exists,
        // diagonals included, is exactly 0: three in a corner, five on an edge, eight inside.
        try
        {
            // A cell at or below 0 is never reported as isolated.
            if((surface[x][y]>0))
            {
                //point is in first row
                if(x==0)
                {
                    //point is in first column
                    if(y==0)
                    {
                        // Corner at x 0, y 0: only (x+1,y), (x,y+1) and (x+1,y+1) exist.
                        if(surface[x+1][y]==0 && surface[x+1][y+1]==0 && surface[x][y+1]==0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else if(y==(end_Col_Limit-1))
                    {
                        //point is in first row and last column
                        if(surface[x+1][y]==0 && surface[x+1][y-1]==0 && surface[x][y-1]==0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        //point is in first row and not in first and last column
                        if(surface[x+1][y]==0 && surface[x+1][y+1]==0 && surface[x][y+1]==0 && surface[x][y-1]==0 && surface[x+1][y-1]==0)
                        {
                            return true;
                        }

                        else
                        {
                            return false;
                        }

                    }
                }
                //point is in last row
                else if(x==(end_Row_Limit-1))
                {
                    //point is last row and in first column
                    if(y==0)
                    {
                        // Last row, first column: the three neighbours lie at x-1, at y+1, or at
                        // both.
                        if(surface[x-1][y]==0 && surface[x-1][y+1]==0 && surface[x][y+1]==0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    //point is last row and last column
                    else if(y==(end_Col_Limit-1))
                    {
                        if(surface[x-1][y]==0 && surface[x-1][y-1]==0 && surface[x][y-1]==0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }

                    //point is last row but not in first and last column
                    else
                   {
                       if(surface[x][y-1]==0 && surface[x-1][y-1]==0 && surface[x-1][y]==0 && surface[x-1][y+1]==0 && surface[x][y+1]==0)
                       {
                           return true;
                       }
                       else
                       {
                           return false;
                       }
                   }
                }
                //point is not in last row and not in first row
                else
                    {

                    // Inner row on the first column: the five neighbours in rows x-1 to x+1 at
                    // columns y and y+1 are checked.
                    if(y==0){
                        //point is in first column and not in first and last row
                        if (surface[x+1][y]==0 && surface[x+1][y+1]==0 && surface[x][y+1]==0 && surface[x-1][y+1]==0 && surface[x-1][y]==0)
                        {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    else
                        {
                            if (y==(end_Col_Limit-1))
                            {
                                //point is in last column and not in first and last row
                                if (surface[x+1][y]==0 && surface[x+1][y-1]==0 && surface[x][y-1]==0 && surface[x-1][y-1]==0 && surface[x-1][y]==0)
                                {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                            else
                                {
                                //point is not in first and last row and not in first and last column
                                if (surface[x+1][y]==0 && surface[x+1][y+1]==0 && surface[x][y+1]==0 && surface[x-1][y+1]==0 && surface[x-1][y]==0 && surface[x-1][y-1]==0 && surface[x][y-1]==0 && surface[x+1][y-1]==0)
                                {

                                    return true;
                                } else {
                                    return false;
                                }
                            }
                    }

                }
            }else return false;
        }catch (Exception e)
        {
        }
        // Reached only through the catch, which swallows any exception. For example, with a
        // single-row dimension x+1 falls outside the array, and such a point counts as not
        // isolated.
        return false;
    }

    /** Compute CoM Center of Mass
     **/
    public static PointF computeCentroid (double[][] Input_Matrix, Box Border_Coordinates)
    {

        // The result stays (0, 0) when the box holds no positive value.
        PointF Center_of_Mass= new PointF();
        Center_of_Mass.x=0;
        Center_of_Mass.y=0;

        Box Center_Box;

        //calculate original CoM
        if(Border_Coordinates==null)
        {
            //CoM Border
            Center_Box = new Box(0, 0, Input_Matrix.length-1, Input_Matrix[0].length -1 );
        }else{
            // A supplied box is used as given; its limits must lie inside Input_Matrix, or the
            // loop below throws ArrayIndexOutOfBoundsException.
            Center_Box=Border_Coordinates;
        }

        double Wx, Wy, Mx, My;
        // Moments are taken about the box centre and added back at the end, which gives the
        // value-weighted mean position. Example along x over a box 2..4 with value 1 at x=2 and 3
        // at x=4: Wx=3, Mx=1*(-1)+3*1=2, total 4, so x=3+2/4=3.5, equal to (2*1+4*3)/4. x follows
        // the first index and y the second, and cells at or below 0 are ignored.
        Wx=(Center_Box.minX +Center_Box.maxX)/2.0f;
        Wy=(Center_Box.minY +Center_Box.maxY)/2.0f;
        Mx=0;
        My=0;

        double SUM_Masse=0;


        //Compute CoM(Center of Mass): matrix center of massa coordinates
        for(int y=Center_Box.minY; y<=Center_Box.maxY; y++)
            for(int x=Center_Box.minX; x<=Center_Box.maxX; x++)
                if(Input_Matrix[x][y]>0)
                {
                    My  += Input_Matrix[x][y]* ((double)y-Wy);
                    SUM_Masse +=  Input_Matrix[x][y];
                    Mx  += Input_Matrix[x][y]* ((double)x-Wx);
                }

        if(SUM_Masse!=0)
        {
            Center_of_Mass.x =(float)(Wx + Mx / SUM_Masse);
            Center_of_Mass.y =(float)(Wy + My / SUM_Masse);
        }


        return Center_of_Mass;
    }
    /**
     Read the raw file and build the timeline structures and total matrices
     */
    private boolean readRawFile()
    {
        // Counter of the main sample loop, reused later as the cursor of the crossover rebuild.
        int timeline_Index=0;
        String text="";
        String text5="";
        int state_level_index;

        //Open file
        try {

            //Read Raw file, create timeline structure allocation, fill structures
            FileReader rawFileReader = new FileReader(directory + "/" + fileName);

            BufferedReader bufferedReader = new BufferedReader(rawFileReader);

            //Read first line, check version
            String version = bufferedReader.readLine();
            String line;
            // The first line is the file version, parsed as a float; text that does not parse
            // throws and is handled by the outer catch.
            float number = Float.valueOf(version);

            if (number >= 1)
            {

                //Read Main Line
                line = bufferedReader.readLine();

                //Split Main Line
                String[] RawString = line.split("\t");


                // Header fields, tab-separated: curve name for CurveModel, sample count and
                // timeline column count, then, from version 2 on, grid width, grid height, Ts and
                // Ve.
                String curveName = RawString[0];
                SharedState.selectedCount = Integer.valueOf(RawString[1]);
                SharedState.totalColumns = Integer.valueOf(RawString[2]);

                //Read following values following file version
                if (number >= 2)
                {
                    map_width   =   Integer.valueOf(RawString[3]);
                    map_height =   Integer.valueOf(RawString[4]);
                    Ts   =   Float.valueOf(RawString[5]);
                    Ve   =   Float.valueOf(RawString[6]);
                }

    /*
     * total matrixes size: map width * (trajectory time + map height)
     * */
                SharedState.pointGrid = new short[map_width][SharedState.totalColumns+map_height];
                // Grids are indexed [first coordinate][timeline column]. The extra map_height
                // columns leave room for a sample that starts at the last column, since its second
                // coordinate adds up to map_height - 1.
                SharedState.sampleGrid = new double[map_width][SharedState.totalColumns+map_height];
                SharedState.weightGrid = new double[map_width][SharedState.totalColumns+map_height];
                SharedState.offsetGrid = new double[map_width][SharedState.totalColumns+map_height];

                // indexMap, stepMap, weights and histogram are filled at the index read from each
                // section line, while cubeIndex, cubeValues, timeSeries and anchorPoints use the
                // loop counter. The two agree only when sections are numbered 0, 1, 2 … in order,
                // and an index at or past selectedCount throws and fails the whole read.
                SharedState.indexMap = new int[SharedState.selectedCount];


                SharedState.stepMap = new int[SharedState.selectedCount];
                SharedState.weights = new float[SharedState.selectedCount];

                SharedState.cubeIndex = new int[SharedState.selectedCount][map_width][map_height];
                SharedState.cubeValues = new double[SharedState.selectedCount][map_width][map_height];
                SharedState.histogram = new int[SharedState.selectedCount];
                SharedState.timeSeries = new double[SharedState.selectedCount];
                SharedState.anchorPoints = new PointF[SharedState.selectedCount];

                // Results of any earlier run are reset; tracks stays null until
                // findStepsFromTotalMatrix builds it.
                SharedState.meanFootGap = 0;
                SharedState.cadence = 0;
                SharedState.stepCount = 0;

                SharedState.tracks = null;

                SharedState.meanLeftStepLength = 0;
                SharedState.meanLeftStepTime = 0;
                SharedState.leftFootRotation = 0;
                SharedState.meanLeftContactTime = 0;
                SharedState.meanRightStepLength = 0;
                SharedState.meanRightStepTime = 0;
                SharedState.rightFootRotation = 0;
                SharedState.meanRightContactTime = 0;

                SharedState.frameIndex = 100;
                SharedState.pageIndex = 0;
                SharedState.stageIndex = 1000000;
                SharedState.maxBottom = 0;

                // One bounding box per sample, appended in sample order. Later stages look
                // profiles up by sample index, so the list must hold one entry for every sample.
                SharedState.profiles = new Vector<>();

                // Converts each sample's colour code into a value, according to the curve named in
                // the header.
                CurveModel surfaceGenerator = new CurveModel();
    /* Open if defined
     * */
                if(debugOutput)
                    createAcquisitionFiles(directory,fileName,'d');


                // Level statistics start empty for each file, so the most frequent level found
                // later reflects this file only.
                states = new Vector<>();
                state_Number = 0;

                //column of the last sample in the total matrix
                int visualPixel = 0;

                for(timeline_Index = 0; timeline_Index <SharedState.selectedCount; timeline_Index++)
                {

                    // Per-sample matrices of map_width by map_height; every cell not listed in the
                    // section stays 0.
                    int[][] stepTimeline = new int[map_width][map_height];
                    double[][] stepTimeline_value = new double[map_width][map_height];

                    //read next line
                    line = bufferedReader.readLine();
                    if (line == null)
                    {
                        Log.e("TapisCalculation","Crash in Read_Raw_file_Create_Structures");
                        break;
                    }

                    //Split Section Intro
                    String[] RawString2 = line.split("\t");
                    // Section intro fields: sample index, sample count, start column on the
                    // timeline, the stepMap value that later stages subtract to get durations, and
                    // the weight level.
                    state_level_index = Integer.valueOf(RawString2[0]);
                    int sampleCount = Integer.valueOf(RawString2[1]);
                        /*
                        *   Read  section line and fill structures
                        */

                    SharedState.indexMap[state_level_index]=Integer.valueOf(RawString2[2]);
                    SharedState.stepMap[state_level_index]=Integer.valueOf(RawString2[3]);
                    SharedState.weights[state_level_index]=Float.valueOf(RawString2[4]);
                    SharedState.histogram[state_level_index] = sampleCount;

                        /*
                        * Add step level to state vector
                        * */

                    addState(SharedState.weights[state_level_index]);


                    double cloud_Sum=0;
                    // wi and wf track the range of the first coordinate, hi and hf that of the
                    // second. Minima start at 50 and maxima at 0, so a section without sample
                    // lines gives the profile (50, 50, 0, 0).
                    int hi=50;
                    int wi=50;
                    int pixelCount=0;
                    int wf=0;
                    int hf=0;

                    //read all step sample line
                    for(int c=8;c<sampleCount-9;c=c+3)
                    {
                        // The enclosing loop runs for c = 8, 11, 14 … while c < sampleCount - 9,
                        // so it reads that many lines rather than sampleCount. For sampleCount 32
                        // it reads five (c = 8 to 20). A missing line ends only this inner loop.
                        line = bufferedReader.readLine();

                        //split Timeline Line
                        if (line == null) {
                            Log.e("TapisCalculation","Error in raw file lenght");
                            break;
                        }

                        String[] RawString3 = line.split("\t");
                        // Each sample line holds the first coordinate, the second coordinate and
                        // the colour code.
                        int temp_height = Integer.valueOf(RawString3[0]);
                        int temp_width = Integer.valueOf(RawString3[1]);
                        int PixelColor = Integer.valueOf(RawString3[2]);

                        if(temp_height<wi){wi=temp_height;}
                        if(temp_width<hi){hi=temp_width;}
                        if(temp_height>wf){wf=temp_height;}
                        if(temp_width>hf){hf=temp_width;}
                        pixelCount++;

                        double cloud_Value = surfaceGenerator.computeCurveValue(curveName, PixelColor);

                        //add sample to total matrices
                        visualPixel = SharedState.indexMap[state_level_index] + temp_width;
                        // Timeline column = sample start column + second coordinate, so start 40
                        // and coordinate 7 give column 47. pointGrid counts contributions to a
                        // cell, sampleGrid sums them and weightGrid keeps the largest, so
                        // overlapping samples add up instead of overwriting each other.
                        SharedState.pointGrid[temp_height][visualPixel]++;

                        SharedState.sampleGrid[temp_height][visualPixel] += cloud_Value;
                        if ( SharedState.weightGrid[temp_height][visualPixel]  <  cloud_Value )
                        {
                             SharedState.weightGrid[temp_height][visualPixel] = cloud_Value ;
                        }

                        cloud_Sum += cloud_Value;
                        // A coordinate listed twice in one section keeps only its last colour and
                        // value here, although both entries reached the grids.
                        stepTimeline[temp_height][temp_width]=PixelColor;
                        stepTimeline_value[temp_height][temp_width]=cloud_Value;
                    } //end step samples loop

                    SharedState.cubeIndex[timeline_Index] = stepTimeline;
                    SharedState.cubeValues[timeline_Index] = stepTimeline_value;

                    if(pixelCount>0)
                    {
                        // timeSeries = value sum × cell count × Ts × Ve / 100. For example, sum
                        // 200 over 10 cells with Ts 1.5 and Ve 1 gives 200 × 15 / 100 = 30. A
                        // section with no cells keeps the array default 0.
                        SharedState.timeSeries[timeline_Index] = cloud_Sum * (pixelCount * Ts * Ve) / 100.0;
                    }
                    //Read trajectory Line

                    line = bufferedReader.readLine();

                    //split Timeline Line
                    if (line != null) {
                        String[] RawString4 = line.split("\t");

                        // The profile passes the bounds gathered above in (first min, second min,
                        // first max, second max) order and limits the centroid to the cells
                        // actually read.
                        Box step_boundaries = new Box( wi,hi,wf,hf);
                        SharedState.profiles.add(step_boundaries);

                        if(debugOutput)
                        {
                            text5=timeline_Index+"\t" +wi+"\t"+hi+"\t"+wf+"\t"+hf+"\n";
                            outputStreamWriter4.append(text5);
                        }

                        //compute step state point center
                        SharedState.anchorPoints[timeline_Index]= computeCentroid(stepTimeline_value, step_boundaries);
                        // The centroid is moved onto the timeline by the start column of this
                        // sample.
                        SharedState.anchorPoints[timeline_Index].y=SharedState.anchorPoints[timeline_Index].y+SharedState.indexMap[state_level_index];

                        if(debugOutput)
                        {
                            text5=timeline_Index+"\t" +SharedState.anchorPoints[timeline_Index].x+"\t"+SharedState.anchorPoints[timeline_Index].y+"\n";
                            outputStreamWriter5.append(text5);
                        }

                        if(debugOutput)
                        {
                            for (int n2 = 0; n2 < map_height; n2++)
                            {

                                //add first line index, indexTimeline and StateValue to line
                                if (n2 == 0)
                                {
                                    // Debug dump: a header line with the sample index and the
                                    // indexMap and stepMap values at the loop counter, then one
                                    // line per second coordinate listing the colour codes across
                                    // the first coordinate.
                                    text = timeline_Index + "";
                                    text = text + "\t";
                                    text = text + SharedState.indexMap[timeline_Index];
                                    text = text + "\t";
                                    text = text + SharedState.stepMap[timeline_Index];
                                    text = text + "\n";
                                }
                                else
                                {
                                    text = "";
                                }

                                //add matrix raw index
                                text = text + n2;
                                text = text + "\t";
                                //Cicle all window line
                                for (int n1 = 0; n1 < map_width; n1++)
                                {
                                    //add pixel PixelColor
                                    text = text + stepTimeline[n1][n2];
                                    text = text + "\t";
                                }
                                text = text + "\n";
                                //write line
                                outputStreamWriter6.append(text);
                            }
                        }
                    }else
                    {
                        // Without a trajectory line this sample gets no profile or centroid, and
                        // the whole read stops here.
                        Log.e("TapisCalculation","Error in raw file lenght");
                        break;
                    }
                }//end for loop Stati

                System.out.println("END FILE READ");
                bufferedReader.close();

                int[] rc = {2171,2205,2246,2263,2280,2297,2321,2355, 2379,2396,2447,2464,2481,2498,2539,2566,2624,2641,2665, 2699,2716,2733,2757,2808,2832,2837,2859,2864,2876,2900,2917,2922,2934, 2939,2951,2963,2975,2980,2992,2997,3009,3014,3026,3031,3050,3055,3067,3072,3089,3101,3106, 3125, 3130, 3142, 3147,3169, 3193, 3198, 3227, 3251, 3256, 3268,3280,3302, 3307, 3319, 3324, 3336, 3348, 3360,3365,3382,3394, 3399,3411,3423,3435,3440, 3462,3491,3520, 3525,3537,3566,3578,3595,3600,3634,3646, 3658};

                //*************************
                //Replace out of range levels with the most frequent level and rebuild the timeline
                if(selectCrossOver)
                {
                    // A fresh StepState counts 0, so the first level seen at least once becomes
                    // the reference. On equal counts, the earlier level in insertion order wins.
                    StepState greaterState = new StepState();

                    //find most frequent state
                    for(int i = 0;i<state_Number;i++)
                    {
                        if(states.elementAt(i).occurrences > greaterState.occurrences)
                        {
                            greaterState.occurrences=states.elementAt(i).occurrences;
                            greaterState.level =states.elementAt(i).level;
                        }
                    }
                    //clear state vector
                    states = new Vector<>();
                    state_Number = 0;

                    // The tolerance is 30% of the most frequent level. For level 50 it is 15, so
                    // weights from 35 to 65 are kept and 70, for example, becomes 50.
                    float marginError = (greaterState.level*30)/100;

                    // Sample 0 is pinned to column 0, and every later start column is recomputed
                    // from accumulated travel.
                    SharedState.indexMap[0]=0;
                    double pixelxF = 0;
                    int stop = 0;
                    timeline_Index=1;
                    while(timeline_Index<SharedState.selectedCount)
                    {
                        //check level error and replace with most frequent level

                        if(SharedState.weights[timeline_Index]< greaterState.level-marginError || SharedState.weights[timeline_Index]> greaterState.level+marginError)
                        {
                            SharedState.weights[timeline_Index]=greaterState.level;
                        }

                        // Travel between consecutive samples is the level-derived speed times the
                        // stepMap difference, and pixelxF sums it in columns. Example: weight 500
                        // gives 500/100/3.6 ≈ 1.389, times an elapsed 20 gives ≈ 27.78, and
                        // dividing by Ts*10 = 15 adds ≈ 1.852 columns.
                        int elapsed = SharedState.stepMap[timeline_Index]
                                - SharedState.stepMap[timeline_Index-1];
                        double a_Speed = (SharedState.weights[timeline_Index]/100)/3.6D ;
                        double distance = a_Speed*elapsed;
                        //accumulated shift in pixels
                        pixelxF += distance/(Ts*10);


                        for (int gc = 0; gc<90 ; gc++)
                        {
                            state_level_index = rc[gc];
                        }
                            // Samples keep column 0 until the accumulated shift first reaches 1.
                            // After that stop stays 1 and the rounded running shift is used, so
                            // totals 0.4, 0.9, 1.3 and 2.6 give columns 0, 0, 1 and 3.
                            if( stop!=1 && pixelxF < 1 )
                            {
                                SharedState.indexMap[timeline_Index]=0;
                            }



                        if(pixelxF >= 1)
                           {
                               stop=1;
                               SharedState.indexMap[timeline_Index]=  (int) Math.round(pixelxF);
                           }



                        //add state to Vector
                        addState(SharedState.weights[timeline_Index]);
                        timeline_Index++;
                    }

                    for (int i = 0; i < SharedState.totalColumns; i++)
                    {
                        SharedState.pointGrid[24][i] = 0;
                    }

                    // The timeline now ends at the last sample's start column. The grids are
                    // reallocated to that length plus map_height, which discards everything
                    // accumulated while reading.
                    SharedState.totalColumns = SharedState.indexMap[SharedState.selectedCount - 1];
                    SharedState.pointGrid = new short[map_width][SharedState.totalColumns+map_height];
                    SharedState.sampleGrid = new double[map_width][SharedState.totalColumns+map_height];
                    SharedState.weightGrid = new double[map_width][SharedState.totalColumns+map_height];
                    SharedState.offsetGrid = new double[map_width][SharedState.totalColumns+map_height];

                    //refill total matrices with the new timeline positions
                    for (int frame = 0; frame < SharedState.selectedCount; frame++)
                    {
                        // One profile per sample is required here; elementAt throws for a missing
                        // entry, and the read then returns false.
                        Box frame_Limit = SharedState.profiles.elementAt(frame);
                        for (int y = frame_Limit.minY; y <= frame_Limit.maxY; y++)
                        {
                            for (int x = frame_Limit.minX; x <= frame_Limit.maxX; x++)
                            {
                                double cloud_Value = SharedState.cubeValues[frame][x][y];
                                // Same column rule as during reading, but every cell inside the
                                // profile box is counted, zeros included. pointGrid then holds
                                // box-cell counts, so the average computed below is lower wherever
                                // a box has empty cells.
                                int visualColumn = SharedState.indexMap[frame] + y;
                                SharedState.pointGrid[x][visualColumn]++;
                                SharedState.sampleGrid[x][visualColumn] += cloud_Value;
                                if (SharedState.weightGrid[x][visualColumn] < cloud_Value)
                                {
                                    SharedState.weightGrid[x][visualColumn] = cloud_Value;
                                }
                            }
                        }
                    }
                }

                //*************************
                //Reconstruct 2D image from timeline
                for (int time_Index = 0; time_Index < SharedState.totalColumns+map_height; time_Index++)
                {
                    // Each timeline column is cleaned and averaged across the whole width, while s
                    // and s2 collect that column's debug lines.
                    String s = "";
                    String s2 = "";

                    //Samples ciclo
                    for (int l = 0; l < map_width; l++)
                    {
                        //solitary point (all neighbours are 0) is deleted
                        if((SharedState.sampleGrid[l][time_Index]>0) && isIsolated(l,time_Index,SharedState.sampleGrid,map_width,SharedState.totalColumns+map_height))
                        {
                            // An isolated positive cell is cleared in all four grids, so it takes
                            // no part in step detection or in the later area and pressure sums.
                            SharedState.pointGrid[l][time_Index]      =0;
                            SharedState.offsetGrid[l][time_Index]      =0;
                            SharedState.weightGrid[l][time_Index]   =0d;
                            SharedState.sampleGrid[l][time_Index]   =0d;
                        }

                        // offsetGrid holds the per-cell average truncated to a whole number; for
                        // example, sum 250 over 3 contributions gives 83. pointGrid is at least 1
                        // here, because every positive sum came with an increment.
                        if(SharedState.sampleGrid[l][time_Index]>0)
                        {
                            //average value of the overlapping samples
                            SharedState.offsetGrid[l][time_Index] = (int) (SharedState.sampleGrid[l][time_Index] / SharedState.pointGrid[l][time_Index]);
                            if(debugOutput)
                            {
                                //add pixel value to line
                                s = s + (int) SharedState.offsetGrid[l][time_Index];
                                s = s + "\t";
                                //add pixel occurrences to line
                                s2 = s2 + (int) SharedState.pointGrid[l][time_Index];
                                s2 = s2 + "\t";
                            }

                        }
                        else
                        {
                            if(debugOutput)
                            {
                                s = s + "0";
                                s = s + "\t";
                                s2 = s2 + "0";
                                s2 = s2 + "\t";
                            }
                        }
                    }

                    if(debugOutput)
                    {
                        //add end of line char
                        s = s + "\n";
                        //write matrix line to file2
                        outputStreamWriter2.append(s);
                        s2 = s2 + "\n";
                        //write occurrences line to file3
                        outputStreamWriter3.append(s2);
                    }
                }


                if(debugOutput)
                {
                    // Each writer is closed in its own try, so a failure on one still lets the
                    // others close, and a failed file's File field is set to null.
                    try {

                        outputStreamWriter2.close();
                        fileOutputStream2.flush();
                        fileOutputStream2.close();
                    } catch (IOException ex) {

                        Log.d("IO File2 Close Error", "Error: " + ex);
                        file2 = null;
                    } catch (Exception e)

                    {

                        Log.d("Error in close file2","Error: " + e);
                        file2 = null;
                    }



                    try {

                        outputStreamWriter3.close();
                        fileOutputStream3.flush();
                        fileOutputStream3.close();
                    } catch (IOException ex) {

                        Log.d("IO File3 Close Error", "Error: " + ex);
                        file3 = null;
                    } catch (Exception e)
                    {

                        Log.d("Error in close file3","Error: " + e);
                        file3 = null;
                    }

                    try {

                        outputStreamWriter4.close();
                        fileOutputStream4.flush();
                        fileOutputStream4.close();
                    } catch (IOException ex) {

                        Log.d("IO File4 Close Error", "Error: " + ex);
                        file4 = null;
                    } catch (Exception e) {

                        Log.d("Error in close file4","Error: " + e);
                        file4 = null;
                    }


                    try {

                        outputStreamWriter5.close();
                        fileOutputStream5.flush();
                        fileOutputStream5.close();
                    } catch (IOException ex) {

                        Log.d("IO File5 Close Error", "Error: " + ex);
                        file5 = null;
                    } catch (Exception e) {

                        Log.d("Error in close file5","Error: " + e);
                        file5 = null;
                    }

                    try {

                        outputStreamWriter6.close();
                        fileOutputStream6.flush();
                        fileOutputStream6.close();
                    } catch (IOException ex) {

                        Log.d("IO File6 Close Error", "Error: " + ex);
                        file6 = null;
                    } catch (Exception e) {

                        Log.d("Error in close file6","Error: " + e);
                        file6 = null;
                    }
                }
            }
            else
            {
                Log.e("TapisCalculation","File Version not recognized");
                return true;
            }
        }
        catch (Exception e)
        {
            // Any parse error, missing field or index outside the grids ends here, and returning
            // false makes configure skip the calculations.
            Log.e("TapisCalculation","Error Read_Raw_file_Create_Structures function");
            return false;
        }


        return true;
    }

    /**
     * The order matters. Steps must exist before sides are assigned, and sides before frame
     * margins, because frame loads go to leftLoads or rightLoads by isRight. firstFrame and
     * lastFrame, set by the margin pass, feed the step parameters, and footGap, cloudR, stepLength
     * and stepTime from that pass feed the global averages. The && stops at the first stage that
     * returns false.
     */
    private boolean runCalculations()
    {
        return findStepsFromTotalMatrix() && defineLeftRightFromTotalMatrix() && findStepMarginFromRawMatrix()
                && calculateStepParameters() && calculateGlobalParameters();
    }

    /*
     * Compare the mass on the left and right half of the step middle band
     */
    public static boolean isLeftHeavy(double[][] Map, Box Center_Box, int Total_Step_Mass)
    {

        int x_set=0;
        int y_set=0;

        int Step_Flight_Mass_Left=0;
        int Step_Flight_Mass_Right=0;


        //set limit left
        int steps_Frontier_Start_X = Center_Box.minX;
        //set limit top
        int steps_Frontier_Start_Y = Center_Box.minY;

        //compute Frontier width
        int steps_Frontier_Size_X = Center_Box.maxX -Center_Box.minX +1;

        //compute Frontier height
        int steps_Frontier_Size_Y = Center_Box.maxY -Center_Box.minY +1;




        // A zero Total_Step_Mass is replaced by the number of positive cells in the box, counting
        // minX..maxX-1 and minY..maxY-1 only. If that is still 0, the percentage test below
        // divides by zero and throws ArithmeticException to the caller.
        if (Total_Step_Mass==0)
        {
            for (x_set = Center_Box.minX; x_set < Center_Box.maxX ; x_set++)
            {
                for (y_set = Center_Box.minY; y_set < Center_Box.maxY ; y_set++)
                {
                    if(Map[x_set][y_set]>0)
                    {
                        Total_Step_Mass++;
                    }
                }
            }
        }

//compute X center coordinate
        int middle_Vext_X = steps_Frontier_Start_X +steps_Frontier_Size_X/2;
//compute Y center coordinate
        int middle_Vext_Y = steps_Frontier_Start_Y  +steps_Frontier_Size_Y/2;
//compute  frontiers cube width
        double frontiers_Boundarie = (double)1/3*steps_Frontier_Size_Y;
//compute under Y limit to take
        int Y_Frame_Start = middle_Vext_Y  -(int) (frontiers_Boundarie/(double)2);
//compute up Y limit to take
        int Y_Frame_End = middle_Vext_Y  + (int) (frontiers_Boundarie/(double)2);
//from left border of Frontier to middle compute Left volume
        for (x_set = steps_Frontier_Start_X ; x_set < middle_Vext_X ; x_set++)
        {
            // Only a band around the middle y, one third of the box height wide, is counted. For y
            // 10..39 the size is 30, the middle 25 and the band 10, so y 20..29 is used. x 0..19
            // splits into 0..9 on the left and 10..18 on the right, with maxX itself excluded.
            for (y_set = Y_Frame_Start; y_set < Y_Frame_End; y_set++)
            {
                if(Map[x_set][y_set]>0)
                {
                    Step_Flight_Mass_Left++;
                }
            }
        }
//from middle of Frontier to right compute Right volume
        for (x_set = middle_Vext_X ; x_set < Center_Box.maxX  ; x_set++)
        {
            for (y_set = Y_Frame_Start; y_set < Y_Frame_End; y_set++)
            {
                if(Map[x_set][y_set]>0)
                {
                    Step_Flight_Mass_Right++;
                }
            }
        }

        int totVol;
        // Both sides count cells with a positive value, not summed values.
        totVol=Step_Flight_Mass_Left+Step_Flight_Mass_Right;

        //if Volume is less than 5%  try another Frame dimension!!
        if ( (totVol*100/Total_Step_Mass) < 5)
        {
            // When the band holds under 5% of the mass, using truncated integer percentages, it is
            // widened to two fifths of the height and both sides are recounted. For height 30 the
            // band becomes 12, so y 19..30.
            frontiers_Boundarie= (double)2/5*steps_Frontier_Size_Y;

            Y_Frame_Start = middle_Vext_Y - (int) (frontiers_Boundarie/(double)2);
            Y_Frame_End = middle_Vext_Y+ (int)  (frontiers_Boundarie/(double)2) ;
            //from left border of Frontier to middle compute Left volume
            Step_Flight_Mass_Left=0;
            for (int x = Center_Box.minX; x < middle_Vext_X ; x++) {
                for (int y = Y_Frame_Start; y < Y_Frame_End; y++) {
                    if (Map[x][y] > 0) {
                        Step_Flight_Mass_Left++;
                    }
                }
            }
            //from middle of Frontier to right compute Right volume
            Step_Flight_Mass_Right=0;
            for (int x = middle_Vext_X;x < Center_Box.maxX  ;x++)
            {
                for (int y = Y_Frame_Start;y < Y_Frame_End;y++)
                {
                    if(Map[x][y]>0)
                    {
                        Step_Flight_Mass_Right++;
                    }
                }
            }
        }
        //if Left is greather to right
        if(Step_Flight_Mass_Left>=Step_Flight_Mass_Right)
            return true;
        else return false;


    }

    /**
     Calculate from Total Matrix Global Parameters
     */
    public boolean calculateGlobalParameters()
    {
        try
            {

                /*
                 * Calculate right, left and total
                 *
                 */
                SharedState.meanFootGap=0;
                SharedState.meanLeftContactTime=0;
                SharedState.meanRightContactTime=0;
                SharedState.leftFootRotation=0;
                SharedState.rightFootRotation=0;
                SharedState.meanLeftStepLength=0;
                SharedState.meanRightStepLength=0;
                SharedState.meanLeftStepTime=0;
                SharedState.meanRightStepTime=0;
                SharedState.leftStepCount=0;
                SharedState.rightStepCount=0;

                // The first and last detected steps are left out, so every mean covers steps 1 to
                // stepCount-2.
                for(int i=1;i<SharedState.stepCount-1;i++)
                    {
                        SharedState.meanFootGap+=Math.abs(SharedState.tracks.elementAt(i).footGap);
                        if(SharedState.tracks.elementAt(i).isRight)
                        {
                            //right
                            SharedState.meanRightContactTime+=SharedState.tracks.elementAt(i).contactTime;
                            SharedState.meanRightStepLength+=SharedState.tracks.elementAt(i).stepLength;
                            SharedState.meanRightStepTime+=SharedState.tracks.elementAt(i).stepTime;
                            SharedState.rightStepCount++;
                        }
                        else
                        {
                            //left
                            SharedState.meanLeftContactTime+=SharedState.tracks.elementAt(i).contactTime;
                            SharedState.meanLeftStepLength+=SharedState.tracks.elementAt(i).stepLength;
                            SharedState.meanLeftStepTime+=SharedState.tracks.elementAt(i).stepTime;
                            SharedState.leftStepCount++;
                        }
                    }

                // The foot gap mean uses absolute values and the number of inner steps, whatever
                // side each step is on.
                SharedState.meanFootGap=SharedState.meanFootGap/(SharedState.stepCount-2);
                //right
                if(SharedState.rightStepCount>0)
                {
                    // A side with no inner steps keeps its means at 0.
                    SharedState.meanRightContactTime=
                            SharedState.meanRightContactTime/SharedState.rightStepCount;
                    SharedState.meanRightStepLength=
                            SharedState.meanRightStepLength/SharedState.rightStepCount;
                    SharedState.meanRightStepTime=
                            SharedState.meanRightStepTime/SharedState.rightStepCount;
                }
                //left
                if(SharedState.leftStepCount>0)
                {
                    SharedState.meanLeftContactTime=
                            SharedState.meanLeftContactTime/SharedState.leftStepCount;
                    SharedState.meanLeftStepLength=
                            SharedState.meanLeftStepLength/SharedState.leftStepCount;
                    SharedState.meanLeftStepTime=
                            SharedState.meanLeftStepTime/SharedState.leftStepCount;
                }

                // durationMs is the span of StateValue from the first to the last sample. Dividing
                // by 1000 and rounding gives timef in whole seconds, split into minutes and
                // remaining seconds. Example: 125400 gives 125 s, so 2 min and 5 s.
                SharedState.durationMs = (SharedState.stepMap[SharedState.selectedCount -1] -SharedState.stepMap[0]);

                //total time in seconds
                int timef = Math.round(SharedState.durationMs / 1000f);
                SharedState.durationMinutes = (int) Math.floor(timef / 60);
                SharedState.durationSeconds = (int) Math.floor((timef % 60));

                // Cadence takes all detected steps, not only the inner ones, per minute and halves
                // the result: 120 steps over 60 s give 120/60 × 60 / 2 = 60.
                SharedState.cadence =Math.round((float) SharedState.stepCount / timef * 60.0f / 2.0f);
            }catch (Exception e)
            {
                Log.e("TapisCalculation","Crash in Calculate_Global_Paramters!!");
                return false;
            }

        return true;
    }

    /**
     Compute step phases, contact area and pressures of each step
     */
    public boolean calculateStepParameters()
    {
        try
        {
            // The side totals are reset because the loop below adds to them.
            SharedState.leftLoadResponsePercent = 0;
            SharedState.leftSingleSupportPercent = 0;
            SharedState.leftPreSwingPercent = 0;
            SharedState.leftSwingPercent = 0;
            SharedState.handleSize = 0;
            SharedState.rightLoadResponsePercent = 0;
            SharedState.rightSingleSupportPercent = 0;
            SharedState.rightPreSwingPercent = 0;
            SharedState.rightSwingPercent = 0;
            SharedState.maxSpeed = 0;
            SharedState.meanFrameGap = 0;

            int gap_Counter = 0;
            int r_Steps = 0;
            int l_Steps = 0;

            // Inner steps only, because each one reads its neighbours i-1 and i+1, which the first
            // and last steps lack.
            for (int i = 1; i < SharedState.stepCount - 1; i++)
            {
                Trajectory step = SharedState.tracks.elementAt(i);
                int first = step.firstFrame;
                int last = step.lastFrame;
                Trajectory next = SharedState.tracks.elementAt(i + 1);
                int nextFirst = next.firstFrame;

                // Step length is the column distance from this step's end to the next step's end,
                // times Ts; 30 columns with Ts 1.5 give 45.
                step.stepLength = (next.colEnd - step.colEnd) * Ts;
                // firstFrame and lastFrame are sample indices set by findStepMarginFromRawMatrix,
                // and stepMap turns them into time values.
                step.contactTime = SharedState.stepMap[last] - SharedState.stepMap[first];
                // If this step lasts past the next step's first sample, step time equals contact
                // time. Otherwise it runs from this step's first sample to the next step's first.
                if (last > nextFirst)
                {
                    step.stepTime = step.contactTime;
                }
                else
                {
                    step.stepTime = SharedState.stepMap[nextFirst] - SharedState.stepMap[first];
                }

                int previousLast = SharedState.tracks.elementAt(i - 1).lastFrame;
                // Three cases split the contact into phases 1 to 3. If the previous step is still
                // down at this step's first sample, phase 1 is that overlap. The rest is then cut
                // at the previous step's end and, when the next step starts before this one ends,
                // at the next step's start.
                if (previousLast >= first)
                {
                    //overlap with the previous step
                    step.phase1Time = SharedState.stepMap[previousLast] - SharedState.stepMap[first];
                    step.phase1EndFrame = previousLast;
                    if (nextFirst > last)
                    {
                        step.phase2Time = SharedState.stepMap[last] - SharedState.stepMap[previousLast];
                        step.phase2EndFrame = last;
                        step.phase3Time = 0;
                    }
                    else
                    {
                        step.phase2Time = SharedState.stepMap[nextFirst] - SharedState.stepMap[previousLast];
                        step.phase2EndFrame = nextFirst;
                        step.phase3Time = SharedState.stepMap[last] - SharedState.stepMap[nextFirst];
                    }
                }
                else if (nextFirst > last)
                {
                    //no overlap, split the step at 30% and 70%
                    float percent = (last - first) / 100.0f;
                    // With no overlap on either side the cuts fall at 30% and 70% of the sample
                    // span. First 100 and last 150 give percent 0.5, so the cuts are at samples
                    // 115 and 135.
                    int frame30 = Math.round(30.0f * percent) + first;
                    int frame70 = Math.round(percent * 70.0f) + first;
                    step.phase1EndFrame = frame30;
                    step.phase2EndFrame = frame70;
                    step.phase1Time = SharedState.stepMap[frame30] - SharedState.stepMap[first];
                    step.phase2Time = SharedState.stepMap[frame70] - SharedState.stepMap[frame30];
                    step.phase3Time = SharedState.stepMap[last] - SharedState.stepMap[frame70];
                }
                else
                {
                    // No overlap with the previous step, but the next one starts at or before this
                    // step's last sample. Phase 1 is empty, phase 2 runs to the next step's start
                    // and phase 3 to this step's end.
                    step.phase1Time = 0;
                    step.phase1EndFrame = first;
                    step.phase2Time = SharedState.stepMap[nextFirst] - SharedState.stepMap[first];
                    step.phase2EndFrame = nextFirst;
                    step.phase3Time = SharedState.stepMap[last] - SharedState.stepMap[nextFirst];
                }

                // Phase 4 and the percentages need step i+2, so only steps 2 to stepCount-3 enter
                // the side averages. A cycle runs from this step's first sample to the first
                // sample of the step after next.
                if (i < SharedState.stepCount - 2 && i > 1)
                {
                    int followingFirst = SharedState.tracks.elementAt(i + 2).firstFrame;
                    int cycle = SharedState.stepMap[followingFirst] - SharedState.stepMap[first];
                    step.phase4Time = SharedState.stepMap[followingFirst] - SharedState.stepMap[last];
                    step.phase1Percent = step.phase1Time * 100 / cycle;
                    step.phase2Percent = step.phase2Time * 100 / cycle;
                    step.phase3Percent = step.phase3Time * 100 / cycle;
                    step.phase4Percent = step.phase4Time * 100 / cycle;
                    if (step.isRight)
                    {
                        r_Steps++;
                        // The side fields collect summed phase times here and become percentages
                        // only after the loop.
                        SharedState.rightLoadResponsePercent += step.phase1Time;
                        SharedState.rightSingleSupportPercent += step.phase2Time;
                        SharedState.rightPreSwingPercent += step.phase3Time;
                        SharedState.rightSwingPercent += step.phase4Time;
                        SharedState.maxSpeed = 0;
                    }
                    else
                    {
                        l_Steps++;
                        SharedState.leftLoadResponsePercent += step.phase1Time;
                        SharedState.leftSingleSupportPercent += step.phase2Time;
                        SharedState.leftPreSwingPercent += step.phase3Time;
                        SharedState.leftSwingPercent += step.phase4Time;
                        SharedState.handleSize = 0;
                    }
                    // Only positive frame gaps are averaged.
                    if (step.frameGap > 0)
                    {
                        SharedState.meanFrameGap += step.frameGap;
                        gap_Counter++;
                    }
                }

                if (step.isRight)
                {
                    // Foot gap is the row distance to the next step, measured between facing
                    // edges. A right step on rows 5..15 and the next on rows 20..30 give 20 - 15 =
                    // 5; for other steps the roles of the two steps swap.
                    step.footGap = next.rowStart - step.rowEnd;
                }
                else
                {
                    step.footGap = step.rowStart - next.rowEnd;
                }

                // Contact figures cover this step's box in the averaged grid. area counts positive
                // averaged cells, sum adds their averages, and peak takes the largest weightGrid
                // value among those cells.
                double peak = 0;
                int area = 0;
                double sum = 0;
                for (int y = step.colStart; y <= step.colEnd; y++)
                {
                    for (int x = step.rowStart; x <= step.rowEnd; x++)
                    {
                        if (SharedState.offsetGrid[x][y] > 0)
                        {
                            area++;
                            sum += SharedState.offsetGrid[x][y];
                            if (SharedState.weightGrid[x][y] > peak)
                            {
                                peak = SharedState.weightGrid[x][y];
                            }
                        }
                    }
                }
                step.contactArea = area * Ts * Ve;
                // This is double division, so a box without positive cells gives NaN rather than
                // an exception.
                step.pressureAverage = sum / area;
                step.pressureMax = peak;
            }

            if (gap_Counter > 0)
            {
                SharedState.meanFrameGap /= gap_Counter;
            }
            if (r_Steps > 0)
            {
                SharedState.rightLoadResponsePercent /= r_Steps;
                SharedState.rightSingleSupportPercent /= r_Steps;
                SharedState.rightPreSwingPercent /= r_Steps;
                SharedState.rightSwingPercent /= r_Steps;

                //phases as percentage of the whole cycle
                float rightTotal = SharedState.rightLoadResponsePercent + SharedState.rightSingleSupportPercent
                        + SharedState.rightPreSwingPercent + SharedState.rightSwingPercent;
                // The side phase means are rescaled to sum to 100; means of 100, 300, 100 and 500
                // give 10, 30, 10 and 50.
                SharedState.rightLoadResponsePercent =
                        SharedState.rightLoadResponsePercent * 100.0f / rightTotal;
                SharedState.rightSingleSupportPercent =
                        SharedState.rightSingleSupportPercent * 100.0f / rightTotal;
                SharedState.rightPreSwingPercent =
                        SharedState.rightPreSwingPercent * 100.0f / rightTotal;
                SharedState.rightSwingPercent =
                        SharedState.rightSwingPercent * 100.0f / rightTotal;
            }
            if (l_Steps > 0)
            {
                SharedState.leftLoadResponsePercent /= l_Steps;
                SharedState.leftSingleSupportPercent /= l_Steps;
                SharedState.leftPreSwingPercent /= l_Steps;
                SharedState.leftSwingPercent /= l_Steps;

                //phases as percentage of the whole cycle
                float leftTotal = SharedState.leftLoadResponsePercent + SharedState.leftSingleSupportPercent
                        + SharedState.leftPreSwingPercent + SharedState.leftSwingPercent;
                SharedState.leftLoadResponsePercent =
                        SharedState.leftLoadResponsePercent * 100.0f / leftTotal;
                SharedState.leftSingleSupportPercent =
                        SharedState.leftSingleSupportPercent * 100.0f / leftTotal;
                SharedState.leftPreSwingPercent =
                        SharedState.leftPreSwingPercent * 100.0f / leftTotal;
                SharedState.leftSwingPercent =
                        SharedState.leftSwingPercent * 100.0f / leftTotal;
            }
        }
        catch (Exception e)
        {
            Log.e("TapisCalculation","Crash in Calculate_Step_Parameters!!");
            return false;
        }
        // Success is logged at error level, as in the other stages.
        Log.e("TapisCalculation","END  Calculate_Step_Parameters function!!");
        return true;
    }

    /*
     * Alternate the left/right flag of the detected steps
     */

    public boolean defineLeftRightFromTotalMatrix()
    {
        try
        {
            // With three steps or fewer, the flags set by isLeftHeavy are kept.
            if(SharedState.stepCount>3)
            {
                // Row midpoints of steps 1 and 2 are computed in integer arithmetic before the
                // float conversion, so rows 10..21 give 15, not 15.5.
                float markerOne=(SharedState.tracks.elementAt(1).rowEnd +SharedState.tracks.elementAt(1).rowStart)/2;
                float markerTwo=(SharedState.tracks.elementAt(2).rowEnd +SharedState.tracks.elementAt(2).rowStart)/2;

                boolean Mid;

                // Step 1 gets true when its midpoint is smaller than step 2's and false when it is
                // larger. On a tie it keeps its own flag.
                if(markerOne<markerTwo)
                {
                    Mid =true;
                }else if(markerOne>markerTwo)
                    Mid =false;
                else
                {
                        Mid =SharedState.tracks.elementAt(1).isRight;
                }

                SharedState.tracks.elementAt(0).isRight=!Mid;
                SharedState.tracks.elementAt(1).isRight=Mid;
                SharedState.tracks.elementAt(2).isRight=!Mid;

                // From here on every step takes the opposite of the one before, so step 1's flag
                // alone fixes the flags of all steps.
                for(int i=3;i<SharedState.stepCount;i++)
                {
                    SharedState.tracks.elementAt(i).isRight=!SharedState.tracks.elementAt(i-1).isRight;
                }
            }
        }catch (Exception e)
        {
            Log.e("TapisCalculation","function Define_Left_Right_Fromr_Total_Matrix Return false: "+e);
            return false;
        }




        return true;
    }

    /**
     Copy one step out of the selected total matrix, centred in height
     */
    public double[][] extractStepFromTotalMatrix(String type, int stepIndex)
    {
        try
        {
            double[][] step_Matrix = new double[map_width][map_height];
            double[][] source;
            // "Sum" reads sampleGrid and "Average" reads offsetGrid; "Max" or any other string
            // reads weightGrid.
            switch (type)
            {
                case "Sum":
                    source = SharedState.sampleGrid;
                    break;
                case "Average":
                    source = SharedState.offsetGrid;
                    break;
                case "Max":
                default:
                    source = SharedState.weightGrid;
                    break;
            }

            Trajectory step = SharedState.tracks.elementAt(stepIndex);
            // The step's columns are copied into a window centred in map_height, while rows keep
            // their positions. With map_height 48 and columns 100..110, half_Height is 6, so the
            // copy fills columns 18..28.
            int half_Height = (int) Math.floor((step.colEnd - step.colStart) / 2) + 1;
            int column = map_height / 2 - half_Height;
            for (int y = step.colStart; y <= step.colEnd; y++)
            {
                for (int x = step.rowStart; x <= step.rowEnd; x++)
                {
                    step_Matrix[x][column] = source[x][y];
                }
                column++;
            }
            return step_Matrix;
        }
        catch (Exception e)
        {
            Log.e("TapisCalculation","Crash in Extract_Step_From_Total_Matrix");
            // Any failure returns null instead of a matrix, for example a step wider than
            // map_height columns or an unknown stepIndex, so callers must check for null.
            return null;
        }
    }

    /**
     Find the frames and the support areas of each step from the raw frames
     */
    public boolean findStepMarginFromRawMatrix()
    {
        try
        {
            // Segments and the two per-sample histories are rebuilt on every run, and slots that
            // no step writes keep 0.
            SharedState.segments = new Vector<>();
            SharedState.velocityHistory = new double[SharedState.selectedCount];
            SharedState.accelHistory = new double[SharedState.selectedCount];
            int firstTime = SharedState.stepMap[1];
            int resumeFrame = 0;
            int startFrame = 0;

            for (int step = 0; step < SharedState.stepCount; step++)
            {
                int min_X_step = SharedState.tracks.elementAt(step).rowStart;
                int max_X_step = SharedState.tracks.elementAt(step).rowEnd;
                new Vector<>();
                Vector<Cluster> footprints = new Vector<>();
                new Vector<>();
                Vector<Box> supportBoxes = new Vector<>();
                new Cluster(0, 0, true, null, null, true, true);
                // frameLoads gets one entry for each sample that contributed cells to this step.
                SharedState.tracks.elementAt(step).frameLoads = new Vector<>();

                // Step 0 starts at sample 0. A later step starts where the previous step first
                // reached double support, the resumeFrame set below, or, if none was recorded,
                // just after the previous step's last sample. An unset resume point shows as
                // resumeFrame still equal to startFrame.
                if (step >= 1 && resumeFrame == startFrame)
                {
                    resumeFrame = SharedState.tracks.elementAt(step - 1).lastFrame + 1;
                }
                startFrame = resumeFrame;
                int startTime = SharedState.stepMap[startFrame];
                int frame = startFrame;

                boolean gapFound = false;
                int supportState = 0;
                boolean started = false;
                boolean supportEnded = false;
                int emptyFrames = 0;
                int footprintCount = 0;
                boolean phaseSet = false;

                while (frame < SharedState.selectedCount)
                {
                    double[][] frameIndexes = new double[map_width][map_height];
                    double[][] frameValues = new double[map_width][map_height];

                    //a time gap of more than 30 between frames ends the step
                    if (frame > 0 && frame < SharedState.selectedCount - 1 && !gapFound && started)
                    {
                        // Once the step has started, the first jump of more than 30 between
                        // consecutive stepMap values is stored as frameGap. After that no cell is
                        // collected, and because a started step always has a footprint, the step
                        // closes on this same sample.
                        if (SharedState.stepMap[frame] - SharedState.stepMap[frame - 1] > 30)
                        {
                            SharedState.tracks.elementAt(step).frameGap = SharedState.stepMap[frame] - SharedState.stepMap[frame - 1];
                            gapFound = true;
                        }
                    }

                    Box frame_Limit = new Box(SharedState.profiles.elementAt(frame).minX, SharedState.profiles.elementAt(frame).minY,
                            SharedState.profiles.elementAt(frame).maxX, SharedState.profiles.elementAt(frame).maxY);
                    // The sample's profile is split into two support boxes along its second
                    // coordinate with a margin of 10. The step's row range later limits which
                    // cells are taken.
                    Box[] supports = findBorderFrames(SharedState.cubeValues, frame, frame_Limit, min_X_step, max_X_step, 10);
                    int firstArea = supports[0].area();
                    int secondArea = supports[1].area();

                    if (step > 0)
                    {
                        int previousEnd = SharedState.tracks.elementAt(step - 1).lastFrame;
                        // While in single support in the samples up to 9 after the previous step's
                        // last one, two boxes of more than 2 cells each are reduced to the second
                        // box alone.
                        if (supportState == 1 && frame > previousEnd)
                        {
                            previousEnd += 10;
                            if (frame < previousEnd && firstArea > 2 && secondArea > 2)
                            {
                                supports[0] = supports[1];
                                firstArea = secondArea;
                                secondArea = 0;
                            }
                        }
                    }

                    // Boxes of at most 2 cells are dropped, and the second box moves up when the
                    // first is dropped. smallSupport records a 1- or 2-cell first box, so such a
                    // sample is not counted as empty.
                    boolean smallSupport = firstArea > 0 && firstArea <= 2;
                    if (secondArea <= 2)
                    {
                        secondArea = 0;
                    }
                    if (firstArea <= 2)
                    {
                        supports[0] = supports[1];
                        firstArea = secondArea;
                        secondArea = 0;
                    }
                    // A second box that disappears during double support marks the end of this
                    // step's contact.
                    if (supportState == 2 && secondArea == 0)
                    {
                        supportEnded = true;
                    }

                    //step complete
                    if ((gapFound || emptyFrames > 0 || supportEnded) && footprintCount > 0)
                    {
                        // The step closes on the sample where a gap, an empty sample or the end of
                        // support is seen, before that sample's cells are taken; with no footprint
                        // yet the scan continues. The cluster records duration in stepMap units
                        // and the sample span last - first.
                        int first = SharedState.tracks.elementAt(step).firstFrame;
                        int last = SharedState.tracks.elementAt(step).lastFrame;
                        int duration = SharedState.stepMap[last] - SharedState.stepMap[first];
                        boolean side = SharedState.tracks.elementAt(step).isRight;
                        Cluster cluster = new Cluster(duration, last - first, true, footprints, supportBoxes, true, side);
                        SharedState.segments.add(cluster);
                        break;
                    }

                    int supportIndex = -1;
                    int newState = 0;
                    double frameLoad = 0;
                    int pixelCount = 0;

                    // supportState starts at 0; one box gives state 1, two boxes after state 1 or
                    // 2 give state 2, and two boxes after state 0 or 3 give state 3. One box uses
                    // box 0, as do two boxes after 1 or 2. Two boxes after 0 or 3 use box 1,
                    // except in step 0, which uses box 0.
                    if (secondArea == 0 && firstArea > 0)
                    {
                        supportIndex = 0;
                        newState = 1;
                    }
                    else if (secondArea > 0 && firstArea > 0)
                    {
                        if (supportState == 1 || supportState == 2)
                        {
                            supportIndex = 0;
                            newState = 2;
                        }
                        else if (supportState == 0 || supportState == 3)
                        {
                            supportIndex = step == 0 ? 0 : 1;
                            newState = 3;
                        }
                        else
                        {
                            Log.e("TapisCalculation", "Erorr: Support_State = -1");
                        }
                    }
                    else
                    {
                        Log.e("TapisCalculation", "Erorr: no one support in this frame");
                    }

                    if (supportIndex >= 0)
                    {
                        Box support = supports[supportIndex];
                        for (int y = support.minY; y <= support.maxY; y++)
                        {
                            for (int x = support.minX; x <= support.maxX; x++)
                            {
                                // Only positive cells inside the step's row range are taken, and
                                // none after a gap. The first such cell fixes firstFrame, and
                                // supportState moves to the new state only when a cell is taken.
                                if (SharedState.cubeValues[frame][x][y] > 0 && x >= min_X_step && x <= max_X_step && !gapFound)
                                {
                                    frameIndexes[x][y] = SharedState.cubeIndex[frame][x][y];
                                    frameValues[x][y] = SharedState.cubeValues[frame][x][y];
                                    pixelCount++;
                                    if (!started)
                                    {
                                        SharedState.tracks.elementAt(step).firstFrame = frame;
                                        started = true;
                                    }
                                    frameLoad += SharedState.cubeValues[frame][x][y];
                                    supportState = newState;
                                    emptyFrames = 0;
                                }
                            }
                        }

                        //first frame of double support after the previous step
                        if (newState == 2 && started && !phaseSet
                                && (step == 0 || frame > SharedState.tracks.elementAt(step - 1).lastFrame))
                        {
                            // The first double-support sample after the previous step's end
                            // becomes phase2EndFrame and the next step's starting point.
                            // calculateStepParameters later overwrites phase2EndFrame for inner
                            // steps.
                            SharedState.tracks.elementAt(step).phase2EndFrame = frame;
                            resumeFrame = frame;
                            phaseSet = true;
                        }
                    }

                    if (pixelCount <= 0)
                    {
                        if (!smallSupport)
                        {
                            emptyFrames++;
                        }
                    }
                    else
                    {
                        // load = summed values × Ts × Ve, so 200 with Ts 1.5 and Ve 1 gives 300,
                        // stored as 300 / 98.81 ≈ 3.04. isRight steps store it in accelHistory and
                        // the others in velocityHistory, and a sample shared by two steps keeps
                        // the later write.
                        double load = frameLoad * (Ts * Ve);
                        SharedState.tracks.elementAt(step).frameLoads.add(load);
                        if (SharedState.tracks.elementAt(step).isRight)
                        {
                            SharedState.accelHistory[frame] = load / 98.81;
                        }
                        else
                        {
                            SharedState.velocityHistory[frame] = load / 98.81;
                        }
                        SharedState.tracks.elementAt(step).lastFrame = frame;
                        footprints.add(new Cluster(frameValues, pixelCount * 3));
                        supportBoxes.add(new Box(supports[supportIndex].minX, supports[supportIndex].minY,
                                supports[supportIndex].maxX, supports[supportIndex].maxY));
                        footprintCount++;
                    }

                    if (frame != SharedState.selectedCount - 1)
                    {
                        frame++;
                        continue;
                    }

                    //last frame reached
                    SharedState.tracks.elementAt(step).lastFrame = frame;
                    int first = SharedState.tracks.elementAt(step).firstFrame;
                    int last = SharedState.tracks.elementAt(step).lastFrame;
                    int duration = SharedState.stepMap[last] - SharedState.stepMap[first];
                    boolean side = SharedState.tracks.elementAt(step).isRight;
                    Cluster cluster = new Cluster(duration, last - first, true, footprints, supportBoxes, true, side);
                    SharedState.segments.add(cluster);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("TapisCalculation","Crash in  Find_Step_Margin_From_Raw_Matrix!! " + e);
            return false;
        }
        Log.e("TapisCalculation","END  Find_Step_Margin_From_Raw_Matrix function!!");
        return true;
    }

    /**
     Find Step from total Matrix: a new step starts after a gap of more than 6 rows
     */
    public boolean findStepsFromTotalMatrix()
    {
        int min_X_step=50;

        try {
            int min_Y_step = SharedState.totalColumns;
            SharedState.tracks = new Vector<>();

            int max_X_step = 0;
            int max_Y_step = 0;
            boolean newTraj=false;
            int step_number=0;

            // Columns are scanned in order across all rows of offsetGrid. A positive cell more
            // than 6 columns past the open box's last column closes that box and starts a new one;
            // any other positive cell widens the box. Cells up to column 20 followed by one at
            // column 27 close the box, while one at 26 would extend it.
            for (int y=0;y<SharedState.totalColumns+map_height;y++){
                for (int x=0;x<map_width;x++){
                    if (SharedState.offsetGrid[x][y] > 0 ) {
                        if (!newTraj) {
                            min_Y_step=y;
                            max_Y_step=min_Y_step;
                            min_X_step=x;
                            max_X_step=min_X_step;
                            newTraj=true;
                        } else if ( y > (max_Y_step+6)) {
                            Trajectory Traj = new Trajectory();
                            Traj.rowStart = min_X_step;
                            Traj.rowEnd = max_X_step;
                            Traj.colEnd = max_Y_step;
                            Traj.colStart = min_Y_step;
                            Box box = new Box( min_X_step, min_Y_step, max_X_step, max_Y_step);

                            // Closed boxes whose area() is 4 or less are dropped without becoming
                            // a step.
                            if (box.area() > 4) {
                                // The flag is the result of comparing the two halves of the box in
                                // weightGrid.
                                Traj.isRight = isLeftHeavy(SharedState.weightGrid, box, 0);
                                SharedState.tracks.add(Traj);
                                step_number=step_number+1;
                            }

                            min_Y_step=y;
                            max_Y_step=min_Y_step;
                            min_X_step=x;
                            max_X_step=min_X_step;
                        } else {
                            if (x < min_X_step)
                                min_X_step = x;
                            if (y < min_Y_step)
                                min_Y_step = y;
                            if (x > max_X_step)
                                max_X_step = x;
                            if (y > max_Y_step)
                                max_Y_step = y;
                        }
                    }
                }
            }

            //last step
            if (min_X_step != max_X_step && min_Y_step != max_Y_step) {
                // The box still open at the end is kept when its first minimum and maximum differ
                // and its second minimum and maximum differ; the area test used above is not
                // applied.
                Trajectory Traj = new Trajectory();
                Traj.rowStart = min_X_step;
                Traj.rowEnd = max_X_step;
                Traj.colEnd = max_Y_step;
                Traj.colStart = min_Y_step;
                Box box = new Box( min_X_step, min_Y_step, max_X_step, max_Y_step);
                Traj.isRight = isLeftHeavy(SharedState.weightGrid, box, 0);
                SharedState.tracks.add(Traj);
                step_number=step_number+1;
            }

            // stepCount is the number of tracks added, and every later stage bounds its loops with
            // it.
            SharedState.stepCount = step_number;
            Log.e("stepNumber", "" + SharedState.stepCount);
            return true;
        }
        catch (Exception e) {
            Log.e("TapisCalculation","function Find_Step_from_Total_Matrix Return false: "+e);
            return false;
        }
    }

    /**
     * Runs the whole pipeline synchronously on the calling thread: it parses the raw file into
     * SharedState, then, if parsing succeeds, derives steps and parameters. Neither boolean result is returned, so a
     * failure shows up only in the log and in whatever SharedState holds at that point.
     */
    public void configure(Handler h, File file, String fileName, boolean selectCrossOver, Context context)
    {
        this.handler = h;
        this.fileName = fileName;
        this.directory = file;
        this.selectCrossOver = selectCrossOver;
        this.context = context;
        // All fields are set before readRawFile, which reads directory, fileName, selectCrossOver
        // and context.
        if (readRawFile())
        {
            runCalculations();
        }
    }

}
