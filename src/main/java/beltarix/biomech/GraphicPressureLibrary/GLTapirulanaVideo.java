/*
 * Draws the shared calibration table as a grid of colored quads on a GL surface. The constructor
 * installs the renderer. Its onDrawFrame clears the surface on every frame but calls drawGrid only
 * while the calibrated flag is set, so until then the view shows only the cleared surface.
 * drawGrid rebuilds each cell's corners in one reused array and colors the quad from the cell
 * value and the shared scale factor.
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
 * Surface view that paints the calibration table as a groupFourA by groupFourB grid of colored quads.
 */
public class GLTapirulanaVideo  extends GLSurfaceView{

    public GLTapirulanaVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setRenderer may be called only once per GLSurfaceView, and a second call throws.
        setRenderer(new TapirulanaVideoRenderer());
    }

    public static class TapirulanaVideoRenderer implements Renderer {
        PressureColorMapper palette = new PressureColorMapper();
        QuadRenderer quad = new QuadRenderer();
        /**
         * This is a scratch buffer for one quad's twelve coordinates. The starting values describe
         * cell (0, 0), and drawGrid overwrites them for every cell before drawing.
         */
        float[] vertices = {
                (-1f) + 0 * groupFourC, 1 - 0 * groupFourD, 0,
                (-1f) + 0 * groupFourC, 1 - 1 * groupFourD, 0,
                (-1f) + 1 * groupFourC, 1 - 1 * groupFourD, 0,
                (-1f) + 1 * groupFourC, 1 - 0 * groupFourD, 0
        };

        void drawGrid(GL10 gl){
            for (int row = 0; row < groupFourA; row += 1) {
                for (int column = 0; column < groupFourB; column += 1) {

                    // corners of the cell's quad in normalized device coordinates
                    vertices[0] = (-1f) + column * groupFourC;
                    vertices[1] = 1 - row * groupFourD;
                    vertices[2] = 0;
                    vertices[3] = (-1f) + column * groupFourC;
                    vertices[4] = 1 - (row + 1) * groupFourD;
                    vertices[5] =  0;
                    // The right edge uses column + 1, so each column starts exactly where the
                    // previous one ends and no gap is left. For example, with groupFourC of 0.5,
                    // column 0 runs from x = -1 to -0.5.
                    vertices[6] = (-1f) + (column + 1) * groupFourC;
                    vertices[7] = 1 - (row + 1) * groupFourD;
                    vertices[8] = 0;
                    vertices[9] = (-1f) + (column + 1) * groupFourC;
                    vertices[10] = 1 - row * groupFourD;
                    vertices[11] = 0;

                    quad.setVertices(vertices);
                    // calibrationTable must be at least groupFourA by groupFourB, or the loop throws on
                    // the GL thread.
                    quad.color = palette.pressureToRgba(SharedSensorData.calibrationTable[row][column], SessionState.scaleFactor);
                    quad.draw(gl);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            if (SharedSensorData.calibrated) {
                drawGrid(gl);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The viewport is reset to the whole surface on every size change, so the grid is laid
            // out over the new width and height.
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }
    }
}
