/*
 * Draws the shared right-side pressure matrix as a grid of colored quads and, while drawing, posts
 * messages to UI and file handlers. The constructor installs the renderer. The GL thread then
 * calls onDrawFrame, which clears the surface and calls drawGrid when either session flag allows
 * it. drawGrid colors each cell from its pressure and the shared scale factor, then runs the
 * handler checks.
 */
package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.device.HandlerHub;

import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneB;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneA;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneC;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneD;

/**
 * Surface view that paints the right-side pressure matrix as an groupOneA by groupOneB grid of colored
 * quads through its own renderer.
 */
public class GLRendererCompareSecond extends GLSurfaceView {

    public GLRendererCompareSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setRenderer starts the GL thread in the default continuous mode, so frames are drawn
        // again and again without any requestRender call.
        setRenderer(new CompareSecondRenderer());
    }

    public static class CompareSecondRenderer implements GLSurfaceView.Renderer {
        PressureColorMapper palette = new PressureColorMapper();
        QuadRenderer quad = new QuadRenderer();
        float[] vertices = {
                (-1f) + 0 * groupOneC, 1 - 0 * groupOneD, 0,
                (-1f) + 0 * groupOneC, 1 - 1 * groupOneD, 0,
                (-1f) + 1 * groupOneC, 1 - 1 * groupOneD, 0,
                (-1f) + 1 * groupOneC, 1 - 0 * groupOneD, 0
        };

        void drawGrid(GL10 gl){
            // Row r spans y from 1 - r*groupOneD down to 1 - (r+1)*groupOneD, and column c spans x
            // from -1 + c*groupOneC to -1 + (c+1)*groupOneC. For example, if groupOneC were 0.25,
            // column 2 would cover x from -0.5 to -0.25.
            for (int row = 0; row < groupOneA; row += 1) {
                for (int column = 0; column < groupOneB; column += 1) {

                    // corners of the cell's quad in normalized device coordinates
                    vertices[0] = (-1f) + column * groupOneC;
                    vertices[1] = 1 - row * groupOneD;
                    vertices[2] = 0;
                    vertices[3] = (-1f) + column * groupOneC;
                    vertices[4] = 1 - (row + 1) * groupOneD;
                    vertices[5] =  0;
                    vertices[6] = (-1f) + (column + 1) * groupOneC;
                    vertices[7] = 1 - (row + 1) * groupOneD;
                    vertices[8] = 0;
                    vertices[9] = (-1f) + (column + 1) * groupOneC;
                    vertices[10] = 1 - row * groupOneD;
                    vertices[11] = 0;

                    quad.setVertices(vertices);
                    quad.color = palette.pressureToRgba(SessionState.rightPressure[row][column], SessionState.scaleFactor);
                    quad.draw(gl);
                }
            }

            if (SessionState.invertRight){
                // This message is posted once for every drawn frame, for as long as invertRight
                // holds and the status view stays visible.
                if (WifiConnector.statusView.getVisibility() == View.VISIBLE) {
                    WifiConnector.uiHandler.obtainMessage(0, 0, 0, "").sendToTarget();
                }
            }

            if (SessionState.matrixReady){
                try {
                    // This pauses the GL thread, so each frame with matrixReady set lasts at least
                    // 170 ms, which allows at most about 1000 / 170 ≈ 5.9 frames per second.
                    Thread.sleep(170);
                } catch (InterruptedException e) {

                }
                // The file message needs capturing on and idle off, and at most one is posted per
                // frame.
                if (SessionState.capturing && !SessionState.idle) {
                    HandlerHub.fileHandler.obtainMessage(32, 0, 0, "").sendToTarget();
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // Either flag draws the grid, and when both are set it is still drawn only once in a
            // frame, so the side effects run once as well.
            if (SessionState.matrixReady) {
                drawGrid(gl);
            } else if (SessionState.invertRight) {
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
