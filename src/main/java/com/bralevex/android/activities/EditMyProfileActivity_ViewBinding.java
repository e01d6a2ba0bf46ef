/*
 * Assigns the views of an EditMyProfileActivity layout to that activity's fields, one lookup per
 * field, all inside the constructor. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, which searches the source view by id, casts the result to the
 * requested class and throws an IllegalStateException naming the quoted field when the view is
 * missing or of the wrong type. The lookups therefore run in order and stop at the first failure.
 * The target's fields must be reachable from this package, so none of them can be private, and
 * each must accept the class passed for it.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;
import com.bralevex.android.widget.CustomScrollView;

/**
 * Has no fields of its own, so all of its effect on the activity happens in the constructor.
 */
public class EditMyProfileActivity_ViewBinding implements Unbinder {
  /**
   * Must run on the UI thread, as the annotation states. source is the view tree searched for
   * every id below, and target is the activity whose fields receive the results. If a view is
   * missing, the exception ends the constructor and every field after that one stays unassigned.
   */
  @UiThread
  public EditMyProfileActivity_ViewBinding(EditMyProfileActivity target, View source) {
    target.coupleLayout = Utils.findRequiredViewAsType(source, R.id.couple_layout, "field 'coupleLayout'", RelativeLayout.class);
    // profileLayout is bound from R.id.my_profile_layout, not from an id with the field's own
    // name, so renaming either side must keep this pairing.
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.my_profile_layout, "field 'profileLayout'", RelativeLayout.class);
    // The view with id scroll must be a CustomScrollView in the layout, not a plain scroll view,
    // or the cast check fails.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", CustomScrollView.class);
    // name and name1 are separate EditText views, and both must exist in the inflated layout.
    // Every lookup here is required, and a view's visibility does not affect whether it is found.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.name1 = Utils.findRequiredViewAsType(source, R.id.name1, "field 'name1'", EditText.class);
    // birthDate is bound from R.id.dob. Like sex and lifestyle it is a TextView, while about is an
    // EditText.
    target.birthDate = Utils.findRequiredViewAsType(source, R.id.dob, "field 'birthDate'", TextView.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", EditText.class);
    target.lifestyle = Utils.findRequiredViewAsType(source, R.id.lifestyle, "field 'lifestyle'", TextView.class);
    // This is the first of six photo slots. Each slot has four views in the same order: an
    // ImageView photo_viewN, a TextView plusN, a ProgressBar progressN, and a CardView whose id is
    // cardLayoutN but whose field is cardViewN, for N from 1 to 6.
    target.photoView1 = Utils.findRequiredViewAsType(source, R.id.photo_view1, "field 'photoView1'", ImageView.class);
    target.plus1 = Utils.findRequiredViewAsType(source, R.id.plus1, "field 'plus1'", TextView.class);
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress1, "field 'progress1'", ProgressBar.class);
    target.cardView1 = Utils.findRequiredViewAsType(source, R.id.cardLayout1, "field 'cardView1'", CardView.class);
    target.photoView2 = Utils.findRequiredViewAsType(source, R.id.photo_view2, "field 'photoView2'", ImageView.class);
    target.plus2 = Utils.findRequiredViewAsType(source, R.id.plus2, "field 'plus2'", TextView.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress2, "field 'progress2'", ProgressBar.class);
    target.cardView2 = Utils.findRequiredViewAsType(source, R.id.cardLayout2, "field 'cardView2'", CardView.class);
    target.photoView3 = Utils.findRequiredViewAsType(source, R.id.photo_view3, "field 'photoView3'", ImageView.class);
    target.plus3 = Utils.findRequiredViewAsType(source, R.id.plus3, "field 'plus3'", TextView.class);
    target.progress3 = Utils.findRequiredViewAsType(source, R.id.progress3, "field 'progress3'", ProgressBar.class);
    target.cardView3 = Utils.findRequiredViewAsType(source, R.id.cardLayout3, "field 'cardView3'", CardView.class);
    target.photoView4 = Utils.findRequiredViewAsType(source, R.id.photo_view4, "field 'photoView4'", ImageView.class);
    target.plus4 = Utils.findRequiredViewAsType(source, R.id.plus4, "field 'plus4'", TextView.class);
    target.progress4 = Utils.findRequiredViewAsType(source, R.id.progress4, "field 'progress4'", ProgressBar.class);
    target.cardView4 = Utils.findRequiredViewAsType(source, R.id.cardLayout4, "field 'cardView4'", CardView.class);
    target.photoView5 = Utils.findRequiredViewAsType(source, R.id.photo_view5, "field 'photoView5'", ImageView.class);
    target.plus5 = Utils.findRequiredViewAsType(source, R.id.plus5, "field 'plus5'", TextView.class);
    target.progress5 = Utils.findRequiredViewAsType(source, R.id.progress5, "field 'progress5'", ProgressBar.class);
    target.cardView5 = Utils.findRequiredViewAsType(source, R.id.cardLayout5, "field 'cardView5'", CardView.class);
    target.photoView6 = Utils.findRequiredViewAsType(source, R.id.photo_view6, "field 'photoView6'", ImageView.class);
    target.plus6 = Utils.findRequiredViewAsType(source, R.id.plus6, "field 'plus6'", TextView.class);
    target.progress6 = Utils.findRequiredViewAsType(source, R.id.progress6, "field 'progress6'", ProgressBar.class);
    target.cardView6 = Utils.findRequiredViewAsType(source, R.id.cardLayout6, "field 'cardView6'", CardView.class);
    // life1 to life3 are three TextViews, bound between the first and the second set of photo
    // slots.
    target.life1 = Utils.findRequiredViewAsType(source, R.id.life1, "field 'life1'", TextView.class);
    target.life2 = Utils.findRequiredViewAsType(source, R.id.life2, "field 'life2'", TextView.class);
    target.life3 = Utils.findRequiredViewAsType(source, R.id.life3, "field 'life3'", TextView.class);
    // The second set of six photo slots follows the same four-view pattern, numbered 11, 21, 31,
    // 41, 51 and 61 instead of 1 to 6. For example, slot 31 binds photo_view31, plus31, progress31
    // and cardLayout31 into photoView31, plus31, progress31 and cardView31.
    target.photoView11 = Utils.findRequiredViewAsType(source, R.id.photo_view11, "field 'photoView11'", ImageView.class);
    target.plus11 = Utils.findRequiredViewAsType(source, R.id.plus11, "field 'plus11'", TextView.class);
    target.progress11 = Utils.findRequiredViewAsType(source, R.id.progress11, "field 'progress11'", ProgressBar.class);
    target.cardView11 = Utils.findRequiredViewAsType(source, R.id.cardLayout11, "field 'cardView11'", CardView.class);
    target.photoView21 = Utils.findRequiredViewAsType(source, R.id.photo_view21, "field 'photoView21'", ImageView.class);
    target.plus21 = Utils.findRequiredViewAsType(source, R.id.plus21, "field 'plus21'", TextView.class);
    target.progress21 = Utils.findRequiredViewAsType(source, R.id.progress21, "field 'progress21'", ProgressBar.class);
    target.cardView21 = Utils.findRequiredViewAsType(source, R.id.cardLayout21, "field 'cardView21'", CardView.class);
    target.photoView31 = Utils.findRequiredViewAsType(source, R.id.photo_view31, "field 'photoView31'", ImageView.class);
    target.plus31 = Utils.findRequiredViewAsType(source, R.id.plus31, "field 'plus31'", TextView.class);
    target.progress31 = Utils.findRequiredViewAsType(source, R.id.progress31, "field 'progress31'", ProgressBar.class);
    target.cardView31 = Utils.findRequiredViewAsType(source, R.id.cardLayout31, "field 'cardView31'", CardView.class);
    target.photoView41 = Utils.findRequiredViewAsType(source, R.id.photo_view41, "field 'photoView41'", ImageView.class);
    target.plus41 = Utils.findRequiredViewAsType(source, R.id.plus41, "field 'plus41'", TextView.class);
    target.progress41 = Utils.findRequiredViewAsType(source, R.id.progress41, "field 'progress41'", ProgressBar.class);
    target.cardView41 = Utils.findRequiredViewAsType(source, R.id.cardLayout41, "field 'cardView41'", CardView.class);
    target.photoView51 = Utils.findRequiredViewAsType(source, R.id.photo_view51, "field 'photoView51'", ImageView.class);
    target.plus51 = Utils.findRequiredViewAsType(source, R.id.plus51, "field 'plus51'", TextView.class);
    target.progress51 = Utils.findRequiredViewAsType(source, R.id.progress51, "field 'progress51'", ProgressBar.class);
    target.cardView51 = Utils.findRequiredViewAsType(source, R.id.cardLayout51, "field 'cardView51'", CardView.class);
    target.photoView61 = Utils.findRequiredViewAsType(source, R.id.photo_view61, "field 'photoView61'", ImageView.class);
    target.plus61 = Utils.findRequiredViewAsType(source, R.id.plus61, "field 'plus61'", TextView.class);
    target.progress61 = Utils.findRequiredViewAsType(source, R.id.progress61, "field 'progress61'", ProgressBar.class);
    // This is the last lookup, so once cardView61 is assigned, every field above has been bound.
    target.cardView61 = Utils.findRequiredViewAsType(source, R.id.cardLayout61, "field 'cardView61'", CardView.class);
  }

  @Override
  public void unbind() {
  }
}
