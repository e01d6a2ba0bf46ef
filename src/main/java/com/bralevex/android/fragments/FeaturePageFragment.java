/*
 * One page of a feature pager, showing a title, a description and an image resource in a chosen
 * layout. The factory methods set these four values directly on a new instance, and newInstance
 * always uses coming_soon_page. onSaveInstanceState writes them to the bundle and onCreate reads
 * them back, so a page recreated by the framework keeps its content. Any layout used must contain
 * the featureTitle, featureDescription and featureImage views.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevex.android.R;

public class FeaturePageFragment extends Fragment {

	/**
	 * Empty strings are the defaults until a factory method sets a value.
	 */
	private String title="";
	private String description="";
	
	private int imageResId;
	
	/**
	 * Stays 0 unless a factory method or setLayoutResId sets it; it must be set before
	 * onCreateView.
	 */
	private int layoutResId;

	public static FeaturePageFragment newInstance(String title, String description, int imageResId) {
		FeaturePageFragment frag = new FeaturePageFragment();
		frag.setTitle(title);
		frag.setDescription(description);
		frag.setImageResId(imageResId);
		frag.setLayoutResId(R.layout.coming_soon_page);
		return frag;
	}
	
	public static FeaturePageFragment newInstanceWithLayout(String title, String description, int imageResId, int layout){
		FeaturePageFragment frag = new FeaturePageFragment();
		frag.setTitle(title);
		frag.setDescription(description);
		frag.setImageResId(imageResId);
		frag.setLayoutResId(layout);
		return frag;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	private void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	private void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Must be called before the view is created, because onCreateView inflates whatever value the
	 * field holds at that moment.
	 */
	public void setLayoutResId(int layout){
		layoutResId = layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values replace the fields, and each current field value serves as the fallback
		// when its key is missing.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title", title);
			description = savedInstanceState.getString("description", description);
			imageResId = savedInstanceState.getInt("imageResId", imageResId);
			layoutResId = savedInstanceState.getInt("layoutResId", layoutResId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("description", description);
		outState.putInt("imageResId", imageResId);
		outState.putInt("layoutResId", layoutResId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root layout parameters from the XML are not applied.
		View v = inflater.inflate(layoutResId, null);
		TextView titleText = (TextView) v.findViewById(R.id.featureTitle);
		TextView descriptionText = (TextView) v.findViewById(R.id.featureDescription);
		ImageView image = (ImageView) v.findViewById(R.id.featureImage);
		
		titleText.setText(title);
		descriptionText.setText(description);
		// If decoding the image runs out of memory, a garbage collection is requested and the page
		// is shown without its image; other exceptions are also ignored.
		try{
			image.setImageResource(imageResId);
		}catch (OutOfMemoryError e){
			System.gc();
		}catch(Exception e){
		}
		
		return v;
	}
	
}
