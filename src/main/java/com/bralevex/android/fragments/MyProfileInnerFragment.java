/*
 * Shows one user's profile in a read-only layout. setProfile stores a UserProfile, and
 * onCreateView inflates the layout, binds the views through ButterKnife and copies the profile's
 * name, id, birth date, sex, about text and lifestyle into them. Utils turns the birth date, sex
 * and lifestyle values into display text, using the app resources for the last two. An empty about
 * or lifestyle text hides that row together with its title, and the lifestyle value also picks the
 * badge background. The couple button is hidden on every path that fills the profile.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.UserProfile;

public class MyProfileInnerFragment extends Fragment {
    private View rootView;
    private UserProfile profile;

    @BindView(R.id.name) TextView name;
    @BindView(R.id.idid) TextView idid;
    @BindView(R.id.dob) TextView birthDate;
    @BindView(R.id.sex) TextView sex;
    @BindView(R.id.about) TextView about;
    @BindView(R.id.about_title) TextView aboutTitle;
    @BindView(R.id.life) TextView life;
    @BindView(R.id.life_title) TextView lifeTitle;
    @BindView(R.id.coupleBtn) Button myCouple;

    /**
     * Must be called before the view is created, because onCreateView leaves the fields empty when
     * no profile is set.
     */
    public void setProfile(final UserProfile pro){
        this.profile = pro;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.my_profile_inner_fragment, container, false);

        // Binding has to follow inflation, because it looks the annotated views up inside
        // rootView, and every line below uses those fields.
        ButterKnife.bind(this, rootView);

        // Without a profile nothing is filled in and the couple button keeps its layout
        // visibility.
        if (profile == null) {
            return rootView;
        }

        name.setText(profile.getName());
        // Appending an empty string turns the id into a CharSequence. If the id is an int, passing
        // it bare would pick the setText(int) overload, which takes a string resource id instead
        // of showing the number.
        idid.setText(profile.getId() + "");
        birthDate.setText(Utils.formatDashDate(profile.getBirthdate()));
        sex.setText(Utils.sexName(getResources(), profile.getSex()));
        about.setText(profile.getAboutMe());
        // The row is made visible first, so the empty check below is the only thing that decides
        // whether it shows.
        about.setVisibility(View.VISIBLE);
        aboutTitle.setVisibility(View.VISIBLE);

        if(about.getText().equals("")) {
            about.setVisibility(View.GONE);
            aboutTitle.setVisibility(View.GONE);
        }

        life.setText(Utils.lifestyleName(getResources(), profile.getLifestyle()));

        if(life.getText().equals("")) {
            life.setVisibility(View.GONE);
            lifeTitle.setVisibility(View.GONE);
        }

        // Values 1 and 4 both give a green badge, 2 gives orange and 3 gives red; any other value
        // keeps the background defined in the layout.
        switch (profile.getLifestyle()) {
            case 1:
                this.life.setBackgroundResource(R.drawable.round_rect_green);
                break;
            case 2:
                this.life.setBackgroundResource(R.drawable.round_rect_orange);
                break;
            case 3:
                this.life.setBackgroundResource(R.drawable.round_rect_red);
                break;
            case 4:
                this.life.setBackgroundResource(R.drawable.round_rect_green);
                break;
        }

        myCouple.setVisibility(View.GONE);

        return rootView;
    }
}
