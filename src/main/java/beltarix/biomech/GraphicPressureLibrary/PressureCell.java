/*
 * Records a matrix cell's row, column and value, and scans a matrix for cells whose value exceeds
 * 10, listing them in row-major order.
 */
package beltarix.biomech.GraphicPressureLibrary;

import java.util.ArrayList;

public class PressureCell {
    public int row;
    public int column;
    public double value;

    public static ArrayList<PressureCell> findCellsAbove(double[][] matrix){
        ArrayList<PressureCell> cells = new ArrayList<>();
        for (int i = 0; i < matrix.length; i += 1){
            for (int j = 0; j < matrix[0].length; j += 1){
                // The test is strictly greater, so a value of exactly 10 is left out. Every row is
                // read only up to the length of row 0.
                if (matrix[i][j] > 10){
                    PressureCell cell = new PressureCell();
                    cell.column = j;
                    cell.row = i;
                    cell.value = matrix[i][j];
                    cells.add(cell);
                }
            }
        }
        return cells;
    }
}
