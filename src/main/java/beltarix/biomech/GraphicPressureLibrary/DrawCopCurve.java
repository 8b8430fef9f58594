/*
 * Draws up to three polylines from shared static state rather than from its own data. A black
 * curve joins consecutive points of SampleStats.peakIndexesA and peakRowsA once peaksComputed is
 * set. Red curves join WifiConnector.topPoints while isConnecting is set, and leftPoints while
 * isSaved is set. Each layer is scaled by its own pair of factors, and the black layer's factors
 * depend on the width and height passed to setRange, which are zero until it is called.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;

public class DrawCopCurve extends View {
    /**
     * Both paints are static, so every new instance replaces the shared objects and all instances
     * draw with the same settings.
     */
    private static Paint blackPaint;
    private static Paint redPaint;
    int count, width, height;


    public DrawCopCurve(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        postInvalidate();
        initPaints();
    }

    private void initPaints() {
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeWidth(3);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(3);
    }

    /**
     * invalidate() schedules a redraw so the new scale is used, and must be called on the UI
     * thread, unlike the postInvalidate() in the constructor.
     */
    public void setRange(int count, int width, int height) {
        this.count = count;
        this.width = width;
        this.height = height;
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        if(SampleStats.peaksComputed){
            // The vertical factor divides the insole height by the stored width and the horizontal
            // one divides the insole width by the stored height; with a vertical factor of 2.0, a
            // peak row of 10 is drawn at y = 20.
            float yValue = SessionState.insoleHeight/width;
            float xValue = SessionState.insoleWidth/height;
            // The loop stops one short of the size so that element i+1 exists, so fewer than two
            // peaks draw nothing; peakRowsA must be at least as long as peakIndexesA.
            for(int i = 0; i < SampleStats.peakIndexesA.size()-1; i++){
                c.drawLine(SampleStats.peakIndexesA.get(i)*xValue, SampleStats.peakRowsA.get(i)*yValue,
                        SampleStats.peakIndexesA.get(i+1)*xValue, SampleStats.peakRowsA.get(i+1)*yValue,
                        blackPaint);
            }
        }

        // The live layer scales y by holder height per cellCount and x by holder width per
        // cellDepth.
        if(WifiConnector.isConnecting) {
            float yValue = WifiConnector.matrixHolderHeight/WifiConnector.cellCount;
            float xValue = WifiConnector.matrixHolderWidth/WifiConnector.cellDepth;
            for(int i = 0; i < WifiConnector.topPoints.size()-1; i++)
                c.drawLine(WifiConnector.topPoints.elementAt(i).x*xValue, WifiConnector.topPoints.elementAt(i).y*yValue,
                        WifiConnector.topPoints.elementAt(i+1).x*xValue, WifiConnector.topPoints.elementAt(i+1).y*yValue,
                        redPaint);
        }

        // The saved layer reuses the live layer's scale but reads leftPoints, so both red curves
        // appear together when both flags are set.
        if(WifiConnector.isSaved) {
            float yValue = WifiConnector.matrixHolderHeight/WifiConnector.cellCount;
            float xValue = WifiConnector.matrixHolderWidth/WifiConnector.cellDepth;
            for(int i = 0; i < WifiConnector.leftPoints.size()-1; i++)
                c.drawLine(WifiConnector.leftPoints.elementAt(i).x*xValue, WifiConnector.leftPoints.elementAt(i).y*yValue,
                        WifiConnector.leftPoints.elementAt(i+1).x*xValue, WifiConnector.leftPoints.elementAt(i+1).y*yValue,
                        redPaint);
        }
    }
}
