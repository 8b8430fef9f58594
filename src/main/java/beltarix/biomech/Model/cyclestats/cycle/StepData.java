/*
 * A public mutable container for one step: a 48 by 48 value grid with a same-size scratch grid,
 * scale and size numbers, three Bounds, three points and three Readings. The constructor allocates
 * every object field, so none starts null; flagged keeps Java's default of false.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import android.graphics.PointF;

//contiene i dati
public class StepData
{
	/**
	 * Fixed at 48 by 48, the same grid size PlatformFileStore parses.
	 */
	public double[][] values;
	public double[][] scratch;
	public boolean flagged;
	public float scaleX, scaleY;
	public int width, height;
	public Bounds bounds, crop, margin;
	public PointF origin, anchor, target;
	public Reading startPoint, endPoint;
	public Reading centerPoint;
	public StepData()
	{
		values = new double[48][48];
		scratch = new double[48][48];
		scaleX = 0.0f;
		scaleY = 0.0f;
		width = 0;
		height = 0;
		bounds = new Bounds();
		crop = new Bounds();
		margin = new Bounds();
		origin = new PointF();
		anchor = new PointF();
		target = new PointF();
		startPoint = new Reading();
		endPoint = new Reading();
		centerPoint = new Reading();
	}
}
