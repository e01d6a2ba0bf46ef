/*
 * Runs the in-app camera screen against Robolectric's camera shadow. The first test grants
 * permissions up front, registers a back and a front camera and checks that the front one
 * previews, that a shot lands in the pictures folder, and that preview resumes. The second lets
 * the screen ask for the camera, answers while it is paused and resumes it, then checks that only
 * one preview view exists and that it runs. The preview surface is created by calling the holder
 * callbacks by hand, and the preview's camera is read from its "camera" field by reflection.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bralevex.android.Harness;
import com.bralevex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    /** A camera that stops its preview for a shot, as the platform's does; Robolectric's keeps it running. */
    @Implements(Camera.class)
    public static class PreviewStopsForAShot extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Stopping before delegating makes isPreviewing false for the shot, as the platform's
            // camera does.
            stopPreview();
            super.takePicture(shutter, raw, jpeg);
        }
    }

    /** The in-app camera previews on the front camera, writes a shot to the pictures folder and previews again. */
    @Test
    @Config(shadows = PreviewStopsForAShot.class)
    public void thePreviewRunsOnTheFrontCameraAndAShotIsSaved() {
        Harness.server();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 faces back and camera 1 faces front, so the screen must open id 1.
        ShadowCamera.addCameraInfo(1, front);
        // Granting both permissions before setup keeps the screen from showing a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity screen = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SurfaceView preview = (SurfaceView) ((FrameLayout) screen.findViewById(R.id.photo_layout)).getChildAt(0);
        // The window hands the preview its surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        screen.findViewById(R.id.make_photo_button).performClick();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bralevex");
        String[] shots = folder.list();
        // Exactly one file must exist, so a second write per shot would fail this.
        assertEquals(1, shots.length);
        assertTrue(shots[0].startsWith("IMG_") && shots[0].endsWith(".jpg"));
        // Preview is running again after the shot, though the shadow stopped it, so the screen
        // restarted it.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /**
     * A camera granted on first launch: the result opens the camera while the screen is paused
     * behind the prompt, and the resume that follows keeps one preview on a live camera.
     */
    @Test
    public void grantingTheCameraOnFirstLaunchLeavesOnePreview() {
        Harness.server();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only a front camera is registered, at id 0, and no permission is granted, so setup asks
        // for the camera.
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
        TakePhotoActivity screen = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));

        // The pause stands in for the system prompt covering the screen before the answer arrives.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // One PERMISSION_GRANTED entry per requested permission, matching the order of the
        // request.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        controller.resume();

        FrameLayout container = screen.findViewById(R.id.photo_layout);
        // A single child shows that the result and the resume together added one preview, not two.
        assertEquals(1, container.getChildCount());
        SurfaceView preview = (SurfaceView) container.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(ReflectionHelpers.<Camera>getField(preview, "camera")).isPreviewing());
    }
}
