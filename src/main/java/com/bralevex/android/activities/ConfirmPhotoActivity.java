/*
 * Lets the user choose a photo from the camera, the device library or the current Facebook profile
 * picture, previews it, and then either passes it to ProfileCardConfirmActivity or uploads it as a
 * couple image or as the user's own profile image. Three launch helpers set intent extras, and
 * onCreate reads them into mode flags; those flags choose the toolbar text, the skip action and
 * the branch uploadPhoto takes. The source dialog, the permission callback and onActivityResult
 * share photoSource, photoPath and isTempFile, so a temporary copy is deleted when it is replaced
 * or when an upload ends. A couple upload reloads the own profile before finishing, while a plain
 * upload finishes as soon as it completes.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.facebook.Profile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.ImageUtils;
import com.bralevex.android.utils.MediaFiles;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * This class provides functionality for photo upload and transition to next stages.
 */

public class ConfirmPhotoActivity extends BaseActivity {
    /**
     * Set from the EXTRA_PROFILE extra. uploadPhoto checks it before isCoupleMode, so it decides
     * the branch there when both flags are set.
     */
    private boolean isProfileMode;
    private boolean isCoupleMode;
    private boolean isFacebook;

    /**
     * Tells the next permission result what to resume: 1 means camera, 2 means library and 3 means
     * Facebook picture. onRequestPermissionsResult sets it to -1 after handling.
     */
    private int photoSource = 1;
    /**
     * Index chosen in the source dialog, where 0 is the camera and 1 is the library. It is set to
     * 0 when the chooser is built, to match the preselected first item.
     */
    private int selectedChoice;

    private AlertDialog alertDialog;
    private ImageView photoView;
    /**
     * Preview bitmap only; it is recycled before a new one is decoded and when the activity is
     * destroyed.
     */
    private Bitmap photoBitmap;
    /**
     * Local file that uploadPhoto sends. It is set by the camera launch, by a library pick, or by
     * the Picasso target for a Facebook picture.
     */
    private String photoPath;
    /**
     * True when photoPath names a file this activity created, so it is deleted once it is
     * replaced, uploaded or the upload fails.
     */
    boolean isTempFile;
    private ProgressBar progressBar;
    private Button retakeButton;
    private Button addButton;
    private Button useButton;

    // Request code passed on to ProfileCardConfirmActivity
    private int requestCode;
    // Email address passed on to ProfileCardConfirmActivity
    private String emailAddress;
    private boolean isEmailFlow;

    // Whether the permission was already requested once; a further refusal shows a hint
    private boolean cameraAsked;
    private boolean libraryAsked;

    private void onSkipCoupleClicked(View view) {
        TutorialCoupleActivityNew.startWithFlags(this, false, true);
    }

    /**
     * Opens the skip-partner confirmation that onCreateDialog builds under id 1001.
     */
    private void onSkipPartnerClicked(View view) {
        showDialog(1001);
    }

    /**
     * Dialog id 1 is the camera-or-library chooser; retake and add both reopen it.
     */
    private void onRetakeClicked(View view) {
        showDialog(1);
    }

    private void onUseClicked(View view) {
        uploadPhoto();
    }

    private void onAddClicked(View view) {
        showDialog(1);
    }

    /**
     * Called from the couple-upload completion in uploadPhoto; the refreshed profiles arrive in
     * onProfilesLoaded.
     */
    private void reloadProfile() throws Exception {
        loadOwnProfile();
    }

