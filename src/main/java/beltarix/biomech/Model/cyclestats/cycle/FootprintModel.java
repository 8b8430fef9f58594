/*
 * Measures one foot's pressure print: it places a contact grid in a fixed padded grid, resamples
 * it, turns it upright and derives landmarks, an axis and six zone statistics. Each step reads
 * what the step before it wrote to fields, so calls run in order. First centerGrid, centerGridCopy
 * or shiftGrid fill paddedGrid and contactBounds. Then enhanceContrast or enhanceContrastGrid fill
 * filteredGrid and filteredBounds, and findOptimalThreshold searches a rotation, or thresholdGrid
 * applies one, setting pressure and activeBounds. computeFeatures then fills data.region with
 * per-row profiles, four edge points and an axis line, and computeZones cuts along that axis into
 * three bands of two sides each, which the getters read.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.util.Vector;

/**
 * Most methods read and overwrite the fields below rather than passing grids between them, so an
 * instance carries the result of its latest call to each step.
 */
public class FootprintModel {
	/**
	 * Working grid indexed [x][y]; replaced by the rotated grid in findOptimalThreshold or
	 * thresholdGrid, then read by the landmark and zone scans, where a cell counts as contact only
	 * when above 0.
	 */
	public double[][] pressure;
	/**
	 * Chooses which side a scan starts from: the edge searches, the per-row profiles in
	 * computeFeatures and the side columns of the zone lines in computeZones all swap directions
	 * on it.
	 */
	public boolean isLeftFoot;
	/**
	 * Box of the rotated contact, taken from pressure or passed to thresholdGrid; most loops over
	 * it treat right and bottom as exclusive, though the width profiles in computeFeatures include
	 * bottom.
	 */
	public Bounds activeBounds;
	/**
	 * Receives the rotation angle chosen by findOptimalThreshold or applied by thresholdGrid.
	 */
	private double threshold;
	/**
	 * Amount added to an input column to get its padded column; centerGrid and centerGridCopy
	 * derive it from the centring, shiftGrid takes it as given. Example: input left 10, width 16
	 * in a 32-wide grid starts at 8, so the offset is -2.
	 */
	public int offsetX;
	/**
	 * Row counterpart of offsetX, computed the same way from gridHeight and the input box's top.
	 */
	public int offsetY;
	/**
	 * Result of ImageAnalyzer.findPeaks on pressure within activeBounds, refreshed after each
	 * rotation.
	 */
	public Reading skeleton = new Reading();
	/**
	 * Holds region, filled by computeFeatures, and outline, filled by computeZones; the getters
	 * read both.
	 */
	private Layout data = new Layout();
	/**
	 * Cells flagged true are left out of the zone totals; created on the first computeZones call
	 * with the size of pressure at that time and kept afterwards.
	 */
	private boolean[][] visited = null;
	/**
	 * Padded grids get gridWidth + 1 by gridHeight + 1 cells; the copy checks keep only targets
	 * 1..gridWidth and 1..gridHeight, so column and row 0 stay empty.
	 */
	int gridWidth = 32;
	int gridHeight = 40;
	/**
	 * Output of the latest centring or shift; the contrast step reads it together with
	 * contactBounds.
	 */
	double[][] paddedGrid;
	/**
	 * Box of paddedGrid's contact, recomputed after each copy; the contrast step widens it by up
	 * to 4 cells and scales it into the resampled grid.
	 */
	Bounds contactBounds;
	/**
	 * Box of filteredGrid's contact after the contrast step; it bounds the minimum search and the
	 * rotation in findOptimalThreshold and thresholdGrid.
	 */
	Bounds filteredBounds;
	/**
	 * Resampled grid from enhanceContrast or enhanceContrastGrid; source for the downsampled angle
	 * search and for the final rotation into pressure.
	 */
	double[][] filteredGrid;
	/**
	 * Resampling factors passed to GridResampler; the contrast window multiplies both its x and y
	 * limits by scaleX.
	 */
	public double scaleX = 5.0,scaleY = 5.0;

	/**
	 * Walks a per-row profile from y1 down to the row above the midpoint, comparing entries startY
	 * and startY - 1 with values[startY + 1], so values needs an entry at y1 + 1. Both smaller
	 * sets a flag; once set, both larger returns startY + 1, the bottom of the dip. With no flag
	 * yet, both larger sets a second flag, and a 0 entry equal to values[startY + 1] after either
	 * flag returns startY. Example: values 11..15 = 6,4,2,3,5, y1 14, y0 6: row 14 sets the flag,
	 * row 12 returns 13. Returns 0 when nothing matches.
	 */
	private int findEndPeak(int[] values, int y0, int y1)
	{
	  int mid = (y0 + y1) / 2;
	  int countL = 0;
	  int countH = 0;
	  for (int startY = y1; startY > mid; startY--)
	  {
	    int k = startY + 1;
	    int count = 1;
	    if (values[startY] > values[k])
	    {
	      if ((countL == 0) && (countH == 0))
	      {
	        int higher = 1;
	        // Runs once, with k2 = startY - 1, so higher reaches 2 only when both startY and
	        // startY - 1 exceed values[k].
	        for (int k2 = startY - 1; k2 > startY - 2; k2--) {
	          if (values[k2] > values[k]) {
	            higher++;
	          }
	        }
	        if (higher >= 2) {
	          countL = 1;
	        }
	      }
	      else if (countH != 0)
	      {
	        for (int k2 = startY - 1; k2 > startY - 2; k2--) {
	          if (values[k2] > values[k]) {
	            count++;
	          }
	        }
	        if (count >= 2) {
	          return k;
	        }
	      }
	    }
	    else if (values[startY] < values[k])
	    {
	      int lower = 1;
	      // Also a single pass: lower reaches 2 only when both startY and startY - 1 are below
	      // values[k].
	      for (int k2 = startY - 1; k2 > startY - 2; k2--) {
	        if (values[k2] < values[k]) {
	          lower++;
	        }
	      }
	      if (lower >= 2) {
	        countH = 1;
	      }
	    }
	    else if ((values[startY] == 0) && ((countL != 0) || (countH != 0)))
	    {
	      return startY;
	    }
	  }
	  return 0;
	}

	/**
	 * Same two-entry rise and dip test as findEndPeak, run from round((y1 + y0) / 3) down to y0 +
	 * 1, so values needs an entry one past the start. The start is a third of y0 + y1: y0 4 and y1
	 * 36 start at round(13.33) = 13. A result of 0 is treated as no match, and the method then
	 * returns y0.
	 */
	private int findStartPeak(int[] values, int y0, int y1)
	{
	  int startY = Math.round((y1 + y0) / 3.0F);
	  int peak = 0;
	  int countL = 0;
	  int countH = 0;
	  for (; startY > y0; startY--)
	  {
	    int k = startY + 1;
	    int count = 1;
	    if (values[startY] > values[k])
	    {
	      if ((countL == 0) && (countH == 0))
	      {
	        int higher = 1;
	        for (int m = startY - 1; m > startY - 2; m--) {
	          if (values[m] > values[k]) {
	            higher++;
	          }
	        }
	        if (higher >= 2) {
	          countL = 1;
	        }
	      }
	      else if (countH != 0)
	      {
	        for (int m = startY - 1; m > startY - 2; m--) {
	          if (values[m] > values[k]) {
	            count++;
	          }
	        }
	        if (count >= 2)
	        {
	          peak = k;
	          break;
	        }
	      }
	    }
	    else if (values[startY] < values[k])
	    {
	      // Clamps keep the look-back indices from going negative; with startY 1 both become 0 and
	      // the loop adds nothing, so the dip flag cannot be set on that row.
	      int l = startY - 1;
	      if (l < 0) {
	        l = 0;
	      }
	      int k1 = startY - 2;
	      if (k1 < 0) {
	        k1 = 0;
	      }
	      int lower = 1;
	      for (; l > k1; l--)
	      {
	        if (values[l] < values[k]) {
	          lower++;
	        }
	      }
	      if (lower >= 2) {
	        countH = 1;
	      }
	    }
	    else if ((values[startY] == 0) && ((countL != 0) || (countH != 0)))
	    {
	      peak = startY;
	      break;
	    }
	  }
	  return peak != 0 ? peak : y0;
	}

