/*
 * An Android screen for editing the signed-in user's profile: text fields for name, birth date,
 * sex, lifestyle and an about text, plus two grids of six photo slots, one for personal photos and
 * one for couple photos. The form is filled from the profile held in AppSession. Saving writes the
 * fields back into that same object and runs an RxJava chain that updates the profile, marks the
 * avatar and main couple photo, refetches the profile, stores it and closes the screen. Tapping a
 * slot opens a camera-or-gallery dialog; the picked file is uploaded and the profile refetched,
 * and the grid is rebuilt as movable overlay views that can be dragged to reorder and tapped to
 * delete. The isCoupleUpload, tempFilePath, hasTempFile, uploadSlot and selectedImageId fields
 * carry state between dialogs, activity results and network callbacks. Cards are disabled during
 * network work and re-enabled on load or error.
 */
package com.bralevex.android.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.utils.ImageUtils;
import com.bralevex.android.utils.MediaFiles;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.ViewMorphAnimation;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.widget.CustomScrollView;
import com.bralevex.android.widget.ProfilePhotoView;

import io.reactivex.Completable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Members used here but not declared in this class, such as disposables, handleErrorWithMap,
 * showErrorRes, setupToolbarResource and the permission helpers, are inherited.
 */
public class EditMyProfileActivity extends BaseActivity {
    /**
     * Views numbered 1 to 6 belong to the personal grid and views numbered 11 to 61 to the couple
     * grid. onCreate copies each group into the index-ordered arrays below, so index 0 is always
     * the avatar or main slot.
     */
    @BindView(R.id.dob)
    TextView birthDate;
    @BindView(R.id.name1)
    EditText name1;
    @BindView(R.id.cardLayout1)
    CardView cardView1;
    @BindView(R.id.cardLayout2)
    CardView cardView2;
    @BindView(R.id.cardLayout3)
    CardView cardView3;
    @BindView(R.id.cardLayout4)
    CardView cardView4;
    @BindView(R.id.cardLayout5)
    CardView cardView5;
    @BindView(R.id.cardLayout6)
    CardView cardView6;
    @BindView(R.id.cardLayout11)
    CardView cardView11;
    @BindView(R.id.cardLayout21)
    CardView cardView21;
    @BindView(R.id.cardLayout31)
    CardView cardView31;
    @BindView(R.id.cardLayout41)
    CardView cardView41;
    @BindView(R.id.cardLayout51)
    CardView cardView51;
    @BindView(R.id.cardLayout61)
    CardView cardView61;

    @BindView(R.id.photo_view1)
    ImageView photoView1;
    @BindView(R.id.photo_view2)
    ImageView photoView2;
    @BindView(R.id.photo_view3)
    ImageView photoView3;
    @BindView(R.id.photo_view4)
    ImageView photoView4;
    @BindView(R.id.photo_view5)
    ImageView photoView5;
    @BindView(R.id.photo_view6)
    ImageView photoView6;
    @BindView(R.id.photo_view11)
    ImageView photoView11;
    @BindView(R.id.photo_view21)
    ImageView photoView21;
    @BindView(R.id.photo_view31)
    ImageView photoView31;
    @BindView(R.id.photo_view41)
    ImageView photoView41;
    @BindView(R.id.photo_view51)
    ImageView photoView51;
    @BindView(R.id.photo_view61)
    ImageView photoView61;

    /**
     * The three lifestyle option labels; setLifestyle highlights at most one of them.
     */
    @BindView(R.id.life1)
    TextView life1;
    @BindView(R.id.life2)
    TextView life2;
    @BindView(R.id.life3)
    TextView life3;

    @BindView(R.id.plus1)
    TextView plus1;
    @BindView(R.id.plus2)
    TextView plus2;
    @BindView(R.id.plus3)
    TextView plus3;
    @BindView(R.id.plus4)
    TextView plus4;
    @BindView(R.id.plus5)
    TextView plus5;
    @BindView(R.id.plus6)
    TextView plus6;
    @BindView(R.id.plus11)
    TextView plus11;
    @BindView(R.id.plus21)
    TextView plus21;
    @BindView(R.id.plus31)
    TextView plus31;
    @BindView(R.id.plus41)
    TextView plus41;
    @BindView(R.id.plus51)
    TextView plus51;
    @BindView(R.id.plus61)
    TextView plus61;

    /**
     * Container that receives the personal overlay views; overlay positions are computed relative
     * to it.
     */
    @BindView(R.id.my_profile_layout)
    RelativeLayout profileLayout;

    /**
     * Container for the couple overlays. populateForm sets it to GONE.
     */
    @BindView(R.id.couple_layout)
    RelativeLayout coupleLayout;

    /**
     * One progress bar per slot. An upload shows the bar for the next free slot, and the Picasso
     * callbacks or error handlers hide it again.
     */
    @BindView(R.id.progress1)
    ProgressBar progress1;
    @BindView(R.id.progress2)
    ProgressBar progress2;
    @BindView(R.id.progress3)
    ProgressBar progress3;
    @BindView(R.id.progress4)
    ProgressBar progress4;
    @BindView(R.id.progress5)
    ProgressBar progress5;
    @BindView(R.id.progress6)
    ProgressBar progress6;
    @BindView(R.id.progress11)
    ProgressBar progress11;
    @BindView(R.id.progress21)
    ProgressBar progress21;
    @BindView(R.id.progress31)
    ProgressBar progress31;
    @BindView(R.id.progress41)
    ProgressBar progress41;
    @BindView(R.id.progress51)
    ProgressBar progress51;
    @BindView(R.id.progress61)
    ProgressBar progress61;

    /**
     * Scrolling is switched off for the duration of a photo drag so the finger moves the photo
     * instead of the page.
     */
    @BindView(R.id.scroll)
    CustomScrollView scroll;

    @BindView(R.id.name)
    EditText name;
    /**
     * A character counter is bound to this field in onCreate.
     */
    @BindView(R.id.about)
    EditText about;

