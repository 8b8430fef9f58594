/*
 * Draws a list of PressureCell entries as colored squares over a gray background. Callers pass the
 * cells to setMAIN_MATRIX, the grid size to setDimensions, and optionally a cell size and a
 * multiplier. None of these setters calls invalidate, so changes appear on the next redraw. Each
 * square is placed in proportion to its row and column, and its side is cellSize times multiplier.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;

public class DrawMatrixOverall extends View {

    Paint paint = new Paint();
    ArrayList<PressureCell> cells = new ArrayList<PressureCell>();
    int rowCount,columnCount;
    /**
     * This multiplier scales every square's side until setGraphicMultiplication changes it.
     */
    int multiplier = 5;
    /**
     * While this stays 0, every square has zero size and nothing visible is drawn.
     */
    int cellSize = 0;

    int backgroundGray = WifiConnector.backgroundGray;

    PressureColorMapper colorMapper = new PressureColorMapper();
    Rect cellRect = new Rect();

    public DrawMatrixOverall(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.BLACK);
    }

    public void setDimensions(int rowCount, int columnCount){
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(false);

        canvas.drawARGB(255, backgroundGray, backgroundGray, backgroundGray);

        // Once a size has been set, it is recomputed on each draw as view height divided by
        // rowCount; 480 / 48 = 10, so with multiplier 5 each side is 50 pixels. If rowCount is 0
        // here, this integer division throws outside the try.
        if (cellSize != 0)
            this.cellSize = (int) this.getHeight()/(this.rowCount);
        // Any exception inside the loop is logged and the remaining cells are skipped for that
        // frame.
        try {
            for(int i = 0; i < cells.size(); i++){
                int column = cells.get(i).column;
                // With 24 columns in a 480-pixel-wide view, column 6 starts at x = 120.
                int x = (int) (getWidth() * (column/ (double) columnCount));
                int row = cells.get(i).row;
                int y = (int) (getHeight() * (row/ (double) rowCount));
                paint.setColor(colorMapper.pressureToColor(cells.get(i).value, SessionState.scaleFactor));

                cellRect.left = x;
                cellRect.top = y;
                cellRect.right = cellRect.left + cellSize*multiplier;
                cellRect.bottom = cellRect.top + cellSize*multiplier;

                canvas.drawRect(cellRect, paint);
            }

        }catch(Exception ex){Log.e("DrawMatrixOverall", "Exception: "+ex);}

    }

    public void setGraphicMultiplication(int multiplier){
        this.multiplier = multiplier;
    }

    /**
     * The list is kept by reference, so later changes to it show on the next redraw.
     */
    public void setMAIN_MATRIX(ArrayList<PressureCell> cells){
        this.cells = cells;
    }

    public void setSingleWidth(int cellSize){
        this.cellSize = cellSize;
    }
}
