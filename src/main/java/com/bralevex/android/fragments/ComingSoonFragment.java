/*
 * Shows a swipeable pager of feature pages with a row of dots below it that marks the current
 * page. onCreateView hides two toolbar items, builds the feature list from the fragment arguments
 * (or four default entries), and gives the pager an adapter that makes one FeaturePageFragment per
 * entry. setupViews then opens the starting page and draws one dot per entry. A page-change
 * listener keeps the highlighted dot in step with the pager, matching dots by their
 * "indicatorIndex" tag. loadFeatures must run before the adapter is set, because getCount reads
 * the features list.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.FeatureItem;

import java.util.ArrayList;

public class ComingSoonFragment extends Fragment {
	
	private ViewPager pager;
	private LinearLayout indicatorLayout;
	/**
	 * Page opened first: taken from the "active" argument when the arguments carry features,
	 * otherwise left at its default of 0.
	 */
	private int activePosition;
	
	/**
	 * Filled once by loadFeatures; the adapter reads its size and entries on demand.
	 */
	ArrayList<FeatureItem> features;
	
	/**
	 * Paints every dot inactive; highlightIndicator calls it first so that only one dot ends up
	 * active.
	 */
	private void clearIndicators(){
        for(int i=0; i<indicatorLayout.getChildCount(); i++){
            indicatorLayout.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
        }
    }
	
	private void loadFeatures(){
		features = new ArrayList<FeatureItem>();
		//If extra contain features, use that
		Bundle extras = getArguments();
		// Arguments are read as numbered triples titleN, textN and iconN starting at 1, and a
		// non-empty title1 decides whether the arguments are used at all.
		if (extras != null && !Utils.isEmptyText(extras.getString("title1"))){
			FeatureItem item = new FeatureItem(extras.getString("title1"), extras.getString("text1"), extras.getInt("icon1"));
			features.add(item);
			int index = 2;
			String feature_name="title"+index;
			// The loop ends at the first missing or empty title, so numbering gaps cut the list
			// short: with title1, title2 and title4 only two features are built.
			while(!Utils.isEmptyText(extras.getString(feature_name))){
				String feature_description="text"+index;
				String feature_image="icon"+index;
				
				// A missing text key gives a null description, and a missing icon key gives 0, the
				// Bundle.getInt default.
				item = new FeatureItem(extras.getString(feature_name), extras.getString(feature_description), extras.getInt(feature_image));
				features.add(item);
				index++;
				feature_name = "title"+index;
			}
			
			//Find active index
			activePosition = extras.getInt("active");
		}else{
			//Otherwise use defaults
			for(int i=0; i<4; i++){
				// The fallback produces four entries titled "Feature #0" through "Feature #3", all
				// with the same text and image.
				FeatureItem item = new FeatureItem("Feature #"+i, "This is a very cool feature, but you can't use it right now. Sorry :(", R.mipmap.image_gallery);
				features.add(item);
			}
		}
	}
	

	private class FeaturePagerAdapter extends FragmentPagerAdapter {
		private FeaturePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount(){
			return features.size();
		}
		
		@Override
		public Fragment getItem(int position){
			// Each page gets a new FeaturePageFragment with the default coming_soon_page layout.
			return FeaturePageFragment.newInstance(features.get(position).getTitle(), features.get(position).getDescription(), features.get(position).getIconRes());
		}
	}
	
	private void setupViews(View v){
		indicatorLayout = (LinearLayout) v.findViewById(R.id.comingSoonPagerIndicator);
		
		// The listener is added further down, so this initial jump does not call it; the first dot
		// is drawn from activePosition directly in the loop below.
		pager.setCurrentItem(activePosition);

		//Setup indicators
        for(int i=0; i<features.size(); i++){
            View item = new View(getContext());
            // Each dot is a square one indicator dimension wide, with half that dimension as its
            // left and right margins, so neighbouring dots sit one dot width apart: an 8 px
            // dimension gives 8 x 8 dots with 8 px gaps.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.pager_indicator_item), (int)getResources().getDimension(R.dimen.pager_indicator_item));
            lp.leftMargin = (int)getResources().getDimension(R.dimen.pager_indicator_item)/2;
            lp.rightMargin = (int)getResources().getDimension(R.dimen.pager_indicator_item)/2;
            item.setLayoutParams(lp);
            // If activePosition lies outside 0 to size minus 1, no dot starts active.
            if(i==activePosition){
                item.setBackground(getResources().getDrawable(R.drawable.indicator_active_coming_soon));
            }else{
                item.setBackground(getResources().getDrawable(R.drawable.indicator_inactive_coming_soon));
            }
            //Set layout and add to view
            item.setTag("indicatorIndex"+i);
            indicatorLayout.addView(item);
        }
        
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the newly selected page index, which matches the number in the dot tags.
				highlightIndicator(arg0);
			}
        	
        }
        );
	}
	
	/**
	 * Works by tag rather than child index and stops at the first match; a number with no matching
	 * tag leaves every dot inactive.
	 */
	private void highlightIndicator(int num){
    	clearIndicators();
        for(int i=0; i<indicatorLayout.getChildCount(); i++){
            if(((String)indicatorLayout.getChildAt(i).getTag()).equals("indicatorIndex" + num)){
                indicatorLayout.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_active_coming_soon));
                break;
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Fix toolbar on this screen
		Toolbar toolbar = (Toolbar) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_actionbar);
    	// Both right-hand toolbar items are hidden because other screens share the same activity
    	// toolbar.
    	ImageView imgRight = (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
    	TextView textRight = (TextView) toolbar.findViewById(R.id.toolbar_right);
    	imgRight.setVisibility(View.GONE);
    	textRight.setVisibility(View.GONE);
    	imgRight.setEnabled(true);
		
		// Must come before the adapter is set and before setupViews, since both read features and
		// activePosition.
		loadFeatures();
		View v = inflater.inflate(R.layout.fragment_coming_soon, container, false);
		
		pager = (ViewPager) v.findViewById(R.id.comingSoonPager);
		pager.setAdapter(new FeaturePagerAdapter(getChildFragmentManager()));
		
		//Setup views
		setupViews(v);
		
		return v;
	}
	
}