    /**
     * Holds the displayed lifestyle name; saveProfile converts it back to an id through
     * Utils.lifestyleId.
     */
    @BindView(R.id.lifestyle)
    TextView lifestyle;

    /**
     * Holds the displayed sex name; saveProfile converts it back to an id through Utils.sexId.
     */
    @BindView(R.id.sex)
    TextView sex;

    /**
     * Last value passed to setLifestyle. saveProfile writes it after the id parsed from the
     * lifestyle text, so this value is the one that is kept.
     */
    private int lifestyleValue;

    /**
     * Selected row indexes of dialogs 1, 2, 3 and 4, written by their single-choice listeners and
     * read when OK is pressed.
     */
    private int sexIndex;
    private int lifestyleIndex;
    private int photoChoiceIndex;
    private int deleteChoiceIndex;
    /**
     * Picks the couple or the personal branch for the next upload or delete. Card clicks and the
     * delete confirmations set it before opening a dialog.
     */
    private boolean isCoupleUpload;
    /**
     * Path of the image to upload. It comes from Utils.captureImage for camera shots or from
     * ImageUtils.saveToTempFile for gallery picks.
     */
    private String tempFilePath;
    /**
     * Slot index whose progress bar was shown for the running upload; the error handlers hide that
     * bar if the index is within 0 to 5.
     */
    private int uploadSlot;
    /**
     * Bitmap decoded from the latest pick. It is recycled before being replaced and again in
     * onDestroy.
     */
    private Bitmap pendingBitmap;
    /**
     * True only after a gallery pick wrote its own temp file; the reload and error paths then
     * delete tempFilePath and clear the flag. The camera path leaves it false, so captured files
     * are not deleted here.
     */
    private boolean hasTempFile;
    /**
     * Interest choices returned for request code 1001.
     */
    boolean[] interestSelections;
    /**
     * Overlay views currently added to profileLayout, in image-list order. refreshProfileImages
     * replaces the list, and the drag listener and getMainProfileImageId scan it.
     */
    ArrayList<ProfilePhotoView> profileImageLayouts = new ArrayList<>();
    /**
     * Slot views in order, index 0 being the avatar slot. They are filled in onCreate, before the
     * deferred first refresh reads them.
     */
    CardView[] profileCards = new CardView[6];
    ImageView[] profilePhotos = new ImageView[6];
    TextView[] profilePlusLabels = new TextView[6];
    ProgressBar[] profileProgressBars = new ProgressBar[6];

    /**
     * Couple counterparts of the personal overlay list and slot arrays; index 0 is the main couple
     * slot.
     */
    ArrayList<ProfilePhotoView> coupleImageLayouts = new ArrayList<>();
    CardView[] coupleCards = new CardView[6];
    ImageView[] couplePhotos = new ImageView[6];
    TextView[] couplePlusLabels = new TextView[6];
    ProgressBar[] coupleProgressBars = new ProgressBar[6];

    /**
     * saveProfile copies name1 into the couple description only while this is true; populateForm
     * resets it to false.
     */
    private boolean coupleNameEdited;

    /**
     * user is the profile captured before the upload, so its image list does not yet hold the new
     * image. If that list was empty, the upload is the first photo and refreshAfterAvatarChange
     * also marks it as avatar. Otherwise a plain reload follows.
     */
    private void onProfileImageUploaded(UserProfile user) throws Exception {

            if(hasNoProfileImages(user)) {
                refreshAfterAvatarChange();
            } else {
                reloadProfileAfterUpload();
            }
    }

    /**
     * The parameter is not read; the check uses the couple list still stored in AppSession, which
     * is the list from before the upload because the session is only updated by the later reload.
     */
    private void onCoupleImageUploaded(UserProfile model) throws Exception {
        if(hasNoCoupleImages(model)) {
            refreshAfterMainCouple();
        } else {
            reloadCoupleAfterUpload();
        }
    }

    /**
     * Takes the first profile in the result as the own profile, stores it and the couple images in
     * the session, rebuilds the personal grid and unlocks both grids.
     */
    private void onProfileLoaded(GetProfilesResult result) {
            UserProfile user = result.getProfiles().get(0);
            AppSession.getInstance().setProfile(user);
            List<CoupleImage> couple = result.getCoupleImages();
            AppSession.getInstance().setCoupleImages(couple);
            refreshProfileImages();
            setProfileCardsEnabled(true);
            setCoupleCardsEnabled(true);
    }

    /**
     * Same storing as onProfileLoaded, but rebuilds the couple grid instead of the personal one.
     */
    private void onProfileReloaded(GetProfilesResult model) {
            UserProfile user = model.getProfiles().get(0);
            AppSession.getInstance().setProfile(user);
            List<CoupleImage> couple = model.getCoupleImages();
            AppSession.getInstance().setCoupleImages(couple);
            refreshCoupleImages();
            setCoupleCardsEnabled(true);
            setProfileCardsEnabled(true);
    }

