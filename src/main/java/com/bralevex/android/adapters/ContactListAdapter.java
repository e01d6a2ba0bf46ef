/*
 * Lists invite contacts with a selection marker and an initials badge, and narrows them through a
 * Filter. setInvitees must run first: it stores the full list, shows that same list and starts an
 * empty name-keyed selection map, which isSelected, toggleSelection and getView all read.
 * Filtering builds a new shown list from the full list off the UI thread, and publishResults swaps
 * it in, redraws the rows and tells the listener. Selection is kept by contact name, so it
 * survives filtering, and contacts that share a name share one selection.
 */
package com.bralevex.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.android.R;
import com.bralevex.android.models.InviteContact;
import com.bralevex.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter to show contacts on the invite screen
 */
public class ContactListAdapter extends BaseAdapter {
   private Context    context;
   private ContactListAdapterListener listener;
   /**
    * invitees is the full list; filteredInvitees is what the rows show, and it is the same object
    * until a filter result is published.
    */
   private List<InviteContact> invitees, filteredInvitees;

   /**
    * Only the presence of a name as a key marks it selected; toggleSelection always stores false,
    * and that value is never read.
    */
   private Map<String, Boolean> selectedNames;

   private InviteFilter filter = new InviteFilter();

   public ContactListAdapter(Context context, ContactListAdapterListener listener) {
      this.context = context;
      this.listener = listener;
   }

   public boolean isSelected(int i) {
      return selectedNames.get(invitees.get(i).getName()) != null;
   }

   public Filter getFilter() {
      return filter;
   }

   public List<InviteContact> getInvitees() {
      return this.invitees;
   }

   public int getSelectedCount() {
      if (selectedNames == null) {
         return 0;
      }

      return selectedNames.size();
   }

   @Override
   public int getCount() {
      // Zero before setInvitees has run, so an adapter attached early draws no rows.
      return filteredInvitees == null ? 0 : filteredInvitees.size();
   }

   @Override
   public long getItemId(int i) {
      // The id is the row position, so it names a row in the shown list, not a contact.
      return i;
   }

   @Override
   public boolean hasStableIds() {
      // Positions shift whenever a filter result is published, so ids are not stable.
      return false;
   }

   @Override
   public Object getItem(int i) {
      return filteredInvitees.get(i);
   }

   @SuppressLint("ViewHolder")
   @Override
   public View getView(int i, View v, ViewGroup parent) {
      if (v == null) {
         v = View.inflate(context, R.layout.single_invite, null);
      }

      final int position = i;

      TextView name = (TextView) v.findViewById(R.id.name);
      TextView namePic = (TextView) v.findViewById(R.id.namePic);

      ImageView button = (ImageView) v.findViewById(R.id.button);

      ImageView l = (ImageView) v.findViewById(R.id.image);

      l.setVisibility(View.GONE);

      InviteContact item = filteredInvitees.get(position);

      name.setText(item.getName());

      // Initials from the first and second word when the space is not the last character
      if (item.getName().contains(" ") && item.getName().indexOf(' ') != item.getName().length() - 1) {
         // Example: for "ann lee" the space is at 3, so charAt(0) and charAt(4) give "AL"; "Ann "
         // has its space last and falls through to just "A".
         namePic.setText(("" + item.getName().charAt(0) + item.getName().charAt(item.getName().indexOf(' ') + 1)).toUpperCase());
      } else {
         namePic.setText("" + item.getName().charAt(0));
      }

      try {
         if (selectedNames.get(item.getName()) != null) {
            button.setImageResource(R.mipmap.active);
         } else {
            button.setImageResource(R.mipmap.inactive);
         }
      } catch(OutOfMemoryError e){
         System.gc();

      } catch(Exception e){
      }

      return v;
   }

   public void toggleSelection(int position) {
      InviteContact invitee = filteredInvitees.get(position);

      // The stored value is false, so get returns non-null for any stored name; only null means
      // unselected.
      final boolean isSelected = selectedNames.get(invitee.getName()) != null;

      if (isSelected) {
         selectedNames.remove(invitee.getName());
      } else {
         selectedNames.put(invitee.getName(), isSelected);
      }

      // Redraws the rows so the marker set in getView follows the change.
      notifyDataSetChanged();
   }


   public void setInvitees(List<InviteContact> invitees) {
      this.invitees = invitees;

      if (invitees == null) {
         this.invitees = new ArrayList<>();
      }

      filteredInvitees = this.invitees;

      // Replacing the list also clears every selection.
      selectedNames = new HashMap<>();
   }

   private class InviteFilter extends Filter {
      @Override
      protected FilterResults performFiltering(CharSequence chars) {
         FilterResults filterResults = new FilterResults();

         ResultHolder result = new ResultHolder();

         List<InviteContact> list = invitees;
         int count = list.size();

         ArrayList<InviteContact> nlist = new ArrayList<>(count);

         String filter = chars.toString().toLowerCase();

         // An empty filter publishes the full list itself, which undoes any earlier narrowing.
         if (Utils.isEmptyText(filter)) {
            result.items = invitees;

            filterResults.values = result;
            // count stays 0 because publishResults reads only values.
            filterResults.count = 0;

            return filterResults;
         }

         List<Integer> startsWithPositions = new ArrayList<>();

         // First pass: names that start with the filter, in list order, with their indexes
         // recorded for the second pass.
         for(int i=0;i<count;i++) {
            InviteContact filterableString = list.get(i);

            if (filterableString.getName().toLowerCase().startsWith(filter)) {
               nlist.add(filterableString);
               startsWithPositions.add(i);
            }
         }

         // Second pass: the other names that contain the filter anywhere, so prefix matches come
         // first. Example: filter "an" over Dan, Anna, Hank gives Anna, then Dan and Hank.
         for(int i=0;i<count;i++) {
            boolean isAdded = false;

            for(Integer pos : startsWithPositions) {
               if (i == pos) {
                  isAdded = true;
               }
            }

            if (!isAdded) {
               InviteContact filterableString = list.get(i);

               if (filterableString.getName().toLowerCase().contains(filter)) {
                  nlist.add(filterableString);
               }
            }
         }

         result.items = nlist;

         filterResults.values = result;
         filterResults.count = 0;

         return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
         ResultHolder result = (ResultHolder)results.values;

         // Runs on the UI thread; this is the only place the shown list changes after setInvitees.
         filteredInvitees = (ArrayList)result.items;

         notifyDataSetChanged();

         if (listener != null) {
            listener.onChanged();
         }
      }
   }

   //Holds the filtered invitees passed from performFiltering to publishResults
   private class ResultHolder {
      public List<InviteContact> items;
   }

   //A listener notified when the filtered list has been published
   public interface ContactListAdapterListener {
      void onChanged();
   }
}
