package beltarix.biomech.Tapirulana.Utility;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Functions to support the use of Android camera API.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // When started, add callback to SurfaceHolder
        // so this view is notified when a surface is created, changed, or destroyed.
        surfaceHolder = getHolder();
        // Without this callback the surface methods below never run and the preview never starts.
        surfaceHolder.addCallback(this);

        // deprecated, but necessary setting on older versions of Android
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /*** SurfaceHolder Callback Methods ***/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera must be opened by the caller before this view's surface exists; this
            // class never opens or releases it.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("CAMERA_PREVIEW", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * The caller stays responsible for stopping the preview and releasing the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // surfaceChanged can arrive before a usable surface exists; in that case the preview is
        // left alone.
        if (surfaceHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview has to be stopped before the display is reattached; stopping an inactive
            // preview throws, which is ignored.
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e){
            Log.d("CAMERA_PREVIEW", "Error starting camera preview: " + e.getMessage());
        }
    }
}
