/*
 * Renders each event guest as a row with name, invitation status and avatar, and opens the guest's
 * profile when the avatar is tapped. setGuests only swaps the list, so the caller must call
 * notifyDataSetChanged for the rows to change. Rows are recycled and keep whatever the last guest
 * left, so getView resets each view it may hide before it sets it again. Avatars load through
 * Picasso as circles; the number of avatar URLs, and whether the first two match, decides which
 * image views are used.
 */
package com.bralevex.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import java.util.List;

/**
 * Adapter to display guests of an event with their invitation status
 */
public class GuestListAdapter extends BaseAdapter {
   private Context  context;
   private List<EventGuest> guests;

   public GuestListAdapter(Context context) {
      this.context = context;
   }

   public void setGuests(List<EventGuest> guests) {
      this.guests = guests;
   }

   @Override
   public int getCount() {
      return guests == null ? 0 : guests.size();
   }

   @Override
   public long getItemId(int i) {
      // The id is the position, so it names a row rather than a guest.
      return (long)i;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public Object getItem(int i) {
      return guests.get(i);
   }

   @SuppressLint("ViewHolder")
   @Override
   public View getView(int i, View v, ViewGroup parent) {
      if (v == null) {
         v = View.inflate(context, R.layout.single_guest_on_event, null);
      }

      final int position = i;

      TextView name = (TextView) v.findViewById(R.id.name);

      ImageView image = (ImageView) v.findViewById(R.id.image);
      TextView statusText = (TextView) v.findViewById(R.id.statusTxt);
      ImageView statusImage = (ImageView) v.findViewById(R.id.statusImg);
      ImageView image1 = (ImageView) v.findViewById(R.id.image1);
      ImageView image2 = (ImageView) v.findViewById(R.id.image2);
      final RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);

      final EventGuest guest = this.guests.get(position);

      name.setText(guest.getName());

      List<String> images = guest.getAvatarUrls();

      // Both avatar containers start hidden, and the branch below shows exactly one of them.
      imageLayout.setVisibility(View.GONE);
      image.setVisibility(View.GONE);

      // The text is set for every status and is hidden below when the status is 0 or unknown.
      statusText.setText(Utils.statusName(context.getResources(), guest.getInvitationStatus()));
      statusText.setVisibility(View.VISIBLE);
      statusImage.setVisibility(View.VISIBLE);

      // 1, 2 and 3 each pick a small icon; 0 and any other value hide both the icon and the text.
      switch(guest.getInvitationStatus()) {
         case 1:
            statusImage.setImageResource(R.mipmap.willcomesmall);
            break;
         case 2:
            statusImage.setImageResource(R.mipmap.notsuresmall);
            break;
         case 3:
            statusImage.setImageResource(R.mipmap.cantcomesmall);
            break;
         case 0:
         default:
            statusImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            break;
      }

      if (images == null || images.isEmpty()) {
         // No new load targets image here, so the request still pending for a recycled view is
         // cancelled to keep an older avatar from landing, and the click target is removed.
         Picasso.get().cancelRequest(image);
         image.setImageBitmap(null);
         image.setOnClickListener(null);
         image.setVisibility(View.VISIBLE);
      } else {
         if (images.size() == 1) {
            // One URL: a single circular avatar, fitted and centre-cropped to the view.
            RequestCreator creator = Picasso.get().load(images.get(0));

            creator.transform(new CircleTransformation());
            creator.fit();
            creator.centerCrop();
            creator.into(image);

            image.setVisibility(View.VISIBLE);

            // guest is captured final, so a tap opens the profile of the guest bound when the row
            // was drawn.
            image.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  UserProfile profile = UserProfile
                     .builder()
                     .name(guest.getName())
                     .id(guest.getId())
                     .build();
                  UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
               }
            });
         } else {
            // Two or more URLs whose first two match show as one avatar; only the first two URLs
            // are ever compared or loaded.
            if (images.get(0).equals(images.get(1))) {
               RequestCreator creator = Picasso.get().load(images.get(0));

               creator.transform(new CircleTransformation());
               creator.fit();
               creator.centerCrop();
               creator.into(image);

               image.setVisibility(View.VISIBLE);

               image.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     UserProfile profile = UserProfile
                        .builder()
                        .name(guest.getName())
                        .id(guest.getId())
                        .build();
                     UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                  }
               });

            } else {
               // Different first two URLs: each goes into its own slot inside imageLayout, and the
               // whole layout takes the tap.
               RequestCreator creator = Picasso.get().load(images.get(0));

               creator.transform(new CircleTransformation());
               creator.fit();
               creator.centerCrop();
               creator.into(image1);

               RequestCreator creator2 = Picasso.get().load(images.get(1));

               creator2.transform(new CircleTransformation());
               creator2.fit();
               creator2.centerCrop();
               creator2.into(image2);

               imageLayout.setVisibility(View.VISIBLE);

               imageLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     UserProfile profile = UserProfile
                        .builder()
                        .name(guest.getName())
                        .id(guest.getId())
                        .build();
                     UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                  }
               });
            }
         }
      }

      return v;
   }
}
