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
import com.bralevex.android.utils.Utils;

/**
 * One pager page that shows a single image loaded from a URL. The URL is kept in the fragment
 * arguments, so an instance rebuilt by the framework still has it.
 */
public class ImageFragment extends Fragment {

	private String imageUrl = "";

	private static final String ARG_IMAGE_URL = "imageUrl";

	public static ImageFragment newInstance(String url) {
		ImageFragment frag = new ImageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_IMAGE_URL, url);
		frag.setArguments(args);
		frag.setImageUrl(url);
		return frag;
	}

	private void setImageUrl(String url) {
		imageUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			imageUrl = getArguments().getString(ARG_IMAGE_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image, null);
		// With a null or empty URL no request is made, and the layout's own image stays in place.
		if (!Utils.isEmptyText(imageUrl)) {
			RequestCreator creator = Picasso.get().load(imageUrl);
			creator.noFade();
			// fit() waits until the view is measured and scales the image to its bounds.
			creator.fit();
			creator.into((ImageView) v.findViewById(R.id.photo_view));
		}
		return v;
	}
}
