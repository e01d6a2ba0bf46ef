/*
 * Shows event guests that can be ticked, optionally split by a header row into selectable guests
 * above it and already-invited guests below. Per-guest state sits in two lists that setGuests and
 * addGuests keep parallel to guests: selected holds the ticks and highlighted marks a one-time
 * background fade. Configure it with setHasHeader, setHeaderPosition, setHost and
 * setShowDecisions, load the guests, then call notifyDataSetChanged, because the adapter never
 * refreshes itself. Each row's yes and no buttons post a ToggleState on the default EventBus, and
 * tapping an avatar opens the guest's profile.
 */
package com.bralevex.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.events.ToggleState;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display guests who can be selected
 */
public class GuestSelectionAdapter extends BaseAdapter {
   private Context  context;
   private List<EventGuest> guests;
   /**
    * Both lists hold one entry per guest at the guest's index; a row below the header maps to
    * guest index row - 1.
    */
   private List<Boolean> selected, highlighted;
   private boolean selectable, isHost, hasHeader, showDecisions;
   /**
    * Row index of the header, read only while hasHeader is true. Example: with the header at 3,
    * rows 0–2 are guests 0–2 and row 4 is guest 3.
    */
   private int headerPosition;

   public GuestSelectionAdapter(Context context, boolean selectable) {
      this.context = context;

      // selectable decides whether rows show the tick circle.
      this.selectable = selectable;
   }

   // Appends a batch of guests to the list
   public void addGuests(List<EventGuest> guests) {
      // An empty or missing list is replaced rather than appended to, which also starts fresh tick
      // and highlight lists.
      if (this.guests == null || this.guests.isEmpty()) {
         this.guests = new ArrayList<EventGuest>(guests.size());
         this.selected = new ArrayList<Boolean>(guests.size());
         this.highlighted = new ArrayList<Boolean>(guests.size());
      }

      // New guests start unticked and take their highlight from the model, so all three lists keep
      // the same length.
      if (!guests.isEmpty()) {
         this.guests.addAll(guests);

         for(int i = 0;i<guests.size();i++) {
            this.selected.add(false);

            if (guests.get(i).isHighlighted()) {
               this.highlighted.add(true);
            } else {
               this.highlighted.add(false);
            }
         }
      }
   }

   public List<Integer> getSelectedIds() {
      List<Integer> ids = new ArrayList<Integer>(10);

      if (selected != null && !selected.isEmpty()) {
         int i=0;

         // i walks selected in step with guests, so each true entry yields the id of the guest at
         // the same index.
         for(boolean b : selected) {
            if (b) {
               ids.add(guests.get(i).getId());
            }

            i++;
         }
      }

      return ids;
   }

   public List<EventGuest> getGuests() {
      return guests;
   }

   public boolean hasSelection() {
      // True once any guest is ticked; false when there are no guests.
      if (selected != null && !selected.isEmpty()) {
         for(boolean b : selected) {
            if (b) {
               return true;
            }
         }
      }

      return false;
   }

   public void toggleSelection(int pos) {
      // pos is a guest index and must lie within selected; nothing is redrawn, so the caller
      // refreshes the list.
      boolean isSelected = selected.get(pos);

      if (isSelected) {
         selected.set(pos, false);
      } else {
         selected.set(pos, true);
      }
   }

   /**
    * pos is a list row. The header row and the invited guests below it are shown but not
    * selectable, so only rows above the header toggle.
    */
   public void toggleGuest(int pos) {
      // Example: with the header at 3, rows 0–2 toggle, and the header row and every row after it
      // are ignored.
      if (!hasHeader || pos < headerPosition) {
         toggleSelection(pos);
      }
   }

   @Override
   public int getCount() {
      if (hasHeader) {
         // The header adds one row, so a header with no guests still yields a single row.
         return guests != null ? guests.size()+1 : 1;
      } else {
         return guests != null ? guests.size() : 0;
      }
   }

   @Override
   public long getItemId(int i) {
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
         v = View.inflate(context, R.layout.single_guest, null);
      }

