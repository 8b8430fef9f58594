/*
 * Paints the shared live result table as a grid of colored quads, redrawn continuously while the
 * active flag is set. onDrawFrame clears the surface first, so when active is off nothing is drawn
 * on it. Otherwise drawGrid sets one cell's corners at a time in a reused array, picks the cell's
 * color from the table value and the shared scale factor, and draws it.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;

import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupFourB;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupFourA;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupFourC;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupFourD;

/**
 * Surface view that paints the live result table as a groupFourA by groupFourB grid of colored quads.
 */
public class GLTapisOnline extends GLSurfaceView {

    public GLTapisOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new TapisOnlineRenderer());
    }

    public static class TapisOnlineRenderer implements Renderer {

        PressureColorMapper palette = new PressureColorMapper();
        QuadRenderer quad = new QuadRenderer();
        float[] vertices = {
                (-1f) + 0 * groupFourC, 1 - 0 * groupFourD, 0,
                (-1f) + 0 * groupFourC, 1 - 1 * groupFourD, 0,
                (-1f) + 1 * groupFourC, 1 - 1 * groupFourD, 0,
                (-1f) + 1 * groupFourC, 1 - 0 * groupFourD, 0
        };

        void drawGrid(GL10 gl){
            // Cells are drawn row by row from the top-left. Row 0 starts at y = 1 and each row
            // moves down by groupFourD, so with groupFourD of 0.5, row 1 spans y from 0.5 down to
            // 0.
            for (int row = 0; row < groupFourA; row += 1) {
                for (int column = 0; column < groupFourB; column += 1) {

                    // corners of the cell's quad in normalized device coordinates
                    vertices[0] = (-1f) + column * groupFourC;
                    vertices[1] = 1 - row * groupFourD;
                    vertices[2] = 0;
                    vertices[3] = (-1f) + column * groupFourC;
                    vertices[4] = 1 - (row + 1) * groupFourD;
                    vertices[5] =  0;
                    vertices[6] = (-1f) + (column + 1) * groupFourC;
                    vertices[7] = 1 - (row + 1) * groupFourD;
                    vertices[8] = 0;
                    vertices[9] = (-1f) + (column + 1) * groupFourC;
                    vertices[10] = 1 - row * groupFourD;
                    vertices[11] = 0;

                    quad.setVertices(vertices);
                    // resultTable must hold at least groupFourA rows of at least groupFourB
                    // values, or the indexing throws on the GL thread.
                    quad.color = palette.pressureToRgba(SharedSensorData.resultTable[row][column], SessionState.scaleFactor);
                    quad.draw(gl);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Both color and depth are cleared on every frame, so nothing from the previous frame
            // remains when the grid is skipped.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            if (SharedSensorData.active) {
                drawGrid(gl);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }
    }
}
