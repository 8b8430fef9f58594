/*
 * When WifiConnector.isLoaded is set, draws a red polyline through the sample positions of one
 * entry in CycleStatistics.frameProcessors, selected by WifiConnector.plateIndex. Each position is
 * mapped relative to the bounds from setBounds, then scaled by pointRadius for x and touchRadius
 * for y.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.acquisition.CycleStatistics;

public class DynamicVideoCurve_Left extends View {
    /**
     * The paint is static, so all instances share the most recently created paint.
     */
    private static Paint paint;
    private int top, left, right, bottom;


    public DynamicVideoCurve_Left(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInvalidate();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Bounds are in the same coordinates as the sample positions. This setter does not request a
     * redraw.
     */
    public void setBounds(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(WifiConnector.isLoaded){
            // With left 100 and right 300, the width is 200, so x = 150 maps to 0.25, and with a
            // pointRadius of 400 it lands at 100. Unset bounds give a zero width or height and
            // non-finite coordinates.
            float height = bottom - top;
            float width = right - left;

            // dragDistance - 1 segments are drawn, so the chosen entry needs at least dragDistance
            // samples.
            for(int i = 0; i < WifiConnector.dragDistance-1; i++)
                canvas.drawLine(WifiConnector.pointRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.plateIndex).samples.elementAt(i).position.x-left)/width), WifiConnector.touchRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.plateIndex).samples.elementAt(i).position.y-top)/height),
                        WifiConnector.pointRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.plateIndex).samples.elementAt(i+1).position.x-left)/width), WifiConnector.touchRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.plateIndex).samples.elementAt(i+1).position.y-top)/height), paint);
        }

    }
}
