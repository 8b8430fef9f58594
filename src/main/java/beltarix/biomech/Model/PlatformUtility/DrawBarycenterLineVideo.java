package beltarix.biomech.Model.PlatformUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a single barycenter segment while running, shifted by 10 px in x and 15 px in y.
 */
public class DrawBarycenterLineVideo extends View {
    private static Paint linePaint;

    // Constructor - initialize paint and invalidate layout
    public DrawBarycenterLineVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInvalidate();
        initPaint();

    }

    // Initialize line drawing paint with red
    // color and stroke width
    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4);

    }

    // Draw barycenter line on canvas
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (WifiConnector.isRunning) {
            canvas.drawLine(WifiConnector.focusX+10, WifiConnector.focusY + 15, WifiConnector.depthOffset + 10, WifiConnector.scaleX+15, linePaint);
        }
            // Invalidating on every draw keeps the view redrawing continuously, even when not
            // running.
            invalidate();
        }

    }
