/*
 * Binds the eight views of TutorialSingleFragment by id, using the same ids and field names as the
 * registration tutorial binding. Each field is written directly, so none of them can be private;
 * unbind is empty and leaves the fields set.
 */
package com.bralevex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class TutorialSingleFragment_ViewBinding implements Unbinder {
  @UiThread
  public TutorialSingleFragment_ViewBinding(TutorialSingleFragment target, View source) {
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.titleImageView = Utils.findRequiredViewAsType(source, R.id.title_image, "field 'titleImageView'", ImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    // text4 and text5 are assigned last here, but each lookup stands alone, so the order does not
    // matter.
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", TextView.class);
    target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
