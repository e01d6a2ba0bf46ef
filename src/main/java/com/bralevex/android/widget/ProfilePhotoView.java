/*
 * A RelativeLayout that inflates the profile_photo layout into itself. It holds a ProfileImage or
 * CoupleImage reference for callers to read back later. It never draws either image itself. The
 * two references are independent: setting one does not clear the other, and either may be null.
 */
package com.bralevex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralevex.android.R;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.ProfileImage;

public class ProfilePhotoView extends RelativeLayout {

    private ProfileImage sourceImage;
    private CoupleImage sourceCoupleImage;

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly to it.
        LayoutInflater.from(context).inflate(R.layout.profile_photo, this);
    }

    public ProfileImage getSourceImage() {
        return sourceImage;
    }

    public CoupleImage getSourceCoupleImage() {
        return sourceCoupleImage;
    }

    public void setSourceImage(ProfileImage image) {
        this.sourceImage = image;
    }

    public void setSourceCoupleImage(CoupleImage image) {
        this.sourceCoupleImage = image;
    }
}
