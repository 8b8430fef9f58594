/*
 * Turns a 2-D array of positive values into a centred, upsampled, rotation-corrected mask, then
 * derives landmark points, an axis line and statistics for six zones from it. Each public step
 * reads the fields the previous one writes, so they must run in the order buildGrid, smooth,
 * estimateAngle, computeProfiles, computeQuadrants. The data moves through grid and rawBounds,
 * then smoothed and smoothBounds, then mask and bounds, and finally the workspace and outline
 * inside analysis. The caller sets the flipped field, which mirrors every column scan so that one
 * body of code handles either orientation; a cell counts as filled only when its value is above
 * zero, and the first array index is always x.
 */
package app.device.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.Vector;

import beltarix.biomech.Model.cyclestats.cycle.GridResampler;
import beltarix.biomech.Model.cyclestats.cycle.LineMath;
import beltarix.biomech.Model.cyclestats.cycle.MatrixRotator;

public class GridAnalyzer {
    /**
     * Source values copied by buildGrid into a (gridRows + 1) by (gridCols + 1) array. Index 0 on
     * either axis stays zero because targets must be above zero.
     */
    public double[][] grid;
    /**
     * Output of smooth: the grid resampled by scaleX and scaleY and rescaled to the grid's peak,
     * with values below the grid's smallest positive value cleared.
     */
    public double[][] smoothed;
    /**
     * The smoothed array rotated by the chosen angle, with weak rotation residue cleared. Every
     * landmark, profile and zone scan reads this array.
     */
    public double[][] mask;
    /**
     * Bounding box of grid from HeatmapUtils.boundingBox. smooth uses it to place and size the
     * resampled window.
     */
    public Box rawBounds;
    /**
     * Bounding box of smoothed after clearing. estimateAngle rotates this region and searches it
     * for the smallest value.
     */
    public Box smoothBounds;
    /**
     * Bounding box of mask after rotation. Every later scan is limited to it.
     */
    public Box bounds;
    /**
     * Shift that maps a source column to its grid column. With box.minX 10 and a box ten columns
     * wide, the left margin is (32 - 10) / 2 = 11, so offsetX is 1.
     */
    public int offsetX;
    /**
     * Same shift for rows, measured against gridCols instead of gridRows.
     */
    public int offsetY;
    /**
     * Chooses the direction of every column scan and the side of the bounds on which the near zone
     * corners sit. No method here assigns it, so it must be set before computeProfiles runs.
     */
    public boolean flipped;
    /**
     * Last rotation angle chosen and returned by estimateAngle.
     */
    private double angle;
    /**
     * computeQuadrants skips any cell set to true here, and allocates this array at the mask's
     * size while it is still null.
     */
    public boolean[][] visited = null;
    /**
     * Peak result that HeatmapUtils.findPeak returns for the rotated mask. It is a separate object
     * from analysis.outline, which computeQuadrants fills.
     */
    public PeakResult outline = new PeakResult();
    /**
     * Largest first index that buildGrid writes. grid has one more entry so that index 0 can stay
     * empty.
     */
    public int gridRows = 32;
    /**
     * Largest second index that buildGrid writes; rows use it the way columns use gridRows.
     */
    public int gridCols = 40;
    /**
     * Upsampling factors that smooth applies to grid coordinates. With 5, grid column 7 starts at
     * smoothed column 35.
     */
    public double scaleX = 5.0d;
    public double scaleY = 5.0d;
    /**
     * Holds the workspace that computeProfiles fills and the outline whose zone samples
     * computeQuadrants fills.
     */
    public Analyzer analysis = new Analyzer();

