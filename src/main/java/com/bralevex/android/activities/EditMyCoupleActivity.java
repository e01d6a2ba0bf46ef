/*
 * Manages a screen of six photo slots plus a name field for the couple's profile, keeping local
 * state in the AppSession singleton and the server in step through RestApi calls. Photos picked
 * from the camera or gallery in onActivityResult go through uploadPickedPhoto, then a profile
 * reload that ends in populatePhotoViews. populatePhotoViews lays draggable ProfilePhotoView
 * overlays on top of the slot views. Tapping an overlay asks to remove its image, and dragging it
 * swaps places with the overlay it covers. Saving sends the description, picks as main the image
 * whose overlay covers slot 0, then refetches the profile and closes. Cards are disabled while a
 * request runs and re-enabled on reload or error.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.ImageUtils;
import com.bralevex.android.utils.MediaFiles;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.ViewMorphAnimation;
import com.bralevex.android.widget.CustomScrollView;
import com.bralevex.android.widget.ProfilePhotoView;

import io.reactivex.Completable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user edit the couple's name and photos.
 */
public class EditMyCoupleActivity extends BaseActivity {
    /**
     * Parent of the photo overlays; overlay positions are computed relative to this layout.
     */
    @BindView(R.id.couple_layout)
    RelativeLayout coupleLayout;
    /**
     * Scrolling is switched off while a photo overlay is being touched, so dragging does not
     * scroll the page.
     */
    @BindView(R.id.scroll)
    CustomScrollView scroll;

    /**
     * Couple name; shown from the session's email field and written back to both that field and
     * the profile's couple description on save.
     */
    @BindView(R.id.name1)
    EditText name1;

    /**
     * Slot 0, the main-image slot; getMainImageId checks overlays against this view.
     */
    @BindView(R.id.photo_view11)
    ImageView photoView11;
    @BindView(R.id.plus11)
    TextView plus11;
    @BindView(R.id.progress11)
    ProgressBar progress11;
    @BindView(R.id.cardLayout11)
    CardView cardView11;

    @BindView(R.id.photo_view21)
    ImageView photoView21;
    @BindView(R.id.plus21)
    TextView plus21;
    @BindView(R.id.progress21)
    ProgressBar progress21;
    @BindView(R.id.cardLayout21)
    CardView cardView21;

    @BindView(R.id.photo_view31)
    ImageView photoView31;
    @BindView(R.id.plus31)
    TextView plus31;
    @BindView(R.id.progress31)
    ProgressBar progress31;
    @BindView(R.id.cardLayout31)
    CardView cardView31;

    @BindView(R.id.photo_view41)
    ImageView photoView41;
    @BindView(R.id.plus41)
    TextView plus41;
    @BindView(R.id.progress41)
    ProgressBar progress41;
    @BindView(R.id.cardLayout41)
    CardView cardView41;

    @BindView(R.id.photo_view51)
    ImageView photoView51;
    @BindView(R.id.plus51)
    TextView plus51;
    @BindView(R.id.progress51)
    ProgressBar progress51;
    @BindView(R.id.cardLayout51)
    CardView cardView51;

    @BindView(R.id.photo_view61)
    ImageView photoView61;
    @BindView(R.id.plus61)
    TextView plus61;
    @BindView(R.id.progress61)
    ProgressBar progress61;
    @BindView(R.id.cardLayout61)
    CardView cardView61;

    /**
     * Shown and wired to saveProfile only in edit mode.
     */
    @BindView(R.id.button)
    Button button;

    /**
     * Indexed by slot 0 to 5 and filled in onCreate, which must happen before populatePhotoViews
     * or setCardsEnabled touch them.
     */
    CardView[] cardViews = new CardView[6];
    ImageView[] photoViews = new ImageView[6];
    TextView[] plusViews = new TextView[6];
    ProgressBar[] progressBars = new ProgressBar[6];

    /**
     * Row picked in dialog 3: 0 means camera, 1 means gallery.
     */
    private int photoChoice;
    private int deleteChoice;
    /**
     * Slot whose progress bar shows the running upload; onRequestError hides that bar.
     */
    private int uploadIndex;
    /**
     * Holds the server id of the image to remove, not a slot number; -1 until a tap sets it.
     */
    private int removeIndex = -1;

