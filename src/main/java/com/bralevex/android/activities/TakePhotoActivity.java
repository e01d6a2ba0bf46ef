/*
 * Shows a front-camera preview with a shutter that saves each shot as a JPEG in a Bralevex folder
 * under the public Pictures directory. A second tab only changes the toolbar and the controls. The
 * camera opens in onResume when permission is already held, or in onRequestPermissionsResult when
 * it is granted. onPause releases the camera and removes its preview. Without permission the
 * shutter is disabled, and a message offers a link to the app's system settings.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.widget.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoActivity extends BaseActivity {

    private Camera camera;
    private FrameLayout previewContainer;
    private CameraPreview cameraPreview;
    private RelativeLayout messageLayout;
    private ImageView photoButton;
    private ImageView selectButton;
    private TextView photoTitle;
    private TextView selectTitle;
    private TextView toolbarTitle;
    private TextView toolbarRight;
    private ImageView takePhotoButton;

    /** Create a file for saving an image (type 1) or video (type 2) */
    private File createMediaFile(final int type){

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Bralevex");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // Returns null when the folder cannot be created; the picture callback then drops the
            // shot.
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names have one-second resolution, so two shots within a second get the same path, and
        // the later write replaces the earlier file. Any type other than 1 or 2 yields null.
        File mediaFile;
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"+ timeStamp + ".jpg");
        } else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    private boolean hasCameraPermission() {
        int selfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return selfPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Nulls the field after release, so the shutter click and onResume see no camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void showSelectTab() {
        // Alpha 155 of 255 gives a gray at about 61% opacity. It dims the inactive tab's icon and
        // title.
        int color = Color.argb(100 + 55, 120, 120, 120);
        selectButton.setColorFilter(null);
        selectTitle.setTextColor(getResources().getColor(R.color.colorText));
        photoButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        photoTitle.setTextColor(color);

        // In the select tab the shutter is hidden and the toolbar's right-hand Done text is shown.
        // showTakePhotoTab reverses each of these.
        takePhotoButton.setVisibility(View.INVISIBLE);
        toolbarTitle.setText(R.string.select_photo);
        toolbarRight.setVisibility(View.VISIBLE);
    }

    private void showTakePhotoTab() {
        int color = Color.argb(100 + 55, 120, 120, 120);
        selectButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        selectTitle.setTextColor(color);
        photoButton.setColorFilter(null);
        photoTitle.setTextColor(getResources().getColor(R.color.colorText));

        takePhotoButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.take_photo);
        toolbarRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_activity);

        setupToolbarResource(R.string.take_photo);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarRight = toolbar.findViewById(R.id.toolbar_right);

        previewContainer = findViewById(R.id.photo_layout);
        messageLayout = findViewById(R.id.message_layout);
        takePhotoButton = findViewById(R.id.make_photo_button);
        // The permission message starts hidden; onRequestPermissionsResult shows it after a
        // denial.
        messageLayout.setVisibility(View.GONE);



        // Restarts the preview, which the camera stops for the shot, and writes the JPEG bytes to
        // a new file. When no file can be created, the picture is dropped.
        final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.startPreview();

                File pictureFile;
                try {
                    pictureFile = createMediaFile(1);
                } catch (Exception e) {
                    return;
                }
                if (pictureFile == null) {
                    return;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                    fos.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
        };

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a camera is open, or after onPause has released it, do nothing.
                if (camera != null) {
                    // get an image from the camera
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });

        TextView settings = findViewById(R.id.text3);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system details page, identified by a package: URI, where the
                // user can grant the camera permission.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                TakePhotoActivity.this.startActivity(intent);
            }
        });

        photoButton = findViewById(R.id.photo_button);
        selectButton = findViewById(R.id.select_button);

        photoTitle = findViewById(R.id.photo_title);
        selectTitle = findViewById(R.id.select_title);

        showTakePhotoTab();
        requestCameraPermissions();
        // The Done text is set now but stays hidden until showSelectTab makes it visible.
        toolbarRight.setText(R.string.done);



        final LinearLayout selectLayout = findViewById(R.id.select_layout);
        final LinearLayout takeLayout = findViewById(R.id.take_layout);
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTab();
            }
        });
        takeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTakePhotoTab();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        // Removing the preview together with the released camera keeps onResume from stacking a
        // second preview view.
        previewContainer.removeView(cameraPreview);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {

        // index walks grantResults in step with permissions, since the two arrays are parallel.
        // Only the CAMERA entry is acted on.
        int index = 0;
        for (String permission: permissions) {

            if (permission.equals(Manifest.permission.CAMERA)) {
                // A grant opens the front camera, adds its preview and enables the shutter. A
                // denial shows the settings message and disables the shutter.
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    camera = Utils.openFrontCamera();
                    cameraPreview = new CameraPreview(this, camera);
                    previewContainer.addView(cameraPreview);
                    messageLayout.setVisibility(View.GONE);
                    takePhotoButton.setEnabled(true);
                }
                else {
                    messageLayout.setVisibility(View.VISIBLE);
                    takePhotoButton.setEnabled(false);
                }
            }
            index ++;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            // Drops any camera still held, and its preview, before opening a new one, because a
            // camera held by this activity cannot be opened a second time.
            if (camera != null) {
                camera.release();
                camera = null;
                previewContainer.removeView(cameraPreview);
            }
            camera = Utils.openFrontCamera();
            cameraPreview = new CameraPreview(this, camera);
            previewContainer.addView(cameraPreview);
            takePhotoButton.setEnabled(true);
        }
        else
            takePhotoButton.setEnabled(false);
    }
}
