/*
 * Turns a sequence of per-frame contact images into per-sample statistics and stacked grids, then
 * into oriented footprint models. buildSamples must run first: it creates one Snapshot per frame
 * with a centroid and a peak reading, and accumulates peak, average, contact-count and
 * summed-pressure grids over all frames. It also fills timing and distance values for each sample.
 * It then either calls isValid to set mirrored, or calls computeLayout, which builds four
 * FootprintModel instances from those grids and rotates each sample's two points by the angle
 * found on the peak grid. Results are kept in public fields.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Vector;

public class FrameProcessor {
    /**
     * Static, so shared by every instance; the accumulation grids in buildSamples are sized from
     * these, so each frame's rectangle must fit inside gridWidth by gridHeight.
     */
    public static int gridWidth = 48;
    public static int gridHeight = 48;
    /**
     * Cell size scales centre distances in buildSamples, and half of it (5.0 at the default 10)
     * becomes the scaleX and scaleY of each model in computeLayout.
     */
    public static int cellSizeX = 10;
    public static int cellSizeY = 10;
    int frameCount;
    /**
     * Read in parallel with frameInfos: entry i of each describes the same frame, and both must
     * hold at least elementCount entries.
     */
    Vector<Component> frames;
    Vector<Bounds> frameInfos;
    public double meanWidth;
    public double maxSegmentLength;
    public double maxCurvature;
    public double maxExtentY;
    public Bounds bounds;
    public double maxSum;
    /**
     * Largest number of frames that touched any one cell; a float, so 255 divided by it gives a
     * fractional scale.
     */
    public float maxCount;
    /**
     * Numerator for averageDensity and, when validating, for each sample's rotation; must be set
     * before buildSamples.
     */
    public int totalWeight = 0;
    /**
     * Number of frames processed; every loop in buildSamples and computeLayout runs to this value,
     * and the constructor does not set it.
     */
    public int elementCount = 0;
    /**
     * All four grids are indexed [x][y], matching matrixA, and are replaced on each buildSamples
     * call.
     */
    public double[][] peakGrid;
    public double[][] averageGrid;
    public double[][] countGrid;
    public double[][] normalizedGrid;
    public Vector<Snapshot> samples = new Vector<Snapshot>();
    public double leftAngle;
    public double rightAngle;
    public long pixelCount;
    public double averageDensity = 0.0;
    public FootprintModel primaryGrid;
    public FootprintModel secondaryGrid;
    public FootprintModel tertiaryGrid;
    public FootprintModel quaternaryGrid;
    public Vector<PointF> projectedCenters;
    public Vector<PointF> projectedBounds;
    public double maxExtentX;
    public int maxSpan;
    public boolean enabledFlag = true;
    /**
     * Set from mirrorGrid at the start of buildSamples and overwritten by isValid when
     * forceProcessor is true.
     */
    public boolean mirrored = false;
    public boolean checkFlag = true;

    public FrameProcessor(Vector<Component> trialframes, Vector<Bounds> trialRects, int nFrames){
        frames = trialframes;
        frameInfos = trialRects;
        frameCount = nFrames;
    }
    /**
     * Runs a coarse orientation search on a throwaway model at scale 3.0 over peakGrid and returns
     * ImageAnalyzer.isLeftLighter on the result; needs peakGrid and bounds from buildSamples. Its
     * span, -25 to 25 in steps of 5, is wider and coarser than the spans computeLayout passes.
     */
    private boolean isValid() {

        FootprintModel trialModel = new FootprintModel();

        trialModel.gridWidth = gridWidth;
        trialModel.gridHeight = gridHeight;
        trialModel.scaleX = 3.0;
        trialModel.scaleY = 3.0;

        trialModel.centerGrid(peakGrid, bounds);
        trialModel.enhanceContrast();
        trialModel.findOptimalThreshold(-25, 25, 5);

        return ImageAnalyzer.isLeftLighter(trialModel.pressure, trialModel.activeBounds, 0);
    }

    /**
     * Copies element by element into a new array of source.length by source[0].length; an empty
     * outer array throws, and every row is read to the first row's length.
     */
    public static double[][] copyGrid(double[][] source) {
        int width = source.length;
        int height = source[0].length;
        double[][] result = new double[width][height];

        for (int i = 0; i < width; i++) {
            for (int j = 0; j<height; j++) {
                result[i][j] = source[i][j];
            }
        }
        return result;
    }

    /**
     * Needs peakGrid, averageGrid, countGrid, normalizedGrid, bounds and samples from
     * buildSamples. The primary model must come first: its angle thresholds the other three, its
     * offset shifts the count and normalized grids, and its pressure masks them. Always returns 1.
     */
    public int computeLayout() {

        Point trialCenter = new Point();
        // The integer cell size is divided as a double, so 10 gives 5.0 and 7 gives 3.5.
        double resampleX = (double) cellSizeX / 2;
        double resampleY = (double) cellSizeY / 2;

        primaryGrid = new FootprintModel();
        primaryGrid.scaleX = resampleX;
        primaryGrid.scaleY = resampleY;
        primaryGrid.isLeftFoot = mirrored;

        primaryGrid.paddedGrid = FrameProcessor.copyGrid(primaryGrid.centerGridCopy(peakGrid, bounds));
        primaryGrid.contactBounds = ImageAnalyzer.boundingBox(primaryGrid.paddedGrid);

        primaryGrid.filteredGrid = FrameProcessor.copyGrid(primaryGrid.enhanceContrastGrid());
        primaryGrid.filteredBounds = ImageAnalyzer.boundingBox(primaryGrid.filteredGrid);

        double trialAngle;

        // The search span leans negative for mirrored input and positive otherwise; only the
        // matching one of leftAngle and rightAngle is updated, and the other keeps its previous
        // value.
        if (mirrored) {
            trialAngle = primaryGrid.findOptimalThreshold(-24, 6, 3);
            leftAngle = trialAngle;
        } else {
            trialAngle = primaryGrid.findOptimalThreshold(-6, 24, 3);
            rightAngle = trialAngle;
        }

        primaryGrid.computeFeatures();
        primaryGrid.computeZones();

        // Point stores ints; this offset shifts the count and normalized grids and every projected
        // sample point below.
        trialCenter.x = primaryGrid.offsetX;
        trialCenter.y = primaryGrid.offsetY;

        secondaryGrid = new FootprintModel();
        secondaryGrid.scaleX = resampleX;
        secondaryGrid.scaleY = resampleY;
        secondaryGrid.isLeftFoot = mirrored;

        secondaryGrid.paddedGrid = FrameProcessor.copyGrid(secondaryGrid.centerGridCopy(averageGrid, bounds));
        secondaryGrid.contactBounds = ImageAnalyzer.boundingBox(secondaryGrid.paddedGrid);

        secondaryGrid.filteredGrid = FrameProcessor.copyGrid(secondaryGrid.enhanceContrastGrid());
        secondaryGrid.filteredBounds = ImageAnalyzer.boundingBox(secondaryGrid.filteredGrid);

        // The secondary model reuses the primary angle instead of searching for its own.
        secondaryGrid.thresholdGrid(trialAngle, null);

        tertiaryGrid = new FootprintModel();
        tertiaryGrid.scaleX = resampleX;
        tertiaryGrid.scaleY = resampleY;

        tertiaryGrid.isLeftFoot = mirrored;
        tertiaryGrid.shiftGrid(countGrid, bounds, trialCenter.x, trialCenter.y);
        tertiaryGrid.enhanceContrast();
        tertiaryGrid.thresholdGrid(trialAngle, null);
        // Restricts the count-based model to the primary model's pressure footprint.
        tertiaryGrid.clipToMask(primaryGrid.pressure);

        quaternaryGrid = new FootprintModel();
        quaternaryGrid.scaleX = resampleX;
        quaternaryGrid.scaleY = resampleY;
        quaternaryGrid.isLeftFoot = mirrored;
        quaternaryGrid.shiftGrid(normalizedGrid, bounds, trialCenter.x, trialCenter.y);
        quaternaryGrid.enhanceContrast();
        quaternaryGrid.thresholdGrid(trialAngle, null);
        quaternaryGrid.clipToMask(primaryGrid.pressure);

        // Integer halves of the primary pressure grid size, so a length of 5 gives a centre of
        // 2.0.
        double centerColumn = (double)(primaryGrid.pressure.length / 2);
        double centerRow = (double)(primaryGrid.pressure[0].length / 2);
        // Degrees to radians, negated so points turn opposite to trialAngle; 0.017453292519943 is
        // pi/180.
        double radians = -1 * 0.017453292519943 * trialAngle;

        double sin_angle = Math.sin(radians);
        double cos_angle = Math.cos(radians);

        this.projectedCenters = new Vector<PointF>();
        this.projectedBounds = new Vector<PointF>();

        // Each sample point is shifted by the primary offset, scaled to pixels, rotated about the
        // grid centre and moved back. With trialAngle 90, sin is -1 and cos is 0, so a point at
        // (10, 0) relative to the centre lands at (0, 10).
        for (int j = 0; j < elementCount; j++) {
            projectedCenters.add(new PointF(0, 0));
            projectedBounds.add(new PointF(0, 0));

            double trialPositionX = samples.elementAt(j).position.x + trialCenter.x;
            double trialPositionY = samples.elementAt(j).position.y + trialCenter.y;

            // grid coordinates to pixel coordinates relative to the image center
            double trialNormalizedX = (trialPositionX * primaryGrid.scaleX) - (double)centerColumn;
            double trialNormalizedY = (trialPositionY * primaryGrid.scaleY) - (double)centerRow;
            // rotate by the step angle
            this.projectedCenters.elementAt(j).x = (float)(cos_angle * trialNormalizedX + sin_angle * trialNormalizedY);
            this.projectedCenters.elementAt(j).y = (float)(cos_angle * trialNormalizedY - sin_angle * trialNormalizedX);
            // back to pixel coordinates
            this.projectedCenters.elementAt(j).x += ((double)centerColumn);
            this.projectedCenters.elementAt(j).y += ((double)centerRow);


            // The same transform is applied to the peak reading, which is stored in
            // projectedBounds at the same index.
            double trialReadingX = samples.elementAt(j).reading.x + trialCenter.x;
            double trialReadingY = samples.elementAt(j).reading.y + trialCenter.y;

            // grid coordinates to pixel coordinates relative to the image center
            trialNormalizedX = (trialReadingX * primaryGrid.scaleX) - (double)centerColumn;
            trialNormalizedY = (trialReadingY * primaryGrid.scaleY) - (double)centerRow;
            // rotate by the step angle
            this.projectedBounds.elementAt(j).x = (float)(cos_angle * trialNormalizedX + sin_angle * trialNormalizedY);
            this.projectedBounds.elementAt(j).y = (float)(cos_angle * trialNormalizedY - sin_angle * trialNormalizedX);
            // back to pixel coordinates
            this.projectedBounds.elementAt(j).x += ((double)centerColumn);
            this.projectedBounds.elementAt(j).y += ((double)centerRow);

        }
        return 1;
    }

    /**
     * Builds one sample per frame and the accumulated grids; always returns true.
     */
    public boolean buildSamples(boolean forceProcessor, boolean isValidating, boolean mirrorGrid, boolean useThreshold) {
        // the product is stored in the 'samples' vector member,
        // which has one entry per frame
        this.samples = new Vector<Snapshot>();

        // Stored first, so computeLayout at the end uses this side unless forceProcessor replaces
        // it.
        mirrored = mirrorGrid;

        this.maxCount = 0;

        this.maxExtentX = 0;
        this.maxSpan = 0;
        this.maxSegmentLength = 0;
        this.maxSum = 0;
        this.meanWidth = 0;
        this.maxExtentY = 0;
        this.maxCurvature = 0;

        Snapshot trialFrameData = null;

        // Per-cell sums and frame counts live only for this call; the public grids derived from
        // them are replaced each time.
        double[][] sumPressure = new double[gridWidth][gridHeight];
        int[][] pixelValues = new int[gridWidth][gridHeight];
        this.peakGrid = new double[gridWidth][gridHeight];
        this.averageGrid = new double[gridWidth][gridHeight];
        this.countGrid = new double[gridWidth][gridHeight];
        this.normalizedGrid = new double[gridWidth][gridHeight];


        for (int i = 0; i < elementCount; i++) {

            // initialize a component for the sample
            trialFrameData = new Snapshot();
            // feed the blob image matrix
            trialFrameData.matrixA = frames.elementAt(i).pixels;
            // record the bounding rectangle
            trialFrameData.rectangle.right = frameInfos.elementAt(i).right;
            trialFrameData.rectangle.left = frameInfos.elementAt(i).left;
            trialFrameData.rectangle.top = frameInfos.elementAt(i).top;
            trialFrameData.rectangle.bottom = frameInfos.elementAt(i).bottom;
            trialFrameData.matrixA = frames.elementAt(i).pixels;

            Bounds frameRect = new Bounds();
            frameRect.right = frameInfos.elementAt(i).right;
            frameRect.left = frameInfos.elementAt(i).left;
            frameRect.top = frameInfos.elementAt(i).top;
            frameRect.bottom = frameInfos.elementAt(i).bottom;

            // record the position of the sample using centroid algorithm on the input matrix
            trialFrameData.position = ImageAnalyzer.centroid(frames.elementAt(i).pixels, frameRect);
            // The reading supplies the amplitude, count, phase and duration used later in this
            // method.
            trialFrameData.reading = ImageAnalyzer.findPeaksAlt(frames.elementAt(i).pixels, frameRect);

            this.samples.add(trialFrameData);
        } // end loop entire frame sequence matrix input


        // Orders each stored rectangle so top <= bottom and left <= right, and both branches apply
        // the same ordering; a frame with top 9 and bottom 3 becomes top 3, bottom 9. The
        // rectangle is then scanned inclusively at both ends.
        for (int i = 0; i < elementCount; i++) {

            if (!this.mirrored) {

                if (frameInfos.elementAt(i).top > frameInfos.elementAt(i).bottom) {
                    this.samples.elementAt(i).rectangle.top = frameInfos.elementAt(i).bottom;
                    this.samples.elementAt(i).rectangle.bottom = frameInfos.elementAt(i).top;
                } else {
                    this.samples.elementAt(i).rectangle.bottom = frameInfos.elementAt(i).bottom;
                    this.samples.elementAt(i).rectangle.top = frameInfos.elementAt(i).top;
                }
                if (frameInfos.elementAt(i).left <= frameInfos.elementAt(i).right) {
                    this.samples.elementAt(i).rectangle.right = frameInfos.elementAt(i).right;
                    this.samples.elementAt(i).rectangle.left = frameInfos.elementAt(i).left;
                } else {
                    this.samples.elementAt(i).rectangle.right = frameInfos.elementAt(i).left;
                    this.samples.elementAt(i).rectangle.left = frameInfos.elementAt(i).right;
                }
            } else {
                if (frameInfos.elementAt(i).top > frameInfos.elementAt(i).bottom) {
                    this.samples.elementAt(i).rectangle.top = frameInfos.elementAt(i).bottom;
                    this.samples.elementAt(i).rectangle.bottom = frameInfos.elementAt(i).top;
                } else {
                    this.samples.elementAt(i).rectangle.bottom = frameInfos.elementAt(i).bottom;
                    this.samples.elementAt(i).rectangle.top = frameInfos.elementAt(i).top;
                }
                if (frameInfos.elementAt(i).left <= frameInfos.elementAt(i).right) {
                    this.samples.elementAt(i).rectangle.right = frameInfos.elementAt(i).right;
                    this.samples.elementAt(i).rectangle.left = frameInfos.elementAt(i).left;
                } else {
                    this.samples.elementAt(i).rectangle.right = frameInfos.elementAt(i).left;
                    this.samples.elementAt(i).rectangle.left = frameInfos.elementAt(i).right;
                }
            }


            // cycle over the bounded area of the rectangle
            for (int col = samples.elementAt(i).rectangle.top; col <= samples.elementAt(i).rectangle.bottom; col++) {
                // row runs over x and col over y, so matrixA, sumPressure and the grids are
                // indexed [x][y]; zero and negative pixels are skipped and do not count as
                // contact.
                for (int row = samples.elementAt(i).rectangle.left; row <= samples.elementAt(i).rectangle.right; row++) {

                    if (samples.elementAt(i).matrixA[row][col] > 0) {

                        double currentValue = samples.elementAt(i).matrixA[row][col];

                        sumPressure[row][col] += currentValue;
                        pixelValues[row][col]++;

                        if (currentValue > this.peakGrid[row][col]) {
                            this.peakGrid[row][col] = currentValue;
                        }
                    }
                }
            }
        }

        // Later loops only visit this box, and computeLayout and isValid use it as the crop for
        // their models.
        this.bounds = ImageAnalyzer.boundingBox(this.peakGrid);

        for (int i = bounds.top; i <= bounds.bottom; i++) {
            for (int j = bounds.left; j <= bounds.right; j++) {
                // For example, a cell touched in three frames by 10, 20 and 30 gets an average of
                // 20, a count of 3 and a sum of 60.
                if (pixelValues[j][i] > 0) {
                    this.averageGrid[j][i] = sumPressure[j][i] / (double) pixelValues[j][i];

                    if (pixelValues[j][i] > this.maxCount) this.maxCount = pixelValues[j][i];
                    if (sumPressure[j][i] > this.maxSum) this.maxSum = sumPressure[j][i];
                }
            }
        }

        // Scales contact counts and sums to 0..255. Only cells with a count are visited, so
        // maxCount and maxSum are positive wherever the scale is applied. With maxCount 4, a cell
        // seen twice gets 127.5.
        double scaleValue0 = 255.0F / this.maxCount;
        double scaleValue1 = (double) 255.0 / (double) this.maxSum;
        int averageWeight = 0;
        for (int i = bounds.top; i <= bounds.bottom; i++) {
            for (int j = bounds.left; j <= bounds.right; j++) {
                if (pixelValues[j][i] > 0) {
                    averageWeight += pixelValues[j][i];
                    this.countGrid[j][i] = (double) pixelValues[j][i] * scaleValue0;
                    this.normalizedGrid[j][i] = (double) sumPressure[j][i] * scaleValue1;
                }
            }
        }
        // averageWeight counts contact cell-frames; when it is zero, pixelCount and averageDensity
        // keep their earlier values.
        if (averageWeight > 0) {
            this.pixelCount = averageWeight;
            this.averageDensity = (double) this.totalWeight / (double) averageWeight;
        }

        float advance = 0;
        // scaleX and scaleY form back-to-back intervals of length rotation, so rotations 2 and 3
        // give 0..2 and 2..5. Outside validation, rotation is averageDensity divided by the
        // reading's count.
        for (int i = 0; i < this.elementCount; i++) {
            if(samples.elementAt(i).reading.amplitude > this.maxExtentX ) this.maxExtentX = samples.elementAt(i).reading.amplitude;
            if(samples.elementAt(i).reading.count > this.maxSpan )this.maxSpan = samples.elementAt(i).reading.count;
            if(samples.elementAt(i).reading.phase > this.maxExtentY )this.maxExtentY = samples.elementAt(i).reading.phase;
            this.meanWidth += samples.elementAt(i).reading.duration;

            samples.elementAt(i).scaleX = advance;
            // The (float) cast binds to totalWeight before the division, so the quotient is a
            // float, not a truncated int.
            samples.elementAt(i).rotation = isValidating ? (float) totalWeight / elementCount : (float) this.averageDensity / samples.elementAt(i).reading.count;
            samples.elementAt(i).scaleY = samples.elementAt(i).scaleX + samples.elementAt(i).rotation;
            advance = samples.elementAt(i).scaleY;
            // Pairs start at i equal to 2, so samples 0 and 1 both get zero start and end values.
            if( i > 1){
                float weight = samples.elementAt(i - 1).rotation + samples.elementAt(i).rotation;
                // startTime uses the centres of consecutive rectangles and endTime the centroids;
                // each distance is divided by the two samples' rotations summed. Centres 3 columns
                // and 4 rows apart give 30 and 40, a distance of 50, and with weight 5 a value of
                // 10.
                double x = samples.elementAt(i - 1).rectangle.left + samples.elementAt(i - 1).rectangle.right;
                x /= 2.0;
                double y = samples.elementAt(i - 1).rectangle.top + samples.elementAt(i - 1).rectangle.bottom;
                y /= 2.0;
                double x0 = samples.elementAt(i).rectangle.left + samples.elementAt(i).rectangle.right;
                x0 /= 2.0;
                double y0 = samples.elementAt(i).rectangle.top + samples.elementAt(i).rectangle.bottom;
                y0 /= 2.0;
                x = Math.abs(x0-x);
                y = Math.abs(y0-y);
                // grid units scaled by the cell size, horizontal and vertical separately
                x *= cellSizeX;
                y *= cellSizeY;
                // distance over the combined weight of both samples
                double vel = Math.sqrt(x * x + y * y);
                if(weight > 0 ) {
                            samples.elementAt(i).startTime = vel / (double) weight;
                    if( samples.elementAt(i).startTime > this.maxCurvature) this.maxCurvature =  samples.elementAt(i).startTime;
                        }
                        else samples.elementAt(i).startTime = 0;

                x = samples.elementAt(i - 1).position.x;
                y = samples.elementAt(i - 1).position.y;
                x0 = samples.elementAt(i).position.x;
                y0 = samples.elementAt(i).position.y;
                x = Math.abs(x0-x);
                y = Math.abs(y0-y);
                // grid units scaled by the cell size, horizontal and vertical separately
                x *= cellSizeX;
                y *= cellSizeY;
                // distance over the combined weight of both samples
                vel = Math.sqrt(x * x + y * y);
                if(weight > 0 ) {
                    samples.elementAt(i).endTime = vel / (double) weight;
                    if( samples.elementAt(i).endTime > this.maxSegmentLength) this.maxSegmentLength =  samples.elementAt(i).endTime;
                }
                else samples.elementAt(i).endTime = 0;
            } else{
                samples.elementAt(i).startTime = 0;
                samples.elementAt(i).endTime = 0;
            }
        }
        // meanWidth now holds the mean reading duration over all samples.
        this.meanWidth /= this.elementCount;

        // The two outcomes exclude each other: with forceProcessor only mirrored is updated, and
        // the models and projected points are not rebuilt.
        if(forceProcessor) {
            this.mirrored = isValid();
        }
        else computeLayout();

        return true;

    }


}