    /**
     * Image file to upload; set by captureImage for the camera or by saveToTempFile for a gallery
     * pick.
     */
    private String tempPhotoPath;
    /**
     * Last decoded photo, recycled before the next decode and in onDestroy.
     */
    private Bitmap currentBitmap;
    /**
     * Taken from the EXTRA_COUPLE intent extra; switches toolbar texts, back handling and what
     * happens after saving.
     */
    boolean editMode;
    /**
     * Overlays currently placed on coupleLayout, one per image with a URL; rebuilt on every
     * populatePhotoViews.
     */
    ArrayList<ProfilePhotoView> couplePhotoViews = new ArrayList<>();

    /**
     * True only for a gallery pick, whose temp file this activity wrote; reload and error paths
     * delete the file and clear the flag.
     */
    private boolean hasTempFile;

    /**
     * Used after the first upload: the fetched result goes to onCoupleImagesLoaded, which still
     * has to choose a main image.
     */
    private void reloadCoupleImages() {
        disposables.add(RestApi.get()
                .getOwnProfileExt()
                .subscribe(this::onCoupleImagesLoaded, this::onRequestError));

        // The delete runs right after the request is subscribed and does not wait for its result;
        // any exception is swallowed.
        if (hasTempFile) {
            try {
                new File(tempPhotoPath).delete();
            } catch (Exception x) {
            }
        }

        hasTempFile = false;
    }

    /**
     * Cards stay disabled until the reload reaches onProfileReloaded or the request fails.
     */
    private void removeSelectedImage() {
        setCardsEnabled(false);

        disposables.add(RestApi.get()
                .removeCoupleImage(removeIndex)
                .subscribe(this::reloadProfileAfterUpload, this::onRequestError));
    }

    /**
     * Dialog 4's OK button passes the stored id to removeSelectedImage.
     */
    private void confirmRemoveImage(int index) {
        removeIndex = index;
        showDialog(4);
    }

    /**
     * Returns the image id of the first overlay that overlaps slot 0, so a photo dragged onto slot
     * 0 becomes main. If no overlay covers slot 0, it falls back to the first session image, or -1
     * when there are none.
     */
    private int getMainImageId() {
        for (ProfilePhotoView pv : couplePhotoViews) {
            if (Utils.viewsOverlap(pv, photoView11)) {
                return pv.getSourceCoupleImage().getId();
            }
        }

        List<CoupleImage> images = AppSession.getInstance().getCoupleImages();

        if (images != null && !images.isEmpty()) {
            return images.get(0).getId();
        }

        return -1;
    }

