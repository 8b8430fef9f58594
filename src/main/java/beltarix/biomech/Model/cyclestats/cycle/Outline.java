/*
 * A package-private holder of corner points, a corner array and a sample list. Only the list is
 * created; the points stay null.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import android.graphics.PointF;

import java.util.Vector;

/**
 * The sample vector starts empty, so callers may add to it without a null check.
 */
class Outline
{
	PointF topLeft;
	PointF topRight;
	PointF bottomLeft;
	PointF bottomRight;
	PointF[] corners;
	Vector<Sample > samples;
	Outline()
	{
		samples = new Vector<Sample >();
	}
}
