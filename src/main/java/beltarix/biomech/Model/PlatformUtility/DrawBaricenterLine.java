/*
 * Once calibrated, draws a two-segment red line from the cycle's anchor to its origin and on to
 * its target, taken from TrajectoryAnalyzer.frameB. Each point is placed by its fraction across a
 * box around the cycle bounds. The box is grown by 2 on the low sides and 3 on the high sides,
 * then scaled by markerOffset across and markerSize down.
 */
package beltarix.biomech.Model.PlatformUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.StepData;

public class DrawBaricenterLine extends View {
    /**
     * Static, so each new instance replaces the paint that all instances use.
     */
    private static Paint linePaint;

    // Constructor - initialize paint and invalidate layout
    public DrawBaricenterLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only posts a redraw, so initPaint runs before onDraw can use the paint.
        postInvalidate();
        initPaint();

    }

    // Initialize line drawing paint with red color and stroke width
    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4);

    }

    // Draw baricenter line when calibrated
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (WifiConnector.isCalibrated) {
            StepData cycle = TrajectoryAnalyzer.frameB;

            Bounds bounds = cycle.bounds;
            int cropLeft   = bounds.left - 2;
            int cropRight  = bounds.right + 3;
            int cropTop    = bounds.top - 2;
            int cropBottom = bounds.bottom + 3;

            // Bounds left 4 and right 10 give cropLeft 2, cropRight 13 and width 11, so an x of 7
            // maps to 5/11 of markerOffset.
            int cropWidth  = cropRight - cropLeft;
            int cropHeight = cropBottom - cropTop;

            double startX =
                    WifiConnector.markerOffset * (
                            (double)(cycle.anchor.x - cropLeft) / cropWidth
                    );
            double startY =
                    WifiConnector.markerSize* (
                            (double)(cycle.anchor.y - cropTop) / cropHeight
                    );

            double pathX =
                    WifiConnector.markerOffset * (
                            (double)(cycle.target.x - cropLeft) / cropWidth
                    );
            double pathY =
                    WifiConnector.markerSize * (
                            (double)(cycle.target.y - cropTop) / cropHeight
                    );

            double apexX =
                    WifiConnector.markerOffset * (
                           (double) (cycle.origin.x - cropLeft) / cropWidth
                    );
            double apexY =
                    WifiConnector.markerSize * (
                            (double)(cycle.origin.y - cropTop) / cropHeight
                    );

            // Anchor to origin first, then origin to target, so the origin is the shared corner.
            canvas.drawLine((float) startX, (float) startY, (float) apexX, (float) apexY, linePaint);
            canvas.drawLine((float) apexX, (float) apexY, (float) pathX, (float) pathY, linePaint);

        }

    }
}
