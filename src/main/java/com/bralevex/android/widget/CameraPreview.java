package com.bralevex.android.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // This type setting only matters on older Android versions; newer ones pick it
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // The orientation is set before the preview starts, so the first frames already appear
            // rotated.
            camera.setDisplayOrientation(90);

            // Failures are logged, and the preview then stays blank.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            String error = "Error setting camera preview: " + e.getMessage();
            Log.e("CameraPreview", error, e);
        } catch (Exception e) {
            String error = "Exception: " + e.getMessage();
            Log.e("CameraPreview", error, e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

        // Returns early when there is no surface to draw into.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // Stopping a preview that is not running may throw. The exception is ignored so the
        // restart below still runs.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e) {
            String error = "Error starting camera preview: " + e.getMessage();
            Log.e("CameraPreview", error, e);
        }

    }
}
