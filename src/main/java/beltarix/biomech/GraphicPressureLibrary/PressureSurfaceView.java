/*
 * Shows the shared sample table as a groupThreeA by groupThreeB grid of colored quads, in a view
 * that is built in code. The renderer draws only while sensorsReady is set. Each frame first
 * clears the surface. drawGrid then rebuilds one cell's corners in a reused array, colors the quad
 * from the sample value and the shared scale factor, and draws it before moving on to the next
 * cell.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;

import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupThreeC;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupThreeB;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupThreeD;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupThreeA;

public class PressureSurfaceView extends GLSurfaceView {

    /**
     * This is the only constructor and it takes just a Context, so the view can be created from
     * code but not inflated from a layout, which needs the Context and AttributeSet form.
     */
    public PressureSurfaceView(Context context) {
        super(context);
        setRenderer(new PressureRenderer());
    }

    public static class PressureRenderer implements GLSurfaceView.Renderer {
        PressureColorMapper palette = new PressureColorMapper();
        QuadRenderer quad = new QuadRenderer();
        float[] color = new float[]{1f, 1f, 1f, 1f};
        /**
         * Holds one quad at a time. drawGrid replaces every coordinate for each cell, so these
         * starting values for cell (0, 0) are overwritten before the first draw.
         */
        float[] vertices = {
                (-1f) + 0 * groupThreeC, 1 - 0 * groupThreeD, 0,
                (-1f) + 0 * groupThreeC, 1 - 1 * groupThreeD, 0,
                (-1f) + 1 * groupThreeC, 1 - 1 * groupThreeD, 0,
                (-1f) + 1 * groupThreeC, 1 - 0 * groupThreeD, 0
        };

        /**
         * Fills a groupThreeA by groupThreeB grid. For the quads to fill the view edge to
         * edge, columns times groupThreeC and rows times groupThreeD must both be 2.
         */
        void drawGrid(GL10 gl){
            for (int row = 0; row < groupThreeA; row += 1) {
                for (int column = 0; column < groupThreeB; column += 1) {

                    // corners of the cell's quad in normalized device coordinates
                    vertices[0] = (-1f) + column * groupThreeC;
                    vertices[1] = 1 - row * groupThreeD;
                    vertices[2] = 0;
                    vertices[3] = (-1f) + column * groupThreeC;
                    vertices[4] = 1 - (row + 1) * groupThreeD;
                    vertices[5] =  0;
                    vertices[6] = (-1f) + (column + 1) * groupThreeC;
                    vertices[7] = 1 - (row + 1) * groupThreeD;
                    vertices[8] = 0;
                    vertices[9] = (-1f) + (column + 1) * groupThreeC;
                    vertices[10] = 1 - row * groupThreeD;
                    vertices[11] = 0;

                    quad.setVertices(vertices);
                    // sampleTable must be at least groupThreeA by groupThreeB. The lookup is
                    // [row][column], so the table's first index counts rows from the top of the
                    // view.
                    quad.color = palette.pressureToRgba(SharedSensorData.sampleTable[row][column], SessionState.scaleFactor);
                    quad.draw(gl);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clearing runs even when sensorsReady is off, so an old grid is wiped rather than
            // left on screen.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            if (SharedSensorData.sensorsReady) {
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