    /**
     * Rebuilds the personal grid. Each image with a URL gets a ProfilePhotoView laid over a slot's
     * image view at the same position and size, the slot's own view group is hidden, and a drag
     * listener is attached. Target sizes and positions are only valid after layout, which is why
     * onCreate defers the first call to a global layout listener.
     */
    private void refreshProfileImages() {
        // All cards are shown first so a slot emptied by a deletion appears again.
        for (CardView card : profileCards)
            card.setVisibility(View.VISIBLE);

        // Old overlays are detached before the list is replaced; otherwise stale views would stay
        // stacked in the layout.
        for (RelativeLayout layout : profileImageLayouts) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        profileImageLayouts = new ArrayList<>();

        List<ProfileImage> userImage = AppSession.getInstance().getProfile().getImages();
        int counter = 0;
        if(userImage != null) {

            // Slot mapping. Images before the avatar shift one slot right so slot 0 stays free.
            // The avatar takes slot 0, and later images take the slot equal to their position.
            // Example: [A, B(avatar), C] gives A slot 1, B slot 0 and C slot 2. With six images
            // and no avatar, positions 0 to 4 go to slots 1 to 5 and position 5 goes to slot 0.
            int avatarPosition = -1;
            ImageView targetView = null;
            for (ProfileImage profileImage : userImage) {
                if(profileImage.isAvatar()) {
                    targetView = photoView1;
                    avatarPosition = counter;
                } else if(avatarPosition == -1) {
                    if(counter < 5) {
                        targetView = profilePhotos[1 + counter];
                    } else {
                        targetView = photoView1;
                    }
                } else {
                    targetView = profilePhotos[counter];
                }

                // Effectively final copy for the Picasso callback. The progress bar is indexed by
                // list position, not by the slot chosen above.
                int currentCount = counter++;
                if(targetView != null) {
                    // Images without a URL get no overlay; counter - 1 here equals currentCount,
                    // so only that image's bar is hidden.
                    if(!Utils.isEmptyText(profileImage.getAvatarUrl())) {
                        ProfilePhotoView imageView = new ProfilePhotoView(EditMyProfileActivity.this, null);
                        imageView.setSourceImage(profileImage);
                        ImageView source = (ImageView) imageView.findViewById(R.id.profileImage);
                        // fit() with centerCrop() scales the image to the measured size of the
                        // overlay's inner ImageView; both callback outcomes hide the progress bar.
                        RequestCreator request = Picasso.get().load(profileImage.getAvatarUrl());
                        request.fit();
                        request.centerCrop();
                        request.into(source, new Callback() {
                            @Override
                            public void onError(Exception e) {
                                //error;
                                profileProgressBars[currentCount].setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                //success;
                                profileProgressBars[currentCount].setVisibility(View.GONE);
                            }
                        });
                        profileImageLayouts.add(imageView);

                        /*
                            STEP 1: MAP WHERE TO GO.
                         */

                        float[] coord = Utils.getRelativePosition(targetView, profileLayout);
                        // The overlay copies the target's position, taken relative to
                        // profileLayout through Utils.getRelativePosition, and its width and
                        // height, so it covers the slot exactly.
                        int targetWidth = targetView.getWidth();
                        int targetHeight = targetView.getHeight();
                        // The overlay stays invisible while it is added, moved and sized, and is
                        // made visible only after that.
                        imageView.setVisibility(View.INVISIBLE);
                        profileLayout.addView(imageView);

                        imageView.setX(coord[0]);
                        imageView.setY(coord[1]);
                        imageView.getLayoutParams().width = targetWidth;
                        imageView.getLayoutParams().height = targetHeight;
                        imageView.setVisibility(View.VISIBLE);

                        // Hides the slot's own view group so only the overlay shows in that place.
                        View placeholder = (View) targetView.getParent();
                        placeholder.setVisibility(View.INVISIBLE);

                        // false ties the listener to the personal list for swaps and delete
                        // confirmation.
                        DragTouchListener listener = new DragTouchListener(false);

                        imageView.setOnTouchListener(listener);
                    } else {
                        profileProgressBars[counter - 1].setVisibility(View.GONE);
                    }
                }
            }
        }

        // With no images every bar is hidden. Otherwise bars for slots past the image count are
        // hidden, since nothing will load into them.
        if(counter == 0) {
            hideProfileProgress();
        } else {
            for(int i=counter; i < 6; i++) {
                profileProgressBars[i].setVisibility(View.GONE);
            }

            // For the first counter - 1 slot views that already hold a drawable with a bitmap, the
            // bar is hidden at once; other bars are left for the Picasso callbacks.
            for(int i=0; i < counter - 1; i++) {
                Drawable drawable = profilePhotos[i].getDrawable();
                boolean ok = drawable != null;
                if(ok && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    ok = bitmap != null;
                }

                if(!ok) {

                } else {
                    profileProgressBars[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Couple version of refreshProfileImages. It uses isMain instead of isAvatar, photoView11 as
     * slot 0, coupleLayout as container and a drag listener bound to the couple list; the slot
     * mapping example given there applies unchanged.
     */
    private void refreshCoupleImages() {
        for (CardView card : coupleCards)
            card.setVisibility(View.VISIBLE);

        for (RelativeLayout layout : coupleImageLayouts) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        coupleImageLayouts = new ArrayList<>();

        UserProfile userModel = AppSession.getInstance().getProfile();
        int counter = 0;
        List<CoupleImage> coupleImage = AppSession.getInstance().getCoupleImages();
        if(coupleImage != null) {
            int mainPhoto = -1;
            ImageView target = null;
            for (CoupleImage couple : coupleImage) {
                if(couple.isMain()) {
                    target = photoView11;
                    mainPhoto = counter;
                } else if(mainPhoto == -1) {
                    if(counter < 5) {
                        target = couplePhotos[1 + counter];
                    } else {
                        target = photoView11;
                    }
                } else {
                    target = couplePhotos[counter];
                }

                // Effectively final copy used by the callback below to index coupleProgressBars by
                // list position.
                int currentCount = counter++;
                if(target != null) {
                    if(!Utils.isEmptyText(couple.getAvatarUrl())) {
                        ProfilePhotoView imageView = new ProfilePhotoView(EditMyProfileActivity.this, null);
                        imageView.setSourceCoupleImage(couple);
                        ImageView source = (ImageView) imageView.findViewById(R.id.profileImage);
                        RequestCreator request = Picasso.get().load(couple.getAvatarUrl());
                        request.fit();
                        request.centerCrop();
                        request.into(source, new Callback() {
                            @Override
                            public void onError(Exception e) {
                                //error;
                                coupleProgressBars[currentCount].setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                //success;
                                coupleProgressBars[currentCount].setVisibility(View.GONE);
                            }
                        });
                        coupleImageLayouts.add(imageView);

                        /*
                            STEP 1: MAP WHERE TO GO.
                        */

                        float[] coord = Utils.getRelativePosition(target, coupleLayout);
                        int targetWidth = target.getWidth();
                        int targetHeight = target.getHeight();

                        imageView.setVisibility(View.INVISIBLE);
                        coupleLayout.addView(imageView);

                        imageView.setX(coord[0]);
                        imageView.setY(coord[1]);
                        imageView.getLayoutParams().width = targetWidth;
                        imageView.getLayoutParams().height = targetHeight;
                        imageView.setVisibility(View.VISIBLE);

                        // Hides the slot's own view group under the overlay.
                        View placeholder = (View) target.getParent();
                        placeholder.setVisibility(View.INVISIBLE);

                        DragTouchListener listener = new DragTouchListener(true);
                        imageView.setOnTouchListener(listener);

                    } else {
                        coupleProgressBars[counter - 1].setVisibility(View.GONE);
                    }
                }
            }
        }

        // Same progress handling as the personal grid: hide all bars with no images, else hide
        // bars past the count and those whose slot already shows a bitmap.
        if(counter == 0) {
            hideCoupleProgress();
        } else {
            for(int i=counter; i < 6; i++) {
                coupleProgressBars[i].setVisibility(View.GONE);
            }

            for(int i=0; i < counter - 1; i++) {
                Drawable drawable = couplePhotos[i].getDrawable();
                boolean ok = drawable != null;
                if(ok && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    ok = bitmap != null;
                }

                if(!ok) {

                } else {
                    coupleProgressBars[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the form from the session profile and returns without changes if none is stored. The
     * birth date is shown through Utils.formatDashDate, which getBirthDate later reverses with
     * Utils.parseDate.
     */
    private void populateForm() {
        UserProfile user = AppSession.getInstance().getProfile();
        if(user == null)
            return;

        name.setText(user.getName());
        birthDate.setText(Utils.formatDashDate(user.getBirthdate()));
        sex.setText(Utils.sexName(getResources(), user.getSex()));
        about.setText(user.getAboutMe());
        lifestyle.setText(Utils.lifestyleName(getResources(), user.getLifestyle()));

        // Records the lifestyle value, highlights its label and wires the three label click
        // listeners.
        setLifestyle(user.getLifestyle());

        coupleLayout.setVisibility(View.GONE);

        coupleNameEdited = false;
    }

    /**
     * Rejects an empty name, then writes the form into the session's profile object in place. The
     * chain runs updateProfile, then marks the avatar and chooses the main couple image when their
     * ids are not -1, then fetches the profile for onSaveSucceeded; any failure skips the rest and
     * goes to handleError. The two getMain...Id methods are evaluated while the chain is built, so
     * the overlay order at tap time decides the ids.
     */
    private void saveProfile() {
        UserProfile user = AppSession.getInstance().getProfile();
        if (Utils.isEmptyText(name.getText().toString())) {
            showErrorRes(R.string.name_empty);
            return;
        }

        user.setName(name.getText().toString());
        user.setBirthdate(getBirthDate());
        user.setAboutMe(about.getText().toString());
        // The displayed name is mapped back to an id, so the text must match an entry Utils.sexId
        // knows.
        user.setSex(Utils.sexId(getResources(), sex.getText().toString()));
        user.setLifestyle(Utils.lifestyleId(getResources(), lifestyle.getText().toString()));
        // Overwrites the lifestyle id set on the line above with the value recorded by
        // setLifestyle.
        user.setLifestyle(lifestyleValue);
        if (coupleNameEdited)
            user.setCoupleDescription(name1.getEditableText().toString());

        // now setup all api commands and chain to get the profile, then handle done if success
        disposables.add(RestApi.get().updateProfile(user).andThen(getMainProfileImageId() != -1 ? RestApi.get().markProfileImageAsAvatar(getMainProfileImageId()) : Completable.complete()).andThen(getMainCoupleImageId() != -1 ? RestApi.get().chooseMainCoupleImage(getMainCoupleImageId()) : Completable.complete()).andThen(RestApi.get().getOwnProfileExt())
                .subscribe(o -> onSaveSucceeded(o), this::handleError));
    }

    /**
     * Locks or unlocks the personal slots; onBackPressed reads cardView1's state to block leaving
     * mid-request.
     */
    private void setProfileCardsEnabled(boolean enabled) {
        for (CardView cardView : profileCards)
            cardView.setEnabled(enabled);
    }

    private void setCoupleCardsEnabled(boolean enabled) {
        for (CardView cardView : coupleCards)
            cardView.setEnabled(enabled);
    }

    /**
     * Resets all three labels to the hint style, then highlights one: 1 or 4 highlight life1 in
     * green, 2 highlights life2 in orange, 3 highlights life3 in red, and any other value leaves
     * none highlighted. Each call re-registers the click listeners, replacing the earlier ones
     * with the same fixed values.
     */
    private void setLifestyle(int lifestyleValue) {
        this.lifestyleValue = lifestyleValue;

        life1.setBackgroundResource(R.drawable.life_rect);
        life2.setBackgroundResource(R.drawable.life_rect);
        life3.setBackgroundResource(R.drawable.life_rect);
        life1.setTextColor(getResources().getColor(R.color.colorHintText1));
        life2.setTextColor(getResources().getColor(R.color.colorHintText1));
        life3.setTextColor(getResources().getColor(R.color.colorHintText1));

        if (lifestyleValue == 1 || lifestyleValue == 4) {
            life1.setBackgroundResource(R.drawable.round_rect_green);
            life1.setTextColor(getResources().getColor(R.color.colorText));

        } else if (lifestyleValue == 2) {
            life2.setBackgroundResource(R.drawable.round_rect_orange);
            life2.setTextColor(getResources().getColor(R.color.colorText));

        } else if (lifestyleValue == 3) {
            life3.setBackgroundResource(R.drawable.round_rect_red);
            life3.setTextColor(getResources().getColor(R.color.colorText));
        }

        life1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLifestyle(1);
            }
        });
        life2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLifestyle(2);
            }
        });
        life3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLifestyle(3);
            }
        });
    }

    /**
     * First profile image was uploaded: mark it as avatar
     */
    private void onAvatarMarked(GetProfilesResult model) {

            // Stores the fetched profile, then marks its first image as the avatar and reloads the
            // grid. It is reached only when the profile had no images before the upload, so index
            // 0 is the photo just sent.
            UserProfile user = model.getProfiles().get(0);
            AppSession.getInstance().setProfile(user);
            List<CoupleImage> couples = model.getCoupleImages();
            AppSession.getInstance().setCoupleImages(couples);

        disposables.add(RestApi.get().markProfileImageAsAvatar(user.getImages().get(0).getId()).subscribe(() -> reloadProfileAfterUpload(),this::handleError));
    }

    /**
     * Stores the fetched profile and couple list, then makes the first couple image the main one
     * and reloads. When the list is empty no request is sent.
     */
    private void onCoupleMainChosen(GetProfilesResult model) {
            UserProfile user = model.getProfiles().get(0);
            AppSession.getInstance().setProfile(user);
            List<CoupleImage> couples = model.getCoupleImages();
            AppSession.getInstance().setCoupleImages(couples);

            if(couples == null || couples.isEmpty())
                return;

        disposables.add(RestApi.get().chooseMainCoupleImage(couples.get(0).getId()).subscribe(() -> reloadCoupleAfterUpload(), this::onCoupleError));
    }

    /**
     * Refetches the profile to rebuild the personal grid. The temp file is deleted right after
     * subscribing, since the upload that used it has already completed when this is reached. A
     * failed delete is ignored.
     */
    private void reloadProfileAfterUpload() {
        disposables.add(RestApi.get().getOwnProfileExt().subscribe(o -> onProfileLoaded(o), this::handleError));

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Couple version of reloadProfileAfterUpload; errors go to onCoupleError so the couple bar is
     * hidden.
     */
    private void reloadCoupleAfterUpload() {
        disposables.add(RestApi.get().getOwnProfileExt().subscribe(o -> onProfileReloaded(o), this::onCoupleError));

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Locks both grids, then picks the next free slot as the current image count. Example: with 2
     * images uploadSlot becomes 2 and progress3 is shown. With 6 or more images the grids are
     * unlocked and nothing is sent. ignoreElement drops the upload's result so only completion
     * triggers onProfileImageUploaded.
     */
    private void uploadProfileImage() {
        setProfileCardsEnabled(false);
        setCoupleCardsEnabled(false);

        UserProfile user = AppSession.getInstance().getProfile();
        if (user == null)
            return;

        int currentSlot = user.getImages() != null ? user.getImages().size() : 0;
        if (currentSlot >= profileCards.length) {
            setProfileCardsEnabled(true);
            setCoupleCardsEnabled(true);
            return;
        }

        uploadSlot = currentSlot;
        profileProgressBars[uploadSlot].setVisibility(View.VISIBLE);
        disposables.add(RestApi.get().uploadImage(new File(tempFilePath)).ignoreElement().subscribe(() -> onProfileImageUploaded(user), this::handleError));
    }

    /**
     * Couple version of uploadProfileImage. The slot comes from the couple list in the session,
     * and the profile read here is only passed on to onCoupleImageUploaded.
     */
    private void uploadCoupleImage() {
        setProfileCardsEnabled(false);
        setCoupleCardsEnabled(false);

        UserProfile user = AppSession.getInstance().getProfile();
        List<CoupleImage> couple = AppSession.getInstance().getCoupleImages();
        int currentSlot = couple != null ? couple.size() : 0;
        if (currentSlot >= coupleCards.length) {
            setProfileCardsEnabled(true);
            setCoupleCardsEnabled(true);
            return;
        }

        uploadSlot = currentSlot;
        coupleProgressBars[uploadSlot].setVisibility(View.VISIBLE);
        disposables.add(RestApi.get().uploadCoupleImage(new File(tempFilePath)).subscribe(() -> onCoupleImageUploaded(user), this::onCoupleError));
    }

    /**
     * Used after the first personal upload: refetch, then onAvatarMarked marks the avatar. The
     * temp file is removed as in reloadProfileAfterUpload.
     */
    private void refreshAfterAvatarChange() {
        disposables.add(RestApi.get().getOwnProfileExt().subscribe(o -> onAvatarMarked(o), this::handleError));

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Used after the first couple upload: refetch, then onCoupleMainChosen picks the main image.
     * The temp file is removed as above.
     */
    private void refreshAfterMainCouple() {
        disposables.add(RestApi.get().getOwnProfileExt().subscribe(o -> onCoupleMainChosen(o), this::onCoupleError));

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Id of the photo chosen for deletion. The confirm methods set it, and the delete methods
     * started from dialog 4 read it.
     */
    private int selectedImageId = -1;

    /**
     * Locks both grids, deletes on the server and reuses the reload path, which unlocks them once
     * the new profile arrives.
     */
    private void deleteProfileImage() {
        setProfileCardsEnabled(false);
        setCoupleCardsEnabled(false);
        disposables.add(RestApi.get().deleteProfileImage(selectedImageId).subscribe(() -> reloadProfileAfterUpload(), this::handleError));
    }

    /**
     * Locks both grids, removes the couple image on the server and rebuilds the couple grid
     * through reloadCoupleAfterUpload.
     */
    private void removeCoupleImage() {
        setProfileCardsEnabled(false);
        setCoupleCardsEnabled(false);
        disposables.add(RestApi.get().removeCoupleImage(selectedImageId).subscribe(() -> reloadCoupleAfterUpload(), this::handleError));
    }

    /**
     * Sets the branch flag and id before showing dialog 4, whose OK listener reads both fields at
     * click time.
     */
    private void confirmDeleteProfilePhoto(int imageId) {
        isCoupleUpload = false;
        selectedImageId = imageId;
        showDialog(4);
    }

    private void confirmDeleteCouplePhoto(int imageId) {
        isCoupleUpload = true;
        selectedImageId = imageId;
        showDialog(4);
    }

    /**
     * The overlay that Utils.viewsOverlap reports over photoView11 gives the main id, so a photo
     * dragged into slot 0 becomes main. With no overlay there, the first image in the session list
     * is used, and -1 when there are none.
     */
    private int getMainCoupleImageId() {
        for (ProfilePhotoView photoView : coupleImageLayouts) {
            if (Utils.viewsOverlap(photoView, photoView11))
                return photoView.getSourceCoupleImage().getId();
        }

        List<CoupleImage> coupleImage = AppSession.getInstance().getCoupleImages();
        if(coupleImage == null || coupleImage.isEmpty())
            return -1;
        return coupleImage.get(0).getId();
    }

    /**
     * Same lookup against photoView1 for the avatar id, with the session profile's first image as
     * fallback and -1 when it has no images.
     */
    private int getMainProfileImageId() {
        if (profileImageLayouts != null) {
            for (ProfilePhotoView photoView : profileImageLayouts) {
                if (Utils.viewsOverlap(photoView, photoView1))
                    return photoView.getSourceImage().getId();
            }
        }

        if (AppSession.getInstance().getProfile() == null || AppSession.getInstance().getProfile().getImages() == null || AppSession.getInstance().getProfile().getImages().isEmpty())
            return -1;

        return AppSession.getInstance().getProfile().getImages().get(0).getId();
    }

    /**
     * Parses the displayed date text back into a Date.
     */
    private Date getBirthDate() {
        return Utils.parseDate(birthDate.getText().toString());
    }

    private void hideProfileProgress() {
        for (ProgressBar progressBar : profileProgressBars)
            progressBar.setVisibility(View.GONE);
    }

    private void hideCoupleProgress() {
        for (ProgressBar progressBar : coupleProgressBars)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * True when the profile's image list is null or empty.
     */
    private boolean hasNoProfileImages(UserProfile model) {
        return model.getImages() == null || model.getImages().size() == 0;
    }

    private boolean hasNoCoupleImages(UserProfile model) {
        List<CoupleImage> coupleImages = AppSession.getInstance().getCoupleImages();
        return coupleImages == null || coupleImages.size() == 0;
    }

    /**
     * Stores the profile, couple images and full result in the session, then closes the screen.
     */
    private void onSaveSucceeded(GetProfilesResult result) throws Exception {
        AppSession.getInstance().setProfile(result.getProfiles().get(0));
        AppSession.getInstance().setCoupleImages(result.getCoupleImages());
        AppSession.getInstance().setProfilesResult(result);
        finish();
    }

    /**
     * Unlocks both grids, reports the error with an empty map, hides the personal bar of the
     * current upload slot and removes a temp file this screen wrote.
     */
    @Override
    public void handleError(Throwable e) {
        setProfileCardsEnabled(true);
        setCoupleCardsEnabled(true);
        handleErrorWithMap(e, Collections.emptyMap());

        if(uploadSlot >= 0 && uploadSlot < 6)
            profileProgressBars[uploadSlot].setVisibility(View.GONE);

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e1) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Same cleanup as handleError, but hides the couple bar for uploadSlot.
     */
    public void onCoupleError(Throwable e) {
        setProfileCardsEnabled(true);
        setCoupleCardsEnabled(true);
        this.handleErrorWithMap(e, Collections.emptyMap());

        if(uploadSlot >= 0 && uploadSlot < 6)
            coupleProgressBars[uploadSlot].setVisibility(View.GONE);

        if(hasTempFile) {
            try {
                new File(tempFilePath).delete();
            } catch (Exception e1) {
            }
        }
        hasTempFile = false;
    }

    /**
     * Handles touches on one overlay. A release within 400 ms of the press asks to delete the
     * photo. Moves are ignored for the first 500 ms, then the overlay follows the finger. When it
     * covers another overlay of the same grid, that overlay animates into the dragged one's
     * starting slot and the dragged one adopts the covered slot as its new start. On release the
     * dragged view animates to its start geometry, finishing the swap.
     */
    public class DragTouchListener implements View.OnTouchListener {
        /**
         * lastDownTime is the press time, lastRawX and lastRawY the previous pointer position. The
         * start fields hold the slot the view returns to on release, and idle blocks a second swap
         * while one is animating.
         */
        long lastDownTime = 0;
        float lastRawX = 0;
        float lastRawY = 0;
        float startX = 0;
        float startY = 0;
        float startWidth = 0;
        float startHeight = 0;
        boolean idle = true;
        boolean fromCoupleList = false;

        DragTouchListener(boolean couple) {
            this.fromCoupleList = couple;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen coordinates are used so deltas are not affected by the view
                    // moving under the finger.
                    lastDownTime = SystemClock.uptimeMillis();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    // The starting geometry is saved here so release can animate back when no swap
                    // happens.
                    startY = view.getY();
                    startX = view.getX();
                    startWidth = view.getWidth();
                    startHeight = view.getHeight();

                    // Draws the dragged overlay above its siblings while it moves.
                    view.bringToFront();

                    scroll.setCanScroll(false);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // a short tap asks whether to delete the photo
                    if (SystemClock.uptimeMillis() - lastDownTime < 400) {
                        // The id comes from the image the overlay was built from, chosen by the
                        // grid this listener belongs to.
                        if (fromCoupleList) {
                            confirmDeleteCouplePhoto(((ProfilePhotoView) view).getSourceCoupleImage().getId());
                        } else {
                            confirmDeleteProfilePhoto(((ProfilePhotoView) view).getSourceImage().getId());
                        }
                    }

                    // Animates over 150 ms to the saved start geometry, which is the original slot
                    // or the slot taken over in a swap.
                    Animation a = new ViewMorphAnimation(view, startWidth, startHeight, startX, startY, 150);
                    a.setInterpolator(new AccelerateDecelerateInterpolator());

                    view.startAnimation(a);

                    lastDownTime = 0;
                    // Scrolling is allowed again once the finger lifts.
                    scroll.setCanScroll(true);
                    lastDownTime = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves in the first 500 ms are swallowed. Example: release at 300 ms opens
                    // the delete dialog; hold 600 ms and move to drag; release at 450 ms does
                    // neither and snaps back.
                    if (SystemClock.uptimeMillis() - lastDownTime < 500)
                        return true;
                    // Delta from the previous pointer position. Example: rawY going from 500 to
                    // 520 gives paramsY = -20, so the view moves 20 pixels down.
                    float paramsY = (lastRawY - event.getRawY());
                    float paramsX = (lastRawX - event.getRawX());
                    // A zero-duration animator sets the new position immediately.
                    view.animate().x(view.getX() - paramsX).y(view.getY() - paramsY).setDuration(0).start();

                    lastRawY = event.getRawY();
                    lastRawX = event.getRawX();

                    if (idle) {
                        View targetTouch = null;
                        // Only overlays of the same grid are checked, so personal and couple
                        // photos never swap with each other.
                        ArrayList<ProfilePhotoView> photos = fromCoupleList ? coupleImageLayouts : profileImageLayouts;

                        for (RelativeLayout l : photos) {
                            if (l == view)
                                continue;

                            if (Utils.viewsOverlap(l, view)) {
                                targetTouch = l;
                                break;
                            }
                        }

                        // Nothing is covered, so no swap happens and dragging goes on.
                        if (targetTouch == null)
                            return true;

                        // Blocks further swaps until the animation below ends.
                        idle = false;

                        // move the covered photo into the dragged photo's former slot
                        Animation a = new ViewMorphAnimation(targetTouch, startWidth, startHeight, startX, startY, 150);
                        // The animation above has already captured the old start geometry, so
                        // overwriting it now makes the covered slot the dragged view's release
                        // target. Doing these assignments before building the animation would send
                        // the covered photo to its own place.
                        startX = targetTouch.getX();
                        startY = targetTouch.getY();
                        startWidth = targetTouch.getWidth();
                        startHeight = targetTouch.getHeight();
                        a.setInterpolator(new AccelerateDecelerateInterpolator());
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Allows the next swap once the covered photo has settled.
                                idle = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        targetTouch.startAnimation(a);
                    }
                    break;
                }
            }
            // The touch is always consumed, which keeps MOVE and UP events coming to this listener
            // after DOWN.
            return true;
        }
    }

    /**
     * Handles three request codes: 1001 for interest choices, 1 for a camera capture written to
     * tempFilePath, and 2 for a gallery pick whose Uri is in the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int index, i;

        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Joins the names of the chosen interests with newlines. index counts selections
                // so the separator goes before every name but the first, and i follows the
                // position in the names array. Example: [false, true, true] gives interests[1] +
                // "\n" + interests[2].
                interestSelections = intent.getBooleanArrayExtra("ProfileCardConfirmActivity.extra_data");
                String[] interests = getResources().getStringArray(R.array.interest_choice);
                if (interestSelections != null) {
                    StringBuilder sb = new StringBuilder();
                    index = 0;
                    i = 0;
                    for (boolean b : interestSelections) {
                        if (b) {
                            if (index != 0) {
                                sb.append("\n");
                                sb.append(interests[i]);
                            }
                            else
                                sb.append(interests[i]);
                            index++;
                        }
                        i++;
                    }
                }
            }
        }

        else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The earlier bitmap is recycled before being replaced so its memory is released.
            if (pendingBitmap != null) {
                pendingBitmap.recycle();
                pendingBitmap = null;
            }

            // tempFilePath was set by Utils.captureImage when dialog 3 chose the camera.
            // Orientation is fixed in the file itself, and the upload sends that file.
            if(!Utils.isEmptyText(tempFilePath)) {
                ImageUtils.fixOrientationAndSave(this, tempFilePath);
                pendingBitmap = MediaFiles.decodeBitmap(this, Uri.fromFile(new File(tempFilePath)));

                if (isCoupleUpload)
                    uploadCoupleImage();
                else
                    uploadProfileImage();

            }

            // The camera file is not marked for deletion by the cleanup paths.
            hasTempFile = false;

        } else if (requestCode == 2 && resultCode == RESULT_OK && intent != null) {
            // The picked image is decoded, shrunk to a thumbnail, rotated upright and saved to a
            // new temp file, which becomes the upload source.
            Uri data = intent.getData();
            if (pendingBitmap != null) {
                pendingBitmap.recycle();
                pendingBitmap = null;
            }
            Bitmap bitmap = MediaFiles.decodeBitmap(this, data);
            if(bitmap != null) {
                bitmap = ImageUtils.createThumbnail(bitmap);
                bitmap = ImageUtils.correctOrientation(bitmap, this, data);
                tempFilePath = ImageUtils.saveToTempFile(bitmap, getApplicationContext());
                pendingBitmap = bitmap;

                if (isCoupleUpload)
                    uploadCoupleImage();
                else
                    uploadProfileImage();

                // Set after the upload starts; the success and error handlers read it to delete
                // the temp file.
                hasTempFile = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the grids are locked by a running request.
        if(!cardView1.isEnabled())
            return;

        super.onBackPressed();
    }

    /**
     * Views must be bound before populateForm and the slot arrays filled before the layout
     * listeners rebuild the grids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_my_profile_activity);
        ButterKnife.bind(this);
        populateForm();
        setupToolbarResource(R.string.edit_my_profile);

        TextView save = (TextView) ((Toolbar) findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);
        save.setText(R.string.save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // The date picker opens at, and is capped at, the date 18 years before today; each open
        // resets it to that date.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence + 1. The text is month-day-year without
                // padding, e.g. 3-7-2000, which getBirthDate parses back.
                birthDate.setText(monthOfYear + 1 + "-" + dayOfMonth + "-" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
                datePickerDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        });

        lifestyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });

        sex = (TextView)findViewById(R.id.sex);
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        // Arrays are filled in slot order, so index 0 is always the avatar or main slot the
        // refresh and lookup code expect.
        int i=0;
        profileCards[i++] = cardView1;
        profileCards[i++] = cardView2;
        profileCards[i++] = cardView3;
        profileCards[i++] = cardView4;
        profileCards[i++] = cardView5;
        profileCards[i++] = cardView6;

        i=0;
        profilePhotos[i++] = photoView1;
        profilePhotos[i++] = photoView2;
        profilePhotos[i++] = photoView3;
        profilePhotos[i++] = photoView4;
        profilePhotos[i++] = photoView5;
        profilePhotos[i++] = photoView6;

        i=0;
        profilePlusLabels[i++] = plus1;
        profilePlusLabels[i++] = plus2;
        profilePlusLabels[i++] = plus3;
        profilePlusLabels[i++] = plus4;
        profilePlusLabels[i++] = plus5;
        profilePlusLabels[i++] = plus6;

        i=0;
        profileProgressBars[i++] = progress1;
        profileProgressBars[i++] = progress2;
        profileProgressBars[i++] = progress3;
        profileProgressBars[i++] = progress4;
        profileProgressBars[i++] = progress5;
        profileProgressBars[i++] = progress6;

        i = 0;
        coupleCards[i++] = cardView11;
        coupleCards[i++] = cardView21;
        coupleCards[i++] = cardView31;
        coupleCards[i++] = cardView41;
        coupleCards[i++] = cardView51;
        coupleCards[i++] = cardView61;

        i = 0;
        couplePhotos[i++] = photoView11;
        couplePhotos[i++] = photoView21;
        couplePhotos[i++] = photoView31;
        couplePhotos[i++] = photoView41;
        couplePhotos[i++] = photoView51;
        couplePhotos[i++] = photoView61;

        i = 0;
        couplePlusLabels[i++] = plus11;
        couplePlusLabels[i++] = plus21;
        couplePlusLabels[i++] = plus31;
        couplePlusLabels[i++] = plus41;
        couplePlusLabels[i++] = plus51;
        couplePlusLabels[i++] = plus61;

        i = 0;
        coupleProgressBars[i++] = progress11;
        coupleProgressBars[i++] = progress21;
        coupleProgressBars[i++] = progress31;
        coupleProgressBars[i++] = progress41;
        coupleProgressBars[i++] = progress51;
        coupleProgressBars[i++] = progress61;

        // Any personal card opens the same source dialog; the upload goes to the next free slot,
        // not to the tapped card.
        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });
        cardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });
        cardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });
        cardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });
        cardView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = false;
                showDialog(3);
            }
        });

        // Any couple card opens the same dialog with the couple branch selected.
        cardView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });
        cardView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });
        cardView31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });
        cardView41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });
        cardView51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });
        cardView61.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isCoupleUpload = true;
                showDialog(3);
            }
        });

        setProfileCardsEnabled(true);
        setCoupleCardsEnabled(true);

        // Dialog 3 checks camera and storage permission again when its OK is pressed and shows a
        // toast if access is missing.
        requestCameraPermissions();
        findViewById(R.id.info_holder).requestFocus();

        // The first grid build waits for layout so slot widths and positions are measured. The
        // listener removes itself, so it runs once.
        cardView6.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardView6.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshProfileImages();
            }
        });
        // Same one-time deferred build for the couple grid, keyed on its last card.
        cardView61.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardView61.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshCoupleImages();
            }
        });
        TextView symbolTitle = (TextView) findViewById(R.id.symbolTitle);
        // Binds the counter text to the about field.
        Utils.bindCharCounter(getResources(), symbolTitle, about);
    }

    /**
     * Builds the dialogs opened through showDialog: 1 picks the sex, 2 the lifestyle, 3 the photo
     * source and 4 confirms a deletion. Activity caches managed dialogs per id, so this runs once
     * per id and the listeners read the fields at click time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) {

            case 1:
                builder.setTitle("");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.sex_choice));
                // Stored sex ids start at 1, so id 1 preselects row 0; id 0 gives -1 and
                // preselects nothing.
                sexIndex = AppSession.getInstance().getProfile().getSex() - 1;
                builder.setSingleChoiceItems(adapter, sexIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexIndex = which;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative index means nothing was chosen, so the text is left as it
                        // was.
                        if(sexIndex >= 0) {
                            sex.setText(getResources().getStringArray(R.array.sex_choice)[sexIndex]);
                        }
                    }
                });
                break;


            case 2:
                builder.setTitle("");
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.lifestyle_choice));
                // Lifestyle ids also start at 1, so the same id-minus-one mapping applies.
                lifestyleIndex = AppSession.getInstance().getProfile().getLifestyle() - 1;
                builder.setSingleChoiceItems(adapter1, lifestyleIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lifestyleIndex = which;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(lifestyleIndex >= 0) {
                            lifestyle.setText(getResources().getStringArray(R.array.lifestyle_choice)[lifestyleIndex]);
                        }
                    }
                });
                break;

            case 3:
                builder.setTitle("");
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.photo_choice));
                // Row 0 starts the camera with request code 1 and stores the returned path in
                // tempFilePath. Row 1 opens the gallery with request code 2.
                photoChoiceIndex = 0;
                builder.setSingleChoiceItems(adapter2, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photoChoiceIndex = which;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(photoChoiceIndex == 0) {

                            if (hasCameraPermissions())
                                tempFilePath = Utils.captureImage(EditMyProfileActivity.this, 1);
                            else
                                Utils.showToastResource(EditMyProfileActivity.this, R.string.no_camera_access1);

                        } else if(photoChoiceIndex == 1) {

                            if (hasStoragePermissions())
                                Utils.pickImage(EditMyProfileActivity.this, 2);
                            else
                                Utils.showToastResource(EditMyProfileActivity.this, R.string.no_library_access1);
                        }
                    }
                });
                break;

            case 4:
                builder.setTitle("");
                ArrayAdapter<String> adapter3= new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.delete_choice));
                builder.setSingleChoiceItems(adapter3, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChoiceIndex = which;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes from the grid chosen by the confirm method that opened this
                        // dialog, using selectedImageId.
                        if(isCoupleUpload) {
                            removeCoupleImage();
                        } else {
                            deleteProfileImage();
                        }
                    }
                });
                break;
        }
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the last picked bitmap when the screen is destroyed.
        if(pendingBitmap != null) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
