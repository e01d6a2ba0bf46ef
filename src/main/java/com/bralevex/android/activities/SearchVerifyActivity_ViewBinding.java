/*
 * Fills the six view fields of SearchVerifyActivity by looking each id up in the given source
 * view. findRequiredViewAsType throws when an id is missing or the view has another type, so a
 * layout without one of these views fails when it is bound. unbind does nothing, so the fields
 * keep their views afterwards.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class SearchVerifyActivity_ViewBinding implements Unbinder {
  @UiThread
  public SearchVerifyActivity_ViewBinding(SearchVerifyActivity target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'editText'", EditText.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.verify_btn, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
