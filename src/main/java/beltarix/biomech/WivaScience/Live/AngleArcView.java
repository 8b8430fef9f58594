package beltarix.biomech.WivaScience.Live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a stroked arc covering the extreme angles seen so far, while easing an animated angle
 * toward the latest value.
 */
public class AngleArcView extends View {

    Paint arcPaint;
    Context context;

    int viewWidth;
    int viewHeight;

    RectF arcBounds;
    Matrix rotationMatrix;

    /**
     * Static, so every instance shares this value, and each new instance resets it to zero in
     * initialize().
     */
    private static float animatedAngle;

    private float targetAngle = 0.0F;
    private float startAngle = 0.0F;

    private float minAngle = 0.0F;
    private float maxAngle = 0.0F;





    public AngleArcView(Context context) {
        super(context);

        // Set the context
        this.context = context;

       // Matrix for the canvas rotation
        rotationMatrix = new Matrix();

        // Redraw
        this.postInvalidate();

        // initialize and set shape attributes
        initialize();
    }

    /**
     * Converts density-independent pixels using the display density. For example, 30 dp at density
     * 2.0 gives 60 px.
     */
    public static float dpToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void initialize() {

        // Reset the animated angle
        AngleArcView.animatedAngle = 0.0f;

        // Set arc paint properties
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(0xf0c1d636);
         // The stroke is centred on the arc bounds, so half of this 30 dp width falls outside the
         // rectangle.
         arcPaint.setStrokeWidth(dpToPixels(context, 30.0f));

        // Initialize a RectF to be used while drawing the arc
        arcBounds = new RectF();

        // Rotate the matrix by startAngle degrees
        rotationMatrix.postRotate(startAngle, dpToPixels(context, 100.0f), dpToPixels(context, 100.0f));
    }

    /**
     * Must be called before the first draw. Otherwise the bounds collapse to a zero-size rectangle
     * at the origin.
     */
    public void setSize(int width, int height){

        viewWidth = width;
        viewHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Arc
        arcBounds.set((int)(viewWidth*0.298), (int)(viewHeight*0.344), (int)((viewWidth*0.71)), (int)(viewHeight*0.661));

        // Start angle - End angle
        float startTheta = animatedAngle;
        float endTheta = targetAngle;

        // Move the animated angle halfway towards the target angle.
        float sweep_value = 0.0F;
        // Halves the gap on each frame and stops once it is within 0.5 degrees. For example, a gap
        // of 8 becomes 4, 2, 1 and then 0.5, where it stops because 0.5 is not greater than 0.5.
        if (startTheta - endTheta > 0.5f || startTheta - endTheta < -0.5f)
        {
            float diff = (startTheta - endTheta)/2.0f;
            sweep_value = diff;
            animatedAngle = startTheta - sweep_value;
        }

        // Sweep angle
        float minAngleTheta = minAngle;
        float maxAngleTheta = maxAngle;
        // Zero or negative, because minAngle is never positive and maxAngle is never negative.
        float sweepAngle =  minAngleTheta - maxAngleTheta;

        // Draw the Arc from start angle, sweep angle
        canvas.drawArc(arcBounds, -90.0F - (minAngleTheta*-1.0f), sweepAngle*-1.0f, false, arcPaint);

        // Rotate the matrix by the animation step
        rotationMatrix.postRotate(sweep_value, dpToPixels(context, 100.0f), dpToPixels(context, 100.0f));

        // Apply the rotation to the canvas
        canvas.concat(rotationMatrix);

        // Redraw the canvas
        invalidate();
    }

    /**
     * minAngle only takes negative values and maxAngle only positive ones, so the tracked range
     * always includes 0.
     */
    public void setAngleValue(float angle) {

        targetAngle = angle;

        // Track the min and max angle until the range covers a full turn
        if((maxAngle - minAngle) < 360.0f) {

            if ((angle < 0.0f) && angle < minAngle) {
                minAngle = angle;
            }

            if ((angle > 0.0f) && angle > maxAngle) {
                maxAngle = angle;
            }
        }
    }

    /**
     * Each call adds to the existing rotation rather than replacing it, so calling it twice with
     * 30 rotates by 60.
     */
    public void setStartAngle(float angle){
        startAngle = angle;
        // Move to start angle
        rotationMatrix.postRotate(startAngle, dpToPixels(context, 100.0f), dpToPixels(context, 100.0f));
    }
}
