/*
 * A package-private holder of coordinate, index and weight arrays, range indices, four points and
 * a Detail; only the Detail is created.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import android.graphics.PointF;

class Region
{
	int[] xs;
	int[] ys;
	int[] indices;
	float[] weights;
	int startIndex, endIndex;
	int length;
	PointF topPoint, rightPoint, bottomPoint, leftPoint;
	Detail detail;
	Region()
	{
		detail = new Detail();
	}
}