    /**
     * Handles the own-profile response after a couple upload. It stores a partner profile that
     * matches the session partner by id, saves the returned couple images and finishes. A null or
     * empty profile list sends the user to MainActivity instead.
     */
    private void onProfilesLoaded(GetProfilesResult result) {

        // Update the main profile if it is among the loaded profiles
        if (result.getProfiles() != null && !result.getProfiles().isEmpty()) {
            // The first profile replaces the session partner only if the ids match; otherwise the
            // second profile, when present, is tried the same way. Example: with session partner
            // id 7 and profiles with ids [3, 7], index 0 fails and index 1 is stored.
            UserProfile profile = result.getProfiles().get(0);

            if (profile != null && AppSession.getInstance().getPartnerProfile() != null
                    && profile.getId() == AppSession.getInstance().getPartnerProfile().getId()) {
                AppSession.getInstance().setPartnerProfile(profile);
            } else  if(result.getProfiles().size() > 1){
                profile = result.getProfiles().get(1);

                if (profile != null && AppSession.getInstance().getPartnerProfile() != null) {
                    if (profile.getId() == AppSession.getInstance().getPartnerProfile().getId()) {
                        AppSession.getInstance().setPartnerProfile(profile);
                    }
                }
            }
            // Couple images are saved even when no partner profile matched.
            List<CoupleImage> images = result.getCoupleImages();
            AppSession.getInstance().setCoupleImages(images);
            finishWithResult();
        } else  {
            MainActivity.startWithOffer(this, Boolean.FALSE);
        }
    }

    /**
     * Picasso target that writes the loaded bitmap to a temporary file and points photoPath at it,
     * so a remote Facebook picture becomes a local file that uploadPhoto can send. A failed load
     * leaves photoPath unchanged.
     */
    private Target createPicassoCallback(final String sourceFile) {
        return new Target() {
            @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                photoPath = ImageUtils.saveToTempFile(bitmap, ConfirmPhotoActivity.this);
                isTempFile = true;
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
        };
    }

    /**
     * Facebook entry point: only EXTRA_FACEBOOK is set, so neither profile nor couple mode
     * applies. The plain upload then ends in ProfileCardConfirmActivity.startFacebook.
     */
    public static void startFromFacebook(Context context, boolean isFacebook) {
        Intent intent = new Intent(context, ConfirmPhotoActivity.class);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_FACEBOOK", isFacebook);
        context.startActivity(intent);
    }

