/*
 * Backs a selectable list of invite candidates in which each row shows a name, a checked or
 * unchecked button icon, and a circular avatar that opens the user's profile. setItems stores the
 * full list, a parallel list of checked flags that all start false, and a parallel list of
 * highlight flags, and then shows everything. InviteFilter can replace the shown items and
 * highlight flags with a name-filtered copy, while checked flags stay indexed by the full list.
 * toggleChecked and getView map a shown row back to that full-list index. Highlighted rows fade
 * into the guest background, and their flag is then cleared.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class InviteListAdapter extends BaseAdapter implements Filterable {

    private List<UserMatch> items;
    private List<Boolean> guestFlags;
    private Context context;
    private InviteFilter filter = new InviteFilter();
    private List<UserMatch> filteredItems;
    private List<Boolean> filteredFlags;
    private boolean filterEnabled;
    /**
     * One flag for each entry of items, at the same index; null until setItems runs.
     */
    private List<Boolean> checkedFlags;

    /**
     * position is read as an index into the full list, not the shown one; returns false before
     * setItems.
     */
    public boolean isChecked(int position) {
        if (checkedFlags != null) {
            return checkedFlags.get(position);
        }
        else return false;
    }

    /**
     * Returns the stored list itself, which setItems replaces with an empty list when given null.
     */
    public List<UserMatch> getItems() {
        return items;
    }

    public interface OnFilterListener {
        public void onFiltered();
    }

    private OnFilterListener filterListener;

    public InviteListAdapter(Context context, boolean filterEnabled,
            OnFilterListener onFilterListener) {
        this(context, filterEnabled);
        this.filterListener = onFilterListener;
    }

    public InviteListAdapter(Context context, boolean filterEnabled) {
        this.context = context;
        this.filterEnabled = filterEnabled;
    }

    /**
     * Counts the true flags in the full list, so checked rows hidden by the current filter are
     * included.
     */
    public int getCheckedCount() {
        if (checkedFlags == null) return 0;

        int sum = 0;
        for (boolean b : checkedFlags) {
            if (b) sum++;
        }

        return sum;
    }

    /**
     * Flips the entry of the row shown at this position and redraws the rows. Does nothing before
     * setItems.
     */
    public void toggleChecked(int position) {
        if (checkedFlags == null) return;

        // Translates the shown position to a full-list index through indexOf, which finds the
        // first equal item, so with equal duplicates the first one is toggled.
        position = items.indexOf(filteredItems.get(position));
        checkedFlags.set(position, !checkedFlags.get(position));
        notifyDataSetChanged();
    }

    /**
     * Replaces all data and shows it unfiltered, discarding earlier checks and any filter result.
     * Example: two matches with only the first highlighted give checkedFlags [false, false] and
     * guestFlags [true, false].
     */
    public void setItems(List<UserMatch> items) {
        this.items = items;

        // A null argument becomes an empty list, so getItems and getCheckedCount see an empty list
        // rather than null.
        if (this.items == null) this.items = new ArrayList<UserMatch>();
        checkedFlags = new ArrayList<Boolean>();

        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                checkedFlags.add(false);
            }
        }

        // This tests the parameter, not the field, so a null argument gives an empty highlight
        // flag list.
        if (items == null) {
            guestFlags = new ArrayList<Boolean>();
        } else {
            guestFlags = new ArrayList<Boolean>(items.size());
            for (int i = 0; i < items.size(); i++) {
                if (this.items.get(i).isHighlighted()) guestFlags.add(true);
                else guestFlags.add(false);
            }
        }

        filteredItems = this.items;
        filteredFlags = guestFlags;
    }

    @Override
    public int getCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // Rows are recycled, so every view below is reset for this position.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.single_invite, null);
        }

        // Records the position this view now shows, for the animation listener's check.
        rowView.setTag(Integer.valueOf(position));

        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView namePic = (TextView) rowView.findViewById(R.id.namePic);
        ImageView button = (ImageView) rowView.findViewById(R.id.button);
        final ImageView image = (ImageView) rowView.findViewById(R.id.image);

        // The name picture is hidden on every row.
        namePic.setVisibility(View.GONE);

        final UserMatch invite = filteredItems.get(position);

        name.setText(invite.getName());

        /*
         * Button setup
         */

        // find the correct texture
        try {
            // The check state is looked up at the item's full-list index so it stays correct while
            // a filter is active. If memory runs out while setting the icon, a garbage collection
            // is requested and the icon is left as it was; other failures are ignored too.
            if (checkedFlags.get(items.indexOf(invite))) {
                button.setImageResource(R.mipmap.active);
            }
            else {
                button.setImageResource(R.mipmap.inactive);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
        }

        List<String> avatarUrls = invite.getAvatarUrls();

        // Without an avatar, any pending load for the recycled view is cancelled and its picture
        // and click handler are cleared; otherwise only the first URL is shown.
        if (avatarUrls == null || avatarUrls.isEmpty()) {
            Picasso.get().cancelRequest(image);
            image.setOnClickListener(null);
            image.setImageBitmap(null);
            image.setVisibility(View.VISIBLE);
        } else {
            RequestCreator request = Picasso.get().load(avatarUrls.get(0));
            request.fit();
            request.centerCrop();
            request.transform(new CircleTransformation());
            request.into(image);
            image.setVisibility(View.VISIBLE);
            final View profileRowView = rowView;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfile.UserProfileBuilder builder = UserProfile.builder();
                    builder.name(invite.getName());
                    builder.id(invite.getId());
                    UserProfile user = builder.build();
                    UserProfileActivity.startProfile(profileRowView.getContext(), user, false, false);
                }
            });
        }

        // A highlighted row animates from white to the guest background over 750 ms; other rows
        // take that colour at once.
        if (filteredFlags.get(position)) {
            int fromColor = Color.WHITE;
            final int toColor = context.getResources().getColor(R.color.guestBkg);

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            colorAnimation.setDuration(750);

            final View f_rowView = rowView;
            final List<Boolean> shownFlags = filteredFlags;

            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Frames are skipped once the view has been rebound to another position, so
                    // the fade stays on its own row.
                    if (((Integer) f_rowView.getTag()) == position)
                        f_rowView.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });

            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing both the shown flag and the full-list flag stops the fade from
                    // repeating on later binds; errors such as a missing item are ignored.
                    try {
                        shownFlags.set(position, false);
                        guestFlags.set(items.indexOf(invite), false);
                    } catch (Exception ex) { }
                }
            });

            colorAnimation.start();
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));
        }

        return rowView;
    }

    /**
     * Carries the filtered items and their flags together through FilterResults.values.
     */
    private class FilterResultsHolder {
        public List<UserMatch> items;
        public List<Boolean> flags;
    }

    private class InviteFilter extends Filter {

        /**
         * Runs on the Filter's worker thread. It keeps items whose name contains the query,
         * ignoring case, and each kept item brings its highlight flag from the same index.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            FilterResultsHolder holder = new FilterResultsHolder();
            // Filtering off: the full lists pass through unchanged.
            if (!filterEnabled) {
                holder.items = items;
                holder.flags = guestFlags;
                results.values = holder;
                results.count = 0;
                return results;
            }

            List<UserMatch> filteredList = items;
            int size = filteredList.size();
            ArrayList<UserMatch> newList = new ArrayList<UserMatch>(size);
            ArrayList<Boolean> newFlags = new ArrayList<Boolean>(size);
            String filterString = constraint.toString().toLowerCase();

            // A query that Utils.isEmptyText treats as empty yields no rows at all.
            if (Utils.isEmptyText(filterString)) {
                holder.items = newList;
                holder.flags = newFlags;
                results.values = holder;
                results.count = 0;
                return results;
            }

            UserMatch invite;

            for (int i = 0; i < size; i++) {
                invite = filteredList.get(i);

                String filterable = invite.getName();

                if (filterable.toLowerCase().contains(filterString)) {
                    newList.add(invite);
                    newFlags.add(guestFlags.get(i));
                }
            }

            holder.items = newList;
            holder.flags = newFlags;

            results.values = holder;
            results.count = 0;

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<UserMatch>) ((FilterResultsHolder) results.values).items;
            filteredFlags = (ArrayList<Boolean>) ((FilterResultsHolder) results.values).flags;
            notifyDataSetChanged();

            if (filterListener != null) {
                filterListener.onFiltered();
            }
        }
    }
}
