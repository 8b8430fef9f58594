package beltarix.biomech.Model.cyclestats.cycle;

import android.graphics.PointF;

/**
 * The foot axis: the two midpoints it is fitted through, its angle, slope and intercept, and
 * where it crosses row 0, the grid's last row and the top and bottom of the contact area.
 */
class Detail
{
	PointF lowerMid, upperMid;
	double angle, slope, intercept;
	PointF axisCrossing, yLengthPoint, yTopPoint, yBottomPoint;
	Detail()
	{
		// The four crossing points are created here so callers can set them in place. The two
		// midpoints stay null until they are assigned.
		axisCrossing = new PointF();
		yLengthPoint = new PointF();
		yTopPoint = new PointF();
		yBottomPoint = new PointF();
	}
}
