/*
 * Renders a member's profile card, which may be the viewer's own, and picks at most one action for
 * the shared button. The caller passes the profile through setUser, and optionally the like state
 * through setLiked, before the view is created. onCreateView then derives matched, canLike,
 * hasCouple, isPartnerMe and canPoke from that state, the launching intent and the session
 * profile. It wires the button through one of the setup methods. Poke and like call the REST API
 * and report through toasts and a ProfileHolder event, and a DeleteEvent closes the activity.
 */
package com.bralevex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.android.R;
import com.bralevex.android.activities.BaseActivity;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.activities.MyCoupleActivity;
import com.bralevex.android.activities.UpgradeActivity;
import com.bralevex.android.events.DeleteEvent;
import com.bralevex.android.events.ProfileHolder;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

public class UserInfoFragment extends BaseFragment {

    private UserProfile user;
    private boolean matched;
    private boolean canLike;
    private View rootView;
    private Button chatButton;
    private Button unmatchButton;
    /**
     * Comes from setLiked, and onCreateView seeds matched from it, so a liked profile gets the
     * unmatch and chat buttons unless a later branch clears matched.
     */
    private boolean liked;
    private boolean canPoke;
    private boolean hasCouple;
    private boolean isPartnerMe;

    /**
     * Reads canPoke on every call, so it has to run again after the flag changes, as onPokeClicked
     * does.
     */
    private void updatePokeButton() {
        ImageButton pokeButton = (ImageButton) rootView.findViewById(R.id.pokeUserBtn);
        if (!canPoke) {
            pokeButton.setVisibility(View.GONE);
        } else {
            pokeButton.setVisibility(View.VISIBLE);
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * A ProfileHolder event is posted only for a valid suggestion, but the toast is shown in every
     * case. Hiding the shared button afterwards leaves the card with no action button.
     */
    private void onLikeSuccess(Suggestion result) {
        if (result.isValid()) {
            EventBus.getDefault().post(new ProfileHolder(result));
        }
        Utils.showToastResource(getActivity(), R.string.like_was_sent);
        unmatchButton.setVisibility(View.GONE);
    }

    /**
     * An HTTP 402 response opens the upgrade screen. Every other HTTP code, and any failure that
     * is not an HttpException, goes to the base error display.
     */
    private void onPokeError(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            super.showError(throwable);
        } else if (((HttpException) throwable).code() == 402) {
            UpgradeActivity.start(getActivity());
        } else {
            super.showError(throwable);
        }
    }

    /**
     * The poke flag is cleared in the session profile and locally, and the button is hidden, right
     * after subscribing. This happens before any response arrives and whatever the outcome turns
     * out to be.
     */
    private void onPokeClicked(View v) {
        disposables.add(RestApi.get().
                poke(user.getId())
                .subscribe(
                        (p) -> onPokeSuccess(p),
                        (t) -> onPokeError(t))
        );
        AppSession.getInstance().getProfile().setPokeAvailable(false);
        canPoke = false;
        updatePokeButton();
    }

    private void onPokeSuccess(Suggestion result) {
        if (result.isValid()) {
            EventBus.getDefault().post(new ProfileHolder(result));
        }
        if (matched && !liked && !hasCouple && !isPartnerMe) {
            unmatchButton.setVisibility(View.GONE);
        }
        Utils.showToastResource(getActivity(), R.string.poke_sent);
    }

    /**
     * When the launching intent carries the is_couple extra as true, a click only finishes the
     * current activity. Otherwise it starts MyCoupleActivity.
     */
    private void setupMyCoupleButton(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.generic_purple_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity().getIntent().getBooleanExtra("UserProfileActivity.is_couple", false)) {
                    getActivity().finish();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), MyCoupleActivity.class));
                }
            }
        });
        button.setVisibility(View.VISIBLE);

    }

    private void setupLikeButton(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.generic_color_button));
        // The like subscription is added to the hosting activity's disposables, not the
        // fragment's, and the cast requires the host to be a BaseActivity.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).getDisposables().add(RestApi.get().like(user.getId())
                        .subscribe(
                                (r) -> onLikeSuccess(r),
                                (t) -> showError(t)
                        )
                );
            }
        });
        button.setVisibility(View.VISIBLE);

    }

    private void setupUnmatchButton(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.generic_grey_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog id 1 receives the profile id, the name and a user flag. What happens with
                // them is decided by the hosting activity's dialog handling.
                Bundle data = new Bundle();
                data.putInt("id", user.getId());
                data.putString("name", user.getName());
                data.putBoolean("user", true);
                getActivity().showDialog(1, data);
            }
        });
        button.setVisibility(View.VISIBLE);
        // The chat button is made visible only here, and this method runs only in the matched
        // branch, so chat appears only for a matched profile.
        chatButton.setVisibility(View.VISIBLE);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chat id of 0 is treated as having no existing chat. In that case the chat
                // screen is started from the user's id instead of a chat id.
                if (user.getChatId() != 0) {
                    ChatActivity.start(getActivity(), user.getName(), user.getChatId(), false);
                } else {
                    ChatActivity.startWithProfile(getActivity(), user.getName(), user.getId(), false, true);
                }
            }
        });
    }

    /**
     * Click behaviour is the same as setupMyCoupleButton. The caller gives it a different label
     * for the case where the viewer is the profile's partner.
     */
    private void setupCoupleStatusButton(Button button) {
        button.setBackground(getResources().getDrawable(R.drawable.generic_purple_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity().getIntent().getBooleanExtra("UserProfileActivity.is_couple", false)) {
                    getActivity().finish();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), MyCoupleActivity.class));
                }
            }
        });
        button.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Without a profile from setUser, the layout is returned without flags, texts or
        // listeners, and both button fields stay unassigned.
        if (user == null) {
            return rootView;
        }

        // The disable_poke extra acts as a master switch. When it is true, the branch below clears
        // every action flag, so no action button is offered.
        canPoke = !getActivity().getIntent().getBooleanExtra("UserProfileActivity.disable_poke", false);
        matched = liked;

        // When poking is disabled by the caller, all interaction options are turned off
        if (!canPoke) {
            matched = false;
            canLike = false;
            hasCouple = false;
            isPartnerMe = false;
        } else {
            // This is the viewer's own profile, so poke, like and unmatch are all off, and a
            // couple on the profile selects the My Couple button. For example, session id 7
            // viewing profile 7 with a couple gives hasCouple true and every other flag false.
            if (user.getId() == AppSession.getInstance().getProfile().getId()) {
                canPoke = false;
                matched = false;
                canLike = false;
                if (user.getCouple() != null) {
                    hasCouple = true;
                    isPartnerMe = false;
                }
            } else {
                // The viewed member's couple is the session user, so only the partner-status
                // button is shown, with matched forced false even when liked. Otherwise an unliked
                // profile gets the Like button, and a liked one keeps matched true for unmatch and
                // chat.
                if (user.getCouple() != null &&
                        user.getCouple().getId() == AppSession.getInstance().getProfile().getId()) {
                    hasCouple = false;
                    isPartnerMe = true;
                    matched = false;
                    canLike = false;
                } else if (!liked) {
                    canLike = true;
                }
            }
        }



        TextView userName = (TextView) rootView.findViewById(R.id.userName);
        TextView ids = (TextView) rootView.findViewById(R.id.ids);
        TextView userAgeAndSex = (TextView) rootView.findViewById(R.id.userAgeAndSex);
        TextView userAbout = (TextView) rootView.findViewById(R.id.userAbout);
        TextView userLifestyle = (TextView) rootView.findViewById(R.id.lifestyleText);
        TextView userLocation = (TextView) rootView.findViewById(R.id.locationText);
        ImageView verifyBadge = (ImageView) rootView.findViewById(R.id.verify);
        unmatchButton = (Button) rootView.findViewById(R.id.unmatchBtn);
        chatButton = (Button) rootView.findViewById(R.id.chatBtn);

        View circle1 = rootView.findViewById(R.id.circle1);
        View circle2 = rootView.findViewById(R.id.circle2);
        View circle3 = rootView.findViewById(R.id.circle3);
        circle1.setBackgroundResource(R.drawable.green_circle_trans);
        circle2.setBackgroundResource(R.drawable.orange_circle_trans);
        circle3.setBackgroundResource(R.drawable.red_circle_trans);

        if (Utils.isEmptyText(user.getAboutMe())) {
            userAbout.setVisibility(View.GONE);
        } else {
            userAbout.setText(user.getAboutMe());
            userAbout.setVisibility(View.VISIBLE);
        }

        // Builds one spannable line with the id label and a trailing space in the grey text
        // colour, followed by the numeric id in the accent colour.
        SpannableStringBuilder idBuilder = new SpannableStringBuilder();
        SpannableString idStr1 = new SpannableString(getString(R.string.id) + " ");
        idStr1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGreyText2)), 0, idStr1.length(), 0);
        idBuilder.append(idStr1);

        SpannableString idStr2 = new SpannableString(user.getId() + "");
        idStr2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, idStr2.length(), 0);
        idBuilder.append(idStr2);

        ids.setText(idBuilder, TextView.BufferType.SPANNABLE);
        verifyBadge.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
        userAgeAndSex.setText(Utils.sexName(getResources(),user.getSex()));
        userName.setText(user.getName());
        userLifestyle.setText(Utils.lifestyleName(getResources(),user.getLifestyle()));
        userLocation.setText(user.getDistance());

        // All three circles were first given their translucent variant. Lifestyle 1 or 4 fills the
        // first circle, 2 the second and 3 the third, and any other value leaves all three
        // translucent.
        switch (user.getLifestyle()){
            case 1:
            case 4:
                circle1.setBackgroundResource(R.drawable.green_circle);
                break;
            case 2:
                circle2.setBackgroundResource(R.drawable.orange_circle);
                break;
            case 3:
                circle3.setBackgroundResource(R.drawable.red_circle);
                break;
        }

        // Both buttons start hidden. The chain below shows the shared button for at most one case,
        // in the priority order matched, hasCouple, isPartnerMe, canLike, and leaves it hidden
        // when none of them holds.
        unmatchButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);

        if (matched) {
            // Unlike the other branches, this one sets no text, so the label comes from the
            // layout. The string resource id is only stored as the view's tag.
            unmatchButton.setTag(R.string.unmatch_button_text);
            setupUnmatchButton(unmatchButton);
            unmatchButton.setVisibility(View.VISIBLE);
        } else if (hasCouple) {
            unmatchButton.setText(R.string.drawer_my_couple);
            setupMyCoupleButton(unmatchButton);
            unmatchButton.setVisibility(View.VISIBLE);
        } else if (isPartnerMe) {
            unmatchButton.setText(R.string.you_are_couple);
            setupCoupleStatusButton(unmatchButton);
            unmatchButton.setVisibility(View.VISIBLE);
        } else if (canLike) {
            unmatchButton.setText(R.string.like);
            setupLikeButton(unmatchButton);
            unmatchButton.setVisibility(View.VISIBLE);
        }

        ImageButton pokeButton = (ImageButton) rootView.findViewById(R.id.pokeUserBtn);

        pokeButton.setOnClickListener(
                (v) -> onPokeClicked(v)
        );

        updatePokeButton();

        final LinearLayout textLayout = (LinearLayout) rootView.findViewById(R.id.text_layout);

        RelativeLayout.LayoutParams userStatsLayoutParams = (RelativeLayout.LayoutParams) userAgeAndSex.getLayoutParams();
        RelativeLayout.LayoutParams pokeLayoutParams = (RelativeLayout.LayoutParams) pokeButton.getLayoutParams();
        LinearLayout.LayoutParams idsLayoutParams = (LinearLayout.LayoutParams) ids.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.text_layout).getLayoutParams();

        if (!canPoke) {
            layoutParams.rightMargin = 0;
        }

        textLayout.setLayoutParams(layoutParams);

        ViewTreeObserver vto = textLayout.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        return rootView;
    }

    /**
     * Runs on the main thread because it changes views, and it is delivered only while the
     * subscriber is registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteEvent event) {
        unmatchButton.setVisibility(View.GONE);
        finishActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes effect only if it is called before the view is created, since onCreateView reads the
     * value once.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

}
