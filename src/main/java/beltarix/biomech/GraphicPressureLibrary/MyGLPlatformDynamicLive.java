package beltarix.biomech.GraphicPressureLibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;

import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneB;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneA;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneC;
import static beltarix.biomech.GraphicPressureLibrary.RangeHolder.groupOneD;

/**
 * Surface view that paints the platform matrix coming in over Wi-Fi as an groupOneA by groupOneB grid.
 */
public class MyGLPlatformDynamicLive extends GLSurfaceView  {


    public MyGLPlatformDynamicLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new DynamicLiveRenderer());
    }

    public static class DynamicLiveRenderer implements Renderer {

        PressureColorMapper palette = new PressureColorMapper();
        QuadRenderer quad = new QuadRenderer();
        float[] vertices = {
                (-1f) + 0 * groupOneC, 1 - 0 * groupOneD, 0,
                (-1f) + 0 * groupOneC, 1 - 1 * groupOneD, 0,
                (-1f) + 1 * groupOneC, 1 - 1 * groupOneD, 0,
                (-1f) + 1 * groupOneC, 1 - 0 * groupOneD, 0
        };

        /**
         * Lays out groupOneA by groupOneB quads from the top-left corner, filling NDC only when the cell
         * size times the count equals 2.
         */
        void drawGrid(GL10 gl){
            for (int row = 0; row < groupOneA; row += 1) {
                for (int column = 0; column < groupOneB; column += 1) {

                    // corners of the cell's quad in normalized device coordinates
                    vertices[0] = (-1f) + column * groupOneC;
                    // y goes down by groupOneD per row, so row 0 sits against the top edge at y =
                    // 1.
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
                    // The source array must be at least groupOneA by groupOneB, and it is shared with
                    // the network side without locking.
                    quad.color = palette.pressureToRgba(WifiConnector.rotationMatrix[row][column], SessionState.scaleFactor);
                    quad.draw(gl);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // Only draws while the connector flags drawing, and otherwise clears to blank.
            if (WifiConnector.isDrawing) {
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