    /**
     * Partner-photo entry point: the e-mail, flow flag and request code are not used here; they
     * are carried through to ProfileCardConfirmActivity.start in uploadPhoto.
     */
    public static void startForProfile(Context context, boolean isProfile, String emailAddress,
                                          boolean isEmailFlow, int requestCode) {
        Intent intent = new Intent(context, ConfirmPhotoActivity.class);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_PROFILE", isProfile);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_EMAIL", emailAddress);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_ISEMAIL", isEmailFlow);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_CODE", requestCode);
        context.startActivity(intent);
    }

    public static void startForCouple(Context context, boolean isProfile, boolean isCouplePhoto) {
        Intent intent = new Intent(context, ConfirmPhotoActivity.class);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_PROFILE", isProfile);
        intent.putExtra("ConfirmPhotoActivity.EXTRA_COUPLE", isCouplePhoto);
        context.startActivity(intent);
    }

    /**
     * The subscription is added to the inherited disposables. Results go to onProfilesLoaded and
     * errors go to handleError.
     */
    private void loadOwnProfile() {
        disposables.add(RestApi.get().getOwnProfileExt()
                .subscribe(result -> { onProfilesLoaded(result); },
                        this::handleError));
    }

    /**
     * Needs photoPath to name an existing regular file; otherwise a toast asks the user to add a
     * photo. The branch taken depends on the launch mode.
     */
    private void uploadPhoto() {
        if (!Utils.isEmptyText(photoPath)) {
            File file = new File(photoPath);
            if(file.isFile() && file.exists()) {

                // Profile mode uploads nothing here. The file and its temporary flag are handed to
                // the next screen, so this activity does not delete the file.
                if (isProfileMode) {
                    // ProfileCardConfirmActivity gets the photo path and whether it is a temporary file
                    ProfileCardConfirmActivity.start(this, emailAddress,
                            isEmailFlow, requestCode, photoPath, isTempFile);
                } else if (isCoupleMode) {
                    // Couple mode shows progress and uploads the couple image. It then reloads the
                    // own profile so the session's couple images are current before finishing.
                    progressBar.setVisibility(View.VISIBLE);

                    disposables.add(RestApi.get().uploadCoupleImage(new File(photoPath))
                            .subscribe(() -> { reloadProfile(); }, this::handleError));
                } else {
                    // Plain mode: ignoreElement drops the upload's emitted value, and completion
                    // goes straight to finishWithResult.
                    progressBar.setVisibility(View.VISIBLE);
                    // Update profile photo
                    disposables.add(RestApi.get().uploadImage(new File(photoPath))
                            .ignoreElement()
                            .subscribe(() -> { finishWithResult(); }, this::handleError));
                }
            } else {
                Utils.showToastResource(this, R.string.add_photo);
            }
        } else {
            Utils.showToastResource(this, R.string.add_photo);
        }
    }

    /**
     * Shared end for both uploads. It hides progress, deletes a temporary photo, then opens the
     * couple editor in couple mode or ProfileCardConfirmActivity otherwise, and finishes.
     */
    private void finishWithResult() {
        progressBar.setVisibility(View.GONE);

        if (isTempFile) {
            // A failed delete is ignored, and the flag below is cleared anyway so the same file is
            // not deleted twice.
            try {
                new File(photoPath).delete();
            } catch (Exception ex) {
            }
        }

        isTempFile = false;

        if (this.isCoupleMode) {
            EditMyCoupleActivity.launch(this, true);
            finish();
        } else {
            ProfileCardConfirmActivity.startFacebook(this, isFacebook);
            finish();
        }
    }

    /**
     * Error path for every request started here. It hides progress, shows the error through
     * handleErrorWithMap with no custom messages, and deletes a temporary photo; a retry then gets
     * the add-photo toast until a new photo is chosen.
     */
    @Override
    public void handleError(final Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        handleErrorWithMap(throwable, Collections.emptyMap());

        if (isTempFile) {
            try {
                new File(photoPath).delete();
            } catch (Exception ex) {
            }
        }

        isTempFile = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the capture started by Utils.captureImage. The camera writes into
        // photoPath, which was set before launch, so the result intent's data is not read.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Image is taken and stored
            if (!Utils.isEmptyText(photoPath)) {
                Uri uri = Uri.fromFile(new File(photoPath));

                if (photoBitmap != null) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }

                ImageUtils.fixOrientationAndSave(this, photoPath);
                // The camera file stays the upload source and isTempFile is left as it is; only a
                // thumbnail is kept for the preview.
                photoBitmap = MediaFiles.decodeBitmap(this, uri);
                photoBitmap = ImageUtils.createThumbnail(photoBitmap);
                photoView.setImageBitmap(photoBitmap);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addButton.setVisibility(View.GONE);
                retakeButton.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Cleared first, so if decoding fails the previous photoPath is no longer treated as a
            // file to delete.
            isTempFile = false;
            Uri photoUri = data.getData();

            // Clear the bitmap
            if (photoBitmap != null) {
                photoBitmap.recycle();
                photoBitmap = null;
            }

            photoBitmap = MediaFiles.decodeBitmap(this, photoUri);
            // A null decode leaves photoPath at its previous value and the preview empty.
            if (photoBitmap != null) {
                photoBitmap = ImageUtils.createThumbnail(photoBitmap);
                // Reverse orientation if needed
                photoBitmap = ImageUtils.correctOrientation(photoBitmap, this, photoUri);

                photoPath = ImageUtils.saveToTempFile(photoBitmap, getApplicationContext());
                isTempFile = true;
            }

            try {
                photoView.setImageBitmap(photoBitmap);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (OutOfMemoryError memError) {
                photoView.setImageBitmap(null);

                System.gc();
            } catch (Exception mainError) {
                // Reset the image
                photoView.setImageBitmap(null);
            }

            // The buttons switch to retake and use even when decoding failed.
            addButton.setVisibility(View.GONE);
            retakeButton.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras and sets the toolbar title, skip action and placeholder by mode.
        // It starts with only the add button visible, and for a Facebook launch it waits for
        // layout before loading the profile picture.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_photo_activity);

        isProfileMode = getIntent().getBooleanExtra("ConfirmPhotoActivity.EXTRA_PROFILE", false);
        isCoupleMode = getIntent().getBooleanExtra("ConfirmPhotoActivity.EXTRA_COUPLE", false);
        isFacebook = getIntent().getBooleanExtra("ConfirmPhotoActivity.EXTRA_FACEBOOK", false);

        requestCode = getIntent().getIntExtra("ConfirmPhotoActivity.EXTRA_CODE", 0);
        emailAddress = getIntent().getStringExtra("ConfirmPhotoActivity.EXTRA_EMAIL");
        isEmailFlow = getIntent().getBooleanExtra("ConfirmPhotoActivity.EXTRA_ISEMAIL", false);

        photoView = (ImageView) findViewById(R.id.photo_view);
        TextView textView = (TextView) findViewById(R.id.text);

        // Couple mode is checked before profile mode here, so a launch with both flags gets the
        // couple title and couple skip.
        if (isCoupleMode) {
            setupToolbarResource(R.string.couples_details);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            TextView rightSide = (TextView) toolbar.findViewById(R.id.toolbar_right);
            rightSide.setText(R.string.skip);
            rightSide.setVisibility(View.VISIBLE);
            rightSide.setOnClickListener(view -> { onSkipCoupleClicked(view); });
            textView.setText(R.string.add_couple_picture);
            photoView.setImageResource(R.mipmap.couple_big);
        } else if (isProfileMode) {
            setupToolbarResource(R.string.please_upload_partner_title);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            TextView rightSide = (TextView) toolbar.findViewById(R.id.toolbar_right);
            rightSide.setText(R.string.skip);
            rightSide.setVisibility(View.VISIBLE);
            rightSide.setOnClickListener(view -> { onSkipPartnerClicked(view); });
            textView.setText(R.string.please_upload_partner);
            photoView.setImageResource(R.mipmap.shape_big);
        } else {
            setupToolbarResource(R.string.confirm_photo);
            photoView.setImageResource(R.mipmap.shape_big);
        }

        ActionBar actionBar = getSupportActionBar();

        final CardView cardLayout = (CardView) findViewById(R.id.cardLayout);

        retakeButton = (Button) findViewById(R.id.retake);
        addButton = (Button) findViewById(R.id.add);
        useButton = (Button) findViewById(R.id.use);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        addButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);

        isFacebook = getIntent().getBooleanExtra("ConfirmPhotoActivity.EXTRA_FACEBOOK", false);

        // If invoked from facebook with a current profile, hide the add button
        if (isFacebook) {
            // photoSource 3 makes a later permission result load the Facebook picture.
            photoSource = 3;

            // Facebook photo
            if (Profile.getCurrentProfile() != null) {
                // With a current profile, the picture is loaded by the layout listener below, so
                // the user goes straight to the retake or use choice.
                addButton.setVisibility(View.GONE);
                retakeButton.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the first layout pass, because the picture URI is sized from the photo view's
        // measured width; the listener removes itself so it runs only once.
        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // If invoked from facebook, try to load the facebook photo
                if (isFacebook && Profile.getCurrentProfile() != null) {
                    // The width is passed for both dimensions, asking for a square picture.
                    Uri uri = Profile.getCurrentProfile().getProfilePictureUri(photoView.getMeasuredWidth(),
                            photoView.getMeasuredWidth());

                    if (uri != null) {
                        photoSource = 3;

                        // When requestStoragePermissions returns false, nothing loads here;
                        // onRequestPermissionsResult repeats the load because photoSource is 3.
                        if (requestStoragePermissions()) {
                            Target target = createPicassoCallback(uri.getPath());
                            // The target is kept on the view because Picasso holds targets only
                            // weakly and could otherwise drop the callback before it runs.
                            photoView.setTag(target);

                            // There are two loads: this one fits and center-crops into the view
                            // for display, and the next feeds the target that saves the upload
                            // file.
                            RequestCreator request = Picasso.get().load(uri);
                            request.fit();
                            request.centerCrop();
                            request.into(photoView);

                            Picasso.get().load(uri).into(target);
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                } else {
                    // Without a Facebook picture, the camera is the default source.
                    photoSource = 1;
                }
            }
        });

        retakeButton.setOnClickListener(view -> { onRetakeClicked(view); } );
        useButton.setOnClickListener(view ->  { onUseClicked(view); } );
        addButton.setOnClickListener(view ->  { onAddClicked(view); } );
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case 1:
            {
                builder.setTitle("");
                builder.setCancelable(false);

                // Matches the preselected item 0, so pressing OK without touching the list picks
                // the camera.
                selectedChoice = 0;
                builder.setSingleChoiceItems(new ArrayAdapter(this,
                                android.R.layout.select_dialog_singlechoice,
                                getResources().getStringArray(R.array.photo_choice)), 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                selectedChoice = item;
                            }
                        });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (selectedChoice == 0) {
                            photoSource = 1;
                            // We need to invoke the camera
                            if(requestCameraPermissions()) {
                                // A previous temporary photo is deleted before Utils.captureImage
                                // returns the new path; the result comes back as request 1.
                                if (isTempFile) {
                                    new File(photoPath).delete();
                                }
                                isTempFile = false;
                                photoPath = Utils.captureImage(ConfirmPhotoActivity.this, 1);
                            } else if (cameraAsked) {
                                Utils.showToastResource(ConfirmPhotoActivity.this,
                                        R.string.no_camera_access1);
                            }

                            cameraAsked = true;
                        } else if (selectedChoice == 1) {
                            photoSource = 2;
                            // The picked image returns as request 2. The library toast follows the
                            // same second-attempt rule as the camera.
                            if (requestStoragePermissions()) {
                                Utils.pickImage(ConfirmPhotoActivity.this, 2);
                            } else if (libraryAsked) {
                                Utils.showToastResource(ConfirmPhotoActivity.this,
                                        R.string.no_library_access1);
                            }

                            libraryAsked = true;
                        }

                        // After the first OK, the chooser becomes cancelable.
                        alertDialog.setCancelable(true);
                    }
                });
            }
            break;

            // Used when skipping a partner...
            case 1001:
            {
                builder.setTitle(R.string.skip_partner_title);
                builder.setMessage(R.string.skip_partner);
                // Yes opens MainActivity without finishing this activity; No only closes the
                // dialog.
                builder.setPositiveButton(R.string.break_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.startWithOffer(ConfirmPhotoActivity.this, Boolean.FALSE);
                    }
                });

                builder.setNegativeButton(R.string.break_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
            }
            break;

        }
        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycling frees the preview's pixel memory as soon as the screen goes away.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Do not quit
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (photoSource == 1) {

            if (hasCameraPermissions()) {
                if (isTempFile) {
                    new File(photoPath).delete();
                }
                isTempFile = false;
                photoPath = Utils.captureImage(ConfirmPhotoActivity.this, 1);
            }

        } else if (photoSource == 3) {
            // Repeats the layout-time Facebook load, and also switches the buttons to retake and
            // use.
            if (hasStoragePermissions()) {
                // Facebook photo
                Uri uri = Profile.getCurrentProfile().getProfilePictureUri(photoView.getMeasuredWidth(),
                        photoView.getMeasuredWidth());

                if (uri != null) {
                    Target target = createPicassoCallback(uri.getPath());
                    photoView.setTag(target);

                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    RequestCreator request = Picasso.get().load(uri);
                    request.fit();
                    request.centerCrop();
                    request.into(photoView);

                    Picasso.get().load(uri).into(target);
                    addButton.setVisibility(View.GONE);
                    retakeButton.setVisibility(View.VISIBLE);
                    useButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (hasStoragePermissions()) {
                Utils.pickImage(ConfirmPhotoActivity.this, 2);
            }
        }

        // Reset after handling, so a later result with no new source choice falls into the library
        // branch.
        photoSource = -1;


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