    /**
     * Used when no images exist, so no slot keeps a spinner.
     */
    private void hideProgressBars() {
        for (ProgressBar pb : progressBars) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from the session's image list, not from the profile passed in.
     */
    private boolean hasNoCoupleImages(UserProfile p_profile) {
        List<CoupleImage> images = AppSession.getInstance().getCoupleImages();
        return images == null || images.size() == 0;
    }

    /**
     * Called once the save chain's final fetch succeeds; stores the fresh server state in the
     * session before closing.
     */
    private void saveAndFinish(GetProfilesResult result) throws Exception {
        // The session's email field holds the typed couple name, which loadProfileDetails reads
        // back into name1.
        AppSession.getInstance().setEmail(name1.getEditableText().toString());
        AppSession.getInstance().setProfile(result.getProfiles().get(0));
        AppSession.getInstance().setCoupleImages(result.getCoupleImages());
        AppSession.getInstance().setProfilesResult(result);

        // In edit mode the flow goes on to the tutorial screen before this activity finishes.
        if (editMode) {
            TutorialCoupleActivityNew.startWithFlags(this, false, editMode);
        }

        finish();
    }

    /**
     * A first image goes through reloadCoupleImages so it can be made main; later uploads only
     * reload the profile.
     */
    private void onUploadFinished(UserProfile profile) throws Exception {
        if (hasNoCoupleImages(profile)) {
            reloadCoupleImages();
        } else {
            reloadProfileAfterUpload();
        }
    }

    /**
     * End of the upload and remove chains: stores the new profile and images, rebuilds the
     * overlays, then re-enables the cards.
     */
    private void onProfileReloaded(GetProfilesResult result) {
        UserProfile profile = result.getProfiles().get(0);
        AppSession.getInstance().setProfile(profile);

        List<CoupleImage> images = result.getCoupleImages();
        AppSession.getInstance().setCoupleImages(images);
        populatePhotoViews();

        setCardsEnabled(true);
    }

    /**
     * Needs measured slot views, since overlay size and position are copied from them; onCreate
     * therefore defers the first call until layout.
     */
    private void populatePhotoViews() {
        // Shows every card again, because cards covered by an overlay were hidden on the previous
        // pass.
        for (CardView cardView : cardViews) {
            cardView.setVisibility(View.VISIBLE);
        }

        // Detaches the old overlays before a new set is built from the session.
        for (ProfilePhotoView pv : couplePhotoViews) {
            ViewGroup parent = (ViewGroup) pv.getParent();
            parent.removeView(pv);
        }

        couplePhotoViews = new ArrayList<ProfilePhotoView>();
        UserProfile p = AppSession.getInstance().getProfile();
        List<CoupleImage> images = AppSession.getInstance().getCoupleImages();
        int n = 0;

        if (images != null) {
            int mainIndex = -1;
            ImageView targetView = null;

            // Slot rule with list position n: a main image goes to slot 0. Before a main image is
            // seen, others go to slot n+1; after it, to slot n. Images [A, B(main), C] map to
            // slots 1, 0, 2. With no main, [A, B, C] map to 1, 2, 3, and slot 0 stays empty unless
            // a sixth image fills it.
            for (CoupleImage u : images) {
                if (u.isMain()) {
                    targetView = photoView11;
                    mainIndex = n;
                } else if (mainIndex == -1) {
                    // Until the main image is found, slot 0 stays reserved for it
                    if (n < 5) {
                        targetView = photoViews[n + 1];
                    } else {
                        // The last of six images with none marked main; slot 0 is still free.
                        targetView = photoView11;
                    }
                } else {
                    targetView = photoViews[n];
                }

                // Copy of the list position for the Picasso callback, since n keeps changing.
                int currentIndex = n;
                n++;

                if (targetView != null) {
                    String url = u.getAvatarUrl();

                    if (!Utils.isEmptyText(url)) {
                        ProfilePhotoView pv1 = new ProfilePhotoView(this, null);
                        pv1.setSourceCoupleImage(u);
                        ImageView imageView = pv1.findViewById(R.id.profileImage);

                        RequestCreator creator = Picasso.get().load(url);
                        creator.fit();
                        creator.centerCrop();

                        // Both outcomes hide the spinner indexed by list position, not by the
                        // chosen slot.
                        creator.into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError(Exception e) {
                                progressBars[currentIndex].setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                progressBars[currentIndex].setVisibility(View.GONE);
                            }
                        });

                        couplePhotoViews.add(pv1);
                        // Sizes and places the overlay exactly over its target slot view within
                        // coupleLayout.
                        float[] fArr = Utils.getRelativePosition(targetView, coupleLayout);
                        int width = targetView.getWidth();
                        int height = targetView.getHeight();
                        // Kept invisible while added and moved, so it is not seen at its default
                        // position first.
                        pv1.setVisibility(View.INVISIBLE);
                        coupleLayout.addView(pv1);
                        pv1.setX(fArr[0]);
                        pv1.setY(fArr[1]);
                        pv1.getLayoutParams().width = width;
                        pv1.getLayoutParams().height = height;
                        pv1.setVisibility(View.VISIBLE);
                        ((View) targetView.getParent()).setVisibility(View.INVISIBLE);
                        pv1.setOnTouchListener(new DragTouchListener(true));
                    } else {
                        // An image without a URL gets no overlay; n was already incremented, so n
                        // - 1 is its list position.
                        progressBars[n - 1].setVisibility(View.GONE);
                    }
                }
            }
        }

