/*
 * Draws PressureCell entries as colored squares laid out proportionally on the view, with no
 * background fill, so anything already under the view shows through. Cells, grid dimensions, cell
 * size and multiplier are set through setters that do not invalidate. Each square's side is
 * cellSize times multiplier, and its color comes from PressureColorMapper with
 * SessionState.scaleFactor.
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

public class DrawMatrixPhases extends View {
    Rect cellRect = new Rect();
    Paint paint = new Paint();
    PressureColorMapper colorMapper = new PressureColorMapper();
    ArrayList<PressureCell> cells = new ArrayList<PressureCell>();
    int rowCount, columnCount;
    /**
     * This is the default scale for each square's side.
     */
    int multiplier = 5;
    int cellSize = 0;

    int backgroundGray = WifiConnector.backgroundGray;

    public DrawMatrixPhases(Context context, AttributeSet attrs) {
        super(context, attrs);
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

        // A nonzero cell size is overwritten each draw by height divided by rowCount, so 600 / 30
        // gives 20. A rowCount of 0 makes this throw before the try.
        if (cellSize != 0)
            this.cellSize = (int) this.getHeight()/(this.rowCount);
        // A failure on any cell is logged and ends drawing for the rest of the list.
        try {
            for(int i = 0; i < cells.size(); i++){
                int column = cells.get(i).column;
                int x = (int) (getWidth() * (column/ (double) columnCount));
                int row = cells.get(i).row;
                // With 30 rows in a 600-pixel-tall view, row 15 starts at y = 300.
                int y = (int) (getHeight() * (row/ (double) rowCount));
                paint.setColor(colorMapper.pressureToColor(cells.get(i).value, SessionState.scaleFactor));

                cellRect.left = x;
                cellRect.top = y;
                cellRect.right = cellRect.left + cellSize*multiplier;
                cellRect.bottom = cellRect.top + cellSize*multiplier;

                canvas.drawRect(cellRect, paint);
            }

        }catch(Exception ex){Log.e("DrawMatrixPhases", "Exception: "+ex);}

    }

    public void setGraphicMultiplication(int multiplier){
        this.multiplier = multiplier;
    }

    /**
     * The caller's list is stored directly, not copied.
     */
    public void setMAIN_MATRIX(ArrayList<PressureCell> cells){
        this.cells = cells;
    }

    public void setSingleWidth(int cellSize){
        this.cellSize = cellSize;
    }

}
