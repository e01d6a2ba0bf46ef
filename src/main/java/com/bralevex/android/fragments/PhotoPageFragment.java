/*
 * Shows one photo from a URL. The factory stores the URL both in a field and in the argument
 * bundle. View creation reads the field first, falls back to the arguments, and hands the URL to
 * Picasso for the page's image view.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;

/**
 * One page of a photo pager. The URL is kept in the fragment arguments, so an instance rebuilt
 * by the framework still has it.
 */
public class PhotoPageFragment extends Fragment {

    private ImageView photoImage;
    private String photoUrl;

    private static final String ARG_PHOTO_URL = "photoUrl";

    public static PhotoPageFragment newInstance(String photoUrl){
        PhotoPageFragment fragment =new PhotoPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);
        fragment.setArguments(args);
        fragment.setPhotoUrl(photoUrl);
        return fragment;
    }

    public void setPhotoUrl(String photoUrl){
        this.photoUrl=photoUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.user_album_photo_page,null);
        photoImage = rootView.findViewById(R.id.photoImage);

        // The field is null when the instance was built through the no-argument constructor or
        // setPhotoUrl was never called, so the argument bundle has to supply the URL.
        if(photoUrl==null && getArguments()!=null)
            photoUrl = getArguments().getString(ARG_PHOTO_URL);

        if(photoUrl!=null)
        {
            // fit() waits until the ImageView is measured and resizes the bitmap to its bounds,
            // and centerCrop() fills those bounds by cropping any overflow. With no URL the image
            // view keeps whatever the layout gives it.
            RequestCreator request = Picasso.get().load(photoUrl);
            request.fit();
            request.centerCrop();
            request.into(photoImage);
        }

        return rootView;
    }
}
