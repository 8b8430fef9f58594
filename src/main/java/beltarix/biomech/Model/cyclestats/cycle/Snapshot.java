/*
 * A public mutable record of one snapshot: two 48 by 48 matrices, a bounds rectangle, position,
 * scale, rotation, a time span and a Reading. The constructor allocates every object field and
 * zeroes the numbers, so no field starts null.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import android.graphics.PointF;

public class Snapshot
{
	public double[][] matrixA, matrixB;
	public Bounds rectangle;
	public PointF position;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public double startTime;
	public double endTime;
	public Reading reading;
	public Snapshot()
	{
		matrixA = new double[48][48];
		matrixB = new double[48][48];
		rectangle = new Bounds(0, 0, 0, 0);
		position = new PointF(0, 0);
		reading = new Reading();
		scaleX = 0;
		scaleY = 0;
		rotation = 0;
		startTime = 0;
		endTime = 0;
		reading = new Reading();
	}
}
