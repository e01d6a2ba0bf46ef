/*
 * Lists text items, each with a check mark, tracked in a boolean array that toggleItem flips and
 * getChecked returns; callers redraw after toggling.
 */
package com.bralevex.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

import com.bralevex.android.R;

/**
 * An adpater for displaying multi choice on a simple list with text
 */
public class MultiChoiceAdapter extends BaseAdapter {
   private Context context;
   private CharSequence[] items;

   private boolean[] checked;

   public MultiChoiceAdapter(Context context, @ArrayRes int itemsList, boolean[] checked) {
      // Loads the labels from a text array resource and hands them to the other constructor.
      this(context, context.getResources().getTextArray(itemsList), checked);
   }

   public MultiChoiceAdapter(Context context, CharSequence[] items, boolean[] checked) {
      this.context = context;
      this.items = items;

      // A passed array is kept by reference, so toggles show up in the caller's array, and it
      // needs at least one entry per item. With null, every item starts unchecked.
      if (checked != null) {
         this.checked = checked;
      } else {
         this.checked = new boolean[items.length];
      }
   }

   public void toggleItem(int i) {
      checked[i] = !checked[i];
   }

   @Override
   public CharSequence getItem(int position) {
      return items[position];
   }

   public boolean[] getChecked() {
      return checked;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public int getCount() {
      return items.length;
   }

   @SuppressLint("ViewHolder")
   @Override
   public View getView(int i, View v, ViewGroup parent) {
      if (v == null) {
         v = View.inflate(context, R.layout.simple_textview_item, null);
      }

      final int position = i;

      View separator = v.findViewById(R.id.separator);
      ImageView check = (ImageView) v.findViewById(R.id.check);

      // INVISIBLE keeps the check's space in the layout.
      if (checked[position]) {
         check.setVisibility(View.VISIBLE);
      } else {
         check.setVisibility(View.INVISIBLE);
      }

      // Only the last row hides its separator.
      if (position == getCount() - 1) {
         separator.setVisibility(View.INVISIBLE);
      } else {
         separator.setVisibility(View.VISIBLE);
      }

      TextView title = (TextView) v.findViewById(R.id.title);

      title.setText(items[position]);

      return v;
   }
}
