/*
 * Declares eight views that ButterKnife binds through its generated binding class: four body
 * texts, a title text, two images and a next button. The class has no logic of its own.
 */
package com.bralevex.android.fragments;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.bralevex.android.R;

public class TutorialRegSingleFragment extends Fragment {

    @BindView(R.id.text2) TextView text2;
    @BindView(R.id.text3) TextView text3;
    @BindView(R.id.text4) TextView text4;
    @BindView(R.id.text5) TextView text5;

    @BindView(R.id.title_text) TextView title;
    @BindView(R.id.title_image) ImageView titleImageView;
    @BindView(R.id.image) ImageView imageView;
    @BindView(R.id.next) Button next;

}
