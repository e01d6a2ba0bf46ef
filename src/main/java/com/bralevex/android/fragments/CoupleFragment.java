/*
 * Shows the signed-in user's couple screen. onCreateView inflates an empty container and loads the
 * user's own profile; handleOwnProfile stores it in the session and then inflates either the
 * no-couple layout with invite, create and apply buttons, or the couple layout. The couple layout
 * then loads both profiles of the couple and binds the partner, title, description, photo pager
 * and dots. The couple photos live in AppSession, and the pager adapter reads them on every call,
 * so onResume can refresh the pager after an edit. The loading flag is set while a request is in
 * flight, and it keeps onResume from refreshing during that time. EventBus registration runs from
 * onCreate to onDetach.
 */
package com.bralevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.EditMyCoupleActivity;
import com.bralevex.android.activities.GetCodeActivity;
import com.bralevex.android.activities.InvitePartnerActivity;
import com.bralevex.android.activities.TutorialRegActivityCreate;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.events.LabelState;
import com.bralevex.android.events.BooleanHolder;
import com.bralevex.android.events.ShareEvent;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.widget.SquareCardView;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoupleFragment extends BaseFragment {

	/**
	 * Stays null until bindCoupleView runs, which is why onResume checks it first.
	 */
	private ViewPager couplePager;
	private LinearLayout couplePagerIndicator;
	
	/**
	 * Container that showCouple and showNoCouple inflate into; it is emptied before every reload
	 * so that layouts do not pile up.
	 */
	private View rootView;
	private EditText phoneEdit;
	
	private TextView coupleAboutText;
	// The no-photo placeholder over the pager (picture, frame and text) that bindCoupleView shows.
	private View[] couplePlaceholder;

	/**
	 * Set from LabelState events; showError deletes the file at photoPath only while this flag is
	 * true.
	 */
	private boolean photoTaken;
	private String photoPath;
	
	/**
	 * Set to true when a request starts, and cleared by handleProfiles, by the no-couple branch or
	 * by showError.
	 */
	boolean loading;
	
	/**
	 * The couple layout stays invisible until bindCoupleView has filled it, so a half-bound screen
	 * is never shown.
	 */
	private void loadCouplePartner(View view, UserProfile own) {
		loading = true;
		RelativeLayout cLayout = (RelativeLayout) view.findViewById(R.id.couple_layout);
		cLayout.setVisibility(View.INVISIBLE);
		disposables.add(RestApi.get().getOtherProfiles(own.getCouple().getId()).subscribe(result -> handleProfiles(own, view, result), this::showError));
	}

	/**
	 * The own profile is stored through setPartnerProfile before branching.
	 */
	private void handleOwnProfile(UserProfile profile) {
		AppSession.getInstance().setPartnerProfile(profile);
		// Only the no-couple branch clears loading here; with a couple, another request follows,
		// and loading stays set until handleProfiles or showError runs.
		if (profile.getCouple() == null) {
			loading = false;
			showNoCouple(profile);
		} else {
			showCouple(profile);
		}
	}
	
	/**
	 * Matches dots by tag, as setupIndicators set them, and stops at the first match.
	 */
	private void selectIndicator(LinearLayout l, int num){
		resetIndicators(l);
		for(int i=0; i<l.getChildCount(); i++){
			if(((String)l.getChildAt(i).getTag()).equals("indicatorIndex" + num)){
				l.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_blue));
				break;
			}
		}
	}
	
	private void showBreakupDialog(){
		// Dialog id 5: breakup confirmation
		getActivity().showDialog(5);
	}
	
	/**
	 * Returns every dot in the row to the inactive white drawable.
	 */
	private void resetIndicators(LinearLayout l){
		for(int i=0; i<l.getChildCount(); i++){
			l.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
		}
	}
	
	/**
	 * Tolerates null, which is the indicator field's value before any couple view has been bound.
	 */
	private void clearLayout(LinearLayout l){
		if(l!=null){
			l.removeAllViews();
		}
	}
	
	/**
	 * Emptying the container is needed because the show methods attach new layouts to it rather
	 * than replacing its content.
	 */
	private void reloadProfile(){
		((ViewGroup)rootView).removeAllViews();
		loadOwnProfile();
	}
	
	/**
	 * Dots are drawn only when there are two or more couple images; with zero or one the row is
	 * hidden, but the page listener is still attached.
	 */
	private void setupIndicators(final LinearLayout l, ViewPager p){
		List<CoupleImage> coupleImages = AppSession.getInstance().getCoupleImages();
		if(coupleImages == null || coupleImages.isEmpty()){
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			l.setVisibility(View.INVISIBLE);
		}else if(coupleImages.size() == 1){
			l.setVisibility(View.INVISIBLE);
		}else{
			l.setVisibility(View.VISIBLE);
			for(int i=0; i<coupleImages.size(); i++){
			    View item = new View(getContext());
			    // Same sizing as the coming-soon dots: square dots one indicator dimension wide,
			    // with half that dimension as the margin on each side.
			    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.pager_indicator_item), (int)getResources().getDimension(R.dimen.pager_indicator_item));
			    lp.leftMargin = (int)getResources().getDimension(R.dimen.pager_indicator_item)/2;
			    lp.rightMargin = (int)getResources().getDimension(R.dimen.pager_indicator_item)/2;
			    item.setLayoutParams(lp);
			    // The first dot starts active because a freshly set adapter, and onResume's
			    // setCurrentItem(0), both show page 0.
			    if(i==0){
			        item.setBackground(getResources().getDrawable(R.drawable.pager_indicator_active_blue));
			    }else{
			        item.setBackground(getResources().getDrawable(R.drawable.pager_indicator_inactive_white));
			    }
			    //Set layout and add to view
			    item.setTag("indicatorIndex"+i);
			    l.addView(item);
			}
		}
		p.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				selectIndicator(l, arg0);
			}
			
		});
	}

	/**
	 * Pages are built from the session's image list at call time, not from a copy held by the
	 * adapter.
	 */
	private class CouplePhotoPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getItemPosition(Object object){
		    // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a changed
		    // image list shows at once.
		    return POSITION_NONE;
		}
		
		private CouplePhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount(){
			List<CoupleImage> coupleImages = AppSession.getInstance().getCoupleImages();
			// A null list counts as zero pages.
			return (coupleImages == null)? 0 : coupleImages.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(AppSession.getInstance().getCoupleImages().get(position).getAvatarUrl());
		}
		
	}
	
	/**
	 * Because inflate is called with attachToRoot true, it returns the container itself, so later
	 * lookups through view search the whole rootView.
	 */
	private void showCouple(final UserProfile own) {
		ViewGroup b = (ViewGroup) rootView;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(R.layout.my_couple_fragment, b, true);
		loadCouplePartner(view, own);

	}

	/**
	 * Hides the toolbar's right-hand label, which bindCoupleView turns into an Edit button.
	 */
	private void showNoCouple(UserProfile own) {
		Toolbar toolbar = (Toolbar) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_actionbar);
		TextView text = toolbar.findViewById(R.id.toolbar_right);
		text.setVisibility(View.GONE);
    	ViewGroup b = (ViewGroup) rootView;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(R.layout.my_couple_empty_fragment_new, b, true);
		Button invite = (Button) view.findViewById(R.id.invite);
		Button create = (Button) view.findViewById(R.id.create);
		Button apply = (Button) view.findViewById(R.id.apply);
		invite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InvitePartnerActivity.start(getActivity(), AppSession.getInstance().isReady(), false);
			}
		});
		create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Once the couple-creation tutorial preference is set, the invite screen opens
				// directly in create mode; otherwise the tutorial opens at position 0 with the
				// shown page array.
				if (AppPreferences.getInstance(getActivity()).isTutorialCoupleCreate()) {
					InvitePartnerActivity.start(getActivity(), true, true);
				} else {
					TutorialRegActivityCreate.start(getActivity(), 0, new int[] {10,11,12});
				}
			}
			
		});
		apply.setOnClickListener(view1 -> onApplyClicked(view1));
	}

	private void onApplyClicked(View v) {
		// Request code 1 is the one that onActivityResult handles as a picked contact.
		GetCodeActivity.startForResult(this, 1);
	}
	

	/**
	 * Picks the partner and the couple title from the returned list. With [own id 3, other id 7],
	 * the partner is index 1 and the title comes from index 0. In any other order, for example
	 * [other 7, own 3], the partner is index 0 and the title comes from index 1. A single entry
	 * serves as both. When that profile has no couple, the title falls back to the own profile's
	 * couple title, and then to an empty string.
	 */
	private void handleProfiles(UserProfile own, View view, GetProfilesResult result) throws Exception {
		loading = false;
		AppSession.getInstance().setEmail(result.getCoupleDescription());
		List<UserProfile> profiles = result.getProfiles();
		if (profiles.size() >= 2 && profiles.get(0).getId() == own.getId()) {
			String coupleTitle = "";
			if (profiles.get(0).getCouple() != null) {
				coupleTitle = profiles.get(0).getCouple().getTitle();
			} else if (own.getCouple() != null) {
				coupleTitle = own.getCouple().getTitle();
			}

			UserProfile second = profiles.get(1);
			bindCoupleView(view, second, result, coupleTitle, result.getCoupleDescription());
		} else {
			UserProfile first = (profiles.size() >= 2) ? profiles.get(1) : profiles.get(0);

			String coupleTitle = "";
			if (first.getCouple() != null) {
				coupleTitle = first.getCouple().getTitle();
			} else if (own.getCouple() != null) {
				coupleTitle = own.getCouple().getTitle();
			}

			bindCoupleView(view, profiles.get(0), result, coupleTitle, result.getCoupleDescription());
		}
	}
	
	/**
	 * Entry point for both the first load and every reload; errors go to showError, which also
	 * clears loading.
	 */
	private void loadOwnProfile() {
		disposables.add(RestApi.get().getOwnProfile().subscribe(own -> handleOwnProfile(own), this::showError));
	}

	/**
	 * Besides filling the views, this turns the toolbar label into an Edit button that opens
	 * EditMyCoupleActivity.
	 */
	private void bindCoupleView(View view, final UserProfile partner, GetProfilesResult result, String coupleTitle, String coupleDescription) {
		TextView viewText = (TextView) ((Toolbar) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_actionbar)).findViewById(R.id.toolbar_right);
		viewText.setText(R.string.edit);
		viewText.setVisibility(View.VISIBLE);
        viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditMyCoupleActivity.class);
                startActivity(intent);
            }
            
        });
		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(coupleTitle);
		
		couplePager = (ViewPager) view.findViewById(R.id.couplePhotoPager);
		couplePagerIndicator = (LinearLayout) view.findViewById(R.id.couplePagerIndicator);

		View cLayout = view.findViewById(R.id.couple_layout);
		cLayout.setVisibility(View.VISIBLE);
		
		coupleAboutText = (TextView) view.findViewById(R.id.couple_about);
		
		ImageView imgLayout = (ImageView) view.findViewById(R.id.photo_view);
		View dashLayout = view.findViewById(R.id.dash);
		TextView emptyText = (TextView) view.findViewById(R.id.couple_text);
		SquareCardView or = (SquareCardView) view.findViewById(R.id.coupleCardLayout);
		// Kept so that onResume can hide the same three views once photos exist.
		couplePlaceholder = new View[] {imgLayout, dashLayout, emptyText};

		// The adapter is attached before the images are stored; it reads the session lazily, and
		// the notifyDataSetChanged call below makes it pick up the new list.
		couplePager.setAdapter(new CouplePhotoPagerAdapter(getChildFragmentManager()));
		
		List<CoupleImage> coupleImages = result.getCoupleImages();
		AppSession.getInstance().setCoupleImages(coupleImages);
		
		if (Utils.isEmptyText(coupleDescription)){
			coupleAboutText.setVisibility(View.GONE);
		}else {
			coupleAboutText.setText(coupleDescription);
			coupleAboutText.setVisibility(View.VISIBLE);
		}
		
		// The placeholder shows only when there are no couple images.
		if (coupleImages == null || coupleImages.isEmpty()){
			imgLayout.setVisibility(View.VISIBLE);
			dashLayout.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			imgLayout.setVisibility(View.GONE);
			dashLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		couplePager.getAdapter().notifyDataSetChanged();
		// setupIndicators only appends dots, so the old ones are removed first to avoid
		// duplicates.
		clearLayout(couplePagerIndicator);
		setupIndicators(couplePagerIndicator, couplePager);
		
		ImageView ilay = (ImageView) view.findViewById(R.id.avatar_view);
		TextView tlay = (TextView) view.findViewById(R.id.name);

		// The partner avatar is scaled to fit the view, cropped to a circle, and shown without a
		// fade.
		RequestCreator creator = Picasso.get().load(partner.getAvatarLargeUrl());
		creator.noFade();
		creator.fit();
		creator.transform(new CircleTransformation());
		creator.into(ilay);
		tlay.setText(partner.getName());
		
		ilay.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
                UserProfileActivity.startProfileForceSingle(getActivity(), partner, false, false, true);
            }
            
        });

		// Looked up from rootView; given the inflate call in showCouple, this is the same
		// container as view.
		View breakupLayout = rootView.findViewById(R.id.breakup_layout);
		breakupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBreakupDialog();
			}
		});
	}
	

	/**
	 * Handles every failed request in this fragment: it shows the error, deletes a taken photo
	 * file while ignoring any failure to do so, and clears both flags so that onResume can refresh
	 * again.
	 */
	@Override
	public void showError(Throwable e) {
		showErrorWithMap(e, Collections.emptyMap());
		if (photoTaken) {
			try {
				new File(photoPath).delete();
			} catch (Exception exc) {
			}
		}
		photoTaken = false;
		loading = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For a picked contact, the phone number column of the first row is parsed using the
		// device's country, and its national number goes into phoneEdit. A number that cannot be
		// parsed leaves the field unchanged.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = intent.getData();
				String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
				if (contactData != null) {
					Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
					if (c != null) {
						c.moveToFirst();
						int nIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String sNumber = c.getString(nIndex);
						try {
							PhoneNumber number = BralevexApp.getInstance().parsePhoneNumber(sNumber, Locale.getDefault().getCountry());
							phoneEdit.setText(Long.toString(number.getNationalNumber()));
						} catch (Exception e) {
						}
						c.close();
					}
				}
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			((ViewGroup)rootView).removeAllViews();
			// Request code 2 with RESULT_OK rebuilds the screen from a fresh own-profile load.
			loadOwnProfile();
			// Posting through the main handler delivers ShareEvent after the current main-thread
			// work has finished.
			BralevexApp.getMainHandler().post(new Runnable(){

				@Override
				public void run() {
					EventBus.getDefault().post(new ShareEvent());
				}
				
			});
		}
	}

	public void setUsePhoto(boolean recreateLayout) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onStart, so events such as BooleanHolder still arrive
		// while the fragment is stopped, until onDetach.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupToolbar();
		rootView = inflater.inflate(R.layout.fragment_couple_container, container, false);

		// Set before the request so that the onResume following this view creation does not
		// refresh with data from before the load.
		loading = true;
		loadOwnProfile();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LabelState label) {
		if (label.label != null) {
			photoTaken = label.selected;
			photoPath = label.label;
			
			ImageView clay = (ImageView) rootView.findViewById(R.id.photo_view);
			// The old bitmap and padding are cleared so that the new photo fills the whole view.
			clay.setImageBitmap(null);
			clay.setPadding(0, 0, 0, 0);
			RequestCreator creator2 = Picasso.get().load(new File(photoPath));
			creator2.into(clay);

			rootView.findViewById(R.id.retake).setEnabled(true);
			rootView.findViewById(R.id.use).setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes from the session's stored result only while no load is running.
		if(!loading){
			GetProfilesResult result = AppSession.getInstance().getProfilesResult();
			if(couplePager!=null && couplePager.getAdapter()!=null){
				couplePager.getAdapter().notifyDataSetChanged();
				couplePager.setCurrentItem(0);
				// Photos added in the editor take the placeholder's place, as in bindCoupleView.
				if(couplePager.getAdapter().getCount() > 0){
					for(View v : couplePlaceholder) v.setVisibility(View.GONE);
				}
				
				clearLayout(couplePagerIndicator);
				setupIndicators(couplePagerIndicator, couplePager);
			}
			// The description is taken from the session result, which may have been changed in the
			// editor.
			if(coupleAboutText != null && result != null){
				if(Utils.isEmptyText(result.getCoupleDescription())){
					coupleAboutText.setVisibility(View.GONE);
				}else{
					coupleAboutText.setText(result.getCoupleDescription());
					coupleAboutText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BooleanHolder boolHolder) {
		// The host (MainActivity or MyCoupleActivity) posts a BooleanHolder once its breakCouple
		// succeeded: the profile is loaded again from scratch.
		reloadProfile();
    }

}
