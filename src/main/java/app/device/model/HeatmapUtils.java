/*
 * Scans a 2-D intensity matrix indexed [x][y] for the weighted centroid, the bounding box of
 * positive cells, and the peak cell with the total, count and mean of positive cells. Only cells
 * above zero count toward any result. In centroid and both peak methods a null box means the whole
 * matrix, and the two peak methods differ only in which tied maximum they report.
 */
package app.device.model;

import android.graphics.PointF;

import java.util.ArrayList;

public class HeatmapUtils {
    public static PointF centroid(double[][] matrix, Box box) {
        PointF point = new PointF();
        point.x = 0;
        point.y = 0;
        if (box == null) {
            // The outer array runs along x and each row along y, so the default box is 0..length-1
            // by 0..row length-1.
            int maxX = matrix.length - 1;
            int maxY = matrix[0].length - 1;
            box = new Box(0, 0, maxX, maxY);
        }
        // Offsets are taken from the box centre and added back at the end; for a box 0..4 the
        // centre is 2, and a lone weight at x=3 gives 2 + 1 = 3.
        double centerX = (box.minX + box.maxX) / 2.0f;
        double centerY = (box.minY + box.maxY) / 2.0f;
        double weightedSumY = 0;
        double weightSum = 0;
        double weightedSumX = 0;
        for (int y = box.minY; y <= box.maxY; y++) {
            for (int x = box.minX; x <= box.maxX; x++) {
                if (matrix[x][y] > 0) {
                    weightSum += matrix[x][y];
                    weightedSumX += matrix[x][y] * ((double) x - centerX);
                    weightedSumY += matrix[x][y] * ((double) y - centerY);
                }
            }
        }
        // With no positive cell in the box the point stays at (0, 0) rather than dividing by zero.
        if (weightSum != 0) {
            point.x = (float) (centerX + (weightedSumX / weightSum));
            point.y = (float) (centerY + (weightedSumY / weightSum));
        }
        return point;
    }

    /**
     * A cell can update both the min and the max. So a single positive cell sets both to its
     * own index. With no positive cells minX is the matrix length.
     */
    public static Box boundingBox(double[][] matrix) {
        Box box = new Box();
        // Mins start past the last index so any positive cell lowers them, while maxes start at 0;
        // with no positive cell in three rows, minX 3 and maxX 0 give width -2 and Box.area
        // returns 0.
        box.minX = matrix.length;
        // The y extent is read from row 1, so the matrix needs at least two rows.
        box.minY = matrix[1].length;
        for (int x = 0; x < matrix.length; x++) {
            for (int y = 0; y < matrix[1].length; y++) {
                if (matrix[x][y] > 0) {
                    if (x < box.minX) {
                        box.minX = x;
                    }
                    if (x > box.maxX) {
                        box.maxX = x;
                    }
                    if (y < box.minY) {
                        box.minY = y;
                    }
                    if (y > box.maxY) {
                        box.maxY = y;
                    }
                }
            }
        }
        return box;
    }

    public static PeakResult findPeak(double[][] matrix, Box box) {
        PeakResult result = new PeakResult();
        PointF maxPoint;
        ArrayList<PointF> maxCandidates = new ArrayList<PointF>();
        if (box == null) {
            int maxX = matrix.length - 1;
            int maxY = matrix[0].length - 1;
            box = new Box(0, 0, maxX, maxY);
        }
        // Starting at -1 makes the first positive cell a candidate; it stays -1 only if no cell is
        // positive.
        double maxValue = -1;
        double sum = 0;
        int count = 0;
        for(int x = box.minX; x <= box.maxX; x++){
            for(int y = box.minY; y <= box.maxY; y++){
                if(matrix[x][y] > 0){
                    sum += matrix[x][y];
                    // A candidate is added for every new maximum and every tie, so values 2, 5, 5
                    // in scan order (x outer, y inner) leave candidates 2, 5, 5; only the trailing
                    // entries equal the final maximum.
                    if(matrix[x][y] > maxValue){
                        maxValue = matrix[x][y];
                        maxPoint = new PointF();
                        maxPoint.x = x;
                        maxPoint.y = y;
                        maxCandidates.add(maxPoint);
                    }else if(matrix[x][y] == maxValue){
                        maxPoint = new PointF();
                        maxPoint.x = x;
                        maxPoint.y = y;
                        maxCandidates.add(maxPoint);
                    }
                    count++;
                }
            }
        }
        result.total = sum;
        if(count > 0){
            result.count = count;
            result.mean = (double)sum / (double)count;
        }
        // Without any positive cell, peakValue, peakX and peakY keep their default 0.
        if(maxValue > -1){
            if(maxCandidates.size() > 1) {
                // Each candidate from index 1 on that passes the check overwrites the result; with
                // no negative cells the window holds the candidate itself, so all pass and the
                // last tie in scan order is reported.
                for(int i = 1; i < maxCandidates.size(); i++){
                    // sum of the in-bounds neighbourhood of this candidate
                    double surroundSum = 0;
                    // Upper bounds are exclusive, so the window is the 2 by 2 block ending at the
                    // candidate: for (3, 4) it sums (2, 3), (2, 4), (3, 3) and (3, 4).
                    for(int x = (int)maxCandidates.get(i).x-1; x < (int)maxCandidates.get(i).x+1; x++){
                        for(int y = (int)maxCandidates.get(i).y-1; y < (int)maxCandidates.get(i).y+1; y++){

                            if((x <= matrix.length-1) && (y <= matrix[0].length -1) && (x >= 0) && (y >= 0) )
                                surroundSum+= matrix[x][y];
                        }
                    }
                    if(0 < (double)surroundSum){
                        result.peakValue = matrix[(int) maxCandidates.get(i).x][(int) maxCandidates.get(i).y];
                        result.peakX = (int) maxCandidates.get(i).x;
                        result.peakY = (int) maxCandidates.get(i).y;
                    }
                }
            }else{
                // A lone candidate is the maximum itself and is taken without the window check.
                result.peakValue = matrix[(int) maxCandidates.get(0).x][(int) maxCandidates.get(0).y];
                result.peakX = (int) maxCandidates.get(0).x;
                result.peakY = (int) maxCandidates.get(0).y;
            }
        }
        return result;
    }