      final int position = i;
      // The tag records which row this view shows; fade callbacks compare it before painting,
      // because the view may be recycled while a fade runs.
      v.setTag(position);

      TextView name = (TextView) v.findViewById(R.id.name);
      ImageView image = (ImageView) v.findViewById(R.id.image);
      ImageView check = (ImageView) v.findViewById(R.id.check);
      ImageView image1 = (ImageView) v.findViewById(R.id.image1);
      ImageView image2 = (ImageView) v.findViewById(R.id.image2);
      final ImageView positiveImage = (ImageView) v.findViewById(R.id.yes);
      final ImageView negativeImage = (ImageView) v.findViewById(R.id.no);
      TextView suggested = (TextView) v.findViewById(R.id.suggested);
      final LinearLayout decisionLayout = (LinearLayout) v.findViewById(R.id.suggest_decision);

      TextView statusText = (TextView) v.findViewById(R.id.status);
      ImageView statusImage = (ImageView) v.findViewById(R.id.statusImg);
      TextView already = (TextView) v.findViewById(R.id.already);
      View line = v.findViewById(R.id.line);
      RelativeLayout content = (RelativeLayout) v.findViewById(R.id.content_layout);

      if (hasHeader) {
         // The header row shows only its label, takes a transparent background and returns before
         // any guest binding.
         if (position == headerPosition) {
            already.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            v.setBackgroundColor(0);
            return v;
         } else {
            // Non-header rows restore the background, content and divider, since a recycled view
            // may last have been the header.
            v.setBackgroundColor(context.getResources().getColor(R.color.eventBkg));
            already.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
         }
      } else {
         v.setBackgroundColor(context.getResources().getColor(R.color.eventBkg));
         already.setVisibility(View.GONE);
         content.setVisibility(View.VISIBLE);
         line.setVisibility(View.VISIBLE);
      }

