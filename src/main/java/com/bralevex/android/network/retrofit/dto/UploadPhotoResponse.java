/*
 * Reply to a photo upload that parameterises the Response base with ImageWrapper, whose single
 * image field holds the uploaded ResponseProfileImage. The equality code adds no fields and defers
 * to the base class.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

public class UploadPhotoResponse extends Response<UploadPhotoResponse.ImageWrapper> {

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof UploadPhotoResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UploadPhotoResponse)) {
            return false;
        }
        // Checking the other side's canEqual keeps equals symmetric when a subclass narrows
        // canEqual.
        if (!((UploadPhotoResponse) o).canEqual(this)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the class name, so log output shows nothing from the payload.
        return "UploadPhotoResponse()";
    }

    @Data
    public static class ImageWrapper {
        private ResponseProfileImage image;
    }
}