    /**
     * As findPeak, but of tied maxima the first in scan order wins.
     */
    public static PeakResult findPeakFromFirst(double[][] matrix, Box box) {
        PeakResult result = new PeakResult();
        PointF maxPoint;
        ArrayList<PointF> maxCandidates = new ArrayList<PointF>();
        if (box == null) {
            int maxX = matrix.length - 1;
            int maxY = matrix[0].length - 1;
            box = new Box(0, 0, maxX, maxY);
        }
        // Accumulation matches findPeak, so the list may start with earlier, smaller maxima.
        double maxValue = -1;
        double sum = 0;
        int count = 0;
        for(int x = box.minX; x <= box.maxX; x++){
            for(int y = box.minY; y <= box.maxY; y++){
                if(matrix[x][y] > 0){
                    sum += matrix[x][y];
                    if(matrix[x][y] > maxValue){
                        maxValue = matrix[x][y];
                        maxPoint = new PointF();
                        maxPoint.x = x;
                        maxPoint.y = y;
                        maxCandidates.add(maxPoint);
                    }else if(matrix[x][y] == maxValue){
                        maxPoint = new PointF();
                        maxPoint.x = x;
                        maxPoint.y = y;
                        maxCandidates.add(maxPoint);
                    }
                    count++;
                }
            }
        }
        result.total = sum;
        if(count > 0){
            result.count = count;
            result.mean = (double)sum / (double)count;
        }
        if(maxValue > -1){
            // For candidates 2, 5, 5 the walk visits index 2, then 1, and stops at 0 since 2 is
            // below the maximum, so index 1, the first 5, is reported when its window sum is
            // positive.
            if(maxCandidates.size() > 1) {
                // Walks back over the tied maxima at the end of the list, so the first of them is
                // the last one taken.
                for(int i = maxCandidates.size() - 1; i >= 0 && matrix[(int) maxCandidates.get(i).x][(int) maxCandidates.get(i).y] == maxValue; i--){
                    // sum of the in-bounds neighbourhood of this candidate
                    double surroundSum = 0;
                    for(int x = (int)maxCandidates.get(i).x-1; x < (int)maxCandidates.get(i).x+1; x++){
                        for(int y = (int)maxCandidates.get(i).y-1; y < (int)maxCandidates.get(i).y+1; y++){

                            if((x <= matrix.length-1) && (y <= matrix[0].length -1) && (x >= 0) && (y >= 0) )
                                surroundSum+= matrix[x][y];
                        }
                    }
                    if(0 < (double)surroundSum){
                        result.peakValue = matrix[(int) maxCandidates.get(i).x][(int) maxCandidates.get(i).y];
                        result.peakX = (int) maxCandidates.get(i).x;
                        result.peakY = (int) maxCandidates.get(i).y;
                    }
                }
            }else{
                result.peakValue = matrix[(int) maxCandidates.get(0).x][(int) maxCandidates.get(0).y];
                result.peakX = (int) maxCandidates.get(0).x;
                result.peakY = (int) maxCandidates.get(0).y;
            }
        }
        return result;
    }
}