      final RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);

      if (!selectable) {
         check.setVisibility(View.GONE);
      } else {
         check.setVisibility(View.VISIBLE);

         boolean isSelected;

         if (hasHeader) {
            // Rows below the header never show a tick; above it, the row and the guest index are
            // equal.
            if (position > headerPosition) {
               check.setVisibility(View.GONE);

               isSelected = false;
            } else {
               isSelected = selected.get(position);
            }
         } else {
            isSelected = selected.get(position);
         }

         // Ticked rows get the blue circle with the done icon; the others get the empty round
         // shape with the image cleared.
         if (isSelected) {
            check.setBackgroundResource(R.drawable.blue_circle);
            check.setImageResource(R.mipmap.done);
         } else {
            check.setImageBitmap(null);
            check.setBackgroundResource(R.drawable.round_shape);
         }
      }

      EventGuest item;

      // Skip the header row when mapping a row to a guest.
      if (hasHeader) {
         if (position > headerPosition) {
            item = this.guests.get(position-1);
         } else {
            item = this.guests.get(position);
         }
      } else {
         item = this.guests.get(position);
      }

      name.setText(item.getName());

      List<String> images = item.getAvatarUrls();

      imageLayout.setVisibility(View.GONE);
      image.setVisibility(View.GONE);

      // A suggester's name fills the suggested_by format string; otherwise the line is hidden.
      if (Utils.isEmptyText(item.getSuggestedName())) {
         suggested.setVisibility(View.GONE);
      } else {
         suggested.setText(String.format(context.getResources().getString(R.string.suggested_by), item.getSuggestedName()));

         suggested.setVisibility(View.VISIBLE);
      }

      if (showDecisions) {
         decisionLayout.setVisibility(View.VISIBLE);

         boolean isHighlighted;

         // Only rows above the header can fade here, and they are indexed by row.
         if (hasHeader) {
            if (position > headerPosition) {
               isHighlighted = false;
            } else {
               isHighlighted = highlighted.get(position);
            }
         } else {
            isHighlighted = highlighted.get(position);
         }

         if (isHighlighted) {
            final int startColor = Color.WHITE;
            final int endColor = context.getResources().getColor(R.color.guestBkg);

            final View rowCopy = v;
            // A 750 ms blend from white to the guest background, computed by ArgbEvaluator.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimation.setDuration(750);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animator) {
               // Paint only while this view still shows the row that started the fade.
               if ((Integer)rowCopy.getTag() == position) {
                  rowCopy.setBackgroundColor((int) animator.getAnimatedValue());
               }
            }

            });

            colorAnimation.addListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  try {
                     // Clearing the flag when the fade ends stops the next bind from fading the
                     // row again.
                     highlighted.set(position, false);
                  } catch(Exception e){}
               }
            });

            colorAnimation.start();
         } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));
         }
      } else {
         // INVISIBLE hides the buttons but keeps their space in the layout.
         decisionLayout.setVisibility(View.INVISIBLE);
      }

      if (isHost) {
         // A reset guest shows the decision buttons even when showDecisions is off, and shows no
         // status.
         if (item.isReset()) {
            statusText.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);

            decisionLayout.setVisibility(View.VISIBLE);

            v.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));

            // Converts the row to a guest index, so rows below the header can also fade here.
            final int guestIndex = (hasHeader && position > headerPosition) ? position-1 : position;

            if (highlighted.get(guestIndex)) {
               final int startColor = Color.WHITE;
               final int endColor = context.getResources().getColor(R.color.guestBkg);

               final View rowCopy = v;
               ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
               colorAnimation.setDuration(750);
               colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animator) {
                     if ((Integer)rowCopy.getTag() == position) {
                        rowCopy.setBackgroundColor((int) animator.getAnimatedValue());
                     }
                  }

               });

               colorAnimation.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                     try {
                        highlighted.set(guestIndex, false);
                     } catch (Exception e) {}
                  }
               });

               colorAnimation.start();
            } else {
               v.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));
            }
         } else {
            statusText.setText(Utils.statusName(context.getResources(), item.getInvitationStatus()));
            statusText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);

            // Same icons as the status elsewhere, but 0 or an unknown value hides only the icon
            // and keeps the text.
            switch(item.getInvitationStatus()) {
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
                  break;
            }
         }
      } else {
         // Non-hosts see no status at all.
         statusText.setVisibility(View.GONE);
         statusImage.setVisibility(View.GONE);
      }

      final EventGuest guest = item;

      positiveImage.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Posts the positive choice with the guest id and the negation of isHost, which is
            // read when tapped, not when bound.
            EventBus.getDefault().post(new ToggleState(true, guest.getId(), !isHost));
         }
      });

      negativeImage.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            EventBus.getDefault().post(new ToggleState(false, guest.getId(), !isHost));
         }
      });

      // Both tap targets are cleared first so a recycled row never keeps a handler for another
      // guest; the branches below set at most one.
      image.setOnClickListener(null);
      imageLayout.setOnClickListener(null);

      if (images == null || images.isEmpty()) {
         // Cancels any avatar still loading into this recycled view, since no new load replaces
         // it.
         Picasso.get().cancelRequest(image);
         image.setImageBitmap(null);
         image.setVisibility(View.VISIBLE);

      } else {
         if (images.size() == 1) {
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
            // Matching first two URLs collapse to one avatar; different ones fill both slots of
            // imageLayout.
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

   public void setHeaderPosition(int position) {
      // Set it before rendering, because getView compares every row against it.
      headerPosition = position;
   }

   public void setGuests(List<EventGuest> guests) {
      this.guests = guests;

      // Rebuilds the tick and highlight lists to match the new guests; with null, the existing
      // tick and highlight lists stay.
      if (guests != null) {
         selected = new ArrayList<Boolean>(guests.size());
         highlighted = new ArrayList<Boolean>(guests.size());

         for(int i = 0;i<guests.size();i++) {
            selected.add(false);

            if (this.guests.get(i).isHighlighted()) {
               highlighted.add(true);
            } else {
               highlighted.add(false);
            }
         }
      }
   }

   public void setHasHeader(boolean hasHeader) {
      this.hasHeader = hasHeader;
   }

   public void setHost(boolean host) {
      isHost = host;
   }

   public void setShowDecisions(boolean showDecisions) {
      this.showDecisions = showDecisions;
   }
}
