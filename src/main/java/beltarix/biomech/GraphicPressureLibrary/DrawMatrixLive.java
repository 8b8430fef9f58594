/*
 * Paints a live pressure grid. setMatrix stores a row-by-column matrix and a cell size, then
 * onDraw runs only while WifiConnector.isBusy is set. It fills the view with gray and draws one
 * colored square for each cell whose value exceeds 20. Colors come from PressureColorMapper using
 * SessionState.scaleFactor, and square positions are proportional to the view's size.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;

public class DrawMatrixLive extends View {

    Paint paint = new Paint();
    int cellSize, rowCount, columnCount, cellHeight;
    /**
     * rowCount and columnCount stay 0 until setMatrix runs, so this default zero matrix is never
     * drawn.
     */
    double[][] matrix = new double[48][48];

    int backgroundGray = WifiConnector.backgroundGray;

    PressureColorMapper colorMapper = new PressureColorMapper();
    Rect cellRect = new Rect();


    public DrawMatrixLive(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();

    }

    private void initPaint() {
        paint.setColor(Color.BLACK);
    }

    /**
     * The matrix needs at least one row, because the column count is read from matrix[0], and it
     * is stored by reference rather than copied.
     */
    public void setMatrix(double[][] matrix, int cellSize) {
        this.matrix = matrix;
        this.cellSize = cellSize;
        rowCount = matrix.length;
        columnCount = matrix[0].length;
        // This value is replaced on each draw by the view height divided by the row count.
        cellHeight = rowCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(WifiConnector.isBusy) {
            paint.setAntiAlias(false);

            canvas.drawARGB(255, backgroundGray, backgroundGray, backgroundGray);

            // This guard skips the division when no matrix has been set; a 480-pixel-tall view
            // with 48 rows gives a cellHeight of 10.
            if (rowCount != 0){
                this.cellHeight = (int) this.getHeight()/(rowCount);
            }

            for (int x = 0; x < rowCount; x++) {
                for (int y = 0; y < columnCount; y++) {
                    final float value = (float) matrix[x][y];
                    // only cells above the pressure threshold are drawn
                    if (value > 20 ) {
                        paint.setColor(colorMapper.pressureToColor(value, SessionState.scaleFactor));
                        // Edges are proportional, so column 12 of 48 in a 480-pixel-wide view
                        // starts at x = 120.
                        cellRect.left = (int) (getWidth() * (y / (double) columnCount));
                        cellRect.top = (int) (getHeight() * (x / (double) rowCount));
                        // The square's side is cellHeight times cellSize, for example 10 × 1 = 10
                        // pixels, and it depends only on the height, not the width.
                        cellRect.right = cellRect.left + cellHeight * cellSize;
                        cellRect.bottom = cellRect.top + cellHeight * cellSize;
                        canvas.drawRect(cellRect, paint);

                    }
                }
            }
        }
    }

}