    // Scans the upper half row by row and keeps the run of rows that reach the outermost column.
    private PointF findUpperPeak() {
        // When flipped, the scan starts at minX and moves right; otherwise it starts at maxX and
        // moves left. The loop test excludes end, so the far bound column is never read.
        int start = pick(this.flipped, this.bounds.minX, this.bounds.maxX);
        int end = pick(this.flipped, this.bounds.maxX, this.bounds.minX);
        // edge starts at the opposite bound so that the first filled cell counts as further out.
        // When flipped it tracks the smallest x, starting from maxX; otherwise it tracks the
        // largest x, starting from 0.
        int edge = pick(this.flipped, this.bounds.maxX, 0);
        int step = pick(this.flipped, 1, -1);
        // Run state for the edge column: lastRows holds the run's last row, counts holds how many
        // consecutive rows it spans, and sums holds the total of those rows. Each is read and
        // written at index length - 1.
        int[] counts = new int[1];
        int[] sums = new int[1];
        int[] lastRows = new int[1];
        PointF edgePoint = new PointF(0.0f, 0.0f);
        int width = this.bounds.maxX - this.bounds.minX + 1;
        int maxY = this.bounds.maxY;
        int minY = this.bounds.minY;
        int halfWidth = width / 2;
        // Only the upper half is scanned. With minY 4 and maxY 23, middleY is 20 / 2 + 4 = 14, so
        // rows 4 to 13 are read.
        int middleY = (maxY - minY + 1) / 2 + minY;
        int startRow = this.analysis.workspace.size;
        // Rows begin at workspace.size, the row that findPeakLeft yields in computeProfiles, and
        // fall back to minY when size is 0. computeProfiles therefore has to set size before it
        // calls this method.
        for (int y = pick(startRow == 0, minY, startRow); y < middleY; y++) {
            // The flipped scan walks right from minX, so the first filled cell in a row is its
            // leftmost cell.
            if (this.flipped) {
                for (int x = start; x < end; x += step) {
                    // In each row only the first filled cell can change the state. Later cells in
                    // the same row lie further in and take one of the continue branches.
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x >= edge) {
                                if (x == edge) {
                                    // A cell on the current edge column extends the run only when
                                    // the run ended on the row just above. For example, hits at
                                    // rows 12, 13 and 14 give count 3 and sum 39.
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    // After a gap the run restarts at this row. The arrays are
                                    // rebuilt at their current length, so the new run replaces the
                                    // old one.
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            // A cell further out than the current edge becomes the new edge point,
                            // and the run restarts with this row alone.
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        // Only a new edge reaches this line, because equal and inner cells have
                        // already continued.
                        edge = x;
                    }
                }
            } else {
                // The unflipped scan walks left from maxX, so the first filled cell in a row is
                // its rightmost cell and edge tracks the largest x.
                for (int x = start; x > end; x += step) {
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x >= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            // Mirror of the flipped test: x at or left of edge is an equal or
                            // inner cell, and x right of it is a new edge.
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        edge = x;
                    }
                }
            }
        }
        PointF result;
        // With one-element run arrays this branch is taken, and y is the integer mean of the run's
        // rows, for example 39 / 3 = 13. If the scanned rows hold no filled cell, counts[0] is
        // still 0 and the division throws ArithmeticException.
        if (lastRows.length - 1 == 0) {
            result = new PointF(edgePoint.x, sums[sums.length - 1] / counts[counts.length - 1]);
        } else {
            // When there are several runs, the one with the most rows wins. Ties keep the earlier
            // index because the comparison is strict.
            int bestCount = counts[0];
            int bestIndex = 0;
            for (int index = 1; index < lastRows.length; index++) {
                if (counts[index] > bestCount) {
                    bestCount = counts[index];
                    bestIndex = index;
                }
            }
            result = new PointF(edgePoint.x, sums[bestIndex] / counts[bestIndex]);
        }
        return result;
    }

    /**
     * Mirrors findUpperPeak over the same upper-half rows but finds the opposite side. When
     * flipped it tracks the rightmost filled column, otherwise the leftmost, and it returns that
     * column with the integer mean row of the column's run.
     */
    private PointF findLowerPeak() {
        int start = pick(this.flipped, this.bounds.maxX, this.bounds.minX);
        int end = pick(this.flipped, this.bounds.minX, this.bounds.maxX);
        // edge starts at the far end of the tracking direction. It is 0 when flipped, so that the
        // first filled cell is further right, and maxX otherwise, so that the first filled cell is
        // further left.
        int edge = pick(this.flipped, 0, this.bounds.maxX);
        int step = pick(this.flipped, -1, 1);
        int[] counts = new int[1];
        int[] sums = new int[1];
        int[] lastRows = new int[1];
        PointF edgePoint = new PointF(0.0f, 0.0f);
        int width = this.bounds.maxX - this.bounds.minX + 1;
        int maxY = this.bounds.maxY;
        int minY = this.bounds.minY;
        int halfWidth = width / 2;
        // Same upper-half limit as findUpperPeak, so both side points come from rows above
        // middleY.
        int middleY = (maxY - minY + 1) / 2 + minY;
        int startRow = this.analysis.workspace.size;
        // Rows again start at workspace.size or at minY, so this method must also run after
        // computeProfiles sets size.
        for (int y = pick(startRow == 0, minY, startRow); y < middleY; y++) {
            if (this.flipped) {
                // The flipped scan walks left from maxX. The first filled cell is the rightmost,
                // and x <= edge means the cell is equal or inner.
                for (int x = start; x > end; x += step) {
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            // A filled cell right of the edge column becomes a new edge and starts
                            // a one-row run.
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            if (x >= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        edge = x;
                    }
                }
            } else {
                // The unflipped scan walks right from minX. The first filled cell is the leftmost,
                // and x >= edge means the cell is equal or inner.
                for (int x = start; x < end; x += step) {
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            if (x >= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            // A filled cell left of the edge column becomes the new edge.
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        edge = x;
                    }
                }
            }
        }
        PointF result;
        // Same result rule as findUpperPeak: the edge column x paired with the integer mean row of
        // its run.
        if (lastRows.length - 1 == 0) {
            result = new PointF(edgePoint.x, sums[sums.length - 1] / counts[counts.length - 1]);
        } else {
            int bestCount = counts[0];
            int bestIndex = 0;
            for (int index = 1; index < lastRows.length; index++) {
                if (counts[index] > bestCount) {
                    bestCount = counts[index];
                    bestIndex = index;
                }
            }
            result = new PointF(edgePoint.x, sums[bestIndex] / counts[bestIndex]);
        }
        return result;
    }

    // Picks the fullest row of the lower third and returns the first filled column on it.
    private PointF findSidePoint() {
        // When flipped, the column scan starts at maxX and moves left; otherwise it starts at minX
        // and moves right. It stops before reaching end.
        int start = pick(this.flipped, this.bounds.maxX, this.bounds.minX);
        int end = pick(this.flipped, this.bounds.minX, this.bounds.maxX);
        int step = pick(this.flipped, -1, 1);
        int width = this.bounds.maxX - this.bounds.minX + 1;
        int maxY = this.bounds.maxY;
        int minY = this.bounds.minY;
        int height = maxY - minY + 1;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // Only the lower third is searched. With minY 5 and height 30 the search starts at 5 + 10
        // * 2 = 25 and runs to maxY - 1.
        int y = minY + height / 3 * 2;
        int sideX = 0;
        int rowSum = 0;
        int rowCount = 0;
        int maxCount = 0;
        for (; y < this.bounds.maxY; y++) {
            // labels holds each row's filled-cell count from computeProfiles, which fills it
            // before this method is called.
            int[] rowCounts = this.analysis.workspace.labels;
            // A strictly larger count restarts the tally and an equal count joins it. Rows 27 and
            // 29 that share the maximum give row (27 + 29) / 2 = 28.
            if (rowCounts[y] > maxCount) {
                maxCount = rowCounts[y];
                rowSum = y;
                rowCount = 1;
            } else if (rowCounts[y] == maxCount) {
                rowCount++;
                rowSum += y;
            }
        }
        // If the row range is empty, rowCount is 0, the float division gives NaN and Math.round
        // returns 0, so row 0 is scanned.
        int row = Math.round((float) rowSum / rowCount);
        // The labelled block leaves sideX at 0 when the row has no filled cell before end.
        // Otherwise it keeps the first filled column.
        search: {
            if (this.flipped) {
                while (true) {
                    if (start <= end) {
                        break search;
                    }
                    if (this.mask[start][row] > 0.0d) {
                        break;
                    }
                    start += step;
                }
            } else {
                while (true) {
                    if (start >= end) {
                        break search;
                    }
                    if (this.mask[start][row] > 0.0d) {
                        break;
                    }
                    start += step;
                }
            }
            sideX = start;
        }
        // The returned point pairs the side column with the fullest row, in mask coordinates.
        return new PointF(sideX, row);
    }

    /**
     * Finds the outermost column reached in the lower third of the mask and the mean row of that
     * column's run. The outermost column is the smallest x when flipped and the largest x
     * otherwise. The method then averages in neighbouring rows whose first filled cell lies within
     * one column of that column.
     */
    private PointF findCenterPoint() {
        // Same choice of edge, start, end and step as in findUpperPeak, so the scans run from the
        // same side.
        int edge = pick(this.flipped, this.bounds.maxX, 0);
        int start = pick(this.flipped, this.bounds.minX, this.bounds.maxX);
        int end = pick(this.flipped, this.bounds.maxX, this.bounds.minX);
        int step = pick(this.flipped, 1, -1);
        int[] counts = new int[1];
        int[] sums = new int[1];
        int[] lastRows = new int[1];
        PointF edgePoint = new PointF(0.0f, 0.0f);
        int width = this.bounds.maxX - this.bounds.minX + 1;
        int maxY = this.bounds.maxY;
        int minY = this.bounds.minY;
        int halfWidth = width / 2;
        int halfHeight = (maxY - minY + 1) / 2;
        // Rows start two thirds of the way down the box and stop before maxY, the same range that
        // findSidePoint uses.
        for (int y = minY + (maxY - minY + 1) / 3 * 2; y < this.bounds.maxY; y++) {
            if (this.flipped) {
                // The flipped scan runs right from minX. A cell left of edge becomes the new edge,
                // and a cell on edge extends or restarts the run.
                for (int x = start; x < end; x += step) {
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x >= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        edge = x;
                    }
                }
            } else {
                // The unflipped scan runs left from maxX. A cell right of edge becomes the new
                // edge.
                for (int x = start; x > end; x += step) {
                    if (this.mask[x][y] > 0.0d) {
                        if (this.flipped) {
                            if (x >= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        } else {
                            if (x <= edge) {
                                if (x == edge) {
                                    if (lastRows[counts.length - 1] == y - 1) {
                                        lastRows[lastRows.length - 1] = y;
                                        counts[counts.length - 1]++;
                                        sums[sums.length - 1] += y;
                                        continue;
                                    }
                                    int rowsLength = lastRows.length - 1 + 1;
                                    lastRows = new int[rowsLength];
                                    int countsLength = counts.length - 1 + 1;
                                    counts = new int[countsLength];
                                    int sumsLength = sums.length - 1 + 1;
                                    sums = new int[sumsLength];
                                    lastRows[rowsLength - 1] = y;
                                    counts[countsLength - 1] = 1;
                                    sums[sumsLength - 1] = y;
                                }
                                continue;
                            }
                            edgePoint = new PointF(x, y);
                            lastRows = new int[1];
                            counts = new int[1];
                            sums = new int[1];
                            lastRows[0] = y;
                            counts[0] = 1;
                            sums[0] = y;
                        }
                        edge = x;
                    }
                }
            }
        }
        PointF result;
        // As in findUpperPeak, the run arrays hold one entry, so the result is the edge column
        // with the integer mean of its run. A region with no filled cell divides by zero.
        if (lastRows.length - 1 == 0) {
            result = new PointF(edgePoint.x, sums[sums.length - 1] / counts[counts.length - 1]);
        } else {
            int bestCount = counts[0];
            int bestIndex = 0;
            for (int index = 1; index < lastRows.length; index++) {
                if (counts[index] > bestCount) {
                    bestCount = counts[index];
                    bestIndex = index;
                }
            }
            result = new PointF(edgePoint.x, sums[bestIndex] / counts[bestIndex]);
        }
        // ySum starts with the run's mean row and rowCount starts at 1, so that row counts once in
        // the final average.
        float centerX = result.x;
        float ySum = result.y;
        int centerRow = (int) ySum;
        // The upward walk starts one row above the run's mean row.
        int row = centerRow - 1;
        int rowCount = 1;
        // Walks upwards while the first filled column stays within one pixel of the center column.
        while (true) {
            int top = this.bounds.minY;
            // The walk stops at the lower-third boundary, the first row of the range scanned
            // above.
            if (row <= top + (this.bounds.maxY - top + 1) / 3 * 2) {
                break;
            }
            int distance;
            measured: {
                notFound: {
                    // The flipped search goes right from start to the first filled column. A row
                    // with no filled cell leaves distance at 0 and adds nothing.
                    if (this.flipped) {
                        int column = start;
                        while (true) {
                            if (column >= end) {
                                break notFound;
                            }
                            if (this.mask[column][row] > 0.0d) {
                                // The gap as a float is truncated, so against centerX 20 both
                                // column 20 and column 21 pass the test below 2, while column 22
                                // ends the walk.
                                distance = (int) Math.abs(centerX - column);
                                if (distance < 2) {
                                    break;
                                }
                                break measured;
                            }
                            column += step;
                        }
                    } else {
                        int column = start;
                        while (true) {
                            if (column <= end) {
                                break notFound;
                            }
                            if (this.mask[column][row] > 0.0d) {
                                distance = (int) Math.abs(centerX - column);
                                if (distance < 2) {
                                    break;
                                }
                                break measured;
                            }
                            column += step;
                        }
                    }
                    // Reached only when a filled cell within one column was found; that row joins
                    // the average.
                    ySum += (float) row;
                    rowCount++;
                    break measured;
                }
                // An empty row sets distance to 0, so the walk moves up without adding the row.
                distance = 0;
            }
            // A first filled column two or more columns away ends the upward walk.
            if (distance > 1) {
                break;
            }
            row--;
        }
        // The downward pass checks every row up to maxY - 1 without stopping. It adds each row
        // whose first filled column lies within one column of centerX.
        for (int nextRow = centerRow + 1; nextRow < this.bounds.maxY; nextRow++) {
            if (this.flipped) {
                for (int column = start; column < end; column += step) {
                    if (this.mask[column][nextRow] > 0.0d) {
                        if ((int) Math.abs(centerX - column) < 2) {
                            ySum += (float) nextRow;
                            rowCount++;
                        }
                        break;
                    }
                }
            } else {
                for (int column = start; column > end; column += step) {
                    if (this.mask[column][nextRow] > 0.0d) {
                        if ((int) Math.abs(centerX - column) < 2) {
                            ySum += (float) nextRow;
                            rowCount++;
                        }
                        break;
                    }
                }
            }
        }
        // Example: mean row 30, with row 29 in range, row 28 two columns away, row 31 in range and
        // row 32 out of range, gives (30 + 29 + 31) / 3 = 30.
        return new PointF(result.x, ySum / rowCount);
    }

    /**
     * Ternary helper that picks bounds, steps and corner columns according to the flipped flag.
     */
    private int pick(boolean condition, int whenTrue, int whenFalse) {
        return condition ? whenTrue : whenFalse;
    }

    /**
     * Appends six zeroed Sample entries, one per zone, to analysis.outline.samples.
     * computeQuadrants replaces the list first, so the list holds exactly six entries and indexes
     * 0 to 5 match its zones.
     */
    private void initStats() {
        for (int i = 0; i < 6; i++) {
            Sample sample = new Sample();
            sample.count = 0.0f;
            sample.countPercent = 0.0f;
            sample.sum = 0.0f;
            sample.sumPercent = 0.0f;
            sample.mean = 0.0d;
            sample.max = 0.0d;
            this.analysis.outline.samples.add(sample);
        }
    }

    /**
     * Copies the positive cells of source inside box into a new grid centred on gridRows by
     * gridCols. It records the shift in offsetX and offsetY and stores the grid's bounding box in
     * rawBounds.
     */
    public double[][] buildGrid(double[][] source, Box box) {
        // Array.newInstance with two lengths builds a zero-filled double[gridRows + 1][gridCols +
        // 1].
        this.grid = (double[][]) Array.newInstance((Class<?>) Double.TYPE, this.gridRows + 1, this.gridCols + 1);
        int minX = box.minX;
        // Left margin that centres the box's width on gridRows. A box wider than gridRows gives a
        // negative margin, and its outer cells fall outside the grid.
        int left = (this.gridRows - (box.maxX - minX + 1)) / 2;
        int minY = box.minY;
        int top = (this.gridCols - (box.maxY - minY + 1)) / 2;
        this.offsetX = left - minX;
        this.offsetY = top - minY;
        // Both bounds are inclusive. Zero and negative source values leave the grid's zeros in
        // place.
        for (int x = minX; x <= box.maxX; x++) {
            for (int y = box.minY; y <= box.maxY; y++) {
                if (source[x][y] > 0.0d) {
                    int targetX = x - box.minX + left;
                    int targetY = y - box.minY + top;
                    // Targets at index 0, or beyond gridRows or gridCols, are dropped instead of
                    // throwing, so oversized boxes are clipped.
                    if (targetX > 0 && targetX <= this.gridRows && targetY > 0 && targetY <= this.gridCols) {
                        this.grid[targetX][targetY] = source[x][y];
                    }
                }
            }
        }
        // rawBounds must be set here because smooth reads it.
        this.rawBounds = HeatmapUtils.boundingBox(this.grid);
        return this.grid;
    }

    /**
     * Resamples the grid around rawBounds with scaleX and scaleY through
     * GridResampler.resampleGridRange. It then rescales the result so that its peak matches the
     * grid's peak and clears values below the grid's smallest positive value. The result goes into
     * smoothed and its box into smoothBounds.
     */
    public double[][] smooth(boolean flag) {
        Box raw = this.rawBounds;
        int minX = raw.minX;
        // The window is padded by four cells on each side, but the low side is padded only when
        // the bound is at least 4. For example, minX 11 and maxX 20 with scale 5 give columns 35
        // to 120.
        double left = minX >= 4 ? minX - 4 : minX;
        int startX = (int) (left * this.scaleX);
        double right = raw.maxX + 4;
        int endX = (int) (right * this.scaleX);
        int y = raw.minY;
        double top;
        if (y >= 4) {
            top = y - 4;
        } else {
            top = y;
        }
        int startY = (int) (top * this.scaleY);
        double bottom = raw.maxY + 4;
        int endY = (int) (bottom * this.scaleY);
        // Float.MIN_VALUE is the smallest positive float, so the maxima start just above zero and
        // the minima start at the largest float.
        double smoothedMax = Float.MIN_VALUE;
        double smoothedMin = Float.MAX_VALUE;
        double rawMax = Float.MIN_VALUE;
        double rawMin = Float.MAX_VALUE;
        // The raw extremes cover rows from rawBounds.minY and columns from minX, each up to but
        // not including the max bound, and count only positive cells.
        for (; y < this.rawBounds.maxY; y++) {
            for (int x = this.rawBounds.minX; x < this.rawBounds.maxX; x++) {
                if (this.grid[x][y] > 0.0d) {
                    if (this.grid[x][y] > rawMax) {
                        rawMax = this.grid[x][y];
                    }
                    if (this.grid[x][y] < rawMin) {
                        rawMin = this.grid[x][y];
                    }
                }
            }
        }
        double[][] resampled = GridResampler.resampleGridRange(this.grid, (float) this.scaleX, (float) this.scaleY, startX, startY, endX, endY);
        this.smoothed = resampled;
        // endX and endY are clamped to the resampled array's size so that the scans below stay in
        // range.
        if (endX > resampled.length) {
            endX = resampled.length;
        }
        int rowLimit = 0;
        if (endY > resampled[0].length) {
            endY = resampled[0].length;
        }
        // A negative start empties the scan range. startY below 0 sets endX to 0, and startX below
        // 0 leaves rowLimit at 0, so no cell is read or rescaled.
        if (startY < 0) {
            endX = 0;
        }
        if (startX >= 0) {
            rowLimit = endY;
        }
        for (int row = startY; row < rowLimit; row++) {
            for (int x = startX; x < endX; x++) {
                if (this.smoothed[x][row] > 0.0d) {
                    if (this.smoothed[x][row] > smoothedMax) {
                        smoothedMax = this.smoothed[x][row];
                    }
                    if (this.smoothed[x][row] < smoothedMin) {
                        smoothedMin = this.smoothed[x][row];
                    }
                }
            }
        }
        // Rescales the resampled values to the original peak and drops what falls below the original minimum.
        double ratio = rawMax / smoothedMax;
        // Example: rawMax 80 and smoothedMax 64 give a ratio of 1.25, so a cell of 10 becomes 12.5
        // and is cleared if rawMin is 15. startY itself serves as the row counter.
        for (; startY < rowLimit; startY++) {
            for (int x = startX; x < endX; x++) {
                if (this.smoothed[x][startY] > 0.0d) {
                    this.smoothed[x][startY] *= ratio;
                    if (this.smoothed[x][startY] < rawMin) {
                        this.smoothed[x][startY] = 0.0d;
                    }
                }
            }
        }
        // smoothBounds is taken after clearing, so it covers only the cells that remain.
        this.smoothBounds = HeatmapUtils.boundingBox(this.smoothed);
        return this.smoothed;
    }

    // Searches the rotation angle that gives the tallest bounding box relative to its width.
    public double estimateAngle(int from, int to, int step) {
        // Candidate angles are scored on the grid that GridResampler.downsampleGrid returns with
        // factors of 0.4. Only the final rotation uses the full smoothed array.
        double[][] filtered = GridResampler.downsampleGrid(this.smoothed, 0.4d, 0.4d);
        Box filteredBounds = HeatmapUtils.boundingBox(filtered);
        boolean searching = true;
        double best = 0.0d;
        // Coarse search: each pass tries angles from from to to in steps of step. If the best
        // angle lies on the lower end the window moves down, if it lies on the upper end the
        // window moves up, and otherwise the search stops.
        while (searching) {
            double first = from;
            double candidate = first;
            int ties = 0;
            double bestRatio = 0.0d;
            double last;
            while (true) {
                last = to;
                if (!(candidate <= last)) {
                    break;
                }
                Box rotated = HeatmapUtils.boundingBox(MatrixRotator.rotateNearest(filtered, filteredBounds.toBounds(), candidate));
                // The score is the height of the rotated bounding box divided by its width; 30
                // rows by 12 columns gives 2.5. The float cast keeps the division from being
                // integer division.
                double ratio = (float) (rotated.maxY - rotated.minY + 1) / (rotated.maxX - rotated.minX + 1);
                // A new best resets the tie count. An equal score adds its angle to best so that
                // ties are averaged below; equal ratios at 10 and 20 give 15.
                if (ratio > bestRatio) {
                    best = candidate;
                    bestRatio = ratio;
                    ties = 1;
                } else if (ratio == bestRatio) {
                    best += candidate;
                    ties++;
                }
                candidate += step;
            }
            if (ties > 1) {
                best /= ties;
            }
            // When the best angle is on the lower bound, the next window runs from 15 below that
            // bound to 3 above it. A window of -30 to 30 becomes -45 to -27.
            if (best == first) {
                to = from + 3;
                from -= 15;
            } else {
                // A best angle strictly inside the window ends the coarse search. An averaged tie
                // that lands between the ends also ends it.
                if (best != last) {
                    searching = false;
                    continue;
                }
                // When the best angle is on the upper bound, the next window runs from 3 below it
                // to 15 above it.
                from = to - 3;
                to += 15;
            }
            // Every pass after the first uses a step of 3, whatever step was passed in.
            step = 3;
        }
        // The fine search tries the five whole angles within 2 of the truncated coarse result.
        // Only a strictly higher score replaces best, so the first of several equal candidates
        // wins and nothing is averaged here.
        int center = (int) best;
        int upper = center + 2;
        double bestRatio = 0.0d;
        for (double candidate = center - 2; candidate <= upper; candidate += 1.0d) {
            Box rotated = HeatmapUtils.boundingBox(MatrixRotator.rotateNearest(filtered, filteredBounds.toBounds(), candidate));
            double ratio = (float) (rotated.maxY - rotated.minY + 1) / (rotated.maxX - rotated.minX + 1);
            if (ratio > bestRatio) {
                best = candidate;
                bestRatio = ratio;
            }
        }
        // Smallest positive value of smoothed inside smoothBounds, with the max bounds excluded.
        // The step below uses it to clear rotation residue.
        double minValue = Float.MAX_VALUE;
        for (int y = this.smoothBounds.minY; y < this.smoothBounds.maxY; y++) {
            for (int x = this.smoothBounds.minX; x < this.smoothBounds.maxX; x++) {
                if (this.smoothed[x][y] > 0.0d && this.smoothed[x][y] < minValue) {
                    minValue = this.smoothed[x][y];
                }
            }
        }
        // smoothed is rotated bilinearly by best within smoothBounds. Positive cells weaker than
        // the weakest original cell are then cleared; the loops start at 1, so row 0 and column 0
        // are not checked.
        this.mask = MatrixRotator.rotateBilinear(this.smoothed, this.smoothBounds.toBounds(), best);
        for (int x = 1; x < this.mask.length; x++) {
            for (int y = 1; y < this.mask[0].length; y++) {
                if (this.mask[x][y] > 0.0d && this.mask[x][y] < minValue) {
                    this.mask[x][y] = 0.0d;
                }
            }
        }
        // bounds, outline and angle are set together here. computeProfiles and computeQuadrants
        // read bounds and mask.
        this.bounds = HeatmapUtils.boundingBox(this.mask);
        this.outline = HeatmapUtils.findPeak(this.mask, this.bounds);
        this.angle = best;
        return best;
    }

    /**
     * Shoelace formula for a triangle's area. The points (0,0), (4,0) and (0,3) give |0 + 4 * 3 +
     * 0| / 2 = 6. The differences are taken in float before widening.
     */
    public double triangleArea(float x1, float y1, float x2, float y2, float x3, float y3) {
        double first = x1 * (y2 - y3);
        double second = x2 * (y3 - y1);
        double third = x3 * (y1 - y2);
        return Math.abs((first + second + third) / 2.0d);
    }

    /**
     * Walks down from end to one above the midpoint of start and end, comparing each value with
     * the value above it. It returns end + 1 at the first drop seen after a rise, that is, an
     * index whose value is below the value at the index under it. It returns end at a flat zero
     * after a slope, and 0 when neither occurs. It reads values[end + 1], so end must be below
     * values.length - 1.
     */
    public int findPeakRight(int[] values, int start, int end) {
        int middle = (start + end) / 2;
        int result = 0;
        // falling and rising act as flags. Only a rise followed by a fall returns an index.
        int falling = 0;
        int rising = 0;
        for (; end > middle; end--) {
            int current = values[end];
            int next = end + 1;
            int nextValue = values[next];
            int count = 1;
            if (current > nextValue) {
                if (falling == 0 && rising == 0) {
                    int matches = 1;
                    // This loop runs once, for k = end - 1, so matches is 1 or 2. The test
                    // therefore also needs values[end - 1] above the next value.
                    for (int k = end - 1; k > end - 2; k--) {
                        if (values[k] > values[next]) {
                            matches++;
                        }
                    }
                    if (matches >= 2) {
                        falling = 1;
                    }
                } else if (rising != 0) {
                    for (int k = end - 1; k > end - 2; k--) {
                        if (values[k] > values[next]) {
                            count++;
                        }
                    }
                    if (count >= 2) {
                        // Example with start 0 and values 5, 3, 2, 4, 6 at indexes 10 to 14, end
                        // 13: 4 < 6 with 2 < 6 sets rising, 2 < 4 keeps it, and then 3 > 2 with 5
                        // > 2 returns 12.
                        return next;
                    }
                }
            } else if (values[end] < values[next]) {
                int matches = 1;
                for (int k = end - 1; k > end - 2; k--) {
                    if (values[k] < values[next]) {
                        matches++;
                    }
                }
                if (matches >= 2) {
                    rising = 1;
                }
            } else if (values[end] == 0 && (falling != 0 || rising != 0)) {
                return end;
            }
        }
        return result;
    }

    /**
     * Same drop-after-rise test as findPeakRight, but it walks down from round((start + end) / 3)
     * to one above start. It breaks instead of returning and gives start when nothing is found.
     */
    public int findPeakLeft(int[] values, int start, int end) {
        // The sum of the bounds is divided, not their span, so start 10 and end 50 begin at index
        // 20.
        int index = Math.round((end + start) / 3.0F);
        int result = 0;
        int falling = 0;
        int rising = 0;
        for (; index > start; index--) {
            int current = values[index];
            int next = index + 1;
            int nextValue = values[next];
            int count = 1;
            if (current > nextValue) {
                if (falling == 0 && rising == 0) {
                    int matches = 1;
                    for (int k = index - 1; k > index - 2; k--) {
                        if (values[k] > values[next]) {
                            matches++;
                        }
                    }
                    if (matches >= 2) {
                        falling = 1;
                    }
                } else if (rising != 0) {
                    for (int k = index - 1; k > index - 2; k--) {
                        if (values[k] > values[next]) {
                            count++;
                        }
                    }
                    if (count >= 2) {
                        result = next;
                        break;
                    }
                }
            } else if (values[index] < values[next]) {
                // Only the rising test clamps its neighbour indexes at 0. At index 1 both k and
                // stop are 0, no loop runs and rising stays unset.
                int k = index - 1;
                if (k < 0) {
                    k = 0;
                }
                int stop = index - 2;
                if (stop < 0) {
                    stop = 0;
                }
                int matches = 1;
                for (; k > stop; k--) {
                    if (values[k] < values[next]) {
                        matches++;
                    }
                }
                if (matches >= 2) {
                    rising = 1;
                }
            } else if (values[index] == 0 && (falling != 0 || rising != 0)) {
                result = index;
                break;
            }
        }
        // A result of 0 also means nothing was found, so start is returned instead.
        return result != 0 ? result : start;
    }

    /**
     * Builds per-row profiles of the mask in analysis.workspace and finds the two upper-half side
     * points, the lower centre point and the side point. From their midpoints it derives an axis
     * line and that line's crossings at the top and bottom of both the image and the bounds.
     */
    public void computeProfiles() {
        int width = this.bounds.maxX - this.bounds.minX + 1;
        int height = this.bounds.maxY - this.bounds.minY + 1;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // A new Workspace replaces the previous one, so every field below is recomputed.
        this.analysis.workspace = new Workspace();
        // labels[y] counts the filled cells in row y for x from minX to maxX - 1. Slot 0 ends up
        // holding the largest row count.
        this.analysis.workspace.labels = new int[this.mask[0].length];
        for (int y = this.bounds.minY; y < this.bounds.maxY; y++) {
            for (int x = this.bounds.minX; x < this.bounds.maxX; x++) {
                if (this.mask[x][y] > 0.0d) {
                    this.analysis.workspace.labels[y]++;
                }
            }
            int[] labels = this.analysis.workspace.labels;
            if (labels[y] > labels[0]) {
                labels[0] = labels[y];
            }
        }
        // weights[y] sums the filled values of row y, starting one column left of minX, so minX
        // must be at least 1. Slot 0 again ends up holding the row maximum.
        this.analysis.workspace.weights = new float[this.mask[0].length];
        for (int y = this.bounds.minY; y < this.bounds.maxY; y++) {
            for (int x = this.bounds.minX - 1; x < this.bounds.maxX; x++) {
                if (this.mask[x][y] > 0.0d) {
                    float[] weights = this.analysis.workspace.weights;
                    weights[y] = (float) (weights[y] + this.mask[x][y]);
                }
            }
            float[] weights = this.analysis.workspace.weights;
            if (weights[y] > weights[0]) {
                weights[0] = weights[y];
            }
        }
        // xs[y] is the width from a bound to the row's far filled cell. Unflipped, it runs from
        // minX to the rightmost filled cell; flipped, from the leftmost filled cell to maxX. With
        // minX 10, maxX 30 and a row filled from 14 to 25, xs is 16 unflipped.
        this.analysis.workspace.xs = new int[this.mask[0].length];
        for (int y = this.bounds.minY; y <= this.bounds.maxY; y++) {
            if (this.flipped) {
                for (int x = this.bounds.minX; x < this.bounds.maxX; x++) {
                    if (this.mask[x][y] > 0.0d) {
                        this.analysis.workspace.xs[y] = this.bounds.maxX - x + 1;
                        break;
                    }
                }
            } else {
                for (int x = this.bounds.maxX; x > this.bounds.minX; x--) {
                    if (this.mask[x][y] > 0.0d) {
                        this.analysis.workspace.xs[y] = x - this.bounds.minX + 1;
                        break;
                    }
                }
            }
            int[] xs = this.analysis.workspace.xs;
            if (xs[y] > xs[0]) {
                xs[0] = xs[y];
            }
        }
        // ys measures the other side: the same row gives 30 - 14 + 1 = 17 unflipped and 25 - 10 +
        // 1 = 16 flipped. Rows with no filled cell keep 0 in both arrays.
        this.analysis.workspace.ys = new int[this.mask[0].length];
        for (int y = this.bounds.minY; y <= this.bounds.maxY; y++) {
            if (!this.flipped) {
                for (int x = this.bounds.minX; x < this.bounds.maxX; x++) {
                    if (this.mask[x][y] > 0.0d) {
                        this.analysis.workspace.ys[y] = this.bounds.maxX - x + 1;
                        break;
                    }
                }
            } else {
                for (int x = this.bounds.maxX; x > this.bounds.minX; x--) {
                    if (this.mask[x][y] > 0.0d) {
                        this.analysis.workspace.ys[y] = x - this.bounds.minX + 1;
                        break;
                    }
                }
            }
            int[] ys = this.analysis.workspace.ys;
            if (ys[y] > ys[0]) {
                ys[0] = ys[y];
            }
        }
        // size becomes the starting row for findUpperPeak and findLowerPeak and the first axis row
        // in computeQuadrants, so it must be set before those calls. cols is simply maxY.
        this.analysis.workspace.size = findPeakLeft(this.analysis.workspace.xs, this.bounds.minY, this.bounds.maxY);
        this.analysis.workspace.rows = findPeakRight(this.analysis.workspace.ys, this.bounds.minY, this.bounds.maxY);
        this.analysis.workspace.cols = this.bounds.maxY;
        // These are the two upper-half side points. Their midpoint becomes the first point of the
        // axis line below.
        this.analysis.workspace.topLeft = findLowerPeak();
        this.analysis.workspace.bottomRight = findUpperPeak();
        // The centre and side searches run only for a box with positive width and height.
        // Otherwise an error is logged, and centroid and anchor keep whatever the new Workspace
        // holds.
        if (this.bounds.toRect().width() > 0 && this.bounds.toRect().height() > 0) {
            this.analysis.workspace.centroid = findCenterPoint();
        } else {
            Log.e("Errore", "Nell Quadro della matrice centrata e ottimizzata!!");
        }
        if (this.bounds.toRect().width() > 0 && this.bounds.toRect().height() > 0) {
            this.analysis.workspace.anchor = findSidePoint();
        } else {
            Log.e("Errore", "Nell Quadro della matrice centrata e ottimizzata!!");
        }
        // The axis line passes through two midpoints. secondMidpoint lies between centroid and
        // anchor in the lower third, and firstMidpoint lies between the two upper-half side
        // points.
        this.analysis.workspace.scratch.secondMidpoint = new PointF((this.analysis.workspace.centroid.x + this.analysis.workspace.anchor.x) / 2.0f, (this.analysis.workspace.centroid.y + this.analysis.workspace.anchor.y) / 2.0f);
        this.analysis.workspace.scratch.firstMidpoint = new PointF((this.analysis.workspace.bottomRight.x + this.analysis.workspace.topLeft.x) / 2.0f, (this.analysis.workspace.bottomRight.y + this.analysis.workspace.topLeft.y) / 2.0f);
        AxisLine line = this.analysis.workspace.scratch;
        // LineMath.lineAngleParams receives negated y values. Its results at indexes 0, 1 and 2
        // are stored as lineCoefficient, slope and intercept.
        double[] coefficients = LineMath.lineAngleParams(line.firstMidpoint.x, -line.firstMidpoint.y, line.secondMidpoint.x, -line.secondMidpoint.y);
        line.lineCoefficient = coefficients[0];
        double slope = coefficients[1];
        line.slope = slope;
        double intercept = coefficients[2];
        line.intercept = intercept;
        // The line is computed with negated y, so each point is solved at -y and stored at +y.
        PointF imageTop = line.imageTop;
        imageTop.y = 0.0f;
        // For row 0, x is -intercept / slope. A zero slope stores the intercept itself as x, and
        // the crossings below follow the same rule.
        imageTop.x = slope != 0.0d ? (float) ((0.0d - intercept) / slope) : (float) intercept;
        imageTop.y = 0.0f;
        PointF imageBottom = line.imageBottom;
        // imageBottom uses the mask's full height, the bottom edge of the array, as its row.
        float imageBottomY = imageBottom.y = -this.mask[0].length;
        imageBottom.x = slope != 0.0d ? (float) ((imageBottomY - intercept) / slope) : (float) intercept;
        imageBottom.y = this.mask[0].length;
        PointF boundsTop = line.boundsTop;
        int minY = this.bounds.minY;
        // boundsTop and boundsBottom are the crossings at minY and maxY of the mask's bounding
        // box.
        float boundsTopY = boundsTop.y = -minY;
        if (slope != 0.0d) {
            boundsTop.x = (float) ((boundsTopY - intercept) / slope);
        } else {
            boundsTop.x = (float) intercept;
        }
        boundsTop.y = minY;
        PointF boundsBottom = line.boundsBottom;
        int maxY = this.bounds.maxY;
        float boundsBottomY = boundsBottom.y = -maxY;
        boundsBottom.x = slope != 0.0d ? (float) ((boundsBottomY - intercept) / slope) : (float) intercept;
        boundsBottom.y = maxY;
    }

    // Splits the mask into six zones along the axis line and collects per-zone statistics.
    public int computeQuadrants() {
        // Twelve corner points in four rows of three: near side, axis, far side. Indexes 0 to 2
        // belong to the first axis point, 3 to 5 to the second, 6 to 8 to the third and 9 to 11 to
        // the fourth.
        this.analysis.outline.points = new PointF[12];
        AxisLine line = this.analysis.workspace.scratch;
        double slope = line.slope;
        double intercept = line.intercept;
        // The axis runs from row workspace.size to row workspace.cols, which is maxY. The x on
        // each row comes from the line equation with y negated, as in computeProfiles.
        float firstY = this.analysis.workspace.size;
        float firstX;
        if (slope != 0.0d) {
            firstX = (float) ((-firstY - intercept) / slope);
        } else {
            firstX = (float) intercept;
        }
        this.analysis.outline.first = new PointF(firstX, firstY);
        float lastY = this.analysis.workspace.cols;
        float lastX;
        if (slope != 0.0d) {
            lastX = (float) ((-lastY - intercept) / slope);
        } else {
            lastX = (float) intercept;
        }
        this.analysis.outline.fourth = new PointF(lastX, lastY);
        // The two inner axis points split the span into thirds. firstY 10, lastY 40, firstX 15 and
        // lastX 9 give (13, 20) and (11, 30).
        float stepX = (firstX - lastX) / 3.0F;
        float secondX = firstX - stepX;
        float spanY = lastY - firstY;
        float secondY = Math.abs(spanY) / 3.0F + firstY;
        this.analysis.outline.second = new PointF(secondX, secondY);
        float thirdX = firstX - stepX * 2.0F;
        float thirdY = Math.abs(spanY) / 3.0F * 2.0F + firstY;
        this.analysis.outline.third = new PointF(thirdX, thirdY);
        // The cross-line slope is 1 / slope. A zero slope gives 0, so the cross lines then run
        // along single rows.
        double normalSlope;
        if (slope != 0.0d) {
            normalSlope = -(-1.0d / slope);
        } else {
            normalSlope = 0.0d;
        }
        // Near corners sit one column outside the bounds: minX - 1 when flipped, maxX + 1
        // otherwise. Far corners sit one column outside the opposite side. Each corner gets y =
        // base + (x - axis x) * cross slope.
        float nearFirst = pick(this.flipped, this.bounds.minX - 1, this.bounds.maxX + 1);
        double nearFirstDx = nearFirst - firstX;
        double firstBase = firstY;
        this.analysis.outline.points[0] = new PointF(nearFirst, (float) (nearFirstDx * normalSlope + firstBase));
        this.analysis.outline.points[1] = this.analysis.outline.first;
        float farFirst = pick(this.flipped, this.bounds.maxX + 1, this.bounds.minX - 1);
        double farFirstDx = farFirst - firstX;
        this.analysis.outline.points[2] = new PointF(farFirst, (float) (farFirstDx * normalSlope + firstBase));
        float nearSecond = pick(this.flipped, this.bounds.minX - 1, this.bounds.maxX + 1);
        double nearSecondDx = nearSecond - secondX;
        double secondBase = secondY;
        this.analysis.outline.points[3] = new PointF(nearSecond, (float) (nearSecondDx * normalSlope + secondBase));
        this.analysis.outline.points[4] = this.analysis.outline.second;
        float farSecond = pick(this.flipped, this.bounds.maxX + 1, this.bounds.minX - 1);
        double farSecondDx = farSecond - secondX;
        this.analysis.outline.points[5] = new PointF(farSecond, (float) (farSecondDx * normalSlope + secondBase));
        float nearThird = pick(this.flipped, this.bounds.minX - 1, this.bounds.maxX + 1);
        double nearThirdDx = nearThird - thirdX;
        double thirdBase = thirdY;
        this.analysis.outline.points[6] = new PointF(nearThird, (float) (nearThirdDx * normalSlope + thirdBase));
        this.analysis.outline.points[7] = this.analysis.outline.third;
        float farThird = pick(this.flipped, this.bounds.maxX + 1, this.bounds.minX - 1);
        double farThirdDx = farThird - thirdX;
        this.analysis.outline.points[8] = new PointF(farThird, (float) (farThirdDx * normalSlope + thirdBase));
        float nearFourth = pick(this.flipped, this.bounds.minX - 1, this.bounds.maxX + 1);
        double nearFourthDx = nearFourth - lastX;
        double fourthBase = lastY;
        this.analysis.outline.points[9] = new PointF(nearFourth, (float) (nearFourthDx * normalSlope + fourthBase));
        this.analysis.outline.points[10] = this.analysis.outline.fourth;
        float farFourth = pick(this.flipped, this.bounds.maxX + 1, this.bounds.minX - 1);
        double farFourthDx = farFourth - lastX;
        this.analysis.outline.points[11] = new PointF(farFourth, (float) (normalSlope * farFourthDx + fourthBase));
        // allCorners gathers the corners of all six zones in order: 24 entries, with shared points
        // repeated.
        Vector<Offset> allCorners = new Vector<>();
        PointF[] points = this.analysis.outline.points;
        PointF firstCorner = points[0];
        PointF secondCorner = points[1];
        PointF thirdCorner = points[4];
        PointF fourthCorner = points[3];
        new Path();
        Offset corner;
        // Each zone is a quad between two neighbouring cross lines on one side of the axis.
        // upperFirst uses points 0, 1, 4 and 3, and every corner is a new Offset copied from its
        // PointF.
        Vector<Offset> upperFirst = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[0].x;
        corner.y = this.analysis.outline.points[0].y;
        allCorners.add(corner);
        upperFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[1].x;
        corner.y = this.analysis.outline.points[1].y;
        allCorners.add(corner);
        upperFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[4].x;
        corner.y = this.analysis.outline.points[4].y;
        allCorners.add(corner);
        upperFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[3].x;
        corner.y = this.analysis.outline.points[3].y;
        allCorners.add(corner);
        upperFirst.add(corner);
        // upperSecond is the far-side half of the first band: points 1, 2, 5 and 4.
        Vector<Offset> upperSecond = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[1].x;
        corner.y = this.analysis.outline.points[1].y;
        allCorners.add(corner);
        upperSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[2].x;
        corner.y = this.analysis.outline.points[2].y;
        allCorners.add(corner);
        upperSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[5].x;
        corner.y = this.analysis.outline.points[5].y;
        allCorners.add(corner);
        upperSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[4].x;
        corner.y = this.analysis.outline.points[4].y;
        allCorners.add(corner);
        upperSecond.add(corner);
        // middleFirst is the near side between the second and third cross lines: points 3, 4, 7
        // and 6.
        Vector<Offset> middleFirst = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[3].x;
        corner.y = this.analysis.outline.points[3].y;
        allCorners.add(corner);
        middleFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[4].x;
        corner.y = this.analysis.outline.points[4].y;
        allCorners.add(corner);
        middleFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[7].x;
        corner.y = this.analysis.outline.points[7].y;
        allCorners.add(corner);
        middleFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[6].x;
        corner.y = this.analysis.outline.points[6].y;
        allCorners.add(corner);
        middleFirst.add(corner);
        // middleSecond is the far side of the same band: points 4, 5, 8 and 7.
        Vector<Offset> middleSecond = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[4].x;
        corner.y = this.analysis.outline.points[4].y;
        allCorners.add(corner);
        middleSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[5].x;
        corner.y = this.analysis.outline.points[5].y;
        allCorners.add(corner);
        middleSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[8].x;
        corner.y = this.analysis.outline.points[8].y;
        allCorners.add(corner);
        middleSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[7].x;
        corner.y = this.analysis.outline.points[7].y;
        allCorners.add(corner);
        middleSecond.add(corner);
        // lowerFirst is the near side between the third and fourth cross lines: points 6, 7, 10
        // and 9.
        Vector<Offset> lowerFirst = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[6].x;
        corner.y = this.analysis.outline.points[6].y;
        allCorners.add(corner);
        lowerFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[7].x;
        corner.y = this.analysis.outline.points[7].y;
        allCorners.add(corner);
        lowerFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[10].x;
        corner.y = this.analysis.outline.points[10].y;
        allCorners.add(corner);
        lowerFirst.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[9].x;
        corner.y = this.analysis.outline.points[9].y;
        allCorners.add(corner);
        lowerFirst.add(corner);
        // lowerSecond is the far side of the last band: points 7, 8, 11 and 10.
        Vector<Offset> lowerSecond = new Vector<>();
        corner = new Offset();
        corner.x = this.analysis.outline.points[7].x;
        corner.y = this.analysis.outline.points[7].y;
        allCorners.add(corner);
        lowerSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[8].x;
        corner.y = this.analysis.outline.points[8].y;
        allCorners.add(corner);
        lowerSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[11].x;
        corner.y = this.analysis.outline.points[11].y;
        allCorners.add(corner);
        lowerSecond.add(corner);
        corner = new Offset();
        corner.x = this.analysis.outline.points[10].x;
        corner.y = this.analysis.outline.points[10].y;
        allCorners.add(corner);
        lowerSecond.add(corner);
        // visited is allocated only while it is null, at the current mask size.
        if (this.visited == null) {
            this.visited = (boolean[][]) Array.newInstance((Class<?>) Boolean.TYPE, this.mask.length, this.mask[0].length);
        }
        // A new sample list with exactly six zeroed entries, so results from earlier calls are
        // discarded.
        this.analysis.outline.samples = new Vector<>();
        initStats();
        double total = 0.0d;
        int pixelCount = 0;
        // Every filled, unvisited cell inside bounds is tested against the zones in order, with
        // both bounds inclusive. The first zone that contains the cell takes it, so a cell on a
        // shared edge is counted once.
        for (int x = this.bounds.minX; x <= this.bounds.maxX; x++) {
            for (int y = this.bounds.minY; y <= this.bounds.maxY; y++) {
                if (this.mask[x][y] > 0.0d && !this.visited[x][y]) {
                    double value = this.mask[x][y];
                    Sample sample;
                    if (insideQuad(upperFirst, x, y)) {
                        this.analysis.outline.samples.get(0).count += 1.0f;
                        sample = this.analysis.outline.samples.get(0);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(0).max) {
                            this.analysis.outline.samples.get(0).max = value;
                        }
                    } else if (insideQuad(upperSecond, x, y)) {
                        this.analysis.outline.samples.get(1).count += 1.0f;
                        sample = this.analysis.outline.samples.get(1);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(1).max) {
                            this.analysis.outline.samples.get(1).max = value;
                        }
                    } else if (insideQuad(middleFirst, x, y)) {
                        this.analysis.outline.samples.get(2).count += 1.0f;
                        sample = this.analysis.outline.samples.get(2);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(2).max) {
                            this.analysis.outline.samples.get(2).max = value;
                        }
                    } else if (insideQuad(middleSecond, x, y)) {
                        this.analysis.outline.samples.get(3).count += 1.0f;
                        sample = this.analysis.outline.samples.get(3);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(3).max) {
                            this.analysis.outline.samples.get(3).max = value;
                        }
                    } else if (insideQuad(lowerFirst, x, y)) {
                        this.analysis.outline.samples.get(4).count += 1.0f;
                        sample = this.analysis.outline.samples.get(4);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(4).max) {
                            this.analysis.outline.samples.get(4).max = value;
                        }
                    } else if (insideQuad(lowerSecond, x, y)) {
                        this.analysis.outline.samples.get(5).count += 1.0f;
                        sample = this.analysis.outline.samples.get(5);
                        sample.sum = (float) (sample.sum + value);
                        if (value > this.analysis.outline.samples.get(5).max) {
                            this.analysis.outline.samples.get(5).max = value;
                        }
                    } else {
                        // Cells outside all six zones are skipped and add to neither pixelCount
                        // nor total.
                        continue;
                    }
                    pixelCount++;
                    total += value;
                }
            }
        }
        // countPercent is the zone's share of the counted cells; 30 of 120 gives 25. When no cell
        // fell in any zone, all count percentages stay 0.
        if (pixelCount > 0) {
            float countTotal = pixelCount;
            this.analysis.outline.samples.get(0).countPercent = this.analysis.outline.samples.get(0).count * 100.0f / countTotal;
            this.analysis.outline.samples.get(1).countPercent = this.analysis.outline.samples.get(1).count * 100.0f / countTotal;
            this.analysis.outline.samples.get(2).countPercent = this.analysis.outline.samples.get(2).count * 100.0f / countTotal;
            this.analysis.outline.samples.get(3).countPercent = this.analysis.outline.samples.get(3).count * 100.0f / countTotal;
            this.analysis.outline.samples.get(4).countPercent = this.analysis.outline.samples.get(4).count * 100.0f / countTotal;
            this.analysis.outline.samples.get(5).countPercent = this.analysis.outline.samples.get(5).count * 100.0f / countTotal;
        }
        // sumPercent is the zone's share of the summed values. It is computed only when that total
        // is positive.
        if (total > 0.0d) {
            float countTotal = (float) total;
            this.analysis.outline.samples.get(0).sumPercent = this.analysis.outline.samples.get(0).sum * 100.0f / countTotal;
            this.analysis.outline.samples.get(1).sumPercent = this.analysis.outline.samples.get(1).sum * 100.0f / countTotal;
            this.analysis.outline.samples.get(2).sumPercent = this.analysis.outline.samples.get(2).sum * 100.0f / countTotal;
            this.analysis.outline.samples.get(3).sumPercent = this.analysis.outline.samples.get(3).sum * 100.0f / countTotal;
            this.analysis.outline.samples.get(4).sumPercent = this.analysis.outline.samples.get(4).sum * 100.0f / countTotal;
            this.analysis.outline.samples.get(5).sumPercent = this.analysis.outline.samples.get(5).sum * 100.0f / countTotal;
        }
        // mean is the zone's average value. Zones with no cells keep 0.
        if (this.analysis.outline.samples.get(0).count > 0.0f) {
            this.analysis.outline.samples.get(0).mean = this.analysis.outline.samples.get(0).sum / this.analysis.outline.samples.get(0).count;
        }
        if (this.analysis.outline.samples.get(1).count > 0.0f) {
            this.analysis.outline.samples.get(1).mean = this.analysis.outline.samples.get(1).sum / this.analysis.outline.samples.get(1).count;
        }
        if (this.analysis.outline.samples.get(2).count > 0.0f) {
            this.analysis.outline.samples.get(2).mean = this.analysis.outline.samples.get(2).sum / this.analysis.outline.samples.get(2).count;
        }
        if (this.analysis.outline.samples.get(3).count > 0.0f) {
            this.analysis.outline.samples.get(3).mean = this.analysis.outline.samples.get(3).sum / this.analysis.outline.samples.get(3).count;
        }
        if (this.analysis.outline.samples.get(4).count > 0.0f) {
            this.analysis.outline.samples.get(4).mean = this.analysis.outline.samples.get(4).sum / this.analysis.outline.samples.get(4).count;
        }
        if (this.analysis.outline.samples.get(5).count > 0.0f) {
            this.analysis.outline.samples.get(5).mean = this.analysis.outline.samples.get(5).sum / this.analysis.outline.samples.get(5).count;
        }
        return 1;
    }

    // Compares the quad's area with the summed areas of the triangles formed with the point.
    public boolean insideQuad(Vector<Offset> corners, int x, int y) {
        // The corners are first put into outline order, so that both the two-triangle area and the
        // four point triangles follow the quad's edges.
        Vector<Offset> ordered = orderCorners(corners);
        Offset first = ordered.get(0);
        Offset second = ordered.get(1);
        Offset third = ordered.get(2);
        Offset fourth = ordered.get(3);
        // The quad's area is computed as two triangles split along the diagonal from the first
        // corner to the third.
        double upperArea = triangleArea(first.x, first.y, second.x, second.y, third.x, third.y);
        double lowerArea = triangleArea(first.x, first.y, fourth.x, fourth.y, third.x, third.y);
        float pointX = x;
        float pointY = y;
        // The point is inside or on an edge when the four point triangles sum to the quad's area
        // within 0.5. A 4 by 4 square has area 16, and its centre gives four triangles of 4, a
        // difference of 0. For a convex quad, a point outside gives a larger sum.
        return Math.abs(upperArea + lowerArea - (triangleArea(first.x, first.y, second.x, second.y, pointX, pointY) + triangleArea(second.x, second.y, third.x, third.y, pointX, pointY)
                + triangleArea(third.x, third.y, fourth.x, fourth.y, pointX, pointY) + triangleArea(fourth.x, fourth.y, first.x, first.y, pointX, pointY))) < 0.5d;
    }

    /**
     * Returns four corners in outline order: upper-left, lower-left, lower-right, upper-right,
     * where upper means smaller y. The two leftmost corners form the left side and the remaining
     * two form the right side. The method works on a copy of the list, so the input vector is not
     * modified.
     */
    public Vector<Offset> orderCorners(Vector<Offset> corners) {
        new Offset();
        new Offset();
        new Offset();
        new Offset();
        Vector<Offset> remaining = new Vector<>();
        for (int i = 0; i < corners.size(); i++) {
            remaining.add(corners.get(i));
        }
        Offset firstLeft = remaining.get(0);
        int firstIndex = 0;
        // The strict comparison keeps the earlier corner when two corners share the smallest x.
        for (int i = 1; i < remaining.size(); i++) {
            if (remaining.get(i).x < firstLeft.x) {
                firstLeft = remaining.get(i);
                firstIndex = i;
            }
        }
        remaining.remove(firstIndex);
        new Offset();
        Offset secondLeft = remaining.get(0);
        int secondIndex = 0;
        for (int i = 1; i < remaining.size(); i++) {
            if (remaining.get(i).x < secondLeft.x) {
                secondLeft = remaining.get(i);
                secondIndex = i;
            }
        }
        // Of the two left corners, the one with the smaller y goes first.
        if (firstLeft.y > secondLeft.y) {
            Offset swap = secondLeft;
            secondLeft = firstLeft;
            firstLeft = swap;
        }
        remaining.remove(secondIndex);
        Offset upperRight = remaining.get(0);
        Offset lowerRight = remaining.get(1);
        // The right pair is ordered the same way, by y.
        if (upperRight.y > lowerRight.y) {
            upperRight = remaining.get(1);
            lowerRight = remaining.get(0);
        }
        // Example: (5,1), (1,1), (1,6) and (5,6) come back as (1,1), (1,6), (5,6), (5,1).
        Vector<Offset> ordered = new Vector<>();
        ordered.add(firstLeft);
        ordered.add(secondLeft);
        ordered.add(lowerRight);
        ordered.add(upperRight);
        return ordered;
    }
}
