/*
 * Renders one page of a tutorial, chosen by a position index and carrying a facebook flag.
 * newInstance stores both values in fields and in the arguments bundle, and onCreate reads them
 * back. onCreateView uses the position to pick a picture, to show the title image only on page 0
 * and the couple call-to-action only on page 9, and to build the names of the string resources for
 * the title and two text blocks; a string that is missing hides its view. The third text can embed
 * mipmap pictures through HTML img tags. The next button opens MyCoupleActivity and finishes the
 * host activity.
 */
package com.bralevex.android.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.activities.MyCoupleActivity;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;

public class TutorialSingleFragment extends Fragment {
    /**
     * Zero-based page index. Page strings are named tut(position+1)_textN, so position 0 reads the
     * tut1_* strings.
     */
    private int position;
    /**
     * Passed unchanged to MyCoupleActivity as an intent extra when the next button is tapped.
     */
    private boolean facebook;
    @BindView(R.id.text2) TextView text2;
    @BindView(R.id.text3) TextView text3;
    @BindView(R.id.text4) TextView text4;
    @BindView(R.id.text5) TextView text5;

    @BindView(R.id.title_text) TextView title;
    @BindView(R.id.title_image) ImageView titleImageView;
    @BindView(R.id.image) ImageView imageView;
    @BindView(R.id.next) Button next;


    /**
     * Sets the session flag through ignoreFlag(true) before leaving. It then starts
     * MyCoupleActivity with the facebook flag under the literal key
     * MyCoupleActivity.EXTRA_FACEBOOK, which the receiver has to read with that exact string, and
     * finishes the host activity.
     */
    private void openMyCouple(View v){
        AppSession.getInstance().ignoreFlag(true);

        Intent intent = new Intent(getActivity(), MyCoupleActivity.class);
        intent.putExtra("MyCoupleActivity.EXTRA_FACEBOOK", this.facebook);
        startActivity(intent);

        getActivity().finish();
    }

    /**
     * Position and flag are also kept in the arguments bundle, so a fragment re-created by the
     * framework through the no-arg constructor reads them back in onCreate.
     */
    public static TutorialSingleFragment newInstance(int posit, boolean fac) {
        TutorialSingleFragment tab1 = new TutorialSingleFragment();
        tab1.setPosition(posit);
        tab1.setFacebook(fac);
        Bundle args = new Bundle();
        args.putInt("position", posit);
        args.putBoolean("facebook", fac);
        tab1.setArguments(args);
        return tab1;
    }

    private void setFacebook(final boolean fac) {
        this.facebook = fac;
    }

    private void setPosition(int posit) {
        this.position = posit;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current field values act as defaults, so a bundle that lacks a key keeps the value
        // newInstance set.
        Bundle args = getArguments();
        if (args != null) {
            setPosition(args.getInt("position", position));
            setFacebook(args.getBoolean("facebook", facebook));
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tutorial_item_base, null);

        ButterKnife.bind(this, view);

        // The cast requires the image's parent to be a RelativeLayout. The params object is
        // changed in place; the view is not attached yet, so its first layout picks up the margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        Utils.applyLineSpacing(getResources(), text3, 22);

        // These three views form the couple call-to-action and start hidden. Only case 9 shows
        // them, so the next button can be reached only on that page.
        this.next.setVisibility(View.GONE);
        this.text4.setVisibility(View.GONE);
        this.text5.setVisibility(View.GONE);

        // The margin is reset on every page, so only case 6 ends up offset by 30 dp.
        layoutParams.leftMargin = 0;
        // Pages 1 to 12 each set their own picture. Page 0, negative values and values above 12
        // hide the image.
        switch (position) {

            case 0:
                this.imageView.setVisibility(View.GONE);
                break;

            case 1:
                // Community
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.community);
                break;

            case 2:
                // Setting
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.setting_img);
                break;

