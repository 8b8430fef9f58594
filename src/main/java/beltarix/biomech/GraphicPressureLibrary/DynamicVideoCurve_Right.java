/*
 * When WifiConnector.isDirty is set, draws a red polyline through the sample positions of the
 * CycleStatistics.frameProcessors entry at WifiConnector.retryCount. Positions are made relative
 * to the setBounds rectangle, then scaled by pointRadius horizontally and touchRadius vertically.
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

public class DynamicVideoCurve_Right extends View {
    /**
     * A single static paint is shared by every instance and replaced whenever one is constructed.
     */
    private static Paint paint;
    private int top, left, right, bottom;


    public DynamicVideoCurve_Right(Context context, AttributeSet attrs) {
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
     * These values give the source area that positions are normalized against. Changing them does
     * not trigger a redraw.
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
        if(WifiConnector.isDirty) {
            // With top 50 and bottom 250, the height is 200, so y = 100 maps to 0.25, and a
            // touchRadius of 800 places it at 200. Zero extents yield non-finite points.
            float height = bottom - top;
            float width = right - left;

            // dragAngle - 1 segments are drawn, which needs at least dragAngle samples in the
            // selected entry.
            for(int i = 0; i < WifiConnector.dragAngle-1; i++)
                canvas.drawLine(WifiConnector.pointRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.retryCount).samples.elementAt(i).position.x-left)/width) , WifiConnector.touchRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.retryCount).samples.elementAt(i).position.y-top)/height) ,
                        WifiConnector.pointRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.retryCount).samples.elementAt(i+1).position.x-left)/width) , WifiConnector.touchRadius*((CycleStatistics.frameProcessors.elementAt(WifiConnector.retryCount).samples.elementAt(i+1).position.y-top)/height), paint);

        }

    }
}