        // After placing n images, spinners at n and above are hidden. Among the first n - 1 slots,
        // a spinner is also hidden when its slot view already shows a non-null bitmap.
        if (n == 0) {
            hideProgressBars();
        } else {
            for (int i = n; i < 6; i++) {
                progressBars[i].setVisibility(View.GONE);
            }

            for (int i = 0; i < n - 1; i++) {
                boolean xx = false;
                Drawable drawable = photoViews[i].getDrawable();

                if (drawable != null) {
                    xx = true;

                    if (drawable instanceof BitmapDrawable) {
                        xx = ((BitmapDrawable) drawable).getBitmap() != null;
                    }
                }

                if (xx) {
                    progressBars[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns early without a session profile, leaving coupleLayout as the layout set it.
     */
    private void loadProfileDetails() {
        if (AppSession.getInstance().getProfile() == null) {
            return;
        }

        coupleLayout.setVisibility(View.VISIBLE);
        name1.setText(AppSession.getInstance().getEmail());
    }

    /**
     * Runs three requests in order: update profile, choose main image, fetch the profile.
     * getMainImageId is evaluated now, when the chain is built, from the current overlay
     * positions. The main-image step is skipped when it returns -1.
     */
    private void saveProfile() {
        UserProfile profile = AppSession.getInstance().getProfile();
        profile.setCoupleDescription(name1.getEditableText().toString());

        disposables.add(RestApi.get()
                .updateProfile(profile)
                .andThen(getMainImageId() != -1 ? RestApi.get().chooseMainCoupleImage(getMainImageId()) : Completable.complete())
                .andThen(RestApi.get().getOwnProfileExt())
                .subscribe(this::saveAndFinish, this::onRequestError));
    }

    /**
     * Disabled cards also block back navigation, since onBackPressed checks the first card.
     */
    private void setCardsEnabled(boolean enabled) {
        for (View view : cardViews) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Opens the screen; p_couple becomes editMode in onCreate.
     */
    public static void launch(Context p_ctx, boolean p_couple) {
        Intent i = new Intent(p_ctx, EditMyCoupleActivity.class);
        i.putExtra("EXTRA_COUPLE", p_couple);
        p_ctx.startActivity(i);
    }

    /**
     * Stores the fetched data and makes the first image main, then reloads. With an empty or null
     * list, no further request is made.
     */
    private void onCoupleImagesLoaded(GetProfilesResult result) {
        UserProfile profile = result.getProfiles().get(0);
        AppSession.getInstance().setProfile(profile);
        List<CoupleImage> images = result.getCoupleImages();
        AppSession.getInstance().setCoupleImages(images);

        if ((images != null) && (!images.isEmpty())) {
            disposables.add(RestApi.get()
                    .chooseMainCoupleImage(images.get(0).getId())
                    .subscribe(this::reloadProfileAfterUpload, this::onRequestError));
        }
    }

    /**
     * Fetches the own profile and hands it to onProfileReloaded; a gallery temp file is deleted
     * once the request is started.
     */
    private void reloadProfileAfterUpload() {
        disposables.add(RestApi.get()
                .getOwnProfileExt()
                .subscribe(this::onProfileReloaded, this::onRequestError));

        if (hasTempFile) {
            try {
                new File(tempPhotoPath).delete();
            } catch (Exception x) {
            }
        }

        hasTempFile = false;
    }

    /**
     * Uploads the file at tempPhotoPath as the next image; the cards stay disabled until the
     * reload or error path turns them back on.
     */
    private void uploadPickedPhoto() {
        setCardsEnabled(false);
        UserProfile profile = AppSession.getInstance().getProfile();

        List<CoupleImage> images = AppSession.getInstance().getCoupleImages();
        int imagesCount = images != null ? images.size() : 0;

        // Six images fill all slots; the upload is dropped and the cards are re-enabled.
        if (imagesCount >= 6) {
            setCardsEnabled(true);
            return;
        }

        // The new image takes the next free position: with 2 images, progress bar 2 spins.
        uploadIndex = imagesCount;
        ProgressBar progressBar = progressBars[imagesCount];
        progressBar.setVisibility(View.VISIBLE);

        disposables.add(RestApi.get()
                .uploadCoupleImage(new File(tempPhotoPath))
                .subscribe(() -> onUploadFinished(profile), this::onRequestError));
    }

    /**
     * Shared failure handler for every request; restores the cards, reports the error, hides the
     * upload spinner and deletes a gallery temp file.
     */
    public void onRequestError(Throwable t) {
        setCardsEnabled(true);
        handleErrorWithMap(t, Collections.emptyMap());

        // Guards the array, because uploadIndex is only set by uploadPickedPhoto.
        if (uploadIndex >= 0 && uploadIndex < 6) {
            progressBars[uploadIndex].setVisibility(View.GONE);
        }

        if (hasTempFile) {
            try {
                (new File(tempPhotoPath)).delete();
            } catch (Exception x) {
            }
        }

        hasTempFile = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            if (!Utils.isEmptyText(tempPhotoPath)) {
                // The camera wrote to tempPhotoPath; its orientation is fixed in that file before
                // decoding and uploading.
                ImageUtils.fixOrientationAndSave(this, tempPhotoPath);

                currentBitmap = MediaFiles.decodeBitmap(this, Uri.fromFile(new File(tempPhotoPath)));

                uploadPickedPhoto();
            }

            // Camera files are not marked for deletion after upload.
            hasTempFile = false;
        } else if (requestCode == 2 && (resultCode == RESULT_OK) && data != null) {
            Uri uri = data.getData();

            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            // Gallery images are decoded from their URI, shrunk to a thumbnail, rotated upright
            // and saved to a new temp file for upload.
            Bitmap b = MediaFiles.decodeBitmap(this, uri);

            if (b != null) {
                b = ImageUtils.createThumbnail(b);
                b = ImageUtils.correctOrientation(b, this, uri);
                tempPhotoPath = ImageUtils.saveToTempFile(b, getApplicationContext());
                currentBitmap = b;
                uploadPickedPhoto();
                hasTempFile = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            return;
        }

        // The first card is disabled while a request runs, so back is ignored until it finishes.
        if (cardView11.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_my_couple_activity);
        ButterKnife.bind(this);
        editMode = getIntent().getBooleanExtra("EXTRA_COUPLE", false);
        loadProfileDetails();

        // Edit mode shows the bottom button and a skip label; both save. Otherwise the toolbar
        // label saves.
        if (editMode) {
            setupToolbarResource(R.string.couples_details);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveProfile();
                }
            });

            Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
            TextView textView = toolbar.findViewById(R.id.toolbar_right);
            textView.setText(R.string.skip);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveProfile();
                }
            });
        } else {
            setupToolbarResource(R.string.my_couple);
            button.setVisibility(View.GONE);

            Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
            TextView textView = toolbar.findViewById(R.id.toolbar_right);
            textView.setText(R.string.save);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveProfile();
                }
            });
        }

        // Slot order 0 to 5 follows the layout ids 11 to 61; the slot mapping in
        // populatePhotoViews relies on it.
        cardViews[0] = cardView11;
        cardViews[1] = cardView21;
        cardViews[2] = cardView31;
        cardViews[3] = cardView41;
        cardViews[4] = cardView51;
        cardViews[5] = cardView61;

        photoViews[0] = photoView11;
        photoViews[1] = photoView21;
        photoViews[2] = photoView31;
        photoViews[3] = photoView41;
        photoViews[4] = photoView51;
        photoViews[5] = photoView61;

        plusViews[0] = plus11;
        plusViews[1] = plus21;
        plusViews[2] = plus31;
        plusViews[3] = plus41;
        plusViews[4] = plus51;
        plusViews[5] = plus61;

        progressBars[0] = progress11;
        progressBars[1] = progress21;
        progressBars[2] = progress31;
        progressBars[3] = progress41;
        progressBars[4] = progress51;
        progressBars[5] = progress61;

        // Every card opens the same source dialog; uploads always take the next free position, not
        // the tapped card.
        cardView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        cardView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        cardView31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        cardView41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        cardView51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        cardView61.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });

        setCardsEnabled(true);
        requestCameraPermissions();
        findViewById(R.id.info_holder).requestFocus();

        // Runs once after the first layout pass, when the slot views have sizes; the listener
        // removes itself so later layouts do not rebuild.
        cardView61.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardView61.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                populatePhotoViews();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog_  = null;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        switch (id) {
            case 3:
                adb.setTitle("");
                // Matches the preselected row 0; on reuse of the cached dialog this reset does not
                // run again.
                photoChoice = 0;
                adb.setSingleChoiceItems(new ArrayAdapter(
                                this,
                                android.R.layout.select_dialog_singlechoice,
                                getResources().getStringArray(R.array.photo_choice)),
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                photoChoice = which;
                            }
                        });
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Camera needs camera permission and gets result code 1; gallery needs
                        // storage permission and gets result code 2. Without permission only a
                        // toast is shown.
                        if (photoChoice == 0) {
                            if (!hasCameraPermissions()) {
                                Utils.showToastResource(EditMyCoupleActivity.this, R.string.no_camera_access1);
                                return;
                            }

                            tempPhotoPath = Utils.captureImage(EditMyCoupleActivity.this, 1);
                        } else if (photoChoice == 1) {
                            if (hasStoragePermissions()) {
                                Utils.pickImage(EditMyCoupleActivity.this, 2);
                            } else {
                                Utils.showToastResource(EditMyCoupleActivity.this, R.string.no_library_access1);
                            }
                        }
                    }
                });
                break;
            // Confirms removal of the image whose id confirmRemoveImage stored.
            case 4:
                adb.setTitle("");
                adb.setSingleChoiceItems(new ArrayAdapter(
                                this,
                                android.R.layout.select_dialog_singlechoice,
                                getResources().getStringArray(R.array.delete_choice)),
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteChoice = which;
                            }
                        });
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSelectedImage();
                    }
                });
                break;
        }
        dialog_ = adb.create();

        return dialog_;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Per-overlay touch handler: a short tap asks to remove the photo and a long press drags it.
     * An overlay the drag covers is swapped into the dragged photo's place.
     */
    public class DragTouchListener implements View.OnTouchListener {
        /**
         * The start fields hold the dragged photo's home slot geometry, which a swap replaces with
         * the covered photo's slot.
         */
        long downTime = 0;
        float downRawX = 0;
        float downRawY = 0;
        float startX = 0;
        float startY = 0;
        float startWidth = 0;
        float startHeight = 0;
        /**
         * False while a swap animation runs, so only one overlay is moved at a time.
         */
        boolean idle = true;

        /**
         * The flag passed in is not stored.
         */
        DragTouchListener(boolean p_disableDrag) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // Records press time, pointer and home geometry, raises the view above the others
                // and locks scrolling.
                case MotionEvent.ACTION_DOWN:
                    downTime = SystemClock.uptimeMillis();
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();
                    startX = view.getX();
                    startY = view.getY();
                    startWidth = view.getWidth();
                    startHeight = view.getHeight();
                    view.bringToFront();
                    scroll.setCanScroll(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    // Release under 400 ms counts as a tap. Between 400 and 500 ms neither a tap
                    // nor a drag happens.
                    long time = SystemClock.uptimeMillis() - downTime;

                    // A short tap asks to remove the image
                    if (time < 400) {
                        confirmRemoveImage(((ProfilePhotoView) view).getSourceCoupleImage().getId());
                    }

                    // Morphs the view back to the home geometry in 150 ms; after a swap this is
                    // the covered photo's old slot.
                    Animation animation = new ViewMorphAnimation(view, startWidth, startHeight, startX, startY, 150);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    view.startAnimation(animation);
                    downTime = 0;
                    scroll.setCanScroll(true);
                    downTime = 0;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Presses shorter than 500 ms do not move the view.
                    time = SystemClock.uptimeMillis() - downTime;

                    // Dragging starts only after a long press
                    if (time < 500) {
                        return true;
                    }

                    // Moves by the pointer delta since the last event: last raw x 100, now 130,
                    // gives rawX -30 and the view moves 30 px right.
                    float rawX = downRawX - motionEvent.getRawX();
                    float rawY = downRawY - motionEvent.getRawY();
                    view.animate().x(view.getX() - rawX).y(view.getY() - rawY).setDuration(0).start();

                    downRawY = motionEvent.getRawY();
                    downRawX = motionEvent.getRawX();

                    if (!idle) {
                        return true;
                    }

                    // Move the overlapped photo into the dragged photo's former place
                    for (ProfilePhotoView pv : couplePhotoViews) {
                        if (pv == view || !Utils.viewsOverlap(pv, view)) {
                            continue;
                        }

                        idle = false;
                        // The covered overlay animates into the dragged photo's home, and its own
                        // former slot becomes the new home.
                        animation = new ViewMorphAnimation(pv, startWidth, startHeight, startX, startY, 150);
                        startX = pv.getX();
                        startY = pv.getY();
                        startWidth = pv.getWidth();
                        startHeight = pv.getHeight();

                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                idle = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        pv.startAnimation(animation);
                        break;
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