            case 3:
                // Couple
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.couple_img);
                break;

            case 4:
                // Swiping
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.swipe_img);
                break;

            case 5:
                // Matching
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.matching_img);
                break;

            case 6:
                // POKE
                layoutParams.leftMargin = Utils.dpToPx(getResources(), 30.0F);
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.poke_img);
                break;

            case 7:
                // Event
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.event_img);
                break;

            case 8:
                // INVITE
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.invite_img);
                break;

            case 9:
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.image_couple);

                this.next.setVisibility(View.VISIBLE);
                this.text4.setVisibility(View.VISIBLE);
                this.text5.setVisibility(View.VISIBLE);

                break;

            case 10:
                // COUPLE 3
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.couple_3);
                break;

            case 11:
                // COUPLE 2
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.couple_2);
                break;

            case 12:
                // COUPLE 4
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(R.mipmap.couple_4);
                break;

            default:
                this.imageView.setVisibility(View.GONE);
        }

        if(position == 0) {
            this.titleImageView.setVisibility(View.VISIBLE);
        }
        else {
            this.titleImageView.setVisibility(View.GONE);
        }


        // getIdentifier returns 0 when no string has the built name. For example, position 3 looks
        // for tut4_text1, tut4_text2 and tut4_text3, and each one that is absent hides its view
        // below.
        int resId_1 = getActivity().getResources().getIdentifier("tut" + (position+1) + "_text1", "string", getActivity().getPackageName());
        int resId_2 = getActivity().getResources().getIdentifier("tut" + (position+1) + "_text2", "string", getActivity().getPackageName());
        int resId_3 = getActivity().getResources().getIdentifier("tut" + (position+1) + "_text3", "string", getActivity().getPackageName());

        if (resId_2 != 0) {
            this.text2.setText(resId_2);
        } else {
            this.text2.setVisibility(View.GONE);
        }

        if (resId_3 != 0) {
            // Html.fromHtml turns the string into styled text and asks the ImageGetter for each
            // img tag, passing in the tag's src value.
            this.text3.setText(Html.fromHtml(getString(resId_3), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // An empty src, or a name with no matching mipmap, returns null for that
                    // image.
                    if ((source == null)  || (source.isEmpty()))
                    {
                        return null;
                    }
                    int imageResId = getActivity().getResources().getIdentifier(source, "mipmap", getActivity().getPackageName());
                    if (imageResId == 0)
                    {
                        return null;
                    }

                    Drawable resDrawable = getResources().getDrawable(imageResId);

                    Paint paint = text3.getPaint();
                    // The font's recommended line spacing in pixels, used as the line height that
                    // the picture is compared against.
                    int lineHeight = paint.getFontMetricsInt(null);

                    // A picture shorter than a line gets a taller box: the line height, plus half
                    // the picture's height, minus 2 dp, with the bitmap drawn at the top. For
                    // example, a 40 px line, a 20 px picture and density 2 give 40 + 10 - 4 = 46
                    // px. The cast requires the mipmap to be a bitmap.
                    if (resDrawable.getIntrinsicHeight() < lineHeight) {
                        resDrawable.setBounds(0, 0, resDrawable.getIntrinsicWidth(), (lineHeight + (resDrawable.getIntrinsicHeight()/2)- Utils.dpToPx(getResources(), 2.0F)));
                        ((BitmapDrawable)resDrawable).setGravity(Gravity.TOP);
                    }
                    else {
                        resDrawable.setBounds(0, 0, resDrawable.getIntrinsicWidth(), resDrawable.getIntrinsicHeight());
                    }

                    return resDrawable;
                }
            }, null));

        } else {
            this.text3.setVisibility(View.GONE);
        }

        // The listener is set on every page, but the button is visible only on page 9.
        this.next.setOnClickListener(c ->
                openMyCouple(c)
        );

        // The title is set last; a page without a text1 string shows no title.
        if (resId_1 != 0) {
            this.title.setText(resId_1);
            this.title.setVisibility(View.VISIBLE);
        } else {
            this.title.setVisibility(View.GONE);
        }

        return view;
    }
}
