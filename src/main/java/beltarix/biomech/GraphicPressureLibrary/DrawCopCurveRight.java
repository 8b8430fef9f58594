/*
 * Draws up to three polylines for the second data set, reading only shared static state. A black
 * curve joins SampleStats.peakIndexesB and peakRowsB after peaks are computed. Red curves come
 * from WifiConnector.bottomPoints while isConnecting holds and from rightPoints while isSaved
 * holds. The red layers divide the holder size by cellColumns and cellRows, while the black layer
 * divides the insole size by the width and height given to setRange.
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

public class DrawCopCurveRight extends View {
    /**
     * These static paints are recreated by each constructor call, so all instances of this view
     * share one black and one red paint.
     */
    private static Paint blackPaint;
    private static Paint redPaint;
    int count, width, height;


    public DrawCopCurveRight(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * Values only take effect on the redraw that invalidate() requests, and that call has to come
     * from the UI thread.
     */
    public void setRange(int count, int width, int height) {
        this.count = count;
        this.width = width;
        this.height = height;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(SampleStats.peaksComputed){
            // The insole height is divided by the stored width for y and the insole width by the
            // stored height for x; a factor of 1.5 puts peak index 8 at x = 12.
            float yValue = SessionState.insoleHeight/width;
            float xValue = SessionState.insoleWidth/height;
            // Iterating to size minus one keeps i+1 in range, so at least two peaks are needed for
            // a segment, and peakRowsB must not be shorter than peakIndexesB.
            for(int i = 0; i < SampleStats.peakIndexesB.size()-1; i++){
                canvas.drawLine(SampleStats.peakIndexesB.get(i)*xValue, SampleStats.peakRowsB.get(i)*yValue,
                        SampleStats.peakIndexesB.get(i+1)*xValue, SampleStats.peakRowsB.get(i+1)*yValue,
                        blackPaint);
            }
        }
        if(WifiConnector.isConnecting) {
            // Rows use holder height over cellColumns and columns use holder width over cellRows.
            float yValue = WifiConnector.matrixHolderHeight/WifiConnector.cellColumns;
            float xValue = WifiConnector.matrixHolderWidth/WifiConnector.cellRows;
            for(int i = 0; i < WifiConnector.bottomPoints.size()-1; i++)
                canvas.drawLine(WifiConnector.bottomPoints.elementAt(i).x*xValue, WifiConnector.bottomPoints.elementAt(i).y*yValue,
                        WifiConnector.bottomPoints.elementAt(i+1).x*xValue, WifiConnector.bottomPoints.elementAt(i+1).y*yValue,
                        redPaint);
        }

        if(WifiConnector.isSaved) {
            // The same scale is used for rightPoints, so a segment in either red layer maps to
            // identical pixel units.
            float yValue = WifiConnector.matrixHolderHeight/WifiConnector.cellColumns;
            float xValue = WifiConnector.matrixHolderWidth/WifiConnector.cellRows;
            for(int i = 0; i < WifiConnector.rightPoints.size()-1; i++)
                canvas.drawLine(WifiConnector.rightPoints.elementAt(i).x*xValue, WifiConnector.rightPoints.elementAt(i).y*yValue,
                        WifiConnector.rightPoints.elementAt(i+1).x*xValue, WifiConnector.rightPoints.elementAt(i+1).y*yValue,
                        redPaint);
        }
    }
}
