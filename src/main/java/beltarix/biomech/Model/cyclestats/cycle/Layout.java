/*
 * Groups analysis results: two coefficient sets, four points, a region and an outline. The
 * constructor creates all but the four points, which stay null.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import android.graphics.PointF;

//contiene i calcoli dell' analisi
public class Layout
{
	public Coefficients coefficientsA, coefficientsB;
	public PointF pointC, pointD, pointE, pointF;
	public Region region;
	public Outline outline;
	public Layout()
	{
		coefficientsA = new Coefficients();
		coefficientsB = new Coefficients();
		region = new Region();
		outline = new Outline();
	}
}