	/**
	 * Over the rows from the start row to just before the middle of activeBounds, finds the
	 * contact column furthest toward the scan start (the smallest for a left foot, the largest for
	 * a right foot) and returns it with the mean row of the run of consecutive rows that reach it.
	 * Needs computeFeatures to have set data.region.startIndex first.
	 */
	private PointF findMedialEdgeCentre()
	{
	  int startX = pick(isLeftFoot, activeBounds.left, activeBounds.right);
	  int endX = pick(isLeftFoot, activeBounds.right, activeBounds.left);
	  // Sentinel edge: a left foot starts at the right bound, which its scan never reaches, so its
	  // first contact always moves the edge; a right foot starts at 0, so contact in any column
	  // above 0 beats it.
	  int edgeX = pick(isLeftFoot, activeBounds.right, 0);
	  int step = pick(isLeftFoot, 1, -1);
	  // Run record with one entry each: lastRows holds the last row of the current run, runLengths
	  // its row count and rowSums the sum of its rows, so the mean row is rowSums / runLengths.
	  int[] runLengths = new int[1];
	  int[] rowSums = new int[1];
	  int[] lastRows = new int[1];
	  PointF point = new PointF(0.0F, 0.0F);
	  int width = activeBounds.right - activeBounds.left + 1;
	  int halfWidth = width / 2;
	  int midRow = (activeBounds.bottom - activeBounds.top + 1) / 2 + activeBounds.top;
	  int startIndex = data.region.startIndex;
	  // follow the outermost column reached on each row, averaging the rows that share it
	  for (int y = pick(startIndex == 0, activeBounds.top, startIndex); y < midRow; y++)
	  {
	    if (isLeftFoot)
	    {
	      for (int x = startX; x < endX; x += step)
	      {
	        // Only the first contact cell in a row can pass the edge tests: once edgeX moves to
	        // it, later cells in the row lie beyond edgeX and fall into the skip branch.
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x >= edgeX)
	            {
	              // A row touching the current edge column again extends the run when the run's
	              // last row is y - 1, and otherwise starts a fresh one-row run. Example: edge
	              // column 3 on rows 10 and 11 gives a run of 2 with sum 21; if row 12 misses it
	              // and row 13 touches it, the run restarts at 13.
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                // Arrays are recreated at their current length, so the old run is dropped and
	                // y becomes the only row of the new run.
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            // A contact cell past the previous edge moves the edge to x and restarts the run
	            // at this row, keeping x as the result column.
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	    else
	    {
	      // Right foot: the scan runs from the right bound down to just above the left bound, and
	      // only the inner branch for a right foot is taken.
	      for (int x = startX; x > endX; x += step)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x >= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            // Mirror of the left-foot test with <=, so the edge can only move to larger
	            // columns.
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	  }
	  // With one run held, y is that run's integer mean row: rows 10, 11, 12 give 33 / 3 = 11. If
	  // no row had contact, runLengths[0] is still 0 and the division throws ArithmeticException.
	  if (lastRows.length - 1 == 0)
	  {
	    return new PointF(point.x, rowSums[rowSums.length - 1] / runLengths[runLengths.length - 1]);
	  }
	  else
	  {
	    // With several runs held, the longest wins and ties keep the earliest.
	    int longest = runLengths[0];
	    int best = 0;
	    for (int k = 1; k < lastRows.length; k++)
	    {
	      if (runLengths[k] > longest) {
	        longest = runLengths[k];
	        best = k;
	      }
	    }
	    return new PointF(point.x, rowSums[best] / runLengths[best]);
	  }
	}

	/**
	 * Mirror of findMedialEdgeCentre over the same rows: the scan starts from the opposite side,
	 * so it keeps the largest contact column for a left foot and the smallest for a right foot,
	 * returning that column and the mean row of its run.
	 */
	private PointF findLateralEdgeCentre()
	{
	  int startX = pick(isLeftFoot, activeBounds.right, activeBounds.left);
	  int endX = pick(isLeftFoot, activeBounds.left, activeBounds.right);
	  // Sentinels are swapped relative to findMedialEdgeCentre: 0 for a left foot, which scans
	  // leftward from the right bound, and the right bound for a right foot.
	  int edgeX = pick(isLeftFoot, 0, activeBounds.right);
	  int step = pick(isLeftFoot, -1, 1);
	  int[] runLengths = new int[1];
	  int[] rowSums = new int[1];
	  int[] lastRows = new int[1];
	  PointF point = new PointF(0.0F, 0.0F);
	  int width = activeBounds.right - activeBounds.left + 1;
	  int halfWidth = width / 2;
	  int midRow = (activeBounds.bottom - activeBounds.top + 1) / 2 + activeBounds.top;
	  int startIndex = data.region.startIndex;
	  // follow the outermost column reached on each row, averaging the rows that share it
	  for (int y = pick(startIndex == 0, activeBounds.top, startIndex); y < midRow; y++)
	  {
	    if (isLeftFoot)
	    {
	      // Left foot scans from the right bound down to just above the left bound, so the left
	      // column itself is never checked.
	      for (int x = startX; x > endX; x += step)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            if (x >= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	    else
	    {
	      // Right foot scans rightward from the left bound, stopping before the right bound.
	      for (int x = startX; x < endX; x += step)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            if (x >= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	  }
	  // Same result rule as the other edge search: integer mean row of the held run, and an
	  // ArithmeticException when no row had contact.
	  if (lastRows.length - 1 == 0)
	  {
	    return new PointF(point.x, rowSums[rowSums.length - 1] / runLengths[runLengths.length - 1]);
	  }
	  else
	  {
	    int longest = runLengths[0];
	    int best = 0;
	    for (int k = 1; k < lastRows.length; k++)
	    {
	      if (runLengths[k] > longest) {
	        longest = runLengths[k];
	        best = k;
	      }
	    }
	    return new PointF(point.x, rowSums[best] / runLengths[best]);
	  }
	}

	/**
	 * Picks the row in the last third of activeBounds with the most contact cells, using the
	 * counts that computeFeatures stored in data.region.indices. It then returns the first contact
	 * column on that row, scanned from the right for a left foot or from the left for a right
	 * foot. Pressure values enter only through the contact test.
	 */
	private PointF findPeakPressurePoint()
	{
	  int startX = pick(isLeftFoot, activeBounds.right, activeBounds.left);
	  int endX = pick(isLeftFoot, activeBounds.left, activeBounds.right);
	  int step = pick(isLeftFoot, -1, 1);
	  int width = activeBounds.right - activeBounds.left + 1;
	  int height = activeBounds.bottom - activeBounds.top + 1;
	  int halfWidth = width / 2;
	  int halfHeight = height / 2;
	  int peakX = 0;
	  int rowSum = 0;
	  int rowCount = 0;
	  int maxCount = 0;
	  // average of the rows with the most contact cells in the last third
	  for (int y = activeBounds.top + height / 3 * 2; y < activeBounds.bottom; y++)
	  {
	    // Rows tying the maximum are averaged; maxCount starts at 0, so rows with no contact tie
	    // until a row with contact appears. Example: height 30 from top 5 scans rows 25 to bottom
	    // - 1, and rows 27 and 29 with 8 cells each give peakY 28.
	    if (data.region.indices[y] > maxCount)
	    {
	      maxCount = data.region.indices[y];
	      rowSum = y;
	      rowCount = 1;
	    }
	    else if (data.region.indices[y] == maxCount)
	    {
	      rowCount++;
	      rowSum += y;
	    }
	  }
	  // If the row range is empty, rowCount is 0, the float division gives NaN and Math.round
	  // returns 0.
	  int peakY = Math.round((float) rowSum / rowCount);
	  if (isLeftFoot)
	  {
	    for (int x = startX; x > endX; x += step)
	    {
	      // peakX stays 0 when the chosen row has no contact inside the scanned columns.
	      if (pressure[x][peakY] > 0.0D) {
	        peakX = x;
	        break;
	      }
	    }
	  }
	  else
	  {
	    for (int x = startX; x < endX; x += step)
	    {
	      if (pressure[x][peakY] > 0.0D) {
	        peakX = x;
	        break;
	      }
	    }
	  }
	  return new PointF(peakX, peakY);
	}

	/**
	 * Runs the findMedialEdgeCentre column search over the last third of activeBounds, giving the
	 * smallest contact column for a left foot or the largest for a right foot and the mean row of
	 * its run. It then re-centres y by averaging in nearby rows whose first contact lies within
	 * one column of that x.
	 */
	private PointF findToePoint()
	{
	  int edgeX = pick(isLeftFoot, activeBounds.right, 0);
	  int startX = pick(isLeftFoot, activeBounds.left, activeBounds.right);
	  int endX = pick(isLeftFoot, activeBounds.right, activeBounds.left);
	  int step = pick(isLeftFoot, 1, -1);
	  int[] runLengths = new int[1];
	  int[] rowSums = new int[1];
	  int[] lastRows = new int[1];
	  PointF point = new PointF(0.0F, 0.0F);

	  int i1 = (activeBounds.right - activeBounds.left + 1) / 2;
	  int j1 = (activeBounds.bottom - activeBounds.top + 1) / 2;
	  // Integer thirds: top 5 and bottom 34 give height 30 and first row 5 + 10 * 2 = 25.
	  int firstRow = activeBounds.top + (activeBounds.bottom - activeBounds.top + 1) / 3 * 2;
	  for (int y = firstRow; y < activeBounds.bottom; y++)
	  {
	    if (isLeftFoot)
	    {
	      for (int x = startX; x < endX; x += step)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x >= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	    else
	    {
	      for (int x = startX; x > endX; x += step)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          if (isLeftFoot)
	          {
	            if (x >= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          else
	          {
	            if (x <= edgeX)
	            {
	              if (x == edgeX)
	              {
	                if (lastRows[runLengths.length - 1] == y - 1)
	                {
	                  lastRows[lastRows.length - 1] = y;
	                  runLengths[runLengths.length - 1]++;
	                  rowSums[rowSums.length - 1] += y;
	                  continue;
	                }
	                int rowsLength = lastRows.length - 1 + 1;
	                lastRows = new int[rowsLength];
	                int runsLength = runLengths.length - 1 + 1;
	                runLengths = new int[runsLength];
	                int sumsLength = rowSums.length - 1 + 1;
	                rowSums = new int[sumsLength];
	                lastRows[rowsLength - 1] = y;
	                runLengths[runsLength - 1] = 1;
	                rowSums[sumsLength - 1] = y;
	              }
	              continue;
	            }
	            point = new PointF(x, y);
	            lastRows = new int[1];
	            runLengths = new int[1];
	            rowSums = new int[1];
	            lastRows[0] = y;
	            runLengths[0] = 1;
	            rowSums[0] = y;
	          }
	          edgeX = x;
	        }
	      }
	    }
	  }
	  // Centre from the held run, with the same integer mean and the same ArithmeticException when
	  // no row in the band had contact.
	  PointF centre;
	  if (lastRows.length - 1 == 0)
	  {
	    centre = new PointF(point.x, rowSums[rowSums.length - 1] / runLengths[runLengths.length - 1]);
	  }
	  else
	  {
	    int longest = runLengths[0];
	    int best = 0;
	    for (int k = 1; k < lastRows.length; k++)
	    {
	      if (runLengths[k] > longest)
	      {
	        longest = runLengths[k];
	        best = k;
	      }
	    }
	    centre = new PointF(point.x, rowSums[best] / runLengths[best]);
	  }

	  // average in the neighbouring rows whose first contact stays within one column of the tip
	  float x = centre.x, y = centre.y;
	  int i = (int) y;
	  int countY = 1;
	  // The upward walk starts one row above the centre and stops after the first row whose first
	  // contact is two or more columns away; rows with no contact leave m1 at 0 and do not stop
	  // it. It never reaches the band's first row, since that test is strict.
	  i = i - 1;

	  while (i > activeBounds.top + (activeBounds.bottom - activeBounds.top + 1) / 3 * 2)
	  {
	    int m1 = 0;
	    if (isLeftFoot) {
	      int j = startX;
	      // Both branches step from startX towards endX using j + step. The right-foot branch
	      // has step -1, and the left-foot branch has step 1.
	      while (j < endX) {
	        if (pressure[j][i] > 0) {
	          m1 = (int) Math.abs(x - j);
	          if (m1 < 2) {
	            y = y + i;
	            countY = countY + 1;
	          }
	          break;
	        }
	        j = j + step;
	      }
	    }
	    else {
	      int j = startX;
	      while (j > endX) {
	        if (pressure[j][i] > 0) {
	          m1 = (int) Math.abs(x - j);
	          if (m1 < 2) {
	            y = y + i;
	            countY = countY + 1;
	          }
	          break;
	        }
	        j = j + step;
	      }
	    }
	    if (m1 > 1) {
	      break;
	    }
	    i = i - 1;
	  }
	  // The downward walk to bottom - 1 has no early stop, so a lower row within one column is
	  // added even after a row that fails. Example: centre (3, 30); rows 29 and 28 at columns 3
	  // and 4 are added and row 27 at column 6 stops the upward walk; below, rows 31 and 33 at
	  // column 3 are added and row 32 at column 7 is not, giving (30 + 29 + 28 + 31 + 33) / 5 =
	  // 30.2.
	  i = (int) centre.y + 1;

	  while (i < activeBounds.bottom) {
	    if (isLeftFoot) {
	      int j = startX;
	      while (j < endX) {
	        if (pressure[j][i] > 0) {
	          if ((int) Math.abs(x - j) < 2) {
	            y = y + i;
	            countY = countY + 1;
	          }
	          break;
	        }
	        j = j + step;
	      }
	    } else {
	      int j = startX;
	      while (j > endX) {
	        if (pressure[j][i] > 0) {
	          if ((int) Math.abs(x - j) < 2) {
	            y = y + i;
	            countY = countY + 1;
	          }
	          break;
	        }
	        j = j + step;
	      }
	    }
	    i = i + 1;
	  }
	  // x stays the edge column; only y is averaged, as a float.
	  return new PointF(centre.x, y / countY);
	}

	/**
	 * Int-only conditional, used to choose each foot's scan start, end, step and edge sentinel.
	 */
	private int pick(boolean condition, int whenTrue, int whenFalse)
	{
	  if (condition) {
	    return whenTrue;
	  }
	  return whenFalse;
	}

	/**
	 * Appends six zeroed Samples, one per zone in the order computeZones tests its quads;
	 * computeZones empties the list first, so afterwards it holds exactly these six. There a
	 * Sample's left counts cells, right sums pressure, top and bottom hold percentages, timeValue
	 * the mean and weight the largest value.
	 */
	private void initZoneStats()
	{
	  int i = 0;
	  while (i < 6)
	  {
	    Sample sample = new Sample();
	    sample.left = 0.0F;
	    sample.top = 0.0F;
	    sample.right = 0.0F;
	    sample.bottom = 0.0F;
	    sample.timeValue = 0.0D;
	    sample.weight = 0.0D;
	    data.outline.samples.add(sample);
	    i += 1;
	  }
	}

	/**
	 * Area test: a point is inside when the four triangles it forms with the sides add up to the
	 * quad's area, within 0.5. Corners are first put in cyclic order so the two triangles through
	 * corners 0 and 2 cover a convex quad. Example: square (0,0),(0,2),(2,2),(2,0) has area 4 and
	 * point (1,1) gives four triangles of 1; a point on an edge also matches, so border cells
	 * count for the first quad tested.
	 */
	private boolean isInsideQuad(Vector<FloatPair> quad, int x, int y)
	{
	  int x8 = x, y8 = y;
	  float x0, y0, x1, y1, x2, y2, x3, y3;
	  quad = orderQuadCorners(quad);
	  x0 = quad.get(0).first;
	  y0 = quad.get(0).second;
	  x1 = quad.get(1).first;
	  y1 = quad.get(1).second;
	  x2 = quad.get(2).first;
	  y2 = quad.get(2).second;
	  x3 = quad.get(3).first;
	  y3 = quad.get(3).second;

	  // Calculate area of triangle ABC
	  double A1 = triangleArea(x0, y0, x1, y1, x2, y2);
	  // Calculate area of triangle ADC
	  double A2 = triangleArea(x0, y0, x3, y3, x2, y2);
	  // Calculate area of triangle PAB
	  double A3 = triangleArea(x0, y0, x1, y1, x8, y8);
	  // Calculate area of triangle PBC
	  double A4 = triangleArea(x1, y1, x2, y2, x8, y8);
	  // Calculate area of triangle PCD
	  double A5 = triangleArea(x2, y2, x3, y3, x8, y8);
	  // Calculate area of triangle PDA
	  double A6 = triangleArea(x3, y3, x0, y0, x8, y8);

	  // P is inside when the four triangles around it cover the quad's area
	  double a = A1 + A2;
	  double b = A3 + A4 + A5 + A6;
	  return (Math.abs(a - b) < 0.5);
	}

	/**
	 * Returns a new Vector ordered around the quad: the two smallest-x corners (earliest on ties)
	 * first, smaller y then larger y, then the other two, larger y then smaller y. The input is
	 * copied, so the caller's order is unchanged; fewer than four entries make a get call throw.
	 * Example: (0,0),(2,0),(0,2),(2,2) becomes (0,0),(0,2),(2,2),(2,0).
	 */
	private Vector<FloatPair> orderQuadCorners(Vector<FloatPair> quadrepo) {
	  Vector<FloatPair> vector = new Vector<FloatPair>();

	  for (int k = 0; k < quadrepo.size(); k++)
	    vector.add(quadrepo.get(k));
	  int k4;

	  FloatPair pf0 = new FloatPair(), pf1 = new FloatPair(), pf2 = new FloatPair(), pf3 = new FloatPair();

	  pf0 = vector.get(0);
	  k4 = 0;

	  for (int k = 1; k < vector.size(); k++) {
	    if (vector.get(k).first < pf0.first) {
	      pf0 = vector.get(k);
	      k4 = k;
	    }
	  }

	  vector.remove(k4);

	  pf1 = new FloatPair();
	  pf1 = vector.get(0);
	  k4 = 0;
	  for (int k = 1; k < vector.size(); k++) {
	    if (vector.get(k).first < pf1.first) {
	      pf1 = vector.get(k);
	      k4 = k;
	    }
	  }

	  if (pf0.second > pf1.second) { //Punto piu alto sinistro
	    FloatPair tmp = pf1;
	    pf1 = pf0;
	    pf0 = tmp;
	  }
	  vector.remove(k4);

	  pf2 = vector.get(0);
	  pf3 = vector.get(1);

	  if (pf3.second < pf2.second) {
	    pf2 = vector.get(1);
	    pf3 = vector.get(0);
	  }

	  Vector<FloatPair> newvector = new Vector<FloatPair>();
	  newvector.add(pf0);
	  newvector.add(pf1);
	  newvector.add(pf3);
	  newvector.add(pf2);

	  return newvector;
	}

	/**
	 * Zeroes contact cells in activeBounds where mask holds 0 and leaves every other cell as it
	 * is; the box's right column and bottom row are not visited, and mask must be indexable over
	 * every cell the loop visits.
	 */
	public void clipToMask(double[][] mask)
	{
	  for (int x = activeBounds.left; x < activeBounds.right; x++) {
	    for (int y = activeBounds.top; y < activeBounds.bottom; y++) {
	      if ((pressure[x][y] > 0.0D) && (mask[x][y] == 0.0D)) {
	        pressure[x][y] = 0.0D;
	      }
	    }
	  }
	}

	/**
	 * Copies the positive cells inside inputBounds, both ends inclusive, into a fresh padded grid
	 * so the box sits in its middle, records the shift in offsetX and offsetY, and refreshes
	 * contactBounds. Example: columns 10..25 (16 wide) in a 32-wide grid start at (32 - 16) / 2 =
	 * 8. Cells that land at 0 or past the grid size are dropped, which happens when the box is
	 * larger than the grid.
	 */
	public void centerGrid(double[][] inputGrid, Bounds inputBounds)
	{
	  paddedGrid = new double[gridWidth+1][gridHeight+1];

	  int startX = (gridWidth - (inputBounds.right - inputBounds.left + 1)) / 2;
	  int startY = (gridHeight - (inputBounds.bottom - inputBounds.top + 1)) / 2;
	  offsetX = startX - inputBounds.left;
	  offsetY = startY - inputBounds.top;

	  for (int x = inputBounds.left; x <= inputBounds.right; x++)
	  {
	    for (int y = inputBounds.top; y <= inputBounds.bottom; y++)
	    {
	      if (inputGrid[x][y] > 0.0D)
	      {
	        int mappedX = x - inputBounds.left + startX;
	        int mappedY = y - inputBounds.top + startY;
	        if ((mappedX > 0) && (mappedX <= gridWidth) && (mappedY > 0) && (mappedY <= gridHeight)) {
	          paddedGrid[mappedX][mappedY] = inputGrid[x][y];
	        }
	      }
	    }
	  }
	  contactBounds = ImageAnalyzer.boundingBox(paddedGrid);
	}

	/**
	 * Copies positive cells by a fixed shift instead of centring, with the same drop rule for
	 * targets outside 1..gridWidth and 1..gridHeight, and returns the new paddedGrid. Here the
	 * input box's right column and bottom row are excluded, unlike in centerGrid.
	 */
	double[][] shiftGrid(double[][] grid, Bounds input, int shiftX, int shiftY)
	{
	  paddedGrid = new double[gridWidth+1][gridHeight+1];
	  offsetX = shiftX;
	  offsetY = shiftY;
	  for (int x = input.left; x < input.right; x++)
	  {
	    for (int y = input.top; y < input.bottom; y++)
	    {
	      if (grid[x][y] > 0.0D)
	      {
	        int mappedX = x + shiftX;
	        int mappedY = y + shiftY;
	        if ((mappedX > 0) && (mappedX <= gridWidth) && (mappedY > 0) && (mappedY <= gridHeight)) {
	          paddedGrid[mappedX][mappedY] = grid[x][y];
	        }
	      }
	    }
	  }
	  contactBounds = ImageAnalyzer.boundingBox(paddedGrid);
	  return paddedGrid;
	}

	/**
	 * Same centring and drop rule as centerGrid, but returns the new paddedGrid as well as storing
	 * it.
	 */
	double[][] centerGridCopy(double[][] inputGrid, Bounds bounds)
	{
	  paddedGrid = new double[gridWidth+1][gridHeight+1];

	  int startX = (gridWidth - (bounds.right - bounds.left + 1)) / 2;
	  int startY = (gridHeight - (bounds.bottom - bounds.top + 1)) / 2;
	  offsetX = (startX - bounds.left);
	  offsetY = (startY - bounds.top);

	  for (int x = bounds.left; x <= bounds.right; x++)
	  {
	    for (int y = bounds.top; y <= bounds.bottom; y++)
	    {
	      if (inputGrid[x][y] > 0.0D)
	      {
	        int mappedX = x - bounds.left + startX;
	        int mappedY = y - bounds.top + startY;
	        if ((mappedX > 0) && (mappedX <= gridWidth) && (mappedY > 0) && (mappedY <= gridHeight)) {
	          paddedGrid[mappedX][mappedY] = inputGrid[x][y];
	        }
	      }
	    }
	  }
	  contactBounds = ImageAnalyzer.boundingBox(paddedGrid);
	  return paddedGrid;
	}

	/**
	 * Resamples the padded grid around contactBounds into filteredGrid, rescales the resampled
	 * values so their peak matches the original peak, and clears values that end up below the
	 * original smallest contact value. Needs a prior centring or shift call for paddedGrid and
	 * contactBounds; its filteredGrid and filteredBounds feed findOptimalThreshold or
	 * thresholdGrid.
	 */
	public void enhanceContrast()
	{
	  int startX = 0;
	  int startY = 0;
	  int endX = 0;
	  int endY = 0;
	  Bounds bounds = this.contactBounds;

	  // The window is contactBounds widened by 4 cells on each side where that stays within 0..47,
	  // then scaled into resampled cells, with scaleX used for both axes. Example: left 8, right
	  // 23, top 6, bottom 34 at scale 5 give x 20..135 and y 10..190.
	  startX = (int)((bounds.left >= 4 ? bounds.left - 4 : bounds.left) * this.scaleX);
	  endX = (int)((bounds.right + 4 < 48 ? bounds.right + 4 : bounds.right) * this.scaleX);
	  startY = (int)((bounds.top >= 4 ? bounds.top - 4 : bounds.top) * this.scaleX);
	  endY = (int)((bounds.bottom + 4 < 48 ? bounds.bottom + 4 : bounds.bottom) * this.scaleX);
	  double originalMin = 3.4028234663852886E38D;
	  double originalMax = 1.401298464324817E-45D;
	  // Original range over positive cells in contactBounds, right and bottom excluded; the outer
	  // variable walks rows and the inner one columns, matching paddedGrid[column][row].
	  for (int x = bounds.top; x < bounds.bottom; x++)
	  {
	    for (int y = bounds.left; y < bounds.right; y++)
	    {
	      if (this.paddedGrid[y][x] > 0.0D)
	      {
	        if (this.paddedGrid[y][x] > originalMax) {
	          originalMax = this.paddedGrid[y][x];
	        }
	        if (this.paddedGrid[y][x] < originalMin) {
	          originalMin = this.paddedGrid[y][x];
	        }
	      }
	    }
	  }

	  double[][] resampledGrid = GridResampler.resampleGridRange(this.paddedGrid, (float)this.scaleX, (float)this.scaleY, startX, startY, endX, endY);
	  this.filteredGrid = resampledGrid;
	  // End limits are cut to the resampled grid's size so the scans below stay in range.
	  if (endX > resampledGrid.length) {
	    endX = resampledGrid.length;
	  }
	  if (endY > resampledGrid[0].length) {
	    endY = resampledGrid[0].length;
	  }
	  if (startY < 0) {
	    endX = 0;
	  }
	  if (startX < 0) {
	    endY = 0;
	  }
	  double filteredMin = 3.4028234663852886E38D;
	  double filteredMax = 1.401298464324817E-45D;
	  for (int y = startY; y < endY; y++)
	  {
	    for (int x = startX; x < endX; x++)
	    {
	      if (resampledGrid[x][y] > 0.0D)
	      {
	        if (resampledGrid[x][y] > filteredMax) {
	          filteredMax = resampledGrid[x][y];
	        }
	        if (resampledGrid[x][y] < filteredMin) {
	          filteredMin = resampledGrid[x][y];
	        }
	      }
	    }
	  }
	  // Maps the resampled peak back to the original peak: originalMax 120 and filteredMax 100
	  // give 1.2, so a resampled 4 becomes 4.8 and, with originalMin 5, is cleared to 0.
	  double maxRatio = originalMax / filteredMax;
	  for (int y = startY; y < endY; y++)
	  {
	    for (int x = startX; x < endX; x++)
	    {
	      if (resampledGrid[x][y] > 0.0D)
	      {
	        resampledGrid[x][y] *= maxRatio;
	        if (resampledGrid[x][y] < originalMin) {
	          resampledGrid[x][y] = 0.0D;
	        }
	      }
	    }
	  }
	  // Box of the rescaled grid, used later by the minimum search and the rotation.
	  filteredBounds = ImageAnalyzer.boundingBox(resampledGrid);
	}

	/**
	 * Same window, rescaling and clearing as enhanceContrast; it also returns filteredGrid, the
	 * array it stores.
	 */
	double[][] enhanceContrastGrid()
	{
	  int startX = 0;
	  int startY = 0;
	  int endX = 0;
	  int endY = 0;
	  Bounds bounds = this.contactBounds;

	  startX = (int)((bounds.left >= 4 ? bounds.left - 4 : bounds.left) * this.scaleX);
	  endX = (int)((bounds.right + 4 < 48 ? bounds.right + 4 : bounds.right) * this.scaleX);
	  startY = (int)((bounds.top >= 4 ? bounds.top - 4 : bounds.top) * this.scaleX);
	  endY = (int)((bounds.bottom + 4 < 48 ? bounds.bottom + 4 : bounds.bottom) * this.scaleX);
	  double originalMin = 3.4028234663852886E38D;
	  double originalMax = 1.401298464324817E-45D;
	  for (int x = bounds.top; x < bounds.bottom; x++)
	  {
	    for (int y = bounds.left; y < bounds.right; y++)
	    {
	      if (this.paddedGrid[y][x] > 0.0D)
	      {
	        if (this.paddedGrid[y][x] > originalMax) {
	          originalMax = this.paddedGrid[y][x];
	        }
	        if (this.paddedGrid[y][x] < originalMin) {
	          originalMin = this.paddedGrid[y][x];
	        }
	      }
	    }
	  }
	  double[][] resampledGrid = GridResampler.resampleGridRange(this.paddedGrid, (float)this.scaleX, (float)this.scaleY, startX, startY, endX, endY);
	  this.filteredGrid = resampledGrid;
	  if (endX > resampledGrid.length) {
	    endX = resampledGrid.length;
	  }
	  if (endY > resampledGrid[0].length) {
	    endY = resampledGrid[0].length;
	  }
	  if (startY < 0) {
	    endX = 0;
	  }
	  if (startX < 0) {
	    endY = 0;
	  }
	  double filteredMin = 3.4028234663852886E38D;
	  double filteredMax = 1.401298464324817E-45D;
	  for (int y = startY; y < endY; y++)
	  {
	    for (int x = startX; x < endX; x++)
	    {
	      if (resampledGrid[x][y] > 0.0D)
	      {
	        if (resampledGrid[x][y] > filteredMax) {
	          filteredMax = resampledGrid[x][y];
	        }
	        if (resampledGrid[x][y] < filteredMin) {
	          filteredMin = resampledGrid[x][y];
	        }
	      }
	    }
	  }
	  double maxRatio = originalMax / filteredMax;
	  for (int y = startY; y < endY; y++)
	  {
	    for (int x = startX; x < endX; x++)
	    {
	      if (resampledGrid[x][y] > 0.0D)
	      {
	        resampledGrid[x][y] *= maxRatio;
	        if (resampledGrid[x][y] < originalMin) {
	          resampledGrid[x][y] = 0.0D;
	        }
	      }
	    }
	  }
	  filteredBounds = ImageAnalyzer.boundingBox(resampledGrid);

	  return this.filteredGrid;
	}

	/**
	 * Searches rotation angles on a copy of filteredGrid and keeps the one whose rotated contact
	 * box has the largest height-to-width ratio. It then rotates the full filteredGrid by that
	 * angle into pressure, clears interpolation values below the smallest original contact value,
	 * and resets activeBounds, skeleton and threshold. Needs enhanceContrast or
	 * enhanceContrastGrid first.
	 */
	public double findOptimalThreshold(int fromAngle, int toAngle, int step)
	{
	  // The search works on a copy downsampled by 0.4 on both axes; bounds is its contact box,
	  // reused for every trial rotation.
	  double[][] downsampledGrid = GridResampler.downsampleGrid(filteredGrid, 0.4D, 0.4D);
	  Bounds bounds = ImageAnalyzer.boundingBox(downsampledGrid);
	  boolean searching = true;
	  double bestAngle = 0.0D;

	  // search the rotation giving the tallest footprint, moving the range while the best angle sits on its edge
	  while (searching)
	  {
	    double start = fromAngle;
	    double end = toAngle;
	    int count = 0;
	    double bestRatio = 0.0D;
	    // The ratio uses inclusive box sizes, so 30 rows by 12 columns gives 2.5; equal best
	    // ratios are summed and averaged, so tied angles 0 and 10 give 5.
	    for (double angle = start; angle <= end; angle += step)
	    {
	      Bounds localBounds = ImageAnalyzer.boundingBox(MatrixRotator.rotateNearest(downsampledGrid, bounds, angle));
	      float rotatedRatio = (localBounds.bottom - localBounds.top + 1) / (1.0F * (localBounds.right - localBounds.left + 1));
	      if (rotatedRatio > bestRatio)
	      {
	        bestAngle = angle;
	        bestRatio = rotatedRatio;
	        count = 1;
	      }
	      else if (rotatedRatio == bestRatio)
	      {
	        bestAngle += angle;
	        count++;
	      }
	    }
	    if (count > 1) {
	      bestAngle /= count;
	    }
	    // When the best angle is an end of the range, the range moves past it with step 3: best
	    // -10 in -10..10 gives -25..-7, and best 10 gives 7..25. The search stops once the best
	    // angle lies inside the range.
	    if (bestAngle == start)
	    {
	      toAngle = fromAngle + 3;
	      fromAngle -= 15;
	      step = 3;
	    }
	    else if (bestAngle == end)
	    {
	      fromAngle = toAngle - 3;
	      toAngle += 15;
	      step = 3;
	    }
	    else
	    {
	      searching = false;
	    }
	  }
	  // Refines at whole degrees from the truncated angle minus 2 to plus 2, with strict > keeping
	  // the first of equal ratios; an averaged -7.5 truncates to -7, testing -9 to -5.
	  int centre = (int) bestAngle;
	  double refinedRatio = 0.0D;
	  for (double angle = centre - 2; angle <= centre + 2; angle += 1.0D)
	  {
	    Bounds localBounds = ImageAnalyzer.boundingBox(MatrixRotator.rotateNearest(downsampledGrid, bounds, angle));
	    float rotatedRatio = (localBounds.bottom - localBounds.top + 1) / (1.0F * (localBounds.right - localBounds.left + 1));
	    if (rotatedRatio > refinedRatio)
	    {
	      bestAngle = angle;
	      refinedRatio = rotatedRatio;
	    }
	  }
	  // Smallest positive value in filteredBounds, right and bottom excluded, used as the floor
	  // for the rotated grid.
	  double min = 3.4028234663852886E38D;
	  for (int y = filteredBounds.top; y < filteredBounds.bottom; y++)
	  {
	    for (int x = filteredBounds.left; x < filteredBounds.right; x++)
	    {
	      if ((filteredGrid[x][y] > 0.0D) && (filteredGrid[x][y] < min)) {
	        min = filteredGrid[x][y];
	      }
	    }
	  }
	  pressure = MatrixRotator.rotateBilinear(filteredGrid, filteredBounds, bestAngle);
	  // Bilinear rotation leaves small values along the contact edge; any below the original
	  // minimum are cleared. Column 0 and row 0 are not scanned.
	  for (int x = 1; x < pressure.length; x++)
	  {
	    for (int y = 1; y < pressure[0].length; y++)
	    {
	      if ((pressure[x][y] > 0.0D) && (pressure[x][y] < min)) {
	        pressure[x][y] = 0.0D;
	      }
	    }
	  }
	  // Bounds and peaks are recomputed on the rotated grid, and threshold then holds the angle
	  // that is also returned.
	  activeBounds = ImageAnalyzer.boundingBox(pressure);
	  skeleton = ImageAnalyzer.findPeaks(pressure, activeBounds);
	  threshold = bestAngle;
	  return bestAngle;
	}

	/**
	 * Applies a known rotation instead of searching, with the same floor, rotation and clearing as
	 * findOptimalThreshold. A non-null bounds replaces the computed box of the rotated grid as
	 * activeBounds; skeleton and threshold are refreshed and the new pressure is returned.
	 */
	double[][] thresholdGrid(double rotation, Bounds bounds) {

	  double min = Double.MAX_VALUE;
	  for (int y = this.filteredBounds.top; y < this.filteredBounds.bottom; y++) {
	    for (int x = this.filteredBounds.left; x < this.filteredBounds.right; x++)
	    {
	      if ((this.filteredGrid[x][y] > 0.0D) && (this.filteredGrid[x][y] < min)) {
	        min = this.filteredGrid[x][y];
	      }
	    }
	  }
	  this.pressure = MatrixRotator.rotateBilinear(this.filteredGrid, this.filteredBounds, rotation);
	  for (int x = 1; x < this.pressure.length; x++)
	  {
	    for (int y = 1; y < this.pressure[0].length; y++)
	    {
	      if ((this.pressure[x][y] > 0.0D) && (this.pressure[x][y] < min)) {
	        this.pressure[x][y] = 0.0D;
	      }
	    }
	  }
	  if (bounds == null) {
	    this.activeBounds = ImageAnalyzer.boundingBox(this.pressure);
	  } else {
	    this.activeBounds = bounds;
	  }
	  this.skeleton = ImageAnalyzer.findPeaks(this.pressure, this.activeBounds);
	  this.threshold = rotation;
	  return this.pressure;
	}

	/**
	 * Half the absolute cross product of the points (p,q), (r,s), (t,u); each product is taken in
	 * float before widening. Example: (0,0), (2,0), (0,2) give |0 + 2 * 2 + 0| / 2 = 2.
	 */
	public double triangleArea(float p, float q, float r, float s, float t, float u) {
	  double d = p * (s - u);
	  double d1 = r * (u - q);
	  double d2 = t * (q - s);

	  return Math.abs((d + d1 + d2) / 2.0);
	}

	/**
	 * Builds per-row profiles of the rotated grid, finds the start and end rows from them, locates
	 * four edge landmarks and fits an axis line through their midpoints, storing all of it in a
	 * new data.region. Order matters: the counts feed findPeakPressurePoint and startIndex feeds
	 * the edge searches. Needs pressure and activeBounds from findOptimalThreshold or
	 * thresholdGrid; computeZones reads the axis afterwards.
	 */
	public void computeFeatures()
	{
	  int regionHeight = activeBounds.right - activeBounds.left + 1;
	  int regionLength = activeBounds.bottom - activeBounds.top + 1;
	  int segmentWidth = regionHeight / 2;
	  int segmentLength = regionLength / 2;

	  data.region = new Region();
	  // Per-row contact count over the box, right column and bottom row excluded; slot 0 is
	  // compared with each row and ends up holding the largest count.
	  data.region.indices = new int[pressure[0].length];
	  for (int y = activeBounds.top; y < activeBounds.bottom; y++)
	  {
	    for (int x = activeBounds.left; x < activeBounds.right; x++)
	    {
	      if (pressure[x][y] > 0.0D) {
	        data.region.indices[y] += 1;
	      }
	    }
	    if (data.region.indices[y] > data.region.indices[0]) {
	      data.region.indices[0] = data.region.indices[y];
	    }
	  }
	  // Per-row pressure sums as float, starting one column left of the box, so activeBounds.left
	  // must be at least 1; slot 0 likewise ends up holding the largest sum.
	  data.region.weights = new float[pressure[0].length];
	  for (int y = activeBounds.top; y < activeBounds.bottom; y++)
	  {
	    for (int x = activeBounds.left - 1; x < activeBounds.right; x++)
	    {
	      if (pressure[x][y] > 0.0D) {
	        data.region.weights[y] = ((float)(data.region.weights[y] + pressure[x][y]));
	      }
	    }
	    if (data.region.weights[y] > data.region.weights[0]) {
	      data.region.weights[0] = data.region.weights[y];
	    }
	  }
	  // Width from the far bound to the first contact, rows top to bottom inclusive: a left foot
	  // scans from the left and stores right - x + 1, a right foot scans from the right and stores
	  // x - left + 1. Example: bounds 2..17 with first contact at column 5 on a left foot give 13.
	  // Rows with no contact keep 0.
	  data.region.xs = new int[pressure[0].length];
	  for (int y = activeBounds.top; y <= activeBounds.bottom; y++)
	  {
	    if (isLeftFoot)
	    {
	      for (int x = activeBounds.left; x < activeBounds.right; x++)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          data.region.xs[y] = (activeBounds.right - x + 1);
	          break;
	        }
	      }
	    }
	    else
	    {
	      for (int x = activeBounds.right; x > activeBounds.left; x--)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          data.region.xs[y] = (x - activeBounds.left + 1);
	          break;
	        }
	      }
	    }
	    if (data.region.xs[y] > data.region.xs[0]) {
	      data.region.xs[0] = data.region.xs[y];
	    }
	  }
	  // The same measure from the opposite side, since the isLeftFoot test is inverted here.
	  data.region.ys = new int[pressure[0].length];
	  for (int y = activeBounds.top; y <= activeBounds.bottom; y++)
	  {
	    if (!isLeftFoot)
	    {
	      for (int x = activeBounds.left; x < activeBounds.right; x++)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          data.region.ys[y] = (activeBounds.right - x + 1);
	          break;
	        }
	      }
	    }
	    else
	    {
	      for (int x = activeBounds.right; x > activeBounds.left; x--)
	      {
	        if (pressure[x][y] > 0.0D)
	        {
	          data.region.ys[y] = (x - activeBounds.left + 1);
	          break;
	        }
	      }
	    }
	    if (data.region.ys[y] > data.region.ys[0]) {
	      data.region.ys[0] = data.region.ys[y];
	    }
	  }
	  // findStartPeak reads the xs profile and findEndPeak the ys profile; length is stored as the
	  // bottom row.
	  data.region.startIndex = findStartPeak(data.region.xs, activeBounds.top, activeBounds.bottom);
	  data.region.endIndex = findEndPeak(data.region.ys, activeBounds.top, activeBounds.bottom);
	  data.region.length = activeBounds.bottom;
	  // topPoint comes from the lateral search and rightPoint from the medial one; bottomPoint
	  // (toe search) and leftPoint (last-third row search) follow only when the box's rectangle
	  // has positive size.
	  data.region.topPoint = findLateralEdgeCentre();

	  data.region.rightPoint = findMedialEdgeCentre();
	  if (activeBounds.toRect().width() > 0 && activeBounds.toRect().height() > 0) {
	    data.region.bottomPoint = findToePoint();
	  } else {
	    Log.e("Errore", "Nell Quadro della matrice centrata e ottimizzata!!");
	  }
	  if (activeBounds.toRect().width() > 0 && activeBounds.toRect().height() > 0) {
	    data.region.leftPoint = findPeakPressurePoint();
	  } else {
	    Log.e("Errore", "Nell Quadro della matrice centrata e ottimizzata!!");
	  }

	  // The axis runs through the midpoint of bottomPoint and leftPoint and the midpoint of
	  // rightPoint and topPoint; y is negated before the fit, so slope and intercept describe y-up
	  // coordinates.
	  data.region.detail.lowerMid = new PointF((data.region.bottomPoint.x + data.region.leftPoint.x) / 2.0F, (data.region.bottomPoint.y + data.region.leftPoint.y) / 2.0F);
	  data.region.detail.upperMid = new PointF((data.region.rightPoint.x + data.region.topPoint.x) / 2.0F, (data.region.rightPoint.y + data.region.topPoint.y) / 2.0F);
	  double[] lineParams = LineMath.lineAngleParams(data.region.detail.upperMid.x, -data.region.detail.upperMid.y, data.region.detail.lowerMid.x, -data.region.detail.lowerMid.y);
	  data.region.detail.angle = lineParams[0];
	  data.region.detail.slope = lineParams[1];
	  data.region.detail.intercept = lineParams[2];
	  data.region.detail.axisCrossing.y = 0.0F;
	  // Where the axis meets row Y: with y negated, -Y = slope * x + intercept, so x = (-Y -
	  // intercept) / slope, and a zero slope falls back to intercept. Example: slope -2, intercept
	  // 10 and top 5 give x = (-5 - 10) / -2 = 7.5.
	  if (data.region.detail.slope != 0.0D) {
	    data.region.detail.axisCrossing.x = ((float)((0.0F - data.region.detail.intercept) / data.region.detail.slope));
	  } else {
	    data.region.detail.axisCrossing.x = ((float)data.region.detail.intercept);
	  }
	  data.region.detail.axisCrossing.y = 0.0F;
	  // yLengthPoint uses the grid's full row count, yTopPoint activeBounds.top and yBottomPoint
	  // activeBounds.bottom; each stores y back as a positive row.
	  data.region.detail.yLengthPoint.y = (-pressure[0].length);
	  if (data.region.detail.slope != 0.0D) {
	    data.region.detail.yLengthPoint.x = ((float)((-pressure[0].length - data.region.detail.intercept) / data.region.detail.slope));
	  } else {
	    data.region.detail.yLengthPoint.x = ((float)data.region.detail.intercept);
	  }
	  data.region.detail.yLengthPoint.y = pressure[0].length;
	  data.region.detail.yTopPoint.y = (-activeBounds.top);
	  if (data.region.detail.slope != 0.0D) {
	    data.region.detail.yTopPoint.x = ((float)((-activeBounds.top - data.region.detail.intercept) / data.region.detail.slope));
	  } else {
	    data.region.detail.yTopPoint.x = ((float)data.region.detail.intercept);
	  }
	  data.region.detail.yTopPoint.y = activeBounds.top;
	  data.region.detail.yBottomPoint.y = (-activeBounds.bottom);
	  if (data.region.detail.slope != 0.0D) {
	    data.region.detail.yBottomPoint.x = ((float)((-activeBounds.bottom - data.region.detail.intercept) / data.region.detail.slope));
	  } else {
	    data.region.detail.yBottomPoint.x = ((float)data.region.detail.intercept);
	  }
	  data.region.detail.yBottomPoint.y = activeBounds.bottom;
	}

	/**
	 * Cuts the foot along the axis from computeFeatures into three bands with lines perpendicular
	 * to it, splits each band into the two sides of the axis, and totals cells and pressure per
	 * zone into six Samples. Needs computeFeatures first for slope, intercept, start row and
	 * length; returns 1.
	 */
	public int computeZones()
	{
	  // Corners come in triples per axis point (side A, axis point, side B), so 0..2 cross the
	  // start, 3..5 the first third, 6..8 the second and 9..11 the end; side A is one column left
	  // of the box for a left foot and one column right for a right foot.
	  data.outline.corners = new PointF[12];
	  double slope = data.region.detail.slope;
	  double intercept = data.region.detail.intercept;

	  // Axis end points sit on the start row and on activeBounds.bottom, with x taken from the
	  // y-up axis line as in computeFeatures.
	  float startY = data.region.startIndex;
	  float startX = (float)(slope != 0.0D ? (-startY - intercept) / slope : intercept);
	  data.outline.topLeft = new PointF(startX, startY);
	  float endY = data.region.length;
	  float endX = (float)(slope != 0.0D ? (-endY - intercept) / slope : intercept);
	  data.outline.bottomRight = new PointF(endX, endY);
	  // Two more axis points at one and two thirds: start (10, 4) and end (4, 34) give dx 2 and
	  // points (8, 14) and (6, 24).
	  float dx = (startX - endX) / 3.0F;
	  float firstX = startX - dx;
	  float dy = endY - startY;
	  float firstY = Math.abs(dy) / 3.0F + startY;
	  data.outline.topRight = new PointF(firstX, firstY);
	  float secondX = startX - dx * 2.0F;
	  float secondY = Math.abs(dy) / 3.0F * 2.0F + startY;
	  data.outline.bottomLeft = new PointF(secondX, secondY);
	  // Slope of the cross lines in row-down coordinates: 1 / slope is perpendicular to the axis
	  // once its y flip is undone, e.g. -0.5 for slope -2; a zero slope gives 0, so the cross
	  // lines are then horizontal.
	  double slopeY = (slope != 0.0D ? -(-1.0D / slope) : 0.0D);

	  // each of the four axis points gets a line reaching one column past both sides of the foot
	  data.outline.corners[0] = new PointF((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1), (float)(((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1) - startX) * slopeY + startY));
	  data.outline.corners[1] = data.outline.topLeft;
	  data.outline.corners[2] = new PointF((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1), (float)(((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1) - startX) * slopeY + startY));
	  data.outline.corners[3] = new PointF((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1), (float)(((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1) - firstX) * slopeY + firstY));
	  data.outline.corners[4] = data.outline.topRight;
	  data.outline.corners[5] = new PointF((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1), (float)(((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1) - firstX) * slopeY + firstY));
	  data.outline.corners[6] = new PointF((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1), (float)(((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1) - secondX) * slopeY + secondY));
	  data.outline.corners[7] = data.outline.bottomLeft;
	  data.outline.corners[8] = new PointF((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1), (float)(((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1) - secondX) * slopeY + secondY));
	  data.outline.corners[9] = new PointF((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1), (float)(((isLeftFoot ? activeBounds.left - 1 : activeBounds.right + 1) - endX) * slopeY + endY));
	  data.outline.corners[10] = data.outline.bottomRight;
	  data.outline.corners[11] = new PointF((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1), (float)(slopeY * ((isLeftFoot ? activeBounds.right + 1 : activeBounds.left - 1) - endX) + endY));

	  // Each zone is a quad between two neighbouring cross lines: corners 0,1,4,3 and 1,2,5,4 form
	  // the first band's two sides, 3,4,7,6 and 4,5,8,7 the second, and 6,7,10,9 and 7,8,11,10 the
	  // third.
	  Vector<FloatPair> allVertices = new Vector<FloatPair>();
	  PointF topLeft = data.outline.corners[0];
	  PointF topMidLeft = data.outline.corners[1];
	  PointF topMidRight = data.outline.corners[4];
	  PointF topRight = data.outline.corners[3];
	  Path path = new Path();

	  Vector<FloatPair> rectangleTopLeftVector = new Vector<FloatPair>();
	  FloatPair fpvertex1 = new FloatPair(), fpvertex2 = new FloatPair(), fpvertex3 = new FloatPair(), fpvertex4 = new FloatPair();
	  fpvertex1.first = data.outline.corners[0].x; fpvertex1.second = data.outline.corners[0].y;
	  allVertices.add(fpvertex1);
	  rectangleTopLeftVector.add(fpvertex1);
	  fpvertex2.first = data.outline.corners[1].x; fpvertex2.second = data.outline.corners[1].y;
	  allVertices.add(fpvertex2);
	  rectangleTopLeftVector.add(fpvertex2);
	  fpvertex3.first = data.outline.corners[4].x; fpvertex3.second = data.outline.corners[4].y;
	  allVertices.add(fpvertex3);
	  rectangleTopLeftVector.add(fpvertex3);
	  fpvertex4.first = data.outline.corners[3].x; fpvertex4.second = data.outline.corners[3].y;
	  allVertices.add(fpvertex4);
	  rectangleTopLeftVector.add(fpvertex4);

	  Vector<FloatPair> rectangleBottomLeftVecotr = new Vector<FloatPair>();
	  FloatPair px = new FloatPair();
	  px.first = data.outline.corners[1].x; px.second = data.outline.corners[1].y;
	  allVertices.add(px);
	  rectangleBottomLeftVecotr.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[2].x; px.second = data.outline.corners[2].y;
	  allVertices.add(px);
	  rectangleBottomLeftVecotr.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[5].x; px.second = data.outline.corners[5].y;
	  allVertices.add(px);
	  rectangleBottomLeftVecotr.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[4].x; px.second = data.outline.corners[4].y;
	  allVertices.add(px);
	  rectangleBottomLeftVecotr.add(px);

	  Vector<FloatPair> rectangleTopRightVector = new Vector<FloatPair>();
	  px = new FloatPair();
	  px.first = data.outline.corners[3].x; px.second = data.outline.corners[3].y;
	  allVertices.add(px);
	  rectangleTopRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[4].x; px.second = data.outline.corners[4].y;
	  allVertices.add(px);
	  rectangleTopRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[7].x; px.second = data.outline.corners[7].y;
	  allVertices.add(px);
	  rectangleTopRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[6].x; px.second = data.outline.corners[6].y;
	  allVertices.add(px);
	  rectangleTopRightVector.add(px);

	  Vector<FloatPair> rectangleBottomRightVector = new Vector<FloatPair>();
	  px = new FloatPair();
	  px.first = data.outline.corners[4].x; px.second = data.outline.corners[4].y;
	  allVertices.add(px);
	  rectangleBottomRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[5].x; px.second = data.outline.corners[5].y;
	  allVertices.add(px);
	  rectangleBottomRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[8].x; px.second = data.outline.corners[8].y;
	  allVertices.add(px);
	  rectangleBottomRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[7].x; px.second = data.outline.corners[7].y;
	  allVertices.add(px);
	  rectangleBottomRightVector.add(px);

	  Vector<FloatPair> rectangleEndLeftVector = new Vector<FloatPair>();
	  px = new FloatPair();
	  px.first = data.outline.corners[6].x; px.second = data.outline.corners[6].y;
	  allVertices.add(px);
	  rectangleEndLeftVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[7].x; px.second = data.outline.corners[7].y;
	  allVertices.add(px);
	  rectangleEndLeftVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[10].x; px.second = data.outline.corners[10].y;
	  allVertices.add(px);
	  rectangleEndLeftVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[9].x; px.second = data.outline.corners[9].y;
	  allVertices.add(px);
	  rectangleEndLeftVector.add(px);

	  Vector<FloatPair> rectangleEndRightVector = new Vector<FloatPair>();
	  px = new FloatPair();
	  px.first = data.outline.corners[7].x; px.second = data.outline.corners[7].y;
	  allVertices.add(px);
	  rectangleEndRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[8].x; px.second = data.outline.corners[8].y;
	  allVertices.add(px);
	  rectangleEndRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[11].x; px.second = data.outline.corners[11].y;
	  allVertices.add(px);
	  rectangleEndRightVector.add(px);
	  px = new FloatPair();
	  px.first = data.outline.corners[10].x; px.second = data.outline.corners[10].y;
	  allVertices.add(px);
	  rectangleEndRightVector.add(px);

	  if (visited == null) {
	    visited = new boolean[pressure.length][pressure[0].length];
	  }
	  // The list is replaced and refilled with six zeroed entries, so a repeated call starts from
	  // zero.
	  data.outline.samples = new Vector<Sample>();
	  initZoneStats();
	  int count = 0;
	  double total = 0;
	  for (int x = activeBounds.left; x <= activeBounds.right; x++) {
	    for (int y = activeBounds.top; y <= activeBounds.bottom; y++) {
	      // Only contact cells inside some zone count: the else-if chain gives a cell on a shared
	      // border to the earlier zone, and cells outside all six, such as rows above the start
	      // line, add nothing to count or total.
	      if ((pressure[x][y] > 0.0D) && !visited[x][y])
	      {
	        double val = pressure[x][y];

	        if (isInsideQuad(rectangleTopLeftVector, x, y))
	        {
	          // left counts cells, right sums pressure as float, and weight keeps the zone's
	          // largest value.
	          data.outline.samples.get(0).left += 1.0F;
	          Sample sample = data.outline.samples.get(0);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(0).weight) {
	            data.outline.samples.get(0).weight = val;
	          }
	        }
	        else if (isInsideQuad(rectangleBottomLeftVecotr, x, y))
	        {
	          data.outline.samples.get(1).left += 1.0F;
	          Sample sample = data.outline.samples.get(1);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(1).weight) {
	            data.outline.samples.get(1).weight = val;
	          }
	        }
	        else if (isInsideQuad(rectangleTopRightVector, x, y))
	        {
	          data.outline.samples.get(2).left += 1.0F;
	          Sample sample = data.outline.samples.get(2);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(2).weight) {
	            data.outline.samples.get(2).weight = val;
	          }
	        }
	        else if (isInsideQuad(rectangleBottomRightVector, x, y))
	        {
	          data.outline.samples.get(3).left += 1.0F;
	          Sample sample = data.outline.samples.get(3);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(3).weight) {
	            data.outline.samples.get(3).weight = val;
	          }
	        }
	        else if (isInsideQuad(rectangleEndLeftVector, x, y))
	        {
	          data.outline.samples.get(4).left += 1.0F;
	          Sample sample = data.outline.samples.get(4);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(4).weight) {
	            data.outline.samples.get(4).weight = val;
	          }
	        }
	        else if (isInsideQuad(rectangleEndRightVector, x, y))
	        {
	          data.outline.samples.get(5).left += 1.0F;
	          Sample sample = data.outline.samples.get(5);
	          sample.right = ((float)(sample.right + val));
	          if (val > data.outline.samples.get(5).weight) {
	            data.outline.samples.get(5).weight = val;
	          }
	        }
	        else
	        {
	          continue;
	        }
	        count++;
	        total += val;
	      }
	    }
	  }

	  // top is the zone's share of counted cells in percent: 30 of 200 cells gives 15.
	  if (count > 0)
	  {
	    data.outline.samples.get(0).top = ((data.outline.samples.get(0).left * 100.0F / count));
	    data.outline.samples.get(1).top = ((data.outline.samples.get(1).left * 100.0F / count));
	    data.outline.samples.get(2).top = ((data.outline.samples.get(2).left * 100.0F / count));
	    data.outline.samples.get(3).top = ((data.outline.samples.get(3).left * 100.0F / count));
	    data.outline.samples.get(4).top = ((data.outline.samples.get(4).left * 100.0F / count));
	    data.outline.samples.get(5).top = ((data.outline.samples.get(5).left * 100.0F / count));
	  }
	  if (total > 0.0D)
	  {
	    // bottom is the zone's share of the summed pressure, in percent, so the six values add up
	    // to 100.
	    data.outline.samples.get(0).bottom = (data.outline.samples.get(0).right * 100.0F / (float) total);
	    data.outline.samples.get(1).bottom = ((data.outline.samples.get(1).right * 100.0F / (float) total));
	    data.outline.samples.get(2).bottom = ((data.outline.samples.get(2).right * 100.0F / (float) total));
	    data.outline.samples.get(3).bottom = ((data.outline.samples.get(3).right * 100.0F / (float) total));
	    data.outline.samples.get(4).bottom = ((data.outline.samples.get(4).right * 100.0F / (float) total));
	    data.outline.samples.get(5).bottom = ((data.outline.samples.get(5).right * 100.0F / (float) total));
	  }
	  // timeValue is the zone's mean pressure per cell, set only for zones with cells, so empty
	  // zones keep 0.
	  if (data.outline.samples.get(0).left > 0.0F) {
	    data.outline.samples.get(0).timeValue = (data.outline.samples.get(0).right / data.outline.samples.get(0).left);
	  }
	  if (data.outline.samples.get(1).left > 0.0F) {
	    data.outline.samples.get(1).timeValue = (data.outline.samples.get(1).right / data.outline.samples.get(1).left);
	  }
	  if (data.outline.samples.get(2).left > 0.0F) {
	    data.outline.samples.get(2).timeValue = (data.outline.samples.get(2).right / data.outline.samples.get(2).left);
	  }
	  if (data.outline.samples.get(3).left > 0.0F) {
	    data.outline.samples.get(3).timeValue = (data.outline.samples.get(3).right / data.outline.samples.get(3).left);
	  }
	  if (data.outline.samples.get(4).left > 0.0F) {
	    data.outline.samples.get(4).timeValue = (data.outline.samples.get(4).right / data.outline.samples.get(4).left);
	  }
	  if (data.outline.samples.get(5).left > 0.0F) {
	    data.outline.samples.get(5).timeValue = (data.outline.samples.get(5).right / data.outline.samples.get(5).left);
	  }
	  return 1;
	}

	/**
	 * Adds the two side zones of each band, giving the cell share of the first, second and third
	 * part of the axis; the three add up to 100, up to float rounding, when any cell was counted.
	 * Reads the samples from computeZones.
	 */
	public float[] getZonePercentages() {   //(in percentuale)
	  float left[] = new float[3];
	  left[0] = data.outline.samples.get(0).top + data.outline.samples.get(1).top;
	  left[1] = data.outline.samples.get(2).top + data.outline.samples.get(3).top;
	  left[2] = data.outline.samples.get(4).top + data.outline.samples.get(5).top;
	  return left;
	}

	/**
	 * Returns topPoint, rightPoint, bottomPoint and leftPoint from computeFeatures, then the axis
	 * start and end from computeZones, in that order.
	 */
	public Vector<PointF> getKeyPoints()
	{
	  Vector<PointF> v = new Vector<PointF>();

	  v.add(data.region.topPoint);
	  v.add(data.region.rightPoint);
	  v.add(data.region.bottomPoint);
	  v.add(data.region.leftPoint);
	  v.add(data.outline.topLeft);
	  v.add(data.outline.bottomRight);

	  return v;
	}

	/**
	 * Cell share of the middle band, the same value as the second entry of getZonePercentages.
	 */
	public float getMidfootShare()
	{
	  return data.outline.samples.get(2).top + data.outline.samples.get(3).top;
	}
}
